// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the service index
// page its HTTP server shows at its base URL, the home page of the client's
// browser views.
package tepserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** Answers "/" with the index of the services of the server (the DataBus IOR); any other path is not found. */
final class ServiceIndex implements HttpHandler {

  public void handle(HttpExchange exchange) throws IOException {
    String host = InetAddress.getLocalHost().getHostName();
    boolean index = exchange.getRequestURI().getPath().equals("/");
    byte[] page = (index ? "<html><head><title>Service Index</title></head><body><h2>Service Index</h2>"
        + "<p>Tivoli Enterprise Portal Server (stand-in) on " + host + "</p>"
        + "<ul><li><a href=\"" + TepServer.IOR_PATH + "cnps.ior\">cnps.ior</a> (DataBus)</li></ul></body></html>"
        : "<html><body>Not found</body></html>").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
    exchange.sendResponseHeaders(index ? 200 : 404, page.length);
    OutputStream out = exchange.getResponseBody();
    out.write(page);
    out.close();
  }
}
