/*
 * Keeps a keyed situation-status table up to date from pushed state events: a model request fills
 * the table, and a STATEEVENT event feed keeps it current. createModelRequest and buildEventList
 * prepare that request and a per-context list of event request definitions. When a
 * PushKeyedTableAdapter activates, activateAdapter restarts the feeds and replays the navigator's
 * current event state in throttled batches; adapterDeactivated, cleanup and
 * handleServerAvailability stop the feeds again. Incoming models reach setModel, which applies
 * ISITSTSH and REPORT models and skips STATEEVENT ones. Model updates, event dispatch and
 * server-availability changes share contextLock, and the one eventObserver field is replaced on
 * each feed start and released on each stop.
 */
package candle.fw.pres;

import candle.fw.model.EventHandler;
import candle.fw.model.EventObserver;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.SituationHelper;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.PushKeyedTableAdapter;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * Extends KeyedContext with push-mode behaviour: the event feed lifecycle is tied to adapter
 * activation and server availability rather than to explicit polling.
 */
public class PushKeyedContext extends KeyedContext
{

  /**
   * Trace unit for every method here; it is created in the static initializer at the end of the
   * class, which runs before any constructor can call unit.entry.
   */
  static Unit unit = null;

  // Constants used for regulating event dispatch rate:
  // - Initial batch size is used when STATEEVENT feed is activated
  //   so that the complete navigator situation state event snapshot
  //   can be dispatched first.
  // - Default batch size is used after the first batch of the initial
  //   navigator situation state event snapshot has been dispatched
  // - Inter-batch delay is in milliseconds
  //   All values can be overridden through the cnp.siteventcon.*
  //   global application properties

  private static final int DEFAULT_INITIAL_BATCH_SIZE    = 100;
  /**
   * Delays are in milliseconds and are passed to Thread.sleep and to the event observer; the
   * initial delay applies once, after the first batch of the replayed navigator state.
   */
  private static final int DEFAULT_INITIAL_DISPATCH_DELAY= 5000;

  private static final int DEFAULT_BATCH_SIZE    = 10;
  private static final int DEFAULT_DISPATCH_DELAY= 1000;

  /**
   * These start at the defaults and are replaced only by the static initializer, and only with
   * positive parsed values, so later property changes have no effect on a loaded class.
   */
  private static int INITIAL_BATCH_SIZE     = DEFAULT_INITIAL_BATCH_SIZE;
  private static int INITIAL_DISPATCH_DELAY = DEFAULT_INITIAL_DISPATCH_DELAY;

  private static int BATCH_SIZE             = DEFAULT_BATCH_SIZE;
  private static int DISPATCH_DELAY         = DEFAULT_DISPATCH_DELAY;

  /**
   * Each constructor runs the matching KeyedContext constructor first and then constructorCommon,
   * so the result-type property is always set after the superclass has finished its own setup.
   */
  public PushKeyedContext()
  {
     super();
     Function f = unit.entry(entryOf.Public, "PushKeyedContext()");
     constructorCommon();
     f.exit();
  }

  public PushKeyedContext(ContextGroup contextGroup)
  {
    super(contextGroup);
     Function f = unit.entry(entryOf.Public, "PushKeyedContext(ContextGroup)");
     constructorCommon();
     f.exit();
  }

  public PushKeyedContext(ContextGroup contextGroup, Adapter adapter)
  {
    super(contextGroup, adapter);
     Function f = unit.entry(entryOf.Public, "PushKeyedContext(ContextGroup,Adapter)");
     constructorCommon();
     f.exit();
  }

  /**
   * Marks the context's own result type with this class name, the same property that setModel
   * reads from incoming models to choose how to process them.
   */
  private void constructorCommon()
  {
     Function f = unit.entry(entryOf.Public, "constructorCommon()");

     // Set the RESULT_TYPE property
     putProperty("-1021", "candle.fw.pres.PushKeyedContext");

     putProperty("-8001", false);

     f.exit();
  }

  /**
   * Replaces any previous keyDefinition with a new four-entry list: three ISITSTSH column names
   * followed by one numeric-string key, added in that order.
   */
  public void setDefaultKeyDefinition()
  {
     Function f = unit.entry(entryOf.Public, "setDefaultKeyDefinition()");
    //  set up default key def list
    keyDefinition = new PBasedList();
    keyDefinition.pushBack(new String("ISITSTSH.ORIGINNODE"));
    keyDefinition.pushBack(new String("ISITSTSH.SITNAME"));
    keyDefinition.pushBack(new String("ISITSTSH.ATOMIZE"));
    keyDefinition.pushBack("-16504");
    f.exit();
  }

  /**
   * Adds only tracing around the superclass setEvents; cloneDeep uses it to hand a copied events
   * table to the clone.
   */
  public void setEvents(Hashtable events)
  {
     Function f = unit.entry(entryOf.Public, "setEvents()");
     super.setEvents(events);
     f.exit();

  }

  // Override KeyedContext.setModel() to first check if input model object
  // should be processed.
  //   Process ISITSTSH result type models
  //   Process REPORT result type models, after emptying the table
  //   Skip processing STATEEVENT result type models

  public void setModel(PBasedModel inputModel)
  {
    // Chooses processing by the input model's result type. ISITSTSH models are applied as they
    // are, REPORT tables are emptied first, STATEEVENT and unknown types are only traced, and a
    // null model changes nothing.
    Function f = unit.entry(entryOf.Public, "setModel(PBasedModel)");

    if (inputModel == null)
    {
      if (f.isTracing(classOf.Detail))
        f.print("Input model is null. Model not set");
    }
    else
    {
      // The result type is expected to be a String; it is compared with equals below, so its exact
      // spelling decides the branch taken.
      String curResultType = (String) inputModel.getProperty("-1021");

      if (f.isTracing(classOf.Detail))
        f.print("PushKeyedContext " + instanceID +
                " resultType: " + curResultType);

      // The superclass update runs under contextLock, the same lock that dispatchAccumulatedEvents
      // holds per event, so a model replacement never interleaves with a replayed event dispatch.
      if ( curResultType.equals("ISITSTSH"))
      {
        if (f.isTracing(classOf.Detail))
          f.print("PushKeyedContext " + instanceID +
                  " Processing " + curResultType + " input model");

        // Guard against concurrent event dispatch
        synchronized (contextLock)
        {
         super.setModel( inputModel );
        }
      }
      else if ( curResultType.equals("REPORT"))
      {
        if (f.isTracing(classOf.Detail))
          f.print("PushKeyedContext " + instanceID +
                  " Processing " + curResultType + " input model");

        // A REPORT table is drained row by row from the end until getRowCount reaches 0. For
        // example, a 3-row table takes three popBack calls, and it is then applied as an empty
        // model.
        if (inputModel instanceof PBasedTable)
        {
          PBasedTable pTab = (PBasedTable) inputModel;
          while (pTab.getRowCount() > 0)
            pTab.popBack();
        }
        // Guard against concurrent event dispatch
        synchronized (contextLock)
        {
          super.setModel( inputModel );
        }
      }
      else if (curResultType.equals("STATEEVENT"))
      {
        // STATEEVENT models are not applied here; their content arrives instead through
        // setModelObjectState and the event observer path.
        if (f.isTracing(classOf.Detail))
          f.print("PushKeyedContext " + instanceID +
                  " Skipping processing " + curResultType + " input model");
      }
      else
      {
        // Any other result type, such as a misspelled one, is dropped without changing the model.
        if (f.isTracing(classOf.Detail))
          f.print("PushKeyedContext " + instanceID +
                  " Unsupported RequestType: " + curResultType);
      }
    }

    f.exit();
  }

