package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * EIFSlotDataHelper keeps, on the server, how the event a situation forwards
 * to an EIF receiver fills its slots: a PropertySet from each slot name to
 * the attribute ("Group.Attribute") whose value the slot takes. The requests
 * are "EIF_SLOT_MAP" ones whose object id is the situation name: operation 0
 * reads the mapping (its result), 1 saves it (the request's object, with the
 * situation's affinity as constraint "-1032"), 2 deletes it.
 */
public class EIFSlotDataHelper
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("EIFSlotDataHelper", "candle.fw.pres.dialogs", "1.1");

  private EIFSlotDataHelper()
  {
  }

  /** The slot mapping of the situation; empty when it has none or the server cannot tell. */
  public static PropertySet getMapping(String sitName)
  {
    Object result = send(0, sitName, null, null);
    return result instanceof PBased ? new PropertySet((PBased) result) : new PropertySet();
  }

  /** Saves the slot mapping of the situation; false when the server refused it. */
  public static boolean saveMapping(String sitName, String affinity, PropertySet slots)
  {
    return send(1, sitName, affinity, slots) != null;
  }

  /** Forgets the slot mapping of a deleted situation. */
  public static void deleteMappingForSituation(String sitName)
  {
    send(2, sitName, null, null);
  }

  /** Gives a situation created as a copy of another the slot mapping of the original. */
  public static void createAnother(String originalSitName, String newSitName)
  {
    PropertySet slots = getMapping(originalSitName);
    if (!slots.isEmpty())
      saveMapping(newSitName, null, slots);
  }

  /** Carries out the request; its result (TRUE when it has none), null when it failed. */
  private static Object send(int operation, String sitName, String affinity, PropertySet slots)
  {
    Function function = unit.entry(entryOf.Private, "send(int,String,String,PropertySet)");
    try
    {
      PBasedRequest request = RequestFactory.makeRequest("EIF_SLOT_MAP", operation, "", sitName);
      if (affinity != null)
        request.putConstraint("-1032", affinity);
      if (slots != null)
        request.setObject(slots);
      request.execute();
      Object result = request.getResult();
      request.cleanup();
      return function.exitFunction(result != null ? result : Boolean.TRUE);
    }
    catch (Exception e)
    {
      if (function.isTracing(classOf.Error))
        function.print("EXCEPTION: slot mapping request " + operation + " for situation >" + sitName + "<: " + e);
      return function.exitFunction((Object) null);
    }
  }
}
