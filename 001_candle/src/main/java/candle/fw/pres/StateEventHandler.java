/*
 * Applies state events to a context. Each StateEvent becomes a locator built from its object id
 * and type. The context receives that locator through setModelObjectState, together with the
 * event's mapped info, sequence number, severity, operation, object severity and
 * state-acknowledged flag. setContext must supply a non-null Context before any event arrives, and
 * null events or events of other types are ignored. willProcess accepts every table,
 * eventQueueUpdated only traces, and the enable flag starts on and can be toggled and read, with
 * trace lines on each change.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.StateEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

public class StateEventHandler implements EventHandler
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   
   static Unit unit = new Unit ("StateEventHandler", "candle.fw.pres", "1.5.1.3");

   private transient Context myContext;
   public transient int handlerID;
   /**
    * Shared counter; the constructor pre-increments it, so handler numbers start at 1 and appear
    * only in trace output.
    */
   private static int handlerIDCounter = 0;

   public StateEventHandler ()
   {
       Function ftn = unit.entry(entryOf.Public, "StateEventHandler()");
       handlerID = ++handlerIDCounter;

       if (ftn.isTracing(classOf.Detail))
          ftn.print ("Constructing StateEventHandler " + handlerID);
       ftn.exit();
   }

   public void eventQueueUpdated (int queueDepth)
   {
      Function ftn = unit.entry(entryOf.Public, "eventQueueUpdated()");
      if (ftn.isTracing(classOf.Detail))
         ftn.print ("Input QueueDepth: " + queueDepth +
                    "  No action implemented");
      ftn.exit();
   }

   public void setContext (Object o)
   {
      Function ftn = unit.entry(entryOf.Public, "setContext()");
      // Null and non-Context objects throw IllegalArgumentException before the field is touched,
      // so a failed call keeps the earlier context.
      if (o == null)
         throw new IllegalArgumentException ("Input Context is null");

      if (!(o instanceof Context))
         throw new IllegalArgumentException ("Input Object is not Context: " +
                                             o.getClass().getName());

      myContext = (Context) o;
      if (ftn.isTracing(classOf.Detail))
         ftn.print ("Input Context is " + o.getClass().getName()
                    + "  " + myContext.instanceID);
      ftn.exit();
   }

   public Object getContext()
   {
      unit.entry(entryOf.Public, "getContext()").exitFunction(myContext);
      return myContext;
   }

   public void processEvent (AbstractEvent eventinput)
   {
      Function ftn = unit.entry(entryOf.Public, "processEvent(StateEvent)");
      // A null event only produces a trace line; a non-null event that is not a StateEvent matches
      // neither branch and is ignored without a trace.
      if (eventinput == null)
      {
         if (ftn.isTracing(classOf.Detail))
            ftn.print ("StateEventHandler " + handlerID +
                       " is null. Ignored");
      }
      else if (eventinput instanceof StateEvent)
      {
         StateEvent event = (StateEvent) eventinput;

         // Every field is traced here, but only some are passed on below: acknowledged, object
         // name and state name are printed and not handed to the context.
         if (ftn.isTracing(classOf.Detail))
         {
            ftn.print ("StateEventHandler " + handlerID +
                       " State Event received: ");

            ftn.print ("    --> Object Seqno:   " + event.objectSeqno);

            ftn.print ("    --> Object ID:      " + event.objectId);

            ftn.print ("    --> Object Type:    " + event.objectType);

            ftn.print ("    --> Object Name:    " + event.objectName);

            ftn.print ("    --> State Name:     " + event.stateName);

            ftn.print ("    --> Severity:       " + event.severity);

            ftn.print ("    --> Operation:      " + event.operation);

            ftn.print ("    --> Acknowledged:   " + event.acknowledged);

            ftn.print ("    --> State Ack'd:    " + event.stateAcknowledged);

            ftn.print ("    --> Object State:   " + event.objectSeverity);
         }

         // Only the object id and type identify the model object; the hash is printed in
         // hexadecimal to help match trace lines.
         PBasedModel locator =
            new PBasedModel (event.objectId, event.objectType);

         if (ftn.isTracing(classOf.Detail))
            ftn.print ("StateEventHandler " + handlerID +
                       " Locator hash value: " + Integer.toHexString (locator.hashCode()));

         MappedEvent eventInfo = event.eventInfo;

         // Requires a context from setContext, or this throws NullPointerException. The arguments
         // go in a fixed order: mapped info, sequence number, severity, operation, object
         // severity, then the state-acknowledged flag.
         myContext.setModelObjectState (locator,
                                        eventInfo,
                                        event.objectSeqno,
                                        event.severity,
                                        event.operation,
                                        event.objectSeverity,
                                        event.stateAcknowledged);
      }
      ftn.exit();
   }


   public boolean willProcess (PBasedTable pBasedTable)
   {
      Function ftn = unit.entry(entryOf.Public, "willProcess(PBasedTable)");
      // Always true; no table is filtered out before processEvent.
      boolean rc = true;
      /*
       * The real handling is done in processEvent()
       */
      return ftn.exitFunction(rc);
   }

   public void enableEventProcessing (boolean enablehandler)
   {
      Function ftn = unit.entry(entryOf.Public, "enableEventProcessing()");
      // The old field value is compared with the argument, so only a change from Enabled to
      // Disabled or from Disabled to Enabled is traced.
      if (ftn.isTracing(classOf.Detail))
      {
         if (this.enablehandler)
         {
            if (!enablehandler)
               ftn.print ("EventHandling changing state from Enabled to Disabled for StateEventHandler " +
                          handlerID);
         }
         else
         {
            if (enablehandler)
               ftn.print ("EventHandling changing state from Disabled to Enabled for StateEventHandler " +
                          handlerID);
         }
      }
      // Assigned whether or not the state changed.
      this.enablehandler = enablehandler;
      ftn.exit();
   }

   public boolean eventProcessingEnabled ()
   {
      Function ftn = unit.entry(entryOf.Public, "eventProcessingEnabled()");
      if (ftn.isTracing(classOf.Detail))
      {
         if (enablehandler)
            ftn.print ("EventHandling is enabled for StateEventHandler " + handlerID);
         else
            ftn.print ("EventHandling is disabled for StateEventHandler " + handlerID);
      }

      return ftn.exitFunction(enablehandler);
   }

   /**
    * Starts true, so a new handler reports processing as enabled until
    * enableEventProcessing(false) is called.
    */
   private transient boolean enablehandler = true;
}
