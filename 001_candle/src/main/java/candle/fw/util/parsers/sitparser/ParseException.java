package candle.fw.util.parsers.sitparser;

/**
 * Thrown by SitParser when a situation formula breaks its rules.
 */
public class ParseException extends candle.fw.util.parsers.histparser.ParseException
{
  public ParseException(Token currentTokenVal, int[][] expectedTokenSequencesVal, String[] tokenImageVal)
  {
    super(currentTokenVal, expectedTokenSequencesVal, tokenImageVal);
  }
}
