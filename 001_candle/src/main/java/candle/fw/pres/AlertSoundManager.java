/*
 * Plays and cancels alert sounds for state events that arrive on event channels of navigator
 * contexts, through a single instance built by make(). On construction, if SystemStateMgr exists,
 * it prepares SoundManager (the sounds path, the mute flag and the play interval). It also
 * registers two state listeners with SystemStateMgr. One creates or tears down a NavigatorChannel,
 * depending on a boolean event property. The other closes or reopens every listed channel when
 * server availability changes. Each NavigatorChannel waits on its own thread for its context to
 * stop switching, then executes an event request whose observer holds a SoundStateEventHandler,
 * which plays or cancels sounds via SoundManager. The static listeners, channel list and interval
 * are shared by all inner classes, and shutDownAlertSoundManager undoes the setup so that make()
 * can build a fresh instance.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.MappedEvent;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.StateEvent;
import candle.fw.model.StateEventObserver;
import candle.fw.model.SystemStateMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.SoundManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.UnaryPredicate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
 * This class creates a singleton which uses the services of the SoundManager singleton
 * to play sounds when state events arrive for the nodes of a navigator.
 *
 * This class only processes state events for consumption by the presentation layer.
 *
 * It must be instantiated after the SystemStateMgr class has been instantiated; otherwise
 * no sound support is provided.
*/

class AlertSoundManager {

	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * The single instance, set by the constructor itself and cleared in cleanup, so make() and
	 * getManager() see null both before creation and after shutdown.
	 */
	private static AlertSoundManager singleton;
	/**
	 * Listener objects are held statically so cleanup can pass the same references to
	 * removeStateListener; a non-null value also blocks a second registration.
	 */
	private static NavigatorAvailabilityListener navigatorAvailabilityListener;
	private static SystemStateHandler systemStateListener;
	/**
	 * Channels whose first open got past the duplicate check; filled from background threads in
	 * openStateEventChannel, walked by handleServerAvailability and cleanup, and null until
	 * initializeSoundSupport runs or after cleanup.
	 */
	private static Array navigatorChannels;

	/**
	 * -1 marks that the interval has not been read yet; after the first setPlaySoundInterval call
	 * it holds a value of 0 or more and is never reset, not even by cleanup, so a later instance
	 * reuses it.
	 */
	private static int PLAY_SOUND_INTERVAL = -1;
	/**
	 * Fallback used when the interval property is absent, not numeric or negative.
	 */
	private static int SOUND_DEFAULT_INTERVAL = 10;

	/**
	 * Trace units, one for the outer class and one per inner class; each method opens a Function
	 * from its class's unit on entry.
	 */
	static Unit unit = null;
	static Unit navigatorAvailabilityListenerUnit = null;
	static Unit navigatorChannelUnit = null;
	static Unit soundStateEventHandlerUnit = null;
	static Unit soundStateEventObserverUnit = null;

	static final long serialVersionUID = 262144L;


