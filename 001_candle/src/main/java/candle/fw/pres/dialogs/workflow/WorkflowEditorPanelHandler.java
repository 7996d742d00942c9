/*
 * Runs a policy table and a desktop of workflow graph documents, one per opened policy, matched to
 * table rows by policy name. Each row's undo-column wfmBitSet marks dirty cells by column index,
 * while _revertToSavedValues keeps the last saved cell objects; editors and the policy model
 * report through editingStopped, which sets or clears those bits. Saving sends each row's dirty
 * cells as a PropertySet through WorkflowEditor.makeRequest, then copies them into the revert
 * model and clears the bits. Toolbar work runs on the thread held in
 * WorkflowEditorDialog.workerThread, started only when the previous one has ended. afterPanelBuilt
 * must precede setData and completePanelConstruction, which must precede afterDataLoaded.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.CrossReferenceHelper;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.AbstractCellEditor;
import candle.fw.pres.adapters.JToolBarAdapter;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.ui.TivoliSplitPane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.gui.IlvSDMDesktopPane;
import ilog.views.sdm.gui.IlvSDMDocument;
import ilog.views.sdm.gui.IlvSDMDocumentController;
import ilog.views.sdm.gui.IlvSDMDocumentViewInterface;
import ilog.views.sdm.gui.IlvSDMGrapherView;
import ilog.views.sdm.gui.IlvSDMInternalFrame;
import ilog.views.sdm.gui.IlvSDMStatusBar;
import ilog.views.sdm.gui.IlvSDMToolBar;
import ilog.views.sdm.gui.action.IlvSDMAction;
import ilog.views.sdm.gui.event.IlvSDMActiveDocumentViewListener;
import ilog.views.sdm.gui.util.IlvSDMMessages;
import ilog.views.sdm.interactor.IlvMakeSDMLinkInteractor;
import ilog.views.sdm.interactor.IlvMakeSDMNodeInteractor;
import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.swing.IlvSDMUndoManager;
import ilog.views.sdm.util.IlvSDMDropTarget;
import ilog.views.sdm.util.IlvSDMLinkReconnector;
import ilog.views.sdm.util.IlvSDMUtilitiesFactory;
import ilog.views.util.convert.IlvConvert;
import ilog.views.util.convert.IlvConvertException;
import ilog.views.util.convert.IlvConverter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as listener for many sources at once: _initDocumentViewListeners registers it for active
 * document view changes, _initializeTableRenderersAndEditors makes it the CellEditorListener of
 * every column editor, afterDataLoaded adds it to the table's selection model, _makeNewGrapherView
 * adds it as each view's interactor listener, _openWFEForPolicy adds it to each new grapher, and
 * every ActionAdapter of the details toolbar reports its clicks to actionPerformed.
 */
