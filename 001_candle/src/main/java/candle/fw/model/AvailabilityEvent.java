package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * A change of the availability of an object reported by the TEP server (a
 * managed system going offline or online): the object ("-1020" id and
 * "-1021" type of its model), the context it is known in and the action
 * (2 available, any other unavailable).
 */
public class AvailabilityEvent implements AbstractEvent
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   static final long serialVersionUID = 1L;

   /** The action of an object that became available. */
   public static final int AVAILABLE = 2;

   public String objectId;
   public String objectType;
   public int contextId;
   public int objectAction;

   public String toString()
   {
      return "AvailabilityEvent[" + objectId + "/" + objectType + ", context=" + contextId
         + ", " + (objectAction == AVAILABLE ? "available" : "unavailable") + "]";
   }
}
