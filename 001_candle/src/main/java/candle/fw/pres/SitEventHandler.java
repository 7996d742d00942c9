/*
 * Hands situation event tables to a context through its setModel method. setContext must run first
 * and accepts only a PushKeyedContext or a SitEventContext. processEvent then forwards each event
 * while processing is enabled and drops it with a trace line when processing is disabled.
 * enableEventProcessing toggles that flag, which starts as true. cleanup drops the context, so
 * setContext is needed again before more events are processed.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.PBasedTable;
import candle.fw.model.SitEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

public class SitEventHandler implements EventHandler
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright;
   
   static Unit unit = new Unit ("SitEventHandler", "candle.fw.pres", "1.6");

   private transient Context myContext;

   public SitEventHandler ()
   {
      Function ftn = unit.entry(entryOf.Public, "SitEventHandler()");
      handlerID = ++handlerIDCounter;

      if (ftn.isTracing(classOf.Detail))
         ftn.print ("Constructing SitEventHandler " + handlerID);
      ftn.exit();
   }

   public void eventQueueUpdated (int queueDepth)
   {
      Function ftn = unit.entry(entryOf.Public, "eventQueueUpdated()");

      if (ftn.isTracing(classOf.Detail))
         ftn.print ("New EventQueue depth: " + queueDepth);
      ftn.exit();
   }


   public void setContext (Object o)
   {
      Function ftn = unit.entry(entryOf.Public, "setContext()");
      // Null is rejected first because the message for a wrong type calls getClass() on the
      // object, which would throw NullPointerException on null.
      if (o == null)
      {
         if (ftn.isTracing(classOf.Detail))
            ftn.print ("Input object is null");
         throw new IllegalArgumentException ("Null object passed");
      }

      if (o instanceof PushKeyedContext || o instanceof SitEventContext)
         /*
          * Either a PushKeyedContext or a SitEventContext is accepted.
          */
         myContext = (Context) o;
      else
         throw new IllegalArgumentException ("Invalid object passed: " +
                                             o.getClass().getName());
      if (ftn.isTracing(classOf.Detail))
         ftn.print ("EventHandler Context set to " + o.getClass().getName() + " " + myContext.instanceID);
      ftn.exit();
   }

   public Object getContext()
   {
      unit.entry(entryOf.Public, "getContext()").exitFunction (myContext);
      return myContext;
   }

   public void processEvent (AbstractEvent eventinput)
   {
      Function ftn = unit.entry(entryOf.Public, "processEvent(SitEvent)");

      // The event is cast without a check, so it must be a non-null SitEvent: any other type
      // throws ClassCastException, and null throws NullPointerException when eventData is read.
      // The event's whole table goes to the context's setModel.
      if (eventProcessingEnabled())
      {
         PBasedTable pbt = ((SitEvent) eventinput).eventData;
         if (ftn.isTracing(classOf.Detail))
            pbt.dumpModel ("SitEvent model to be processed");

         myContext.setModel (pbt);
      }
      else
      {
         if (ftn.isTracing(classOf.Detail))
            ftn.print ("Eventhandling disabled. Will not process event");
      }
      ftn.exit();
   }


   public boolean willProcess (PBasedTable pBasedTable)
   {
      Function ftn = unit.entry(entryOf.Public, "willProcess(PBasedTable)");
      boolean rc = true;

      /*
       * There is no efficient way to decide this up front, so every
       * table is accepted.
       */
      return ftn.exitFunction (rc);
   }

   /**
    * A trace line is printed only when the state actually changes; setting the same value again is
    * silent but still assigned.
    */
   public void enableEventProcessing (boolean enablehandler)
   {
      Function ftn = unit.entry(entryOf.Public, "enableEventProcessing(enableEventProcessing)");
      if (ftn.isTracing(classOf.Detail))
      {
         if (this.enablehandler)
         {
            if (!enablehandler)
               ftn.print ("EventHandling changing state from Enabled to Disabled for SitEventHandler " +
                          handlerID);
         }
         else
         {
            if (enablehandler)
               ftn.print ("EventHandling changing state from Disabled to Enabled for SitEventHandler " +
                          handlerID);
         }
      }

      this.enablehandler = enablehandler;
      ftn.exit();
   }

   public boolean eventProcessingEnabled ()
   {
      Function ftn = unit.entry (entryOf.Public, "eventProcessingEnabled()");

      if (ftn.isTracing(classOf.Detail))
      {
         if (enablehandler)
            ftn.print ("EventHandling is enabled for SitEventHandler " + handlerID);
         else
            ftn.print ("EventHandling is disabled for SitEventHandler " + handlerID);
      }
      return ftn.exitFunction (enablehandler);
   }

   /**
    * After this, processEvent with processing enabled throws NullPointerException until setContext
    * is called again.
    */
   public void cleanup()
   {
      Function ftn = unit.entry (entryOf.Public, "cleanup()");
      myContext = null;
      ftn.exit();
   }

   /**
    * Whether incoming events are passed on to the context.
    */
   private transient boolean enablehandler = true;
   /**
    * Per-instance number taken from the shared counter below, which the constructor
    * pre-increments, so the first handler gets 1; it is used only in trace output.
    */
   public transient int handlerID;
   private static int handlerIDCounter = 0;
}
