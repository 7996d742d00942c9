package candle.fw.util;

/**
 * An object that works for one applet window and keeps that window's CNPAppContext.
 * The CNPAppContext binds its objects as the window comes, updates them when it
 * changes and detaches them when it goes.
 */
public interface AppContextBindable
{
  boolean bindAppContext(CNPAppContext appContext);

  boolean detachAppContext(CNPAppContext appContext);

  boolean updateAppContext(CNPAppContext appContext);

  CNPAppContext getAppContext();
}
