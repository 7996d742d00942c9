/*
 * Implements a modal dialog for browsing, creating, copying, deleting and editing queries. The
 * navigator tree on the left is built on a worker thread from the sorted installed-application
 * map, filtered by the workspace's query application affinity. Each application branch is filled
 * lazily from the QueryListProvider the first time it is expanded. Selecting a query node makes
 * modelSelected fetch its definition from the server, build the description, last-modified,
 * specification (grid or custom SQL) and optional distribution tabs, and record a server snapshot
 * through setServerProps. On OK or Apply, saveQueryResultSource stores the chosen distribution in
 * the selected query; saveQuery then compares the current values with that snapshot and sends a
 * create or update request only when something changed or a query was created in this dialog.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.Navigator;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.QueryListProvider;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.adapters.FilterState;
import candle.fw.pres.adapters.GridCellComposite;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.QueryTableAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.AffinityHelper;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.swing.WrappingTextArea;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessCollator;
import com.objectspace.jgl.predicates.LessString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.BitSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Adds a navigator tree and a right-hand presentation adapter in slot 1 to BasePropertiesDialog.
 * The dialog listens to the distribution panel (QueryResultsPanelListener), to tab switches
 * (ChangeListener), to the Edit System Lists button (ActionListener) and to tree expansion
 * (CollapseExpandEventListener), which is how query branches are loaded on demand.
 */
public class QuerySelectionDialog extends BasePropertiesDialog
    implements QueryResultsPanelListener, ChangeListener, ActionListener,
               CollapseExpandEventListener
{

public static final String IBMCopyright =
    FW_Globals.IBMCopyright;
//  -------------------------------------------------------------------------
static Unit unit = new Unit("QuerySelectionDialog", "candle.fw.pres.dialogs", "1.94");

/**
 * Zero size set as the minimum of the right-hand panel in modelSelected, so the split layout can
 * shrink that panel freely.
 */
private static Dimension minimumDim = new Dimension(0,0);
/**
 * Flag set passed to every PropertyElement constraint built in saveQueryResultSource; the static
 * block below sets bit 6 and no other bit.
 */
private static BitSet PERSISTED = new BitSet();// to restrict updating of
                                      // context in navigator
static
{
    PERSISTED.set(6);
}
//  -------------------------------------------------------------------------
    private static final Integer MS_TYPE = new Integer(0);
    private static final Integer MSL_TYPE = new Integer(1);
    /**
     * Key under which QueryTreeAdapter.getActionContext stores this dialog, so popup action
     * handlers built by ObjectTypeMgr can reach it.
     */
    protected static String CONTEXT_DIALOG = "fw.pres.dialogs.QUERY_SELECT_DIALOG";

    /**
     * Action values.
     */
    public interface Action
    {
        /**
         * Toolbar action ids checked by the switch in actionPerformed(ActionAdapterEvent); each of
         * the three buttons carries one of them, so they must stay distinct.
         */
        public static final int QUERYCREATE = 5000;
        public static final int QUERYCREATEANOTHER = 5005;
        public static final int QUERYDELETE = 5010;
    }

    /**
     * Result of buildVisibilityArray: the ids of the visible grid columns, plus an affinity
     * combining the first qualifying column's systems with the highest column version, or null
     * when no checked column supplied one.
     */
    private class VisInfo {
        Array visRow;
        String affinity;
        
        public VisInfo(Array visRow, String affinity) {
            this.visRow = visRow;
            this.affinity = affinity;
        }
    }
//  -------------------------------------------------------------------------
    private static final String ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String NUMERIC = "0123456789";
    private static final String SPECIAL = "_ ";
    private static final String ALPHA_NUMERIC = ALPHA + NUMERIC;
    private static final String ALPHA_NUMERIC_SPECIAL = ALPHA + NUMERIC + SPECIAL;
//  -------------------------------------------------------------------------
    private static final String PARMA_DEFAULT_QUERY = "PARMA_DEFAULT_QUERY";
//  -------------------------------------------------------------------------
  /**
   * Query lexer identifiers.
   */
    private static final String SELECT_CLAUSE = "select";
    private static final String FROM_CLAUSE = "from";
    private static final String JOIN_CLAUSE = "join";
    private static final String DELIM = " \t\n\r\f,";
    private static final String WHITE_SPACE_DELIM = " \t\n\r\f";
  //  -------------------------------------------------------------------------
    private static final String FIRST_FUNCTION = "FIRST";
    private static final String LAST_FUNCTION = "LAST";
//  -------------------------------------------------------------------------
  /**
   * Node Affinity trigger values.
   */
    private static final String AFF_CMS =
                                "0000000080000000000000000000000000000000000";
//  -------------------------------------------------------------------------
    /**
     * Group key used when a query carries no node type.
     */
    private static final String NO_TYPE_GROUP  = "*No*Node*Type*Present*";
//  -------------------------------------------------------------------------
    private static Bundle bundle = KfwBundle.getBundle();
    /**
     * Message texts for status lines and error dialogs; bundle above supplies titles and labels.
     */
    private static ResourceBundle msgBundle =
        ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
//  -------------------------------------------------------------------------
// Font information
// - begin -
//  -------------------------------------------------------------------------
    private static Font dialogFont = new Font("Dialog", Font.PLAIN, 12);
    /**
     * Larger font applied to the description area only for the languages listed in
     * createDescriptionArea.
     */
    private static Font descriptionFont = new Font("SansSerif", Font.PLAIN, 14);
    private static Font borderFont = new Font("SansSerif", Font.PLAIN, 12);
// - end -
//  -------------------------------------------------------------------------
    private PBasedModel selectedQuery;
    /**
     * Definition fetched from the server for the selection, or newQuery when the fetch fails or
     * returns nothing. Most of modelSelected, saveQuery and the permission checks read it.
     */
    private PBasedModel queryDefinition;
    /**
     * Model filled by createQuery. While it is non-null, saveQuery goes ahead even when
     * checkPropertySet finds no change.
     */
    private PBasedModel newQuery;
    private PanelAdapter queryHelperPanel;
    private PanelAdapter queryDescPanel;
    /**
     * Model whose affinity and name choose the initial selection in populateQueriesTree; editApply
     * replaces it with the saved definition so a repopulated tree reselects that query.
     */
    private PBasedModel theModel;
    /**
     * Snapshot of server values built by setServerProps and compared with saveQuery's current
     * values to decide mustSave.
     */
    private PropertySet serverProps;
    /**
     * Content pane, used as the parent for child dialogs and as the busy-cursor target.
     */
    private Component panel;
    /**
     * Set by DescriptionKeyListener on the first typed key. saveQuery sends the description text
     * for comparison only while it is true.
     */
    private boolean descriptionTouched = false;
    private DescriptionKeyListener descriptionListener = null;
    private JTextArea queryDesc;
    private JTextArea rawSQL;
    private JLabel lastModDate;
    private JLabel lastModUser;
    private JLabel dataSource;
    private JButton addAttr;
    private JButton advanced;
    private JPanel queryResultsSourceArea;
    private JTabbedPane tabbedPane;
    private CPanel queryDistributionPanel;
    /**
     * Becomes true the first time the distribution tab is shown. saveQueryResultSource reads the
     * panel only then; otherwise it falls back to the current request's list.
     */
    private boolean queryDistributionPanelIsActive = false;
    private GridCellComposite gridPane;
    private QueryTableAdapter editGrid;
    private PBased lastSelectedNode = null;
    private PBased selectedNode;
    private ActionAdapter createNew;
    private ActionAdapter createAnother;
    private ActionAdapter deleteQuery;
    /**
     * Handler of the deserialized distribution panel; it reports assigned-list changes back
     * through QueryResultsPanelListener.
     */
    private QueryResultsSourcePanelHandler qrsPanelHandler;
    private QueryListProvider provider;
    /**
     * Shared values ("SYSTEM_DECIDES", "READ_ONLY", "ASSIGNED_LIST", "-1032") between this dialog
     * and the distribution panel, exchanged through setData and getData.
     */
    private PBasedPanelDataPool queryDataPool;
    /**
     * Reconfigured before each use: scale on and quote strip off when loading in modelSelected;
     * unscale and quote strip on when saving in saveQuery.
     */
    private QueryValueScrubber queryValueScrubber = new QueryValueScrubber();
    /**
     * Static, so the tree most recently installed by any instance is what getTreeModel returns;
     * cleanup clears it.
     */
    private static PBasedTree treeModel;
    /**
     * Request of the caller's context, kept unchanged; modelSelected restores the -1043 constraint
     * from it.
     */
    private PBasedRequest originalRequest;
    /**
     * Request derived from originalRequest with a "-2006" mutator. modelSelected edits its -1043
     * constraint per query and getCurrentAssignedList reads it.
     */
    private PBasedRequest currentRequest = null;
    private String originalQueryId = null;
    //
    // Assigned Distribution objects and control booleans
    private Array heldImplicitNodes = null;
    /**
     * Contents replaced by assignedListModified each time the distribution panel reports a change.
     */
    private Array assignedNodes = null;
    /**
     * Set once implicitSelectionMode has run; explicitSelectionMode then prefers heldImplicitNodes
     * when they are still cached.
     */
    private boolean implicitWasSelected = false;
    /**
     * Result of the last isQueryEditable(PBasedModel) call. setQueryStatus and saveQuery read this
     * cached value, so that call must come first.
     */
    private boolean isEditable;
    private boolean isSuccessful;
    /**
     * Outcome of the last change check in saveQuery, returned by isQueryChanged.
     */
    private boolean mustSave;
    
    private JRadioButton allRows;
    private JRadioButton rowSpec;
    private JRadioButton dfltRows;
    private FixedLengthTextField localPullSize;
    private JLabel pullDefault;
    private JButton editList;
    /**
     * When true, button 4 is hidden and the distribution tab may be added for default data source
     * queries.
     */
    private boolean showQueryResultPanel;
    private boolean showAllAllowedQueries;
    //
    // This listener listens for key strokes; if a key stroke occurs we
    // assume the description was edited so we save it.
    //
    class DescriptionKeyListener implements KeyListener
    {
        public void keyTyped(KeyEvent e)
        {
            descriptionTouched = true;
            queryDesc.removeKeyListener(this);
        }
        public void keyPressed(KeyEvent e){}
        public void keyReleased(KeyEvent e){}
    }//end inner class DescriptionKeyListener
    private PullSizeListener pullSizeListener = null;
    private PullSizeKeyListener pullSizeKeyListener = null;
    private Array appMap = null;
    //
    public QuerySelectionDialog(Container parent, QueryListProvider qlr, PBasedModel model,
        Context context, Window f)
    {
      // Defaults: show the query result panel and do not widen the list to all allowed queries.
      this(parent, qlr, model, context, f, true, false);
    }
    public QuerySelectionDialog(Container parent, QueryListProvider qlr, PBasedModel model,
                               Context context, Window f,
                               boolean showQueryResultPanel,
                               boolean showAllAllowedQueries)
{
    super(parent, true, 15, true);
    Function work =
        unit.entry(entryOf.Public, "QuerySelectionDialog(Container,Array,Window)" );
//  +-----------------------------------------------------------------------+
//  | Initialize the variables we are using                                 |
//  +-----------------------------------------------------------------------+
    this.provider = qlr;
    this.theModel = model;
    
    // Without a context, or with a context that has no model request, both requests stay null and
    // later code skips the distribution-list syncing.
    if (context != null) {
      originalRequest = context.getModelRequest();
      if (originalRequest != null) {
        Array mutators = new Array();
        mutators.add(new Pair("-2006", Boolean.TRUE));
        // The mutator pair marks "-2006"; the derived request, not originalRequest, is what
        // modelSelected edits per query.
        currentRequest = new PBasedRequest(originalRequest, mutators, true);
      }
    }
    this.showQueryResultPanel = showQueryResultPanel;
    this.showAllAllowedQueries = showAllAllowedQueries;
    
    //
    // Build an array of installed application names
    //
     assignedNodes = new Array();
     // Pairs whose second element is an application affinity string; createQueryByAppTree walks
     // them in this sorted order to add application nodes.
     appMap = AffinityHelper.getInstalledApplicationMap();
    //
    // Sort it so the app names will be in alphabetical order.
    //
    Sorting.sort(appMap,new LessString());

    //
    // Establish GUI Characteristics
    //
    setTitle( bundle.getString( "KFWc0098aa" ));
    setStatus(" ");
    setResizable(true);
//  +-----------------------------------------------------------------------+
//  | Hide button 4 when the query result panel is shown.                   |
//  +-----------------------------------------------------------------------+
    if (showQueryResultPanel) getButtonPanel().getButton(4).setVisible(false);
//  +-----------------------------------------------------------------------+
//  | Set up the data pool for the query result source panel                |
//  +-----------------------------------------------------------------------+
    queryDataPool = new PBasedPanelDataPool();
    // Progress events from the panel data pool reach this dialog through the listener and the
    // "PROGRESS_UPD_MDL" entry.
    addPBasedListener( new AvailableMSListsPanelHelper.ProgressListener(this) );
    queryDataPool.putProperty("PROGRESS_UPD_MDL", this );
//  +-----------------------------------------------------------------------+
//  | Center this dialog on the screen                                      |
//  +-----------------------------------------------------------------------+
    Dimension dlgSize = ((Component)getLayoutComponent()).getSize();
    Dimension frmSize = dialog.getToolkit().getScreenSize();
    dialog.setLocation((frmSize.width - dlgSize.width) / 2,
    (frmSize.height - dlgSize.height) / 2);
//  +-----------------------------------------------------------------------+
//  | Initialize the Navigator Tree                                         |
//  | Set the adapter to be a QueryTreeAdapter                              |
//  +-----------------------------------------------------------------------+
    setNavigatorAdapter( new QueryTreeAdapter(this));
    ((TreeAdapter) getNavigatorAdapter()).setPopupEnabled(true);
    //
    PBasedTree pt = new PBasedTree();
    MutablePBased m1 = new PBasedModel(
      ResString.getString("Queries"), ResString.getString("Queries"),
      ResString.getString("Queries"));
    m1.putProperty("-3000", "QUERYSELECT");
    //
    pt.add(m1);
    setNavigatorModel(pt);
    // Shown while the tree loads; level 1 targets the tree area.
    setPleaseWaitPanel(msgBundle.getString("QUERY_PANEL_TREE_LOADING"), 1);
//  +-----------------------------------------------------------------------+
//  | Initialize instance variables                                         |
//  +-----------------------------------------------------------------------+
    panel = contentPane;
    work.exit();
  }//end constructor
//  +-----------------------------------------------------------------------+
  class QueryTreeAdapter extends TreeAdapter implements
  ActionAdapterListener, KfwIds
  {
    private QuerySelectionDialog qsd = null;
    private ToolBarAdapter tba = null;
//  +-----------------------------------------------------------------------+
//  | Constructor                                                           |
//  +-----------------------------------------------------------------------+
    QueryTreeAdapter(QuerySelectionDialog qsd)
    {
      this.qsd = qsd;
      // Tooltips are switched off for the tree component.
      ToolTipManager.sharedInstance().unregisterComponent((JComponent) getComponent());
    }
//  +-----------------------------------------------------------------------+
//  | buildPopup - objectManagement                                         |
//  |                                                                       |
//  | Triggers build up of a popup menu based on the objectType of the      |
//  | selected node.                                                        |
//  +-----------------------------------------------------------------------+
    @Override
    protected void buildPopup(MenuDefinition menu, ActionDispatcher ad,
        AdapterInputEvent input)
    {
        //
        // If the source is a QueryTreeAdapter, pull the cursored and
        // selected objects from it.
        //
        PBased cursoredObject = null;
        // Objects stay null unless the popup came from a QueryTreeAdapter; QueryMngmt then carries
        // nulls to the action builders.
        PBased selectedObject = null;
        Object source = input.getSource();
        if (source instanceof QueryTreeAdapter) {
            cursoredObject = (PBased)((QueryTreeAdapter)source).getCursoredObject();
            selectedObject = (PBased)((QueryTreeAdapter)source).getSelectedObject();
        }
//  +-----------------------------------------------------------------------+
//  | Pass the objects on to the static object management method to build   |
//  | the popup.                                                            |
//  +-----------------------------------------------------------------------+
    ObjectTypeMgr.addObjectActions(getActionContext(), menu, ad,
                                   new QueryMngmt(cursoredObject, selectedObject), false);
    }
//  +-----------------------------------------------------------------------+
//  | showContextMenu                                                       |
//  | Triggered by the mouse right-clicks                                   |
//  +-----------------------------------------------------------------------+
    private void showContextMenu(MouseEvent me)
    {
      // Wraps the mouse event so the normal popup path runs buildPopup.
      Function work =
          unit.entry(entryOf.Public,"showContextMenu(MouseEvent)");
      //
      // Trigger the  display
      //
      popupRequested(new AdapterInputEvent(this,me));
      work.exit();
    }
//  +-----------------------------------------------------------------------+
//  |                           getActionContext                            |
//  +-----------------------------------------------------------------------+
    @Override
    public Hashtable getActionContext()
    {
      Function work =
          unit.entry(entryOf.Public,"getActionContext()");
        // Adds the dialog to the adapter's action context so handlers can call back into it.
        Hashtable ah = super.getActionContext();
        ah.put(QuerySelectionDialog.CONTEXT_DIALOG, QuerySelectionDialog.this);
        return (Hashtable) work.exitFunction(ah);
    }
//  +-----------------------------------------------------------------------+
//  |                           buildToolBar                                |
//  +-----------------------------------------------------------------------+
    @Override
    public ToolBarAdapter buildToolBar()
    {
        Function work =
       unit.entry(entryOf.Public, "buildToolBar()");
        // Called by the tree adapter framework; the returned toolbar is what the dialog shows
        // above the tree.
        tba = new ToolBarAdapter(getAppContext());
        JToolBar jTB = (JToolBar)tba.getComponent();
        jTB.setBorderPainted(true);
//  +-----------------------------------------------------------------------+
//  |Add tools to the tool bar.                                             |
//  +-----------------------------------------------------------------------+
        ImageIcon qCIcon_the;
        qCIcon_the = new ImageIcon(ResImage.getImage("QUERYCREATE"));
        // Create is enabled here; populateQueriesTree enables it again after loading, but only
        // with modify permission.
        createNew =
          new ActionAdapter(this, Action.QUERYCREATE,
        ResString.getString("QUERYCREATE")+"...", qCIcon_the);
        createNew.setEnabled(true);
        tba.addAction(createNew);
        //
        // Create Another Query Button
        //
        ImageIcon qCAIcon_the;
        qCAIcon_the = new ImageIcon(ResImage.getImage("QUERYCREATEANOTHER "));
        createAnother =
          new ActionAdapter(this, Action.QUERYCREATEANOTHER,
        ResString.getString("QUERYCREATEANOTHER ")+"...", qCAIcon_the);
        // Copy and delete start disabled; modelSelected enables them once a query node is selected
        // and the checks pass.
        createAnother.setEnabled(false);
        tba.addAction(createAnother);
        //
        // Delete Query Button
        //
        ImageIcon qDIcon_the;
        qDIcon_the = new ImageIcon(ResImage.getImage("QUERYDELETE"));
        deleteQuery =
          new ActionAdapter(this, Action.QUERYDELETE,
        ResString.getString("QUERYDELETE"), qDIcon_the);
        deleteQuery.setEnabled(false);
        tba.addAction(deleteQuery);
        //
        ((JToolBar)tba.getComponent()).add(Box.createHorizontalGlue());
        JToolBar tb = (JToolBar)tba.getComponent();
        tb.setBorder(BorderFactory.createEmptyBorder(2, 3, 3, 4));
        return (ToolBarAdapter) work.exitFunction(tba);
    }//end buildToolBar
//  +-----------------------------------------------------------------------+
//  |                           mouseClicked                                |
//  +-----------------------------------------------------------------------+
    public void mouseClicked(MouseEvent m) {
        // Only the right button opens the popup; other clicks are left to the tree's own selection
        // handling.
        if (SwingUtilities.isRightMouseButton(m)) {
        showContextMenu(m);
    }
    }//end mouseClicked
//  +-----------------------------------------------------------------------+
//  |                           actionPerformed                             |
//  +-----------------------------------------------------------------------+
    @Override
    public void actionPerformed(ActionAdapterEvent ae)
    {
      Function work =
       unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");
      // The default handling runs first, then the dialog's switch picks the query action by id.
      super.actionPerformed(ae);
      qsd.actionPerformed(ae);
      work.exit();
    }//end actionPerformed()
//  +-----------------------------------------------------------------------+
//  |                           repaintComponent                            |
//  |                                                                       |
//  | Will repaint this tree panel adapter                                  |
//  +-----------------------------------------------------------------------+
    @Override
    public void repaintComponent()
    {
      // Forces a new layout pass before repainting, so newly added or removed nodes are sized
      // correctly.
      Component component = (Component)this.getLayoutComponent();
      if (component != null)
      {
          component.invalidate();
          component.validate();
          component.repaint();
      }
    }//end repaintComponent()
  //
  //
    @Override
    public void cleanup()
    {
        // Besides its own toolbar, it detaches the dialog's pull-size listeners when they were
        // created, then lets the base adapter clean up.
        qsd = null;
        if (tba != null) {
          tba.cleanup();
          tba = null;
        }
        if (pullSizeListener != null) {
          rowSpec.removeActionListener(pullSizeListener);
          allRows.removeActionListener(pullSizeListener);
          dfltRows.removeActionListener(pullSizeListener);
          rowSpec = null;
          allRows = null;
          dfltRows = null;
          pullSizeListener = null;
          queryValueScrubber = null;
          localPullSize.removeKeyListener(pullSizeKeyListener);
          localPullSize = null;
          pullSizeKeyListener = null;
          pullDefault = null;
        }//end if
      super.cleanup();
    }
//  +-----------------------------------------------------------------------+
//  |    Class QueryMngmt                                                   |
//  |                                                                       |
//  | This class is used to define the object passed into the handler       |
//  | objects.                                                              |
//  +-----------------------------------------------------------------------+
    protected class QueryMngmt implements Typed
    {
        /**
         * Typed wrapper whose type "kfw.QueryMngmt" lets ObjectTypeMgr choose the popup actions,
         * carrying the cursored and selected tree objects.
         */
        PBased cursoredObject = null;
        PBased selectedObject = null;
//
        public QueryMngmt(){}
        public QueryMngmt(PBased co, PBased so)
        {
            cursoredObject = co;
            selectedObject = so;
        }
//
        public PBased getCursoredObject(){return cursoredObject;}
        public PBased getSelectedObject(){return selectedObject;}
//
        public String getType(){return "kfw.QueryMngmt";}
    }//end class QueryMngmt
  }// end inner class QueryTreeAdapter
//
//  /**
//   * These Routines are used to manipulate the pull size values in 
//   * the Distribution pane of the Properties Dialog
//   */
    private class PullSizeListener implements ActionListener {
      /**
       * Keeps the pull-size controls consistent with the radio buttons: the count field is enabled
       * only for the specific-rows choice and the default label only for the default choice.
       */
      public PullSizeListener() {}
      //
      public void actionPerformed(ActionEvent e) {
        localPullSize.setEnabled(rowSpec.isSelected());
        pullDefault.setEnabled(dfltRows.isSelected());
        if (rowSpec.isSelected()) {
          // Focus is requested after the pending events are processed, so the click that selected
          // the radio button finishes first.
          SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                  localPullSize.requestFocus();
              }
          });
        }//end if
      }
    }// end inner class PullSizeListener
  //  
    private class PullSizeKeyListener extends KeyAdapter {
      /**
       * Lets only digits and editing or control characters into the pull-size field; anything else
       * beeps and is consumed. Example: '7' is kept, 'a' beeps and is dropped.
       */
      @Override
      public void keyTyped(KeyEvent e) {
        char vChar = e.getKeyChar();
        //
        // Editing keys and control characters are always accepted
        //
        boolean editingKey = false;
        // For key-typed events AWT reports VK_UNDEFINED as the key code, so the control-character
        // test in the default branch is what admits backspace (char 8) and similar keys.
        switch(e.getKeyCode()) {
          case KeyEvent.VK_BACK_SPACE:
          case KeyEvent.VK_CLEAR:
          case KeyEvent.VK_HOME:
          case KeyEvent.VK_LEFT:
          case KeyEvent.VK_RIGHT:
          case KeyEvent.VK_DELETE:
          case KeyEvent.VK_INSERT: {
              editingKey = true;
              break;
          }
          default: {
              if (Character.getType(vChar) == Character.CONTROL) {
                editingKey = true;
              } else {
                editingKey = false;
              }
          }
        }//end switch
        // Digits pass without action; for other characters the editingKey result decides.
        switch (vChar) {
          case '0':
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
          case '7':
          case '8':
          case '9': {
              break;
          }
          default: {
            if (!editingKey) {
              ((JTextField)e.getSource()).getToolkit().beep();
              e.consume();
            } 
          }
        }//end switch
      }//end keyTyped
    }// end class PullSizeKeyListener