  /**
   * Model object state event listener.
   * The extra table of the mapped event is transformed and, for EVENT
   * objects with a mappable situation status, passed on to setModel().
   */
  public void setModelObjectState(PBasedModel pModel,
                                  MappedEvent mappedEvent,
                                  int seqNum,
                                  int severity,
                                  int operation,
                                  int objectState,
                                  int isUnavailable)
  {
    // Called with each mapped state event. It transforms the event's extra table and, when the raw
    // situation status maps to a known title and the object type is EVENT, feeds the transformed
    // table back through setModel, which then decides by that table's result type.
    Function f = unit.entry(entryOf.Public, "setModelObjectState()");

    String objectID = (String) pModel.getProperty("-1020");
    String objectType = (String) pModel.getProperty("-1021");

    if (f.isTracing(classOf.Detail))
    {
      f.print("PushKeyedContext " + instanceID +
              " StateEvent received:");
      f.print("--> Sequence Number:   " + seqNum);
      f.print("--> Object ID:         " + objectID);
      f.print("--> Object Type:       " + objectType);
      f.print("--> Severity:          " + severity);
      f.print("--> ObjectSeverity:    " + objectState);
      f.print("--> Operation:         " + operation);
      f.print("--> StateAcknowledged: " + isUnavailable);
      f.print("--> Locator:           " + pModel.toString());
      f.print("--> MappedEvent:       " + mappedEvent);
    }

    if (f.isTracing(classOf.Detail))
      dumpEventInfo("EventInfo at SetModelObjectState",mappedEvent);

    PBasedTable evtTable = mappedEvent.extraTable;
    // transformTable builds a new table from the extra table for this object ID; only its row 0 is
    // checked below before the event is used.
    PBasedTable stateTab = transformTable(mappedEvent.extraTable,
                                                      mappedEvent,
                                                      objectID,
                                                      true);

    // verify row 0 is available
    if ( stateTab.getRow(0) == null )
    {
      if (f.isTracing(classOf.Detail))
        f.print("EventInfo ExtraTable row not defined. StateEvent update not done");
    } else {
      // The raw status is read from row 0, column 0 of the untransformed extra table. A status
      // such as "Y" maps to a title and continues, while an unmapped code such as "Q" makes
      // mapSituationStatus return null and the event is skipped.
      String sitreason = (String) evtTable.getCell(0, 0);
      // if unknown status, log and skip this event
      if (mapSituationStatus(sitreason) == null)
      {
        if (f.isTracing(classOf.Detail))
          f.print("Situation state " + sitreason
                  + " not mappable. Skipping this event");
      }
      else if (objectType.equals("EVENT"))
      setModel(stateTab);
    }

    f.exit();

  }
  /**
  * Restore model method for started context in PUSH mode
  * -- Allows for initializing only if model not already started
  */

  public void restoreModel(PBasedRequest request, int mode)
  {
      // Public entry for restoring the model. It does nothing when the request already has a
      // result or the context is already started, and otherwise restores on a new thread when mode
      // is 1 or on the calling thread for any other mode.
      Function f = unit.entry(entryOf.Public, "restoreModel(PBasedRequest,int)");

	  // Check if request already has non-null result
	  if (request.getResult() != null)
	  {
		  if (f.isTracing(classOf.Detail))
		  f.print("Request already " +
			       "has non-null result. Skipping ModelRestore for" +
			       " PushKeyedContext " + instanceID);
	  }
	  // Check if model operation (model request) is already in progress
	  else if (m_started)
	  {
		  if (f.isTracing(classOf.Detail))
		  f.print("Request already " +
			        "started. Skipping ModelRestore for" +
			        " PushKeyedContext " + instanceID);
	  }
	  else
	  {
		  // Is this an async request?
		  if (mode == 1)
		  {
			  if (f.isTracing(classOf.Detail))
				  f.print("Performing ModelRestore as ASYNC request");
			  // dispatch on separate thread

			  (new Thread() {
				// The anonymous Thread subclass has no restoreModel of its own, so this calls the
				// protected one-argument method of the enclosing context.
				public void run() { restoreModel(request); }
			}).start();
		  }
		  else
		  {
			if (f.isTracing(classOf.Detail))
				f.print("Performing ModelRestore as SYNC request");
			// Wait till work is complete
			restoreModel(request);
		  }
     }

    f.exit();
  }

  /**
   * Order matters here: buildEventList must store the EVENT_REQUESTS property before the
   * superclass restore runs, and m_started becomes true only after that restore returns, so the
   * guard in the public overload sees a finished restore.
   */
  protected void restoreModel(PBasedRequest request)
  {
     Function f = unit.entry(entryOf.Public, "restoreModel(PBasedRequest)");

    if (f.isTracing(classOf.Detail))
      f.print("Restoring Model for PushKeyedContext " + instanceID);

    // Fill EVENT_REQUESTS
    buildEventList();

    // Call model restore for this request
    super.restoreModel(request);

    // Set started flag
    m_started = true;

    f.exit();

  }

  /**
   * Returns the current context of the navigator registered for this app context. It returns null
   * when there is no navigator, when the navigator has no current context, or when that context is
   * not an SGraphContext.
   */
  public SGraphContext getNavigatorContext()
  {
     Function f = unit.entry(entryOf.Public, "getNavigatorContext()");

    SGraphContext navContext = null;
    Navigator navigator = CNPClientMgr.getNavigator(getAppContext());

    if (navigator == null)
    {
       if (f.isTracing(classOf.Error))
          f.print("Warning. Navigator not found");
    }
    else
    {
       Context currentContext = navigator.getCurrentContext();

       if (currentContext == null)
       {
          if (f.isTracing(classOf.Error))
             f.print("Warning. Navigator context not found");
       }
       else if (currentContext instanceof SGraphContext == false)
       {
          if (f.isTracing(classOf.Error))
             f.print("Warning. Navigator context not SGraphContext: "
                     + currentContext.getClass().getName());
        }
       else
       {
          if (f.isTracing(classOf.Detail))
            f.print("Navigator context found");

          navContext = (SGraphContext)currentContext;

        }
     }

     return (SGraphContext) f.exitFunction(navContext);
   }

  /**
   * Returns the navigator context's model request, or null when either the context or its request
   * is missing; each case only leaves a trace message.
   */
  public PBasedRequest getNavigatorTopologyRequest()
  {
     Function f = unit.entry(entryOf.Public, "getNavigatorTopologyRequest()");

    PBasedRequest navigatorRequest = null;
    SGraphContext navContext = getNavigatorContext();

    if (navContext == null)
    {
       if (f.isTracing(classOf.Error))
          f.print("Navigator context not found");
    }
    else
    {
       navigatorRequest = navContext.getModelRequest();

       if (navigatorRequest == null)
       {
          if (f.isTracing(classOf.Error))
            f.print("Navigator context model request not found");
       }
       else
       {
         if (f.isTracing(classOf.Detail))
            f.print("Navigator context model request found");
       }
    }

        return (PBasedRequest) f.exitFunction(navigatorRequest);
  }


  /**
   * Looks the locator up in the navigator graph and returns a non-null name only when a node
   * instance is found; with no navigator context or no matching node, it returns null.
   */
  public String getNodeName(PBasedModel nodeLocator)
  {
     Function f = unit.entry(entryOf.Public, "getNodeName()");

    if (f.isTracing(classOf.Detail))
    f.print("Locator: " + nodeLocator.toString());

    String nodeName = null;
    SGraphContext navContext = getNavigatorContext();

    if (navContext == null)
    {
      if (f.isTracing(classOf.Error))
        f.print("Navigator context not found");
    }
    else
    {
      MutablePBased nodeInstance = navContext.getNode(nodeLocator);

      if (nodeInstance == null)
      {
        if (f.isTracing(classOf.Detail))
          f.print("Node not found");
      }
      else
      {
        if (f.isTracing(classOf.Error))
          f.print("Node found: " + nodeInstance.toString());

        nodeName = "NodeName";
      }
    }

    return (String) f.exitFunction(nodeName);
  }

