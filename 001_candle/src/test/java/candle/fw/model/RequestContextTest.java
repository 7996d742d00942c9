package candle.fw.model;

import static org.junit.Assert.assertEquals;

import candle.fw.util.CNPGlobalAppContext;

import org.junit.After;
import org.junit.Test;

/**
 * Where the default request context finds the TEP server's DataBus: the
 * desktop client is started with the server's host only.
 */
public class RequestContextTest {

  @After
  public void clearSettings() {
    CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", null);
    CNPGlobalAppContext.putProperty("cnp.http.url.host", null);
    CNPGlobalAppContext.putProperty("cnp.http.url.port", null);
  }

  /** Without cnp.http.url.DataBus the IOR is read under /cnp/client/ior/ on the host, at its port or 1920. */
  @Test
  public void dataBusURLFromHost() {
    CNPGlobalAppContext.putProperty("cnp.http.url.host", "tepshost");
    assertEquals("http://tepshost:1920/cnp/client/ior/cnps.ior", new RequestContext().getDataBusURL());
    CNPGlobalAppContext.putProperty("cnp.http.url.port", "15200");
    assertEquals("http://tepshost:15200/cnp/client/ior/cnps.ior", new RequestContext().getDataBusURL());
    CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", "http://other:1/cnp/client/ior/x.ior");
    assertEquals("http://other:1/cnp/client/ior/x.ior", new RequestContext().getDataBusURL());
  }
}
