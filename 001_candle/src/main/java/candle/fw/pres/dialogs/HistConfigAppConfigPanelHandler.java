/*
 * Drives a Swing panel that lists history configuration groups for one product and edits their
 * aggregation and pruning settings. afterPanelBuilt looks up the controls and builds a one-column
 * locked table (display name plus running icon) as the row header of a thirteen-column data table.
 * The two tables share one selection model and a pair of cross-linked sorters. setData stores the
 * data pool, fills both tables from its ConfigTables_Table sequence and records a PropertySet
 * under Config. Selecting one row copies it into the checkboxes, text fields and combos, and
 * getData rebuilds the PropertySet from those controls when dlgStateChanged is set or the selected
 * rows differ.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * This is the handler class for the Table Configuration panel.
 */
public class HistConfigAppConfigPanelHandler extends CPanelBaseHandler implements KfwIds, KeyListener, ActionListener, ItemListener, PBasedModel.Listener {

    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Localized strings from this bundle are both shown and compared: handleTableSelection matches
     * cell text against the aggregation mark and unit names that rebuildTable wrote, so both sides
     * must read the same keys.
     */
    private static final Bundle bundle = KfwBundle.getBundle();

    private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    private static final Bundle imageBundle = KfwImageBundle.getBundle();

    /**
     * Key under which setData stores the initial and current PropertySet in the pool and getData
     * replaces the current one.
     */
    public static final String CONFIGURATION = "Config";

    /**
     * Column position of the TableObjectColumn in each locked-table row.
     */
    public static final int TABLENAME = 0;

    /**
     * Data-table column positions: detailed pruning first, then aggregation/prune pairs from
     * hourly up to yearly. NUMBER_COLUMNS sizes table_hdr and bounds the row comparison in
     * isDataDifferentInSelectedRows.
     */
    public static final int COL_PRUNRAW = 0;
    public static final int COL_AGGHOURLY = 1;
    public static final int COL_PRUNHOURLY = 2;
    public static final int COL_AGGDAILY = 3;
    public static final int COL_PRUNDAILY = 4;
    public static final int COL_AGGWEEKLY = 5;
    public static final int COL_PRUNWEEKLY = 6;
    public static final int COL_AGGMONTHLY = 7;
    public static final int COL_PRUNMONTHLY = 8;
    public static final int COL_AGGQUARTERLY = 9;
    public static final int COL_PRUNQUARTERLY = 10;
    public static final int COL_AGGYEARLY = 11;
    public static final int COL_PRUNYEARLY = 12;
    public static final int NUMBER_COLUMNS = 13;

    /**
     * Model values carried by each ColumnHeader, in the reverse order of the column positions:
     * column COL_AGGYEARLY (11) carries AGGYEARLY (0), and column COL_PRUNRAW (0) carries PRUNRAW
     * (12).
     */
    public static final int AGGYEARLY = 0;
    public static final int PRUNYEARLY = 1;
    public static final int AGGQUARTERLY = 2;
    public static final int PRUNQUARTERLY = 3;
    public static final int AGGMONTHLY = 4;
    public static final int PRUNMONTHLY = 5;
    public static final int AGGWEEKLY = 6;
    public static final int PRUNWEEKLY = 7;
    public static final int AGGDAILY = 8;
    public static final int PRUNDAILY = 9;
    public static final int AGGHOURLY = 10;
    public static final int PRUNHOURLY = 11;
    public static final int PRUNRAW = 12;

    /**
     * Maps control index i in aggVector (yearly first) to its data column, e.g. i=0 gives column
     * 11 and i=5 gives column 1. rebuildTable uses the same mapping for entry i of the stored
     * aggregation array.
     */
    public static final int[] AggTableIndicies  = {COL_AGGYEARLY,COL_AGGQUARTERLY,COL_AGGMONTHLY,COL_AGGWEEKLY,COL_AGGDAILY,COL_AGGHOURLY};
    /**
     * Same mapping for pruneVector: seven entries, from yearly (column 12) down to detailed
     * (column 0).
     */
    public static final int[] PrunTableIndicies = {COL_PRUNYEARLY,COL_PRUNQUARTERLY,COL_PRUNMONTHLY,COL_PRUNWEEKLY,COL_PRUNDAILY,COL_PRUNHOURLY,COL_PRUNRAW};

    /**
     * Filled from the vector sizes in afterPanelBuilt (6 and 7); until then every loop bounded by
     * them runs zero times. Being static, the values are shared by all instances of the handler.
     */
    public static int NUMAGGTYPES = 0;
    public static int NUMPRUNETYPES = 0;
    /**
     * Matches the three entries (state, number, unit) stored per prune type in the prune array
     * that rebuildTable reads and getConfigProperties writes.
     */
    public static int NUMPRUNEELEMENTS = 3;

    /** 
     * Minutes values as strings
     */
    public static final String ONE_MINUTE = "1";
    public static final String FIVE_MINUTES = "5";
    public static final String FIFTEEN_MINUTES = "15";
    public static final String THIRTY_MINUTES = "30";
    public static final String SIXTY_MINUTES = "60";
    public static final String TWENTY_FOUR_HOURS = "1440";

    // Define the notion of True strings
    private static final String TRUE = "true";

    /** Panel State flag - Intitially, the dialog has not changed any state in the fields */
    private boolean dlgStateChanged = false;

    /** Flag to temporarily ignore state changes caused by setting some fields */
    private boolean ignoreStateChange = false;

    /**
     * Set by handleTableSelection when the loaded row has an aggregation mark or a parseable prune
     * value. clearConfigControls reads it to decide whether clearing counts as a change.
     */
    private boolean groupOriginallyConfigured = false;

    /**
     * Combo positions in unitList order. getConfigProperties turns the selected index into a unit
     * id, and rebuildTable turns that id back into the same bundle text, so these indices,
     * unitList and both mappings must stay in step.
     */
    public static final int DAYS = 0;
    public static final int MONTHS = 1;
    public static final int YEARS = 2;


    // Prune units expressed in Days, Months, Years
    private String[] unitList = {
            bundle.getString("KFWj133"),
            bundle.getString("KFWj0152"),
            bundle.getString("KFWj0150")
        };

    /**
     * Defined maximum number of characters allowable in a number to be used
     * for pruning parameters
     */
    public static int MAX_PRUNE_LEN = 4;

    /**
     * Trace unit. Every method opens a Function from it on entry and must close it with exit or
     * exitFunction on each return path, as the early return in rebuildTable does.
     */
    private static Unit unit = new Unit(
            "HistConfigHelperPanelHandler",
            "candle.fw.pres",
            "1.28"
    );


    /**
     * Inner class for table columns
     */
    private class ColumnHeader extends Pair {

        /**
         * Pairs the header text with the model constant: first holds the String and second the
         * boxed int.
         */
        ColumnHeader(String name, int modelValue) {
            super(name, new Integer(modelValue));
        }

        /**
         * The header text is what the table renders as the column title.
         */
        public String toString() {
            return (String) first;
        }

        /**
         * Returns the AGG/PRUN constant, e.g. 0 for the yearly aggregation column.
         */
        public int modelIndex() {
            return ((Integer) second).intValue();
        }
    }

    /** Constructor  */
    public HistConfigAppConfigPanelHandler() {
        super();
    }

    /** Before panel built */
    public void beforePanelBuilt(CPanelDialog d) {
        super.beforePanelBuilt(d);
    }

    /** Swing object setup and initializing */
    public void afterPanelBuilt() {
        // Builds the table layout and the control lists once. afterDataLoaded, setData and every
        // listener below depend on the fields set here.
        super.afterPanelBuilt();
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "HistConfigAppConfigPanelHandler.afterPanelBuilt()");

        // Every later component lookup goes through this panel by component name, and each result
        // is cast to the type the panel definition is expected to hold.
        cPanel = tPanel();
        rootPanel = (JPanel) cPanel.getComponent("Root");
        Tables_Table_Config = (JTable) cPanel.getComponent("APPLICATION_TABLE");
        Tables_Table_Config_Scroller = (JScrollPane) cPanel.getComponent("APPLICATION_TABLE_SCROLLER");
        msgArea = (JLabel) cPanel.getComponent("APPLICATION_TABLE_MSGAREA");

