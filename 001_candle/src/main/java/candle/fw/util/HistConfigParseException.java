package candle.fw.util;

/**
 * A historical collection filter formula could not be converted. Besides the
 * message it tells what went wrong (errorCode: -1 column name too long, -2 invalid
 * integer, -3 syntax, -7 unknown attribute), the token at fault and the text it stood in.
 */
public class HistConfigParseException extends Exception
{
  private int errorCode;
  private String tokenValue;
  private String context;

  public HistConfigParseException(String message)
  {
    super(message);
  }

  public HistConfigParseException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  public void setErrorCode(int errorCode)
  {
    this.errorCode = errorCode;
  }

  public String getTokenValue()
  {
    return tokenValue;
  }

  public void setTokenValue(String tokenValue)
  {
    this.tokenValue = tokenValue;
  }

  public String getContext()
  {
    return context;
  }

  public void setContext(String context)
  {
    this.context = context;
  }
}
