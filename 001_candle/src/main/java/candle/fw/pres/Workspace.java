package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.ObjectContainer;
import candle.fw.util.Timed;
import candle.kjr.JR_Utility;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.BitSet;
import java.util.Enumeration;
import javax.swing.ImageIcon;

/**
 * Workspace model that manages its presentation adapters, their
 * context group and layout, and the frame that shows them.
 * @see PBasedModel
 * @see Adapter
 */
public class Workspace
        extends PBasedModel
        implements FactoryBased,
        WorkspaceLayoutNotifier,
        ActionAdapterListener,
        PBasedModel.Listener, Timed,
        WorkplacePeer,
        LinkSourcePeer,
        ObjectContainer,
        AppContextBindable {

    private class ContextAdapterListener implements AdapterLifecycleListener {
        private Workspace workspace;

        public ContextAdapterListener(Workspace ws) {
            workspace = ws;
        }

        public void adapterCreated(AdapterEvent event) {
            Function fn;
            Object brief = null;
            fn = unit.entry(entryOf.Public, "adapterCreated(AdapterEvent)");
            Adapter adapter = event.getAdapter();
            if (adapter != null && adapter instanceof PresentationAdapter) {
                ((PresentationAdapter) adapter).setWorkspace(workspace);
            }
            fn.exit();
        }

        public void adapterDestroyed(AdapterEvent event) {
            Function fn;
            Object brief = null;
            fn = unit.entry(entryOf.Public, "adapterDestroyed(AdapterEvent)");
            Adapter adapter = event.getAdapter();
            if (adapter != null && adapter instanceof PresentationAdapter) {
                ((PresentationAdapter) adapter).setWorkspace(null);
            }
            fn.exit();
        }
    }

    private transient WorkspaceFrame wsF = null;
    private transient CNPAppContext appContext;
    private transient Navigator navigator;
    private transient AdapterLayoutMgr layoutMgr;
    private transient ContextGroup ctxGroup;
    private PBased requestDef; // active request definition
    private transient AdapterLifecycleListener ctxAdapterListener;
    private transient ActionDispatcher actionDispatcher;

    private transient WorkspaceGlassPane wsGlassPane;

    private static int workspaceCounter = 0;
    public transient int workspaceID = 0;
    private transient Array componentStates = null;
    private transient Array menuStates = null;

    public final static String copyright = FW_Globals.IBMCopyright;
    private final static String MAXIMIZED_ADAPTER_ID = "MaxAdapterId";
    private final static String MAXIMIZED_ADAPTER_LAYOUT =
        "MaxAdapterLayout";
    private final static String MAXIMIZED_ADAPTER_PARENT =
        "MaxAdapterParent";
    private final static String MAXIMIZED_MENU_STATE_NEW_WINDOW =
        "MaxAdapterMenuNW";
    private final static String MAXIMIZED_MENU_STATE_SAVE =
        "MaxAdapterMenuSave";
    private final static String MAXIMIZED_MENU_STATE_SAVE_AS =
        "MaxAdapterMenuSaveAs";
    private final static String MAXIMIZED_MENU_STATE_DELETE =
        "MaxAdapterMenuDelete";
    private final static String MAXIMIZED_MENU_STATE_FWD =
        "MaxAdapterMenuFwd";
    private final static String MAXIMIZED_MENU_STATE_FWDLIST =
        "MaxAdapterMenuFwdL";
    private final static String MAXIMIZED_MENU_STATE_BACK =
        "MaxAdapterMenuBack";
    private final static String MAXIMIZED_MENU_STATE_BACKLIST =
        "MaxAdapterMenuBackL";

    private final static String AMPER = "&";
    private final static String QM = "?";
    private final static String EQUALS = "=";

    private static int workspacePostRenderDelay = -1;
    private final static int workspacePostRenderDelayDefault = 100;
    private static final Integer WORKSPACE_LEVEL_EXPECTED = new Integer(1);
    static Unit unit;
    static Unit unit2;
    static Unit unit3;
    static Unit unit4;
    private static BitSet NOT_PERSISTED;
    private static final int DEFAULT_WKSP_SWITCH_DELAY = 1000;

    private static final int OTHER_TOKEN_CATEGORY = 0;
    private static final int OPERATOR_TOKEN_CATEGORY = 1;
    private static ImageIcon workspaceIcon;
    private static ImageIcon navigatorIcon;
    private static Bundle bundle;

    private static final ResourceGroup historicalNavResourceGroup;
    private static final ResourceGroup nonHistoricalNavResourceGroup;
    private static final String historicalNavigationText;

    /**
     * Name of the default column.
     */
    private static final String DEFAULT_COLUMN_NAME = "*DEFAULT";
    private static final String DEFAULT_COLUMN_ATTRIBUTE = "#" + DEFAULT_COLUMN_NAME + ".*DEFAULT";

    private transient PresentationAdapter parentContainer;

    public Workspace() {
        Object brief = null;
        Function fn = unit.entry(entryOf.Public, "Workspace()");
        // Generate an ID for each of the Workspaces
        Workspace.workspaceCounter++;
        this.workspaceID = Workspace.workspaceCounter;
        SwitchThrottler.make();
        
        if (fn.isTracing(classOf.Detail)) {
            fn.print("Workspace " + this.workspaceID + " created ");
        }
        fn.exit();
    }

    public Workspace(CNPAppContext context) {
        Object brief = null;
        Function fn = unit.entry(entryOf.Public, "Workspace(CNPAppContext)");
        // Generate an ID for each of the Workspaces
        Workspace.workspaceCounter++;
        this.workspaceID = Workspace.workspaceCounter;
        context.bindObject(this);
        SwitchThrottler.make();
        
        if (fn.isTracing(classOf.Detail)) {
            fn.print("Workspace " + this.workspaceID + " created for " + context.getWindowName());
        }
        fn.exit();
    }

    @Override
    public Object initialize(MutablePBased definition)
        throws InvalidObjException {
        Object brief = null;
        Function fn = unit.entry(entryOf.Public, "initialize(MutablePBased)");
        
        if (definition != null) {
            this.setProperties(definition.getProperties());
        } else {
            if (fn.isTracing(classOf.Error)) {
                fn.print("Error: Specified definition is null");
            }
            throw new IllegalArgumentException();
        }
        putProperty("-1021", Workspace.class.getName());
        this.setParametersFromEnvironment();
        this.decorateFrame();
        this.updateMenu();
        SystemStateMgr.addStateListener(this, new UnaryPredicate() {
            public boolean execute(Object evt) {
                if (wsF != null && SystemStateMgr.inHistoricalNavigationMode()) {
                    StringBuffer buffer = new StringBuffer(historicalNavigationText);
                    buffer.append(RequestHelper.getSpanConstraintText(SystemStateMgr.getHistoricalNavigationConstraint()));
                    wsF.setStatus(buffer.toString());
                    wsF.setStatusFlyover(buffer.toString());
                }
                String property = (String) ((PBasedEvent) evt).getProperty("-15030");
                if (property != null) {
                    if (property.equals("-920")) {
                        // Historical Navigation mode changed
                        handleHistoricalNavModeChange();
                        return true;
                    } else if (property.equals("-918")) {
                        return true;
                    } else if (property.equals("-916")) {
                        SwitchThrottler.End();
                    } else if (property.equals("-902")) {
                        // ServerStateChange event handling.
                        if (SystemStateMgr.isServerAvailable()) {
                            if (componentStates != null) {
                                // restore component states
                                JR_Utility. restoreComponentStates(componentStates);
                                componentStates.clear();
                                componentStates = null;
                            }

                            if (menuStates != null) {
                                // re-enable menus
                                Enumeration _enum = menuStates.elements();
                                while (_enum.hasMoreElements()) {
                                    try {
                                        Pair pair = (Pair) _enum.nextElement();
                                        actionDispatcher.getAction
                                            (((Integer) pair.first).intValue()).setEnabled
                                            (((Boolean) pair.second).booleanValue());
                                    } catch (Exception ee) {
                                        // nop..
                                    }
                                }
                                menuStates.clear();
                                menuStates = null;
                            }

                            Workspace.this.updateMenu();

                        } else {
                            Enumeration enumeration = getContextGroup().findAllAdapters();
                            while (enumeration.hasMoreElements()) {
                                Adapter adapter = (Adapter) enumeration.nextElement();
                                try {
                                    adapter.updateComponentFromModel(null);
                                } catch (Exception ee) {
                                    if (fn.isTracing(classOf.Error)) {
                                        fn.print("Adapter exception during processing of ServerStateChange: " + ee);
                                        fn.print("Adapter: " + adapter);
                                    }
                                }
                            }

                            // disable options
                            // capture menu/component states for restore on server up

                            Container container = (Container) parentContainer.getComponent();

                            if (componentStates == null) {
                                actionDispatcher.getAction(50).setEnabled(false);
                                actionDispatcher.getAction(51).setEnabled(false);
                                actionDispatcher.getAction(25).setEnabled(false);
                                actionDispatcher.getAction(26).setEnabled(false);

                                componentStates = JR_Utility.gatherComponentStates(container);
                            }

                            // build disable elements set
                            Array disableElements = new Array();
                            String temp = null;
                            for (int i = 0; i < WorkspaceActions.Action.SERVER_DOWN_DISABLE_MENUS.length; i++) {
                                temp = ResString.getString
                                    (WorkspaceActions.Action.SERVER_DOWN_DISABLE_MENUS[i]);
                                disableElements.add(temp);
                            }

                            if (menuStates == null) {
                                menuStates = new Array();
                                int actionForTable = -1;
                                Object menuItem = null;
                                for (int i = 0;
                                     i < WorkspaceActions.Action.SERVER_DOWN_DISABLE_SUBMENUS.length; i++) {
                                    actionForTable = WorkspaceActions.Action.SERVER_DOWN_DISABLE_SUBMENUS[i];
                                    ActionAdapter adapter = actionDispatcher.getAction(actionForTable);
                                    if (adapter != null) {
                                        Pair pair = new Pair(new Integer(actionForTable),
                                                             adapter.isEnabled() ?
                                                             Boolean.TRUE : Boolean.FALSE);
                                        menuStates.add(pair);
                                        adapter.setEnabled(false);
                                    }
                                }
                            }

                            // now disable components/submenus
                            JR_Utility.setEnabled(container, false, disableElements);
                        }
                    } // otherwise ignore
                }
                return false;
            } // execute
        });
        Sequence windowDefinitions = (Sequence) this.getProperty("-13010");
        if (windowDefinitions != null) {
            this.ctxGroup = new ContextGroup(appContext, this);
            wsGlassPane = new WorkspaceGlassPane();
            this.ctxAdapterListener = new ContextAdapterListener(this);
            this.ctxGroup.addAdapterLifecycleListener(this.ctxAdapterListener);
            if (fn.isTracing(classOf.Detail)) {
                fn.print("Creating contexts");
            }
            String windowID = (String) appContext.getWindowName();
            if (windowID != null && windowID.length() > 0) {
                Enumeration windowDefs = windowDefinitions.elements();
                if (windowDefs != null) {
                    MutablePBased aWindowDef = null;
                    while (windowDefs.hasMoreElements()) {
                        aWindowDef = (MutablePBased) windowDefs.nextElement();
                        aWindowDef.putProperty("-20002", windowID);
                    }
                }
            } else {
                if (fn.isTracing(classOf.Error)) {
                    fn.print("CNP Window Name not defined");
                }
            }
            this.ctxGroup.createContexts(windowDefinitions);
        } else { // Window definitions null; context group can't be created
            this.ctxGroup = null;
        }
        

        Object rootNodeGraph = this.getProperty("-4001");
        if (rootNodeGraph != null) { // Restore adapter layout
            MutablePBased root = (MutablePBased) rootNodeGraph;
            // Destroy old layout manager if it exists
            if (this.layoutMgr != null) {
                this.layoutMgr.cleanup();
            }

            this.layoutMgr = new AdapterLayoutMgr((PBasedTree) root);
            layoutMgr.restoreGraph(this);
            if (fn.isTracing(classOf.State)) {
                fn.print("Adapter Layout after restoring layout graph from workspace definition");
                layoutMgr.dumpGraph(layoutMgr.getGraph(), (PBased) layoutMgr.getGraph().getRootNode());
            }
            if (ctxGroup != null) {
                PropertyElement updt = new PropertyElement("-919", Boolean.TRUE, Workspace.NOT_PERSISTED);
                Enumeration e = this.ctxGroup.findAllAdapters();
                Adapter adapter = null;
                if (e != null) {
                    while (e.hasMoreElements()) {
                        adapter = (Adapter) e.nextElement();
                        adapter.putPropertyElement(updt);
                        if (adapter instanceof PresentationAdapter) {
                            PresentationAdapter parent =
                                layoutMgr.setAdapter((PresentationAdapter) adapter);
                            if (parent != null) {
                                parent.addAdapter(adapter);
                            }
                        }
                    }
                }
            }
        }
        if (fn.isTracing(classOf.State) && this.layoutMgr != null) {
            this.layoutMgr.dumpGraph(this.layoutMgr.getGraph(), (PBased) this.layoutMgr.getGraph().getRootNode());
        }
        return fn.exitFunction(this);
    }

    /**
     * Respond to Historical Navigation mode changing
     */
    private void handleHistoricalNavModeChange() {
        Function fn;
        Object brief = null;

        fn = unit.entry(entryOf.Public, "handleHistoricalNavNodeChange()");
        boolean inHistoricalNav = SystemStateMgr.inHistoricalNavigationMode();

        ActionAdapter action = actionDispatcher.getAction(52);

        if (inHistoricalNav) {
            this.pauseAutoRefresh();
            this.enableRefreshOptions(false);

            ResourceGroup resourceGroup = Workspace.historicalNavResourceGroup;
            StringBuffer buffer = new StringBuffer(Workspace.historicalNavigationText);
            buffer.append(RequestHelper.
                          getSpanConstraintText(SystemStateMgr.getHistoricalNavigationConstraint()));

            wsF.setStatus(buffer.toString());
            wsF.setStatusFlyover(buffer.toString());

            action.setResourceGroup(resourceGroup);
        } else {
            this.enableRefreshOptions(true);
            this.resumeAutoRefresh();

            ResourceGroup resourceGroup = Workspace.nonHistoricalNavResourceGroup;
            wsF.setStatus("");
            action.setResourceGroup(resourceGroup);
        }
        
        this.refreshModels(1);

        // Enable/disable the visible actions with id 505
        if (actionDispatcher != null) {    
            Enumeration actions = actionDispatcher.getActions();
            while (actions.hasMoreElements()) {
                ActionAdapter anAction = (ActionAdapter)actions.nextElement();
                if (anAction.getAction() == 505 &&
                    anAction.isVisible()) {
                    anAction.setEnabled(!inHistoricalNav);
                }
            }
        }
        fn.exit();
    }

    /**
     * Respond to removal of the specified property from this object.
     * @param evt Listener notification.
     */
    public void propertyRemoved(PBasedEvent evt) {
        // nop
    }

    /**
     * Respond to addition of the specified property from this object.
     * To avoid needing two handlers defined, the work done here
     * simply delegates it to the common propertyChanged
     * handling routine.
     *
     * @param evt Listener notification.
     *
     * @see #propertyChanged(PBasedEvent)
     */
    public void propertyAdded(PBasedEvent evt) {
        this.propertyChanged(evt);
    }

    /**
     * Respond to a change in the specified property for this object.
     * @param evt Listener notification.
     */
    public void propertyChanged(PBasedEvent evt) {
        decorateFrame();
        updateMenu();
        updateAdapterTools();  
        updateSplitOptionsForAuthorMode();
        updateAuthorModeOptions();
    }

    public void swapAdapters(Adapter a, Adapter b) {
        Object brief = null;
        Function fn = unit.entry(entryOf.Public, "swapAdapters(Adapter,Adapter)");

        // utility for swapping two adapters in the model
        if (a != b) {
            PanelAdapter temp = new PanelAdapter();
            temp.putProperty("-1020", "PLACEHOLDER");
            replaceAdapter(a, temp);
            replaceAdapter(b, a);
            replaceAdapter(temp, b);
            this.setWorkspaceChanged(true);
        }
        fn.exit();
    }

    private void replaceAdapter(Adapter a, Adapter b) {
        SplitterAdapter currentAdapter = 
            (SplitterAdapter) layoutMgr.replaceAdapter(a,b);

        int position = currentAdapter.getDividerLocation();

        // add the new adapter to the splitter, keeping the divider location
        currentAdapter.addAdapter(b);

        currentAdapter.setDividerLocation(position);
    }

    /**
     * Establish the defaults of this workspace based on environment
     * variables in the global application context.
     */
    private void setParametersFromEnvironment() {
        Function fn;
        Object brief = null;

        fn = unit.entry(entryOf.Public, "setParametersFromEnvironment()");

        if (Workspace.workspacePostRenderDelay < 0) {
            String postRenderDelay =
                CNPGlobalAppContext.getProperty("cnp.workspacerender.delay");

            if (postRenderDelay == null) {
                // workspace render delay value not found.
                // default the value

                if (fn.isTracing(classOf.Detail)) {
                    fn.print("cnp.workspacerender.delay not found. Using default");
                }

                // done
                Workspace.workspacePostRenderDelay =
                    Workspace.workspacePostRenderDelayDefault;

            } else {
                // found render delay value; negative values are ignored

                try {
                    int value = (new Integer(postRenderDelay)).intValue();
                    if (value >= 0) { // done
                        Workspace.workspacePostRenderDelay = value;
                    }
                } catch (NumberFormatException ex) {
                    if (fn.isTracing(classOf.Error)) {
                        fn.print("EXCEPTION: NumberFormatException " +
                                 "attempting to convert WorkspacePostRenderDelay value");
                        fn.print("EXCEPTION: Value specified --> " +
                                 postRenderDelay);
                    }
                }
            }
        }
        fn.exit();
    }

    public WorkspaceFrame openWorkspaceFrame() {
        Object brief = null;
        Function fn = unit.entry(entryOf.Public, "openWorkspaceFrame()");
        wsF = createFrame();

        wsF.setTitle(ResString.getString("CNP"));
        wsF.setImage(ResImage.getImage("CNP_ICON"));

        Dimension wpDimension = Workplace.getWorkplace().getSize();
        Point origin = new Point();
        if (CNPGlobalAppContext.isDesktopClient()) {
            Dimension screenDim = DeviceMap.deviceToWorld(Toolkit.getDefaultToolkit().getScreenSize());
            origin = FW_Utility.getCenteredDialogOrigin(screenDim, wpDimension);
            wsF.setSize(wpDimension);      
        }

        wsF.setPosition(origin);
        wsF.run();
        return (WorkspaceFrame) fn.exitFunction(wsF);
    }

    public WorkspaceFrame openWorkspaceFrame(PBased frameDef) {
        Object brief = null;
        Function fn = unit.entry(entryOf.Public, "openWorkspaceFrame(PBased)");
        WorkspaceFrame f = this.openWorkspaceFrame();
        this.decorateFrame(frameDef);
        return (WorkspaceFrame) fn.exitFunction(f);

    }

    public WorkspaceFrame openWorkspaceFrameCascaded(FrameAdapter requestFrame) {
        Object brief = null;
        Function fn = unit.entry(entryOf.Public, "openWorkspaceFrameCascaded(FrameAdapter)");
        if (requestFrame == null) {
            throw new NullPointerException();
        }

        wsF = createFrame();

        wsF.setTitle(ResString.getString("CNP"));
        wsF.setImage(ResImage.getImage("CNP_ICON"));
        wsF.setCascadeFramePosition(requestFrame);
        wsF.run();
        return (WorkspaceFrame) fn.exitFunction(wsF);
    }
    
    /**
     * Open this Workspace for the given request definition: takes the
     * workspace switch lock, creates the Navigator if needed and
     * switches to the request definition.
     *
     * @param requestDef Active Request definition.
     * @return this Workspace, or null if the switch lock could not be taken.
     */
    public Workspace openWorkspace(PBased requestDef) {

        Function fn;
        Object brief = null;

        fn = unit.entry(entryOf.Public, "openWorkspace(PBased)");

        if (CNPClientMgr.isWorkspaceSwitchInProgress(this.appContext) ||
            CNPClientMgr.setWorkspaceSwitchInProgress(this.appContext, true)) {

            // Create the Navigator view for workspace.
            if (navigator == null) {
                navigator = this.createNewNavigator();
            }
            this.requestDef = requestDef;
            this.switchWorkspace(this.requestDef, true);
        } else {
            if (fn.isTracing(classOf.Error)) {
                fn.print("Workspace  not done. Server Unavailable");
            }

            CNPClientMgr.recoverWorkspaceSwitch(this.appContext);
            return (Workspace) fn.exitFunction(null);
        }
        return (Workspace) fn.exitFunction(this);

    }
}