	/**
	 * Runs at class load, so the units exist before any method calls entry on them.
	 */
	static
	{
		unit = new Unit("AlertSoundManager", "candle.fw.model", "1.10");
		navigatorAvailabilityListenerUnit = new Unit("AlertSoundManager.NavigatorAvailabilityListener", "candle.fw.model", "1.10");
		navigatorChannelUnit = new Unit("AlertSoundManager.NavigatorChannel", "candle.fw.model", "1.10");
		soundStateEventHandlerUnit = new Unit("AlertSoundManager.SoundStateEventHandler", "candle.fw.model", "1.10");
		soundStateEventObserverUnit = new Unit("AlertSoundManager.SoundStateEventObserver", "candle.fw.model", "1.10");
	}

/**
 * Creates the AlertSoundManager singleton, if not already instantiated
 * @return AlertSoundManager
 * @exception InstantiationException
 */
public static AlertSoundManager make() throws InstantiationException
{
    final Function function = unit.entry(entryOf.Public, "make()");

    // Reads the static field through getManager; a non-null value means make() just returns the
    // existing instance.
    AlertSoundManager singleton = AlertSoundManager.getManager();

    if (singleton == null)
    {
        try
        {
            // The constructor already stores itself in singleton, so this assignment stores the
            // same object; because make() checks first, a second make() call never reaches the
            // constructor's duplicate check.
            AlertSoundManager.singleton = new AlertSoundManager();
        }
        catch (InstantiationException e)
        {
            if (function.isTracing(classOf.Error))
                function.print("EXCEPTION: InstantiationException --> Unable to instantiate AlertSoundManager singleton.");
            // A construction failure is traced and passed on to the caller unchanged.
            throw e;
        }
    }

    // The singleton is passed through exitFunction and the result is cast back to this type and
    // returned.
    return (AlertSoundManager) function.exitFunction(AlertSoundManager.singleton);
}

/**
 * Constructor for this singleton class
 * @exception InstantiationException
 */
private AlertSoundManager() throws InstantiationException
{
    Function function = unit.entry(entryOf.Public, "AlertSoundManager()");

    // Guards direct construction when an instance exists; make() avoids this path by checking
    // getManager first.
    if (AlertSoundManager.singleton != null) // Cannot instantiate another instance
    {
        if (function.isTracing(classOf.Error))
            function.print("Error: AlertSoundManager singleton already instantiated");
        throw new InstantiationException("Error: AlertSoundManager already instantiated");
    }

    // Published before initializeSoundSupport so that listener threads calling getManager() find
    // this instance; the SingletonManager registration is undone in cleanup.
    AlertSoundManager.singleton = this;
    SingletonManager.add(AlertSoundManager.singleton);

    // Without SystemStateMgr no listeners are registered and navigatorChannels stays null, yet the
    // instance still exists and make() keeps returning it.
    if (SystemStateMgr.getManager() == null)
    {
        if (function.isTracing(classOf.Error))
            function.print("Error: SystemStateMgr instance not available. Sound support will not be provided.");
    }
    else
        initializeSoundSupport();

    function.exit();
}

/**
 * Sets up the SoundManager, the state listeners, the mute setting and the play sound interval.
 */
private void initializeSoundSupport()
{
    final Function function = unit.entry(entryOf.Public, "initializeSoundSupport()");

    // SoundManager is made here only if absent, so it exists before the resource path, mute flag
    // and interval are handed to it below.
    if (SoundManager.getManager() == null)
        SoundManager.make();

    // Sets the sounds path only when a resource base URL can be had; failures are traced and setup
    // continues.
    tryToInitManagersResourceBaseURL();

    // Created before either listener is registered, because listener callbacks and channel threads
    // read and add to this list.
    navigatorChannels = new Array();
    // Registers the listener that builds or removes a NavigatorChannel for the navigator.
    addNavigatorAvailabilityListener();
    // Registers the listener that closes or reopens all channels as server availability changes.
    addSystemStateListener();
    // The mute flag is the Workplace property "-19004", cast to Boolean, with Boolean.FALSE when
    // unset; processEvent checks SoundManager.getMuteSound before doing anything.
    SoundManager.setMuteSound((Boolean)Workplace.getWorkplace().getProperty("-19004", Boolean.FALSE));
    // Runs last, after SoundManager has been made.
    setPlaySoundInterval();

    function.exit();
}

// Reads the play sound interval from the global properties, falling back to the default
// when it is missing or invalid, and passes it to SoundManager
private static void setPlaySoundInterval()
{
	final Function function = unit.entry(entryOf.Public, "setPlaySoundInterval()");

	// The property is parsed only on the first call; later calls skip straight to pushing the
	// cached value into SoundManager.
	if (PLAY_SOUND_INTERVAL == -1) // Haven't been here before
	{
		String playSoundIntervalStr = null;
		// Example: "25" gives 25, "0" gives 0, while "-3", "abc" and an absent property all give
		// the default 10.
		if ((playSoundIntervalStr = CNPGlobalAppContext.getProperty("cnp.playsound.interval")) != null)
		{
			Integer tmpInterval = null;
			try
			{
				// new Integer throws NumberFormatException for non-numeric text, which the catch
				// below turns into the default.
				tmpInterval = new Integer(playSoundIntervalStr);

				if (tmpInterval.intValue() >= 0)
				{
					PLAY_SOUND_INTERVAL = tmpInterval.intValue();
					if (function.isTracing(classOf.Detail))
						function.print("PLAY_SOUND_INTERVAL is: " + PLAY_SOUND_INTERVAL);
				}
				else	// An invalid interval was specified
				{
					PLAY_SOUND_INTERVAL = SOUND_DEFAULT_INTERVAL;
					if (function.isTracing(classOf.Error))
					{
						function.print("PLAY_SOUND_INTERVAL: " + tmpInterval + " must be >= 0. ");
						function.print("SOUND_DEFAULT_INTERVAL " + SOUND_DEFAULT_INTERVAL + " will be used.");
					}
				}
			}
			catch(NumberFormatException nfe) // An invalid interval was specified
			{
				PLAY_SOUND_INTERVAL = SOUND_DEFAULT_INTERVAL;
				if (function.isTracing(classOf.Error))
				{
					function.print("PLAY_SOUND_INTERVAL: " + playSoundIntervalStr + " is invalid. It must be numeric and >= 0.");
					function.print("SOUND_DEFAULT_INTERVAL " + SOUND_DEFAULT_INTERVAL + " will be used.");
				}
			}

		}
		else
		{
			PLAY_SOUND_INTERVAL = SOUND_DEFAULT_INTERVAL;
			if (function.isTracing(classOf.Detail))
				function.print("PLAY_SOUND_INTERVALt not specified, using default: " + SOUND_DEFAULT_INTERVAL);
		}
	}
	// Runs on every call, including the first, so SoundManager receives the cached value each
	// time.
	SoundManager.setSoundInterval(PLAY_SOUND_INTERVAL);

	function.exit();

}

/**
 * This routine tries to initialize SoundManager with the sounds path under the resourceBaseURL
 * of the client manager. If for any reason it's unable to complete its task, it just logs
 * the information. It doesn't rethrow.
 */
public static void tryToInitManagersResourceBaseURL()
{
    final Function function = unit.entry(entryOf.Public, "tryToInitManagersResourceBaseURL()");

    URL resourceBaseURL = null;
    try
    {
        // A MalformedURLException leaves resourceBaseURL null, which skips the rest; the method
        // never throws it on.
        resourceBaseURL = CNPClientMgr.getResourceBaseURL();
    }
    catch (MalformedURLException e)
    {
        if (function.isTracing(classOf.Error))
            function.print("EXCEPTION: no resourceBaseURL: " + e.toString());
    }

    if (resourceBaseURL != null)
    {
	// The fixed path is appended straight after the base URL's text with no separator added, so a
	// base ending in "/app/" becomes ".../app/candle/fw/resources/sounds/", with a trailing slash.
	String soundFullPath = new StringBuilder().append(resourceBaseURL.toString())
											  .append("candle/fw/resources/sounds").append("/")
											  .toString ();
        try
        {
			// Any exception from SoundManager here is caught and traced, so callers such as
			// initializeSoundSupport continue.
			SoundManager.setResourceBaseURL(soundFullPath);
        }
        catch(Exception e)
        {
            if (function.isTracing(classOf.Error))
                function.print("EXCEPTION: Limited or no Sound Support: " + e.toString());
        }
    }

    function.exit();
}

/*
*
* GetManager method for this singleton class
* @return 	An instance of AlertSoundManager to the caller
*/
static public AlertSoundManager getManager()
{
    // No lazy creation here; returns null until make() succeeds and again after cleanup.
    return AlertSoundManager.singleton;
}

/**
 * This is a static method which gets an instance of this singleton class and
 * then calls its cleanup method.
 */
public static void shutDownAlertSoundManager()
{
    final Function function = unit.entry(entryOf.Public, "shutDownAlertSoundManager()");

    // When no instance exists, the call does nothing beyond tracing.
    if (AlertSoundManager.getManager() != null)
        AlertSoundManager.singleton.cleanup();

    function.exit();
}

/**
 * This instance method is called by this's static shutdown method.
 * It cleans up state listeners and performs other cleanup.
 */
private void cleanup()
{
    final Function function = unit.entry(entryOf.Public, "cleanup()");

    // Each listener is removed only if it was registered, which happens only when SystemStateMgr
    // existed at construction; the field is then nulled so a later instance registers afresh.
    if (navigatorAvailabilityListener != null)
    {
        SystemStateMgr.getManager().removeStateListener(AlertSoundManager.navigatorAvailabilityListener);
        navigatorAvailabilityListener = null;
    }

    if (systemStateListener != null)
    {
        SystemStateMgr.getManager().removeStateListener(AlertSoundManager.systemStateListener);
        systemStateListener = null;
    }

    if (AlertSoundManager.navigatorChannels != null)
    {
        // Each NavigatorChannel cleans itself up by closing its channel, removing itself from this
        // list and releasing its request and observer.
        Enumeration channelsEnum = AlertSoundManager.navigatorChannels.elements();
        Object navListObj = null;
        NavigatorChannel navChannel = null;

        if (channelsEnum != null)
        {
            while (channelsEnum.hasMoreElements())
            {
                navListObj = channelsEnum.nextElement();

                if (navListObj instanceof NavigatorChannel)
                {
                    navChannel = (NavigatorChannel) navListObj;
                    navChannel.cleanup();
                }
            }
        }

        // Whatever entries remain are cleared and the field is nulled, matching the state before
        // initializeSoundSupport.
        AlertSoundManager.navigatorChannels.clear();
        AlertSoundManager.navigatorChannels = null;
    }

    // SoundManager is shut down even when sound support was never set up.
    SoundManager.shutdown();

    // Unregistered and nulled last so make() can create a new instance afterwards.
    SingletonManager.remove(AlertSoundManager.singleton);
    AlertSoundManager.singleton = null;

    function.exit();
}

/**
 * Registers a listener that is notified when the navigator becomes available.
 */
private void addNavigatorAvailabilityListener()
{
    final Function function = unit.entry(entryOf.Public, "addNavigatorAvailabilityListener()");

    // Registers at most once; a non-null field means the listener is already with SystemStateMgr.
    if (AlertSoundManager.navigatorAvailabilityListener == null)
    {
        // Inner-class instance bound to this manager, kept statically so cleanup can remove it.
        AlertSoundManager.navigatorAvailabilityListener = this.new NavigatorAvailabilityListener();

        // Accepts an event only when its "-15030" property equals "-1034" and SystemStateMgr's
        // "-2004" property currently holds a Navigator; any other event gives false.
        UnaryPredicate navigatorAvailabilityPredicate = new UnaryPredicate()
        {
            public boolean execute(Object evtObj)
            {
                final Function function = unit.entry(entryOf.Public, "execute()");

                String propName = null;
                boolean navAvail = false;

                // The cast assumes every event tested here is a PBasedEvent.
                propName = (String)((PBasedEvent) evtObj).getProperty("-15030");

                if (function.isTracing(classOf.Detail))
                {
                    StringBuilder traceMsg = new StringBuilder();
                    traceMsg.append("PROPERTY_NAME<").append(propName).append(">, AVAILABLE<").append("-1034").append(">");
                    function.print(traceMsg.toString());
                }

                if (propName != null && propName.equals("-1034"))
                {
                    Object navObj = null;
                    // The navigator is looked up in SystemStateMgr at the time the event is
                    // tested, not taken from the event.
                    navObj = SystemStateMgr.getManager().getProperty("-2004");
                    if (navObj != null && navObj instanceof Navigator)
                        navAvail = true;
                }

                if (function.isTracing(classOf.Detail))
                    function.print("Navigator availability result<" + navAvail + ">");

                return function.exitFunction(navAvail);
            }
        };

        // The listener and its predicate are registered as a pair.
        SystemStateMgr.getManager().addStateListener(AlertSoundManager.navigatorAvailabilityListener, navigatorAvailabilityPredicate);
    }

    function.exit();
}

/**
 * Registers a listener that is notified when the system state changes.
 */
private void addSystemStateListener()
{
    final Function function = unit.entry(entryOf.Private, "addSystemStateListener()");

    // Same once-only rule as the availability listener.
    if (AlertSoundManager.systemStateListener == null)
    {
        AlertSoundManager.systemStateListener = this.new SystemStateHandler();

        // Create the systemstateUnaryPredicate
        UnaryPredicate systemStateUP = new UnaryPredicate(){
            public boolean execute(Object eventObject)
            {
                String propName = (String) ((PBasedEvent) eventObject).getProperty("-15030");

                if (propName != null)
                {
                    if (propName.equals("-902"))
                        return true;
                }

                return false;
            }
        };

        SystemStateMgr.getManager().addStateListener(AlertSoundManager.systemStateListener, systemStateUP);
    }

    function.exit();
}

// This routine is called by a thread, created by an inner class of this class,
// whenever this class is informed that the system state has changed.
// It closes the event channels when the server is unavailable and reopens them otherwise.
private void handleServerAvailability(boolean serverAvailable)
{
	final Function function = unit.entry(entryOf.Private, "handleServerAvailability(boolean)");

	// Called only from the SystemStateHandler thread; it expects navigatorChannels to have been
	// created by initializeSoundSupport.
	Enumeration channelsEnum = AlertSoundManager.navigatorChannels.elements();
	Object navListObj = null;

	if (channelsEnum != null)
		while (channelsEnum.hasMoreElements())
		{
			navListObj = channelsEnum.nextElement();
				
			if (navListObj instanceof NavigatorChannel)
			{
				final NavigatorChannel navigatorChannel = (NavigatorChannel) navListObj;

				// When the server is unavailable, each listed channel is closed but stays in the
				// list, so it can be reopened later.
				if (!serverAvailable)
					navigatorChannel.closeStateEventChannel();
				else if (navigatorChannel.getNavigatorContext() != null)
				{
					// Reopening needs the channel's context; a channel without one is left as it
					// is.
					final SGraphContext navContext = navigatorChannel.getNavigatorContext();

					// One thread per channel polls once a second until its context stops
					// switching, then reopens the channel.
					new Thread() {
						public void run() {

							while (navContext.isContextSwitchInProgress())
							{
								try
								{
									Thread.currentThread().sleep(1000);
								}
								catch(Exception e){}
							}

								// Called with true, so the request built on first open is set back
								// to operation 5 and executed again; the duplicate scan and the
								// list add are skipped.
								navigatorChannel.openStateEventChannel(true);
						}
					}.start(); // Create the thread and start it
				}
			}
		}

	function.exit();
}

// ======================= Private Inner Classes =======================================================================

// === Inner Class Navigator Availability Listener ===============================================

/**
 * This inner class is an implementation of the PBasedModel.Listener interface
 * which opens or closes a sound event channel when the navigator availability changes.
 */
private class NavigatorAvailabilityListener implements PBasedModel.Listener
{
    // Opens an event channel when the navigator becomes available and closes
    // the channel of the current navigator context when it goes away
    public void propertyAdded(PBasedEvent evtObj)
    {
        // Only events accepted by the availability predicate reach this method.
        final Function function = navigatorAvailabilityListenerUnit.entry(entryOf.Public, "propertyAdded(PBasedEvent)");

        NavigatorChannel navChannel = null;

        if (evtObj != null)
        {

            // The navigator is fetched afresh from SystemStateMgr; without one, nothing happens.
            Navigator navigator = (Navigator)SystemStateMgr.getManager().getProperty("-2004");

            if (navigator != null)
            {
                // The "-15040" property is cast to Boolean; true builds a new channel, false tears
                // down the channel matching the navigator's current context.
                boolean propAvail = ((Boolean)evtObj.getProperty("-15040")).booleanValue();
                if (propAvail)
                { // Navigator being created
                    try
                    {
                        // The constructor only starts a thread that opens the channel; the channel
                        // joins navigatorChannels from that thread, so navChannel here is not
                        // stored.
                        navChannel = new NavigatorChannel(navigator);
                    }
                    catch (Exception e)
                    {
                        // Exceptions from construction are only traced; no channel is kept.
                        if (function.isTracing(classOf.Error))
                            function.print("EXCEPTION: Can't open channel to process sound events: " + e.toString());
                    }
                }
                else
                {
                    // The lookup key is the navigator's current context, compared by identity with
                    // each channel's stored navContext.
                    SGraphContext navContext = (SGraphContext)navigator.getCurrentContext();

                    // With no channels listed or no current context, a false event does nothing.
                    if (navigatorChannels != null && navigatorChannels.size() > 0)
                    {
                        if (navContext != null)
                        {
                            int i;

                            // Linear search; when the loop ends without a break, i equals size,
                            // which is the not-found signal tested below.
                            for (i = 0; i < navigatorChannels.size(); i++)
                            {
                                navChannel = (NavigatorChannel) navigatorChannels.at(i);

                                if (navChannel.navContext == navContext)
                                    break;
                            }

                            // Example: three channels with the match at index 1 break with i = 1,
                            // so index 1 is closed and removed; no match leaves i = 3 and only a
                            // trace warning.
                            if (i < navigatorChannels.size()) // navigator channel found
                            {
                                // Unlike NavigatorChannel.cleanup, this path only closes the
                                // channel and drops it from the list by index.
                                navChannel.closeStateEventChannel();
                                navigatorChannels.remove(i);
                            }
                            else if (function.isTracing(classOf.Detail))
                            {
                                function.print("Warning: No event channel observer registered for navigator context: "
                                                    + navContext.getProperty("-1020"));
                                function.print("Warning: Possible orphaning of event channel observer");
                            }
                        }
                    }
                }
            }
        }
        function.exit();
    }
    /**
     * Only added events are handled; removal and change notifications are ignored.
     */
    public void propertyRemoved(PBasedEvent eventObject)
    {
    }
    public void propertyChanged(PBasedEvent eventObject)
    {
    }
}

// === Private Inner Class System State Handler ===============================================

/**
 * This inner class is an implementation of the PBasedModel.Listener interface
 * which listens for state changes in the SystemStateMgr.
 */
private class SystemStateHandler implements PBasedModel.Listener
{
    public void propertyAdded(PBasedEvent eventObject)
    {
    }
    public void propertyRemoved(PBasedEvent eventObject)
    {
    }
    /**
     * Handled on a new thread so the notifying caller is not held up; the thread waits one second
     * before reading server availability and dispatching.
     */
    public void propertyChanged(PBasedEvent eventObject)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch(InterruptedException ie)
                {
                }

