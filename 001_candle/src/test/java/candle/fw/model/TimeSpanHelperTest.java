package candle.fw.model;

import static org.junit.Assert.assertEquals;

import candle.fw.FW_Utility;

import com.objectspace.jgl.Sequence;

import java.util.Date;

import org.junit.Test;

/** Time spans as request constraints (expression sets) and back. */
public class TimeSpanHelperTest {

  @Test
  public void relativeSpanCarriesItsSeconds() {
    Sequence span = TimeSpanHelper.getTimespan(2, TimeSpanHelper.DAYS, "#WTSYSTEM.TIMESTAMP");
    PBased condition = (PBased) span.at(0);
    assertEquals("TIMESPAN", condition.getProperty("-17016"));
    assertEquals("#WTSYSTEM.TIMESTAMP", condition.getProperty("-17017"));
    String[] values = TimeSpanHelper.getConstraintValue(span);
    assertEquals("0", values[TimeSpanHelper.START]);
    assertEquals(String.valueOf(2 * TimeSpanHelper.ONE_DAY), values[TimeSpanHelper.DELTA]);
  }

  @Test
  public void customSpanCarriesItsDates() {
    Date start = new Date(1000000000000L);
    Date end = new Date(1000086400000L);
    String[] values = TimeSpanHelper.getConstraintValue(TimeSpanHelper.getTimespan(start, end, null));
    assertEquals(FW_Utility.ctTimeStampFromDate(start), values[TimeSpanHelper.START]);
    assertEquals(FW_Utility.ctTimeStampFromDate(end), values[TimeSpanHelper.END]);
    assertEquals(TimeSpanHelper.getDefaultColumnAttribute(),
        ((PBased) TimeSpanHelper.getTimespan(start, end, null).at(0)).getProperty("-17017"));
  }

  @Test
  public void validation() {
    assertEquals(3 * TimeSpanHelper.ONE_WEEK, TimeSpanHelper.validateTimespan("3", TimeSpanHelper.WEEKS));
    assertEquals(TimeSpanHelper.INTERVAL_ERROR, TimeSpanHelper.validateTimespan("0", TimeSpanHelper.HOURS));
    assertEquals(TimeSpanHelper.INTERVAL_ERROR, TimeSpanHelper.validateTimespan("x", TimeSpanHelper.DAYS));
    assertEquals(TimeSpanHelper.REAL_AND_LAST_INTERVAL_ERROR, TimeSpanHelper.validateTimespan("49"));
    assertEquals(TimeSpanHelper.OK, TimeSpanHelper.validateTimespan(new Date(0), new Date(1)));
    assertEquals("Weeks", TimeSpanHelper.UNIT_LABELS[TimeSpanHelper.WEEKS]);
  }
}
