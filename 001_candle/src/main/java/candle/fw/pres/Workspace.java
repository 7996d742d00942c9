/*
 * Models one workspace window on the client: it loads a workspace definition from the server,
 * rebuilds its contexts and adapter layout, renders them into a frame, and handles the menu and
 * toolbar actions of that frame. A switch starts in openWorkspace or switchWorkspace, which take
 * the app context's switch lock and send an asynchronous load; SwitchObserver then re-runs
 * initialize on the event thread, renders, and activates adapters, and the lock is released only
 * when voteWorkspaceSwitchCompleted has counted the expected votes. The steps share state in
 * fields such as requestDef, ctxGroup, layoutMgr, propertyPool and actionDispatcher, so the frame
 * must be created (createFrame, through openWorkspaceFrame) before initialize, updateMenu or any
 * action handler reads them. Nested classes supply the link target proxy, an expression builder,
 * the glass pane used to place new views, and a static throttler that refuses back and forward
 * moves made too close together.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.Link;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SerializablePropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.HistConfigDialog;
import candle.fw.pres.dialogs.ManagedSystemListDialog;
import candle.fw.pres.dialogs.NavigatorItemPropertiesDialog;
import candle.fw.pres.dialogs.ObjectGroupDialog;
import candle.fw.pres.dialogs.QuerySelectionDialog;
import candle.fw.pres.dialogs.SituationPropertiesDialog;
import candle.fw.pres.dialogs.TimeSpanDialog;
import candle.fw.pres.dialogs.TimeSpanTimeColumn;
import candle.fw.pres.dialogs.UserAdministrationDialog;
import candle.fw.pres.dialogs.WorkspaceGalleryDialog;
import candle.fw.pres.dialogs.WorkspacePropertiesDialog;
import candle.fw.pres.dialogs.WorkspaceSaveDialog;
import candle.fw.pres.dialogs.WorkspaceSwitchingDialog;
import candle.fw.pres.dialogs.workflow.WorkflowEditorDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.FailedOperationException;
import candle.fw.util.ListenerEvent;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.ObjectContainer;
import candle.fw.util.ParserErrorException;
import candle.fw.util.TEPParseEvaluator;
import candle.fw.util.Timed;
import candle.fw.util.Tree;
import candle.fw.util.parsers.ParserStack;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.model.AttributePeer;
import candle.kjr.model.ExpressionPeer;
import candle.kjr.model.FilterPeer;
import candle.kjr.model.Identifiable;
import candle.kjr.model.LinkPeer;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.LinkTargetPeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.ControlFactory;
import candle.kjr.swing.MultiLineToolTipJLabel;
import candle.kjr.swing.StatusBar;
import candle.kjr.swing.ui.TivoliSplitPane;
import candle.kjr.trace.Function;
import candle.kjr.trace.TraceOptionsDialog;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Latin1DocumentFilter;
import candle.kjr.util.SegmentedString;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.SoundManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.BitSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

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
            fn = unit.entry(entryOf.Public, "adapterCreated(AdapterEvent)");
            Adapter adapter = event.getAdapter();
            // Only presentation adapters carry a workspace reference, so other adapter kinds are
            // ignored; the instanceof test alone already rejects a null adapter.
            if (adapter != null && adapter instanceof PresentationAdapter) {
                ((PresentationAdapter) adapter).setWorkspace(workspace);
            }
            fn.exit();
        }

        public void adapterDestroyed(AdapterEvent event) {
            Function fn;
            fn = unit.entry(entryOf.Public, "adapterDestroyed(AdapterEvent)");
            Adapter adapter = event.getAdapter();
            // Clearing the reference on destroy keeps an ended adapter from pointing at a
            // workspace that may be reinitialized for another definition.
            if (adapter != null && adapter instanceof PresentationAdapter) {
                ((PresentationAdapter) adapter).setWorkspace(null);
            }
            fn.exit();
        }
    }

	//----------------- Workspace Variables --------------------
	// the Workspace frame
    private transient WorkspaceFrame wsF = null;
    /**
     * The application context this workspace is bound to.
     */
    private transient CNPAppContext appContext;
	// The Navigator for this Workspace for Applet Workspaces
    private transient Navigator navigator;
    /**
     * Adapter layout manager
     */
    private transient AdapterLayoutMgr layoutMgr;
    /**
     * The context group handling auto-refreshes.
     */
	private transient ContextGroup			ctxGroup;//the ContextGroup associated with this Workspace
	// the request Definition PBased which defined this Workspace
    private PBased requestDef; // active request definition
    /**
     * The lifecycle listener for adapters open in the context
     */
    private transient AdapterLifecycleListener ctxAdapterListener;
    /**
     * The dispatcher holding the workspace actions.
     */
    private transient ActionDispatcher actionDispatcher;

    /**
     * The glass pane used to detect mouse events over an adapter.
     */
    private transient WorkspaceGlassPane wsGlassPane;

    /**
     * Class-wide count of workspaces created; each constructor increments it and copies the new
     * value into workspaceID, so the first workspace gets 1. The static initializer sets it to 0
     * when the class loads.
     */
    private static int workspaceCounter = 0;
	/**
	 * Ordinal of this workspace among those created since the class loaded; within this class it
	 * only appears in trace output.
	 */
	public transient int workspaceID=0;// Indicates which Workspace this is in the app
    /*
     * A collection of adapter states maintained by the workspace.
     */
    private transient Array componentStates = null;
    /*
     * A collection of menu item states.
     */
    private transient Array menuStates = null;

    public final static String copyright = FW_Globals.IBMCopyright;
    /**
     * Keys under which maximizeAdapter stores, on the temporary root splitter, what restoreAdapter
     * needs to undo a maximize; both methods spell the same strings as literals, so these values
     * must stay identical to those literals.
     */
    private final static String MAXIMIZED_ADAPTER_ID = "MaxAdapterId";
    private final static String MAXIMIZED_ADAPTER_LAYOUT =
        "MaxAdapterLayout";
    private final static String MAXIMIZED_ADAPTER_PARENT =
        "MaxAdapterParent";
    /**
     * Keys for the enabled state of actions 0, 105, 110, 114, 50, 51, 25 and 26, captured by
     * maximizeAdapter and re-applied by restoreAdapter.
     */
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

    /**
     * Query-string characters; createSearchableURL writes the same characters as literals.
     */
    private final static String AMPER = "&";
    private final static String QM = "?";
    private final static String EQUALS = "=";

	/*
	 * Used to delay Adapter Tree Activation
	 */
    private static int workspacePostRenderDelay = -1;
    /**
     * Post-render delay in milliseconds used when the render-delay property is absent.
     * workspacePostRenderDelay starts at -1 so setParametersFromEnvironment keeps reading the
     * property until it has a usable value; renderWorkspaceComplete sleeps this long before
     * activating adapters.
     */
    private final static int workspacePostRenderDelayDefault = 100;
    /**
     * Lowest -2069 version checkWSVersion accepts without a back-level warning; a version of
     * exactly -2 is accepted as well.
     */
    private static final Integer WORKSPACE_LEVEL_EXPECTED = new Integer(1);
    /**
     * Trace units: unit for the workspace itself, unit2 for the property walks used by link
     * editing, unit3 for adapter activation and unit4 for the switch throttler, all created in the
     * static initializer.
     */
    static Unit unit;
    static Unit unit2;
    static Unit unit3;
    static Unit unit4;
    /**
     * Bit set with only bit 0 on, passed as the attribute set of the -919 property element that
     * initialize puts on every restored adapter.
     */
    private static BitSet NOT_PERSISTED;
    private static final int DEFAULT_WKSP_SWITCH_DELAY = 1000;

    /**
     * Same values as the literals returned by Expression.getNextTokenCategory; a result of 1 makes
     * getNextTermTree list the operator group first.
     */
    private static final int OTHER_TOKEN_CATEGORY = 0;
    private static final int OPERATOR_TOKEN_CATEGORY = 1;
    /**
     * Icons for workspace menu items and navigator view menu items, loaded once by the static
     * initializer.
     */
    private static ImageIcon workspaceIcon;
    private static ImageIcon navigatorIcon;
    private static Bundle bundle;

    /**
     * Resource groups swapped onto toolbar action 52 as historical navigation turns on or off;
     * createFrame picks the starting one from the current mode.
     */
    private static final ResourceGroup historicalNavResourceGroup;
    private static final ResourceGroup nonHistoricalNavResourceGroup;
    /**
     * Status bar prefix while historical navigation is on; the text of the current span constraint
     * is appended after it.
     */
    private static final String historicalNavigationText;

    /**
     * Name of the default column.
     */
    private static final String DEFAULT_COLUMN_NAME = "*DEFAULT";
    /**
     * Concatenates to #*DEFAULT.*DEFAULT, the same string getHistoricalNavigationConstraint passes
     * as a literal to TimeSpanTimeColumn.
     */
    private static final String DEFAULT_COLUMN_ATTRIBUTE = "#" + DEFAULT_COLUMN_NAME + ".*DEFAULT";

    /**
     * The presentation adapter containing this workspace.
     */
    private transient PresentationAdapter parentContainer;

    /**
     * Constructor for callers that bind the app context later; appContext stays null until
     * bindAppContext runs, and initialize and renderWorkspace read it.
     */
    public Workspace() {
        Function fn = unit.entry(entryOf.Public, "Workspace()");
        // Generate an ID for each of the Workspaces
        Workspace.workspaceCounter++;
        this.workspaceID = Workspace.workspaceCounter;
        // Starts the shared throttler daemon on the first construction; later calls return the
        // existing singleton.
        SwitchThrottler.make();
        
        if (fn.isTracing(classOf.Detail)) {
            fn.print("Workspace " + this.workspaceID + " created ");
        }
        fn.exit();
    }

    /**
     * Constructor that registers the new workspace with an app context at once.
     */
    public Workspace(CNPAppContext context) {
        Function fn = unit.entry(entryOf.Public, "Workspace(CNPAppContext)");
        // Generate an ID for each of the Workspaces
        Workspace.workspaceCounter++;
        this.workspaceID = Workspace.workspaceCounter;
        // Hands this object to the context's binding; this constructor itself never assigns the
        // appContext field.
        context.bindObject(this);
        SwitchThrottler.make();
        
        if (fn.isTracing(classOf.Detail)) {
            fn.print("Workspace " + this.workspaceID + " created for " + context.getWindowName());
        }
        fn.exit();
    }

    /**
     * Rebuilds the workspace from a definition: copies its properties, reads environment defaults,
     * updates the frame title and menus, registers a system-state listener, creates the context
     * group and contexts from -13010, and restores the saved adapter layout from -4001, attaching
     * every restored presentation adapter to its layout parent. The frame must exist already,
     * because decorateFrame and updateMenu use it and the action dispatcher. A null definition
     * throws IllegalArgumentException; the method returns this object.
     */
    @Override
    public Object initialize(MutablePBased definition)
        throws InvalidObjException {
        Function fn = unit.entry(entryOf.Public, "initialize(MutablePBased)");
        
        if (definition != null) {
            this.setProperties(definition.getProperties());
        } else {
            if (fn.isTracing(classOf.Error)) {
                fn.print("Error: Specified definition is null");
            }
            throw new IllegalArgumentException();
        }
        // Records this class name under -1021 after the copy, so whatever the definition held
        // there is replaced.
        putProperty("-1021", Workspace.class.getName());
        this.setParametersFromEnvironment();
        this.decorateFrame();
        this.updateMenu();
        // The listener returns true after handling -920 and for -918, and false for every other
        // event; cleanup unregisters it, and the next initialize registers a new one.
        SystemStateMgr.addStateListener(this, new UnaryPredicate() {
            public boolean execute(Object evt) {
                // While historical navigation is on, every state event refreshes the status text
                // and flyover with the current span constraint before the event type is looked at.
                if (wsF != null && SystemStateMgr.inHistoricalNavigationMode()) {
                    StringBuffer buffer = new StringBuffer(historicalNavigationText);
                    buffer.append(RequestHelper.getSpanConstraintText(SystemStateMgr.getHistoricalNavigationConstraint()));
                    wsF.setStatus(buffer.toString());
                    wsF.setStatusFlyover(buffer.toString());
                }
                // -15030 names which state changed; an event without it falls through and returns
                // false.
                String property = (String) ((PBasedEvent) evt).getProperty("-15030");
                if (property != null) {
                    if (property.equals("-920")) {
                        // Historical Navigation mode changed
                        handleHistoricalNavModeChange();
                        return true;
                    } else if (property.equals("-918")) {
                        return true;
                    } else if (property.equals("-916")) {
                        // -916 ends the throttler for every workspace, because SwitchThrottler is
                        // static; a later Workspace constructor starts a new one.
                        SwitchThrottler.End();
                    } else if (property.equals("-902")) {
                        // ServerStateChange event handling.
                        if (SystemStateMgr.isServerAvailable()) {
                            // componentStates is non-null only after a server-down event captured
                            // it, so restoring happens once per outage and the snapshot is then
                            // dropped.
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
                                    // A failure restoring one action is swallowed so the remaining
                                    // saved pairs are still replayed.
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

                            // Runs after the replay so the menu-driven actions are recomputed from
                            // current permissions rather than left at their saved values.
                            Workspace.this.updateMenu();

                        } else {
                            // With the server down, each adapter is asked to update from a null
                            // model; one adapter's failure is traced and the loop continues with
                            // the next.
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

                            // Only the first down event of an outage disables actions 50, 51, 25
                            // and 26 and snapshots the component tree's enabled states; a second
                            // down event would otherwise overwrite the snapshot with states
                            // already disabled.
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
                            // The component names to disable are the resource strings of the
                            // SERVER_DOWN_DISABLE_MENUS keys, passed to JR_Utility.setEnabled
                            // below.
                            for (int i = 0; i < WorkspaceActions.Action.SERVER_DOWN_DISABLE_MENUS.length; i++) {
                                temp = ResString.getString
                                    (WorkspaceActions.Action.SERVER_DOWN_DISABLE_MENUS[i]);
                                disableElements.add(temp);
                            }

                            // Each action in SERVER_DOWN_DISABLE_SUBMENUS is saved as a pair of
                            // its id and its enabled flag before being disabled; absent actions
                            // are skipped, and the server-up branch replays these pairs.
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
        // -13010 holds the window definitions; without it no context group is made, and the code
        // that reads ctxGroup treats null as having no contexts.
        Sequence windowDefinitions = (Sequence) this.getProperty("-13010");
        if (windowDefinitions != null) {
            // A new context group, glass pane and lifecycle listener are made on each initialize,
            // and the listener is registered before the contexts are created.
            this.ctxGroup = new ContextGroup(appContext, this);
            wsGlassPane = new WorkspaceGlassPane();
            this.ctxAdapterListener = new ContextAdapterListener(this);
            this.ctxGroup.addAdapterLifecycleListener(this.ctxAdapterListener);
            if (fn.isTracing(classOf.Detail)) {
                fn.print("Creating contexts");
            }
            // Every window definition is tagged under -20002 with this app context's window name;
            // an absent or empty name leaves them untagged and only writes a trace.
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
            // Creates the contexts, and with them the adapters the restored layout below will
            // place.
            this.ctxGroup.createContexts(windowDefinitions);
        } else { // Window definitions null; context group can't be created
            this.ctxGroup = null;
        }
        

        // -4001 holds the saved layout graph; when present, any previous layout manager is cleaned
        // up and replaced by one built from this graph.
        Object rootNodeGraph = this.getProperty("-4001");
        if (rootNodeGraph != null) { // Restore adapter layout
            MutablePBased root = (MutablePBased) rootNodeGraph;
            // Destroy old layout manager if it exists
            if (this.layoutMgr != null) {
                this.layoutMgr.cleanup();
            }

            // restoreGraph rebuilds the layout's adapter structure from the saved graph before any
            // adapter from the context group is placed into it.
            this.layoutMgr = new AdapterLayoutMgr((PBasedTree) root);
            layoutMgr.restoreGraph(this);
            if (fn.isTracing(classOf.State)) {
                fn.print("Adapter Layout after restoring layout graph from workspace definition");
                layoutMgr.dumpGraph(layoutMgr.getGraph(), (PBased) layoutMgr.getGraph().getRootNode());
            }
            // Every adapter of the context group gets -919 set to TRUE with the NOT_PERSISTED
            // attributes, and presentation adapters are placed in the layout: setAdapter returns
            // the layout parent, which then adds the adapter as a child. An adapter for which
            // setAdapter returns null is left detached.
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
        // Dumps the final graph only when state tracing is on and a layout manager exists, which
        // is not the case for a definition without -4001 on a fresh workspace.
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

        fn = unit.entry(entryOf.Public, "handleHistoricalNavNodeChange()");
        // The mode is read once so every step below acts on the same value even if it changes
        // meanwhile.
        boolean inHistoricalNav = SystemStateMgr.inHistoricalNavigationMode();

        // Action 52 is the toolbar action createFrame builds from one of the two historical
        // resource groups; its group is swapped below to match the mode.
        ActionAdapter action = actionDispatcher.getAction(52);

        // Entering the mode pauses auto refresh before disabling its options; leaving it
        // re-enables the options and then resumes, the reverse order.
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
            // Leaving the mode clears the status text; the flyover set on entry is not touched
            // here.
            wsF.setStatus("");
            action.setResourceGroup(resourceGroup);
        }
        
        // Mode 1 reloads the models without the foreground busy indicator, so the displayed data
        // matches the mode just entered or left.
        this.refreshModels(1);

        // Enable/disable the visible actions with id 505
        if (actionDispatcher != null) {    
            // Every visible PRESENTATION_ACTION, one per adapter type on the toolbar, is disabled
            // while historical navigation is on and enabled otherwise; hidden ones keep their
            // state.
            Enumeration actions = actionDispatcher.getActions();
            while (actions.hasMoreElements()) {
                ActionAdapter anAction = (ActionAdapter)actions.nextElement();
                if (anAction.getAction() == WorkspaceActions.Action.PRESENTATION_ACTION &&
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
        // Every change event re-derives the frame title and icon, the menus, adapter tool
        // visibility, splitter toolbar options and author-mode actions, so even a single property
        // write triggers all of them.
        decorateFrame();
        updateMenu();
        updateAdapterTools();  
        updateSplitOptionsForAuthorMode();
        updateAuthorModeOptions();
    }

    /**
     * Exchanges the layout positions of two adapters and marks the workspace changed; passing the
     * same adapter twice does nothing. Three replacements through a placeholder panel are needed:
     * the placeholder takes a's slot, a takes b's slot, then b takes the placeholder's slot, so
     * neither adapter is ever asked to occupy two slots at once.
     */
    public void swapAdapters(Adapter a, Adapter b) {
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

    /**
     * Replaces a with b in the layout graph and adds b to the splitter that held a. The layout
     * parent must be a SplitterAdapter, otherwise the cast fails.
     */
    private void replaceAdapter(Adapter a, Adapter b) {
        SplitterAdapter currentAdapter = 
            (SplitterAdapter) layoutMgr.replaceAdapter(a,b);

        // The divider position is read before b is added and set again afterwards so the split
        // keeps its proportions.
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

        fn = unit.entry(entryOf.Public, "setParametersFromEnvironment()");

        // Runs only while the cached value is negative, so once a usable delay is read every later
        // workspace shares it.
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
                    // A value such as 250 is cached; -5 is ignored and the cache stays at -1, so
                    // the property is read again on the next initialize; a non-numeric value is
                    // only traced.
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

    /**
     * Builds the frame, including its actions and menu and toolbar definitions, and shows it. On
     * desktop clients the frame gets the workplace size and is centred on the screen, whose size
     * is first converted to world coordinates; other clients place it at the origin with its
     * default size. This must run before initialize, which uses the frame's actions.
     */
    public WorkspaceFrame openWorkspaceFrame() {
        Function fn = unit.entry(entryOf.Public, "openWorkspaceFrame()");
        wsF = createFrame();

        wsF.setTitle(ResString.getString("CNP"));
        wsF.setImage(ResImage.getImage("CNP_ICON"));

        Dimension wpDimension = Workplace.getWorkplace().getSize();
        Point origin = new Point();
        // The centring uses the workplace size as the frame size, so the origin is half the
        // difference between screen and workplace in each direction.
        if (CNPGlobalAppContext.isDesktopClient()) {
            Dimension screenDim = DeviceMap.deviceToWorld(Toolkit.getDefaultToolkit().getScreenSize());
            origin = FW_Utility.getCenteredDialogOrigin(screenDim, wpDimension);
            wsF.setSize(wpDimension);      
        }

        wsF.setPosition(origin);
        wsF.run();
        return (WorkspaceFrame) fn.exitFunction(wsF);
    }

    /**
     * Opens the frame, then re-titles it and sets its icon from the given frame definition's -1022
     * and -3000 properties.
     */
    public WorkspaceFrame openWorkspaceFrame(PBased frameDef) {
        Function fn = unit.entry(entryOf.Public, "openWorkspaceFrame(PBased)");
        WorkspaceFrame f = this.openWorkspaceFrame();
        this.decorateFrame(frameDef);
        return (WorkspaceFrame) fn.exitFunction(f);

    }

    /**
     * Like openWorkspaceFrame but positions the new frame cascaded from an existing one and never
     * resizes it; a null frame throws NullPointerException before anything is created.
     */
    public WorkspaceFrame openWorkspaceFrameCascaded(FrameAdapter requestFrame) {
        Function fn = unit.entry(entryOf.Public, "openWorkspaceFrameCascaded(FrameAdapter)");
        if (requestFrame == null) {
            throw new NullPointerException();
        }

        wsF = createFrame();

        wsF.setTitle(ResString.getString("CNP"));
        wsF.setImage(ResImage.getImage("CNP_ICON"));
        // The position is derived from the existing frame, so no workplace or screen size is read
        // here.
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

        fn = unit.entry(entryOf.Public, "openWorkspace(PBased)");

        // The lock belongs to the app context: when a switch is already running this call proceeds
        // as part of it, otherwise setWorkspaceSwitchInProgress is asked to take it, and a false
        // answer leads to the recovery branch and a null result.
        if (CNPClientMgr.isWorkspaceSwitchInProgress(this.appContext) ||
            CNPClientMgr.setWorkspaceSwitchInProgress(this.appContext, true)) {

            // Create the Navigator view for workspace.
            if (navigator == null) {
                // The navigator is created once and kept for all later switches of this workspace.
                navigator = this.createNewNavigator();
            }
            this.requestDef = requestDef;
            // true makes switchWorkspace replace the definition by the trimmed copy from
            // buildRequestDef before loading.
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
    /**
     * Message bundle for dialog texts, loaded once by the static initializer.
     */
    static  private             ResourceBundle          msgBundle;

    /**
     * Root adapter of the layout being replaced; SwitchObserver records it before the new
     * definition is applied, and renderWorkspace empties, detaches and ends it unless it is the
     * navigator's layout.
     */
    private   transient Adapter             oldRootAdapter;

    // Handles the Transient Properties in the Context Hierarchy; those explicitly set on the UI
    private             PropertyContextPool         propertyPool;

    // When set, no thumbnail is saved on the next workspace switch
    private   transient boolean         workspaceChanged = false;
    /**
     * Created by the first addWorkspaceLayoutListener; null means no listener was ever added, and
     * every user checks for that.
     */
    private   transient WorkspaceLayoutDispatcher workspaceLayoutDispatcher;
    /*
     * A collection of links associated with this workspace.
     */
    private   transient PBasedList links = null;
    /**
     * Set by deleteWorkspace so the next switch does not save a thumbnail of the deleted
     * workspace; switchWorkspace clears it after that check.
     */
    private   transient boolean deletedWS = false;

    // Maintain setProperty state
    private SegmentedString setPropertyTargetName;
    /**
     * Cache for setProperty: the object found for setPropertyTargetName, reused while consecutive
     * calls address the same target.
     */
    private Typed setPropertyTargetInstance;


    /**
     * Returns the id of the adapter that should be shown maximized, or null. An explicit -10110 on
     * the workspace, set by saveWorkspace, wins; otherwise, when the root splitter carries -4065
     * from maximizeAdapter, its MaxAdapterId is used. Any exception, such as a root that is not a
     * SplitterAdapter or no layout manager, returns whatever was found before it.
     */
    private Object isMaximized() {
        Function function = unit.entry( entryOf.Public, "isMaximized()"); 
        Object aResult = null;
        try {
            if (containsProperty("-10110")) {
               aResult = getProperty("-10110");
            }

            // Else ask the AdapterLayoutMgr to check our Layout
            SplitterAdapter sp = (SplitterAdapter)layoutMgr.getGraph().getRootNode();
            if (aResult == null && sp.containsProperty("-4065")) {
                 aResult = sp.getProperty("MaxAdapterId");
            }
        } catch (Exception e) {
        }
        return function.exitFunction( aResult);
    }

    /**
     * Finds, among all context-group adapters, the one whose -1020 equals the given id and
     * maximizes it when it is a presentation adapter. A null id, no context group or no match
     * leaves the layout as it is.
     */
    private void maximize(Object maximizedId) {
        Function function = unit.entry( entryOf.Public, "maximize(Object)"); 
        
        if (maximizedId != null) {
            MutablePBased wsDef = (MutablePBased)navigator.getCurrentWorkspaceDef();
            boolean resolved = false;
            Adapter maxAdapter = null;
            if (ctxGroup != null) {
                Enumeration e = ctxGroup.findAdapters( null); 
                while (e.hasMoreElements()) {
                    maxAdapter = (Adapter)e.nextElement();
                    Object temp = maxAdapter.getProperty("-1020");
                    if (temp.equals( maximizedId)) {
                        resolved = true;
                        break;
                    }
                }
            }

            if (resolved && maxAdapter != null) {
                if (maxAdapter instanceof PresentationAdapter) {
                    maximizeAdapter((PresentationAdapter)maxAdapter);
                }
            }
        }

        function.exit();
    }

    /**
     * Opens the workspace on a navigator before any server definition exists: takes the switch
     * lock, sets the default title and icon, and initializes from a synthetic definition whose
     * layout graph has one node with id -5000, the id layoutNavigator gives the navigator's layout
     * adapter, so the navigator is laid into that node. A null navigator throws
     * NullPointerException; a refused lock recovers the switch and returns null.
     */
    public Workspace openWorkspace( Navigator navigator) {
        Function function = unit.entry( entryOf.Public, "openWorkspace(Navigator)"); 
        if (navigator == null) {
            throw new NullPointerException();
        }

        if (CNPClientMgr.isWorkspaceSwitchInProgress( appContext) || CNPClientMgr.setWorkspaceSwitchInProgress( appContext, true)) { 

            decorateFrame( ResString.getString( "CNP"), ResImage.getImage( "CNP_ICON"));
            setNavigator( navigator);

            // Single-node graph that AdapterLayoutMgr rebuilds in initialize; with no -13010 in
            // this definition the workspace has no context group.
            PBasedTree pageInfo = new PBasedTree();

            // Go Home Page, Initially Invalid
            PropertySet ps = new PropertySet();
            ps.putProperty( "-1020", "-5000");
            pageInfo.addNode( ps);

            // Initial request
            ps = new PropertySet();
            ps.putProperty( "-4001", pageInfo);

            // Runs initialize directly with the synthetic definition, with no server load.
            switchWorkspace( ps);

        } else {
            if (function.isTracing(classOf.Error))
                function.print( "Workspace switch not done. Server Unavailable"); 

            CNPClientMgr.recoverWorkspaceSwitch( appContext); 
            return (Workspace)function.exitFunction( null); 
        }

        // Runs after the switch so the layout manager created by initialize exists when the
        // navigator is placed.
        layoutNavigator();
        return (Workspace)function.exitFunction( this); 
    }

    /**
     * Starts an asynchronous switch to the given definition and returns this at once, or null when
     * the lock is refused. It may save a thumbnail of the workspace being left, stores the new
     * definition (trimmed by buildRequestDef when encodeRequestDef is true), cleans up partly,
     * builds affinity hints, sends the load with a SwitchObserver and enables action 355. The
     * observer completes the switch later on the event thread. A null definition throws
     * NullPointerException.
     */
    public Workspace switchWorkspace( PBased requestDef,
                                      boolean encodeRequestDef) {
        Function function = unit.entry( entryOf.Public, "switchWorkspace(PBased,boolean)"); 
        if (requestDef == null) {
            throw new NullPointerException();
        }

        if (CNPClientMgr.isWorkspaceSwitchInProgress( appContext) || CNPClientMgr.setWorkspaceSwitchInProgress( appContext, true)) { 
            // Save a thumbnail of the current workspace unless it was changed
            // explicitly, deleted, or already has one
            if (!workspaceChanged && !deletedWS && !isThumbNailFound()) {
                saveThumbNail();
            }
            // The deleted flag suppresses only this one thumbnail.
            deletedWS = false;

            // The trimmed copy keeps only the type and id fields buildRequestDef copies, so extra
            // properties of the caller's definition do not reach the load.
            if (encodeRequestDef) {
                this.requestDef = buildRequestDef( requestDef);
            } else {
                this.requestDef = requestDef;
            }

            // Clean-up Everything
            cleanup( false);

            // The partial cleanup before this keeps navigator, menus, frame and action dispatcher
            // but drops the context group and the system-state listener, which initialize creates
            // and registers again.
            PBased reqDef = this.requestDef;

            PropertySet hints = new PropertySet();

            // Check and propogate an affinity parameter if one is present
            Affinity affinity = AffinityHelper.getCombinedAffinityForInstalledProducts();

            // fold in user preferences
            User user = UserManager.getCurrentUser();
            // The user's -1032 affinity, a String or an Array, is ANDed into the
            // installed-products affinity; a value of another type is ANDed as an empty affinity,
            // and a parse failure is traced and leaves the product affinity unchanged.
            if (user != null ) {
                Object obj = user.getProperty( "-1032");
                if (obj != null) {
                    try {
                        Affinity userAffinity = new Affinity( "");
                        if (obj instanceof String) {
                            userAffinity = new Affinity(obj.toString());
                        } else if (obj instanceof Array) {
                            userAffinity = new Affinity( (Array)obj);
                        }
                        affinity.and( userAffinity);
                    } catch (AffinityException ae) {
                        if (function.isTracing(classOf.Error))
                            function.print( "Unable to parse user affinity: " + obj.toString());
                    }
                }
            }

            // Versions and features are opened up completely, so only the remaining parts of the
            // affinity narrow the load.
            affinity.setAllVersions();
            affinity.setAllFeatures();

            Array results = null;
            // A combined affinity is sent as an Array with one key string per part, a simple one
            // as its string form, in both cases under hint -2083.
            if ( Affinity.isCombined( affinity) ) {
                Array affArray = Affinity.getAffinities( affinity);
                Array resultAffinities = new Array();
                for (Enumeration e = affArray.elements(); e.hasMoreElements();) {
                    Object tmpA = e.nextElement();
                    resultAffinities.add( Affinity.stringAsKey(tmpA.toString()));
                }
                results = resultAffinities;
            }

            if (results != null) {
                hints.putProperty( "-2083", results);
            } else {
                hints.putProperty( "-2083", affinity.toString());
            }

            // Load the workspace; SwitchObserver handles the result
            SwitchObserver observer = new SwitchObserver();
            // Mode 1 with links collected; because an observer is passed the load returns null at
            // once and the result arrives in SwitchObserver.operationCompleted.
            loadWorkspace( reqDef,
                           observer,
                           1,
                           hints, true);

            // Make Related Actions active
            ActionAdapter action = actionDispatcher.getAction( 355);
            // Action 355 is enabled as soon as the load is sent, before the new workspace is
            // shown.
            if (action != null) {
                action.setEnabled( true);
            }
                        
            return (Workspace)function.exitFunction( this); 


        } else {
            if (function.isTracing(classOf.Error))
                function.print( "Workspace switch not done. Server Unavailable"); 

            CNPClientMgr.recoverWorkspaceSwitch( appContext); 
            return (Workspace)function.exitFunction( null); 
        }

    }

    /**
     * Second stage of a switch, called from SwitchObserver with the loaded object definition: runs
     * initialize under the switch lock. An exception from initialize is traced and null returned.
     */
    private Workspace switchWorkspace( MutablePBased workspaceDef) {
        Function function = unit.entry( entryOf.Private, "switchWorkspace(MutablePBased)"); 
        Workspace workspace = null;

        if (CNPClientMgr.isWorkspaceSwitchInProgress( appContext) || CNPClientMgr.setWorkspaceSwitchInProgress( appContext, true)) { 
            try {
                workspace = (Workspace)initialize( workspaceDef);
            } catch( Exception ex) {
                if (function.isTracing(classOf.Error)) {
                    function.print( "EXCEPTION: Initializing Workspace: " + ex.toString());
                    if (workspaceDef != null) 
                        function.print( "WorkspaceDef: " + workspaceDef.toString()); 
                }
            } 

            return (Workspace)function.exitFunction( workspace);
        } else {
            if (function.isTracing(classOf.Error))
                function.print( "Workspace switch not done. Server Unavailable"); 

            CNPClientMgr.recoverWorkspaceSwitch( appContext); 
            return (Workspace)function.exitFunction( workspace); 
        }
    }    

     /**
      * Applies the name and value pairs held in the first PROPERTY_ASSIGNS context of the property
      * pool's current frame. Each value's named attributes are resolved to text before setProperty
      * routes it to the object the name points at. SwitchObserver calls this after initialize, so
      * the assignments take effect on top of the loaded definition.
      */
     private void performPropertyAssigns() {
        Function function = unit.entry( entryOf.Public, "performPropertyAssigns()"); 
        
        // Apply the assignments held in the PROPERTY_ASSIGNS context, if any
        if (propertyPool != null) {
            SList list = new SList();
            propertyPool.peekFrame( list);
            
            if (!list.isEmpty()) {
                PBasedList propertyList = null;
                for (Enumeration i = list.elements(); i.hasMoreElements(); ) {
                    PropertyContextPool.PropertyContext ctx = (PropertyContextPool.PropertyContext)i.nextElement();
                    // Only the first context named PROPERTY_ASSIGNS in the list is used.
                    if (ctx.getName().equals( "PROPERTY_ASSIGNS")) {
                        propertyList = (PBasedList)ctx.getProperties();
                        break;
                    }
                }

                if (propertyList != null) {
                    // iterate over property list ( of Pair objects)
                    for (PBasedContainer.Iterator itor = propertyList.begin(); itor.hasMoreElements(); ) {
                        // Each element is a Pair of property name and string value.
                        Pair e = (Pair)itor.nextElement();
                        String propName = (String)e.first;
                        String propValue = (String)e.second;

                        // Resolution happens before setProperty, which may still evaluate the
                        // resolved text in the property pool.
                        propValue = NamedAttributeHelper.resolveText( propValue);
                        
                        setProperty( propName, propValue);        
                    }
                }
            }
        }
        function.exit();
    }
    
    /**
     * Sets one property on an object inside this workspace. The name is a segmented path whose
     * last segment is the property and whose earlier segments locate the target through getObject.
     * A string the property pool can evaluate is replaced by the result; evaluation errors keep
     * the raw string. A type prefix up to the first colon is dropped from the property name. A
     * null name or value, or a target that cannot be found, changes nothing.
     */
    public void setProperty( String name, String value) {
        Function function = unit.entry( entryOf.Public, "setProperty()"); 

        if (name != null && value != null) {
            // Handle CTX target
            Object obj = (Object)value;
            SegmentedString idSeg = new SegmentedString(name);      
            // popBack takes the property name off the end, leaving idSeg as the path of the
            // target.
            String newName = idSeg.popBack();

            // re-initialize target we are manipulating,
            // reusing the previous one while the id is unchanged
            if (!idSeg.equals( setPropertyTargetName)) {
                setPropertyTargetInstance = (Typed)getObject( idSeg);
                setPropertyTargetName = null;

                if (setPropertyTargetInstance != null) {
                    setPropertyTargetName = idSeg;
                }
            }

            if (setPropertyTargetInstance != null) {            
                if (propertyPool != null) {
                    try {
                        // A null result from evaluation keeps the raw string as the value.
                        Object result = propertyPool.evaluate( (String)value);
                        if (result != null)
                            obj = result;
                    } catch (Exception ignore) {}
                }

                // support '<type>:' in front of property
                int separator = newName.indexOf(':');
                // For T:COLOR the colon is at index 1 and the name becomes COLOR; a name without a
                // colon is used as given.
                if (separator != -1) {
                    newName = newName.substring( separator + 1);
                }

                // if we find a property with name on this instance, set it
                ObjectTypeMgr.setProperty( setPropertyTargetInstance, newName, obj);
            }
        }
        function.exit();
    }

    /**
     * Builds a tree whose root property set is tagged kfw.CtxPoolRoot and passes it to the
     * two-argument overload to be filled.
     */
    public Tree getObjects() {
        Function function = unit.entry( entryOf.Public, "getObjects()"); 
        PBasedTree tree = new PBasedTree();
        PropertySet propertySet = new PropertySet();

        propertySet.putProperty( "-1021", propertySet.getClass().getName());
        propertySet.putProperty( "-1021A", "kfw.CtxPoolRoot");
        getObjects( tree, propertySet);

        return (Tree)function.exitFunction( tree);
    }

    public void getObjects( Tree tree, Object treeloc) {
        Function function = unit.entry( entryOf.Public, "getObjects(Tree,Object)"); 
        function.exit();
    }

    /**
     * Resolves an id to an object of this workspace. The id is a SegmentedString or a String whose
     * first segment selects the kind: -13010 returns the context of that name, -13021 the first
     * adapter whose -1020, as text, equals the second segment. Another kind or no context group
     * returns null; an id of another Java type throws NullPointerException naming the type.
     */
    public Object getObject( Object id) {
        Function function = unit.entry( entryOf.Public, "getObject(Object)"); 
        Object obj = null;
        
        if (ctxGroup != null) {
            SegmentedString idSeg = null;
            if (id instanceof SegmentedString) {
                idSeg = (SegmentedString)id;
            } else if (id instanceof String) {
                idSeg = new SegmentedString( (String)id);
            }
            if (idSeg == null) {
                throw new NullPointerException( "Object id is of unsupported type: " + id.getClass().toString());
            }

            // The kind and the name are each taken off the front of the path, so only the first
            // two segments matter.
            String type = idSeg.popFront();
            if (type.equals("-13010")) {
                String name = idSeg.popFront();
                obj = ctxGroup.getContext( name);
            } else if (type.equals("-13021")) {
                String name = idSeg.popFront();
                Adapter adapter = null;
                if (ctxGroup != null) {
                    Enumeration e = ctxGroup.findAdapters( null); 
                    while (e.hasMoreElements()) {
                        adapter = (Adapter)e.nextElement();
                        // toString lets ids of any type match the textual name; an adapter without
                        // -1020 makes this call throw.
                        String temp = adapter.getProperty("-1020").toString();
                        if (temp.equals( name)) {
                            obj = adapter;
                            break;
                        }
                    }
                }
            }
        }
        return function.exitFunction( obj);
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    //          Listener Management
    //
    /**
     * Add a workspace layout listener.
     *
     * @param listener The listener to add
     */
    public void addWorkspaceLayoutListener( WorkspaceLayoutListener listener) {
        // The dispatcher is created by the first add only; remove, suspend and resume do nothing
        // until then.
        if (workspaceLayoutDispatcher == null) {
            workspaceLayoutDispatcher = new WorkspaceLayoutDispatcher();
        }
        workspaceLayoutDispatcher.addListener( listener);
    }

    /**
     * Remove a workspace layout listener.
     *
     * @param listener The listener to remove
     */
    public void removeWorkspaceLayoutListener( WorkspaceLayoutListener listener) {
        if (workspaceLayoutDispatcher != null) {
            workspaceLayoutDispatcher.removeListener( listener);
        }
    }        

    /**
     * Suspend and resume bracket a batch of layout changes; both are no-ops when no listener was
     * ever added.
     */
    public void suspendListenerNotification() {
        if (workspaceLayoutDispatcher != null) {
            workspaceLayoutDispatcher.suspend();
        }
    }

    public void resumeListenerNotification() {
        if (workspaceLayoutDispatcher != null) {
            workspaceLayoutDispatcher.resume();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //
    //      Inner Classes
    //
    ///////////////////////////////////////////////////////////////////////////////////
    private class SwitchObserver implements OperationObserver {
        /**
         * Completes the asynchronous load started by switchWorkspace. On the callback thread it
         * records the current root adapter for renderWorkspace to dispose of; the rest runs later
         * on the event thread: version check, link capture, initialize with the loaded definition,
         * property assigns, navigator layout, optional script recording and then render. That
         * block holds the workspace monitor and ends with notifyAll, waking any thread waiting on
         * the workspace once the new definition is in place.
         */
        public void operationCompleted( Operation oper) {
            Function function = unit.entry( entryOf.Public, "SwitchObserver.operationCompleted(Operation)"); 
            
            oper.removeOperationObserver();

            //
            //  If it is not the first time
            //
            if (layoutMgr != null) {
                // Recorded before initialize replaces the layout manager, which would otherwise
                // lose the old root.
                oldRootAdapter = layoutMgr.rootAdapter();
            }

            // The result is read on the callback thread and passed to the event thread through
            // this final local.
            final Object result = ((PBasedRequest)oper).getResult(); 

                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            try {
                                synchronized( Workspace.this) {
                                    PBased obj = (PBased)result;
                                    // The version check only reports problems: a back-level
                                    // definition is still applied, with -2051 filled by
                                    // preparePreDWL_WS when it was absent.
                                    checkWSVersion( obj);

                                    // -2051 of the result is the definition to apply and -10103
                                    // its links, which are copied into a new list that replaces
                                    // this workspace's links.
                                    MutablePBased mutablePBased = (MutablePBased)obj.getProperty( "-2051");
                                    PBasedList links = new PBasedList();
                                    Sequence linkResult = (Sequence)obj.getProperty( "-10103");
                                    if (function.isTracing(classOf.Detail)) {
                                        function.print( "Link list : " + linkResult);
                                    }

                                    if ( linkResult != null) {
                                        for (int i = 0; i < linkResult.size(); i++) {
                                            links.add( linkResult.at(i));
                                        }
                                    }
                                    Workspace.this.links = links;

                                    // Runs initialize with the loaded definition while the switch
                                    // lock is still held.
                                    switchWorkspace( mutablePBased);

                                    performPropertyAssigns();
                                    // Puts the navigator into the new layout graph;
                                    // renderWorkspace later looks it up there by id -5000.
                                    layoutNavigator();

                                // Record Activity on Script Recorder.
                                    WorkspaceSwitchingManager manager = WorkspaceSwitchingManager.getManager();
                                    if (manager != null) {
                                        if (manager.isWorkspaceSwitchingScriptRecording()) {
                                            PropertySet workspaceDetails = getWorkspaceDetails(requestDef);
                                            manager.saveWorkspaceRecord(workspaceDetails);
                                        }
                                    }

                                    // Busy feedback set by loadWorkspace is cleared before waiters
                                    // are woken.
                                    UIFeedbackMgr.setBackgroundBusy( (Component)parentContainer.getComponent(), false);
                                    Workspace.this.notifyAll(); 
                                }
                                
                                // Runs outside the monitor: the context group is switched to vote
                                // counting for refresh before rendering schedules activation.
                                if (ctxGroup != null) {
                                    ctxGroup.setRequiredVoteCountForRefresh( true);
                                }

                                // Option 0 on the event thread makes render call renderWorkspace
                                // directly.
                                render( 0);
                            } catch( Exception e) {
                                if (function.isTracing(classOf.Error))
                                    function.print( "EXCEPTION: Switching Workspace: " + e.toString()); 
    
                                UIFeedbackMgr.setBackgroundBusy( (Component)parentContainer.getComponent(), false);
    
                            } finally {
                                // The request is cleaned up and memory collected whether the
                                // switch body succeeded or threw.
                                if (oper != null) {
                                    ((PBasedRequest)oper).cleanup();
                                }

                                JR_Utility.gc();
                            }
                        } 
                    }
                );
            function.exit();
        }

        /**
         * Cancel and failure share one path.
         */
        public void operationCanceled( Operation oper) {
            postRequestProcessing( oper);
        }

        public void operationFailed( Operation oper) {
            postRequestProcessing( oper);
        }

        public void operationStatus( Operation oper) {
        }
        /**
         * Reads status and exception from the request and cleans it up on the callback thread,
         * then on the event thread clears busy feedback and, when the request ended with an
         * exception and no status, asks whether to delete the workspace that failed to load.
         * notifyAll wakes threads waiting on the workspace in every case.
         */
        private void postRequestProcessing( Operation oper) {
            Function function = unit.entry( entryOf.Public, "SwitchObserver.postRequestProcessing(Operation)"); 
            Object opStatus = null;
            Exception ex = null;

            if (oper instanceof PBasedRequest) {
                opStatus = ((PBasedRequest)oper).getOperationStatus();
                ex = ((PBasedRequest)oper).getRequestException();
                ((PBasedRequest)oper).cleanup();
            }
            final Object finalStatus = opStatus;
            final Exception finalException = ex;

            SwingUtilities.invokeLater(
                new Runnable() {
                        public void run() {
                            UIFeedbackMgr.setBackgroundBusy( (Component)parentContainer.getComponent(), false); 

                            // report, if any, any exception that occured
                            if (finalStatus == null && finalException != null) {
                                if (function.isTracing(classOf.Error))
                                    function.print( "EXCEPTION: Switching Workspace: " + finalException); 

                                // The dialog is parented to the frame that owns this workspace's
                                // component.
                                int selected = JOptionPane.showOptionDialog( WindowAdapter.getFrame((Container)parentContainer.getComponent()), 
                                                                                msgBundle.getString("WORKSPACE_LOAD_FAIL_CONFIRM_TEXT"), 
                                                                                bundle.getString("KFWy0006"),
                                                                                JOptionPane.YES_NO_OPTION, 
                                                                                JOptionPane.QUESTION_MESSAGE,
                                                                                null, null, null);
                                // 0=>Yes, 1=>No
                                switch (selected) {
                                // Yes deletes the definition and its group entry through
                                // deleteWorkspace(true); No, or closing the dialog, which gives
                                // -1, keeps it.
                                case 0:
                                    // DELETE WorkSpace
                                    deleteWorkspace( true);
                                    break;
                                default:
                                    break;
                                }
                            }
                            // Waiters are woken even when no dialog was shown.
                            synchronized( Workspace.this) {
                                Workspace.this.notifyAll();
                            }
                    } 
                }
            );

            function.exit();
        }
    }

    /**
     * Runs renderWorkspace on the Swing event thread. From another thread, option 0 waits for it
     * with invokeAndWait and falls back to invokeLater if that throws; any other option only
     * queues it. On the event thread it renders directly whatever the option, because
     * invokeAndWait may not be called from that thread.
     */
    public void render( int options) {
        Function function = unit.entry( entryOf.Public, "render(int)"); 
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable renderTask = new Runnable() {
                public void run() {
                    renderWorkspace();
                }
            };
            // 0 renders synchronously on the event queue, anything else asynchronously
            if (options == 0) {
                try {
                    if (function.isTracing(classOf.Detail))
                        function.print( "Scheduling synchronous WorkspaceRender on EventQueue"); 
                    SwingUtilities.invokeAndWait( renderTask);
                } catch (java.lang.Exception e) { 
                    if (function.isTracing(classOf.Error)) {
                        function.print( "Error: Synchronous scheduling failed: " + e.toString()); 
                        function.print( "Scheduling asynchronous WorkspaceRender on EventQueue");
                    }
                    SwingUtilities.invokeLater( renderTask);
                }
            } else {
                if (function.isTracing(classOf.Detail))
                    function.print( "Scheduling asynchronous WorkspaceRender on EventQueue"); 
                SwingUtilities.invokeLater( renderTask);
            }
        } else {
            if (function.isTracing(classOf.Detail))
                function.print( "EventDispatch is current thread. Calling WorkspaceRender directly"); 
            // The direct call keeps the render synchronous for callers already on the event
            // thread, such as SwitchObserver.
            renderWorkspace();
        }
        function.exit();
    }
	/**
	 * Set by renderWorkspace in browser clients when the page's target URL does not match this
	 * workspace; a skipped render still publishes the URL and restores models but lays nothing
	 * out.
	 */
	private transient boolean skiprender;
	/**
	 * Set when models were already restored by a skipped render or through
	 * setSkipRestoreCondition; activateWorkspace then skips voting setup and model restore and
	 * clears the flag.
	 */
	private transient boolean skiprestore;

	//Workspace Switch
	private transient int wsSwitchCompleted = 0;
	/**
	 * Votes needed to finish a switch; voteWorkspaceSwitchCompleted counts matching votes in
	 * wsSwitchCompleted and schedules completion when the count equals this target.
	 */
	private transient int wsSwitchExpectedVotes = 0;
	/**
	 * True until the first browser-client render; renderWorkspace clears it there.
	 */
	private transient boolean firstTime = true;
	/**
	 * One-shot override that lets the next browser-client render proceed even when the URLs
	 * differ; renderWorkspace clears it after use.
	 */
	private transient boolean forcerender = false;
	
	//-----------------------------------------------------------------
	private void renderWorkspace() 
	{
		// Renders the current layout into the frame on the event thread. Browser clients first
		// compare the page's searchable URL with the one built for this workspace and continue
		// only on a match or a forced render. A skipped render disposes of the old tree, publishes
		// this workspace's URL and restores models; a full render disposes of the old tree,
		// re-attaches the navigator, lays out and validates the component tree, applies
		// hidden-navigator and maximize state, updates menus and hands off to
		// renderWorkspaceComplete.
		Function f = unit.entry(entryOf.Public, "renderWorkspace()");
	
		if (f.isTracing(classOf.Detail))
			f.print("Render Workspace for CNP Applet "+appContext.getAppletID());	
			
		skiprender = false;	
		// Desktop clients never skip; only browser clients compare URLs.
		if(CNPGlobalAppContext.isBrowserClient()){
			String wstargeturl =  appContext.getSearchableURL();
			if (wstargeturl != null) wstargeturl = wstargeturl.trim();
						
			// A page with no target URL renders nothing.
			if (wstargeturl == null || wstargeturl.length() == 0){
				skiprender = true;
				if (f.isTracing(classOf.Detail))
					f.print("Target URL is null or empty. Skip rendering");
			}else{
				// The current URL is the query string built from this workspace's details; both
				// sides are trimmed before the comparison below.
				String wscurrenturl = createSearchableURL(requestDef).trim();
	
				if (wscurrenturl == null || wscurrenturl.length() == 0 ) {
					skiprender = true;
					if (f.isTracing(classOf.Detail))
						f.print("Current URL is null or empty. Skip rendering");					
				}else{
					//
					// Check if current user selection (Workspace currently in screen)
					// matches the request to render (Target)
					//
					if(wstargeturl.equals(wscurrenturl) || forcerender){
						if (f.isTracing(classOf.Detail))  {
							f.print("Target  URL: '" + wstargeturl + "'");
							f.print("Current URL: '" + wscurrenturl + "'");
							f.print("Current URL matches Target URL. Enable rendering");
						}
					}else{
						skiprender = true;
						if (f.isTracing(classOf.Detail))  {
							f.print("Target  URL: '" + wstargeturl + "'");
							f.print("Current URL: '" + wscurrenturl + "'");
							f.print("Current URL does not match Target URL. Skip rendering");
						}
					}
				}
			}
			// Both flags are reset on every browser render, whatever the outcome.
			firstTime = false;
			forcerender = false;
		}			
		
		// With no frame or layout manager nothing is rendered and renderWorkspaceComplete is not
		// reached, so adapters are not activated either.
		if ((parentContainer == null) || (layoutMgr == null) ){
			if (f.isTracing(classOf.Detail))
				f.print("Parent container or AdapterLayoutMgr is null. Skip rendering");
		}else{
			if (skiprender == true){
				// The navigator's layout is kept because it is reused across switches; any other
				// old root is emptied, detached from the frame and ended.
				if ( oldRootAdapter != null &&  !((PresentationAdapter)oldRootAdapter).isNavigator() ) {
					((PresentationAdapter) oldRootAdapter).removeAndEndAllAdapters();
					// unconfigure the component of the parent
					parentContainer.removeAdapter(oldRootAdapter);
					oldRootAdapter.end();
					oldRootAdapter = null;
				
					if (f.isTracing(classOf.Detail))
						f.print("Completed Workspace oldRootAdapter tree clean-up");					
				}else{
					if (f.isTracing(classOf.Detail))
						f.print("Null RootAdapter or RootAdapter is Navigator. Workspace adapter tree clean-up skipped");				
				}		
				// Publishes the URL of this workspace and restores its models now, so
				// activateWorkspace must not restore them a second time.
				createAndPublishSearchableURL(requestDef);
		
				// Without a context group there are no models to restore.
				if (ctxGroup != null){
					ctxGroup.initializeWorkspaceSwitchVoting(requestDef);
					ctxGroup.restoreModels(requestDef, propertyPool, 1);				
				}
				// Tells the following activateWorkspace that the restore above already happened.
				skiprestore = true;
				
			}else{					
			// Shield all exceptions
				try {
					// Workspace adapter tree clean-up
					UIFeedbackMgr.setForegroundBusy(
						(Component) parentContainer.getComponent(), true, false,
						 false );
					if ( oldRootAdapter != null &&  !((PresentationAdapter)oldRootAdapter).isNavigator() ) {
						((PresentationAdapter) oldRootAdapter).removeAndEndAllAdapters();
						// unconfigure the component of the parent
						parentContainer.removeAdapter(oldRootAdapter);
						oldRootAdapter.end();
						oldRootAdapter = null;
						if (f.isTracing(classOf.Detail))
							f.print("Completed Workspace oldRootAdapter tree clean-up");
					}else{
						if (f.isTracing(classOf.Detail))
							f.print("Null RootAdapter or RootAdapter is Navigator. Workspace adapter tree clean-up skipped");
					}			
					
					//
					// Re-attach the Navigator LayoutAdapter to its parent in the component tree
					//
					PropertySet searchprops = new PropertySet();
					// The navigator's layout adapter is found in the new graph by id -5000, set by
					// layoutNavigator, and added to its parent in that graph so its component
					// becomes part of the new component tree.
					PBasedTree graph = layoutMgr.getGraph();
					if (f.isTracing(classOf.Error) && graph  == null ) f.print("Layout graph not found");
					searchprops.putProperty("-1020", "-5000");
					// findFirstNode matches on the -1020 value in searchprops.
					PresentationAdapter navadapter = (PresentationAdapter) graph.findFirstNode (searchprops);
					if (navadapter == null ){
						if (f.isTracing(classOf.Error))
							f.print("Navigator Adapter not found. Not adding Navigator LayoutAdapter back into component tree");
					}else{	
						PresentationAdapter nav_parent = (PresentationAdapter)graph.getParentNode(navadapter);											
						if ( nav_parent == null && f.isTracing(classOf.Error))
							f.print("Navigator parent Adapter not found. Not adding Navigator LayoutAdapter back into component tree");												
						// Without a parent the navigator stays out of the component tree and only
						// a trace records it.
						if (nav_parent != null){
							nav_parent.addAdapter(navadapter);
							if (f.isTracing(classOf.Detail))
								f.print("Added Navigator LayoutAdapter back into component tree");
						}
					}
					
					// Refresh component tree connectivity
					parentContainer.addAdapter(layoutMgr.rootAdapter());
					// The new root is attached to the frame and laid out before the container is
					// validated.
					layoutMgr.rootAdapter().layout(true);
					
					// component tree render/refresh
					Component p = (Component) parentContainer.getContainerComponent();
					// doLayout, invalidate, validate and repaint make Swing recompute sizes for
					// the new tree and draw it.
					p.doLayout();
					p.invalidate();
					p.validate();
					p.repaint();
					if (f.isTracing(classOf.Detail))
						f.print("Component tree layout completed");
	
					// Action 365's selected state is kept by hideNavigator and restoreNavigator;
					// after every full render the action is enabled.
					ActionAdapter action = actionDispatcher
							.getAction(365);
					if (action != null && !action.isEnabled()) {
					}
					
					action.setEnabled(true);
					
					// A workspace saved with -10111 hides the navigator again; otherwise a
					// navigator left hidden by the previous workspace is shown and action 365
					// selected.
					if (containsProperty("-10111")) {
						hideNavigator();
					} else {
						if (navigator.getLayoutAdapter().containsProperty(
								"-10111"))
							restoreNavigator();
						if (action != null && !action.isSelected())
							action.setSelected(true);
					}
					// Matches the restore button area to the hidden-navigator state just applied.
					updateRestoreButtonArea();
						
		            // check if we need to set maximize at creation.
					Object maximizedAdapter = isMaximized();
					if (maximizedAdapter != null) {
						maximize(maximizedAdapter);
					}
					
					updateMenu();
					// A fresh render counts as unchanged, so leaving the workspace right away does
					// not prompt to save.
					setWorkspaceChanged(false);  // reset the status
			
				} catch (Exception e1) {
					if (f.isTracing(classOf.Error)) {
						f.print("EXCEPTION: Rendering workspace: ");
						f.print(e1, true);
					}
				} finally {
					// make sure that in any case we can get
					// focus back in the gui
					KeyboardFocusManager kfm = KeyboardFocusManager
							.getCurrentKeyboardFocusManager();
	
					// Focus is moved up a cycle even after a failed render so keyboard input
					// reaches the window again.
					if (kfm != null) {
						kfm.upFocusCycle();
					}
					// Activation is scheduled even when the layout steps threw.
					renderWorkspaceComplete();
					// clear busy feedback
					UIFeedbackMgr.setForegroundBusy(
							(Component) parentContainer.getComponent(), false,
							false, false);
				}
			}
		}
		f.exit();
	}
	
	// First time Workspace rendered in a CNP Applet
	public boolean isFirstTimeRendering(){
		return this.firstTime;		
	}
	
	// Set Workspace Render force flag
	public void forceWorkspaceRender( boolean forcerender){
			this.forcerender = forcerender;		
	}
	
	/**
	 * Shows or removes the restore button area of the workspace frame
	 * depending on the globally minimized property.
	 */
	private void updateRestoreButtonArea() {
		// Matches the frame's restore button area to -10111: it is created when the property is
		// present and the area is not shown, and removed in the opposite case. Errors are ignored.
		Function f = unit.entry(entryOf.Public, "updateRestoreButtonArea()");

		try {
			if (containsProperty("-10111") ) {
				if (wsF != null && !wsF.isRestoreButtonVisible()) {
					wsF.createRestoreButtonArea();
				}
			} else {
				if (wsF != null && wsF.isRestoreButtonVisible()) {
					wsF.removeRestoreButtonArea();
				}
			}
		} catch (Exception e) {
		}
		f.exit();
	}
	
	private void renderWorkspaceComplete() {
		// Finishes a full render: browser clients switch the content pane, then a short-lived
		// thread sleeps for the post-render delay and queues activateWorkspace on the event
		// thread, so activation runs that many milliseconds after the render instead of inside it.
		Function f = unit.entry(entryOf.Public, "renderWorkspaceComplete()");
			if (CNPGlobalAppContext.systemOutEnabled) {
				System.out.println("WorkspaceRender Complete "+appContext.getAppletID());
			}
			final Workspace thisWS = this;
			final CNPAppContext appCtx = appContext;
			final Unit unitThread = unit;
			
			// Only browser clients switch content panes.
			if (CNPGlobalAppContext.isBrowserClient()) {
				CNPClientMgr.switchContentPane(appContext);
			}
			
			// Final copies of this workspace and its app context let the anonymous runnable use
			// them from the event thread.
			final Runnable ActivateWS = new Runnable() {
					public void run(){
						activateWorkspace(thisWS, appCtx);						
				    }
				};	
			
			if (f.isTracing(classOf.Detail)) 
				f.print("WorkspacePostRender AdapterRefreshAndActivate delay: "+workspacePostRenderDelay+" ms");
			
            // A separate thread does the waiting so the event thread is not blocked by the sleep.
            new Thread(){
                public void run() {
					Function f = unitThread.entry(entryOf.Public, "renderWorkspaceComplete.run()");					
                    try { 
                    	// An interrupted sleep is traced and activation is still queued.
                    	Thread.sleep(workspacePostRenderDelay);
                    } catch (Exception ie){
						if (f.isTracing(classOf.Error))
							f.print("Warning: WorkspacePostRenderDelay interrupted: "+ie.toString());
                    }
               // Activation always runs on the event thread.
               SwingUtilities.invokeLater(ActivateWS);
			   f.exit();
               }
          }.start();
          f.exit();		
	 } 	
	
	/**
	 * Activates adapters after a render and casts the workspace's own completion vote. Without a
	 * context group the switch ends at once: the vote count is reset and the lock released.
	 * Otherwise voting is initialized unless models were already restored, adapters are refreshed
	 * and activated, and then either models are restored on a later event before the
	 * layout-rendered event and the vote, or, when already restored, the event and vote follow
	 * directly. skiprestore is cleared at the end for the next switch.
	 */
	private void activateWorkspace(final Workspace ws, CNPAppContext a){
		// This local shadows the ctxGroup field; it is filled from ws below.
		ContextGroup ctxGroup = null;
		Function	 f2 = unit3.entry(entryOf.Public, "activateWorkspace()");
		
		ctxGroup = ws.getContextGroup();
		
		// With no context group nothing will ever vote, so the switch is ended here instead of
		// through voteWorkspaceSwitchCompleted.
		if (ctxGroup == null){
			if (f2.isTracing(classOf.Error))
				f2.print("Workspace ContextGroup is null for CNP Applet "+a.getAppletID());						
			wsSwitchCompleted = 0;
			CNPClientMgr.setWorkspaceSwitchInProgress(a, false);
		}else{
			if (f2.isTracing(classOf.Detail)){
				if (skiprestore)
					f2.print("ContextGroup ModelRestore skipped");					
				else
					f2.print("ContextGroup ModelRestore will be done");
			}
			try{			
				if (ctxGroup != null){
					if (! skiprestore)
						ctxGroup.initializeWorkspaceSwitchVoting(requestDef);				
					// Runs in both branches; only voting setup and model restore depend on
					// skiprestore.
					ctxGroup.refreshAndActivateAdapters();
					if (! skiprestore){
						// Final copies for the runnable, which runs after this method has returned
						// and skiprestore has been reset.
						final PBased def = requestDef;
						final PropertyContextPool pool = propertyPool;
						final ContextGroup grp = ws.getContextGroup();
						final Workspace theThis = ws;
						// Restoring on a later event lets the activation above finish its queued
						// work first.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								grp.restoreModels(def, pool, 1);
								// Generate Workspace Layout Rendered Action
								WorkspaceLayoutDispatcher dispatcher2 = ws.getLayoutDispatcher();
								if (dispatcher2 != null && (dispatcher2.listenerCount() > 0)) {
									dispatcher2.workspaceLayoutRendered(new ListenerEvent(theThis));
								}
								voteWorkspaceSwitchCompleted(theThis);
							}
						});
					}else{
						// Generate Workspace Layout Rendered Action
						WorkspaceLayoutDispatcher dispatcher2 = getLayoutDispatcher();
						// Listeners are told the layout is rendered only when there are any.
						if (dispatcher2 != null && (dispatcher2.listenerCount() > 0)) {
							dispatcher2.workspaceLayoutRendered(new ListenerEvent(ws));
						}
						voteWorkspaceSwitchCompleted(ws);
					}
				}
			} catch (Exception e) {
				if (f2.isTracing(classOf.Error))
					f2.print("EXCEPTION. During ContextGroup processing: "+e.toString());
				ctxGroup.voteContextGroupRealized(null);
			}			
		}
		skiprestore = false;		
		f2.exit();
	}
	
	/**
	 * Vote on the completion of the workspace render process
	 */
	public synchronized void voteWorkspaceSwitchCompleted(Object voter){
		// Counts one vote toward ending the switch. Only this workspace's context group, this
		// workspace or its navigator count; any other voter, or null, is ignored. When the count
		// equals the expected number, workspaceSwitchCompleted is queued on the event thread.
		// Example: with 3 expected votes, the third matching vote queues completion, and a fourth
		// before the count is reset queues nothing. Synchronized with
		// setWorkspaceSwitchExpectedVotes so count and target are read together.
		Function f = unit.entry(entryOf.Public, "voteWorkspaceSwitchCompleted()");
		
		if (voter == null){
			if (f.isTracing(classOf.Detail))
				f.print("Input voter object is null. Vote skipped");			
			f.exit();
			return;
		}
		if (f.isTracing(classOf.Detail))
			f.print("Vote received from "+voter.getClass().getName());

		// Votes are matched by identity, so a context group from an earlier initialize no longer
		// counts.
		boolean matched = false;
		if (voter instanceof ContextGroup){
			if (((ContextGroup)voter) == getContextGroup() )
				matched = true;
		}else if(voter instanceof Workspace){
			if (((Workspace)voter) == this)
				matched = true;
		}else if(voter instanceof Navigator){
			Navigator nav = (Navigator)voter;
			if (this.navigator == nav)
				matched = true;
		}

		// Only matching votes move the counter.
		if (matched) {
			wsSwitchCompleted++;
			if (f.isTracing(classOf.Detail))
				f.print("New WorkspaceSwitchCompleted count: "+wsSwitchCompleted+" Expected count: "+wsSwitchExpectedVotes);
			// An exact comparison, so completion is scheduled once per switch.
			if (wsSwitchCompleted == wsSwitchExpectedVotes){
				if (f.isTracing(classOf.Detail))
					f.print("Queueing WorkspaceSwitchCompleted on EventDispatch");				
				Runnable wsSwitchCompleted = new Runnable() {
					public void run() {
						workspaceSwitchCompleted();
					}
				};
				try {
					SwingUtilities.invokeLater(wsSwitchCompleted);
				} catch (Exception e) {
					if (f.isTracing(classOf.Error))
						f.print("EXCEPTION: Scheduling WorkspaceSwitchCompleted: "+e.toString());
				}
			} 
		}
		f.exit();
	}

	/**
	 * Workspace switch completion clean-up
	 */
	public void workspaceSwitchCompleted() {
		// Ends a switch on the event thread: resets the vote count, releases the app context's
		// switch lock, re-enables the navigator's other views, starts or stops auto refresh from
		// -2021, and turns off symbol keeping in the property pool, which must exist.
		Function f = unit.entry(entryOf.Public, "workspaceSwitchCompleted()");
		wsSwitchCompleted=0;
		CNPClientMgr.setWorkspaceSwitchInProgress(appContext, false);
		
		if (f.isTracing(classOf.Detail)) f.print("*** WORKSPACE SWITCH ENDING **** "+ NamedAttributeHelper.getNAME(this));
		// Re-enable the navigator views
			CNPClientMgr.getNavigator(this.appContext).enableNonSelectedViews(true);

		startStopAutoRefresh();
		
		// Symbol keeping stays on in the property pool for the whole switch and is switched off
		// only here.
		propertyPool.setTepKeepSymbols(false);
		f.exit();
	}

	/**
		Starts or stops the workspace auto refresh depending on the
		workspace refresh interval property.
	*/
	public void startStopAutoRefresh() {
		// -2021 holds the refresh choice as an action id such as 60; a positive value starts auto
		// refresh with it, while an absent, zero or negative value stops it.
		Function f = unit.entry(entryOf.Public, "startStopAutoRefresh()");

		// Identify workspace refresh interval
		Number autoInterval = (Number) getProperty("-2021");

		if (autoInterval != null && autoInterval.longValue() > 0) startAutoRefresh(autoInterval.longValue());
		else stopAutoRefresh();

		f.exit();
	}

	/**
	 * Sets the number of votes this Workspace instance requires
	 * to consider the workspace switch completed.
	 * @param wsSwitchExpectedVotes
	 */
	public synchronized void setWorkspaceSwitchExpectedVotes(int wsSwitchExpectedVotes){
		Function f = unit.entry(entryOf.Public, "setWorkspaceSwitchExpectedVotes()");
		if (f.isTracing(classOf.Detail))
			f.print("Expected number of votes to end WorkspaceSwitch: "+wsSwitchExpectedVotes);
		this.wsSwitchExpectedVotes = wsSwitchExpectedVotes;
		f.exit();
	}
	
	/** Loads a Workspace definition object from the server. When no OperationObserver
	is given the load is synchronous and the <code>ObjectDef</code> of the result is returned.

	@param ws request definition of the Workspace to be loaded
	@param oo OperationObserver for asynchronous loading, or null
	@param RefreshMode refresh mode used to execute the request
	@param constraints additional constraints for the request, or null
	@param collectLinks whether the links of the result are stored with this Workspace
	@return Objectdef for Workspace, or null for an asynchronous load

	@exception FailedOperationException if the operation did not complete successfully.
	*/
	private MutablePBased loadWorkspace(PBased ws, OperationObserver oo, int RefreshMode, PBased constraints, boolean collectLinks) 
																			throws FailedOperationException {
		Object objectdef = null;
		PBasedRequest req = null;
		MutablePBased objectdef_result = null;
		Function f = 	unit.entry(entryOf.Public, "loadWorkspace(PBased,OperationObserver,int)");
		if (f.isTracing(classOf.Detail))
			f.print("RequestDef: "+ws.toString());		
		try {
			// Client busy feedback
			UIFeedbackMgr.setBackgroundBusy( (Component)parentContainer.getComponent(), true);
			
			// The request type comes from -2002, falling back to -1021, and the id from -1020 of
			// the given definition.
			req = RequestFactory.makeRequest("WORKSPACE", 0, (String) ws.getProperty("-2002", ws.getProperty(
					"-1021")), ws.getProperty("-1020"));

            // A template in -2006 is added before the caller's constraints.
            PBased wstemplate = (PBased) ws.getProperty("-2006");
            if (wstemplate != null)
              req.addConstraints( wstemplate );
              
			if (constraints != null)
			    req.addConstraints(constraints);			

			// Execution is serialized on the workspace, the monitor SwitchObserver's event-thread
			// block also holds.
			synchronized (this) {
				// With an observer the call returns null at once, and the observer's callbacks
				// clear the background busy state.
				if (oo != null) {
					// Async Workspace Load
					req.execute(oo, RefreshMode);
				} else {
					// synchronized  Workspace Load
					req.execute(RefreshMode);
					objectdef = req.getResult();
					
					// A synchronous load runs the version check, which may show a dialog before
					// returning.
					checkWSVersion((PBased) objectdef);
					
					objectdef_result = (MutablePBased) ((PBased) objectdef)
							.getProperty("-2051");
					// Links are stored only when asked; the property walks in getProperties pass
					// false so loading another workspace's definition does not replace this
					// workspace's links.
					if (collectLinks) {
						// Store a copy of the links of the result
						PBasedList workspaceLinks = new PBasedList();
						Sequence links = (Sequence) ((PBased) objectdef)
								.getProperty("-10103");
						if (links != null) {
							for (int i = 0; i < links.size(); i++) {
								workspaceLinks.add(links.at(i));
							}
						}
						this.links = workspaceLinks;
					}
				}
			} 
		} catch (Exception e) {

			if (f.isTracing(classOf.Error)) {
				f.print("EXCEPTION: Loading Workspace: "+e.toString());				
				if (req != null)
					f.print("PBasedRequest used: "+req.toString());
			}
			// Any failure clears busy feedback and is rethrown as FailedOperationException without
			// its cause.
			UIFeedbackMgr.setBackgroundBusy( (Component)parentContainer.getComponent(), false);						
			throw new FailedOperationException();
		}
		return (MutablePBased) f.exitFunction(objectdef_result);
	}
	
	/**
	 * Checks if the workspace version is valid
	 * @param ObjDef : objDef for the Workspace.
	 * @return : Version OK yes/no
	 */
	public boolean checkWSVersion( PBased ObjDef){

		// Accepts a result whose -2069 version is at least 1, or exactly -2, and that carries an
		// object definition in -2051. A lower version gives a warning dialog; an acceptable
		// version without -2051 gives an error dialog. In both failure cases an absent -2051 is
		// filled by preparePreDWL_WS and the frame status turns red; success shows the ready text
		// in black. Example: version 0 without -2051 warns and fills -2051; version 1 with -2051
		// passes without a dialog.
		Function f = unit.entry(entryOf.Public, "checkWSVersion(PBased)");
		boolean versionOK = false;
		Number version = new Integer(-1);
		
		String versionErrorMessageKey = "";
		String dialogTitle = bundle.getString("KFWy0009e");
		String wsName="";
		Object obj  = null;
		int messageType = JOptionPane.WARNING_MESSAGE;
		
		if (ObjDef != null){
			// An absent version reads as -1, which counts as back-level.
			version = (Number) ObjDef.getProperty("-2069", new Integer(-1));
			obj = ObjDef.getProperty("-2051");			
			// Example: version 2 passes this test, version 0 goes to the warning branch.
			if (version.intValue() >= Workspace.WORKSPACE_LEVEL_EXPECTED.intValue() || version.intValue() ==-2){				
				if (obj == null) {
					preparePreDWL_WS(ObjDef);
					messageType = JOptionPane.ERROR_MESSAGE;
					versionErrorMessageKey = "WORKSPACE_BACKLEVEL_OBJECTID";
					if (f.isTracing(classOf.Error))
						f.print("Workspace is back-leveled. No ObjectDef found");
				} else {
					versionOK = true;
				}
			}else{
				// Filling -2051 here lets the caller still apply the back-level definition.
				if (obj == null) preparePreDWL_WS(ObjDef);
				messageType = JOptionPane.WARNING_MESSAGE;
				versionErrorMessageKey = "WORKSPACE_BACKLEVEL_VERSION";
				
				if (f.isTracing(classOf.Error))
					f.print("Workspace version is back-level, version found: "+version+", expected: "+Workspace.WORKSPACE_LEVEL_EXPECTED);
			}
		}
		if (versionOK == false){
			String wsNamekey;
			// The name comes from -1022 of the object definition when there is one, else of the
			// result, and is resolved to text.
			if( obj == null)
				wsNamekey =  (String) ObjDef.getProperty("-1022");
			else
				wsNamekey =  (String) ((PBased) obj).getProperty("-1022");

			wsName 		= NamedAttributeHelper.resolveText(wsNamekey);
			String versionErrorMessageText = versionErrorMessageKey.length() == 0 ? "" : msgBundle.getString(versionErrorMessageKey);
			
			// The three message arguments are the name, the version found and the expected
			// version.
			String formattedMessageText = FixMessageFormat.format(
    										versionErrorMessageText, 
											new String[] { wsName , version.toString(), Workspace.WORKSPACE_LEVEL_EXPECTED.toString() });			
			JOptionPane.showMessageDialog((Component)parentContainer.getComponent(),formattedMessageText,dialogTitle, messageType);

		}
		// Update Loading Messages
		if (wsF != null){
			// The status bar shows the outcome only when a frame exists.
			if (versionOK){
				wsF.setStatus(KfwBundle.getBundle().getString("Ready_TEXT")); // ready
				wsF.setStatusColor(Color.BLACK);
			}else{
				wsF.setStatus(dialogTitle);
				wsF.setStatusColor(Color.RED);				
			}
		}
		return (boolean)f.exitFunction(versionOK);
	}
	/**
	 * True while restoreAdapter rebuilds the layout after a maximize.
	 */
	private transient boolean restoreAdapterInProgress = false;

	//-----------------------------------------------------------------------------
	private void preparePreDWL_WS(PBased pbased){
	// Makes a result without -2051 usable by storing there a new property set holding the result's
	// own properties, so callers that read -2051 get the definition itself.
	Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "preparePreDWL_WS(PBased)");

		PropertySet ps = new PropertySet ();
		ps.addProperties(pbased);

		((MutablePBased)pbased).putProperty("-2051", ps);
		
		f.exit();
	}
	
	//-----------------------------------------------------------------------------
	private void createAndPublishSearchableURL(PBased details){
		// Builds the searchable URL for a definition of this workspace and publishes it through
		// this workspace's app context.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "createAndPublishSearchableURL(PBased)");

		String url = createSearchableURL (details);
		createAndPublishURL(url, appContext);

		f.exit();
	}
	//-----------------------------------------------------------------------------
	public static void createAndPublishSearchableURL(PBased reqDef, CNPAppContext appContext, Context context, PBasedModel model, String nodeID, String bookmarkId,
																								   boolean setNewTab, boolean setReuseTab){
		// Static form for callers without a workspace: builds details from the given definition,
		// context, model, node id and bookmark, turns them into a URL and publishes it. nodeID is
		// passed as the parent id, which replaces the panel value and suppresses the tree parent
		// lookup in the details.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "createAndPublishSearchableURL(PBased,CNPAppContext,Context,PBasedModel,String,String,boolean,boolean)");

		PropertySet details = getWorkspaceDetails (reqDef,context,model,nodeID, bookmarkId);
		String url = createSearchableURL (details);
		// With setNewTab the app context is told to open a new tab and whether to reuse one;
		// without it the tab flags are left unchanged.
		if (setNewTab){
			appContext.setOpenInNewTab(true);
			appContext.setReuseTab(setReuseTab);
		}
		createAndPublishURL(url, appContext);

		f.exit();
	}
	//-----------------------------------------------------------------------------
	public static void createAndPublishURL(String url, CNPAppContext appContext){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "createAndPublishSearchableURL(String,CNPAppContext)");

		try
		{
			if ((url != null) && !(url.length()==0))
			{
				if (f.isTracing(classOf.Detail))
				{
					f.print ("Searchable URL: " + url);
				}

				// Appending an empty string turns the code base object into text before parsing it
				// as a URL.
				URL codebaseDoc = new URL(CNPGlobalAppContext.getCodeBase() + "");
				String delim = "/";
				// The separator after the host copies what the code base uses before the client's
				// directory: three slashes when it holds that triple-slash form, two for the
				// double-slash form, else one.
				if (codebaseDoc.toString().indexOf("//cnp/") >= 0){
					if (codebaseDoc.toString().indexOf("///cnp/") >= 0){
						delim = "///";
					} else {
						delim = "//";
					}
				}
				// rebuild the code base up to its last path segment
				StringTokenizer st = new StringTokenizer(codebaseDoc.toString(), "/");
				int i = 0;
				String mod = "";
				while (st.hasMoreTokens()) {
					String tok = st.nextToken();
					if (st.hasMoreTokens() && i == 0) {
						mod = mod + tok + "//";
					} else if (st.hasMoreElements() && i == 1){
						mod = mod + tok + delim;
					} else {
						if (st.hasMoreTokens()) {
							mod = mod + tok + "/";
						}
					}
					i++;
				}
	
				// The page name and query are appended directly to the rebuilt base, which ends
				// with a slash.
				URL tmpURL = new URL(mod + "cnp.html" + url);
	
				if (f.isTracing(classOf.Detail))
				{
					f.print ("Publishing URL: " + tmpURL.toString());
				}

				CNPClientMgr.publishURL (tmpURL,appContext);
			} else if(f.isTracing(classOf.Error)){
				f.print ("Error: SearchableURL not defined. URL not published");
			}
		} catch (Exception e){
			if (f.isTracing(classOf.Detail))
			{
				f.print ("Exception during creation or publishing of Workspace URL");
			}
		}

		f.exit();
	}
	//-----------------------------------------------------------------------------
	private PropertySet getWorkspaceDetails(PBased reqDef){
		// Gathers details for the navigator's current context, selected model and bookmark;
		// without a navigator an empty property set is returned.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "getWorkspaceDetails(PBased)");

			PropertySet ps = new PropertySet();
			if (navigator == null){
				if (f.isTracing(classOf.Error))
				{
					f.print ("Error: Workspace not bound to Navigator. Details not generated");
				}
			} else {
				ps = getWorkspaceDetails(reqDef, navigator.getCurrentContext(), navigator.getSelectedModel(), null, navigator.getCurrentBookmarkId());
			}

		return (PropertySet) f.exitFunction(ps);
	}
	//-----------------------------------------------------------------------------
	private static PropertySet getWorkspaceDetails(PBased reqDef, Context context, PBasedModel selectedModel, String parentID, String bookmarkId){
		// Builds the property set that describes a workspace for its searchable URL and for
		// home-workspace checks: user id, user name when not blank, panel value (-5001), request
		// type, selected node id, tree parent id, workspace node id, title and an optional
		// bookmark. Any absent input (definition, user, context, model or context model) leaves
		// the set empty, and exceptions are traced.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "getWorkspaceDetails(PBased,Context,PBasedModel,String)");

		PropertySet ps = new PropertySet();
		String userId = null;
		boolean encyUserID = false;
		String userName = null;
		// a set that already holds workspace details is returned as it is
		if(reqDef != null && reqDef.getProperty("-10105") != null){
			return (PropertySet)reqDef;
		} else {
			// Browser clients may send the encrypted user id, controlled by the encrypt-uid
			// publish property.
			if (CNPGlobalAppContext.isBrowserClient()){
				if ("true".equalsIgnoreCase(CNPGlobalAppContext.getProperty("cnp.publishurl.encryptuid"))){
					encyUserID = true;
				}
			}

			try
			{
				User user = UserManager.getCurrentUser();

				// Each input is checked in turn and the first absent one ends the method with an
				// empty set.
				if (reqDef == null){
					if (f.isTracing(classOf.Error))
					{
						f.print ("Error: Workspace request definition not defined. Details not generated");
					}
				} else if (user == null){
					if (f.isTracing(classOf.Error))
					{
						f.print ("Error: Current user not defined. Details not generated");
					}
				} else if (context == null){
					if (f.isTracing(classOf.Error))
					{
						f.print ("Error: Navigator current context not defined. Details not generated");
					}
				} else if (selectedModel == null){
					if (f.isTracing(classOf.Error))
					{
						f.print ("Error: Navigator selected model not defined. Details not generated");
					}
				} else {

					PBasedModel currModel = context.getModel ();
					if (currModel == null){
						if (f.isTracing(classOf.Error))
						{
							f.print ("Error: Navigator current context model not defined. Details not generated");
						}
					} else {

						// The encrypted form is used only when the browser-client property above
						// asked for it.
						if (encyUserID){
							userId = user.getEncryptedUserId();
						} else {
							userId = user.getUserId();
						}
							userName = user.getName();

						String navPanelWidth;
						// A given parentID replaces the context id for -5001 and also skips the
						// tree parent lookup, which then stays <>.
						if (parentID != null){
							navPanelWidth = parentID;
						} else {
							navPanelWidth = (String) context.getProperty("-1020");
						}
						// -2002 wins over -1021 for the request type, the same fallback
						// loadWorkspace uses.
						String reqStgy = (String) reqDef.getProperty("-2002", reqDef.getProperty("-1021"));
						String heirID = (String) selectedModel.getProperty("-1020");
						String treeParentID = "<>";
						// <> stands for no parent; it remains when the model is a root or the
						// caller supplied parentID.
						if (parentID == null){
							PBased parentNode = (PBased) ((PBasedTree)currModel).getParentNode(selectedModel);
							if (parentNode != null) {
								treeParentID = (String) parentNode.getProperty("-1020", "<>");
							}
						}
						// The workspace node id falls back to the selected model's id when the
						// definition has none.
						String nodeID = (String) reqDef.getProperty("-1020", heirID);
						String title = (String) reqDef.getProperty("-1022");

						// The title falls back to the selected model's name.
						if (title == null) {
							title = (String) selectedModel.getProperty("-1022");
						}

						// Translate Resource ID to localized text
						if (NamedAttributeHelper.containsID( title )) {
							String text = NamedAttributeHelper.resolveText(title);
							if (text.equals(title)) {
								f.print("Could not convert resource id:  " + title);
							}
							else {
								title = text;
							}
						}

						// encode the entire title when it holds non Latin-1 characters
						if (Latin1DocumentFilter.containsNonLatin1Chars( title ) > -1) {
							title = URLEncoder.encode( title.replaceAll(" ", "<NBSP>") , "UTF-8");
							title = title.replaceAll("%23", "#");
							title = title.replaceAll("%3A", ":");
							title = title.replaceAll("%3B", ";");
							title = title.replaceAll("%2F", "/");
						}

						// Keys are written in a fixed set; createSearchableURL turns each into one
						// name=value pair.
						ps.putProperty ("-12000", userId);
						if (userName != null && userName.trim().length() > 0){
							ps.putProperty ("-12006", userName);
						}
						ps.putProperty ("-5001", navPanelWidth);
						ps.putProperty ("-1021A", reqStgy);
						ps.putProperty ("-1020", heirID);
						ps.putProperty ("-2400", treeParentID);
						ps.putProperty ("-10105", nodeID);
						ps.putProperty ("-1022", title);

						// -10114 carries the bookmark id only when one is given.
						if (bookmarkId != null){
							String fade = bookmarkId;
							ps.putProperty ("-10114", fade );
						}
					}
				}
			} catch (Exception e){
				if (f.isTracing(classOf.Error))
				{
					f.print ("Exception creating Workspace Details");
					f.print (e,true);
				}
			}
		}
		return (PropertySet) f.exitFunction(ps);
	}
	//-----------------------------------------------------------------------------
	private String createSearchableURL(PBased details){
		// Builds the query string for a definition by first expanding it into details with the
		// navigator's current context.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "createSearchableURL()");

		String url = createSearchableURL(getWorkspaceDetails(details));

		return (String) f.exitFunction(url);
	}
	//-----------------------------------------------------------------------------
	private static String createSearchableURL(PropertySet ps){
		// Turns each property into name=value, joined by & and prefixed with ?, in the order the
		// set enumerates them. Values are appended through their text form without further
		// encoding. Example: a set with A=1 and B=x gives ?A=1&B=x. For an empty set the final
		// deletion removes the ? itself and the result is empty.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "createSearchableURL()");
		StringBuffer url = new StringBuffer ( "?" );

		String prop = null;
		Enumeration e = ps.propertyNames();
		while(e.hasMoreElements()){
			prop = (String)e.nextElement();
			Object value = ps.getProperty(prop);
				url.append ( prop );
				url.append ( "=" );
				url.append ( value );
				url.append ( "&" );
		}
		// remove last ampersand
		url.deleteCharAt( url.length() - 1 );

		// After the deletion the buffer is empty only when the set was empty.
		if (f.isTracing(classOf.Error))
		{
			if (url.length() == 0){
				f.print ("SearchableURL is empty stringBuffer");
			} else if (f.isTracing(classOf.Detail))
			{
				f.print ("SearchableURL: " + url.toString());
			}
		}

		return (String) f.exitFunction(url.toString());
	}
	//-----------------------------------------------------------------------------
	private void updateHomeWorkspace(PBased reqDefinition, boolean updateHomeWorkspace){
		// Adds or removes the home workspace preference -10106 and writes the preferences back.
		// Adding stores the details of the given definition; removing happens only when that
		// definition is the current home workspace.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "updateHomeWorkspace(PBased, boolean)");

		Workplace workplace = Workplace.getWorkplace();
		PropertySet preferences = workplace.getPreferences();
		String id = (String)reqDefinition.getProperty("-1020");

		// update home workspace based on whether adding or removing.
		if(updateHomeWorkspace){
			// The stored value is the full details set, which isHomeWorkspace later compares
			// against.
			if (f.isTracing(classOf.Detail))
			{
				f.print ("Setting home workspace, id: " + id);
			}
			PropertySet hwDefinition = getWorkspaceDetails(reqDefinition);
			preferences.putProperty("-10106", hwDefinition);
			workplace.setPreferences(preferences);
		} else {
			// A definition that is not the home workspace leaves the preference alone.
			if(isHomeWorkspace(reqDefinition)){
				if (f.isTracing(classOf.Detail))
				{
					f.print ("Removing home workspace, id: " + id);
				}
				preferences.removeProperty("-10106");
				workplace.setPreferences(preferences);
			}
		}

		f.exit();
	}
	//-----------------------------------------------------------------------------
	public boolean isHomeWorkspace(PBased reqDefinition){
		// Compares a definition's details with the stored home details: equal -5001 values and
		// equal -10105 ids once WorkspaceLinkHelper.removeWsIdVersion has stripped their version
		// parts. Details without -10105 or -5001 give false.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "isHomeWorkspace(PBased)");

		boolean isHomeWS = false;

		PropertySet homeWSDefinition = getHomeWorkspaceDefinition();
		PropertySet newDetails = getWorkspaceDetails(reqDefinition);

		String homeWSFrag = "";
		if (homeWSDefinition != null) {
			homeWSFrag = (String)homeWSDefinition.getProperty("-10105");
		}
		String newWSFrag = (String)newDetails.getProperty("-10105");

		String homeWSNode = "";
		if ( homeWSDefinition != null ) {
			homeWSNode = (String)homeWSDefinition.getProperty("-5001");
		}
		String newWSNode = (String)newDetails.getProperty("-5001");

		// The stored side falls back to empty strings when there is no home preference.
		if(homeWSFrag != null && newWSFrag != null && newWSNode != null){
			String homeId = WorkspaceLinkHelper.removeWsIdVersion(homeWSFrag);
			String newId = WorkspaceLinkHelper.removeWsIdVersion(newWSFrag);
			if(homeId.equals(newId) && homeWSNode.equals(newWSNode)){
				isHomeWS = true;
			}
		}

		return (boolean) f.exitFunction(isHomeWS);
	}
	//-----------------------------------------------------------------------------
	public boolean isHomeWorkspace(){
		// Checks this workspace's own properties as the definition.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "isHomeWorkspace()");

		boolean result = isHomeWorkspace(getProperties());

		return (boolean) f.exitFunction(result);
	}
	//-----------------------------------------------------------------------------
	public void validateHomeWorkspace(){
		// Checks that the stored home workspace still exists by issuing a synchronous topology
		// request for its node under the navigator view named in its -5001. An unknown view or a
		// RequestException removes the home preference and refreshes the menus; any other
		// exception, or no home preference, leaves things as they are.
		PBased homeWSDefinition = getHomeWorkspaceDefinition();
		boolean valid = true;

		// request the home workspace's topology to check that it is still valid
		try
		{
			// Without a home preference there is nothing to validate.
			if ( homeWSDefinition != null ) {
				String reqStrategyId = (String)homeWSDefinition.getProperty("-5001");
				PBased modelStrItem = Navigator.locateNavigatorViewDef(reqStrategyId);

				if ( modelStrItem != null )
				{
					// The request runs only to see whether it throws; its result is not read.
					PBasedRequest req = RequestFactory.makeRequest("TOPOLOGY", 0, "STATEFUL",
																 reqStrategyId);
					req.putConstraint("NODE", (String)homeWSDefinition.getProperty("-1020"));
					req.putConstraint("-2009", new Integer(1));
					req.putConstraint("-1049", new Integer(1));
					req.execute();
				} else {
					valid = false;
				}
			}
		} catch (RequestException e) {
			valid = false;
		} catch (Exception e) {
			// do nothing
		}
		// Clearing the preference also disables the home action on the next updateMenu.
		if (!valid){
			updateHomeWorkspace(homeWSDefinition, false);
			updateMenu();
		}
	}
	//-----------------------------------------------------------------------------
	private PropertySet getHomeWorkspaceDefinition(){
		// Reads the home workspace details from the workplace preferences; null when none is set.
		Workplace workplace = Workplace.getWorkplace();
		PropertySet preferences = workplace.getPreferences();
		PropertySet ps = (PropertySet)preferences.getProperty("-10106");
		return ps;
	}
	/**
	 * @param mode 0 shows the foreground busy state while the models are restored
	 */
	public void refreshModels(int mode)
		throws FailedOperationException {
		// Reloads every model of the context group when no request is outstanding and refresh is
		// allowed; otherwise only a trace is written. The current selection is cleared first, and
		// outside historical navigation auto refresh is paused and its options disabled for the
		// duration, then re-enabled and resumed in finally. Failures are traced, not rethrown.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "refreshModels(int)");

		if(ctxGroup != null){
			// Outstanding requests block a new refresh, so overlapping timer ticks do not stack
			// reloads.
			if (ctxGroup.isExpectedRequestsComplete()){
				if (ctxGroup.isRefreshAllowed()){

					if (mode == 0) {
						UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);
					}

					// Selections made on the old data are dropped before it is replaced.
					clearCurrentSelection(null);

					if (!SystemStateMgr.inHistoricalNavigationMode()) {
					    // Pausing is needed only when auto refresh was started; resumption below
					    // checks the narrower active state, so a refresh the user had paused stays
					    // paused.
					    if (isAutoRefreshStarted()) {
					        ctxGroup.pauseAllRefresh();
					    }
					    enableRefreshOptions(false);
					}

					try {
						ctxGroup.resetAllRequests();

	 					JR_Utility.gc();

						// Voting is reset for the same request definition so the restored models
						// vote afresh.
						ctxGroup.initializeWorkspaceSwitchVoting(requestDef);

	 					// The model context passed is the property pool, so restores see the
	 					// workspace's current symbols.
	 					ctxGroup.restoreModels(this.getModelContext(), mode);

					} catch(Exception e) {
				    		if (mode == 0) {
				            UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, false);
			    	 	}

					    	if(f.isTracing(classOf.Error))
					    	{
					    	    	f.print("EXCEPTION: Refreshing Workspace Models: " + e.toString());
					    	}
					} finally {
						if (mode == 0) {
			                	   UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, false);
			            		}

						 // In historical navigation the refresh options stay disabled, as
						 // handleHistoricalNavModeChange left them.
						 if (!SystemStateMgr.inHistoricalNavigationMode()) {
					       	    enableRefreshOptions(true);
					       	    if (isAutoRefreshActive() ) {
					       	            ctxGroup.resumeAllRefresh();
					       	    }
					       	}
					}
				} else {
					if(f.isTracing(classOf.Detail)){
						f.print ("Refresh model(s) request not allowed at this time");
					}
				}
			} else {
				if(f.isTracing(classOf.Detail)){
					f.print ("At least one outstanding model request is still active");
					f.print ("Refresh model(s) request could not be performed at this time");
				}
			}
		} else {
			if(f.isTracing(classOf.Error)){
				f.print ("ERROR: No model contexts associated with workspace");
				f.print ("ERROR: Refresh model(s) request could not be performed");
			}
		}

		f.exit();
	}
	//-----------------------------------------------------------------------------
	/**
	 *
	 * @param evt ActionAdapterEvent
	 */
	private void processPropertiesAction(ActionAdapterEvent evt){
		// Opens the properties dialog that fits where the action came from. From the navigator
		// with a mouse event, the object under the pointer gets the navigator item dialog; from
		// the navigator otherwise, or from no adapter, the workspace dialog; from another adapter,
		// the workspace dialog opened on that adapter. The item dialog is ended after it returns;
		// the workspace dialog is initialized and then run.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "processPropertiesAction(ActionAdapterEvent)");

		WorkspacePropertiesDialog propsDlg = null;
		NavigatorItemPropertiesDialog navItemProps = null;

		Object objSource = evt.getObjSource();
		if(objSource != null && objSource instanceof PresentationAdapter){
			PresentationAdapter objAdapter = (PresentationAdapter)objSource;
			// Only a navigator source can lead to the item dialog.
			if(objAdapter.isNavigator()){
				// check listener's input event to see if it is a mouse event
				AdapterInputEvent ieSource = ((ActionAdapter)evt.getSource()).getInputEvent();
				if(ieSource != null){
					if(ieSource.getEvent() != null && ieSource.getEvent() instanceof MouseEvent){
						Object obj = ((PresentationAdapter)objAdapter).getObjectUnderMouse(((MouseEvent)ieSource.getEvent()).getX(), ((MouseEvent)ieSource.getEvent()).getY());
						Context ctx = CNPClientMgr.getNavigator(appContext).getCurrentContext();
						Object id = (String) ctx.getProperty("-1020");
						PBased navigatorViewDef = Navigator.locateNavigatorViewDef((String)id);
						String rptTitle = bundle.getString("KFWz0103a");
						boolean readOnly = true;
						// The item dialog is editable only for users holding both permissions
						// checked here.
						if (UserManager.getCurrentUser().isPermitted("KFW/FEATURE/DE/ENABLE") == true &&
								UserManager.getCurrentUser().isPermitted("KFW/USER_DEFINED_TOPOLOGY/*/MODIFY") == true) {

							readOnly = false;

						}
						boolean isMemberNode = (Boolean)((PBased)obj).getProperty("PNODE", Boolean.FALSE);
						boolean isParentNode = (Boolean)((PBased)obj).getProperty("-1100", Boolean.FALSE);
						// The dialog receives the navigator view definition of the current context
						// along with the clicked object.
						navItemProps = NavigatorItemPropertiesDialog.make(WindowAdapter.getFrame((Container)parentContainer.getComponent()), rptTitle, (PBased)obj, navigatorViewDef, (readOnly ? true : (readOnly ? false : isParentNode)), (isMemberNode ? true : isParentNode));
					} else {
						propsDlg = WorkspacePropertiesDialog.make(this);
					}
				} else {
					propsDlg = WorkspacePropertiesDialog.make(this);
				}
			} else {
				// Opening on the adapter lets the dialog show that view's settings.
				propsDlg = WorkspacePropertiesDialog.make(this, objAdapter);
			}
 		} else {
			propsDlg = WorkspacePropertiesDialog.make(this);
		}

		// Exactly one of the two dialogs is non-null at this point.
		if(propsDlg != null){
			propsDlg.init();
			propsDlg.run();
		} else if(navItemProps != null){
			navItemProps.run();
			navItemProps.end();
		}

		JR_Utility.gc();
		f.exit();
	}
	//-----------------------------------------------------------------------------
	public boolean isRestoreAdapterInProgress() {
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "isRestoreAdapterInProgress ()");
		return (boolean) f.exitFunction( restoreAdapterInProgress );
	}
	//-----------------------------------------------------------------------------
	public void setRestoreAdapterInProgress( boolean restoreAdapterInProgress ) {
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "setRestoreAdapterInProgress ( boolean )");
		this.restoreAdapterInProgress = restoreAdapterInProgress;
		f.exit();
	}
	//-----------------------------------------------------------------------------
	public boolean hasWorkspaceChanged()
	{
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "hasWorkspaceChanged()");

		return (boolean) f.exitFunction( workspaceChanged );
	}
	//-----------------------------------------------------------------------------
	public void setWorkspaceChanged( boolean changed )
	{
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "setWorkspaceChanged( boolean )");

		workspaceChanged = changed;

		f.exit();
	}
	//-----------------------------------------------------------------------------
	public int handleSwitchWorkspace()
	{
		// Decides what to do with unsaved changes before the workspace is left and returns a
		// JOptionPane choice: 0 yes, 1 no, 2 cancel. Prompting happens only when changes exist,
		// author mode is on and historical navigation is off; otherwise the result is 1. Users in
		// admin mode or with an editable workspace are asked to save, and yes saves in place;
		// others go through the read-only check, which may offer Save As. Callers abort on 2.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "handleSwitchWorkspace ()");

		int retValue = 1;

		if( hasWorkspaceChanged() && CNPGlobalAppContext.isAuthorModeEnabled() && !SystemStateMgr.inHistoricalNavigationMode() )
		{
			// Admin mode or editable workspace: prompt to save it
			if( isIBMAdminMode() || isEditable() )
			{
				retValue = promptToSaveWorkspace( NamedAttributeHelper.getNAME(this) );

				// Save switched workspace
				if( retValue == 0)
				{
					saveWorkspace( true );
				}
			}
			// Editing workspace not allowed
			else
			{
				retValue = checkReadOnlyWorkspaceSave();
			}
		}

		updateMenu();

		// Reset the changed flag unless the result is 2
		if( retValue != 2) {
			setWorkspaceChanged( false );
		}

		return (int) f.exitFunction(retValue);
	}
	//-----------------------------------------------------------------------------
	public void saveWorkspaceProperties( boolean savePrefs)
	{
		// With savePrefs true only the home workspace preference is updated; otherwise, in author
		// mode, the workspace is saved in place when the user is in admin mode or the workspace is
		// editable, and other workspaces go through the read-only check. Menus are refreshed in
		// every case.
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "saveWorkspaceProperties ()");

		if( savePrefs )
		{
			savePreferences();
		}
		else if( CNPGlobalAppContext.isAuthorModeEnabled() )
		{
			if( !isIBMAdminMode() && !isEditable() )
			{
				checkReadOnlyWorkspaceSave();
			}
			else
			{
				// Save changed workspace
				saveWorkspace( true );
			}
		}

		updateMenu();

		f.exit();
	}

    /**
     * The cached toolbar definition.
     */
  private transient ActionListDefinition toolBarDefinition;

    /**
     * The cached menubar definition.
     */
  private transient MenuDefinition menuBarDefinition;

  /**
   * A menu definition for the workspace menu bar item
   */
  private transient MenuDefinition workspaceMenuDef;

  /**
   * A menu definition for the navigator menu bar item
   */
  private transient MenuDefinition navigatorMenuDef;

  /**
   * The overflow submenu of the workspace menu, if any
   */
  private transient MenuDefinition workspaceSubmenuDef = null;

    /**
     * The list of workspaces associated with this workspace.
     */
  private transient PBasedSequence workspaces;

  /**
   * The slot in the workspace window status bar for the title label
   */
  private transient Object slot;

  /**
   * The label for the workspace title in the status bar
   */

  private transient MultiLineToolTipJLabel title;

  /**
   * Records whether this workspace is the home workspace and clears the temporary flag.
   */
  private void savePreferences() {
    // A Boolean -10106 on the workspace, set by saveAsNewWorkspace, overrides the computed home
    // state and is then removed so it acts once. Example: -10106 TRUE makes this definition the
    // home workspace even if it was not before. The computed default is evaluated on every call.
    Boolean isHome = (Boolean)getProperty("-10106", (isHomeWorkspace() ? Boolean.TRUE : Boolean.FALSE));
    updateHomeWorkspace(getProperties(), isHome);
    removeProperty("-10106");
  }

  /**
   Determine whether or not the workspace is currently in the Administration mode.
   */
  private boolean isIBMAdminMode() {
    // Requires both the global mode switch and the workspace ADMINMODE permission; several other
    // methods check the permission alone.
    return (CNPGlobalAppContext.isCandleModeEnabled() && UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE"));
  }

  /** Indicates that the workspace can be modified by user actions */
  private boolean isEditable() {

    // -1036 decides editability, and its absence means editable. A false value that carries
    // attribute 7 counts as editable once and loses the attribute, so the next check sees the
    // workspace as read-only.
    Function function = unit.entry(entryOf.Public, "isEditable()");

    PropertyElement editableProperty = getPropertyElement("-1036");

    boolean isEditable = true;
    if (editableProperty != null) {
      isEditable = ((Boolean)editableProperty.getValue()).booleanValue();
      // Attribute 7 turns a single read-only check into an editable one.
      if (!isEditable && editableProperty.hasAttribute(7)) {
        isEditable = true;
        editableProperty.removeAttribute(7);
      }
    }

    return function.exitFunction(isEditable);
  }

  /**
   Asks whether to save the workspace and returns the chosen JOptionPane option.
   */
  private int promptToSaveWorkspace(String workspaceName) {

    // Asks, with a beep and a modal dialog, whether to save the workspace and returns the
    // JOptionPane option chosen. Without the server it returns NO at once. While navigating by
    // history or during a switch the dialog offers only Yes and No and ignores the close button;
    // otherwise it offers Yes, No and Cancel.
    Function function = unit.entry(entryOf.Public, "promptToSaveWorkspace( String )");

    int usersChoice = JOptionPane.NO_OPTION;

    // The prompt is shown only while the server is available.
    if (SystemStateMgr.getServerState() == SystemStateMgr.SERVER_AVAILABLE) {
      String messageText = msgBundle.getString("WORKSPACE_SAVE_PROMPT_TEXT");

      boolean exitNavigation = false;
      // History navigation and switches cannot be cancelled, so the dialog drops Cancel in those
      // cases.
      if (getNavigator().isNavigatingByHistory() || CNPClientMgr.isWorkspaceSwitchInProgress())
        exitNavigation = true;

      // Default choice when the dialog records no value: CANCEL normally, NO while navigating.
      usersChoice = JOptionPane.CANCEL_OPTION;
      if (exitNavigation) {
        usersChoice = JOptionPane.NO_OPTION;
      }

      messageText = FixMessageFormat.format(messageText, new String[] { workspaceName });

      Toolkit.getDefaultToolkit().beep();

      JOptionPane pane;
      if (exitNavigation) {
        pane = new JOptionPane(messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
      } else {
        pane = new JOptionPane(messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
      }
      Container component = (Container) parentContainer.getComponent();
      JDialog dialog = pane.createDialog(WindowAdapter.getFrame(component), bundle.getString("KFWy0009b"));
      dialog.setModal(true);
 
      // Ignoring the close button forces an explicit Yes or No while navigating.
      if (exitNavigation) {
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      } else {
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      }
      dialog.setVisible(true);

      // A null value keeps the default chosen above.
      Object answer = pane.getValue();
      if (answer instanceof Integer) {
        usersChoice = ((Integer)answer).intValue();
      } else if (answer != null) {
        function.print("Type is a " + answer.getClass().getName());
      } else {
        function.print("usersChoice is null");
      }


      if (function.isTracing(classOf.Detail)) { // trace only
        if (usersChoice == JOptionPane.YES_OPTION)
          function.print("Yes selected");
        if (usersChoice == JOptionPane.NO_OPTION)
          function.print("No selected");
        if (usersChoice == JOptionPane.CANCEL_OPTION)
          function.print("Cancel selected");
      }
    }

    return function.exitFunction(usersChoice);
  }

  /**
   * Creates the workspace WorkspaceFrame with its menu bar and tool bar definitions.
   * @return A WorkspaceFrame
   */
  private WorkspaceFrame createFrame() {

    // Creates the action dispatcher and base actions, the menu and toolbar definitions, the
    // adapter tools, and action 52 with the resource group for the current navigation mode, then
    // makes the WorkspaceFrame and records it as parentContainer. Any method that uses
    // actionDispatcher needs this to have run.
    Function function = unit.entry(entryOf.Public, "createFrame()");

    initActions();

    // Init menu definition
    menuBarDefinition = WorkspaceActions.getBaseMenuDefinition();
    toolBarDefinition = WorkspaceActions.getBaseToolBarDefinition();
    initAdapterTools();

    ResourceGroup resourceGroup;
    // The mode decides which label action 52 starts with; handleHistoricalNavModeChange swaps it
    // later.
    if (SystemStateMgr.inHistoricalNavigationMode()) {
      resourceGroup = historicalNavResourceGroup;
    } else {
      resourceGroup = nonHistoricalNavResourceGroup;
    }

    ActionAdapter adapter = new ActionAdapter(actionDispatcher, 52, resourceGroup);
    actionDispatcher.addAction(adapter);

    // In author mode, where adapter tools are visible, a separator follows them before action 52.
    if (CNPGlobalAppContext.isAuthorModeEnabled())
      toolBarDefinition.addSeparator();

    toolBarDefinition.addLayoutConstraint();
    toolBarDefinition.addAction(52);

    // parentContainer is set only here, so the frame decoration and dialogs that read it depend on
    // this call.
    WorkspaceFrame workspaceFrame = WorkspaceFrame.make(this);
    parentContainer = workspaceFrame;

    // The workspace and navigator menus are kept so updateMenu and updateNavigatorViewsMenu can
    // rebuild them in place.
    workspaceMenuDef = menuBarDefinition.getMenu("KFW014");
    navigatorMenuDef = menuBarDefinition.getMenu("KFW013");

    return (WorkspaceFrame) function.exitFunction(workspaceFrame);
  }

  /**
   * Sets the frame title and, on desktop clients, its icon. The title is the workspace name, else
   * the selected model's -1022, which is also stored as this workspace's name, followed by host,
   * user name or id, and markers for admin mode and a running or recording script. Example: name
   * Sys, host h1 and user Ann give "  Sys - h1 - Ann".
   */
  public void decorateFrame() {
    Function function = unit.entry(entryOf.Public, "decorateFrame()");
    StringBuffer titleString = new StringBuffer("  ");
    String nameString = NamedAttributeHelper.getNAME(this);
    if (nameString != null)
      titleString.append(nameString);
    // Only the two leading spaces means no workspace name was found.
    if (titleString == null || titleString.toString().equals("  ")) { // The workspace doesn't have a
      // NAME, use selected navigator name
      PBased selectedModel = navigator.getSelectedModel();

      if (selectedModel != null) {
        titleString.append((String)selectedModel.getProperty("-1022"));
        putProperty("-1022", titleString.toString().trim());
      }
      if (titleString == null || titleString.toString().equals("  ")) {
        titleString.append(ResString.getString("CNP"));
        titleString.toString().trim();
      }
    }

    User user = UserManager.getCurrentUser();
    String userName = user.getName();

    // A blank user name falls back to the user id.
    if (userName == null || userName.trim().length() == 0) {
      userName = user.getUserId();
    }
    titleString.append(" - ");
    titleString.append(appContext.getProperty("cnp.http.url.host"));
    titleString.append(" - ");
    titleString.append(userName);
    // This marker checks only the ADMINMODE permission, not the global mode switch.
    if (user.isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
      titleString.append("   ");
      titleString.append(bundle.getString("ADMIN_MODE"));
    }
    // Running takes precedence over recording when both are reported.
    if (WorkspaceSwitchingManager.getManager() != null) {
      if (WorkspaceSwitchingManager.isWorkspaceSwitchingScriptRunning()) {
        titleString.append("   ");
        titleString.append(bundle.getString("KFWz002028"));
      } else if (WorkspaceSwitchingManager.isWorkspaceSwitchingScriptRecording()) {
        titleString.append("   ");
        titleString.append(bundle.getString("KFWz002034"));
      }
    }
    decorateFrame(titleString.toString());

    // Icon order on desktop clients: workspace -3000, then the selected model's type-level -3000,
    // then the model's own, then the default logo.
    if (CNPGlobalAppContext.isDesktopClient()) {

      Image theCandleLogo = ResImage.getImage("CNP_ICON");

      // Use the workspace icon, else the selected model's icon, else the default logo
      Object iconSource = getProperty("-3000");
      if (iconSource == null) {
        PBased selected = navigator.getSelectedModel();
        if (selected != null) {
          iconSource = ObjectTypeMgr.getProperty((Typed)selected, "-3000");
          if (iconSource == null) {
            iconSource = selected.getProperty("-3000", ResImage.getImage("CNP_ICON"));
          }
        } else {
          iconSource = ResImage.getImage("CNP_ICON");
        }
      }
      // String icon sources are resource names loaded through ResImage, and a failed load falls
      // back to the logo.
      if (iconSource == null) {
        iconSource = theCandleLogo;
      } else if (iconSource instanceof String) {
        try {
          iconSource = ResImage.getImage((String)iconSource);
        } catch (Exception exception) {
          iconSource = theCandleLogo;
        }
      }
      decorateFrame((Image)iconSource);
    }
    function.exit();
  }

  /**
   * Title from -1022 of the given definition, else the default text; icon from its -3000, a
   * resource name or an Image, else the default logo.
   */
  void decorateFrame(PBased pBased) {
    Function function = unit.entry(entryOf.Private, "decorateFrame(PBased)");
    Object nameProperty;
    if ((nameProperty = pBased.getProperty("-1022")) != null) {
      decorateFrame((String) nameProperty);
    } else {
      decorateFrame(ResString.getString("CNP"));
    }

    Image theCandleLogo = ResImage.getImage("CNP_ICON");

    Image agentLogo = null;
    Object icon = pBased.getProperty("-3000");
    if (icon != null) {
      if (icon instanceof String) {
        try {
          agentLogo = ResImage.getImage((String) icon);
        } catch (Exception exception) {
        }

      } else if (icon instanceof Image) {
        agentLogo = (Image) icon;

      }
    }

    if (agentLogo == null) {
      agentLogo = theCandleLogo;
    }

    decorateFrame(agentLogo);
    function.exit();
  }

  /**
   * Desktop clients set the frame title; every client also shows the text in the status bar.
   */
  void decorateFrame(String title) {
    Function function = unit.entry(entryOf.Private, "decorateFrame(String)");
    if (CNPGlobalAppContext.isDesktopClient()) {
      WorkspaceFrame workspaceFrame = (WorkspaceFrame) parentContainer;
      workspaceFrame.setTitle(title);
    }
    setTitleStatus(title);
    function.exit();
  }

  /**
   Set title status in status bar
   */
  private void setTitleStatus(String text) {

    // Shows the text in slot 0 of the frame's status bar. The label is created once and reused: on
    // later calls it is first taken out of the bar and its old slot removed, then added again and
    // the slot sized to the label. Nothing happens when the parent is not a WorkspaceFrame or it
    // has no status bar.
    Function function = unit.entry(entryOf.Private, "setTitleStatus(String)");

    // Add to status bar if it exists.

    Adapter uiSpec = getParentContainer();

    if (uiSpec != null && uiSpec instanceof WorkspaceFrame) {

      WorkspaceFrame workspaceFrame = (WorkspaceFrame) uiSpec;

      StatusBar sb = workspaceFrame.statusBar();

      if (sb != null) {

        // Removing the label first lets the same instance be added again without a duplicate.
        if (title != null) {
          sb.removeComponent(title, 0);
        } else {
          title = new MultiLineToolTipJLabel("");
        }

        // The previous slot is freed before a new one is taken.
        if (slot != null) {
          sb.removeComponent(slot);
        }

        title.setFont(sb.getFont());

        // The label gets a trailing space for padding; the tooltip holds the text as given.
        title.setText(text + " ");
        title.setToolTipText(text);

        slot = sb.addComponent(title, 0);

        // The slot is sized to the label's preferred size so long titles are not cut.
        sb.setSlotSize(slot, title.getPreferredSize(), 1);
      }
    }

    function.exit();
  }

  /**
   * Assumes the parent container is a WorkspaceFrame.
   */
  void decorateFrame(Image image) {
    Function function = unit.entry(entryOf.Private, "decorateFrame(Image)");
    WorkspaceFrame workspaceFrame = (WorkspaceFrame) parentContainer;
    workspaceFrame.setImage(image);
    function.exit();
  }

  /**
   * Sets title and icon together; used by openWorkspace(Navigator) before any definition exists.
   */
  void decorateFrame(String title, Image image) {
    Function function = unit.entry(entryOf.Private, "decorateFrame(String,Image)");
    WorkspaceFrame workspaceFrame = (WorkspaceFrame) parentContainer;
    workspaceFrame.setTitle(title);
    workspaceFrame.setImage(image);
    function.exit();
  }

  /**
   Update the menu bar definition.

   @see candle.fw.pres.MenuDefinition
   @see candle.fw.pres.ActionAdapter
   */
  private void updateMenu() {

    //
    // Update the ActionAdapter views here
    //

    Function function = unit.entry(entryOf.Private, "updateMenu()");

    // Refreshes every menu-driven action: author-mode, delete and permission-based options, the
    // navigator views menu, action 0, action 380 according to whether a home workspace is set, and
    // the workspace menu, which is rebuilt from the selected model's workspace group.
    updateAuthorModeOptions();
    updateDeleteOptions();
    updateMenuOptions();

    updateNavigatorViewsMenu();

    ActionAdapter action;

    // Action 0 is enabled on every refresh.
    action = actionDispatcher.getAction(0);
    if (action != null)
      action.setEnabled(true);

    // Action 380 is usable only when a home workspace preference exists.
    action = actionDispatcher.getAction(380);
    if (action != null) {
      action.setEnabled(getHomeWorkspaceDefinition() != null);
    }

    // Clear both the workspaceMenuDefinition and workspaceSubmenuDef
    workspaceMenuDef.clear();
    // Any overflow submenu from the previous build is dropped so items start in the main menu
    // again.
    if (workspaceSubmenuDef != null) {
      workspaceSubmenuDef.clear();
      workspaceSubmenuDef = null;
    }

    // Add the alternate workspace menu options of the selected model
    PBasedModel selectedModel = navigator.getSelectedModel();
    // Without a selected model the workspace menu stays empty.
    if (selectedModel != null) {
      // workspaces is a PBasedSequence object for workspace gallery
      workspaces = navigator.getWorkspaceGroup(selectedModel);
      //
      // Create a default workspace group bound to the model when
      // there is no alternate workspace group for that model.
      //
      if (workspaces == null || workspaces.size() == 0) {
        // A model with no workspace group gets a default one holding a default definition and a
        // gallery with its thumbnail; the gallery is stored on the group under WSGALLERY and the
        // group on the model under WSGROUP, so later calls find it. The group id is the model's
        // -2003, falling back to -1020, and its type is -2002, falling back to -1021.
        WorkspaceGallery gallery = new WorkspaceGallery();
        PBased defaultWorkspaceDef = Navigator.createDefaultWorkspaceDef(selectedModel);

        workspaces = new PBasedList(selectedModel.getProperty("-2003", selectedModel.getProperty("-1020")),
            (String) selectedModel.getProperty("-2002", selectedModel.getProperty("-1021")));
        gallery.addThumbNail(new ThumbNail(defaultWorkspaceDef));
        workspaces.add(defaultWorkspaceDef);

        // Store the gallery on the group and the group on the model
        workspaces.putProperty("WSGALLERY", gallery);
        selectedModel.putProperty("WSGROUP", workspaces);
        
      }

      // Items get ids -2001, -2002 and so on from this index; actionPerformed recognizes ids of
      // -2000 and below as menu choices.
      int menuIndex = 1;
      // NOTE: workspaces is a PBasedSequence object
      Enumeration elements = workspaces.elements();
      // If the menu options fill the screen height, the further items go
      // into a submenu. To determine that we find the menu item height then
      // determine how many can be on the screen.

      int inColumnNumber = 1;
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      // The item height is the default label font's line height plus 5 pixels.
      JLabel jl = new JLabel("A");
      Font font = jl.getFont();
      if (font == null) {
        font = new Font("SansSerif", Font.PLAIN, 20);
      }
      // 24 is used when no font metrics are available.
      int height = 24; // Reasonable MenuItem height in pixels
      FontMetrics fontMetrics = jl.getFontMetrics(font);
      if (fontMetrics != null)
        height = fontMetrics.getHeight() + 5;

      // Leave room for one line
      int maxMenuItemsInColumn = screenSize.height / height - 1;
     
      // Example: a 768-pixel screen and 19-pixel items give 768/19 - 1 = 39 items per column; the
      // 40th allowed item opens a MORE submenu, counting restarts at 1 inside it, and a further
      // overflow nests another MORE inside that one.
      while (elements.hasMoreElements()) {
        PBased objectDef = (PBased) elements.nextElement();

        if (inColumnNumber > maxMenuItemsInColumn) {
          // Screen is full - add a submenu item.

          if (isWorkspaceAllowedMenuItem(objectDef)) {
            buildSubmenuAction(null, 0);
            inColumnNumber = 1;
          }
        }
        // Hidden workspaces are skipped without using an index, so ids stay consecutive among
        // shown items.
        if (isWorkspaceAllowedMenuItem(objectDef)) {
          ActionAdapter subMenuAction = buildSubmenuAction(objectDef, menuIndex);
          if (subMenuAction != null)
            actionDispatcher.addAction(subMenuAction);

          menuIndex++;
          inColumnNumber++;
        }
      } // end of while loop
    } // end of if
    ((WorkspaceFrame) parentContainer).getMenuBar().updateMenu(workspaceMenuDef);

    function.exit();
  }

  /**
   Decides whether a workspace may appear in the workspace menu.
   */
  boolean isWorkspaceAllowedMenuItem(PBased objectDef) {
    // Hides workspaces marked -10107 true from users without the ADMINMODE permission, except the
    // one currently shown, whose -1020 matches this workspace's.
    Function function = unit.entry(entryOf.Private, "isWorkspaceAllowedMenuItem( PBased)");

    boolean result = true;

    // If the user does not have admin mode and the workspace hidden property is true
    // don't add the workspace menu item

    if (!UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
       // An absent -10107 means shown.
       Boolean hiddenBoolean = (Boolean) objectDef.getProperty("-10107");
      
      if (hiddenBoolean != null && hiddenBoolean.booleanValue()) {
        // ADMINMODE is false, so we need to check if the current selected workspace is the one in the menu item
        Object workspaceID = objectDef.getProperty("-1020");
        Object wsid = this.getProperty("-1020");

        if (!workspaceID.equals(wsid))
          result = false;
      }

    }

    return function.exitFunction(result);
  }

  /**
   Adds a workspace item to the workspace menu, or opens a further submenu when subModelDef is null.
   
   @param subModelDef the workspace definition, or null to start a submenu
   @return the action adapter for the workspace item, or null when a submenu was started
   */
  protected ActionAdapter buildSubmenuAction(PBased subModelDef, final int menuIndex) {
    // Items go into the newest submenu when one exists, else into the workspace menu. For a
    // definition, the item gets id -2000 - menuIndex, the workspace's name and icon, and the
    // definition as its object; it is selected when it is the group's only workspace or its id
    // matches this workspace or the pending request definition. The caller registers the returned
    // action with the dispatcher.
    boolean selectedMarker = false;
    ActionAdapter action = null;
    // Add to the current submenu if there is one, else to the workspace menu
    MenuDefinition menu = (workspaceSubmenuDef != null) ? workspaceSubmenuDef : workspaceMenuDef;
    // If subModelDef is not null, then create a menu item for it
    if (subModelDef == null) {
      // A null definition only opens a MORE submenu; later items go into it.
      workspaceSubmenuDef = menu.addMenu("MORE");
    } else {
      // Both ids are read because the menu can be rebuilt after a switch started but before
      // initialize has copied the new id.
      Object currwsid = getProperty("-1020");
      // The user may have switched to a new workspace but not as yet invoked the menu update routine
      Object newwsid = requestDef.getProperty("-1020");

      ResourceGroup nameActionGroup = new ResourceGroup("KFW014");
      nameActionGroup.setText(NamedAttributeHelper.getNAME(subModelDef));
      nameActionGroup.setIcon(workspaceIcon);
      menu.addSelectableAction(-2000 - menuIndex);
      action = new ActionAdapter(actionDispatcher, -2000 - menuIndex, nameActionGroup);
      
      if (selectedMarker == false) {
        // A single workspace is always marked, whatever its id.
        if (workspaces.size() == 1) {
          action.setSelected(true);
          selectedMarker = true; // The only workspace is always selected
        } else {
          // Check whether its id matches current workspace id or the new one
          Object wsid = subModelDef.getProperty("-1020");
          
          if (wsid.equals(currwsid) || (newwsid != null && wsid.equals(newwsid))) {
            action.setSelected(true);
            selectedMarker = true;
          }
        }
      }
      // actionPerformed reads this definition back as the event's object source.
      action.setObject(subModelDef);
    }
    return action;
  }

  /**
   Returns the workspace group of the selected model.
   @return null or PBasedSequence object: the selected model's alternate workspace list
   */
  public PBasedSequence getWorkspaceGroupElements() {
    return workspaces;
  }
  
  /**
   Update those ActionAdapter objects that deal with deleting funtions.
  
   @see candle.fw.pres.ActionAdapter
   */
  private void updateDeleteOptions() {

    // Recomputes actions 113 and 114. Both start disabled and stay so when -1036 is false. With
    // -1013 present, 113 is enabled when -1012 is present or a user without ADMINMODE sees -1014,
    // else 114. Without -1013, -1012 enables 114 only for ADMINMODE users with the global mode on,
    // and -1014 enables 114 for any ADMINMODE user. Example: a workspace with only -1013 enables
    // 114; adding -1014 moves a user without ADMINMODE to 113.
    Function function = unit.entry(entryOf.Private, "updateDeleteOptions()");

    ActionAdapter action = actionDispatcher.getAction(114);
    if (action != null)
      action.setEnabled(false);
    action = actionDispatcher.getAction(113);
    if (action != null)
      action.setEnabled(false);

           
      // Can't delete a non-editable workspace
 
    if (!((Boolean) getProperty("-1036", Boolean.TRUE)).booleanValue()) {
      function.exit();
      return;
    }

    // Only the permission is checked here, except in the -1012 case below, which also needs the
    // global mode.
    boolean isIBMAdminMode = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");

    // -1013 decides which of the two rule sets applies.
    if (containsProperty("-1013")) {
      if ((!isIBMAdminMode && containsProperty("-1014")) || containsProperty("-1012")) {
        action = actionDispatcher.getAction(113);
        if (action != null)
          action.setEnabled(true);

      } else {
        action = actionDispatcher.getAction(114);
        if (action != null)
          action.setEnabled(true);
      }

    } else {
    
      // Without -1013 only ADMINMODE users can get a delete action.
      if (containsProperty("-1012")) {
        if (CNPGlobalAppContext.isCandleModeEnabled() && isIBMAdminMode) {
          action = actionDispatcher.getAction(114);
          if (action != null)
            action.setEnabled(true);
        }        
      } else if (containsProperty("-1014")) {
        
        if (isIBMAdminMode) {
          action = actionDispatcher.getAction(114);
          if (action != null)
            action.setEnabled(true);
        }
      }
    }
    function.exit();
  }

  /**
   Let AUTHOR mode add additional ActionAdapter objects that deal with managing the workspace.
  
   @see candle.fw.pres.ActionList
   @see candle.fw.pres.ActionAdapter
   */
  private void updateAuthorModeOptions() {

    // In author mode actions 110 and 105 are enabled unless historical navigation is on; outside
    // author mode 105, 110, 113 and 114 are all disabled.
    Function function = unit.entry(entryOf.Private, "updateAuthorModeOptions()");

    ActionAdapter action;

    boolean inHistoryMode = SystemStateMgr.inHistoricalNavigationMode();

    // propertyChanged runs this again after updateMenu, so the author-mode result overrides what
    // updateDeleteOptions set for 113 and 114.
    if (CNPGlobalAppContext.isAuthorModeEnabled()) {
      action = actionDispatcher.getAction(110);
      if (action != null) {
        action.setEnabled(!inHistoryMode);
      }

      action = actionDispatcher.getAction(105);
      if (action != null) {
        action.setEnabled(!inHistoryMode);
      }

    } else {

      // Turn off all the options

      action = actionDispatcher.getAction(105);
      if (action != null)
        action.setEnabled(false);

      action = actionDispatcher.getAction(110);
      if (action != null)
        action.setEnabled(false);

      action = actionDispatcher.getAction(114);
      if (action != null)
        action.setEnabled(false);

      action = actionDispatcher.getAction(113);
      if (action != null)
        action.setEnabled(false);
    }

    function.exit();
  }

    /**
     * The adapter selected by the user
     */
    private transient PresentationAdapter cursoredAdapter;

    /**
     * Enables actions according to the current user's permissions; each action is left alone when
     * the dispatcher does not have it.
     */
    private void updateMenuOptions() {
        PresentationAdapter currentContext = null;
        final Function f = unit.entry(entryOf.Private, "updateMenuOptions()");

        // Action 240 needs the feature permission and at least one of the policy view, modify or
        // start/stop permissions.
        ActionAdapter deAction = actionDispatcher.getAction(240);
        if (deAction != null) {
            if (!UserManager.getCurrentUser().isPermitted("KFW/FEATURE/DE/ENABLE")
                || (!UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/VIEW")
                && !UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/MODIFY")
                && !UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/START_STOP"))) {
                deAction.setEnabled(false);
            } else {
                deAction.setEnabled(true);
            }
        }

        // Action 270 needs the query view or modify permission.
        ActionAdapter queryAction = actionDispatcher.getAction(270);
        if (queryAction != null) {
            if (!UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/VIEW")
                && !UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY")) {
                queryAction.setEnabled(false);
            } else {
                queryAction.setEnabled(true);
            }
        }

        // Action 620 is set by the history check and then again by the situation check, so when
        // action 250 exists its rule decides 620's final state.
        ActionAdapter historyDetailAction = actionDispatcher.getAction(620);
        ActionAdapter historyAction = actionDispatcher.getAction(230);
        if (historyAction != null) {
            if (!UserManager.getCurrentUser().isPermitted("KFW/HISTORY/*/CONFIGURE")) {
                historyAction.setEnabled(false);
                historyDetailAction.setEnabled(false);
            } else {
                historyAction.setEnabled(true);
                historyDetailAction.setEnabled(true);
            }
        }

        ActionAdapter situationAction = actionDispatcher.getAction(250);
        if (situationAction != null) {
            // Action 250 is enabled only when no situation dialog is open and the user may view or
            // modify situations.
            if (SituationPropertiesDialog
                    .instanceCount() == 0
                    && (UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/VIEW")
                    || UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY"))) {
                situationAction.setEnabled(true);
                historyDetailAction.setEnabled(true);
            } else {
                situationAction.setEnabled(false);
                historyDetailAction.setEnabled(false);
            }
        }

        f.exit();
    }

    /**
     * Turns the current workspace into a new definition and saves it. The request definition is
     * deep-cloned, or its properties copied when cloning gives null; with fill a new id is made
     * from the clock. Name and description come from basObj and are mirrored onto this workspace.
     * Ownership and flag properties are cleared and re-applied from basObj, the owner stamped, and
     * the copy joins the model's group and gallery, becomes requestDef, is saved, and receives the
     * links of the workspace being left.
     */
    public void saveAsNewWorkspace(final PBased basObj, final boolean fill) {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "saveAsNewWorkspace(PBased)");

        // The clone keeps the new definition from sharing nested values with the old one.
        MutablePBased requestDefCopy =
            (MutablePBased) ObjectCloneHelper.cloneDeep(requestDef);
        if(requestDefCopy == null) {
            requestDefCopy = new PropertySet();
            ((PropertySet)requestDefCopy).setProperties((PropertySet)requestDef.getProperties() );
        }

        // The id is the current time in milliseconds written in hex; for example 4096 ms would
        // give 1000.
        if (fill) {
            //generate a new oid for dst wsname (timestamp)
            requestDefCopy.putProperty(
                "-1020",
                Long.toHexString(System.currentTimeMillis()));
        }
        // A row of asterisks is the name when basObj has none.
        requestDefCopy.putProperty(
            "-1022",
            basObj.getProperty("-1022", "***************"));
        this.putProperty(
            "-1022",
            requestDefCopy.getProperty("-1022"));
        requestDefCopy.putProperty(
            "-1023",
            basObj.getProperty("-1023", ""));
        this.putProperty(
            "-1023",
            requestDefCopy.getProperty("-1023"));

        // The group name is the selected model's -2002 unless it is absent or starts with '-',
        // then its -1021; it becomes both type keys of the copy.
        String gname = (String) navigator.getSelectedModel().getProperty("-2002");
        if(gname == null || gname.startsWith("-")) {
            gname = (String) navigator.getSelectedModel().getProperty("-1021");
        }
        final String groupName = gname;
        requestDefCopy.putProperty("-2002", groupName);
        requestDefCopy.putProperty("-1021", groupName);
        // Flags of the old definition are cleared from the copy and from this workspace before
        // basObj's values are applied below.
        requestDefCopy.removeProperty("-10101");
        requestDefCopy.removeProperty("-10106");
        requestDefCopy.removeProperty("-1036");
        requestDefCopy.removeProperty("-10107");
        requestDefCopy.removeProperty("-1012");
        requestDefCopy.removeProperty("-1014");
        requestDefCopy.removeProperty("-2069a");
        removeProperty("-1014");
        removeProperty("-1012");
        removeProperty("-1013");
        removeProperty("-2069a");

        Boolean tmp;
        // From basObj: -10101 goes onto the copy after being cleared from every definition in the
        // group, so only one holds it; -10106 and -1036 go onto this workspace only; -10107 and
        // -2069a onto both; -1012 onto this workspace.
        if ((tmp = (Boolean) basObj.getProperty("-10101")) != null) {
            removeWorkspaceGroupProperty("-10101");
            requestDefCopy.putProperty("-10101", tmp);
        }
        if ((tmp = (Boolean) basObj.getProperty("-10106")) != null) {
            this.putProperty("-10106", tmp);
        }
        if ((tmp = (Boolean) basObj.getProperty("-1036")) != null) {
            this.putProperty("-1036", tmp);
        }
        if ((tmp = (Boolean) basObj.getProperty("-10107")) != null) {
            requestDefCopy.putProperty("-10107", tmp);
            this.putProperty("-10107", tmp);
        }
        if ((tmp = (Boolean) basObj.getProperty("-2069a")) != null) {
            requestDefCopy.putProperty("-2069a", tmp);
            this.putProperty("-2069a", tmp);
        }
        if ((tmp = (Boolean) basObj.getProperty("-1012")) != null) {
            this.putProperty("-1012", tmp);
        }
        // ADMINMODE users are recorded under -1014, others under -1013.
        User user = UserManager.getCurrentUser();
        if(user.isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
            requestDefCopy.putProperty("-1014", user.getUserId());
        }
        else {
            requestDefCopy.putProperty("-1013", user.getUserId());
        }
        // -4012 is carried over only as a non-empty string; anything else is removed from the
        // copy.
        Object dataSource = getProperty("-4012");
        if(dataSource !=null && dataSource instanceof String && ((String)dataSource).length() >0){
            requestDefCopy.putProperty("-4012", (String)dataSource);
        }
        else {
            requestDefCopy.removeProperty("-4012");
        }

        PBasedModel compareModel =
            navigator.getSelectedModel();
        PBasedSequence groupSet =
            navigator.getWorkspaceGroup(compareModel);
            
        // A model with no group, or an empty one, gets a new group with its own gallery for the
        // copy to join.
        if (groupSet == null || (groupSet.size() == 0)) {
            groupSet =
                new PBasedList(
                    compareModel.getProperty(
                        "-2003",
                        compareModel.getProperty("-1020")),
                    (String) compareModel.getProperty(
                        "-2002",
                        compareModel.getProperty("-1021")));
            groupSet.putProperty(
                "WSGALLERY",
                new WorkspaceGallery());
        }

        final WorkspaceGallery gallery =
            (WorkspaceGallery) groupSet.getProperty(
                "WSGALLERY");
        // The copy is added to the group and gallery before it is saved.
        groupSet.add(requestDefCopy);
        gallery.addThumbNail(new ThumbNail(requestDefCopy));
        this.requestDef = requestDefCopy;
        decorateFrame();

        // The type and id of the definition being left are read before the save, for the link copy
        // below.
        PBased currentWs = getNavigator().getCurrentWorkspaceDef();
        final String currentWsObjectType = (String) currentWs.getProperty("-1021");
        final String currentWsObjectId = (String) currentWs.getProperty("-1020");

        // fill true saves without updating the navigator's current definition; fill false updates
        // it too.
        if (fill) {
            saveWorkspace(false);
        } else {
            saveWorkspace(true);
        }
        
        // Links are copied on a background thread that also refreshes the navigator and menus when
        // done.
        saveWorkspaceLinks(requestDefCopy,
            currentWsObjectType,
            currentWsObjectId);
        // The navigator points at the new definition right away and again when the link thread
        // finishes.
        navigator.setCurrentWorkspaceDef(requestDef);

        navigator.establishCurrentBookmarkId();
        updateMenu();
        f.exit();
    }

    /**
     * Copies the links of the workspace being left onto a new definition on a background thread,
     * and does nothing when this workspace holds no links. Each link is rewritten and sent as a
     * LINK request of mode 1; afterwards the links of the new definition are reloaded, and on the
     * event thread busy feedback is cleared, the navigator's current definition set and the menus
     * rebuilt.
     */
    public void saveWorkspaceLinks(
        final MutablePBased requestDef,
        final String currentWsObjectType,
        final String currentWsObjectId) {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(
                entryOf.Public,
                "saveWorkspaceLinks(PBasedRequest,final String, final String)");
        // The outer check decides whether a thread is started at all.
        if ((links != null) && (links.size() > 0)) {
            final Object currentOid = requestDef.getProperty("-1020");
            final String newWsObjectId = (String) requestDef.getProperty("-1020");
            final String newWsObjectType = (String) requestDef.getProperty("-1021");
            // Example: type WS and new id 1a2b give the request key WS~1a2b.
            final String linkID =
                new StringBuffer(currentWsObjectType.toString())
                    .append("~")
                    .append(currentOid)
                    .toString();

            UIFeedbackMgr.setBackgroundBusy(
                (Component) parentContainer.getComponent(),
                true,
                false,
                false);
            // copies the links of the current workspace to the new one in the background
            Thread updateLinkThread = new Thread() {
                // Runs off the event thread; only the final UI steps are queued back onto it.
                public void run() {
                    final Function f =
                        unit.entry(
                            entryOf.Public,
                            "updateLinkThread:run");
                    PBasedList links;
                    // If the links were dropped after the thread was started, they are fetched
                    // again for the workspace being left with no affinity filter.
                    if(Workspace.this.links == null) {
                        links = reloadLinks(currentWsObjectType, currentWsObjectId, true);
                    }
                    else {
                        links = Workspace.this.links;
                    }
                    if(links != null) {
                        if(f.isTracing(classOf.Detail)) {
                            f.print(links.size() + " Workspace LINKs will be created for the new Workspace");
                        }
                        Enumeration en = links.elements();
                        while (en.hasMoreElements()) {
                            MutablePBased linkDef = (MutablePBased) en.nextElement();

                            // The link definitions are changed in place: -2081 moves to -2051.
                            linkDef.putProperty(
                                "-2051",
                                linkDef.getProperty("-2081"));
                            linkDef.removeProperty("-2081");

                            // The link's own id and its -1032 value are read before the properties
                            // are copied.
                            Object linkOID =
                                linkDef.getProperty("-2079");
                            Object wsLinkOID =
                                linkDef.getProperty("-1032");
    
                            // A serializable copy of every property is sent, plus the source and
                            // owner fields added below.
                            SerializablePropertySet ps =
                                new SerializablePropertySet();
    
                            Enumeration props = linkDef.propertyElements();
    
                            while (props.hasMoreElements()) {
                                PropertyElement prop =
                                    (PropertyElement) props.nextElement();
                                ps.putProperty(prop.getName(), prop.getValue());
                            }
                                
                            // Source type, new id, the link's -1032 value and an admin flag are
                            // added to the copy.
                            ps.putProperty("-2070",
                                currentWsObjectType);
                            ps.putProperty("-2071",
                                currentOid);
                            ps.putProperty("-2075",
                                wsLinkOID);
                            // Y when the user has ADMINMODE and the global mode is on, else N.
                            ps.putProperty("-2076",
                                (UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE") && CNPGlobalAppContext.isCandleModeEnabled())? "Y": "N");
    
                            try {
                                // Each link is its own synchronous request keyed by the new key
                                // and the link's id.
                                PBasedRequest linkRequest =
                                    RequestFactory.makeRequest(
                                        "LINK",
                                        1,
                                        linkID,
                                        linkOID);
                                linkRequest.setObject(ps);
                                linkRequest.execute();
                                if (f.isTracing(classOf.Detail))
                                    f.print(
                                        "...Link copied: linkID: "
                                            + linkID
                                            + ", linkObjectID: "
                                            + linkOID);
                            } catch (Exception mlException) {
                                // A failed copy is traced and the loop moves on to the next link.
                                if (f.isTracing(classOf.Error)) {
                                    f.print(
                                        "Exception occurred modifying link");
                                    f.print(mlException, true);
                                }
                            }
                        }
                        // The reloaded list reflects what the server now holds for the new
                        // definition.
                        Workspace.this.links = reloadLinks(newWsObjectType, newWsObjectId, false);
                    }
                    // UI updates go back to the event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            UIFeedbackMgr.setBackgroundBusy((Component) parentContainer.getComponent(), false, false,false);
                            navigator.setCurrentWorkspaceDef(Workspace.this.requestDef);
                            updateMenu();
                        }
                    });
                    f.exit();
                }
            };
            updateLinkThread.start();
        }
        f.exit();
    }

    /**
     * Returns the request definition of this workspace
     */
    public PBased getRequestDef() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "getRequestDef()");
        return (PBased) f.exitFunction(requestDef);
    }

    public Navigator getNavigator() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "getNavigator()");
        return (Navigator) f.exitFunction(navigator);
    }

    public void setNavigator(Navigator newNavigator) {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "setNavigator(Navigator)");
        this.navigator = newNavigator;
        f.exit();
    }

    /**
     * Lets a caller mark models as already restored so the next activateWorkspace skips restoring
     * them.
     */
    public void setSkipRestoreCondition(boolean flag) {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "setSkipResoreCondition()");
        this.skiprestore = flag;
        f.exit();
    }

    /**
     * Creates a navigator from the previous one, null on first use, and this app context; a
     * constructor failure is traced and null returned.
     */
    private Navigator createNewNavigator() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Private, "createNewNavigator()");
        Navigator newNavigator = null;
        try {
            newNavigator = new Navigator(navigator, appContext);
        } catch (Exception e) {
            if (f.isTracing(classOf.Error)) {
                f.print("Navigator Create Failed: " + e.toString());
            }
        }
        return (Navigator) f.exitFunction(newNavigator);
    }

    /**
     * Puts the navigator's layout adapter into this workspace's layout graph under the fixed id
     * -5000, with -5000 also set to true, after taking it off any previous parent. The first
     * adapter of the navigator's current context is marked the same way and bound to this
     * workspace. renderWorkspace finds the navigator in the graph by that id.
     */
    private void layoutNavigator() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Private, "layoutNavigator()");
        PresentationAdapter newLayout = null;
        // The navigator must exist here, since its layout adapter is used before any other step.
        newLayout = navigator.getLayoutAdapter();
        newLayout.setWorkspace(this);
        newLayout.putProperty("-5000", true);
        newLayout.putProperty("-1020", "-5000");
        if (navigator != null) {
            // Detaching from the old parent keeps the same adapter from sitting in two layouts.
            PresentationAdapter parent =
                (PresentationAdapter) newLayout.getParent();
            if (parent != null)
                parent.removeAdapter(newLayout);

            // Only the first adapter of the current context is marked.
            Enumeration adapters = navigator.getCurrentContext().getAdapters();
            if (adapters != null && adapters.hasMoreElements()) {
                PresentationAdapter adapter =
                    (PresentationAdapter) adapters.nextElement();

                adapter.putProperty("-5000", true);
                adapter.putProperty("-1020", "-5000");
                adapter.setWorkspace(this);
            }
        }
        // setAdapter places the adapter at the graph node that carries the same id.
        layoutMgr.setAdapter(newLayout);
        if (f.isTracing(classOf.State)) {
            f.print("Adapter layout graph AFTER adding navigator layout adapter:");
            layoutMgr.dumpGraph(
                layoutMgr.getGraph(),
                (PBased) layoutMgr.getGraph().getRootNode());
        }
        f.exit();
    }

    public void setCursoredAdapter(PresentationAdapter currentSelection) {
        this.cursoredAdapter = currentSelection;
    }

    public PresentationAdapter getCursoredAdapter() {
        return this.cursoredAdapter;
    }

    public void selectModel(Object model) {
        if (navigator != null)
            navigator.getCurrentContext().selectModel(model);
    }

    public void selectModel(PBasedArray savedSelection) {
        if (navigator != null)
            navigator.getCurrentContext().selectModel(savedSelection);
    }

    /**
     * A new dispatcher per frame, with this workspace as listener so every base action reaches
     * actionPerformed.
     */
    private void initActions() {
        PresentationAdapter currentContext = null;
        Function f = unit.entry(entryOf.Private, "initActions()");
        actionDispatcher = new ActionDispatcher();
        // Registered before the base actions are added.
        actionDispatcher.addListener(this);
        WorkspaceActions.initBaseActions(actionDispatcher);
        f.exit();
    }

    public final MenuDefinition getMenuBarDefinition() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "getMenuBarDefinition()");
        if (f.isTracing(classOf.Detail)) {
        if (menuBarDefinition == null)
            f.print("MenuBarDefinition is null");
        else
            f.print("MenuBarDefinition is: " + menuBarDefinition.toString());
        }

        return (MenuDefinition) f.exitFunction(menuBarDefinition);
    }

    public final ActionListDefinition getToolBarDefinition() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "getToolBarDefinition()");
        if (f.isTracing(classOf.Detail)) {
        if (toolBarDefinition == null)
            f.print("ToolBarDefinition is null");
        else
            f.print("ToolBarDefinition is: " + toolBarDefinition.toString());
        }

        return (ActionListDefinition) f.exitFunction(toolBarDefinition);
    }

    /** Adds a tool bar action for each permitted and visible adapter type
     */
    private void initAdapterTools() {
        // Adds a toolbar action for each adapter type the user may use: every permission listed in
        // -2012 must be granted, and -3010, when present, must be true. The actions share command
        // 505 but are registered under ids -1, -2 and so on, in table order among the types added,
        // and are visible only in author mode when -3011 is not false.
        PresentationAdapter currentContext = null;
        Function f =
            unit.entry(entryOf.Public, "initAdapterTools()");

        // Counts down only when an action is added.
        int adapterID = -1;

        toolBarDefinition.addSeparator();

        boolean hasPermission = true;
        boolean isVisible = true;
        String adapterTypeID;
        String adapterType;
        AdapterType adapterDef = null;
        Enumeration adapters = AdapterTypeTable.elements();
        ActionAdapter adapterAction;
        if (adapters != null) {
            Array perms;
            while (adapters.hasMoreElements()) {
                adapterDef = (AdapterType) adapters.nextElement();
                hasPermission = true;
                isVisible = true;
                if(f.isTracing(classOf.Detail)) {
                    adapterTypeID = (String) adapterDef.getProperty("-1020");
                    adapterType =
                        (String) adapterDef.getProperty(
                            "-1021A");
                    f.print("AdapterType ID:   " + adapterTypeID);
                    f.print("AdapterType type: " + adapterType);
                }
                // A type without -2012 needs no permission.
                perms = (Array) adapterDef.getProperty("-2012");
                if (perms != null) {
                    // every listed permission is required
                    Enumeration iter = perms.elements();
                    // Checking stops at the first permission the user lacks.
                    while (hasPermission && iter.hasMoreElements()) {
                        hasPermission = UserManager.getCurrentUser().isPermitted((String) iter.nextElement());
                    }
                }
                // An absent -3010 means visible.
                if(adapterDef.containsProperty("-3010")) {
                    isVisible = (Boolean) adapterDef.getProperty("-3010");
                }

                // The adapter type is the action's object source, which PRESENTATION_ACTION later
                // reads as the type to place.
                if (hasPermission && isVisible) {
                    adapterAction =
                        new ActionAdapter(
                            actionDispatcher,
                            505,
                            adapterDef);
                    if(f.isTracing(classOf.Detail))
                        f.print(
                            "Adding ActionAdapter with Hash "
                                + adapterID
                                + " to ToolBarDefinition");
                    // The negative id keeps these actions apart from the fixed positive action
                    // ids.
                    actionDispatcher.addAction(adapterID, adapterAction);
                    showAdapterAction(adapterDef, adapterAction);
                    toolBarDefinition.addAction(adapterID--);
                }
            }
        }
        f.exit();
    }

    /**
     * Visible only in author mode and when -3011 is not false; an absent -3011 counts as true.
     */
    private void showAdapterAction(AdapterType adapterDef, ActionAdapter adapterAction) {
        boolean isAdapterExported = (Boolean) adapterDef.getProperty("-3011", Boolean.TRUE);
        adapterAction.setVisible(CNPGlobalAppContext.isAuthorModeEnabled() && isAdapterExported);
    }

    /** Updates the visibility of the adapter type actions
     */
    public void updateAdapterTools() {
        // Re-applies that visibility rule to the actions under -1, -2 and so on, walking the type
        // table in order and stepping the id once per type.
        PresentationAdapter currentContext = null;
        Function f =
            unit.entry(entryOf.Public, "updateAdapterTools()");

        int adapterID = -1;

        Enumeration adapters = AdapterTypeTable.elements();
        ActionAdapter adapterAction;
        AdapterType adapterDef;
        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                adapterDef = (AdapterType) adapters.nextElement();
                // Types without a registered action are passed over.
                adapterAction = actionDispatcher.getAction(adapterID);
                if(adapterAction != null) {
                    showAdapterAction(adapterDef, adapterAction);
                }
                adapterID--;
            }
        }
        f.exit();
    }

    /**
     * Handles saving a workspace that may not be edited and returns a JOptionPane choice. Without
     * the server it returns 1. With -1036 true the property is removed and 0 returned; false with
     * attribute 7 consumes the attribute and returns 0; false without it asks whether to save as a
     * new workspace, and a yes cancelled in the save dialog becomes NO. Without -1036 it returns
     * 0.
     */
    private int checkReadOnlyWorkspaceSave() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "checkReadOnlyWorkspaceSave");

        int selectedWorkspace = 1;

        // The default 1 stands for no while the server is unavailable.
        if (SystemStateMgr.getServerState() == SystemStateMgr.SERVER_AVAILABLE) {
            selectedWorkspace = 0;

            // During history navigation or a switch the dialog drops Cancel and ignores the close
            // button.
            boolean navigating =
                getNavigator().isNavigatingByHistory()
                    || CNPClientMgr.isWorkspaceSwitchInProgress();
                
            // The element is read rather than the value so its attributes can be checked.
            PropertyElement tmp =
                getPropertyElement("-1036");
            if (tmp != null) {
                // A true -1036 is removed outright, leaving the workspace editable.
                if ((Boolean) tmp.getValue())
                    removeProperty("-1036");
                else {
                    // Attribute 7 grants one save without prompting, the same rule isEditable
                    // applies.
                    if (tmp.hasAttribute(7)) {
                        tmp.removeAttribute(7);
                    } else {
                        // The prompt offers Save As for a workspace that cannot be saved in place.
                        JOptionPane pane =
                            new JOptionPane(
                                msgBundle.getString("WORKSPACE_READ_ONLY_TEXT"),
                                JOptionPane.QUESTION_MESSAGE,
                                (navigating) ? JOptionPane.YES_NO_OPTION : JOptionPane.YES_NO_CANCEL_OPTION );
                        JDialog d =
                            pane.createDialog(
                                WindowAdapter.getFrame(
                                    (Container) parentContainer.getComponent()),
                                bundle.getString("KFWy0004"));
                        d.setModal(true);
                        d.setDefaultCloseOperation(
                            (navigating)
                                ? JDialog.DO_NOTHING_ON_CLOSE
                                : JDialog.DISPOSE_ON_CLOSE);
                        d.setVisible(true);
                        Object usersChoice = pane.getValue();
                        if (usersChoice instanceof Integer) {
                            selectedWorkspace = ((Integer) usersChoice).intValue();
                        } else if (usersChoice != null) {
                            f.print(
                                "Type is a "
                                    + usersChoice.getClass().getName());
                        } else {
                            f.print("usersChoice is null");
                        }

                        if (f.isTracing(classOf.Detail)) {
                            if (selectedWorkspace == JOptionPane.YES_OPTION)
                                f.print("Yes selected");
                            if (selectedWorkspace == JOptionPane.NO_OPTION)
                                f.print("No selected");
                            if (selectedWorkspace == JOptionPane.CANCEL_OPTION)
                                f.print("Cancel selected");
                        }
                        // Yes opens the Save As dialog; cancelling it turns the result into NO.
                        if (selectedWorkspace == JOptionPane.YES_OPTION) {
                            if (!saveNewWorkspace()) {
                                selectedWorkspace = JOptionPane.NO_OPTION;
                            }
                            updateMenu();
                        }
                    }
                }
            }
        }
        
        return f.exitFunction(selectedWorkspace);
    }
    /**
     * Workplace singleton, read again at the start of each actionPerformed and by the toolbar
     * option updaters.
     */
    private transient Workplace wkplace;
    /**
     * The component holding the glass pane.
     */
    private transient Component glassPaneHolder;

   
    /**
     * Adapter type chosen from the toolbar and waiting to be placed; non-null while the glass pane
     * is in place mode, cleared by WorkspaceGlassPane.complete.
     */
    private transient AdapterType selectAndPlaceAdapterType;

    /**
     * Dispatches every workspace action. Ids of -2000 and below come from the dynamic menus: -2001
     * and below choose a workspace, -4001 and below a navigator view. Such choices first resolve
     * unsaved changes, where a result of 2 cancels, then open in a new window when the
     * augmentation key was held or the target has -2069a true, show a hidden navigator again, or
     * switch. Other ids go through the switch statement; unknown ids do nothing.
     */
    public void actionPerformed(ActionAdapterEvent actionadapterevent)
	{
        Object obj = null;
        Function function = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");
        wkplace = Workplace.getWorkplace();
        // Example: -2003 is the third workspace menu item and -4002 the second navigator view, as
        // built by updateMenu and updateNavigatorViewsMenu.
        if(actionadapterevent.getAction() <= -2000)
        {
            int historyFlag = 0;
            boolean notAugmented = true;
            boolean augmented = false;
            Object source = actionadapterevent.getSource();
            // The augmentation key sets the history flag and clears notAugmented, which
            // openWorkspaceInNewWindow receives.
            if(source instanceof ActionAdapter)
                augmented = ((ActionAdapter)source).augmentationKeyPressed();
            if(augmented)
            {
                historyFlag = 1;
                notAugmented = false;
            }
            // A cancel in the save prompt leaves the current workspace in place.
            if(handleSwitchWorkspace() != 2)
            {
                Context currentContext = navigator.getCurrentContext();
                String currentId = (String)currentContext.getProperty("-1020");
                // View choices are -4001 and below; the object source then is the view id as a
                // String.
                if(actionadapterevent.getAction() <= -4000)
                {
                    String objSource = (String)actionadapterevent.getObjSource();
                    Pair wsDefAndSelModel = navigator.getWsDefAndSelModelForNavigator(objSource);
                    PBased wsDef = (PBased) wsDefAndSelModel.first;
                    PBasedModel selModel = (PBasedModel)wsDefAndSelModel.second;
                    // A view whose default definition has -2069a true opens in a new window even
                    // without the key.
                    if( historyFlag == 0 ) {
                        Boolean bool = (Boolean)wsDef.getProperty("-2069a");
                        if( (bool != null) && bool.booleanValue() )
                        	historyFlag = 1;
		    }
                    // Choosing the current view while the navigator is hidden only shows it again;
                    // any other view switches the navigator.
                    if(historyFlag != 0)
                        navigator.openWorkspaceInNewWindow(wsDef, selModel, objSource, null, notAugmented);
                    else if(currentId.equals(objSource) &&
                            navigator.getLayoutAdapter().containsProperty("-10111"))
                        restoreNavigator();
                    else
                        navigator.switchNavigator(objSource, true);
                }
                else
                {
                    // Workspace choices carry their definition as the object source.
                    PBased wsDef = (PBased)actionadapterevent.getObjSource();
                    if( historyFlag == 0 ) {
                        Boolean bool = (Boolean)wsDef.getProperty("-2069a");
                        if( (bool != null) && bool.booleanValue() )
                        	historyFlag = 1;
                    }
                    if(historyFlag != 0)
                        navigator.openWorkspaceInNewWindow(wsDef, navigator.getSelectedModel(), null, null, notAugmented);
                    else
                        navigator.selectWorkspace(currentId, navigator.getSelectedModel(), wsDef);
                }
            }
            // Outside history navigation the property pool is reset to the navigator's end
            // bookmark after every menu choice, also a cancelled one.
            if(!navigator.isNavigatingByHistory())
                resetPropertyPool(navigator.getLayoutAdapter());
        }
        else
            switch(actionadapterevent.getAction())
            {
            // Opens another client window through the client manager.
            case WorkspaceActions.Action.NEW_WINDOW:
                if(function.isTracing(classOf.Detail))
                    function.print("NEW_WINDOW action performed");
                CNPClientMgr.openCNPWindow(this);
                JR_Utility.gc();
                break;

            case WorkspaceActions.Action.BACKWARD:
                // A back or forward move is dropped when the throttler reports the previous one
                // was too recent; a move that passes starts a new delay period.
                if(SwitchThrottler.SwitchTooSoon())
                {
                    function.exit();
                    return;
                }
                if(function.isTracing(classOf.Detail))
                        function.print("BACKWARD action performed");
                navigator.goBack();
                break;

            case WorkspaceActions.Action.FORWARD_LIST:
                if(function.isTracing(classOf.Detail))
                        function.print("FORWARD_LIST action performed");
                Component component = (Component)actionadapterevent.getActionEvent().getSource();
                // The history popup is placed at minus the parent's height horizontally and the
                // button's height vertically, relative to the button.
                navigator.showForwardHistory((Component)actionadapterevent.getActionEvent().getSource(), new Point(0 - component.getParent().getSize().height, component.getSize().height));
                break;
       
            case WorkspaceActions.Action.FORWARD:
                if(SwitchThrottler.SwitchTooSoon())
                {
                        function.exit();
                        return;
                }
                if(function.isTracing(classOf.Detail))
                        function.print("FORWARD action performed");
                navigator.goForward();
                break;
         
            case WorkspaceActions.Action.BACKWARD_LIST:
                if(function.isTracing(classOf.Detail))
                        function.print("BACKWARD_LIST action performed");
		Component backSource = (Component)actionadapterevent.getActionEvent().getSource();
                navigator.showBackHistory((Component)actionadapterevent.getActionEvent().getSource(), new Point(0 - backSource.getParent().getSize().height, backSource.getSize().height));
                break;
    

            // The time span dialog returns the new constraint, or null for current data; a cancel
            // throws IllegalStateException, caught here, so the constraint is left unchanged.
            case WorkspaceActions.Action.HISTORICAL_NAVIGATION:
                try
                {
                Sequence currentConstraint = SystemStateMgr.getHistoricalNavigationConstraint();
                Sequence constraint = getHistoricalNavigationConstraint(currentConstraint);
                SystemStateMgr.setHistoricalNavigationConstraint(constraint);
                }
                catch(Exception exception)
                {           

                }
                break;
           case WorkspaceActions.Action.SAVE_WORKSPACE:
                    if(function.isTracing(classOf.Detail))
                        function.print("SAVE_WORKSPACE action performed");
                    // Users not in admin mode must first pass the read-only check; any result but
                    // 0 ends the save.
                    boolean ibmAdminMode = isIBMAdminMode();
                    if(!ibmAdminMode)
                    {
                        int status = checkReadOnlyWorkspaceSave();
                        if(status != 0)
                        {

                            break;
                        }
                    }

                    boolean adminPermitted = false;
                    adminPermitted = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");

                    // ADMINMODE users saving under a resolved name that already exists overwrite
                    // in place and copy the links again; a new name is saved as a new workspace.
                    // Users without the permission save in place.
                    boolean duplicate = false;
                    String name = (String)requestDef.getProperty("-1022");
                        name = NamedAttributeHelper.resolveText(name);
                    if(name != null)
                    {
                        duplicate = getNavigator().getNameDuplicate(name);
                    }
                    
                    
                    if(!adminPermitted)
                    {

                        saveWorkspace(true);
                    } else
                    if(duplicate)
                    {
                        saveWorkspace(true);
                       
                        if(links != null) {
                            String kind = (String)requestDef.getProperty("-1021");
                            String id = (String)requestDef.getProperty("-1020");
                            saveWorkspaceLinks((MutablePBased)requestDef, kind, id);
                        }
                    } else
                    {

                        saveAsNewWorkspace(getProperties() , false);
                    }
                updateMenu();
                break;
                                

            case WorkspaceActions.Action.SAVE_WORKSPACE_AS:
            if(function.isTracing(classOf.Detail))
                    function.print("SAVE_WORKSPACE_AS action performed");
             //if the newly created workspace is saved successfully then
                if(saveNewWorkspace())
                {
                if(CNPGlobalAppContext.isBrowserClient())
                    {

                    if(ctxGroup != null)
                        ctxGroup.deactivateAdapters();
                    createAndPublishSearchableURL(requestDef);
                }
        }
            break;

           case WorkspaceActions.Action.RESTORE_ORIGINAL_WORKSPACE:
                    if(function.isTracing(classOf.Detail))
                        function.print("RESTORE_ORIGINAL_WORKSPACE action performed");
                    // Restoring deletes this definition but keeps its group entry; only Yes
                    // proceeds.
                    int restoreChoice = JOptionPane.showOptionDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), msgBundle.getString("WORKSPACE_RESTORE_CONFIRM_TEXT"), bundle.getString("KFWy0008"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
                    switch(restoreChoice)
                    {
                    case JOptionPane.YES_OPTION:
                        deleteWorkspace(false);
                        break;

                    default:
                        break;
                    }
                break;

            case WorkspaceActions.Action.DELETE_WORKSPACE:
                    if(function.isTracing(classOf.Detail))
                        function.print("DELETE_WORKSPACE action performed");
                    int deleteChoice = JOptionPane.showOptionDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), msgBundle.getString("WORKSPACE_DELETE_CONFIRM_TEXT"), bundle.getString("KFWy0006"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
                    switch(deleteChoice)
                    {
                    case JOptionPane.YES_OPTION:
                        deleteWorkspace(true);
                        break;

                    default:
                        break;
                    }
                break;

            case WorkspaceActions.Action.PRINT_PREVIEW:
                    if(function.isTracing(classOf.Detail))
                        function.print("PRINT_PREVIEW action performed");
                    // The root component is read now and printing queued on the event thread; the
                    // preview case passes true and the print case false.
                    final Component comp = (Component)layoutMgr.rootAdapter().getComponent();
                    SwingUtilities.invokeLater(new Runnable() {

                            public void run()
                            {
                                layoutMgr.rootAdapter().print(comp, true);
                            }

                    });
                break;

            case WorkspaceActions.Action.PRINT_WORKSPACE:
                    if(function.isTracing(classOf.Detail))
                        function.print("PRINT_WORKSPACE action performed");
                    final Component parent = (Component)layoutMgr.rootAdapter().getComponent();
                    SwingUtilities.invokeLater(new Runnable() {

                            public void run()
                            {
                                layoutMgr.rootAdapter().print(parent, false);
                            }

                    });
                break;

            case WorkspaceActions.Action.CLOSE_WINDOW:
                if(function.isTracing(classOf.Detail))
                        function.print("CLOSE_WINDOW action performed");
                // The window closes only when unsaved changes were resolved without cancel and the
                // client manager agreed to detach it.
                if(handleSwitchWorkspace() != 2 && CNPClientMgr.detachCNPWindow(appContext) )

                {
                ((WindowAdapter)parentContainer).close();
                ((WindowAdapter)parentContainer).end();
                }
                break;

             case WorkspaceActions.Action.EXIT_CNP:
                    if(function.isTracing(classOf.Detail))
                        function.print("EXIT_CNP action performed");
                    // Exit also honours a cancel in the save prompt.
                    if(handleSwitchWorkspace() != 2)
                        CNPClientMgr.terminate(appContext);
                break;

            case WorkspaceActions.Action.TRACE_OPTIONS:
                    if(function.isTracing(classOf.Detail))
                        function.print("TRACE_OPTIONS action performed");
                    TraceOptionsDialog traceoptionsdialog = new TraceOptionsDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), false);
                    traceoptionsdialog.show();
                break;

            case WorkspaceActions.Action.WORKSPACE_SWITCHING:
                    if(function.isTracing(classOf.Detail))
                        function.print("WORKSPACE_SWITCHING action performed");
                    WorkspaceSwitchingDialog workspaceswitchingdialog = new WorkspaceSwitchingDialog((Container)parentContainer.getComponent());
                    workspaceswitchingdialog.setVisible(true);
                break;

            // SHOW_NAVIGATOR
          case WorkspaceActions.Action.SHOW_NAVIGATOR:

                    if(function.isTracing(classOf.Detail))
                        function.print("SHOW_NAVIGATOR action performed");
                    // The toggle actions below flip their own selected state and then act on the
                    // new value.
                    ActionAdapter navigatorAction = (ActionAdapter)actionadapterevent.getSource();
                    if(navigatorAction != null)
                    {
                        boolean showNavigator = !navigatorAction.isSelected();
                        navigatorAction.setSelected(showNavigator);
                        if(showNavigator)
                            restoreNavigator();
                        else
                            hideNavigator();
                    }
                break;

            // TOOLBAR
           case WorkspaceActions.Action.TOOLBAR:

                    if(function.isTracing(classOf.Detail))
                        function.print("TOOLBAR action performed");
                    // Toolbar, status bar and mute settings are stored on the workplace, which is
                    // saved even when the source action is null.
                    ActionAdapter toolBarAction = (ActionAdapter)actionadapterevent.getSource();
                    if(toolBarAction != null)
                    {
                        boolean showToolBar = !toolBarAction.isSelected();
                        toolBarAction.setSelected(showToolBar);
                        wsF.showToolBar(showToolBar);
                        wkplace.putProperty("-19000", showToolBar ? Boolean.TRUE : Boolean.FALSE);
                    }
                    // Saving here makes the toolbar choice survive the next start.
                    wkplace.saveWorkplace(1, null);
                break;
    

            case WorkspaceActions.Action.STATUS_BAR:
            
                    if(function.isTracing(classOf.Detail))
                        function.print("STATUS_BAR action performed");
                    ActionAdapter statusBarAction = (ActionAdapter)actionadapterevent.getSource();
                    if(statusBarAction != null)
                    {
                        boolean showStatusBar = !statusBarAction.isSelected();
                        statusBarAction.setSelected(showStatusBar);
                        wsF.showStatusBar(showStatusBar);
                        wkplace.putProperty("-19001", showStatusBar ? Boolean.TRUE : Boolean.FALSE);
                    }
                    wkplace.saveWorkplace(1, null);
                break;
    
            case WorkspaceActions.Action.MUTE_SOUND:
                    if(function.isTracing(classOf.Detail))
                        function.print("MUTE_SOUND action performed");
                    ActionAdapter muteAction = (ActionAdapter)actionadapterevent.getSource();
                    if(muteAction != null)
                    {
                        boolean mute = !muteAction.isSelected();
                        muteAction.setSelected(mute);
                        SoundManager.setMuteSound(mute);
                        updateMuteOptions(mute);
                        wkplace.putProperty("-19004", mute ? Boolean.TRUE : Boolean.FALSE);
                    }
                    wkplace.saveWorkplace(1, null);
                break;

            case WorkspaceActions.Action.RESOLVE_TEXT:
            // The attribute cache is cleared before the resolve mode is toggled, so texts are
            // resolved afresh.
            Attribute.clearAttributeCache();
                    if(function.isTracing(classOf.Detail))
                        function.print("RESOLVE_TEXT action performed");
                    ActionAdapter resolveTextAction = (ActionAdapter)actionadapterevent.getSource();
                    if(resolveTextAction != null)
                    {
                        boolean resolve = !resolveTextAction.isSelected();
                        resolveTextAction.setSelected(resolve);
                        Bundle.setResolveText(resolve);
                    }
                break;
    
            case WorkspaceActions.Action.PRESENTATION_ACTION:
                    if(function.isTracing(classOf.Detail))
                        function.print("PRESENTATION_ACTION action performed");
                    // Enters place mode: on Windows the cursor becomes a picture of the toolbar
                    // button, elsewhere a hand; the workspace glass pane replaces the root pane's
                    // own to catch the next click, and the chosen type waits in
                    // selectAndPlaceAdapterType until the glass pane's click or Escape ends the
                    // mode.
                    Cursor cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                    try
                    {
                        // The button is painted into an RGB image of its own size.
                        if(System.getProperty("os.name","").indexOf("Windows") != -1)
                        {
                            Component sourceComponent = (Component)actionadapterevent.getActionEvent().getSource();

                            BufferedImage image = new BufferedImage(sourceComponent.getWidth(), sourceComponent.getHeight(), 1);
                            sourceComponent.paint(image.createGraphics());
                            // The cursor hot spot is at 8,8 inside the button image.
                            cursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(8, 8), "adapterCursor");
                        }
                        // The root pane's glass pane is kept so complete() can put it back.
                        JRootPane rootPane = SwingUtilities.getRootPane((Component)parentContainer.getComponent());
                        glassPaneHolder = rootPane.getGlassPane();
                        rootPane.setGlassPane(wsGlassPane);
                        wsGlassPane.setVisible(true);
                    }
                    catch(Exception ignored) { }
                    // The busy cursor shown during place mode is the one chosen above.
                    UIFeedbackMgr.setForegroundBusyCursor(cursor);
                    UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);
                    selectAndPlaceAdapterType = (AdapterType)actionadapterevent.getObjSource();
                    if(function.isTracing(classOf.Detail))
                    {
                        String adapterName = (String)selectAndPlaceAdapterType.getProperty("-1020");
                        String adapterKind = (String)selectAndPlaceAdapterType.getProperty("-1021A");
                        function.print("Will be placing AdapterType: " + adapterName + " Type: " + adapterKind);
                    }
                break;
    
            case WorkspaceActions.Action.SPLIT_PANE_TOOLBAR:
                    if(function.isTracing(classOf.Detail))
                        function.print("SPLIT_PANE_TOOLBAR action performed");
                    ActionAdapter splitPaneAction = (ActionAdapter)actionadapterevent.getSource();
                    if(splitPaneAction != null)
                    {
                        boolean showSplitPaneToolBar = !splitPaneAction.isSelected();
                        splitPaneAction.setSelected(showSplitPaneToolBar);
                        updateSplitPaneToolbarOptions(showSplitPaneToolBar);
                    }
                break;

        // QUERY_MANAGEMENT
        
            case WorkspaceActions.Action.QUERY_MANAGEMENT:
                    if(function.isTracing(classOf.Detail))
                        function.print("QUERY_MANAGEMENT action performed");
                    try {
                        // The owner window is found by looking up java.awt.Window among the
                        // frame's ancestors; busy feedback is cleared in finally.
                        QuerySelectionDialog qsd = new QuerySelectionDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()),ctxGroup,null,null,
                                (Window) SwingUtilities.getAncestorOfClass(Class.forName("java.awt.Window"), (Container)parentContainer.getComponent()    ),false, true);
                        qsd.run();
                        
                    } catch (Exception e)
                    {
                        if(function.isTracing(classOf.Error))
                            function.print(new StringBuffer().append("EXCEPTION:").append("initializing Queries Dialog: ").append(e.toString()).toString());
                    }
                    finally
                    {
                    UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, false);
                    }
                break;
    
        // OBJECT_GROUP
        
            case WorkspaceActions.Action.ADMINISTER_GROUPS:
                    if(function.isTracing(classOf.Detail))
                        function.print("ADMINISTER_GROUPS action performed");
                    // Without feature -17060 a dialog for managed systems is built instead,
                    // through a different constructor that is not followed by run.
                    boolean groupsSupported = CNPGlobalAppContext.isFeatureSupported("-17060"); 
                    if(groupsSupported)
                        new ObjectGroupDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent())).run();
                    else
                        new ObjectGroupDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), "MANAGED_SYSTEM", null, null); 
                    break;
    
        // SITUATION_EDITOR
        
            case WorkspaceActions.Action.SITUATION_EDITOR:
                    if(function.isTracing(classOf.Detail))
                        function.print("SITUATION_EDITOR action performed");
                    CNPClientMgr.getNavigator(appContext);
                    PBasedModel situationModel = new PBasedModel();
                    // A new, empty model starts the situation editor from scratch.
                    SituationPropertiesDialog sepd = SituationPropertiesDialog.make((Container)parentContainer.getComponent(), situationModel,this,true);
                    sepd.init();
                    sepd.run();
                    break;

        // ADMINISTER_USERS
        case WorkspaceActions.Action.ADMINISTER_USERS:
	            if(function.isTracing(classOf.Detail))
                        function.print("ADMINISTER_USERS action performed");

                    UserAdministrationDialog.make(WindowAdapter.getFrame((Container)parentContainer.getComponent()));
		break;

           case WorkspaceActions.Action.PROPERTIES:
 
            if(function.isTracing(classOf.Detail))
                function.print("PROPERTIES action performed");

            // While the properties dialog is open, actions 200 and 230 are disabled and auto
            // refresh paused; afterwards the actions are enabled again and refresh resumes only if
            // it was active.
            UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);

                ActionAdapter pPropAA =
                    actionDispatcher.getAction(200);

                if( pPropAA != null )
                    pPropAA.setEnabled(false);

                ActionAdapter pHConfigAA =
                    actionDispatcher.getAction(230);
                
                if( pHConfigAA != null )
                     pHConfigAA.setEnabled(false);
            // Refresh is paused so the dialog edits data that does not change beneath it.
            if(ctxGroup != null)
                ctxGroup.pauseAutoRefresh();
                enableRefreshOptions(false);
                // The dialog runs synchronously; everything after it is the restore step.
                processPropertiesAction(actionadapterevent);
                pPropAA = actionDispatcher.getAction(200);
                if( pPropAA != null )
                    pPropAA.setEnabled(true);
                if( pHConfigAA != null )
                     pHConfigAA.setEnabled(true);
                UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, true, false);
                enableRefreshOptions(true);
            // A refresh the user had paused is left paused.
            if(isAutoRefreshActive())
                {
                    if(ctxGroup != null)
                        ctxGroup.resumeAutoRefresh();
                }
            break;

            case WorkspaceActions.Action.HISTORY_CONFIG:
                if(function.isTracing(classOf.Detail))
                    function.print("HISTORY_CONFIG action performed");

                // Same bracket as PROPERTIES, with the two actions reversed.
                UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);

                ActionAdapter pPropAA2 =
                    actionDispatcher.getAction(230);

                if( pPropAA2 != null )
                    pPropAA2.setEnabled(false);

                ActionAdapter pHConfigAA2 =
                    actionDispatcher.getAction(200);
                
                if( pHConfigAA2 != null )
                     pHConfigAA2.setEnabled(false);

            if(ctxGroup != null)
                ctxGroup.pauseAutoRefresh();


            enableRefreshOptions(false);

                Container container = (Container)parentContainer.getComponent();
                // The history dialog runs synchronously before the actions are enabled again.
                HistConfigDialog histconfigdialog = new HistConfigDialog(WindowAdapter.getFrame(container), null, this);
                histconfigdialog.setVisible(true);

                JR_Utility.gc();

            pPropAA2 = actionDispatcher.getAction(230);
            if( pPropAA2 != null )
                pPropAA2.setEnabled(true);

            pHConfigAA2 = actionDispatcher.getAction(200);
            if( pHConfigAA2 != null )
                pHConfigAA2.setEnabled(true);

                UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, true, false);
            enableRefreshOptions(true);
            if(isAutoRefreshActive())
                {
                    if(ctxGroup != null)
                        ctxGroup.resumeAutoRefresh();
                }
                break;

            case WorkspaceActions.Action.WORKFLOW_EDITOR:
                    if(function.isTracing(classOf.Detail))
                        function.print("WORKFLOW_EDITOR action performed");

                    WorkflowEditorDialog workfloweditordialog = new WorkflowEditorDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), null, null, this);
                break;

            case WorkspaceActions.Action.MSL_EDITOR:
                    if(function.isTracing(classOf.Detail))
                        function.print("MSL_EDITOR action performed");
                    ManagedSystemListDialog msld = ManagedSystemListDialog.make((Container)parentContainer.getComponent(),this);
                    msld.init();
                    msld.run();
                break;
   

            case WorkspaceActions.Action.REFRESH_MODEL:

                    if(function.isTracing(classOf.Detail))
                        function.print("REFRESH_MODEL action performed");
                    // A manual refresh uses mode 1, without the foreground busy indicator.
                    refreshModels(1);
                break;

            case WorkspaceActions.Action.STOP_REQUEST:

                    if(function.isTracing(classOf.Detail))
                        function.print("STOP_REQUEST action performed");
                    // Stops every outstanding request of the context group.
                    if(ctxGroup != null)
                        ctxGroup.cancelAllRequests();
                break;

           // 325 switches auto refresh off; the other codes are the refresh interval
           case WorkspaceActions.Action.REFRESH_30_SECONDS:
           case WorkspaceActions.Action.REFRESH_60_SECONDS:
           case WorkspaceActions.Action.REFRESH_5_MINUTES:
           case WorkspaceActions.Action.REFRESH_15_MINUTES:
           case WorkspaceActions.Action.REFRESH_60_MINUTES:
           case WorkspaceActions.Action.REFRESH_ON_DEMAND:
                    if(function.isTracing(classOf.Detail))
                        function.print("SECSnnn or ON_DEMAND action performed");
                    long l = 0L;
                    if((l=actionadapterevent.getAction()) == WorkspaceActions.Action.REFRESH_ON_DEMAND) {
                        removeProperty("-2021");
                        stopAutoRefresh();
                        setWorkspaceChanged(true);
                    } else {
                        putProperty("-2021", l);
                        startAutoRefresh(l);
                        setWorkspaceChanged(true);
                    }
    
                    break;

            case WorkspaceActions.Action.PAUSE_RESUME_AUTO_REFRESH:
                    if(function.isTracing(classOf.Detail))
                        function.print("PAUSE_RESUME_AUTO_REFRESH action performed");
                    ActionAdapter pauseResumeAction = actionDispatcher.getAction(335);
                    if(pauseResumeAction != null)
                        if(pauseResumeAction.getResourceGroup() == actionDispatcher.getAction(345).getResourceGroup())
                            resumeAutoRefresh();
                        else
                            pauseAutoRefresh();
                break;

            case WorkspaceActions.Action.RELOAD_WORKSPACE:
                    if(function.isTracing(classOf.Detail))
                        function.print("RELOAD_WORKSPACE action performed");
                break;
        
            case WorkspaceActions.Action.WORKSPACE_GALLERY:
                    if(function.isTracing(classOf.Detail))
                        function.print("WORKSPACE_GALLERY action performed");
                    if(!workspaceChanged)
                        if(!isThumbNailFound())
                           saveThumbNail();

                    WorkspaceGalleryDialog workspacegallerydialog = new WorkspaceGalleryDialog((Container)parentContainer.getComponent(), this);
                    workspacegallerydialog.run();
                break;

            case WorkspaceActions.Action.HOME_WORKSPACE:
                    if(function.isTracing(classOf.Detail))
                        function.print("HOME_WORKSPACE action performed");


  
                    wkplace.openHomeWorkspace(navigator);


                break;
    

           // HELP
           case WorkspaceActions.Action.HELP_CNP_USERS:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_CNP_USERS action performed");
                    HelpManager.loadTopic("kfw.menu.cnpusers", null);
                break;

            case WorkspaceActions.Action.HELP_DM_USERS:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_DM_USERS action performed");
                    HelpManager.loadTopic("kfw.menu.dmusers", null);
                break;
     
            case WorkspaceActions.Action.HELP_INDEX:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_INDEX action performed");
                    HelpManager.loadTopic("kfw.menu.index", null);
                    break;
           case WorkspaceActions.Action.HELP_CONTENTS:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_CONTENTS action performed");
                        String port = CNPGlobalAppContext.getProperty("-1083");
                        String location = System.getProperty("cnp.http.url.host");
                        if( location == null ) {
                           try {
                                URL baseURL = CNPGlobalAppContext.getResourceBaseURL();

                                if(baseURL != null) {
                                    String url = baseURL.toString();
                                    int pos = url.indexOf("//");
                                    if(pos > 0) {
                                        url = url.substring(pos+2);
                                        pos = url.indexOf(":");
                                        if(pos < 0)
                                            pos = url.indexOf("/");
                                        if(pos < 0)
                                            pos = url.indexOf("\\");
                                        if(pos > 0) {
                                            location = url.substring(0, pos);
                                        }
                                    }
                                }
                           } catch(Exception exception) {
                               if(function.isTracing(classOf.Detail))
                                   function.print(exception, false);
                           }
                        }
			if(function.isTracing(classOf.Detail)) {
			    function.print("port = '"+port+"'");
			    function.print("location = '"+location+"'");
			}
                        if( port == null || location == null ) {
                    	    HelpManager.loadTopic("kfw.menu.contents", null);
                        } else {
                    	    HelpManager.loadEclipseTopic("help/index.jsp",location,port);
                        }
                    break;
           case WorkspaceActions.Action.HELP_WELCOME:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_WELCOME action performed");
                    HelpManager.loadTopic("kfw.menu.welcome", null);
                    break;
           case WorkspaceActions.Action.HELP_PROBLEM_DETERMINATION:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_PROBLEM_DETERMINATION action performed");
                    HelpManager.loadTopic("kfw.menu.problemdetermination", null);
                    break;
           case WorkspaceActions.Action.HELP_PRODUCT_TOUR:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_PRODUCT_TOUR action performed");
                    HelpManager.loadTopic("kfw.menu.tour", null);
                    break;
           case WorkspaceActions.Action.HELP_FAQ:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_FAQ action performed");
                    HelpManager.loadTopic("kfw.menu.faq", null);
                    break;
           case WorkspaceActions.Action.HELP_ONLINE_SUPPORT:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_ONLINE_SUPPORT action performed");
                    HelpManager.loadTopic("kfw.menu.support", null);
                    break;
           case WorkspaceActions.Action.HELP_IBM_INFO_CENTER:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_IBM_INFO_CENTER action performed");
                    HelpManager.loadTopic("kfw.menu.infocenter", null);
                    break;
           case WorkspaceActions.Action.HELP_CONTACTING_IBM_SW_SUPPORT:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_CONTACTING_IBM_SW_SUPPORT action performed");
                    HelpManager.loadTopic("kfw.menu.contactingsupport", null);
                    break;
           case WorkspaceActions.Action.HELP_TROUBLESHOOTING:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_TROUBLESHOOTING action performed");
                    HelpManager.loadTopic("kfw.menu.troubleshooting", null);
                    break;
           case WorkspaceActions.Action.HELP_OBTAINING_FIXES:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_OBTAINING_FIXES action performed");
                    HelpManager.loadTopic("kfw.menu.obtaining_fixes", null);
                    break;
           case WorkspaceActions.Action.HELP_ABOUT_CNP:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_ABOUT_CNP action performed");
                    CNPClientMgr.showSplash(0);
                    break;
           case WorkspaceActions.Action.HELP_BP_OPAL:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_BP_OPAL action performed");
                    HelpManager.loadTopic("kfw.menu.best_practices_opal", null);
                    break;
           case WorkspaceActions.Action.HELP_ITM_WIKI:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_ITM_WIKI action performed");
                    HelpManager.loadTopic("kfw.menu.itm_wiki", null);
                    break;

           default:
                    break;

        } //end switch
        function.exit();
    }
	
	private Sequence getHistoricalNavigationConstraint(Sequence defaultConstraint) throws IllegalStateException {
		Function f = unit.entry(entryOf.Public,
				"getHistoricalNavigationConstraint(Sequence)");
		
		String startTime = null;
		String endTime = null;
		Integer deltaTime = null;
		String columnName = null;
		boolean isAll = false;
		boolean isCurrent = false;
		Integer aggregate = null;
		String shift = null;
		String vacation = null;
		String[] values = {"","","","0","0","0","-1","-1","0"};

		Sequence results = null;

		values[0] = new String(",,0,0,0,-1,-1,0");

		if (defaultConstraint != null) {
			values = RequestHelper.getConstraintValue(defaultConstraint);
			isCurrent = false;
		} else {
			isCurrent = true;
		}

		startTime = values[1];
		endTime = values[2];
		try {
			deltaTime = Integer.valueOf(values[3]);
		} catch (Exception e) {
			deltaTime =new Integer(3600);
		}
		isAll = false;
		if( columnName == null ) {
			columnName = "*DEFAULT";
		}

		PBasedPanelDataPool pool = new PBasedPanelDataPool();
		pool.setInitialValue("TIME_SPAN_START_TIME",startTime);
		pool.setInitialValue("TIME_SPAN_END_TIME",endTime);
		pool.setInitialValue("TIME_SPAN_DELTA_TIME",deltaTime);
		pool.setInitialValue("TIME_SPAN_AGGREGATE",new Integer(values[5]));
		pool.setInitialValue("TIME_SPAN_ALL_VIEWS", isAll? Boolean.TRUE : Boolean.FALSE);
		pool.setInitialValue("TIME_SPAN_CURRENT",   isCurrent? Boolean.TRUE : Boolean.FALSE);
		pool.setInitialValue("TIME_SPAN_COLUMN_NAME",columnName);
		pool.setInitialValue("TIME_SPAN_HIST_NAV", Boolean.TRUE);
		pool.setInitialValue("HISTORICAL_NAVIGATION_MODE", Boolean.TRUE);
		pool.setInitialValue("TIME_SPAN_HUB_TIME", values[8]);

		Array timeCol = new Array();
		timeCol.add(new TimeSpanTimeColumn("*DEFAULT", "#*DEFAULT.*DEFAULT"));
		pool.setInitialValue("TIME_SPAN_COLUMNS", timeCol);

		TimeSpanDialog tsd = new TimeSpanDialog(WindowAdapter.getFrame((Container) this.parentContainer.getComponent()), null, pool);
		
		if (tsd != null) {
			tsd.setVisible(true);
			isCurrent = false;
		if (tsd.okPressed()) {
				startTime = (String) pool.getCurrentValue("TIME_SPAN_START_TIME");
				endTime = (String) pool.getCurrentValue("TIME_SPAN_END_TIME");
				deltaTime = (Integer) pool.getCurrentValue("TIME_SPAN_DELTA_TIME");
				String hubTime = (String) pool.getCurrentValue("TIME_SPAN_HUB_TIME");
				String sDeltaTime = (deltaTime != null) ? deltaTime.toString() : "";
				Boolean currentIsSelected = (Boolean) pool.getCurrentValue("TIME_SPAN_CURRENT");
				Integer aTemporary = (Integer) pool.getCurrentValue("TIME_SPAN_DATA_SOURCE");
				isAll = true;
				if (aTemporary != null) {
					if (aTemporary.intValue() == 0) {
						isAll = true;
					} else {
						isAll = false;
					}
				}
				isCurrent = true;
				if (currentIsSelected != null) {
					isCurrent = currentIsSelected.booleanValue();
				}
				String sAllIsSelected = (aTemporary != null) ? aTemporary.toString()
						: "";
				aggregate= (Integer) pool.getCurrentValue("TIME_SPAN_AGGREGATE");
				shift = (String) pool.getCurrentValue("TIME_SPAN_SHIFT");
				vacation = (String) pool.getCurrentValue("TIME_SPAN_VACATION");
				if (shift == null)
					shift = new String("");
				if (vacation == null)
					vacation = new String("");

				pool.getCurrentValue("TIME_SPAN_COLUMN_NAME");

				boolean thisSelected = false;
				if (currentIsSelected != null) {
				  thisSelected = currentIsSelected.booleanValue();
				}

				results = null;

				if (thisSelected == false) {
					StringBuffer exprStr;
					String expressionStr;

					exprStr = new StringBuffer(startTime + "," + endTime + ","
							+ sDeltaTime + "," + sAllIsSelected + "," + aggregate + "," + shift + ","
							+ vacation + "," + hubTime);
					expressionStr = exprStr.toString();
					if (f.isTracing(classOf.Detail)) {
						f.print("Expression predicate value string = " + exprStr.toString());
					}
					ExpressionDefinition expressions = new ExpressionDefinition(
							"TimeSpan Constraint");
					ExpressionList predicateList = new ExpressionList();

					ExpressionPredicate thisPredicate = new ExpressionPredicate(
							"TIMESPAN", columnName,
							"EQ", expressionStr,
							"AND");
					thisPredicate.setTableName(ExpressionHelper
							.convertToTableName(columnName));
					thisPredicate.setCaptionName(columnName);
					predicateList.addPredicate(thisPredicate);
					expressions.addExpression(predicateList,
							"AND");
					results = ExpressionHelper.createExpressionSet(expressions,
							true, true);
				}
			} else {
				throw new IllegalStateException("User Canceled Time Span Dialog");
			}
		}
		return((Sequence)f.exitFunction(results));
	}

	public void updateMuteOptions(boolean isMuting) {
		Function f = unit.entry(entryOf.Public, "updateMuteOptions(boolean)");
		String shortMsg = null;

		if (isMuting) {
			shortMsg = "SOUND_MUTED";
		} else {
			shortMsg = "MUTE_SOUND";
		}

		ActionAdapter aa = actionDispatcher.getAction(360);
		aa.setResourceGroup(new ResourceGroup(shortMsg));
		f.exit();
	}

	public void updateSplitPaneToolbarOptions(boolean showToolBar) {
		Function f = unit.entry(entryOf.Public,
				"updateSplitPaneToolbarOptions(boolean)");

		wkplace = Workplace.getWorkplace();
		wkplace.putProperty("-19002",
				showToolBar ? Boolean.TRUE : Boolean.FALSE);
		if (null != layoutMgr) {
			PBasedTree graph = layoutMgr.getGraph();
			if (null != graph) {
				for (Enumeration e = graph.elements(); e.hasMoreElements();) {
					Object obj = e.nextElement();
					if (obj instanceof PresentationAdapter) {
						((PresentationAdapter) obj).showToolBar(showToolBar);
					}
				}
			}
		}

		// save workplace
		int saveDetail = 1;
		wkplace.saveWorkplace(saveDetail, null);
		f.exit();
	}

	public void updateSplitOptionsForAuthorMode()
	{
		Function f = unit.entry(entryOf.Public,
				"updateSplitOptionsForAuthorMode ()");
		wkplace = Workplace.getWorkplace();
		if (null != layoutMgr) { 
			PBasedTree graph = layoutMgr.getGraph(); 
			if (null != graph) { 
				for (Enumeration e = graph.elements(); e.hasMoreElements(); ) { 
					Object obj = e.nextElement(); 
					if (obj instanceof SplitterAdapter) { 
						((SplitterAdapter)obj).updateToolBarOptions(); 
					} 
				} 		
			} 
		}
		f.exit();
	}

	public final WorkspaceLayoutDispatcher getLayoutDispatcher()
	{
		Function f = unit.entry(entryOf.Public,
				"getLayoutDispatcher()");

		if (f.isTracing(classOf.Detail)) 
		{
			if (workspaceLayoutDispatcher == null)
				f.print("LayoutDispatcher is null");
			else
				f.print("LayoutDispatcher is defined");
		}

		return((WorkspaceLayoutDispatcher)f.exitFunction(workspaceLayoutDispatcher));
	}

	public final ActionDispatcher getActionDispatcher()
	{
		Function f = unit.entry(entryOf.Public,
				"getActionDispatcher()");

		if (f.isTracing(classOf.Detail)) 
		{
			if (actionDispatcher == null)
				f.print("ActionDispatcher is null");
			else
				f.print("ActionDispatcher is defined");
		}

		return((ActionDispatcher)f.exitFunction(actionDispatcher));
	}

	public PresentationAdapter getAdapter(Component aComponent)
			throws Exception
	{
		Function f = unit.entry(entryOf.Public,
				"getAdapter(Component)");

		PresentationAdapter adapter = null;
		Container cComp = (Container) aComponent;


		while (cComp != null) {
			if (cComp.getParent() instanceof TivoliSplitPane)
				break;
			cComp = cComp.getParent();
		}
		if (cComp != null) {
			Adapter navAdapter = getNavigator().getLayoutAdapter();

			Component compFound = cComp;
			if (compFound == navAdapter.getComponent()
					|| compFound == navAdapter.getLayoutComponent()) {
				adapter = (PresentationAdapter) navAdapter;
			} else {
				Enumeration myAdapters = ctxGroup.findAllAdapters();

				while (myAdapters.hasMoreElements() && adapter == null) {
					Adapter anAdapter = (Adapter) myAdapters.nextElement();
					if (compFound == anAdapter.getComponent()
							|| compFound == anAdapter.getLayoutComponent()) {
						adapter = (PresentationAdapter) anAdapter;
					}
				}
			}
		}

		return((PresentationAdapter)f.exitFunction(adapter));
	}

	public void maximizeAdapter(PresentationAdapter adapter)
	{
		Function f = unit.entry(entryOf.Public,
				"maximizeAdapter(PresentationAdapter)");

		if (adapter != null) {
			SplitterAdapter myMaxSA = new SplitterAdapter();

			myMaxSA.setOrientation(JSplitPane.VERTICAL_SPLIT);
			myMaxSA.setDividerSize(0);
			myMaxSA.putProperty("-4065", layoutMgr
					.getGraph());
			PresentationAdapter tmpParent = (PresentationAdapter) adapter
					.getParent();
			Object anyLayoutConst = adapter.getLayoutConstraints();
			myMaxSA.putProperty("MaxAdapterLayout", anyLayoutConst);
			myMaxSA.putProperty("MaxAdapterParent", tmpParent);
			myMaxSA.putProperty("MaxAdapterId", adapter
					.getProperty("-1020"));
			tmpParent.removeAdapter(adapter);
			myMaxSA.addAdapter(adapter, new Integer(1));
			myMaxSA.addComponent(null, 0);
			myMaxSA.layout(false);
			parentContainer.removeAdapter(layoutMgr.rootAdapter());
			parentContainer.addAdapter(myMaxSA);

			PBasedTree myTree = new PBasedTree();
			layoutMgr.setGraph(myTree);
			myTree.addEdge(myMaxSA, adapter, null, null, null, null);

			// remember the menu states so restoreAdapter can put them back
			ActionAdapter aAdapter;
			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(0);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuNW", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(105);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuSave", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(110);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuSaveAs", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(114);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuDelete", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(50);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuFwd", aAdapter.isEnabled());
			}
			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(51);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuFwdL", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(25);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuBack", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(26);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuBackL", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
			      .getAction(365);
			if( null != aAdapter) {
				if( aAdapter.isSelected() ){
					aAdapter.setEnabled(false);
				}
			}

			Component anyComp = (Component)parentContainer.getContainerComponent();
			anyComp.doLayout();
			anyComp.invalidate();
			anyComp.validate();
			anyComp.repaint();
		}
		f.exit();
	}

	private void removeNavigator(SplitterAdapter tSA)
	{
		Function f = unit.entry(entryOf.Public,
				"removeNavigator(SplitterAdapter)");
		
		PresentationAdapter leftAdapter = (PresentationAdapter) tSA.getAdapter(0);

		if (null != leftAdapter && leftAdapter.isNavigator()) {
			if (ctxGroup != null) {

				TivoliSplitPane pane = (TivoliSplitPane) tSA.getComponent();
				pane.collapseOneTouchPane();
				Adapter navAdapter = navigator.getLayoutAdapter();
				navAdapter.putProperty("-10111",
						true);
			}
		}
		else {
			if (leftAdapter instanceof SplitterAdapter) {
				removeNavigator((SplitterAdapter) leftAdapter);
			}
		}
		f.exit();
	}

	public void hideNavigator()
	{
		Function f = unit.entry(entryOf.Public,
				"hideNavigator()");

		Adapter anyAdapter = (Adapter)layoutMgr.getGraph().getRootNode();

		if( anyAdapter != null &&
		    anyAdapter instanceof SplitterAdapter) {

			if( null != wsF &&
			    wsF.isRestoreButtonVisible() == false) {
				wsF.createRestoreButtonArea();
			}

			removeNavigator((SplitterAdapter)anyAdapter);
		}

		ActionAdapter action = (ActionAdapter)actionDispatcher.getAction(365);
		if( null != action) {
			action.setSelected(false);
		}
		f.exit();
	}

	private void addNavigator(SplitterAdapter tSA)
	{
		Function f = unit.entry(entryOf.Public,
				"addNavigator(SplitterAdapter)");
		
		Adapter leftAdapter = tSA.getAdapter(0);

		if (leftAdapter.containsProperty("-10111")) {
			TivoliSplitPane pane = (TivoliSplitPane) tSA.getComponent();
			pane.expandOneTouchPane();
			Adapter navAdapter = navigator.getLayoutAdapter();
			navAdapter.removeProperty("-10111");
		}
		else {
			if (leftAdapter instanceof SplitterAdapter) {
				addNavigator((SplitterAdapter) leftAdapter);
			}
		}
		f.exit();
	}

	public void restoreNavigator()
	{
		Function f = unit.entry(entryOf.Public,
		"restoreNavigator()");

		Adapter anyAdapter = (Adapter)layoutMgr.getGraph().getRootNode();

		if( anyAdapter != null &&
		    anyAdapter instanceof SplitterAdapter) {
			if( anyAdapter.containsProperty("-4065") ) {
				restoreAdapter((PresentationAdapter)((SplitterAdapter)anyAdapter).
						getAdapter(1),true);
			}

			if( null != wsF &&
				    wsF.isRestoreButtonVisible() == true) {
				wsF.removeRestoreButtonArea();
			}

			addNavigator((SplitterAdapter)((SplitterAdapter)layoutMgr.
				      getGraph().getRootNode()));
		}

		ActionAdapter action = (ActionAdapter)actionDispatcher.getAction(365);
		if( null != action) {
			action.setSelected(true);
		}
		f.exit();
	}

	public void restoreAdapter(PresentationAdapter adapter,boolean doLayout)
	{
		Function f = unit.entry(entryOf.Public,
		"restoreAdapter(PresentationAdapter)");

		UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(),true,false,false);
		setRestoreAdapterInProgress(true);
		PBasedTree myMaxSA = null;
		PBasedTree myDelTree = layoutMgr.getGraph();
		Adapter delTreeRoot = (Adapter)myDelTree.getRootNode();
		myDelTree.removeAllNodes();
		myMaxSA = (PBasedTree)delTreeRoot.getProperty("-4065");		
		if (myMaxSA != null) {
			PresentationAdapter tmpParent =
			(PresentationAdapter) delTreeRoot.getProperty("MaxAdapterParent");
			layoutMgr.setGraph(myMaxSA);			
			PresentationAdapter tmpRoot = layoutMgr.rootAdapter();
			parentContainer.removeAdapter(delTreeRoot);
			parentContainer.addAdapter(tmpRoot);
			Object anyLayoutConst = delTreeRoot.getProperty("MaxAdapterLayout");
			adapter.putProperty("-1020",
					delTreeRoot.getProperty("MaxAdapterId"));
			adapter.putProperty("-4003", anyLayoutConst);
			PresentationAdapter anyParent = (PresentationAdapter) adapter.getParent();
			anyParent.removeAdapter(adapter);
			tmpParent.addAdapter(adapter, anyLayoutConst);
			layoutMgr.setAdapter(adapter);
			boolean menuNW = ((Boolean) delTreeRoot.getProperty("MaxAdapterMenuNW"))
			.booleanValue();
			boolean menuSave = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuSave")).booleanValue();
			boolean menuSaveAs = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuSaveAs")).booleanValue();
			boolean menuDelete = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuDelete")).booleanValue();
			boolean menuFwd = ((Boolean) delTreeRoot.getProperty("MaxAdapterMenuFwd"))
			.booleanValue();
			boolean menuFwdL = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuFwdL")).booleanValue();
			boolean menuBack = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuBack")).booleanValue();
			boolean menuBackL = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuBackL")).booleanValue();
			ActionAdapter aAdapter = (ActionAdapter) actionDispatcher
			.getAction(0);
			if( null != aAdapter) {
			  aAdapter.setEnabled(menuNW);
			}

			aAdapter = (ActionAdapter) actionDispatcher.getAction(105);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuSave);
			}

			aAdapter = (ActionAdapter) actionDispatcher.getAction(110);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuSaveAs);
			}

			aAdapter = (ActionAdapter) actionDispatcher.getAction(114);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuDelete);
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(50);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuFwd);
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(51);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuFwdL);
			}

			aAdapter = (ActionAdapter) actionDispatcher.getAction(25);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuBack);
			}

			aAdapter = (ActionAdapter) actionDispatcher.getAction(26);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuBackL);
			}
			aAdapter = (ActionAdapter) actionDispatcher
			      .getAction(365);
			if( null != aAdapter) {
				if( !aAdapter.isEnabled() ){
					aAdapter.setEnabled(true);
				}
			}

			if( doLayout == true) {
				tmpParent.layout(true);
				Component anyComp = (Component)parentContainer.getContainerComponent();
				anyComp.doLayout();
				anyComp.invalidate();
				anyComp.validate();
				anyComp.repaint();
			}
		}
		setRestoreAdapterInProgress(false);
		UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(),false,false,false);
		f.exit();
	}

	public final ContextGroup getContextGroup()
	{
		return ctxGroup;
	}

	public final PropertyContextPool getPropertyPool()
	{
		return propertyPool;
	}


	// Transient fields for implementing Save/Restore Current Selection logic
		private transient Object			savedCursoredObject;
    /**
     * The adapter having the cursored <code>Object</code> selected
     * when saving the workspace.
     */
		private transient PresentationAdapter	savedCursoredAdapter;
    /**
     * A <code>Sequence</code> of the objects selected when saving the workspace.
     */
	    private transient Sequence				savedCurrentSelection;

	public final void setPropertyPool(PropertyContextPool propertyPool)
	{
		this.propertyPool = propertyPool;
	}

	public final Adapter getParentContainer()
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "getParentContainer");

		if (function.isTracing(classOf.Detail))
		{
			if (this.parentContainer == null)
			{
				function.print("Workspace returning null parentContainer");
			}
			else
			{
				function.print("Workspace returning parentContainer Adapter " + this.parentContainer.adapterID);
			}
		}
		return (Adapter) function.exitFunction(this.parentContainer);
	}

	public void clearCurrentSelection(PresentationAdapter adapter)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "clearCurrentSelection(PresentationAdapter)");

		PropertyContextPool modelContext = getModelContext();
		if (modelContext != null)
		{
			synchronized (modelContext)
			{
				modelContext.popContexts("kfw.CurrentSelection");
				modelContext.pushBookmark("kfw.CurrentSelection");
			}
		}
		if (function.isTracing(classOf.Detail))
		{
			if (this.cursoredAdapter != null)
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is "
					+ this.cursoredAdapter.getClass().getName() + " " + this.cursoredAdapter.adapterID);
			}
			else
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is null");
			}
		}
		if (adapter != this.cursoredAdapter && this.cursoredAdapter != null)
		{
			this.cursoredAdapter.setCursoredObject(null);
		}
		else if (adapter != null)
		{
			adapter.setCursoredObject(null);
		}
		this.cursoredAdapter = null;

		function.exit();
	}

	public void saveAndClearCurrentSelection(PresentationAdapter adapter)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "saveAndClearCurrentSelection(PresentationAdapter)");

		PropertyContextPool modelContext = getModelContext();
		if (modelContext != null)
		{
			synchronized (modelContext)
			{
				this.savedCurrentSelection = modelContext.popContexts(null, "kfw.CurrentSelection");
				modelContext.pushBookmark("kfw.CurrentSelection");
			}
		}
		if (function.isTracing(classOf.Detail))
		{
			if (this.cursoredAdapter != null)
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is "
					+ this.cursoredAdapter.getClass().getName() + " " + this.cursoredAdapter.adapterID);
			}
			else
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is null");
			}
		}
		if (adapter != this.cursoredAdapter && this.cursoredAdapter != null)
		{
			this.savedCursoredObject = this.cursoredAdapter.getCursoredObject();
			this.cursoredAdapter.setCursoredObject(null);
		}
		else if (adapter != null)
		{
			this.savedCursoredObject = adapter.getCursoredObject();
			adapter.setCursoredObject(null);
		}
		this.savedCursoredAdapter = this.cursoredAdapter;
		this.cursoredAdapter = null;

		function.exit();
	}

	public void restoreCurrentSelection(PresentationAdapter adapter)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "restoreCurrentSelection(PresentationAdapter)");

		PropertyContextPool modelContext = getModelContext();
		if (modelContext != null)
		{
			synchronized (modelContext)
			{
				modelContext.popContext();
				modelContext.pushContexts(this.savedCurrentSelection, null);
			}
		}
		if (function.isTracing(classOf.Detail))
		{
			if (this.cursoredAdapter != null)
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is "
					+ this.cursoredAdapter.getClass().getName() + " " + this.cursoredAdapter.adapterID);
			}
			else
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is null");
			}
		}
		this.cursoredAdapter = this.savedCursoredAdapter;
		if (adapter != this.cursoredAdapter && this.cursoredAdapter != null)
		{
			this.cursoredAdapter.setCursoredObject(this.savedCursoredObject);
		}
		else if (adapter != null)
		{
			adapter.setCursoredObject(this.savedCursoredObject);
		}
		this.savedCursoredObject = null;
		this.savedCursoredAdapter = null;
		if (this.savedCurrentSelection != null)
		{
			this.savedCurrentSelection.clear();
			this.savedCurrentSelection = null;
		}

		function.exit();
	}

	public void resetPropertyPool(PresentationAdapter adapter)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "resetPropertyPool(PresentationAdapter)");

		PropertyContextPool modelContext = getModelContext();
		if (modelContext != null)
		{
			synchronized (modelContext)
			{
				modelContext.popContexts("kfw.EndNavigatorContext");
				modelContext.pushBookmark("kfw.EndNavigatorContext");
				modelContext.pushBookmark("kfw.CurrentSelection");
			}
		}
		if (adapter != null)
		{
			adapter.setCursoredObject(null);
		}

		function.exit();
	}
	    private class WorkspaceGlassPane
	    extends JComponent
	    implements MouseListener
	    {
	    	private boolean	placeInProgress;

	    	public WorkspaceGlassPane()
	    	{
	    		addMouseListener(this);
	    		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "CANCEL");
	    		getActionMap().put("CANCEL", new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						if (Workspace.this.selectAndPlaceAdapterType != null && !WorkspaceGlassPane.this.placeInProgress)
						{
							WorkspaceGlassPane.this.complete();
						}
					}
	    		});
	    	}

			public void mouseClicked(MouseEvent ev) {
		        ActionTrace __trace = null;
		        Function function = unit.entry(entryOf.Public, "mouseClick(MouseEvent)");

		        if(SwingUtilities.isLeftMouseButton(ev) && Workspace.this.selectAndPlaceAdapterType!=null
		           && !placeInProgress)
		        {
					PresentationAdapter adapter = findAdapterAtPoint(ev.getPoint());
					if (adapter != null)
					{
						if (!adapter.isNavigator())
						{
							placeInProgress = true;

							UIFeedbackMgr.setForegroundBusyCursor(null);
							UIFeedbackMgr.setForegroundBusy(
								(Component) Workspace.this.parentContainer.getComponent(), true, true);
							try
							{
								Workspace.this.placeAdapter(Workspace.this.selectAndPlaceAdapterType, adapter);
							}
							catch(Throwable t)
							{
								function.print(t, true);
							}
							complete();
							JR_Utility.gc();
						}
					}
					else {
						complete();
					}
		        }

		        function.exit();
			}

			public void mousePressed(MouseEvent ev) {
				// Do nothing
			}

			public void mouseReleased(MouseEvent ev) {
				// Do nothing
			}

			public void mouseEntered(MouseEvent ev) {
				// Do nothing
			}

			public void mouseExited(MouseEvent ev) {
				// Do nothing
			}

			private void complete()
			{
				UIFeedbackMgr.setForegroundBusyCursor(null);
				UIFeedbackMgr.setForegroundBusy(
					(Component) Workspace.this.parentContainer.getComponent(), false, false, false);
				Workspace.this.selectAndPlaceAdapterType = null;
				placeInProgress = false;
				Workspace.this.wsGlassPane.setVisible(false);
				Workspace.this.wsGlassPane.getRootPane().setGlassPane(Workspace.this.glassPaneHolder);
			}

			private PresentationAdapter findAdapterAtPoint(Point origPoint)
			{
		        ActionTrace __trace = null;
		        Function function = unit.entry(entryOf.Public, "findAdapterAtPoint(Point)");

				PresentationAdapter result = null;
				PresentationAdapter root = Workspace.this.layoutMgr.rootAdapter();

				try
				{

					Point point = SwingUtilities.convertPoint(
						Workspace.this.wsGlassPane, // source
						origPoint, // point
						(Component) root.getComponent()); // destination
					Component comp = SwingUtilities.getDeepestComponentAt(
						(Component) root.getComponent(), point.x, point.y);
					result = Workspace.this.getAdapter(comp);
				}
				catch(Exception e)
				{
					complete();
					function.print(e, true);
				}
				return (PresentationAdapter) function.exitFunction(result);
			}
	    }
		private void placeAdapter(
			AdapterType atype, PresentationAdapter pAdapter)
	    {
			ActionTrace __trace = null;
			Function function = unit.entry(entryOf.Public, "placeAdapter");

			if (atype != null && pAdapter != null)
			{
		        String warningText = msgBundle.getString("VIEW_CHANGE_WARNING_TEXT"); //$NON-NLS-1$
				if (PresentationAdapter.OkToChangeOriginalAdapter(pAdapter, bundle.getString("KFWx1001"), warningText, true, true, false))
				{
					if (function.isTracing(classOf.Detail))
					{
						function.print("Placing AdapterType " + atype.getAdapterType());
						function.print("Replacing " + pAdapter.getClass().getName() + " " + pAdapter.adapterID);
					}

					PresentationAdapter newAdapter = null;
					boolean contextRemoved = false;
					Context context = pAdapter.getContext();
					try
					{
						UIFeedbackMgr.setForegroundBusy((Component) this.parentContainer.getComponent(),
														 true,
														 false,
														 false);
						// Ask the original Adapter's Context for a default Adapter
						PresentationAdapter defAdapter = (PresentationAdapter) context.findDefaultAdapter(atype.getAdapterType());
						if (defAdapter == null)
						{
							if (function.isTracing(classOf.Detail))
							{
								function.print("No default Adapter. New placement Adapter being created");
							}
							newAdapter = (PresentationAdapter) atype.createAdapter(this.appContext);
						}
						else
						{
							if (function.isTracing(classOf.Detail))
							{
								function.print("New placement Adapter being cloned from default Adapter");
							}
							newAdapter = (PresentationAdapter) defAdapter.cloneDeep();
						}

						if (newAdapter != null)
						{
							String name = context.generateNewAdapterName(newAdapter);
							Object instanceId = context.generateNewAdapterID(newAdapter);

							newAdapter.putProperty("-1022", name);
							newAdapter.putProperty("-1020", instanceId);
							// Notify the new Adapter of the Workspace
							newAdapter.setWorkspace(this);

							if (newAdapter.isCompatibleWithContext(pAdapter))
							{
								if (function.isTracing(classOf.Detail))
								{
									function.print("Original Context " + context.instanceID + " being reused for placed Adapter");
								}
								this.appContext.bindObject(context);
								// Apply the reference object to the view
								newAdapter.setModel(pAdapter.getModel());
								// Replace the Context in the new view
								newAdapter.setContext(context);
							}
							else
							{
								// Find the ContextGroup of the old Adapter's Context
								ContextGroup cg = context.getContextGroup();
								Context newCtx = (Context) newAdapter.makeContext(cg);
								if (function.isTracing(classOf.Detail))
								{
									function.print("New " + newCtx.getClass().getName() + " " + newCtx.instanceID
										+ " " + "created for placed " + newAdapter.getClass().getName() + " " + newAdapter.adapterID);
								}
								this.appContext.bindObject(newCtx);
								// Replace the Context in the new view
								newCtx.setContextGroup(cg);
								newAdapter.setContext(newCtx);
								// If custom Context, check if it had only 1 Adapter
								if (context.getAdapterListSize() <= 1)
								{
									if (function.isTracing(classOf.Detail))
									{
										function.print("Original Context " + context.instanceID + " being removed from ContextGroup and reset");
									}
									context.reset();
									cg.removeContext(context);
									contextRemoved = true;
								}
							}

							// Now get the parent Adapter of the view we are replacing,
							// so we can do coordinate mapping from the old view to the new view
							PresentationAdapter parentAdapter = (PresentationAdapter) pAdapter.getParent();
							if (newAdapter.justDroppedOnWorkspace(parentAdapter))
							{
								// Get the new visual component created by the Adapter
								newAdapter.updateComponentFromState();
								newAdapter.registerComponentListeners();
								// Initialize view with semantic object and context
								newAdapter.updateComponentFromModel();
								// If there was a parent Adapter, use it to get coordinate mapping
								if (parentAdapter != null)
								{
									Object coordsMapping = pAdapter.getLayoutConstraints();
									// Remove original Adapter from the view of the parent
									parentAdapter.removeAdapter(pAdapter);
									// Place the visual component in the view of the parent
									newAdapter.setLayoutConstraints(coordsMapping);
									// Add new Adapter to the view of the parent
									parentAdapter.addAdapter(newAdapter);
									// Relayout the parent AWT Container
									parentAdapter.layout(true);
									newAdapter.getContext().addAdapter(newAdapter);
									// Remove the old Adapter from the layout manager
									this.layoutMgr.removeAdapter(pAdapter);
									// Add the new Adapter to the layout manager
									this.layoutMgr.addAdapter(newAdapter, parentAdapter);
								}

								// Unregister the old Adapter
								pAdapter.end();
								// Remove the old Adapter from the old Context
								context.removeAdapter(pAdapter);
								// Notify the original Context that the new Adapter is active
								context.adapterActivated(newAdapter);

								// Mark the Workspace as changed
								this.setWorkspaceChanged(true);
							}
							else
							{
								if (function.isTracing(classOf.Detail))
								{
									function.print("Place adapter attempt was suspended: " + newAdapter);
								}
								cleanUpFailedDrop(newAdapter, context, contextRemoved);
								function.exit();
								return;
							}
						}
					}
					catch(FailedOperationException foe)
					{
						if (function.isTracing(classOf.Detail))
						{
							function.print("FailedOperationException generated. Operation terminated by user");
						}
						cleanUpFailedDrop(newAdapter, context, contextRemoved);
						newAdapter = null;
					}
					catch(Exception e)
					{
						if (function.isTracing(classOf.Error))
						{
							e.printStackTrace();
							function.print("EXCEPTION: Place adapter attempt failed for adapter: " + newAdapter);
							function.print("EXCEPTION: " + e.toString());
						}
						cleanUpFailedDrop(newAdapter, context, contextRemoved);
						newAdapter = null;
					}
					finally
					{
						if (function.isTracing(classOf.Detail))
						{
							function.print("New Adapter placement completed. Repainting");
						}

						UIFeedbackMgr.setForegroundBusy(
							(Component) this.parentContainer.getComponent(), false, false, false);
						Component comp = (Component) this.parentContainer.getContainerComponent();

						comp.doLayout();
						comp.invalidate();
						comp.validate();
						comp.repaint();

						if (newAdapter != null && newAdapter.getComponent() != null)
						{
							((Component) newAdapter.getComponent()).requestFocus();
						}
					}
				}
			}
			else {
				throw new NullPointerException();
			}
			function.exit();
		}

	private void cleanUpFailedDrop(Adapter newAdapter, Context context, boolean contextRemoved) {
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "cleanUpFailedDrop(Adapter)");

		try
		{
			Context newCtx = newAdapter.getContext();
			if (newCtx != null)
			{
				this.appContext.detachObject(newCtx);
				if (newCtx != context)
				{
					// the Context made for the new Adapter leaves the ContextGroup it joined
					context.getContextGroup().removeContext(newCtx);
				}
			}
			if (contextRemoved)
			{
				context.getContextGroup().addContext(context);
			}
			// Unregister the adapter in case it was queries for the view and got registered
			newAdapter.end();
			context.removeAdapter(newAdapter);
		}
		catch (Exception e)
		{
		}

		function.exit();
	}

   /**
     * Builds a new request definition from the given one.
     */
	static PBased buildRequestDef(PBased reqDef)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Private, "buildRequestDef(PBased)");

		PropertySet newRequestDef = new PropertySet();

		String tempReqID = (String) reqDef.getProperty("-2001");
		if (tempReqID != null) {
			newRequestDef.putProperty("-2001", tempReqID);
		}
		newRequestDef.putProperty("-1021", reqDef.getProperty("-1021"));
		tempReqID = (String) reqDef.getProperty("-2002");
		if (tempReqID != null) {
			newRequestDef.putProperty("-2002", tempReqID);
		}
		Object tempInstID = reqDef.getProperty("-2003");
		if (tempInstID != null) {
			newRequestDef.putProperty("-1020", tempInstID);
		}
		else {
			newRequestDef.putProperty("-1020", reqDef.getProperty("-1020"));
		}

		Array pbasedIds = (Array) reqDef.getProperty("-1027");
		if (pbasedIds != null) {
			newRequestDef.putProperty("-1027", pbasedIds);
		}

		return (PBased) function.exitFunction(newRequestDef);
	}

	/**
	 * Called on the Workspace to find all Adapters of a given class owned by the Workspace.
	 * Returns an Enumeration of Adapter instances
	 */
	public Enumeration findAdapters(String clsName)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "findAdapters(String)");

		if (clsName == null)
			throw new java.lang.NullPointerException();

		Enumeration adapters = null;
		if (this.ctxGroup != null)
		{
		   adapters = this.ctxGroup.findAdapters(clsName);
		}
		return (Enumeration) function.exitFunction(adapters);
	}

	public PBasedModel getModel() {
		if (this.navigator != null) {
			return this.navigator.getSelectedModel();
		}
		return null;
	}

	/**
	 * Returns the property pool associated with this Workspace.
	 * @see PropertyContextPool
	 */
	public final PropertyContextPool getModelContext() {
	   return propertyPool;
   }

	/**
	 * Returns the application tag.
	 */
	public String getApplicationTag(Affinity affinity) {
	   String tag = null;
		boolean adminMode = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");
		String candleModeAppTag = CNPGlobalAppContext.getCandleModeAppTag();
		if(CNPGlobalAppContext.isCandleModeEnabled() && adminMode
				&& candleModeAppTag != null && candleModeAppTag.length() > 0) {
			return candleModeAppTag;
		}

	   tag = (String) getProperty("-2061");
	   if (tag != null) {
		  return tag;
	   }
	   
	   // Find the application ID from other sources
	   
	   if (affinity != null) {
		   try {
			   Affinity af = new Affinity(affinity);
			   tag = af .getApplicationId();
			   if (tag.equals("???")) //$NON-NLS-1$
			   {
				   tag = null;
			   }
		   } catch (Exception e) {
		   }
	   }
	   else if (CNPGlobalAppContext.isCandleModeEnabled() &&
				adminMode) {
		   tag = JOptionPane.showInputDialog(bundle.getString("KFWy0009c"), tag);
	   }
	   
	   return tag;
   }

    private void updateNavigatorViewsMenu() {
        Function fx = unit.entry(entryOf.Private, "updateNavigatorViewsMenu()");
        int i = 1;
        Sequence views = UserManager.getCurrentUser().getAssignedViews();
        Object currentView = getNavigator().getCurrentContext().getProperty("-1020");
        navigatorMenuDef.clear();
        // walk through the list of Views and create actions for them
        // and register the actions with the action dispatcher
        for (Enumeration e = views.elements(); e.hasMoreElements();) {
            PBased viewProps = (PBased) e.nextElement();
            ResourceGroup text = new ResourceGroup("KFW013");
            Object id = viewProps.getProperty("-1020");
            text.setText(NamedAttributeHelper.getNAME(viewProps));
            text.setIcon(navigatorIcon);
            navigatorMenuDef.addSelectableAction(-4000 - i);

            ActionAdapter action = new ActionAdapter(actionDispatcher, -4000 - i, text);
            action.setObject(id);
            action.setSelected(id.equals(currentView));
            if (action != null) {
                actionDispatcher.addAction(action);
            }
            i++;
        }
        ((WorkspaceFrame) parentContainer).getMenuBar().updateMenu(navigatorMenuDef);
        fx.exit();
    }

    public JPopupMenu getPopup() {
        JPopupMenu popup = new JPopupMenu();
        updateNavigatorViewsMenu();
        MenuBarAdapter.updateSubMenu(popup, navigatorMenuDef, actionDispatcher);
        return popup;
    }

    /**
     *  Display the save workspace dialog.
     *
     *@return    boolean indicating whether or not the user selected the OK button
     */
    private boolean saveNewWorkspace() {
        Function fx = unit.entry(entryOf.Public, "saveNewWorkspace()");
        boolean result = true;
        WorkspaceSaveDialog saveWSFrame = new WorkspaceSaveDialog(WindowAdapter.getFrame((Container) parentContainer.getComponent()), bundle.getString("KFWy0002"), this);
        saveWSFrame.setVisible(true);
        if (!saveWSFrame.isOKPressed()) {
            result = false;
        }
        UIFeedbackMgr.setForegroundBusy((Component) parentContainer.getComponent(), false, true, false);
        return fx.exitFunction(result);
    }

    /**
     *  Perform a save of an existing workspace.  This method will construct the request to perform
     *  a save and then execute it.
     *
     */
    void saveWorkspace(boolean performFullSave) {
        Function fx = unit.entry(entryOf.Public, "saveWorkspace(boolean)");
        SplitterAdapter wsRoot = (SplitterAdapter) layoutMgr.getGraph().getRootNode();
        PresentationAdapter currentMaxAdapter = null;
        // a maximized adapter and a maximized navigator are restored before the layout is saved
        // and maximized again once the save request has been sent
        if (wsRoot.containsProperty("-4065")) {
            putProperty("-10110", wsRoot.getProperty("MaxAdapterId"));
            currentMaxAdapter = (PresentationAdapter) wsRoot.getAdapter(1);

            restoreAdapter(currentMaxAdapter, false);
        } else if (containsProperty("-10110")) {
            removeProperty("-10110");
        }

        if (navigator.getLayoutAdapter().containsProperty("-10111")) {
            putProperty("-10111", true);
            this.restoreNavigator();
        } else {
            removeProperty("-10111");
        }

        PBasedTree layout = layoutMgr.saveGraph();
        if (layout != null) {
            putProperty("-4001", layout);
            if (fx.isTracing(classOf.State)) {
                layoutMgr.dumpGraph((PBasedTree) layout, (PBased) ((PBasedTree) layout).getRootNode());
            }
        }

        if (ctxGroup != null) {
            Sequence saveContexts = ctxGroup.saveContexts();
            if (saveContexts != null) {
                putProperty("-13010", saveContexts);
            }
        }
        PBasedRequest request = null;
        try {
            request = RequestFactory.makeRequest("WORKSPACE", 1, (String) requestDef.getProperty("-2002", requestDef.getProperty("-1021")), requestDef.getProperty("-1020"));
            String userid = UserManager.getCurrentUser().getUserId();
            putProperty("-1020", requestDef.getProperty("-1020"));
            putProperty("-1041", userid);
            putProperty("-1040", new Date().getTime());
            if (UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
                putProperty("-1014", userid);
                removeProperty("-1013");
            } else {
                putProperty("-1013", userid);
            }

            removeProperty("-10101");

            PBasedSequence wsGroupDef = (PBasedSequence) navigator.getSelectedModel().getProperty("WSGROUP");
            putProperty("-2063", (String) wsGroupDef.getProperty("-1020"));

            UserManager.getCurrentUser();
            User currentUser = UserManager.getCurrentUser();
            PBased props = getProperties();
            savePreferences();

            PropertySet requestProps = new SerializablePropertySet();
            requestProps.putProperty("-2051", props);
            requestProps.putProperty("-2064", getProperty("-1022")); // workspacename
            requestProps.putProperty("-2062", currentUser.getUserId());
            requestProps.putProperty("-2063", (String) wsGroupDef.getProperty("-1020")); // groupid
            Boolean isHome = (Boolean) getRequestDef().getProperty("-10101"); // ishome
            if (isHome != null && isHome.booleanValue()) {
                requestProps.putProperty("-10101", true);
            } else {
                requestProps.putProperty("-10101", false);
            }

            String appCtx = null;
            Object uAff = getProperty("-4012"); // User Application Context
            Affinity saveAff = null;
            try {
                if (uAff != null && uAff instanceof String && ((String) uAff).length() > 0) {
                    saveAff = new Affinity((String) uAff);
                } else {
                    saveAff = null;
                }
            } catch (AffinityException e) {
                saveAff = null;
            }

            if (saveAff != null) {
                Affinity as = Affinity.globalAffinity();
                if (as != null) {
                    if (saveAff.systems().equals(as.systems())) {
                        saveAff = null;
                    } else {
                        Affinity navAffinity = navigator.calculateCurrentWorkspaceAffinity(navigator.getSelectedModel());
                        appCtx = getApplicationTag(navAffinity);
                        if (appCtx == null ||
                                (navAffinity != null && navAffinity.isDynamic()) ||
                                (navAffinity != null && navAffinity.systems().equals(saveAff.systems()))) {
                            saveAff = null;
                        }
                    }
                }
            }
            // fall back to the affinity of the current workspace
            if (saveAff == null) {
                saveAff = navigator.calculateCurrentWorkspaceAffinity(navigator.getSelectedModel());
                appCtx = getApplicationTag(saveAff);
            }

            if (appCtx != null) {
                requestProps.putProperty("-2061", appCtx); // application context tag
            } else {
                requestProps.putProperty("-2061", ""); // empty string as we are here only for maps which don't have an application tag defined
            }

            if (saveAff != null) {
                Array procs = null;
                if (Affinity.isCombined(saveAff)) {
                    procs = Affinity.getAffinities(saveAff);
                }
                if (procs != null) {
                    requestProps.putProperty("-2065", procs); // product code
                } else {
                    requestProps.putProperty("-2065", saveAff.toString()); // product code
                }
            }
            Object tmp = getProperty("-10107");
            if (tmp != null && ((Boolean) tmp).booleanValue() == true) {
                requestProps.putProperty("-10107", true);
            } else {
                requestProps.putProperty("-10107", false);
            }

            Boolean homeFlag = (Boolean) getProperty("-2069a");
            if (homeFlag != null && homeFlag.booleanValue() == true) {
                requestProps.putProperty("-2069a", true);
            } else {
                requestProps.putProperty("-2069a", false);
            }

            Boolean homeFlag2 = (Boolean) getProperty("-1012");
            if (homeFlag2 != null && homeFlag2 == true) {
                requestProps.putProperty("-1012", true);
            } else {
                requestProps.putProperty("-1012", false);
            }

            request.setObject(requestProps);

            if (saveAff != null) {
                Array procs2 = null;
                if (Affinity.isCombined(saveAff)) {
                    procs2 = Affinity.getAffinities(saveAff);
                }
                if (procs2 != null) {
                    request.putConstraint("-1032", procs2);
                } else {
                    request.putConstraint("-1032", saveAff.toString());
                }
            }
            OperationObserver observer = new OperationObserver() {
                public void operationCompleted(candle.fw.model.Operation operation) {

                }

                public void operationCanceled(candle.fw.model.Operation operation) {

                }

                public void operationFailed(candle.fw.model.Operation operation) {

                }

                public void operationStatus(candle.fw.model.Operation operation) {

                }
            };
            if (ctxGroup != null) {
                ctxGroup.pauseAutoRefresh();
            }
            enableRefreshOptions(false);
            UIFeedbackMgr.setForegroundBusy((Component) parentContainer.getComponent(), true);
            request.execute(observer);

            if (containsProperty("-10111")) {
                hideNavigator();
            }

            if (currentMaxAdapter != null) {
                maximizeAdapter(currentMaxAdapter);
            }

            if (performFullSave) {
                MutablePBased ws = (MutablePBased) navigator.getCurrentWorkspaceDef(); // instance of workspace definition

                ws.putProperty("-1022", getProperty("-1022"));
                ws.putProperty("-1023", getProperty("-1023", ""));
                User user2 = UserManager.getCurrentUser();
                if (user2.isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
                    ws.putProperty("-1014", user2.getUserId());
                    ws.removeProperty("-1013");
                } else {
                    ws.putProperty("-1013", user2.getUserId());
                }
                Boolean homeWs = (Boolean) ws.getProperty("-10101");
                if (homeWs != null && homeWs.booleanValue()) {
                    removeWorkspaceGroupProperty("-10101");
                    ws.putProperty("-10101", true);
                } else {
                    ws.removeProperty("-10101");
                }

                Object tmp2 = getProperty("-10107");
                if (tmp2 != null && ((Boolean) tmp2).booleanValue() == true) {
                    ws.putProperty("-10107", true);
                } else {
                    ws.removeProperty("-10107");
                }

                Boolean homeFlag3 = (Boolean) getProperty("-2069a");
                if (homeFlag3 != null && homeFlag3.booleanValue() == true) {
                    ws.putProperty("-2069a", true);
                } else {
                    ws.removeProperty("-2069a");
                }
                uAff = getProperty("-4012"); // User Application Context
                if (uAff != null) {
                    if (uAff instanceof String && ((String) uAff).length() > 0) {
                        ws.putProperty("-4012", (String) uAff);
                    } else {
                        ws.removeProperty("-4012");
                    }
                }
            }
            JComponent component = (JComponent) wsRoot.getComponent();
            updateWorkspaceGallery(new ThumbNail(component, getProperties()), false);

            Workplace.getWorkplace().saveWorkplace(1, null);
            setWorkspaceChanged(false);
        } catch (Exception requestError) {
            if (fx.isTracing(classOf.Error)) {
                fx.print("EXCEPTION: " + requestError.toString());
                if (request != null) {
                    fx.print("Request: " + request.toString());
                }
            }
        } finally {
            if (request != null) {
                request.cleanup();
            }
            JR_Utility.gc();
            UIFeedbackMgr.setForegroundBusy((Component) parentContainer.getComponent(), false, true, false);
            enableRefreshOptions(true);
            if (isAutoRefreshActive() && ctxGroup != null) {
                ctxGroup.resumeAutoRefresh();
            }
        }
        fx.exit();
    }

    /*
     *  Physically delete a workspace definition.  The workspace group is removed as well once it
     *  holds no more workspace definitions.
     */
    private void deleteWorkspace(boolean deleteFullGroup ) {
        Function fx = unit.entry(entryOf.Private, "deleteWorkspace(boolean)");
        UIFeedbackMgr.setForegroundBusy((Component) parentContainer.getComponent(), true);
        MutablePBased ws = (MutablePBased) navigator.getCurrentWorkspaceDef();
        if (containsProperty("-10110")) {
            removeProperty("-10110");
        }
        if (containsProperty("-10111")) {
            removeProperty("-10111");
        }
        if (navigator.getLayoutAdapter().containsProperty("-10111")) {
            navigator.getLayoutAdapter().removeProperty("-10111");
        }
        updateHomeWorkspace(ws, false);
        try {
            if (!deleteFullGroup) {
                navigator.getSelectedModel().removeProperty("WSGROUP");
            }
            try {
                updateMenu();
                updateWorkspaceGallery(new ThumbNail(requestDef), true);
            } catch (Exception e) {
                if (fx.isTracing(classOf.Error)) {
                    fx.print("EXCEPTION: Menu / Gallery update has failed for workspace named: (" + getProperty("-1022") + ")");
                    fx.print("EXCEPTION: " + e.toString());
                }
            }
            boolean changed = hasWorkspaceChanged();
            setWorkspaceChanged(false);
            // remove the definitions
            if (!removeWorkspaceDef(requestDef)) {
                JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("WORKSPACE_DELETE_ERROR_MESSAGE"), KfwBundle.getBundle().getString("KFWy0009f"), JOptionPane.ERROR_MESSAGE);
                if(changed)
                setWorkspaceChanged(true);
                deleteFullGroup = changed;

            }
            deletedWS = true;

            if (deleteFullGroup) {
                Object wsId = requestDef.getProperty("-1020");
                navigator.removeFromBackHistory(wsId);
                navigator.removeFromForwardHistory(wsId);

                int noOfDefs = navigator.removeWorkspaceDef(wsId);
                if (noOfDefs <= 0) {
                    PBasedSequence wsGroup = (PBasedSequence) navigator.getSelectedModel().getProperty("WSGROUP");
                    Navigator.removeWorkspaceGroup(wsGroup);
                }
                navigator.selectWorkspace((String) navigator.getCurrentContext().getProperty("-1020"), navigator.getSelectedModel(), navigator.getDefaultWorkspaceDef(navigator.getSelectedModel()), false, false);

            } else {
                navigator.selectWorkspace((String) navigator.getCurrentContext().getProperty("-1020"), navigator.getSelectedModel(), navigator.getCurrentWorkspaceDef(), false, false);
            }
        } catch (Exception deleteException) {
            if (fx.isTracing(classOf.Error)) {
                fx.print("EXCEPTION: Workspace deletion has failed for workspace named: (" + getProperty("-1022") + ")");
                fx.print("EXCEPTION: " + deleteException.toString());
            }
        } finally {
            JR_Utility.gc();
            UIFeedbackMgr.setForegroundBusy((Component) parentContainer.getComponent(), false, true, false);
        }
        fx.exit();
    }

    private static boolean removeWorkspaceDef(PBased wsDef) {
        Function fx = unit.entry(entryOf.Private, "removeWorkspaceDef(PBased)");
        boolean result = true;
        PBasedRequest request = null;
        try {
            request = RequestFactory.makeRequest("WORKSPACE", 2, (String) wsDef.getProperty("-2002", wsDef.getProperty("-1021")), wsDef.getProperty("-1020"));
            request.execute();
        } catch (Exception deleteDefException) {
            if (fx.isTracing(classOf.Error)) {
                fx.print("EXCEPTION: Removal of workspace definition failed for id: (" + wsDef.getProperty("-1020") + ")");
                fx.print("EXCEPTION: " + deleteDefException.toString());
            }
            PBased properties = ((RequestException) deleteDefException).getProperties();

            // only error id 99 is reported back as an unsuccessful removal, any other error fails the operation
            if (properties.containsProperty("-2101a")) {
                int errorId = ((Number) properties.getProperty("-2101a")).intValue();
                if (errorId == 99) {
                    result = false;
                } else {
                    throw new FailedOperationException();
                }
            } else {
                throw new FailedOperationException();
            }
        }
        return fx.exitFunction(result);
    }

    /**
     *  This method will remove a property from every workspace definition of the
     *  workspace group of the selected model
     *
     *@param  key  property key to remove
     *
     */
    private void removeWorkspaceGroupProperty(String key) {
        PBasedSequence groupList = navigator.getWorkspaceGroup(navigator.getSelectedModel());
        if (groupList == null)
            return;
        for (Enumeration e = groupList.elements(); e.hasMoreElements(); ) {
            MutablePBased workspace = (MutablePBased) e.nextElement();
            workspace.removeProperty(key);
        }
        return;
    }

    /**
     *  A callback method defined via the Timed interface.  This is invoked by the
     *  timer service when the appropriate interval expires.
     *
     *@param  timerID  a unique identifier that is returned to the provided timed listener
     *@param  duration  the interval of the timer
     *@param  context  arbitrary context information that helps identify this interval expiration
     */
    public void timerExpired(long timerID, long duration, Object context) {
        Function fx = unit.entry(entryOf.Public, "timerExpired(long,long,Object)");

        if (fx.isTracing(classOf.Detail)) {
            fx.print("Timer fired: " + timerID + "," + duration + "," + context.toString());
        }
        if (ctxGroup != null) {
            if (ctxGroup.isExpectedRequestsComplete()) {
                refreshModels(1);
            }
        }
        fx.exit();
    }
    
    public PBasedList getLinks() {
        return links;
    }
    
    public void removeLinks() {
        links = null;
    }
    
    public void reloadLinks() {
        PBased wsprop = getNavigator().getCurrentWorkspaceDef();
        String nsid = (String)wsprop.getProperty("-1021");
        if (nsid.startsWith("-")) {
            nsid = (String)wsprop.getProperty("-2002");
        }
        String wsid = (String)wsprop.getProperty("-1020");
        links = reloadLinks(nsid, wsid, false);
    }

    public PBasedList reloadLinks(String nsId, String wsId, boolean getAll) {
        Function fx = unit.entry(entryOf.Public, "reloadLinks()");

        PBasedList result=null;
        PropertySet properties = new PropertySet();
        Affinity pbFilter;
        if (getAll) {
            pbFilter = new Affinity();
            pbFilter.setAll();
        } else {
            pbFilter = AffinityHelper.getCombinedAffinityForInstalledProducts();
        }
        User cUser = UserManager.getCurrentUser();
        if (getAll == false && cUser != null) {
            Object uAff = cUser.getProperty("-1032");
            if (uAff != null) {
                try {
                    Affinity userAff = new Affinity("");
                    if (uAff instanceof String) {
                        userAff = new Affinity(uAff.toString());
                    } else if (uAff instanceof Array) {
                        userAff = new Affinity((Array) uAff);
                    }
                    pbFilter.and(userAff);
                } catch (AffinityException affe) {
                    if (fx.isTracing(classOf.Error)) {
                        fx.print("Unable to parse user affinity: " + uAff.toString());
                    }
                } 
            }
        }
        pbFilter.setAllVersions();
        pbFilter.setAllFeatures();
       
        Array pbFilterList = null;
        if (Affinity.isCombined(pbFilter)) {
            pbFilterList = Affinity.getAffinities(pbFilter);
        }
        if (pbFilterList != null) {
            properties.putProperty("-2083", pbFilterList);
        } else {
            properties.putProperty("-2083", pbFilter.toString());
        }
        try {
            PBasedRequest request = RequestFactory.makeRequest("LINK", 0, nsId, wsId);
            request.addConstraints(properties);
            request.execute();

            PBased results = (PBased)request.getResult();
            PBasedList reloadedLinks = new PBasedList();
            if (results != null) {
                Sequence linklist = (Sequence)results.getProperty("-10103");
                if (linklist != null) {
                    for (int i=0;i < linklist.size();i++) {
                        reloadedLinks.add(linklist.at(i));
                    }
                }
            }
            result=reloadedLinks;
        } catch (Exception e) {
            if (fx.isTracing(classOf.Error)) {
                fx.print("EXCEPTION: Reload of links for workspace definition failed.  Type: " + nsId + "  ID: " + wsId);
                fx.print(e, true);
            }
        } 
        return (PBasedList)fx.exitFunction(result);
    }
    
    /**
     * A wrapper for objects in the view list.
     */
    public class ListElement 
    {
        private transient PBased value;
        
        /**
         * Create a ListElement wrapping value.
         * @param value the object wrapped by the ListElement
         */
        public ListElement(PBased value)
        {
            this.value = value;
        }
        
        public String toString()
        {
            Object potentialStrings= 
                value.getProperty("-1022");
            
            if(potentialStrings instanceof String)
                return
                    NamedAttributeHelper.resolveText( (String) potentialStrings);
            else
                return (String)value.getProperty("-1022");
        }
        
        public PBased getValue()
        {
            return value;
        }
    }
    
    /**
     * The transient list of targets for outgoing links that can be accessed
     * via this workspace.
     */
    private transient PBasedList linkTargets = new PBasedList();
    
    /**
     * The tree adapter used to supply link targets.
     */
    private transient TreeAdapter potentialLinkTargetTreeAdapter;
    
    /**
     * Auxiliary tree adapter to supply link targets.
     */
    private transient TreeAdapter nextTermTreeAdapter;

    /**
     * Check for refresh started.
     * @return <code>true</code> when refresh started
     */
    public final boolean isAutoRefreshStarted()
    {
        boolean active = false;
        ActionAdapter action = actionDispatcher.getAction(325);
        if(action != null && action.isSelected() == false)
            active = true;
        return active;
    }
    
    /**
     * Check for refresh running.
     * @return <code>true</code> when refresh running
     */
    public final boolean isAutoRefreshActive()
    {
        boolean active = false; 
        if(this.isAutoRefreshStarted() == true)
        {
            if(actionDispatcher.getAction(335).getResourceGroup() ==
              actionDispatcher.getAction(340).getResourceGroup())
                active = true;
        }
        return active;
    }
    
    /**
     * Start the auto-refresh action.
     * @param refreshFrequency the refresh interval, also the id of the matching action
     */
    public final void startAutoRefresh(long refreshFrequency)
    {
        Function function =
        unit.entry(entryOf.Public, "startAutoRefresh(long)");
        
        if(refreshFrequency > 0)
        {
            if(ctxGroup != null)
                ctxGroup.startAutoRefresh(refreshFrequency, this);
            this.deselectAutoRefresh();
            actionDispatcher.getAction((int)refreshFrequency).setSelected(true);
            actionDispatcher.getAction(335).setResourceGroup(
                actionDispatcher.getAction(340).getResourceGroup());
            actionDispatcher.getAction(335).setEnabled(true);
            
            function.exit();
        }
        else
        {
            throw new IllegalArgumentException("Request interval is invalid; must be a non-zero, positive value");
        }
    }
    
    /**
     * Stop the auto-refresh action.
     */
    public final void stopAutoRefresh()
    {
        if(ctxGroup != null)
            ctxGroup.stopAutoRefresh();
        
        this.deselectAutoRefresh();
        actionDispatcher.getAction(325).setSelected(true);
        this.enableRefreshOptions(true);
    }
    
    /**
     * Pause the auto-refresh action.
     */
    public final void pauseAutoRefresh()
    {
        if(ctxGroup != null)        
            ctxGroup.pauseAutoRefresh();
        
        actionDispatcher.getAction(335).setResourceGroup(
            actionDispatcher.getAction(345).getResourceGroup());
    }
    
    /**
     * Resume the auto-refresh action.
     */
    public final void resumeAutoRefresh()
    {
        if(ctxGroup != null)          
            ctxGroup.resumeAutoRefresh();
               
        actionDispatcher.getAction(335).setResourceGroup(
            actionDispatcher.getAction(340).getResourceGroup());
    }
    
    /**
     * Enable or disable all refresh options.
     * @param toggle <code>true</code> to enable;
     * <code>false</code> otherwise.
     */
    public final void enableRefreshOptions(boolean toggle)
    {
        if(actionDispatcher != null)
        {
            if (!SystemStateMgr.inHistoricalNavigationMode())
            {    
                actionDispatcher.getAction(315).setEnabled(toggle);
            }    
            actionDispatcher.getAction(30).setEnabled(toggle);
            actionDispatcher.getAction(60).setEnabled(toggle);
            actionDispatcher.getAction(300).setEnabled(toggle);
            actionDispatcher.getAction(900).setEnabled(toggle);
            actionDispatcher.getAction(3600).setEnabled(toggle);
            actionDispatcher.getAction(325).setEnabled(toggle);
            if(toggle == true)
            {
                if(actionDispatcher.getAction(325).isSelected() == false)
                    actionDispatcher.getAction(335).setEnabled(toggle);
                else
                    actionDispatcher.getAction(335).setEnabled(false);
            }
            else
            {
                actionDispatcher.getAction(335).setEnabled(toggle);
            }
        }
    }
    
    /**
     * Deselect all auto-refresh options.
     */
    public final void deselectAutoRefresh()
    {
        Function function =
        unit.entry(entryOf.Public, "deselectAutoRefresh()");
        
        if(actionDispatcher != null)
        {
            actionDispatcher.getAction(30).setSelected(false);
            actionDispatcher.getAction(60).setSelected(false);
            actionDispatcher.getAction(300).setSelected(false);                   
            actionDispatcher.getAction(900).setSelected(false);                   
            actionDispatcher.getAction(3600).setSelected(false);                   
            actionDispatcher.getAction(325).setSelected(false);
        }
        function.exit();
    }
    
    /**
     * Clean up this <code>Workspace</code>, releasing its resources and
     * nulling out local variables and cached GUI-elements.
     * @param normalCleanUp If this parameter is set to true, a full cleanup is
     * performed. Otherwise only part of the resources are released.
     */
    public void cleanup(boolean normalCleanUp)
    {
        Function function =
        unit.entry(entryOf.Public, "cleanup(boolean)");
        
        // Remove state listener interface
        SystemStateMgr.removeStateListener(this);
        
        if(this.componentStates != null)
        {
            this.componentStates.clear();
            this.componentStates = null;
        }
        
        if(this.menuStates != null)
        {
            this.menuStates.clear();
            this.menuStates = null;
        }
        
        if(normalCleanUp)
        {
            if (navigator != null)
            {
                navigator.cleanup();
                navigator = null;
            }
            
            if(this.workspaceMenuDef != null)
            {
                this.workspaceMenuDef.clear();
                this.workspaceMenuDef = null;
            }
            
            if(this.workspaceSubmenuDef != null)
            {
                this.workspaceSubmenuDef.clear();
                this.workspaceSubmenuDef = null;
            }
            
            this.parentContainer = null;
            this.toolBarDefinition = null;
            this.menuBarDefinition = null;
            this.layoutMgr = null;
            this.slot = null;
            
            if(this.title != null)
            {
                this.title.removeAll();
                this.title = null;
            }
            
            if(actionDispatcher != null)
            {
                actionDispatcher.removeListener();
                actionDispatcher.cleanup();
                actionDispatcher = null;
            }
            
            if(this.links != null)
            {
                this.links.clear();
                this.links = null;
            }
        }
        
        if(ctxGroup != null)
        {
            ctxGroup.cleanup();
            ctxGroup = null;
        }
        this.ctxAdapterListener = null;
        
        // null the WorkspaceGlassPane and its holder
        wsGlassPane = null;
        glassPaneHolder = null;
        
        if(potentialLinkTargetTreeAdapter != null)
        {
            potentialLinkTargetTreeAdapter.cleanup();
            potentialLinkTargetTreeAdapter = null;
        }
        
        if(nextTermTreeAdapter != null)
        {
            nextTermTreeAdapter.cleanup();
            nextTermTreeAdapter = null;
        }
        
        if(savedCurrentSelection != null)
        {
            savedCurrentSelection.clear();
            savedCurrentSelection = null;
        }
    
        this.savedCursoredObject = null; 
        this.savedCursoredAdapter = null; 
        
        function.exit();
    }
    
    /**
     * Removes the reference to the <code>CNPAppContext</code>.
     * @param context The <code>CNPAppContext</code> that is being discarded.
     * @return <code>true</code>
     */
    public boolean detachAppContext(CNPAppContext context)
    {
        // Assign a working trace object.
        
        Function function =unit.entry (entryOf.Public, "detachAppContext()");
        
        if(function.isTracing (classOf.Detail))
           function.print("Workspace detached from " + "CNP Applet: " + appContext.getAppletID()); 
        appContext = null;
        return function.exitFunction(true);
    }

    /**
     * Binds an application context to this workspace.
     * @param    context        The <code>CNPAppContext</code> to bind.
     * @return    <code>true</code>
     */
    public boolean bindAppContext(CNPAppContext context)
    {
        // Assign a working trace object.
        
        Function function =unit.entry (entryOf.Public, "bindAppContext()");
        this.appContext = context;
        if(function.isTracing (classOf.Detail))
           function.print("Workspace bound to CNP Applet: "+ this.appContext.getAppletID()); 
        return function.exitFunction(true);
    }

    /**
     * Invoked when the application context has been updated; the workspace
     * requires no action.
     * @param    context     The new <code>CNPAppContext</code>.
     * @return    The return value will be <code>true</code>.
     */
    public boolean updateAppContext(CNPAppContext context)
    {
        // Assign a working trace object.
        
        Function function =unit.entry (entryOf.Public, "updateAppContext()");
        if(function.isTracing (classOf.Detail))
           function.print("Workspace requires no action");
        return function.exitFunction(true);
    }
    
    /**
     *  Accessor method for the bound application context.
     *  @return    The bound <code>CNPAppContext</code>.
     */
    public CNPAppContext getAppContext()
    {
         return appContext;
    }


    /**
     * Returns no identifiable object.
     */
    public Identifiable getIdentifiableObject( Object obj )
    {
        return null;
    }

    /**
     * Returns this workspace as the link source.
     */
    public LinkSourcePeer getLinkSource( Object obj )
    {
        LinkSourcePeer source = null;
        source = this;
        return source;
    }

    /**
     * Returns the known link target with the given id, or a new one.
     */
    public LinkTargetPeer getLinkTarget( Object obj )
    {
        Proxy target = null;
        
        if(obj != null)
        {
           Proxy t = null; 
           for(Enumeration enumeration = linkTargets.elements(); enumeration.hasMoreElements();)
           {
               t = (Proxy) enumeration.nextElement();
               if(t.getId().equals(obj))
               {
                   target = t;
                   break;
               }
           }
           if(target == null)
               target = new Proxy(obj);
        }
        return target;
    }

    /**
     * Returns no filter.
     */
    public FilterPeer makeFilter()
    {
        FilterPeer filter = null;
        return filter;
    }

    /**
     * Returns the user links whose context is available.
     */
    public JList getLinkList( LinkSourcePeer source )
    {
        Link link = null;
        
        PBasedList props = (PBasedList)getProperty( "-10103" );
        
        PBasedList execLinks = new PBasedList();
        
        if( props != null)
        {
            // get a context pool to test to see if
            // we have a valid context for each link
            
            PropertyContextPool myContext = getModelContext();
            
            Object object = null;
            
            Enumeration enumeration = props.elements();
            
            while( enumeration.hasMoreElements() )
            {
                object = enumeration.nextElement();
                
                if( object instanceof Link )
                {
                    link = (Link)object;
                    
                    link.pushLinkContext(myContext, true);
                    
                    // remove link elements that do not
                    // have the required context
                    
                    if(link.contextIsAvailable(getModelContext()))
                    {
                        execLinks.add(object);
                    }
                    
                    link.popLinkContext(myContext);
                }
            }
        }
        return ControlFactory.makeJList( execLinks.elements() );
    }

    /**
     * Returns a deep copy of the selected link.
     */
    public LinkPeer getLink( JList list, Object selected )
    {
        Link l = null;
        
        if( selected instanceof Link )
        {
            // clone the link object to prevent
            // modified link from being saved
            
            try 
            {
                l = (Link)((Link)selected).cloneDeep();
            }
            catch( CloneNotSupportedException e )
            {
                // ignore
            }
            
            // Use the current context as source context
            // when the link has none.
            if(l.getProperty("SOURCE_CONTEXT") == null)
                l.saveSourceContext(getModelContext());
        }
        return l;
    }

    
    /**
     * Inserts an element into the link list.
     */
    public void insertElementAt( JList list, Object link, int index )
    {
        ControlFactory.insertElementAt( list, link, index );
    }

    
    /**
     * Creates a new link with the current source context.
     */
    public LinkPeer makeLink()
    {
        Link link = new Link();
        
        if(link != null)
           link.saveSourceContext(this.getModelContext());

        return link;
    }

    
    /**
     * Adds a user link; returns 2 when it already exists.
     */
    public int addLink( LinkPeer link )
    {
        int result = 1;
        
        PBasedList props = (PBasedList)getProperty( "-10103" );
        
        if( props == null )
        {
            props = new PBasedList();
        }
        
        if( props.contains(link) )
        {
            result = 2;
        }
        else
        {
            props.add(link);
            
            putProperty( "-10103", props );
            
            result = 1;

            setWorkspaceChanged(true);
        }
        
        return result;
    }

    /**
     * Replaces the user link with the same id; returns 3 when not found.
     */
    public int replaceLink( LinkPeer link )
    {
        int result = 3;
        
        PBasedList props = (PBasedList)getProperty( "-10103" );
        
        if( props != null && link instanceof Link )
        {
            PropertySet properties = new PropertySet();
            
            properties.putProperty("-1020", ((Link)link).getId() );
            
            Link l = (Link)props.find(properties).nextElement();
            
            if( l != null )
            {
                props.replace( l, link );
                result = 1;
                
                setWorkspaceChanged(true);
            }
        }
        return result;
    }

    /**
     * Removes a user link; returns 3 when not found.
     */
    public int removeLink( LinkPeer link )
    {
        int result = 1;
        
        PBasedList props = (PBasedList)getProperty( "-10103" );
        
        if( props != null )
        {
            if( props.contains(link) )
            {
                props.remove( link );
                
                putProperty( "-10103", props );
                
                result = 1;

                setWorkspaceChanged(true);
            }
            else
            {
               result = 3;
            }
        }
        return result;
    }
    
    /**
     * This method updates the local gallery, saves it and queues the
     * thumbnail for writing.
     * @param currTN Handle to the thumbnail being re-purposed.
     * @param deleted <code>true</code> if the nail is to be deleted.<code>false</code> if it is to be added
     */
    private void updateWorkspaceGallery(ThumbNail currTN, boolean deleted)
    {
        Function function =
            unit.entry(entryOf.Private, "updateWorkspaceGallery(PBased, boolean)");

        WorkspaceGallery gal = (WorkspaceGallery)workspaces.getProperty(
            "WSGALLERY");
        String thumbNailId = (String)(currTN.getProperty("-1020",""));

        if(deleted == true)
            gal.removeThumbNail(thumbNailId);
        else
            gal.addThumbNail(currTN);

        saveWorkspaceGallery(gal, false);
        
        currTN.putProperty("-2030", (deleted == true)?(2):(1));
        currTN.putProperty("-1021", workspaces.getProperty("-1021"));
        
        Workplace.getThumbNailWriter().addThumb(currTN);
        
        if(function.isTracing(classOf.Detail))
            function.print("Added ThumbNail to ThumbNailWriter queue: id: " + thumbNailId );
        
        function.exit();
    }
    
    /**
     * Saves the workspace gallery of the workspace list.
     * @param pbased The gallery to save.
     * @param updateWorkspaceMenu <code>true</code> to update the menu afterwards.
     */
    public void saveWorkspaceGallery(WorkspaceGallery pbased, boolean updateWorkspaceMenu)
    {
        Function function =
            unit.entry(entryOf.Public, "refreshWorkspaceGroup(WorkspaceGallery,boolean)");
        String type = (String) workspaces.getProperty("-1021");
        String name = (String) workspaces.getProperty("-1020");
        
        try
        {
            // Define the request object required for save
            PBasedRequest req = RequestFactory.makeRequest("WSGALLERY", 1, type, name);
            PropertySet props = new SerializablePropertySet();
            props.putProperty("-2051", pbased);
            req.setObject(props);
        
            req.execute();
            if(function.isTracing(classOf.Detail))
                function.print("Gallery saved: type: " + type + ", ID: " + name);
            
            if(updateWorkspaceMenu == true)
                this.updateMenu();
        }
        catch (Exception e)
        {
            if(function.isTracing(classOf.Error))
            {
                function.print("Exception occurred saving gallery");
                function.print("Gallery type: "+ type + ", ID: " + name);
                function.print(e, true);
            }
        }
        
        function.exit();
        return;
    }

    /**
     * Create an expression for a link.
     * @param obj the link
     * @return the expression, or <code>null</code> if obj is not a link
     */
    public ExpressionPeer makeExpression(Object obj)
    {
        Expression expression = null;
        if(obj instanceof Link)
            expression = new Expression((Link)obj);
        return expression;
    }

    /**
     * Create an information panel in the input role.
     * @param role the role in which panel is being created
     * @return the panel
     */
    public JComponent makeInformationPanel(String role)
    {
      JPanel panel = new JPanel(new BorderLayout());
      BrowserAdapter adapter = new BrowserAdapter(HelpManager.idToURL(role));
      adapter.setPopupEnabled(false);
      adapter.registerComponentListeners();
      adapter.updateComponentFromState();
      panel.add((Component)adapter.getComponent(), BorderLayout.CENTER);
      return panel;
    }

    /**
     * Destroy the panel.
     * @param panel the panel to destroy
     */
    public void destroyInformationPanel(JComponent panel)
    {
      BrowserAdapter adapter = ((BrowserAdapter.BrowserPanel)panel.getComponent(0)).getAdapter();

      appContext.detachObject(adapter);

      adapter.deactivate();
      adapter.end();
    }
    
    /**
     * Return the id of this workspace.
     * @return the id
     */
    public Object getId()
    {
        return (String)getProperty("-1020");
    }

    /**
     * Set the object ID
     * @param id the object ID to set
     */
    public void setId(int id)
    {
        // Do nothing
    }
    
    /**
     * Accessor method for the <code>name</code> property for this
     * <code>Workspace</code>, falling back to the model's name.
     * @return the name property.
     */
    public String getName()
    {
        String name = (String)getProperty("-1022");
        if(name == null || name.equals(""))
            name = (String)getModel().getProperty("-1022");
        return name;
    }
    
    public void setName(String name)
    {
        if (name != null)
            putProperty("-1022", name);
    }

    public String getDescription()
    {
        return (String) getProperty("-1023");
    }


    public void setDescription(String description)
    {
        if (description != null)
            putProperty("-1023", description);
    }


    public CPanel getLinkTargetSelectorPanel(Hashtable parmHash) 
    {
        CPanel thePanel = null;
        
        Function function =
            unit.entry (entryOf.Public, "getLinkTargetSelectorPanel()");
        
        // place the local navigator on the client controller list for
        // possible later processing at runtime
        
        parmHash.put("navigator", this.navigator);
        
        thePanel = (CPanel)
            KfwBundle.getBundle().getPanel("panels/LinkTargetSelectorPanel.ser",
                                           parmHash, false);
        
        if (thePanel != null)
        {
         // Call the getClassHandler method to set up
         // the panel's controller
         thePanel.getClassHandler();
         }
        
        return (CPanel) function.exitFunction(thePanel);
    }

    /** 
     * Returns the proxy target object created from the passed TreePath 
     * object
     */ 
    
    public LinkTargetPeer getLinkTarget(Object model, JTree tree, TreePath treePath)
    {
        LinkTargetPeer proxy = null;
        
        if(treePath != null)
        {
           Object obj = treePath.getLastPathComponent();
           
           if(obj instanceof PBasedModel)
           {
               PBasedModel target = (PBasedModel)obj;
               proxy =  new Proxy(model, target, treePath);
               
               Object test = null;
               for(Enumeration enumeration = linkTargets.elements(); enumeration.hasMoreElements(); )
               {
                   test = enumeration.nextElement();
                   if(((Proxy)test).getId().equals(proxy.getId()))
                   {
                       linkTargets.remove(test);
                       break;
                   }
               }
               linkTargets.add(proxy);
               
           }
        }
        return proxy;
    }

    public ListModel getPotentialTargetViews(Object currModel)
    {
        // Assign a working object.
        
        Function function = null;
        
         // Assign local declarations.
        
        PBasedSequence targetsList = null;
        PBased rootNode = null;
        
        
        function = unit.entry (entryOf.Public, "getPotentialTargetViews(Object)");
        
        // Create a default list model
        
        DefaultListModel listModel = null;
        listModel = new DefaultListModel();
        
        if(currModel instanceof PBasedModel)
        {
            PBasedModel model = (PBasedModel)currModel;
            
            // Retrieve the collection of workspace targets
            
            targetsList = navigator.getWorkspaceGroup(model, true);
            if(targetsList != null && targetsList.size() != 0)
            {
               PBased  aTarget = null;
        
               // Add each workspace to the list of workspace targets
        
               for(Enumeration enumeration = targetsList.elements(); enumeration.hasMoreElements(); )
               {
                   aTarget = (PBased)enumeration.nextElement();
                   listModel.addElement(new ListElement(aTarget));
               }
            }
            else
            {
                // Use a default workspace definition for the model
                
                rootNode = Navigator.createDefaultWorkspaceDef(model);
                listModel.addElement(new ListElement(rootNode));
            }
        }
        
        // Exit the getPotentialTargetViews method.
        
        return (ListModel) function.exitFunction(listModel);
    }
    
    /**
     * implements getValue(String key) for ObjectContainer by looking
     * the key up in the model context.
     */ 
    public Object getValue(String key)
    {
        Object value = null;
        
        PropertyContextPool ctx = getModelContext();

        if(ctx != null && key != null)
            value = ctx.getProperty(key);

        return value;
    }
	private static Bundle imageBundle;


	/**
	* Internal expression model
	*/
	public class Expression implements ExpressionPeer
	{
		/**
		*	Expression constructor
		*/
		public Expression(Link link)
		{
			this.link=link;
			terms=new String("");
			currentTerm=0;
			isNewToken=true;
		}

		public JTree getNextTermTree()
		{
			JTree result=null;

			if(!isNewToken)
				return null;

			PropertyContextPool sourcePool=getModelContext();
			if(sourcePool!=null) {
				// Push the workspace context
				link.pushLinkContext(sourcePool, false);

				PBasedModel defaultTerms=null;
				int nextTokenCategory=0;
				if(priorToken!=null)
					nextTokenCategory=getNextTokenCategory(priorToken);

				PBasedTree tree=new PBasedTree();

				defaultTerms=new PBasedModel();
				defaultTerms.putProperty("-1020", "ContextPoolRoot");
				defaultTerms.putProperty("-1021", defaultTerms.getClass().getName());
				defaultTerms.putProperty("-1021A", "kfw.CtxPoolRoot");
				if(nextTokenCategory!=1) {
					// Suggest a value, a function, or an open grouping operator
					// First level is value groups
					PBasedModel valueGrp=new PBasedModel();
					valueGrp.putProperty("-1020", "Values");
					valueGrp.putProperty("-1021", valueGrp.getClass().getName());
					valueGrp.putProperty("-1021A", "kfw.ValGrp");
					tree.addEdge(defaultTerms, valueGrp, null, null, null, null);
					sourcePool.getProperties(tree, valueGrp, null, null);
					// Functions
					PBasedModel funcGrp=new PBasedModel();
					funcGrp.putProperty("-1020", "Functions");
					funcGrp.putProperty("-1021", funcGrp.getClass().getName());
					funcGrp.putProperty("-1021A", "kfw.FuncGrp");
					tree.addEdge(defaultTerms, funcGrp, null, null, null, null);
					getFunctions(tree, funcGrp, null);
					PBasedModel opGrp=new PBasedModel();
					opGrp.putProperty("-1020", "Operators");
					opGrp.putProperty("-1021", opGrp.getClass().getName());
					opGrp.putProperty("-1021A", "kfw.OpGrp");
					tree.addEdge(defaultTerms, opGrp, null, null, null, null);
					getOperators(tree, opGrp, null);
				} else {
					// Operators
					PBasedModel opGrp=new PBasedModel();
					opGrp.putProperty("-1020", "Operators");
					opGrp.putProperty("-1021", opGrp.getClass().getName());
					opGrp.putProperty("-1021A", "kfw.OpGrp");
					tree.addEdge(defaultTerms, opGrp, null, null, null, null);
					getOperators(tree, opGrp, null);
					// First level is value groups
					PBasedModel valueGrp=new PBasedModel();
					valueGrp.putProperty("-1020", "Values");
					valueGrp.putProperty("-1021", valueGrp.getClass().getName());
					valueGrp.putProperty("-1021A", "kfw.ValGrp");
					tree.addEdge(defaultTerms, valueGrp, null, null, null, null);
					sourcePool.getProperties(tree, valueGrp, null, null);
					// Functions
					PBasedModel funcGrp=new PBasedModel();
					funcGrp.putProperty("-1020", "Functions");
					funcGrp.putProperty("-1021", funcGrp.getClass().getName());
					funcGrp.putProperty("-1021A", "kfw.FuncGrp");
					tree.addEdge(defaultTerms, funcGrp, null, null, null, null);
					getFunctions(tree, funcGrp, null);
				}
				if(nextTermTreeAdapter==null) {
					nextTermTreeAdapter=TreeAdapter.make(Workspace.this.getAppContext());
					nextTermTreeAdapter.registerComponentListeners();
					nextTermTreeAdapter.setPopupEnabled(false);
				}
				nextTermTreeAdapter.setModel(tree);
				result=(JTree)nextTermTreeAdapter.getComponent();

				// This allows to pop the context that was pushed before
				link.popLinkContext(sourcePool);
			}

			return result;
		}

		// Returns 1 when the prior token closes an operand, so an operator is expected next
		private int getNextTokenCategory(ParserStack.Entry entry)
		{
			switch(entry.productionType)
			{
			case	1:
			case	4:
			case	6:
			case	7:
			case	9:
				return 1;
			case	11:
				if(entry.lexToken.image.equals(")")) {
					return 1;
				}
				return 0;
			}
			return 0;
		}

		private void getOperators(PBasedTree tree, PBased opGrp, BinaryPredicate predicate)
		{
			String[][] opList=new String[][]
			{
				// Data	Peer	Widget	Icon
				{"=", "KFWk025", "KFWf035", "KFWd034"},
				{";", "KFWk026", "KFWf036", "KFWd035"},
				{"?:", "KFWk001", "KFWf011", "KFWd010"},
				{"+", "KFWk002", "KFWf012", "KFWd011"},
				{"-", "KFWk003", "KFWf013", "KFWd012"},
				{"*", "KFWk004", "KFWf014", "KFWd013"},
				{"/", "KFWk005", "KFWf015", "KFWd014"},
				{"()", "KFWk006", "KFWf016", "KFWd015"},
				{",", "KFWk007", "KFWf017", "KFWd016"},
				{"%", "KFWk008", "KFWf018", "KFWd017"},
				{"**", "KFWk009", "KFWf019", "KFWd018"},
				{">>", "KFWk010", "KFWf020", "KFWd019"},
				{"<<", "KFWk011", "KFWf021", "KFWd020"},
				{"^", "KFWk012", "KFWf022", "KFWd021"},
				{"|", "KFWk013", "KFWf023", "KFWd022"},
				{"&", "KFWk014", "KFWf024", "KFWd023"},
				{"NOT", "KFWk015", "KFWf025", "KFWd024"},
				{"IN", "KFWk016", "KFWf026", "KFWd025"},
				{"&&", "KFWk017", "KFWf027", "KFWd026"},
				{"||", "KFWk018", "KFWf028", "KFWd027"},
				{"<", "KFWk019", "KFWf029", "KFWd028"},
				{">", "KFWk020", "KFWf030", "KFWd029"},
				{"==", "KFWk021", "KFWf031", "KFWd030"},
				{">=", "KFWk022", "KFWf032", "KFWd031"},
				{"<=", "KFWk023", "KFWf033", "KFWd032"},
				{"!=", "KFWk024", "KFWf034", "KFWd033"},
			};

			for(int i=0;i<opList.length;i++) {
				PBasedModel opDesc=new PBasedModel();
				opDesc.putProperty("-1020", opList[i][0]);
				opDesc.putProperty("-17511", bundle.getString(opList[i][1], false));
				opDesc.putProperty("-1022", bundle.getString(opList[i][2]));
				opDesc.putProperty("-3000", imageBundle.getImage(opList[i][3]));
				opDesc.putProperty("-1021", opDesc.getClass().getName());
				opDesc.putProperty("-1021A", "kfw.OpDesc");
				tree.addEdge(opGrp, opDesc, null, predicate, null, null);
			}
		}

		private void getFunctions(PBasedTree tree, PBased funcGrp, BinaryPredicate predicate)
		{
			// Get the list of functors
			Enumeration i=FunctorMgr.getManager().getFunctors().elements();
			while(i.hasMoreElements()) {
				PBased functor=(PBased)i.nextElement();
				String text=(String)functor.getProperty("-17511");
				if(text!=null) {
					PBasedModel funcDesc=new PBasedModel();
					ResourceGroup signatureGroup=new ResourceGroup((String)functor.getProperty("-1022"));
					funcDesc.putProperty("-1020", functor.getProperty("-1020"));
					funcDesc.putProperty("-1022", signatureGroup.getText("_S"));
					funcDesc.putProperty("-3000", imageBundle.getImage((String)functor.getProperty("-3000")));
					funcDesc.putProperty("-17511", bundle.getString(text));
					funcDesc.putProperty("-1021", funcDesc.getClass().getName());
					funcDesc.putProperty("-1021A", "kfw.FuncDesc");
					tree.addEdge(funcGrp, funcDesc, null, predicate, null, null);
				}
			}
		}

		public void freeNextTermTree()
		{
			Function f=unit.entry(entryOf.Public, "freeNextTermTree()");
			if(nextTermTreeAdapter!=null) {
				nextTermTreeAdapter.cleanup();
				nextTermTreeAdapter=null;
			}
			f.exit();
		}

		public void selectTermAt(int position)
		{
			currentTerm=position;
			if(terms==null)
				return;

			try {
				ParserStack stack=TEPParseEvaluator.ParseFilterExpression(FW_Utility.removeControlCharacters(terms));
				Array tree=new Array();
				while(stack.size()>0) {
					tree.add(stack.pop());
				}

				// Find out where we are in the expression (which branch of the tree)
				int oldTokenLocation=-1;
				if(currentToken!=null)
					oldTokenLocation=currentToken.lexToken.beginColumn;
				ParserStack.Entry newToken=null;

				int tokenCount=0;
				Enumeration enum1=tree.elements();
				while(enum1.hasMoreElements()) {
					newToken=(ParserStack.Entry)enum1.nextElement();
					if(newToken.lexToken.endColumn>currentTerm)
						break;
					tokenCount++;
				}
				currentToken=newToken;
				if(tokenCount==0)
					priorToken=null;
				else
					priorToken=(ParserStack.Entry)tree.at(tokenCount-1);
				if(currentToken!=null)
					isNewToken=(currentToken.lexToken.beginColumn!=oldTokenLocation);
				else
					isNewToken=false;
			} catch(Exception e) {
				ParserErrorException pe=new ParserErrorException(e.getMessage());
			}
		}

		public Pair insertTerm(Object newTerm)
		{
			Pair result=null;
			String term=null;
			if(newTerm instanceof PBased) {
				Object classType=((PBased)newTerm).getProperty("-1021A");
				if(classType!=null) {
					if(classType.equals("kfw.OpDesc")) {
						term=(String)((PBased)newTerm).getProperty("-17511");
					} else if(classType.equals("kfw.FuncDesc")) {
						term=(String)((PBased)newTerm).getProperty("-17511");
					} else {
						String nodeName=(String)((PBased)newTerm).getProperty("-1020");
						term="$"+nodeName+"$";
					}
				}
			} else if(newTerm!=null) {
				// Force a cast on String type
				term=newTerm.toString();
			}
			// Insert the term at the current position
			if(term!=null) {
				if(currentTerm<terms.length())
					terms=terms.substring(0, currentTerm)+term+terms.substring(currentTerm);
				else
					terms=terms+term;
				currentTerm+=term.length();
			}

			// Return the icon and text of typed terms
			if(newTerm instanceof Typed) {
				result=new Pair();
				result.first=new ImageIcon((Image)ObjectTypeMgr.getProperty((Typed)newTerm, "-3000"));
				result.second=(String)ObjectTypeMgr.getProperty((Typed)newTerm, "-1022");
			}

			return result;
		}

		public void setFromInternalString(String textString)
		{
			terms=textString;
		}

		/**
		* Sets from external representation string
		*/
		public void setFromExternalString(String expression)
		{
			terms=expression;
		}

		public String toInternalString()
		{
			return terms.toString();
		}

		/**
		* Returns the external representation string
		*/
		public Pair toExternalString()
		{
			return new Pair(terms.toString(), new Integer(currentTerm));
		}

		public Object evaluate() throws ParseException
		{
			// Evaluate the expression and return the result
			Object res=null;
			PropertyContextPool sourcePool=getModelContext();

			if(sourcePool!=null) {
				// Push the workspace context
				link.pushLinkSourceContext(sourcePool);
				try {
					res=sourcePool.evaluate(terms.toString());
				} catch(ParseException pe) {
					throw pe;
				} finally {
					// This allows to pop the context that was pushed before
					link.popLinkContext(sourcePool);
				}

				return res;
			}
			return null;
		}

		private transient Link link;
		private transient String terms;
		private transient int currentTerm;
		private transient boolean isNewToken;
		private transient ParserStack.Entry currentToken, priorToken;
	}


	  /**
	  * Get properties of the workspaces
	  */
	public PBased getProperties(PBased pBased, PBasedTree tree, Object root, BinaryPredicate edgePredicate, UnaryPredicate nodePredicate)
	{
		Function f=unit2.entry(entryOf.Public, "getProperties");

		if (pBased instanceof PBased)
		{
			PropertyContextPool rootCtxPool = null;
			Navigator navigator = null;

			if (appContext == null)
			{
				if (f.isTracing(classOf.Error))
					f.print("Workspace.Proxy not bound to CNPAppContext");
			}
			else
			{
				navigator = CNPClientMgr.getNavigator(appContext);
				if (navigator == null)
				{
					if (f.isTracing(classOf.Error))
						f.print("Navigator not found via CNPAppContext for CNP Applet " + appContext.getAppletID());

				}
				else
				{
					rootCtxPool = navigator.getPropertyPool();
				}
			}



			// Retrieve our workspaces
			PropertySet properties=new PropertySet();
			Affinity a=new Affinity();
			a.setAllVersions();
			a.setAllFeatures();
			properties.putProperty("-2083", a.toString());
			PBased model=loadWorkspace(pBased, null, 0, properties, false);

			PBasedSequence l=(PBasedSequence)model.getProperty("-13010");
			if(l!=null) {
				// Get the properties of each workspace
				Enumeration i=l.elements();
				while(i.hasMoreElements()) {
					Object node=i.nextElement();
					if(node instanceof MutablePBased) {
						if (rootCtxPool != null)
						{
							((MutablePBased)node).putProperty("kfw.CtxPoolRoot", rootCtxPool);
						}

						Object wsRoot=ObjectTypeMgr.getProperties(tree, root, (Typed)node, edgePredicate, nodePredicate);

						Object children=((MutablePBased)node).getProperty("-1026");
						if(children!=null) {
							Enumeration j=((PBasedList)children).elements();
							while(j.hasMoreElements()) {
								MutablePBased node2=(MutablePBased)j.nextElement();
								Object remoteObject;
								if(node2 instanceof PropertySet) {
									remoteObject=node2.getProperty("-1029");
									if(remoteObject instanceof PBasedModel) {
										Object o=((PBasedModel)remoteObject).getProperty("-4205");
										if(o instanceof String) {
											((PBasedModel)remoteObject).putProperty("-4205", NamedAttributeHelper.resolveText((String)o));
										}
									}
									Object o=node2.getProperty("-1022");
									if(o instanceof String) {
										node2.putProperty("-1022", NamedAttributeHelper.resolveText((String)o));
									}
								}
								Object oid2=node2.getProperty("-1020");
								SegmentedString ss=new SegmentedString();
								ss.pushBack("-13021");
								ss.pushBack(oid2.toString());
								node2.putProperty("-1020A", ss);
								ObjectTypeMgr.getProperties(tree, wsRoot, (Typed)node2, edgePredicate, nodePredicate);
							}
						}
					}
				}
				l.clear();
			}
			l=null;
		}

		return (PBased)f.exitFunction(root);
	}

	/**
	* Checks whether a thumbnail for this workspace (workspace node) has been
	* previously created and stored.
	* This operation is a request to the workspace gallery
	*/
	private boolean isThumbNailFound()
	{
		Function f=unit.entry(entryOf.Private, "isThumbNailFound");
		boolean thumbNailFound=false;

		if((workspaces==null) || (requestDef==null)) {
			return f.exitFunction(thumbNailFound);
		}
		String nodeType=(String)workspaces.getProperty("-1021");
		String nodeOid=(String)requestDef.getProperty("-1020");
		try {
			PBasedRequest request=RequestFactory.makeRequest("WSGALLERYITEM", 0, nodeType, nodeOid);
			// Execute the request
			request.execute();

			Object result=((PBasedRequest)request).getResult();
			if(result!=null) {
				thumbNailFound=!((ThumbNail)result).isDefaultThumb();
				if(f.isTracing(classOf.Detail)) {
					f.print("Thumbnail found for this workspace: type: "+nodeType+" id: "+nodeOid+" hasThumb: "+thumbNailFound);
				}
			} else {
				if(f.isTracing(classOf.Detail)) {
					f.print("no Thumbnail was found for this workspace: type: "+nodeType+" id: "+nodeOid);
				}
			}
		} catch(Exception e) {
			if(f.isTracing(classOf.Error)) {
				f.print("Exception occurred loading Thumbnail: type: "+nodeType+" id: "+nodeOid);
				f.print(e, true);
			}
		}

		return f.exitFunction(thumbNailFound);
	}

	/**
	* Sends a thumbnail of this workspace to the server
	* This operation is a request to the workspace gallery
	*/
	private void saveThumbNail()
	{
		Function f=unit.entry(entryOf.Public, "saveThumbNail()");
		try {
			if((layoutMgr==null) || (layoutMgr.getGraph()==null)) {
				f.exit();
				return;
			}

			JComponent component=(JComponent)((SplitterAdapter)layoutMgr.getGraph().getRootNode()).getComponent();
			ThumbNail thumbNail=new ThumbNail(component, getProperties());
			// Keep the 'first run' flag unless the user is in admin mode
			User user=UserManager.getCurrentUser();
			boolean isAdminOwner=user.isPermitted("KFW/WORKSPACE/*/ADMINMODE");
			if(this.containsProperty("-1014") && !isAdminOwner) {
				thumbNail.putProperty("-1014", Boolean.TRUE);
			}

			// Copy requested def first then send
			Object oid=requestDef.getProperty("-1020");
			thumbNail.putProperty("-1020", oid);
			thumbNail.putProperty("-1041", user.getUserId());
			thumbNail.putProperty("-1040", (new Date()).getTime());

			// Now send
			updateWorkspaceGallery(thumbNail, false);
		} catch(ClassCastException cce) {
		} catch(Exception e) {
			if(f.isTracing(classOf.Error)) {
				f.print("Exception saving ThumbNail:");
				f.print(e, true);
			}
		}

		f.exit();
	}

    /** The Workspace Proxy functions as a virtual presentation asset (link target)
    for the purpose of providing an access method to workspace contents.  It
    serves as the Views Communications Layer link target for the loaded Workspace.
    */
    public class Proxy implements LinkTargetPeer {
        /** Reference to Workspace container (absolutes). */
        private PBasedModel model;
        /** Reference to structural contents (dynamic). */
        private PBasedArray id;
        /** This constructor performs a deep copy utilizing the TreePath to traverse
            the tree structure of the Workspace element.
        */
        public Proxy(Object ownerId, PBasedModel model, TreePath tp) {
            if((ownerId == null)||(model == null)||(tp == null)) {
                throw new NullPointerException("EXCEPTION: required argument null");
            }
            this.model = model;
            this.id = new PBasedArray();

            this.id.putProperty("-5001",ownerId);
            this.id.putProperty("-10105","-10101");
            for(int i=0;i < tp.getPathCount();i++) {
                PBasedModel node
                 = (PBasedModel)tp.getPathComponent(i);
                Array propNames = (Array)node.getProperty("-1045");
                PropertySet propertySet = new PropertySet();
                if(propNames != null) {
                    for (Enumeration e = propNames.elements();e.hasMoreElements();) {
                        String propName = (String)e.nextElement();
                        Object val = node.getProperty(propName);
                        if(val != null) {
                            propertySet.putProperty(propName, val);
                        }
                    }
                }
                PropertySet entry = new PropertySet(3);
                entry.putProperty("-1020",node.getProperty("-1020"));
                entry.putProperty("-1021",node.getProperty("-1021"));
                entry.putProperty("-1045",propertySet);
                this.id.add(entry);
            }
	}
	/** This constructor wraps an existing id array under a test link target model.
 	 */
	public Proxy(Object ownerId) {
	    if(ownerId == null) throw new NullPointerException("EXCEPTION: required argument null");
	    this.model = new PBasedModel();
	    this.model.putProperty("-1020",ownerId);
	    this.model.putProperty("-1022","TestLinkTarget_NAME");
	    this.model.putProperty("-1021","TestLinkTarget_TYPE");
	    this.id = (PBasedArray)ownerId;
	}
        public Object getView() {
	    return id.getProperty("-10105");
	}
	public void setView(Object view){
	    if(view instanceof ListElement) {
		ListElement le = (ListElement)view;
		id.putProperty("-10105",(le.getValue()));
	    } else {
		id.putProperty("-10105",view);
	    }
	}
	public Object getSelectionMode() {
	    String selModeProp = (String)id.getProperty("SELECTION_MODE","RELATIVE");
	    return selModeProp;
	}
	public void setSelectionMode(Object selectionMode) {
	    if(selectionMode == null) selectionMode = "RELATIVE";
	    id.putProperty("SELECTION_MODE",selectionMode);
	}
	public Object getId() { return id; }
	public void setId(int id) {}
        public String getName() {
            String name = (String)model.getProperty("-1022");
            return name;
        }
	public void setName(String n) {}
	public String getDescription() { return ""; }
	public void setDescription(String descr) {}
        public Vector getAttributeList(Object target) { return(null); }
	public PBased getProperties(PBasedTree linkId, Object proxyObj, BinaryPredicate trimBranch,UnaryPredicate trimLeaf) {
	    Function f = unit2.entry(entryOf.Public,"getProperties");
            Object retval = null;
            Object workplaceObj = getView();
            if(workplaceObj instanceof PBased) {
                PropertyContextPool ctxPool = null;
                if(appContext == null) {
                    if(f.isTracing(classOf.Error)) {
                        f.print("Workspace.Proxy not bound to CNPAppContext");
                    }
                } else {
                    Navigator nav = CNPClientMgr.getNavigator(appContext);
                    if(nav == null) {
                        if(f.isTracing(classOf.Error)) {
                            f.print("Navigator not found via CNPAppContext for CNP Applet "+appContext.getAppletID());
                        }
                    } else {
                        ctxPool = nav.getPropertyPool();
                    }
                }

		PropertySet selection = new PropertySet();
		Affinity a = new Affinity();
		a.setAllVersions(); a.setAllFeatures();
		selection.putProperty("-2083",a.toString());
		PBased data = loadWorkspace((PBased)workplaceObj,null,0,selection,false);
                PBasedSequence seqel = null;
		// retrieve the adapters and their context trees
                if((seqel = (PBasedSequence)data.getProperty("-13010"))!= null){
                    for(Enumeration em = seqel.elements(); em.hasMoreElements(); ) {
                        Object obj = em.nextElement();
                        if(obj instanceof MutablePBased) {
                            if(ctxPool != null) {
                                ((MutablePBased)obj).putProperty("kfw.CtxPoolRoot",ctxPool);
                            }
			    if(((MutablePBased)obj).getProperty("-2000") == null) {
				((MutablePBased)obj).putProperty("-2000",buildRequestDef(model));
			    }
			    Object adapter = ObjectTypeMgr.getProperties(linkId,proxyObj,(Typed)obj,trimBranch,trimLeaf);
			    // now process the children of the adapter
			    PBasedList props = (PBasedList)((MutablePBased)obj).getProperty("-1026");
			    if(props != null) {
				for(Enumeration enm = props.elements(); enm.hasMoreElements();) {
				    MutablePBased prop = (MutablePBased)enm.nextElement();
				    if(prop instanceof PropertySet) {
					Object target = ((PropertySet)prop).getProperty("-1029");
					if(target instanceof PBasedModel) {
					    target = ((PBasedModel)target).getProperty("-4205");
					    if(target instanceof String) {
						((PBasedModel)(((PropertySet)prop).getProperty("-1029"))).putProperty("-4205",NamedAttributeHelper.resolveText((String)target));
					    }
					}
					target = ((PropertySet)prop).getProperty("-1022");
					if(target instanceof String) {
					    ((PropertySet)prop).putProperty("-1022",NamedAttributeHelper.resolveText((String)target));
					}
				    }
				    Object attr = prop.getProperty("-1020");
				    SegmentedString key = new SegmentedString();
				    key.pushBack("-13021");
				    key.pushBack(attr.toString());
				    prop.putProperty("-1020A",key);
				    ObjectTypeMgr.getProperties(linkId,adapter,(Typed)prop,trimBranch,trimLeaf);
				}
			    }
                        }
                    }
                    seqel.clear(); seqel = null;
                }
            }
            return (PBased)f.exitFunction((PBased)proxyObj);
        }
        public JTree getAttributeTree(Object target) { return(null); }
        public AttributePeer getAttribute(String moniker) { return(null); }
    }  // public class Proxy

    /** This class prohibits rapid switching of Workspaces until a specific
    delay period has passed since the last Workspace switch.
    */
    public static class SwitchThrottler {
        static boolean    tooSoon = false;
        static Thread     throttler = null;
        static boolean    running = true;
	static int wkspSwitchDelay = 1000;
	static SwitchThrottler self = null;
        public static SwitchThrottler make() {
            Object retval = null;
            Function f = unit4.entry(entryOf.Public,"make()");
            synchronized(SwitchThrottler.class) {
                if(self == null) {
		    tooSoon = false;
		    running = true;
		    self = new SwitchThrottler();
                    SingletonManager.add(self);
                }
            }
            return (SwitchThrottler)f.exitFunction(self);
        }

        /** private constructor */
        private SwitchThrottler() {
            Object retval = null;
            Function f = unit4.entry(entryOf.Private,"SwitchThrottler()");
            String prop = CNPGlobalAppContext.getProperty("cnp.workspace.switch.rate");
            if(prop != null) {
                try {
                    int val  = (new Integer(prop)).intValue();
                    if(val > 0) {
                        wkspSwitchDelay = val;
                    }
                } catch (NumberFormatException nfe) {
                    if(f.isTracing(classOf.Error)) {
                        f.print("EXCEPTION: NumberFormatException attempting to convert Workspace Switch rate.");
                        f.print("EXCEPTION: Value specified --> "+prop);
                    }
                }
            }
            if(f.isTracing(classOf.Detail)) {
                f.print("Workspace SwitchThrottler switch delay value: " + wkspSwitchDelay + " ms.");
            }
            throttler = new Thread("Workspace Switch Throttler Daemon") {
                public void run() {
                    while(running) {
                        synchronized(throttler) {
                            try {
                                throttler.wait();
                            } catch(Exception ignored) {}
                        }
                        if(running) {
                            try {
                                sleep(wkspSwitchDelay);
                                tooSoon = false;
                            } catch(Exception ignored) {}
                        }
                    }
                    tooSoon = false;
                    if(f.isTracing(classOf.Detail)) {
                        f.print("Workspace SwitchThrottler Daemon thread has been terminated.");
                    }
                }
            };
            throttler.setDaemon(true);
            throttler.start();
            if(f.isTracing(classOf.Detail)) {
                f.print("Workspace SwitchThrottler Daemon thread has been started.");
            }
            f.exit();
        }
        public static void setSwitchDelay(int delay) {
            wkspSwitchDelay = delay;
        }
        public static int getSwitchDelay() {
            return wkspSwitchDelay;
        }
        public static boolean SwitchTooSoon() {
            Object retval = null;
            Function f = unit4.entry(entryOf.Public,"SwitchTooSoon()");
            synchronized(SwitchThrottler.class) {
                if((self == null)||(throttler == null)) {
                    f.exitFunction(false);
                    return false;
                }
                synchronized(throttler) {
                    if(!tooSoon) {
                        Throttle();
                        f.exitFunction(false);
                        return false;
                    } else {
                        if(f.isTracing(classOf.Detail)) {
                            f.print("Rapid Workspace switch attempt detected -- not processed");
                        }
                        f.exitFunction(true);
                        return true;
                    }
                }
            }
        }
	public static void End() {
            Object retval = null;
            Function f = unit4.entry(entryOf.Public,"End()");
            synchronized(SwitchThrottler.class) {
                if(self != null) {
		    running = false;
                    Throttle();
                    throttler = null;
		    SingletonManager.remove(self);
		    self = null;
	        }
            }
            f.exit();
        }
        public static void Throttle() {
            Object retval = null;
            Function f = unit4.entry(entryOf.Public,"Throttle()");
            synchronized(SwitchThrottler.class) {
                if((self != null)&&(throttler != null)){
                    synchronized(throttler) {
                        tooSoon = true;
                        throttler.notify();
                    }
                }
            }
            f.exit();
        }
    } // public class SwitchThrottler

    static {
        NOT_PERSISTED = new BitSet();
        NOT_PERSISTED.set(0);
        unit = new Unit("Workspace", "candle.fw.pres", "1.172.6.2");
        unit2 = new Unit("Workspace.Proxy", "candle.fw.pres", "1.172.6.2");
        unit3 = new Unit("Workspace.Activate", "candle.fw.pres", "1.172.6.2");
        unit4 = new Unit("Workspace.SwitchThrottler", "candle.fw.pres", "1.172.6.2");
        workspaceIcon = new ImageIcon(KfwImageBundle.getBundle().getImage("KFWi014"));
        navigatorIcon = new ImageIcon(KfwImageBundle.getBundle().getImage("NAVIGATOR_ON_STATUSBAR"));
        bundle = KfwBundle.getBundle();
        historicalNavResourceGroup = new ResourceGroup("RES_HIST_NAV_MODE");
        nonHistoricalNavResourceGroup = new ResourceGroup("RES_NON_HIST_NAV");
        historicalNavigationText = bundle.getString("TEXT_HIST_NAV");
        msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
        imageBundle = KfwImageBundle.getBundle();
        workspaceCounter = 0;
    }
}