                try
                {
                    // Any exception, including the one from a null manager after shutdown, is
                    // swallowed, so the thread just ends.
                    getManager().handleServerAvailability(SystemStateMgr.isServerAvailable());
                }
                catch(Exception e)
                {}
            }
        }.start();
    }
}

// === Private Inner class that establishes and manages an event channel ===============================================

/**
 * This inner class instantiates objects for managing an event channel for a node of tree data.
 * An example of such a node would be a navigator instance.
 */

private class NavigatorChannel
{
	/**
	 * Per-channel state; navContext is captured once in initialize and used by the availability
	 * listener to find this channel by identity.
	 */
	Navigator navigator = null;
    SGraphContext navContext = null;
    PBasedRequest eventRequest = null;
    StateEventObserver stateEventObserver = null;
    /**
     * navigatorId, navigatorRootId and channelId together identify a channel for the duplicate
     * check in openStateEventChannel.
     */
    String navigatorId = null;
    String navigatorRootId = null;
    String channelId = null;

    /**
     * Declares FailedOperationException, but the opening itself happens later, on the thread that
     * initialize starts.
     */
    public NavigatorChannel(Navigator nav) throws FailedOperationException
    {
        final Function function = navigatorChannelUnit.entry(entryOf.Public, "NavigatorChannel(Navigator)");

        navigator = nav;

        initialize();

        function.exit();
    }

