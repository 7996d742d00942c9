package candle.fw.util.parsers.sitparser;

/**
 * A token of a situation formula; SitParserConstants names its kinds.
 */
public class Token extends candle.fw.util.parsers.histparser.Token
{
}
