package candle.fw.util.parsers.histparser;

/**
 * Thrown when the parser meets a token its rules do not allow. The message
 * names the token found (currentToken.next), where it is, and the tokens
 * that were expected instead.
 */
public class ParseException extends Exception
{
  public Token currentToken;
  public int[][] expectedTokenSequences;
  public String[] tokenImage;

  public ParseException(Token currentTokenVal, int[][] expectedTokenSequencesVal, String[] tokenImageVal)
  {
    super(message(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;
  }

  public ParseException()
  {
    super();
  }

  private static String message(Token current, int[][] expected, String[] images)
  {
    Token found = current.next;
    StringBuffer buf = new StringBuffer("Encountered ");
    buf.append(found.kind == 0 ? images[0] : "\"" + found.image + "\"");
    buf.append(" at line ").append(found.beginLine).append(", column ").append(found.beginColumn).append(".");
    buf.append(expected.length == 1 ? "\nWas expecting:" : "\nWas expecting one of:");
    for (int i = 0; i < expected.length; i++)
    {
      buf.append("\n   ");
      for (int j = 0; j < expected[i].length; j++)
        buf.append(" ").append(images[expected[i][j]]);
    }
    return buf.toString();
  }
}