    /**
     * Returns the context captured in initialize, or null if initialize found none.
     */
    public SGraphContext getNavigatorContext()
    {
        final Function function = navigatorChannelUnit.entry(entryOf.Public, "getNavigatorContext()");

        return (SGraphContext) function.exitFunction(navContext);
    }

    /**
     * The body runs only while navigator is set and then clears it, so a second call does nothing.
     */
    void cleanup()
    {
        final Function function = navigatorChannelUnit.entry(entryOf.Public, "cleanup()");

        if (navigator != null)
        {
            // closeStateEventChannel expects eventRequest to have been built by a first open.
            closeStateEventChannel();
            // The channel removes its own entry from the shared list.
            AlertSoundManager.navigatorChannels.remove(this);
            navigator = null;
            navContext = null;
            if (eventRequest != null)
                eventRequest.cleanup();
            if (stateEventObserver != null)
                stateEventObserver.cleanup();
        }

        function.exit();
    }

    /*
    * Instantiate and initialize required structures and objects for managing an event channel
    */
    private void initialize() throws FailedOperationException
    {
        final Function function = navigatorChannelUnit.entry(entryOf.Public, "initialize()");

        if (navigator != null)
        {
            // Each step needs the one before it: the navigator, its current context, then that
            // context's model as a PBasedTree; a null at any step ends with an error trace and no
            // channel is opened.
            navContext = (SGraphContext)navigator.getCurrentContext();
            PBasedTree navigatorTree = null;

            if (navContext != null)
            {
                navigatorTree = (PBasedTree)navContext.getModel();

                if (navigatorTree != null)
                {
                    // Both ids come from property "-1020", read from the tree's root node and from
                    // the context.
                    navigatorRootId = (String)((PBased)navigatorTree.getRootNode()).getProperty("-1020");
                    navigatorId = (String)navContext.getProperty("-1020");
                    // A final copy lets the anonymous thread below read the context.
                    final SGraphContext contextToWatch = navContext;

                    // The opening waits on its own thread, polling every second until the context
                    // is no longer switching, then does a first-time open with false.
                    new Thread()
                    {
                        public void run()
                        {
                            while (contextToWatch.isContextSwitchInProgress())
                            {
                                try
                                {
                                    Thread.currentThread().sleep(1000);
                                }
                                catch(Exception e){}
                            }

                            openStateEventChannel(false);
                        }
                    }.start(); // Create the thread and start it
                }
                else
                {
                    if (function.isTracing(classOf.Error))
                        function.print("ERROR: null navigatorTree!");
                }
            }
            else
            {
                if (function.isTracing(classOf.Error))
                    function.print("ERROR: null context!");
            }
        }
        else
        {
            if (function.isTracing(classOf.Error))
                function.print("ERROR: null navigator!");
        }
        function.exit();
    }

