package candle.kjr.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class ClientTest {

  @After
  public void reset() {
    System.clearProperty("kjr.trace.params");
    System.clearProperty("kjr.trace.file");
    Client.terminate();
    Client.setParams("ERROR");
  }

  @Test
  public void desktopClientTracesTheKindsNamedInItsSystemProperties() throws Exception {
    File file = File.createTempFile("kjrtrace", ".log");
    file.deleteOnExit();
    System.setProperty("kjr.trace.params", "detail flow");
    System.setProperty("kjr.trace.file", file.getPath());
    Client.initialize(null);

    Unit unit = new Unit("CPanel", "candle.kjr.panel", "1.4");
    Function function = unit.entry(entryOf.Public, "cleanup()");
    assertTrue(function.isTracing(classOf.Detail));
    assertFalse(function.isTracing(classOf.Error));
    function.print("hello");
    assertEquals(7, function.exitFunction(7));
    unit.entry(entryOf.NoTrace, "hidden()").exit();
    Client.terminate();

    String trace = new String(Files.readAllBytes(file.toPath()));
    assertTrue(trace, trace.contains("CPanel.>> cleanup()"));
    assertTrue(trace, trace.contains("CPanel.cleanup(): hello"));
    assertTrue(trace, trace.contains("CPanel.<< cleanup() = 7"));
    assertFalse(trace, trace.contains("hidden()"));
  }
}
