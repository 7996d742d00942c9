package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.ModelChangeDispatcher;
import candle.fw.model.ModelChangeListener;
import candle.fw.model.ModelChangeNotifier;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.ModelSelectNotifier;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.OperationException;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.Timed;
import candle.fw.util.Timer;
import candle.kjr.help.HelpManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.predicates.IdenticalTo;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
 * The Context class is the binding center of all model managed objects.
 * It contains Adapter objects that present a single model in multiple
 * presentations.  The Context may optionally be a member of a ContextGroup.
 *
 * @see PBasedModel
 * @see ContextGroup
 * @see Adapter
 */
public class Context
        extends PBasedModel
        implements FactoryBased,
        AdapterLifecycleNotifier,
        ModelSelectNotifier,
        ModelChangeNotifier,
        AppContextBindable,
        Timed {

    public static final String copyright = FW_Globals.IBMCopyright;

    // Unit declaration  --------------------------------------------------

    static Unit unit = new Unit("Context",
            "candle.fw.pres",
            "1.15.2.2");
    /**
     * Trace unit of the OperationObserver built in restoreModel(PBasedRequest,int).
     */
    static Unit unit2 = new Unit("Context.OperationObserver",
            "candle.fw.pres",
            "1.15.2.2");

    /**
     * Shared by all Contexts. IDs start at 1, and copies draw one too.
     */
    public static int instanceCounterGlobal = 0;

    // Instance variables declaration  ------------------------------------
    public transient int instanceID;
    private transient ContextGroup contextGroup;
    /**
     * Owned by this Context: cleaned up when replaced and in cleanup.
     */
    private transient PBasedRequest modelRequest;
    /**
     * Owned like modelRequest, but setHistoricalRequest replaces it without cleanup.
     */
    private transient PBasedRequest historicalRequest;
    private transient PBasedModel model;
    private transient AdapterDispatcher adapterDispatcher;
    /**
     * Created by the first addAdapter call. Until then getAdapters returns null and
     * getAdapterListSize returns 0.
     */
    private transient PBasedList adapterList;
    /**
     * Default Adapters live only here. They are not in adapterList, so they do not count for
     * votes, sizes or model updates.
     */
    private transient PBasedList defaultAdapterList;
    protected transient ModelChangeDispatcher modelChangeDispatcher;
    /**
     * 0 means no timer exists; startAutoRefresh sets it and stopAutoRefresh returns it to 0.
     */
    private transient long requestTimer;
    private transient CNPAppContext appContext;

    /**
     * Constructs an empty Context.
     */
    public Context() {

        // The name suffix is the current time in milliseconds in hex; for example, 1000 ms gives
        // "Context_3e8". Contexts created in the same millisecond get the same name.
        super("Context_" + uniqueSuffix(), "candle.fw.pres.Context");
        Function function = null;
        function = unit.entry(entryOf.Public, "Context()");

        // set a counter so that we we can keep track internally of the number of instances created
        instanceID = ++instanceCounterGlobal;
        if (function.isTracing(classOf.Detail)) {
            function.print("Constructing Context " + instanceID);
        }

        //set the app context to null for now
        appContext = null;

        // Typ default property for calling ObjectFactory
        putProperty("-1021A", "kfw.Context");
        function.exit();
    }

    /**
     * Create a new instance of Context and return a reference to it. The new Context is not added to any
     * ContextGroup or associated with any Adapter.
     * Attaches the new Context to the specified CNP App Context.
     */
    public Context(CNPAppContext app_context) {
        super("Context_" + uniqueSuffix(), "candle.fw.pres.Context");

        Function function = null;
        function = unit.entry(entryOf.Public, "Context(CNPAppContext)");

        // set a counter so that we we can keep track internally of the number of instances created
        instanceID = ++instanceCounterGlobal;
        // app_context must be non-null.
        String wind_name = app_context.getWindowName();

        if (function.isTracing(classOf.Detail)) {
            function.print("Constructing Context " + instanceID + " with CNP Window Name " + wind_name);
        }
        app_context.bindObject(this);

        // Typ default property for calling ObjectFactory
        putProperty("-1021A", "kfw.Context");
        function.exit();
    }

    /**
     * Create a new instance of Context and add it to the given ContextGroup.
     *
     * @param ctx_group the ContextGroup to add to; must not be null.
     * @throws IllegalArgumentException if the ContextGroup is null
     */
    public Context(ContextGroup ctx_group) {
        super("Context_" + uniqueSuffix(), "candle.fw.pres.Context");

        Function function = null;
        function = unit.entry(entryOf.Public, "Context(ContextGroup)");

        // set a counter so that we we can keep track internally of the number of instances created
        instanceID = ++instanceCounterGlobal;

        if (function.isTracing(classOf.Detail)) {
            function.print("Constructing Context " + instanceID);
        }

        // Checked after the ID is drawn, so a rejected construction still uses up an instance ID.
        if (ctx_group == null) {
            if (function.isTracing(classOf.Error)) {
                function.print("Attempting to create Context with null ContextGroup");
            }
            throw new IllegalArgumentException();
        }

        // Typ default property for calling ObjectFactory
        putProperty("-1021A", "kfw.Context");

        // We set the ContextGroup first.
        setContextGroup(ctx_group);

        function.exit();

    }

    /**
     * Create a new instance of Context, add it to the given ContextGroup,
     * and add the given already-created Adapter to it.
     * For creation of a Context with more than one Adapter, use the method
     * <code>addAdapter</code> to add additional Adapters to the Context.
     *
     * @param ctx_group the ContextGroup to add to.
     * @param adapter   the Adapter to add to this Context; must not be null.
     * @throws IllegalArgumentException if the Adapter is null
     */
    public Context(ContextGroup ctx_group, Adapter adapter) {
        // this(ctx_group) runs first, so a null group fails before the Adapter is looked at.
        this(ctx_group);
        Function function = null;
        function = unit.entry(entryOf.Public, "Context(ContextGroup,Adapter)");
        if (adapter == null) {
            if (function.isTracing(classOf.Error)) {
                function.print("Attempting to create Context with null Adapter");
            }
            throw new IllegalArgumentException();
        }

        // determine if Adapter is bound to a CNP Window. If so, bind it to this context
        CNPAppContext adapterApp_context = adapter.getAppContext();
        if (adapterApp_context == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Input Adapter " + adapter.adapterID + " not bound to CNP Window");
            }
        } else {
            if (function.isTracing(classOf.Detail)) {
                function.print("Input Adapter " + adapter.adapterID + " bound to " + adapterApp_context.getWindowName());
            }
            // addAdapter adds an Adapter only when its CNPAppContext is the very same object as
            // this Context's appContext. This is why the Context is bound to the Adapter's app
            // context before addAdapter runs.
            adapterApp_context.bindObject(this);
        }

        // An Adapter without a CNPAppContext is not added; see addAdapter.
        addAdapter(adapter);

        function.exit();

    }

    /**
     * Create a new instance of Context with the given ContextGroup,
     * add the given already-created Adapter to it,
     * and set a copy of the PBasedRequest as the model request
     * of the Context.
     * For creation of a Context with more than one Adapter, use the method
     * <code>addAdapter</code> to add additional Adapters to the Context.
     *
     * @param ctx_group the ContextGroup to add to.
     * @param adapter   the Adapter to add to this Context; must not be null.
     * @param request   the PBasedRequest to use for the Context's model; must not be null.
     * @throws IllegalArgumentException if the Adapter or the request is null
     */
    public Context(ContextGroup ctx_group,
                   Adapter adapter,
                   PBasedRequest request) {
        this(ctx_group, adapter);
        Function function = null;
        function = unit.entry(entryOf.Public, "Context(ContextGroup,Adapter,PBasedRequest)");

        // By the time of this check, the Context is already in the group and holds the Adapter.
        if (request == null) {
            throw new IllegalArgumentException();
        }

        // Set a copy of the request
        setModelRequest(new PBasedRequest(request, true));

        function.exit();
    }

    /**
     * Constructs a Context by copying the given Context, cloning its
     * requests deeply.
     *
     * @param context the Context to copy.
     */
    public Context(Context context) {
        Function function = null;
        function = unit.entry(entryOf.Public, "Context(Context)");

        // The instance ID, group, requests and model all come from copy.
        copy(context, true);

        function.exit();
    }

    /**
     * Constructs a Context by copying the given Context.  A deep clone of
     * the requests may be performed so that the constraints from the Context
     * are not automatically inherited by the requests for the copied Context.
     *
     * @param context   the Context to copy.
     * @param deepClone true to clone the requests deeply.
     */
    public Context(Context context, boolean deepClone) {
        Function function = null;
        function = unit.entry(entryOf.Public, "Context(Context,boolean)");

        copy(context, deepClone);

        function.exit();
    }

    /**
     * Creates the object instance from the sets of properties passed in
     * the given MutablePBased.
     *
     * @throws InvalidObjException if the object definition is invalid
     */
    public Object initialize(MutablePBased obj_def) throws InvalidObjException {
        Function function = null;
        function = unit.entry(entryOf.Public, "initialize(MutablePBased)");

        if (obj_def == null) {
            if (function.isTracing(classOf.Error)) {
                function.print("Null Context definition input for Context " + instanceID);
            }
            // A null definition raises IllegalArgumentException, not InvalidObjException.
            throw new IllegalArgumentException();
        }

        // Check if this Context has a window name attached to it. If so, bind this context to the
        // app context of that window, so that the Adapters created for it get the same app context
        CNPAppContext app_context=null;
        // Window binding happens before the properties are copied and before
        // initActiveAdapterList. That method stamps this Context's window name into every Adapter
        // definition, so each new Adapter shares the app context and passes the check in
        // addAdapter.
        String wind_name = (String) obj_def.getProperty("-20002");
        app_context = CNPAppContextMgr.findAppContext(wind_name);
        if (app_context == null) {
            if (function.isTracing(classOf.Error)) {
                function.print("CNPAppContext not found for CNP Window " + wind_name + " for Context " + instanceID + " not defined");
            }
        } else {
            // Binding happens only when an app context is found and the window name is non-empty.
            if (wind_name == null || wind_name.length() == 0) {
                if(function.isTracing(classOf.Detail)) {
                    function.print("Window name for Context " + instanceID + " not defined");
                }
            } else {
                if(function.isTracing(classOf.Detail)) {
                    function.print("Window name for Context "+instanceID+" is "+wind_name);
                }

                // Attach this CNP Window to this context so that the adapters created will have a CNP App context
                app_context.bindObject(this);
            }
        }
        
        // remove the window name property so that the Context does not keep a stray window name property
        obj_def.removeProperty("-20002");

        // Copy the properties from the input definition so that they
        // can be used by the sub-class to initialize.
        setProperties(obj_def.getProperties());

        // Typ default property for calling ObjectFactory
        putProperty("-1021A", "kfw.Context");

        // Add a system state Listener so that the context can be refreshed
        //if a server becomes available when a Context is "waiting"
        addSystemListener();

        //read list of adapters from property "-1026"
        if (function.isTracing(classOf.Detail)) {
            function.print("Initializing ActiveAdapterList for Context " + instanceID);
        }
        // Reads -1026, which setProperties has just copied from the definition; the list is
        // emptied once the Adapters are built.
        initActiveAdapterList();

        // Pull size precedence: the first Adapter state with a -2508 value wins, and Adapters
        // without a state are skipped. The Context's own -2508 is used only when no Adapter has
        // one. Example: states [none, 50, 100] give 50.
        Number pull_size = null;

        if (function.isTracing(classOf.Detail)) {
            function.print("Setting ModelRequest for Context " + instanceID);
        }
        PBasedRequest request = createModelRequest();
        // Get the pull size from an adapter state.
        Enumeration adapters = getAdapters();
        while (adapters.hasMoreElements()) {

            PBased adapter_def = ((Adapter) adapters.nextElement()).getState();

            if (adapter_def == null) {
                continue;
            }

            pull_size = (Number) adapter_def.getProperty("-2508");

            // Use the first non-null pull size in the list.
            if (pull_size != null) {
                break;
            }

        }

        // If an adapter state definition did not have a pull size, fall
        // back to checking the context definition.
        if (pull_size == null) {
            pull_size = (Number) getProperty("-2508");
        }

        // If a pull size was found somewhere, add it to the request.
        if (pull_size != null && request != null) {
            // Without a request, the pull size found is dropped.
            request.setPullSize(pull_size.intValue());
        }

        // Set a default value for exclude other properties on the
        // model definition of the request.
        MutablePBased model_def = request == null ? null : (MutablePBased) ((PBased) request).getProperty("-2006");

        if (model_def != null) {
            PropertyElement pele = model_def.getPropertyElement("-1043");

            // saveContext keeps only the -2006 elements that carry attribute 6, so marking -1043
            // here keeps it in a later saved definition.
            if (pele != null && !pele.hasAttribute(6)) {
                pele.setAttribute(6);
            }
        }

        // With save false, the -2000 definition this request was built from is not written back.
        setModelRequest(request, false);
        return function.exitFunction(this);
    }

    /**
     * Returning false makes restoreModel skip historical handling, so a historical request is
     * neither built, reused nor dropped.
     */
    public boolean supportsHistoricalNavigation() {
        // The default is Context supports historical navigation, sub-classes
        // may override to prevent history being kept.
        return true;
    }

    /**
     * Called when the auto refresh timer fires; re-issues the model request
     * unless an Adapter update or other requests of the ContextGroup are still pending.
     */
    public void timerExpired(long id, long interval, Object context) {
        Function function = null;
        function = unit.entry(entryOf.Public, "timerExpired(long,long,Object)");

        if (function.isTracing(classOf.Detail)) {
            function.print("Timer fired, id=" + id + ", interval=" + interval + ", context=" + context.toString());
        }

        boolean updateInProgress = false;

        Enumeration enumAdptrs = this.adapterList.elements();

        // Stops at the first Adapter still updating; one busy Adapter is enough to skip this tick.
        while (enumAdptrs.hasMoreElements() && !updateInProgress) {
            Adapter adp = (Adapter) enumAdptrs.nextElement();
            updateInProgress = adp.isUpdateInProgress();
        }

        // The request should not be pulled if an Adapter is still updating
        // or if the ContextGroup is waiting for other requests to complete.
        if (!updateInProgress && contextGroup != null && this.getModelRequest() != null
                && contextGroup.isExpectedRequestsComplete()) {
            // Reset the request in case there is forward data available.
            this.getModelRequest().reset();

            // Increase the request count for the ContextGroup since this is a new
            // Model Request
            contextGroup.incrementRequestCount();

            Workspace workspace = null;
            PropertyContextPool pool = null;

            if (contextGroup != null) {
                workspace = contextGroup.getWorkspace();
            }
            if (workspace != null) {
                pool = workspace.getModelContext();
            }
            // With a workspace pool, the request goes through variable resolution and gets fresh
            // navigator constraints. Otherwise it is issued as stored.
            if (pool != null) {
                restoreModel(pool, 1);
            } else {
                restoreModel(1);
            }
        }
        function.exit();
    }

    /**
     * This method resets the model request, both the original and the historical.
     * It should be called in the beginning of navigation operations.
     */
    public Object reset() {
        Function function = null;
        function = unit.entry(entryOf.Public, "reset()");

        // Both requests are reset directly, regardless of historical navigation mode.
        PBasedRequest request = getOriginalModelRequest();
        if (request != null) {
            request.reset();
        }
        request = getHistoricalRequest();
        if (request != null) {
            request.reset();
        }
        return function.exitFunction(this);
    }

    /**
     * Returns a copy of this Context by copying the property list.
     *
     * @return a deep clone of this object, or null if it could not be initialized.
     * @throws CloneNotSupportedException if the properties cannot be cloned
     */
    public Object cloneDeep() throws CloneNotSupportedException {
        Function function = null;
        function = unit.entry(entryOf.Public, "cloneDeep()");

        // Make sure the active AdapterList is synchronized with
        // the clone.
        saveActiveAdapterList();

        // saveActiveAdapterList ran first, so the -1026 list in the cloned definition reflects the
        // Adapters' current components. initialize builds new Adapter objects from it.
        MutablePBased cloneDef =
                (MutablePBased) super.cloneDeep();
        // Create an empty Context to use until fully restored.
        Context context = new Context();
        try {
            context.initialize(cloneDef);
            // Set the model after initialization is complete.
            // Note that this does NOT make a copy of the model.
            context.setModel(model);
        } catch (Exception e) {
            if (function.isTracing(classOf.Error)) {
                function.print("EXCEPTION: --> " + e.toString());
                function.print("def: " + cloneDef.toString());
            }
            // Any failure during initialize returns null instead of a partly built Context.
            context = null;
        }
        return function.exitFunction(context);
    }

    /**
     * Returns true if there are no Adapters or at least one Adapter supports model requests.
     */
    protected boolean canModelBeRestored() {
        Function function = null;
        function =
                unit.entry(entryOf.Private, "canModelBeRestored()");

        boolean canBeRestored = true;

        Enumeration adapters = getAdapters();
        if (adapters != null) {
            Adapter adapter = null;
            while (adapters.hasMoreElements()) {
                adapter = (Adapter) adapters.nextElement();
                // Example: Adapters [no, yes] give true, [no, no] give false, and no Adapters give
                // true.
                if (adapter.isModelRequestSupported()) {
                    canBeRestored = true;
                    break;
                } else {
                    canBeRestored = false;
                }
            }
        }
        return function.exitFunction(canBeRestored);
    }

    /**
     * isAdapterOkForDrop operation
     *
     * @return boolean whether the Adapter can be dropped or not; always true.
     */
    public boolean isAdapterOkForDrop(Adapter adapter) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "isAdapterOkForDrop()");

        boolean ok = true;

        // Currently any Adapter is supported for dropping.

        if (function.isTracing(classOf.Detail)) {
            function.print("Not implemented by this method. Always returns true");
        }

        return function.exitFunction(ok);
    }

    /**
     * Returns the number of Adapters in this Context.
     *
     * @return the number of Adapters in this Context.
     */
    public int getAdapterListSize() {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "getAdapterListSize()");

        int size = 0;

        if (adapterList != null) {
            size = adapterList.size();
        }

        return function.exitFunction(size);
    }

    /**
     * Returns an enumeration over the Adapters in this Context.
     * Each returned object will be an instance of Adapter.
     *
     * @return an enumeration over the Adapters in this Context, or null if there is no Adapter list.
     */
    public Enumeration getAdapters() {
        Function function = null;
        function = unit.entry(entryOf.Public, "getAdapters()");

        Enumeration enumeration = null;

        if (adapterList != null) {
            enumeration = adapterList.elements();
        }
        return (Enumeration) function.exitFunction(enumeration);
    }

    /**
     * Returns the Adapter at the given position in the Adapter list.
     *
     * @return the Adapter at the given position.
     */
    public Adapter getAdapter(int adapterNum) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "getAdapter(int)");

        // adapterNum runs from 0 to getAdapterListSize() - 1, in the order the Adapters were
        // added; the list must exist.
        return (Adapter) function.exitFunction((Adapter) adapterList.at(adapterNum));
    }

    /**
     * Returns a list of NavigationActions on the Context.
     *
     * @return a list of NavigationActions on the Context, or null
     *         if actions are not included or the Navigator for the context does not exist.
     */
    public Array getActions() {
        Array actions = null;
        Boolean inclNavActions =
                (Boolean) getProperty("-5000");
        // Actions are fetched only when -5000 is Boolean.TRUE; any other value gives null.
        if (inclNavActions != null && inclNavActions.booleanValue()) {
            Navigator navMgr = getNavigator();
            if (navMgr != null) {
                actions = navMgr.getActions(this);
            }
        }
        return actions;
    }

    /**
     * adapterActivated operation
     */
    public void adapterActivated(Adapter adapter) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "adapterActivated()");

        voteContextRealized(adapter);

        function.exit();
    }

    /**
     * adapterDeactivated operation
     */
    public void adapterDeactivated(Adapter adapter) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "adapterDeactivated()");

        function.exit();
    }

    /**
     * Counts the activation vote of an Adapter (or of the Context itself when the Adapter is null)
     * while a workspace switch is in progress. When all expected votes are received, the Context
     * votes for the realization of its ContextGroup.
     */
    public synchronized void voteContextRealized(Adapter adapter) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "voteContextRealized()");
        boolean groupActivated = false;
        if (function.isTracing(classOf.Detail)) {
            String str = ((Object) this).getClass().getName() + " " + instanceID + " voting activated ";
            function.print(str);
            str = "Votes at entry: " + realizedCurrentVotes + " Expected votes: " + realizedExpectedVotes;
            function.print(str);

        }
        if (function.isTracing(classOf.Detail)) {
            if (adapter == null) {
                function.print("Input Adapter is null");
            } else {
                String str = "Input Adapter is " + ((Object) adapter).getClass().getName() + " " + adapter.adapterID;
                function.print(str);
            }

        }
        if (!SwingUtilities.isEventDispatchThread() && function.isTracing(classOf.Detail)) {
            String str = "Warning. Current thread not EventDispatch thread: " + Thread.currentThread().getName();
            function.print(str);
        }

        // Votes are counted only while a workspace switch is in progress, to avoid
        // spurious votes from Adapters that are activated at other times.
        if (CNPClientMgr.isWorkspaceSwitchInProgress(this.appContext)) {
            if (function.isTracing(classOf.Detail)) {
                function.print("WorkspaceSwitch InProgress. Context Adapter count: " + getAdapterListSize());
            }

            // Despite the name, true here means the vote counts. A null adapter is the Context
            // voting for itself and always counts. An Adapter's vote counts only when all of these
            // hold: the Adapter is in adapterList by identity, votedRealizedAdapterList has been
            // created by setExpectedVotesForRealization, and the same Adapter has not voted since
            // that call.
            boolean isAdapterAlreadyInContext = true;
            if (adapter == null) {
                isAdapterAlreadyInContext = true; // this is the case when the context itself votes for its activation. Then we dont care about the adapter at all
            } else {
                if (!adapterList.contains(adapter, new IdenticalTo())) {
                    isAdapterAlreadyInContext = false;
                    if (function.isTracing(classOf.Detail)) {
                        String str = ((Object) adapter).getClass().getName() + " " + adapter.adapterID + " not found in AdapterList. Ignoring vote";
                        function.print(str);
                    }
                } else if (votedRealizedAdapterList == null) {
                    isAdapterAlreadyInContext = false;
                    if (function.isTracing(classOf.Detail)) {
                        String str = "Warning: votedRealizedAdapterList not initialized for " + ((Object) this).getClass().getName() + " " + instanceID;
                        function.print(str);
                    }

                } else if (votedRealizedAdapterList.contains(adapter, new IdenticalTo())) {
                    isAdapterAlreadyInContext = false;
                    if (function.isTracing(classOf.Detail)) {
                        String str = ((Object) adapter).getClass().getName() + " " + adapter.adapterID + " has already voted. Ignoring vote";
                        function.print(str);
                    }
                }
            }
            if (isAdapterAlreadyInContext) {
                if (function.isTracing(classOf.Detail)) {
                    String str = "Vote approved";
                    function.print(str);
                }
                realizedCurrentVotes++;
                if (adapter != null) {
                    votedRealizedAdapterList.add(adapter);
                }
                // Example: three Adapters give an expected count of 3. Votes from A, B, A again
                // (ignored as a repeat) and C bring the count to 3, and the ContextGroup is voted
                // for. The test is equality, so with an expected count of 0 an accepted vote makes
                // the count 1 and never triggers the group vote.
                if (realizedCurrentVotes == realizedExpectedVotes) {
                    if (function.isTracing(classOf.Detail)) {
                        String str = "All expected votes received: " + realizedExpectedVotes + " Voting ActivateContextGroup";
                        function.print(str);
                    }
                    ContextGroup group = getContextGroup();
                    if (group == null) {
                        if (function.isTracing(classOf.Detail)) {
                            String str = ((Object) this).getClass().getName() + " " + instanceID + " ContextGroup is null";
                            function.print(str);
                        }
                    } else {
                        // After this vote both counts go back to 0 and the voted list is replaced.
                        // A new round starts only when a caller sets a new expected count.
                        group.voteContextGroupRealized(this);
                        groupActivated = true;
                    }

                    //Reset the votes once all expected votes are received
                    setExpectedVotesForRealization(0);
                }
            }
        } else {
            if (function.isTracing(classOf.Detail)) {
                String str = "WorkspaceSwitch NotInProgress. Ignoring vote";
                function.print(str);
            }
        }
        if (function.isTracing(classOf.Detail)) {
            if (!groupActivated) {
                String str = "Votes at exit:  ";
                str += realizedCurrentVotes + " Expected votes: " + realizedExpectedVotes;
                function.print(str);
            }
        }
        function.exit();
    }

    /**
     * Method called to set the expected vote count. This expected count is the number of adapters that should be
     * activated. Resets the current votes.
     */
    public synchronized void setExpectedVotesForRealization(int expectedCount) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "setExpectedVotesForRealization()");
        if (function.isTracing(classOf.Detail)) {
            String str = "Setting realizedExpectedVotes to " + expectedCount;
            function.print(str);
        }
        if (!SwingUtilities.isEventDispatchThread() && function.isTracing(classOf.Detail)) {
            String str = "Warning: Current thread not EventDispatch thread: " + Thread.currentThread().getName();
            function.print(str);
        }
        // Votes received before this call are discarded: the count restarts at 0, and Adapters
        // that already voted may vote again.
        realizedExpectedVotes = expectedCount;
        realizedCurrentVotes = 0;
        votedRealizedAdapterList = new PBasedList();

        function.exit();
    }

    /**
     * Convenience method that sets the expected activation count to the number of Adapters in this Context.
     */
    public void initializeExpectedVoteCountForRealization() {
        Function function = null;
        function = unit.entry(entryOf.Public, "initializeExpectedVoteCountForRealization()");

        // Only adapterList is counted; default Adapters are not.
        int count = getAdapterListSize();

        if (function.isTracing(classOf.Detail)) {
            String str = ((Object) this).getClass().getName() + " " + instanceID + " expected AdapterActivated votes: " + count;
            function.print(str);
        }

        // this is the total number of Adapter Activations that we want to expect
        setExpectedVotesForRealization(count);

        function.exit();

    }

    /**
     * adapterLayedout operation
     */
    public void adapterLayedout(Adapter adapter) {
    }

    public void removeObject(Object object) {
    }

    public void hideObject(Object object) {
    }

    public void unhideObject(Object object) {
    }

    private static String uniqueSuffix() {
        return Long.toHexString(System.currentTimeMillis());
    }

    /**
     * This method should be used to notify the
     * framework that a new Context should be created with the given
     * Adapter.  If the Context of the Adapter is not shared with other
     * Adapters, this method will have no effect.
     */
    public static void spawnNewContext(Adapter adapter) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "spawnNewContext(Adapter)");

        // With no property value, a shared Context always spawns, and the current model is copied
        // over.
        spawnNewContext(adapter, null, true);

        function.exit();
    } // spawnNewContext operation

    /**
     * Convenience method that spawns a new Context only if another Adapter of the shared Context
     * does not use the same object property value.
     */
    public static void spawnNewContext(Adapter adapter, Number objProperty_key) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "spawnNewContext(Adapter,Number)");
        Context.spawnNewContext(adapter, objProperty_key, true);
        function.exit();
    }

    /**
     * This method should be used to notify the
     * framework that a new Context should be created with the given
     * Adapter.  If the Context of the Adapter is not shared with other
     * Adapters, this method will have no effect.  Otherwise, the Adapter is
     * removed from the original Context and placed into a new Context.
     *
     * <p>If a property value is given, the new Context is spawned only if another
     * Adapter state has no <code>-2508</code> property or a different value for it.</p>
     *
     * @param adapter        the Adapter to spawn a new Context for.
     * @param objProperty_id the property value used to decide whether the Context should be spawned, or null to always spawn.
     * @param propagateState if true, a copy of the current model is set on the new Context.
     */
    public static void spawnNewContext(Adapter adapter, Number objProperty_id, boolean propagateState) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "spawnNewContext(Adapter, Number,boolean)");

        // Determine if the input Adapter is bound to a CNP Window. If not then print trace message
        CNPAppContext adapterApp_context = adapter.getAppContext();
        // adapter must be non-null; it is dereferenced here.
        if (adapterApp_context == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Error:  Input Adapter " + adapter.adapterID + " not bound to CNPAppContext");
            }
        } else {
            if (function.isTracing(classOf.Detail)) {
                function.print("Adapter " + adapter.adapterID + " bound to CNP Window " + adapterApp_context.getWindowName());
            }
        }

        // Check that the active Context has more
        // than one Adapter.
        Context context = adapter.getContext();
        if (context != null) {
            // At least two Adapters are required. removeAdapter below cleans up a Context whose
            // list becomes empty, so this check keeps the original Context alive after the spawned
            // Adapter leaves it.
            if (context.getAdapterListSize() > 1) {
                boolean shouldSpawn = false;
                if (objProperty_id == null) { // no property to compare, so simply spawn
                    shouldSpawn = true;
                } else { // spawn if another Adapter does not share the same property value
                    Enumeration otherAdapters = context.getAdapters();

                    Object otherAdapter = null;
                    while (!shouldSpawn && otherAdapters.hasMoreElements()) {
                        otherAdapter = otherAdapters.nextElement();

                        if (otherAdapter != adapter) {

                            // Other Adapters without a state are skipped and cannot cause a spawn.
                            // Example with value 5: others with state values 5 and none give no
                            // spawn. Another Adapter with 7, or one whose state lacks -2508, gives
                            // a spawn.
                            PBased objState = ((Adapter) otherAdapter).getState();
                            if (objState != null) {
                                Number otherObjPropertyID = (Number) objState.getProperty("-2508");
                                if (otherObjPropertyID == null) {
                                    shouldSpawn = true; 
                                } else if (!otherObjPropertyID.equals(objProperty_id)) {
                                    shouldSpawn = true;
                                }
                            }
                        }
                    }
                }

                if (shouldSpawn) {
                    PBasedRequest request = null;

                    request = context.getModelRequest();
                    // Without a model request nothing is spawned, even when shouldSpawn is true.
                    if (request != null) {

                        ContextGroup group = context.getContextGroup();
                        if (group == null) {
                            // Thrown before anything has changed; the Adapter is still in the
                            // original Context.
                            throw new NullPointerException("getContextGroup() returned null");
                        }

                        // this is required to propagate the workspace from the old context to the new one
                        Workspace ws_from_adapter = adapter.getWorkspace();

                        // Order matters. The Adapter leaves the old Context first, then its app
                        // context and its workspace (read before removal) are set on it again.
                        // Only then is the new Context built around it, because that constructor
                        // reads the Adapter's app context to bind itself, and addAdapter requires
                        // the two to match.
                        context.removeAdapter(adapter);

                        // transfer the app context to the Adapter so that the new Context gets bound to it
                        if (adapterApp_context != null) {
                            adapterApp_context.bindObject(adapter);
                        }

                        if (ws_from_adapter != null) {
                            adapter.setWorkspace(ws_from_adapter);
                        }

                        Context newCtx = new Context(group, adapter);

                        // Copy the model request without the query, result
                        // and target model definition properties.
                        Array pset = new Array();
                        pset.add(new Pair("query", Boolean.FALSE));
                        pset.add(new Pair("result", Boolean.FALSE));
                        pset.add(new Pair("-2006", Boolean.FALSE));
                        // setModelRequest then adds the new Context's navigator constraints and
                        // writes -2000 on the new Context.
                        PBasedRequest newRequest =
                                new PBasedRequest(request, pset, true);
                        newCtx.setModelRequest(newRequest);

                        newCtx.setOverridingProperties(context.getOverridingProperties());

                        // See if the new Context has a CNPAppContext. If not, then print trace message
                        CNPAppContext ctxApp_context = newCtx.getAppContext();
                        if (ctxApp_context == null) {
                            if (function.isTracing(classOf.Detail)) {
                                function.print("Context " + newCtx.instanceID + " not bound to CNPAppContext");
                            }
                        } else {
                            if (function.isTracing(classOf.Detail)) {
                                function.print("Context " + newCtx.instanceID + " bound to " + ctxApp_context.getWindowName());
                            }
                        }

                        // Clone a copy of the historical request (null OK)
                        if (context.historicalRequest != null) {
                            try {
                                // Only a shallow copy of the historical request is taken here.
                                newCtx.setHistoricalRequest((PBasedRequest) context.historicalRequest.cloneShallow());
                            } catch (Exception e) {
                                if (function.isTracing(classOf.Error)) {
                                    function.print("ERROR: Copy of historical request unsuccessful");
                                    function.print("ERROR: Context being cloned: " + context.toString());
                                }
                                throw new FailedOperationException();
                            }
                        }

                        // With propagateState the model is deep-copied, so it must be a
                        // PBasedTable. The Adapter's setContext runs only after this, as the last
                        // step.
                        if (propagateState && context.getModel() != null) {
                            PBasedTable modelClone = (PBasedTable) ((PBasedTable) context.getModel()).cloneDeep(false);
                            newCtx.setModel(modelClone);
                            if (function.isTracing(classOf.Detail)) {
                                function.print("Context " + newCtx.instanceID + " setModel to " + modelClone);
                            }
                        }

                        // Set the new Context for the spawned Adapter
                        adapter.setContext(newCtx);
                    }
                }
            } else {
                if (function.isTracing(classOf.Detail)) {
                    function.print("Context " + context.instanceID + " is not being shared");
                }
            }
        } else {
            if (function.isTracing(classOf.Detail)) {
                function.print("Context is null");
            }
        }

        function.exit();

    } // spawnNewContext operation

    /**
     * Returns the Navigator which controls this Context.
     *
     * @return the Navigator which controls this Context, or null
     *         if not connected to one.
     */
    public Navigator getNavigator() {
      Function function=null;
      function=unit.entry(entryOf.Public,"getNavigator()");
      Navigator navigator=null;

      // The app context takes precedence. The Workplace is consulted only when there is none, so a
      // bound window without a Navigator yields null.
      if(appContext!=null) {				//if this Context is associated with a CNPAppContext, then let us use it to look up the corresponding Navigator
        String windowName=appContext.getWindowName();
        navigator=CNPClientMgr.getNavigator(appContext);
        if(navigator==null) {
          if(function.isTracing(classOf.Detail)) {
            function.print("Navigator not found via CNP Window name "+windowName);
          }
        }
        else if(function.isTracing(classOf.Detail)) {
          function.print("Navigator found via CNP Window name "+windowName);
        }
      }
      else {
        Workplace workplace=Workplace.getWorkplace();
        if (workplace != null) {
          navigator= workplace.getNavigator();
          
          if(navigator==null) {
            if(function.isTracing(classOf.Detail)) {
              function.print("Navigator not found via Workplace");
            }
          }
          else if(function.isTracing(classOf.Detail)) {
            function.print("Warning: Navigator found via Workplace");
          }
        }
      }
      return (Navigator) function.exitFunction(navigator);
    } // getNavigator method

    /**
     * Returns the ContextGroup that this Context is a part of.
     * This value can be null when using the Context to store data
     * without using the Framework Navigation.
     *
     * @return the ContextGroup, or null.
     */
    public ContextGroup getContextGroup() {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "getContextGroup()");

        if (function.isTracing(classOf.Detail)) {
            if (contextGroup == null) {
                function.print("ContextGroup is null");
            } else {
                function.print("ContextGroup " + contextGroup.instanceID + " returned");
            }
        }
        return (ContextGroup) function.exitFunction(contextGroup);
    }

    /**
     * Sets the ContextGroup for the Context.  Returns the old value.
     *
     * @param ctxGroup the ContextGroup to set.
     * @return the old ContextGroup.
     */
    public ContextGroup setContextGroup(ContextGroup ctxGroup) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "setContextGroup(ContextGroup)");
        if (contextGroup == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Current ContextGroup is null for Context " + instanceID);
            }
        } else {
            if (function.isTracing(classOf.Detail)) {
                function.print("Current ContextGroup " + contextGroup.instanceID + " is non-null for Context " + instanceID);
            }
        }
        if (ctxGroup == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Input ContextGroup is null for Context " + instanceID);
            }
        } else {
            if (function.isTracing(classOf.Detail)) {
                function.print("Input ContextGroup " + ctxGroup.instanceID + " is non-null for Context " + instanceID);
            }
        }

        // The old group is left before the new one is joined. The returned value is the group held
        // on entry.
        ContextGroup oldCG = contextGroup;

        if (contextGroup != null) {
            contextGroup.removeContext(this);
        }
        if (ctxGroup != null) {
            ctxGroup.addContext(this);
            contextGroup = ctxGroup;
        }
        return (ContextGroup) function.exitFunction(oldCG);
    }

    /**
     * This method adds the active adapter state to the Context in
     * order to persist the layout of the adapter.
     */
    public PBased saveContext() {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "saveContext()");

        // Save the current list of Adapters and states.
        saveActiveAdapterList();

        Object reqDef_obj = getProperty("-2000");

        // Save the model request on the Context if
        // a request definition property is not already set.

        if (reqDef_obj == null && modelRequest != null) {
            // Filled from the live request only when no -2000 definition exists yet. An existing
            // definition is kept; if it is an empty String, it is no MutablePBased and is skipped
            // by the trimming below.
            reqDef_obj = modelRequest.getProperties();
            putProperty("-2000", reqDef_obj);
        }

        // Now remove any excluded properties from the modelRequest property

        if (reqDef_obj != null && reqDef_obj instanceof MutablePBased) {
            MutablePBased req_props =
                    (MutablePBased) ((PBased) reqDef_obj).getProperty("-2006");
            if (req_props != null) {
                if (req_props.propertyCount() > 0) {
                    PropertyElement pele = null;
                    // Identify any properties not carrying attribute 6
                    SList exclude_from_self_pele = null;
                    // Names are gathered first and removed afterwards, so the property set is not
                    // changed while propertyElements is being walked.
                    for (Enumeration pele_list = req_props.propertyElements();
                         pele_list.hasMoreElements(); ) {
                        pele = (PropertyElement) pele_list.nextElement();
                        // Example: a -2006 set holding x with attribute 6 and y without it keeps
                        // only x. If no element carries attribute 6, the -2006 entry itself is
                        // removed.
                        if (!pele.hasAttribute(6)) {
                            if (exclude_from_self_pele == null) {
                                exclude_from_self_pele =
                                        new SList();
                            }
                            exclude_from_self_pele.add(pele.getName());
                        }
                    }
                    // Remove the identified property elements
                    if (exclude_from_self_pele != null) {
                        for (int i = 0; i < exclude_from_self_pele.size(); i++) {
                            req_props.removeProperty((String) exclude_from_self_pele.at(i));
                        }
                    }
                    // If the entire property set has been removed, remove the
                    // target model definition property.
                    if (req_props.propertyCount() == 0) {
                        ((MutablePBased) reqDef_obj).removeProperty("-2006");
                    }

                } else {
                    ((MutablePBased) reqDef_obj).removeProperty("-2006");
                }
            }
        }

        // Returns this Context's own property set, which now includes the refreshed -1026 list.
        return (PBased) function.exitFunction(getProperties());
    }

    /**
     * Refreshes the Adapters from their models, synchronously (0) or in a new thread (1).
     */
    public void refreshModel(int execute_mode) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "refreshModel(int)");

        // Mode 0 runs on the calling thread and mode 1 on a new thread; any other value does
        // nothing.
        switch (execute_mode) {
            case 0:
                refreshAdapterModel();
                break;
            case 1:
                // The Adapters are then updated off the event dispatch thread.
                Thread thrd = new Thread() {
                    public void run() {
                        refreshAdapterModel();
                    }
                };
                thrd.start();
                break;
        } // switch
        function.exit();
    } // refreshModel operation

    /**
     * Updates every Adapter component from its model and notifies the ContextGroup.
     * Called from refreshModel based on the execution mode.
     *
     * @see #refreshModel
     */
    private void refreshAdapterModel() {
        Adapter adapter = null;
        Enumeration adapters = getAdapters();
        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                adapter = (Adapter) adapters.nextElement();
                adapter.updateComponentFromModel(null);
            }
        }
        if (contextGroup != null) {
            // The ContextGroup is told with a null operation.
            contextGroup.operationCompleted(null);
        }
    }

    /**
     * restoreModel operation
     */
    public void restoreModel(
            PBased modelDef,
            PropertyContextPool ctx,
            int execute_mode) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "restoreModel(PBased,PropertySet,int)");
        // Passes false, so the rebuilt request is not written to -2000.
        restoreModel(modelDef, ctx, execute_mode, false);

        function.exit();
    }

    /**
     * restoreModel operation
     */
    public void restoreModel(
            PBased modelDef,
            PropertyContextPool ctx,
            int execute_mode,
            boolean setModelObject) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "restoreModel(PBased,PropertySet,int,boolean)");

        try {
            // Construct a Request using the parameters from the
            // model definition.

            String application_type = (String) modelDef.getProperty("-2001");
            // Type and name fall back to -1021 when -2001 or -2002 is missing.
            if (application_type == null) {
                application_type = (String) modelDef.getProperty("-1021");
            }

            String modelName = (String) modelDef.getProperty("-2002");
            if (modelName == null) {
                modelName = (String) modelDef.getProperty("-1021");
            }

            PBasedRequest request =
                    RequestFactory.makeRequest(
                            application_type,
                            0,
                            modelName,
                            modelDef.getProperty("-1020"));

            Array query_string_properties =
                    (Array) modelDef.getProperty("-1027");
            if (query_string_properties != null) {
                request.putProperty("-1027",
                        query_string_properties);
            }

            PropertySet params =
                    (PropertySet) modelDef.getProperty("-2006");
            if (params != null) {
                request.putProperty("-2006", params);
            }

            Number pullSize = (Number) modelDef.getProperty("-2508");
            if (pullSize != null) {
                request.setPullSize(pullSize.intValue());
            }

            // Make sure variables in the stored definition are expanded
            // prior to executing the request.
            request = resolveModelRequest(request, ctx);
            // Variables are resolved before the request is stored, so the stored request already
            // holds the expanded values.
            setModelRequest(request, setModelObject);

            restoreModel(execute_mode);

        } catch (Exception e) {
            // Any failure, including a bad cast of a definition property, is only traced, and no
            // request is issued.
            if (function.isTracing(classOf.Error)) {
                function.print("EXCEPTION: " + e.toString());
                function.print("modelDef: " + modelDef.toString());
            }
        }
        function.exit();

    } // restoreModel

    /**
     * restoreModel operation
     */
    public void restoreModel(PropertyContextPool ctx, int execute_mode) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "restoreModel(PropertyContextPool,int)");

        if (function.isTracing(classOf.Detail)) {
            function.print("Restoring Model for Context " + instanceID);
            if (contextGroup == null) {
                function.print("Warning: Context " + instanceID + " ContextGroup is null");
            }
        }
        // Operation -1 marks a request that is never issued; getCountableRequestsCount also counts
        // it as 0.
        if (modelRequest == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Context " + instanceID + " ModelRequest is null. No request will be issued");
            }
        } else if (modelRequest.getOperation() == -1) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Context " + instanceID + " ModelRequest is invalid. No request will be issued");
            }
        } else {
            if (function.isTracing(classOf.Detail)) {
                function.print("Context " + instanceID + " ModelRequest is valid. Restoring model");
            }
            // Navigator constraints are added again at issue time, from the navigator's current
            // state.
            PBasedRequest req = resolveModelRequest(modelRequest, ctx);
            req = addNavigatorContextConstraints(req);
            restoreModel(req, execute_mode);
        }
        function.exit();
    } // restoreModel operation

    /**
     * restoreModel operation
     */
    public void restoreModel(
            int execute_mode,
            boolean backward,
            int pull_size,
            int page_number) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "restoreModel(int.boolean,int,int)");

        if (modelRequest == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Context " + instanceID + " ModelRequest is null. No request will be issued");
            }
        } else {
            // Paging goes straight to execution, without variable resolution.
            modelRequest.setCursor(true, backward, pull_size, page_number);
            restoreModel(modelRequest, execute_mode);
        }
        function.exit();

    } // restoreModel operation

    /**
     * restoreModel operation
     */
    public void restoreModel(int execute_mode) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "restoreModel(int)");

        if (contextGroup == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Warning: Context " + instanceID + " ContextGroup is null");
            }
        }
        if (modelRequest == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Context " + instanceID + " ModelRequest is null. No request will be issued");
            }
        } else {
            if (function.isTracing(classOf.Detail)) {
                function.print("Context " + instanceID + " ModelRequest is non-null. Restoring model");
            }

            restoreModel(modelRequest, execute_mode);
        }
        function.exit();
    } // restoreModel operation

    public void dumpRequests(String msg) {
        dumpRequest("Model Request", modelRequest);
        dumpRequest("Historical Request", historicalRequest);
    }

    public void dumpRequest(String msg, PBasedRequest pBasedRequest) {
        Function function = null;
        function = unit.entry(entryOf.NoTrace, "dumpRequest(String,PBasedRequest)");

        if (pBasedRequest != null) {
            String lineStr = "--------------------";
            function.print(lineStr + " " + msg + " " + lineStr);

            function.print("   modelRequest ID: " + pBasedRequest.requestID);

            Sequence sq = (Sequence) pBasedRequest.getConstraint("-17007");
            if (sq != null) {
                String s[] = RequestHelper.getConstraintValue(sq);
                function.print("  Constraint: " + s[1] + ", " + s[2] + ", " + s[3] + ", " + s[8]);

            }

            // The underline width matches the header. For "Model Request" (13 characters) it is 20
            // + 1 + 13 + 1 + 20 = 55 dashes.
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(lineStr);
            strBuf.append("-");
            for (int idx = 0; idx < msg.length(); idx++) {
                strBuf.append("-");
            }
            strBuf.append("-").append(lineStr);
            function.print(strBuf.toString());
        } else {
            function.print(msg + " - Request is null");
        }
        function.exit();
    }

    /**
     * This method allows the Context to execute a request (or a Historical Request
     * in historical navigation) and set the model on the Adapters when it completes.
     */
    public void restoreModel(PBasedRequest pBasedRequest, int execute_mode) {
        Function function = null;
        function = unit.entry(entryOf.Public, "restoreModel(PBasedRequest,int)");

        if (function.isTracing(classOf.Detail)) {
            function.print("Restoring Model for Context " + instanceID);
            if (contextGroup == null) {
                function.print("Warning: Context " + instanceID + " ContextGroup is null");
            }
        }

        if (pBasedRequest != null && pBasedRequest.getOperation() != -1) {
            // An EVENT request that already carries a result is neither executed nor reported. No
            // observer is created, the busy state is not touched and the ContextGroup is not told.
            // The overload taking an OperationObserver calls operationFailed instead.
            if (pBasedRequest.getRequestType().endsWith("EVENT") && pBasedRequest.getResult() != null) {
                function.exit();
                return;
            }

            //creating an operation observer implementation, which purpose is to intercept operation results,
            //set the model and call the context group's notification methods
            OperationObserver observer =
                    new OperationObserver() {

                        public void operationCanceled(candle.fw.model.Operation operation) {
                            if (contextGroup != null) {
                                contextGroup.operationCanceled(operation);
                            }

                            // The operation is canceled, thus we have to vote for context's activation
                            voteContextRealized(null);

                            setUIBusy(false);

                        }

                        public void operationCompleted(candle.fw.model.Operation operation) {
                            Function function = null;
                            function = unit2.entry(entryOf.Public, "operationCompleted");
                            // EVENT requests keep their observer registered, so later results of
                            // the same request arrive here again. All other requests detach it on
                            // their first completion.
                            if (!((PBasedRequest) operation).getRequestType().endsWith("EVENT")) {
                                operation.removeOperationObserver();
                            }
                            PBasedModel result = (PBasedModel) ((PBasedRequest) operation).getResult();
                            // The model reaches the Adapters before ModelChangeListeners and the
                            // ContextGroup are told, so both see the new model when notified.
                            setModel(result);

                            // Notify external ModelChangeListeners that the
                            // context model has been loaded.
                            if (modelChangeDispatcher != null) {
                                ModelEvent event = new ModelEvent(Context.this, result);
                                modelChangeDispatcher.modelLoaded(event);
                            }

                            if (contextGroup == null) {
                                if (function.isTracing(classOf.Detail)) {
                                    function.print("ContextGroup null for Context " + instanceID);
                                }
                            } else {
                                if (function.isTracing(classOf.Detail)) {
                                    function.print("Operation completed for ContextGroup " + contextGroup.instanceID + " for Context " + instanceID);
                                }
                                contextGroup.operationCompleted(operation);
                            }

                            setUIBusy(false);

                            function.exit();
                        }

                        public void operationFailed(candle.fw.model.Operation operation) {
                            if (!((PBasedRequest) operation).getRequestType().endsWith("EVENT")) {
                                operation.removeOperationObserver();
                            }

                            PBasedModel result = (PBasedModel) ((PBasedRequest) operation).getResult();
                            // The failed request's result still replaces the model.
                            setModel(result);

                            if (contextGroup != null) {
                                contextGroup.operationFailed(operation);
                            }
                            setUIBusy(false);
                        }

                        public void operationStatus(candle.fw.model.Operation operation) {
                        }
                    };

            try {
                // Cleared again by the observer on completion, failure or cancel, or by the catch
                // below.
                setUIBusy(true);

                if (supportsHistoricalNavigation()) {
                    boolean hubTimeInConstraint = (pBasedRequest.getConstraint("-17007") == null) ? false : true;

                    Sequence constraint = SystemStateMgr.getHistoricalNavigationConstraint();

                    // If a historical navigation constraint is active and the request
                    // operation is 0, reuse the current historical request or build a new one.
                    if (constraint != null && pBasedRequest.getOperation() == 0) {
                        boolean useExistingHistoricalRequest = false;
                        if (historicalRequest != null) {
                            Sequence existingConstr = (Sequence) historicalRequest.getConstraint("-17007");
                            // The current historical request is reused only if the incoming
                            // request already carries a -17007 constraint. It must also either
                            // equal the historical request, or the historical request's -17007
                            // must have the same time range as the active navigation constraint.
                            // Otherwise a new historical request is built.
                            useExistingHistoricalRequest = (hubTimeInConstraint &&
                                    (pBasedRequest.equals(historicalRequest) ||
                                    RequestHelper.isTimeRangeEqual(constraint, existingConstr)));
                        }
                        if (useExistingHistoricalRequest) {
                            // Use the current historical.
                            pBasedRequest = historicalRequest;
                        } else {
                            Sequence pre_existingHistoricalConstraint = (Sequence) pBasedRequest.getConstraint("-17007");
                            if (pre_existingHistoricalConstraint != null) {
                                constraint = RequestHelper.mergeHistoricalConstraint(pre_existingHistoricalConstraint);
                            }
                            Array pset = new Array();
                            pset.add(new Pair("-2006", Boolean.TRUE));
                            // Constraints are put on this new request object, not on the caller's.
                            // The -2006 pair is passed as TRUE here, unlike the FALSE pairs in
                            // spawnNewContext.
                            pBasedRequest = new PBasedRequest(pBasedRequest, pset, true);
                            pBasedRequest.putConstraint("-17007", constraint);
                            pBasedRequest.putConstraint("-2087", Boolean.TRUE);

                            if (historicalRequest != null) {
                                // The replaced historical request is cleaned up before the
                                // reference moves, so it must not be used afterwards.
                                historicalRequest.cleanup();
                            }
                            historicalRequest = pBasedRequest;
                        }
                    } else {
                        // Without an active navigation constraint, or for an operation other than
                        // 0, the stored historical request is cleaned up and dropped. After that,
                        // getModelRequest falls back to modelRequest.
                        if (historicalRequest != null) {
                            historicalRequest.cleanup();
                            historicalRequest = null;
                        }
                    }
                }

                //lets check the constraint
                PBasedRequest request = pBasedRequest;
                Sequence constraint = (Sequence) request.getConstraint("-17007");

                if (constraint != null) {
                    if (RequestHelper.isHUBtimeInConstraint(constraint)) {
                        // The current time shifted by the HUB delta is set as constraint
                        Calendar calendar = Calendar.getInstance();

                        try {
                            // Example: with a HUB delta of 30, the calendar moves from 10:00:00 to
                            // 10:00:30, and that stamp becomes -2086. If anything here throws,
                            // -2086 keeps whatever value the request already had.
                            calendar.add(Calendar.SECOND, CNPGlobalAppContext.getHUBDelta());

                            request.putConstraint("-2086", FW_Utility.ctTimeStampFromCalendar(calendar));

                        } catch (Exception e) {
                        }
                    } else {
                        // Without a HUB time in -17007, any earlier -2086 is removed, so a reused
                        // request does not carry an old stamp.
                        request.removeConstraint("-2086");
                    }
                }

                request.execute(observer, execute_mode);
            } catch (Exception e) {
                // Only the busy state is cleared on failure here. The observer is not told, so the
                // ContextGroup gets no completion, failure or cancel call for this request.
                e.printStackTrace();
                if (function.isTracing(classOf.Error)) {
                    function.print("EXCEPTION: " + e.toString());
                }
                setUIBusy(false);
            }
        }
        function.exit();
    }

    /**
     * Restores the Model for the request.
     * An EVENT request that already has a result is not executed again;
     * the observer is notified of a failure instead.
     *
     * @param request     the PBasedRequest to execute.
     * @param observer Observer to be notified on completions result.
     * @param execute_mode the execution mode of the request.
     */
    public void restoreModel(
            PBasedRequest request, OperationObserver observer, int execute_mode) {
        Function function = null;
        function = unit.entry(entryOf.Public, "restoreModel(PBasedRequest,OperationObserver,int)");

        if (request != null) {
            if (request.getOperation() != -1 && request.getRequestType().endsWith("EVENT") && request.getResult() != null) {
                if (observer != null) {
                    // Called on the caller's thread before returning; observer may be null.
                    observer.operationFailed(request);
                }
                function.exit();
                return;
            }
            try {
                // Clear any previous exceptions/status in the event that
                // this PBasedRequest is being reused (re-query).
                setUIBusy(true);
                request.setRequestException(null);
                request.setRequestStatus(null);
                request.execute(observer, execute_mode);
            } catch (Exception e) {
                if (function.isTracing(classOf.Error)) {
                    function.print("EXCEPTION: restoreModel has failed: " + e.toString());
                    function.print(e, true);
                }
                if (observer != null) {
                    observer.operationFailed(request);
                }
            } finally {
                // Busy is cleared as soon as execute returns or throws, not when the observer is
                // later notified.
                setUIBusy(false);
            }
        }
        function.exit();

    } // restoreModel operation

    /**
     * cancelRequest operation
     */
    public void cancelRequest() {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "cancelRequest()");

        try {
            // In historical navigation mode with a historical request present, that request is
            // cancelled instead. An OperationException from cancel is dropped.
            PBasedRequest request = getModelRequest();
            if (request != null) {
                request.cancel();
            }
        } catch (OperationException oe) {
        }

        // Vote with the ContextGroup only if votes are expected.
        if (realizedExpectedVotes > 0) {
            // Votes the group at once without waiting for the remaining Adapter votes, but only
            // while votes are expected. The counts are reset either way.
            ContextGroup group = getContextGroup();
            if (group != null) {
                group.voteContextGroupRealized(this);
            }
        }
        setExpectedVotesForRealization(0);
        function.exit();

    } // cancelRequest operation

    public void modelRestoreComplete() {
    }

    /**
     * Replaces the reference without cleaning up the previous historical request.
     */
    public void setHistoricalRequest(PBasedRequest pBasedRequest) {
        historicalRequest = pBasedRequest;
    }

    /**
     * Selects the given object in all Adapters.
     */
    public void selectModel(Object model)
    {
        Function function = null;
        function = unit.entry(entryOf.Restricted, "selectModel(Object)");

        Adapter adapter = null;
        Enumeration adapters = getAdapters();
        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                adapter = (Adapter) adapters.nextElement();
                adapter.selectObject(model, true);
            }
        }

        function.exit();
    }

    /**
     * Selects the given objects in all Adapters.
     */
    public void selectModel(PBasedArray ary)
    {
        Function function = null;
        function = unit.entry(entryOf.Restricted, "selectModel(PBasedArray)");

        Adapter adapter = null;
        Enumeration adapters = getAdapters();
        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                adapter = (Adapter) adapters.nextElement();
                adapter.selectObject(ary, true);
            }
        }

        function.exit();
    }

    /**
     * Returns the current model.
     *
     * @return the current model.
     */
    public PBasedModel getModel() {
        return model;
    }

    /**
     * Sets the current model for the Context and updates all adapters associated with the Context.
     *
     * @param model the current model set
     */
    public void setModel(PBasedModel model) {
        Function function = null;
        function = unit.entry(entryOf.Public, "setModel(PBasedModel)");

        if (function.isTracing(classOf.Detail)) {
            function.print(((Object) this).getClass().getName() + " " + instanceID + " setting model");
        }

        // The field is set even if the request was cancelled and no Adapter is updated.
        this.model = model;

        Adapter adapter = null;
        Enumeration adapters = getAdapters();

        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                // if the ModelRequest has been cancelled we must exit as no model should be updated
                if (modelRequest != null && modelRequest.hasRequestBeenCanceled()) {
                    if (function.isTracing(classOf.Detail)) {
                        String str = ((Object) this).getClass().getName() + " " + instanceID + " has cancelled ModelRequest. Skipping";
                        function.print(str);
                    }
                    break;
                }

                // The cancel check runs before each Adapter, so a cancel during the loop stops the
                // remaining ones.
                adapter = (Adapter) adapters.nextElement();
                adapter.setModel(model);
                adapter.votedRefreshAndActivate();
            }
        } else {
            if (function.isTracing(classOf.Detail)) {
                String str = ((Object) this).getClass().getName() + " " + instanceID + " has empty AdapterList";
                function.print(str);
            }

        }

        function.exit();
    }

    /**
     * Gets the current PBasedRequest instance used to define the model.
     * In historical navigation mode the historical request is returned if present.
     *
     * @return the request definition.
     */
    public PBasedRequest getModelRequest() {
        // In historical navigation mode, callers such as timerExpired, cancelRequest and the
        // requestHas queries act on the historical request. getOriginalModelRequest always returns
        // modelRequest.
        if (SystemStateMgr.inHistoricalNavigationMode() && historicalRequest != null) {
            return getHistoricalRequest();
        } else {
            return modelRequest;
        }
    } // getModelRequest operation

    /**
     * Gets the original PBasedRequest instance used to define the model,
     * regardless of historical navigation.
     *
     * @return the request definition.
     */
    public PBasedRequest getOriginalModelRequest() {
        return modelRequest;
    }

    public PBasedRequest getHistoricalRequest() {
        return historicalRequest;
    }

    public void setModelRequest(PBasedRequest pBasedRequest) {
        setModelRequest(pBasedRequest, true);
    }

    /**
     * Normal calls to setModelRequest are made without the save
     * boolean.  However, when working with internal restores, the
     * request should not be persisted.
     */
    public void setModelRequest(PBasedRequest pBasedRequest, boolean save) {
        Function function = null;
        function = unit.entry(entryOf.Restricted, "setModelRequest(PBasedRequest,boolean)");

        if (pBasedRequest == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Input ModelRequest is null for Context " + instanceID);
            }
        }
        // The previous request is cleaned up before it is replaced, so callers must not keep using
        // it.
        if (modelRequest != null) {
            modelRequest.cleanup();
        }

        // A null request is accepted and clears the model request. Navigator constraints are put
        // on the given object itself.
        modelRequest = addNavigatorContextConstraints(pBasedRequest);

        // Only a non-null request is written to -2000. With save false, the stored definition is
        // left as it was.
        if (save && modelRequest != null) {
            persistModelRequest();
        }
        function.exit();
    }

    /**
     * Adds the source constraints of the current Navigator Context and the
     * selected model of the Navigator to the given request.
     */
    protected PBasedRequest addNavigatorContextConstraints(PBasedRequest request) {
        Function function = null;
        function = unit.entry(entryOf.Restricted, "addNavigatorContextConstraints(PBasedRequest)");

        Navigator navigator = getNavigator();
        if (navigator != null) {
            Context currentContext = navigator.getCurrentContext();
            if (currentContext == null) {
                if (function.isTracing(classOf.Detail)) {
                    function.print("Current Navigator Context is null");
                }
            } else if (request != null) {
                // Uses getModelRequest, so in historical navigation mode the values come from the
                // navigator's current historical request.
                PBasedRequest currentRequest = currentContext.getModelRequest();
                if (currentRequest != null) {
                    // Both constraints are put even when the source property is null.
                    request.putConstraint("-2002", currentRequest.getProperty("-2002"));
                    request.putConstraint("-2003", currentRequest.getProperty("-2003"));
                }

                PBasedModel state = navigator.getSelectedModel();
                if (state != null) {
                    // Add the selected model name as a constraint
                    request.putConstraint("-1020",
                            state.getProperty("-1020"));
                }

            }
        }
        return (PBasedRequest) function.exitFunction(request);
    }

    /**
     * persistModelRequest operation
     */
    public void persistModelRequest() {
        // Requires a non-null modelRequest; setModelRequest checks this before calling.
        putProperty("-2000", modelRequest.getProperties());
    } // persistModelRequest operation


    /**
     * Returns the String which identifies the Object Type.
     *
     * @return the String which identifies the Object Type.
     */
    public String getType() {
        return "kfw.Context";
    }

    /**
     * Returns the number of requests for this Context.
     *
     * @param modelDef The ModelDefinition of the ContextGroup, counted when the
     *                 Context has no model request.
     * @return The number of requests for this Context.
     */
    public int getCountableRequestsCount(PBased modelDef) {
        Function function = null;
        function = unit.entry(entryOf.Public, "getCountableRequestsCount()");

        PBasedRequest request = getModelRequest();
        if (function.isTracing(classOf.Detail)) {
            if (request == null) {
                function.print("Context " + instanceID + " ModelRequest is null");
            } else {
                function.print("Context " + instanceID + " ModelRequest is non-null");
            }

            if (modelDef == null) {
                function.print("ContextGroup ModelDefinition is null");
            } else {
                function.print("ContextGroup ModelDefinition is non-null");
            }
        }

        // Example: no request but a ContextGroup definition counts 1, a request with operation -1
        // counts 0, and any other request counts 1.
        int requests = 0;

        if (request == null) {
            if (modelDef != null) {
                // The Context does not define the Model, it
                // is taken from the ContextGroup.
                requests = 1;
            }
        } else if (request.getOperation() == -1) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Context " + instanceID + " ModelRequest is invalid");
            }
        } else {
            requests = 1;
        }

        if (function.isTracing(classOf.Detail)) {
            String str = "Context " + instanceID + " is " + ((Object) this).getClass().getName();
            str += "   CountableRequests: " + requests;
            function.print(str);

        }

        return function.exitFunction(requests);
    } // getCountableRequestsCount operation

    /**
     * addAdapterLifecycleListener operation
     */
    public void addAdapterLifecycleListener(AdapterLifecycleListener listener) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "addAdapterLifecycleListener(AdapterLifecycleListener)");

        // Created on the first add; cleanup drops it along with all listeners.
        if (adapterDispatcher == null) {
            adapterDispatcher = new AdapterDispatcher();
        }
        adapterDispatcher.addListener(listener);

        function.exit();
    } // addAdapterLifecycleListener operation

    /**
     * removeAdapterLifecycleListener operation
     */
    public void removeAdapterLifecycleListener(AdapterLifecycleListener listener) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "removeAdapterLifecycleListener(AdapterLifecycleListener)");

        if (adapterDispatcher != null) {
            adapterDispatcher.removeListener(listener);
        }

        function.exit();
    } // removeAdapterLifecycleListener operation


    /**
     * addModelSelectListener operation
     */
    public void addModelSelectListener(ModelSelectListener listener) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "addModelSelectListener(ModelSelectListener)");

        // Only the Adapters present now get the listener; Adapters added later do not.
        Adapter adapter = null;
        Enumeration adapters = getAdapters();
        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                adapter = (Adapter) adapters.nextElement();
                adapter.addModelSelectListener(listener);
            }
        }
        function.exit();

    } // addModelSelectListener operation

    /**
     * removeModelSelectListener operation
     */
    public void removeModelSelectListener(ModelSelectListener listener) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "removeModelSelectListener(ModelSelectListener)");

        Adapter adapter = null;
        Enumeration adapters = getAdapters();
        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                adapter = (Adapter) adapters.nextElement();
                adapter.removeModelSelectListener(listener);
            }
        }
        function.exit();

    } // removeModelSelectListener operation

    /**
     * Adds a listener that is notified when the model of the Context has been loaded.
     */
    public void addModelChangeListener(ModelChangeListener listener) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "addModelChangeListener(ModelChangeListener)");

        // Created on the first add; cleanup drops it along with all listeners.
        if (modelChangeDispatcher == null) {
            modelChangeDispatcher = new ModelChangeDispatcher();
        }
        modelChangeDispatcher.addListener(listener);

        function.exit();
    } // addModelChangeListener operation

    /**
     * Removes a listener added with addModelChangeListener.
     */
    public void removeModelChangeListener(ModelChangeListener listener) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "removeModelChangeListener(ModelChangeListener)");

        if (modelChangeDispatcher != null) {
            modelChangeDispatcher.removeListener(listener);
        }

        function.exit();

    } // removeModelChangeListener operation


    public void finalize() {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "finalize()");

        if (function.isTracing(classOf.Detail)) {
            String str = "Finalizing Context " + instanceID;
            function.print(str);
        }

        function.exit();
    } // finalize operation

    /**
     * Perform the cleanup required prior to deletion.
     * This method should be called when the Context should no longer
     * be used.
     */
    public void cleanup() {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "cleanup()");

        // If voting is still in progress, make sure all Navigation views become enabled again
        if (realizedExpectedVotes != 0) {
            // Runs before appContext is detached at the end, because getNavigator looks the
            // Navigator up through appContext.
            Navigator navComp = getNavigator();
            if (navComp != null) {
                navComp.enableNonSelectedViews(true);
            }
        }

        // Check for running timers and stop.
        stopAutoRefresh();

        // stopAutoRefresh above also removed -2021, so the interval does not survive cleanup.
        if (adapterDispatcher != null) {
            adapterDispatcher.removeAllListeners();
            adapterDispatcher = null;
        }

        if (modelChangeDispatcher != null) {
            modelChangeDispatcher.removeAllListeners();
            modelChangeDispatcher = null;
        }

        if (systemStateListener != null) {
            SystemStateMgr.removeStateListener(systemStateListener);
            systemStateListener = null;
        }

        if (modelRequest != null) {
            modelRequest.cleanup();
            modelRequest = null;
        }

        if (historicalRequest != null) {
            historicalRequest.cleanup();
            historicalRequest = null;
        }

        // Remove from ContextGroup.
        if (contextGroup != null) {
            contextGroup.removeContext(this);
            contextGroup = null;
        }

        // Keep the voted Adapter list while voting is still in progress.
        if (realizedExpectedVotes != 0) {
            // While votes are still expected, the voted Adapter list is kept, so a vote arriving
            // after cleanup still finds it.
            if (function.isTracing(classOf.Detail)) {
                String str = "Error: " + ((Object) this).getClass().getName() + " " + instanceID + " cleanup occurring while voting";
                function.print(str);
            }

        } else {
            if (votedRealizedAdapterList != null) {
                votedRealizedAdapterList.clear();
                votedRealizedAdapterList = null;
            }

        }
        // Detach CNPAppContext if any
        if (appContext != null) {
            appContext.detachObject(this);
        }

        // Adapters are neither removed nor cleaned up here.
        model = null;
        function.exit();
    } // cleanup operation


    /**
     * Returns the Adapters of this Context that match the input Adapter type name.
     *
     * @param type_name name of adapter type to match: must be equal to
     *                  -1021.
     * @return a list of Adapters with a given Type name, or null if there is no Adapter list.
     */
    public Enumeration findAdapters(String type_name) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "findAdapters(String)");

        // Null is rejected. A missing Adapter list gives null rather than an empty enumeration.
        if (type_name == null) {
            throw new NullPointerException();
        }
        Enumeration adapters = null;

        if (adapterList != null) {
            // search for Adapter.
            PropertySet pSet = new PropertySet();
            pSet.putProperty("-1021", type_name);
            adapters = adapterList.find(pSet);
        }

        return (Enumeration) function.exitFunction(adapters);
    }

    /**
     * Returns the first default Adapter of the given type.  The default
     * Adapters already created for this Context are searched first; otherwise
     * an Adapter is created from the first matching definition in the
     * "-1035" property, cached, and its definition removed.
     * Returns null if none found.
     * This method is used by the Framework to create Adapters
     * for a given type.
     *
     * @param type_name Adapter Type
     * @return the first Adapter of the given type, or null.
     */
    public Adapter findDefaultAdapter(String type_name) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "findDefaultAdapter(String)");

        if (type_name == null) {
            throw new IllegalArgumentException();
        }

        Adapter adapter = null;

        try {
            PropertySet pSet = new PropertySet();
            pSet.putProperty("-1021", type_name);

            // search for Adapter.
            if (defaultAdapterList != null) {
                // Default Adapters already built are reused, so each type is created at most once
                // per Context.
                adapter = (Adapter) defaultAdapterList.findFirst(pSet);
            }

            // If not created yet, try the Adapter definitions.
            if (adapter == null) {
                // Search for Adapter definitions to build one.
                PBasedList adapter_defs =
                        (PBasedList) getProperty("-1035");
                if (adapter_defs != null) {
                    MutablePBased adapter_def =
                            (MutablePBased) adapter_defs.findFirst(pSet);
                    if (adapter_def != null) {
                        adapter = (Adapter) ObjectFactory.make(adapter_def);
                        // Add the Adapter to the Default Adapter List
                        // and remove its definition.
                        if (defaultAdapterList == null) {
                            defaultAdapterList = new PBasedList();
                        }
                        defaultAdapterList.add(adapter);
                        // The definition is removed from the live -1035 list, so later saves no
                        // longer carry it.
                        adapter_defs.remove(adapter_def);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are traced and null is returned.
            if (function.isTracing(classOf.Error)) {
                String str = "EXCEPTION: " + e.toString();
                function.print(str);
            }

        }

        return (Adapter) function.exitFunction(adapter);
    }

    /**
     * Starts the auto-refresh timer of the model request using the interval set with
     * the method setModelRequestInterval, if it is positive.
     */
    public void startAutoRefresh(Timed indicatedCallback) {
        Function function = null;
        function = unit.entry(entryOf.Public, "startAutoRefresh(Timed)");

        if ((modelRequest != null) && (modelRequest.getRequestType() != null)) {
            long interval = getModelRequestInterval();
            // Nothing starts without a request type, or when the stored -2021 interval is 0 or
            // missing.
            if (interval > 0) {
                startAutoRefresh(interval, indicatedCallback);
            }
        }
        function.exit();
    }

    /**
     * Starts the auto-refresh timer of the model request using the interval specified
     * by the parameter.  An existing timer is reused with the new interval.
     */
    public void startAutoRefresh(long interval, Timed indicatedCallback) {
        Function function = null;
        function = unit.entry(entryOf.Public, "startAutoRefresh(long,Timed)");

        if ((modelRequest != null) && (modelRequest.getRequestType() != null)) {
            // The interval check applies only when a request exists; otherwise the call does
            // nothing.
            if (interval <= 0) {
                throw new IllegalArgumentException("Request interval is invalid; must be a non-zero, positive value");
            }

            // A running timer is reused: only the interval changes, and indicatedCallback is
            // ignored.
            if (requestTimer > 0) {
                // A timer exists already; update its interval and resume it.
                Timer.setTimerInterval(requestTimer, interval);
                Timer.resumeTimer(requestTimer);
            } else {
                // The Context itself is passed as the timer's context argument.
                requestTimer = Timer.makeTimer(indicatedCallback, interval, this);
                Timer.startTimer(requestTimer);
            }
            // Keep track of the interval value.
            setModelRequestInterval(interval);

        } // if request
        function.exit();
    }

    /**
     * Destroys the requestTimer.
     */
    public void stopAutoRefresh() {
        Function function = null;
        function = unit.entry(entryOf.Public, "stopAutoRefresh()");
        if (requestTimer > 0) {
            Timer.destroyTimer(requestTimer);
            requestTimer = 0;
        }
        // The stored interval is removed too. startAutoRefresh(Timed) will not start again until a
        // new interval is set, and cleanup reaches this as well.
        removeProperty("-2021");
        function.exit();
    }

    /**
     * Pauses the requestTimer if it exists and is active.
     */
    public void pauseAutoRefresh() {
        // Pausing when there is no timer, or when it is inactive, does nothing.
        if ((requestTimer > 0) && Timer.isTimerActive(requestTimer)) {
            Timer.suspendTimer(requestTimer);
        }
    }

    public void resumeAutoRefresh() {
        if (requestTimer > 0) {
            Timer.resumeTimer(requestTimer);
        }
    }

    /**
     * Returns the refresh interval set on this Context.
     * This information is used to start the autoRefresh timer with the right interval.
     *
     * @return the modelRequestInterval, or 0 if not set.
     */
    public long getModelRequestInterval() {
        // -2021 must hold a Long, or the cast fails.
        Long interval = (Long) getProperty("-2021");
        if (interval != null) {
            return interval.longValue();
        } else {
            return 0;
        }
    }

    /**
     * Sets the refresh interval on this Context.
     *
     * @param interval the modelRequestInterval.
     */
    public void setModelRequestInterval(long interval) {
        putProperty("-2021", interval);
    }

    /**
     * generateNewAdapterName operation
     */
    public String generateNewAdapterName(Adapter new_adapter) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "generateNewAdapterName(Adapter)");

        String newName=generateNewAdapterNameOrID(new_adapter,"-1022");

        return (String) function.exitFunction(newName);
    }

    /**
     * generateNewAdapterID operation
     */
    public Object generateNewAdapterID(Adapter new_adapter) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "generateNewAdapterID(Adapter)");
        // Current time in milliseconds; two calls within one millisecond give equal IDs.
        return function.exitFunction(new Long(new Date().getTime()));
    }

    /**
     * addAdapter operation
     */
    public void addAdapter(Adapter new_adapter) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "addAdapter(Adapter)");

        if (new_adapter == null) {
            if (function.isTracing(classOf.Error)) {
                String str = "Error: Input Adapter is null. Skipping";
                function.print(str);
            }
            function.exit();
            return;
        }

        if (function.isTracing(classOf.Detail)) {
            String str = ((Object) this).getClass().getName() + " " + instanceID + " adding " + ((Object) new_adapter).getClass().getName() + " " + new_adapter.adapterID;
            function.print(str);
        }

        if (adapterList == null) {
            adapterList = new PBasedList();
        }

        // Membership is by identity, so an equal but distinct Adapter object is still added.
        if (!adapterList.contains(new_adapter, new IdenticalTo())) {

            // The Adapter is added only if it is bound to the same CNPAppContext as this Context
            if (function.isTracing(classOf.Detail)) {
                String str = "Adding new Adapter " + new_adapter.adapterID + " to AdapterList";
                function.print(str);
            }

            CNPAppContext adapterApp_context = new_adapter.getAppContext();
            // An Adapter with no CNPAppContext is never added, whatever the state of this Context;
            // the call then only traces.
            if (adapterApp_context == null) {
                if (function.isTracing(classOf.Detail)) {
                    function.print("Adapter " + new_adapter.adapterID + " not added to Context " + instanceID + " because Adapter not bound to CNP Window");
                }
            } else {
                String adapterWindow = adapterApp_context.getWindowName();
                // Compared by identity: two CNPAppContext objects for the same window name do not
                // match.
                if (adapterApp_context != appContext) {
                    if (function.isTracing(classOf.Detail)) {
                        function.print("Adapter " + new_adapter.adapterID + " CNP Window Name " + adapterWindow + " mismatch with");
                        if (appContext == null) {
                            function.print("Context " + instanceID + " not bound to CNPAppContext");
                        } else {
                            function.print("Context " + instanceID + " CNP Window Name " + appContext.getWindowName());
                        }
                    }
                } else {
                    adapterList.add(new_adapter);

                    if (adapterDispatcher != null) {
                        // Lifecycle listeners hear only about Adapters that were actually added.
                        adapterDispatcher.adapterCreated(new AdapterEvent(this, new_adapter));
                    }
                }
            }
        } else {
            if (function.isTracing(classOf.Detail)) {
                String str = "Adapter " + new_adapter.adapterID + " already exists in AdapterList";
                function.print(str);
            }

        }

        function.exit();
    }



    /**
     * removeAdapter operation
     */
    public void removeAdapter(Adapter new_adapter) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "removeAdapter(Adapter)");

        if (adapterList != null) {
            // The destroyed event is sent whether or not the Adapter was in the list.
            adapterList.remove(new_adapter);

            if (adapterDispatcher != null) {
                adapterDispatcher.adapterDestroyed(new AdapterEvent(this, new_adapter));
            }

            // Check if this was the last Adapter of
            // this Context, if so, we cleanup.
            if (adapterList.size() == 0) {
                // Removing the last Adapter cleans up the whole Context: the timer stops,
                // listeners are dropped, requests are cleaned up and the Context leaves its
                // ContextGroup.
                cleanup();
            }
        }

        function.exit();
    } // removeAdapter operation

    /**
     * Saves the active Adapter list to the "-1026" property.
     */
    protected void saveActiveAdapterList() {
        Function function = null;
        function =
                unit.entry(entryOf.Private, "saveActiveAdapterList()");

        if (adapterList != null && adapterList.size() != 0) {
            PBasedList adapters = new PBasedList();
            Adapter adapter = null;
            Enumeration enumer = adapterList.elements();
            PBased stateDef = null;
            while (enumer.hasMoreElements()) {
                adapter = (Adapter) enumer.nextElement();

                // Ensure that the adapter state is representative of the
                // adapter component before saving.
                adapter.updateStateFromComponent();

                // Adapters without properties are left out of the saved list.
                stateDef = adapter.getProperties();
                if (stateDef != null) {
                    adapters.add(stateDef);
                }
            }
            // An empty Adapter list removes -1026 instead of storing an empty list, so
            // initActiveAdapterList then builds no Adapters.
            putProperty("-1026", adapters);
        } else {
            // If no Adapters are in the list, do not create
            // a new empty list property.
            removeProperty("-1026");
        }
        function.exit();
    } // saveActiveAdapterList

    /**
     * Initialize the active AdapterList
     */
    protected void initActiveAdapterList() {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "initActiveAdapterList()");
        Adapter adapter = null;
        if (function.isTracing(classOf.Detail)) {
            function.print("Context " + instanceID + " initializing Adapters");
        }


        // Get definition for adapters.
        PBasedList adapterDefs =
                (PBasedList) getProperty("-1026");
        if (adapterDefs == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Context " + instanceID + " PresentationDefinition list is null");
            }
        } else {
            Enumeration adapters = adapterDefs.elements();
            if (adapters != null) {
                MutablePBased adapterDef = null;
                MutablePBased propList = null;
                while (adapters.hasMoreElements()) {
                    adapterDef =
                            (MutablePBased) adapters.nextElement();
                    String wind_name = null;
                    try {
                        if (appContext != null) {

                            wind_name = appContext.getWindowName();
                            propList = (MutablePBased) adapterDef.getProperty("-1029");
                            if (propList == null) {
                                propList = new PropertySet();
                                adapterDef.putProperty("-1029", propList);
                            }
                            // The window name goes into the -1029 property set of each definition
                            // before ObjectFactory builds the Adapter. Without an app context this
                            // step is skipped and propList stays null.
                            propList.putProperty("-20002", wind_name);
                        }
                        try {
                            adapter = (Adapter) ObjectFactory.make(adapterDef);
                        } catch (Exception e) {
                            // Fall back to a BrowserAdapter showing the load error page
                            adapterDef.putProperty("-1021", "candle.fw.pres.adapters.BrowserAdapter");
                            adapterDef.putProperty("-1021A", "kfw.BrowserAdapter");

                            if (propList != null) {
                                propList.putProperty("-5300", HelpManager.idToURL("kfw.view.load.error"));
                            }
                            // If this second attempt fails, the outer catch handles it and the
                            // definition is skipped.
                            adapter = (Adapter) ObjectFactory.make(adapterDef);
                        }
                        // The Adapter gets its Context before addAdapter. It is filled from its
                        // state only afterwards, and its component listeners are registered last.
                        adapter.setContext(this);
                        addAdapter(adapter);
                        adapter.updateComponentFromState();
                        adapter.registerComponentListeners();

                    } catch (Exception e) {
                        if (function.isTracing(classOf.Error)) {
                            function.print("EXCEPTION: --> " + e.toString());
                            function.print("AdapterDef:    " + adapterDef.toString());
                        }

                        // The failed Adapter will not vote, so the activation count would stay
                        // below the expected count. Vote on its behalf.
                        if (CNPClientMgr.isWorkspaceSwitchInProgress(getAppContext())) {
                            voteContextRealized(adapter);
                        }

                    }
                } // while

                // The definitions are used once: the list is emptied after the Adapters are built,
                // and saveActiveAdapterList later writes a fresh list from the live Adapters.
                adapterDefs.clear();
            }
        }
        function.exit();
    } // initActiveAdapterList operation

    /**
     * makeModelRequest operation
     */
    public PBasedRequest makeModelRequest() throws InvalidObjException {
        return createModelRequest();
    } // makeModelRequest operation

    /**
     * Creates the model request from the definition object on
     * the Context.
     *
     * @return the created request, or null if there is no definition or it failed.
     * @throws InvalidObjException if the object definition is invalid
     */
    protected PBasedRequest createModelRequest() throws InvalidObjException {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "createModelRequest()");

        PBasedRequest request = null;
        Object requestDef = null;

        try {
            requestDef = getProperty("-2000");
            if (requestDef != null) {
                // Handle a special case; an empty String may be used
                // for an initial model request so that the Context
                // has a blank request.
                if (requestDef instanceof String &&
                        ((String) requestDef).length() == 0) {
                    // An empty String in -2000 yields a blank request with no definition behind
                    // it.
                    request = new PBasedRequest();
                } else {
                    request =
                            (PBasedRequest) ObjectFactory.make((MutablePBased) requestDef);
                    if (request == null) {
                        if (function.isTracing(classOf.Detail)) {
                            function.print("Null request generated by ObjectFactory for Context " + instanceID);
                        }
                    }
                }
            } else {
                if (function.isTracing(classOf.Detail)) {
                    function.print("Null requestDef for Context " + instanceID);
                }
            }

        } catch (Exception e) {
            // Any failure is traced and null is returned, so initialize then continues without a
            // request.
            if (function.isTracing(classOf.Error)) {
                function.print("EXCEPTION: " + e.toString());
                if (requestDef != null) {
                    function.print("RequestDef: " + requestDef.toString());
                }
            }
        }
        return (PBasedRequest) function.exitFunction(request);
    }

    /**
     * Notification that the availability of a model object changed.
     * Not implemented by this class; only traces the call.
     */
    public void setModelObjectAvailability(
            PBasedModel object,
            boolean availability,
            int state) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "setModelObjectAvailability()");

        if (function.isTracing(classOf.Detail)) {
            function.print("Method not implemented by " + ((Object) this).getClass().getName());
        }

        function.exit();
    }

    /**
     * Notification that the state of a model object changed.
     * Not implemented by this class; only traces the call.
     */
    public void setModelObjectState(
            PBasedModel object,
            MappedEvent measurement,
            int loadState,
            int eventState,
            int objectState,
            int definitionState,
            int flag) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "setModelObjectState()");

        if (function.isTracing(classOf.Detail)) {
            function.print("Method not implemented by " + ((Object) this).getClass().getName());
        }

        function.exit();

    } // setModelObjectState operation

    /**
     * Notification that the topology of the model changed.
     * Not implemented by this class; only traces the call.
     */
    public void setModelObjectTopologyChange(
            PBasedModel parent_object,
            PBasedModel object_added,
            boolean isTopologyChanging,
            String viewID,
            String hostWindow,
            String objectID) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "setModelObjectTopologyChange()");
        if (function.isTracing(classOf.Detail)) {
            function.print("Method not implemented by " + ((Object) this).getClass().getName());
        }
        function.exit();
    } // setModelObjectTopologyChange operation


    /**
     * Repaints the components of all Adapters on the event dispatch thread.
     */
    public void repaintAdapters() {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "repaintAdapters()");
        // The Runnable enumerates the Adapters when it runs on the event dispatch thread. At that
        // point the Adapter list must exist and every Adapter must be a PresentationAdapter.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Enumeration enump = getAdapters();
                     enump.hasMoreElements(); ) {
                    ((PresentationAdapter) enump.nextElement()).repaintComponent();
                }
            }
        });
        function.exit();
    } // repaintAdapters operation


    /**
     * Not implemented by this class; only traces the call.
     *
     * @param enabled
     * @param highBit
     */
    protected void enableAdapterRefresh(boolean enabled, int highBit) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "enableAdapterRefresh()");

        if (function.isTracing(classOf.Detail)) {
            function.print("Method not implemented by " + ((Object) this).getClass().getName());
        }

        function.exit();
    } // enableAdapterRefresh operation

    /**
     * Returns the lock for synchronization on update of the Model.
     * Not implemented by this class.
     *
     * @return null.
     */
    public Object getContextLock() {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "getContextLock()");

        if (function.isTracing(classOf.Detail)) {
            function.print("Method not implemented by " + ((Object) this).getClass().getName());
        }

        return function.exitFunction(null);
    } // getContextLock operation

    /**
     * Resolves the substitutable properties of the request and of its
     * "-2006" model definition using the PropertyContextPool, and adds the
     * constraints listed in the "-1027" property from the pool.
     *
     * @param request  the PBasedRequest to resolve.
     * @param ctxPool  the PropertyContextPool to resolve from.
     * @return the resolved request.
     */
    protected PBasedRequest resolveModelRequest(
            PBasedRequest request,
            PropertyContextPool ctxPool) {
        Function function = null;
        function = unit.entry(entryOf.Private, "resolveModelRequest(PBasedRequest,PropertyContextPool)");

        // ctxPool must be non-null whenever request is, since the pool is locked below.
        if (request != null) {
            // The pool may be shared, so it must be synchronized.
            synchronized (ctxPool) {
                PropertyContextPool.PropertyContext old_context = new PropertyContextPool.PropertyContext(this);
                // Push and pop happen inside the same lock, so code that also locks the pool never
                // sees this Context's frame.
                ctxPool.pushContext(old_context);
                // When the pool does not keep symbols, this Context is also added as the
                // SYMBOL_PROPERTIES context.
                if (!ctxPool.getTepKeepSymbols()) {
                    if (function.isTracing(classOf.Detail)) {
                        function.print("Copying the Context with the link symbols into a variable of the PropertyContextPool");
                    }
                    PropertyContextPool.PropertyContext symContext = new PropertyContextPool.PropertyContext("SYMBOL_PROPERTIES", this);
                    ctxPool.addSymbolPropertyContext(symContext);
                }

                // Resolve any request properties.
                PropertyElement pele = null;
                Object prop_key = null;
                Object prop_value = null;
                for (Enumeration pele_list = request.getProperties().propertyElements();
                     pele_list.hasMoreElements(); ) {
                    pele = (PropertyElement) pele_list.nextElement();
                    prop_key = pele.getValue();
                    if (PropertyContextPool.isSubstitutableProperty(prop_key)) {
                        // A variable that cannot be resolved is ignored.
                        try {
                            prop_value = ctxPool.evaluate((String) prop_key);
                            // A value that resolves to null, or whose evaluation throws, keeps its
                            // symbolic form.
                            if (prop_value != null) {
                                pele.setValue(prop_value);
                            }
                        } catch (Exception e) {
                        }
                    }
                } // while

                // The constraint properties of the request are listed
                // in the property -1027.
                Array constraintPropSet = (Array)
                        request.getProperty("-1027");

                if (constraintPropSet != null) {
                    PBased currentConstraints =
                            (PBased) request.getProperty("-2006");
                    // Constraints named in -1027 are removed before fresh values are added, but
                    // only when -2006 holds at least one entry. Names the pool cannot supply then
                    // end up with no constraint.
                    if (currentConstraints != null &&
                            currentConstraints.propertyCount() > 0) {
                        Enumeration eclass =
                                constraintPropSet.elements();
                        for (; eclass.hasMoreElements(); ) {
                            request.removeConstraint((String) eclass.nextElement());
                        }
                    }
                    // Create a temporary set of constraints and add to the
                    // request if not null or empty.
                    PBased constraints =
                            createModelRequestConstraints(constraintPropSet, ctxPool);
                    // Nothing is added when no named property has a value in the pool.
                    if (constraints != null && constraints.propertyCount() > 0) {
                        request.addConstraints(constraints);
                    }
                }

                // Enumerate and replace any variables in the
                // model definition of the request.
                PBased model_def = (PBased) request.getProperty("-2006");
                if (model_def != null) {
                    Enumeration props = model_def.propertyElements();
                    PropertyElement prop = null;
                    Object ctx_prop_value = null;
                    for (; props.hasMoreElements(); ) {
                        prop = (PropertyElement) props.nextElement();
                        prop_key = prop.getValue();
                        if (PropertyContextPool.isSubstitutableProperty(prop_key)) {
                            try {
                                ctx_prop_value =
                                        ctxPool.evaluate((String) prop_key);
                                if (ctx_prop_value != null) {
                                    prop.setValue(ctx_prop_value);
                                }
                                // the case where value is not resolved is fine
                            } catch (Exception ignore) {
                            }
                        }
                    } // while
                }

                ctxPool.popContext(); //remove the context pushed above

            } // synchronized Context
        }
        return (PBasedRequest) function.exitFunction(request);
    } // resolveModelRequest operation

    /**
     * Creates constraints from the PropertyContextPool for the given
     * list of property names.  Properties without a value in the pool
     * are skipped.
     *
     * @param constraintProps the Array of Context Property names.
     * @param ctx             the Context pool to resolve from.
     * @return the constraints, or null if none.
     */
    protected PBased createModelRequestConstraints(
            Array constraintProps,
            PropertyContextPool ctx) {
        Function function = null;

        function =
                unit.entry(entryOf.Private, "createModelRequestConstraints(Array,PropertyContextPool)");

        PropertySet constraints = null;
        // Returns null, not an empty set, for a null or empty name list or when nothing is found.
        if (constraintProps != null && constraintProps.size() > 0) {
            Enumeration constraint = constraintProps.elements();
            String prop_name = null;
            Object prop_obj = null;
            for (; constraint.hasMoreElements(); ) {
                // For each constraint property name, check
                // if a variable with the same name exists in the Context.
                // If so, add this to the model request constraints.
                prop_name = (String) constraint.nextElement();
                // Example: names [a, b], with a set in the pool to a symbolic link that resolves
                // to 5 and b absent, give the constraint set {a=5}. If evaluation throws, the
                // unresolved link itself is stored.
                if ((prop_obj = ctx.getProperty(prop_name)) != null) {
                    // Only try to resolve if the property is a symbolic link.
                    if (PropertyContextPool.isSubstitutableProperty(prop_obj)) {
                        try {
                            prop_obj = ctx.evaluate((String) prop_obj);
                        } catch (Exception ignore) {
                        }
                    }
                    if (prop_obj != null) {
                        if (constraints == null) {
                            constraints = new PropertySet();
                        }
                        constraints.putProperty(prop_name, prop_obj);
                    }
                }
            } // while
        }
        return (PBased) function.exitFunction(constraints);
    }

    /**
     * requestHasDataForward operation
     */
    public boolean requestHasDataForward() {
        PBasedRequest request = getModelRequest();
        boolean has_forward_data = false;
        if (request != null) {
            has_forward_data = request.hasDataForward();
        }
        return has_forward_data;
    } // requestHasDataForward operation

    /**
     * requestHasDataBackward operation
     */
    public boolean requestHasDataBackward() {
        boolean has_backward_data = false;
        PBasedRequest request = getModelRequest();
        if (request != null) {
            has_backward_data = request.hasDataBackward();
        }
        return has_backward_data;
    } // requestHasDataBackward operation

    /**
     * requestTotalPages operation
     */
    public int requestTotalPages() {
        // -1 means there is no request.
        int total_pages = -1;
        PBasedRequest request = getModelRequest();
        if (request != null) {
            total_pages = request.getTotalPages();
        }
        return total_pages;
    } // requestTotalPages operation

    /**
     * Generates a value for the given property of the Adapter which is unique
     * among the Adapters of the same type in this Context.
     */
    protected String generateNewAdapterNameOrID(Adapter new_adapter, String propertyName) {
        Function function = null;
        function =
                unit.entry(entryOf.Private, "generateNewAdapterNameOrID(Adapter,String)");

        String new_adapter_name = null;
        String adapter_name = null;

        // use the explicit adapter name if set, otherwise use the type.
        adapter_name = (String) new_adapter.getProperty(propertyName);

        String nameSuffix = null;
        int lastDot = -1;

        // Without an explicit value, the type's resource text is used, or the raw -1021 type when
        // the type is not in AdapterTypeTable.
        if (adapter_name == null) { // if the property is unset, then use the text of the adapter type,
            // or the type itself
            AdapterType adapter_type =
                    AdapterTypeTable.getAdapterType(
                            (String) new_adapter.getProperty("-1021"));

            if (adapter_type != null) {
                adapter_name = adapter_type.getResourceGroup().getText();
            } else {
                adapter_name =
                        (String) new_adapter.getProperty("-1021");
            }
        } else { // see if the adapter name contains a numeric suffix.
            lastDot = adapter_name.lastIndexOf(".");
            if (lastDot != -1) { // if there is no dot, there is no way we can have a suffix
                nameSuffix = adapter_name.substring(lastDot + 1, adapter_name.length());
                try {
                    // Only a numeric last segment is cut: "Chart.3" becomes "Chart", while
                    // "my.view" and "name." stay as they are.
                    new Integer(nameSuffix); // this means the last substring is a valid number

                    // the numeric suffix is chopped so that names become name.1, name.2 and not name.1.1
                    new_adapter_name = adapter_name.substring(0, lastDot);
                    adapter_name = new_adapter_name;
                } catch (Exception e) { // we cannot have a suffix, so adapter_name will be left unchanged
                }
            }
        }

        // With neither a value nor a type, null is returned.
        if (adapter_name != null) {
            new_adapter_name = new String(adapter_name);

            if (adapterList != null) {
                // search for Adapter.
                Adapter adapter = new_adapter;
                PropertySet pSet = new PropertySet();
                pSet.putProperty("-1021", new_adapter.getProperty("-1021")); // we want to use the same type as a matcher

                // Increment the index until the name is unique
                // among the Adapters of the same type.
                int index = 0;
                // Example: Adapters of the same type are named "Table" and "Table.1". A new
                // Adapter named "Table.1" is cut back to "Table", tries "Table" and "Table.1", and
                // ends as "Table.2". Only Adapters of the same -1021 type are compared.
                while (adapter != null) {
                    pSet.putProperty(propertyName, new_adapter_name);
                    adapter = (Adapter) adapterList.findFirst(pSet);

                    if (adapter != null) {
                        index++;
                        new_adapter_name = new String(adapter_name + "." + new Integer(index));
                    }
                }
            }
        }

        if (function.isTracing(classOf.Detail)) {
            String str = "New Adapter Name: " + new_adapter_name;
            function.print(str);
        }

        return (String) function.exitFunction(new_adapter_name);
    } // generateNewAdapterNameOrID operation

    /**
     * This method is called when the server availability changes
     */
    protected void handleServerAvailability(boolean available) {
        // Server is not available. Reset the model request.
        if (!available) {
            // Only unavailability acts: the current request is reset, or the historical one in
            // historical mode. A server coming back does nothing here.
            PBasedRequest request = getModelRequest();
            if (request != null) {
                request.reset();
            }
        }
    }

    /**
     * Sets the busy state on the layout component of the first Adapter, propagating it up.
     *
     * @param busyFlag Flag denoting state to be set on components
     */
    void setUIBusy(boolean busyFlag) {
        // Always propagates to the parent layers.
        setUIBusy(busyFlag, true);
    }

    /**
     * Sets the busy state on the layout component of the first Adapter.
     *
     * @param busyFlag     Flag denoting state to be set on components
     * @param propagateUp  Flag denoting whether the state should also be set on the parent layers
     */
    void setUIBusy(boolean busyFlag, boolean propagateUp) {
        // Only the first Adapter's layout component is marked, and it must be a
        // java.awt.Component. With no Adapters nothing happens.
        if ((adapterList != null) && (adapterList.size() > 0)) { // if there are any adapters defined, we use the first one
            UIFeedbackMgr.setBackgroundBusy((Component) ((Adapter) adapterList.front()).getLayoutComponent(), busyFlag, true, propagateUp);
        }
    }

    /**
     * This method is called by the CNPAppContextMgr when binding a CNP Applet with a Context
     *
     * @return true if the binding went OK
     * @see CNPAppContextMgr
     */
    public boolean bindAppContext(CNPAppContext app_context) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "bindAppContext()");

        // app_context must be non-null. Any previous app context is replaced without being
        // detached.
        appContext = app_context;

        String appWin = appContext.getWindowName();

        if (function.isTracing(classOf.Detail)) {
            function.print("Context " + instanceID + " bound to CNP Applet: " + appContext.getAppletID() + " CNP Window Name: " + appWin);
        }

        return function.exitFunction(true);
    }

    /**
     * This method is called by the CNPAppContextMgr when detaching a CNP App Context from this Context
     *
     * @return true if success
     * @see CNPAppContextMgr
     */
    public boolean detachAppContext(CNPAppContext app_context) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "detachAppContext()");

        boolean appContexDetached = true;

        // Detaches only the object that is bound. Any other app context leaves the binding in
        // place and returns false.
        if (app_context == appContext) {
            appContext = null;

            if (function.isTracing(classOf.Detail)) {
                function.print("Context " + instanceID + " detached from CNP Applet: " + app_context.getAppletID());
            }
        } else {
            if (function.isTracing(classOf.Error)) {
                function.print("Request to detach CNPAppContext not matching Context " + instanceID + " CNPAppContext");
            }

            appContexDetached = false;
        }

        return function.exitFunction(appContexDetached);
    }

    /**
     * This method is called so that a Context can update its corresponding CNPAppContext.
     * Nothing is done for Context.
     *
     * @return true
     * @see CNPAppContextMgr
     */
    public boolean updateAppContext(CNPAppContext app_context) {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "updateAppContext()");

        // Nothing is needed to be done for Context

        if (function.isTracing(classOf.Detail)) {
            function.print("Context " + instanceID + " requires no action");
        }

        return function.exitFunction(true);
    }

    /**
     * This method returns the CNPAppContext of this Context, which is
     * used to obtain the Navigator.
     *
     * @return the object's CNPAppContext
     */
    public CNPAppContext getAppContext() {
        Function function = null;
        function =
                unit.entry(entryOf.Public, "getAppContext()");

        if (function.isTracing(classOf.Detail)) {
            if (appContext == null) {
                function.print("CNPAppContext for Context " + instanceID + " is null");
            } else {
                function.print("Returning Context " + instanceID + " CNPAppContext for CNP Applet: " + appContext.getAppletID());
            }
        }
        return (CNPAppContext) function.exitFunction(appContext);
    }


    /**
     * Adds a system state listener for server availability events.
     */
    private void addSystemListener() {
        // Registered at most once per Context. cleanup removes it and sets it to null, so it can
        // be registered again.
        if (systemStateListener == null) {
            systemStateListener = new SystemStateHandler();
            SystemStateMgr.addStateListener(systemStateListener,
                    new UnaryPredicate() {
                        // Only events whose -15030 value equals "-902" reach the handler.
                        public boolean execute(Object state) {
                            String type =
                                    (String) ((PBasedEvent) state).getProperty(
                                            "-15030");
                            if (type != null &&
                                    type.equals(
                                            "-902")) {
                                return true;
                            }
                            return false;
                        }
                    });

        }
    }

    /**
     * Copies the given Context, including the reference to its model.
     * A deep clone of the requests may be performed so that the constraints
     * from the Context are not automatically inherited by the requests for
     * the copied Context.
     *
     * @param context   the Context to copy.
     * @param deepClone true to clone the requests deeply.
     */
    protected void copy(Context context, boolean deepClone) {
        Function function = null;
        function =
                unit.entry(entryOf.Restricted, "copy(Context,boolean)");

        if (context == null) {
            throw new IllegalArgumentException();
        }

        // Each copy draws a new instance ID here.
        super.copy(context, deepClone);

        // set a counter so that we we can keep track internally of the number of instances created
        instanceID = ++instanceCounterGlobal;

        // Gives the copy its own Context_ value under -1020, built like the names the other
        // constructors use.
        putProperty("-1020",
                "Context_" + uniqueSuffix());

        // We set the ContextGroup first.  This call takes care of automatically adding
        // the current Context to the list of Context contained in the ContextGroup.
        setContextGroup(context.getContextGroup());

        // Requests are cloned, not shared; deepClone chooses cloneDeep over cloneShallow.
        if (context.modelRequest != null) {
            try {
                if (deepClone) {
                    modelRequest = (PBasedRequest) context.modelRequest.cloneDeep();
                } else {
                    modelRequest = (PBasedRequest) context.modelRequest.cloneShallow();
                }
            } catch (Exception e) {
                if (function.isTracing(classOf.Error)) {
                    function.print("ERROR: Copy of model request unsuccessful, clone" +
                            (deepClone ? "Deep()" : "Shallow()") + " failed");
                    function.print("ERROR: Context being cloned: " + context.toString());
                }
                throw new FailedOperationException();
            }
        }

        if (context.historicalRequest != null) {
            try {
                if (deepClone) {
                    historicalRequest = (PBasedRequest) context.historicalRequest.cloneDeep();
                } else {
                    historicalRequest = (PBasedRequest) context.historicalRequest.cloneShallow();
                }
            } catch (Exception e) {
                if (function.isTracing(classOf.Error)) {
                    function.print("ERROR: Copy of historical request unsuccessful, clone" +
                            (deepClone ? "Deep()" : "Shallow()") + " failed");
                    function.print("ERROR: Context being cloned: " + context.toString());
                }
                throw new FailedOperationException();
            }
        }

        // The model and the CNPAppContext are shared by reference with the source, and no
        // bindObject call is made for the copy.
        model = context.model;

        // Add the app context if any
        appContext = context.appContext;

        // Each copy registers its own system state listener; cleanup removes it.
        addSystemListener();
        function.exit();
    } // copy operation

    // attributes declaration  --------------------------------------------

    /**
     * Variable that keeps track of the number of activation votes received so far
     */

    private transient int realizedCurrentVotes = 0;

    /**
     * Variable that keeps track of the number of Adapters that must notify an activate before this Context is ready
     */
    private transient int realizedExpectedVotes = 0;

    /**
     * Created by setExpectedVotesForRealization. While it is null, Adapter votes are ignored.
     */
    private transient PBasedList votedRealizedAdapterList = null;

    private transient PBasedModel.Listener systemStateListener;

    /**
     * A listener class used to listen to FW state and in particular,
     * the Server Availability property.
     */
    private class SystemStateHandler implements PBasedModel.Listener {
        public void propertyAdded(PBasedEvent event) {
        }

        public void propertyRemoved(PBasedEvent event) {
        }

        public void propertyChanged(PBasedEvent event) {
            // Use a thread so that we don't hang the event despatcher
            // in a sleep!!!

            final Context self = Context.this;
            // One short-lived thread per change event, so propertyChanged returns at once.
            new Thread() {
                public void run() {
                    // Wait a second before checking the server availability
                    try {
                        // Waits 1000 ms before availability is read; an interrupt only shortens
                        // the wait.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException interruptEx) {
                    }
                    try {
                        // Exceptions are dropped, so a failing check ends quietly on this thread.
                        self.handleServerAvailability(
                                SystemStateMgr.isServerAvailable());
                    }
                    // tolerate all failures
                    catch (Exception e) {
                    }
                }
            }.start();
        }
    }
}