    public void openStateEventChannel(boolean doon)
    throws FailedOperationException
    {
        final Function function = navigatorChannelUnit.entry(entryOf.Private, "openStateEventChannel(boolean)");

        // false means a first open: compute the channel id, skip if an identical channel is
        // listed, build the request and observer, and add this channel to the list; true reuses
        // the request built earlier.
        if (doon == false) // Channel hasn't been opened in the past
        {
            channelId = SGraphContext.getEventChannelId(navigatorId,
                                                        navigatorRootId,
                                                        "STATEFUL",
                                                        "STATEEVENT");
            // A null id becomes empty so the comparisons and the length check below have a string
            // to work on.
            if (channelId == null)
                channelId = new String("");

            if (AlertSoundManager.navigatorChannels.size() > 0)
            {
                boolean alreadyExists = false;
                NavigatorChannel navichannel = null;
                Object navListObj = null;

                // Example: a second availability event for the same context builds another channel
                // with the same navigatorId, navigatorRootId and channelId; that channel finds the
                // first one here and returns without building a request or joining the list.
                for (int index = 0; index < AlertSoundManager.navigatorChannels.size(); index++)
                {
                    navListObj = AlertSoundManager.navigatorChannels.at(index);

                    if (navListObj instanceof NavigatorChannel)
                    {
                        navichannel = (NavigatorChannel) navListObj;

                        if (navigatorId.equals (navichannel.navigatorId) &&
                            navigatorRootId.equals(navichannel.navigatorRootId) &&
                            channelId.equals (navichannel.channelId))
                        {
                            alreadyExists = true;
                            break;
                        }
                    }
                }

                if (alreadyExists)
                {
                    // The early return leaves this channel with no request and outside
                    // navigatorChannels, so neither handleServerAvailability nor cleanup reaches
                    // it.
                    function.exit();
                    return;
                }
            }

            try
            {
                // Built with operation 5, the same code set again on reopen.
                eventRequest = RequestFactory.makeRequest("EVENT", 5, "STATEEVENT", "");

                // The channel id constraint is added only when the id is non-empty; an empty id is
                // traced and the request is built without it.
                if (channelId.length() > 0)
                    eventRequest.putConstraint("-2040", channelId);
                else // Have no navigator channel id
                {
                    if (function.isTracing(classOf.Error))
                        function.print("Error: Channel id associated with navigator <" +
                                                navigatorId + "> is null or zero length");
                }
                // The observer wraps a new SoundStateEventHandler with false as the second
                // argument, and it is the observer passed to execute below.
                stateEventObserver = new StateEventObserver(new SoundStateEventHandler(), false);

            }
            catch (RequestNotSupportedException e)
            {
                if (function.isTracing(classOf.Error))
                {
                    function.print("EXCEPTION: Event channel OPEN request construction failed to complete normally for channel <" +
                                    channelId + "> associated with navigator <" + navigatorId + ">");
                    function.print("EXCEPTION: " + e.toString());
                }
                // A failure to build the request is traced and rethrown as
                // FailedOperationException before the channel joins the list.
                throw new FailedOperationException();
            }

            // Added before execute, so a channel whose execute fails below stays listed.
            navigatorChannels.add(this);
        }
        else // Channel has been opened in the past; just reopen it
            eventRequest.setOperation(5);

        try
        {
            // The second execute argument is 1 on the Swing event dispatch thread and 0 on any
            // other thread.
            if (SwingUtilities.isEventDispatchThread() == true)
                eventRequest.execute(stateEventObserver, 1);
            else
                eventRequest.execute(stateEventObserver, 0);
        }
        catch (OperationException e)
        {
            if (function.isTracing(classOf.Error))
            {
                function.print("EXCEPTION: Event channel OPEN operation failed to complete normally for channel <" +
                                channelId + "> associated with navigator <" + navigatorId + ">");
                function.print("EXCEPTION: " + e.toString());
            }
            // An execution failure is traced and rethrown; when this runs on a channel-opening
            // thread, the exception ends that thread.
            throw new FailedOperationException();
        }
        function.exit();
    }

