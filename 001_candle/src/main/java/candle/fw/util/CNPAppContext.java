package candle.fw.util;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.applet.Applet;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * The state of one window of the client: its applet and browser window, the
 * properties the window was opened with (the search part of its URL, or the
 * arguments of the desktop client: navigator_id, workspace_id, -10114 ...), the
 * objects bound to it (AppContextBindable) and where it stands in rendering and
 * workspace switching. CNPAppContextMgr makes and finds them; CNPGlobalAppContext
 * holds what is common to all windows.
 */
public class CNPAppContext
{
  static Unit unit = new Unit("CNPAppContext", "candle.fw.util", "1.1");

  private static final java.util.Timer abandonClock = new java.util.Timer("CNPAppContext.abandoned", true);

  private final int appletID;
  private Applet applet, prevApplet;
  private JSObject window;
  private String windowName, windowOpenerName;
  private final Hashtable properties = new Hashtable();
  private final Vector boundObjects = new Vector();
  private CNPAppContext parentAppContext;
  private String searchableURL, lastRenderedURL;
  private TimerTask abandonedTask;
  private int contextSwitchCount, paneSwitchCount;
  private boolean renderReady, contextSwitchInProgress, newWindowInProgress, rebindInProgress;
  private boolean openInNewTab, reuseTab, safeAppContext = true, windowTerminated;

  /**
   * @param appletID   the id of the applet that opened the window
   * @param applet     the applet
   * @param windowName the window's name; that of the browser window when the applet runs in one
   */
  public CNPAppContext(int appletID, Applet applet, String windowName)
  {
    this.appletID = appletID;
    this.applet = applet;
    this.windowName = windowName;
  }

  //--------------------------------------------------------------
  public int getAppletID()
  {
    return appletID;
  }

  public Applet getApplet()
  {
    return applet;
  }

  /** The applet the window had before the current one, null if none. */
  public Applet getPrevApplet()
  {
    return prevApplet;
  }

  /** Moves the window to another applet (the browser reloaded the page). */
  public void setApplet(Applet newApplet)
  {
    if (newApplet != applet)
    {
      prevApplet = applet;
      applet = newApplet;
    }
  }

  public JSObject getWindow()
  {
    return window;
  }

  public String getWindowName()
  {
    return windowName;
  }

  /** The name of the browser window that opened this one, null if none. */
  public String getWindowOpenerName()
  {
    return windowOpenerName;
  }

  //--------------------------------------------------------------
  /**
   * Reads again the browser window of the applet: the window, its name and the name
   * of its opener. A desktop client has no browser window.
   */
  public void refresh()
  {
    Function function = unit.entry(entryOf.Public, "refresh()");
    window = applet == null ? null : CNPAppContextMgr.getJavaScriptWindow(applet);
    if (window != null)
    {
      Object name = window.getMember("name");
      if (name instanceof String && ((String) name).length() > 0)
        windowName = (String) name;
      Object opener = evalInWindow("window.opener == null ? null : window.opener.name");
      windowOpenerName = opener instanceof String ? (String) opener : null;
    }
    function.exit();
  }

  /** Drops the browser window, which is going away. */
  public void freeWindow()
  {
    window = null;
  }

  public void setWindowTerminated()
  {
    windowTerminated = true;
    window = null;
  }

  /** Closing the last frame asks the user first, unless the window was already terminated. */
  public boolean isConfirmTerminate()
  {
    return !windowTerminated;
  }

  //--------------------------------------------------------------
  /** A property the window was opened with, else the client's setting of the name; null if none. */
  public String getProperty(String name)
  {
    String value = (String) properties.get(name);
    return value != null ? value : CNPGlobalAppContext.getProperty(name);
  }

  /**
   * Takes the properties from the search part of the browser window's URL.
   *
   * @return the search part (?name=value&...), null without a browser window
   */
  public String updateURLContext()
  {
    Function function = unit.entry(entryOf.Public, "updateURLContext()");
    Object search = window == null ? null : evalInWindow("window.location.search");
    if (search instanceof String)
    {
      searchableURL = (String) search;
      String query = searchableURL.startsWith("?") ? searchableURL.substring(1) : searchableURL;
      updateAppContext(query.length() == 0 ? new String[0] : query.split("&"));
    }
    return (String) function.exitFunction(search instanceof String ? searchableURL : null);
  }

  /** Takes the properties from name=value arguments (URL encoded). */
  public void updateAppContext(String[] args)
  {
    Function function = unit.entry(entryOf.Public, "updateAppContext(String[])");
    for (int i = 0; i < args.length; i++)
    {
      int eq = args[i].indexOf('=');
      if (eq > 0)
        properties.put(decode(args[i].substring(0, eq)), decode(args[i].substring(eq + 1)));
      else if (function.isTracing(classOf.Error))
        function.print("Argument ignored, not name=value: " + args[i]);
    }
    function.exit();
  }