//  +-----------------------------------------------------------------------+
//  |                           setQueryStatus                              |
//  +-----------------------------------------------------------------------+
    public void setQueryStatus()
{
  // Chooses one of four status lines. No modify permission gives QUERYNOTPERM_TEXT; otherwise the
  // cached isEditable decides. For a read-only query, -1036A equal to 2 gives QUERYNOTEDIT_TEXT
  // and any other value, or none (-1), gives QUERYREADONLY_TEXT. An editable query gets a blank
  // status.
  Function work =
      unit.entry(entryOf.Private, "setQueryStatus()");
    //
    if (!UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY"))
  {
      setStatus(msgBundle.getString("QUERYNOTPERM_TEXT"));
  }

    else if (!isQueryEditable())
    {
    int qStatus = -1;
    MutablePBased tableRow = null;
    if (queryDefinition != null)
    {
        tableRow = (MutablePBased)queryDefinition.getProperty("-1039");
    }//end if
    if ((tableRow != null) && (tableRow.containsProperty("-1036A")))
    {
        qStatus = ((Integer)tableRow.getProperty("-1036A")).intValue();
    }//end if
    if (qStatus == 2)
    {
        setStatus(msgBundle.getString("QUERYNOTEDIT_TEXT"));
    }// end if
    else
    {
        setStatus(msgBundle.getString("QUERYREADONLY_TEXT"));
    }//end else
    }
    else setStatus(" ");
    work.exit();
}//end
//  +-----------------------------------------------------------------------+
//  |                           mapFormulaToPBasedArray                     |
//  |                                                                       |
//  | This method will iterate through a sequence and wrap any Array object |
//  | into a PBasedArray object.                                            |
//  +-----------------------------------------------------------------------+
    private Sequence mapFormulaToPBasedArray(Sequence nestedSeq)
    {
    // Recursive and depth-first: each element's nested -17007 array is converted before the
    // enclosing array is wrapped, so every level ends up as a PBasedArray. Every element must be a
    // MutablePBased or the cast fails.
    MutablePBased obj = null;
    for (Enumeration e = nestedSeq.elements();(e !=null) && e.hasMoreElements();)
    {
        obj = (MutablePBased)e.nextElement();
        Sequence temp = ((Sequence)obj.getProperty("-17007"));
        if ((temp != null) && (temp instanceof Array))
      {
      obj.putProperty("-17007", mapFormulaToPBasedArray(temp));
      }//end if
    }//end for
    // Sequences that are already not plain Arrays are returned as they are.
    if (nestedSeq instanceof Array) nestedSeq = new PBasedArray((Array)nestedSeq);
    return nestedSeq;
    }//end mapFormulaToPBasedArray
//  +-----------------------------------------------------------------------+
//  |                           createAnotherQuery                          |
//  |                                                                       |
//  | This will create another copy of the query that is already selected   |
//  | in the navigator pane.  The user will be prompted for a name for the  |
//  | query.                                                                |
//  +-----------------------------------------------------------------------+
    public void createAnotherQuery()
    {
        // Copies the selected query's definition under a new name, creates it on the server and
        // adds it next to the original in the tree.
        Function work =
      unit.entry(entryOf.Private, "createAnotherQuery()");
//  +---------------------+
//  |Prompt for the name  |
//  +---------------------+
    String name = null;
    boolean retry = true;
    // Cancel returns null, which fails validation but does not set retry, so the loop ends and the
    // method returns. A non-null invalid name shows an error and asks again. Example: an empty
    // string or a 65-character name repeats the prompt.
    while (retry)
    {
    name = JOptionPane.showInputDialog(null,
      bundle.getString("KFWf003"),
      bundle.getString("KFWc0097"), JOptionPane.QUESTION_MESSAGE);
    retry = false;
      //
      //Validate name to verify it is acceptable
      //
    if (!validateQueryName(name))
    {
      //
      if (name != null)
      {
      JOptionPane.showMessageDialog(null,
        msgBundle.getString("SITNAME_ERROR_TEXT"),
        bundle.getString("KFWa0001"),
        JOptionPane.ERROR_MESSAGE);
      retry = true;
      }//end if
        }//end if
    }//end while
    //
    // Has cancel been selected?
    //
    if (name == null)
    {
        work.exit();
        return;
    }//end if
    // Placeholder model; it is kept only if cloneDeep throws, otherwise the clone replaces it.
    PBasedModel copyOfQuery = new PBasedModel(name, ResString.getString("Queries"), name);
    //
    // Clone the querydefinition across to a new query and modify etc.
    //
    try
    {
    // -17054 is removed from queryDefinition itself before cloning, so neither the copy nor the
    // shown definition keeps it.
    queryDefinition.removeProperty("-17054");
      copyOfQuery = (PBasedModel)queryDefinition.cloneDeep();
    }catch(Exception e){
    if (work.isTracing(classOf.Error))
    {
        work.print("EXCEPTION: --> Error cloning selectedQuery: "+e.toString());
    }//end if
    }//end try/catch
    //
    // Set up new information for the cloned query.
    //
    copyOfQuery.putProperty("-1022", name);
    copyOfQuery.putProperty("-3000", "Query");
    MutablePBased tableRow = (MutablePBased)copyOfQuery.getProperty("-1039");
//  +-----------------------------------------------------------------------+
//  | If the tableRow is not null clean up the property elements.           |
//  +-----------------------------------------------------------------------+
    if (tableRow != null)
    {
        // Defaults are status 0 and editable true when the keys are missing.
        int qStatus = ((Integer)tableRow.getProperty("-1036A", new Integer(0))).intValue();
        Boolean q_edit = (Boolean)tableRow.getProperty("-1036", new Boolean(true));
      //
      // QStatus is only valid on creation and removed...
      //
      if (!q_edit.booleanValue())
      {
        if (qStatus != 2)
        {
          copyOfQuery.removeProperty("-1036");
          tableRow.removeProperty("-1036");
          tableRow.removeProperty("-1036A");
        }//end if
      }//end if
      else
      {
        tableRow.removeProperty("-1036A");
      }//end else
    //
      Sequence formula = (Sequence)tableRow.getProperty("-17007");
    if (formula != null)
    {
        tableRow.putProperty("-17007", mapFormulaToPBasedArray(formula));
    }//end if
    Array columns = (Array)tableRow.getProperty("-17025");
    if (columns != null)
    {
        tableRow.putProperty("-17025", new PBasedArray(columns));
    }//end if
    // Status "P" is set on the copy; isAllowedForDeletion treats "D" as deleted.
    tableRow.putProperty("-2026", "P");
    }//end if
    copyOfQuery.putProperty("-1039", tableRow);
//  +-----------------------------------------------------------------------+
//  | Create the query definition on the server                             |
//  +-----------------------------------------------------------------------+
    createQueryDefinition( (String)
    copyOfQuery.getProperty("-1022"),
      copyOfQuery);
//  +-----------------------------------------------------------------------+
//  |Treecode                                                              |
//  +-----------------------------------------------------------------------+
    TreeAdapter navAdapter = (TreeAdapter)getNavigatorAdapter();
    PBasedTree dmodel = (PBasedTree)getNavigatorModel();
    // The copy becomes a sibling of the selected query; selecting it fires modelSelected, which
    // loads its definition by the new id.
    dmodel.addEdge(dmodel.getParentNode(selectedQuery),copyOfQuery,null);
    setNavigatorModel(dmodel);
    navAdapter.selectObject(copyOfQuery, true);
    work.exit();
    }//end createAnotherQuery()
//  +-----------------------------------------------------------------------+
//  |                           createQuery                                 |
//  |                                                                       |
//  | This will start the process of creating a new query after the user    |
//  | selects the button                                                    |
//  +-----------------------------------------------------------------------+
    public void createQuery()
    {
        // Runs CreateQueryDialog to fill newQuery, then builds the -1039 row for either a grid
        // query or a custom SQL query and places the new, not yet saved, node in the tree. Saving
        // happens later through editApply.
        Function work =
       unit.entry(entryOf.Private, "createQuery()");
    try{
        newQuery = new PBasedModel();
//  +---------------------------------------------------------------------+
//  |                       Display the CreateQueryDialog                 |
//  +---------------------------------------------------------------------+
    String name = null;
    boolean retry = true;
    // Same validation loop as createAnotherQuery, but the name is read back from newQuery's -1022
    // after the dialog closes; null means the dialog was cancelled.
    while (retry)
    {
      new CreateQueryDialog(
        WindowAdapter.getFrame((Container)panel),
        newQuery, selectedNode,
        bundle.getString("KFWc0093")).run();
      name = (String)newQuery.getProperty("-1022");
    retry = false;
      //
      //Validate name to verify it is acceptable
      //
    if (!validateQueryName(name))
    {
      //
      if (name != null)
      {
      JOptionPane.showMessageDialog(null,
        msgBundle.getString("SITNAME_ERROR_TEXT"),
        bundle.getString("KFWa0001"), JOptionPane.ERROR_MESSAGE);
      retry = true;
      }//end if
        }//end if
    }//end while
    //
    if (name == null)
    {
        work.exit();
        return;
    }//end if
    //
    // Standard query or native SQL query?
    //
    Boolean newStyle = (Boolean)newQuery.getProperty("-2505", new Boolean(false));
    if (!newStyle.booleanValue())
    {
        // An empty id marks the query as unsaved. modelSelected uses a blank id to choose the
        // affinity branch for unsaved queries, and saveQuery chooses a create request over an
        // update.
        newQuery.putProperty("-1020", "");
        newQuery.putProperty("-3000", "Query");
        newQuery.putProperty("-1040", FW_Utility.ctTimeStampFromDate(new Date()));
        newQuery.putProperty("-1041", UserManager.getCurrentUser().getUserId());
    //
    //Get property element value and set them in the table row object
    // to avoid conflict when using property with property element.
    //
        PropertySet tableRow = new PropertySet();
        tableRow.putProperty("-1023", newQuery.getProperty("-1023"));
        tableRow.putProperty("-17007", new PBasedArray());
        tableRow.putProperty("-2026", "P");
        PropertySet colsEntry = new PropertySet();
        colsEntry.putProperty("-1021A", "kfw.TableRow");
        tableRow.putProperty("-2022", colsEntry);
    //
    newQuery.putProperty("-1039", tableRow);
//  +-----------------------------------------------------------------------+
//  |Treecode                                                              |
//  +-----------------------------------------------------------------------+
    TreeAdapter navAdapter = (TreeAdapter)getNavigatorAdapter();
    PBasedTree dmodel = (PBasedTree)getNavigatorModel();
    //
    // Navigator entry for the query group
    //
    PBasedModel queryGroup =
      new PBasedModel();
    queryGroup.putProperty("-1022", bundle.getString("KFWc0098e"));
    queryGroup.putProperty("-3000", "-16002");
    //
    // Find the agent node the new query belongs to
    //
    PBased agentNode = null;
    // Takes the last tree node of type AGENT whose -1020 equals the new query's -1032; with no
    // match agentNode stays null.
    for (Enumeration enn = dmodel.elements();
        (enn != null) && enn.hasMoreElements();)
    {
          PBased qxNode = (PBased) enn.nextElement();
        String nodeType = (String) qxNode.getProperty("-1021");
        if (nodeType != null && nodeType.equals("AGENT")
            && qxNode.getProperty("-1020").equals(newQuery.getProperty("-1032")))
        {
            agentNode = qxNode;
        }//end if
    }//end for
    //
    dmodel.addEdge(agentNode, newQuery, null);
    //
    // Set the new model up in the Navigator tree
    //
    setNavigatorModel(dmodel);
    // Selecting the node fires modelSelected, which falls back to newQuery because the server has
    // no definition for a blank id.
    navAdapter.selectObject(newQuery, true);
        }//end if
    //
    // Was a native SQL type query created?
    //
    else
    {
        newQuery.putProperty("-1020", "");
        newQuery.putProperty("-3000", "Query");
        newQuery.putProperty("-1040", FW_Utility.ctTimeStampFromDate(new Date()));
        newQuery.putProperty("-1041", UserManager.getCurrentUser().getUserId());
    //
    //Get property element value and set them in the table row object
    // to avoid conflict when using property with property element.
    //
        PropertySet tableRow = new PropertySet();
        // The custom SQL row carries the -2505 flag and an empty -2506 text instead of a formula.
        tableRow.putProperty("-2505", newQuery.getProperty("-2505"));
        tableRow.putProperty("-1023", newQuery.getProperty("-1023"));
        tableRow.putProperty("-2506", "");
        tableRow.putProperty("-2026", "P");
        PropertySet colsEntry = new PropertySet();
        colsEntry.putProperty("-1021A", "kfw.TableRow");
        tableRow.putProperty("-2022", colsEntry);
    //
    newQuery.putProperty("-1039", tableRow);
//  +-----------------------------------------------------------------------+
//  |Treecode                                                              |
//  +-----------------------------------------------------------------------+
    TreeAdapter navAdapter = (TreeAdapter)getNavigatorAdapter();
    PBasedTree dmodel = (PBasedTree)getNavigatorModel();
    //
    // Navigator entry for the query group
    //
    PBasedModel queryGroup =
      new PBasedModel();
    queryGroup.putProperty("-1022", bundle.getString("KFWc0098e"));
    queryGroup.putProperty("-3000", "-16002");
    //
    // Find the agent node and an existing query group below it
    //
    PBased agentNode = null;
    // refNode is the last node whose -1020 contains the default group label and whose parent's
    // -1020 equals the query's -1032, so an existing default group under the right application is
    // reused.
    PBased refNode = null;
    for (Enumeration enn = dmodel.elements();
        (enn != null) && enn.hasMoreElements();)
    {
          PBased qxNode = (PBased) enn.nextElement();
        String nodeType = (String) qxNode.getProperty("-1021");
        if (nodeType != null && nodeType.equals("AGENT")
            && qxNode.getProperty("-1020").equals(newQuery.getProperty("-1032")))
        {
            agentNode = qxNode;
        }//end if
        if (((String) qxNode.getProperty("-1020")).indexOf(bundle.getString("KFWc0098e")) > -1
            && ((PBased) dmodel.getParentNode(qxNode)).getProperty("-1020")
                .equals(newQuery.getProperty("-1032")))
        {
            refNode = qxNode;
        }//end if
    }//end for
    //
    if (refNode != null)
    {
        dmodel.addEdge(refNode, newQuery, null);
    }//end if
    else
    {
        if (agentNode != null)
        {
            dmodel.addEdge(agentNode, queryGroup, null);
        }//end if
        if (queryGroup != null)
        {
            dmodel.addEdge(queryGroup, newQuery, null);
        }//end if
    }//end else
    //
    // Set the new model up in the Navigator tree
    //
    setNavigatorModel(dmodel);
    navAdapter.selectObject(newQuery, true);
    }//end else
  }catch(Exception e){
    if (work.isTracing(classOf.Error))
    {
        work.print("EXCEPTION: Creating new query failed: "+e.toString());
    }//end if
  }//end try/catch
  work.exit();
  }//end createQuery()
//  +-----------------------------------------------------------------------+
//  |                           deleteQuery                                 |
//  |                                                                       |
//  | This will delete the selected query.                                  |
//  +-----------------------------------------------------------------------+
    public void deleteQuery()
  {
    // Asks for confirmation, removes the selected query on the server, then removes its node and
    // selects the parent.
    Function work =
       unit.entry(entryOf.Public, "deleteQuery()");
    //
    // Make sure user really wants to delete this query.
    //
    int result =
        JOptionPane.showConfirmDialog(WindowAdapter.getFrame((Container)panel),
    msgBundle.getString("PANEL_DELETE_QUERY_TEXT"),
    bundle.getString("KFWc0094"),
    JOptionPane.YES_NO_OPTION);
    if (result == JOptionPane.YES_OPTION) {
        //
        PBasedTree navTree = (PBasedTree) getNavigatorModel();
            TreeAdapter navAdapter = (TreeAdapter) getNavigatorAdapter();
            // The parent is looked up before removal, because the node leaves the tree once
            // removed.
            PBasedModel parentOfSelectedQuery = (PBasedModel) navTree.
                getParentNode(selectedQuery);
      //
        PBasedRequest removeRequest = null;
        String queryId = selectedQuery.getProperty("-1020").toString();
    try {
      // Request operation 2 against -1039 keyed by the query id.
      removeRequest = RequestFactory.makeRequest("REPORT", 2, "-1039", queryId);
      removeRequest.execute();
        // The status line names the removed query through its -1022 value.
        setStatus(
        FixMessageFormat.format(msgBundle.getString("QUERYDELETED_TEXT"),
                new String[] {
                selectedQuery.getProperty("-1022").toString()}));
        }
      catch (RequestException req) {
          //
        // Handle request exceptions
        //
        if (work.isTracing(classOf.Error))
        {
          work.print("Request Exception: Remove Query failed, " + req.toString());
        }//end if
        // A request error is shown in a dialog and the tree is left unchanged; other errors become
        // FailedOperationException for the caller. Both paths release the request first.
        if (removeRequest != null)
        {
          removeRequest.cleanup();
        }//end if
        JOptionPane.showMessageDialog(WindowAdapter.getFrame((Container)panel),
          req.getMessage(), bundle.getString("KFWc0094"), JOptionPane.ERROR_MESSAGE);
        work.exit();
        return;
      }//end catch
      catch (Exception e) {
          if (work.isTracing(classOf.Error))
        {
          work.print("EXCEPTION: Unable to remove a Query: " + e.toString());
        }//end if
      if (removeRequest != null)
      {
        removeRequest.cleanup();
      }//end if
          throw new FailedOperationException();
        }
      if (removeRequest != null)
      {
        removeRequest.cleanup();
      }//end if
        // Remove Query node from the navigator tree
        //
    navTree.removeNode(selectedQuery);
    setNavigatorModel(navTree);
    navAdapter.selectObject(parentOfSelectedQuery, true);
    }//end if
    work.exit();
    }//end method deleteQuery()
//  +-----------------------------------------------------------------------+
//  |                           renderComponent                             |
//  |                                                                       |
//  | Populate the query tree before rendering at the parent level.         |
//  +-----------------------------------------------------------------------+
    @Override
    public void renderComponent()
    {
        // The worker thread for the tree is started before the base class renders, so loading
        // overlaps the first paint.
        Function work =
      unit.entry(entryOf.Public, "renderComponent()");
        populateQueriesTree();
        super.renderComponent();
        work.exit();
    }//end renderComponent()
//  +-----------------------------------------------------------------------+
//  |                           setPagingControls                           |
//  |                                                                       |
//  | Unused in this class.                                                 |
//  +-----------------------------------------------------------------------+
    public void setPagingControls(String pageState, int resultsPerPage){}
//  +-----------------------------------------------------------------------+
//  |                           actionPerformed(ActionAdapterEvent)         |
//  |                                                                       |
//  | Triggered by the tool bar actions.                                    |
//  +-----------------------------------------------------------------------+
    @Override
    public void actionPerformed(ActionAdapterEvent ae)
    {
        // Each button is disabled while its operation runs, including the modal prompts inside it,
        // and enabled again when the operation returns.
        Function work =
       unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");
      switch (ae.getAction())
    {
            //====================== Action.QUERYCREATE ====================
      case Action.QUERYCREATE:
            {
        ((AbstractAction)ae.getSource()).setEnabled(false);
          createQuery();
        ((AbstractAction)ae.getSource()).setEnabled(true);
          break;
          }
            //====================== Action.QUERYCREATEANOTHER =============
      case Action.QUERYCREATEANOTHER:
            {
        ((AbstractAction)ae.getSource()).setEnabled(false);
          createAnotherQuery();
        ((AbstractAction)ae.getSource()).setEnabled(true);
          break;
          }
            //====================== Action.QUERYDELETE ====================
      case Action.QUERYDELETE:
            {
        ((AbstractAction)ae.getSource()).setEnabled(false);
          deleteQuery();
        ((AbstractAction)ae.getSource()).setEnabled(true);
          break;
          }
      default:
          break;
    }//end switch
    //
    work.exit();
    }//end actionPerformed
//  +-----------------------------------------------------------------------+
  /**
  * Populates the tree of queries on the left side of the dialog.
  * The tree is built on a worker thread and finished on the GUI thread.
  */
//  +-----------------------------------------------------------------------+
    public void populateQueriesTree()
    {
    // Shows busy cursors, builds the tree off the event thread with createQueryByAppTree, then
    // installs it on the event thread, expands the application of theModel's affinity and selects
    // theModel's leaf, or the root when no leaf matches.
    Function work =
       unit.entry(entryOf.Public, "populateQuerriesTree()");
    final TreeAdapter ta = (TreeAdapter)getNavigatorAdapter();
    //
    UIFeedbackMgr.setForegroundBusy(panel, true, true, false);
    UIFeedbackMgr.setForegroundBusy(
      (Component)ta.getComponent(), true, true, false);
    //
    // Run the tree build in a worker thread to leave GUI interactive
    //
    new Thread()
    {
      @Override
      public void run()
      {
        Function work2 =
          unit.entry(entryOf.Public, "populateThread.run()");
        try
        {
      // Final so the event-thread Runnable can read it.
      final PBasedTree pbt = createQueryByAppTree();
      
      SwingUtilities.invokeLater(new Runnable(){
        public void run()
        {
          Function work3 =
            unit.entry(entryOf.Public, "QuerySelectionDialog.finishTree.run()");
        try
        {
          //
          // Connect incoming data model to Tree Model
          //
        setNavigatorModel(pbt);
        // Published to the static field that getTreeModel returns.
        treeModel = (PBasedTree)getNavigatorModel();
        TreeAdapter navAdapter = (TreeAdapter)getNavigatorAdapter();
        boolean expanded = false;
        //  
        if (theModel != null)
        {
            //
            // Check to see if a node affinity was evident on selected object
            //
            String cAff =
                (String) theModel.getProperty("-1032");
                if (cAff != null) {
                       Affinity theAff = new Affinity(cAff);
                    findAndExpandAppNode(treeModel,navAdapter,theAff);
                }//end if
                //
                // Get node name and id from the model provided as the
                // default selection.
                //
            String sNodeName = NamedAttributeHelper.getNAME(theModel);
                String sNodeId = (String) theModel.getProperty("-1020");
            // The leaf is looked up by both name (-1022) and id (-1020); a query with either value
            // missing is not preselected.
            if ((sNodeName != null) && (sNodeId != null)) {
                     PropertySet props = new PropertySet();
                props.putProperty("-1022", sNodeName);
                props.putProperty("-1020", sNodeId);
                PBased selItem = treeModel.findFirstLeafNode(props);
                if (selItem != null) {
                    navAdapter.selectObject(selItem, true);
                        expanded = true;
                }//end if
            }//end if
        }//end if
        if (!expanded)
        {
          navAdapter.selectObject(
               ((PBasedTree)getNavigatorModel()).getRootNode(), true);
        }//end if
    }catch(Exception e){
        if (work3.isTracing(classOf.Error))
      {
          work3.print("EXCEPTION: --> Error populating query selection tree updateGUI: "+e.toString());
      }//end if
    }finally{
        // The finally block clears both busy cursors even when installing the tree fails.
        UIFeedbackMgr.setForegroundBusy((Component)ta.getComponent(),
                             false,true,false);
        // Create stays disabled without modify permission.
        if (UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY"))
        {
          createNew.setEnabled(true);
        }//end if
        UIFeedbackMgr.setForegroundBusy(panel, false, true, false);
      }//end try/catch/finally
          }
          }
        );
    }catch(Exception e){
        if (work2.isTracing(classOf.Error))
      {
          work2.print("EXCEPTION: --> Error populating query selection tree: "+e.toString());
      }//end if
    }//end try/catch
          work2.exit();
          }
        }.start();
      work.exit();
      }
//  +-----------------------------------------------------------------------+
//  |                           findAndExpandAppNode                        |
//  +-----------------------------------------------------------------------+
    private void findAndExpandAppNode(PBasedTree tm,TreeAdapter ta, Affinity f)
    {
        // Expands the application node that matches the affinity. An unknown static affinity
        // (application name "???") or a dynamic class is compared with each installed application;
        // otherwise the node is found by name directly.
        Function work =
        unit.entry(entryOf.Private,"findAndExpandAppNode(PBasedTree, TreeAdapter, Affinity)");
        //
    String sysName = f.getApplicationName();
        boolean isExprTarget = false;
        //
        // Unknown static applications and dynamic classes are matched
        // against the installed application list.
        //
    if (f.isStatic())
    {
          if (sysName != null && sysName.equals("???"))
          {
            isExprTarget = true;
          }//end if
    }//end if
    else if (f.isDynamicClass())
    {
        isExprTarget = true;
    }//end if
    if (isExprTarget)
    {
        //
        // Traverse list of applications and check fit against current affinity
        // stop when the first try succeeds
        //
        Enumeration en = AffinityHelper.getInstalledApplicationMap().elements();
        // Walks the installed applications in map order and stops at the first one whose affinity
        // f is a superset of and whose name has a tree node. Example: if B passes the superset
        // test but has no node, the loop goes on to the next entry.
        while(en.hasMoreElements())
        {
            Pair p = (Pair)en.nextElement();
            try
            {
                Affinity task = new Affinity((String)p.second);
        // Affinities with no bits set or every bit set are skipped.
        if (task.allClear() || task.allSet())
        {
          continue;
        }
                if (f.superSetOf(task))
                {
                    sysName = task.getApplicationName();
          if (sysName != null)
          {
                    PropertySet ps = new PropertySet();
                    ps.putProperty("-1022", sysName);
                    PBased tn = (PBased)tm.findFirstNode(ps);
                    //
                    // Check to see if there was a valid product
                    //
                    if (tn != null)
                    {
                        ta.expandObject(tn);
                        break;
                    }//end if
          }//end if
                }
            }catch(Exception af){
                if (work.isTracing(classOf.Detail))
        {
          work.print("Can't not find application Name for <"+p.second+"> affinity");
        }//end if
            }//end try/catch
        }//end while
    }//end if
    else
    {
        // Direct lookup by application name; nothing is expanded when no node has that -1022.
        PropertySet ps = new PropertySet();
        ps.putProperty("-1022", sysName);
        PBased tn = (PBased)tm.findFirstNode(ps);
        //
        // Check to see if there was a valid product
        //
        if (tn != null)
        {
            ta.expandObject(tn);
        }//end if
    }//end else
        work.exit();
    }//end method
//  +-----------------------------------------------------------------------+
//  |                           createAppNode                               |
//  +-----------------------------------------------------------------------+
    private PBasedModel createAppNode(String sAff)
    {
        // Builds an application node keyed by the affinity string, labelled with the application
        // name or "???" when none is known. It returns null for a null or unparsable affinity.
        PBasedModel appNode = null;
        if (sAff != null)
        {
            try
            {
                Affinity ta = new Affinity(sAff);
                String task = ta.getApplicationName();
                if (task != null)
                {
                    appNode = new PBasedModel(sAff, "AGENT",
                        task);
                }//end if
                else
                {
                    appNode = new PBasedModel(sAff, "AGENT",
                        "???");
                }//end else
                appNode.putProperty("-3000", "AGENT");
        // willExpand reads this -1032 value to ask the provider for the application's queries.
        appNode.putProperty("-1032", sAff);
            }catch(Exception e){}
        }//end if
        return appNode;
    }//end createAppNode
//  +-----------------------------------------------------------------------+
//  |                           createQueryByAppTree                        |
//  +-----------------------------------------------------------------------+
    PBasedTree
        createQueryByAppTree()
    {
    // Runs on the worker thread from populateQueriesTree and builds the root plus one collapsed
    // node per allowed static application.
    Function work =
      unit.entry(entryOf.Private,"createQueryByAppTree()");
    //
    // Set up the pbt and initialize the tree list with a pbt
    //
        final PBasedTree pbt = new PBasedTree();
        ((TreeAdapter)getNavigatorAdapter()).addCollapseExpandEventListener(this);
      MutablePBased queryRoot =
      new PBasedModel(
        ResString.getString("Queries"), ResString.getString("Queries"),
        ResString.getString("Queries"));
      queryRoot.putProperty("-3000", "QUERYSELECT");
    pbt.addNode(queryRoot);
    try{
          // qAF comes from ContextGroup.getQueryAppList for the current workspace and the
          // showAllAllowedQueries flag. Only applications whose affinity it is a superset of get a
          // node. Example: with X and Y installed and only X covered, the tree gets just X.
          Affinity qAF = ContextGroup.getQueryAppList(getNavigator().getCurrentWorkspace(), showAllAllowedQueries);
          for (Enumeration enn = appMap.elements(); enn.hasMoreElements();)
      {
        Pair mpair = (Pair)enn.nextElement();
        String mAFF = (String)mpair.second;
          try
          {
              if (qAF.superSetOf(new Affinity(mAFF)))
          {

            // Dynamic class affinities never get an application node of their own.
            if (!Affinity.isDynamicClass(mAFF))
            {
                //
              PBasedModel appNode = createAppNode(mAFF);
                // Children are kept sorted case-insensitively by -1022 through the ignoreCase
                // collator.
                pbt.addEdge(queryRoot, appNode, null,
                            ignoreCase, PBasedGraph.TO_NODE, "-1022");
              //
              // The branch is filled on demand; the dummy node is
              // replaced the first time the node is expanded.
              //
              pbt.addEdge(appNode, TreeAdapter.createDummyNode(), null,
                            ignoreCase, PBasedGraph.TO_NODE, "-1022");
            }//end if
          }//end if
          }
          catch(Exception e)
          {
            if (work.isTracing(classOf.Error))
        {
          work.print("Exception creating application Node: "+mpair);
                    work.print("Exception: " + e);
        }//end if
          }//end try/catch
      }//end for
    }catch(Exception e){
      if (work.isTracing(classOf.Error))
      {
        work.print("Exception getting QueryAppList");
        }//end if
      work.print("Exception: " + e);
    }//end try/catch
//  +-----------------------------------------------------------------------+
//  | return the built pbt instance                                         |
//  +-----------------------------------------------------------------------+
    return (PBasedTree) work.exitFunction(pbt);
    }//end createQueryByAppTree
//
    public void willExpand(CollapseExpandEvent cee) throws ExpandVetoException {
    // On the first expansion of a node whose first child is the dummy node, it replaces the dummy
    // with the queries returned by the provider for that node's -1032. Later expansions find real
    // children and do nothing.
    Function work =
      unit.entry(entryOf.Private, "willExpand(CollapseExpandEvent)");
        Object target = cee.getTarget();
        if (target instanceof TreePath) {
            TreeAdapter ta = (TreeAdapter)cee.getAdapter();
            PBasedTree pbt = (PBasedTree)ta.getModel();
            pbt.getRootNode();
            //
            // Check to see if this node has a dummy node.
            //
            Object elem = ((TreePath)target).getLastPathComponent();
            if (elem instanceof PBased) {
                Object lopri = pbt.childNodeAt(elem, 0);
                if (TreeAdapter.isDummyNode(lopri)) {
                    UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, false);
                    // The dummy is removed before the branch is built so it never sits among the
                    // real children.
                    pbt.removeNode(lopri);
                    String nodeID = (String)((PBased)elem).getProperty("-1032");
                    // Runs synchronously on the expanding thread; the busy cursor covers the
                    // provider call.
                    buildQueryTreeBranch(provider.getQueryDescriptions(nodeID), pbt, (MutablePBased)elem);
                    UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, false);
                }//end if
            }//end if
        }//end if
    work.exit();
    }