    public void closeStateEventChannel()
    {
        final Function function = navigatorChannelUnit.entry(entryOf.Private, "closeStateEventChannel()");

        if (function.isTracing(classOf.Detail))
        {
            StringBuilder traceInfo = new StringBuilder();
            traceInfo.append("Closing event channel <").append(channelId).append("> for navigator <")
                     .append(navigatorId).append("> associated with navigator root <")
                     .append(navigatorRootId).append(">");
            function.print(traceInfo.toString());
        }

        // Operation 6 is set on the same request that open uses, so a later reopen must set 5
        // again, as openStateEventChannel(true) does.
        eventRequest.setOperation(6);

        try
        {
            // Executed with no observer; any exception is traced at detail level only and is not
            // rethrown.
            eventRequest.execute();
        }
        catch (Exception e)
        {
            if (function.isTracing(classOf.Detail))
            {
                function.print("EXCEPTION: Event channel CLOSE operation failed to complete normally for channel <" +
                                channelId + "> associated with navigator <" + navigatorId + ">");
                function.print("EXCEPTION: " + e.toString());
            }
        }

        function.exit();
    }
}

// === Private Inner Class SoundStateEventHandler ===============================================

/**
 * This is an inner class which implements the state event handling interface for
 * this class. It plays or cancels sounds for the state events it receives.
 */