  /**
  * Process initial event state obtained from current navigator instance.
  * After this method completes, the event observer queues and dispatches
  * all subsequently retrieved events.
  */
  public void processInitialEventState()
  {
    // Clears the accumulated events, then either replays the navigator's current event state on a
    // worker thread or, when there is nothing to replay, switches the current observer straight to
    // batched accumulation with the regular size and delay.
    Function f = unit.entry(entryOf.Public, "processInitialEventState()");

    SGraphContext navContext = getNavigatorContext();

    // Clear accumulated events
    clearHashtable();

    OrderedSet evtSet = null;


    Enumeration adapters = getAdapters();

    if (adapters != null)
    {
      while (adapters.hasMoreElements())
      {
        Adapter adapter = (Adapter) adapters.nextElement();

        // Every adapter is visited and each EventConsoleAdapter overwrites evtSet, so with several
        // such adapters the navigator state for the last one's filter ID is used.
        if (adapter instanceof EventConsoleAdapter && navContext != null)
        {
          String adapterNavId = ((EventConsoleAdapter)adapter).getNavFilterId();
          evtSet = navContext.getCurrentEventStateByTimestamp(adapterNavId);
        }
      }
    }

    // busyResetDeferred is set before the worker thread starts, so activateAdapter, which runs
    // after this returns, leaves the busy indicator on and dispatchAccumulatedEvents clears it
    // instead.
    if (evtSet != null && evtSet.size() > 0)
    {
      // Defer clearing the foreground busy flag until dispatch is underway
      busyResetDeferred = true;

      // The anonymous thread can capture only a final local, so the set is copied into one before
      // the thread starts.
      final OrderedSet finalEventState = evtSet;

      // Dispatch events on separate thread
      (new Thread() {
        public void run() { dispatchAccumulatedEvents(finalEventState); }
      }).start();
    }
    else if (eventObserver != null)
      // Have eventObserver queue and dispatch subsequent events in batches
      eventObserver.accumulateEvents(true,BATCH_SIZE,DISPATCH_DELAY);

    f.exit();
  }

  /**
  * Dispatch the events of the initial navigator event state
  * in throttled batches through the event observer
  */

   public void dispatchAccumulatedEvents(OrderedSet evtSet)
  {
    // Replays a snapshot of navigator events through the observer of the first event request, in
    // batches separated by sleeps. It does nothing unless eventRequestList is non-empty and both
    // evtSet and eventObserver are set; an empty evtSet also does nothing.
    Function f = unit.entry(entryOf.Public, "dispatchAccumulatedEvents(OrderedSet)");

 	// Make sure EventRequestList is set
	if (eventRequestList == null || eventRequestList.size() == 0)
	{
	  if (f.isTracing(classOf.Error))
	  f.print("ERROR: EventRequestList is null or empty. No events will be processed");

	}
    else if (evtSet == null || eventObserver == null)
    {
      if (f.isTracing(classOf.Error))
      f.print("Warning: No accumulated event state available from navigator" +
	        ", or event observer not yet established");
    }
    else if (evtSet.size() > 0)
    {
      EventObserver obs = eventObserver;
      // The first registered adapter supplies the component for the busy indicator; this assumes
      // at least one adapter is present when events are replayed.
      Adapter adapter = (Adapter) getAdapters().nextElement();
      try
      {
        if (f.isTracing(classOf.Detail))
          f.print(
            "Initial event count to be dispatched from navigator state: "
            + evtSet.size());

        // Brief pause before dispatching
        try { Thread.currentThread().sleep(500); } catch (Exception ignore) {}

        // Force foreground busy indicator to stay on during processing
        UIFeedbackMgr.setForegroundBusy(
          (Component) adapter.getComponent(), true,true);

        // Dispatch the events

        int curEventCount =  0;
        // Example with the defaults and 125 events: sleep 5000 ms after event 100, then batches of
        // 10 with 1000 ms sleeps after events 110 and 120; the last 5 events are dispatched with
        // no final sleep.
        int distributedEventCycleCount = INITIAL_BATCH_SIZE;
        int totalCycleCount = INITIAL_DISPATCH_DELAY;

        // The observer actually used is taken from the first event request's request object, not
        // from the eventObserver field checked above; the field only gates entry and is used again
        // in finally if this cast fails.
        obs = (EventObserver)
              ((PBasedRequest)
               ((PBased) eventRequestList.front()).
               getProperty("-2010")).
               getOperationObserver();

        curEventCount = evtSet.size();
        for (Enumeration e =  evtSet.elements(); e.hasMoreElements();)
        {
          if (f.isTracing(classOf.Detail))
            f.print(
              "Remaining navigator state events to dispatch and process: "
              + curEventCount);

          MappedEvent mevnt =  (MappedEvent) e.nextElement();

          // Each event is dispatched under contextLock so setModel cannot replace the model
          // mid-dispatch. Events carrying a data table pass it directly, and the others are
          // converted with mapDataToTable first.
          synchronized (contextLock)
          {
            if (mevnt.dataTable != null)
              obs.dispatchEvents(mevnt.dataTable);
            else
              obs.dispatchEvents(mevnt.mapDataToTable());
          }

          curEventCount--;

          // Throttle processing in batches
          distributedEventCycleCount--;
          // At the end of the first batch the deferred busy indicator is cleared, so the UI
          // becomes responsive once the first chunk is shown while the rest keeps dispatching.
          if (distributedEventCycleCount <= 0)
          {
            // Clear busy flag for foreground thread activity
            if (busyResetDeferred)
            {
              UIFeedbackMgr.setForegroundBusy(
                (Component) adapter.getComponent(), false, true, false);
              busyResetDeferred = false;
            }

            // Take a breather
            try { Thread.currentThread().sleep(totalCycleCount); } catch (Exception ignore) {}

            // Subsequent batches use the regular size and delay
            distributedEventCycleCount = BATCH_SIZE;
            // After the first sleep, every later batch uses the regular size and delay; with
            // defaults this gives 10 events per 1000 ms pause.
            totalCycleCount = DISPATCH_DELAY;

            if (f.isTracing(classOf.Detail))
              f.print(
                "Navigator state event batch cycle complete - total remaining to dispatch and process: "
                + curEventCount);
          }
        }
      }
      catch (Exception e)
      {
        if (f.isTracing(classOf.Error))
        {
         f.print("EXCEPTION: Exception occurred while processing initial navigator event state");
         f.print("EXCEPTION: Events shown in situation event console may be incomplete or inaccurate");
         f.print("EXCEPTION: Subsequent event processing from STATEEVENT channel will continue");
         f.print("EXCEPTION: " + e.toString());
        }
      }
      finally
      {
        // Runs on success and on any exception: it clears a still-deferred busy indicator and
        // switches the observer to queueing mode, so live events keep flowing even after a failed
        // replay.
        if (f.isTracing(classOf.Detail))
          f.print("Initial navigator state event processing is now complete");

        // Clear foreground busy if requested earlier
        if (busyResetDeferred)
        {
          UIFeedbackMgr.setForegroundBusy(
            (Component) adapter.getComponent(), false, true, false);
          busyResetDeferred = false;
        }

        // Have observer queue and dispatch all subsequent events
        if (obs != null)
          obs.accumulateEvents(true,BATCH_SIZE,DISPATCH_DELAY);

        if (f.isTracing(classOf.Detail))
         f.print("Event observer will now queue and dispatch all subsequent events");
      }
    }

    f.exit();

  }