//
    public void willCollapse(CollapseExpandEvent cee) {}
    public void hasExpanded(CollapseExpandEvent cee) {}
    public void hasCollapsed(CollapseExpandEvent cee) {}
    public void moreSelected(CollapseExpandEvent cee) {}
    public void pageSelected(CollapseExpandEvent cee) {}
//    
//  +-----------------------------------------------------------------------+
//  |                           modelSelected                               |
//  +-----------------------------------------------------------------------+
    @Override
    public void modelSelected(ModelEvent me)
  {
        // Rebuilds the right-hand panel for the selected node. A query node gets the full editor
        // with its definition loaded from the server; any other node gets the help panel. The new
        // panel then replaces slot 1.
        Function work =
       unit.entry(entryOf.Public, "modelSelected(ModelEvent)");
        selectedNode = me.getModel();
    TreeAdapter ta = (TreeAdapter)getNavigatorAdapter();
    UIFeedbackMgr.setForegroundBusy(
      (Component)ta.getComponent(), true, true, false);
    UIFeedbackMgr.setForegroundBusy(this.panel, true, true, false);
        if (selectedNode != null)
    {
          PanelAdapter temp_panel = null;
          MutablePBased tableRow = null;
          Boolean newStyle = null;
      //
      // A query node carries an affinity and a type other than the agent type
      //
      if (selectedNode.containsProperty("-1032")
        && selectedNode.containsProperty("-1021")
        && !selectedNode.getProperty("-1021").equals("AGENT"))
      {
        // Copy and delete are enabled here by permission, then narrowed further by
        // isAllowedForDeletion and isAllowedForCopying below.
        if (UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY"))
              {
              createAnother.setEnabled(true);
              deleteQuery.setEnabled(true);
              }//end if
        lastSelectedNode = selectedNode;
        //
                // Display provided selection in Properties Dialog
                //
        if (queryDescPanel != null)
        {
            queryDescPanel.cleanup();
        }

              queryDescPanel = new PanelAdapter();
            queryDescPanel.setSplittable(false);

            JPanel compo = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridy = GridBagConstraints.RELATIVE;
            gbc.gridx = 0;
            // Vertical extra space is split 0.2 : 0 : 1.0 between description, last-modified and
            // tabs. Example: 600 extra pixels give 100 to the description and 500 to the tabs.
            gbc.weighty = .2;
            gbc.weightx = 1.0;
            compo.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
                queryDescPanel.addComponent(compo);

            compo.add(createDescriptionArea(), gbc);
            gbc.weighty = 0.0;
              compo.add(createLastModArea(), gbc);

            JPanel bottomHalf = new JPanel(new BorderLayout(0,4));
            gbc.weighty = 1.0;
            compo.add(bottomHalf, gbc);
                //
            tabbedPane = new JTabbedPane();
            bottomHalf.add(tabbedPane, BorderLayout.CENTER);

            //
            // Check whether the selected query is a custom SQL query
            //
            if (selectedNode != null) {
                    // A missing -2505 counts as false, so the grid editor is built.
                    newStyle = (Boolean)selectedNode.getProperty("-2505", new Boolean(false));
            }//end if
            else
            {
                newStyle = null;
            }//end else

            // The custom SQL area creates rawSQL; the specification area creates a new editGrid
            // and gridPane. rawSQL is cleared for grid queries because saveQuery treats a non-null
            // rawSQL as a custom SQL query.
            if ((newStyle != null) && (newStyle.booleanValue()))
            {
                tabbedPane.addTab(ResString.getString("SPECIFICATION"),
                createCustomSQLArea());
              }//end if
              else
              {
                tabbedPane.addTab(ResString.getString("SPECIFICATION"), createSpecificationArea());
                if (rawSQL != null) rawSQL = null; 
              }//end else

              String queryId = "";
              if (selectedNode != null)
              {
                  queryId = selectedNode.getProperty("-1020").toString();
              }//end if
              //
              // Get query definition for the identified query
              //
          try
          {
            // A failed fetch is treated like a missing definition, and both fall back to newQuery,
            // which serves the query just built by createQuery.
            try {
                queryDefinition = QueryPanel.getQuery(compo, queryId, "-1039");
            if (work.isTracing(classOf.Detail))
            {
                work.print("Query Definition retrieved from the server : "
                +queryDefinition);
            }//end if
          }catch(Exception e)
          {
            queryDefinition = null;
          }//end try/catch
          if (queryDefinition == null)
          {
            queryDefinition = newQuery;
          }//end if
            tableRow = (MutablePBased)queryDefinition.getProperty("-1039");
            if (tableRow != null) {
              // Values in the formula are scaled for display without stripping quotes; saveQuery
              // reverses this with unscale and quote stripping before sending.
              Object fo = tableRow.getProperty("-17007");
              if ((fo != null) && (fo instanceof Sequence)) {
                  queryValueScrubber.doScale(true);
                queryValueScrubber.doQuoteStrip(false);
                tableRow.putProperty("-17007",
                    ExpressionHelper.scrubFormula(queryValueScrubber, (Sequence) fo));
                queryDefinition.putProperty("-1039", tableRow);
              }//end if
            }//end if
          // The snapshot is taken after scrubbing, so it compares against the same representation
          // the grid shows.
          setServerProps(queryDefinition);
                //
                // Set up the model properties, and render the columns and rows of
                // the query specification pane.
                //  
          if ((editGrid != null) && (!newStyle.booleanValue()))
          {
              // With no context request, the query affinity is opened to all versions before the
              // grid computes features.
              if (originalRequest == null)
              {
                //
                // Without a request, open the query affinity to all versions
                //
                String qa =
                    (String) queryDefinition.getProperty("-1032");
                if (qa != null)
                {
                    try
                    {
                    Affinity tAff = new Affinity(qa);
                    tAff.setAllVersions();
                    queryDefinition.putProperty("-1032", tAff.toString());
                    }catch(Exception e){}
                }//end if
              }//end if
              else if ((queryId != null) && (queryId.trim().length() == 0))
              {
                //
                // For an unsaved query, use the navigator selection's affinity
                // when it shares target systems with the query.
                //
                String qa =
                    (String) queryDefinition.getProperty("-1032");
                    try
                    {
            String selTarg =
              (String) ((PBased) editGrid.getClientAdapter().getNavigator()
                .getSelectedModel()).getProperty("-1032");
          if (new Affinity(qa).systems().intersectsWith(new Affinity(selTarg).systems()))
          {
              queryDefinition.putProperty("-1032", selTarg);
          }//end if
          }catch(Exception e){}
              }//end if
            // isQueryEditable also refreshes the cached isEditable and may record a FIRST or LAST
            // function under -17032.
            if (UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY") &&
                isQueryEditable(queryDefinition)) {
                  editGrid.setModel(queryDefinition, true);
                } else {
                  editGrid.setModel(queryDefinition, false);
                }//end else
                // Features are calculated before rendering so the grid shows them.
                editGrid.calculateFeatures();
                  String qName =
              NamedAttributeHelper.getNAME(queryDefinition, "-1020");
                  gridPane.setEditingObjectName(qName);
              gridPane.setGridRowHeader(GridCellComposite.NUMBERED_AFTER_FIRST, true);
                editGrid.render();
        }//end if
        // For custom SQL queries the stored -2506 text is shown; without permission or edit rights
        // the text area becomes read-only.
        if (newStyle != null && newStyle.booleanValue()) {
          tableRow = null;
          if (queryDefinition != null) {
            tableRow = (MutablePBased)queryDefinition.getProperty("-1039");
          }//end if
          if (tableRow != null) {
            String sqlText =
              (String) tableRow.getProperty("-2506");
            if (sqlText != null)
            {
                rawSQL.setText(sqlText);
            }//end if
            if (!UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY") ||
                !isQueryEditable(queryDefinition)) rawSQL.setEditable(false);
          }//end if
        }//end if
          }catch(Exception e){
            if (work.isTracing(classOf.Error))
            {
              work.print("EXCEPTION: Failed to retrieve query definition for (" + queryId + ")");
              work.print("EXCEPTION: " + e.toString());
            }//end if
          }//end try/catch
          tableRow = (MutablePBased)queryDefinition.getProperty("-1039");
          // A missing -2018 counts as false.
          Boolean tdcEnabled = (Boolean)tableRow.getProperty("-2018", new Boolean(false));
          String qRef = (String)selectedNode.getProperty("-1032");
          // For the matching affinity, -2018 is forced on with "*HUB" in -2019; that also keeps
          // the distribution tab out below.
          if (qRef.equals(AFF_CMS))
          {
            if (!tdcEnabled.booleanValue())
            {
              tdcEnabled = new Boolean(true);
              if ((queryDefinition != null) && (!newStyle.booleanValue()))
              {
          tableRow.putProperty("-2019", "*HUB");
          tableRow.putProperty("-2018", tdcEnabled);
          queryDefinition.putProperty("-1039", tableRow);
              }//end if
            }//end if
          }//end if
          else if (newStyle == null || !newStyle.booleanValue())
          {
        MutablePBased excdRow = (MutablePBased)queryDefinition.getProperty("-1039");
        String fakeName = (String)excdRow.getProperty("-2019");
        if (fakeName == null || fakeName.length() == 0)
        {
          excdRow.putProperty("-2019", "$THRUNODE$");
          queryDefinition.putProperty("-1039", excdRow);
        }//end if
      }//end else
                //
                // Finally add the Query Distribution panel for default data
                // source queries.
                //
          if (!tdcEnabled.booleanValue() &&
        showQueryResultPanel && 
                isDefaultDataSource(queryDefinition)) {
        //
        // Check the duplicate selection state and make sure the correct
        // data is exhibited.
        //
        if (currentRequest != null)
        {
          // The -1043 list belongs to the query named in -2003. For another query it is removed so
          // that query's list is not shown; for the same query it is restored from originalRequest
          // when that holds a String[].
          if (!queryId.equals(
            (String)currentRequest.getProperty("-2003")))
          {
            currentRequest.removeConstraint("-1043");
          }//end if
          else
          {
            Object qs = originalRequest.getConstraint("-1043");
            if (qs instanceof String[])
            {
              currentRequest.putConstraint("-1043", qs);
            }//end if
          }//end else
        }//end if
          queryResultsSourceArea=createQueryResultsSourceArea();
          tabbedPane.addTab(bundle.getString("KFWc0091"), queryResultsSourceArea);
              }//end if
    // Registered after the tabs are added, because adding the first tab changes the selection and
    // would otherwise run stateChanged mid-build.
    tabbedPane.addChangeListener(this);

          // Fills the data source label of the description area from queryDefinition.
          updateDatasourceLabel();
          String shortDesc =
        NamedAttributeHelper.getDESCRIPTION(selectedNode, "");
            queryDesc.setText(shortDesc);
          //
          // The listener is created after the setText above so that setting
          // the text is not taken as a user edit.
          //
          descriptionTouched = false;
          descriptionListener = new DescriptionKeyListener();
          queryDesc.addKeyListener(descriptionListener);
          //
                // Check if the user has permission to change the definition
                //
                if (UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY") &&
                    isQueryEditable(queryDefinition)) {
            queryDesc.setEditable(true);
                } else
            {
                  queryDesc.setEditable(false);
                }//end else

          // These checks can only turn buttons off; they never enable one that was disabled for
          // lack of permission.
          if (!isAllowedForDeletion())
          {
            deleteQuery.setEnabled(false);
          }//end if
          if (!isAllowedForCopying())
          {
            createAnother.setEnabled(false);
          }//end if

                //
                // Button row for adding attributes and advanced options
                //
                JPanel spacePanel = new JPanel();
                spacePanel.setLayout(new BoxLayout(spacePanel, BoxLayout.X_AXIS));
                spacePanel.setBorder(BorderFactory.createEmptyBorder(2, 3, 3, 4));
          // New buttons are built for every selection, so each rebuild attaches exactly one
          // listener to each.
          addAttr = new JButton(ResString.getString("ADDATTR"));
          advanced = new JButton(ResString.getString("ADVANCED"));
                //
            // If the users permissions do not allow modifications... then these
            // controls should not be available...
                //
        if (UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY") &&
          (!newStyle.booleanValue())
          && isQueryEditable(queryDefinition)) {
                  addAttr.setEnabled(true);
                  advanced.setEnabled(true);
                } else {
                  addAttr.setEnabled(false);
                  advanced.setEnabled(false);
                }//end else
        // Button 4 follows the same permission and edit rule as the description.
        if (UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY") &&
            isQueryEditable(queryDefinition)) {
            getButtonPanel().setEnabled(4, true);
            } else {
            getButtonPanel().setEnabled(4, false);
            }//end else
      spacePanel.add(Box.createHorizontalGlue());
          spacePanel.add(addAttr);
          spacePanel.add(Box.createHorizontalStrut(6));
          spacePanel.add(advanced);
          spacePanel.add(Box.createVerticalGlue());
          // The attribute buttons are shown only for grid queries.
          if (!newStyle.booleanValue())
          {
            bottomHalf.add(spacePanel, BorderLayout.SOUTH);
          }//end if
                //
                // Apply Action Listeners for Add Attributes and Advanced Buttons
                //
                addAttr.addActionListener(new ActionListener()
                {
                   public void actionPerformed(ActionEvent e)
                    {
                        addAttribute();
                    }
                });
                advanced.addActionListener(new ActionListener()
                {
                   public void actionPerformed(ActionEvent e)
                    {
                        advancedOptions();
                    }
                });

          // Uses the isEditable value just refreshed by isQueryEditable above.
          setQueryStatus();
          // Three rows of preferred height become the minimum size, so the description never
          // collapses below that.
          queryDesc.setRows(3);
        Dimension qDDim = queryDesc.getPreferredScrollableViewportSize();
              queryDesc.setMinimumSize(qDDim);
              queryDesc.setSize(qDDim);
                lastModUser.setText(
              (String) selectedNode.getProperty("-1041", ""));

                // An empty timestamp leaves the label blank; a value that cannot be parsed is
                // shown unchanged, and the error is traced.
                String ctDate =
                    ((String) selectedNode.getProperty("-1040", "")).trim();
                if (ctDate.length() > 0) {
                  StringBuffer sb = new StringBuffer();
                  try {
                    Date date = FW_Utility.calendarFromCTTimeStamp(ctDate, false).
                      getTime();
                    sb.append(FW_Utility.dFormatDOW.format(date));
                    ctDate = sb.toString();
                  } catch (Exception e) {
                      if (work.isTracing(classOf.Error))
                {
                      work.print("EXCEPTION: --> Error reformatting last modification date/time: "+ctDate);
                      work.print("EXCEPTION: --> "+e.toString());
                    }//end if
                  }//end try/catch
                }//end if
                lastModDate.setText(ctDate);
                //
                // Snap the query definition into the edit grid model
                //
                PBasedModel model = queryDefinition;
                if (editGrid != null) {
                    PBasedModel emodel = editGrid.getModel();
                    if ((emodel != null) && (model != null)) {
              emodel.putProperty("-1001", model);
                    }//end if
                }//end if
          // Recorded last, after the editor is built; editApply saves only while it is set.
          selectedQuery = (PBasedModel)selectedNode;
          temp_panel = queryDescPanel;
                queryHelperPanel = null;
      }//end if
      //
      // This else covers the root node and the agent node in the navigator
      // tree.
      else
      {
        createAnother.setEnabled(false);
        deleteQuery.setEnabled(false);
        getButtonPanel().setEnabled(4, false);
        queryHelperPanel = createHelperPanel(ResString.getString("QUERYHELPER"),
                    HelpManager.idToURL("kfw.dialog.selectquery"));
                // Cleared so editApply does nothing for a non-query selection.
                selectedQuery = null;
        temp_panel = queryHelperPanel;
      }//end else
      // The old adapter in slot 1 is removed before the new one is set, then the whole dialog is
      // laid out again.
      removePresentationAdapter(getPresentationAdapter(1));
      setPresentationAdapter(temp_panel, 1);
            ((JComponent)temp_panel.getLayoutComponent()).setMinimumSize(minimumDim);
        layout(true);
    }//end if
      UIFeedbackMgr.setForegroundBusy((Component)ta.getComponent(), false, true, false);
    UIFeedbackMgr.setForegroundBusy(this.panel, false, true, false);
    work.exit();
  }//end modelSelected
//  +-----------------------------------------------------------------------+
//  |                           prepDistribution                            |
//  +-----------------------------------------------------------------------+
    private void prepDistribution()
  {
        // Loads the distribution panel in implicit or explicit mode from the current request's
        // -1043 list. The cached implicit nodes are discarded so the next implicit load fetches
        // fresh ones.
        Function work =
       unit.entry(entryOf.Public, "prepDistribution()");
        if (queryDistributionPanel != null)
    {
          Array assigned = getCurrentAssignedList();
                if( heldImplicitNodes != null)
          {
            heldImplicitNodes.clear();
          heldImplicitNodes = null;
        }//end if
      // Implicit when there is no list or the list is exactly "*IMPLICIT". Example: ["*IMPLICIT"]
      // is implicit; ["SYS1","SYS2"] is explicit.
      boolean implicit = (assigned == null ||
              (assigned.size() == 1 &&
                assigned.front().equals("*IMPLICIT")));
          if (work.isTracing(classOf.Detail))
          {
            work.print("implicit = "+Boolean.toString(implicit));
          }//end if
          if (implicit) {
            implicitSelectionMode();
                } else {
                explicitSelectionMode(assigned);
                }//end else
        }//end if
    work.exit();
  }//end prepDistribution()
//  +-----------------------------------------------------------------------+
//  |                           stateChanged                                |
//  +-----------------------------------------------------------------------+
    public void stateChanged(ChangeEvent ce)
    {
      // The local theModel holds the grid's model and hides the field of the same name.
      PBasedModel theModel = null;
      if (editGrid != null)
      {
        theModel = editGrid.getModel();
      }//end if
      // Entering the distribution tab hides the grid buttons, recalculates features, stamps the
      // grid affinity into the grid model and loads the panel on the first visit only.
      if (tabbedPane.getSelectedComponent() == queryResultsSourceArea) 
      {
        addAttr.setVisible(false);
        advanced.setVisible(false);
        if (editGrid != null)
        {
          editGrid.calculateFeatures();
        }//end if
        //
        Affinity MSLAff = getModelAff();
        if (MSLAff != null && theModel != null )
        {
            theModel.putProperty("-1032", MSLAff.toString());
        }//end if
        //
        if (!queryDistributionPanelIsActive)
        {
          // Only the first visit loads the panel, so choices made on it survive later tab
          // switches.
          prepDistribution();
          queryDistributionPanelIsActive = true;
        }//end if
      }//end if
      else 
      {
        // Leaving the distribution tab reads the panel back. When the user rather than the system
        // chooses, the grid model's affinity is recomputed from the assigned list.
        addAttr.setVisible(true);
        advanced.setVisible(true);
        //
        // Grab the data from the distribution panel
        //
        if (queryDistributionPanel != null)
        {
           queryDistributionPanel.getData();
           Boolean systemDecides = (Boolean)queryDataPool.getCurrentValue("SYSTEM_DECIDES");
           if (systemDecides != null && !systemDecides.booleanValue())
           {
                Array al = (Array)queryDataPool.getCurrentValue("ASSIGNED_LIST");
                if (al != null)
                {
                    if (theModel != null)
                    {
                        String rvqAffStr = (String)theModel.getProperty("-1032");
                            if (rvqAffStr != null)
                        {
                                try
                                {
                                            // A failed distribution calculation keeps the previous
                                            // affinity.
                                            theModel.putProperty("-1032",
                                              SituationHelper.CalculateDistributionAffinity(rvqAffStr,
                                                al, true, false).toString());
                                }catch(Exception e)
                        {}
                        }//end if
                    }//end if
                }//end if
            }//end if
        }//end if
      }//end else
    }//end stateChanged()
//
    private void calculateVersionsAndFeatures()
  {
        //
    Function work =
      unit.entry(entryOf.Public,"calculateVersionsAndFeatures");
    //
    Affinity qa = null;
    PBasedModel qThing = editGrid.getModel();
        //
    if (editGrid != null)
    {
      //
      // Update the working model state in cell editor state
      //
      editGrid.stopCellEditing();
      qa = editGrid.calculateFeatures();
    }//end if
    if (qa != null)
    {
      qThing.putProperty("-17054", qa);
    }//end if
    else
    {
      qThing.removeProperty("-17054");
    }//end else
    //
    work.exit();
    }
//  +-----------------------------------------------------------------------+
//  |                           addAttribute                                |
//  +-----------------------------------------------------------------------+
    private void addAttribute()
    {
    // The button is disabled while a column is inserted; any cell edit in progress is committed
    // first so it is not lost by the insert.
    addAttr.setEnabled(false);
    gridPane.reset();
    //
    // Insert a new attribute column into the edit grid
    //
    editGrid.stopCellEditing();
    // The in-progress flag brackets the insert so the grid can tell an added attribute from other
    // column changes.
    editGrid.addAttInProgress(true);
      editGrid.insertTableCol(false);
    editGrid.addAttInProgress(false);
      addAttr.setEnabled(true);
    }//end addAttribute()
//  +-----------------------------------------------------------------------+
//  |                           advancedOptions                             |
//  |                                                                       |
//  | This method will invoke the Advanced Options dialog box.              |
//  +-----------------------------------------------------------------------+
    private void advancedOptions()
    {
        // Before opening the advanced options dialog, fills in values the dialog relies on when
        // -1028 is unset: -16002 is built from the first attribute whose affinity has the query's
        // systems, and for the default data source the table's default parameters are written into
        // -17025.
        Function work =
       unit.entry(entryOf.Private, "advancedOptions()");
        try{
            if (queryDefinition.getProperty("-1028") == null)
            {
              Vector attrs = editGrid.getAttributes();
        String refID = (String)queryDefinition.getProperty("-1032");
                String sitName = 
                  (String) getAttributeProperty("-16030",
            attrs, refID);
                String query = 
                  (String) getAttributeProperty("-16002",
            attrs, refID);
                //
                // Create necessary node array for the name.
                //
                Array tableRowVector = new Array();
          // With a -16030 value the name is qualified. Example: "abc" and "TBL" give "ABC.TBL";
          // without one it is just "TBL".
          if ((sitName != null) && (sitName.length() > 0))
          {
            tableRowVector.add(sitName.toUpperCase()+"."+query);
          }//end if
          else
          {
            tableRowVector.add(query);
          }//end else
          MutablePBased tableRowModel =
                      (MutablePBased)queryDefinition.getProperty("-1039");
        if ((tableRowVector != null) && (tableRowModel != null)) 
        {
                    tableRowModel.putProperty("-16002", tableRowVector);
        }//end if
        if (isDefaultDataSource(queryDefinition))
        {
          String sName = (String)tableRowVector.at(0);
          if (sName == null)
          {
            sName = query;
          }//end if
          Array qParms = getDefaultParmaConstraint(sName);
          if (qParms != null)
          {
            tableRowModel.putProperty("-17025", qParms);
          }//end if
        }//end if
          queryDefinition.putProperty("-1039", tableRowModel);
      }//end if
      // -1028 defaults to the upper-cased -16030 value of the first matching attribute.
      if (queryDefinition.getProperty("-1028") == null)
      {
        String newVal = (String)getAttributeProperty(
          "-16030", editGrid.getAttributes(),
                    (String)queryDefinition.getProperty("-1032"));
            if (newVal != null) queryDefinition.putProperty(
                "-1028", newVal.toUpperCase());
      }//end if
            // Modal; the dialog edits queryDefinition directly.
            new AdvancedQueryOptionsDialog(
              WindowAdapter.getFrame((Container)panel),
                queryDefinition,
                bundle.getString("KFWc0098k")).run();
        }catch(Exception e){
            if (work.isTracing(classOf.Error))
      {
          work.print("EXCEPTION: Launching Advanced Options Dialog failed: "+e.toString());
      }//end if
        }//end try/catch
    work.exit();
    }//end advancedOptions()
//  +-----------------------------------------------------------------------+
//  |                           getTreeModel                                |
//  |                                                                       |
//  | This will return the tree model to the requestor.                     |
//  +-----------------------------------------------------------------------+
    public static PBasedTree getTreeModel()
    {
      // Returns the tree last installed by any instance, or null after cleanup.
      return treeModel;
    }//end
//  +-----------------------------------------------------------------------+
//  |                           isQueryEditable                             |
//  |                                                                       |
//  | This will let the caller know if the query is editable or not         |
//  +-----------------------------------------------------------------------+
    public boolean isQueryEditable(PBasedModel defn)
    {
  //
  Function work =
      unit.entry(entryOf.Private,"isQueryEditable(PBasedModel)");
  // Decides editability and caches it in isEditable. A false -1036 flag ends early; a formula that
  // cannot be edited makes the query read-only; a formula using FIRST or LAST has its function
  // text stored under -17032 if not already there. Non-default data sources are editable only for
  // custom SQL queries.
  MutablePBased tmodel = (MutablePBased)defn.getProperty("-1039");
  if (tmodel.containsProperty("-1036")) {
      isEditable = ((Boolean)tmodel.getProperty("-1036")).booleanValue();
  }
  else {
    isEditable = true;
  }

  if (!isEditable) {
        return work.exitFunction(isEditable);
      }//end else
          Object preOp =
            tmodel.getProperty("-17007");
          if ((preOp != null) && (preOp instanceof Sequence))
          {
        ExpressionDefinition ed =
          ExpressionHelper.decomposeFormula((Sequence)preOp, false);
        if (!ed.isEditable())
        {
          isEditable = false;
        }//end if
        // The stored -17032 text is what saveQuery folds back into the formula with
        // addFunctionToFormula.
        if ((ed != null && ed.toString().indexOf("LAST(") > -1) || 
            (ed.toString().indexOf("FIRST(") > -1)){
          if (!tmodel.containsProperty("-17032")) {
                    tmodel.putProperty("-17032", extractFirstLastFunction((Sequence)preOp));
                }
        }
          }//end if
        //
        // Queries of a non-default data source are only editable when
        // they are custom SQL queries.
        //
        if (!isDefaultDataSource(defn)) {
            // A missing -2505 counts as false, so a non-default grid query becomes read-only.
            Boolean newStyle = (Boolean)defn.getProperty("-2505", new Boolean(false));
            if ((newStyle != null) && !newStyle.booleanValue()) {
                isEditable = false;
            }
        }
      return work.exitFunction(isEditable);
    }//end isQueryEditable()
//  +-----------------------------------------------------------------------+
//  |                           extractFirstLastFunction                    |
//  |                                                                       |
//  | This takes in a formulaNode and returns the function text of an       |
//  | operand using the FIRST or LAST function.                             |
//  +-----------------------------------------------------------------------+
    public static String extractFirstLastFunction(Sequence formulaNode)
    {
  // Walks the formula tree depth-first. A leaf's -17017 text counts when it contains "LAST(" or
  // "FIRST(", and later matches overwrite earlier ones. Example: leaves "FIRST(a)" then "LAST(b)"
  // return "LAST(b)"; with no match it returns null.
  Function work =
      unit.entry(entryOf.Private,"extractFirstLastFunction (Sequence) ");
  String result = null;
  Sequence nestedSeq = null;
  for (Enumeration seqs = formulaNode.elements();
    (seqs != null) && seqs.hasMoreElements();)
  {
    MutablePBased sample = (MutablePBased)seqs.nextElement();
    nestedSeq = (Sequence)sample.getProperty("-17007");
    if (nestedSeq != null)
    {
        String nestedResult = extractFirstLastFunction(nestedSeq);
        if (nestedResult != null)
        {
            result = nestedResult;
        }//end if
    }//end if
    else
    {
        String functData = (String)sample.getProperty("-17017");
      if (functData != null)
      {
          if (functData.indexOf(LAST_FUNCTION+"(") > -1)
        {
            result = functData;
        }//end if
          else if (functData.indexOf(FIRST_FUNCTION+"(") > -1)
        {
            result = functData;
      }//end else if
      }//end if
    }//end else
  }//end while
        return (String) work.exitFunction(result);
    }//end extractFirstLastFunction
//  +-----------------------------------------------------------------------+
//  |                           addFunctionToFormula                        |
//  +-----------------------------------------------------------------------+
    public void addFunctionToFormula(PBasedModel sModel, String res)
    {
  // Appends an AND predicate with VALUE, EQ, the function text res and operand "1" to the model's
  // top-level -17007 formula, after making sure every existing leaf has a connector.
  Function work =
      unit.entry(entryOf.Private,"addFunctionToFormula (PBasedModel, String) ");
        Sequence xrDom = null;
    //
    long augBase = (long)1;
    //
    int intVal = new Long(augBase << 2).intValue();
    //
    PropertySet sNode = new PropertySet();
    sNode.putProperty("-17008", "AND");
    sNode.putProperty("-17016", "VALUE");
    sNode.putProperty("-17017", res);
    sNode.putProperty("-17018", "EQ");
    sNode.putProperty("-17024", new Integer(intVal));
    sNode.putProperty("-17019", "1");
    try {
        // When the model has no formula, the null sequence makes addPredicateConnector throw,
        // which is swallowed, and a new Array is started below.
        xrDom = (Sequence)sModel.getProperty("-17007");
        //
        // Add the predicate connector stuff here
        //
        addPredicateConnector(xrDom);
      }catch(Exception e){}
      if (xrDom != null) {
        xrDom.add(sNode);
      } else {
        xrDom = new Array();
        xrDom.add(sNode);
      }//end else
      // The combined formula is stored as nested PBasedArray instances.
      sModel.putProperty("-17007", mapFormulaToPBasedArray(xrDom));
    work.exit();
    }//end addFunctionToFormula
//  +-----------------------------------------------------------------------+
//  |                           addPredicateConnector                       |
//  +-----------------------------------------------------------------------+
    public void addPredicateConnector(Sequence formulaNode)
    {
  // Recursive: leaves without a -17008 connector get "AND"; leaves that have one keep it; nested
  // groups are walked rather than tagged.
  Function work =
      unit.entry(entryOf.Private,"addPredicateConnector (com.objectspace.jgl.Sequence) ");

    Sequence nestedSeq = null;
    for (Enumeration efts = formulaNode.elements();
         (efts != null) && efts.hasMoreElements(); )
    {
      MutablePBased sample = (MutablePBased)efts.nextElement();
      nestedSeq = (Sequence)sample.getProperty("-17007");
      if (nestedSeq != null)
      {
      addPredicateConnector(nestedSeq);
      }//end if
      else
      {
        //
        //Check if the element has predicateConnector property, if NOT add it
        if (!sample.containsProperty("-17008"))
        {
          sample.putProperty("-17008", "AND");
        }//end if
      }//end else
    }//end while
    work.exit();
    }//end addPredicateConnector
    public boolean isQueryChanged(){
      // True when the last saveQuery found a difference or hit an error before comparing.
      return mustSave;
    }
    
    public boolean isQueryEditable(){
      // Cached result of the last isQueryEditable(PBasedModel) call, not a fresh check.
      return isEditable;
    }

    @Override
    public void modelOpened(ModelEvent me) {}
//
    private void putQueryDefinition(String queryName, PBasedModel definition)
    {
  // Sends the definition as an update: request operation 1 on -1039 keyed by its -1020 id. -17054
  // and -17013 are stripped first so they are not sent.
  Function work =
      unit.entry(entryOf.Private," putQueryDefinition()");

    //
    // Check the parameter list
    //
    if (definition == null)
    {
      throw new NullPointerException();
    }//end if
    PBasedRequest put_request = null;
    String queryId = (String) definition.getProperty("-1020");
  try
  {
  put_request =
    RequestFactory.makeRequest("REPORT", 1, "-1039", queryId);
      definition.removeProperty("-17054");
      definition.removeProperty("-17013");
      put_request.setObject(definition);
      put_request.execute();
        }
  catch (Exception e)
  {
    // Any failure becomes a FailedOperationException without a cause, so saveQuery shows the
    // generic not-valid message.
    if (work.isTracing(classOf.Error))
    {
      work.print("EXCEPTION: Saving query definition for:  >"+queryName+"<");
      work.print("EXCEPTION: "+e.toString());
    }//end if
    if (put_request != null)
    {
        put_request.cleanup();
    }//end if
    throw new FailedOperationException();
  }//end catch
  if (put_request != null) {
      put_request.cleanup();
  }//end if
  work.exit();
    }//end putQueryDefinition
//
    private PBasedModel getQueryDescription(String queryName)
    {
  // Fetches the stored description of a query: request operation 0 on -1023 with the given value
  // as key, which saveQuery passes as the query id. It throws FailedOperationException on failure.
  Function work =
      unit.entry(entryOf.Private," getQueryDescription(String)");
    //
    // Check the parameter list
    //
    if (model == null)
    {
      throw new NullPointerException();
    }//end if
    PBasedRequest get_request = null;
    PBasedModel sendBack = null;
  try
  {
  get_request =
    RequestFactory.makeRequest("REPORT", 0, "-1023", queryName);
      get_request.execute();
      sendBack = (PBasedModel)get_request.getResult();
  }
  catch (Exception e)
  {
    if (work.isTracing(classOf.Error))
    {
      work.print("EXCEPTION: Getting query definition for id:  >"+queryName+"<");
      work.print("EXCEPTION: "+e.toString());
    }//end if
    if (get_request != null)
    {
        get_request.cleanup();
    }//end if
    throw new FailedOperationException();
  }//end catch
  if (get_request != null) {
      get_request.cleanup();
  }//end if
  return (PBasedModel) work.exitFunction(sendBack);
    }//end getQueryDescription
//  +-----------------------------------------------------------------------+
//  |                           createQueryDefinition                       |
//  +-----------------------------------------------------------------------+
    private void createQueryDefinition(String queryName, PBasedModel definition)
    {
  // Creates a query on the server with request operation 10 and an empty key, after removing
  // -1040, -17054 and -17013 from the definition.
  Function work =
      unit.entry(entryOf.Private," createQueryDefinition()");

    //
    // Check the parameter list
    //
    if (definition == null)
    {
      throw new NullPointerException();
    }//end if
    PBasedRequest create_request = null;
  try
  {
  create_request =
    RequestFactory.makeRequest("REPORT", 10, "-1039", "");
    definition.removeProperty("-1040");
    definition.removeProperty("-17054");
    definition.removeProperty("-17013");
      create_request.setObject(definition);
      create_request.execute();
    }
  catch (RequestException req1)
  {
    //
    // Handle request exceptions
    //
    if (work.isTracing(classOf.Error))
    {
      work.print("Request Exception: Create "+queryName+" Query failed, " + req1.toString());
    }//end if
    if (create_request != null)
    {
        create_request.cleanup();
    }//end if
    throw new FailedOperationException("", req1);
  }//end catch
  catch (Exception e)
  {
    if (work.isTracing(classOf.Error))
    {
      work.print("EXCEPTION: Unable to create "+queryName+" Query: "+e.toString());
    }//end if
    if (create_request != null)
    {
        create_request.cleanup();
    }//end if
    throw new FailedOperationException();
  }//end catch
  //
  // Copy the server assigned id and modification data into the definition
  //
  Object retObj = null;
  // When the reply is a PropertySet, the server's id, creation time and user are copied into the
  // definition; that id turns later saves into updates. Other replies leave the definition's id
  // unchanged.
  if (create_request != null) {
    retObj = create_request.getResult();
  }//end if
  if (retObj != null) {
    if (retObj instanceof PropertySet) {
      PropertySet iterationNode = (PropertySet)retObj;
      String name = (String)iterationNode.getProperty("-1020");
      String timeOfCreation = (String)iterationNode.getProperty("-1040");
      String lastModUserId = (String)iterationNode.getProperty("-1041");
      definition.putProperty("-1020", name);
      definition.putProperty("-1040", timeOfCreation);
      definition.putProperty("-1041", lastModUserId);
    }//end if
  }//end if
  if (create_request != null) {
      create_request.cleanup();
  }//end if
  work.exit();
    }//end createQueryDefinition
//  +-----------------------------------------------------------------------+
//  |                           getAttributeProperty                        |
//  |                                                                       |
//  | Returns the given property of the first attribute whose affinity has  |
//  | the same systems as the given affinity.                               |
//  +-----------------------------------------------------------------------+
    private Object getAttributeProperty(String propertyKey, Vector vec,
                                        String tempAff)
    {
      // Returns the propertyKey value of the first attribute that has that key and whose -16004
      // affinity has exactly the same systems as tempAff, or null. An unparsable tempAff throws
      // IllegalArgumentException.
      Function work =
          unit.entry(entryOf.Private,"getAttributeProperty(String,Vector,String)");
        //
        Object val = null;
        Affinity theAffinity = null;
        Affinity tempAffinity = null;
        //
        // Convert the String into an affinity
        //
        try
        {
            theAffinity = new Affinity(tempAff);
        }//end try
        catch(Exception e)
        {
            throw new IllegalArgumentException(
                "Unable to construct affinity object from specified argument");
        }//end catch
    for (Enumeration attrs = vec.elements();
        (attrs != null) && attrs.hasMoreElements();)
    {
            PBased temp = (PBased)attrs.nextElement();
            if (temp.containsProperty(propertyKey))
            {
        String findAffProp =
          (String) temp.getProperty("-16004");
                if (findAffProp != null)
                {
                    try
                    {
                        tempAffinity = new Affinity(findAffProp);
        }catch(Exception e){}
                    if (tempAffinity != null)
                    {
            if (tempAffinity.systems().equals(theAffinity.systems()))
            {
              val = temp.getProperty(propertyKey);
              break;
            }//end if
                    }//end if
                }//end if
            }//end if
        }//end while
        return work.exitFunction(val);
    }//end getAttributeProperty
//  +-----------------------------------------------------------------------+
//  |                           getDefaultParmaConstraint                   |
//  +-----------------------------------------------------------------------+
    public Array getDefaultParmaConstraint(String index)
    {
  // Requests the default parameter report for the table index; a failed request yields null rather
  // than an exception.
  Function work =
       unit.entry(entryOf.Private, "getDefaultParmaConstraint(String)");
    //
    PBasedTable table = null;
    try{
        PBasedRequest parmaRequest =
            RequestFactory.makeRequest("REPORT", 0, "REPORT",
                     PARMA_DEFAULT_QUERY);
        parmaRequest.putConstraint("TABLENAME", index);
        parmaRequest.execute();
        table = (PBasedTable)parmaRequest.getResult();
    }catch(Exception e){
        if (work.isTracing(classOf.Error))
      {
          work.print("EXCEPTION: Retrieving DefaultParmaValue");
          work.print("EXCEPTION: "+e.toString());
      }//end if
    }//end try/catch
    //
    Array xrDom = null;
    //
    if (table != null)
    {
        xrDom = buildDefaultParmaValue(table, index);
    }//end if
    return (Array) work.exitFunction(xrDom);
    }//end getDefaultParmaConstraint
//  +-----------------------------------------------------------------------+
//  |                           syncHistoryOption                           |
//  |                                                                       |
//  | This method will look at a model and adjust the history option.       |
//  +-----------------------------------------------------------------------+
    public static void syncHistoryOption(MutablePBased model)
    {
        // Static; sets the -2027 option. With no -2552 and no FIRST or LAST in the formula, a
        // missing or "Z" value becomes "F" and other values are kept; in every other case it
        // becomes "Z".
        Function work =
      unit.entry(entryOf.Public,
           "syncHistoryOption( MutablePBased )");
        if (!model.containsProperty("-2552") &&
            !isFirstLastFunctionUsed(model))
        {
      String cVal =
        (String) model.getProperty("-2027");
      if ((cVal == null) || (cVal.equals("Z")))
      {
        model.putProperty("-2027", "F");
      }//end if
    }//end if
        else
        {
      model.putProperty("-2027", "Z");
    }//end else
        work.exit();
    }//end syncHistoryOption
//  +-----------------------------------------------------------------------+
//  |                           isFirstLastFunctionUsed                     |
//  |                                                                       |
//  | This checks the formula and determines if the FIRST, or LAST function |
//  | is being used                                                         |
//  +-----------------------------------------------------------------------+
    public static boolean isFirstLastFunctionUsed(MutablePBased model)
    {
        // Decomposes the model's -17007 formula and searches its text for "LAST(" or "FIRST("; a
        // model without a formula gives false.
        Function work =
      unit.entry(entryOf.Private,"isFirstLastFunctionUsed( MutablePBased )");
        boolean result = false;
        Sequence formulaNode = (Sequence)model.getProperty("-17007");
        if (formulaNode != null)
        {
         //
         // Decompose the logical structure.
         //
        ExpressionDefinition expropDef =
          ExpressionHelper.decomposeFormula(formulaNode, false);
        if ((expropDef != null && expropDef.toString().indexOf("LAST(") > -1) ||
          (expropDef.toString().indexOf("FIRST(") > -1))
        {
            result = true;
        }//end if
    }//end if
        return work.exitFunction(result);
    }//end isFirstLastFunctionUsed
//  +-----------------------------------------------------------------------+
//  |                           buildDefaultParmaValue                      |
//  |                                                                       |
//  | This maps the default parameter table to a sequence of PropertySet    |
//  | objects, so that a default query parma value can be placed into a     |
//  | query.                                                                |
//  +-----------------------------------------------------------------------+
    private Array buildDefaultParmaValue(PBasedTable table, String index)
    {
        // Splits the matching row's constraint on spaces and makes one VALUE predicate per token,
        // joined by AND, with -17024 set to 4. Example: "A B" gives two sets whose -17019 values
        // are "A" and "B". An empty table gives an empty Array.
        Function work =
          unit.entry(entryOf.Public, "buildDefaultParmaValue(PBasedTable, String)");
        Array physicalDomain = new Array(); //Sequence of property sets
        if (table.getRowCount() >= 1)
        {
            PropertySet values = null;
            String keyName = null;
            String tempConstraint = null;
            for (int i = 0; i < table.getRowCount(); i++)
            {
                keyName = (String)table.getRow(i).at(0);
                tempConstraint = (String)table.getRow(i).at(1);
                if (keyName.equals(index))
                {
                    break;
                }//end if
            }//end for
            //
            // Tokenize the constraint
            //
            StringTokenizer st = new StringTokenizer(tempConstraint, " ");
            while (st.hasMoreTokens())
            {
            long augBase = (long)1;
            //
            int intVal = new Long(augBase << 2).intValue();
                values = new PropertySet();
            values.putProperty("-17019", st.nextToken().toString());
            values.putProperty("-17024", new Integer(intVal));
            values.putProperty("-17018", "");
            values.putProperty("-17017", "");
            values.putProperty("-17016", "VALUE");
            values.putProperty("-17008", "AND");
                physicalDomain.add(values);
            }//end while
        }//end if
    return (Array) work.exitFunction(physicalDomain);
    }//end buildDefaultParmaValue
//  +-----------------------------------------------------------------------+
//  |                           isDefaultDataSource                         |
//  |                                                                       |
//  | This method will determine if the default data source has been        |
//  | selected for this query.                                              |
//  +-----------------------------------------------------------------------+
  protected static boolean isDefaultDataSource(PBasedModel model)
  {
    // Looks for -2504 on the model, then on its -1039 row. No entry anywhere counts as the default
    // source; otherwise the -2507 value must equal "TEMS".
    Function work =
      unit.entry(entryOf.Private,"isDefaultDataSource (PBasedModel)");
    PropertySet dInfo = (PropertySet)model.getProperty("-2504");
    if (dInfo == null)
    {
      MutablePBased qDefn =
        (MutablePBased)model.getProperty("-1039");
      if (qDefn != null)
      {
        dInfo = (PropertySet)qDefn.getProperty("-2504");
      }//end if
    }//end if
    //
    // Now figure out if this is a default datasource.
    //
    if (dInfo == null)
    {
      return work.exitFunction(true);
    }//end if
    return work.exitFunction( ((String)dInfo.getProperty("-2507")).equals("TEMS"));
  }//end isDefaultDataSource(PBasedModel)
//  +-----------------------------------------------------------------------+
//  |                           checkPropertySequence                       |
//  |                                                                       |
//  | Returns true when the sequences differ.                               |
//  +-----------------------------------------------------------------------+
  private boolean checkPropertySequence(
    Sequence seqParam1, Sequence seqParam2)
  {
    // Returns true when the sequences differ. Different sizes differ at once; otherwise elements
    // are compared pairwise by kind and the loop stops at the first difference. Two empty
    // sequences of equal size give false.
    Function work =
      unit.entry(entryOf.Private,"checkPropertySequence(Sequence,Sequence)");
    //
    boolean pass = true;
    if (seqParam1.size() == seqParam2.size())
    {
      pass = false;
      Enumeration enn1 = seqParam1.elements();
      Enumeration enn2 = seqParam2.elements();
      while(enn1.hasMoreElements())
      {
        Object v1 = enn1.nextElement();
        Object v2 = enn2.nextElement();
        if ((v1 instanceof PropertySet) && (v2 instanceof PropertySet))
        {
          pass = checkPropertySet((PropertySet)v1, (PropertySet)v2);
        }//end if
        else if ((v1 instanceof Sequence) && (v2 instanceof Sequence))
        {
          pass = checkPropertySequence((Sequence)v1, (Sequence)v2);
        }//end if
        else
        {
          pass = checkObject(v1, v2);
        }//end else
        if (pass)
        {
          break;
        }//end if
      }//end while
    }//end if
    else
    {
      pass = true;
    }//end else
    //
    return work.exitFunction(pass);
  }
//
  private boolean checkPropertySet(PropertySet seqParam1, PropertySet seqParam2)
  {
    // Returns true when the second set differs from the first. Only properties present in the
    // second set are examined: a key missing from the first counts as a change, while keys only in
    // the first are not looked at. saveQuery passes the server snapshot first and its current
    // values second.
    Function work =
      unit.entry(entryOf.Private,"checkPropertySet(PropertySet,PropertySet)");
    //
    boolean pass = false;
    for (Enumeration enn1 = seqParam2.propertyElements();
        enn1.hasMoreElements();)
    {
      PropertyElement p1 = (PropertyElement) enn1.nextElement();
      if (seqParam1.containsProperty(p1.getName()))
      {
        PropertyElement p2 = seqParam1.getPropertyElement(p1.getName());
        Object obj1 = p1.getValue();
        Object obj2 = p2.getValue();
        if ((obj1 instanceof Sequence) && (obj2 instanceof Sequence))
        {
          pass = checkPropertySequence((Sequence)obj2, (Sequence)obj1);
        }//end if
        else if ((obj1 instanceof PropertySet) && (obj2 instanceof PropertySet))
        {
          pass = checkPropertySet((PropertySet)obj2, (PropertySet)obj1);
        }//end if
        else
        {
          pass = checkObject(p2.getValue(), p1.getValue());
        }//end else
      }//end if
      else
      {
          pass = true;
      }//end else
      if (pass)
      {
        break;
      }//end if
    }//end while
    //
    return work.exitFunction(pass);
  }
//
  private boolean checkObject(Object orig, Object cnew)
  {
    // Returns true when the values differ. Values of different classes give false, and strings are
    // compared after trimming. Example: " a" and "a" count as equal.
    Function work =
      unit.entry(entryOf.Private,"checkObject(Object,Object)");
    //
    boolean pass = false;
    if (orig.getClass().equals(cnew.getClass()))
    {
      if (orig instanceof String)
      {
        pass = !((String)orig).trim().equals(((String) cnew).trim());
      }//end if
      else
      {
        pass = !orig.equals(cnew);
      }//end else
    }//end if
    return work.exitFunction(pass);
  }
//  +-----------------------------------------------------------------------+
//  |                           buildVisibilityArray                        |
//  |                                                                       |
//  | This will build the visibility array from the assigned boolean cells  |
//  +-----------------------------------------------------------------------+
    public VisInfo buildVisibilityArray()
    {
      // Builds the visible column list from the grid's check row (row 0 holds a FilterState per
      // column), in on-screen column order. Each checked column adds its id, rendered with any
      // function when possible, and may add affinity information.
      Function work =
        unit.entry(entryOf.Public,"buildVisibilityArray()");
      //
      Array visRow = new Array();
    Affinity qAff = null;
    VisInfo answer = new VisInfo(visRow, null);
    if (editGrid != null) {
        PBasedTable modData = (PBasedTable)editGrid.getModel();
          JTable jtable = null;
          Object dgui = editGrid.getComponent();
          if (dgui instanceof JTable)
          {
          jtable = (JTable)dgui;
      }//end if
    if (modData instanceof PBasedTable && jtable != null)
    {
        int colCnt = jtable.getColumnCount();
        for (int currCol=0;currCol < colCnt; currCol++)
        {
          // View order is converted to model order, so columns the user dragged are listed as
          // shown.
          int modelIndex = jtable.convertColumnIndexToModel(currCol);
          FilterState fs = (FilterState)
              modData.getCell(0, modelIndex); //Maps to the FilterState
          if (fs != null)
          {
              if (fs.booleanValue())
            {
              PBased tempNode= (PBased)modData.getColumn(modelIndex);
          String strAff = (String)tempNode.getProperty("-16004");
              if (strAff != null)
          {
            try
            {
              Affinity attrAff = new Affinity(strAff);
              // The first checked column whose affinity is not fully set in field 0 supplies the
              // systems; later columns only raise the version. Example: columns at versions 3 and
              // 5 give version 5.
              if (!attrAff.allSet(0))
              {
                if (qAff == null)
                {
                  qAff = new Affinity();
                  qAff.or(attrAff.systems());
                }//end if
                if (!attrAff.allSet(1))
                {
                  int idx = qAff.getVersion();
                  int aff = attrAff.getVersion();
                  if (idx < aff)
                  {
                    qAff.clearAllVersions();
                    qAff.setVersion(aff);
                  }//end if
                }//end if
              }//end if
            }catch(Exception af){}
          }//end if
          // If the function-aware form cannot be built, the raw column id is used instead.
          try
              {
            visRow.add(editGrid.updateVisRowWithFunctions((String)tempNode.getProperty("-1020")));
              }catch(Exception vr)
          {
            visRow.add(tempNode.getProperty("-1020"));
          }//end try/catch
            }//end if
          }//end if
        }//end for
    }//end if
    }//end if
    if (qAff != null)
    {
      answer.affinity = qAff.toString();
    }//end if
      return (VisInfo) work.exitFunction(answer);
    }//end buildVisibilityArray()
//  +-----------------------------------------------------------------------+
//  |                           editHelp                                    |
//  |                                                                       |
//  | This will trigger the invocation of help using the Help Manager       |
//  +-----------------------------------------------------------------------+
    @Override
    public void editHelp(EditEvent ae)
    {
        // Opens the query selection help topic.
        Function work =
     unit.entry(entryOf.Public, "editHelp(EditEvent)");
    HelpManager.loadTopic("kfw.dialog.selectquery", null);
    work.exit();
    }//end editHelp()
//
    @Override
    public void editOK(EditEvent ae) {
      // Applies without repopulating the tree, since the dialog closes on success; on failure it
      // stays open.
      Function work =
        unit.entry(entryOf.Public, "editOK(EditEvent)");
      //
      if (editApply(ae, false))
      {
        //
        // Closes the panel upon completion
        //
        close();
      }//end if
      work.exit();
    }//end editOK
    @Override
    public void editApply(EditEvent ae) {
      // Apply keeps the dialog open, so the tree is repopulated to show the saved state.
      Function work =
      unit.entry(entryOf.Public, "editApply(EditEvent)");
        editApply(ae, true);
      work.exit();
    }
    public boolean editApply(EditEvent eev, boolean doPopulate)
    {
        // Saves only when a query is selected. The distribution source is stored first, then the
        // definition when the user may modify queries. On success theModel becomes the saved
        // definition, so a repopulated tree reselects it.
        Function work =
     unit.entry(entryOf.Public, "editApply(EditEvent,boolean)");

    boolean success = true; //assertion
    //
    UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, false);
    try{
        if (selectedQuery != null) {
        setStatus(" ");
        //
        // Necessary for the query request to be valid when executed.
        //
        saveQueryResultSource();
          if(UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY")) {
          success = saveQuery(queryDefinition);
          } //end if
        if (success)
        {
          theModel = queryDefinition;
          if (doPopulate) populateQueriesTree();
        }//end if
        } //end if
    }catch(Exception e){
      Toolkit.getDefaultToolkit().beep();
      // IllegalStateException messages are shown as the status; any other failure shows the ready
      // text. Both count as a failed apply.
      if( e instanceof IllegalStateException ) {          
                setStatus( e.getMessage() ) ;
        success = false;
      } else {
      setStatus( ResString.getString("Ready") );
        success = false; 
        }//end else if
    }finally {
      UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, false);
    }//end finally
    return work.exitFunction(success);
    }