public class WorkflowEditorPanelHandler extends CPanelBaseHandler implements
        CellEditorListener, ManagerContentChangedListener,
        InteractorListener, ActionAdapterListener,
        ListSelectionListener, IlvSDMActiveDocumentViewListener,
        KfwIds {

    private static final String  IBMCopyright = FW_Globals.IBMCopyright;
    
    /**
     * Shared label bundle; every key used in the static arrays below is looked up once, when the
     * class initializes.
     */
    private static final Bundle _bundle = KfwBundle.getBundle();
    /**
     * Message texts for status lines, wait dialogs and error boxes; ResourceBundle.getBundle
     * throws MissingResourceException when the named bundle cannot be found, and since this runs
     * in a static initializer the whole class then fails to initialize.
     */
    private static final ResourceBundle _msgBundle = 
        ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    /**
     * Property keys of a policy's attributes: _fillDetailsTable reads each column's cell from the
     * policy element under the column's key, and _savePolicyChanges writes dirty cells back under
     * the same key. A key can feed more than one column, as POLICY_PCYOPT does for the
     * save-results and correlation columns.
     */
    private static final String POLICY_AFFINITIES = "16930";
    private static final String POLICY_AUTOSTART = "16931";
    private static final String POLICY_COMPOPT = "16932";
    private static final String POLICY_HUB = "16933";
    private static final String POLICY_LMTRESTART = "16934";
    private static final String POLICY_LOCFLAG = "16935";
    private static final String POLICY_LSTCCSID = "16936";
    private static final String POLICY_LSTDATE = "16937";
    private static final String POLICY_LSTRELEASE = "16938";
    private static final String POLICY_LSTUSRPRF = "16939";
    private static final String POLICY_OBJECTLOCK = "16940";
    /**
     * Public because this key also names the policy in the distribution lookup, the delete request
     * and the start and stop requests; the first three table columns all use it as their key.
     */
    public static final String POLICY_PCYNAME = "16941";
    private static final String POLICY_PCYOPT = "16942";
    private static final String POLICY_QIBSCOPE = "16943";
    private static final String POLICY_SOURCE = "16944";
    private static final String POLICY_TEXT = "16945";
    private static final String POLICY_DISTRIBUTED = "16946";

    /**
     * Action ids given to the ActionAdapter of each details toolbar button and switched on in
     * actionPerformed; they only need to be distinct from one another.
     */
    private static final int DETAILS_TOOLBAR_START_POLICY = 1;
    private static final int DETAILS_TOOLBAR_STOP_POLICY = 2;
    private static final int DETAILS_TOOLBAR_NEW_POLICY = 3;
    private static final int DETAILS_TOOLBAR_COPY_POLICY = 4;
    private static final int DETAILS_TOOLBAR_DELETE_POLICY = 5;
    private static final int DETAILS_TOOLBAR_REFRESH_LIST = 6;

    /**
     * New-row value shared by both columns that read POLICY_PCYOPT, so a new policy's save-results
     * flag and its correlation mode are built from the same string.
     */
    private static final String DefaultPCYOpt = "YN3";

    /**
     * Column layout of the policy table: array position is the model column index, which is also
     * the bit position in each row's wfmBitSet and the index _savePolicyChanges uses to find a
     * dirty cell's key. Every class listed needs a public constructor taking one String, because
     * rows are built reflectively from either the element's property or the new-row value. Several
     * editors are null when the user may not modify, so those columns get no editor of their own.
     * The initializer runs once at class load, so the user id default is that of the user current
     * at that moment.
     */
    private static final ColumnDescription
                    _PolicyDetailsColumns[] =
        {
            /* Column Name                   Keyword         Class                      Default Value     New Row Value     Renderer                       Editor                  */
            new ColumnDescription(_bundle.getString("KFWwf020"), POLICY_PCYNAME,     wfmBitSet.class,                   "",               "",                UndoJButtonCellRenderer.class,    WorkflowEditorDialog.USER_CAN_MODIFY?UndoJButtonCellEditor.class:null         ),
            new ColumnDescription(_bundle.getString("KFWwf021"), POLICY_PCYNAME,     UpdatedWorkflowDefinitions.class,             "",               "",                EditJButtonCellRenderer.class,    EditJButtonCellEditor.class         ),
            new ColumnDescription(_bundle.getString("KFWwf010"), POLICY_PCYNAME,     PolicyNameString.class,            "",               "",                null,                                                                                          WorkflowEditorDialog.USER_CAN_MODIFY?StringCellEditor.class:null  ),
            new ColumnDescription(_bundle.getString("KFWwf011"), POLICY_DISTRIBUTED, PolicyDistributor.class,                "",               "N"  ,             PolicyDistributorCellRenderer.class,   PolicyDistributorCellEditor.class ),
            new ColumnDescription(_bundle.getString("KFWwf012"), POLICY_AUTOSTART,   YesNoBoolean.class,                     "",               "*YES",            YesNoBooleanCellRenderer.class,   WorkflowEditorDialog.USER_CAN_MODIFY?YesNoBooleanCellEditor.class:null        ),
            new ColumnDescription(_bundle.getString("KFWwf013"), POLICY_PCYOPT,      SaveResultsBoolean.class,             "",           DefaultPCYOpt,         YesNoBooleanCellRenderer.class,   WorkflowEditorDialog.USER_CAN_MODIFY?YesNoBooleanCellEditor.class:null        ),
            new ColumnDescription(_bundle.getString("KFWwf014"), POLICY_PCYOPT,      PcyCorrelationMode.class,          "",           DefaultPCYOpt,         null,                             WorkflowEditorDialog.USER_CAN_MODIFY?PcyCorrelationCellEditor.class:null      ),
            new ColumnDescription(_bundle.getString("KFWwf015"), POLICY_LMTRESTART,  YesNoBoolean.class,                     "",              "N",                YesNoBooleanCellRenderer.class,   WorkflowEditorDialog.USER_CAN_MODIFY?YesNoBooleanCellEditor.class:null        ),
            new ColumnDescription(_bundle.getString("KFWwf016"), POLICY_COMPOPT,     YesNoBoolean.class,                     "",           "*YES",                YesNoBooleanCellRenderer.class,   WorkflowEditorDialog.USER_CAN_MODIFY?YesNoBooleanCellEditor.class:null        ),
            new ColumnDescription(_bundle.getString("KFWwf017"), POLICY_TEXT,        String.class,                             "",           _bundle.getString("KFWwfb001_TEXT"),                null,                             WorkflowEditorDialog.USER_CAN_MODIFY?StringCellEditor.class:null  ),
            new ColumnDescription(_bundle.getString("KFWwf022"), POLICY_LSTRELEASE,  VersionHandler.class,                     VersionHandler.UNKNOWN,              "",            null,                             null  ),
            new ColumnDescription(_bundle.getString("KFWwf018"), POLICY_LSTUSRPRF,   String.class,                             "",              UserManager.getCurrentUser().getUserId(),            null,                            null  ),
            new ColumnDescription(_bundle.getString("KFWwf019"), POLICY_LSTDATE,     CandleDate.class,                         "",              "",            null,                             null  )
        };

    /** options for confirmation dialog box */
    private static final String _SavePolicyOptions1[] = 
            { _bundle.getString("KFWwf060") , 
              _bundle.getString("KFWwf061") , 
              _bundle.getString("KFWwf062") };
    /** options for confirmation dialog box for when selective save is requested... no 'Yes To All' allowed */
    private static final String _SavePolicyOptions2[] = 
            { _bundle.getString("KFWwf060") , 
              _bundle.getString("KFWwf062") };

    /** return value from _SavePolicyOptionsX in the case where 'YES' is pressed */
    private static final int OPTIONDIALOG_YES = 0;
    /** return value from _SavePolicyOptions1 in the case where 'YESTOALL' is pressed */
    private static final int OPTIONDIALOG_YESTOALL = 1;

    /**
     * Modifier mask of the last mouse press on the new or copy button, written through
     * setEventModifiers; _openWFEForPolicy skips its divider resize and its table resync when ALT
     * is in it. Being static, it is shared by every handler instance and keeps its value until the
     * next press is recorded.
     */
    private static int _eventModifiers = 0;

    /** the model which backs up the policy details table */
    private PolicyDetailsTableModel
            _policyDetailsTableModel = new PolicyDetailsTableModel(
                    this, _PolicyDetailsColumns);
    /**
     * Last saved cell values, row for row with the table model: rows are cleared, added and
     * removed in step with the table so one row index works in both. Filling and adding put the
     * same cell objects into both models, so a cell object changed in place changes its saved
     * value too; this is why the distribution paths in editingStopped first make a separate
     * PolicyDistributor for the revert model before altering anything.
     */
    private PolicyDetailsTableModel
            _revertToSavedValues = new PolicyDetailsTableModel();

    /**
     * Owning dialog, set in completePanelConstruction; used as parent of every option box, for the
     * status line, and for the document base when the dialog runs as an applet.
     */
    private WorkflowEditorDialog
            _theDialog = null;

    /**
     * Pool handed to setData; cleanup drops the reference.
     */
    private PBasedPanelDataPool
            _thePool = null;    // the pool that was dealt to us

    /** true iff the version information panel is showing */
    private boolean _versionInfoShowing = true;

    /** the panel size when the version information panel is full-sized */
    private Dimension _versionExpandedDim;

    /** the panel size when the version information panel is collapsed */
    private Dimension _versionCollapsedDim;

    /**
     * Trace unit of the class; each traced method takes a Function from unit.entry and must end it
     * with exit or exitFunction on every return path, which is why the early returns below call
     * func.exit first.
     */
    private static Unit unit =  null;
    static {
        unit = new Unit(
          "WorkflowEditorPanelHandler",
          "candle.fw.pres.dialogs.workflow",
          "kcj/candle/fw/pres/dialogs/workflow/WorkflowEditorPanelHandler.java, teps, tms622fp9, initial.level 1.35 5/26/09 13:36:00");
        Function func = unit.entry( entryOf.NoTrace, 
                  "static initializer" );
        func.print("kcj/candle/fw/pres/dialogs/workflow/WorkflowEditorPanelHandler.java, teps, tms622fp9, initial.level 1.35 5/26/09 13:36:00" );
        func.exit();
    }

    /**
     * Returns the normalized string form of a version by parsing it into a VersionHandler and
     * printing it back.
     */
    public static String getVersionFromHandler (String listVersion) {
       return new VersionHandler(listVersion).toString();
    }

    /**
     * A policy list of this version may be edited only when the version allows editing and
     * VersionHandler also reports it supported by the CMS level.
     */
    public static boolean okToEdit (String policyListVersion) {
      VersionHandler listVerHandler = new VersionHandler(policyListVersion);
      return  listVerHandler.canEdit() && listVerHandler.isSupportedByCMS();
    }

    // ------------------------------------------
    // CPanelHandler overrides
    // ------------------------------------------
    /**
     * Called by CPanelManager when a new handler is created.
     */
    public void beforePanelBuilt( CPanelDialog theDialog) {
        // Only delegates; the named components are looked up later, in afterPanelBuilt.
        super.beforePanelBuilt( theDialog );

    }

    /**
     * Components of the built panel, found by name in afterPanelBuilt; until that has run every
     * one is null, so any method that touches them must come after it.
     */
    private JTable _policyDetailsTable;
    private JScrollPane _policyDetailsScrollPane;
    private JPanel _policyDetailsPanel;
    private JPanel _workflowEditorPanel;  
    private JPanel _policyDetailsToolbarPanel;
    private JPanel _versionInfoPanel;
    private JPanel _versionDetailsPanel;
    private JLabel _WFEVersionLabel;
    private JLabel _WFEVersion;
    private JLabel _CNPServerVersionLabel;
    private JLabel _CNPServerVersion;
    private JLabel _CMSVersionLabel;
    private JLabel _CMSVersion;
    private JLabel _versionShowHideLabel;

    /**
     * Binds the named panel components to fields, attaches the policy model and the column
     * renderers and editors, prepares the collapsed version panel and registers a URL converter.
     * Must run before setData, which fills the table through these fields, and before
     * completePanelConstruction, which adds into the workflow and toolbar panels found here.
     */
    public void afterPanelBuilt  (){
        Function func =  null; 
        func = unit.entry(entryOf.Public, "afterPanelBuilt()");
        super.afterPanelBuilt();
        
        // Each lookup is cast to the type the panel definition must supply; a component of another
        // type throws ClassCastException here.
        _policyDetailsTable = (JTable)tPanel.getComponent("PolicyDetailsTable");
        _mainSplitPane = (JSplitPane)tPanel.getComponent("MainSplitPane");
        _policyDetailsScrollPane = (JScrollPane)tPanel.getComponent("PolicyDetailsScrollPane");
        _policyDetailsPanel = (JPanel)tPanel.getComponent("PolicyDetailsPanel");
        _workflowEditorPanel = (JPanel)tPanel.getComponent("WorkflowEditorPanel");
        _policyDetailsToolbarPanel = (JPanel)tPanel.getComponent("PolicyDetailsToolbarPanel");
        _WFEVersionLabel = (JLabel)tPanel.getComponent( "WFEVersionLabel" ) ;
        _WFEVersion = (JLabel)tPanel.getComponent( "WFEVersion" ) ;
        _CNPServerVersionLabel = (JLabel)tPanel.getComponent( "CNPServerVersionLabel" ) ;
        _CNPServerVersion = (JLabel)tPanel.getComponent( "CNPServerVersion" ) ;
        _CMSVersionLabel = (JLabel)tPanel.getComponent( "CMSVersionLabel" ) ;
        _CMSVersion = (JLabel)tPanel.getComponent( "CMSVersion" ) ;
        _versionInfoPanel = (JPanel)tPanel.getComponent( "VersionInfoPanel" ) ;
        _versionDetailsPanel = (JPanel)tPanel.getComponent( "VersionDetailsPanel" ) ;
        _versionShowHideLabel = (JLabel)tPanel.getComponent( "VersionShowHideLabel" ) ;

        // The shared table styling is applied before the model and the column renderers are
        // attached.
        TableHelper.prepStdTable(_policyDetailsTable, true);

        // With JTable's default automatic column creation, setting the model builds the columns
        // that _initializeTableRenderersAndEditors then finds by header name, so this must come
        // first.
        _policyDetailsTable.setModel(_policyDetailsTableModel);

        _policyDetailsScrollPane.setHorizontalScrollBarPolicy(
                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        _policyDetailsScrollPane.setVerticalScrollBarPolicy(
                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Installs the per-column renderers and editors and makes this handler the listener of
        // every editor.
        _initializeTableRenderersAndEditors();

        // add a listener for a click on the expand/collapse icon
        _initVersionPanel();

        // BorderLayout is required because completePanelConstruction adds the toolbars north, the
        // split pane in the centre and the status bar south.
        _workflowEditorPanel.setLayout(new BorderLayout());

        // add a converter that can convert a String to a URL and vice versa.
        IlvConvert.addConverter(new IlvConverter() {
           // Converts only URL to String and String to URL; any other pairing, and text that does
           // not parse as a URL, ends in IlvConvertException carrying the reason. It goes into the
           // static IlvConvert registry, so it applies beyond this panel and is added again each
           // time afterPanelBuilt runs.
           public Object convert(Object input, Class outputType)
                                       throws IlvConvertException {
               String errorMsg;

               // from url to string
               if ((input instanceof URL) && (outputType == String.class)) {
                   return (((URL)input).toString());
               }
               // from string to url
               if ((input instanceof String) && (outputType == URL.class)) {
                   try {
                       // The URL constructor rejects malformed text with an exception whose text
                       // becomes the conversion error message.
                       return new URL((String)input);
                   }
                   catch (Exception e) {
                       errorMsg = e.toString();
                   }
               } else {
                   errorMsg = "Unexpected input/output " +
                                   "types <" + input.getClass()+"/"+
                                   outputType + ">";
               }
               throw new IlvConvertException(errorMsg);
           }

           // Declares the source types the converter accepts; toTypes lists the target types it
           // can produce.
           public Class[] fromTypes() {
               return new Class[] { String.class, URL.class };
           }

           public Class[] toTypes() {
               return new Class[] { URL.class, String.class };
           }
        });

        func.exit();
    }

    /**
     * Sizes the table viewport to the summed column widths, trims the palette's preferred height
     * and resets the main split pane, then starts tracking row selection and header tool tips. It
     * reads _palettePanel and _paletteTabbedPane, so completePanelConstruction must already have
     * run.
     */
    public void afterDataLoaded (){
        Function func =  null; 
        func = unit.entry(entryOf.Public, "WorkflowEditorPanelHandler.afterDataLoaded()");
        
        TableHelper.prepStdHeaderRenderer(_policyDetailsTable );
        
        // Preferred viewport width is the sum of the column widths after resizing and the height
        // is the viewport's current view height, so the scroll pane asks for enough width to show
        // every column.
        _policyDetailsTable.setPreferredScrollableViewportSize(
                new Dimension(_setColumnWidths(),
                              _policyDetailsScrollPane.getViewport().getViewSize().height));
        // The palette's preferred height is reduced by the preferred height of the first tab's
        // component; for example 600 minus 450 leaves 150 pixels as the palette's preferred
        // height.
        Dimension bestPalleteSize = _palettePanel.getPreferredSize();
        final Dimension headerSize = _paletteTabbedPane.getComponentAt(0).getPreferredSize();
        bestPalleteSize.height -= headerSize.height;
        _palettePanel.setPreferredSize(bestPalleteSize);
        // The palette tabs are re-laid for the changed size before the main split pane is reset to
        // its components' preferred sizes.
        _paletteTabbedPane.layoutTab();
        _mainSplitPane.resetToPreferredSizes();

        /*
         *    trap row selection events in order to update toolbar state
         */
        _policyDetailsTable.clearSelection();
        // The listener is added after clearSelection, so that initial clearing never reaches
        // valueChanged; the toolbar actions keep the enabled states they were created with.
        _policyDetailsTable.getSelectionModel().addListSelectionListener(this);

        // sets a tool tip text taken from the header on the table
        MouseMotionListener headerListener = new MouseMotionListener() {
                public void mouseDragged(MouseEvent event) {};
                // Sets the hovered column's header tool tip to its header text, so names cut off
                // in narrow columns can still be read. getColumnIndexAtX gives -1 past the last
                // column, which the check skips; the cast expects every column's header renderer
                // to be a JLabel.
                public void mouseMoved(MouseEvent event) {
                    TableColumnModel columnModel = _policyDetailsTable.getColumnModel();
                    int index = columnModel.getColumnIndexAtX(event.getX());
                    if (index >= 0) {
                        TableColumn column = columnModel.getColumn(index);
                        ((JLabel)column.getHeaderRenderer()).setToolTipText(
                            (String)column.getHeaderValue());
                    }
                }
            };
        _policyDetailsTable.getTableHeader().addMouseMotionListener(headerListener);

       func.exit();
    }

    /**
     * With both a policy name and a version, opens that policy's workflow as an existing policy
     * with no row hint and leaves the divider showing two table rows; when either is missing the
     * divider shows every row. _openWFEForPolicy uses invokeAndWait, so a call that opens a policy
     * must not come from the event dispatch thread.
     */
    public void afterDialogVisible(String reqdPolicy, String reqdVersion) {
        boolean fitPoliciesToTable = true;
        if (reqdPolicy != null && reqdVersion != null) {
            // open the WorkflowEditor view for the supplied workflow...
            UpdatedWorkflowDefinitions definitions =
               new UpdatedWorkflowDefinitions(reqdPolicy, new VersionHandler(reqdVersion));
            fitPoliciesToTable = false;
            _openWFEForPolicy(definitions, false, -1);
        } 
        _setSplitPaneDividerLocation(fitPoliciesToTable);
    }

    // The dialog is visible without any workflow editor open - fits everything into table
    public void afterDialogVisible() {
        // Called when no workflow is to be opened; the divider moves so every table row is
        // visible.
        _setSplitPaneDividerLocation(true);
    }
    
    /**
     * Lets TableHelper size the columns, then returns the sum of the resulting widths; columns of
     * 80, 120 and 60 pixels give 260, which afterDataLoaded uses as the preferred viewport width.
     */
    private int _setColumnWidths() {
        Function func =  null; 
        func = unit.entry(entryOf.Public, "_setColumnWidths");
        int totalWidth = 0;

        TableHelper.resizeTableColumns( _policyDetailsTable , 0 );
        
        // find the current table column model
        TableColumnModel columnModel = _policyDetailsTable.getColumnModel();
        int    numberOfColumns = columnModel.getColumnCount();

        for ( int columnNumber = 0; columnNumber < numberOfColumns; columnNumber++) {
            TableColumn column = columnModel.getColumn(columnNumber);
            int columnWidth = column.getWidth();
            totalWidth += columnWidth;
        }
        
        // exitFunction closes the trace entry and hands back its argument, the pattern every
        // traced return value in this class follows.
        return func.exitFunction(totalWidth);
    }

    /**
     * Passes data between the CPanelHandler and this Object.
     * <p>
     * Only a PBasedPanelDataPool is accepted; it is used to fill the policy
     * details table and to find the workspace.
     *
     * @param theData The data to use to load the panel.
     */
    public void setData( Object theData ) {
        Function func =  null; 
        func = unit.entry(entryOf.Public, "setData");
        // Data of any other type is ignored entirely, and then the base class is not given it
        // either.
        if ( theData instanceof PBasedPanelDataPool ) {
          _thePool = (PBasedPanelDataPool)theData;
          super.setData(theData);
          // The array under "16900" holds one PBased element per policy; it fills both the table
          // and the revert model.
          _fillDetailsTable((Array)_thePool.getInitialValue("16900"));
          // The workspace is kept for the pool of the distribution dialog built in
          // _promptForPolicyDistribution.
          _ws = (Workspace)_thePool.getInitialValue("WORKSPACE");
        }

        func.exit();
    }

    /**
     * For each column that names a renderer or editor class, creates an instance with the
     * no-argument constructor and installs it on the column found by header name. A failed
     * creation is only traced, so that column keeps the table's default. Every editor gets this
     * handler as CellEditorListener, which is how all edits reach editingStopped.
     */
    private void _initializeTableRenderersAndEditors() {
        Function func =  null; 
        func = unit.entry(entryOf.Public, "_initializeTableRenderersAndEditors()");
        for (int columnNumber = 0; columnNumber < _PolicyDetailsColumns.length; columnNumber++) {
            if (_PolicyDetailsColumns[columnNumber].getCellRenderer() != null ||
                _PolicyDetailsColumns[columnNumber].getCellEditor() != null ) {
                // JTable.getColumn looks the column up by identifier and throws
                // IllegalArgumentException when none has it; this call lies outside the try
                // blocks, so such an error leaves the method.
                TableColumn column = _policyDetailsTable.
                                     getColumn(_PolicyDetailsColumns[columnNumber].toString());
                // set up renderers and editors for the columns
                if (_PolicyDetailsColumns[columnNumber].getCellRenderer() != null ) {
                    try {
                        TableCellRenderer terp = (TableCellRenderer)
                                 _PolicyDetailsColumns[columnNumber].getCellRenderer().newInstance();
                        // Button-based renderers and editors are centred in their cells.
                        if (terp instanceof AbstractButton) {
                            ((AbstractButton)terp).setHorizontalAlignment(SwingConstants.CENTER);
                        }
                        column.setCellRenderer(terp);
                    } catch (Exception e) {
                        if ( func.isTracing(classOf.Error) )
                        func.print("Error: can't set renderer for column "+
                                   _PolicyDetailsColumns[columnNumber].toString()+
                                   ": "+e.toString() );
                    }
                }
                // set up renderers and editors for the input column
                if (_PolicyDetailsColumns[columnNumber].getCellEditor() != null ) {
                    try {
                        TableCellEditor fred = (TableCellEditor)
                                   _PolicyDetailsColumns[columnNumber].getCellEditor().newInstance();
                        if (fred instanceof AbstractButton) {
                            ((AbstractButton)fred).setHorizontalAlignment(SwingConstants.CENTER);
                        }
                        // Without this registration editingStopped would never hear of edits in
                        // this column and no dirty bit would be set for it.
                        fred.addCellEditorListener(this);
                        column.setCellEditor(fred);
                    } catch (Exception e) {
                        if ( func.isTracing(classOf.Error) )
                        func.print("Error: can't set editor for column "+
                                        _PolicyDetailsColumns[columnNumber].toString()+
                                        ": "+e.toString() );
                    }
                }
            }
        }

        func.exit();
    }

    /**
     * Replaces all rows of the table and the revert model with one row per PBased element. Each
     * cell is built by passing the element's property under the column key, with the column's
     * default value as second argument, to the column class's String constructor; if that fails
     * the property is used as a plain String. A null array leaves both models untouched.
     */
    private void _fillDetailsTable( Array array ) {
        Function func =  null; 
        func = unit.entry(entryOf.Public, "_fillDetailsTable()");
        if ( array != null ) {
            Enumeration numerate = array.elements();
            // Parameter list used to find each column class's single-String constructor.
            final Class[] strings = { String.class };
            // The cast relies on the table's model being a DefaultTableModel.
            final DefaultTableModel defaultTableModel = (DefaultTableModel)
                                                        _policyDetailsTable.getModel();
            // getDataVector returns the model's live row vector, so clearing it empties the table
            // without firing any event; the change is announced later on the event dispatch
            // thread.
            final Vector theEmptyDataVector = defaultTableModel.getDataVector();
            theEmptyDataVector.clear();
            // The revert model is emptied as well, keeping the two models row-aligned.
            _revertToSavedValues.setNumRows(0);
            while ( numerate.hasMoreElements() ) {
                // The table row and its revert copy are separate vectors that receive the same
                // cell objects.
                Vector aRow = new Vector(_PolicyDetailsColumns.length);
                Vector aCopyRow = new Vector(_PolicyDetailsColumns.length);
                final PBased element = (PBased)numerate.nextElement();
                for ( int columnNumber = 0;
                      columnNumber < _PolicyDetailsColumns.length;
                      columnNumber++) {
                    Object theValue;
                    try {
                        theValue = _PolicyDetailsColumns[columnNumber].getColClass()
                            .getConstructor(strings).newInstance(element.getProperty(
                            _PolicyDetailsColumns[columnNumber].getKeyName(),
                            _PolicyDetailsColumns[columnNumber].getDefaultValue()));
                    } catch ( Exception e ) {
                        if ( func.isTracing(classOf.Error) )
                        func.print("Error: Can't create new instance of "+
                                        _PolicyDetailsColumns[columnNumber].getColClass().getName() +
                                        ": "+e.toString());
                        // Fallback so the column still gets a cell: the element's raw property as
                        // a String.
                        theValue = new String((String)element.getProperty(
                                _PolicyDetailsColumns[columnNumber].getKeyName()) );
                    }
                    aRow.addElement(theValue);
                    aCopyRow.addElement(theValue);
                }
                // The row goes into the live vector directly and into the revert model through
                // addRow, so row i is the same policy in both.
                theEmptyDataVector.addElement(aRow);
                _revertToSavedValues.addRow(aCopyRow);
                // the workflow definitions share the version handler of the row
                ((UpdatedWorkflowDefinitions)aRow.elementAt(_policyDetailsTableModel.getEditIndex())).
                  setVersionHandler(((VersionHandler)aRow.elementAt(_policyDetailsTableModel.getVersionIndex())));
            }

            // Because the direct vector changes fired no events, the table is told of the new data
            // afterwards on the event dispatch thread, with the selection cleared first so no old
            // row index stays selected.
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                       _policyDetailsTable.clearSelection();
                       defaultTableModel.newDataAvailable(
                                new TableModelEvent(defaultTableModel));
                    }
                } );
        }

        func.exit();
    }

    /**
     * Pass current values back to the data pool.
     */
    public void getData() {
        super.getData();
    } // end: getData

    /**
     * Releases the panel and the pool and workspace references, then removes every listener that
     * _initDocumentViewListeners and _initMessageListeners added. The edit toolbar exists only for
     * users who may modify, and the controller only once completePanelConstruction has run, hence
     * the null checks.
     */
    public void cleanup() {
        Function func =  null; 
        func = unit.entry(entryOf.Public, "cleanup()");

        super.cleanup();

        // The panel is cleaned and dropped, so a second cleanup call skips this step.
        if ( tPanel != null ) {
            tPanel.cleanup();
            tPanel = null;
        }
        _thePool = null;
        _ws = null;

        /* remove the document view listeners, if any..  */
        if (_controller != null) {
            _controller.removeActiveDocumentViewListener(_paletteTabbedPane);
            if (_toolBar1 != null) {
                _controller.removeActiveDocumentViewListener(_toolBar1);
            }
            if (_toolBar2 != null) {
                _controller.removeActiveDocumentViewListener(_toolBar2);
            }
            _controller.removeActiveDocumentViewListener(_statusBar);
            _controller.removeActiveDocumentViewListener(this);
            _controller.removeMessageListener(_statusBar);
        }

        if (_toolBar1 != null) {
            _toolBar1.removeMessageListener(_statusBar);
        }
        if (_toolBar2 != null) {
            _toolBar2.removeMessageListener(_statusBar);
        }
        func.exit();
    }

    /*************************************************************************
     * Declaration of Variables
     *************************************************************************/
    private JSplitPane       _mainSplitPane;

    /** JDesktopPane view */
    private IlvSDMDesktopPane _mdiPane;
    /** SDM document controller */
    private IlvSDMDocumentController  _controller;
    /** Pallette */
    public WorkflowPalette   _paletteTabbedPane;
    /** Palette Pane */
    private JPanel _palettePanel;
    /** Editing toolbar */
    private IlvSDMToolBar     _toolBar1;
    /** Grapher toolbar */
    private IlvSDMToolBar     _toolBar2;
    /** Status Bar */
    private IlvSDMStatusBar    _statusBar;
    /** Utilities */
    private IlvSDMUtilitiesFactory _utilitiesFactory;

    /**
     * Details toolbar actions: start and stop exist only when the user may start policies, new,
     * copy and delete only when the user may modify, and refresh always. valueChanged touches them
     * under the same flags, since the others stay null.
     */
    private ActionAdapter    _startAction;
    private ActionAdapter    _stopAction;
    private ActionAdapter    _newAction;
    private ActionAdapter    _copyAction;
    private ActionAdapter    _deleteAction;
    private ActionAdapter    _refreshAction;

    /** pointer to the workspace in which this panel is displayed... saved across calls */
    private Workspace       _ws = null; 

    /**
     * Creates a pannel with default properties  and an embedded editor.
     */
    public WorkflowEditorPanelHandler () {
        super();
    }

    /**
     * Builds the workflow editor half of the dialog inside the panels found by afterPanelBuilt:
     * the details toolbar, a desktop pane over the dialog's document controller, the palette with
     * a title header, the palette and desktop split pane, both graph toolbars and the status bar.
     * Listeners are registered last, after every component they name exists, and one notification
     * then lets each of them read the controller's current state.
     */
    public void completePanelConstruction( WorkflowEditorDialog theDialog)
           throws Exception {
        Function func =  null; 
        func = unit.entry(entryOf.Public, "completePanelConstruction");

        // Stored first because the palette constructor and the document base lookup below read it.
        _theDialog = theDialog;

        // Fills _policyDetailsToolbarPanel, which afterPanelBuilt must already have located.
        _createDetailsToolbar();

        //-------------------------------------
        // Set up the document controller
        //-------------------------------------
        _controller = _theDialog.getDocumentController();

        //-------------------------------------------------
        // Create the GUI components
        //-------------------------------------------------
        _mdiPane = new IlvSDMDesktopPane(_controller);

        //-------------------------------------
        // Create the Palette
        //-------------------------------------
        _palettePanel = new JPanel(new BorderLayout());
        // Header colours come from the look and feel's active internal frame title, so the palette
        // gets a title bar matching the document frames.
        JPanel textHeader = new JPanel(new BorderLayout());
        textHeader.setBackground(
                  UIManager.getColor("InternalFrame.activeTitleBackground"));
        JLabel text = new JLabel(_bundle.getString("KFWwf050"));
        text.setForeground(
                   UIManager.getColor("InternalFrame.activeTitleForeground"));
        text.setFont( TableHelper.getStdFont( ) );
        textHeader.add(text, BorderLayout.CENTER);
        _palettePanel.add(textHeader, BorderLayout.NORTH);

        // A document base is passed only when the dialog runs as an applet; otherwise the palette
        // gets null.
        _paletteTabbedPane = new WorkflowPalette(_controller,
                                      _theDialog.isApplet()? _theDialog.getDocumentBase() : null, _theDialog);
        _palettePanel.add(_paletteTabbedPane, BorderLayout.CENTER);

        // Workflow Editor Split pane
        final TivoliSplitPane split = new TivoliSplitPane (JSplitPane.HORIZONTAL_SPLIT,
                                              _palettePanel, _mdiPane);
        // The split pane gets a one-touch button, continuous layout, a divider twice the default
        // width, and starts 400 pixels from the left.
        split.setOneTouchExpandable (true);
        split.setContinuousLayout (true);
        split.setDividerSize (split.getDividerSize() * 2);
        split.setDividerLocation (400);

        // JSplitPane fires lastDividerLocation when the divider moves, so the palette tabs are
        // re-laid for their new width.
        split.addPropertyChangeListener (new PropertyChangeListener() {
              public void propertyChange (PropertyChangeEvent evt) {
                   if (evt.getPropertyName().equals ("lastDividerLocation")) {
                      _paletteTabbedPane.layoutTab();
                   }
              }
        });

        //-------------------------------------
        // Create the toolbars
        //-------------------------------------
        _initToolBars();
        // Create the container and put the toolbars in it.
        JToolBarAdapter tbc = new JToolBarAdapter();
        // Toolbar container: the edit toolbar goes west and the interactor and view toolbar east,
        // each wrapped in a transparent ToolBarAdapter.
        tbc.setFloatable(false);
        tbc.setLayout(new BorderLayout(0, 0));

        // _toolBar1 is null when the user may not modify.
        if (_toolBar1 != null) {
            ToolBarAdapter t1 = new ToolBarAdapter();
            t1.getToolBar().setOpaque(false);
            t1.addToolBar(_toolBar1);
            tbc.add(t1.getToolBar(), BorderLayout.WEST);
        }

        if (_toolBar2 != null) {
            ToolBarAdapter t2 = new ToolBarAdapter();
            t2.getToolBar().setOpaque(false);
            t2.addToolBar(_toolBar2);
            tbc.add(t2.getToolBar(), BorderLayout.EAST);
        }

        //-------------------------------------
        // Create the statusbar
        //-------------------------------------
        _statusBar = new IlvSDMStatusBar(_controller);

        // Assemble the window *
        // Put the toolbars and statusbar on it.
        _workflowEditorPanel.add(tbc, BorderLayout.NORTH);
        _workflowEditorPanel.add(split, BorderLayout.CENTER);
        _workflowEditorPanel.add(_statusBar, BorderLayout.SOUTH);

        //-------------------------------------------------
        // Register listeners
        //-------------------------------------------------
        _initDocumentViewListeners();
        // Message listeners need the toolbars and the status bar created above.
        _initMessageListeners();
        // A first notification without an event lets every active-document-view listener
        // synchronize with the controller before any workflow is opened.
        _controller.fireActiveDocumentViewChanged(null);

        func.exit();
    }

    //-----------------------------------------------------------
    //  Initialize the version panel content
    //-----------------------------------------------------------
    private void _initVersionPanel ()   {
        // Clicking the show/hide label switches the version details between expanded and
        // collapsed.
        _versionShowHideLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                _toggleVersionInfoState();
            }
        });

        Font labelFont = new Font("Dialog", Font.PLAIN, 12);

        /* after locating the font for the labels, assign the version level to the labels */
        int
            WFEVRValue = WorkflowEditorDialog.WFE_VERSION.getVersionVR(),
            CNPSVRValue = WorkflowEditorDialog.CNPS_VERSION.getVersionVR(),
            CMSVRValue = WorkflowEditorDialog.CMS_VERSION.getVersionVR();
        // an unknown version counts as 0, so that its label comes up red
        if (CNPSVRValue == Integer.MAX_VALUE)
            CNPSVRValue = 0;
        // Only the server and CMS values get this treatment; an unknown client value stays
        // Integer.MAX_VALUE and so is never lower than the others.
        if (CMSVRValue == Integer.MAX_VALUE)
            CMSVRValue = 0;

        _WFEVersionLabel.setFont(labelFont);
        _WFEVersion.setFont(labelFont);
        _WFEVersion.setText(WorkflowEditorDialog.WFE_VERSION.toString());
        // A version label turns dark red when its value is below either of the other two. With
        // client 620, server 620 and an unknown CMS forced to 0, only the CMS label is red; client
        // 610 against 620 for both others would make only the client red.
        if (WFEVRValue < CNPSVRValue || WFEVRValue < CMSVRValue)
        _WFEVersion.setForeground( Color.red.darker() );

        _CNPServerVersionLabel.setFont(labelFont);
        _CNPServerVersion.setFont(labelFont);
        _CNPServerVersion.setText( WorkflowEditorDialog.CNPS_VERSION.toString());
        if (CNPSVRValue < WFEVRValue || CNPSVRValue < CMSVRValue) {
        _CNPServerVersion.setForeground( Color.red.darker() );
        }   // end  if ( server release level not correct )

        _CMSVersionLabel.setFont(labelFont);
        _CMSVersion.setFont(labelFont);
        _CMSVersion.setText(WorkflowEditorDialog.CMS_VERSION.toString());
        if (CMSVRValue < CNPSVRValue || CMSVRValue < WFEVRValue) {
            _CMSVersion.setForeground(Color.red.darker() );
        }   // end    if ( client or server release level not correct )

        // The icon starts as the collapsed image; the closing toggle below sets the matching icon
        // anyway.
        _versionShowHideLabel.setIcon(new ImageIcon(ResImage.getImage("KFWwfb000_ICONKFWwfis002", "FW")));  // Assume not showing
        // The preferred size with the details showing is taken as the expanded size, so it must be
        // read before the details are hidden.
        _versionExpandedDim = _versionInfoPanel.getPreferredSize(); /* nominal value in .properties file */
        _versionDetailsPanel.setVisible(false);   /* hide it before doing preferred size calculation */
        // The collapsed size keeps the expanded width and takes the height measured with the
        // details hidden.
        _versionCollapsedDim = new Dimension(  _versionExpandedDim.width
           , (int)_versionInfoPanel.getPreferredSize().height);
        // _versionInfoShowing starts true, so this first toggle leaves the panel collapsed with
        // the show tool tip.
        _toggleVersionInfoState();

    }  // end   private void _initVersionPanel ()

    /**
     * Flips between expanded and collapsed: picks the icon, stored size and tool tip for the new
     * state, shows or hides the details, and fixes the panel's preferred and minimum size to that
     * size. The two sizes are measured in _initVersionPanel, which must run before any toggle.
     */
    private     void     _toggleVersionInfoState     () {

        _versionInfoShowing = ! _versionInfoShowing;

        Dimension dim;
        if (_versionInfoShowing) {
            _versionShowHideLabel.setIcon(new ImageIcon(ResImage.getImage(
                 "KFWwfb000_ICONKFWwfis003", "FW")) );
            dim = _versionExpandedDim;
            _versionShowHideLabel.setToolTipText (_msgBundle.getString("WF_TOOLTIP_HIDE_VERSION_TEXT"));
        } else {
            _versionShowHideLabel.setIcon(new ImageIcon(ResImage.getImage(
                 "KFWwfb000_ICONKFWwfis002", "FW")) );
            dim = _versionCollapsedDim;
            _versionShowHideLabel.setToolTipText (_msgBundle.getString("WF_TOOLTIP_SHOW_VERSION_TEXT"));
        }   //  END  if ( show version )

        _versionDetailsPanel.setVisible(_versionInfoShowing);
        // Setting the minimum as well keeps the layout from shrinking the panel below the chosen
        // state.
        _versionInfoPanel.setPreferredSize(dim);
        _versionInfoPanel.setMinimumSize(dim);

    }  // end   private     void        _toggleVersionInfoState     ()

    /**
     * Gives each new view's engine a WorkflowXMLConnector bound to this handler that saves
     * property types, then installs the utilities factory. The factory is built on the first call
     * and the same instance serves every later view, so its interactors work on the engine and
     * view passed when they are created, not on anything stored in the factory.
     */
    private void _setViewFactory(IlvSDMView theView) {
        Function func =  null; 
        func = unit.entry(entryOf.Public, "_setViewFactory( String )");
        
        // Specialize utilities factory
        // 1. node creation prompts for the activity parameters first
        // 2. link creation prompts for the link condition first
        // 3. link reconnection is disabled
        // 4. drops mark an operation in progress on the policy model
        IlvSDMEngine engine = theView.getSDMEngine();
        engine.setXMLConnector (new WorkflowXMLConnector( this ));
        engine.getXMLConnector().setSavingPropertyTypes(true);

         if (_utilitiesFactory == null) {
            _utilitiesFactory = new IlvSDMUtilitiesFactory() {
                // Returns an interactor whose createNode adds a node only when the palette
                // prototype is an ActivityNodeBase and its parameter prompt was confirmed.
                public IlvMakeSDMNodeInteractor createMakeSDMNodeInteractor
                                          (final IlvSDMEngine engine, IlvManagerView mgrView) {

                    return new IlvMakeSDMNodeInteractor() {
                        protected void createNode(float x, float y)  {
                            Function func =  null; 
                            func = unit.entry(entryOf.Public, "innerclass.createNode( float , float )");

                            // A missing or non-activity prototype is only traced, and no node is
                            // created.
                            if (getPrototypeObject() == null) {
                                if ( func.isTracing(classOf.Error) )
                                func.print("Error : Prototype object is null");
                            } else if (getPrototypeObject() instanceof ActivityNodeBase) {
                                ActivityNodeBase obj = (ActivityNodeBase)getPrototypeObject();
                                try {
                                    setCursorBusy(true);
                                    // The engine's model is the undo wrapper installed in
                                    // _openWFEForPolicy around the policy model; a false answer
                                    // from the prompt means the user declined and nothing is
                                    // placed.
                                    if (obj.promptForActivityParameters(
                                      (WorkflowPolicyModel)((IlvSDMUndoManager.UndoSDMModel)engine.getModel()).getFilteredModel(),
                                      false)) {
                                        try {
                                            super.createNode(x, y);
                                        } catch (Exception e) {
                                            if ( func.isTracing(classOf.Error) )
                                            func.print("Error : cannot add object of class <"+
                                                                    obj.getClass().getName()+"> : "+e.toString());
                                        }finally {
                                            // The prototype is reset whether placement succeeded
                                            // or not, so the next drag starts from defaults rather
                                            // than the last answers.
                                            obj.resetPrototypeDefaults();
                                        }
                                    }  // end  if ( prompt is for activity parameters )
                                } catch (Exception e) {
                                    if ( func.isTracing(classOf.Error) )
                                    func.print("Error : cannot prompt for parameters for object of class <"+
                                                            getPrototypeObject().getClass().getName()+"> : "+e.toString());
                                } finally {
                                    // The busy cursor covers the whole prompt and is cleared on
                                    // every path.
                                    setCursorBusy(false);
                                }
                            } else {
                                if ( func.isTracing(classOf.Error) )
                                func.print("Error : incorrect prototype object class <"+
                                                        getPrototypeObject().getClass().getName()+">");
                            } // end   if ( get prototpye object , if not null )

                            func.exit();
                        }
                    };
                }

                // Returns a link interactor that refuses self links and invalid pairs and asks for
                // the link condition before the link is made.
                public IlvMakeSDMLinkInteractor createMakeSDMLinkInteractor
                                         (final IlvSDMEngine engine, IlvManagerView view) {

                   IlvMakeSDMLinkInteractor createLinkInteractor =
                          new IlvMakeSDMLinkInteractor() {
                        public IlvLinkImage createObject(IlvGraphic g1, IlvGraphic g2,
                                                             IlvPoint pts[],boolean fixedEnd) {

                            Function func =  null; 
                            func = unit.entry(entryOf.Public, "innerclass.createObject( IlvGraphic, IlvGraphic , IlvPoint[] , boolean )");
                            IlvSDMView theView;
                            WorkflowPolicyModel theModel;

                            try {
                                // The casts fail for a view or model other than an SDM view over
                                // the undo-wrapped policy model; the exception is traced and
                                // rethrown.
                                theView = (IlvSDMView)getManagerView();
                                theModel = (WorkflowPolicyModel)((IlvSDMUndoManager.UndoSDMModel)theView.getModel()).getFilteredModel();
                            } catch (ClassCastException e) {
                                if ( func.isTracing(classOf.Error) )
                                func.print("Error : unexpected object encountered: "+e.toString());
                                throw e;
                            }

                            // linkIsValid on the policy model decides whether the two graphics may
                            // be joined; when it refuses, the final IllegalStateException rejects
                            // the link.
                            if (theModel.linkIsValid(
                                theView.getSDMEngine(), g1, g2)) {
                                // The prototype object is a transition link
                                // which needs to be assigned a condition value.
                                // If unable to obtain this value from the user
                                // through a gui, reject the link creation.
                                // Otherwise, delegate to super class
                                try {
                                    ActivityNodeBase n = (ActivityNodeBase)theView.getSDMEngine().getObject(g1);
                                    // The source node prompts for a link type; null means the user
                                    // cancelled, and that and any other failure become an
                                    // IllegalStateException, so no link is created.
                                    String theType = n.promptForLinkType( null, true);
                                    if (theType == null)
                                        throw new IllegalStateException();
                                    ((IlvDefaultSDMLink)this.getPrototypeObject()).setProperty("condition", theType);
                                } catch (Exception e) {
                                    throw new IllegalStateException(e.toString());
                                }

                                // The condition is set on the prototype just before
                                // super.createObject builds the link from it, then reset to the
                                // generic text, so the prototype never keeps the last chosen
                                // condition.
                                IlvLinkImage result = super.createObject(g1, g2, pts, fixedEnd);
                                /* set the generic '.. no specific link type ..' text */
                                ((IlvDefaultSDMLink)this.getPrototypeObject()).setProperty("condition", "Connect 2 activities");
                                return (IlvLinkImage)func.exitFunction( result );
                            }
                            throw new IllegalStateException();  /* only option other than link */
                        }
                    };

                    // A node may not be linked to itself.
                    createLinkInteractor.setSelfLinkAllowed(false);
                    return createLinkInteractor;
                }

                public IlvSDMLinkReconnector createLinkReconnector(IlvSDMEngine engine, IlvManagerView mgrView){
                    // The reconnector reports itself disabled and rejects every destination, so
                    // existing links cannot be moved to other nodes; _makeNewGrapherView also
                    // turns reconnection off on each view.
                    return new IlvSDMLinkReconnector(engine, mgrView) {
                        /** Reject every link end that is dropped */
                        protected boolean acceptDestination(Object selected, Object destination) {
                            IlvDefaultSDMNode from = (IlvDefaultSDMNode)selected;
                            IlvDefaultSDMNode dest = (IlvDefaultSDMNode)destination;
                            return false;
                        }
                        public boolean isEnabled() {
                            return false;
                        }
                    };
                }

                public IlvSDMDropTarget createDropTarget( IlvSDMEngine engine, IlvManagerView view) {
                    return new IlvSDMDropTarget(engine, view) {
                        // Marks the policy model with operation code 2 for the length of a drop
                        // and sets it back to 0 in finally, whatever happens; a failed drop is
                        // only reported on standard output.
                        public void drop(DropTargetDropEvent selfDrop) {
                            WorkflowPolicyModel          theModel;
                            theModel = (WorkflowPolicyModel)
                                       ((IlvSDMUndoManager.UndoSDMModel)getEngine().
                                                getModel()).getFilteredModel();
                            theModel.setOperationInProgress( 2 );
                            try {
                               super.drop( selfDrop );
                            } catch (Exception e) {
                               System.out.println( "drop operation failed" );
                            } finally {
                               // The model is looked up again through the engine rather than
                               // reusing the reference taken before the drop.
                               theModel = (WorkflowPolicyModel)
                                       ((IlvSDMUndoManager.UndoSDMModel)getEngine().
                                                getModel()).getFilteredModel();
                               theModel.setOperationInProgress( 0 );
                            }
                        }
                    };
                }
            };
        } // end :  if (_utilitiesFactory == null)

        // The same factory is installed on every view, including views created after the first.
        theView.setUtilitiesFactory(_utilitiesFactory);
        func.exit();
    }

    /**
     * Registers the components that follow the active document view. Must run after _initToolBars
     * and after the status bar exists; _toolBar2 is added unchecked because _initToolBars always
     * creates it, unlike _toolBar1.
     */
    private void _initDocumentViewListeners() {
        // Some GUI components listen to changes in the document view
        // and update themselves accordingly
        // - Palette
        // - Toolbars
        // - StatusBar
        // - this handler
        _controller.addActiveDocumentViewListener(_paletteTabbedPane);
        if (_toolBar1 != null) {
            _controller.addActiveDocumentViewListener(_toolBar1);
        }
        _controller.addActiveDocumentViewListener(_toolBar2);

        _controller.addActiveDocumentViewListener(_statusBar);
        // Lets activeDocumentViewChanged select the table row of whichever policy's document
        // becomes active.
        _controller.addActiveDocumentViewListener(this);

    }

    /**
     * Lets the status bar show messages from the controller and from the toolbars' actions; must
     * follow toolbar and status bar creation, and cleanup removes the same registrations.
     */
    private void _initMessageListeners() {
        // There are message streams flowing from the various user
        // controlled objects, that users may peek into to output messages.
        // For instance, all action streams may be peeked, and also
        // document and view messages.
        //  We simply register the statusbar as a listener of each of these
        // streams.
        // (The statusbar is itself a document controller listener).
        _controller.addMessageListener(_statusBar);
        if (_toolBar1 != null) {
            _toolBar1.addMessageListener(_statusBar);
        }
        _toolBar2.addMessageListener(_statusBar);
    }

    /////////////////////////////////////////////////////////
    // Private class members
    /////////////////////////////////////////////////////////
    private void _initToolBars() {
        // Create Edit Toolbar
        if (WorkflowEditorDialog.USER_CAN_MODIFY) {
            // Edit toolbar with its own createEditToolsButtons: with useIcon false it adds cut,
            // copy, paste and delete, a separator, then undo and redo; with useIcon true only copy
            // and the separator remain. Each action gets its icon through getAction.
            _toolBar1 = new IlvSDMToolBar(_controller) {
                public void createEditToolsButtons(boolean useIcon) {
                    if (!useIcon)
                        addActionCommand(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_cutActionName, "CUT"));
                    addActionCommand(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_copyActionName, "COPY"));
                    if (!useIcon)
                        addActionCommand(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_pasteActionName, "PASTE"));
                    if (!useIcon)
                        addActionCommand(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_deleteActionName, "GRAPH_DELETE"));
                    addSeparator(); 
                    if (!useIcon)
                      addActionCommand(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_undoActionName, "GRAPH_UNDO"));
                    if (!useIcon)
                      addActionCommand(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_redoActionName, "GRAPH_REDO"));
                }
            };
            _toolBar1.addSeparator();
            // This action is taken straight from the controller by its label text, without the
            // icon lookup of getAction.
            _toolBar1.addActionCommand(
               _controller.getAction(_bundle.getString("KFWwfb007_S_TEXT")));
            _toolBar1.addSeparator();
            // Called with false, so all six edit actions follow the two separators.
            _toolBar1.createEditToolsButtons(false);
        }

        // Create Interactor and View Toolbar
        _toolBar2 = new IlvSDMToolBar (_controller) {
            // Interactor buttons: the select interactor always, and with useIcon false a separator
            // and the node layout command.
            public void createSDMToolsButtons(boolean useIcon) {
                // Add the standard actions
                addActionInteractor(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_selectActionName,
                                              "GRAPH_SELECT"));
                if (!useIcon) {
                    addSeparator();
                    addActionCommand(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_nodeLayoutActionName,
                                               "KFWtv01"));
                }
            }

            // View buttons: a separator, the zoom reset, fit to contents, zoom in and zoom out
            // commands, and the zoom-box and pan interactors.
            public void createViewToolsButtons() {
                addSeparator();
                addActionCommand(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_zoomInitActionName,
                                           "GRAPH_IDENTITY"));
                addActionCommand(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_fitToContentsActionName,
                                           "GRAPH_FILL"));
                addActionCommand(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_zoomInActionName,
                                           "GRAPH_ZOOM"));
                addActionCommand(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_zoomOutActionName,
                                           "GRAPH_UNZOOM"));
                addActionInteractor(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_zoomBoxActionName,
                                              "GRAPH_ZOOMSELECT"));
                addActionInteractor(WorkflowEditorPanelHandler.this.getAction(IlvSDMMessages.ACTION_panActionName,
                                              "GRAPH_PAN"));
            }
        };
        // The interactor group is added before the view group, so select and layout come first on
        // the toolbar.
        _toolBar2.createSDMToolsButtons(false);
        _toolBar2.createViewToolsButtons();
    }

    /**
     * Add icons specific to toolbars (identified with the action).
     */
    private IlvSDMAction getAction(String action, String icon) {
        // Looks the controller action up by the message text for the given key and, when it
        // exists, sets its small icon from the named image resource; a missing action is returned
        // as null.
        IlvSDMAction resultAction = _controller.getAction(IlvSDMMessages.getMessage(action));
        if (resultAction != null)
            resultAction.putValue(Action.SMALL_ICON, new ImageIcon(ResImage.getImage(icon)));
        return resultAction;
    }
    ///////////////////////////////////////////////////////////////////////////

    private void _createDetailsToolbar () {
        // Create the policy details toolbar
        final ToolBarAdapter obsTS = new ToolBarAdapter();

        // Start and stop are created disabled; valueChanged enables them once rows are selected.
        if (WorkflowEditorDialog.USER_CAN_START) {
            // Start policy button
            _startAction = new ActionAdapter(this, DETAILS_TOOLBAR_START_POLICY);
            _startAction.setResourceGroup(new ResourceGroup("KFWwfb004"));
            _startAction.setEnabled(false);
            obsTS.addAction(_startAction);

            // Stop policy button
            _stopAction = new ActionAdapter (this, DETAILS_TOOLBAR_STOP_POLICY);
            _stopAction.setResourceGroup(new ResourceGroup("KFWwfb005"));
            _stopAction.setEnabled(false);
            obsTS.addAction(_stopAction);

            // separator
            obsTS.addSeparator();
        }
        
        // Records the modifiers of each mouse press on the new and copy buttons, so
        // _openWFEForPolicy can tell whether ALT was held when the action began.
        MouseAdapter modifierTracker = null;
        if (WorkflowEditorDialog.USER_CAN_MODIFY) {
            modifierTracker = new MouseAdapter() 
              {
                 public void mousePressed (MouseEvent e)
                 {
                   WorkflowEditorPanelHandler.setEventModifiers (e.getModifiers());
                 }
              };

          // New policy button
          _newAction = new ActionAdapter (this, DETAILS_TOOLBAR_NEW_POLICY);
          _newAction.setResourceGroup(new ResourceGroup("KFWwfb001"));
          // The new action needs no selection, so it starts enabled.
          _newAction.setEnabled(WorkflowEditorDialog.USER_CAN_MODIFY);
          obsTS.addAction(_newAction);
          _newAction.getComponent().addMouseListener (modifierTracker);

          // Copy policy button
          _copyAction = new ActionAdapter (this, DETAILS_TOOLBAR_COPY_POLICY);
          _copyAction.setResourceGroup(new ResourceGroup("KFWwfb002"));
          // Copy and delete start disabled until valueChanged sees a selection.
          _copyAction.setEnabled(false);
          obsTS.addAction(_copyAction);
          _copyAction.getComponent().addMouseListener (modifierTracker);

          // Delete policy button
          _deleteAction = new ActionAdapter (this, DETAILS_TOOLBAR_DELETE_POLICY);
          _deleteAction.setResourceGroup(new ResourceGroup("KFWwfb003"));
          _deleteAction.setEnabled(false);
          obsTS.addAction(_deleteAction);

          // separator
          obsTS.addSeparator();
        } // end: if ( user is allowed to modify the workflows )

        // Refresh list button
        _refreshAction = new ActionAdapter(this, DETAILS_TOOLBAR_REFRESH_LIST);
        // Refresh is added for every user, and nothing in this class disables it.
        _refreshAction.setResourceGroup(new ResourceGroup("KFWwfb006"));
        obsTS.addAction(_refreshAction);

        _policyDetailsToolbarPanel.add(
                (Component)obsTS.getLayoutComponent()
        );
        _policyDetailsToolbarPanel.setBorder(new EtchedBorder());
        // Fixing the minimum to the preferred size keeps the toolbar from being squeezed below its
        // buttons.
        _policyDetailsToolbarPanel.setMinimumSize(
                     _policyDetailsToolbarPanel.getPreferredSize());
    }


    /**
     *    Function to return the IlvSDMEngine from the _controller
     */
    private IlvSDMEngine _getEngine() {
        // Returns the engine of whichever document view is active, so the result depends on the
        // frame selected when the call is made.
        return _controller.getActiveDocumentViewEngine();
    }

    /**
     *    Called when a policy name is updated without  changing the constituent workflow
     */
    private void _updateWFETitle(String oldName, String newName) {
        // Renames every open document whose filename is the old policy name, passes the new name
        // to its policy model, and restores and selects its frame. Filenames are how frames are
        // matched to rows elsewhere, so without this the open view would no longer be found for
        // the renamed row.
        Function func =  null; 
        func = unit.entry(entryOf.Public, "_updateWFETitle");
        JInternalFrame[] allFrames = _mdiPane.getAllFrames();

        // search for a matched name...
        for (int i = 0; i < allFrames.length; i++) {
            IlvSDMDocument doc = ((IlvSDMInternalFrame)allFrames[i]).
                                     getDocumentView().getDocument();
            // Matching is by exact, case-sensitive filename.
            if (oldName.equals(doc.getFilename())) {
                doc.setFilename(newName);
                ((WorkflowPolicyModel)((IlvSDMUndoManager.UndoSDMModel)doc
                                                .getEngine().getModel()).getFilteredModel())
                                                .changePolicyName( newName );

                try {
                    // A veto of restoring or selecting is ignored; the rename has already been
                    // applied.
                    allFrames[i].setIcon(false);  /* might be iconified now */
                    allFrames[i].setSelected(true);
                } catch (Exception e) {
                    // PropertyVetoException; we can live with the consequences
                }
            }   // end   if ( new name matches )
        }   // end    for ()

        func.exit();
    }

    /*
     *     Closes the views of the named policy.
     *     Also called when a policy is deleted; no point in saving changes that will never be applied.
     */
    public boolean closeViewsForPolicy(String name, boolean checkExisting) {
        // Closes every frame whose document filename equals the name. With checkExisting, the
        // first matching document with unsaved changes stops the scan and false is returned,
        // leaving it and later frames open. A close that throws also yields false, but the scan
        // goes on; no matching frame yields true.
        Function func =  null; 
        func = unit.entry(entryOf.Public, "closeViewsForPolicy");
        boolean success = true;

        JInternalFrame[] allFrames = _mdiPane.getAllFrames();
        // search for a matched workflow name...
        for (int i = 0; i < allFrames.length; i++) {
            WorkflowDocument doc = (WorkflowDocument)((IlvSDMInternalFrame)allFrames[i]).
                                     getDocumentView().getDocument();
            if (name.equals(doc.getFilename())) {
                if (checkExisting && doc.isDocumentChanged()) {
                    success = false;
                    break;  // cannot close because the document contains modifications
                }
                try {
                    // The auto-close flag is set only for the length of the close and cleared in
                    // finally, even when the close fails.
                    doc.setAutoCloseInProgress(true);
                    ((IlvSDMInternalFrame)allFrames[i]).setClosed2(true);
                } catch (Exception e) {
                    // PropertyVetoException; we can live with the consequences
                    success = false;
                } finally {
                    doc.setAutoCloseInProgress(false);
                }
            }   // end   if ( policy name )
        }   // end    for ( i )

        return func.exitFunction(success);
    }
    /*
     *     Saves the changed workflow document of the named policy, if any
     */
    public boolean _saveWorkflowForPolicy(String name) {
        // Saves the first open document whose filename matches, if it has changes, and stops
        // there. The result is false only when the document still reports changes after saveXML;
        // no matching frame or an unchanged document gives true.
        Function func =  null; 
        func = unit.entry(entryOf.Public, "_saveWorkflowForPolicy");
        boolean success = true;

        JInternalFrame[] allFrames = _mdiPane.getAllFrames();

        // search for a matched workflow name...
        for (int i = 0; i < allFrames.length; i++) {
            IlvSDMDocument doc = ((IlvSDMInternalFrame)allFrames[i]).
                                     getDocumentView().getDocument();
            if (name.equals(doc.getFilename())) {
                if (doc.isDocumentChanged()) {
                    doc.saveXML();
                    if (doc.isDocumentChanged())
                        success = false;
                }
                break;
            }   // end   if ( name matches for this internal frame  )
        }
        return func.exitFunction(success);
    }

    /**
     * Opens the workflow editor view for a policy, or brings an existing one to the front
     */
    private void _openWFEForPolicy(final UpdatedWorkflowDefinitions thePolicyDef, final boolean isNew, final int row) {
        // Opens a policy's workflow in the desktop, or brings its existing frame forward. A new
        // document gets an undo-wrapped WorkflowPolicyModel built from the definitions, the new
        // flag and the row, is laid out, and is hooked to this handler and to the document. Uses
        // invokeAndWait, so callers must be off the event dispatch thread, as the worker threads
        // that call it are.
        final Function func = unit.entry(entryOf.Public, "_openWFEForPolicy");

        //  Make sure the split pane divider is fully open before loading the presentation model,
        //  unless the triggering mouse press carried the ALT modifier
        if ( (_eventModifiers & InputEvent.ALT_MASK) == 0) {
            // Unless ALT was held on the last recorded button press, the divider is moved to show
            // two table rows and waited for, so the desktop has its room before the workflow
            // loads.
            try {
                SwingUtilities.invokeAndWait(
                    new Runnable() {
                        public void run () {
                          _setSplitPaneDividerLocation ( false );
                        }
                    });
            } catch (Exception e) {
                /* shouldn't happen */
            }
        }

        // The policy name is both the text of the wait message and the key for finding an existing
        // frame.
        final String name = thePolicyDef.getPolicyName();

        // The wait text and status are queued before the search, so they show while the frame is
        // found or built.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run ()
                {
                    String msg =
                     FixMessageFormat.format(_msgBundle.getString(
                             "WF_MSG_PLSWAIT_OPENING_WF_TEXT"),
                                    new String[] { name });
                    WorkflowEditorDialog.waitLabel.setText(
                          DateFormat.getTimeInstance().format(new Date())+msg);
                    WorkflowEditorDialog.plsWaitDialog.pack();
                    _theDialog.setStatus(_msgBundle.getString(
                                         "WF_MSG_DLGSTATUS_OPENING_WF_TEXT"));
                }
            } );
        // search for a matched name...
        final JInternalFrame[] allFrames = _mdiPane.getAllFrames();
        boolean foundName = false;
        // The loop stops at the first frame whose document filename is the policy name, the name
        // _newDocument gives each document.
        for (int i = 0; !foundName && i < allFrames.length; i++) {
            if (name.equals(((IlvSDMInternalFrame)allFrames[i]).
                     getDocumentView().getDocument().getFilename())) {
                foundName = true;

                /*
                 *    Make the window visible.... (may have been minimized...)
                 */
                final int ii = i;
                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            // When the frame's view is already the active one,
                            // activeDocumentViewChanged is called directly so the matching table
                            // row is selected and scrolled to; with ALT held this step is skipped.
                            if ( (_eventModifiers & InputEvent.ALT_MASK) == 0
                                && _controller.getActiveDocumentView()
                                == ((IlvSDMInternalFrame)allFrames[ii]).
                                   getDocumentView() ) {
                                activeDocumentViewChanged(null);
                            }
                            try {
                                allFrames[ii].setIcon(false);  /* might be iconified now */
                                allFrames[ii].setSelected(true);
                            } catch (Exception e) {
                                // PropertyVetoException; we can live with the consequences
                            }

                            _theDialog.setStatus(_bundle.getString("KFWwfmsg00c"));
                        }
                    } );
                // The existing frame is reused; the trace entry is closed before the early return.
                func.exit();
                return;
            }   // end   if ( name matches for this internal frame  )
        }
        /*
         *    OK, go create a new document.......................................
         */
        _newDocument(name);

        // _newDocument queued the naming and selection of its new frame; invokeAndWait runs behind
        // that queued work, so the frame is already selected and named when the active engine is
        // fetched.
        try {
            SwingUtilities.invokeAndWait(
                new Runnable() {
                    public void run() {
                        try {
                            IlvSDMEngine engine = _getEngine();
                            // Wraps the policy model in an undo model using the active document's
                            // undo manager, then hands the policy model its own wrapper, so each
                            // end can reach the other.
                            engine.setModel(new IlvSDMUndoManager.UndoSDMModel(
                                    new WorkflowPolicyModel(
                                        thePolicyDef, WorkflowEditorPanelHandler.this, isNew, row),
                                    _controller.getActiveDocument().getUndoManager()));
                            ((WorkflowPolicyModel)((IlvSDMUndoManager.UndoSDMModel)engine.
                                          getModel()).getFilteredModel()).setUndoModel((IlvSDMUndoManager.UndoSDMModel)engine.getModel());
                            _getEngine().performNodeLayout();
                            
                            // This handler is registered for content changes of the new grapher.
                            _getEngine().getGrapher().addManagerContentChangedListener(WorkflowEditorPanelHandler.this);

                            // Since we have changed the model, we have to reset the
                            // various listeners....
                            _getEngine().getModel().addSDMModelListener(((IlvSDMDocument)_controller.getActiveDocument()));
                            // The document may afterwards close without validation unless the
                            // policy is new and its definitions are empty.
                            _getEngine().getModel().addSDMPropertyChangeListener(((IlvSDMDocument)_controller.getActiveDocument()));
                            ((WorkflowDocument)_controller.getActiveDocument()).setOKToCloseUnvalidated(!isNew || thePolicyDef.size() >0);
                            // make sure document status bar at bottom of window accurate
                            if ( ((WorkflowPolicyModel)((IlvSDMUndoManager.UndoSDMModel)engine.getModel()).getFilteredModel()).isModelOK() )
                                _theDialog.setStatus( _bundle.getString("KFWwfmsg00c") );
                            else
                                _theDialog.setStatus( _msgBundle.getString(
                                               "WF_MSG_DLGSTATUS_WARN_RENDER_TEXT") );

                        } catch (Exception e) {
                            // Any failure while loading closes the half-built frame and puts the
                            // error on the status line.
                            _controller.getActiveDocumentView().getFrame().setClosed(true);
                            final String msg =
                                  ( _msgBundle.getString(
                                   "WF_MSG_ERROR_WF_DOWNLOAD_TEXT")+
                                            name+">: "+e.toString());
                            _theDialog.setStatus( msg );
                            if ( func.isTracing(classOf.Error) )
                            func.print( msg );
                        }
                    }
                } );
        } catch (Exception e) {
            // Reached when invokeAndWait itself fails, for example when interrupted; the message
            // is shown later on the event dispatch thread.
            final String msg = FixMessageFormat.format(
                            _msgBundle.getString("WF_MSG_ERROR_WF_RENDER_TEXT"),
                            new String[] { e.toString() });
            if ( func.isTracing( classOf.Error ) )
            func.print( msg );

            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        _theDialog.setStatus(msg);
                    }
                } );
        }  // end try

       func.exit();
    }

    /**
     *    Creates a new document for the policy
     */
    private void _newDocument(final String name) {
        // Creates a grapher view with its own WorkflowDocument and internal frame and adds the
        // frame to the desktop, which also listens to it. Naming, selecting, maximizing and
        // showing the frame are queued on the event dispatch thread, so the filename equals the
        // policy name only once that queued work has run.
        final IlvSDMGrapherView newView = _makeNewGrapherView();
        final WorkflowDocument workflowDoc = (WorkflowDocument)newView.getDocument();
        final JInternalFrame iFrame = (JInternalFrame)newView.getFrame();
        // Update the MDI desktop pane with that new View.
        iFrame.addInternalFrameListener(_mdiPane);
        _mdiPane.add(iFrame);

        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    // The filename is the policy name, the key every later frame search compares
                    // against.
                    workflowDoc.setFilename( name );
                    try
                    {
                        iFrame.setSelected( true );
                        iFrame.setMaximum( true );
                    }
                    catch ( Exception e)
                    {
                        ; // eat ; PropertyVetoException or SecurityException
                    }
                    iFrame.setVisible( true );
                    iFrame.toFront();
                }
            } );
    }

    /**
     *    Creates the view where the diagram is rendered
     */
    private IlvSDMGrapherView _makeNewGrapherView()  {
        // Builds a WorkflowDocument, editable only for users who may modify, puts it in a grapher
        // view inside a new internal frame, and configures that view: utilities factory, drops
        // only for modifiers, reconnection off, wheel zoom on, and this handler as interactor
        // listener.
        WorkflowDocument doc = new WorkflowDocument(_controller,
                                                _theDialog.isApplet()?_theDialog.getDocumentBase() : null);
        doc.getEngine().setOpaqueMove(true);

        doc.setEditable(WorkflowEditorDialog.USER_CAN_MODIFY);
        IlvSDMGrapherView newView = new IlvSDMGrapherView(doc, new IlvSDMInternalFrame() );
        IlvSDMView internalView = newView.getView();
        _setViewFactory(internalView);

        // permit drops from palette
        internalView.setDropEnabled(WorkflowEditorDialog.USER_CAN_MODIFY);   
        // Cannot allow reconnections (yet)....
        internalView.setLinkReconnectionEnabled(false);
        internalView.setWheelZoomingEnabled(true);

        internalView.addInteractorListener(this);

        /* internalFrame listener to window */
        ((JInternalFrame)newView.getFrame()).addInternalFrameListener(new InternalFrameAdapter()
                                                                      {
                // When the last document has closed, the divider goes back to showing every table
                // row.
                public void internalFrameClosed(InternalFrameEvent e)
                {
                   /* when there are no views left, opens split pane no matter what */
                   if (_controller.getActiveDocument() == null
                        && _controller.getAllDocuments().length == 0) {
                       // The change runs directly on the event dispatch thread and is queued there
                       // from any other thread.
                       if (SwingUtilities.isEventDispatchThread()) {
                          _setSplitPaneDividerLocation(true);
                       } else {
                          SwingUtilities.invokeLater (new Runnable() {
                              public void run() {
                                 _setSplitPaneDividerLocation(true);
                              }
                          });
                       }
                   }
                }
            });

        return newView;
    }

    // called from outside code to add a workflow frame to the desktop
    public void addiFrameToDesktop (JInternalFrame iFrame)
    {
      // Lets other code place a workflow frame in this desktop; the desktop is also made the
      // frame's listener, as _newDocument does for frames built here.
      _mdiPane.add (iFrame);
      iFrame.addInternalFrameListener(_mdiPane);
    }

    /**
     *    Set the divider to show either all table rows or only two of them
     */
    private void _setSplitPaneDividerLocation (final boolean allTableRows) {
            // Places the divider below a number of table rows: the table's screen top minus its
            // own y offset gives the top of its parent, row height times the row count (all rows,
            // or two) is added, the split pane's screen top subtracted and one divider width
            // added. A table at screen y 300 with offset 0, row height 20, ten rows, split pane
            // top 100 and divider 8 gives 408 for all rows and 248 for two. getLocationOnScreen
            // needs both components showing.
            _mainSplitPane.setDividerLocation(   (int)_policyDetailsTable.getLocationOnScreen().getY() - _policyDetailsTable.getY()
                                                 + _policyDetailsTable.getRowHeight()*(allTableRows?_policyDetailsTable.getRowCount():2)
                                                 - (int)_mainSplitPane.getLocationOnScreen().getY()
                                                 + _mainSplitPane.getDividerSize());
    }

    /**
     * Reports unsaved work: a row whose bitset has a dirty bit or marks a new policy settles it at
     * once, and only when no row does is the document controller asked about its documents.
     */
    public boolean areDocumentsChanged() {
        boolean                changed = false;
        PolicyDetailsTableModel    tableModel =
            (PolicyDetailsTableModel)_policyDetailsTable.getModel();
        int                    undoIndex = tableModel.getUndoIndex();

        for ( int i = 0; i < tableModel.getRowCount() ; i++) {
            wfmBitSet bitSet = (wfmBitSet)tableModel.getValueAt( i, undoIndex);
            if (bitSet.length() > 0 || bitSet.isNewPolicy()) {
                changed = true;
                break;
            }
        }

        if (!changed) {
            changed = _controller.areDocumentsChanged();
        }

        return changed;
    }

    /**
     * Saves every changed workflow document, optionally closing the views that then have no
     * changes, and only when no document is left changed commits the policy rows, prompting per
     * row when promptBeforeSave is set. Returns true when something stayed unsaved: a document
     * still changed or a row whose save failed; rows the user chose not to save do not count. The
     * wait dialog shown here is dismissed before returning.
     */
    public boolean saveAllChanges (boolean closeViewsAfterSave, boolean promptBeforeSave)
    {
        Function func =  null;
        func = unit.entry(entryOf.Public, "saveAllChanges( boolean , boolean )");

        boolean result = false;
        final String title =   _bundle.getString("KFWwfdt00g");
        final String msg = _msgBundle.getString( "WF_MSG_PLSWAIT_VALIDATING_WFS_TEXT");
        showPleaseWaitDialog(title, msg);

        saveAllDocuments(_controller.getAllDocuments(), closeViewsAfterSave);

        // A document still changed after saving means its save did not complete, and then the
        // policy rows are left untouched.
        result = _controller.areDocumentsChanged();
        
        if ( !result ) {
            // may be some policy-only changes to apply
            Runnable runner =
                new Runnable()
                {
                    public void run ()
                    {
                        setCursorBusy(true);
                        String msg = _msgBundle.getString("WF_MSG_PLSWAIT_COMMITTING_TEXT");
                        WorkflowEditorDialog.waitLabel.setText(
                              DateFormat.getTimeInstance().format(new Date())+msg);
                        WorkflowEditorDialog.plsWaitDialog.pack();
                        WorkflowEditorDialog.plsWaitDialog.toFront();
                    }
                };
            // The commit notice is queued before _savePolicyChanges starts, so it shows while rows
            // are sent.
            SwingUtilities.invokeLater(runner);
            result = _savePolicyChanges(promptBeforeSave, -1);
        }

        dismissPleaseWaitDialog();
        return func.exitFunction (result);
    }

    /**
     * Works from the last document to the first. Each changed document is saved; when asked, every
     * document that then reports no changes has all its views closed, while one still reporting
     * changes stays open.
     */
    public void saveAllDocuments( final IlvSDMDocument[] theDocs , boolean closeViewsAfterSave )
    {
        Function func =  null;
        func = unit.entry(entryOf.Public, "saveAllDocuments( IlvSDMDocument[], boolean )");

        // work from end of array
        for (int i = theDocs.length -1 ; i >= 0 ; i--) {
            // there is no point in even attempting a save on a workflow that has not changed
            IlvSDMDocument document = theDocs[i];
            if (document.isDocumentChanged())
                document.saveXML();
            if (closeViewsAfterSave && !document.isDocumentChanged() )
                _closeAllViews( document );
        }

        func.exit();
    }

    /**
     * Closes every view of the document on the event dispatch thread and waits; failures,
     * including an interrupted wait, are only traced.
     */
    private void _closeAllViews( final IlvSDMDocument document )
    {
        Function func =  null;
        func = unit.entry(entryOf.Private, "_closeAllViews( IlvSDMDocument )");

        try {
            SwingUtilities.invokeAndWait(
                    new Runnable()
                    {
                        public void run ()
                        {
                            Enumeration iterator = document.getDocumentViews().elements();
                            while ( iterator.hasMoreElements() ) {
                                ((IlvSDMDocumentViewInterface)iterator.nextElement()).getFrame().setClosed(true);
                            }
                        }
                    }
            );
        } catch ( Exception e ) {
            if ( func.isTracing(classOf.Error) )
            func.print("Exception caught closing views: "+e );
        }

        func.exit();
    }

    /**
     * Returns true if any of the policy definitions were not saved due to any number of potential errors
     */
    private boolean _savePolicyChanges ( boolean  queryWhenSaving, int startingRow )
    {
        // Commits policy rows. A negative startingRow covers every row with the three-choice
        // prompt; otherwise only that row with the two-choice prompt, which has no yes-to-all. A
        // row with any dirty bit is saved when no query is wanted, after yes-to-all, or when the
        // user answers yes. Returns true when any saved row failed, through a cell that could not
        // be converted or a rejected request; declined rows stay dirty without counting as errors.
        Function func =  null;
        func = unit.entry(entryOf.Public, "_savePolicyChanges( )");

        // Ends any open cell edit first, so editingStopped marks the edited cell dirty before the
        // bits are read.
        _stopTableEditing();
        PolicyDetailsTableModel tableModel =
                    (PolicyDetailsTableModel)_policyDetailsTable.getModel();
        int    undoIndex = tableModel.getUndoIndex();
        final int   editIndex = tableModel.getEditIndex(),
                    pcyNameIndex = tableModel.getNameIndex(),
                    policyDistIndex = tableModel.getDistIndex(),
                    mstartIndex = tableModel.getAutoIndex(),
                    pcyOptIndex = tableModel.getSaveIndex(),
                    pcyCorrIndex = tableModel.getCorrIndex(),
                    lmtRstrtIndex = tableModel.getLimitIndex(),
                    compOptIndex = tableModel.getRestartIndex(),
                    textIndex = tableModel.getDescIndex(),
                    lstDateIndex = tableModel.getDateIndex(),
                    rlsIndex = tableModel.getVersionIndex();
        boolean wasError = false;
        final boolean invokedForOneRowOnly = (startingRow > -1 );
        int firstIndex, lastIndex;
        String[] theOptions;

        boolean saveAll = false;

        // For example startingRow 4 covers row 4 alone, and -1 covers row 0 up to the last row.
        // The loop also rechecks the live row count, so fewer rows end it early.
        if ( invokedForOneRowOnly ) {
            lastIndex = startingRow + 1;
            firstIndex = startingRow;
            theOptions = _SavePolicyOptions2;
        } else {
            lastIndex = tableModel.getRowCount();
            firstIndex = 0;
            theOptions = _SavePolicyOptions1;
        }

        for ( int myRow = firstIndex;
              myRow < lastIndex && myRow < tableModel.getRowCount();
              myRow++) {
            wfmBitSet wfmBitset =
                    (wfmBitSet)tableModel.getValueAt(myRow, undoIndex);

            // New policies are sent in full: a non-empty distribution list gets its bit set on the
            // row's bitset, then a new wfmBitSet is built from it and the bits every create needs
            // are forced on there. That new object is stored in the row only after a successful
            // save, so a failed or declined save leaves the row holding the earlier object.
            if ( wfmBitset.isNewPolicy() ) {
                // a new policy with a non-empty distribution list gets its
                // distribution marked as dirty so that it is written out
                if (!wfmBitset.get(policyDistIndex)) {
                    PolicyDistributor policyDist = (PolicyDistributor)tableModel.
                                                   getValueAt(myRow,policyDistIndex);
                    if (policyDist.getDistList() != null && !policyDist.getDistList().isEmpty()) {
                        wfmBitset.set(policyDistIndex);
                    }
                }

                wfmBitset = new wfmBitSet( wfmBitset );

                // force these properties for new Policies
                wfmBitset.set(editIndex);
                wfmBitset.set(pcyNameIndex);
                wfmBitset.set(mstartIndex);
                wfmBitset.set(pcyOptIndex);
                wfmBitset.set(pcyCorrIndex);
                wfmBitset.set(lmtRstrtIndex);
                wfmBitset.set(compOptIndex);
                wfmBitset.set(textIndex);
                wfmBitset.set(rlsIndex);
            } else if ( wfmBitset.get( editIndex ) ) {
                wfmBitset.set( rlsIndex );
            }  //  end   if( new policy )

            boolean       saveThisPolicy = false;

            String thePrompt = FixMessageFormat.format(_msgBundle.getString("WF_OPTIONDIALOG_MSG_TEXT"),
                                              new String[] { wfmBitset.getPolicyName()});
            // A row with no dirty bit has length zero and is skipped without any prompt.
            if ( wfmBitset.length() > 0 ) {
                if ( !queryWhenSaving || saveAll ) {
                    saveThisPolicy = true;
                } else {
                    // The answer is the index of the chosen option, or -1 when the box is closed.
                    // Index 0 saves this row; index 1 means yes to all only for the three-choice
                    // list, because in the two-choice list it is the refusal; anything else skips
                    // the row.
                    int theAnswer =
                            JOptionPane.showOptionDialog( (Container)_theDialog.getComponent(),
                                                          thePrompt,
                                                          _bundle.getString("KFWwfdt00a"),
                                                          JOptionPane.YES_NO_CANCEL_OPTION,
                                                          JOptionPane.QUESTION_MESSAGE,
                                                          null,
                                                          theOptions,
                                                          theOptions[OPTIONDIALOG_YES]);
                    if ( theAnswer == OPTIONDIALOG_YES ) {
                        saveThisPolicy = true;
                    } else if ( !invokedForOneRowOnly && theAnswer == OPTIONDIALOG_YESTOALL ) {
                        saveAll = true;    // no further queries
                        saveThisPolicy = true;
                    }
                }
            }

            if (saveThisPolicy ) {
                final String pcyname =    wfmBitset.getPolicyName();
                SwingUtilities.invokeLater(
                      new Runnable() {
                          public void run() {
                              _theDialog.setStatus(_msgBundle.getString(
                                                   "WF_MSG_DLGSTATUS_SAVING_POL_TEXT"));
                          }
                      } );

                boolean property_error = false;
                String value = "";
                // The property set collects one entry per dirty column, and dependents gathers
                // what the workflow's activities refer to.
                PropertySet theNewPropSet = new PropertySet ();
                PBasedArray dependents = new PBasedArray();
                for (int col = 0; col < wfmBitset.length(); col++) {
                    if (wfmBitset.get(col)) {
                        ColumnDescription descr = _PolicyDetailsColumns[col];
                        Object obj = tableModel.getValueAt(myRow, col);

                        // Plain String cells are written as they are; any other cell must
                        // implement ObjectToPropertyInterface and write itself under the column
                        // key.
                        if ( obj instanceof String ) {
                            theNewPropSet.putProperty( descr.getKeyName( ) , (String)obj );
                        } else {
                            try {
                                ObjectToPropertyInterface otp = (ObjectToPropertyInterface)obj;
                                // A cell that wrote itself is reset by ResetAfterSave straight
                                // away, before the request is sent; a false return adds an
                                // invalid-value line naming the column, and several such lines add
                                // up in one message.
                                if ( otp.ObjToProp( theNewPropSet , descr.getKeyName( ) ) ) {
                                    otp.ResetAfterSave();
                                } else {
                                    String pcyNameError = _msgBundle.getString(
                                            "WF_MSG_ERR_INVALID_VALUE_TEXT" );
                                    String[] error =   { descr.toString( ) };
                                    value += FixMessageFormat.format(  pcyNameError , error );
                                    property_error = true;
                                    wasError = true;
                                }
                            } catch( ClassCastException e ) {  /*  internal error  */
                                // A cell without the interface replaces any message gathered so
                                // far with an internal error naming the policy and the cell's
                                // class.
                                String[] error = { wfmBitset.getPolicyName() ,
                                                           obj.getClass().getName( ) };
                                value = FixMessageFormat.format(  _msgBundle.getString(
                                                    "WF_MSG_ERR_CANT_SAVE_PCY_TEXT") , error );
                                if ( func.isTracing( classOf.Error ) )
                               func.print( value );
                                property_error = true;
                                wasError = true;
                            }   // end   try .. catch ( otp)

                            // Dependents are collected only from the column whose header equals
                            // the KFWwf021 text, the workflow definitions column, whose cell is
                            // scanned as an Array of activity property sets.
                            String dependentPolicies = _bundle.getString("KFWwf021");
                            String currentListName = descr.toString();

                            //  the workflow definitions column holds the activities to scan
                            if(true == currentListName.equals(dependentPolicies))
                            {
                                    //  Discover dependent objects of the current policy
                                    discoverPolicyDepenedents((Array)obj, dependents, pcyname);
                            }   //  END  if ( dependent policy col update )         
                        }    //  end if ( obj instanceof String )
                    } // end if ( bitset ) 
                }   //  end   for ( column ) 
                
                // Only a row without errors is sent. The last-change date is written whether dirty
                // or not; an existing policy is also named by its bitset name under the undo
                // column's key and uses a different request type from a new one.
                if(false == property_error)
                {
                  ColumnDescription dateDescr = _PolicyDetailsColumns[lstDateIndex];
                  ((ObjectToPropertyInterface)tableModel.getValueAt(myRow, lstDateIndex))
                        .ObjToProp( theNewPropSet, dateDescr.getKeyName() );
                  String requestType;
                  if ( !wfmBitset.isNewPolicy() ) {
                      theNewPropSet.putProperty( _PolicyDetailsColumns[undoIndex].getKeyName( ),
                                                 wfmBitset.getPolicyName() );
                      requestType = "16909";   /* update */
                  } else {
                      requestType = "16910";   /* create */
                  }
                  PropertySet argProps = new PropertySet();
                  argProps.putProperty( "16916", theNewPropSet);
                  argProps.putProperty( "-1072", dependents );
                  // A rejected request leaves every bit set, so the row stays dirty and can be
                  // sent again.
                  try {
                    WorkflowEditor.makeRequest(
                              "POLICY",
                              (short)1,
                              requestType,
                              argProps
                           );
                  } catch (Exception e) {
                        String[] error = {
                                 wfmBitset.getPolicyName( ) ,
                                 e.toString( ) };
                        value = FixMessageFormat.format(  _msgBundle.getString(
                                     "WF_MSG_ERR_CANT_SAVE_PCY_EX_TEXT") , error );
                        if ( func.isTracing( classOf.Error ) )
                        func.print( value );
                        property_error = true;
                        wasError = true;
                  }
                }    // if(false == property_error)


                // Errors go both to the status line and to a modal error box; the row's bits stay
                // set.
                if ( property_error ) {
                    final String theMsg = value;
                    SwingUtilities.invokeLater(
                          new Runnable() {
                             public void run() {
                                   _theDialog.setStatus(theMsg);
                             }
                          } );

                    JOptionPane.showMessageDialog( (Container)_theDialog.getComponent(),
                                                           value,
                                                   _bundle.getString("KFWwfdt00h"),
                                                   JOptionPane.ERROR_MESSAGE);
                } else {
                   // After a successful save each dirty column is made clean: the workflow cell is
                   // replaced by empty definitions carrying the row's version, the current cell
                   // value is copied into the revert model, and the bit is cleared.
                   int col;
                   for (col = 0; col < wfmBitset.length(); col++) {
                       if ( wfmBitset.get( col ) ) {
                           if ( col == editIndex ) {
                               // the saved workflow is reset to an empty definition set
                               tableModel.setValueAt( new UpdatedWorkflowDefinitions(
                                                                 wfmBitset.getPolicyName(),
                                                                 (VersionHandler)tableModel.getValueAt(myRow, rlsIndex)),
                                                      myRow, col);
                          }

                          // set revert to saved to current row
                          _revertToSavedValues.setValueAt( tableModel.getValueAt(myRow, col), myRow, col);

                          // set bit off.... no longer dirty
                          wfmBitset.clear( col );
                       }
                    }

                    // policySaved is called on a saved new policy's bitset before it is stored;
                    // isNewPolicy is what later saves, deletes and start or stop requests check.
                    if ( wfmBitset.isNewPolicy() ) {
                        wfmBitset.policySaved();
                    }

                    // Storing the bitset may replace the row's earlier object, so callers must
                    // read it again from the model, as _startStopPolicy does.
                    tableModel.setValueAt( wfmBitset , myRow , undoIndex );

                    SwingUtilities.invokeLater(
                          new Runnable() {
                              public void run() {
                                   _theDialog.setStatus(_bundle.getString(
                                                        "KFWwfmsg00c"));
                              }
                          } );

                }
            }   // end   if ( save this policy is ok )
        }  /* end for each row */

        return func.exitFunction(wasError);
    }    // end private boolean _savePolicyChanges ()

     /**
     *    scans workflow activities for the situations and policies they depend on
     */
    private void discoverPolicyDepenedents (Array pDefs, PBasedArray dependents, String currentPolicy)
    {
            // Adds one dependency entry per activity that refers to a situation or another policy,
            // with the name under "-1020" and the kind, SITUATION or POLICY, under "-1021".
            // Entries are not merged, so a name used by several activities appears several times.
            Function func =  null;
            func = unit.entry(entryOf.Public, "void discoverPolicyDepenedents(Array, PBasedArray)");

        Enumeration activities = pDefs.elements();

        while( true == activities.hasMoreElements() )    //  ACTIVITY
        {
             PropertySet activity = ( PropertySet)activities.nextElement();
             // Each activity supplies its type and its parameter as String properties under these
             // keys.
             String   activityType = (String)activity.getProperty("16956");

             String   activityParam = (String)activity.getProperty("16950");

             // The three situation activity types use their parameter unchanged as the situation
             // name.
             if(true == activityType.equals("Evaluate_Situation") ||
                true == activityType.equals("*WAIT_ON_SITUATION") ||
                true == activityType.equals("Wait_For_Sit_Reset"))
             {
                 PBasedList dep = new PBasedList();
                 dep.putProperty("-1020", activityParam);
                 dep.putProperty("-1021", "SITUATION");
                 dependents.add(dep);
             }
             else if(true == activityType.equals("Change_Policy"))
             {
                    //     possible asterisk to the right of a POLICY name
                    int    index = activityParam.indexOf('*');
                    String    PolicyName = activityParam;

                    // Text from the first asterisk on is dropped and the rest trimmed, so "POL_A
                    // *ARG" yields "POL_A"; a parameter without an asterisk is used whole.
                    if(-1 != index)
                    {
                      PolicyName = activityParam.substring(0, index).trim();
                    }

                    // A policy that changes itself is not listed as its own dependent.
                    if(true != PolicyName.equals(currentPolicy))
                    {
                        PBasedList dep = new PBasedList();
                        dep.putProperty("-1020", PolicyName);
                        dep.putProperty("-1021", "POLICY");
                        dependents.add(dep);
                    }
             }
             else if(true == activityType.equals("Change_Situation"))
             {
                    //     possible asterisk to the right of a situation name
                    int    index = activityParam.indexOf('*');
                    String    sitName = activityParam;

                    // Situation names are cut at the first asterisk the same way but are listed
                    // even when they equal the current policy's name.
                    if(-1 != index)
                    {
                        sitName = activityParam.substring(0, index).trim();
                    }

                    PBasedList dep = new PBasedList();
                    dep.putProperty("-1020", sitName);
                    dep.putProperty("-1021", "SITUATION");
                    dependents.add(dep);
            }   //  END  if ( activity type )
        }   //  END  while ( activity )

         func.exit();
    }

    /**
     * Fetches a policy's distribution list with a request of the given type that names the policy
     * under POLICY_PCYNAME. Any failure is traced and turned into FailedOperationException, which
     * needs no throws clause, so callers catch it as a RuntimeException or let it end their
     * thread.
     */
    private Array _getPolicyDistribution (String policyName, String requestType)
    {
            Function func =  null;
            func = unit.entry(entryOf.Public, "_getPolicyDistribution( String , String )");

        Array currentList;
        
        PropertySet propSet = new PropertySet( 1 );
        propSet.putProperty( POLICY_PCYNAME, policyName ) ;
        try
        {
            currentList = (Array)WorkflowEditor.makeRequest(
                                  "POLICY",
                                  (short)0,
                                  requestType,
                                  propSet );
        } catch ( Exception e )
        {
            final String errValue = "Error: can't retrieve policy distribution for "+
                                      "<"+policyName+"> : "+e.toString( );
            if ( func.isTracing( classOf.Error ) )
            func.print( errValue );
            throw new FailedOperationException ( errValue );
        }

        return (Array)func.exitFunction(currentList);
    }



    /**
     * @return the list of policies as a String array
     */
    public String[] getPolicyList() {
        // Returns the name column's text for every row in table order, new unsaved rows included.
        PolicyDetailsTableModel       tableModel =
                    (PolicyDetailsTableModel)_policyDetailsTable.getModel();
        int                           pcyNameIndex = tableModel.getNameIndex();
        String[]                      pcyNames = new String[tableModel.getRowCount()];
        for ( int i = 0 ; i < tableModel.getRowCount() ; i++) {
            pcyNames[i] = ((PolicyNameString)tableModel.getValueAt(i,pcyNameIndex)).toString();
        }
        return pcyNames;
    }

    /**
     * Shows the distribution dialog for a policy and returns the chosen nodes, or null when it is
     * cancelled. When currentList is null the list is loaded first, by request for a saved policy
     * or as an empty Array for a new one, and stored in pcyMgrDist; editingStopped passes the
     * revert copy there, so the saved state keeps the loaded list. Failures while showing the
     * dialog become FailedOperationException, while a failed load propagates from
     * _getPolicyDistribution.
     */
    private Array
    _promptForPolicyDistribution (String thePolicy, Array currentList,
                                  PolicyDistributor pcyMgrDist, char correlationMode,
                                  boolean isNew)
    {
            Function func =  null;
            func = unit.entry(entryOf.Public, "_promptForPolicyDistribution( )");

        Array assignedNodes = currentList;

        if ( assignedNodes == null ) {
            /*    Load the distribution, unless it is new    */
            if ( ! isNew ) {
                /*    allow exceptions to propagate to calling level   */
                assignedNodes = _getPolicyDistribution( thePolicy, "16905" );
            } else {
                assignedNodes = new Array( );
            }
            pcyMgrDist.setDistList( assignedNodes );
        }

        // Set up the property pool
        PBasedPanelDataPool aPool = new PBasedPanelDataPool();
        aPool.setInitialValue("WORKSPACE", _ws );
        aPool.setInitialValue("CORRELATION_MODE" ,new Character( correlationMode ) );
        aPool.setInitialValue("ASSIGNED_NODES", assignedNodes );
        setMSLlists( aPool );

        Array resultArray = null;

        try {
            WorkflowEditorPolicyDistributionDialog tbDiag =
               new  WorkflowEditorPolicyDistributionDialog( null, null, aPool );

            tbDiag.setVisible( true );

            // OK returns the first member of every Pair in the assigned list; cancel leaves null,
            // which callers read as no change.
            if ( tbDiag.okPressed( ) ) {
                resultArray = new Array();
                Enumeration enumeration = ((Array)aPool.getCurrentValue( "ASSIGNED_LIST" )).elements();
            
                while (enumeration.hasMoreElements()) {
                    resultArray.add( ((Pair)enumeration.nextElement()).first );
                }
            }

        } catch ( Exception e ) {
            if ( func.isTracing( classOf.Error ) )
            func.print("Error: can't display policy distribution dialogue for "+thePolicy);

            final String errValue = "Can't display policy distribution dialogue for "+thePolicy+
                                      ": "+e.toString( );
            throw new FailedOperationException ( errValue );
        }

        return (Array)func.exitFunction(resultArray);
    }
    
    /**
     * Derives pool entries from the correlation mode and assigned nodes: a list request type only
     * for mode '4', list matching always on, and the assigned nodes as the initial assigned list.
     * The pool must already hold CORRELATION_MODE as a Character and ASSIGNED_NODES.
     */
    protected static void setMSLlists (PBasedPanelDataPool pool) {
        char correlationMode = ((Character)pool.
                            getInitialValue(
                                "CORRELATION_MODE")).charValue();
        Array assignedNodes = (Array)pool.getInitialValue(
                                           "ASSIGNED_NODES");

       if (correlationMode == '4')
          pool.putProperty("LIST_REQ_TYPE",
            "-16602");

       pool.putProperty(
            "LIST_REQ_MATCH",
             true);

       pool.setInitialValue("ASSIGNED_LIST", assignedNodes);
    }

    /**
     * Shows the start or stop dialog over the given list and returns the entries the user kept.
     * Cancel and an empty kept list both return null, which the caller treats as no request;
     * dialog failures become FailedOperationException.
     */
    private Array
    _promptForStartStopList (Array theCMSList, boolean isStart)
    {
            Function func =  null;
            func = unit.entry(entryOf.Public, "_promptForStartStopList( Array , boolean )");

        // Set up the property pool
        PBasedPanelDataPool aPool = new PBasedPanelDataPool();
        aPool.setInitialValue("CMSList", theCMSList );
        aPool.setInitialValue("16912", new Boolean( isStart ));

        Array list;
        Array dialogListResult = null;

        try {
           WorkflowEditorStartStopPolicyDialog
           sspDlg = new  WorkflowEditorStartStopPolicyDialog( null, null, aPool );

           sspDlg.setVisible( true );

           if ( sspDlg.okPressed() ) {
              list = (Array)aPool.getCurrentValue(
                 "CMSList");
              if ( list.isEmpty( ) )
                  list = dialogListResult = null;
               else
                  dialogListResult = list;
            } else {
              list = dialogListResult = null;
            }
        } catch ( Exception e ) {
            final String errValue = "Error: can't display start/stop policy dialogue: "+
                                                                     e.toString( );
            if ( func.isTracing( classOf.Error ) )
            func.print(errValue);
            throw new FailedOperationException ( errValue );
        }

        return (Array)func.exitFunction(dialogListResult);
    }

    /**
     * Asks for a name, builds a default row, gives it a unique form of that name, appends it and
     * opens an empty workflow for it. Cancel and an empty answer leave without any change. When no
     * unique name can be made the row is still added under its default name and no workflow is
     * opened.
     */
    private void _addNewPolicy () {
        Function func =  null;
         func = unit.entry(entryOf.Public, "_addNewPolicy( )");
        String subMsg;
        String pcyName = JOptionPane.showInputDialog ( (Container)_theDialog.getComponent(),
                                                       _bundle.getString("WEPH_POLICY_NAME"),
                                                       _bundle.getString ("WEPH_POLICY_QUESTION"),
                                                       JOptionPane.QUESTION_MESSAGE);
        if ( pcyName == null || pcyName.length( ) < 1 ) {
             ; // null from cancel button / string is unacceptable in either case
             func.exit();
             return;
        }

        String bundleMsg = _bundle.getString("KFWwfdt00f");
        subMsg = _msgBundle.getString("WF_MSG_PLSWAIT_ADDING_NEW_TEXT");
        // The wait dialog is queued now and dismissed once the row is added and the workflow
        // opened.
        showPleaseWaitDialog(bundleMsg, subMsg );

        Object[] rowDetails = _makeNewDefaultRow();

        /*    keep track for opening the workflow later */
        UpdatedWorkflowDefinitions policyDefinition = null;

        if (rowDetails != null) {
          // An empty prefix keeps the typed name, cut to 31 characters and given a numeric suffix
          // only if another row already uses it.
          String uniqueName = _generateCopyName(pcyName,""); /* force the name to something unique */
            if (uniqueName != null)  {
                ((PolicyNameString)rowDetails[_policyDetailsTableModel.getNameIndex()]).
                  setPolicyName(uniqueName);
                ((wfmBitSet)rowDetails[_policyDetailsTableModel.getUndoIndex()]).
                  setPolicyName(uniqueName); /* change the wfbitset policy name */
                policyDefinition = ((UpdatedWorkflowDefinitions)rowDetails[_policyDetailsTableModel.getEditIndex()]);
                policyDefinition.setPolicyName(uniqueName);
            }   //  END  if ( name generated )

          // _addNewTableRow selects the row and starts editing its name, so the user can rename it
          // straight away.
          int newRow = _addNewTableRow( rowDetails );   /* does the selection anyway, no need to edit here    */
          if (newRow > -1) {
              if (policyDefinition != null)
                  _openWFEForPolicy(policyDefinition, true, newRow);
          }
        } /* end -  if row created   */

          dismissPleaseWaitDialog();

          // Focus goes to the name editor after queued work has run, so typing lands in that cell.
          final Component myEditorComponent = _policyDetailsTable.getEditorComponent( );
          if ( myEditorComponent != null )
              SwingUtilities.invokeLater(
                  new Runnable(){public void run(){
                        myEditorComponent.requestFocus( );
                    }}
              );

        func.exit();
    }

    /**
     * Adds a row copying the selected policy under a unique Copy_of_ name: workflow definitions,
     * distribution list, flags, correlation mode, description and version. The editor is opened
     * only when the copied version allows editing.
     */
    private void _copyPolicy ( int currentRow )
    {
        Function func =  null;
         func = unit.entry(entryOf.Public, "_copyPolicy( )");

        PolicyNameString pcyNameValue =
            (PolicyNameString)_policyDetailsTableModel.getValueAt(
                                                currentRow, _policyDetailsTableModel.getNameIndex()) ;
        wfmBitSet            wfmBitset;
        YesNoBoolean        tableData,
                            copyData;
        SaveResultsBoolean  saveResultData,
                            copySaveResultData;
        PcyCorrelationMode  pcyCorrelationMode;

        final String title = _bundle.getString("KFWwfdt00f");
        String msg = _msgBundle.getString("WF_MSG_PLSWAIT_COPYING_POL_TEXT");
        showPleaseWaitDialog(title, msg  );

        Object[] rowDetails = _makeNewDefaultRow( );
        wfmBitset =
            (wfmBitSet)_policyDetailsTableModel.getValueAt(
               currentRow, _policyDetailsTableModel.getUndoIndex());

        /*    keep track for opening the workflow later */
        UpdatedWorkflowDefinitions policyDefinition = null;

        // An empty source name skips renaming and copying the definitions, leaving the default
        // name and empty definitions.
        if ( pcyNameValue.toString( ).length( ) > 0 ) {
            String uniqueName = _generateCopyName( pcyNameValue.toString(), "Copy_of_" );
            if ( uniqueName != null ) {
                ((PolicyNameString)rowDetails[_policyDetailsTableModel.getNameIndex()]).
                  setPolicyName(uniqueName);
                ((wfmBitSet)rowDetails[_policyDetailsTableModel.getUndoIndex()]).
                  setPolicyName(uniqueName); /* change the wfbitset policy name */

                policyDefinition = ((UpdatedWorkflowDefinitions)rowDetails[_policyDetailsTableModel.getEditIndex()]);
                policyDefinition.setPolicyName(uniqueName);

                UpdatedWorkflowDefinitions originalWD = (UpdatedWorkflowDefinitions)_policyDetailsTableModel.
                                         getValueAt(currentRow, _policyDetailsTableModel.getEditIndex());

                // In-memory definitions are preferred; for a saved policy with none loaded the
                // stored workflow is fetched, and a failed fetch leaves the copy empty.
                if ( originalWD.size( ) > 0 )
                    policyDefinition.copy( originalWD);
                else if ( ! wfmBitset.isNewPolicy() ) {
                      /* if not a new policy, copy the definition from the repository   */
                      try {
                          Array wd = WorkflowPolicyModel.
                                getWorkflowForPolicy(pcyNameValue.toString());
                          policyDefinition.copy(wd);
                      } catch (Exception e) {
                      }
                }   //  END  if( old policy )
            }   // END if ( unique name )
        }   // END if ( something under copy )

        PolicyDistributor policyDistribution =
          (PolicyDistributor)_policyDetailsTableModel.getValueAt( currentRow, _policyDetailsTableModel.getDistIndex(  ) );
        PolicyDistributor copyDistribution =
          (PolicyDistributor)rowDetails[_policyDetailsTableModel.getDistIndex(  )];

        // A loaded list is handed over as a new Array built from it; an unloaded list of a
        // distributed policy is fetched by request, and a failed fetch leaves the copy without a
        // list.
        if ( policyDistribution.getDistList(  ) != null )
            copyDistribution.setDistList( new Array( (Array)policyDistribution.getDistList(  ) ) );
        else if ( policyDistribution.isDistributed(  ) ) {
            try {
                copyDistribution.setDistList(
                    _getPolicyDistribution( pcyNameValue.toString(),
                                                    "16905" ) );
            } catch ( Exception ex ) { }
        }

        // The new row's own cell objects take the source's values through setValue, so the two
        // rows do not share these cells.
        tableData =  (YesNoBoolean)_policyDetailsTableModel.
                                    getValueAt( currentRow,
                                                _policyDetailsTableModel.getAutoIndex() );
        copyData =  (YesNoBoolean)rowDetails[_policyDetailsTableModel.getAutoIndex()];
        copyData.setValue( tableData.isTrue() );

        saveResultData =  (SaveResultsBoolean)_policyDetailsTableModel.
                                               getValueAt( currentRow,
                                                           _policyDetailsTableModel.getSaveIndex() );
        copySaveResultData =  (SaveResultsBoolean)rowDetails[_policyDetailsTableModel.getSaveIndex()];
        copySaveResultData.setValue( saveResultData.isTrue() );

        // The correlation mode is carried over through its string form.
        pcyCorrelationMode = (PcyCorrelationMode)_policyDetailsTableModel.
                                                 getValueAt( currentRow,
                                                             _policyDetailsTableModel.getCorrIndex() );
        ((PcyCorrelationMode)rowDetails[_policyDetailsTableModel.getCorrIndex()]).
            changeMode( pcyCorrelationMode.toString() );

        tableData =  (YesNoBoolean)_policyDetailsTableModel.
                                    getValueAt( currentRow,
                                                _policyDetailsTableModel.getLimitIndex() );
        copyData =  (YesNoBoolean)rowDetails[_policyDetailsTableModel.getLimitIndex()];
        copyData.setValue( tableData.isTrue() );

        tableData =  (YesNoBoolean)_policyDetailsTableModel.
                                    getValueAt( currentRow,
                                                _policyDetailsTableModel.getRestartIndex() );
        copyData =  (YesNoBoolean)rowDetails[_policyDetailsTableModel.getRestartIndex()];
        copyData.setValue( tableData.isTrue() );

        // The description cell is taken over as the same object; the column holds Strings, which
        // cannot change.
        rowDetails[_policyDetailsTableModel.getDescIndex(  )] =  _policyDetailsTableModel.
                                                getValueAt( currentRow,
                                                            _policyDetailsTableModel.getDescIndex(  ) );
        VersionHandler policyVersion = (VersionHandler)_policyDetailsTableModel.getValueAt(currentRow, _policyDetailsTableModel.getVersionIndex());
        VersionHandler copyVersion = (VersionHandler)rowDetails[_policyDetailsTableModel.getVersionIndex()];
        // The version is copied before the row is added, so canEdit below judges the copy by the
        // source's version.
        copyVersion.copyVersion(policyVersion);

        int newRow = _addNewTableRow( rowDetails );
        if (newRow > -1)
        {
            if (policyDefinition != null && copyVersion.canEdit())
                _openWFEForPolicy(policyDefinition, true, newRow);
        }   //  END if ( policy definitions exist )

        dismissPleaseWaitDialog();

        final Component myEditorComponent = _policyDetailsTable.getEditorComponent( );
        if ( myEditorComponent != null )
            SwingUtilities.invokeLater(
                new Runnable(){
                    public void run(){
                        myEditorComponent.requestFocus( );
                    }
                }
            );

        func.exit();
    } // end : _copyPolicy()

    //---------------------------------------------------
    // _addNewTableRow
    //---------------------------------------------------
    private int _addNewTableRow ( final Object[]   theDetails )
    {
        // Appends the row to the table and the revert model on the event dispatch thread and
        // waits, then selects it and starts editing its name cell with the whole text selected.
        // Returns the new row index, or -1 when the details are null or the wait fails.
        Function func =  null;
        func = unit.entry(entryOf.Public, "_addNewTableRow( )");

        // Holder for the row index, because the anonymous Runnable cannot assign a local variable
        // of this method.
        class RowNum {
          private int _i;
          public RowNum (int i) { _i = i; }
          public void set(int i) { _i = i; }
          public int get () { return _i; }
        }
        
        final RowNum rowNo = new RowNum(-1);
        if ( theDetails != null ) {
            try {
                SwingUtilities.invokeAndWait(
                    new Runnable() {
                        public void run () {
                            _policyDetailsTableModel.addRow( theDetails );
                            // DefaultTableModel.addRow turns the array into a new row vector, so
                            // each model gets its own row holding the same cell objects.
                            _revertToSavedValues.addRow( theDetails );

                            _policyDetailsTable.clearSelection( );

                            final int lastRowSelected = _policyDetailsTable.getRowCount( ) - 1;
                            
                            rowNo.set(lastRowSelected);
                            
                            int nameIndex =
                                _policyDetailsTable.convertColumnIndexToView(
                                    _policyDetailsTableModel.getNameIndex( ));

                            Rectangle  rect = _policyDetailsTable.getCellRect( lastRowSelected, nameIndex, false );

                            _policyDetailsTable.setRowSelectionInterval( lastRowSelected, lastRowSelected );
                            // start editing the name with a synthetic click in the name cell
                            MouseEvent dummyEvent =   new MouseEvent(_policyDetailsTable, MouseEvent.MOUSE_CLICKED, (long)0, 0 /* no modifiers */,
                                                        rect.x+(rect.width/2),rect.y+(rect.height/2), (int)3, /* no triggers */ false);

                            // A synthetic click at the centre of the name cell, with a click count
                            // of three, is passed to editCellAt as the starting event; when
                            // editing starts the caret goes to 0 and the selection is extended to
                            // the end, selecting the whole name.
                            if ( _policyDetailsTable.editCellAt( lastRowSelected, nameIndex, dummyEvent ) ) {
                                StringCellRenderer theEditor = (StringCellRenderer)_policyDetailsTable.getEditorComponent();
                                theEditor.setCaretPosition(0);
                                theEditor.moveCaretPosition(theEditor.getText().length());
                            }
                        }
                     }
                );
            } catch ( Exception e ) {
                if ( func.isTracing( classOf.Error ) )
                func.print("Error: unable to add new row details table: "+e.toString( ) );
            }
        }
        
        return func.exitFunction(rowNo.get());
    }   /*  end addnewtablerow ()*/

    //---------------------------------------------------
    // _makeNewDefaultRow
    //---------------------------------------------------
    private Object[] _makeNewDefaultRow ()
    {
        // Builds one cell per column from the column class's String constructor and its new-row
        // value, then links the workflow definitions to the row's version handler. The first
        // failure shows an error box and returns null, which _addNewPolicy treats as no row.
        Function func =  null;
         func = unit.entry(entryOf.Public, "_makeNewDefaultRow()");
        Class[] strings = { String.class };
        // create a new set of entries for the table model
        Object[] rowDetails = null;

        rowDetails = new Object[_PolicyDetailsColumns.length];
        PolicyDetailsTableModel   tableModel =
         (PolicyDetailsTableModel)_policyDetailsTable.getModel();
        // The loop ends after the last column or at the first failure.
        for ( int i = 0 ; true ; i++) {
            Object theValue;
            if ( i >= _PolicyDetailsColumns.length )
                break;

            try
            {
                theValue = _PolicyDetailsColumns[i].getColClass()
                            .getConstructor(strings).newInstance(
                            _PolicyDetailsColumns[i].getDefaultNewValue() );
            } catch ( Exception e )
            {
                String errValue =
                                  FixMessageFormat.format( _msgBundle.getString(
                                       "WF_MSG_ERR_CANT_CREATE_INST_TEXT"),
                                       new String[]{ _PolicyDetailsColumns[i].getColClass().getName( ),
                                                     e.toString( ) });
                if ( func.isTracing( classOf.Error ) )
                func.print( errValue );
                JOptionPane.showMessageDialog((Container)_theDialog.getComponent(),
                           errValue,
                           _bundle.getString(
                           "KFWwfmsg027"),
                           JOptionPane.ERROR_MESSAGE);
                rowDetails = null;
                break;
            }

            rowDetails[i] = theValue;
        }

        if ( rowDetails != null ) {
            // lets the column editor open a blank map with the correct version level
            ((UpdatedWorkflowDefinitions)(rowDetails)[_policyDetailsTableModel.getEditIndex()]).
             setVersionHandler(((VersionHandler)rowDetails[_policyDetailsTableModel.getVersionIndex()]));
        }

        return (Object[])func.exitFunction(rowDetails);
    }   //   end makeNewDefaultRow....



    //-----------------------------------------------
    // Generate a local unique name for a pbased object
    //-----------------------------------------------
    private String  _generateCopyName (String someName, String prefix )
    {
        // Builds prefix plus name, cut to at most 31 characters without a trailing underscore, and
        // appends _1, _2 and so on, shortening the base when needed, until no row's name matches
        // ignoring case. After 1000 suffixes it gives up and returns null.
        Function func =  null;
         func = unit.entry(entryOf.Public, "_generateCopyName( String , String )");

        String name = prefix+someName;

        int maxSize = 31;
        int size = name.length();
        // A result longer than 31 characters is cut to 31, and further while it ends in an
        // underscore.
        if ( size > maxSize ) {
            // cut to the maximum length, dropping trailing underscores
            size = maxSize + 1;
            do {
                name = name.substring( 0, --size );
            } while ( name.endsWith("_") );
        }

        int topper = 1;
        // nameIsUnique lower-cases only the table side, so the candidate is lower-cased here; -1
        // compares against every row.
        while ( ! nameIsUnique( _policyDetailsTableModel, name.toLowerCase( ), -1 ) ) {
            if ( topper  > 1000 ) {
                name = null;
                break;
            }
            // The suffix is added to the first size characters, size being the base length, so
            // each try replaces the previous suffix. Copy_of_Alpha, if taken, becomes
            // Copy_of_Alpha_1, then Copy_of_Alpha_2; a 31-character base gives off = 31 - 31 - 2 =
            // -2, so size drops to 29 and the base loses two characters to fit.
            String postfix = "_"+topper;
            int off = maxSize - size - postfix.length();

            if ( off < 0 )
                size += off;

            name = name.substring( 0 , size )+postfix;
            topper++;
        }   // end while ( looking for a unique short name )

        return (String)func.exitFunction(name);
    }   // end _generateCopyName(   )

    // -------------------------
    // Delete policies in table
    // -------------------------
    private void _deletePolicy () {
         // After confirmation, deletes each selected policy: closes its views regardless of
         // changes, sends a delete request for saved policies, and removes the row from the table
         // and the revert model. Rows whose views cannot be closed, or whose request fails, are
         // skipped and the rest still processed; choosing cancel in the cross-reference box ends
         // the whole deletion.
         Function func =  null;
         func = unit.entry(entryOf.Public, "_deletePolicy( )");
        String pcyName;
        int index;

         if (_policyDetailsTable.getSelectedRowCount() > 1)
            pcyName = _msgBundle.getString("WF_MSG_CONFIRM_DLG_DELETE_2_TEXT");
         else
            pcyName = _msgBundle.getString("WF_MSG_CONFIRM_DLG_DELETE_1_TEXT");

        if ( JOptionPane.showConfirmDialog(
                                    (Container)_theDialog.getComponent(),
                                    pcyName,
                                    _bundle.getString(
                                        "KFWwfdt00i"),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE)
              == JOptionPane.YES_OPTION
               ) {
        
           String msg = _msgBundle.getString("WF_MSG_PLSWAIT_DELETING_TEXT");
           showPleaseWaitDialog(_bundle.getString("KFWwfdt00f"), msg);
        
           // getSelectedRows gives ascending indices, which the shift correction below relies on.
           int[] selectedRows = _policyDetailsTable.getSelectedRows( );

           /*   deleting a row shifts the following rows up;
            *    count the successful deletes and subtract from the row of interest   */
           int numDeleted = 0;

           for ( index = 0; index < selectedRows.length; index++ )
           {
              // With rows 2 and 5 selected, once row 2 is removed row 5 sits at 4 = 5 - 1. A
              // skipped row is not counted, since it stays in place.
              int currentRow = selectedRows[index] - numDeleted;
              final  wfmBitSet bitSet = (wfmBitSet)_policyDetailsTableModel.
                                                   getValueAt( currentRow,
                                                    _policyDetailsTableModel.getUndoIndex() );

              final String pcyName2 = bitSet.getPolicyName();
              SwingUtilities.invokeLater(
                  new Runnable() {
                  public void run() {
                      _theDialog.setStatus(_msgBundle.getString(
                                                     "WF_MSG_DLGSTATUS_DELETING_TEXT"));
                  }
              } );


              // checkExisting is false, so unsaved workflow changes do not stop the close; only a
              // close that throws leaves the row in place.
              if ( ! closeViewsForPolicy( bitSet.getPolicyName(), false ) ) {
                final int myRow = currentRow;
                
                  try {
                     SwingUtilities.invokeAndWait(
                        new Runnable() {
                            public void run() {
                            }
                        }
                     );
                  } catch ( Exception e ) {
                        final String theMessage = "Error: deletion request aborted because table row "+
                                                     "for <"+pcyName2+"> could not be deselected" ;
                        if ( func.isTracing( classOf.Error ) )
                        func.print( theMessage );
                        break; // local containers may be garbage
                  }
                /* cannot delete; associated view could not be closed */
              } else {
                  // A new policy gets no delete request; its row is only removed locally.
                  if ( !bitSet.isNewPolicy() ) {
                      PropertySet propSet = new PropertySet( 1 );
                      propSet.putProperty( POLICY_PCYNAME, bitSet.getPolicyName() );
                      try {
                          boolean performDelete = true;
                          // Repeats the delete while the request is refused with a non-empty
                          // dependents list: each time the cross-reference dialog shows that list,
                          // and unless the user cancels the request is sent again. A
                          // RequestException without dependents leaves the loop through the outer
                          // handler.
                          do {
                              try {
                                  performDelete = true;
                                  WorkflowEditor.makeRequest( "POLICY",
                                                              (short)1,
                                                              "16911",
                                                              propSet );
                              }
                              catch (RequestException e) {
                                  if ( func.isTracing( classOf.Detail ) )
                                  func.print("Attempt to violate reference integrity while deleting policy "+bitSet.getPolicyName());
                                  Array dependants = (Array)e.getProperty("-1072");
                                  if( ((null != dependants) && (0 != dependants.size())) )
                                  {
                                      performDelete = false;
                                      CrossReferenceHelper helper = new CrossReferenceHelper();
                                      helper.processXRefIntegrityException((JComponent)_theDialog.getContainerComponent(),
                                                                           bitSet.getPolicyName(), dependants);
                                      
                                      // Cancel leaves at once; the status line is not reset and
                                      // rows already deleted stay deleted.
                                      if(true == helper.getUserAction().equals("CANCEL"))
                                      {
                                        dismissPleaseWaitDialog();
                                        func.exit();
                                        return;
                                      }   //  END if ( user cancellation action required )
                                  }
                                  else
                                  {
                                      throw e;
                                  }
                              }
                          } while( performDelete != true );
                      } catch (Exception e) {
                          // Any other failure shows a warning and moves on to the next selected
                          // row, leaving this row and numDeleted unchanged.
                          String errValue =
                            FixMessageFormat.format( _msgBundle.getString(
                                     "WF_MSG_ERROR_DLG_DELETE_TEXT"),
                                     new String[]{ e.toString( ) });
                          if ( func.isTracing( classOf.Error ) )
                          func.print( errValue );
                          JOptionPane.showMessageDialog((Container)_theDialog.getComponent(),
                                     errValue,
                                     _bundle.getString(
                                     "KFWwfdt00j"),
                                     JOptionPane.WARNING_MESSAGE);
                          continue;
                      } // end  - try/catch on delete request
                  }   // end - if ( !isNewPolicy( ) )
        
                  final int myRow = currentRow;
                  try {
                      // Removal runs on the event dispatch thread and is waited for, so the row
                      // index is still valid when the revert model is trimmed next.
                      SwingUtilities.invokeAndWait(
                          new Runnable() {
                              public void run() {
                                   _policyDetailsTableModel.removeRow( myRow );
                                  _policyDetailsTable.removeEditor();
                              }
                          }
                      );
                  } catch ( Exception e ) {
                      final String theMessage = "Error: deletion request aborted because table row "+
                                                "for <"+pcyName2+"> could not be removed" ;
                      if ( func.isTracing( classOf.Error ) )
                      func.print( theMessage );
                      break; // local containers may be garbage
                  }

                  // The revert model loses the same row, keeping both models aligned.
                  _revertToSavedValues.removeRow( currentRow );
                  numDeleted++; /* had a successful delete; increment counter to account for the shifted rows   */
              } /*   end if ( close views )        */
           }  //  END  for ( index ..
           
          // A synthetic selection event makes valueChanged re-evaluate the toolbar buttons for
          // whatever selection the removals left.
          SwingUtilities.invokeLater(
            new Runnable() {public void run(){
            _theDialog.setStatus(_bundle.getString("KFWwfmsg00c"));
            valueChanged (new ListSelectionEvent(
                    _policyDetailsTable.getSelectionModel()
                    ,-1, -1, false));
        }});

        dismissPleaseWaitDialog();

        }   //  END  if ( ok / yes to delete .... )

        func.exit();
     }       //  END deletePolicy


    /**
     * For each selected policy: saves its open workflow and then its dirty row, with a prompt; for
     * a saved policy it fetches the distribution, lets the user choose the targets, and sends the
     * start or stop request. A policy still new gets only an information box, and one with an
     * empty distribution gets an error box.
     */
    private void _startStopPolicy ( boolean start )
    {
        Function func =  null;
         func = unit.entry(entryOf.Public, "_startStopPolicy( boolean )");
        Array          serverVector;
        final String           statusMessage;
        String requestType;
        String title;

        if (start) {
           requestType = "16912";
           statusMessage = _msgBundle.getString(
                                            "WF_MSG_DLGSTATUS_STARTING_TEXT");
           title = _bundle.getString(
                                        "KFWwfdt00k");
        }
        else {
           requestType = "16913";
           statusMessage = _msgBundle.getString(
                                            "WF_MSG_DLGSTATUS_STOPPING_TEXT");
           title = _bundle.getString(
                                        "KFWwfdt00l");
        }

        // The wait dialog starts without a message; the per-row updates fill it in.
        showPleaseWaitDialog(title, "");

        int[] selectedRows = _policyDetailsTable.getSelectedRows( ) ;
        for ( int index = 0; index < selectedRows.length; index++ ) {
            wfmBitSet bitSet = (wfmBitSet)_policyDetailsTableModel.
                    getValueAt( selectedRows[index],
                                _policyDetailsTableModel.getUndoIndex() );

            String pcyName = bitSet.getPolicyName();

            final String msg2 =  _msgBundle.getString( "WF_MSG_PLSWAIT_VALIDATING_WFS_TEXT");
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        WorkflowEditorDialog.waitLabel.setText(
                            DateFormat.getTimeInstance().format(new Date())+
                            msg2);
                        WorkflowEditorDialog.plsWaitDialog.pack();
                  }
              } );

            // The policy's open workflow is saved before its row is committed.
            _saveWorkflowForPolicy(pcyName);

            final String msg3 = _msgBundle.getString( "WF_MSG_PLSWAIT_COMMITTING_TEXT" );
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        setCursorBusy(true);
                        WorkflowEditorDialog.waitLabel.setText(
                            DateFormat.getTimeInstance().format(new Date())+
                            msg3);
                        WorkflowEditorDialog.plsWaitDialog.pack();
                  }
              } );

            // Only an error-free save re-reads the bitset; after a failure the earlier object is
            // kept.
            if (!_savePolicyChanges(true, selectedRows[index] ) )
              /* a successful save may have replaced the bitset of the row */
                bitSet = (wfmBitSet)_policyDetailsTableModel.
                    getValueAt( selectedRows[index],
                                _policyDetailsTableModel.getUndoIndex() );

            final String msg4 =  _msgBundle.getString( "WF_MSG_PLSWAIT_SENDING_REQ_TEXT");
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        WorkflowEditorDialog.waitLabel.setText(
                            DateFormat.getTimeInstance().format(new Date())+
                            msg4);
                        WorkflowEditorDialog.plsWaitDialog.pack();
                        _theDialog.setStatus(statusMessage);
                  }
              } );


            // A policy is still new here when the user declined to save it or its save failed.
            if ( ! bitSet.isNewPolicy() ) {
                /*  allow exceptions to propagate to calling level   */
                try {
                    serverVector = _getPolicyDistribution(bitSet.getPolicyName(), // map name
                                     "16906" // type
                                     );
                } catch ( RuntimeException ex ) {
                    dismissPleaseWaitDialog();
                    throw ex;
                }
                // An empty distribution leaves nowhere to start or stop the policy.
                if (serverVector.size() > 0) {
                    final Array choices = _promptForStartStopList(serverVector, start );
                    // null from the prompt means cancel or an empty choice, and no request is
                    // sent.
                    if (choices != null) {
                        PropertySet propSet = new PropertySet( 2 );
                        propSet.putProperty( POLICY_PCYNAME, bitSet.getPolicyName() );
                        propSet.putProperty( "16906", choices );

                        try {
                            WorkflowEditor.makeRequest(
                                  "POLICY",
                                  (short)1,
                                  requestType,
                                  propSet );
                        } catch ( Exception e ) {
                            String errValue = FixMessageFormat.format(
                                    start ?
                                      _msgBundle.getString("WF_MSG_ERROR_DLG_START_FAIL_TEXT") :
                                      _msgBundle.getString("WF_MSG_ERROR_DLG_STOP_FAIL_TEXT"),
                                       new String[]{ e.toString( ) });
                            if ( func.isTracing( classOf.Error ) )
                             func.print( errValue );
                            JOptionPane.showMessageDialog((Container)_theDialog.getComponent(),
                                       errValue,
                                       _bundle.getString("KFWwfdt00m"),
                                       JOptionPane.ERROR_MESSAGE);

                        } 
                    }    // end  if ( valid choices from prompt for list )
                } else {
                    String errValue = FixMessageFormat.format(
                               _msgBundle.getString("WF_MSG_ERROR_STARTSTOP_DIST_TEXT"),
                                new String[]{ bitSet.getPolicyName() });
                    JOptionPane.showMessageDialog((Container)_theDialog.getComponent(),
                              errValue,
                              _bundle.getString("KFWwfdt00m"),
                              JOptionPane.ERROR_MESSAGE);
                }
            } // end if ( else new policy save status, ERROR! )
            else {
                String errValue = FixMessageFormat.format(_msgBundle.getString("WF_MSG_ERROR_DLG_STARTSTOPNEW_TEXT"),
                               new String[]{ bitSet.getPolicyName() });
                JOptionPane.showMessageDialog((Container)_theDialog.getComponent(),
                              errValue,
                              _bundle.getString("KFWwfdt00m"),
                              JOptionPane.INFORMATION_MESSAGE);
            }
        } /*end  for ( selected rows ) */

        SwingUtilities.invokeLater(
            new Runnable() {
            public void run() {
               _theDialog.setStatus(_bundle.getString(
                                        "KFWwfmsg00c"));
       }});

                  dismissPleaseWaitDialog();
        func.exit();
   }   //  END     private void    _startStopPolicy    ( boolean stopOrStart )

    /**
     * Saves everything first, closing views and prompting per row, and reloads the table from the
     * dialog only when saveAllChanges reports nothing unsaved or failed; declined rows are not
     * failures, so they do not prevent the reload. Reload errors are swallowed and the wait dialog
     * is dismissed either way.
     */
    private void _refresh () {
        Function func =  null;
         func = unit.entry(entryOf.Public, "_refresh( )");

        /* reload the table only if all changes were saved */
        if (!saveAllChanges(true, true)) {
	        final String title = _bundle.getString("KFWwfdt00n");
	        String msg = _msgBundle.getString("WF_MSG_GETTING_WORKFLOW_TEXT");
	        showPleaseWaitDialog(title, msg);

	        try {
	            _fillDetailsTable(_theDialog.getPolicyDetails());
	        } catch (Exception e) { }
	        finally {
	            dismissPleaseWaitDialog();
	        }
        }

        func.exit();
    }

    /**
     * True when no row other than checkRow has a name whose lower-case form equals checkName. Only
     * the table side is lower-cased, so callers must pass checkName already in lower case for a
     * case-insensitive test; checkRow -1 compares against every row, and an empty table always
     * gives true.
     */
    public static boolean nameIsUnique (PolicyDetailsTableModel tableModel, String checkName, int checkRow)
    {
        Function func =  null;
         func = unit.entry(entryOf.Public, "nameIsUnique( PolicyDetailsTableModel , String , int  )");

        int    myIndex = tableModel.getNameIndex();
        boolean nameIsUnique = true;
        String wfName;

        for ( int i = 0 ; i < tableModel.getRowCount() ; i++) {
            wfName = ((PolicyNameString)tableModel.getValueAt(i,myIndex)).toString();
            // check for unique name... 
            if ( i != checkRow && wfName.toLowerCase().equals(checkName) ) {
                nameIsUnique = false;
                break;
            }
        }   // end    for ( i ... table

        return func.exitFunction(nameIsUnique);
    }

    /**
     * Stops any running cell edit, which makes the editor notify its listeners, so editingStopped
     * marks the cell dirty before the caller reads the row.
     */
    private void _stopTableEditing () {
        Function func =  null;
        func = unit.entry(entryOf.Public, "_stopTableEditing()");

        if ( _policyDetailsTable.getCellEditor() != null )
            _policyDetailsTable.getCellEditor().stopCellEditing( );
        
        func.exit();
    }

    // --------------------------------
    // Process toolbar button actions
    // --------------------------------
    public void actionPerformed ( final ActionAdapterEvent e ) {
        // Runs the chosen toolbar action on a fresh worker thread so the dialog stays responsive.
        // While an earlier worker is still alive the click is dropped and the wait dialog brought
        // forward instead, so operations started through this field never overlap.
        Function func =  null;
         func = unit.entry(entryOf.Public, "actionPerformed( ActionAdapterEvent )"); 

        if (WorkflowEditorDialog.workerThread.isAlive()) {
            WorkflowEditorDialog.plsWaitDialog.setVisible(true);
            WorkflowEditorDialog.plsWaitDialog.toFront();
        }
        else {
          // starting a long-lasting operation; create a new thread
          // let it do the processing
          WorkflowEditorDialog.workerThread = new Thread() {
                public void run() {
                   // Any open cell edit is committed first, so the action sees current values.
                   _stopTableEditing();

                   switch( e.getAction() ) {
                     case DETAILS_TOOLBAR_START_POLICY:
                         _startStopPolicy( true );
                        break;

                     case DETAILS_TOOLBAR_STOP_POLICY:
                         _startStopPolicy( false );
                        break;

                     case DETAILS_TOOLBAR_NEW_POLICY:
                        _addNewPolicy();
                        break;

                     case DETAILS_TOOLBAR_COPY_POLICY:
                        // Copy acts on the first selected row only; with no selection nothing
                        // happens.
                        int selectedRow = _policyDetailsTable.getSelectedRow();
                        if ( selectedRow >= 0 ) {
                            _copyPolicy( selectedRow );
                        }
                        break;

                     case DETAILS_TOOLBAR_DELETE_POLICY:
                        _deletePolicy();
                        break;

                     case DETAILS_TOOLBAR_REFRESH_LIST:
                        _refresh();
                        break;
                 } //  end    switch ( action )
             }
          };
       WorkflowEditorDialog.workerThread.start();
       } // end    if ( work thread is alive )

        func.exit();
     }

    /*------------------------------------------
    // Enables the toolbar actions that fit the row selection
    //-----------------------------------------*/
    public void valueChanged (ListSelectionEvent e) {

        // Enables copy only for exactly one selected row, and delete, start and stop for one or
        // more, ignoring events while the selection is still changing; only the actions that exist
        // for the user's rights are touched.
        Function func =  null;
         func = unit.entry(entryOf.Public, "valueChanged( ListSelectionEvent )");

        if ( ! e.getValueIsAdjusting() ) {      // getValueIsAdjusting returns true if still in progress
            int[] rows = _policyDetailsTable.getSelectedRows();
            final int wfList = rows.length;
            if (WorkflowEditorDialog.USER_CAN_MODIFY) {
                _copyAction.setEnabled(wfList == 1);
                _deleteAction.setEnabled(wfList > 0);
            }
            if (WorkflowEditorDialog.USER_CAN_START) {
                _startAction.setEnabled(wfList > 0);
                _stopAction.setEnabled(wfList > 0);
            }
        }

        func.exit();
    }



    /*
     * This method is invoked when the cell editor is completed
     *
     * @see javax.swing.event.CellEditorListener#editingStopped(javax.swing.event.ChangeEvent)
     */
    public void editingStopped ( ChangeEvent e ) {
        // Central edit handler: each editor type, told apart by the event source, updates the
        // row's dirty bits against the revert model or starts follow-up work. Row and column come
        // from AbstractCellEditor sources; other sources, such as the policy model, get -1. Every
        // path writes the bitset back with setValueAt, so the table is notified of the change.
        Function func =  null;
         func = unit.entry(entryOf.Public, "editingStopped()");

        final PolicyDetailsTableModel tableModel =  // alias to current table model
          (PolicyDetailsTableModel)_policyDetailsTable.getModel();
        final int undoIndex = tableModel.getUndoIndex();
        int pcyNameIndex = tableModel.getNameIndex();
        int policyDistIndex = tableModel.getDistIndex();
        int textIndex = tableModel.getDescIndex();
        final int editIndex = tableModel.getEditIndex();
        final int optionsIndex = tableModel.getCorrIndex();
        int releaseIndex = tableModel.getVersionIndex();

        final int currentRow;
        final int    currentCol;
        final boolean newPolicy;

        if ( e.getSource() instanceof AbstractCellEditor ) {
            final AbstractCellEditor cellEditor =  (AbstractCellEditor)e.getSource();
            currentRow = cellEditor.getRow();
            currentCol = cellEditor.getCol();
            // newPolicy is read from the row's bitset before any branch changes it.
            newPolicy = ((wfmBitSet)tableModel.getValueAt(currentRow,undoIndex)).isNewPolicy();
        } else {
            currentRow = -1;
            currentCol = -1;
            newPolicy = false;
        }

        if (e.getSource() instanceof YesNoBooleanCellEditor) {
            YesNoBooleanCellEditor cellEditor = (YesNoBooleanCellEditor)e.getSource();
            wfmBitSet               wfBitSet =
                (wfmBitSet)tableModel.getValueAt(currentRow,undoIndex);

            YesNoBoolean currentValue =
               (YesNoBoolean)_revertToSavedValues.getValueAt(currentRow,currentCol);

            // The cell is dirty when the edited value differs from the saved one, saved yes and
            // now no or the reverse; returning to the saved value clears the bit.
            if ((currentValue.isTrue() && cellEditor.isTrue() == false ) ||
                (currentValue.isTrue() == false && cellEditor.isTrue() ) ) {
                wfBitSet.set(currentCol);
                tableModel.setValueAt(wfBitSet,currentRow,undoIndex);
            } else {
                wfBitSet.clear(currentCol);
                tableModel.setValueAt(wfBitSet,currentRow,undoIndex);
            }
        } else if (e.getSource() instanceof UndoJButtonCellEditor) {
           UndoJButtonCellEditor cellEditor = (UndoJButtonCellEditor)e.getSource();
           // The undo button's value is the row's bitset; every dirty cell gets its saved value
           // back and its bit cleared.
           wfmBitSet bitSet = (wfmBitSet)cellEditor.getCellEditorValue();
           for (int i = 0; i < bitSet.length(); i++) {
              if (bitSet.get(i)) {
                 if (i == policyDistIndex) {
                    //need to reset PolicyDistributor object value because we can't really
                    //do a setValue on this object for the undo case.
                    PolicyDistributor dist = (PolicyDistributor)_revertToSavedValues.
                                               getValueAt(currentRow, i);
                    // The saved distributor's list is cleared, so the next distribution prompt
                    // loads it afresh.
                    dist.setDistList(null);
                 }
                 // Putting the saved object back makes the table and revert model share it again,
                 // which the identity checks in the distribution branches look for.
                 tableModel.setValueAt(_revertToSavedValues.getValueAt(
                                                      currentRow, i), currentRow, i);
                 bitSet.clear(i);
              }
           }
           tableModel.setValueAt(bitSet, currentRow, undoIndex);
        } else if(e.getSource() instanceof EditJButtonCellEditor) {
            final UpdatedWorkflowDefinitions uwd = (UpdatedWorkflowDefinitions)
                       ((EditJButtonCellEditor)e.getSource()).getCellEditorValue();
            // Only versions that may be edited open the workflow; otherwise an error box shows the
            // row's version and the client's.
            if (uwd.getVersionHandler().canEdit()) {
                if((uwd.getPolicyName().length()) > 0) { /*anything to edit?   */
                    // Uses the shared worker field, so opening a workflow cannot overlap a toolbar
                    // action; a busy worker only brings the wait dialog forward.
                    if( WorkflowEditorDialog.workerThread.isAlive() ) {
                        WorkflowEditorDialog.plsWaitDialog.setVisible( true );
                        WorkflowEditorDialog.plsWaitDialog.toFront();
                    }       // end    if ( worker thread isalive )
                              else {
                        WorkflowEditorDialog.workerThread = new Thread()
                        {
                            public void run()
                            {
                                final String msg = FixMessageFormat.format(
                                    _msgBundle.getString( "WF_MSG_PLSWAIT_OPENING_WF_TEXT" ),
                                    new String[]{ uwd.getPolicyName()});
                                showPleaseWaitDialog(_bundle.getString( "KFWwfdt00f" ), msg);

                                // The editor gets a copy of the definitions, the row's new-policy
                                // flag and the row index.
                                _openWFEForPolicy(new
                                  UpdatedWorkflowDefinitions(uwd), newPolicy, currentRow);

                                dismissPleaseWaitDialog();

                            }   //  END  public void run ( )

                        } ; // END     WorkflowEditorDialog.workerThread = new Thread ( )

                        WorkflowEditorDialog.workerThread.start( );
                    }   //  END  else clause if ( workerthread is alive ... )
                }   // end    if ( > 0 )
            } else {
               String errValue = FixMessageFormat.format(
                 _msgBundle.getString("WF_MSG_VERSION_INCOMP_TEXT"),
                    new String[]{
                      ((VersionHandler)tableModel.getValueAt(currentRow, releaseIndex)).toString(),
                      WorkflowEditorDialog.WFE_VERSION.toString()
            });
               JOptionPane.showMessageDialog((Container)_theDialog.getComponent(),
                                  errValue,
                                  _bundle.getString(
                                  "KFWwfdt00q"),
                                  JOptionPane.ERROR_MESSAGE);
            } //  end    if ( version mismatch )
        } else if (e.getSource() instanceof WorkflowPolicyModel) {
            // The policy model reports its edited workflow: the row with that policy name takes
            // the definitions and is marked dirty in the workflow column, and in the version
            // column as well when the version changed. A workflow whose name matches no row
            // changes nothing.
            UpdatedWorkflowDefinitions updatedWorkflowDefs = ((WorkflowPolicyModel)e.getSource()).getWorkflow();
            for (int i = 0; i < tableModel.getRowCount(); i++)
               {
                  wfmBitSet myBitSet = (wfmBitSet)tableModel.getValueAt(i, undoIndex);
                  if (updatedWorkflowDefs.getPolicyName().equals(myBitSet.getPolicyName())) {
                     tableModel.setValueAt(updatedWorkflowDefs, i, editIndex);
                     myBitSet.set(editIndex);
                      // update version info
                      VersionHandler savedVersion = (VersionHandler)tableModel.getValueAt(i, releaseIndex);
                      VersionHandler newVersion = updatedWorkflowDefs.getVersionHandler();
                      // Versions are compared by their getVersionVR values, not by object
                      // identity.
                      if (newVersion.getVersionVR() != savedVersion.getVersionVR()) {
                          tableModel.setValueAt(newVersion, i, releaseIndex);
                          myBitSet.set(releaseIndex);
                      }
                     tableModel.setValueAt(myBitSet, i, undoIndex);
                     func.exit();
                     return;
                  }
               }
        } else if(e.getSource() instanceof  PolicyDistributorCellEditor) {
            PolicyDistributorCellEditor  cellEditor =
                (PolicyDistributorCellEditor)e.getSource();
            // Busy cursor for the prompt, cleared once the try ends.
            setCursorBusy( true );
            try {
                PolicyDistributor        pcyMgrDist = (PolicyDistributor)tableModel.getValueAt( currentRow,  policyDistIndex );  // current state
                PolicyDistributor        revertPcyMgrDist = (PolicyDistributor)_revertToSavedValues.getValueAt(currentRow, policyDistIndex ); // live copy
                // The table and revert model still share one object, so a separate saved copy is
                // made before anything changes it.
                if (pcyMgrDist == revertPcyMgrDist) {
                      // keep a separate copy of the original state before any modifications
                      revertPcyMgrDist = new PolicyDistributor(pcyMgrDist);
                     _revertToSavedValues.setValueAt( revertPcyMgrDist, currentRow, policyDistIndex);
                }
                // A null current list makes the prompt load the list into revertPcyMgrDist, so the
                // saved copy holds the loaded state.
                Array assignedNodes = _promptForPolicyDistribution(
                                           ((wfmBitSet)tableModel.getValueAt(currentRow, undoIndex)).
                                              getPolicyName(),
                                           pcyMgrDist.getDistList(),
                                           revertPcyMgrDist,
                                           ((PcyCorrelationMode)tableModel.
                                             getValueAt(currentRow,optionsIndex)).
                                              getCorrelationMode(),
                                           newPolicy);
                  wfmBitSet bitset = (wfmBitSet)tableModel.getValueAt(
                                           currentRow, undoIndex);
                  /*  an unchanged distribution list does not mark the policy as dirty */
                   if (( assignedNodes != null)
                         && (assignedNodes.size() == revertPcyMgrDist.getDistList().size()) ) {
                       // A result of the same size as the saved list whose every node is in the
                       // saved list counts as unchanged: saved [A, B] and chosen [B, A] clear the
                       // dirty bit and the table's list, while chosen [A, C] keeps them.
                       boolean ok2clear = true;
                       Array oldNodes = revertPcyMgrDist.getDistList();
                       for (Enumeration newNodes = assignedNodes.elements();
                               newNodes.hasMoreElements();  ) {
                           if (oldNodes.contains(newNodes.nextElement()) == false)
                           {
                               ok2clear = false;
                               break;
                           }
                       }
                       if (ok2clear) {
                           assignedNodes = null;
                           pcyMgrDist.setDistList( null );
                           // length() guards the get; a bit at or past length() is already clear.
                           if ((bitset.length() > policyDistIndex)
                               ?  bitset.get( policyDistIndex )
                               :  false) {
                               bitset.clear( policyDistIndex );
                               tableModel.setValueAt( bitset,currentRow, undoIndex );
                           }
                       } // end     if (ok2clear)
                   }   // end     if (oldList.size()
                  // A changed list is stored and marked dirty; otherwise the distributor's value
                  // is set from whether the saved list has any nodes.
                  if ( assignedNodes != null ) {
                      pcyMgrDist.setDistList( assignedNodes );
                      bitset.set( policyDistIndex );
                      tableModel.setValueAt( bitset,currentRow, undoIndex );
                  } else if ( revertPcyMgrDist.getDistList() != null
                      && revertPcyMgrDist.getDistList().size() > 0 )
                      pcyMgrDist.setValue( true );
                  else
                      pcyMgrDist.setValue( false );

                _theDialog.setStatus(
                    ResString.getString("Ready"));
            } catch (Exception ex) {
                // Prompt and load failures only reach the status line.
                _theDialog.setStatus(ex.toString());
            }

            setCursorBusy(false);
        } else if(e.getSource() instanceof StringCellEditor) {
            StringCellEditor cellEditor = (StringCellEditor)e.getSource();
            // Description edits are dirty only while the text differs from the saved String.
            if (currentCol == textIndex) {
                // Text Column
                wfmBitSet bitset = (wfmBitSet)tableModel.getValueAt(
                                            currentRow, undoIndex);
                if ( ! ((String)(_revertToSavedValues.getValueAt( currentRow, textIndex ))).
                          equals((String) cellEditor.getCellEditorValue())) {
                    /*  String not equal, so the entry we save is dirty.  */
                    bitset.set(textIndex);
                } else
                    bitset.clear(textIndex);
                tableModel.setValueAt(bitset,currentRow, undoIndex);
            } else if (currentCol == pcyNameIndex) {
                // propagate the new name to the bitset, the workflow and any open view
                    final String policyName=((PolicyNameString)cellEditor.getCellEditorValue()).
                      toString();
                ((wfmBitSet)tableModel.getValueAt(currentRow, undoIndex)).setPolicyName(policyName);
                // The new name is pushed to the bitset, the workflow definitions and any open
                // frame, because names are how rows, frames and documents find each other.
                final UpdatedWorkflowDefinitions wd = (UpdatedWorkflowDefinitions) tableModel.getValueAt(
                      currentRow,
                      editIndex );
                // setPolicyName returns the previous name, which _updateWFETitle needs to find the
                // frames still carrying it.
                final String oldPolicyName = wd.setPolicyName(policyName);
                tableModel.setValueAt(wd, currentRow,editIndex);
                _updateWFETitle(oldPolicyName,policyName);
            }
        } else if (e.getSource() instanceof PcyCorrelationCellEditor) {

            PcyCorrelationCellEditor cellEditor = (PcyCorrelationCellEditor)e.getSource();
            final wfmBitSet showDistViewBitset = (wfmBitSet)tableModel.getValueAt(currentRow, undoIndex);
            final PcyCorrelationMode saveCMode =  (PcyCorrelationMode) _revertToSavedValues.
                                                                     getValueAt(currentRow, optionsIndex);
            PcyCorrelationMode cellMode = (PcyCorrelationMode)cellEditor.getCellEditorValue();
            final PcyCorrelationMode prevCellMode = cellEditor.prevSelection();

            // The mode cell is dirty while the chosen mode differs from the saved one.
            if (saveCMode.getCorrelationMode() != cellMode.getCorrelationMode())
                showDistViewBitset.set(optionsIndex);
            else
                showDistViewBitset.clear(optionsIndex);

            tableModel.setValueAt(showDistViewBitset, currentRow, undoIndex);

            Thread syncThread = null;

            // Leaving mode '0' opens the row's workflow by calling this method again with the edit
            // button editor pointed at this row.
            if (prevCellMode.getCorrelationMode() == '0') {
                // open the workflow of the policy through the edit button editor
                    EditJButtonCellEditor theEditor = (EditJButtonCellEditor)_policyDetailsTable.
                                                           getCellEditor(currentRow,editIndex);
                theEditor.setRowCol(currentRow,editIndex);
                theEditor.setCellEditorValue(tableModel.getValueAt(currentRow,editIndex));
                editingStopped( new ChangeEvent( theEditor ) );
                // once the worker thread is done, either keep the new mode
                // or restore the previous one

                syncThread = new Thread() {
                       public void run ( ) {
                           try {
                               // Waits for the current worker, normally the one opening the
                               // workflow; then, on the event dispatch thread, either clears the
                               // active document of this policy and marks its workflow dirty, or,
                               // when that document is not active, restores the previous mode and
                               // recomputes the mode bit against the saved value.
                               WorkflowEditorDialog.workerThread.join( );
                               SwingUtilities.invokeLater(
                                       new Runnable() {
                                           public void run ( ) {
                                               boolean foundDoc = false;
                                               IlvSDMDocument activeDocument = _controller.getActiveDocument();
                                               if ( activeDocument != null ) {
                                                 if ( activeDocument.getFilename().equals(showDistViewBitset.getPolicyName())) {
                                                     // clear the model; the document still has changes
                                                     activeDocument.dataChanged(null);
                                                     ((UpdatedWorkflowDefinitions)tableModel.getValueAt(currentRow, editIndex)).clear();
                                                     foundDoc = true;
                                                    showDistViewBitset.set(editIndex);  // always set change to edit definition
                                                 }
                                               }

                                               if (!foundDoc  /* no doc */) {
                                                   // restore the previous mode
                                                   tableModel.setValueAt(prevCellMode, currentRow, optionsIndex);
                                                   if (saveCMode.getCorrelationMode() != prevCellMode.getCorrelationMode())
                                                       showDistViewBitset.set(optionsIndex);
                                                   else
                                                       showDistViewBitset.clear(optionsIndex);
                                               }

                                               tableModel.setValueAt(showDistViewBitset, currentRow, undoIndex);
                                           }   //   public void run ( )
                                       }   //    new runnable
                               );       //     invokeLater( )
                           } catch ( InterruptedException interruptIgn ) {
                               // An interrupted wait calls run again, so the join is retried.
                               run();
                           }
                       }   // end    public void run ( )
                };  // sync with worker thread

                syncThread.start();

            }  //  end    if ( previous correlation requires sync'ing )

            // Choosing mode '4' for a policy that has, or may have, a distribution empties the
            // table's list and marks distribution dirty, after making sure the revert copy holds
            // the loaded list.
            if (cellMode.getCorrelationMode() == '4') {
                PolicyDistributor    threadPcyMgrDist = (PolicyDistributor)tableModel.getValueAt( currentRow,  policyDistIndex );
                PolicyDistributor    revertPcyMgrDist = (PolicyDistributor)_revertToSavedValues.getValueAt(currentRow, policyDistIndex ); // live copy
                // Passes for a distributed policy unless its list is loaded and empty, and for an
                // undistributed one only when its list has nodes.
                if (threadPcyMgrDist.isDistributed() ?
                    !(threadPcyMgrDist.getDistList() != null
                        && threadPcyMgrDist.getDistList().size() <= 0)
                    : threadPcyMgrDist.getDistList() != null
                        && threadPcyMgrDist.getDistList().size() > 0
              ) {
                   if (threadPcyMgrDist == revertPcyMgrDist) {
                          // keep a separate copy of the original state before any modifications
                          revertPcyMgrDist = new PolicyDistributor(threadPcyMgrDist);
                         _revertToSavedValues.setValueAt( revertPcyMgrDist, currentRow, policyDistIndex);

                        // The new saved copy of a distributed policy is filled by request, so undo
                        // can restore the real list.
                        if ( revertPcyMgrDist.isDistributed() ) {
                                revertPcyMgrDist.
                                  setDistList(_getPolicyDistribution(
                                              showDistViewBitset.getPolicyName(),
                                              "16905" ));
                          }    // end     if ( isDis*     )
                   }  //   end    if ( nothing  )
                   // An empty list rather than null stays loaded, so a later distribution prompt
                   // does not fetch the list again.
                   threadPcyMgrDist.setDistList( new Array() );
                   showDistViewBitset.set( policyDistIndex ); // redistribution will occur
                   tableModel.setValueAt( showDistViewBitset,currentRow, undoIndex );

                   final Thread myThread = syncThread;
                      // The information box waits for the sync thread when there is one, so it
                      // appears after the workflow step; without one it is queued at once.
                      new Thread() {
                          public void run ( ) {
                             if ( myThread != null ) {
                                try {
                                     myThread.join();
                                 } catch ( InterruptedException interruptIgn ) {
                                       run();
                                 }
                             }
                             SwingUtilities.invokeLater(
                                     new Runnable() {
                                         public void run ( ) {
                                            JOptionPane.showMessageDialog(
                                                       null,
                                                       _msgBundle.getString("WF_MSG_INFO_DLG_REDIST_TEXT"),
                                                       _bundle.getString("KFWwfdt00t")+
                                                              showDistViewBitset.getPolicyName(),
                                                       JOptionPane.INFORMATION_MESSAGE
                                                );
                                         }
                                     }
                                );    // invokeLater( )
                           }   //   public void run ( )
                      }  // implicit runnable, new thread()
                      .start();
                }
           }
        }

        func.exit();
    }   //  end    public void editingStopped ( ChangeEvent e )

    public void editingCanceled ( ChangeEvent e ) {
    }

     public void contentsChanged(ManagerContentChangedEvent event) {
     }   //  END  public void contentsChanged ( ManagerContentChangedEvent )

    public void interactorChanged(InteractorChangedEvent event) {
       Object oldI = event.getOldValue();
        Object newI = event.getNewValue();
         if (newI instanceof IlvMakeSDMNodeInteractor)  {
         }
     }   //  END  public void interactorChanged ( InteractorChangedEvent e )

    /**
     * {@inheritDoc}
     */
    public void activeDocumentViewChanged(AWTEvent event) {
        // Selects and scrolls to the table row of the newly active document, matching its filename
        // against each row's bitset name. A single selected row that already matches is only
        // scrolled to; otherwise the first matching row is selected. With no active document or no
        // match nothing changes.
        IlvSDMDocument doc = _controller.getActiveDocument();
        if (doc != null) {
            String documentName = doc.getFilename();
            PolicyDetailsTableModel tableModel =
                    (PolicyDetailsTableModel)_policyDetailsTable.getModel();
            int  undoIndex = tableModel.getUndoIndex();
            boolean foundName = false;
            int indexOfSelection = -1;
            // first check to see if, by chance, the current row selection needs to be scrolled to visible.
            if (_policyDetailsTable.getSelectedRowCount() == 1) {
                int selectionRow = _policyDetailsTable.getSelectedRow();
                // The selected row's bitset name must equal the filename exactly.
                if (documentName.equals(((wfmBitSet)tableModel.getValueAt(selectionRow, undoIndex)).
                                                                                          getPolicyName())) {
                    foundName = true;
                } // end if (documentName.equals...policyName)
            } // end if ( _policyDetailsTable.getSelectedRowCount
            if (! foundName) {
                // NO ROWS IN SELECTION MODEL,  or NO MATCH FOUND
                // search for the view; if found, set the selection model on that row
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    String name = ((wfmBitSet)tableModel.getValueAt(i, undoIndex)).getPolicyName();
                    if (documentName.equals(name)) {
                        indexOfSelection = i;
                        foundName = true;
                        break;
                    } // end if (documentName.equals...policyName)
                } // end for (int i = 0 ......getRowCount
            }
            if ( foundName ) {
                // indexOfSelection is still -1 when the existing selection matched, so that
                // selected row is used for scrolling.
                if ( indexOfSelection > -1 ) {
                    _policyDetailsTable.clearSelection();
                    _policyDetailsTable.setRowSelectionInterval( indexOfSelection, indexOfSelection );
                } else
                    indexOfSelection = _policyDetailsTable.getSelectedRow();
                _policyDetailsTable.
                   scrollRectToVisible(_policyDetailsTable.getCellRect(indexOfSelection, 0, true));
            }
        } // end if (doc != null)
    }    //  END  activeDocumentViewChanged( AWTEvent ) 

    /**
     * Returns the correlation mode cell of the named policy. recsorRow is tried first when it is
     * in range and its bitset name matches; otherwise all rows are scanned from the top, and null
     * means no row has the name. A hint of 3 after row 2 was deleted points at another policy, so
     * the scan finds the row now at 2.
     */
    public PcyCorrelationMode getCorrelationModeForPolicy(String pcyName, int recsorRow) {
        PcyCorrelationMode rc = null;
        final PolicyDetailsTableModel tableModel =
                    (PolicyDetailsTableModel)_policyDetailsTable.getModel();
        int undoIndex = tableModel.getUndoIndex();
        int optionsIndex = tableModel.getCorrIndex();

        if ((recsorRow > -1) && (recsorRow < tableModel.getRowCount())) {  // then, if belongs to name
            if (pcyName.equals(((wfmBitSet)tableModel.getValueAt(recsorRow, undoIndex)).
                                               getPolicyName())) {
               rc = (PcyCorrelationMode)tableModel.getValueAt(recsorRow, optionsIndex);
            }
        }  // end  if row provided
        if (rc == null) {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                if (pcyName.equals(((wfmBitSet)tableModel.getValueAt(i, undoIndex)).getPolicyName())) {
                   rc = (PcyCorrelationMode)tableModel.getValueAt(i, optionsIndex);
                   break;
                }    // end  if ( name match confirms for current row )
            } // end   for ( int )
         } // end    if ( corresponding policy not found at specified row
        return rc;
    }  // end  getCorrelationModeForPolicy ( String, int )
    
    /**
     * Sets the cursor to busy or not.
     * @param busy if true, sets cursor to busy
     */
    public void setCursorBusy(boolean busy) {
        UIFeedbackMgr.setForegroundBusy((Container)_theDialog.getComponent(), busy, true, false);
    }

    /**
     * Lets other classes write the dialog's status line.
     */
    public void setDialogStatusMsg(String msg) {
        _theDialog.setStatus(msg);
    }

    /**
     * Shows the please-wait-loading-workflow dialog, which disables user input
     * to other modal dialogs.
     *
     * @param title the title bar of the dialog
     * @param msg the message in the body of the dialog
     */

    public void showPleaseWaitDialog( final String title , final String msg ) {
       // Queues its work on the event dispatch thread, so worker threads may call it;
       // dismissPleaseWaitDialog does the same, and because queued work runs in order, a show
       // followed by a dismiss from one thread ends with the dialog hidden. The dialog and its
       // label are static members of WorkflowEditorDialog, shared by every caller.
       SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        setCursorBusy( true );

                        WorkflowEditorDialog.plsWaitDialog.setTitle( title );
                        // Each message is prefixed with the current time in the default time
                        // format.
                        WorkflowEditorDialog.waitLabel.setText(
                            DateFormat.getTimeInstance().format(new Date())+
                            msg);
                        WorkflowEditorDialog.plsWaitDialog.pack();
                    // mark dialog cursor as busy
                        UIFeedbackMgr.setForegroundBusy(WorkflowEditorDialog.plsWaitDialog, true, true, false);
                        WorkflowEditorDialog.plsWaitDialog.setVisible(true);
                    }
                }
        );
    }

    /**
     * Dismisses the please-wait-loading-workflow dialog
     */
    public void dismissPleaseWaitDialog( ) {
        // Clears both busy cursors, hides the wait dialog and raises the main dialog, all on the
        // event dispatch thread.
        SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        setCursorBusy( false );
                        UIFeedbackMgr.setForegroundBusy(WorkflowEditorDialog.plsWaitDialog, false, true, false);
                        WorkflowEditorDialog.plsWaitDialog.setVisible(false);
                        ((JDialog)_theDialog.getComponent()).toFront();
                    }
                }
            );
    }
    /**
     * Called by the mouse tracker of the new and copy buttons; the value stays until the next
     * call.
     */
    public static void  setEventModifiers (int modifiers)   {
          _eventModifiers = modifiers;
    }
}
