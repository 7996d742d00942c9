package candle.fw.util;

import candle.kjr.JR_AppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.applet.Applet;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Makes, finds and drops the CNPAppContexts of the client's windows: each
 * is bound to the applet of its window. The safe context is the one marked
 * safe, else the first still bound; objects that belong to no window in
 * particular bind to it.
 */
public final class CNPAppContextMgr {

  static Unit unit = new Unit("CNPAppContextMgr", "candle.fw.util", "1.1");

  private static final Vector contexts = new Vector();
  private static final Hashtable windowNames = new Hashtable();
  private static int lastAppletID = 0;
  private static CNPAppContextMgr manager;

  private CNPAppContextMgr() {
  }

  /**
   * Binds the context of the applet (updated with the arguments; the first
   * context gives the client its settings) and answers the manager.
   */
  public static synchronized CNPAppContextMgr make(Applet applet, boolean browserClient, String[] args) {
    Function function = unit.entry(entryOf.Public, "make(Applet,boolean,String[])");
    CNPGlobalAppContext.setBrowserClient(browserClient);
    boolean first = contexts.isEmpty();
    CNPAppContext context = bindCNPAppContext(applet, ++lastAppletID);
    if (args != null) context.updateAppContext(args);
    if (first) CNPGlobalAppContext.setBrowserParameters(context);
    if (manager == null) manager = new CNPAppContextMgr();
    return (CNPAppContextMgr) function.exitFunction(manager);
  }

  /** Destroys all contexts (at client shutdown). */
  public void cleanup() {
    for (Enumeration e = getAppContexts(); e.hasMoreElements();) destroyCNPAppContext((CNPAppContext) e.nextElement());
    synchronized (CNPAppContextMgr.class) {
      manager = null;
    }
  }

  /**
   * The context of the applet's window (by its name, else the applet's own),
   * made when the window has none; a bindable applet is bound to it.
   */
  public static synchronized CNPAppContext bindCNPAppContext(Applet applet, int appletID) {
    String windowName = (String) windowNames.get(applet);
    CNPAppContext context = windowName == null ? findAppContext(applet) : findAppContext(windowName);
    if (context == null) {
      // a window of no name (the desktop client's) is named by its applet, as contexts and adapters find it by name
      context = new CNPAppContext(appletID, applet, windowName != null ? windowName : "CNP_WINDOW_" + appletID);
      contexts.addElement(context);
    } else {
      context.setApplet(applet);
    }
    if (applet instanceof AppContextBindable) context.bindObject((AppContextBindable) applet);
    return context;
  }

  /** Names the window of the applet (before its context is bound). */
  public static void setCNPWindowName(Applet applet, String windowName) {
    windowNames.put(applet, windowName);
  }

  /**
   * The browser window of the applet, or null (not in a browser, or no
   * browser plug-in on this Java: it is looked up by name).
   */
  public static JSObject getJavaScriptWindow(Applet applet) {
    Function function = unit.entry(entryOf.Public, "getJavaScriptWindow(Applet)");
    JSObject window = null;
    try {
      if (applet != null)
        window = (JSObject) JSObject.class.getMethod("getWindow", Applet.class).invoke(null, applet);
    } catch (Throwable e) {
      if (function.isTracing(classOf.Detail)) function.print("No browser window: " + e);
    }
    return (JSObject) function.exitFunction(window);
  }

  public static synchronized CNPAppContext findAppContext(String windowName) {
    for (Enumeration e = contexts.elements(); e.hasMoreElements();) {
      CNPAppContext context = (CNPAppContext) e.nextElement();
      if (windowName != null && windowName.equals(context.getWindowName())) return context;
    }
    return null;
  }

  /** The context whose searchable URL (the search part of its window's URL) is the one given. */
  public static synchronized CNPAppContext findAppContextSearchableURL(String url) {
    return findByURL(url, false);
  }

  /** As findAppContextSearchableURL, not regarding the bookmark id (-10114) of the URLs. */
  public static synchronized CNPAppContext findAppContextIgnoreBookmarkId(String url) {
    return findByURL(url, true);
  }

  private static CNPAppContext findByURL(String url, boolean ignoreBookmark) {
    if (url == null) return null;
    String wanted = ignoreBookmark ? withoutBookmark(url) : url;
    for (Enumeration e = contexts.elements(); e.hasMoreElements();) {
      CNPAppContext context = (CNPAppContext) e.nextElement();
      String own = context.getSearchableURL();
      if (own != null && wanted.equals(ignoreBookmark ? withoutBookmark(own) : own)) return context;
    }
    return null;
  }

  /** The URL search part without its -10114 (bookmark id) parameter. */
  static String withoutBookmark(String url) {
    return url.replaceAll("([?&])-10114=[^&]*&?", "$1").replaceAll("[?&]$", "");
  }

  /** The context whose applet is the component or holds it. */
  public static synchronized CNPAppContext findAppContext(Component component) {
    for (Enumeration e = contexts.elements(); e.hasMoreElements();) {
      CNPAppContext context = (CNPAppContext) e.nextElement();
      Applet applet = context.getApplet();
      if (applet != null && (applet == component || applet.isAncestorOf(component))) return context;
    }
    return null;
  }

  public static synchronized Enumeration getAppContexts() {
    return ((Vector) contexts.clone()).elements();
  }

  public static synchronized int getAppContextCount() {
    return contexts.size();
  }

  public static synchronized CNPAppContext getSafeAppContext() {
    for (Enumeration e = contexts.elements(); e.hasMoreElements();) {
      CNPAppContext context = (CNPAppContext) e.nextElement();
      if (context.isSafeAppContext()) return context;
    }
    return contexts.isEmpty() ? null : (CNPAppContext) contexts.firstElement();
  }

  public static CNPAppContext getBestAvailableAppContext() {
    return getSafeAppContext();
  }

  public static void bindSafeAppContext(AppContextBindable object) {
    CNPAppContext context = getSafeAppContext();
    if (context != null) context.bindObject(object);
  }

  /** The applet of the safe context, else the KJR's applet. */
  public static Applet getSafeApplet() {
    CNPAppContext context = getSafeAppContext();
    return context != null && context.getApplet() != null ? context.getApplet() : JR_AppContext.getApplet();
  }

  public static Applet getSafeAppletIfBrowserClient() {
    return CNPGlobalAppContext.isBrowserClient() ? getSafeApplet() : null;
  }

  /** Makes the safe applet the KJR's applet. */
  public static void setKjrAppContext() {
    JR_AppContext.setApplet(getSafeApplet());
  }

  /** Drops the context (its window stays). */
  public static synchronized void detachCNPAppContext(CNPAppContext context) {
    contexts.removeElement(context);
  }

  /** Drops the context and frees its window; true when it was the last one bound. */
  public static boolean destroyCNPAppContext(CNPAppContext context) {
    boolean bound;
    synchronized (CNPAppContextMgr.class) {
      bound = contexts.removeElement(context) && contexts.isEmpty();
    }
    if (context != null) context.freeWindow();
    return bound;
  }

  /** Whether windows keep the old life cycle (cnp.lifecycle.legacy set to Y). */
  public static boolean isLegacyLifecycleEnabled() {
    return CNPGlobalAppContext.isFeatureSupported("cnp.lifecycle.legacy");
  }
}