  /**
   * specify the state event model
   */
  protected void buildEventList()
  {
    // Builds the event request definitions at most once per context, since eventRequests stays
    // non-null afterwards, and publishes them under the EVENT_REQUESTS property that
    // createModelRequest reads back.
    Function f = unit.entry(entryOf.Public, "buildEventList()");

    if (eventRequests != null)
    {
      if (f.isTracing(classOf.Detail))
        f.print("EventRequestList already exists. No action");
    }
    else
    {
      // A single definition is added, describing an EVENT request for the STATEEVENT object type,
      // with its observer and handler class names for startEventFeed to instantiate.
      eventRequests = new PBasedArray();

      PropertySet prSet = new PropertySet();

      // Note: the request object itself ("-2010") is attached in createModelRequest()
      prSet.putProperty("-1021", "candle.fw.model.PBasedRequest");
      prSet.putProperty("-1021A", "kfw.PBasedRequest");
      prSet.putProperty("-2001", "EVENT");

      prSet.putProperty("-2002", "STATEEVENT");

      prSet.putProperty("-2003", "");

      // Event Operation
      prSet.putProperty("-2030", 5);

      prSet.putProperty("-2014", "candle.fw.model.StateEventObserver");

      prSet.putProperty("-2015", "candle.fw.pres.StateEventHandler");
      eventRequests.add(prSet);
      putProperty("-2013", eventRequests);

      if (f.isTracing(classOf.Detail))
        f.print("EventList built and stored as EVENT_REQUESTS property");
    }

    f.exit();
  }

  /**
   * Read the event request list obtained from the navigator
   * active in the current context.
   * Returns the current state event channel ID.
   */
  protected String getStateEventChannelId()
  {
    // Scans the navigator's event request definitions for the first request whose object type is
    // STATEEVENT and returns its channel constraint. It returns null when there is no navigator
    // context, no list, or no such request.
    Function f = unit.entry(entryOf.Public, "getStateEventChannelId()");

    String  channelId = null;
    SGraphContext navContext = getNavigatorContext();

    if (navContext != null)
    {
      Sequence evtRequestList = navContext.getEventRequestList();
      if (evtRequestList != null && evtRequestList.size() > 0)
      {
        for (Enumeration e =  evtRequestList.elements(); e.hasMoreElements();)
        {
          // Get the next event request defn
          MutablePBased evtReqDefn = (MutablePBased) e.nextElement();
          PBasedRequest evtRequest = (PBasedRequest)
                                     evtReqDefn.getProperty("-2010");

          // Definitions with no attached request object are skipped, and the loop stops at the
          // first STATEEVENT match, so a later match is never used.
          if (evtRequest != null && evtRequest.getObjectType().equals("STATEEVENT"))
          {
            channelId = (String)
                        evtRequest.getConstraint("-2040");
            break;
          }
        }
      }
    }

    return (String) f.exitFunction(channelId);
  }

  /**
  * Deep clone of this context. If initialization of the clone
  * fails, the clone is cleaned up and null is returned.
  */

  public Object cloneDeep() throws CloneNotSupportedException
  {
    // Builds a fresh context from this context's properties and a Hashtable.clone of its events,
    // which copies the table but not the event objects. It then starts each event feed without
    // actual activation, and returns null after cleaning up the clone if any step throws.
    Function f = unit.entry(entryOf.Public, "cloneDeep()");

    PushKeyedContext peCtx = null;

    peCtx = new PushKeyedContext();


    // initialize must run before the feeds start: it is expected to set up the clone's
    // eventRequestList, which is read right after, and with a null list no feed is started.
    try
    {
      // Initialize cloned context with definition
      peCtx.initialize( (MutablePBased) getProperties());

      // Copy events hashtable
      peCtx.setEvents( getEvents() == null ? null : (Hashtable) getEvents().clone() );

      // Process EVENT_REQUESTS for cloned context object
      if (peCtx.eventRequestList == null)
      {
        if (f.isTracing(classOf.Detail))
          f.print("PushKeyedContext " + instanceID +
                  " EventRequestList is null");
      }
      else
      {
        Enumeration requestList = null;

        requestList = peCtx.eventRequestList.elements();

        if ( requestList == null )
        {
          if (f.isTracing(classOf.Detail))
            f.print("PushKeyedContext " + instanceID +
                    " EventRequestList is empty");
        }
        else
        {
          // Multiple event requests supported
          for (Enumeration requestEnum = requestList ;
               requestEnum.hasMoreElements(); )
            peCtx.startEventFeed( (PBased) requestEnum.nextElement(),false);
        }
      }
    }
    catch (Exception e)
    {
      if (f.isTracing(classOf.Error))
      {
        f.print(
          "EXCEPTION: PushKeyedContext clone initialization failed: "
          + e.toString());
        f.print(
          "ContextDefinition: " + getProperties().toString());
      }

      // A half-initialized clone may already have started feeds, so cleanup stops them before the
      // reference is dropped and null is returned.
      if (peCtx != null)
      {
        peCtx.cleanup();
        peCtx = null;
      }
    }

    return f.exitFunction(peCtx);
  }

  public void cleanup()
  {
    // Stops and releases every event request before the superclass cleanup. Afterwards
    // eventRequestList is null, so a second call skips straight to the superclass.
    Function f = unit.entry(entryOf.Public, "cleanup()");

    // Cancel all event requests
    if (eventRequestList == null)
	{
	  if (f.isTracing(classOf.Detail))
	    f.print("PushKeyedContext " + instanceID + " EventRequestList is null");
    }
    else
	{
	  Enumeration requests = eventRequestList.elements();
	  if ( requests == null )
	  {
        if (f.isTracing(classOf.Detail))
          f.print("PushKeyedContext " + instanceID + " EventRequestList is empty");
      }
	  else
	  {
		PBased reqDefn = null;
		PBasedRequest evtRequest = null;

        while (requests.hasMoreElements())
		{
		  // Only definitions that carry a request object are stopped; stopEventFeed needs that
		  // request intact, so it runs before the request's own cleanup.
		  reqDefn = (PBased) requests.nextElement();

          // Get the model request object for this observer
		  evtRequest = (PBasedRequest)
		               reqDefn.getProperty("-2010");

		  if (evtRequest != null)
		  {
	 	    // Stop event observation
		    stopEventFeed(reqDefn);
		    // Cleanup event object
			evtRequest.cleanup();
          }
        }
      }

      // Dropping the list also makes later activateAdapter and adapterDeactivated calls take their
      // null-list branch.
      eventRequestList.clear();
      eventRequestList = null;
    }
	// Call the base class cleanup
    super.cleanup();

    f.exit();
  }

  // Override KeyedContext.isAdapterOkForDrop()
  public boolean isAdapterOkForDrop( Adapter adapter)
  {
    // Accepts a drop only for a PushKeyedTableAdapter instance; null and every other adapter type
    // return false.
    Function f = unit.entry(entryOf.Public, "isAdapterOkForDrop()");

    boolean resultOk = false;

    if (adapter == null)
    {
      if (f.isTracing(classOf.Detail))
        f.print("Input Adapter is null");
     }
     else
     {

      if ( adapter instanceof PushKeyedTableAdapter )
        resultOk = true;

      if (f.isTracing(classOf.Detail))
      {
        if (resultOk == true)
          f.print(adapter.getClass().getName() + " " + adapter.adapterID +
                  " OK for Drop using this Context");
        else
          f.print(adapter.getClass().getName() + " " + adapter.adapterID +
                  " not OK for Drop using this Context");
      }
    }

    return f.exitFunction(resultOk);
  }

