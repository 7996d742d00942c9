package candle.fw.util;

/**
 * The threshold expressions of a view ("-4055" of its state): the rows that meet
 * one of them are shown with that threshold's colours.
 */
public class ThresholdDefinition extends ExpressionDefinition
{
  public ThresholdDefinition(String name)
  {
    super(name);
  }
}