        clearButton = (JButton) cPanel.getComponent("CLEAR_BUTTON");
        // Stays disabled until a row is selected; enableConfigControls then ties it to the
        // selection.
        clearButton.setEnabled(false);
        clearButton.addActionListener(this);

        // Checkbox order here (yearly to hourly) is the index order used by AggTableIndicies and
        // by the aggregation array built in getConfigProperties.
        aggVector = new Vector();
        aggVector.add((JCheckBox) cPanel.getComponent("SUMMARIZE_YEARLY"));
        aggVector.add((JCheckBox) cPanel.getComponent("SUMMARIZE_QUARTLY"));
        aggVector.add((JCheckBox) cPanel.getComponent("SUMMARIZE_MONTHLY"));
        aggVector.add((JCheckBox) cPanel.getComponent("SUMMARIZE_WEEKLY"));
        aggVector.add((JCheckBox) cPanel.getComponent("SUMMARIZE_DAILY"));
        aggVector.add((JCheckBox) cPanel.getComponent("SUMMARIZE_HOURLY"));
        NUMAGGTYPES = aggVector.size();

       // Prune controls sit in three parallel vectors with the same index order: yearly,
       // quarterly, monthly, weekly, daily, hourly, detailed. Index i in each gives the checkbox,
       // keep-count field and unit combo of one prune type, and setDefaultPruningUnit picks the
       // default unit from that index.
       pruneVector = new Vector();
       pruneVector.add((JCheckBox) cPanel.getComponent("PRUNE_YEARLY"));
       pruneVector.add((JCheckBox) cPanel.getComponent("PRUNE_QUARTLY"));
       pruneVector.add((JCheckBox) cPanel.getComponent("PRUNE_MONTHLY"));
       pruneVector.add((JCheckBox) cPanel.getComponent("PRUNE_WEEKLY"));
       pruneVector.add((JCheckBox) cPanel.getComponent("PRUNE_DAILY"));
       pruneVector.add((JCheckBox) cPanel.getComponent("PRUNE_HOURLY"));
       pruneVector.add((JCheckBox) cPanel.getComponent("PRUNE_DETAILED"));
       NUMPRUNETYPES = pruneVector.size();


       pruneTextVector = new Vector();
       pruneTextVector.add((JTextField) cPanel.getComponent("YEARLY_KEEP"));
       pruneTextVector.add((JTextField) cPanel.getComponent("QUARTLY_KEEP"));
       pruneTextVector.add((JTextField) cPanel.getComponent("MONTHLY_KEEP"));
       pruneTextVector.add((JTextField) cPanel.getComponent("WEEKLY_KEEP"));
       pruneTextVector.add((JTextField) cPanel.getComponent("DAILY_KEEP"));
       pruneTextVector.add((JTextField) cPanel.getComponent("HOURLY_KEEP"));
       pruneTextVector.add((JTextField) cPanel.getComponent("DETAILED_KEEP"));

       pruneComboVector = new Vector();
       pruneComboVector.add((JComboBox) cPanel.getComponent("YEARLY_PERIOD"));
       pruneComboVector.add((JComboBox) cPanel.getComponent("QUARTLY_PERIOD"));
       pruneComboVector.add((JComboBox) cPanel.getComponent("MONTHLY_PERIOD"));
       pruneComboVector.add((JComboBox) cPanel.getComponent("WEEKLY_PERIOD"));
       pruneComboVector.add((JComboBox) cPanel.getComponent("DAILY_PERIOD"));
       pruneComboVector.add((JComboBox) cPanel.getComponent("HOURLY_PERIOD"));
       pruneComboVector.add((JComboBox) cPanel.getComponent("DETAILED_PERIOD"));

        // Setup the scroller viewport for the table with headers
        Tables_Table_Config_Scroller.setViewportView(Tables_Table_Config);
        // The viewport's minimum and preferred size become the current view size with doubled
        // height, e.g. a 300 by 100 view gives 300 by 200.
        JViewport vPort = Tables_Table_Config_Scroller.getViewport();
        Dimension d = vPort.getViewSize();
        d.setSize(d.getWidth(), d.getHeight() * 2);

        vPort.setMinimumSize(d);
        vPort.setPreferredSize(d);

        // Table locked header
        table_locked_hdr = new String[] {bundle.getString("KFWhc008")};

        // Table header
        table_hdr = new ColumnHeader[NUMBER_COLUMNS];

        // Each i from 0 to 12 matches one case, so every slot of table_hdr receives a header; ok
        // only guards values outside that range.
        ColumnHeader hdr = null;
        boolean ok = false;
        for (int i = 0; i < NUMBER_COLUMNS; i++) {
            ok = true;
            switch (i) {
            case HistConfigAppConfigPanelHandler.COL_PRUNRAW:
                // Note: This is the detailed column
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00dd"),
                    PRUNRAW
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_AGGHOURLY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00da"),
                    AGGHOURLY
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_PRUNHOURLY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00db"),
                    PRUNHOURLY
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_AGGDAILY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00d8"),
                    AGGDAILY
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_PRUNDAILY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00d9"),
                    PRUNDAILY
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_AGGWEEKLY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00d6"),
                    AGGWEEKLY
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_PRUNWEEKLY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00d7"),
                    PRUNWEEKLY
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_AGGMONTHLY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00d4"),
                    AGGMONTHLY
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_PRUNMONTHLY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00d5"),
                    PRUNMONTHLY
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_AGGQUARTERLY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00d2"),
                    AGGQUARTERLY
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_PRUNQUARTERLY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00d3"),
                    PRUNQUARTERLY
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_AGGYEARLY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00d0"),
                    AGGYEARLY
                );
                break;
            case HistConfigAppConfigPanelHandler.COL_PRUNYEARLY:
                hdr = new ColumnHeader(
                    bundle.getString("KFWhc00d1"),
                    PRUNYEARLY
                );
                break;
            default:
                // out of range
                ok = false;
                break;
            } // switch