//  +-----------------------------------------------------------------------+
//  |                           editCancel                                  |
//  |                                                                       |
//  | This will respond to the cancel call and exit the editor.             |
//  +-----------------------------------------------------------------------+
    @Override
    public void editCancel(EditEvent ae)
    {
  Function work =
     unit.entry(entryOf.Public, "editCancel(EditEvent)");

        // Ends the edit session before closing, without saving.
        end();
        close();
    work.exit();
    }//end editCancel
//  +-----------------------------------------------------------------------+
//  |                           saveQueryResultSource                       |
//  |                                                                       |
//  | This method will save the requested query result source portions of   |
//  | the model so that they are available.  This method will get executed  |
//  | prior to the saveQuery method.                                        |
//  +-----------------------------------------------------------------------+
    public void saveQueryResultSource()
    {
      // Builds a request describing where the query's results come from and stores it in the
      // selected query's -2006. Context values come from the navigator; the system list comes from
      // the distribution panel when it was used, otherwise from the current request, otherwise
      // "*IMPLICIT".
      Function work =
          unit.entry(entryOf.Public, "saveQueryResultSource()");
        PBasedRequest qSource = new PBasedRequest();
        //
        // Set up current defaults
        //
    String theProduct = "";
    String theNetId = "";
    String theNodeName = "";
    String[] newSystems= null;
    //
    Navigator wNav = getNavigator();
    // Without a navigator no context or node constraints are added.
    if (wNav != null)
    {
      PBasedRequest currContext =
         wNav.getCurrentContext().getModelRequest();
      if (currContext != null)
      {
        theProduct = (String)
            currContext.getProperty("-2002");
      qSource.putConstraintElement(
      new PropertyElement("-2002", theProduct, PERSISTED));
        theNetId = (String)
            currContext.getProperty("-2003");
            qSource.putConstraintElement(
      new PropertyElement("-2003", theNetId, PERSISTED));
      }//end if
      PBasedModel wModel = wNav.getSelectedModel();
      if (wModel != null)
      {
        theNodeName = (String)
          wModel.getProperty("-1020");
          //
          // Persist the node name
          //
          qSource.putConstraintElement(
      new PropertyElement("-1020", theNodeName, PERSISTED));
      }//end if
    }//end if
    //
    // Take the assigned systems from the distribution panel if it was shown
    //
    if ((queryDistributionPanel != null) && queryDistributionPanelIsActive)
    {
           queryDistributionPanel.getData();
           Boolean systemDecides = (Boolean)queryDataPool.getCurrentValue("SYSTEM_DECIDES");
           // When the system decides, the list is the single "*IMPLICIT" entry; otherwise each
           // assigned Pair contributes its first element. Example: ("SYS1",x),("SYS2",y) give
           // {"SYS1","SYS2"}.
           if (systemDecides != null && systemDecides.booleanValue())
           {
        newSystems = new String[1];
              newSystems[0] = new String("*IMPLICIT");
            }//end if
            else
        {
                Array al = (Array)queryDataPool.getCurrentValue("ASSIGNED_LIST");
                if (al != null)
              {
          newSystems = new String[al.size()];
          Enumeration newSyss = al.elements();
          int iDx = 0;
          while (newSyss.hasMoreElements())
          {
            Pair isp = (Pair) newSyss.nextElement();
            newSystems[iDx++] = (String) isp.first;
          }//end while
                }//end if
            }//end else
    }//end if
    else // check to see if we need to get current assigned list from context
    {
        // This fallback list holds plain Strings, unlike the Pairs that come from the panel.
        Array assigned = getCurrentAssignedList();
        if (assigned != null)
      {
        newSystems = new String[assigned.size()];
        Enumeration newSyss = assigned.elements();
        int iDx = 0;
        while (newSyss.hasMoreElements())
        {
          newSystems[iDx++] =
            (String) newSyss.nextElement();
        }//end while
    }//end if
        else
        {
          newSystems = new String[1];
        newSystems[0] = new String("*IMPLICIT");
        }
    }//end else
    //
    if (selectedNode != null)
    {
      String curAff =
        (String) selectedNode.getProperty("-1032");
      if (curAff != null)
      {
        qSource.putConstraintElement(
      new PropertyElement("-1032", curAff, PERSISTED));
      }//end if
      //
      // Queries for the hub carry no distribution info.
      //
      if (curAff != null && curAff.equals(AFF_CMS))
      {
          newSystems = null;
      }//end if
    }//end if
    if (newSystems != null)
    {
    qSource.putConstraintElement(
    new PropertyElement("-1043",
            newSystems, PERSISTED));
    }//end if
    //
    // persist in property 2006
    //
         selectedQuery.putProperty("-2006", qSource);
         setModel(selectedQuery);
        work.exit();
    }//end saveQueryResultSource
