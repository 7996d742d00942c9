package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import candle.fw.corba.StandInServer;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.util.AffinityHelper;
import candle.fw.util.HistConfigParseException;

import com.objectspace.jgl.Array;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The historical collection of an attribute group against the stand-in TEP
 * server on loopback, as HistConfigDialog sends it: the filter of the
 * formula table is compacted, configured with the settings, started and
 * read back in the formula table's form; a filter the parser cannot read
 * back is refused with the parser's message.
 */
public class HistConfigCollectionTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  @BeforeClass
  public static void setUpClass() throws Exception {
    AffinityHelper.createAffinityDataDict();
    AffinityHelper.createAffinityMapDict();
  }

  // a HISTCONFIG request for the MEMORY group, as the dialog sends it, then a get: the group as the server keeps it
  private static PBased send(int operation, String objectType, PropertySet settings) throws Exception {
    Array groups = new Array();
    groups.add("MEMORY");
    settings.putProperty("-16803", groups);
    RequestFactory.executeRequest("HISTCONFIG", operation, objectType, "MEMORY", null, settings);
    PBased answer = (PBased) RequestFactory.executeRequest("HISTCONFIG", 0, "-16805", "MEMORY", null, settings);
    Array configured = (Array) answer.getProperty("-16803");
    return configured.isEmpty() ? null : (PBased) configured.at(0);
  }

  @Test
  public void aConfiguredFilteredGroupIsStartedStoppedAndUnconfigured() throws Exception {
    String filter = HistConfigHelper.getCompactSyntax("MEMORY", "*IF *VALUE MEMORY.Used (%) *GT 50");
    assertEquals("((( USED_PCT > 50 )))", filter);
    PropertySet settings = new PropertySet();
    settings.putProperty("-16806", "15");
    settings.putProperty("-16807", "HC2_C_TEMA");
    settings.putProperty("-16809", "60");
    settings.putProperty("-17007a", filter);
    send(1, "-16803", settings);

    PBased group = send(3, "START", new PropertySet());
    assertEquals(Boolean.TRUE, group.getProperty("-16810"));
    assertEquals("60", group.getProperty("-16809"));
    assertEquals(1, ((Array) group.getProperty("-16801")).size());
    assertEquals("*IF ( ( *VALUE MEMORY.USED_PCT *GT 50 ) )",
        HistConfigHelper.getExpandedSyntax("MEMORY", (String) group.getProperty("-17007a")));

    group = send(3, "STOP", new PropertySet());
    assertEquals(Boolean.FALSE, group.getProperty("-16810"));
    assertEquals(0, ((Array) group.getProperty("-16801")).size());
    assertEquals(null, send(2, "-16803", new PropertySet()));
  }

  @Test
  public void aColumnNameTooLongIsRefusedWithTheParsersMessage() throws Exception {
    String filter = HistConfigHelper.getCompactSyntax("MEMORY", "*IF *VALUE MEMORY.Swap Total (MB) *GT 100");
    assertEquals("((( SWAP_TOTAL_MB > 100 )))", filter);
    try {
      HistConfigHelper.getExpandedSyntax("MEMORY", filter);
      fail();
    } catch (HistConfigParseException e) {
      assertEquals("The column name SWAP_TOTAL_MB is too long.", e.getMessage());
    }
  }
}
