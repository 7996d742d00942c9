package candle.fw.util;

import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * The settings of the whole client: properties put by the client (such as
 * cnp.http.url.host, cnp.ior.DataBus), else the applet parameters, else the
 * system properties of the same name (such as cnp.databus.pageSize,
 * cnp.heartbeat.interval); whether it runs in a browser or on the desktop;
 * the author and Candle modes; and the offset of the hub's clock.
 */
public final class CNPGlobalAppContext {

  static Unit unit = new Unit("CNPGlobalAppContext", "candle.fw.util", "1.1");

  private static final Properties properties = new Properties();
  private static Applet applet;
  private static boolean browserClient;
  private static boolean authorMode;
  private static int hubDelta;
  private static long fullHubTime;

  private CNPGlobalAppContext() {
  }

  /** The setting: put by the client, else an applet parameter, else a system property; null when none. */
  public static String getProperty(String name) {
    String value = properties.getProperty(name);
    if (value == null && applet != null) {
      try {
        value = applet.getParameter(name);
      } catch (RuntimeException e) {
        value = null; // the applet has no stub (not started by a browser)
      }
    }
    return value != null ? value : System.getProperty(name);
  }

  /** Sets the setting; a null value removes it. */
  public static void putProperty(String name, String value) {
    if (value == null) properties.remove(name);
    else properties.setProperty(name, value);
  }

  /** Takes the applet parameters and code base of the window's applet. */
  public static void setBrowserParameters(CNPAppContext appContext) {
    Function function = unit.entry(entryOf.Public, "setBrowserParameters(CNPAppContext)");
    applet = appContext == null ? null : appContext.getApplet();
    function.exit();
  }

  public static void setBrowserClient(boolean browser) {
    browserClient = browser;
  }

  public static boolean isBrowserClient() {
    return browserClient;
  }

  public static boolean isDesktopClient() {
    return !browserClient;
  }

  public static String getBrowserType() {
    return getProperty("cnp.browser.type");
  }

  public static String getBrowserVersion() {
    return getProperty("cnp.browser.version");
  }

  /** Candle mode (the vendor's own mode) is on when cnp.candle.mode names the tag. */
  public static boolean isCandleModeEnabled() {
    return getCandleModeAppTag() != null;
  }

  public static String getCandleModeAppTag() {
    return getProperty("cnp.candle.mode");
  }

  public static boolean isAuthorModeEnabled() {
    return authorMode;
  }

  public static void setAuthorModeEnabled(boolean enabled) {
    authorMode = enabled;
  }

  /** Whether the feature (a property id) is switched on ("Y" or "true"). */
  public static boolean isFeatureSupported(String feature) {
    String value = getProperty(feature);
    return value != null && (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true"));
  }

  /** Whether trace messages are also written to standard output. */
  public static boolean systemOutEnabled = false;

  public static void enableSystemOut(boolean enabled) {
    systemOutEnabled = enabled;
  }

  public static boolean systemOutEnabled() {
    return systemOutEnabled;
  }

  /** The seconds the hub's clock is ahead of this client's. */
  public static int getHUBDelta() {
    return hubDelta;
  }

  public static void setHUBDelta(int seconds) {
    hubDelta = seconds;
  }

  /** Forgets the hub's clock offset (it is measured again). */
  public static void setHUBDelta() {
    hubDelta = 0;
    fullHubTime = 0;
  }

  public static void setFullHubTime(long hubTime) {
    fullHubTime = hubTime;
  }

  /** The signed-on user. */
  public static User getUser() {
    return UserManager.getCurrentUser();
  }

  /** The code base of the applet, else the URL in cnp.http.url.codebase; null when neither. */
  public static URL getCodeBase() {
    if (applet != null) {
      try {
        return applet.getCodeBase();
      } catch (RuntimeException e) {
        // no applet stub
      }
    }
    String codeBase = getProperty("cnp.http.url.codebase");
    try {
      return codeBase == null ? null : new URL(codeBase);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public static URL getResourceBaseURL() throws MalformedURLException {
    return getResourceBaseURL(true);
  }

  /**
   * The URL the client's resources are fetched from: cnp.http.url.resources,
   * else the server's resource base ("-10506"), else the code base. Without trustLtpaHeader the URL is taken from the
   * server's host and port settings (cnp.http.url.host, cnp.http.url.port).
   */
  public static URL getResourceBaseURL(boolean trustLtpaHeader) throws MalformedURLException {
    String base = getProperty("cnp.http.url.resources");
    if (base != null) return new URL(base);
    String host = getProperty("cnp.http.url.host");
    if (!trustLtpaHeader && host != null) {
      String port = getProperty("cnp.http.url.port");
      return new URL("http://" + host + (port == null ? "" : ":" + port) + "/");
    }
    base = getProperty("-10506");
    return base != null ? new URL(base) : getCodeBase();
  }
}