  private static String decode(String s)
  {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  private Object evalInWindow(String script)
  {
    try
    {
      return window.eval(script);
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }

  /** The search part of the window's URL, which names what it shows. */
  public String getSearchableURL()
  {
    return searchableURL;
  }

  /** The searchable URL of the window this one was opened from, null if none. */
  public String getParentSearchableURL()
  {
    if (parentAppContext != null)
      return parentAppContext.getSearchableURL();
    Object search = window == null ? null : evalInWindow("window.opener == null ? null : window.opener.location.search");
    return search instanceof String ? (String) search : null;
  }

  public CNPAppContext getParentAppContext()
  {
    return parentAppContext;
  }

  public void setParentAppContext(CNPAppContext parent)
  {
    parentAppContext = parent;
  }

  public String getLastRenderedURL()
  {
    return lastRenderedURL;
  }

  public void setLastRenderedURL(String url)
  {
    lastRenderedURL = url;
  }

  //--------------------------------------------------------------
  /** Binds the object to this window, once. */
  public void bindObject(AppContextBindable object)
  {
    if (indexOfBound(object) < 0)
    {
      boundObjects.addElement(object);
      object.bindAppContext(this);
    }
  }

  public void detachObject(AppContextBindable object)
  {
    int index = indexOfBound(object);
    if (index >= 0)
    {
      boundObjects.removeElementAt(index);
      object.detachAppContext(this);
    }
  }

  /** The place of the object among the bound ones, by identity: distinct objects may be equal models. */
  private int indexOfBound(Object object)
  {
    for (int i = 0; i < boundObjects.size(); i++)
      if (boundObjects.elementAt(i) == object)
        return i;
    return -1;
  }

  /** Tells the bound objects that the window changed (a new applet or browser window). */
  public void updateObjects()
  {
    Function function = unit.entry(entryOf.Public, "updateObjects()");
    for (Enumeration e = getBoundObjects(); e.hasMoreElements(); )
    {
      AppContextBindable object = (AppContextBindable) e.nextElement();
      if (!object.updateAppContext(this) && function.isTracing(classOf.Error))
        function.print("Update of the application context failed for " + object);
    }
    function.exit();
  }

  /** The objects bound (AppContextBindable). */
  public Enumeration getBoundObjects()
  {
    return ((Vector) boundObjects.clone()).elements();
  }

  //--------------------------------------------------------------
  /**
   * Runs the task once the window has stayed without an applet for the time given,
   * unless cancelAbandonedTimer is called before.
   */
  public synchronized void startAbandonedTimer(int seconds, TimerTask task)
  {
    cancelAbandonedTimer();
    abandonedTask = task;
    abandonClock.schedule(task, seconds * 1000L);
  }

  public synchronized void cancelAbandonedTimer()
  {
    if (abandonedTask != null)
      abandonedTask.cancel();
    abandonedTask = null;
  }

  //--------------------------------------------------------------
  public boolean isRenderReady()
  {
    return renderReady;
  }

  public void setRenderReady(boolean ready)
  {
    renderReady = ready;
  }

  public boolean isContextSwitchInProgress()
  {
    return contextSwitchInProgress;
  }

  /** Starting a workspace switch counts it, so a late step can tell it belongs to an older switch. */
  public synchronized void setContextSwitchInProgress(boolean inProgress)
  {
    if (inProgress && !contextSwitchInProgress)
      contextSwitchCount++;
    contextSwitchInProgress = inProgress;
  }

  public synchronized int getContextSwitchCount()
  {
    return contextSwitchCount;
  }

  /** Counts the times the content pane of the applet was switched to this window; answers the count. */
  public synchronized int incrementPaneSwitchCount()
  {
    return ++paneSwitchCount;
  }

  public boolean isNewWindowInProgress()
  {
    return newWindowInProgress;
  }

  public void setNewWindowInProgress(boolean inProgress)
  {
    newWindowInProgress = inProgress;
  }

  public boolean isRebindInProgress()
  {
    return rebindInProgress;
  }

  public void setRebindInProgress(boolean inProgress)
  {
    rebindInProgress = inProgress;
  }

  /** Whether the next published page opens in a new browser tab. */
  public boolean openInNewTab()
  {
    return openInNewTab;
  }

  public void setOpenInNewTab(boolean newTab)
  {
    openInNewTab = newTab;
  }

  /** Whether a page published to a new tab reuses the tab already showing it. */
  public boolean reuseTab()
  {
    return reuseTab;
  }

  public void setReuseTab(boolean reuse)
  {
    reuseTab = reuse;
  }

  /** Whether the context may be used from any thread (false once its applet went away). */
  public boolean isSafeAppContext()
  {
    return safeAppContext;
  }

  public void setSafeAppContext(boolean safe)
  {
    safeAppContext = safe;
  }

  public String toString()
  {
    return "CNPAppContext[" + appletID + "," + windowName + "]";
  }
}
