package candle.fw.corba;

import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.util.CNPGlobalAppContext;

import candle.fw.corba.CTDataBus.DataBus;

import org.junit.rules.ExternalResource;

import tepserver.TepServer;

/**
 * The stand-in TEP server on loopback for a test class (its @ClassRule), and
 * the client's DataBus pointed at it as the client finds it
 * (cnp.http.url.DataBus), with no heartbeat; after the class it leaves a
 * fresh DataBus and server state to the next class.
 */
public final class StandInServer extends ExternalResource {

  private TepServer server;

  protected void before() throws Exception {
    System.setProperty("client.version", "6222");   // as the TEP client: no shutdown hook of the DataBus
    server = TepServer.start(0, null);
    CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", server.getDataBusURL());
    CNPGlobalAppContext.putProperty("cnp.heartbeat.interval", "0");
  }

  protected void after() {
    DataBus.shutDownDataBus();
    RequestFactory.shutDownRequestFactory();
    server.stop();
    SystemStateMgr.terminate();
    CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", null);
    CNPGlobalAppContext.putProperty("cnp.heartbeat.interval", null);
    System.clearProperty("client.version");
  }
}