//
//  +-----------------------------------------------------------------------+
//  |                           saveQuery                                   |
//  |                                                                       |
//  | This will save the indicated query.                                   |
//  +-----------------------------------------------------------------------+
    public boolean saveQuery(PBasedModel queryModel)
    {
      // Validates, compares the current values with the server snapshot and, when something
      // changed or a query was created in this dialog, rebuilds the -1039 row and sends it with a
      // create or update request. The result is also kept in isSuccessful.
      Function work =
          unit.entry(entryOf.Public,"saveQuery(PBasedModel)");
        //
        // Check for parameter integrity
        //
        if (queryModel == null)
        {
          throw new NullPointerException();
        }//end if
        //
        //
        mustSave = true;
    isSuccessful = true;
    //
    UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, false);
        // Custom SQL must be non-blank and start with "select", ignoring case and surrounding
        // whitespace.
        if (rawSQL != null) {              
            if (rawSQL.getText().trim().length() == 0) 
            {
                isSuccessful = false;
                return work.exitFunction(isSuccessful);
            }//end if
            if (!isCustomSQLValid(rawSQL.getText())) {
              JOptionPane.showMessageDialog(null, msgBundle.getString("QUERY_INVALID_TEXT"),
                                            bundle.getString("KFWc0098s"), JOptionPane.ERROR_MESSAGE);
              isSuccessful = false;
              return work.exitFunction(isSuccessful);
            }//end if
        }//end if
    try{
      // parms mirrors the keys setServerProps records, so checkPropertySet can compare the two key
      // by key.
      PropertySet parms = new PropertySet();
      //
      // Collect the current values to compare with the values received
      // from the server.
      //
      try {
        if (editGrid != null)
        {
          editGrid.updateStateFromComponent();
        }//end if
        MutablePBased tCheck =
            (MutablePBased)queryModel.getProperty("-1039");
        if (tCheck != null) {
          // A pending FIRST or LAST function is folded into the formula and recorded; without one
          // "" is recorded, matching the "" setServerProps stores.
          if (tCheck.containsProperty("-17032")) {
            //
            // Add the function to be used.
            //
            String res = (String)tCheck.getProperty("-17032");
            if (res != null) {
                    addFunctionToFormula(queryModel, res);
                    tCheck.removeProperty("-17032");
               parms.putProperty("-17032", res);
                }//end if
          } else {
            parms.putProperty("-17032", "");
          }//end else
          //
          if (editGrid != null)
          {
              // The current grid expression is compared with the server's -17013 text.
              String qry = editGrid.buildExpressionString(true, 0, 0);
            if (qry != null)
            {
              parms.putProperty("-17013", qry);
            }//end if
          }//end if
          // Arrays are wrapped as PBasedArray, as in setServerProps, so equal contents compare
          // equal.
          Array fo = (Array) tCheck.getProperty("-17025");
        if (fo != null)
            {
              parms.putProperty("-17025", new PBasedArray(fo));
        }//end if
          fo = (Array) tCheck.getProperty("-2550");
              if (fo != null) {
                parms.putProperty("-2550", new PBasedArray(fo));
              }//end if
          fo = (Array) tCheck.getProperty("-2552");
              if (fo != null) {
                parms.putProperty("-2552", new PBasedArray(fo));
              }//end if
          // The query keeps its old systems and features but takes the versions calculated from
          // the visible columns. Example: an old version 1 with a calculated version 5 becomes
          // version 5. queryModel is updated at once.
          VisInfo vi= buildVisibilityArray();
                Array visCols = null;
      String calAff = null;
                if (vi != null) {
              visCols = vi.visRow;
        calAff = vi.affinity;
                    parms.putProperty("-16003", visCols);
          if (calAff != null)
          {
            String oldAff =
              (String) queryModel.getProperty("-1032");
            if (oldAff != null)
            {
              try
              {
              Affinity lm = new Affinity(oldAff);
              Affinity task = new Affinity(calAff);
              lm.clearAllVersions();
              lm.or(task.versions());
              calAff= lm.toString();
            } catch (Exception af){}
            }//end if
            parms.putProperty("-1032", calAff);
            queryModel.putProperty("-1032", calAff);
          }//end if
        }//end if
        if (rawSQL != null)
        {
          parms.putProperty("-2506", rawSQL.getText().trim());
        }//end if
        String excdName = (String)tCheck.getProperty("-2019");
        if (excdName != null)
        {
          parms.putProperty("-2019", excdName);
        }//end if
           }//end if
        // The description counts only when typed into; the listener is attached again so the next
        // edit is caught.
        if (descriptionTouched) {
          parms.putProperty("-1023", queryDesc.getText());
          descriptionTouched = false;
          queryDesc.addKeyListener(descriptionListener);
        }//end if
    //
        mustSave = checkPropertySet(serverProps, parms);
        // A grid query whose snapshot has no expression is always saved.
        if ((serverProps.getProperty("-17013") == null) &&
          (rawSQL == null))
        {
          mustSave = true;
        }//end if
      }catch(Exception e) {
        if (work.isTracing(classOf.Detail))
        {
          work.print("Query formula is empty.");
        }//end if
      }//end try/catch
      // A non-null newQuery forces the save even when the comparison found no difference.
      if (mustSave || (newQuery != null)) {
            Boolean newStyle =
              (Boolean) queryModel.getProperty("-2505",
              new Boolean(false));
            //
        // Get the model. Retrieve the single task stuff and add to formula
        //
        MutablePBased sModel =
            (MutablePBased)queryModel.getProperty("-1039");
        if (sModel != null) {
        // The function is folded in here too, in case it was added after the comparison above.
        if (sModel.containsProperty("-17032")) {
             String res = (String)sModel.getProperty("-17032");
             if (res != null) {
                addFunctionToFormula(queryModel, res);
                sModel.removeProperty("-17032");
          }//end if
        }//end if
            // The formula that addFunctionToFormula wrote at the top level moves into the row;
            // with none there, the row's formula is removed.
            MutablePBased tObj = (MutablePBased) queryModel.getProperty("-17007");
            if (tObj != null) {
              sModel.putProperty("-17007", tObj);
            }//end if
            else {
            if (sModel.containsProperty("-17007")) {
              sModel.removeProperty("-17007");
        }//end if
          }//end else
          if (sModel.getProperty("-17025") instanceof Array) {
            Array parmas = (Array) sModel.getProperty("-17025");
              if (parmas != null) {
              sModel.putProperty("-17025", parmas);
              }//end if
          }//end if
          // Empty include and exclude lists are removed rather than stored.
          Array excludeAttrs = (Array) sModel.getProperty("-2550");
            if ((excludeAttrs != null) && (!excludeAttrs.isEmpty()))
            {
          sModel.putProperty("-2550", excludeAttrs);
            }//end if
            else if (sModel.containsProperty("-2550"))
            {
          sModel.removeProperty("-2550");
        }//end else
            Array includeAttrs = (Array) sModel.getProperty("-2552");
            if ((includeAttrs != null) && (!includeAttrs.isEmpty()))
            {
                sModel.putProperty("-2552", includeAttrs);
            }//end if
            else if (sModel.containsProperty("-2552"))
          {
          sModel.removeProperty("-2552");
          }//end else
            // The history option is synced only for default data source queries.
            if (isDefaultDataSource(queryModel))
            {
              syncHistoryOption(sModel);
            }//end if
            //
            // Now always update the visibility artifacts
            //
            VisInfo vi= buildVisibilityArray();
              Array modelVis = new Array();
              if (vi != null) {
                modelVis = vi.visRow;
          String calAff = vi.affinity;
                sModel.putProperty("-16003", modelVis);
          if (calAff != null)
          {
            String oldAff =
              (String) queryModel.getProperty("-1032");
            if (oldAff != null)
            {
              try
              {
              Affinity lm = new Affinity(oldAff);
              Affinity task = new Affinity(calAff);
              lm.clearAllVersions();
              lm.or(task.versions());
              calAff= lm.toString();
            }catch(Exception af){}
            }//end if
            sModel.putProperty("-1032", calAff);
            queryModel.putProperty("-1032", calAff);
          }//end if
        }//end if
              // An editable grid query needs at least one visible column.
              if (!newStyle.booleanValue() && modelVis.isEmpty() &&
                  isEditable)
        {
            JOptionPane.showMessageDialog(null, msgBundle.getString("QUERY_INVALID_SELECT_TEXT"),
                                            bundle.getString("KFWc0098s"), JOptionPane.ERROR_MESSAGE);
          isSuccessful = false;
            return work.exitFunction(isSuccessful);
          }//end if
              // With a non-empty include list (-2552), at least one column must use a function;
              // without one, no column may. Example: include list present and columns ["A","B"]
              // fails; no include list and ["SUM(A)"] fails.
              if (!newStyle.booleanValue() && isEditable) {
           boolean isGood = false;
           if ((includeAttrs != null) && (!includeAttrs.isEmpty()))
           {
               isGood = isColumnFunctionUsed(modelVis);
          } else {
               isGood = !isColumnFunctionUsed(modelVis);
          }//end else
            if (!isGood) {  
              JOptionPane.showMessageDialog(null, msgBundle.getString("QUERY_INVALID_FUNCTION_USE_TEXT"),
                                              bundle.getString("KFWc0098s"), JOptionPane.ERROR_MESSAGE);
            isSuccessful = false;
              return work.exitFunction(isSuccessful);
            }//end if
          }//end if
                if (sModel.getProperty("-17025") instanceof Array)
                {
              Array tempArray = (Array)sModel.getProperty("-17025");
              if (tempArray != null) sModel.putProperty(
                        "-17025", new PBasedArray(tempArray));
                }//end if
        // custom sql
            if (rawSQL != null)
            {
              // trim never returns null, so the text is always stored.
              String xp = rawSQL.getText().trim();
              if (xp != null)
              {
                sModel.putProperty("-2506", xp);
              }//end if
              else
              {
                sModel.putProperty("-2506", " ");
              }//end else
              String tableName = null;
              Array tempArray = new Array();
              try{
                // The qualifier is cut off: "SELECT * FROM Sch.Tab" yields "Sch.Tab" and then
                // "Tab". A join, a table list or a subquery yields null and an empty entry is
                // stored.
                tableName = extractTableName(xp);
              }catch(Exception e){
        if (work.isTracing(classOf.Error))
        {
          work.print("EXCEPTION: --> Error extracting table name: "+e.toString());
        }//end if
              }//end try/catch
              if ((tableName != null) && (tableName.indexOf(".") >= 0))
              {
                tableName =
                tableName.substring(tableName.indexOf(".")+1, tableName.length());
              }//end if
              if (tableName != null)
              {
                tempArray.add(tableName);
              }//end if
              else
              {
                tempArray.add("");
              }//end else
              sModel.putProperty("-16002", tempArray);
              // Custom SQL queries store no visible column list.
              sModel.putProperty("-16003", new Array());
            }//end if
        // Grid queries without -1028 get -16002 built from the matching attribute, as in
        // advancedOptions, and default parameters for the default data source.
        if (queryModel.getProperty("-1028") == null && !newStyle.booleanValue())
        {
          Vector attrs = editGrid.getAttributes();
          String refID = (String)queryModel.getProperty("-1032");
                  String sitName = (String) getAttributeProperty(
              "-16030", attrs, refID);
                  String query = (String) getAttributeProperty(
              "-16002", attrs, refID);
                  //
                  // Create necessary node array for the name.
                  //
                  Array tableRowVector = new Array();
            if ((sitName != null) && (sitName.length() > 0))
            {
              tableRowVector.add(sitName.toUpperCase()+"."+query);
            }//end if
            else
            {
              tableRowVector.add(query);
            }//end else
          sModel.putProperty("-16002", tableRowVector);
          if (isDefaultDataSource(queryModel))
          {
            String sName = (String)tableRowVector.at(0);
            if (sName == null)
            {
              sName = query;
            }//end if
            Array qParms = getDefaultParmaConstraint(sName);
            if (qParms != null)
            {
            sModel.putProperty("-17025", new PBasedArray(qParms));
            }//end if
          }//end if
        }//end if
            }
        //
        // If the default sitname value was not changed then fill in a default value
        //
        if (queryModel.getProperty("-1028") == null && !newStyle.booleanValue()) {
        String newVal = (String)getAttributeProperty(
          "-16030", editGrid.getAttributes(),
                    (String)queryModel.getProperty("-1032"));
            if (newVal != null) {
                  queryModel.putProperty("-1028", newVal.toUpperCase());
            }//end if
          }//end if
            //
            // Record the node type of the first visible column
            //
        if (!newStyle.booleanValue())
        {
          Array tempArray = (Array) sModel.getProperty("-16003");
          if ((tempArray != null) && (!tempArray.isEmpty()))
          {
              Enumeration nodes = tempArray.elements();
            if (nodes != null && nodes.hasMoreElements())
            {
              String nodeType = null;
              String xx = (String) nodes.nextElement();
              if (work.isTracing(classOf.Detail))
              {
                work.print("Column Object = " +xx);
            }//end if
              if (xx != null)
              {
                //
                // Look for situation where we have a function defined
                //
                if (xx.contains("("))
                {
                  xx =
                    xx.substring(xx.indexOf("(") + 1, xx.lastIndexOf(")"));
                  if (work.isTracing(classOf.Detail))
                  {
                    work.print("***** Column String after fixup ="+xx);
                  }//end if
                }//end if
                  try{
                nodeType = (String) Attribute.getAttribute(xx).getProperty("-16031");
                  }catch(Exception ee){
                  work.print("Column Object = "+xx);
                  work.print("Exception during getAttribute from table column:"+ee);
                  }
              }//end if
          if (work.isTracing(classOf.Detail))
          {
            work.print("***** Attribute Node type="+nodeType);
          }//end if
          // A non-empty type is stored in -2023 as a one-element array; otherwise -2023 is left as
          // it was.
          if ((nodeType != null) && (nodeType.length() > 0))
          {
            Array nodeTypes = new Array();
            nodeTypes.add(nodeType);
            sModel.putProperty("-2023", nodeTypes);
          }//end if
                }//end if
          }//end if
        } 
            // Reverses the display scaling done in modelSelected and strips quotes before sending.
            Object zero = sModel.getProperty("-17007");  
            if (zero != null)
            {
              if (zero instanceof Sequence)
              {
              queryValueScrubber.doUnscale(true);
              queryValueScrubber.doQuoteStrip(true);
              sModel.putProperty("-17007",
              ExpressionHelper.scrubFormula(queryValueScrubber, (Sequence)zero));
            }//end if
            }//end if
            // setting the CCSID key to be returned with the model.
        //
        Integer langId = FW_Utility.mapLocaleToLangId();
            if (langId != null)
            {
            sModel.putProperty("CCSID", langId);
            }//end if
          // The expression text is used only for comparison and is not kept in the model.
          if (queryModel.containsProperty("-17013"))
          {
            queryModel.removeProperty("-17013");
          }//end if
          queryModel.putProperty("-1039", sModel);
          // The description text is always written, even when it was not edited.
          queryModel.putProperty("-1023",queryDesc.getText());
          // A query that is not editable is never sent, yet the method still reports success.
          if (isEditable) {
                if (work.isTracing(classOf.Detail))
            {
                      work.print("Attempting to save query Definition : "+queryModel);
                }//end if
              // An empty id, set by createQuery, means the query was never stored and needs a
              // create request.
              if (queryModel.getProperty("-1020") == "")
            {
                  createQueryDefinition((String) queryModel.getProperty("-1022"), queryModel);
            } else
                {
          putQueryDefinition((String)queryModel.getProperty("-1022"), queryModel);
                }//end else
          //
          // Get the query description from the server and keep its
          // "-1027" value.
          //
          PBasedModel theDesc = getQueryDescription((String)queryModel.getProperty("-1020"));
          model.putProperty("-1027", theDesc.getProperty("-1027"));
            }//end if
       } //end if
       isSuccessful = true;
    }catch(FailedOperationException foe){
            Toolkit.getDefaultToolkit().beep();
            
        // A RequestException cause is present only when createQueryDefinition failed on the
        // request. Error code -109 selects the message named by the exception's -2105 value;
        // anything else gets the generic text.
        Exception e = foe.getOriginatingException();
        if( e instanceof RequestException ) {
        //
        // Handle request exceptions
        //
        RequestException req = (RequestException)e;
          if( req.getErrorCode() == -109 ) {
            String errId =
              (String) req.getProperty("-2105");
            setStatus( msgBundle.getString(errId) );
          }else {
          setStatus( msgBundle.getString( "PANEL_QUERY_NOTVALID_TEXT") );
        }//end else
      }else {
        setStatus( msgBundle.getString( "PANEL_QUERY_NOTVALID_TEXT") );
      }//end else
      isSuccessful = false;
        }//end
    catch(Exception ee){
            Toolkit.getDefaultToolkit().beep();           
            if( ee instanceof IllegalStateException ) {
            setStatus( ee.getMessage() );
      } else {
        setStatus( ResString.getString("Ready"));
      }//end else
      isSuccessful = false;
    }finally{
          UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, false);
    }//end
    return work.exitFunction(isSuccessful);
    }//end saveQuery()
