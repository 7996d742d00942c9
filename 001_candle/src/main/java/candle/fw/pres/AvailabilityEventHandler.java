/*
 * Turns availability events into availability flags on the model objects of a context. A caller
 * first hands over a Context through setContext and then feeds events to processEvent. Each event
 * becomes a locator built from its object id and type, and the context is told whether that object
 * is available. willProcess accepts every table, and eventQueueUpdated only traces the queue
 * depth. Each instance gets its own handlerID, which appears only in trace output to tell handlers
 * apart.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.AvailabilityEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * Handles AvailabilityEvents by passing the availability state of the
 * affected object on to the context.
 */
public class AvailabilityEventHandler implements EventHandler
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit ("AvailabilityEventHandler", "candle.fw.pres", "1.7");

   private transient Context myContext;
   public transient int handlerID;

   /**
    * Shared by all instances; the constructor pre-increments it, so the first handler gets ID 1,
    * the second 2, and so on.
    */
   private static int handlerIDCounter = 0;


   public AvailabilityEventHandler ()
   {
      Function ftn = unit.entry(entryOf.Public, "AvailabilityEventHandler()");
      handlerID = ++handlerIDCounter;

      if (ftn.isTracing(classOf.Detail))
         ftn.print ("Constructing AvailabilityEventHandler " + handlerID);
      ftn.exit();
   }

   public void eventQueueUpdated (int queueDepth)
   {
      Function ftn = unit.entry(entryOf.Public, "eventQueueUpdated()");

      if (ftn.isTracing(classOf.Detail))
         ftn.print ("Input QueueDepth: " + queueDepth + "  No action implemented");
      ftn.exit();
   }

   public void setContext (Object o)
   {
      Function ftn = unit.entry(entryOf.Public, "setContext()");
      // Only a non-null Context is accepted; anything else throws IllegalArgumentException before
      // the field is assigned, so a failed call keeps the earlier context.
      if (o == null)
         throw new IllegalArgumentException ("Input Context is null");

      if (!(o instanceof Context))
         throw new IllegalArgumentException ("Input Object is not Context: " + o.getClass().getName());

      myContext = (Context) o;

      if (ftn.isTracing(classOf.Detail))
      {
         ftn.print ("Input Context is " + o.getClass().getName() +
                    "  " + myContext.instanceID);
      }
      ftn.exit();
   }

   public Object getContext()
   {
      unit.entry(entryOf.Public, "getContext()").exitFunction(myContext);
      return myContext;
   }

   public void processEvent (AbstractEvent ave)
   {
      Function ftn = unit.entry(entryOf.Public, "processEvent(AvailabilityEvent)");

      // A null event is traced and dropped; an event of any type other than AvailabilityEvent
      // matches neither branch and is dropped without a trace line.
      if (ave == null)
      {
         if (ftn.isTracing(classOf.Detail))
            ftn.print ("AvailabilityEventHandler " + handlerID +
                       " is null. Ignored");
      }
      else if (ave instanceof AvailabilityEvent)
      {
         AvailabilityEvent event = (AvailabilityEvent) ave;
         if (ftn.isTracing(classOf.Detail))
         {
            String action;

            // Action code 2 reads as available; every other value, for example 0 or 1, reads as
            // unavailable, the same split used for the flag below.
            if (event.objectAction == 2)
               action = "Available";
            else
               action = "Unavailable";

            ftn.print ("AvailabilityHandler " + handlerID +
                       " AvailabilityEvent received. ");

            ftn.print ("      --> Object id:        " +
                        event.objectId);


            ftn.print ("      --> Object Type:      " +
                       event.objectType);

            ftn.print ("      --> Event Context id: " +
                       event.contextId);

            ftn.print ("      --> Object Action:    " + action);

            // The trace prints the context name when the context holds that property, and
            // otherwise prints the other property's raw value; both paths read myContext.
            if (myContext.containsProperty ("-1022"))
            {
               ftn.print ("      --> Context Name:     " +
                           NamedAttributeHelper.getNAME (myContext));
            }
            else
               ftn.print ("      --> Context id:       " +
                           myContext.getProperty ("-1020"));

         }

         PBasedModel loc = new PBasedModel (event.objectId, event.objectType);

         if (ftn.isTracing(classOf.Detail))
            ftn.print ("AvailabilityEventHandler " + handlerID +
                       " Locator hash value: " + loc.hashCode());

         /*
          * Set the availability state within the model.
          */
         boolean flag;

         if (event.objectAction == 2)
            flag = true;
         else
            flag = false;

         // Needs a context from setContext; without one this call throws NullPointerException. The
         // event's contextId is passed through unchanged next to the locator and flag.
         myContext.setModelObjectAvailability (loc, flag,event.contextId);
         ftn.exit();
      }
   }

   public boolean willProcess (PBasedTable pBasedTable)
   {
      Function ftn = unit.entry (entryOf.Public, "willProcess(PBasedTable)");

      // Always true, so no table is filtered out before processEvent sees it.
      boolean rc = true;
      /*
       * The real handling is done in processEvent()
       */
      return ftn.exitFunction (rc);
   }
}
