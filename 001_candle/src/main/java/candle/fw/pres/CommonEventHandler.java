/*
 * Forwards situation events and connector status lists to the shared CommonEventCache singleton,
 * so every instance feeds the same cache. processEvent takes the data table of a SitEvent and
 * hands it to the cache, and processConnectorStatus does the same for a status list. The context
 * given to setContext is only stored and returned.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.CommonEventHandlerInterface;
import candle.fw.model.PBasedTable;
import candle.fw.model.SitEvent;
import candle.fw.pres.adapters.cev.CommonEventCache;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

public class CommonEventHandler implements CommonEventHandlerInterface
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("CommonEventHandler", "candle.fw.pres", "1.6");

  Object context_ = null;

  public CommonEventHandler()
  {
    Function ftn = unit.entry(entryOf.Public, "CommonEventHandler()");
    ftn.exit();
  }

  public void processEvent(AbstractEvent ave)
  {
    Function ftn = unit.entry(entryOf.Public, "processEvent(AbstractEvent)");
    // The SitEvent test comes first; null fails instanceof, so it reaches the second branch. Both
    // null and any other event type end in IllegalArgumentException after an error trace.
    if (ave instanceof SitEvent) {
      SitEvent event = (SitEvent) ave;
      PBasedTable data = event.eventData;
      CommonEventCache.getSingleton().updateCevEvents(data);
      ftn.exit();
    }
    else if (ave == null) {
      if (ftn.isTracing(classOf.Error))
        ftn.print("Input Event is null.");
      throw new IllegalArgumentException ("Input Event is null");
      }
    else {
      if (ftn.isTracing(classOf.Error))
        ftn.print("Input Object is not SitEvent: " + ave.getClass().getName());
      throw new IllegalArgumentException ("Input Object is not SitEvent: " + ave.getClass().getName());
      }
    }

  public void setContext(Object context)
  {
    Function ftn = unit.entry(entryOf.Public, "setContext(Object)");
    // Unlike the other handlers, any object, including null, is stored without a type check.
    context_ = context;
    ftn.exit();
  }

  public Object getContext()
  {
    unit.entry(entryOf.Public, "getContext()").exitFunction(context_);
    return context_;
  }

  public void eventQueueUpdated(int queueDepth)
  {
    Function ftn = unit.entry(entryOf.Public, "eventQueueUpdated(int)");
    if (ftn.isTracing(classOf.Detail))
        ftn.print ("Input QueueDepth: " + queueDepth +
                   "  No action implemented");
    ftn.exit();

  }

  public boolean willProcess(PBasedTable table)
  {
    Function ftn = unit.entry(entryOf.Public, "willProcess(PBasedTable)");

    // Always true; filtering is left to processEvent, which rejects non-SitEvent input.
    boolean rc = true;
    /*
     * The real handling is done in processEvent()
     */
    return ftn.exitFunction(rc);
  }

  public void processConnectorStatus(Array statuslist)
  {
    Function ftn = unit.entry(entryOf.Public, "processConnectorStatus(Array)");
    // The list goes to the cache as given, with no checking in this handler.
    CommonEventCache.getSingleton().updateCevConnectorStatus(statuslist);
    ftn.exit();
  }
}