  /**
  * Bind a PushKeyedTableAdapter to this context and create
  * the model request for it
  */
  public void bindAdapter( PushKeyedTableAdapter peAdapter )
  {
    // Registers the adapter and installs a model request from createModelRequest. Exceptions from
    // either step are traced and swallowed, so an adapter can stay registered without a working
    // request.
    Function f = unit.entry(entryOf.Public, "bindAdapter()");

     if (peAdapter == null)
     {
        if (f.isTracing(classOf.Error))
          f.print("Error: Input Adapter is null");
     }
     else if ( peAdapter instanceof PushKeyedTableAdapter )
     {
      if (f.isTracing(classOf.Detail))
          f.print(getClass().getName() + " " +  instanceID +
                  " binding to " + peAdapter.getClass().getName() + " " +
                  peAdapter.adapterID);

       try
       {
        // The adapter is added before the request is created, so it is already registered when
        // createModelRequest runs.
        addAdapter( peAdapter );

       // Create the source model request
       setModelRequest( createModelRequest(),true );
       }
       catch (InvalidObjException e)
       {
          if (f.isTracing(classOf.Error))
          f.print("EXCEPTION: InvalidObjException binding PushKeyedTableAdapter: "
                  + e.toString());
       }
       catch (Exception e)
       {
          if (f.isTracing(classOf.Error))
          f.print("EXCEPTION: binding PushKeyedTableAdapter: "
                  + e.toString());
       }
     }
     else
     {
        if (f.isTracing(classOf.Error))
        f.print("Error: Input " + peAdapter.getClass().getName() + " "
                + peAdapter.adapterID + " is wrong type");
     }

     f.exit();
  }

  protected PBasedRequest createModelRequest() throws InvalidObjException
  {
    // Uses the superclass request, or a REPORT request as a fallback, and also prepares
    // eventRequestList as this context's own list of event definitions, each with a freshly made
    // request object.
    Function f = unit.entry(entryOf.Public, "createModelRequest()");

    PBasedRequest modelRequest = super.createModelRequest();

    // Fall back to an empty situation status report request
    if (modelRequest == null)
    {
      try
      {
        // The report source name depends on SituationHelper.isSituationLongNameEnabled; a failure
        // here is traced and leaves modelRequest null, which is then returned.
        modelRequest = RequestFactory.makeRequest("REPORT", 0, "REPORT",
          SituationHelper.isSituationLongNameEnabled ? "zkfw.ISITSTSH_EMPTY:621" : "zkfw.ISITSTSH_EMPTY");
        // The pull size is one less than Integer.MAX_VALUE.
        modelRequest.setPullSize(2147483646);
      }
      catch (Exception e)
      {
        if (f.isTracing(classOf.Error))
          f.print("EXCEPTION: Creating ModelRequest: " + e.toString());
      }
    }

    buildEventList();
    // The list is first read from the EVENT_REQUESTS property that buildEventList just stored,
    // only to check that it exists and is not empty.
    eventRequestList = (PBasedArray) getProperty("-2013");

    if (eventRequestList != null && eventRequestList.size() > 0)
    {
      MutablePBased reqDefn = null;

      // Work on a private copy of the event request definitions
      try
      {
        // The context keeps the cloneDeep result, not the stored property list, so the request
        // objects attached below go onto that result. A clone failure aborts with
        // InvalidObjException.
        eventRequestList = (PBasedArray) ((PBasedArray) getProperty("-2013")).cloneDeep();
      }
      catch (CloneNotSupportedException e)
      {
        if (f.isTracing(classOf.Error))
          f.print("EXCEPTION: Unable to clone event request list: " + e.toString());
        throw new InvalidObjException(-102, this, "-2013");
      }

      // Attach a request object to each event request definition
      try
      {
        Enumeration requests = eventRequestList.elements();
        if (requests == null)
        {
          if (f.isTracing(classOf.Detail))
            f.print("PuskKeyedContext " + instanceID + " EventRequestList is null");
        }
        else
        {
          while (requests.hasMoreElements())
          {
            reqDefn = (MutablePBased) requests.nextElement();
            // Each definition's type, operation, object type and constraint values feed
            // RequestFactory.makeRequest. The operation must be a Number, and the result is stored
            // back in the definition under the key that startEventFeed, stopEventFeed and cleanup
            // read.
            reqDefn.putProperty("-2010",
              RequestFactory.makeRequest((String) reqDefn.getProperty("-2001"),
                                         ((Number) reqDefn.getProperty("-2030")).intValue(),
                                         (String) reqDefn.getProperty("-2002"),
                                         reqDefn.getProperty("-2003")));
          }
        }
      }
      catch (RequestNotSupportedException e)
      {
        if (f.isTracing(classOf.Error))
        {
          f.print("EXCEPTION: Invalid request reported: " + e.toString());
          f.print("EXCEPTION: Request Definition:       " + reqDefn.toString());
        }
        // An unsupported request aborts creation as InvalidObjException; any other failure is only
        // traced, leaving the definitions handled so far with requests and the rest without.
        throw new InvalidObjException(reqDefn);
      }
      catch (Exception e)
      {
        if (f.isTracing(classOf.Error))
        {
          f.print("EXCEPTION: Unable to create event request object: " + e.toString());
          f.print("EXCEPTION: Request Definition: " + reqDefn.toString());
        }
      }
    }

    return (PBasedRequest) f.exitFunction(modelRequest);
  }

  // Override KeyedContext.addAdapter()
  public void addAdapter(Adapter adapter)
  {
    // Adds only tracing around the superclass registration.
    Function f = unit.entry(entryOf.Public, "addAdapter()");

    if (f.isTracing(classOf.Detail))
      f.print(getClass().getName() + "  " + instanceID +
                    " adding Adapter " + adapter.adapterID);

    // First associate Adapter with this Context
    super.addAdapter( adapter );

    f.exit();
  }

// Override KeyedContext.adapterActivated()
//
// Activation work is moved off the event dispatch thread
  public void adapterActivated(Adapter adapter)
  {
    // Skipped once a feed activation has already happened. On the Swing event dispatch thread,
    // activation runs on a new thread, because activateAdapter sleeps and waits on the navigator.
    Function f = unit.entry(entryOf.Public, "adapterActivated(Adapter)");

    if ( adapterActivated == false )
    {
      // Check for EDT
      if (SwingUtilities.isEventDispatchThread())
      {
        // Dispatch on separate thread
        (new Thread() {
          public void run() { activateAdapter(adapter); }
        }).start();
      }
      else
        activateAdapter(adapter);
    }
    f.exit();
  }

  public void activateAdapter(Adapter adapter)
  {
    // For a PushKeyedTableAdapter, shows the busy indicator, restarts each event feed not paused
    // by the adapter, replays the navigator state, votes the context realized and clears the
    // indicator unless that replay deferred the reset. Any other adapter type is ignored.
    Function f = unit.entry(entryOf.Public, "activateAdapter(Adapter)");

    // ignore this adapter if already active
    if ( adapterActivated == false )
    {
      if (adapter instanceof PushKeyedTableAdapter)
      {
        // Set foreground busy flag, except during a workspace switch
        busyResetDeferred = false;
        // During a workspace switch the busy indicator is neither set here nor cleared at the end.
        if (CNPClientMgr.isWorkspaceSwitchInProgress(adapter.getAppContext()) == false)
          UIFeedbackMgr.setForegroundBusy(
            (Component) adapter.getComponent(), true, true);

        if (null == eventRequestList)
        {
          if (f.isTracing(classOf.Detail))
            f.print(getClass().getName() + "  " +  instanceID +
                    " EventRequestList is null");
        }
        else
        {
          // Activate the observers
		  adapterActivated = true;


          for (Enumeration evtRequests = eventRequestList.elements();
              evtRequests.hasMoreElements();)
          {
            // The flag was set true before this loop, so concurrent or later activations skip
            // until adapterDeactivated clears it.
            PBased evtCache = (PBased) evtRequests.nextElement();
              //
              // Determine if event is restartable
              //
              Boolean pauseEvent =
                (Boolean) adapter.getProperty("-4064");

              // A missing or false pause flag means the feed is stopped and started again as an
              // actual activation; with the flag true the running feed is kept as is.
              if (pauseEvent == null || pauseEvent == false)
              {
                // First stop it
                stopEventFeed(evtCache);

                // Then start it again
                startEventFeed(evtCache, true);
              }
              // Called once per event request definition inside the loop; with the single
              // definition from buildEventList, that is exactly one replay.
              processInitialEventState();
          }
        }

        // Called even when eventRequestList is null, so the context is realized for this adapter
        // whether or not feeds were started.
        voteContextRealized(adapter);

        // Clear foreground busy flag unless its reset was deferred
        if (CNPClientMgr.isWorkspaceSwitchInProgress(adapter.getAppContext()) == false &&
            busyResetDeferred == false)
        {
          UIFeedbackMgr.setForegroundBusy(
            (Component) adapter.getComponent(), false, true, false);
        }
      }
      else
      {
        if (f.isTracing(classOf.Detail))
          f.print("Input " + adapter.getClass().getName() + "  " + adapter.adapterID +
                  " not an instance of PushKeyTableAdapter");

      }
    }

    f.exit();
  }

