// Stand-in for the Tivoli Enterprise Portal Server (TEPS), the server the TEP
// client logs on to: a program of its own serving the client's DataBus on this
// machine (loopback) instead of commanding the monitored machines.
package tepserver;

import candle.fw.corba.CTDataBus.ManagerHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Starts a JacORB ORB on the loopback address, serves a CTDataBus.Manager
 * (DataBusManager) and publishes its IOR by HTTP on localhost, under
 * /cnp/client/ior/ (e.g. http://localhost:1920/cnp/client/ior/cnps.ior),
 * where the client's DataBus reads it (cnp.http.url.DataBus), and the
 * client's files under /cnp/kdh/lib/ (e.g. candle/fw/resources/sounds/critical.wav).
 * <p>
 * System properties: tepserver.port, the HTTP port (1920 by default, 0 for
 * any free one); tepserver.data, the folder keeping what clients save
 * (tepserver-data in the working folder by default).
 */
public final class TepServer {

  /** The path under which the IOR is published. */
  public static final String IOR_PATH = "/cnp/client/ior/";

  /** The path under which the client's files are served, its resource base ("-10506" of DataBusManager's FILE answer). */
  static final String CLIENT_FILES = "/cnp/kdh/lib/";

  private final ORB orb;
  private final HttpServer http;
  private final DataBusManager manager;

  private TepServer(int port, File data) throws Exception {
    Properties props = new Properties();
    props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
    props.put("OAIAddr", InetAddress.getLoopbackAddress().getHostAddress());
    orb = ORB.init(new String[0], props);
    POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
    poa.the_POAManager().activate();
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    String base = "http://localhost:" + http.getAddress().getPort();
    manager = new DataBusManager(poa, new Store(data), new Users(), base);
    final byte[] ior = orb.object_to_string(ManagerHelper.narrow(poa.servant_to_reference(manager)))
        .getBytes(StandardCharsets.UTF_8);
    http.createContext(IOR_PATH, exchange -> {
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
      exchange.sendResponseHeaders(200, ior.length);
      OutputStream out = exchange.getResponseBody();
      out.write(ior);
      out.close();
    });
    http.createContext("/", new ServiceIndex());
    http.createContext(HelpPages.PATH, new HelpPages());
    http.createContext(CLIENT_FILES, exchange -> {   // the client's files (e.g. its sounds), from its class path
      InputStream file = TepServer.class.getResourceAsStream("/" + exchange.getRequestURI().getPath().substring(CLIENT_FILES.length()));
      byte[] bytes = file == null ? new byte[0] : file.readAllBytes();
      exchange.sendResponseHeaders(file == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    http.start();
    new Thread(orb::run, "tepserver-orb").start();
  }

  /** Starts the server with the HTTP port (0: any free one) and data folder (null: none, kept in memory only). */
  public static TepServer start(int port, File data) throws Exception {
    return new TepServer(port, data);
  }

  /** The URL of the published IOR, the client's cnp.http.url.DataBus. */
  public String getDataBusURL() {
    return "http://localhost:" + http.getAddress().getPort() + IOR_PATH + "cnps.ior";
  }

  public void stop() {
    http.stop(0);
    manager.stop();
    orb.shutdown(false);
  }

  public static void main(String[] args) throws Exception {
    TepServer server = start(Integer.getInteger("tepserver.port", 1920),
                             new File(System.getProperty("tepserver.data", "tepserver-data")));
    System.out.println("TEP server stand-in ready; cnp.http.url.DataBus=" + server.getDataBusURL());
  }
}
