package candle.fw.iloglicensing;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * Registers the client, once, as the application using the ILOG JViews graphics
 * (the workflow editor). Until the JViews stand-in comes, the registration is a record
 * the client keeps of when it registered: it holds no license key and nothing is
 * allowed because of it.
 */
public class JViewsLicenseManager
{
  public final static String copyright = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("JViewsLicenseManager", "candle.fw.iloglicensing", "1.1");

  private static long registeredAt = 0;   // time of the registration, 0 before

  public static synchronized void RegisterApplication()
  {
    Function function = unit.entry(entryOf.Public, "RegisterApplication()");
    if (registeredAt == 0)
    {
      registeredAt = System.currentTimeMillis();
      if (function.isTracing(classOf.Detail))
        function.print("Application registered for ILOG JViews at " + new java.util.Date(registeredAt));
    }
    function.exit();
  }
}