            if (ok) {
                table_hdr[i] = hdr;
            }

        } // for

        // Now setup both the table and the locked table with a prep std
        TableHelper.prepStdTable(Tables_Table_Config, false);
        TableHelper.prepStdHeaderRenderer(Tables_Table_Config);

        // The locked table starts with no rows; rebuildTable fills it row for row alongside the
        // data model.
        lockedTableModel = new CustomLockedTableModel(table_locked_hdr, 0);
        LockedTables_Table_Config = new JTable(lockedTableModel); // Just the single column
        TableHelper.prepStdTable(LockedTables_Table_Config, false);
        TableHelper.prepStdHeaderRenderer(LockedTables_Table_Config);

        // Each sorter knows the other table's model so both stay in step
        CustomTableModel ctm = new CustomTableModel(table_hdr, 0);
        // The sorters are cross-linked. Each is built with the other table's model and told about
        // the other sorter, and each custom model reads its rows through the other sorter's
        // modelIndex.
        sorter = new HistConfigTableSorter(ctm, lockedTableModel);
        Tables_Table_Config.setModel(sorter);
        sorter.setTableHeader(Tables_Table_Config.getTableHeader());

        lockedSorter = new HistConfigTableSorter(lockedTableModel, ctm, true);
        lockedSorter.setOtherSorter(sorter);
        sorter.setOtherSorter(lockedSorter);
        LockedTables_Table_Config.setModel(lockedSorter);
        lockedSorter.setTableHeader(LockedTables_Table_Config.getTableHeader());

        // Each data column is registered with the sorter together with its ColumnHeader model.
        TableColumnModel cm = Tables_Table_Config.getColumnModel();
        int columns = cm.getColumnCount();
        TableColumn tc = null;
        for (int i = 0; i < columns; i++) {
            tc = cm.getColumn(i);
            sorter.setColumnHeader(ctm, tc, i);
        }

        TableColumnModel lcm = LockedTables_Table_Config.getColumnModel();
        tc = lcm.getColumn(0);
        lockedSorter.setColumnHeader(lockedTableModel, tc, 0);

        // Shows the running or blank icon beside each display name in the locked column.
        LockedColumnRenderer lcr = new LockedColumnRenderer();
        tc.setCellRenderer(lcr);

        // Keep the data table scrolled in step with the locked column
        LockedTables_Table_Config.addKeyListener(this);

        // Share selection among the two different scroll panes
        Tables_Table_Config.setSelectionModel(
            LockedTables_Table_Config.getSelectionModel()
        );

        // The locked table becomes the row header, so it stays at the left while the data columns
        // scroll horizontally, and its header fills the upper-left corner above it.
        Tables_Table_Config_Scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        Tables_Table_Config_Scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        Tables_Table_Config_Scroller.setRowHeaderView(LockedTables_Table_Config);
        Tables_Table_Config_Scroller.setCorner(
            "UPPER_LEFT_CORNER",
            LockedTables_Table_Config.getTableHeader() // Use the headers
        );

        // Do not allow user to resize locked column
        lcm.getColumn(0).setResizable(false);


        // Resize the locked table to display the whole table.
        // This sets the preferred size of the locked table. We need to do this
        // before we determine the preferred size of the joined table.
        TableHelper.resizeTableColumns(Tables_Table_Config, 0);
        // The locked table's preferred viewport size is set to its full preferred size, so the row
        // header shows the whole column width.
        TableHelper.resizeTableColumns(LockedTables_Table_Config, 0);
        LockedTables_Table_Config.setPreferredScrollableViewportSize(
            LockedTables_Table_Config.getPreferredSize()
        );

        // The listener is added to the shared selection model, so it sees selections made in
        // either table.
        Tables_Table_Config.
            getSelectionModel().
            addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Adjusting events during a drag are skipped, so the controls are loaded
                        // only once the selection settles.
                        if (!e.getValueIsAdjusting()) {
                            // Enable the clear button and configure controls
                            enableConfigControls();
                            // Determine if only one row is selected
                            int selectedRowCount = Tables_Table_Config.getSelectedRowCount();
                            // With more than one row selected, the controls keep their current
                            // values, which getConfigProperties then applies to every selected
                            // row.
                            if (selectedRowCount == 1) {
                                // Load the controls from the selected row
                                handleTableSelection(e);
                            } else if (selectedRowCount == 0) {
                                // Clear the controls
                                clearConfigControls();
                            }
                        } // if
                    } // listener
            } // inner class
        ); // add listener


        // Initially - disable all
        disableAllConfigControls();

    enter.exit();
    } // setup

    /**
     * Loads the configuration controls from the single selected row
     */
    public void handleTableSelection(ListSelectionEvent e) {
        // Copies one table row into the controls. Aggregation cells count as set only when they
        // equal the KFWhc0030 text. Prune cells are expected as "count unit", and anything else
        // leaves the type unchecked with an empty field.
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "handleTableSelection");

        // Ignore item events caused by loading the controls
        ignoreStateChange = true;

        // Set this to false each time around to cover the case when the
        // loop body never executes since it is possible to have zero 
        // columns to configure
        groupOriginallyConfigured = false;

        // defaults
        boolean aggY = false;
        boolean aggQ = false;
        boolean aggM = false;
        boolean aggW = false;
        boolean aggD = false;
        boolean aggH = false;

        // The locked table shares its selection model with the data table
        if (LockedTables_Table_Config.getSelectedRowCount() == 1) {

            // The row index comes from the locked table, which shares its selection with the data
            // table, and is converted with sorter.modelIndex before the cells are read.
            int row = LockedTables_Table_Config.getSelectedRow();
            TableModel tm = sorter.getTableModel();
            int dataRow = sorter.modelIndex(row);

            // Aggregation data ==============================================

            int idx = 0;
            String value;
            JCheckBox cb;


            for (int i = 0; i < NUMAGGTYPES; i++) {

                // get the latest agg object
                value = (String) tm.getValueAt(
                            dataRow,
                            AggTableIndicies[idx]
                        );

                cb = (JCheckBox) aggVector.elementAt(i);

                if (value != null) {
                    // Only the exact mark written by rebuildTable counts; the single space it
                    // writes for unset entries unchecks the box.
                    if (value.equals(bundle.getString("KFWhc0030"))) {
                       // set and configured
                       cb.setSelected(true);
                       groupOriginallyConfigured = true;
                    } else {
                        cb.setSelected(false);
                    }
                } else {
                    // Unconfigured
                    cb.setSelected(false);
                } // value not null

                // Last inc.
                idx++;

            } // end agg for

            // Prune Data  ===================================================

            idx = 0;
            value = null;

            for (int i = 0; i < NUMPRUNETYPES; i++) {

                // get the latest Prune object
                value = (String) tm.getValueAt(
                            dataRow,
                            PrunTableIndicies[idx]
                        );

                cb = (JCheckBox) pruneVector.elementAt(i);
                JTextField textField   = (JTextField) pruneTextVector.elementAt(i);
                JComboBox  comboField  = (JComboBox)  pruneComboVector.elementAt(i);

                if (value != null) {

                    // Null and blank cells, which rebuildTable leaves for prune types that are
                    // absent or switched off, both leave the type unchecked with an empty field.
                    if (value.trim().length() > 0) {


                    try {
                     // Whitespace splits the cell: the first token is the keep count and the
                     // second the unit text. A cell with a single token makes the second nextToken
                     // throw, which lands in the catch.
                     StringTokenizer stk = new StringTokenizer(value);
                     String num = stk.nextToken();
                     String units = stk.nextToken();
                     cb.setSelected(true);
                     groupOriginallyConfigured = true;
                     // JTextComponent.setText replaces the document content through
                     // PruneDocumentFilter, so a count that fails isValidNumber is rejected with a
                     // beep instead of shown.
                     textField.setText(num);
                     // The unit text is selected by value, so it must equal a unitList entry; a
                     // non-editable JComboBox ignores an item that is not in its list and keeps
                     // its previous selection.
                     comboField.setSelectedItem(units);
                    } catch (Exception parseEx) {
                        cb.setSelected(false);
                        textField.setText("");
                        continue;
                    } // try


                    } else {

                        // Detect this as the null string
                        cb.setSelected(false);
                        textField.setText("");

                    } // not zero length

                } else {

                    // Unconfigured
                    cb.setSelected(false);
                    textField.setText("");

                } // value not null

                // Last inc.
                idx++;

            } // end prune for

        } // single row is selected

        // Item events raised during the load left dlgStateChanged untouched. PruneCheckBoxListener
        // does not check the flag, so it still enabled or disabled each field and combo to match
        // its loaded checkbox.
        ignoreStateChange = false;
    enter.exit();
    } // handleTableSelection


    /**
     * For the selected configs - enable the buttons and fields
     */
    private void enableConfigControls() {
        // Enables controls from two inputs: whether any row is selected, and whether the pool's
        // Product_WH_EN_Hash maps productName to the text "true".
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "enableControls()");

        Hashtable wh_enabled = (Hashtable) thePool.getInitialValue("Product_WH_EN_Hash");
        // Boolean.parseBoolean returns false for null or for any text other than "true" (ignoring
        // case), so a product without an entry counts as disabled.
        boolean res = Boolean.parseBoolean((String) wh_enabled.get(productName));
        boolean whEnabled = res;

        // Guard for the loop
        ignoreStateChange = true;

        int selRows = Tables_Table_Config.getSelectedRowCount();
        boolean state;

        if (selRows > 0) {
            // state is enabled
            state = true;
        } else {
            // disabled state
            state = false;
        }

        // The clear button follows the selection
        clearButton.setEnabled(state);

        // Loop through and set for each which is required
        for (int i = 0; i < NUMAGGTYPES; i++) {
            JCheckBox aggBox = (JCheckBox) aggVector.elementAt(i);
            // Aggregation boxes need both a selection and the enabled flag.
            aggBox.setEnabled(state && whEnabled);
        }

        // Loop through and set for each which is required
        JCheckBox box;
        JTextField textField;
        JComboBox  comboField;

        for (int i = 0; i < NUMPRUNETYPES; i++) {
            box = (JCheckBox) pruneVector.elementAt(i);
            box.setEnabled(state && whEnabled);

            textField = (JTextField) pruneTextVector.elementAt(i);
            // Field and combo are enabled only when their box is both enabled and checked. The
            // selection listener calls this method before handleTableSelection, so these use the
            // checkbox states from before the load; PruneCheckBoxListener corrects them as the
            // load changes each box.
            textField.setEnabled(box.isEnabled() && box.isSelected());

            comboField = (JComboBox) pruneComboVector.elementAt(i);
            comboField.setEnabled(box.isEnabled() && box.isSelected());

        }

        // Explicitly - detailed pruning stays available even when the
        // warehouse is not enabled
        if (state) {
            // These are the same objects as the last entries of the prune vectors, so this block
            // overrides what the loop above set for the detailed type from whEnabled.
            JCheckBox detailedCBox = (JCheckBox) cPanel.getComponent("PRUNE_DETAILED");
            JTextField detailedText = (JTextField) cPanel.getComponent("DETAILED_KEEP");
            JComboBox  detailedCombo = (JComboBox) cPanel.getComponent("DETAILED_PERIOD");

            detailedCBox.setEnabled(state);

            // Field and combo follow only when the detailed box is checked; otherwise they keep
            // the state the loop gave them.
            if (detailedCBox.isSelected()) {
                detailedText.setEnabled(state);
                detailedCombo.setEnabled(state);
            }
        }

        ignoreStateChange = false;
    enter.exit();
    } // enableConfigControls

    /**
     * Disable all
     */
    private void disableAllConfigControls() {
        // Disables every control regardless of selection. afterPanelBuilt calls it last, so the
        // panel stays inert until a row is selected.
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "disableAllConfigControls()");

        clearButton.setEnabled(false);

        // For each agg - disable
        for (int i = 0; i < NUMAGGTYPES; i++) {
            JCheckBox aggBox = (JCheckBox) aggVector.elementAt(i);
            aggBox.setEnabled(false);
        }

        // Disable each prune type
        JCheckBox box;
        JTextField textField;
        JComboBox  comboField;

        for (int i = 0; i < NUMPRUNETYPES; i++) {
            box = (JCheckBox) pruneVector.elementAt(i);
            box.setEnabled(false);

            textField = (JTextField) pruneTextVector.elementAt(i);
            textField.setEnabled(false);

            comboField = (JComboBox) pruneComboVector.elementAt(i);
            comboField.setEnabled(false);

        }
    enter.exit();
    } // disableAllConfigControls

    //
    // ActionListener interface
    //

    /**
     * Any actions triggered
     */
    public void actionPerformed(ActionEvent e) {
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");

        // Only the clear button is registered with this listener, and the source check keeps any
        // other source from clearing the controls.
        if (e.getSource() == clearButton) {

            // Clearing the group is the same as deselecting all checkboxes
            clearConfigControls();

        }
    enter.exit();
    } // actionPerformed


    /**
     * Unconfigures the selected agg types and prune types
     */
    public void clearConfigControls() {
       // Called from the clear button and when the selection becomes empty. ignoreStateChange is
       // not raised here, so unchecking boxes and resetting combos fire item events that set
       // dlgStateChanged; the check at the end may undo that.
       Object uoWret = null;
       Function enter = unit.entry(entryOf.Public, "clearConfigControls()");


       for (int i = 0; i < NUMAGGTYPES; i++) {
           JCheckBox aggBox = (JCheckBox) aggVector.elementAt(i);
           aggBox.setSelected(false);
       }


       // Clear each prune type - unselecting it, emptying the text and
       // moving the combo back to its default unit
       JCheckBox box;
       JTextField textField;
       JComboBox  comboField;

       for (int i = 0; i < NUMPRUNETYPES; i++) {
           box = (JCheckBox) pruneVector.elementAt(i);
           textField = (JTextField) pruneTextVector.elementAt(i);
           comboField = (JComboBox) pruneComboVector.elementAt(i);

           box.setSelected(false);
           textField.setText("");
           // Each combo returns to its index-based default, e.g. i=0 (yearly) goes to YEARS when
           // three units are listed.
           setDefaultPruningUnit(comboField, i);

       } // for

       // Clearing a group that was never configured is not a change

       if (!groupOriginallyConfigured) {
         // Example: a group loaded with no marks and no prune values leaves
         // groupOriginallyConfigured false, so the flag is reset here. Clearing a configured group
         // keeps the change flagged, so getData writes the cleared settings.
         dlgStateChanged = false;
       }
    enter.exit();
    } // clearConfigControls

    /**
     * Attaches listeners, models and input filters to the configuration
     * controls
     */
    public void afterDataLoaded() {
       // Wires the controls, reading the vectors that afterPanelBuilt built. Each prune checkbox
       // gets two item listeners: pruneListener to enable its field and combo, and this handler to
       // flag the change.
       Object uoWret = null;
       Function enter = unit.entry(entryOf.Public, "afterDataLoaded()");

       pruneListener = new PruneCheckBoxListener();
       pruneTextKeyListener = new PruneTextKeyListener();

       JCheckBox box = null;
       JTextField textField = null;
       JComboBox  comboField = null;

       // Starts clean, so the setup below does not count as an edit.
       dlgStateChanged = false;

       // Ignore item events caused by the setup below
       ignoreStateChange = true;

       // Each aggregation checkbox needs a listener
       for (int i = 0; i < NUMAGGTYPES; i++) {
           JCheckBox aggBox = (JCheckBox) aggVector.elementAt(i);
           aggBox.addItemListener(this);
       }

       // Set up each prune type
       for (int i = 0; i < NUMPRUNETYPES; i++) {
           box = (JCheckBox) pruneVector.elementAt(i);
           box.addItemListener(pruneListener);

           comboField = (JComboBox) pruneComboVector.elementAt(i);

           // Define a model specifically for the combo field - this is used
           // in the get and set APIs and therefore is the source of set truth
           DefaultComboBoxModel model = new DefaultComboBoxModel(unitList);

           comboField.setModel(model);
           comboField.setEnabled(false);

           // Setup - default use the largest time unit if possible such that
           // for lengthy prune combos we go to the larger options and in other
           // cases we go to the days case.
           setDefaultPruningUnit(comboField, i);


           // Set the input support for each field
           textField = (JTextField) pruneTextVector.elementAt(i);
           // Input is checked twice. The key listener rejects typed characters early, and the
           // document filter rejects any edit, typed or programmatic, whose result fails
           // isValidNumber.
           textField.addKeyListener(pruneTextKeyListener);

           AbstractDocument abstractDoc = (AbstractDocument) textField.getDocument();
           abstractDoc.setDocumentFilter(new PruneDocumentFilter());

           // Five columns of width for a count of at most MAX_PRUNE_LEN digits.
           textField.setColumns(5);
           textField.setHorizontalAlignment(JTextField.RIGHT);

           // Initially disabled
           textField.setEnabled(false);
           // Registered after setDefaultPruningUnit ran, and while ignoreStateChange is raised, so
           // picking the default unit does not flag a change; later combo and checkbox changes do.
           comboField.addItemListener(this);
           box.addItemListener(this);

       } // for

       ignoreStateChange = false;

    enter.exit();
    } // afterDataLoaded

    /**
     * Picks a default unit by prune level. Indices 0 and 1 (yearly, quarterly) get YEARS (2), 2
     * and 3 (monthly, weekly) get MONTHS (1), and 4 to 6 (daily, hourly, detailed) get DAYS (0).
     * With a shorter model it falls back to the largest index that exists; an empty model leaves
     * the selection untouched.
     */
    private void setDefaultPruningUnit(JComboBox comboField, int indexLevel) {
       int modelSize = comboField.getModel().getSize();
       // Simple logic - choose a larger paramter that exists
       if (indexLevel < 2 && modelSize >= 3) {
           // Shoot for the top
           comboField.setSelectedIndex(2);
       } else if (indexLevel < 4 && modelSize >= 2) {
           // Example: i=3 (weekly) with three units fails the first test and selects index 1. With
           // a single unit listed, it selects index 0.
           comboField.setSelectedIndex(1);
       } else if (modelSize >= 1) {
           // accept what can we get at this point
           comboField.setSelectedIndex(0);
       }
    }

    /*
     * ItemListener interface
     * Marks the dialog as changed; the prune checkboxes additionally use
     * PruneCheckBoxListener to enable their fields
     */

    public void itemStateChanged(ItemEvent e) {
       // Receives item events from aggregation boxes, prune boxes and unit combos. Any event
       // outside a programmatic update marks the dialog changed; a combo change delivers both a
       // deselect and a select event, and either one sets the flag.
       Object uoWret = null;
       Function enter = unit.entry(entryOf.Public, "itemStateChanged()");

       if (!ignoreStateChange) {
           dlgStateChanged = true;
       }
    enter.exit();
    } // itemStateChanged

    /**
     * Inner class to check for checkbox status change with refernece to the prune
     * interface fields
     */
    private class PruneCheckBoxListener implements ItemListener {

        /**
         * Vector.indexOf matches by equals, which for Swing components is identity, so idx is the
         * prune index of the checkbox that fired. The same idx then picks its field and combo.
         */
        public void itemStateChanged(ItemEvent e) {
           Object uoWret = null;
           Function enter = unit.entry(entryOf.Public, "PruneCheckBoxListener.itemStateChanged()");

           // Search for the checkbox in the instance list and use the index
           // to map the text field and combo
           int idx = pruneVector.indexOf(e.getSource());

           JCheckBox cb = (JCheckBox) e.getSource();
           JTextField tf = (JTextField) pruneTextVector.elementAt(idx);
           // Field and combo follow the checked state only; the enabled state of the checkbox
           // itself is not consulted.
           tf.setEnabled(cb.isSelected());

           JComboBox  comboField = (JComboBox) pruneComboVector.elementAt(idx);
           comboField.setEnabled(cb.isSelected());
        enter.exit();
        } // itemsStateChanged

    } // PruneCheckBoxListener


    // DocumentFilter support for the text field
    public class PruneDocumentFilter extends DocumentFilter {

       /**
        * Builds the text that would result from inserting at offset and lets the insert through
        * only if isValidNumber accepts it. Example: "12" with "3" at offset 2 gives "123",
        * accepted; "1234" with "5" gives five characters, rejected with a beep.
        */
       public void insertString(FilterBypass fb, int offset,
                                String string, AttributeSet attr)
                                throws BadLocationException {

           Document doc = fb.getDocument();
           String currentText = fb.getDocument().getText(0,offset);
           String nextText = fb.getDocument().getText(offset, doc.getLength() - offset);

           currentText += string + nextText;

           // Do the verification or sanity check
           if (isValidNumber(currentText)) {
               super.insertString(fb,offset, string, attr);
           } else {
               // Do the obligatory beep
               Toolkit.getDefaultToolkit().beep();
           }

       } // insertString

       /**
        * Covers typing over a selection and JTextComponent.setText, which replaces the whole
        * document. Example: setText("") on "45" checks "" and is accepted, while replacing "45"
        * with "0" checks "0" and is rejected.
        */
       public void replace(FilterBypass fb, int offset, int length,
                          String string, AttributeSet attr)
                          throws BadLocationException {

           Document doc = fb.getDocument();
           int docLength = doc.getLength();

           int endOffset = offset + length;

           String firstPart  = fb.getDocument().getText(0,offset);
           String secondPart = fb.getDocument().getText(endOffset, docLength - endOffset);

           String combination = firstPart + string + secondPart;

           if (isValidNumber(combination)) {
               super.replace(fb, offset, length, string, attr);
           } else {
               // Do the obligatory beep
               Toolkit.getDefaultToolkit().beep();
           }

       } // replace

       /**
        * Checks the text left after removing length characters at offset. Removing everything
        * leaves "", which isValidNumber accepts, so a field can always be emptied.
        */
       public void remove(FilterBypass fb, int offset, int length)
                          throws BadLocationException {

           Document doc = fb.getDocument();
           int docLength = doc.getLength();

           int endOffset = offset + length;
           String newValue = fb.getDocument().getText(0,offset);
           newValue += fb.getDocument().getText(endOffset, docLength - endOffset);

           if (isValidNumber(newValue)) {
               super.remove(fb, offset, length);
           } else {
               // Do the obligatory beep
               Toolkit.getDefaultToolkit().beep();
           }

       } // remove
    } // Document Filter


    /**
     * Private inner class for prune's input text fields
     */
    private class PruneTextKeyListener extends KeyAdapter {

        /**
         * Required override
         */
        public void keyTyped(KeyEvent e) {
            // Decides for each typed key whether it is kept. Rejected keys beep and are consumed,
            // so the text field never receives them, and a kept key flags the dialog as changed
            // unless a programmatic update is running.
            Object uoWret = null;
            Function enter = unit.entry(entryOf.Public, "PruneTextKeyListener");

            char ch = e.getKeyChar();
            int code = e.getKeyCode();
            boolean keep = false;

            JTextField tf = (JTextField) e.getComponent();

            // Editing and navigation keys are let through
            switch (code) {

            case  KeyEvent.VK_BACK_SPACE  : // 8
            case  KeyEvent.VK_CLEAR       : // 12
            case  KeyEvent.VK_HOME        : // 36
            case  KeyEvent.VK_LEFT        : // 37
            case  KeyEvent.VK_RIGHT       : // 39
            case  KeyEvent.VK_DELETE      : // 127
            case  KeyEvent.VK_INSERT      : // 155
                    keep = true;
                    break;
            // Backspace ('\b') and delete (char 127) are of character type CONTROL, so they are
            // kept through this branch.
            default:
                    // Control characters are let through as well
                    if (Character.getType(ch) == Character.CONTROL) {
                        keep = true;
                    } else {
                        keep = false;
                    }
                    break;
            } // swi

            // Digits decide keep on their own, overriding the first switch; every other character
            // keeps the result of that switch.
            switch (ch) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':

              // Digits are accepted up to the maximum length, without a
              // leading zero
              int numLen = tf.getText().length();

              // Rejects a digit once the text already holds MAX_PRUNE_LEN (4) characters, and a
              // '0' typed into an empty field. The length counts the whole current text, selected
              // or not: "123" plus "4" is kept, "1234" plus "5" is refused.
              if ((numLen >= MAX_PRUNE_LEN) | (numLen == 0 && ch == '0')) {
                  ((JTextField) e.getSource()).getToolkit().beep();
                  e.consume();
                  keep = false;
              } else {
                  keep = true;
              }
              break;
              default:
              // For the default case
                if (keep == false) {
                   ((JTextField) e.getSource()).getToolkit().beep();
                   e.consume();
                 }
            } // switch

            // Kept control keys such as backspace also count as a change.
            if (keep && !ignoreStateChange) {
              dlgStateChanged = true;
            }

            enter.exit();
        } // keyTyped

    } // PruneTextKeyListener

    //
    //  Data and state management
    //

    private void rebuildTable()
    {
        // Refills both tables from the pool's current ConfigTables_Table sequence. Each item
        // yields one locked row and one 13-cell data row. The locked row is a TableObjectColumn
        // with name, display name, running flag and optional -16817 value. The data row comes from
        // the item's aggregation array and its prune array of (state, number, unit) triples.
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "rebuildTable(Sequence,PBasedPanelDataPool");

        Sequence configTables = (Sequence) thePool.getCurrentValue("ConfigTables_Table");
        // The models returned by both sorters are emptied first, so the tables stay empty when the
        // pool has no sequence.
        DefaultTableModel costTabModel = sorter.getTableModel();

        // Reset the table
        costTabModel.setNumRows(0);
        DefaultTableModel costTabLockedModel = lockedSorter.getTableModel();

        // Reset the locked table
        costTabLockedModel.setNumRows(0);

        if (configTables == null) {
            enter.exit();
            return;
        }

        // Obtain the application to product mapping only once
        if (appToProd == null) {
            // Looked up once per handler. If the property is not a Hashtable, appToProd stays null
            // and the lookup repeats on the next rebuild.
            Object obj = thePool.getProperty("APP_TO_PROD");
            if (obj instanceof Hashtable) {
                appToProd = (Hashtable) obj;
            }
        }

            // Set the tables of this panel
            JTable configTab = Tables_Table_Config; // locked<->sorter table
            JTable costLockedTab = LockedTables_Table_Config; // locked<->sorter table

            // enableConfigControls uses productName as its lookup key. It is assigned here only
            // when the pool holds a sequence.
            productName = (String) thePool.getProperty("-1077");
            Enumeration values = configTables.elements();

        while (values.hasMoreElements()) {

            PBased item = (PBased)values.nextElement();

            // Locked columns first
            Object[] lockedCol = new Object[table_locked_hdr.length];

            Object[] col = new Object[table_hdr.length];

            Object value;

            value = item.getProperty("-16816");
            // The display name falls back to the item's -16816 name when the helper returns null.
            String defaultname = HistConfigHelper.getDisplayName(item, productName, appToProd);
            if (defaultname == null) {
              defaultname = value.toString();
            }

            boolean up = false;
            LinkedList running = (LinkedList) thePool.getProperty("RUNNING_LIST", new LinkedList());

            // An item counts as running when its -16808 value is contained in the pool's running
            // list.
            if (!running.contains(item.getProperty("-16808")))
                up = false;  // not in the running list
            else
                up = true;

            // The locked column itself is the intermediary object used by
            // the renderer
            TableObjectColumn lockable = new TableObjectColumn();
            lockable.put("-16816", value); // prop name
            lockable.put("-16820", defaultname); // default
            // The flag is inverted: "Y" marks a group that is not running and "N" one that is.
            // TableObjectColumn.isRunning and handlePropertyChange read it the same way.
            lockable.put("-16812", (up==false)?"Y":"N");

            value = item.getProperty("-16817");
            if (value != null)
                lockable.put("-16817", item.getProperty("-16817"));

            lockedCol[TABLENAME] = lockable;

            if (enter.isTracing(classOf.Detail)) {
                for (int i = 0; i < table_locked_hdr.length; i++)
                    enter.print("lockedCol[" + i + "] = " + lockedCol[i]);
            }

            Array arr;

            // Entry c fills column AggTableIndicies[c], e.g. entry 0 fills column 11 (yearly) and
            // entry 5 column 1 (hourly). "-16822" gives the KFWhc0030 mark and any other value a
            // single space; a missing array leaves those cells null.
            arr  = (Array) item.getProperty("-16821");
            if (arr != null) {
                for (int c = 0; c < arr.size(); c++) {
                    String val = (String) arr.at(c);
                    if (val.equals("-16822"))
                        col[AggTableIndicies[c]] = bundle.getString("KFWhc0030");
                    else
                        col[AggTableIndicies[c]] = " ";
                }
            }

            arr = (Array) item.getProperty("-16824");
            if (arr != null) {

                int pruneColNum = 0;

                // Type c uses array positions 3c, 3c+1 and 3c+2, e.g. c=2 (monthly) reads
                // positions 6, 7 and 8 and fills column PrunTableIndicies[2], which is 8. Seven
                // types read 21 entries, and pruneColNum moves in step with c.
                for (int c = 0; c < NUMPRUNETYPES; c++) {

                    // Three entries per prune type: state, number, unit
                    int prunearrboffset = c*3;
                    // Default cell text is empty. It is replaced only when the state is "-16837"
                    // and both count and unit are non-empty.
                    col[PrunTableIndicies[pruneColNum]] = "";

                    String val = (String) arr.at(prunearrboffset);

                    if (val.equals("-16837")) {

                      String keepNum   = (String) arr.at(prunearrboffset+1);
                      String keepTimeUnit = (String) arr.at(prunearrboffset+2);
                      String printValue;

                      if (keepNum != null && keepNum.length() > 0 &&
                          keepTimeUnit != null && keepTimeUnit.length() > 0) {

	                  // Determine thee values and map the units
	                  String unit = bundle.getString("KFWj133");
	                  // Unit ids map to the same bundle texts that fill unitList, so
	                  // handleTableSelection can later select the unit by text. Any other id falls
	                  // back to the KFWj133 text, which sits at index DAYS.
	                  if (keepTimeUnit.equals("-16834")) {
	                      unit = bundle.getString("KFWj0150");
	                  } else if (keepTimeUnit.equals("-16835")) {
	                      unit = bundle.getString("KFWj0152");
	                  }

	                  // The cell text is the count, one space and the unit text;
	                  // handleTableSelection splits it back apart at the whitespace.
	                  StringBuffer sb = new StringBuffer(keepNum+" "+unit);
	                  printValue = sb.toString();
	                  col[PrunTableIndicies[pruneColNum]] = printValue;
                      }

                    }  // key segment

                    pruneColNum++;

                }
            }

            if (enter.isTracing(classOf.Detail)) {
                for (int i = 0; i < table_hdr.length; i++)
                    enter.print("cols[" + i + "] = " + col[i]);
            }


            // Both models receive their rows in the same order, so row i of the locked model and
            // row i of the data model describe the same item.
            costTabLockedModel.addRow(lockedCol);
            costTabModel.addRow(col);

        } // For each prop

        TableHelper.resizeTableColumns(configTab, 0);
        TableHelper.resizeTableColumns(costLockedTab, 0);
        costLockedTab.setPreferredScrollableViewportSize(
            costLockedTab.getPreferredSize()
        );

        // Re-sort so the rebuilt rows are displayed in order
        lockedSorter.sort(0, 1);

        // Invalidate the tables since the scroller has not yet really seen the
        // model change full context
        costLockedTab.invalidate();
        configTab.invalidate();

        costLockedTab.repaint();
        configTab.repaint();

    enter.exit();
    } // rebuildTable

    /**
     * Method from CPanelBaseHandler
     */
    public void setData(Object obj)  {
        // Acts only on a PBasedPanelDataPool; any other object is ignored, including the call to
        // super.setData. Registers this handler as pool listener for handlePropertyChange, refills
        // the tables, and then stores the same PropertySet as both initial and current Config
        // value.
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "setData");

        if (obj instanceof PBasedPanelDataPool) {
            thePool = (PBasedPanelDataPool) obj;
            thePool.addPBasedListener(this);

            super.setData(obj);

            rebuildTable();

            // Set the dialog's current configuration
            PropertySet configSettings = getConfigProperties();
            // The set reflects whatever rows are selected at this moment; with none selected it is
            // empty.
            thePool.setInitialValue(CONFIGURATION, configSettings);
            thePool.setCurrentValue(CONFIGURATION, configSettings);

            // Reset after storing, so only later edits count.
            dlgStateChanged = false;
        }

    enter.exit();
    } // setData

    /**
     * Method from CPanelBaseHandler - update the data pool
     */
    public void getData() {
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "getData");

        super.getData();

        // Several selected rows with differing cells count as a change even without edits, because
        // one set of control values will be applied to all of them. Example: two rows whose yearly
        // aggregation cells hold the mark and a space.
        if (dlgStateChanged || isDataDifferentInSelectedRows()) {
            thePool.setCurrentValue(CONFIGURATION, getConfigProperties());
        }

    enter.exit();
    } // getData

    /**
     * Builds the configuration of the selected tables from the agg and
     * prune controls; used for the initial and current pool value
     */
    private PropertySet getConfigProperties() {
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "getConfigProperties()");

        // Properties are filled only when rows are selected; otherwise the empty set is returned.
        PropertySet pset = new PropertySet();

        // This will only happen when we have an existing table
        if (Tables_Table_Config.getSelectedRowCount() > 0) {

        // Product the settings apply to
        pset.putProperty("-16805", (String) thePool.getProperty("-1077"));

        // Collect the object names of the selected rows from the locked table
        int[] rows = LockedTables_Table_Config.getSelectedRows();
        Array displayName;
        displayName = new Array(rows.length);

        for (int i = 0; i < rows.length; i++) {
            // Reads the TableObjectColumn through the locked table using view row numbers and
            // stores its objectName (the -16816 name, not the display name) at position i.
            String hostname = ((TableObjectColumn) LockedTables_Table_Config.getValueAt(rows[i], 0)).objectName();
            displayName.put(i, hostname);
        }


        // Selection data
        pset.putProperty("-16803", displayName);
        if (enter.isTracing(classOf.Detail)) {
            enter.print("Tables To Config = " + displayName);
        }

        // Aggregation settings, in the order of aggVector
        Array aggregates = new Array();
        String value;
        JCheckBox aCB;

        // One entry per aggregation box in yearly-to-hourly order: "-16822" when checked, "-16823"
        // otherwise. rebuildTable reads this order back through AggTableIndicies.
        for (int i = 0; i < NUMAGGTYPES; i++) {

            // default false
            value = "-16823";
            aCB = (JCheckBox) aggVector.elementAt(i);
            if (aCB.isSelected()) {
                value = "-16822";
            }

            // Set and addup
            aggregates.add(value);

        }

        // Set the prop
        pset.putProperty("-16821", aggregates);

        if (enter.isTracing(classOf.Detail)) {
            enter.print("Aggregation Settings = " + aggregates);
        }

        // Prune data -----------------------------------------------
        Array prunes = new Array();
        Object cbGetStateRet = null;
        Object num = null;

        value = null;

        // Example: monthly checked with "6" and combo index MONTHS appends "-16837", "6",
        // "-16835". An unchecked type still appends its text and unit after "-16838", so seven
        // types always give 21 entries, the layout rebuildTable reads as triples.
        for (int i = 0; i < NUMPRUNETYPES; i++) {

            // For each prune type there are three part data:
            // enable state, number to keep and time unit
            JCheckBox box = (JCheckBox) pruneVector.elementAt(i);

            if (box.isSelected()) {
              value = "-16837";
            } else {
              value = "-16838";
            }

            prunes.add(value);

            prunes.add( ((JTextField) pruneTextVector.elementAt(i)).getText() );


            // Map the combo position (DAYS, MONTHS, YEARS) to the unit id
            int itemIndex = ((JComboBox) pruneComboVector.elementAt(i)).getSelectedIndex();
            // Any index other than YEARS or MONTHS, including DAYS and -1 for no selection, maps
            // to "-16836".
            value = "-16836";
            if (itemIndex == YEARS) {
                value = "-16834";
            } else if (itemIndex == MONTHS) {
                value = "-16835";
            }
            prunes.add(value);
        }
        // Put the prop on the pool
        pset.putProperty("-16824", prunes);

        if (enter.isTracing(classOf.Detail)) {
            enter.print("Prune Settings = " + prunes);
        }
        }
    // exitFunction closes the trace Function and hands back pset.
    return (PropertySet) enter.exitFunction(pset);
    } // getConfigProperties


    /**
     * Method from CPanelBaseHandler
     */
    public void cleanup() {
        // Detaches this handler from the panel, clear button, pool and controls, then drops the
        // references.
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "cleanup()");

        super.cleanup();

        if (cPanel != null) {
          cPanel.cleanup();
          cPanel = null;
        }

        if (clearButton != null) {
          clearButton.removeActionListener(this);
          clearButton = null;
        }

        if (thePool != null) {
          thePool.removePBasedListener(this);
          thePool = null;
        }

        if (pruneVector != null) {

          // For each prune index, removes the listeners afterDataLoaded added: this handler from
          // the combo and the checkbox, pruneListener from the checkbox, and the key listener from
          // the field.
          for (int i = 0; i < NUMPRUNETYPES; i++) {
            ((JComboBox) pruneComboVector.get(i)).removeItemListener(this);
            ((JCheckBox) pruneVector.get(i)).removeItemListener(this);
            ((JCheckBox) pruneVector.get(i)).removeItemListener(pruneListener);
            ((JTextField) pruneTextVector.get(i)).removeKeyListener(pruneTextKeyListener);
          }

          pruneVector.clear();
          pruneComboVector.clear();

          pruneVector = null;
          pruneComboVector = null;
        }

        if (aggVector != null) {
          for (int i = 0; i < NUMAGGTYPES; i++)
            ((JCheckBox) aggVector.get(i)).removeItemListener(this);
          aggVector.clear();
          aggVector = null;
        }


        thePool = null;
        lockedTableModel = null;
        sorter = null;

      enter.exit();
      } // end cleanup

    public void setDialog(HistConfigDialog theDialog) {
        this.theDialog = theDialog;
    }

    //
    // PBasedModel.Listener interface
    //

    public void propertyAdded(PBasedEvent e) {
        // Added and changed properties are handled alike; removals are ignored.
        handlePropertyChange(e);
    }

    public void propertyChanged(PBasedEvent e) {
        handlePropertyChange(e);
    }

    public void propertyRemoved(PBasedEvent e) {
    }

    /**
     * Applies a posted distribution change to the matching group: updates its
     * running state in the locked column and its distribution in the pool data
     */
    public void handlePropertyChange(PBasedEvent e) {
        // Acts only on events whose -15030 value is "-16813". It reads the HistDistributionChange
        // stored under that property and, when its product is the current one, updates the
        // matching locked row and pool item, both matched by display name.
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "handlePropertyChange(PBasedEvent)");

        if (((String) e.getProperty("-15030")).equals("-16813")) {
            HistConfigDialog.HistDistributionChange change =
                (HistConfigDialog.HistDistributionChange) thePool.getProperty("-16813");
            String product = change.product;
            String group = change.group;
            boolean isRunning = change.isRunning;
            Array distr = change.distr;
            String currentProduct = (String) thePool.getProperty("-1077");
            boolean found = false;

            if (currentProduct.equals(product)) {
                TableModel tm = LockedTables_Table_Config.getModel();
                int rowCount = tm.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    TableObjectColumn toc = (TableObjectColumn) tm.getValueAt(i, 0);
                    if (toc.toString().equals(group)) {
                        // Same inverted flag as rebuildTable: a running group stores "N", so
                        // isRunning returns true and the renderer shows the runner icon.
                        toc.put("-16812", isRunning ? "N" : "Y");
                        found = true;
                        break;
                    }
                }

                // The pool item is matched by the same display-name rule as rebuildTable, falling
                // back to its -16816 name, and receives the new distribution under "-16801". Only
                // the first match is updated.
                Enumeration values = ((Sequence) thePool.getCurrentValue("ConfigTables_Table")).elements();
                while (values.hasMoreElements()) {
                    MutablePBased item = (MutablePBased) values.nextElement();
                    Object name = item.getProperty("-16816");
                    String displayName = HistConfigHelper.getDisplayName(item, currentProduct, appToProd);
                    if (displayName == null) {
                        displayName = name.toString();
                    }
                    if (displayName.equals(group)) {
                        item.putProperty("-16801", distr);
                        break;
                    }
                }

                // Repaints only when a table row matched; the change to the pool item does not
                // show in the table.
                if (found) {
                    LockedTables_Table_Config.revalidate();
                    LockedTables_Table_Config.repaint();
                }
            }
        }

    enter.exit();
    } // handlePropertyChange

    // Private instance variables .......................


    private CPanel cPanel = null;

    private HistConfigDialog theDialog = null;

    /**
     * Icons for the locked column: the runner for running groups, blank for the others.
     */
    private ImageIcon blankIcon = new ImageIcon(imageBundle.getImage("BLANK"));
    private ImageIcon runningIcon = new ImageIcon(imageBundle.getImage("RUNNER"));

    /**
     * Pool received by setData. It is read by the rebuild, selection and config methods and
     * released in cleanup.
     */
    private PBasedPanelDataPool thePool;

    // Swing obj
    private JPanel rootPanel;
    private JTable Tables_Table_Config;
    private JTable LockedTables_Table_Config;
    private JScrollPane Tables_Table_Config_Scroller;
    private JLabel msgArea;

    private JButton clearButton;
    private JCheckBox aggYrlyBox, aggQtrlyBox, aggMnthlyBox, aggWklyBox, aggHrlyBox, aggDlyBox;

    private Vector aggVector;
    private Vector pruneVector;
    private Vector pruneTextVector;
    private Vector pruneComboVector;

    private PruneCheckBoxListener pruneListener;
    private PruneTextKeyListener pruneTextKeyListener;


    // Table -------------------------------------------------------------
    private CustomLockedTableModel lockedTableModel;

    private ColumnHeader[] table_hdr;
    private String[] table_locked_hdr;

    private Hashtable whenHash = null;
    private boolean whenProductValue;

    /**
     * Input to HistConfigHelper.getDisplayName, loaded lazily by rebuildTable.
     */
    private Hashtable appToProd = null;
    private HistConfigTableSorter sorter;
    private HistConfigTableSorter lockedSorter;

    /**
     * Set by rebuildTable from pool property "-1077".
     */
    private String productName;


    /**
     * Locked-column cell: a Properties keyed by the string ids used in rebuildTable. toString
     * gives the display name that the table shows and handlePropertyChange matches against;
     * objectName gives the name sent in the config set.
     */
    private class TableObjectColumn extends Properties {

      public String toString() {
          return getProperty("-16820");
      }

      public String objectName() {
          return getProperty("-16816");
      }

      public boolean isDefaultColumn() {

        // Compares the optional "-16817" value with "Y".
        if (getProperty("-16817").equals("Y"))
            return true;
        else
            return false;
      }

      public boolean isRunning() {

        // A missing flag counts as running. Otherwise a first character 'Y' means not running: "Y"
        // gives false and "N" gives true.
        String val = (String) getProperty("-16812");
        if (val == null)
          return true;

        if (val.charAt(0) == 'Y')
          return false;
        else
          return true;

      }

    } // end Inner Class TableObjectColumn


    /**
     * The cell text comes from the value's toString; the icon is chosen by
     * TableObjectColumn.isRunning.
     */
    private class LockedColumnRenderer extends DefaultTableCellRenderer {
        public LockedColumnRenderer() {
            super();
        }

        // Shows the running icon for running groups
        public Component getTableCellRendererComponent(
            JTable table,
            Object  value,
            boolean isSelected,
            boolean hasFocus,
            int     row,
            int     column
        ) {

        Component renderComp = null;

        // Any exception from the base renderer is swallowed and leaves renderComp null, so the
        // icon step below is skipped.
        try {

            Object uoWret = null;

            String s = null;
            if (value != null) {
                s = value.toString();
            }

            // DefaultTableCellRenderer returns itself, a JLabel, which is why the later cast to
            // JLabel holds.
            renderComp = super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column
            );

        } catch (Exception npe) {

        }

        // Blank is kept for any value that is not a running TableObjectColumn.
        ImageIcon defaultIcon = blankIcon;

        if (value != null) {
            // just a sanity check
            if (value instanceof TableObjectColumn) {
                TableObjectColumn toc = ((TableObjectColumn) value);
                if (toc.isRunning()) {

                  defaultIcon = runningIcon;
                } // running
            } // table object column
        } // value null

        // There is a case where we might have nothing left to render eg.
        // empty table
        if (renderComp != null) {
            ((JLabel) renderComp).setIcon(defaultIcon);
        }

    return renderComp;
    } // renderer

    } // LockedColumn Renderer

    /* Each table model maps its rows through the other table's sorter */

    private class CustomTableModel extends DefaultTableModel {

        /**
         * Data-table model whose column identifiers are the ColumnHeader objects.
         */
        public CustomTableModel(ColumnHeader[] headings, int rows) {
            super(headings, rows);
        }

        /**
         * Cells are read-only; changes go through the configuration controls instead.
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * Row numbers are mapped through lockedSorter.modelIndex before the base lookup, and
         * setValueAt maps rows the same way.
         */
        public Object getValueAt(int row, int column) {
            return super.getValueAt(lockedSorter.modelIndex(row), column);
        }

        public void setValueAt(Object value, int row, int column) {
            super.setValueAt(
                value, lockedSorter.modelIndex(row), column
            );
        }
    }

    private class CustomLockedTableModel extends DefaultTableModel {

        /**
         * Locked-table model: the mirror of CustomTableModel, mapping rows through
         * sorter.modelIndex.
         */
        public CustomLockedTableModel(String[] headings, int rows) {
            super(headings, rows);
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public Object getValueAt(int row, int column) {
            return super.getValueAt(sorter.modelIndex(row), column);
        }

        public void setValueAt(Object value, int row, int column) {
            super.setValueAt(
                value, sorter.modelIndex(row), column
            );
        }
    }

    //
    // KeyListener interface
    //

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }


    // When the locked table is scrolled by keyboard, grab its visible
    // rectangle and scroll the data table to the same vertical position
    //
    public void keyReleased(KeyEvent e) {
        // Registered on the locked table only. After arrow and page keys it copies the locked
        // table's visible top y into the data table's visible rectangle, keeping x, and scrolls
        // the data table there; a locked view at y=160 moves the data view to y=160.
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "keyReleased");

        switch (e.getKeyCode()) {

        case KeyEvent.VK_UP:
        case KeyEvent.VK_PAGE_DOWN:
        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_DOWN:

            Rectangle r1 = LockedTables_Table_Config.getVisibleRect();
            Rectangle r2 = Tables_Table_Config.getVisibleRect();
            r2.y = r1.y;
            Tables_Table_Config.scrollRectToVisible(r2);
            Tables_Table_Config.invalidate();
            break;

        default:
            break;
        }

    enter.exit();
    } // keyReleased


    // ---------------------------------------------------------------------------------------
    //
    // Dialog function - public interface
    //
    public boolean isDataDifferentInSelectedRows() {
        // Compares each selected row after the first with the first, over all 13 columns, and
        // stops at the first mismatch. Fewer than two selected rows give false. Two nulls count as
        // equal; a null in the first row against a value differs, as does a value against null
        // through equals.
        Object uoWret = null;
        Function enter = unit.entry(entryOf.Public, "isDataDifferentInSelectedRows()");

        boolean isDiff = false;
        int[] selRows = Tables_Table_Config.getSelectedRows();
        Object value1 = null;
        Object value2 = null;
        if (selRows.length > 1) {
            for (int i = 1; i < selRows.length; i++) {
                for (int j = 0; j < NUMBER_COLUMNS; j++) {
                    value1 = Tables_Table_Config.getValueAt(selRows[0], j);
                    value2 = Tables_Table_Config.getValueAt(selRows[i], j);
                    if ( (value1 != null && !value1.equals(value2)) || (value1 == null && value2 != null) ) {
                        isDiff = true;
                        break;
                    }
                }

                if (isDiff) {
                    break;
                }

            }
        }

    return (boolean) enter.exitFunction(isDiff);
    } // isDataDif...



    // Other private methods ................................................
    public boolean isValidNumber(String value) {
        // Accepts the empty string, or up to MAX_PRUNE_LEN characters that parse to a positive
        // int: "" and "9999" pass, while "0", "-5", "12a" and "10000" fail. A parse failure is
        // caught and leaves result false.
        boolean result = false;

        if (value.length() <= MAX_PRUNE_LEN) {
            try {
                if (value.length() == 0 || Integer.parseInt(value) > 0) {
                    result = true;
                }
            } catch (Exception e) {
            }
        }

    return result;
    }



} // HistConfigAppConfigPanelHandler
