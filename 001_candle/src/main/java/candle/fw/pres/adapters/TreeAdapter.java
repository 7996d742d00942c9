package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterDnDHelper;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.CollapseExpandEventNotifier;
import candle.fw.pres.FlyoverTipManager;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ToolTipRenderer;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.dialogs.LaunchApplicationSubstitutableItem;
import candle.fw.pres.dialogs.TreeMoreDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.dnd.JR_AutoscrollHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import com.ibm.icu.lang.UCharacter;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Presentation adapter around a ToolTipTree. It acts as its own tree-will-expand and
 * tree-expansion listener, and as a PBasedGraph listener on the filtered model, so all expand,
 * collapse and property-change traffic is routed through the methods below before it reaches
 * CollapseExpandEventListeners.
 */
public class TreeAdapter
    extends PresentationAdapter
    implements PBasedGraph.Listener, TreeWillExpandListener,
               TreeExpansionListener, CollapseExpandEventNotifier
{
    /**
     * Trace units for the outer class and for the three inner classes; each method opens a
     * Function from one of them and must call exit or exitFunction on every return path.
     */
    static Unit unit = new Unit("TreeAdapter", "candle.fw.pres.adapters",
                                "1.61.1.2");

    static Unit unit2 = new Unit("TreeAdapter.ToolTipTree",
                                 "candle.fw.pres.adapters", "1.61.1.2");

    static Unit unit3 = new Unit("TreeAdapter.ToolTipTreeMouseListener",
                                 "candle.fw.pres.adapters", "1.61.1.2");

    static Unit unit4 = new Unit("TreeAdapter.ToolTipTreeKeyListener",
                                "candle.fw.pres.adapters", "1.61.1.2");

    /**
     * Shared resource bundles: bundle supplies display strings such as the More and error labels,
     * msgBundle the unavailable-model text and accessibility names, imageBundle the node icons.
     */
    private static final Bundle bundle = KfwBundle.getBundle();
    private static final ResourceBundle msgBundle =
                ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    private static final Bundle imageBundle = KfwImageBundle.getBundle();

    /**
     * Type strings for the synthetic More and paging nodes; the static is... helpers compare the
     * node's "-1021" property against these exact strings.
     */
    private static final String MORE_NODE_TYPE = "MORE_NODE";
    private static final String PAGING_NODE_TYPE = "PAGING_NODE";

    /**
     * Display label of a More node, also used as the prefix of each paging node's label.
     */
    private static final String MORE_NODE = bundle.getString("KFWc0076");
    private static final ImageIcon MORE_ICON =
        new ImageIcon(imageBundle.getImage("KFWc0077"));

    /**
     * Type string and label of the synthetic error node built by createErrorNode.
     */
    private static final String ERROR_NODE_TYPE = "ERROR_NODE";
    private static final String ERROR_NODE = bundle.getString("KFWa0009");

    /**
     * Icon placed under "-3007" on error nodes, as MORE_ICON is on More and paging nodes.
     */
    private static final ImageIcon ERROR_ICON =
        new ImageIcon(imageBundle.getImage("KFWd045"));

    // seed this with value appropriate for the specific tree
    private static final int DEFAULT_FIXED_ROW_HEIGHT = 15;

    /**
     * Defaults for pageSize and warningThreshold; the constructor may replace them from the global
     * application context properties.
     */
    private static final int DEFAULT_PAGESIZE = 25;
    private static final int DEFAULT_THRESHOLD = 100;

    /**
     * Counter behind createUniqueID; only read and advanced inside that synchronized method.
     */
    private static int idSequencer = 0;

    /**
     * Used as both the type and the display name of a dummy node; expandPaths skips any node whose
     * only child is a dummy node.
     */
    private static final String DUMMY_NODE = "*DUMMY_NODE*";

    // node properties whose change causes the tree to be rebuilt
    private static final String[] MONITORED_PROPERTIES =
    {
        "-1022",
        "-1021"
    };

    /**
     * Static hand-off slots shared by all instances: ToolTipTree writes them while the JTree UI
     * installs itself, and the adapter moves them into instance fields later under a lock on the
     * class.
     */
    public static int tempAdapterID = 0;
    public static MouseListener tempMouseListener = null;
    public static MouseMotionListener tempMouseMotionListener = null;

    /**
     * Property key for a child count kept on a node; treeWillExpand prefers it over the node's
     * "-1048" count when both are present.
     */
    public static final String ORIGINAL_CHILD_COUNT = "ORIGINAL_CHILD_COUNT";

    /**
     * The wrapped ToolTipTree; set to null by cleanup, after which most methods can no longer be
     * used.
     */
    private JTree tree;
    /**
     * Number of children fetched per page when a branch is paged; treeWillExpand may replace it
     * with the value chosen in the limit dialog.
     */
    private int pageSize;
    /**
     * Child count above which the limit dialog is offered; zero or a negative value turns off all
     * paging checks.
     */
    private int warningThreshold;

    /**
     * Set once the limit dialog has been shown (or skipped for a large branch) and never cleared,
     * so the dialog appears at most once per adapter.
     */
    private boolean warningIssued = false;
    private Integer myId;
    /**
     * The Swing UI mouse handler taken from tempMouseListener; the inner listener forwards
     * selected events to it instead of it being registered on the tree.
     */
    private MouseListener treeMouseListener;
    /**
     * The drag gesture recognizer taken from tempMouseMotionListener; mouseDragged forwards to it.
     */
    private MouseMotionListener treeMouseMotionListener;
    /**
     * When false, mouseDragged returns at once and no drag reaches the recognizer.
     */
    private boolean mouseMotionListenerEnabled = true;
    private TreeCellRenderer renderer;
    /**
     * Either the shared Swing ToolTipManager or a FlyoverTipManager; enableToolTipSupport chooses
     * the registration call by its runtime type.
     */
    private MouseAdapter toolTipMgr;
    private JScrollPane scrollPane;
    private JPanel basePane;
    /**
     * The filtered model last set by setModel; the selection and expansion lookups resolve node
     * paths through it.
     */
    private PBasedTree filteredModel;
    /**
     * Path treated as the committed selection; mouse and key handlers ignore a press on this same
     * path, and the renderer's active path is kept equal to it.
     */
    private TreePath currentSelectedPath;
    /**
     * Last model passed to selectModel; read by getSelectedObject, getSubstitutableValue and
     * mouseDragged.
     */
    protected PBasedModel _selectedObject;
    private EventListenerList collapseExpandEventListeners;
    /**
     * Paths currently known to be expanded, kept up to date by treeExpanded and treeCollapsed and
     * replayed by expandPaths.
     */
    private HashSet expandedNodePaths;
    /**
     * Set by treeExpanded and treeCollapsed and cleared by mousePressed, so the release or F8
     * handler can tell whether the gesture toggled a node and then leave the cursored object
     * alone.
     */
    private transient boolean expandCollapseHasOccurred;
    /**
     * Path found by the last getObjectUnderMouse call, returned as an array by getLastPopupPath.
     */
    private TreePath lastPopupPath = null;

    /**
     * Factory that binds the new adapter to appContext when one is given; with null it traces an
     * error and returns an unbound adapter built by the no-argument constructor.
     */
    public static TreeAdapter make(CNPAppContext appContext)
    {
    	TreeAdapter ta = null;
    	
        Function function = 
                unit.entry(entryOf.Public, "make(CNPAppContext)");

        if (appContext != null)
        {
            if (function.isTracing(classOf.Detail))
            {
                function.print("Constructing TreeAdapter with binding to " +
                               appContext.getWindowName());
            }

            ta = new TreeAdapter(appContext);
        }
        else
        {
            if (function.isTracing(classOf.Error))
            {
                function.print("Error: Input CNPAppContext is null");
            }

            ta = new TreeAdapter();
        }

        return (TreeAdapter)function.exitFunction(ta);
    }

    /**
     * Factory for an adapter that is never bound to a CNPAppContext.
     */
    public static TreeAdapter make()
    {
        Function function =
                unit.entry(entryOf.Public, "make()");
        TreeAdapter ta = new TreeAdapter();
        if (function.isTracing(classOf.Detail))
        {
            function.print("Constructed TreeAdapter " + ta.adapterID +
                          " without binding to CNPAppContext ");
        }
        return (TreeAdapter)function.exitFunction(ta);
    }

    /**
     * Builds a synthetic More node with a fresh temporary id, MORE_NODE_TYPE as its type and the
     * More icon under "-3007"; isMoreNode recognizes it by that type.
     */
    public static Object createMoreNode()
    {
        PBasedModel node = new PBasedModel(createUniqueID(),
                                          MORE_NODE_TYPE, MORE_NODE);

        node.putProperty("-3007", MORE_ICON);
        return node;
    }

    /**
     * Builds a paging node carrying the paging key under "-2107" and the offset under "-2106", the
     * same keys treeWillExpand checks to decide whether a node already has paging data.
     */
    public static Object createPagingNode(String pagingKey,
                                          int pagingOffset,
                                          int peerCount,
                                          int totalCount)
    {
        // With peerCount 25 and totalCount 300 the label becomes the More label followed by " 25 :
        // 300".
        String displayName = MORE_NODE + " " + peerCount + " : " + totalCount;
        PBasedModel node = new PBasedModel(createUniqueID(),
                                          PAGING_NODE_TYPE, displayName);

        node.putProperty("-3007", MORE_ICON);
        node.putProperty("PEER_COUNT", peerCount);
        node.putProperty("-2107", pagingKey);
        node.putProperty("-2106", pagingOffset);

        // Two copies of the highest Unicode code point, U+10FFFF; the same StringBuffer instance
        // is stored under both "-1600" and "-1602", so a change through one key shows through the
        // other.
        StringBuffer firstPagingControl = new StringBuffer(4);
        firstPagingControl.append(UCharacter.toString(0x10FFFF));
        firstPagingControl.append(UCharacter.toString(0x10FFFF));

        node.putProperty("-1600", firstPagingControl);
        node.putProperty("-1602", firstPagingControl);

        return node;
    }

    /**
     * True only for a PBased node whose "-1021" property equals MORE_NODE_TYPE; any other object
     * gives false.
     */
    public static boolean isMoreNode( Object node )
    {
        boolean bIsMoreNode = false;

        if (node instanceof PBased)
        {
            Object nodeType = ((PBased)node).getProperty("-1021");
            bIsMoreNode = nodeType.equals(MORE_NODE_TYPE);
        }

        return bIsMoreNode;
    }

    /**
     * Same test as isMoreNode but against PAGING_NODE_TYPE, the type given by createPagingNode.
     */
    public static boolean isPagingMoreNode( Object node )
    {
        boolean bIsMoreNode = false;

        if (node instanceof PBased)
        {
            Object nodeType = ((PBased)node).getProperty("-1021");
            bIsMoreNode = nodeType.equals(PAGING_NODE_TYPE);
        }

        return bIsMoreNode;
    }

    /**
     * Builds a synthetic error node with a fresh temporary id, the error label and the error icon.
     */
    public static Object createErrorNode()
    {
        PBasedModel node = new PBasedModel(createUniqueID(),
                                          ERROR_NODE_TYPE, ERROR_NODE);

        node.putProperty("-3007", ERROR_ICON);
        return node;
    }

    /**
     * Synchronized so concurrent callers never get the same suffix; ids run "TreeAdapterTemp.0",
     * "TreeAdapterTemp.1", and so on across all adapters.
     */
    private synchronized static String createUniqueID()
    {
        StringBuffer sb = new StringBuffer("TreeAdapterTemp.");
        sb.append(String.valueOf(idSequencer++));
        return sb.toString();
    }

    /**
     * True only for a PBased node whose "-1021" property equals ERROR_NODE_TYPE.
     */
    public static boolean isErrorNode( Object node )
    {
        boolean bIsErrorNode = false;

        if (node instanceof PBased)
        {
            Object nodeType = ((PBased)node).getProperty("-1021");
            bIsErrorNode = nodeType.equals(ERROR_NODE_TYPE);
        }

        return bIsErrorNode;
    }

    /**
     * Builds a placeholder node whose type and name are both DUMMY_NODE.
     */
    public static Object createDummyNode()
    {
        return new PBasedModel(createUniqueID(), DUMMY_NODE, DUMMY_NODE);
    }

    /**
     * True only for a PBased node whose "-1021" property equals DUMMY_NODE.
     */
    public static boolean isDummyNode( Object node )
    {
        boolean bIsDummyNode = false;

        if (node instanceof PBased)
        {
            Object nodeType = ((PBased)node).getProperty("-1021");
            bIsDummyNode = nodeType.equals(DUMMY_NODE);
        }

        return bIsDummyNode;
    }

    /**
     * Builds the tree, scroll pane and base panel, hooks this adapter in as expansion listener,
     * and applies page size and threshold defaults before reading optional overrides.
     */
    public TreeAdapter()
    {
        super();

        Function function =
                unit.entry(entryOf.Public, "TreeAdapter()");

        /**
         * the adapterId used to construct the tree has to be stored into tempAdapterId
         * because addMouseListener method of ToolTipTree is called before the constructor
         * completes and at that time adapterID variable has not got the id of the tree being
         * constructed
         */

        tempAdapterID = adapterID;

        // ToolTipTree resets tempAdapterID to zero when it is constructed, so the hand-off value
        // only holds while this constructor runs.
        tree = new ToolTipTree(adapterID);

        tree.setRequestFocusEnabled(true);

        // toolTipMgr must be set before the next call, since enableToolTipSupport does nothing
        // while it is null.
        toolTipMgr = (javax.swing.ToolTipManager)ToolTipManager.sharedInstance();

        enableToolTipSupport(true);

        // getLayoutComponent returns basePane, so callers embed the panel holding the scroll pane
        // rather than the tree itself.
        basePane  = new JPanel(new BorderLayout());
        scrollPane = new JScrollPane(tree);

        basePane.add(scrollPane, BorderLayout.CENTER);

        // Set up Accessibility component
        setAccessibilityInfoForScrollBar(scrollPane.getVerticalScrollBar());
        setAccessibilityInfoForScrollBar(scrollPane.getHorizontalScrollBar());

        /* collapse/expand of tree */

        tree.addTreeWillExpandListener(this);
        tree.addTreeExpansionListener(this);

        // Created before any expansion event can arrive, because treeExpanded and treeCollapsed
        // use expandedNodePaths without a null check.
        collapseExpandEventListeners = new EventListenerList();
        expandedNodePaths = new HashSet();

        // Defaults are applied first so that a missing or unparsable override leaves them in
        // force; for example a page size of "abc" throws NumberFormatException and pageSize stays
        // 25.
        setPageSize(DEFAULT_PAGESIZE);
        warningThreshold = DEFAULT_THRESHOLD;

        String thresholdStr = (String)CNPGlobalAppContext.getProperty(
            "cnp.navigator.branch.threshold");

        /* optional override of the number of peers fetched per page */
        String pagesize = (String)CNPGlobalAppContext.getProperty(
            "cnp.navigator.branch.pagesize");

        // An override is applied only when the property is present and parses as an int; "40" sets
        // pageSize to 40.
        if(pagesize != null)
        {
            try
            {
                setPageSize( (int) Integer.parseInt((String)pagesize) );
            }
            catch (NumberFormatException e)
            {
                if (function.isTracing(classOf.Error))
                {
                    function.print("Navigator branch pagesize parameter <"
                                 + pagesize
                                 + "> is invalid.");
                    function.print("... Using default value: "
                                   + DEFAULT_PAGESIZE);
                }
            }
       }

        // Same pattern for the threshold: "500" sets warningThreshold to 500, anything unparsable
        // keeps 100 and is only traced.
        if (thresholdStr != null)
        {
            try
            {
                warningThreshold = (int)Integer.parseInt((String)thresholdStr);
            }
            catch (NumberFormatException e)
            {
                if (function.isTracing(classOf.Error))
                {
                    function.print(
                        "Navigator branch threshold parameter <"
                        + thresholdStr
                        + "> is invalid.");
                    function.print("... Using default value: "
                                   + DEFAULT_THRESHOLD);
                }
             }
        }

        function.exit();
    }

    /**
     * Exposes the scroll pane that holds the tree; null after cleanup.
     */
    public JScrollPane getScrollPane() 
    {
	return scrollPane;
    }

    /**
     * Runs the full no-argument construction first, then registers this adapter with appContext; a
     * null context only produces a trace.
     */
    public TreeAdapter( CNPAppContext appContext )
    {
        this();

        Function function =
                unit.entry(entryOf.Public, "TreeAdapter(CNPAppContext)");

        if (appContext != null)
        {
            appContext.bindObject(this);
        }
        else if (function.isTracing(classOf.Detail))
        {
            function.print("Error: TreeAdapter "
                           + adapterID
                           + " not bound to CNPAppContext");
        }

        function.exit();
    }

    /**
     * The component a container should add: the BorderLayout panel with the scroll pane in its
     * centre.
     */
    public Object getLayoutComponent()
    {
        return basePane;
    }

    /**
     * The JTree itself, which event code and getSelectedObjects cast back to JTree.
     */
    public Object getComponent()
    {
        return tree;
    }

    /**
     * Returns currentSelectedPath, the committed selection; it can differ from the JTree's own
     * selection while a multi-select or open gesture is in progress.
     */
    public TreePath getCurrentSelectedTreePath()
    {
        return currentSelectedPath;
    }

    /**
     * Large-model mode with the default 15-pixel fixed row height.
     */
    public void setLargeModel()
    {
        setLargeModel(DEFAULT_FIXED_ROW_HEIGHT);
    }

    /**
     * JTree large-model mode needs a fixed row height, so the height is set before the mode is
     * turned on.
     */
    public void setLargeModel(int rowHeight)
    {
        tree.setRowHeight(rowHeight);
        tree.setLargeModel(true);
    }

    /**
     * the value at or above which a warning is issued
     */
    public int getWarningThreshold()
    {
        return this.warningThreshold;
    }

    /**
     * use to set the value at or above which a warning is
     * issued before expanding a branch of the tree
     */
    public void setWarningThreshold(int value)
    {
        this.warningThreshold = value;
    }

    /**
     * use to set the number of nodes fetched per page
     * when a branch of the tree is paginated
     */
    public void setPageSize(int paginatedPageSize)
    {
        this.pageSize = paginatedPageSize;
    }

    public int getPageSize()
    {
        return this.pageSize;
    }

    /**
     * Marks the limit dialog as already handled; treeWillExpand calls this after any expansion
     * above the threshold that is not vetoed.
     */
    public void setWarningIssued()
    {
        this.warningIssued = true;
    }

    /**
     * use to issue a dialog in close proximity to a branch of the tree
     * which is about to be expanded, and exceeds the limit specified
     * as warningThreshold
     */
    public int displayLimitDialog(int count, TreeExpansionEvent tee)
    {
        // Stays -1 unless the user presses OK; treeWillExpand treats -1 as a request to veto the
        // expansion.
        int retValue = -1;

        // Puts the tree into its busy state while the dialog is up; only the cancel path below
        // clears it here.
        UIFeedbackMgr.setForegroundBusy( (Component) getComponent(),
                                         true,
                                         true,
                                         false);

        // The dialog is placed 50 pixels right of and below the node's bounds; a node at x 20, y
        // 40, 80 wide and 15 high gives the point (150, 105) in tree coordinates.
        Rectangle pathBounds = tree.getPathBounds(tee.getPath());

        int x = Math.round(Math.round( pathBounds.x + pathBounds.getWidth() + 50));
        int y = Math.round(Math.round( pathBounds.y + pathBounds.getHeight() + 50));

        // The dialog title starts with the node's "-1022" property when the node is a PBasedModel,
        // otherwise with an empty string.
        Object treeNode = tee.getPath().getLastPathComponent();
        String nodeString = "";

        if(treeNode instanceof PBasedModel)
        {
            nodeString = ((PBasedModel)treeNode).getProperty("-1022").toString();
        }

        // The dialog is given the branch's child count and the current pageSize as its starting
        // values.
        TreeMoreDialog limitDialog =
            new TreeMoreDialog(this.tree,
                               nodeString + " - " + bundle.getString("KFWtx1004"),
                               count, this.pageSize);

        // FW_Utility adjusts the point for the dialog's preferred size relative to the tree; the
        // result is still in tree coordinates and is shifted to the screen next.
        Point point =
            FW_Utility.getSuitableLocation(
                new Point(x,y),
                ((Component)limitDialog.getComponent()).getPreferredSize(),
                this.tree);

        // getLocationOnScreen requires the tree to be showing, which treeWillExpand checks before
        // calling this method.
        Point treeOffset = this.tree.getLocationOnScreen();

        limitDialog.setLocation(treeOffset.x + point.x,
                                treeOffset.y + point.y);

        limitDialog.setVisible(true);

        // setVisible is expected to return only once the dialog closes, since its result is read
        // straight after; OK yields the page size the user chose.
        if(limitDialog.okPressed())
            retValue = limitDialog.getPageSize();
        else
            UIFeedbackMgr.setForegroundBusy( (Component) getComponent(),
                                            false,
                                            true,
                                            false);

        return retValue;
    }

    /**
     * Decides how a branch expands. With a positive threshold, a node whose child count fits both
     * the threshold and the page size expands fully; a node without paging keys gets "-2106" set
     * to the fetch size and is expanded one page at a time, after the limit dialog when the count
     * is above the threshold; a node that already has paging keys and more children than a page
     * fires nothing. A zero or negative threshold always expands fully. A cancelled dialog vetoes
     * the expansion.
     */
    public void treeWillExpand( TreeExpansionEvent tee )
        throws ExpandVetoException
    {
        Function function =
                unit.entry(entryOf.Public, "treeWillExpand(TreeExpansionEvent)");

        // don't listen while the expansion is being processed
        tree.removeTreeWillExpandListener(this);

        try
        {
            // warningThreshold of zero or less skips every paging check and goes straight to a
            // full expansion.
            if ( this.warningThreshold > 0 )
            {
                Object treeNode = tee.getPath().getLastPathComponent();

                if (treeNode != null && treeNode instanceof PBasedModel)
                {

                    /* prefer the original child count recorded for a
                       branch that was previously paged */

                    Object count = ((PBasedModel)treeNode).getProperty("-1048");
                    // The recorded original count wins over "-1048"; for a node paged earlier
                    // whose "-1048" now reads 25 but whose ORIGINAL_CHILD_COUNT is 300, the checks
                    // use 300.
                    Object original_count = ((PBasedModel)treeNode).getProperty(
                            TreeAdapter.ORIGINAL_CHILD_COUNT);

                    if (original_count != null)
                    {
                        count = original_count;
                    }

                    int localPageSize = this.getPageSize();

                    /* -1 when no child count is available on the node */
                    int childCount = -1;

                    /* if the fetchSize is not modified at all,
                    the default is equal to page size */
                    int fetchSize = localPageSize;

                    // A count that is missing or not an Integer leaves childCount at -1, which is
                    // below both limits and so expands the whole branch.
                    if(count != null && count instanceof Integer)
                    {
                        childCount = ( (Integer)count).intValue();
                    }

                    /* the child count is within both the threshold and
                     * the page size: expand the entire branch */
                    if (childCount <= this.warningThreshold &&
                         childCount <= localPageSize)
                    {
                        fireWillExpandEvent(tee);
                    }
                    else if ( ((PBasedModel)treeNode).getProperty("-2106") == null &&
                         ((PBasedModel)treeNode).getProperty("-2107") == null)
                    {
                        // With threshold 100 and page size 25: a count of 30 skips the dialog and
                        // pages at 25; a count of 150 shows the dialog once, if the tree is
                        // showing, and pages at the size chosen there.
                        if (this.warningThreshold < childCount)
                        {
                            // When the dialog was already issued, or the tree is not showing,
                            // fetchSize keeps the current page size and the expansion is not
                            // vetoed.
                            if (!this.warningIssued)
                            {
                                 if(this.tree.isShowing())
                                 {
                                      fetchSize = displayLimitDialog(childCount, tee);
                                 }
                            }

                            // The dialog returns -1 when cancelled, which vetoes this expansion;
                            // warningIssued stays false, so the next large expansion shows the
                            // dialog again.
                            if(fetchSize == -1)
                            {
                                 throw new ExpandVetoException(tee);
                            }

                            // the limit dialog is shown only once
                            this.setWarningIssued();

                            setPageSize(fetchSize);
                        }

                        /* either threshold was not exceeded -OR: fetchSize was used to tune the pagesize */

                        PBasedList offsetList = new PBasedList();
                        // The offset entry is copied into the node's own PropertySet by way of a
                        // temporary PBasedList, which changes the node in place before listeners
                        // see the event.
                        PropertySet offsetProperties = new PropertySet(2);

                        offsetProperties.putProperty("-2106", fetchSize);
                        offsetList.setProperties(offsetProperties);

                        PropertySet tempPropertySet = (PropertySet)((PBasedModel)treeNode).getProperties();
                        tempPropertySet.addProperties(offsetList.getProperties());

                        // getPageSize now reflects any size chosen in the dialog, and listeners
                        // receive it with a null key.
                        fireWillExpandEvent(tee, this.getPageSize(), null);
                    }
                }
            }
            else
            {
                fireWillExpandEvent(tee);
            }
        }
        catch (ExpandVetoException e)
        {
            // The Function must be exited before rethrowing; the finally block below still re-adds
            // the listener.
            function.exit();
            throw e;
        }
        catch (Exception e)
        {
            /* treeWillExpand failures other than ExpandVetoException */
        }
        finally
        {
            // NEVER allow this listener to be removed
            tree.addTreeWillExpandListener(this);
        }

        function.exit();
    }

    /**
     * Forwards a pending collapse to listeners as event type 1, which fireCollapseExpandEvent maps
     * to willCollapse; this method never vetoes.
     */
    public void treeWillCollapse(TreeExpansionEvent tee)
    throws ExpandVetoException
    {
        fireCollapseExpandEvent(tee, 1);
    }

    /**
     * Records the expanded path and every descendant path the JTree still shows as expanded, so a
     * later expandPaths can restore the whole subtree, then fires type 2 (hasExpanded).
     */
    public void treeExpanded(TreeExpansionEvent tee)
    {
        expandCollapseHasOccurred = true;
        TreePath rootPath = tee.getPath();
        expandedNodePaths.add(rootPath);

        /** Also record every descendant path that is expanded below this node.
          */

        Enumeration nodesDown = tree.getExpandedDescendants(rootPath);

        // getExpandedDescendants returns null when nothing below the path is expanded.
        if(nodesDown != null)
        {
            while(nodesDown.hasMoreElements())
            {
                TreePath down = (TreePath)nodesDown.nextElement();
                expandedNodePaths.add(down);
            }
        }

        fireCollapseExpandEvent(tee, 2);
    }

    /**
     * Removes the collapsed path and every stored path below it from expandedNodePaths, then fires
     * type 3 (hasCollapsed); any failure during the pruning is ignored so the event is still
     * fired.
     */
    public void treeCollapsed(TreeExpansionEvent tee)
    {
        expandCollapseHasOccurred = true;

        try
        {
             TreePath rootPathToRemove = tee.getPath();
             expandedNodePaths.remove(rootPathToRemove);

             // Nothing more to prune when the set became empty after removing the root path.
             int pathsLeft = expandedNodePaths.size();

             if (pathsLeft > 0)
             {
              // Matches are gathered first and removed afterwards, so the set is not changed while
              // its enumeration is in use.
              Vector childrenToBeRemoved = null;
              Enumeration allPaths = expandedNodePaths.elements();

              while(allPaths.hasMoreElements())
              {
                  TreePath onePath = (TreePath)allPaths.nextElement();

                  // isDescendant is true when onePath lies under the collapsed path; collapsing
                  // [root, A] removes [root, A, B] and [root, A, B, C] but keeps [root, D].
                  if(rootPathToRemove.isDescendant(onePath))
                  {
                   if(childrenToBeRemoved == null)
                   {
                        childrenToBeRemoved = new Vector(expandedNodePaths.size());
                   }

                   childrenToBeRemoved.addElement(onePath);
                  }
              }

              if(childrenToBeRemoved != null)
              {
                    for(int i = 0; i < childrenToBeRemoved.size(); i++)
                    {
                        TreePath onePathToRemove = (TreePath)childrenToBeRemoved.elementAt(i);
                        expandedNodePaths.remove(onePathToRemove);
                    }
              }
          }
        }

        catch(Exception e)
        {
            // ignore failures while pruning the expanded paths
        }

        // Listeners are notified only after the stored paths have been pruned.
        fireCollapseExpandEvent(tee, 3);
    }

    public Component getCollapseExpandComponent()
    {
        return tree;
    }

    /**
     * Adds a listener for expand, collapse, More and paging events; after cleanup the list is null
     * and the call does nothing.
     */
    public void addCollapseExpandEventListener(CollapseExpandEventListener listener)
    {
        Function function =
                unit.entry(entryOf.Public,
                           "addCollapseExpandEventListener");

        if (collapseExpandEventListeners != null)
        {
            collapseExpandEventListeners.add(CollapseExpandEventListener.class, listener);
        }

        function.exit();
    }

    /**
     * Removes a listener registered with addCollapseExpandEventListener; does nothing after
     * cleanup.
     */
    public void removeCollapseExpandEventListener(CollapseExpandEventListener listener)
    {
        Function function =
                unit.entry(entryOf.Public,
                           "removeCollapseExpandEventListener");
        if (collapseExpandEventListeners != null)
        {
            collapseExpandEventListeners.remove(CollapseExpandEventListener.class, listener);
        }

        function.exit();
    }

    /**
     * Full, unpaged expansion: sets "-5012" to true on the node's own properties, then fires
     * willExpand with fetch size 0 and no key.
     */
    protected void fireWillExpandEvent(TreeExpansionEvent tee)
    throws ExpandVetoException
    {

        Object lastComponent = tee.getPath().getLastPathComponent();

        if(lastComponent != null && lastComponent instanceof PBasedModel)
        {
            // The flag reaches the node by merging the temporary list's PropertySet into the
            // node's PropertySet, so the node itself is changed.
            PBasedList dummyList = new PBasedList();
            PropertySet dummyProperties = new PropertySet(2);

            dummyProperties.putProperty("-5012", true);
            dummyList.setProperties(dummyProperties);

            PropertySet tempPropertySet = (PropertySet)((PBasedModel)lastComponent).getProperties();
            tempPropertySet.addProperties(dummyList.getProperties());
        }

        fireWillExpandEvent(tee, 0, null);

    }

    /**
     * Gives each listener the paging controls first and then the willExpand event of type 0; an
     * exception from a listener propagates to the caller, unlike in fireCollapseExpandEvent.
     */
    protected void fireWillExpandEvent(TreeExpansionEvent tee,
                                       int fetchSize,
                                       String key)
    throws ExpandVetoException
    {
        Function function =
                unit.entry(entryOf.Public, "fireCollapseExpandEvent");
        CollapseExpandEvent ce = new CollapseExpandEvent(this,
            this,
            tee,
            0,
            tee.getPath());

        // After cleanup the listener list is null and no one is notified.
        if(collapseExpandEventListeners != null)
        {
            // Guaranteed to return a non-null array
            Object[] listeners = collapseExpandEventListeners.getListenerList();

            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2)
            {
                // EventListenerList stores class and instance in alternating slots, so the loop
                // steps by two from the end: two listeners give an array of length 4 and indices
                // 2, then 0.
                if (listeners[i] == CollapseExpandEventListener.class)
                {
                    CollapseExpandEventListener listener =
                        (CollapseExpandEventListener)listeners[i + 1];

                    // setPagingControls has to come before willExpand so that the listener already
                    // knows the fetch size and key while it handles the expansion.
                    listener.setPagingControls(key, fetchSize);
                    listener.willExpand(ce);
                }
            }
        }

        function.exit();
    }

    /**
     * Maps ceType to a listener callback: 1 willCollapse, 2 hasExpanded, 3 hasCollapsed, 4
     * moreSelected, 5 pageSelected. Each listener call sits in its own try, so an exception from
     * one listener does not stop the others.
     */
    protected void fireCollapseExpandEvent(TreeExpansionEvent tee, int ceType)
    {
        Function function =
                unit.entry(entryOf.Public,
                           "fireCollapseExpandEvent");
        CollapseExpandEvent ce =
        new CollapseExpandEvent(this, this, tee, ceType, tee.getPath());

        if(collapseExpandEventListeners != null)
        {
            // Guaranteed to return a non-null array
            Object[] listeners = collapseExpandEventListeners.getListenerList();

            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2)
            {
                if (listeners[i] == CollapseExpandEventListener.class)
                {
                    try
                    {
                        CollapseExpandEventListener listener =
                        (CollapseExpandEventListener)listeners[i + 1];

                        // The type codes come from treeWillCollapse (1), treeExpanded (2),
                        // treeCollapsed (3), moreSelected (4) and pagingControlSelected (5).
                        switch (ceType)
                        {
                            case 1:
                                listener.willCollapse(ce);
                                break;
                            case 2:
                                listener.hasExpanded(ce);
                                break;
                            case 3:
                                listener.hasCollapsed(ce);
                                break;
                            case 4:
                                listener.moreSelected(ce);
                                break;
                            case 5:
                                listener.pageSelected(ce);
                                break;
                            default:
                                throw new IllegalArgumentException("Event type must be COLLAPSE/EXPAND");
                        }
                    }
                    // ignore exceptions thrown by a listener
                    catch (Exception e){}
                }
            }
        }

        function.exit();
    }

    /**
     * Turns drag handling in mouseDragged on or off; while off, drags are neither turned into
     * selections nor passed to the drag recognizer.
     */
    public void enableMouseMotionListener(boolean b)
    {
        Function function =
                unit.entry(entryOf.Public,
                           "enableMouseMotionListener(" +
                           "boolean)");
        mouseMotionListenerEnabled = b;
        function.exit();
    }

    /**
     * Stores the renderer and installs it on the tree; a TreeCellRendererAdapter also gets a
     * back-reference to this adapter, and in the navigator shared-node augmentation is switched
     * on.
     */
    public void setRenderer( TreeCellRenderer r )
    {
        this.renderer = r;

        if ( this.tree != null )
        {
            this.tree.setCellRenderer(this.renderer);
        }

        if ((this.renderer != null) &&
             (this.renderer instanceof TreeCellRendererAdapter))
        {
            ((TreeCellRendererAdapter)r).setComponentAdapter(this);

            // Shared node colorization for navigator
            if ( isNavigator() )
            {
                ((TreeCellRendererAdapter)r).enableSharedNodeAugmentation(true);
            }
        }
    }

    /**
     * Same as setModel(treeModel, false), so previously stored expanded paths are cleared.
     */
    public void setModel(PBasedModel treeModel)
    {
        Function function =
                unit.entry(entryOf.Public, "setModel(PBasedModel)");

        setModel(treeModel, false);

        function.exit();
    }

    /**
     * Sets the filtered model onto the tree; when expandAll is set the
     * previously expanded paths are expanded again, otherwise they are cleared
     */
    public void setModel(PBasedModel treeModel, boolean expandAll)
    {
        Function function =
                unit.entry(entryOf.Public,
                           "setModel(PBasedModel,boolean)");

        // The filtered result is cast to PBasedTree; when filtering yields null the tree keeps its
        // old model, but the expandAll handling below still runs.
        filteredModel = (PBasedTree) filterModel(treeModel);

        if (filteredModel != null)
        {
            try
            {
                // The tree gets a TreeModelAdapter over the filtered model, while the base class
                // keeps the filtered model itself, which getModel later returns.
                TreeModelAdapter tma = createModelAdapter(filteredModel);

                tree.setModel(tma);
                super.setModel(filteredModel);

                /* listen for specific model property changes*/
                UnaryPredicate filter = new UnaryPredicate()
                {
                    // Passes only events whose "-15030" property matches an entry of
                    // MONITORED_PROPERTIES, so only those property changes lead to propertyChanged
                    // rebuilding the tree.
                    public boolean execute(Object ev)
                    {
                        boolean bPassesFilter = false;
                        String property = (String)((PBasedEvent)ev).getProperty("-15030");

                        if (property != null)
                        {
                            for (int i=0; i<MONITORED_PROPERTIES.length; i++)
                            {
                                if (property.equals(MONITORED_PROPERTIES[i]))
                                {
                                    bPassesFilter = true;
                                    break;
                                }
                            }
                        }

                        return bPassesFilter;
                    }
                };

                // propertyChanged removes this listener before calling setModel again, which keeps
                // a single registration per rebuild.
                filteredModel.addPBasedGraphListener(this, filter);

                // Create a TreeCellRenderer if not already in place
                if ( renderer == null )
                {
                    // A renderer is set up only once; the state's "-4008" property may name a
                    // class for ObjectFactory, and any failure or absence falls back to a plain
                    // TreeCellRendererAdapter.
                    String rendererType = null;
                    MutablePBased treeState = getState();

                    if ( treeState != null )
                    {
                        rendererType = (String)treeState.getProperty("-4008");
                    }

                    if ( (rendererType != null) &&
                         (rendererType.length() > 0) )
                    {
                        try
                        {
                            setRenderer( (TreeCellRenderer)ObjectFactory.make(rendererType) );
                        }
                        catch (Exception e)
                        {
                            if (function.isTracing(classOf.Detail))
                            {
                                function.print("EXCEPTION: Unable " +
                                    "to create adapter renderer thru " +
                                    "object factory: " +
                                    e.toString() );
                                function.print("EXCEPTION: Renderer object " +
                                    "type: " + rendererType );
                            }
                        }
                    }

                    // Default Renderer
                    if (renderer == null)
                    {
                        setRenderer(new TreeCellRendererAdapter(this));
                    }
                }
            }
            catch (Exception e)
            {
                if (function.isTracing(classOf.Error))
                {
                    function.print("EXCEPTION: " + e.toString());
                }
            }
        }

        // expandAll maps the stored paths onto the new model's nodes and re-expands them;
        // otherwise the stored paths are dropped because they refer to the old model.
        if(expandAll)
        {
            /* re-expand the nodes which were expanded before */
            expandPaths(true);
        }
        else if (expandedNodePaths != null)
        {
            expandedNodePaths.clear();
        }

        function.exit();
    }

    /**
     * Tool tips are unregistered while the base class repaints and registered again afterwards; an
     * exception from the repaint is traced and does not stop the re-registration.
     */
    public void repaintComponent()
    {
        Function function =
                unit.entry(entryOf.Public, "repaintComponent()");

        // Suspend tool tip support while repainting
        enableToolTipSupport(false);

        try
        {
            super.repaintComponent();
        }
        catch (Exception e)
        {
            function.print(
                "EXCEPTION: exception thrown repainting tree component: " +
                e.toString());

            function.print(e, true);
        }

        enableToolTipSupport(true);
        function.exit();
    }

    /**
     * Sets up drag and drop once: if the state allows dragging ("-1650") or dropping ("-1652"), a
     * helper class named by "-1654" is made through ObjectFactory, with TreeAdapterDnDHelper as
     * fallback.
     */
    public void updateComponentFromState()
    {
        Function function =
                unit.entry(entryOf.Public,
                           "updateComponentFromState()");

        // Update drag-n-drop capabilities, if necessary
        // (Only if not already created)
        if ( dndHelper == null )
        {
            // getState is used without a null check here, unlike in setModel and
            // createModelAdapter.
            PBased treeState = getState();

            Boolean allowDragging =
                (Boolean)treeState.getProperty("-1650");

            Boolean allowDropping =
                (Boolean)treeState.getProperty("-1652");

            // Missing flags count as false, so with neither flag true no helper is created and the
            // stashed motion listener is not taken.
            if ( (allowDragging != null && allowDragging.booleanValue()) ||
                 (allowDropping != null && allowDropping.booleanValue()) )
            {
                String dndType =
                    (String)treeState.getProperty("-1654");

                if ( (dndType != null) &&
                     (dndType.length() > 0) )
                {
                    try
                    {
                        dndHelper =
                            (AdapterDnDHelper)ObjectFactory.make(dndType);
                        dndHelper.setAdapter(this);
                    }
                    catch (Exception e)
                    {
                        if (function.isTracing(classOf.Error))
                        {
                            function.print("EXCEPTION: Unable to create " +
                                "specialized drag-and-drop adapter helper " +
                                "thru object factory: " +
                                e.toString() );
                            function.print("EXCEPTION: object type " +
                                "specified: " +
                                dndType );
                        }
                    }
                }

                // Covers both a missing "-1654" type and a failed factory call.
                if ( dndHelper == null )
                {
                    dndHelper = new TreeAdapterDnDHelper(this);
                }

                // Swap out temporarily saved mouse motion listener
                synchronized (getClass())
                {
                    // Takes the drag gesture recognizer that ToolTipTree.addMouseMotionListener
                    // set aside, so mouseDragged can forward drags to it; the class lock guards
                    // the static slot shared by all adapters.
                    if (tempMouseMotionListener != null)
                    {
                        treeMouseMotionListener = tempMouseMotionListener;
                        tempMouseMotionListener = null;
                    }
                }
            }
        }

        function.exit();
    }

    /**
     * Only handles a null model, by showing a dummy tree with the unavailable-model message and a
     * plain renderer; a non-null model leaves the tree as it is.
     */
    public void updateComponentFromModel(PBasedModel model)
    {
        Function function =
                unit.entry(entryOf.Public,
                           "updateComponentFromModel" +
                           "(PBasedModel)");

        if (model == null)
        {
            if (function.isTracing(classOf.Error))
            {
                function.
                print("TreeModel is null, substitution 'Unavailable View Node'");
            }

            PBasedTree tm = PBasedTree.createDummyTree(msgBundle.getString("TREE_MODEL_UNAVAILABLE"), "GRAPH");

            TreeModelAdapter tma = createModelAdapter(tm);

            tree.setModel(tma);
            setRenderer(new TreeCellRendererAdapter());
        }

        function.exit();
    }

    /**
     * Changes always flow from model to component, so there is nothing to copy back.
     */
    public void updateModelFromComponent()
    {
    }

    /**
     * Picks up the UI mouse handler stashed during tree construction, creates the tree-specific
     * mouse and key listeners if none exist yet, and lets the base class register them.
     */
    public void registerComponentListeners()
    {
        Function function =
            unit.entry(entryOf.Public, "registerComponentListeners()");

        // Swap out temporarily saved mouse listener
        synchronized (getClass())
        {
            // The lock on the class guards the static slot shared with
            // ToolTipTree.addMouseListener; the slot is emptied so no other adapter takes the same
            // handler.
            if (tempMouseListener != null)
            {
                treeMouseListener = tempMouseListener;
                tempMouseListener = null;
            }
        }

        // Register custom listeners with the component
        if (mouseListener == null)
        {
            mouseListener = new ToolTipTreeMouseListener(tree);
        }

        if (keyListener == null)
        {
            keyListener = new ToolTipTreeKeyListener();
        }

        // mouseListener and keyListener must be set before the base class registers them.
        super.registerComponentListeners();
        function.exit();
    }

    /**
     * Registers the tree with, or unregisters it from, whichever shared tip manager toolTipMgr is;
     * with no manager set, the call does nothing.
     */
    public void enableToolTipSupport(boolean b)
    {
        Function function = unit.entry(entryOf.Public, "enableToolTipSupport(boolean)");

        if ( (toolTipMgr != null) )
        {
            if (toolTipMgr instanceof ToolTipManager)
            {
                if ( b )
                {
                    ToolTipManager.sharedInstance().registerComponent(tree);
                }
                else
                {
                    ToolTipManager.sharedInstance().unregisterComponent(tree);
                }
            }
            else if (toolTipMgr instanceof FlyoverTipManager)
            {
                if ( b )
                {
                    FlyoverTipManager.sharedInstance().registerComponent(tree);
                }
                else
                {
                    FlyoverTipManager.sharedInstance().unregisterComponent(tree);
                }
            }
        }

        function.exit();
    }

    /**
     * Unregisters the tree from the old manager before swapping in a new one, so the tree is never
     * registered with two managers; null leaves tool tips off.
     */
    public void setToolTipManager( MouseAdapter ttm )
    {
        Function function =
                unit.entry(entryOf.Public,
                           "setToolTipManager(" +
                           "MouseAdapter)");

        if ( ttm != null )
        {
            // Listening? - Diconnect first
            if ( toolTipMgr != null )
            {
                enableToolTipSupport(false);
            }

            // Replace with new manager
            toolTipMgr = ttm;

            // Enable support with the new manager
            enableToolTipSupport(true);
        }
        else
        {
            // Listening? - Disconnect first
            if (toolTipMgr != null)
            {
                enableToolTipSupport(false);
            }

            // Clear out reference entirely
            toolTipMgr = null;
        }

        function.exit();
    }

    /**
     * Detaches and releases everything; the steps that use tree run before tree is set to null,
     * and tool tips are turned off while toolTipMgr is still set.
     */
    public void cleanup()
    {
        Function function =
                unit.entry(entryOf.Public, "cleanup()");

        // Removes the inner listener from motion events, which its constructor registered directly
        // on the tree.
        if (tree != null)
        {
            tree.removeMouseMotionListener( (ToolTipTreeMouseListener)mouseListener );
        }

        super.cleanup();

        // Flush the scrollpane
        if (scrollPane != null)
        {
            scrollPane.removeAll();
            scrollPane.setLayout(null);
            scrollPane = null;
        }

        // Flush out the tree
        if (tree != null)
        {
            tree.removeTreeWillExpandListener(this);
            tree.removeTreeExpansionListener(this);

            // Disable tool tip support with the tip manager, if one is currently in place.
            enableToolTipSupport(false);

            // clearSelection uses both tree and renderer, so it runs before either is released.
            clearSelection();

            // setRenderer(null) below also sets this.renderer to null.
            tree.setModel(null);
            tree.getUI().uninstallUI(tree);
            setRenderer(null);

            tree.removeAll();
            tree = null;
        }

        // Take care of removing tree cell renderer, if any
        if ((this.renderer != null) &&
             (this.renderer instanceof TreeCellRendererAdapter))
        {
            ((TreeCellRendererAdapter)renderer).setComponentAdapter(null);
            ((TreeCellRendererAdapter)renderer).getUI().uninstallUI((JComponent)renderer);
        }

        renderer = null;

        // Stops graph notifications so propertyChanged can no longer run on the released adapter.
        if ( filteredModel != null )
        {
            filteredModel.removePBasedGraphListener(this);
            filteredModel = null;
        }

        // Flush out any existing listeners
        treeMouseListener = null;
        treeMouseMotionListener = null;

        toolTipMgr = null;

        // Flush out local members
        _selectedObject = null;
        currentSelectedPath = null;

        collapseExpandEventListeners = null;

        // The set is cleared before it is dropped; after cleanup getExpandedNodePaths returns
        // null.
        if ( expandedNodePaths != null )
        {
	        expandedNodePaths.clear();
            expandedNodePaths = null;
        }

        function.exit();
    }

    /**
     * Builds the TreeModelAdapter for tm: first from the class name in the state's "-4073"
     * property through ObjectFactory, else a plain TreeModelAdapter.
     */
    protected TreeModelAdapter createModelAdapter( PBasedTree tm )
    {
        Function function = unit.entry(entryOf.Public,
                                       "createModelAdapter(PBasedTree)");
        TreeModelAdapter tma = null;
        MutablePBased treeState = getState();

        // First try construction via object factory
        if ( treeState != null )
        {
            String modelAdapterObject =
                (String)treeState.getProperty("-4073");

            if ( (modelAdapterObject != null) &&
                 (modelAdapterObject.length() > 0) )
            {
                try
                {
                    tma = (TreeModelAdapter)ObjectFactory.make(modelAdapterObject);

                    if ( function.isTracing(classOf.Detail) )
                    {
                        function.print("Tree Model Adapter instance " +
                            "successfully constructed from MODEL_ADAPTER " +
                            "property: " +
                            modelAdapterObject );
                    }
                }
                catch (Exception e)
                {
                    if ( function.isTracing(classOf.Error) )
                    {
                        function.print("EXCEPTION: Unable to create tree " +
                            "model adapter using Object Factory: " +
                            e.toString() );
                        function.print("EXCEPTION: Model Adapter type attempted: " +
                            modelAdapterObject );
                        function.print("EXCEPTION: Defaulting to use of " +
                            "TreeModelAdapter instead");
                    }
                }
            }
        }

        // Use the defaulted type, if necessary
        if ( tma == null )
        {
            tma = new TreeModelAdapter(tm);

            if ( function.isTracing(classOf.Detail) )
            {
                function.print("Default TreeModelAdapter instance " +
                    "successfully constructed");
            }
        }

        // Set the model onto the adapter
        tma.setModel(tm);
        // setModel is called in every case, since an adapter made by the factory has not yet been
        // given tm.
        return (TreeModelAdapter)function.exitFunction(tma);
    }

    /**
     * If the object under the mouse is among the selected objects, the popup is built for the
     * whole selection cast to Typed; otherwise the base class builds it for the default context.
     */
    protected void buildPopup( MenuDefinition menu,
                               ActionDispatcher dispatcher,
                               AdapterInputEvent aie )
    {

     Function function = unit.entry(entryOf.Public,
     "buildPopup(MenuDefinition,ActionDispatcher," +
     "AdapterInputEvent)");

        Object[] selectedObjects = getSelectedObjects();
        // getObjectUnderMouse also records lastPopupPath for getLastPopupPath.
        Object mouseObject =
            getObjectUnderMouse(((MouseEvent)aie.getEvent()).getX(),
                                ((MouseEvent)aie.getEvent()).getY());

        boolean objectIsSelected = false;

        if (selectedObjects != null)
        {
            for ( int i = 0; i < selectedObjects.length; i++ )
            {
                /**
                 * a selected object that is not Typed would cause a
                 * ClassCastException below, so trace it
                 */

                if (!(selectedObjects[i] instanceof Typed))
                {
                   // Non-Typed entries are only traced; the cast in the loop below still expects
                   // every selected object to be Typed.
                   Class currentClass = selectedObjects[i].getClass();
                   function = unit.entry(entryOf.Public,
                   "wrong object type: expected Typed, " +
                   "found " + currentClass);
                }

                // Search stops at the first match; with the mouse over an object outside the
                // selection, objectIsSelected stays false.
                if ( selectedObjects[i].equals(mouseObject) )
                {
                    objectIsSelected = true;
                    break;
                }
            }
        }

        if ( objectIsSelected )
        {
            Typed[] objects = new Typed[selectedObjects.length];

            for (int i = 0; i < selectedObjects.length; i++)
            {
                objects[i] = (Typed)selectedObjects[i];
            }

            super.buildPopup(menu, dispatcher, aie, objects );
        }
        else
        {
            super.buildPopup(menu, dispatcher, aie);
        }
        function.exit();
    }

    /**
     * One entry per selected path, the last component of each; a node shared under two selected
     * parents appears twice. Returns null when nothing is selected.
     */
    public Object[] getSelectedObjects()
    {
        Object[] selectedObjects = null;
        TreePath[] selectedPaths =
            ((JTree)getComponent()).getSelectionPaths();

        if ( (selectedPaths != null) &&
             (selectedPaths.length > 0) )
        {
            // should count ALL selected paths regardless of shared nodes

            selectedObjects = new Object[selectedPaths.length];

            for ( int i = 0; i < selectedPaths.length; i++ )
            {
                selectedObjects[i] = selectedPaths[i].getLastPathComponent();
            }
        }

        return selectedObjects;
    }

    /**
     * Same as the three-argument form with taskRequest true, so selecting also raises a selection
     * request.
     */
    public void selectObject( Object o, boolean doSelect )
    {
        Function function =
                unit.entry(entryOf.Public,
                           "selectObject(Object,boolean)");
        selectObject(o, doSelect, true);
        function.exit();
    }

    /**
     * Finds o's path in the filtered model; if found, makes it the committed path and the
     * renderer's active path, and with doSelect also selects and scrolls to it in the JTree. A
     * PBasedModel then goes through selectModel. A node not in the model is ignored.
     */
    public void selectObject( Object o, boolean doSelect, boolean taskRequest )
    {

        Function function =
                unit.entry(entryOf.Public,
                           "selectObject(Object,boolean," +
                           "boolean)");

        // A null object is rejected with NullPointerException before the model lookup.
        if (o == null)
        {
            throw new NullPointerException();
        }

         // filteredModel must be set by setModel first.
         Object[] root = filteredModel.getPathForNode(o);

         if(root != null)
         {
              TreePath treePath = new TreePath(root);

         currentSelectedPath = treePath;

         ((TreeCellRendererAdapter)tree.getCellRenderer()).setActivePath(currentSelectedPath);

         // With doSelect false only the committed path, renderer and selected model change, not
         // the JTree's own selection.
         if ( doSelect )
         {
             tree.setSelectionPath(treePath);
             tree.scrollPathToVisible(treePath);
         }

         if (o instanceof PBasedModel)
         {
            selectModel((PBasedModel)o, taskRequest);
         }
      }

        function.exit();
    }

    /**
     * Resolves a property path through the filtered model and selects its last element as the
     * two-argument selectObject does, raising a selection request.
     */
    public void selectObject( PBasedArray properties, boolean doSelect )
    {
        Function function =
                unit.entry(entryOf.Public,
                           "selectObject(PBasedArray," +
                           "boolean)");

        if (properties == null)
        {
            throw new NullPointerException();
        }

        Object[] propPath = filteredModel.getPathForPropertyPath(properties);

        if (propPath != null)
        {
            Object o = propPath[propPath.length-1];
            selectObject(o, doSelect);
        }

        function.exit();
    }

   /**
    * Selects a path given directly as an array, without looking it up in the model; the last array
    * element is the node handed to selectModel.
    */
   public void selectObject( Object[] root, boolean doSelect,
                                             boolean taskRequest )
    {

     Function function =
     unit.entry(entryOf.Public, "selectObject(Object[],boolean," +
     "boolean)");

     if(root == null)
     {
     throw new NullPointerException();
     }

     TreePath treePath = new TreePath(root);
     currentSelectedPath = treePath;
     ((TreeCellRendererAdapter)tree.getCellRenderer()).setActivePath(currentSelectedPath);

     if ( doSelect )
     {
     tree.setSelectionPath(treePath);
     tree.scrollPathToVisible(treePath);
     }

     Object obj = root[root.length-1];

     if (obj instanceof PBasedModel)
     {
     selectModel((PBasedModel)obj, taskRequest);
     }

     function.exit();
    }

    /**
     * Returns the last model given to selectModel, not the JTree's current selection.
     */
    public Object getSelectedObject()
    {

        Function function =
                unit.entry(entryOf.Restricted,
                           "getSelectedObject()");

        if ( function.isTracing(classOf.Detail) )
        {
            function.print("currently selected object: " +
                           _selectedObject);
        }

        return function.exitFunction(_selectedObject);
    }

    /**
     * Returns the node under the point, or null, and stores the path in lastPopupPath as a side
     * effect.
     */
    public Object getObjectUnderMouse( int x, int y )
    {
        Function function =
                unit.entry(entryOf.Restricted,
                           "getObjectUnderMouse(" +
                           "int,int)");
        Object obj = null;
        TreePath p = getPathUnderMouse(x, y);

        if (p != null)
        {
            obj = p.getLastPathComponent();
        }

        this.lastPopupPath = p;

        if ( function.isTracing(classOf.Detail) )
        {
            function.print("Object under Mouse: " + obj);
        }

        return function.exitFunction(obj);
    }

    /**
     * Coordinates are in the tree's own space, as JTree.getPathForLocation requires.
     */
    public TreePath getPathUnderMouse( int x, int y )
    {
        Function function =
                unit.entry(entryOf.Restricted,
                           "getPathUnderMouse(int,int)");
        return (TreePath)function.exitFunction(tree.getPathForLocation(x, y));
    }

   /**
    * Expands o only when its row is visible; JTree.expandRow has no effect for the -1 that
    * getRowForPath returns for a hidden path.
    */
   public void expandObject( PBased o )
    {
     Function function =
     unit.entry(entryOf.Public, "expandObject(PBased)");

     if (o == null)
     {
     throw new NullPointerException();
     }

     Object[] path = filteredModel.getPathForNode(o);

     if(path != null)
     {
    TreePath treePath = new TreePath(path);
        tree.expandRow(tree.getRowForPath(treePath));
     }

     function.exit();
    }

   /**
    * difference from expandObject is ability to programmatically expand a node which
    * may not be visible
    */
    public void expandToObject( PBased o )
    {
     // expandPath also expands the ancestors, which is what lets this reach a node that is not yet
     // visible.
     Function function =
     unit.entry(entryOf.Public,
                "expandToObject(PBased)");

     if (o == null)
     {
      throw new NullPointerException();
     }

         Object[] root = filteredModel.getPathForNode(o);

         if(root != null)
         {
         TreePath treePath = new TreePath(root);
         tree.expandPath(treePath);
         }

     function.exit();
    }

    /**
     * rowCount is read again after each expansion, so newly shown rows are also expanded; a root
     * with two children gives 3 rows, and expanding a child with 4 children raises the count to 7.
     */
    public void expandAll()
    {
        Function function =
                unit.entry(entryOf.Public,
                           "expandAll()");

        if (tree != null)
        {
            int row = 0;
            int rowCount = tree.getRowCount();

            while (row < rowCount)
            {
                tree.expandRow( row );
                row++;
                rowCount = tree.getRowCount();
            }
        }

        function.exit();
    }

    /**
     * Rows run from getRowCount() down to 1, and the bound check skips any index no longer below
     * the current count; row 0 is left as it is.
     */
    public void collapseAll()
    {
        Function function =
                unit.entry(entryOf.Public,
                           "collapseAll()");

        if (tree != null)
        {
           int row;

           for ( row = tree.getRowCount(); row > 0; row-- )
           {
              if ( row < tree.getRowCount() )
              {
                 // collapse starting with the last row
                 // we do this because when you collapse a parent, all
                 // its children rows are automatically removed
                 tree.collapseRow( row );
              }
           }
        }

        function.exit();
    }

    /**
     * When convertPaths is true, stored paths are first mapped onto the current model's nodes and
     * the set is refilled with the mapped paths; unmappable paths are dropped. The set is then
     * expanded.
     */
    public void expandPaths(boolean convertPaths)
    {

     Function function =
                unit.entry(entryOf.Public,
                           "expandPaths(boolean)");

        if (expandedNodePaths != null)
        {
            if (expandedNodePaths.size() > 0)
            {
                if (convertPaths)
                {
                    Container temp = mapPathsToModel(expandedNodePaths);
                    expandedNodePaths.clear();

                    if ( (temp != null) && (temp.size() > 0) )
                    {
                        Enumeration e = temp.elements();

                        while (e.hasMoreElements())
                        {
                            expandedNodePaths.add(new TreePath((Object[])e.nextElement()));
                        }
                    }
                }

                expandPaths(expandedNodePaths);
            }
        }

     function.exit();
    }

    /**
     * Expands each TreePath in the container that is not yet expanded, skipping nodes whose only
     * child is a dummy node; a failing path is skipped and the rest continue.
     */
    public void expandPaths(Container treePathVector)
    {
        Function function = unit.entry(entryOf.Public, "expandPaths(Container)");

        // Check the nodes for invalidity
        if ( (treePathVector != null) && (treePathVector.size() > 0) )
        {
            Enumeration expand = treePathVector.elements();

            while( expand.hasMoreElements() )
            {
                try
                {
                    TreePath tp = (TreePath)expand.nextElement();
                    Object node = tp.getLastPathComponent();

                    // check if dummy node is the only child of the parent node
                    PBasedTree tm = (PBasedTree)this.getModel();
                    // A node with exactly one child that is a dummy node is left collapsed.
                    int cnt = tm.childNodeCount(node);

                    if (cnt == 1)
                    {
                        Object childNode = tm.childNodeAt(node, 0);

                        if (isDummyNode(childNode))
                        {
                            continue;
                        }
                    }

                    if (!tree.isExpanded(tp))
                    {
                        tree.expandPath(tp);
                    }
                }
                catch(Exception e)
                {
                    // Ignore failure of expansion. It might be an invalid
                    //jgl array element
                }
            }
        }

        function.exit();
    }

    /**
     * Returns an Array consisting of an array of objects represting
     * each expanded object in the tree
     */
    public Array getExpandedObjects()
    {
        // Collects the node arrays of every visible expanded row; an empty Array when none, null
        // when the tree has been released.
        Function function =
                unit.entry(entryOf.Public,
                           "getExpandedObjects()");
        Array objects = null;

        if (tree != null)
        {
            objects = new Array();

            int rowCount = tree.getRowCount();

            // A row that cannot be checked is traced and treated as not expanded.
            for (int i = 0; i < rowCount; i++)
            {
                boolean isExpanded = false;

                try
                {
                    isExpanded = tree.isExpanded(i);
                }
                catch(Exception e)
                {
                    if ( function.isTracing(classOf.Detail) )
                    {
                        function.print("Unable to find row "+ i + " in the tree: "+ e);
                    }
                }

                if ( isExpanded )
                {
                    TreePath tp = tree.getPathForRow(i);

                    if (tp != null)
                    {
                        objects.add(tp.getPath());
                    }
                }
            }
        }

        return (Array)function.exitFunction(objects);
    }

    /**
     * Expands each Object[] path in the Array, the format getExpandedObjects produces; a bad
     * element is skipped.
     */
    public void expandObjects(Array objectsToExpand)
    {
        Function function =
                unit.entry(entryOf.Public,
                           "expandObjects(Array)");

        if (objectsToExpand != null)
        {
            Enumeration expand = objectsToExpand.elements();

            while( expand.hasMoreElements() )
            {
                try
                {
                    Object[] root = (Object[])expand.nextElement();
                    TreePath treePath = new TreePath(root);
                    tree.expandPath(treePath);
                }
                catch(Exception e)
                {
                    // Ignore failure of expansion. It might be an invalid
                    //jgl array element
                }
            }
        }

        function.exit();
    }

    /**
     * Returns an Array consisting of an array of objects represting
     * each collapsed object in the tree
     */
    public Array getCollapsedObjects()
    {
        // Collects the node arrays of every visible row that is not expanded, leaves included;
        // null when the tree has been released.
        Function function =
                unit.entry(entryOf.Public,
                           "getCollapsedObjects()");
        Array objects = null;

        if (tree != null)
        {
            objects = new Array();

            int rowCount = tree.getRowCount();

            for (int i = 0; i < rowCount; i++)
            {
                if (!tree.isExpanded(i))
                {
                    TreePath tp = tree.getPathForRow(i);

                    if (tp != null)
                    {
                        objects.add(tp.getPath());
                    }
                }
            }
        }

        return (Array)function.exitFunction(objects);
    }

    /**
     * Collapses each Object[] path in the Array; a bad element is skipped.
     */
    public void collapseObjects(Array objectsToCollapse)
    {
        Function function =
            unit.entry(entryOf.Public, "collapseObjects(Array)");

        if (objectsToCollapse != null)
        {
            Enumeration collapse = objectsToCollapse.elements();

            while( collapse.hasMoreElements() )
            {
                try
                {
                    Object[] root = (Object[])collapse.nextElement();
                    TreePath treePath = new TreePath(root);
                    tree.collapsePath(treePath);
                }
                catch(Exception e)
                {
                    // Ignore failure of collapse. It might be an invalid
                    //jgl array element
                }
            }
        }

        function.exit();
    }

    /**
     * Maps each TreePath or Object[] in paths onto the current model through mapPathToModel,
     * keeping only paths that map fully; returns null when there is no model, no input, or no path
     * maps.
     */
    public Container mapPathsToModel(Container paths)
    {
        Function function =
                unit.entry(entryOf.Public,
                           "mapPathsToModel(Container)");
        Array mappedPaths = null;

        if ( (getModel() != null) &&
             (paths != null) &&
             (paths.size() > 0) )
        {
            mappedPaths = new Array();

            Object[] mappedPath = null;
            Enumeration e = paths.elements();

            while(e.hasMoreElements())
            {
                mappedPath = null;

                Object pathElement = e.nextElement();
                // Accepts both element forms, so it works on expandedNodePaths (TreePaths) as well
                // as on getExpandedObjects output (arrays).
                Object[] tpArr =
                    (pathElement instanceof TreePath) ? ((TreePath)pathElement).getPath() : (Object[])pathElement;

                mappedPath = mapPathToModel(tpArr);

                if(mappedPath != null)
                {
                    mappedPaths.add(mappedPath);
                }
            }

            if(mappedPaths.size() == 0)
            {
                mappedPaths = null;
            }
        }

        return (Container)function.exitFunction(mappedPaths);
    }

   /**
    * Drops null elements and looks up each remaining element with the current model's getNode;
    * [root, null, A] becomes a two-element path of the model's own nodes. Returns null if any
    * lookup fails or no element is left.
    */
   public Object[] mapPathToModel(Object[] fullPath)
    {
     Function function =
     unit.entry(entryOf.Public, "mapPathToModel(Object[])");

     Object[] rtnPath = null;

     if ( (fullPath != null) && (fullPath.length > 0) )
     {
     Array mainItems = new Array();

     for(int i=0;i<fullPath.length;i++)
     {
     if(fullPath[i] != null)
     {
     mainItems.add(fullPath[i]);
     }
     }

     int cnt = mainItems.size();

     if(cnt > 0)
     {
     PBasedTree mainModel = (PBasedTree)getModel();
     rtnPath = new Object[cnt];

     for(int i=0;i<cnt;i++)
     {
    // map each path element onto the node held by the current model
    Object mainChild = mainModel.getNode(mainItems.at(i));

    // One unknown node discards the whole path rather than returning a shorter one.
    if(mainChild == null)
    {
      rtnPath = null;
      break;
    }

    rtnPath[i] = mainChild;
   }
        }
        }

     rtnPath = (Object[])function.exitFunction(rtnPath);

     return rtnPath;
    }

    /**
     * Returns the live set, not a copy; changes to it affect what expandPaths replays.
     */
    public Container getExpandedNodePaths()
    {
        Function function =
                unit.entry(entryOf.Public,
                           "getExpandedNodePaths()");
        return (Container)function.exitFunction(expandedNodePaths);
    }

    /**
     * Clears the JTree selection, the renderer's active path and the committed path together so
     * they stay in step; _selectedObject is kept.
     */
    public void clearSelection()
    {
        Function function =
                unit.entry(entryOf.Public,
                           "clearSelection()");
        tree.clearSelection();

        if(renderer instanceof TreeCellRendererAdapter)
        {
            ((TreeCellRendererAdapter)renderer).setActivePath(null);
        }

        currentSelectedPath = null;

        function.exit();
    }

    /**
     * Same as selectModel(model, true), which raises a selection request.
     */
    public void selectModel(PBasedModel model)
    {
        Function function =
            unit.entry(entryOf.Public, "selectModel(PBasedModel)");

        selectModel(model, true);

        function.exit();
    }

    /**
     * Records model as the selected object and cursored object; with taskRequest it also raises a
     * model request of type 0, while openModel uses type 1.
     */
    public void selectModel(PBasedModel model, boolean taskRequest)
    {
        Function function =
            unit.entry(entryOf.Public, "selectModel(PBasedModel,boolean)");

        // Save a local reference to the selected object
        _selectedObject = model;

        // Set cursor onto the adapter
        setCursoredObject( model );

        if ( taskRequest )
        {
            // Raise a selection requested event
            raiseModelRequest(model, 0, true);
        }

        function.exit();
    }

    /**
     * Raises a model request of type 1 for model without changing the selection state.
     */
    public void openModel(PBasedModel model)
    {
        Function function =
            unit.entry(entryOf.Public, "openModel(PBasedModel)");

        raiseModelRequest(model, 1, true);

        function.exit();
    }

  /**
   * Reports a click on a More node to listeners as event type 4 (moreSelected), with the tree as
   * the event source.
   */
  public void moreSelected(TreePath thePath)
    {
     Function function =
            unit.entry(entryOf.Public,
            "openModel(PBasedModel)");

     fireCollapseExpandEvent(new TreeExpansionEvent(this.tree, thePath), 4);

     function.exit();
    }

   /**
    * Reports a click on a paging node to listeners as event type 5 (pageSelected).
    */
   public void pagingControlSelected(TreePath thePath)
  {
     Function function =
            unit.entry(entryOf.Public,
            "pagingControlsSelected(Treepath thePath)");

     fireCollapseExpandEvent(new TreeExpansionEvent(tree, thePath), 5);

     function.exit();
    }

    /**
     * Rebuilds the tree after a monitored property changes. Expanded rows and selected objects are
     * read before setModel replaces the tree model, then expanded and selected again without
     * raising selection requests.
     */
    public void propertyChanged(PBasedEvent e)
    {
        Function function =
                unit.entry(entryOf.Public,
                           "propertyChanged(PBasedEvent)");
        // Preserve the selections and the expansions, if found
        Array expansionsToPreserve = getExpandedObjects();
        Object[] currentSelections = getSelectedObjects();

        if ( function.isTracing(classOf.Detail) )
        {
            String property = (String)e.getProperty("-15030");
            function.print("Tree Model Property: " + property + " change being processed.");
            if ( expansionsToPreserve != null )
            {
                function.print("... there are "+ expansionsToPreserve.size()+ " objects expanded");
            }

            if(currentSelections != null)
            {
            function.print("... "+ currentSelections.length+ " objects selected.");
            }
        }

        PBasedTree model = (PBasedTree)getModel();
        // Removed so that setModel's own registration does not add this listener a second time.
        model.removePBasedGraphListener(this);

        // The one-argument setModel clears expandedNodePaths, so the rows saved above are the only
        // expansion state carried over.
        setModel(model);

        // Expand previous paths of interest, if applicable
        if ( expansionsToPreserve != null )
        {
            // Paths that no longer match the rebuilt model are skipped inside expandObjects.
            expandObjects(expansionsToPreserve);
        }

        // taskRequest false reselects each node without raising a new selection request; nodes no
        // longer in the model are ignored by selectObject.
        if(currentSelections != null)
        {
            for(int i=0;i<currentSelections.length;i++)
            {
            // Attempt to reselect the node, can not raise selection-request event
     selectObject(currentSelections[i], true, false);
            }
        }

        tree.revalidate();
        tree.repaint();

        function.exit();
    }

    /**
     * Lists the selected model's property display names as substitutable items, each tagged with
     * the node's "-3000" type; duplicates are judged by LaunchApplicationSubstitutableItem's
     * equals. Returns null when the selection is not a PBasedModel or it has no names.
     */
    public Vector getSubstitutableItems()
    {
        Function function =
                unit.entry(entryOf.Public,
                           "getSubstitutableItems()");
        Vector items = null;

        Object selectedObj = getSelectedObject();

        if(selectedObj instanceof PBasedModel)
        {
            String nodeType = (String)((PBasedModel)selectedObj).getProperty("-3000");
            Enumeration e = ((PBasedModel)selectedObj).propertyDisplayNames();

            if (e != null)
            {
                items = new Vector();

                while(e.hasMoreElements())
                {
                    // Each Pair holds the raw property key first and a bundle key for its display
                    // name second.
                    Pair currentNode = (Pair)e.nextElement();

                    // Raw key
                    String name = (String)currentNode.first;
                    // Display name
                    String value = bundle.getString((String)currentNode.second);

                    LaunchApplicationSubstitutableItem item = new LaunchApplicationSubstitutableItem(name, value, nodeType);

                    // skip duplicate items
                    if(!items.contains(item))
                    {
                        items.addElement(item);
                    }
                }
            }
        }

        return (Vector)function.exitFunction(items);
    }

    /**
     * Reads propertyName from the last model passed to selectModel; with no selection the result
     * is null.
     */
    public Object getSubstitutableValue(String propertyName,
        Object defaultValue)
    {
        Function function =
                unit.entry(entryOf.Public,
                           "getSubstitutableValue(String,Object)");
        Object value = null;

        if ( _selectedObject != null )
        {
            value = _selectedObject.getProperty( propertyName );
        }

        return function.exitFunction( value );
    }

    /**
     * Reports the overrideFindable flag held by the base class.
     */
    public boolean isFindableInContext()
    {
        Function function =
                unit.entry(entryOf.Public,
                           "isFindableInContext()");
        return function.exitFunction(overrideFindable);
    }

    /**
     * Path recorded by the most recent getObjectUnderMouse call, as an array.
     */
    public Object[] getLastPopupPath()
    {
        return lastPopupPath.getPath();
    }

    /**
     * These graph callbacks do nothing; only propertyChanged reacts to model events.
     */
    public void nodeAdded(PBasedEvent e)
    {
    }
    public void nodeRemoved(PBasedEvent e)
    {
    }
    public void nodeReplaced(PBasedEvent e)
    {
    }
    public void edgeAdded(PBasedEvent e)
    {
    }
    public void edgeRemoved(PBasedEvent e)
    {
    }
    public void propertyAdded(PBasedEvent e)
    {
    }
    public void propertyRemoved(PBasedEvent e)
    {
    }

    /**
     * JTree that hands its UI mouse handler and drag gesture recognizers to the adapter, delegates
     * tool tips to a ToolTipRenderer when the renderer is one, and supports autoscroll during drag
     * and drop.
     */
    class ToolTipTree extends JTree implements Autoscroll
    {
        /**
         * This object is used to provide autoscroll
         * functionality to the tree.
         */
        private transient JR_AutoscrollHelper autoscrollHelper;

        /* Adapter id of the TreeAdapter that wraps this JTree*/
        private transient int adapterID;

        /**
         * Receives the adapter id from the TreeAdapter constructor and resets tempAdapterID to
         * zero once it has been stored here.
         */
        public ToolTipTree(int adapterID)
        {
         Function function =
         unit2.entry(entryOf.Public, "ToolTipTree()");

         if (function.isTracing(classOf.Detail))
         {
         function.print("Constructing ToolTipTree for TreeAdapter " + adapterID);
         }

            this.adapterID = adapterID;

            // Reset temp adapter id
            tempAdapterID = 0;
            setAccessibilityInfo(this,
                ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("ACC_NAVIGATOR"),
                ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("ACC_NAVIGATOR_DESCRIPTION"));
            // Starts without a model; the adapter installs a TreeModelAdapter later in setModel.
            setModel(null);
            function.exit();
        }

        /**
         * aRect is changed in place, so the caller's rectangle keeps width 1 afterwards.
         */
        public void scrollRectToVisible(Rectangle aRect)
        {
            // Do not assume that we must scroll horizontally to
            // reveal the right edge of the tree. Instead, set the
            // width of the rectangle to 1, only ensuring that the
            // left has been scrolled to visible.

            aRect.width = 1;
            super.scrollRectToVisible(aRect);
        }

        /**
         * The helper is created on first use here.
         */
        public Insets getAutoscrollInsets()
        {
            if (autoscrollHelper == null)
            {
                autoscrollHelper = new JR_AutoscrollHelper((Component)this);
            }

            return autoscrollHelper.getAutoscrollInsets();
        }

        /**
         * Uses the helper created by getAutoscrollInsets, so that method must have run first.
         */
        public void autoscroll(Point p)
        {
            autoscrollHelper.autoscroll(p);
        }

        /** Intercepts the BasicTreeUI mouse handler and keeps it aside
          * so that the adapter can forward mouse events to it; other
          * listeners are added normally.
          */

     public void addMouseListener(MouseListener l)
    {
     // Compares the class name with the BasicTreeUI mouse handler; only that handler goes to the
     // static slot, for registerComponentListeners to pick up, and every other listener is
     // registered normally.
     Function function =
     unit2.entry(entryOf.Public, "addMouseListener()");

            if(l != null)
            {
             if ( l.getClass().getName().equals("javax.swing.plaf.basic.BasicTreeUI$MouseHandler"))
                {
                tempMouseListener = l;
            }
                else
               {
             super.addMouseListener(l);
                }
            }

     function.exit();
    }

 /** Intercepts drag gesture recognizers and keeps them aside so that the
  * adapter can forward drag events to them; other listeners are added
  * normally.
    */

  public void addMouseMotionListener(MouseMotionListener l)
  {
        Function function =
        unit2.entry(entryOf.Public, "addMouseMotionListener()");

         if(l != null)
         {
         // Any DragGestureRecognizer goes to the static slot for updateComponentFromState to pick
         // up; the inner mouse listener's own registration is not one and reaches the tree.
         if(l instanceof DragGestureRecognizer)
            {
             tempMouseMotionListener = l;
         }
         else
         {
            super.addMouseMotionListener(l);
         }
         }

     function.exit();
    }

    /*
     * Overide to call the toolTipRenderer to add custom tooltip to JTree
     * @return The instance of JToolTip or MultiLineToolTip
     */

        public JToolTip createToolTip()
    {
        // A renderer that implements ToolTipRenderer makes the tip.
        if ( (renderer != null) && (renderer instanceof ToolTipRenderer) )
        {
            return ((ToolTipRenderer)renderer).makeToolTip(this);
        }

        // Fallback tip: a MultiLineToolTip built with 64 and a one-pixel black border.
        MultiLineToolTip tip = new MultiLineToolTip(64);
        tip.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        return tip;
      }

        /* Sets the tooltip location based on presence of toolTipRenderer interface
         * @return Point that specifies the tooltip location
         */

        public java.awt.Point getToolTipLocation(java.awt.event.MouseEvent e)
        {
        Function function =
         unit2.entry(entryOf.Public, "getToolTipLocation()");

            // The renderer chooses the position when it is a ToolTipRenderer; otherwise the JTree
            // default applies.
            return (Point)function.exitFunction( ( (renderer != null) && (renderer instanceof ToolTipRenderer) ) ?
                    ((ToolTipRenderer)renderer).getToolTipPosition(this, e) : super.getToolTipLocation(e));
        }

        /* gettooltip to return the string after the  rendering has been done with tooltiprenderer
           logic
           @return The text used for the tooltip
           */

        public java.lang.String getToolTipText(java.awt.event.MouseEvent e)
        {
        Function function =
         unit2.entry(entryOf.Public, "getToolTipText()");

         String tip = null;
         // An exception while building the text leaves tip null, and Swing shows no tip for null
         // text.
         try
            {
          tip = ((renderer != null) && (renderer instanceof ToolTipRenderer)) ?
          ((ToolTipRenderer)renderer).getToolTipText(this, e) : super.getToolTipText(e);
            }
            catch (Exception exc)
            {
            //Ignore exception during getToolTipText
            }
            return (String)function.exitFunction(tip);
        }
    }

    /**
     * Mouse listener for the tree that decides what a click does (select, open, More, paging) and
     * forwards events to the UI mouse handler, which is not registered on the tree itself. Press
     * handling of that handler is called from mouseReleased, so JTree selection changes on
     * release.
     */
    public class ToolTipTreeMouseListener
        extends AdapterMouseListener
        implements MouseMotionListener
    {
        /**
         * True after the first drag event of a gesture has added the dragged path to the
         * selection; reset on click, press and release.
         */
        private transient boolean dragInitiated;

        public ToolTipTreeMouseListener(JTree aTree)
        {
         Function function =
         unit3.entry(entryOf.Public,
         "ToolTipTreeMouseListener()");
            // Registration goes through ToolTipTree.addMouseMotionListener, which passes this
            // listener on to the tree.
            aTree.addMouseMotionListener(this);
            function.exit();
        }

        /**
         * A click on no row without Shift or Ctrl clears the JTree selection; the click is then
         * passed to the UI handler and the base listener.
         */
        public void mouseClicked(MouseEvent e)
        {
            Function function =
                unit3.entry(entryOf.Public,
                            "mouseClicked()");

            // Make sure things are initialized
            dragInitiated = false;

            // getRowForLocation returns -1 when the point is over no row, which this test detects.
            if ( !(tree.getRowForLocation(e.getX(), e.getY()) != -1) )
            {
                // If we clicked on an empty area of the tree, take
                // that as clearing the selection
                if ( !(e.isShiftDown() | e.isControlDown()) )
                {
                    tree.clearSelection();
                }
            }

            if (treeMouseListener != null)
            {
                treeMouseListener.mouseClicked(e);
            }

            super.mouseClicked(e);
            function.exit();
        }

        public void mousePressed(MouseEvent e)
        {
            Function function =
                unit3.entry(entryOf.Public,
                            "mousePressed()");

            // Make sure things are initialized
            dragInitiated = false;

            // we must reset this value as well
            expandCollapseHasOccurred = false;
            // The UI handler gets no press event here; mouseReleased sends it one instead.
            super.mousePressed(e);
            function.exit();
        }

        /**
         * On release, forwards the press to the UI handler and applies the tree rules: clicks on
         * More or paging nodes fire events instead of selecting, non-selectable model or node
         * leave selection to the UI, Shift+Ctrl opens the node, and a plain click commits and
         * selects it. Afterwards the cursored object follows the click unless an expand or
         * collapse just happened.
         */
        public void mouseReleased(MouseEvent e)
        {
            Function function =
                unit3.entry(entryOf.Public, "mouseReleased()");

            // Make sure things are initialized
            dragInitiated = false;

            // Other buttons, or exactly one of Shift and Ctrl, are passed straight to the UI
            // handler so its usual multi-select applies; both keys together count as the open
            // gesture below.
            if( !SwingUtilities.isLeftMouseButton(e) ||
                (e.isShiftDown() ^ e.isControlDown()) )
            {
                if (treeMouseListener != null)
                {
                    treeMouseListener.mousePressed(e);
                }
            }
            else
            {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                PBasedModel model = null;

                // A click on the committed path, or on no row, only reaches the UI handler.
                if (path != null &&
                    !path.equals( currentSelectedPath ))
                    {
                    model = (PBasedModel)path.getLastPathComponent();

                    // More and paging nodes fire their events and still reach the UI handler, but
                    // are never committed or selected as models.
                    if(isMoreNode(model))
                    {
                        //This selection is on a 'More' control
                        //don't allow the selection to occur
                        //Raise an event identifying we
                        //received a selection on a 'More' control

                        moreSelected(path);

                        if (treeMouseListener != null)
                        {
                            treeMouseListener.mousePressed(e);
                        }
                    }
                    else if(isPagingMoreNode(model))
                    {
                        //This selection is on a paging 'More' control
                        //don't allow the selection to occur
                        //Raise an event identifying we
                        //received a selection on a paging control

                        pagingControlSelected(path);

                        if (treeMouseListener != null)
                        {
                            treeMouseListener.mousePressed(e);
                        }
                    }
                    else
                    {
                        // Now, check on the selectable properties
                        Boolean isModelSelectable = Boolean.FALSE;

                        // With no adapter model the flag stays FALSE, so nothing is committed; a
                        // model whose "-1033" is false does the same, and a missing property means
                        // selectable.
                        if (getModel() != null)
                            isModelSelectable = (Boolean)getModel().
                                                getProperty("-1033");

                        if ( (isModelSelectable != null) &&
                            !isModelSelectable.booleanValue() )
                            {
                            if (treeMouseListener != null)
                                {
                                treeMouseListener.mousePressed(e);
                            }
                        }
                        else
                        {
                            // The node's own "-1033" is checked only after the model-level flag
                            // allows selection.
                            Boolean isNodeSelectable =
                                (Boolean)model.
                                getProperty("-1033");

                            if ( (isNodeSelectable != null) &&
                                !isNodeSelectable.booleanValue() )
                            {
                                if (treeMouseListener != null)
                                {
                                    treeMouseListener.mousePressed(e);
                                }
                            }
                            else
                            {
                                // Shift+Ctrl opens the node: the UI handler processes the press,
                                // then openModel raises a type 1 request and the JTree selection
                                // is cleared.
                                if ( e.isShiftDown() && e.isControlDown() )
                                {
                                    // We must raise notifications to all listeners
                                    // of a Tree Adapter even when SHIFT & CTRL modifiers are on
                                    if (treeMouseListener != null)
                                    {
                                        treeMouseListener.mousePressed(e);
                                    }

                                    // Update the UI from all components
                                    tree.repaint(0);
                                    openModel(model);
                                    tree.clearSelection();
                                }
                                else
                                {
                                    // The committed path and the renderer's active path are set
                                    // before the UI handler processes the press, and selectModel
                                    // runs after it.
                                    currentSelectedPath = path;

                                    ( (TreeCellRendererAdapter)tree.getCellRenderer()).
                                    setActivePath(currentSelectedPath);

                                    if (treeMouseListener != null)
                                    {
                                        treeMouseListener.mousePressed(e);
                                    }

                                    // Update the UI from all components
                                    tree.repaint(0);
                                    selectModel(model);
                                }
                            }
                        }
                    }
                }
                else
                {
                    if (treeMouseListener != null)
                    {
                        treeMouseListener.mousePressed(e);
                    }
                }
            }

            //Fake a context change when the user simply chooses to
            //select a window only and not perform an operation.
            //This keeps the global context reflecting the view or pane
            //that has focus, including the active tree node.

                pushCurrentContext();

            /* reset the cursored object to null if a user clicks and holds the mouse down (to drag) then releases
             * before moving - this is in alignment with the navigator view's usage of tree.clearSelection()
             */
            if(!expandCollapseHasOccurred)
            {
           //Get the objects at the current mouse position, i.e. the click position
           TreePath currentPath = tree.getPathForLocation(e.getX(),e.getY());

           // Cursors the node under the release point, or none over empty space.
           if (currentPath!=null)
           {
              setCursoredObject(currentPath.getLastPathComponent());
           }
           else
           {
              setCursoredObject(null);
           }
        }
        else
        {
        // The flag is cleared here so the next gesture starts fresh, alongside the reset in
        // mousePressed.
        expandCollapseHasOccurred = false;
        }

            super.mouseReleased(e);
            function.exit();
        }

    /**
     * Passes entry to the UI handler before the base listener.
     */
    public void mouseEntered(MouseEvent e)
    {
        if (treeMouseListener != null)
        {
            treeMouseListener.mouseEntered(e);
        }
        super.mouseEntered(e);
    }

    /**
     * Passes exit to the UI handler before the base listener.
     */
    public void mouseExited(MouseEvent e)
    {
        if (treeMouseListener != null)
        {
            treeMouseListener.mouseExited(e);
        }
        super.mouseExited(e);
    }

        /**
         * Adds the first dragged-over path to the selection and forwards every drag to the drag
         * gesture recognizer; in the navigator it first deselects _selectedObject's path when the
         * drag moves over a different node.
         */
        public void mouseDragged(MouseEvent e)
        {
                if (!mouseMotionListenerEnabled)
                {
                    return;
                }

                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
            if (path != null)
            {
                // Compares by reference with _selectedObject, and removes only the first selected
                // path ending at it.
                if(tree.getSelectionCount()>0 && isNavigator() && _selectedObject != path.getLastPathComponent())
                {
                //can't allow more than one navigator branch to be selected
                //in order to deselect the already selected one:

                TreePath[] treePathArray = tree.getSelectionPaths();

                for (int i = 0; i < treePathArray.length; i++)
                {
                     TreePath tPath = treePathArray[i];

                     if(_selectedObject == tPath.getLastPathComponent())
                    {
                        tree.removeSelectionPath(tPath);
                        break;
                    }
                }
             }

                    // Only the first drag event of a gesture adds a path; later drags are only
                    // forwarded.
                    if(!dragInitiated)
                    {
                        dragInitiated = true;
                        tree.addSelectionPath(path);
                    }
            }

            if ( treeMouseMotionListener != null )
                {
                    treeMouseMotionListener.mouseDragged(e);
                }
        }

        /**
         * Passes the row under the mouse, or -1 over empty space, to a TreeCellRendererAdapter as
         * its focused row; other renderers get nothing.
         */
        public void mouseMoved(MouseEvent e)
        {
            if (renderer instanceof TreeCellRendererAdapter)
            {
                ( (TreeCellRendererAdapter)renderer).setFocusedRow( tree, tree.getRowForLocation(e.getX(), e.getY()));
            }
        }
    }

    /**
     * Key listener for the tree: Enter reapplies the committed path to the renderer, F8 acts on
     * the selection like a mouse release, and the '-' and '+' characters collapse or expand the
     * selected path.
     */
    public class ToolTipTreeKeyListener
        extends AdapterKeyListener

    {
            public ToolTipTreeKeyListener()
            {
                super();
            }

            /**
             * F8 handling. With neither or both of Shift and Ctrl down, the first selected path is
             * treated as a mouse release on it would be, with the same More, paging, selectable
             * and open rules. The cursored object then follows the selection unless an expand or
             * collapse just happened.
             */
            public void selectKeyPressed(KeyEvent e)
            {
            Function function =
                    unit3.entry(entryOf.Public,
                                "selectKeyPressed()");

        // True when Shift and Ctrl are both up or both down; exactly one held leaves the selection
        // to the JTree.
        if (!(e.isShiftDown() ^ e.isControlDown()))
           {
            TreePath path =  tree.getSelectionPath();

            PBasedModel model = null;

            if (path != null &&
                !path.equals(currentSelectedPath))
                {
                model = (PBasedModel)path.
                getLastPathComponent();

                if(isMoreNode(model))
                {
                //This selection is on a 'More' control
                //don't allow the selection to occur
                //Raise an event identifying we
                //received a selection on a 'More' control

                moreSelected(path);
                }
            else if(isPagingMoreNode(model))
            {
                //This selection is on a paging 'More' control
                //don't allow the selection to occur
                //Raise an event identifying we
                //received a selection on a paging control

                pagingControlSelected(path);
             }
            else
            {
                // Now, check on the selectable properties
                Boolean isModelSelectable = Boolean.FALSE;

                // With no adapter model the flag stays FALSE and nothing is selected, as in
                // mouseReleased.
                if (getModel() != null)
                {
                    isModelSelectable = (Boolean) getModel().
                        getProperty("-1033");
                }

                // A missing flag means selectable here, as it does in the mouse handler.
                if ((isModelSelectable == null) || isModelSelectable.booleanValue())
                {
                    Boolean isNodeSelectable =
                        (Boolean)model.getProperty("-1033");

                    if ((isNodeSelectable == null) || isNodeSelectable.booleanValue())
                    {
                      // Shift+Ctrl opens the node and clears the JTree selection; otherwise the
                      // path is committed, the renderer updated and selectModel called.
                      if (e.isShiftDown() && e.isControlDown())
                      {
                       //Update the UI from all components
                        tree.repaint(0);
                        openModel(model);
                        tree.clearSelection();
                      }
                    else
                    {
                     currentSelectedPath = path;

                     ((TreeCellRendererAdapter)tree.getCellRenderer()).setActivePath(currentSelectedPath);

                     // Update the UI from all components
                     tree.repaint(0);
                     selectModel(model);
                   }
                }
               }
              }
            }
           }

        // Unlike mouseReleased, the cursored object comes from the JTree selection rather than a
        // point.
        if( !expandCollapseHasOccurred)
        {
        TreePath tPath = tree.getSelectionPath();

      if (tPath!=null)
      {
      setCursoredObject(tPath.getLastPathComponent());
      }
      else
      {
      setCursoredObject(null);
      }
      }
      else
      {
      expandCollapseHasOccurred = false;
      }

            super.keyPressed(e);

            function.exit();
            }

         /**
          * Acts on the first selected path only; with no selection the key is ignored.
          */
         public void keyTyped(KeyEvent e)
         {

         // The event source is cast to JTree, so this listener is meant only for JTree components.
         JTree tree = (JTree)e.getSource();
         char keyvalue = e.getKeyChar();

              TreePath selectedPath = tree.getSelectionPath();

              if ( selectedPath != null )
              {
           switch (keyvalue)
          {
        // Character 45 is '-' and collapses the selected path.
        case 45:

             tree.collapsePath(selectedPath);
       break;

        // Character 43 is '+' and expands the selected path.
        case 43:

        tree.expandPath(selectedPath);
            break;

        default : break;
            }
        }
        }

            /**
             * Enter and F8 get their own handling; every key then reaches the base listener.
             */
            public void keyPressed(KeyEvent e)
            {
         if (e.getKeyCode() == KeyEvent.VK_ENTER)
       {
         enterKeyPress(e);
       }
         else if (e.getKeyCode() == KeyEvent.VK_F8)
         {
         selectKeyPressed(e);
         }
         super.keyPressed(e);
        }

    /**
     * Enter does not open or expand a node; it puts the renderer's active path back to the
     * committed path, so a selection left by a Ctrl-click does not show as active.
     */
    public void enterKeyPress(KeyEvent e)
        {
      /* for the case when the user does the following:
      1.control click in objtree Node
      2.simultaneously releases and presses the enter key to open menu
      note: ENTER has no funcitonality to open or expand a tree node
      */

       TreePath tPath =  tree.getSelectionPath();
       PBasedModel pathNode = null;

       if (tPath != null &&
                !tPath.equals(currentSelectedPath))
       {

       pathNode = (PBasedModel)tPath.
       getLastPathComponent();
            }

         ((TreeCellRendererAdapter)tree.getCellRenderer()).
         setActivePath(currentSelectedPath);
       }
     }
}
