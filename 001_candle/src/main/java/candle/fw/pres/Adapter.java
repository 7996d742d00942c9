package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.EventSelectListener;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Vector;

/**
 * An Adapter presents the model of its Context. Its definition and state are
 * its properties: "-1021" names its class, "-1029" holds its state (a set of
 * properties that the Adapter keeps up to date from its component) and the
 * state's "-20002" names the CNP window the Adapter belongs to.
 * The Context gives the Adapter its model (setModel) and asks it to present
 * it (votedRefreshAndActivate); the Adapter tells the Context when it is
 * activated so that a workspace switch can complete.
 *
 * @see Context
 * @see PresentationAdapter
 */
public abstract class Adapter
        extends PBasedModel
        implements FactoryBased, AppContextBindable {

    public static final String copyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("Adapter", "candle.fw.pres", "1.1");

    /** Numbers the Adapters of the client. */
    private static int adapterCounter = 0;

    /** The number of this Adapter, unique in the client. */
    public transient int adapterID;

    protected transient CNPAppContext appContext;
    private transient Context context;
    /** The model the Context gave this Adapter. */
    protected transient PBasedModel model;
    private transient Workspace workspace;
    private transient Adapter parent;
    private transient boolean updateInProgress;
    private transient boolean activated;
    private transient Vector modelSelectListeners;
    private transient Vector eventSelectListeners;

    /** Constructs an Adapter with a new adapterID. */
    public Adapter() {
        adapterID = nextAdapterID();
    }

    private static synchronized int nextAdapterID() {
        return ++adapterCounter;
    }

    /** Restarts the numbering of Adapters (when the client is reset). */
    public static synchronized void resetAdapterCounter() {
        adapterCounter = 0;
    }

    /**
     * Sets the Adapter up from its definition: copies the properties, makes
     * sure there is a state, and binds the Adapter to the CNP window named
     * by the state.
     */
    public Object initialize(MutablePBased def) throws InvalidObjException {
        Function function = unit.entry(entryOf.Public, "initialize(MutablePBased)");
        if (def == null) {
            throw new InvalidObjException("Adapter");
        }
        setProperties(def.getProperties());
        MutablePBased state = getState();
        String windowName = (String) state.getProperty("-20002");
        if (windowName != null && windowName.length() > 0) {
            CNPAppContext app_context = CNPAppContextMgr.findAppContext(windowName);
            if (app_context != null) {
                app_context.bindObject(this);
            } else if (function.isTracing(classOf.Detail)) {
                function.print("No CNPAppContext for window " + windowName + " of Adapter " + adapterID);
            }
        }
        return function.exitFunction(this);
    }

    /**
     * Returns the state of the Adapter (property "-1029"), creating an empty
     * one when the definition had none.
     */
    public MutablePBased getState() {
        MutablePBased state = (MutablePBased) getProperty("-1029");
        if (state == null) {
            state = new PBasedModel();
            putProperty("-1029", state);
        }
        return state;
    }

    /** Replaces the state of the Adapter. */
    public void setState(MutablePBased state) {
        if (state != null) {
            putProperty("-1029", state);
        }
    }

    /** Returns the AdapterType registered for the class of this Adapter, or null. */
    public AdapterType getAdapterType() {
        Object type = getProperty("-1021");
        return type instanceof String ? AdapterTypeTable.getAdapterType((String) type) : null;
    }

    /** Returns the name of the CNP window the Adapter belongs to, or null. */
    public String getCNPWindowName() {
        if (appContext != null) {
            return appContext.getWindowName();
        }
        return (String) getState().getProperty("-20002");
    }

    /** Returns an identifier of this Adapter for messages: its class and number. */
    public String getUniqueID() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1) + "_" + adapterID;
    }

    /** Adapters are equal only to themselves, whatever their properties. */
    public boolean equals(Object obj) {
        return obj == this;
    }

    public int hashCode() {
        return System.identityHashCode(this);
    }

    // CNP window binding -------------------------------------------------

    public boolean bindAppContext(CNPAppContext app_context) {
        appContext = app_context;
        if (app_context != null) {
            getState().putProperty("-20002", app_context.getWindowName());
        }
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

    // Context, model, workspace ----------------------------------------------

    public Context getContext() {
        return context;
    }

    /**
     * Sets the Context that supplies the model of this Adapter. A Context of
     * no ContextGroup (QueryPanel's for an assigned query) takes the place of
     * the former one in its group, so the workspace refreshes and saves it.
     */
    public void setContext(Context newContext) {
        Context former = context;
        context = newContext;
        ContextGroup group = former == null || newContext == null || former == newContext ? null : former.getContextGroup();
        if (group != null && newContext.getContextGroup() == null) {
            former.removeAdapter(this);
            newContext.setContextGroup(group);
        }
    }

    public PBasedModel getModel() {
        return model;
    }

    /** Sets the model to present; the component is updated by updateComponentFromModel. */
    public void setModel(PBasedModel newModel) {
        model = newModel;
    }

    /**
     * Returns the model as this Adapter presents it. The base Adapter
     * presents the whole model; subclasses apply their filters.
     */
    public PBasedModel filterModel(PBasedModel aModel) throws FailedOperationException {
        return aModel;
    }

    /** Returns the filter definitions of the state ("-4050"), or null. */
    public PBased getFilters() {
        return (PBased) getState().getProperty("-4050");
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public void setWorkspace(Workspace newWorkspace) {
        workspace = newWorkspace;
    }

    /** Returns the Navigator of the workspace, else of the CNP window of this Adapter. */
    public Navigator getNavigator() {
        if (workspace != null && workspace.getNavigator() != null) {
            return workspace.getNavigator();
        }
        return appContext == null ? null : CNPClientMgr.getNavigator(appContext);
    }

    /** Returns the Adapter holding this one in the layout, or null. */
    public Adapter getParent() {
        return parent;
    }

    public void setParent(Adapter newParent) {
        parent = newParent;
    }

    /**
     * Resolves a symbolic expression ("$name$") against the property pool of
     * the workspace; other text is returned as it is.
     */
    public String resolveExpression(String expression) {
        PropertyContextPool pool = workspace == null ? null : workspace.getModelContext();
        if (expression == null || pool == null || !PropertyContextPool.isSubstitutableProperty(expression)) {
            return expression;
        }
        synchronized (pool) {
            try {
                Object value = pool.evaluate(expression);
                return value == null ? null : value.toString();
            } catch (Exception e) {
                return expression;
            }
        }
    }

    // Presentation -------------------------------------------------------

    /** Returns the component presenting the model. */
    public Object getComponent() {
        return null;
    }

    /** Returns the component to lay out in the workspace (by default the component). */
    public Object getLayoutComponent() {
        return getComponent();
    }

    public void updateComponentFromState() {
    }

    public void updateStateFromComponent() {
    }

    public void updateModelFromComponent() {
    }

    /** Presents the given model in the component. */
    public void updateComponentFromModel(PBasedModel aModel) {
    }

    /** Presents the (filtered) model of this Adapter in the component. */
    public void updateComponentFromModel() {
        updateComponentFromModel(filterModel(model));
    }

    public void registerComponentListeners() {
    }

    public void deregisterComponentListeners() {
    }

    /** Returns true while the Adapter is presenting a new model. */
    public boolean isUpdateInProgress() {
        return updateInProgress;
    }

    /** Returns true if the Adapter presents the result of the Context's model request. */
    public boolean isModelRequestSupported() {
        return true;
    }

    /**
     * Presents the current model (the one just set, which a view of pushed
     * rows adds to those it shows), activates the Adapter and votes for the
     * realization of its Context (a Context counts one vote per Adapter).
     */
    public void votedRefreshAndActivate() {
        Function function = unit.entry(entryOf.Public, "votedRefreshAndActivate()");
        updateInProgress = true;
        try {
            updateComponentFromModel(filterModel(model));
        } catch (RuntimeException e) {
            if (function.isTracing(classOf.Error)) {
                function.print("EXCEPTION: Adapter " + adapterID + " update failed: " + e);
            }
        } finally {
            updateInProgress = false;
        }
        activate();
        Context ctx = context;
        if (ctx != null) {
            ctx.voteContextRealized(this);
        }
        function.exit();
    }

    /** Returns true between activate and deactivate. */
    public boolean isActivated() {
        return activated;
    }

    /** Tells the Context that this Adapter is active. */
    public void activate() {
        activated = true;
        if (context != null) {
            context.adapterActivated(this);
        }
    }

    /** Tells the Context that this Adapter is no longer active. */
    public void deactivate() {
        activated = false;
        if (context != null) {
            context.adapterDeactivated(this);
        }
    }

    // Selection ----------------------------------------------------------

    public Object getSelectedObject() {
        return null;
    }

    /** Selects (or deselects) an object of the model in the component. */
    public void selectObject(Object object, boolean doSelect) {
    }

    /** Selects an object; when taskRequest is true the listeners are told of the selection. */
    public void selectObject(Object object, boolean doSelect, boolean taskRequest) {
        selectObject(object, doSelect);
        if (taskRequest && doSelect && object instanceof PBasedModel) {
            raiseModelRequest((PBasedModel) object, 0, true);
        }
    }

    /** Selects the objects whose properties are given. */
    public void selectObject(PBasedArray properties, boolean doSelect) {
    }

    public synchronized void addModelSelectListener(ModelSelectListener listener) {
        if (modelSelectListeners == null) {
            modelSelectListeners = new Vector();
        }
        if (!modelSelectListeners.contains(listener)) {
            modelSelectListeners.addElement(listener);
        }
    }

    public synchronized void removeModelSelectListener(ModelSelectListener listener) {
        if (modelSelectListeners != null) {
            modelSelectListeners.removeElement(listener);
        }
    }

    /**
     * Tells the ModelSelectListeners that a model was selected (type 0) or
     * opened (type 1).
     */
    public void raiseModelRequest(PBasedModel aModel, int type, boolean taskRequest) {
        Function function = unit.entry(entryOf.Public, "raiseModelRequest(PBasedModel,int,boolean)");
        ModelEvent event = new ModelEvent(this, aModel);
        Object[] listeners = listenersOf(modelSelectListeners);
        for (int i = 0; i < listeners.length; i++) {
            if (type == 1) {
                ((ModelSelectListener) listeners[i]).modelOpened(event);
            } else {
                ((ModelSelectListener) listeners[i]).modelSelected(event);
            }
        }
        function.exit();
    }

    public synchronized void addEventSelectListener(EventSelectListener listener) {
        if (eventSelectListeners == null) {
            eventSelectListeners = new Vector();
        }
        if (!eventSelectListeners.contains(listener)) {
            eventSelectListeners.addElement(listener);
        }
    }

    public synchronized void removeEventSelectListener(EventSelectListener listener) {
        if (eventSelectListeners != null) {
            eventSelectListeners.removeElement(listener);
        }
    }

    /**
     * Tells the EventSelectListeners that an event (its identifying
     * properties) was selected on the given node.
     */
    public void eventSelected(PBased node, PropertySet eventProperties) {
        Function function = unit.entry(entryOf.Public, "eventSelected(PBased,PropertySet)");
        ModelEvent event = new ModelEvent(this, node, eventProperties);
        Object[] listeners = listenersOf(eventSelectListeners);
        for (int i = 0; i < listeners.length; i++) {
            ((EventSelectListener) listeners[i]).eventSelected(event);
        }
        function.exit();
    }

    private synchronized Object[] listenersOf(Vector listeners) {
        return listeners == null ? new Object[0] : listeners.toArray();
    }

    // Lifecycle ----------------------------------------------------------

    /** Ends the Adapter: stops listening to its component and cleans it up (its Context removes it). */
    public void end() {
        Function function = unit.entry(entryOf.Public, "end()");
        deregisterComponentListeners();
        cleanup();
        function.exit();
    }

    /** Releases the resources of the Adapter. */
    public void cleanup() {
        if (appContext != null) {
            appContext.detachObject(this);
        }
        modelSelectListeners = null;
        eventSelectListeners = null;
        context = null;
        model = null;
        workspace = null;
        parent = null;
    }
}