  // Override KeyedContext.adapterDeactivated() to stop the event feeds
  public void adapterDeactivated(Adapter adapter)
  {
    // Stops every event feed when a PushKeyedTableAdapter deactivates and its pause flag is not
    // true, then clears the activation flag so any adapter can activate the context again. Other
    // adapter types change nothing.
    Function f = unit.entry(entryOf.Public, "adapterDeactivated()");

    if (adapter instanceof PushKeyedTableAdapter)
    {
    Boolean pauseEvent = (Boolean) adapter.getProperty("-4064");
    // With the pause flag true the feeds keep running and the activation flag stays set, so a
    // later activation is skipped as well.
    if (pauseEvent != null && pauseEvent == true)
    {
      // Paused event feeds are left running
    }
    else if (null == eventRequestList)
	  {
	    if (f.isTracing(classOf.Detail))
		  f.print(getClass().getName() + " " +  instanceID +
			        " EventRequestList is null");
      }
      else
      {
        int evtRequestCnt = 0;

        for (Enumeration evtRequests = eventRequestList.elements();
            evtRequests.hasMoreElements();)
        {
          PBased evtCache = (PBased) evtRequests.nextElement();
          stopEventFeed(evtCache);

          evtRequestCnt++;
        }
        // Clear the adapterActivated flag to allow for reactivation by any adapter
        adapterActivated = false;

        // evtRequestCnt only counts entries for this trace; for example, two definitions give
        // "contained 2 now stopped".
        if (f.isTracing(classOf.Detail))
        f.print(getClass().getName() + " " +  instanceID + " contained " +
        evtRequestCnt + " now stopped ");
      }
    }

    f.exit();
  }

/**
 * Open the event request of the given definition and attach
 * a newly created event observer and handler to it
 */
  protected void startEventFeed(PBased evtCache, boolean isActualActivation)
  {
    // Opens the definition's request with a newly made observer and handler. It waits for any
    // navigator context switch, copies the STATEEVENT channel ID, and executes the request; a
    // missing definition, request or observer class name only leaves a trace.
    Function f = unit.entry(entryOf.Public, "startEventFeed(PBased,boolean)");

    if (evtCache == null)
	  {
		if (f.isTracing(classOf.Detail))
		  f.print("PushKeyedContext " + instanceID + " EventRequestDefinition is null");
	  }
  	  else
  	  {
        // Get the model request object for this observer
        PBasedRequest evtRequest = (PBasedRequest)
                                   evtCache.getProperty("-2010");

        if (evtRequest == null)
		    {
		      if (f.isTracing(classOf.Detail))
			      f.print("PushKeyedContext " + instanceID + " EventRequestList is null");
        }
        else
        {
		      // Polls every 100 ms until the navigator context switch ends; there is no timeout,
		      // so a switch that never completes blocks this thread.
		      SGraphContext navContext = getNavigatorContext();

		  // Wait until any navigator context switch has completed
		  while (navContext != null && navContext.isContextSwitchInProgress())
		  {
          try
          {
            Thread.currentThread().sleep(100);
          } catch (Exception ignore) {}
        }

		  // Off the event dispatch thread, pause briefly before opening the request
		  if (SwingUtilities.isEventDispatchThread() == false)
		  {
		    // The one-second pause applies only off the Swing event dispatch thread, so the UI
		    // thread is never held here.
		    try
     		{
      			Thread.currentThread().sleep(1000);
      		} catch (Exception ignore) {}
      }

        // The operation is reset on every start because stopEventFeed sets a different operation
        // on the same request object.
        evtRequest.setOperation(5);
        if (evtRequest.getObjectType().equals("STATEEVENT"))
        {
          // The channel ID is copied from the navigator's own STATEEVENT request only when it is
          // non-empty; otherwise any earlier constraint on this request is left unchanged.
          String stateEventChanId = getStateEventChannelId();
          if (stateEventChanId != null && stateEventChanId.length() > 0)
            evtRequest.putConstraint("-2040", stateEventChanId);
        }
          // Set up the event handler as well
		    String eventObsClass =
		    (String) evtCache.getProperty("-2014");

          if (eventObsClass == null)
          {
            if (f.isTracing(classOf.Error))
            f.print("PushKeyedContext " + instanceID + " EventRequestDefinition missing " +
                    "EVENT_OBSERVER property");
          }
          else
          {
            // The observer property set holds the class name, the activation flag, the definition
            // and the model request when present, but it is only filled here and not handed to the
            // observer in this method.
            MutablePBased modelEventObsPropertySet = new PropertySet();

            modelEventObsPropertySet.putProperty("-1021",
                                                 eventObsClass);

            modelEventObsPropertySet.putProperty("-2016",
                                                 isActualActivation);

            modelEventObsPropertySet.putProperty("-2010",
                                                 evtCache);

            PBasedRequest modelRequest = getModelRequest();
            if (modelRequest != null)
              modelEventObsPropertySet.putProperty("-2000", modelRequest);

            try
            {
              // Create the event observer
              eventObserver = (EventObserver) ObjectFactory.make(eventObsClass);


              // eventObserver is the one field shared by all feeds, so each start replaces the
              // observer from any earlier start without cleaning it up.
              if (eventObserver != null)
              {

                // Now set event-specific handler, if it's specified
                String eventHandlerClass =
                  (String) evtCache.getProperty("-2015");

                if (eventHandlerClass != null)
                {
                  try

                  {
                    EventHandler eventHandler =
                      (EventHandler) ObjectFactory.make(eventHandlerClass);

                    setEventHandler(eventHandler);
                    eventHandler.setContext(this);
                    eventObserver.setHandler(eventHandler);
                    // Accumulation is switched on only for an actual activation. A handler failure
                    // is printed regardless of trace level and still leaves the request to be
                    // executed below without that handler.
                    eventObserver.accumulateEvents(isActualActivation);
                }
                catch (Exception e)
                {
                  f.print("Exception caught instantiating EventHandler: "
                          + eventHandlerClass);
                  f.print("Exception: " + e);
                }
              }

              try
              {
                // The request runs with one mode value on the event dispatch thread and another
                // elsewhere; an OperationException is traced and leaves the observer assigned.
                if (SwingUtilities.isEventDispatchThread() == true)
                  evtRequest.execute(eventObserver, 1);
                else
                  evtRequest.execute(     eventObserver, 0);
              }
              catch (OperationException e)
              {
                if (f.isTracing(classOf.Error))
                {
                  f.print("EXCEPTION: Unable to execute EventOpen request: " + e.toString());
                  f.print("EXCEPTION: Request definition: " + evtRequest.toString());
                }
              }
            }
          }
          catch (Exception e)
          {
            if (f.isTracing(classOf.Error))
            {
              f.print("EXCEPTION: Unable to instantiate EventObserver: "
                      + eventObsClass);
              f.print("EXCEPTION: " + e.toString());
              f.print("Default Observer/Handler will be used");
            }
          }
        }
      }
  	}

    f.exit();
  }