//  +-----------------------------------------------------------------------+
//  |                           isCustomSQLValid                            |
//  +-----------------------------------------------------------------------+
    public boolean isCustomSQLValid(String query)
    {
        // Only the leading keyword is checked. Example: "  Select x" passes, while "with t as
        // (...) select" fails.
        Function work =
       unit.entry(entryOf.Private, "isCustomSQLValid(String)");
    //
        boolean result = query.toLowerCase().trim().startsWith(SELECT_CLAUSE);
        return work.exitFunction(result);
    }//end isCustomSQLValid
//  +-----------------------------------------------------------------------+
//  |                           isColumnFunctionUsed                        |
//  |                                                                       |
//  | Returns true when any of the given columns uses a function.           |
//  +-----------------------------------------------------------------------+
    public boolean isColumnFunctionUsed(Array vCols)
    {
        // True when any column string contains "(", which marks a function; an empty array gives
        // false.
        Function work =
       unit.entry(entryOf.Private, "isColumnFunctionUsed( Array )");
        boolean result = false;
        for (Enumeration columns = vCols.elements(); columns.hasMoreElements(); )
        {
            String tempCol = (String)columns.nextElement();
            if (tempCol.indexOf("(") >= 0)
            {
                result = true;
                break;
            }//end if
        }//end while
        return work.exitFunction(result);
    }//end isColumnFunctionUsed
