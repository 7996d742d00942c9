package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import org.junit.Test;

/** The values of a query's filter as QuerySelectionDialog loads and saves them. */
public class QueryValueScrubberTest {

  private static Attribute scaled() throws Exception {
    PropertySet def = new PropertySet();
    def.putProperty("-1020", "DISK.FREE_PCT");
    def.putProperty("-16002", "DISK");
    def.putProperty("-16003", "FREE_PCT");
    def.putProperty("-16005", new Long(2L));
    def.putProperty("-16016", new Long(2L));
    return new Attribute(def);
  }

  @Test
  public void scalesOnLoadAndUnscalesOnSaveOneWayAtATime() throws Exception {
    Attribute attr = scaled();
    QueryValueScrubber scrubber = new QueryValueScrubber();
    scrubber.doScale(true);
    scrubber.doQuoteStrip(false);
    assertEquals("12.34", scrubber.scrubValue(attr, "1234"));
    // the dialog turns unscaling on without turning scaling off: unscaling wins
    scrubber.doUnscale(true);
    scrubber.doQuoteStrip(true);
    assertEquals("1234", scrubber.scrubValue(attr, "12.34"));
    assertEquals("1250", scrubber.scrubValue(attr, "'12.5'"));
    // a symbol is no number: left as it is
    assertEquals("$NODE$", scrubber.scrubValue(attr, "$NODE$"));
  }

  /** An 8-byte integer read with its decimal separator given drops its fraction, not its decimal point. */
  @Test
  public void wideIntegerReadWithItsDecimalSeparator() throws Exception {
    Attribute wide = scaled();
    wide.putProperty("-16006", new Long(8L));
    assertEquals(1234, ((Number) wide.toNumber("1234.5", false, new Long(0L), ".")).longValue());
  }

  @Test
  public void scrubFormulaStripsQuotesOnSaveInNestedFormulas() {
    PropertySet inner = new PropertySet();
    inner.putProperty("-17017", "*HOST.NAME");
    inner.putProperty("-17019", "'alpha'");
    Array nested = new Array();
    nested.add(inner);
    PropertySet group = new PropertySet();
    group.putProperty("-17007", nested);
    Array formula = new Array();
    formula.add(group);

    QueryValueScrubber scrubber = new QueryValueScrubber();
    scrubber.doQuoteStrip(false);
    ExpressionHelper.scrubFormula(scrubber, formula);
    assertEquals("'alpha'", inner.getProperty("-17019"));
    scrubber.doQuoteStrip(true);
    ExpressionHelper.scrubFormula(scrubber, formula);
    assertEquals("alpha", inner.getProperty("-17019"));
  }
}