  /**
   * Close the event request of the given definition and release
   * the current event observer
   */
  protected void stopEventFeed( PBased evtCache )
  {
    // Disables the state event handler for a STATEEVENT request and, if the request still has an
    // operation observer, cancels it and releases the current eventObserver. Null definitions or
    // requests only leave a trace.
    Function f = unit.entry(entryOf.Public, "stopEventFeed(PBased)");

    if (evtCache == null)
    {
      if (f.isTracing(classOf.Detail))
        f.print("PushKeyedContext " + instanceID + " EventRequestDefinition is null");
    }
    else
    {
      PBasedRequest evtRequest = (PBasedRequest)
                                 evtCache.getProperty("-2010");
      if (evtRequest == null)
      {
        if (f.isTracing(classOf.Detail))
          f.print("PushKeyedContext " + instanceID + " EventRequest is null");
      }
      else
      {
        // A null request type skips only the handler step; cancellation below is still attempted.
        String requestType = (String) evtRequest.getProperty("-2002");

        if (requestType == null)
        {
          if (f.isTracing(classOf.Detail))
            f.print("PushKeyedContext " + instanceID + " EventRequest RequestObjectType is null");
        }
        else
        if (requestType.equals("STATEEVENT") && stateeventhandler != null)
          stateeventhandler.enableEventProcessing(false);

				// Cancel the request as long as the observer still exists
        if (evtRequest.getOperationObserver() != null)
        {
          // The cancel is executed with no observer argument, and its failure is traced without
          // stopping the observer release below.
          evtRequest.setOperation(6);

          try
          {
            evtRequest.execute();
          }
          catch (OperationException e)
          {
            if (f.isTracing(classOf.Error))
              f.print("EXCEPTION: Unable to terminate outstanding event request: "
                      + e.toString());
          }
          // Releases whatever observer the field currently holds, which after several starts is
          // the last one created, and nulls the field so dispatchAccumulatedEvents treats the
          // observer as not yet established.
          if (eventObserver != null)
          {
              eventObserver.cleanup();
              eventObserver = null;
          }

        }
      }
    }

    f.exit();
  }



/////////////////////////////////////////////////////////////////////////
//
// (Accessor methods for event observer and paired event handler)
//
////////////////////////////////////////////////////////////////////////////////

  /**
  * Set the event handler
  */
  public void setEventHandler(EventHandler eventHandler)
  {
    // Keeps the handler only when it is a StateEventHandler, since stopEventFeed and
    // getStateEventHandler use only that type; other handler types and null change nothing.
    Function f = unit.entry(entryOf.Public, "setEventHandler()");

    if (eventHandler == null)
    {
      if (f.isTracing(classOf.Error))
      f.print("Input EventHandler is null. Skipping");
    }
    else {

    if (f.isTracing(classOf.Detail))
      f.print("Input EventHandler type: " + eventHandler.getClass().getName());

    if ( eventHandler instanceof StateEventHandler )
      stateeventhandler = (StateEventHandler) eventHandler;
    }

    f.exit();
  }

  /**
  * Get the event handler
  */

    public StateEventHandler getStateEventHandler()
  {
    // Returns the stored handler, which stays null until startEventFeed has made a
    // StateEventHandler.
    Function f = unit.entry(entryOf.Public, "getStateEventHandler()");

    if (stateeventhandler == null)
    {
      if (f.isTracing(classOf.Error))
      f.print("Current StateEventHandler is null");
    }
    return (StateEventHandler) f.exitFunction(stateeventhandler);
  }

  public String mapSituationStatus(String sitStatus)
  {
    // Maps a one-letter raw situation status to a resource-string title, returning null for null
    // or unknown codes; setModelObjectState uses that null to skip events.
    Function f = unit.entry(entryOf.Public, "mapSituationStatus()");

    String pushTitle = null;

    if (sitStatus == null)
    {
      if (f.isTracing(classOf.Error))
      f.print("Input raw status string is null");
    }
    else
    {
      // "Y" sets its title in this first independent if; the if/else chain below does not match
      // "Y" or "E", so those titles stay as set.
      if (sitStatus.equals("Y"))
      pushTitle =  ResString.getString("Open");

      if (sitStatus.equals("E"))
      pushTitle =  ResString.getString("Reopened");

      // Only the codes checked in this chain and the two single checks above produce a title. For
      // example, "A" gives the Acknowledged string and "Q" leaves pushTitle null.
      if (sitStatus.equals("F"))
      pushTitle =  ResString.getString("_F");
      else if (sitStatus.equals("N"))
      pushTitle =  ResString.getString("Closed");
      else if (sitStatus.equals("A"))
      pushTitle =  ResString.getString("Acknowledged");
      else if (sitStatus.equals("X"))
      pushTitle =  ResString.getString("Problem");
      else if (sitStatus.equals("D"))
      pushTitle =  ResString.getString("_D");
      else if (sitStatus.equals("P"))
      pushTitle =  ResString.getString("_P");
    }

     if (f.isTracing(classOf.Detail))
     {
       if (pushTitle == null)
         f.print("Returning null mapped status");
       else
         f.print(
          "Raw status string: " + sitStatus +
          "  Mapped status string: " + pushTitle);
     }

     return (String) f.exitFunction(pushTitle);
  }
/**
* Access to synchronization lock object
*/

  public Object getContextLock()
  {
    // Exposes the lock that setModel, event replay and server-availability handling synchronize
    // on, so outside code can hold off model updates the same way.
    Function f = unit.entry(entryOf.Public, "getContextLock()");

    return (Object) f.exitFunction(contextLock);
  }


