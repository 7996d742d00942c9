package candle.fw.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Where the client's resources (help pages, sounds) are fetched from. */
public class CNPGlobalAppContextTest {

  @After
  public void clear() {
    CNPGlobalAppContext.putProperty("-10506", null);
    CNPGlobalAppContext.putProperty("cnp.http.url.host", null);
  }

  /** Without settings of its own the client takes the server's resource base; untrusted, the server's host and port. */
  @Test
  public void resourceBaseIsTheServersUnlessUntrusted() throws Exception {
    CNPGlobalAppContext.putProperty("-10506", "http://tepshost:15200/cnp/kdh/lib/");
    assertEquals("http://tepshost:15200/cnp/kdh/lib/", CNPGlobalAppContext.getResourceBaseURL(true).toString());
    CNPGlobalAppContext.putProperty("cnp.http.url.host", "tepshost");
    assertEquals("http://tepshost/", CNPGlobalAppContext.getResourceBaseURL(false).toString());
  }
}
