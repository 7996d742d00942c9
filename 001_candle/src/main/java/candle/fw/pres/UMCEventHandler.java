/*
 * Hands the data table carried by each incoming UMC event to a context object, which stores it as
 * its model. A context must be supplied through setContext before events are processed, and
 * cleanup drops it again. Event processing can be switched off and on; while it is off, incoming
 * events are only traced. Each method opens a trace entry on the shared unit and prints detail
 * messages only when detail tracing is on.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.PBasedTable;
import candle.fw.model.UMCEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

public class UMCEventHandler implements EventHandler {

	private final static String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Trace unit shared by all instances; each method takes its trace Function from it.
	 */
	static Unit unit = new Unit("UMCEventHandler", "candle.fw.pres", "1.4");

	/**
	 * Starts true, so a new handler processes events until enableEventProcessing(false) is called.
	 */
	private transient boolean enablehandler = true; //Field to store the enabled/disabled state of event handling

	/** The unique handler id for this handler */
	public transient int handlerID;


	/**
	 * Incremented before it is assigned, so the first handler gets id 1 and the second gets 2; the
	 * ids appear in trace messages.
	 */
	private static int handlerIDCounter = 0;

	private transient Context myContext;

	public UMCEventHandler() {
		UWorkspace unusedWorkspace = null;
		Function fn = unit.entry(entryOf.Public, "UMCEventHandler()");
	  handlerID = ++handlerIDCounter;
	  if (fn.isTracing(classOf.Detail))
	    fn.print("Constructing UMCEventHandler "+handlerID);
		fn.exit();
	}


	/**
	 * Only traces the new depth; no handler state changes.
	 */
	public void eventQueueUpdated(int newDepth) {
		UWorkspace unusedWorkspace = null;
		Function fn = unit.entry(entryOf.Public, "eventQueueUpdated()");
	  if (fn.isTracing(classOf.Detail))
	    fn.print("New EventQueue depth: "+newDepth);
		
		fn.exit();
		
	}

	public void setContext(Object object) {
		UWorkspace unusedWorkspace = null;
		Function fn = unit.entry(entryOf.Public, "setContext()");
	  if (object == null) {
	    if (fn.isTracing(classOf.Detail))
	      fn.print("Input object is null");
			throw new IllegalArgumentException("Null object passed");
		}
		// Only UMCContext instances are accepted; any other type throws and leaves the current
		// context unchanged.
		if (object instanceof UMCContext) {
			myContext = (Context)object;
		if (fn.isTracing(classOf.Detail))
			fn.print("EventHandler Context set to "+object.getClass().getName()+" "+myContext.instanceID);
			fn.exit();
		} else
			throw new IllegalArgumentException("Invalid object passed: "+object.getClass().getName());
	}

	public Object getContext() {
		UWorkspace unusedWorkspace = null;
		// Returns null before setContext has been called or after cleanup.
		return unit.entry(entryOf.Public, "getContext()").exitFunction(myContext);
	}


	public void processEvent(AbstractEvent event) {
		UWorkspace unusedWorkspace = null;
		Function fn = unit.entry(entryOf.Public, "processEvent(SitEvent)");
	  if (eventProcessingEnabled()) {
		// The event must be a UMCEvent, or the cast throws ClassCastException, and a context must
		// already be set.
		PBasedTable fi = ((UMCEvent)event).eventData;
		myContext.setModel(fi);
	  } else if (fn.isTracing(classOf.Detail))
	    fn.print("Eventhandling disabled. Will not process event");
		
	  fn.exit();
	}
	
	public boolean willProcess(PBasedTable fi) {
		UWorkspace unusedWorkspace = null;
		// Reports true for every table, including null.
		return unit.entry(entryOf.Public, "willProcess(PBasedTable)").exitFunction(true);
	}
	
	/**
	 * Sets the event processing of this handler to the given argument.<br>
	 *
	 * @param enablehandler
	 */
	public void enableEventProcessing(boolean enablehandler){
		UWorkspace unusedWorkspace = null;
		
		Function fn = unit.entry(entryOf.Public, "enableEventProcessing(enableEventProcessing)");

		//this.enablehandler is the old state and enablehandler is the new state
		if (fn.isTracing(classOf.Detail))
		  if (this.enablehandler) {
			if (!enablehandler)
		      fn.print("EventHandling changing state from Enabled to Disabled for UMCEventHandler "+handlerID);
		  } else {
		    if (enablehandler)
		      fn.print("EventHandling changing state from Disabled to Enabled for UMCEventHandler "+handlerID);}

		this.enablehandler = enablehandler;
		
		fn.exit();
	}
	
	/**
	 * Returns true if the handler has to process the event.<br>
	 *
	 * @return Returns true if the handler has to process the event.
	 */
	public boolean eventProcessingEnabled(){
		UWorkspace unusedWorkspace = null;
		Function fn = unit.entry(entryOf.Public, "eventProcessingEnabled()");

		if (fn.isTracing(classOf.Detail))
		  if (enablehandler) fn.print("EventHandling is enabled for UMCEventHandler "+handlerID);
		  else fn.print("EventHandling is disabled for UMCEventHandler "+handlerID);

		return fn.exitFunction(enablehandler);
	}

	
	public void cleanup() {
		UWorkspace unusedWorkspace = null;
		Function fn = unit.entry(entryOf.Public, "cleanup()");
		
		// After this, setContext must be called again before the next event is processed with
		// processing enabled.
		myContext=null;
		
		fn.exit();
	}


}
