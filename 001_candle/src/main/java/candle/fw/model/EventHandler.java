package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * The implementing class of this interface must be able to process events
 * and, optionally, to be able to handle notification of the number of events that
 * is currently queued in its owning EventObserver when the queue accumulates an
 * event.
 */
public interface EventHandler
{
   /**
    * Interface fields are implicitly public static final, so every implementing class inherits
    * this constant.
    */
   static final String IBMCopyright = FW_Globals.IBMCopyright;

   /**
    * Processes an event.
    */
   void processEvent(AbstractEvent ame);

   /**
    * Associates an arbitrary Object as a context to be associated with the class
    * that implements this interface
    */
   void setContext(Object context);

   /**
    * Returns an arbitrary Object that is <b>expected</b> to have been previously
    * associated with the class that implements this interface by a call to setContext()
      */
   Object getContext();

   /**
    * Notifies the event handler of the current depth of the event queue
    */
   void eventQueueUpdated(int queueDepth);

   /**
    * Indicates whether or not the event handler will handle a table of MappedEvents
    */
   public boolean willProcess(PBasedTable events);

}
