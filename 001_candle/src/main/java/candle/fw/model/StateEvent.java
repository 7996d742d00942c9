/*
 * Holds one state event as public fields: the object's identity, the state name, severity,
 * operation and acknowledgement codes, and the MappedEvent it came from. The column constants give
 * positions in a state event row, and the other constants give the integer codes stored in
 * operation, acknowledged and stateAcknowledged. The nested Sorter is a BinaryPredicate that
 * orders MappedEvent objects by severity, descending unless set otherwise.
 */
package candle.fw.model;

import candle.fw.FW_Globals;

import com.objectspace.jgl.BinaryPredicate;

public class StateEvent implements AbstractEvent
{

   private static final String IBMCopyright = FW_Globals.IBMCopyright;

   public int objectSeqno;
   public String objectId;
   public String objectType;
   public String objectName;


   //---------------------------------------------------------------------
   // State event columns
   //---------------------------------------------------------------------
   public static final int STATE_STATE_NAME  = 0;
   public static final int STATE_SEVERITY    = 1;
   public static final int STATE_OBJECT_ID   = 2;
   public static final int STATE_OBJECT_TYPE = 3;
   public static final int STATE_OBJECT_NAME = 4;
   public static final int STATE_ACTION      = 5;
   public static final int STATE_ACKNOWLEDGED = 6;

   public static final int STATE_STATE_ACKNOWLEDGED = 7;
   public static final int STATE_STATE_SEVERITY = 8;
   //---------------------------------------------------------------------
   //---------------------------------------------------------------------
   // Event operational codes
   //---------------------------------------------------------------------
   public static final int NO_ACTION      = 0;
   public static final int STATE_ADDED    = 1;
   public static final int STATE_REMOVED  = 2;
   public static final int EVENT_DELETED = 3;

   /**
    * Codes for both acknowledged and stateAcknowledged; expired and resurfaced sit beside the
    * plain acknowledged flag.
    */
   public static final int NOT_ACKNOWLEDGED = 0;
   public static final int IS_ACKNOWLEDGED = 1;
   public static final int IS_EXPIRED = 2;
   public static final int IS_RESURFACED = 3;
   //---------------------------------------------------------------------

   public String stateName;
   public Integer severity;
   public int operation;
   public int acknowledged;
   public int stateAcknowledged;

   /**
    * Kept apart from severity so the object's own severity can differ from this event's severity.
    */
   public Integer objectSeverity;

   public MappedEvent eventInfo;


   //---------------------------------------------------------------------
   // Sorter class
   //---------------------------------------------------------------------
   public static class Sorter implements BinaryPredicate
   {


      public static final int ASCENDING   = 1;
      public static final int DESCENDING  = 2;

      /**
       * Holds ASCENDING or DESCENDING; the constructor and setSortSequence never store any other
       * value.
       */
      private int sortSequence;

      public Sorter()
      {
         sortSequence = Sorter.DESCENDING;
      }

      /**
       * Returns true when x should come before y: in DESCENDING order, severities 5 and 3 give
       * true, so more severe events come first. A null or non-MappedEvent argument yields false.
       */
      public boolean execute(Object xObj, Object yObj)
      {

         boolean isXLess = false;

         if( xObj != null && xObj instanceof   MappedEvent &&
             yObj != null && yObj instanceof   MappedEvent   )
         {
            switch (sortSequence)
            {
               case Sorter.ASCENDING:
                  //
                  // Insert at top if severity is lower
                  //
                  isXLess = ((MappedEvent) xObj).severity < ((MappedEvent) yObj).severity;
                  break;

               case Sorter.DESCENDING:
                  //
                  // Insert at bottom
                  //
                  isXLess = ((MappedEvent) xObj).severity > ((MappedEvent) yObj).severity;
                  break;

               default:
                  //
                  // Insert at bottom
                  //
                  isXLess = false;
            }
         }

         return isXLess;

      } // execute

      public void setSortSequence(int pOrdering)
      {
         // A value outside 1..2, for example 0 or 3, resets the order to DESCENDING and does not
         // keep the previous order.
         if( pOrdering >= ASCENDING && pOrdering <= DESCENDING )
         {
            sortSequence = pOrdering;
         }
         else
         {
            sortSequence = DESCENDING;
         }

      } // setSortSequence

   } // Sorter class

}
