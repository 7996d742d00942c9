package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.Operation;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertyContextPool;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.Timer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The Contexts of a workspace (or of the Navigator). The group makes the
 * Contexts from their definitions, restores their models, counts the
 * requests outstanding, collects the votes of its Contexts during a
 * workspace switch (and votes itself to the workspace when all have voted),
 * runs the auto refresh timer and tells its AdapterLifecycleListeners of the
 * Adapters of all its Contexts. It lists the queries of the workspace's query
 * editor (QueryListProvider).
 */
public class ContextGroup
        extends PBasedModel
        implements AppContextBindable, AdapterLifecycleNotifier, QueryListProvider {

    public static final String copyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("ContextGroup", "candle.fw.pres", "1.1");

    private static int instanceCounterGlobal = 0;

    public transient int instanceID;

    private transient CNPAppContext appContext;
    private transient Workspace workspace;
    private transient Vector contexts = new Vector();
    private transient AdapterDispatcher adapterDispatcher = new AdapterDispatcher();
    private transient int pendingRequests;
    private transient int expectedVotes;
    private transient Vector votedContexts = new Vector();
    private transient boolean realized = true;
    private transient boolean refreshNeedsVotes;
    private transient long refreshTimer;

    public ContextGroup(CNPAppContext app_context) {
        this(app_context, null);
    }

    public ContextGroup(CNPAppContext app_context, Workspace workspace) {
        super("ContextGroup", "candle.fw.pres.ContextGroup");
        instanceID = nextInstanceID();
        this.workspace = workspace;
        if (app_context != null) {
            app_context.bindObject(this);
        }
    }

    private static synchronized int nextInstanceID() {
        return ++instanceCounterGlobal;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    // Contexts -----------------------------------------------------------

    /**
     * Makes the Contexts from their definitions (which name the class of
     * each in "-1021") and adds them to the group.
     */
    public void createContexts(Sequence definitions) {
        Function function = unit.entry(entryOf.Public, "createContexts(Sequence)");
        for (Enumeration e = definitions.elements(); e.hasMoreElements(); ) {
            MutablePBased definition = (MutablePBased) e.nextElement();
            try {
                Context context = (Context) ObjectFactory.make(definition);
                context.setContextGroup(this);
            } catch (Exception ex) {
                if (function.isTracing(classOf.Error)) {
                    function.print("EXCEPTION: Context not made: " + ex + " for " + definition);
                }
            }
        }
        function.exit();
    }

    /**
     * Adds the Context; the listeners of the group are told of the Adapters
     * it has and will have.
     */
    public void addContext(Context context) {
        synchronized (contexts) {
            if (context == null || indexOf(contexts, context) >= 0) {
                return;
            }
            contexts.addElement(context);
        }
        context.addAdapterLifecycleListener(adapterDispatcher);
        for (Enumeration e = adaptersOf(context); e.hasMoreElements(); ) {
            adapterDispatcher.adapterCreated(new AdapterEvent(context, (Adapter) e.nextElement()));
        }
    }

    /** The place of the context in the list, by identity: Contexts made in the same millisecond have equal ids. */
    private static int indexOf(Vector list, Context context) {
        for (int i = 0; i < list.size(); i++) {
            if (list.elementAt(i) == context) {
                return i;
            }
        }
        return -1;
    }

    public void removeContext(Context context) {
        boolean removed;
        synchronized (contexts) {
            int index = indexOf(contexts, context);
            removed = index >= 0;
            if (removed) {
                contexts.removeElementAt(index);
            }
        }
        if (removed) {
            context.removeAdapterLifecycleListener(adapterDispatcher);
        }
    }

    public Enumeration contexts() {
        return snapshot().elements();
    }

    private Vector snapshot() {
        synchronized (contexts) {
            return (Vector) contexts.clone();
        }
    }

    /** Returns the Context with the given "-1020", or null. */
    public Context getContext(String id) {
        for (Enumeration e = contexts(); e.hasMoreElements(); ) {
            Context context = (Context) e.nextElement();
            if (id != null && id.equals(context.getProperty("-1020"))) {
                return context;
            }
        }
        return null;
    }

    /** Returns the definitions of the Contexts, with the state of their Adapters. */
    public Sequence saveContexts() {
        Array definitions = new Array();
        for (Enumeration e = contexts(); e.hasMoreElements(); ) {
            definitions.add(((Context) e.nextElement()).saveContext());
        }
        return definitions;
    }

    private static Enumeration adaptersOf(Context context) {
        Enumeration adapters = context.getAdapterListSize() > 0 ? context.getAdapters() : null;
        return adapters != null ? adapters : new Vector().elements();
    }

    /** Returns the Adapters of the Contexts whose "-1021" names the class, or all for null. */
    public Enumeration findAdapters(String className) {
        Vector found = new Vector();
        for (Enumeration c = contexts(); c.hasMoreElements(); ) {
            for (Enumeration e = adaptersOf((Context) c.nextElement()); e.hasMoreElements(); ) {
                Adapter adapter = (Adapter) e.nextElement();
                if (className == null || className.equals(adapter.getProperty("-1021"))) {
                    found.addElement(adapter);
                }
            }
        }
        return found.elements();
    }

    public Enumeration findAllAdapters() {
        return findAdapters(null);
    }

    /** Returns the number of Adapters of the workspace whose type allows an affinity filter ("-4011"). */
    public static int getAffinityFilterEligibleAdapterCount(Workspace workspace) {
        ContextGroup group = workspace == null ? null : workspace.getContextGroup();
        int count = 0;
        for (Enumeration e = group == null ? null : group.findAllAdapters(); e != null && e.hasMoreElements(); ) {
            AdapterType type = ((Adapter) e.nextElement()).getAdapterType();
            if (type != null && Boolean.TRUE.equals(type.getProperty("-4011"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the applications whose queries the workspace may use: all of
     * them if showAll, else those of the Navigator item it presents ("-1032").
     */
    public static Affinity getQueryAppList(Workspace workspace, boolean showAll) {
        Navigator navigator = workspace == null ? null : workspace.getNavigator();
        PBased item = navigator == null ? null : navigator.getSelectedModel();
        Object affinity = item == null ? null : item.getProperty("-1032");
        if (!showAll && affinity instanceof String) {
            try {
                return new Affinity((String) affinity);
            } catch (Exception e) {
                // fall back to all applications
            }
        }
        return Affinity.globalAffinity();
    }

    // Adapters -----------------------------------------------------------

    public void addAdapterLifecycleListener(AdapterLifecycleListener listener) {
        adapterDispatcher.addListener(listener);
    }

    public void removeAdapterLifecycleListener(AdapterLifecycleListener listener) {
        adapterDispatcher.removeListener(listener);
    }

    /**
     * Presents the current model in every Adapter; the Adapters of Contexts
     * without a model request are activated now (the others are when their
     * model arrives).
     */
    public void refreshAndActivateAdapters() {
        for (Enumeration c = contexts(); c.hasMoreElements(); ) {
            Context context = (Context) c.nextElement();
            boolean requested = hasRequest(context);
            for (Enumeration e = adaptersOf(context); e.hasMoreElements(); ) {
                Adapter adapter = (Adapter) e.nextElement();
                if (requested) {
                    adapter.updateComponentFromModel();
                } else {
                    adapter.votedRefreshAndActivate();
                }
            }
        }
    }

    public void deactivateAdapters() {
        for (Enumeration e = findAllAdapters(); e.hasMoreElements(); ) {
            ((Adapter) e.nextElement()).deactivate();
        }
    }

    // Models and requests --------------------------------------------------

    private static boolean hasRequest(Context context) {
        PBasedRequest request = context.getModelRequest();
        return request != null && request.getOperation() != -1;
    }

    /** Restores the models of the Contexts of the workspace definition, resolved with the pool. */
    public void restoreModels(PBased workspaceDef, PropertyContextPool pool, int execute_mode) {
        restoreModels(pool, execute_mode);
    }

    /**
     * Restores the model of each Context that has a request, resolving the
     * request with the pool when there is one; each counts as an expected
     * request until its operation ends.
     */
    public void restoreModels(PropertyContextPool pool, int execute_mode) {
        Function function = unit.entry(entryOf.Public, "restoreModels(PropertyContextPool,int)");
        for (Enumeration c = contexts(); c.hasMoreElements(); ) {
            Context context = (Context) c.nextElement();
            if (!hasRequest(context)) {
                continue;
            }
            incrementRequestCount();
            try {
                if (pool != null) {
                    context.restoreModel(pool, execute_mode);
                } else {
                    context.restoreModel(execute_mode);
                }
            } catch (RuntimeException e) {
                requestEnded();
                if (function.isTracing(classOf.Error)) {
                    function.print("EXCEPTION: restoring model of Context " + context.instanceID + ": " + e);
                }
            }
        }
        function.exit();
    }

    public synchronized void incrementRequestCount() {
        pendingRequests++;
    }

    private synchronized void requestEnded() {
        if (pendingRequests > 0) {
            pendingRequests--;
        }
    }

    /** Returns true when no request of the Contexts is outstanding. */
    public synchronized boolean isExpectedRequestsComplete() {
        return pendingRequests == 0;
    }

    public void operationCompleted(Operation operation) {
        requestEnded();
    }

    public void operationCanceled(Operation operation) {
        requestEnded();
    }

    public void operationFailed(Operation operation) {
        requestEnded();
    }

    public void resetAllRequests() {
        for (Enumeration c = contexts(); c.hasMoreElements(); ) {
            ((Context) c.nextElement()).reset();
        }
    }

    public void cancelAllRequests() {
        for (Enumeration c = contexts(); c.hasMoreElements(); ) {
            ((Context) c.nextElement()).cancelRequest();
        }
        synchronized (this) {
            pendingRequests = 0;
        }
    }

    // Workspace switch votes -----------------------------------------------

    /**
     * Starts counting the votes of a workspace switch: each Context that has
     * Adapters expects their votes, and the group expects the vote of each
     * such Context. Contexts vote only while a switch is in progress, so a
     * restart of the voting at another time (a refresh) leaves the group realized.
     */
    public synchronized void initializeWorkspaceSwitchVoting(PBased workspaceDef) {
        Function function = unit.entry(entryOf.Public, "initializeWorkspaceSwitchVoting(PBased)");
        votedContexts.removeAllElements();
        expectedVotes = 0;
        for (Enumeration c = contexts(); c.hasMoreElements(); ) {
            Context context = (Context) c.nextElement();
            context.initializeExpectedVoteCountForRealization();
            if (context.getAdapterListSize() > 0) {
                expectedVotes++;
            }
        }
        realized = expectedVotes == 0 || !CNPClientMgr.isWorkspaceSwitchInProgress(appContext);
        if (function.isTracing(classOf.Detail)) {
            function.print("ContextGroup " + instanceID + " expects " + expectedVotes + " Context votes");
        }
        function.exit();
    }

    /**
     * Counts the vote of a realized Context; when all expected Contexts have
     * voted (or on a null vote, which ends the voting) the group votes to the
     * workspace that its switch is complete.
     */
    public void voteContextGroupRealized(Context context) {
        Function function = unit.entry(entryOf.Public, "voteContextGroupRealized(Context)");
        boolean complete;
        synchronized (this) {
            if (context != null && (indexOf(contexts, context) < 0 || indexOf(votedContexts, context) >= 0)) {
                function.exit();
                return;
            }
            if (context != null) {
                votedContexts.addElement(context);
            }
            complete = !realized && (context == null || votedContexts.size() >= expectedVotes);
            if (complete) {
                realized = true;
            }
        }
        if (complete && workspace != null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("ContextGroup " + instanceID + " realized");
            }
            workspace.voteWorkspaceSwitchCompleted(this);
        }
        function.exit();
    }

    /** When required, a refresh is allowed only once the group is realized. */
    public synchronized void setRequiredVoteCountForRefresh(boolean required) {
        refreshNeedsVotes = required;
    }

    public synchronized boolean isRefreshAllowed() {
        return !refreshNeedsVotes || realized;
    }

    // Auto refresh ---------------------------------------------------------

    /** Starts (or restarts with the new interval) the refresh timer calling the workspace. */
    public synchronized void startAutoRefresh(long interval, Workspace target) {
        if (refreshTimer > 0) {
            Timer.setTimerInterval(refreshTimer, interval);
            Timer.resumeTimer(refreshTimer);
        } else {
            refreshTimer = Timer.makeTimer(target, interval, this);
            Timer.startTimer(refreshTimer);
        }
    }

    public synchronized void stopAutoRefresh() {
        if (refreshTimer > 0) {
            Timer.destroyTimer(refreshTimer);
            refreshTimer = 0;
        }
    }

    public synchronized void pauseAutoRefresh() {
        if (refreshTimer > 0 && Timer.isTimerActive(refreshTimer)) {
            Timer.suspendTimer(refreshTimer);
        }
    }

    public synchronized void resumeAutoRefresh() {
        if (refreshTimer > 0) {
            Timer.resumeTimer(refreshTimer);
        }
    }

    /** Pauses the refresh timer of the group and those of its Contexts. */
    public void pauseAllRefresh() {
        pauseAutoRefresh();
        for (Enumeration c = contexts(); c.hasMoreElements(); ) {
            ((Context) c.nextElement()).pauseAutoRefresh();
        }
    }

    public void resumeAllRefresh() {
        resumeAutoRefresh();
        for (Enumeration c = contexts(); c.hasMoreElements(); ) {
            ((Context) c.nextElement()).resumeAutoRefresh();
        }
    }

    // CNP window binding ---------------------------------------------------

    public boolean bindAppContext(CNPAppContext app_context) {
        appContext = app_context;
        return true;
    }

    public boolean detachAppContext(CNPAppContext app_context) {
        if (app_context != appContext) {
            return false;
        }
        appContext = null;
        return true;
    }

    public boolean updateAppContext(CNPAppContext app_context) {
        return true;
    }

    public CNPAppContext getAppContext() {
        return appContext;
    }

    /** Stops the timer and cleans up the Contexts. */
    public void cleanup() {
        Function function = unit.entry(entryOf.Public, "cleanup()");
        stopAutoRefresh();
        Vector all = snapshot();
        synchronized (contexts) {
            contexts.removeAllElements();
        }
        for (int i = 0; i < all.size(); i++) {
            Context context = (Context) all.elementAt(i);
            context.removeAdapterLifecycleListener(adapterDispatcher);
            context.cleanup();
        }
        adapterDispatcher.removeAllListeners();
        if (appContext != null) {
            appContext.detachObject(this);
        }
        workspace = null;
        function.exit();
    }
}