private class SoundStateEventHandler implements EventHandler
{
    public SoundStateEventHandler()
    {
        final Function function = soundStateEventHandlerUnit.entry(entryOf.Public, "SoundStateEventHandler()");

        function.exit();
    }

  	public void processEvent(AbstractEvent eventObject)
  	{
        final Function function = soundStateEventHandlerUnit.entry(entryOf.Public, "processEvent(AbstractEvent)");

		// Nothing happens while sound is muted or for events that are not a StateEvent.
		if (!SoundManager.getMuteSound() && eventObject instanceof StateEvent)
		{
			StateEvent stateEvt = (StateEvent) eventObject;
			// Only events with objectSeqno 0 are considered; others are ignored without a trace.
			if (stateEvt.objectSeqno == 0)
			{
				MappedEvent mappedEvent = stateEvt.eventInfo;

				if (function.isTracing(classOf.Detail))
				{
					function.print("State Event received: ");
					function.print("    --> Object Seqno:   " + stateEvt.objectSeqno);
					function.print("    --> Object ID:      " + stateEvt.objectId);
					function.print("    --> Object Type:    " + stateEvt.objectType);
					function.print("    --> Object Name:    " + stateEvt.objectName);
					function.print("    --> State Name:     " + stateEvt.stateName);
					function.print("    --> Severity:       " + stateEvt.severity);
					function.print("    --> Operation:      " + stateEvt.operation);
					function.print("    --> Acknowledged:   " + stateEvt.acknowledged);
					function.print("    --> State Ack'd:    " + stateEvt.stateAcknowledged);
					function.print("    --> Object State:   " + stateEvt.objectSeverity);
				}

				// Both the mapped event and its extra array are needed; element 0 is read as the
				// delta status value and element 9 as the sound file name.
				if (mappedEvent != null && mappedEvent.extra != null)
				{
						if (function.isTracing(classOf.Detail))
                            function.print("MappedEvent detail: \n" + mappedEvent.toString());

					String deltaStatusValue = (String)mappedEvent.extra.at(0);
					if (deltaStatusValue != null && deltaStatusValue.length() > 0)
					{
							// The comparison ignores case, so "y" matches "Y". Example: operation
							// 1 with "x" plays the file from element 9; operation 1 with any other
							// value, or any other operation with "Y", goes to cancelSound by
							// objectId, where the file name is still the null set here.
							String soundFileName = null;
		
						// Only operation 1 with one of these delta status values plays a sound
						if (stateEvt.operation == 1 &&
							(deltaStatusValue.compareToIgnoreCase("Y") == 0 ||
							deltaStatusValue.compareToIgnoreCase("X") == 0 ||
							deltaStatusValue.compareToIgnoreCase("E") == 0 ||
							deltaStatusValue.compareToIgnoreCase("F") == 0))
						{
							// If no sound file was provided, won't play sound - that's ok
							soundFileName = (String)mappedEvent.extra.at(9);

							// Plays the file keyed by objectId with false as the second argument;
							// an empty or missing file name only traces.
							if (soundFileName != null && soundFileName.length() > 0)
									SoundManager.playSound(new String(soundFileName), false, stateEvt.objectId);
							else
							{
								if (function.isTracing(classOf.Detail))
								function.print("INFO: Positive event had no sound file information attached");
							}
						}
						else // Cancel any pending sound requests for the returned object
							SoundManager.cancelSound(soundFileName, stateEvt.objectId);
					}
					else
					{
							// A missing or empty delta status value is traced as an error and
							// nothing is played or cancelled.
							if (function.isTracing(classOf.Error))
									function.print("ERROR: No delta status value found on incoming state event");
					}
				}
				else
				{
					// Likewise, nothing is played or cancelled when the mapped event or its extra
					// array is missing.
					if (function.isTracing(classOf.Error))
							function.print("ERROR: Incoming mappedEvent is null or no event detail provided");
				}
			}
		}
        function.exit();
	}