//  +-----------------------------------------------------------------------+
//  |                           extractTableName                            |
//  |                                                                       |
//  | This will use a lightweight lexer to extract the table name from the  |
//  | query text.                                                           |
//  +-----------------------------------------------------------------------+
    public String extractTableName(String query)
    {
        // Returns the single table after "from" in the original letter case, or null when there is
        // a join, no from, a table list or a subquery. A from with nothing after it makes
        // nextToken throw, which saveQuery catches.
        Function work =
       unit.entry(entryOf.Private, "extractTableName(String)");
//  +-----------------------------------------------------------------------+
//  |A statement with a join has no single table name.                      |
//  +-----------------------------------------------------------------------+
    String search = query.toLowerCase();
    String tableName = null;
    StringTokenizer st = new StringTokenizer(search);
    // Any token equal to "join" (compared in lower case, split on whitespace and commas) ends the
    // method with null.
    while (st.hasMoreTokens())
    {
          String compo = st.nextToken(DELIM);
            if (compo.equals(JOIN_CLAUSE))
          {
              return (String) work.exitFunction(tableName);
      }//end if
    }//end while
//  +-----------------------------------------------------------------------+
//  |Take the token following the from clause.                              |
//  +-----------------------------------------------------------------------+
    st = new StringTokenizer(search);
    while (st.hasMoreTokens())
    {
          String compo = st.nextToken(DELIM);
          if (compo.equals(FROM_CLAUSE))
        {
        //
        String curTable = st.nextToken(DELIM);
          int ind = search.indexOf(curTable);
          tableName=query.substring(ind, ind + curTable.length());
          if ((tableName != null) && (tableName.endsWith(";")))
          {
              tableName = tableName.substring(0,tableName.length()-1);
          }//end if
          // A comma after the table marks a list. Example: "from t1, t2" reads "," next and
          // returns null.
          if (st.hasMoreTokens())
          {
            //
            // A list of tables has no single table name
            //
            String nt = st.nextToken(WHITE_SPACE_DELIM);
            if (nt.equals(","))
            {
              tableName = null;
          }//end if
          }//end if
          // A token starting with "(" is a subquery and gives null.
          if ((tableName != null) && (tableName.startsWith("(")))
          {
              tableName = null;
        }//end if
        break;
      }//end if
    }//end while
    return (String) work.exitFunction(tableName);
    }//end extractTableName
//  +-----------------------------------------------------------------------+
//  |                           isAllowedForDeletion                        |
//  +-----------------------------------------------------------------------+
    public boolean isAllowedForDeletion()
    {
      // Checks the current definition's -1039 row.
      return isAllowedForDeletion(null);
    }//end isAllowedForDeletion()
//  +-----------------------------------------------------------------------+
//  |                           isAllowedForDeletion(PBased)                |
//  |                                                                       |
//  | A query may be deleted when it is not marked deleted and is editable. |
//  +-----------------------------------------------------------------------+
    public boolean isAllowedForDeletion(PBased theModel)
    {
        // True only when the row is not marked "D" in -2026 and -1036 is not false. With no row at
        // all it returns false.
        Function work =
       unit.entry(entryOf.Private,"isAllowedForDeletion(PBased)");
        boolean result = false;
        PBased tModel = null;
        if (theModel != null)
        {
          tModel = theModel;
        }//end if
        else if (queryDefinition != null)
        {
          tModel = (MutablePBased)queryDefinition.getProperty("-1039");
       }//end if
    if (tModel != null)
    {
        boolean isDeleted = false;
        boolean isModifiable = true;
          if (tModel.containsProperty("-2026"))
          {
            isDeleted = tModel.getProperty("-2026").equals("D");
        }//end if
        if (tModel.containsProperty("-1036"))
        {
          isModifiable = ((Boolean)tModel.getProperty("-1036")).booleanValue();
        }//end if
        if (!isDeleted && isModifiable) {
            result = true;
          } else {
            result = false;
          }//end else
    }//end if
        return work.exitFunction(result);
    }//end isAllowedForDeletion(PBased)
//  +-----------------------------------------------------------------------+
//  |                           isAllowedForCopying                         |
//  +-----------------------------------------------------------------------+
    public boolean isAllowedForCopying()
    {
        // Checks the current definition's -1039 row.
        return isAllowedForCopying(null);
    }//end isAllowedForCopying()
//  +-----------------------------------------------------------------------+
//  |                           isAllowedForCopying(PBased)                 |
//  |                                                                       |
//  | A query may be copied unless it is not editable and has status 2.     |
//  +-----------------------------------------------------------------------+
    public boolean isAllowedForCopying(PBased theModel)
    {
        // Editable rows can be copied; read-only rows can be copied unless their -1036A status is
        // 2. With no row at all it returns false.
        Function work =
       unit.entry(entryOf.Private,"isAllowedForCopying(PBased)");
        boolean result = false;
        PBased tModel = null;
        if (theModel != null)
        {
            tModel = theModel;
        }//end if
        else if (queryDefinition != null)
        {
            tModel = (MutablePBased)queryDefinition.getProperty("-1039");
        }//end if
        if (tModel != null)
        {
          boolean isModifiable = true;
          result = true;
          if (tModel.containsProperty("-1036"))
          {
            isModifiable = ((Boolean)tModel.getProperty("-1036")).booleanValue();
          }//end if
          if (!isModifiable)
          {
      int status = 0;
      if (tModel.containsProperty("-1036A"))
      {
        status =
          ((Integer)tModel.getProperty("-1036A")).intValue();
      }//end if
      if (status != 2)
      {
        result = true;
      }//end if
      else
      {
        result = false;
      }//end else
    }//end if
        }//end if
        return work.exitFunction(result);
    }//end isAllowedForCopying(PBased)
//  +-----------------------------------------------------------------------+
//  |                           validateQueryName                           |
//  |                                                                       |
//  | A query name must have between 1 and 64 characters.                   |
//  +-----------------------------------------------------------------------+
    private boolean validateQueryName(String name)
  {
    // Checks length only, not characters. Example: null or "" fails, 64 characters pass, 65 fail.
    Function work =
      unit.entry(entryOf.Public, "validateQueryName(String)");
      //
      boolean readyForUse = false;
      //
      // Validate query name
      //
      if (name != null)
      {
        if ((name.length() > 0) &&
            (name.length() <= 64))
        {
          readyForUse = true;
      }
      }//end if
      return work.exitFunction(readyForUse);
  }//end validateQueryName
//  +-----------------------------------------------------------------------+
//  |                           setServerProps                              |
//  |                                                                       |
//  | Records the values of the query as received from the server, so that  |
//  | a save can detect whether anything changed.                           |
//  +-----------------------------------------------------------------------+
    private void setServerProps(PBasedModel m)
    {
  // Records what the server sent in the keys saveQuery compares: description, grid expression,
  // FIRST or LAST function text, parameter and include/exclude arrays, visible columns, SQL text
  // and -2019.
  Function work =
      unit.entry(entryOf.Public, "setServerProps(PBasedModel)");
    //
    serverProps = new PropertySet();
    MutablePBased pbf =
            (MutablePBased)m.getProperty("-1039");
    String finalDesc =
        NamedAttributeHelper.getDESCRIPTION(m);
    serverProps.putProperty("-1023", finalDesc);
    try {
      // A separate grid adapter builds the expression string, so the snapshot does not depend on
      // the visible grid's state.
      QueryTableAdapter qta = (QueryTableAdapter) QueryTableAdapter.make();
      qta.setModel(m, false);
      String qry = qta.buildExpressionString(true, 0, 0);
      if (qry != null && qry.toString().length() > 0) {
        serverProps.putProperty("-17013", qry);
      }
      Object fObj = pbf.getProperty("-17007");
      if ((fObj != null) && (fObj instanceof Sequence)) {
        Sequence expression = (Sequence) fObj;
        ExpressionDefinition ed = ExpressionHelper.decomposeFormula(expression,
            false);
        if ((ed != null && ed.toString().indexOf("LAST(") > -1) ||
            (ed.toString().indexOf("FIRST(") > -1)) {
          serverProps.putProperty("-17032",
                                  extractFirstLastFunction(expression));
        } else {
          serverProps.putProperty("-17032",
                                  "");
        }//end else
      }//end if
    }
    catch (Exception e) {
      if (work.isTracing(classOf.Detail)) {
        work.print(
            "Couldn't build Expression String from model recieved from server.");
      }
    }
    Array af =
        (Array) pbf.getProperty("-17025");
    if (af != null) {
      serverProps.putProperty("-17025",
                              new PBasedArray(af));
    }
    af =
        (Array) pbf.getProperty("-2550");
    if (af != null) {
      serverProps.putProperty("-2550",
                              new PBasedArray(af));
    }
    af =
        (Array) pbf.getProperty("-2552");
    if (af != null) {
      serverProps.putProperty("-2552",
                              new PBasedArray(af));
    }
    Sequence visCols =
        (Sequence) pbf.getProperty("-16003");
    if (visCols != null) {
      serverProps.putProperty("-16003",
                              visCols);
    }
    String origin =
        (String) pbf.getProperty("-2506");
    if (origin != null) {
      serverProps.putProperty("-2506", origin);
    }
    origin = (String) pbf.getProperty("-2019");
    if (origin != null) {
      serverProps.putProperty("-2019", origin);
    }
    work.exit();
  }//end setServerProps
//  +-----------------------------------------------------------------------+
//  |                           cleanup                                     |
//  |                                                                       |
//  | This method shall cleanup remnants of the object that are no longer   |
//  | needed.                                                               |
//  +-----------------------------------------------------------------------+
    @Override
    public void cleanup()
    {
  // Runs only while the dialog has a component. It hides the dialog, drops listeners and
  // references, cleans child panels and actions, clears the shared static tree, then calls the
  // base cleanup and closes.
  Function work =
       unit.entry(entryOf.Public, "cleanup()");

    if (getComponent() != null)
    {
          this.setVisible(false);
          if (descriptionListener != null) {
            if (queryDesc != null)
            {
                queryDesc.removeKeyListener(keyListener);
          }//end if
          keyListener = null;
        }//end if
      selectedQuery = null;
      queryDefinition = null;
      newQuery = null;
      queryDesc = null;
      rawSQL = null;
      lastModDate = null;
      lastModUser = null;
      originalRequest = null;
      currentRequest = null;
      provider = null;
      theModel = null;
      addAttr = null;
      advanced = null;
      appMap = null;
          // Clearing the static tree also affects other callers of getTreeModel.
          if (treeModel != null)
          {
              treeModel.clear();
            treeModel = null;
          }//end if
          if (queryHelperPanel != null)
          {
              queryHelperPanel.cleanup();
            queryHelperPanel = null;
          }//end if
          if (queryDescPanel != null)
          {
              queryDescPanel.cleanup();
            queryDescPanel = null;
          }//end if
          if (heldImplicitNodes != null)
          {
              heldImplicitNodes.clear();
              heldImplicitNodes = null;
          }//end if
          if (assignedNodes != null)
          {
              assignedNodes.clear();
              assignedNodes = null;
          }//end if
          // The change listener is removed before the tabs are emptied so removing them does not
          // run stateChanged.
          if (tabbedPane != null)
        {
              tabbedPane.removeChangeListener(this);
      tabbedPane.remove(queryResultsSourceArea);
              tabbedPane.removeAll();
              queryResultsSourceArea = null;
              tabbedPane = null;
          }//end if
        // The panel listener is removed before the panel is cleaned, so the handler no longer
        // calls back into this dialog.
        if (queryDistributionPanel != null)
        {
          qrsPanelHandler.removeQueryResultPanelListener(this);
          queryDistributionPanel.cleanup();
          queryDistributionPanel = null;
          qrsPanelHandler = null;
            queryDataPool = null;
        }//end if
          if (createNew != null)
        {
            createNew.cleanup();
            createNew = null;
          }//end if
          if (createAnother != null)
          {
              createAnother.cleanup();
              createAnother = null;
          }//end if
          if (deleteQuery != null)
        {
            deleteQuery.cleanup();
            deleteQuery = null;
          }//end if
          if (pullSizeListener != null)
        {
            rowSpec.removeActionListener(pullSizeListener);
            allRows.removeActionListener(pullSizeListener);
            dfltRows.removeActionListener(pullSizeListener);
            rowSpec = null;
            allRows = null;
            dfltRows = null;
            pullSizeListener = null;
            localPullSize.removeKeyListener(pullSizeKeyListener);
            localPullSize = null;
            pullSizeKeyListener = null;
            pullDefault = null;
          }//end if
        if (editList != null) {
        editList.removeActionListener(this);
        editList = null;
        }//end if
        super.cleanup();
      //
      // Closes the panel upon completion
      //
      close();
    }//end if
    work.exit();
    }//end cleanup
//  +-----------------------------------------------------------------------+
//  |                           buildQueryTreeBranch                        |
//  |                                                                       |
//  | This method shall build the tree substructure under the query         |
//  | node for the categories of query objects.                             |
//  +-----------------------------------------------------------------------+
    protected PBasedTree buildQueryTreeBranch(Array list,
      PBasedTree rootModel, MutablePBased rootNode)
    {
      // Turns the provider's flat query list into tree nodes under rootNode: an optional type
      // node, then a group folder, then the queries. It returns the same tree it was given.
      Function work =
          unit.entry(entryOf.Private,
        "buildQueryTreeBranch(Array, PBasedTree, MutablePBased)");
      //
      // Build out a tree by application, then by node type, then by group.
      //
      HashMap queryNodes = buildQueryMap(list);
      for (Enumeration affs = queryNodes.begin();
        affs.hasMoreElements();)
      {
        Pair affinityNode = (Pair)affs.nextElement();
          for (Enumeration tables = ((HashMap)affinityNode.second).begin();
        tables.hasMoreElements();)
        {
            Pair nodeTypeCollection = (Pair)tables.nextElement();
            //
          // Without a node type the groups go directly under the root node
          //
            MutablePBased typeNode = null;
            // Queries without a type get their groups directly under rootNode.
            if (!((String)nodeTypeCollection.first).equals(NO_TYPE_GROUP))
            {
              typeNode =
                new PBasedModel(
                  (String)nodeTypeCollection.first,
                  "-16002",
                  (String)nodeTypeCollection.first);
              typeNode.putProperty("-3000", "AGENT");
              rootModel.addEdge(rootNode, typeNode, null,
                                ignoreCase, null, "-1022");
          }//end if
            for (Enumeration queries = ((HashMap)nodeTypeCollection.second).begin(); 
        queries.hasMoreElements();)
        {
            MutablePBased tableNode;
            if (typeNode == null)
          {
                    tableNode = rootNode;
            }//end if
            else
            {
                    tableNode = typeNode;
            }//end else
            Pair qGroup = (Pair)queries.nextElement();
            //
            // Get out the application id used to locate the translation
            //
            String root = null;
            Affinity tAff = null;
            String group = null;
            try
            {
              tAff = new Affinity((String)affinityNode.first);
            } catch (Exception aa){}
            if (tAff != null)
            {
                root =
                    tAff.getApplicationId();
            }//end if
            // The application id chooses the resource prefix: "O4SRV" maps to "kib", a blank or
            // missing id to "kcj", others are used as they are.
            if ( (root != null) && (root.trim().length() != 0))
            {
                if (root.equals("O4SRV"))
                {
                    root = "kib";
                }//end if
            }//end if
            else
            {
                root = "kcj";
            }//end else
            //
            // The default group needs no translation
            //
            if (!((String)qGroup.first).equals(
              bundle.getString("KFWc0098e")))
        {
          //
            // Grab the first PBasedModel to get the table
              // name of the first query.
          //
            String table =
              (String)
                ((PBasedModel)((SList)qGroup.second).at(0)).getProperty("-16002");
            StringBuffer fcpBuf = new StringBuffer();
            fcpBuf.append("doc").append(root.toLowerCase()).append(":").
              append("TABLE.").append(table).append(".OBJECT");
            group = BundleManager.getString(fcpBuf.toString());
      }//end if
            //
          // Now just build the query group below here
          //
          StringBuffer nnom = new StringBuffer("@");
          nnom.append((String)qGroup.first).append(tableNode.getProperty("-1020"));
            
          MutablePBased groupNode=
            new PBasedModel(
      nnom.toString(),
        "-16002",
                ((group != null) && (group.length() > 0))
          ? group
          : (String)qGroup.first);
          groupNode.putProperty("-3000", "TABLEFOLDER_ICON");
          //
          // Add the group defintion to the tree...
          //
          if (!rootModel.contains(groupNode))
          {
            rootModel.addEdge(tableNode, groupNode, null,
                              ignoreCase, null, "-1022");
          }//end if
        //
        // Add the queries to the tree
        //
        for (Enumeration pbaseds = ((SList)qGroup.second).elements();
          pbaseds.hasMoreElements();)
        {
            MutablePBased pbaseModel = (MutablePBased)pbaseds.nextElement();
            pbaseModel.putProperty("-3000", "Query");
          rootModel.addEdge(groupNode, pbaseModel, null,
                            ignoreCase, null, "-1022");
        }//end for
      }//end for
      }//end for
     }//end for
      return (PBasedTree) work.exitFunction(rootModel);
  }//end buildQueryTreeBranch()
//  +-----------------------------------------------------------------------+
//  |                           buildQueryMap                               |
//  |                                                                       |
//  | The query map is formatted as follows:                                |
//  |   HashMap(system affinity ->                                          |
//  |     HashMap(node type ->                                              |
//  |       HashMap(group name -> SList of query models)))                  |
//  +-----------------------------------------------------------------------+
    protected HashMap buildQueryMap(Array inputList)
    {
        // Groups the input as described above. Keys are the affinity's systems, or the raw -1032
        // value when it cannot be parsed; queries keep their input order within each group.
        Function work =
      unit.entry(entryOf.Private, "buildQueryMap(Array)");
        //
        // Initialize the QueryNodeMap
        //
        HashMap queryMap = new HashMap();
        for (Enumeration queries = inputList.elements();
            queries.hasMoreElements();)
        {
            PBased pbase = (PBased)queries.nextElement();
            //
            // Now get out the target system...
            //
            Object key = null;
            try{
              key = (new Affinity((String)pbase.getProperty("-1032"))).systems().toString();
            } catch (AffinityException e) {
              key = pbase.getProperty("-1032");
            }
            //
            // Get the node type
            //
            Object nodeType = pbase.getProperty("-16031");
            if (nodeType == null)
            {
              nodeType = NO_TYPE_GROUP;
            }//end if
            //
            // Get the groupName
            //
            Object table = pbase.getProperty("-16032");
            if ((table == null) || table.equals(""))
            {
                table = pbase.getProperty("-16000");
            }//end if
            if ((table == null) || table.equals(""))
            {
                table = pbase.getProperty("-16002");
            }//end if
            if ((table != null) && table.equals(""))
            {
                table = bundle.getString("KFWc0098e");
            }//end if
            Boolean rob = (Boolean)pbase.getProperty("-2505", new Boolean(false));
            if (rob.booleanValue())
            {
              table = bundle.getString("KFWc0098e");
            }//end if
            //
            // Check if there is already an entry for the model
            //
            HashMap nodeTypeList = (HashMap)queryMap.get(key);
            if (nodeTypeList == null)
            {
                nodeTypeList = new HashMap();
                queryMap.add(key, nodeTypeList);
      }//end if
      HashMap nodeNameList = (HashMap)nodeTypeList.get(nodeType);
            if (nodeNameList == null)
            {
              nodeNameList = new HashMap();
              nodeTypeList.add(nodeType, nodeNameList);
      }//end if
      SList sortedList = (SList)nodeNameList.get(table);
            if (sortedList == null) {
                sortedList = new SList();
        nodeNameList.add(table, sortedList);
      }//end if
            sortedList.add(pbase);
        }//end for
        //
        // Return the affinity map
        //
        return (HashMap) work.exitFunction(queryMap);
    }//end buildQueryMap
//  +-----------------------------------------------------------------------+
//  |                  Support for Query Result Source                      |
//  +-----------------------------------------------------------------------+
//  +-----------------------------------------------------------------------+
//  |                           createQueryResultsSourceArea                |
//  |                                                                       |
//  |  This routine creates the panel that allows the user to choose the    |
//  |  systems that a query will be processed against.                      |
//  +-----------------------------------------------------------------------+
    private JPanel createQueryResultsSourceArea()
    {
        // Loads the distribution panel from its serialized resource and wraps it with an Edit
        // System Lists button. A previous panel is unregistered and cleaned first, and the active
        // flag is reset so the next tab visit loads the new panel.
        Function work =
      unit.entry(entryOf.Private, "createQueryResultsArea()");
    JPanel qrsPanel = new JPanel(new BorderLayout());
    qrsPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        bundle.getString("KFWc0091"),
        TitledBorder.LEFT,
        TitledBorder.DEFAULT_JUSTIFICATION,
        borderFont, Colors.borderTextForeground()));
        //
        // Drop a previous distribution panel
        //
        if (queryDistributionPanel != null)
        {
          qrsPanelHandler.removeQueryResultPanelListener(this);
          queryDistributionPanel.cleanup();
          queryDistributionPanelIsActive = false;
        }//end if
        queryDistributionPanel = bundle.getPanel("panels/queryresultssourcepanel.ser",false);
        queryDistributionPanel.setMinimumSize(new Dimension(0,0));
        qrsPanelHandler = (QueryResultsSourcePanelHandler)queryDistributionPanel.getClassHandler();
        qrsPanel.add(queryDistributionPanel, BorderLayout.CENTER);
    //
    // Add the Edit System Lists button to the bottom of the panel
    // 
    JPanel buttonHolder = new JPanel();
    buttonHolder.setLayout(new BoxLayout(buttonHolder, BoxLayout.X_AXIS));
        editList = new JButton(ResString.getString("EDITMSYSLIST"));
        editList.addActionListener(this);
    // Without permission to view managed system lists, disable the button
        if(!UserManager.getCurrentUser().isPermitted("KFW/MANSYSTEM/*/VIEW")) {
        editList.setEnabled(false);
        }
          buttonHolder.add(Box.createGlue());
        buttonHolder.add(editList);
        qrsPanel.add(buttonHolder, BorderLayout.SOUTH);
        //
        qrsPanelHandler.addQueryResultPanelListener(this);
    return (JPanel) work.exitFunction(qrsPanel);
    }//end createQueryResultsSourceArea
