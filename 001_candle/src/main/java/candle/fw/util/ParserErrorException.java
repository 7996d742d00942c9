package candle.fw.util;

/**
 * An expression could not be parsed.
 */
public class ParserErrorException extends Exception
{
  public ParserErrorException(String message)
  {
    super(message);
  }
}