    public void dumpEventInfo(String dumpHeader, MappedEvent mappedEvent)
  {
    // Traces the cells of the event's extra and data tables row by row; the header is printed only
    // when non-empty, and each missing table is skipped on its own.
    Function f = unit.entry(entryOf.Public, "dumpEventInfo()");

    if ((dumpHeader != null) && (dumpHeader.length() > 0) &&
        (f.isTracing(classOf.Detail)))
    {
      f.print("PushKeyedContext " + instanceID +
              " EventInfo Dump -- " + dumpHeader);
    }
      // mappedEvent must be non-null, since its tables are read before any check.
      PBasedTable extraTable = mappedEvent.extraTable;
      if (extraTable == null)
    {
      if (f.isTracing(classOf.Detail))
        f.print("MappedEvent.extraTable not defined. Skipping");
    }
      else
      {
        String resultType =
        (String) extraTable.getProperty("-1021");

          if (f.isTracing(classOf.Detail))
        f.print("PushKeyedContext " + instanceID +
                " resultType: " + resultType);
      if (f.isTracing(classOf.Detail))
          f.print("  ");

      if (f.isTracing(classOf.Detail))
          f.print("MappedEvent.extraTable Contents");

    // Cell values are printed with toString, so a null cell is not tolerated while detail tracing
    // is on.
    int rowCount = extraTable.getRowCount();
    int colCount = extraTable.getColumnCount();
    for (int rno = 0; rno < rowCount; rno++)
    {
      if (f.isTracing(classOf.Detail))
        f.print("Row index " + rno + ":");

      for (int cno = 0; cno < colCount; cno++)
      {
      Object colVal = extraTable.getCell(rno, cno);
        if (f.isTracing(classOf.Detail))
        f.print("     Column " + cno + ": " +
        colVal.toString());
      }
    }
  }
      if (f.isTracing(classOf.Detail))
      {
  f.print("  ");
      }
      // The data table is traced the same way as the extra table; as the code stands, the checks
      // only guard its printing.
      PBasedTable dataTable = mappedEvent.dataTable;
      if (dataTable == null)
    {
      if (f.isTracing(classOf.Detail))
        f.print("MappedEvent.dataTable not defined. Skipping");
    }
      else
      {
  if (f.isTracing(classOf.Detail))
              f.print("MappedEvent.dataTable Contents");

    int rowCount = dataTable.getRowCount();
    int colCount = dataTable.getColumnCount();
    for (int rno = 0; rno < rowCount; rno++)
    {
      if (f.isTracing(classOf.Detail))
        f.print("Row index " + rno + ":");

      for (int cno = 0; cno < colCount; cno++)
      {
      Object colVal = dataTable.getCell(rno, cno);
        if (f.isTracing(classOf.Detail))
        f.print("     Column " + cno + ": " +
        colVal.toString());
      }
    }
  }
      f.exit();
  }

/**
 * On loss of the server, stop the aging timer and all event feeds.
 * When the server is available again, restore the model synchronously.
 */
  protected void handleServerAvailability(boolean serverAvail)
  {
    // All work runs under contextLock, so an availability change cannot interleave with setModel
    // or replayed events. On loss it tears down a started context; on recovery it restores a
    // stopped one synchronously, and it is a no-op when m_started already matches the new state.
    Function f = unit.entry(entryOf.Private,
      "handleServerAvailability(boolean)");

    synchronized (contextLock)
    {
      if (!serverAvail)
      {
        // A context that was never started has no timer or feeds to stop, so loss is ignored.
        if (!m_started)
        {
          f.exit();
          return;
        }

        super.handleServerAvailability( serverAvail );

        stopAgingTimer();

        // Don't need any more
        eventsNonClosed.clear();
        // eventsNonClosed is released entirely rather than kept empty.
        eventsNonClosed = null;

        m_started = false;

        // Every definition is stopped, including ones without a request object, for which
        // stopEventFeed only traces.
        if (eventRequestList != null)
        {
          // Stop all events
          Enumeration evtReqs = eventRequestList.elements();
          PBased eventDef = null;
          while (evtReqs.hasMoreElements())
          {
            eventDef = (PBased) evtReqs.nextElement();
            stopEventFeed(eventDef);
          }
        }
      }
      else
      {
        // Already started means a restore has already run, so recovery does nothing.
        if (m_started)
        {
          f.exit();
          return;
        }

        // Local vars
        PBasedRequest modelRequest = getModelRequest();

        // If needed, create the source model request
        if (modelRequest == null)
          try
          {
            // A failure creating the request is ignored, and recovery then ends without a restore.
            modelRequest = createModelRequest();
          }
          catch (Exception ignore) {}

        if (modelRequest != null)
        {
          // Need to clear out previous result before restoring
          modelRequest.setResult(null);
          // The result was cleared just before this call because the public restoreModel skips any
          // request that already has a result; mode 0 runs the restore on this thread while the
          // lock is held.
          restoreModel(modelRequest, 0);  // sets started to true
        }
      }
    }

    f.exit();
  }

// Request list
 //
 private transient PBasedArray  eventRequestList = null;
 /**
  * Definitions built once by buildEventList and stored under EVENT_REQUESTS, kept separately from
  * the per-context copy in eventRequestList.
  */
 private transient PBasedArray  eventRequests = null;
 /**
  * True from the end of restoreModel until server loss; guards restoreModel and
  * handleServerAvailability against repeating work.
  */
 private transient boolean m_started = false;
 /**
  * Set by activateAdapter when feeds are started and cleared only by adapterDeactivated after
  * stopping them.
  */
 private transient boolean adapterActivated = false;

 // Set if clearing the foreground busy indicator is deferred
private transient boolean busyResetDeferred = false;

private transient int eventQueueDepth = 0;

/**
 * Current observer of the most recently started feed; released and nulled by stopEventFeed.
 */
private transient EventObserver eventObserver  = null;
/**
 * Set by setEventHandler when startEventFeed makes a StateEventHandler; stopEventFeed disables its
 * processing for STATEEVENT requests.
 */
private transient StateEventHandler stateeventhandler = null;

/**
* Lock object guarding model updates and event dispatch
*/
private transient Object contextLock = new Object();

// Static initializer - Loads optional dispatch tuning properties
static
{
  // The trace unit must exist before the entry below and before any constructor runs; the
  // overrides that follow are read once, at class load.
  unit = new Unit("PushKeyedContext", "candle.fw.pres", "1.14.1.2");

  Function f = unit.entry(entryOf.Public, "static_init_block");

  // Override the defaults with positive values from the global
  // application properties, where present
  String batchSizeStr = null;

  if ( (batchSizeStr = CNPGlobalAppContext.getProperty("cnp.siteventcon.initial_batchsize"))
         != null)
  {
    try
    {
      // A non-numeric value throws before the assignment, so the field keeps its default. For
      // example, "abc" leaves 100, while "250" sets 250.
      INITIAL_BATCH_SIZE = (new Integer(batchSizeStr)).intValue();
      // Zero or negative values fall back to the default; for example, "0" or "-5" leave 100.
      if (INITIAL_BATCH_SIZE <= 0)
      {
        INITIAL_BATCH_SIZE = DEFAULT_INITIAL_BATCH_SIZE;
      }
    }
    catch (NumberFormatException nfe)
    {
      if (f.isTracing(classOf.Error))
      {
        f.print(
          "EXCEPTION: NumberFormatException encountered for property: " +
          "cnp.siteventcon.initial_batchsize" );
        f.print(
          "EXCEPTION: Default value will be used: " + DEFAULT_INITIAL_BATCH_SIZE);
        f.print("EXCEPTION: " + nfe.toString());
      }
    }
  }

  if ( (batchSizeStr = CNPGlobalAppContext.getProperty("cnp.siteventcon.initial_dispatchrate"))
         != null)
  {
    try
    {
      // Same parsing rule for the initial delay: only positive values replace the 5000 ms default.
      INITIAL_DISPATCH_DELAY = (new Integer(batchSizeStr)).intValue();
      if (INITIAL_DISPATCH_DELAY <= 0)
      {
        INITIAL_DISPATCH_DELAY = DEFAULT_INITIAL_DISPATCH_DELAY;
      }
    }
    catch (NumberFormatException nfe)
    {
      if (f.isTracing(classOf.Error))
      {
        f.print(
          "EXCEPTION: NumberFormatException encountered for property: " +
          "cnp.siteventcon.initial_dispatchrate" );
        f.print(
          "EXCEPTION: Default value will be used (in milliseconds): " +
          DEFAULT_INITIAL_DISPATCH_DELAY);
        f.print("EXCEPTION: " + nfe.toString());
      }
    }
  }

  if ( (batchSizeStr = CNPGlobalAppContext.getProperty("cnp.siteventcon.batchsize"))
         != null)
  {
    try
    {
      // Same parsing rule: only positive values replace the default size of 10 per later batch.
      BATCH_SIZE = (new Integer(batchSizeStr)).intValue();
      if (BATCH_SIZE <= 0)
      {
        BATCH_SIZE = DEFAULT_BATCH_SIZE;
      }
    }
    catch (NumberFormatException nfe)
    {
      if (f.isTracing(classOf.Error))
      {
        f.print(
          "EXCEPTION: NumberFormatException encountered for property: " +
          "cnp.siteventcon.batchsize" );
        f.print(
          "EXCEPTION: Default value will be used: " + DEFAULT_BATCH_SIZE);
        f.print("EXCEPTION: " + nfe.toString());
      }
    }
  }

  if ( (batchSizeStr = CNPGlobalAppContext.getProperty("cnp.siteventcon.dispatchrate"))
         != null)
  {
    try
    {
      // Same parsing rule: only positive values replace the 1000 ms default delay between later
      // batches.
      DISPATCH_DELAY = (new Integer(batchSizeStr)).intValue();
      if (DISPATCH_DELAY <= 0)
      {
        DISPATCH_DELAY = DEFAULT_DISPATCH_DELAY;
      }
    }
    catch (NumberFormatException nfe)
    {
      if (f.isTracing(classOf.Error))
      {
        f.print(
          "EXCEPTION: NumberFormatException encountered for property: " +
          "cnp.siteventcon.dispatchrate" );
        f.print(
          "EXCEPTION: Default value will be used (in milliseconds): " + DEFAULT_DISPATCH_DELAY);
        f.print("EXCEPTION: " + nfe.toString());
      }
    }
  }

  f.exit();
}
}
