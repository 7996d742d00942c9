package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

/** <p>
  *  Receives operation results as tables of events and dispatches them,
  *  either immediately or through a queue that may be drained in batches.
  */
public abstract class EventObserver
  implements OperationObserver, FactoryBased, EventObserverInterface {
///---- static data/classes
   static Unit unit = null;
   static {
     unit = new Unit("EventObserver","candle.fw.model","1.9.1.3");
   }

///---- non-static data/classes
   protected EventHandler eventHandler = null; // the user designated handler
   /**
    * Set only through setConsumer; nothing else in this class reads it.
    */
   protected EventConsumer eventConsumer; // the associated consumer
   /**
    * Null means events are dispatched on arrival; non-null means they are queued. Reads and writes
    * are guarded by this object's lock.
    */
   protected Array queuedEvents = null;  // queued event tables awaiting dispatch

   protected PBased observerDef;
   /**
    * Non-null while a queue reader thread runs. The reader clears it only if it still refers to
    * itself.
    */
   private Thread dispatchThread;

///---- ctors

   public Object initialize(MutablePBased mps) {
      Function f = unit.entry(entryOf.Public,
         "initialize(MutablePBased)");

      observerDef = mps;
      // Accumulation defaults to on when the property is absent. A value that is not a Boolean
      // throws ClassCastException.
      boolean delayDispatch = true;
      // property -2016 selects whether events are accumulated
      Boolean b = (Boolean)mps.getProperty("-2016");
      if(b != null) {
          delayDispatch = b.booleanValue();
      }

      // This ends in accumulateEvents(engage, 0, 0), so a queue may be created but no reader
      // thread is started.
      initialize( (EventHandler)null,
                 delayDispatch);

      return f.exitFunction(this);
   }


   /** Constructs an EventObserver with no handler and no event queue.
    */
   public EventObserver() {
     // With no queue, events are dispatched immediately until accumulateEvents(true) is called.
     eventHandler = null;
     queuedEvents = null;
   }

   /** Constructs an EventObserver with an EventHandler,
    *  with event accumulation enabled.
    */
   public EventObserver(EventHandler eventHandlerArg) {
      this(eventHandlerArg, true);
   }

   /** Constructs an <b>EventObserver</b> with an <b>EventHandler</b>,
    *  accumulating events if requested.
    */
   public EventObserver(EventHandler eventHandlerArg, boolean accumulateEvents) {
      Function f = unit.entry(entryOf.Public, "EventObserver(EventHandler,boolean)");
//-- initialize own data
      initialize(eventHandlerArg, accumulateEvents);
      f.exit();
   }

   private void initialize(EventHandler eventHandlerArg, boolean accumulateEvents) {
      Function f = unit.entry(entryOf.Public, "initialize(EventHandler,boolean)");

        eventHandler = eventHandlerArg;
         accumulateEvents(accumulateEvents);
         f.exit();
   }



   /** Register the associated <b>EventHandler</b>.
    */
   public void setHandler(EventHandler eventHandlerArg) {
     Function f = unit.entry(entryOf.Public, "setHandler(EventHandler)");
     eventHandler = eventHandlerArg;
     f.exit();
   }

   /** Returns the associated EventConsumer.
    */
   public EventConsumer getConsumer() {
     Function f = unit.entry(entryOf.Public, "getConsumer()");
     return (EventConsumer)f.exitFunction(eventConsumer);
   }

   /** Associates an <b>EventConsumer</b> to your derivative.
    */
   public void setConsumer(EventConsumer eventConsumerArg) {
     Function f = unit.entry(entryOf.Public, "setEventConsumer(EventConsumer)");
     eventConsumer = eventConsumerArg;
     f.exit();

   }

  /** Manually control event behavior.
    * When engaged, events are queued; otherwise previously queued
    * events are dispatched. No batch size or delay is used.
    */
   public void accumulateEvents(boolean engage) {
     Function f = unit.entry(entryOf.Public, "accumulateEvents(boolean)");
     accumulateEvents(engage, 0, 0);
     f.exit();
   }


   /** Manually control event behavior.
    * When engaged, events are queued and, if batchCount is positive, a
    * thread dispatches them in batches of batchCount with accumulateTime
    * milliseconds between batches. Otherwise previously queued events are
    * dispatched synchronously using the same batch size and delay.
    * Negative values reset both parameters to 0.
    */
   public void accumulateEvents(boolean engage,
                                int batchCount,
                                int accumulateTime) {

     Function f = unit.entry(entryOf.Public, "accumulateEvents(boolean,int,int)");
     // For example, (true, 5, -1) becomes (true, 0, 0), so no reader thread is started.
     if(batchCount < 0 || accumulateTime < 0)
        batchCount = accumulateTime = 0;

     if(engage) {
        queueAndDispatch(batchCount, accumulateTime);
     }
     else {
        drainAndDispatch(batchCount, accumulateTime);
     }

     f.exit();
   }
   /** Takes the result table of a completed operation and, if this observer
    * will process it, queues a copy of it or dispatches it immediately.
    */
   public void operationCompleted(Operation op) {
      Function f = unit.entry(entryOf.Public, "operationCompleted(Operation)");
      boolean queued = false;
      PBasedTable mpt = null;

      synchronized(this) {

         // Any Operation that is not a PBasedRequest throws ClassCastException. Results that are
         // not tables are ignored.
         if( ((PBasedRequest)op).getResult() instanceof PBasedTable ) {
            mpt = (PBasedTable)((PBasedRequest)op).getResult();
            if(mpt != null && willProcess(mpt)) {
               if ( queuedEvents != null) {
                  // want a private copy of mpt, not the observer cached
                  PBasedTable myQueuedTable = new PBasedTable();
                  MappedEvent myMappedEvent = (MappedEvent)mpt.getProperty("-1025");
                  if ( myMappedEvent != null )
                     myQueuedTable.putProperty("-1025", myMappedEvent);
                  myQueuedTable.setColumns( mpt.getColumns() );
                  Enumeration enums = mpt.elements();
                  while ( enums.hasMoreElements() ) {
                    Object mps = enums.nextElement();
                    if ( mps instanceof PBasedSequence && myMappedEvent != null)
                       ((PBasedSequence)mps).putProperty("-1025", myMappedEvent);
                    myQueuedTable.add(mps);
                  }
                  queuedEvents.add(myQueuedTable);
                  queued = true;
                  // Wakes the reader, which waits on the dispatchThread monitor while the queue is
                  // empty.
                  if ( dispatchThread != null ) {
                     synchronized ( dispatchThread ) {
                        dispatchThread.notify();
                     }
                  }
               }
               else {
                  // Runs on the calling thread while this object's lock is held.
                  dispatchEvents(mpt); // push to internal processing immediately...
               }
            }
         }
         if (queued && eventHandler != null ) {
              if(f.isTracing(classOf.Detail)) {
                 f.print("An event has been added to the queue");
                 if ( mpt != null ) {
                     MappedEvent me = (MappedEvent)mpt.getProperty("-1025");
                     if(me != null)
                        f.print("MappedEvent "+me);
                 }
              }
              // The handler is called while this lock is held, so a callback must not wait on
              // another thread that needs this observer.
              eventHandler.eventQueueUpdated(queuedEvents.size());
         }
      }
      f.exit();
   }

   /** Called when an operation is canceled; does nothing here.
    */
   public void operationCanceled(Operation op) {
       Function f = unit.entry(entryOf.Public, "operationCanceled(Operation)");
       f.exit();
   }


   /** Called when an operation fails; does nothing here.
    */
   public void operationFailed(Operation op) {
       Function f = unit.entry(entryOf.Public, "operationFailed(Operation)");
       f.exit();
   }

   public void operationStatus(Operation op) {
      Function f = unit.entry(entryOf.Public, "operationStatus(Operation)");
      f.exit();
   }

   /** Cleans up this object.
    */
   public void cleanup() {
     Function f = unit.entry(entryOf.Public, "cleanup()");

     synchronized(this) {
        if(queuedEvents != null) {
            // The reader sees the null queue on its next pass and exits; the notify below wakes it
            // if it is waiting.
            queuedEvents.clear();
            queuedEvents = null;
        }

        observerDef = null;
        eventHandler = null;
        eventConsumer = null;

        if(dispatchThread != null) {
            synchronized(dispatchThread) {
                dispatchThread.notify();
            }
        }
        // Clearing the field lets a reader that is still exiting leave a newer reader's reference
        // alone.
        dispatchThread = null;
    }
    f.exit();
  }

   /**
    * Dispatches event(s) to the associated EventHandler. Must be implemented
    * by derived classes.
    */
   public abstract void dispatchEvents(PBasedTable query);

   /**
    * Returns true if this observer will process the batch of events in the
    * supplied table.
    */
   public abstract boolean willProcess(PBasedTable query);
/// getters/setters/methods

  public EventHandler getEventHandler() {
    return eventHandler;
  }
  public Array getQueuedEvents() {
    return queuedEvents;
  }
  public PBased getObserverDef() {
    return observerDef;
  }
  public int getQueueDepth() {
    return (queuedEvents == null) ? 0 :
            queuedEvents.size();
  }

  protected Object removeQueuedEvent(int idxPos) {
      Function f = unit.entry(entryOf.Public, "removeQueuedEvent(int)");
      Object deletedObj = null;
      try {
         if(queuedEvents != null && queuedEvents.size() > 0) {
            // A bad index throws, which is swallowed, and null is returned without notifying the
            // handler.
            deletedObj = queuedEvents.remove(idxPos);
         }
       }
       catch(Exception e) {
       }
       if(deletedObj != null && eventHandler != null) {
          eventHandler.eventQueueUpdated(queuedEvents.size());
       }

       return f.exitFunction(deletedObj);
  }



/**
 * Engages event gathering/buffering, and optionally (depending on parameter values) event dispatching.
 */
protected void queueAndDispatch(final int _dispatchCount, final int _dispatchDelay) {
  // Final because the anonymous reader thread below uses it for tracing.
  final Function f = unit.entry(entryOf.Public, "queueAndDispatch(int,int)");
  synchronized( this ) {
      if(f.isTracing(classOf.Detail)) {
                f.print("Event accumulation enabled. Events will now be queued.");
                f.print("Event dispatch batch size: "+((_dispatchCount == 0) ? "not specified" :
                   String.valueOf(_dispatchCount) ));
                f.print("Event dispatch delay in milliseconds: "+((_dispatchDelay == 0) ? "not specified" :
                    String.valueOf(_dispatchDelay) ));
      }
      // create a fresh array when none exists
      if(queuedEvents == null) {
           queuedEvents = new Array();
      }

      // start up a queue reader if a dispatch count was specified and
      // a reader is not already present
      if ( _dispatchCount > 0 && dispatchThread == null ) {
       // Each pass dispatches up to _dispatchCount tables under the lock, waits while the queue is
       // empty, sleeps _dispatchDelay ms, and then resets its budget.
       dispatchThread = new Thread() {
         public void run() {
            PBasedTable table;
            int localQueueSegmentBoundary = _dispatchCount;
            while(true) {
               synchronized(EventObserver.this) {
                   // The queue is set to null by cleanup or drainAndDispatch; that is the reader's
                   // only exit.
                   if(queuedEvents == null) {
                      if(dispatchThread == this)
                         dispatchThread = null;
                      break;
                   }
                   if(f.isTracing(classOf.Detail)) {
                      f.print("Event queueing is active. Dispatchable events remaining in queue before dispatch: "+queuedEvents.size());
                   }
                   while(queuedEvents.size() > 0 && localQueueSegmentBoundary > 0) {
                         table = (PBasedTable)queuedEvents.popFront();
                         dispatchEvents(table);
                         // Tables are cleared after dispatch, so dispatchEvents must not keep a
                         // table for later use.
                         table.clear();
                         table.setColumns(null);
                         // maxout invocation keyed off dispatchCount
                         --localQueueSegmentBoundary;
                   }
                   if(f.isTracing(classOf.Detail)) {
                      f.print("Event queueing is active. Dispatchable events remaining in queue after dispatch: "+queuedEvents.size());
                   }
               }
               synchronized(dispatchThread) {
                 if ( queuedEvents != null && queuedEvents.size() == 0 ) {
                    try {
                       dispatchThread.wait();
                    }
                    catch (Exception e) {
                    }
                 }
               }
               try {
                  // A delay of 0 means no pause between passes.
                  Thread.currentThread().sleep(_dispatchDelay);
               }
               catch(Exception e) {
               }
               localQueueSegmentBoundary = _dispatchCount;
            }
         }
       };
       dispatchThread.start();
      }
   }
   f.exit();
}
/**
 * Dispatches all accumulated events to the registered handler and stops queuing.
 */
protected void drainAndDispatch(final int batchSize, final int delay) {
  Function f = unit.entry(entryOf.Public, "drainAndDispatch(int,int)");
  // When not accumulating, this does nothing, and the handler is not notified.
  if(queuedEvents != null) {
     synchronized (this) {
        if(f.isTracing(classOf.Detail)) {
            f.print("Event accumulation disabled. Accumulated events will now be dispatched: "+ queuedEvents.size());
            f.print("Event dispatch batch size: "+((batchSize == 0) ? "all accumulated events" :
                String.valueOf(batchSize) ));
            f.print("Event dispatch delay in milliseconds: "+((delay == 0) ? "no delay" :
                String.valueOf(delay) ));
        }

        PBasedTable table;
        int localQueueSegmentBoundary = batchSize;
        // Drains every table whatever batchSize is; batchSize only spaces the pauses. For example,
        // batchSize 3, delay 100 and 7 tables pause 100 ms after the 3rd and 6th, all while
        // holding the lock.
        while(queuedEvents.size() > 0) {
           table = (PBasedTable)queuedEvents.popFront();
           dispatchEvents(table);
           table.clear();
           table.setColumns(null);
           if(batchSize > 0) {
              --localQueueSegmentBoundary;
              if(localQueueSegmentBoundary <= 0) {
                 if(delay > 0) {
                    try {
                        Thread.currentThread().sleep(delay);
                    }
                    catch(Exception e) {
                    }
                 }
                 localQueueSegmentBoundary = batchSize;
              }
           }
        }
        queuedEvents.clear();
        // A null queue turns accumulation off and makes any running reader thread exit.
        queuedEvents = null;
      }
      if(eventHandler != null) {
        // Called outside the lock, always reporting a depth of 0.
        eventHandler.eventQueueUpdated(0);
      }
  }
  f.exit();
}

}
