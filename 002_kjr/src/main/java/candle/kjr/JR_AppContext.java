package candle.kjr;

import java.applet.Applet;

/** The application context of the KJR client: the applet that runs it, or none for
 *  the desktop client. The trace Client sets it when it is initialized for an applet.
 */
public class JR_AppContext {

  private static Applet applet = null;

  private JR_AppContext() {
  }

  public static synchronized void setApplet(Applet newApplet) {
    applet = newApplet;
  }

  /** The applet of the client, null for the desktop client. */
  public static synchronized Applet getApplet() {
    return applet;
  }

  /** The key of the current application context: the applet, or this class without one. */
  public static synchronized Object getContextKey() {
    return applet != null ? applet : JR_AppContext.class;
  }
}
