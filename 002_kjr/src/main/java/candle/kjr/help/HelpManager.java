package candle.kjr.help;

import candle.kjr.JR_Utility;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import java.awt.Component;
import java.awt.Desktop;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

/** Opens the help the client asks for. Help topics have ids (such as
 *  "kfw.dialog.situationeditor"); the help map help/helpmap.properties under the resource
 *  base URL (JR_Utility.getResourceBaseURL()) names the page of an id, relative to
 *  help/; a topic the map lacks is the page &lt;id with '.' as '/'&gt;.htm. Attribute help
 *  is the page help/&lt;application id&gt;/&lt;table&gt;.htm, and the descriptions of attributes
 *  and attribute groups are the texts &lt;attribute&gt;.HELP and TABLE.&lt;group&gt;.HELP of the
 *  application's bundle (BundleManager). Pages are shown by the browser loader given to
 *  initialize(), or else by the desktop's browser.
 */
public class HelpManager {

  static Unit unit = new Unit("HelpManager", "candle.kjr.help", "1.1");

  /** What shows help pages (such as an embedded HTML browser). */
  public interface BrowserLoader {
    void showURL(String url);
  }

  private static BrowserLoader loader = null;
  private static Properties helpMap = null;

  private HelpManager() {
  }

  public static synchronized void initialize(BrowserLoader browserLoader) {
    loader = browserLoader;
    helpMap = null;
  }

  /** The URL of the help directory, ending in '/'. */
  private static String helpBase() {
    URL base = JR_Utility.getResourceBaseURL();
    String text = base == null ? "" : base.toString();
    return (text.length() == 0 || text.endsWith("/") ? text : text + "/") + "help/";
  }

  private static synchronized Properties helpMap() {
    if (helpMap == null) {
      helpMap = new Properties();
      try {
        InputStream in = new URL(helpBase() + "helpmap.properties").openStream();
        try {
          helpMap.load(in);
        } finally {
          in.close();
        }
      } catch (Exception e) {
        // no map: every topic is found by its id
      }
    }
    return helpMap;
  }

  /** The URL of the page of the help topic. */
  public static String idToURL(String id) {
    String page = helpMap().getProperty(id);
    return helpBase() + (page != null ? page : id.replace('.', '/') + ".htm");
  }

  /** Shows the help topic (parent: the window asking, may be null). */
  public static void loadTopic(String id, Component parent) {
    show(idToURL(id));
  }

  /** Shows a page of the Eclipse help server at location:port. */
  public static void loadEclipseTopic(String page, String location, String port) {
    show("http://" + location + ":" + port + "/" + page);
  }

  private static void show(String url) {
    Function function = unit.entry(entryOf.Public, "show(String)");
    if (function.isTracing(classOf.Detail))
      function.print("help: " + url);
    try {
      if (loader != null)
        loader.showURL(url);
      else
        Desktop.getDesktop().browse(new URI(url));
    } catch (Exception e) {
      if (function.isTracing(classOf.Error))
        function.print("EXCEPTION: cannot show help " + url + ": " + e);
    }
    function.exit();
  }

  /** The URL of the help page of the attribute group (table) of the application of the affinity. */
  public static String attributeURL(String affinity, String table) {
    String id = applicationId(affinity);
    return id == null ? idToURL("kfw.dialog.attributedefault") : helpBase() + id + "/" + table + ".htm";
  }

  private static String applicationId(String affinity) {
    try {
      String id = new Affinity(affinity).getApplicationId();
      return id == null ? null : id.toLowerCase();
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** The description of the attribute of the application of the affinity; null when none. */
  public static String attributeHelpString(String affinity, String attribute) {
    return helpString(affinity, attribute + ".HELP");
  }

  /** The description of the attribute group of the application of the affinity; null when none. */
  public static String groupHelpString(String affinity, String group) {
    return helpString(affinity, "TABLE." + group + ".HELP");
  }

  private static String helpString(String affinity, String key) {
    String id = applicationId(affinity);
    return id == null ? null : BundleManager.getString("doc" + id + ":" + key);
  }
}