    /**
     * Accepts every table, with no test of its contents.
     */
    public boolean willProcess(PBasedTable stateEventTable)
    {
        final Function function = soundStateEventHandlerUnit.entry(entryOf.Public, "willProcess(PBasedTable)");

        boolean retValue = true;

        return function.exitFunction(retValue);
    }

    // Empty implementations of the remaining interface methods
    public void setContext(Object obj){}
    public Object getContext(){return null;}
    public void eventQueueUpdated(int count){}
}


	// === Inner class SoundStateEventObserver ===============================================

	/**
	 * This inner class is responsible for observing the contents of a state event channel and extracting state events
	 * for processing by the state event handler registered with this object
	 */
	public class SoundStateEventObserver extends StateEventObserver {

		public SoundStateEventObserver() {
			final Function function = soundStateEventObserverUnit.entry(entryOf.Public, "SoundStateEventObserver()");
			function.exit();
		}

		/**
		 * Delegates with keepAll set to true, so this form differs from the two-argument form only
		 * in that flag.
		 */
		public SoundStateEventObserver(EventHandler eventHandler) {
			this(eventHandler, true);
			final Function function = soundStateEventObserverUnit.entry(entryOf.Public, "SoundStateEventObserver(EventHandler)");
			function.exit();
		}

		/**
		 * Passes the handler and keepAll straight to StateEventObserver; the one-argument form
		 * leads here.
		 */
		public SoundStateEventObserver(EventHandler eventHandler, boolean keepAll) {
			super(eventHandler, keepAll);
			final Function function = soundStateEventObserverUnit.entry(entryOf.Public, "SoundStateEventObserver(EventHandler,boolean)");
			function.exit();
		}

        /**
         * Accepts a table only when its "-1025" property is a MappedEvent whose type is
         * "STATEEVENT"; a missing event gives false.
         */
        public boolean willProcess(PBasedTable eventTable)
        {
            final Function function = soundStateEventObserverUnit.entry(entryOf.Private, "willProcess(PBasedTable)");

            boolean retValue = false;

        	MappedEvent currEvent = (MappedEvent) eventTable.getProperty("-1025");
    		if (currEvent!= null && currEvent.type.equals("STATEEVENT"))
    			retValue = true;
        	return function.exitFunction(retValue);
        }

    	public void dispatchEvents(PBasedTable eventTable)
    	{
    		final Function function = soundStateEventObserverUnit.entry(entryOf.Private, "dispatchEvents(PBasedTable)");
    		// Dispatch is left to StateEventObserver; this override only adds tracing around it.
    		super.dispatchEvents(eventTable);
    		function.exit();
    	}

        /**
         * Hands the event to the inherited eventHandler's processEvent; any exception is caught
         * and traced with the event's fields, so it does not propagate to the caller.
         */
        private void forwardEvent(StateEvent stateEvent)
        {
        	final Function function = soundStateEventObserverUnit.entry(entryOf.Private, "forwardEvent(StateEvent)");

            try
            {
                // Process the event in the handler
                ((EventHandler)eventHandler).processEvent((AbstractEvent)stateEvent);
            }
            catch(Exception e)
            {
                if (function.isTracing(classOf.Error))
                {
	                function.print("EXCEPTION: Error occurred while processing state event in handler");
	                function.print("EXCEPTION: " + e.toString());
	                function.print("EXCEPTION: State event being processed: ");
	                function.print("           --> Object Id    = " + stateEvent.objectId);
	                function.print("           --> Object Type  = " + stateEvent.objectType);
	                function.print("           --> Object Name  = " + stateEvent.objectName);
	                function.print("           --> State Name   = " + stateEvent.stateName);
	                function.print("           --> Severity     = " + stateEvent.severity);
	                function.print("           --> Operation    = " + stateEvent.operation);
	                function.print("           --> Acknowledged = " + stateEvent.acknowledged);
	                function.print("           --> State Ack    = " + stateEvent.stateAcknowledged);
	                function.print("           --> Event info   = " + stateEvent.eventInfo);
		          }
            }

            function.exit();

          } // end forwardEvent
       } // end class SoundStateEventObserver
}
