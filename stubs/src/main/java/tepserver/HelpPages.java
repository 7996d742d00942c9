// Stand-in for the help of the Tivoli Enterprise Portal Server (TEPS): the help pages its
// HTTP server gives under the client's resource base (/cnp/kdh/lib/help/), which
// candle.kjr.help.HelpManager shows for a help topic (e.g. kfw/menu/contents.htm for the
// topic kfw.menu.contents).
package tepserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Answers a help page (.htm) with a page titled by its topic; anything else (the help map) is not found. */
final class HelpPages implements HttpHandler {

  static final String PATH = "/cnp/kdh/lib/help/";

  public void handle(HttpExchange exchange) throws IOException {
    String page = exchange.getRequestURI().getPath().substring(PATH.length());
    boolean found = page.endsWith(".htm");
    String topic = found ? page.substring(0, page.length() - 4).replace('/', '.') : "";
    byte[] text = (found ? "<html><head><title>" + topic + "</title></head><body><h2>Tivoli Enterprise Portal help</h2>"
        + "<p>Topic <b>" + topic + "</b></p></body></html>"
        : "<html><body>Not found</body></html>").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
    exchange.sendResponseHeaders(found ? 200 : 404, text.length);
    OutputStream out = exchange.getResponseBody();
    out.write(text);
    out.close();
  }
}