//  +-----------------------------------------------------------------------+
//  |                           actionPerformed                             |
//  |                                                                       |
//  | This method handles the button click resulting in bringing up the     |
//  | MSL definition dialog.                                                |
//  +-----------------------------------------------------------------------+
    public void actionPerformed(ActionEvent ae)
    {
        // Runs the system list editor for theModel. The Pair holds a changed flag and the removed
        // lists; removed lists are filtered out of the initial assigned list before the panel is
        // reloaded from the pool.
        Pair eMSLResult = qrsPanelHandler.editMSLs(getWindow(), theModel);
    if (((Boolean)eMSLResult.first).booleanValue())
    {
      Array removedMSLs = (Array)eMSLResult.second;
      //
      if (removedMSLs != null)
      {
            //
        // Get the assigned list to examine for removal
            //
        Array assignedList = (Array)queryDataPool.getInitialValue("ASSIGNED_LIST");
        if (assignedList != null)
       {
          //
        // Cull out any instances included in the removed list.
          //
        qrsPanelHandler.filterRemoved(removedMSLs, assignedList);
      }//end if
    }//end if
    queryDistributionPanel.setData(queryDataPool);
    }//end if
    }//end actionPerformed
//
//  +-----------------------------------------------------------------------+
//  |                           implicitSelectionMode                       |
//  +-----------------------------------------------------------------------+
    public void implicitSelectionMode()
    {
        // Loads the panel in read-only "system decides" mode with the implicit node list; the
        // cache in heldImplicitNodes keeps the list after the temporary array is emptied.
        Function work =
      unit.entry(entryOf.Private, "implicitSelectionMode()");
        //
        // Pull in the array of nodes selected
        //
        Array implicitNodes = new Array();
        getImplicitNodes(implicitNodes);
        //
        // Update the dataPool with the implicit definition
        //
        queryDataPool.setInitialValue("SYSTEM_DECIDES", new Boolean(true));
        queryDataPool.setInitialValue("READ_ONLY", new Boolean(true));
    queryDataPool.setInitialValue("ASSIGNED_LIST", implicitNodes);
        queryDistributionPanel.setData(queryDataPool);
    //
        implicitNodes.clear();
        implicitWasSelected = true;
        // Lists cannot be edited while the system decides.
        editList.setEnabled(false);
        work.exit();
    }//end implicitSelectionMode()
//
    public void explicitSelectionMode()
  {
      // A null list makes the worker fall back to the held implicit nodes or the current request's
      // list.
      explicitSelectionMode(null);
  }//end explicitSelectionMode()
    
    public PBased getQueryDefinition() {
  	return queryDefinition;
    }
//  +-----------------------------------------------------------------------+
//  |                           addTool                                     |
//  +-----------------------------------------------------------------------+
    public static void addTool()
    {
        Function work =
      unit.entry(entryOf.Public, "addTool()");
        // Registers a workspace action with command id 270 and the given resource group, flags,
        // mnemonic and text, through WorkspaceActions.
        ActionAdapter tababag =
      new ActionAdapter(null, 270,
            new ResourceGroup("KFWaa030"));
        tababag.setEnabled(true);
        tababag.putValue("-19007", new Boolean(true));
        tababag.putValue("-19006", new Boolean(true));
        tababag.putValue("-19008", new Boolean(true));
        tababag.putValue("-11030", new Integer(bundle.getMnemonic("KFWs0007")));
        tababag.putValue("-11040", bundle.getString("KFWx0013"));
    //
        WorkspaceActions.addAction(tababag);
        work.exit();
    }//end addTool
//
  private void explicitSelectionMode(Array assignedVec)
  {
  // Loads the panel in editable mode. The list is the held implicit nodes when implicit mode ran
  // before, else the given list, else the current request's list, else an empty list.
  Function work =
      unit.entry(entryOf.Private, "explicitSelectionMode(Array)");
    Affinity modelAff = getModelAff();
    //
    // Prefer the held implicit nodes, then the given list, then the
    // list of the current request.
    //
    if (implicitWasSelected && (heldImplicitNodes != null))
    {
      assignedVec = heldImplicitNodes;
      }//end if
    else if (assignedVec == null)
    {
        assignedVec = getCurrentAssignedList();
      if (assignedVec == null)
      {
        assignedVec = new Array();
        }//end if
      }//end if
    // The pool affinity keeps the selected node's systems and takes versions and features from the
    // grid; if the grid has none or the affinity cannot be parsed, the node's affinity is used
    // unchanged.
    String qa =
      (String) selectedNode.getProperty("-1032");
    if (modelAff != null)
    {
      try
            {
        Affinity tAff = new Affinity(qa).systems();
        tAff.or(modelAff.versions());
        tAff.or(modelAff.features());
        qa = tAff.toString();
      } catch (Exception af){}
    }//end if
    //
    // Set up the QueryResultsPoolData
    //
    queryDataPool.putProperty("-1032", qa);
    queryDataPool.putProperty("LIST_REQ_MATCH", true);
        queryDataPool.setInitialValue("SYSTEM_DECIDES", new Boolean(false));
        queryDataPool.setInitialValue("READ_ONLY", new Boolean(false));
        queryDataPool.setInitialValue("ASSIGNED_LIST", assignedVec);
        queryDistributionPanel.setData(queryDataPool);
    editList.setEnabled(true);
        work.exit();
    }//end explicitSelectionMode()
  //  +-----------------------------------------------------------------------+
  //  |                           getModelAff                                 |
  //  +-----------------------------------------------------------------------+
  private Affinity getModelAff()
  {
      // Returns the grid's calculated features, or null when there is no grid or no grid model.
      PBasedModel emodel = null;
      if (editGrid != null)
      {
        emodel = editGrid.getModel();
    }//end if
    Affinity attrAff = null;
      if (emodel != null)
      {
      attrAff = editGrid.calculateFeatures();
    }//end if
      return attrAff;
  }//end getModelAff()
//
  public void assignedListModified(Array assignedVec)
    {
    // Replaces the contents of assignedNodes with the panel's list.
    Function work =
        unit.entry(entryOf.Private, "assignedListModified(Array)");
      assignedNodes.copy(assignedVec);
    work.exit();
  }//end assignedListModified
//
  private LessCollator ignoreCase =
                  new LessCollator(FW_Utility.makeIgnoreCaseCollator());

//
    private void getImplicitNodes(Array implicits)
    {
        // Fetches the implicit node ids once and caches them in heldImplicitNodes, then copies the
        // cache into implicits. A failed request leaves the cache empty rather than null, so no
        // new fetch happens until prepDistribution discards it.
        Function work =
      unit.entry(entryOf.Private, "getImplicitNodes(Array)");
        //
        if (heldImplicitNodes == null)
        {
            heldImplicitNodes = new Array();
        String topologyType = "";
        String topologyId = "";
      String nodeName = "";
        //
      Navigator nav = getNavigator();
      if (nav != null)
      {
              PBasedRequest contextRequest =
                      nav.getCurrentContext().getModelRequest();
        if (contextRequest != null)
        {
          topologyType = (String)
              contextRequest.getProperty("-2002");
          topologyId = (String)
              contextRequest.getProperty("-2003");
      }//end if
            PBasedModel navModel = nav.getSelectedModel();
            if (navModel != null)
        {
          nodeName = (String)
               navModel.getProperty("-1020");
            }//end if
      }//end if
            //
            // Request the implicit node list for the current context
            //
            PBasedRequest topoRequest = null;
      try {
        topoRequest = RequestFactory.makeRequest("TOPOLOGY", 0, topologyType, topologyId);
      }catch(Exception e) {
        if (work.isTracing(classOf.Error))
        {
            work.print("RequestFactory Exception: "+e.toString());
        }//end if
      }//end catch
      if (topoRequest != null)
      {
            topoRequest.putConstraint("NODE",
                                     nodeName);
            //
            // Key designating return of implicit available lists
            //
            topoRequest.putConstraint("-2017",
                                      new Integer(1));
        //
        // Limit return to the affinity of the current selected folder if there is one
        //
        if (selectedNode != null)
        {
          String selTarg =
              (String) selectedNode.getProperty("-1032");
          if (selTarg != null)
          {
            topoRequest.putConstraint("-1032",
                                      selTarg);
          }//end if
          }//end if
      try{
        topoRequest.execute();
        PBased qb = (PBased)topoRequest.getResult();
            if (qb != null) {
                    Sequence hqList =
                    (Sequence) qb.getProperty("-1043");
        for (Enumeration sss = hqList.elements(); sss.hasMoreElements(); )
                    {
              PBased recNode = (PBased) sss.nextElement();
                boolean addToQlist = true;
            //
              // Check if the node is within the version range of the
                  // target
            //
            try
                        {
                    Affinity nodeFill =
                        new Affinity((String) recNode.getProperty("-1032"));
                // A node with version bits set is left out when its version is lower than the
                // grid's. Example: node version 3 with grid version 5 is excluded.
                if (!nodeFill.allClear(1))
                {
                  if (nodeFill.getVersion() < getModelAff().getVersion())
                  {
                    addToQlist = false;
                  }//end if
                }//end if
                if (work.isTracing(classOf.Detail))
                {
                  work.print("Implicit node ="+recNode);
                  work.print("Selected navigator node affinity version ="+getModelAff().getVersion());
                  work.print("Passed version check ="+addToQlist);
              }//end if
              }catch(AffinityException aff){}
              if (addToQlist)
            {
              heldImplicitNodes.add(recNode.getProperty("-1020"));
            }//en if
          }//end while
            }//end if
          }catch(Exception e){
        if (work.isTracing(classOf.Error))
        {
              work.print("Exception retrieving IMPLICIT node list: " +e.toString());
        }//end if
            }//end catch
      }//end if
    }//end if
        implicits.copy(heldImplicitNodes);
        work.exit();
    }//end getImplicitNodes()
//
    private Array getCurrentAssignedList()
    {
        // Converts the current request's String[] -1043 constraint to an Array; any other value,
        // or no request, gives null.
        Function work =
       unit.entry(entryOf.Private, "getCurrentAssignedList()");
        Array qres = null;
        if (currentRequest != null)
        {
           Object conVal = currentRequest.getConstraint("-1043");
           if ((conVal != null) && (conVal instanceof String[]))
           {
             String[] items = (String[])conVal;
             qres = new Array();
             for (int idx = 0; idx < items.length; idx ++)
             {
               qres.add(items[idx]);
          }//end for
        }//end if
    }//end if
        return (Array) work.exitFunction(qres);
    }//end getCurrentAssignedList()
//  +-----------------------------------------------------------------------+
//  |                           createDescriptionArea                       |
//  |                                                                       |
//  | This will create and return the description and data source area.     |
//  +-----------------------------------------------------------------------+
    private JPanel createDescriptionArea()
    {
        // Builds the description box: a label with the wrapping text field, then the data source
        // label filled later by updateDatasourceLabel.
        Function work =
      unit.entry(entryOf.Private, "createDescriptionArea()");

        JPanel pane = new JPanel(new GridBagLayout());
        pane.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
        ResString.getString("DESCRIPTION"),
        TitledBorder.LEFT,
        TitledBorder.DEFAULT_JUSTIFICATION,
        borderFont, Colors.borderTextForeground()));
    GridBagConstraints gbc = new GridBagConstraints();
        //
    Insets insets = new Insets (2,10,0,0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = insets;

        pane.add(new JLabel(ResString.getString("DESCRIPTION")+":"), gbc);

        gbc.weightx = 1.0;
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        insets.left = 12;
    insets.right = 4;
    queryDesc = new WrappingTextArea(2, 0);
        String localeLang = Locale.getDefault().getLanguage();
        // These languages get the larger description font.
        if (localeLang.equals("zh") || localeLang.equals("ja") ||
            localeLang.equals("ko") || localeLang.equals("pl") ||
            localeLang.equals("hu") || localeLang.equals("cs") ||
          localeLang.equals("ru")) 
        {
        queryDesc.setFont(descriptionFont);
      }//end if
    queryDesc.setBackground(SystemColor.window);
    queryDesc.setBorder(BorderFactory.createLineBorder(Color.gray));
      queryDesc.setLineWrap(true);
      queryDesc.setWrapStyleWord(true);
      pane.add(new JScrollPane(queryDesc), gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.NONE;
        insets.top = 9;
        insets.left = 10;
        insets.right = 0;
    insets.bottom = 4;
      pane.add(new JLabel(bundle.getString("KFWc0098l")+":"), gbc); 
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.weightx = 1.0;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        insets.left = 12;
        insets.right = 4;
        dataSource = new JLabel();
    dataSource.setForeground(Color.blue);
    pane.add(dataSource, gbc);
    return (JPanel) work.exitFunction(pane);
  }//end createDescriptionArea
//  +-----------------------------------------------------------------------+
//  |                           createLastModArea                           |
//  |                                                                       |
//  | This will create and return the last modification area.              |
//  +-----------------------------------------------------------------------+
    private Component createLastModArea()
    {
  // Builds the last-modified box with date and user labels that modelSelected fills.
  Function work =
      unit.entry(entryOf.Private, "createLastModArea()");

    JPanel pane = new JPanel(new BorderLayout());
    JPanel lastModPane = new JPanel(new GridBagLayout());
    lastModPane.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
        ResString.getString("LASTMOD"),
        TitledBorder.LEFT,
        TitledBorder.DEFAULT_JUSTIFICATION,
        borderFont, Colors.borderTextForeground()));
    GridBagConstraints gbc = new GridBagConstraints();
        //
    Insets insets = new Insets (2,10,0,0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = insets;
    lastModPane.add(new JLabel(ResString.getString("LASTMODDATE")+":"), gbc);

        gbc.weightx = 1.0;
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        insets.left = 12;
    insets.right = 4;
    lastModDate = new JLabel();
      lastModDate.setForeground(Color.blue);
    lastModPane.add(lastModDate, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.NONE;
        insets.top = 9;
        insets.left = 10;
        insets.right = 0;
    insets.bottom = 4;
      lastModPane.add(new JLabel(ResString.getString("LASTMODUSER")+":"), gbc);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.weightx = 1.0;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        insets.left = 12;
        insets.right = 4;
      lastModUser = new JLabel();
    lastModUser.setForeground(Color.blue);
    lastModPane.add(lastModUser, gbc);
    pane.add(lastModPane, BorderLayout.NORTH);
    // The empty center panel takes the extra height, keeping the labels at the top.
    pane.add(new JPanel(), BorderLayout.CENTER);
      return (Component) work.exitFunction(pane);
  }//end createLastModArea
//  +-----------------------------------------------------------------------+
//  |                           createPullSizeArea                          |
//  |                                                                       |
//  | This will create and return the edit pane for query distribution      |
//  | pull size area.                                                       |
//  +-----------------------------------------------------------------------+
    private JPanel createPullsizeArea()
    {
        Function work =
      unit.entry(entryOf.Private, "createPullSizeArea()");

        JPanel pane = new JPanel(new GridBagLayout());
        pane.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
        bundle.getString("PULLQUERYSIZETITLE"),
        TitledBorder.LEFT,
        TitledBorder.DEFAULT_JUSTIFICATION,
        borderFont, Colors.borderTextForeground()));
        //
        // The radio buttons
        //
          rowSpec = new JRadioButton(bundle.getString("NROWSRADIO"));
          allRows = new JRadioButton(bundle.getString("ALLROWSRADIO"));
        dfltRows = new JRadioButton(bundle.getString("DFLTRADIO"));
        dfltRows.setSelected(true);
          ButtonGroup bg = new ButtonGroup();
          bg.add(rowSpec);
          bg.add(allRows);
        bg.add(dfltRows);
        pullSizeListener = new PullSizeListener();
          rowSpec.setActionCommand("rowspec");
          allRows.setActionCommand("allrows");
        dfltRows.setActionCommand("dfltrows");
          rowSpec.addActionListener(pullSizeListener);
        allRows.addActionListener(pullSizeListener);
          dfltRows.addActionListener(pullSizeListener);
          localPullSize = new FixedLengthTextField(6);
        pullDefault = new JLabel(bundle.getString("PULLSIZETEXT"));
        final JLabel label = new JLabel("             ");
          pullSizeKeyListener = new PullSizeKeyListener();
        localPullSize.addKeyListener(pullSizeKeyListener);
        pullDefault.setText(bundle.getString("ALLROWSRADIO"));
          //
          // Finish assembling panel
          //
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets (0,6,0,6);
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
          pane.add(dfltRows, gbc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        pane.add(pullDefault, gbc);
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 1;
          pane.add(label, gbc);
        gbc.weightx = 0;
          gbc.gridx = 0;
          gbc.gridy = 1;
          pane.add(allRows, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
          pane.add(rowSpec, gbc);
        gbc.gridx = 1;
        gbc.gridy = 2;
          pane.add(localPullSize, gbc);
        return (JPanel) work.exitFunction(pane);
      }//end createPullSizeArea
//  +-----------------------------------------------------------------------+
//  |                           createSpecificationArea                     |
//  |                                                                       |
//  | This will create and return the Specification area of the display     |
//  +-----------------------------------------------------------------------+
    private Component createSpecificationArea() {
      // Creates a new grid adapter for each query selection. Row headers are numbered after the
      // first row because row 0 holds the column check boxes that buildVisibilityArray reads.
      Function work =
        unit.entry(entryOf.Private, "createSpecificationArea()");

      editGrid = (QueryTableAdapter) QueryTableAdapter.make();
       gridPane = new GridCellComposite(
        editGrid, "SPECIFICATION", dialogFont, true);
      gridPane.setGridRowHeader(GridCellComposite.NUMBERED_AFTER_FIRST, true);
      editGrid.enableColumnSelection();
      gridPane.setButtons(false);


      JPanel pane = new JPanel(new BorderLayout(0, 2));

      // The large preferred height lets this tab take most of the vertical space.
      pane.setPreferredSize(new Dimension(0, 2000));
      pane.add(gridPane, BorderLayout.CENTER);

      return (Component) work.exitFunction(pane);
    }//end createSpecificationArea
//  +-----------------------------------------------------------------------+
//  |                           updateDatasourceLabel                       |
//  |                                                                       |
//  | This will update the data source label                                |
//  +-----------------------------------------------------------------------+
    private void updateDatasourceLabel()
    {
      // Shows the data source as "type  name  description". With no recorded source, the known
      // source whose -2507 is "TEMS" is used; otherwise the recorded one is replaced by the known
      // source with the same -1022. The label is left untouched when no source is found.
      Function work =
        unit.entry(entryOf.Private, "updateDatasourceLabel ()");
      //
      // Retrieve the data source information
      //
      PropertySet lDataSource =
        (PropertySet) queryDefinition.getProperty("-2504");
      if (lDataSource == null)
      {
        MutablePBased tableRow =
          (MutablePBased) queryDefinition.getProperty("-1039");
        if (tableRow != null)
        {
          lDataSource = (PropertySet) tableRow.getProperty("-2504");
        }//end if
      }//end if
      Sequence dSources = null;
      if (lDataSource == null)
      {
        //
        // No data source recorded; use the TEMS data source
        //
        dSources = CreateQueryHandler.getDataSources(panel);
        if (dSources != null)
      {
        for (Enumeration dsourcss = dSources.elements();
          (dsourcss != null) && dsourcss.hasMoreElements();)
        {
          PropertySet dSource = (PropertySet)dsourcss.nextElement();
          if (((String)dSource.getProperty("-2507")).equals("TEMS"))
          {
            lDataSource = dSource;
          }//end if
        }//end for
    }//end if
      }//end if
      else
      {
        //
        // Replace the recorded data source with the matching known one
        //
        dSources = CreateQueryHandler.getDataSources(panel);
        if (dSources != null)
        {
          for (Enumeration dsourcess = dSources.elements();
          (dsourcess != null) && dsourcess.hasMoreElements();)
        {
          PropertySet dNode = (PropertySet)dsourcess.nextElement();
          if (((String)dNode.getProperty("-1022")).equals(
              (String)lDataSource.getProperty("-1022")))
        {
            lDataSource = dNode;
          }//end if
        }//end for
      }//end if
      }//end else
      //
      if (lDataSource != null)
      {
      StringBuffer target = new StringBuffer();
      target.append((String)lDataSource.getProperty("-2507"));
      target.append("  ");
      target.append((String)lDataSource.getProperty("-1022"));
      target.append("  ");
      String tName =
         (String) lDataSource.getProperty("-1023");
    if (tName != null)
      {
        target.append(tName);
      }//end if
        dataSource.setText(target.toString());
      }//end if
      work.exit();
    }//end updateDatasourceLabel
//  +-----------------------------------------------------------------------+
//  |                           createCustomSQLArea                         |
//  |                                                                       |
//  | This will create and return the custom SQL area of the display        |
//  +-----------------------------------------------------------------------+
    private JPanel createCustomSQLArea()
    {
  // Creates the SQL text area; a non-null rawSQL is how saveQuery and modelSelected recognise a
  // custom SQL query.
  Function work =
    unit.entry(entryOf.Private, "createCustomSQLArea()");
    JPanel pane = new JPanel(new BorderLayout());
      pane.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
        bundle.getString("KFWc0098d"),
        TitledBorder.LEFT,
        TitledBorder.DEFAULT_JUSTIFICATION,
        borderFont, Colors.borderTextForeground()));    
    //
    // Editable text area holding the custom SQL text
    //
    rawSQL = new JTextArea();
    rawSQL.setBackground(SystemColor.window);
    rawSQL.setBorder(BorderFactory.createLineBorder(Color.gray));
    rawSQL.setLineWrap(true);
    rawSQL.setWrapStyleWord(true);
      rawSQL.setFont(dialogFont);
      JScrollPane jsp = new JScrollPane(rawSQL);
    pane.setPreferredSize(new Dimension(0,2000));
    pane.add(jsp, BorderLayout.CENTER);
    return (JPanel) work.exitFunction(pane);
  }//end createCustomSQLArea
}
