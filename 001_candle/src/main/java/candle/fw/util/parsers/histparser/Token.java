package candle.fw.util.parsers.histparser;

/**
 * A token read by a token manager: its kind (an index into the parser's
 * tokenImage table), its text and where it stands in the input.
 * The tokens of a parse are chained through next.
 */
public class Token
{
  public int kind;
  public int beginLine, beginColumn, endLine, endColumn;
  public String image;
  public Token next;

  public String toString()
  {
    return image;
  }
}
