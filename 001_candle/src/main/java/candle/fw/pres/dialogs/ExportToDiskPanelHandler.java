/*
 * Drives an export dialog that writes a table's rows to a text or comma-separated file named in an
 * embedded file chooser. afterPanelBuilt must run first, because it looks up the panel's controls,
 * embeds the chooser and wires the listeners. setModelRequest then fills the two column lists and
 * picks the default row choice, and both must come before export. The user moves AttributeHolder
 * entries between the print and available lists and reorders them. export then resolves the output
 * file, gathers rows from the request's table pages or from the on-screen table model, sorts and
 * formats them, and writes them in print-list order. State such as normalMode, showAllRows,
 * filtered, sortAttribute and attrs is shared across these calls in fields rather than passed.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.FilterSequencer;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.filters.SortFilter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.BackArrowButton;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Acts as its own ActionListener for the four move buttons and ListSelectionListener for both
 * lists. It is also a raw Comparator for export rows, ordering them by the column held in
 * sortAttribute.
 */
public class ExportToDiskPanelHandler extends CPanelBaseHandler
             implements KfwIds, ActionListener, ListSelectionListener, Comparator {

    private static final String IBMCopyright = FW_Globals.IBMCopyright;
    /**
     * Trace unit shared by every instance; each method opens a Function from it and closes it with
     * exit or exitFunction.
     */
    static Unit unit = null;
    static { unit = new Unit("ExportToDiskPanelHandler", "candle.fw.pres.dialogs", "1.1.5.3"); }
    public ExportToDiskPanelHandler() {
        super();
        unit.entry(entryOf.Public, "ExportToDiskPanelHandler").exit();
    }

    /**
     * The bundle and its strings are loaded once, when the class is initialised, so every dialog
     * shows the same texts; nlsFix later pads title_allRows in place.
     */
    private static Bundle kfwBundle = KfwBundle.getBundle();
    private static String txtFileDescription =
            kfwBundle.getString("EXPORT_TO_DISK_TXT_DESCRIPTION");
    private static String csvFileDescription =
            kfwBundle.getString("EXPORT_TO_DISK_CSV_DESCRIPTION");
    /**
     * unknownItem is the fallback name and id for a column whose properties are missing.
     */
    private static String unknownItem = kfwBundle.getString("EXPORT_TO_DISK_UNKNOWN");
    private static String overwriteFile = kfwBundle.getString("EXPORT_TO_DISK_OVERWRITE");
    /**
     * overwriteFile, appendFile and abortFile are the three choices offered when the output file
     * exists; findOutputFile matches the answer against them by text.
     */
    private static String appendFile = kfwBundle.getString("EXPORT_TO_DISK_APPEND");
    private static String abortFile = kfwBundle.getString("EXPORT_TO_DISK_ABORT");
    private static String chooseOne = kfwBundle.getString("EXPORT_TO_DISK_CHOOSE");
    private static String fileExists = kfwBundle.getString("EXPORT_TO_DISK_FILE_EXISTS");
    private static String notApplicable = kfwBundle.getString("EXPORT_TO_DISK_N_A");
    private static String fileNotFoundError =
            kfwBundle.getString("EXPORT_TO_DISK_FNF_ERROR");
    private static String ioException = kfwBundle.getString("EXPORT_TO_DISK_IO_EXCEPTION");
    private static String outputError = kfwBundle.getString("EXPORT_TO_DISK_OUTPUT_ERROR");
    private static String title_rowsPanel =
            kfwBundle.getString("EXPORT_TO_DISK_TITLE_ROWSPANEL");
    private static String title_allRows = kfwBundle.getString("EXPORT_TO_DISK_TITLE_ALLROWS");
    private static String title_visibleRows =
            kfwBundle.getString("EXPORT_TO_DISK_TITLE_VISIBLEROWS");
    private static String title_selectedRows =
            kfwBundle.getString("EXPORT_TO_DISK_TITLE_SELECTEDROWS");
    private static String title_columnsPanel =
            kfwBundle.getString("EXPORT_TO_DISK_TITLE_COLUMNSPANEL");
    private static String title_shouldPrintPanel =
            kfwBundle.getString("EXPORT_TO_DISK_TITLE_SHOULDPRINTPANEL");
    private static String title_availablePanel =
            kfwBundle.getString("EXPORT_TO_DISK_TITLE_AVAILABLEPANEL");
    // file type constants
    static private final int TYPE_TXT = 1;
    /**
     * fileType takes TYPE_TXT or TYPE_CSV from findOutputFile, which assigns only these two
     * values.
     */
    static private final int TYPE_CSV = 2;
    static private final int TYPE_SYLK = 3;
    static private final int TYPE_DIF = 4;
    /**
     * Lets directories through so the user can navigate, and otherwise accepts a name only if its
     * last four characters equal .txt, ignoring case; a name of three characters or fewer is
     * rejected before the substring is taken.
     */
    private static class TxtFileFilter extends FileFilter {
        public TxtFileFilter() {
            super();
        }

        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String filename = f.getName();
            if (filename.length() > 3) {
                // For report.TXT the last four characters are .TXT, which matches; report.text
                // ends in text and is rejected.
                if (filename.substring(filename.length() - 4).equalsIgnoreCase(".txt")) {
                    return true;
                }
            }
            return false;
        }

        public String getDescription() {
            return txtFileDescription;
        }
    }

    /**
     * Same rule as TxtFileFilter, but with the .csv suffix and the CSV description text from the
     * bundle.
     */
    private static class CsvFileFilter extends FileFilter {
        public CsvFileFilter() {
            super();
        }

        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String filename = f.getName();
            if (filename.length() > 3) {
                if (filename.substring(filename.length() - 4).equalsIgnoreCase(".csv")) {
                    return true;
                }
            }
            return false;
        }

        public String getDescription() {
            return csvFileDescription;
        }

    }

    /**
     * Wraps one column for the two lists. The list shows toString, and export reads attribute,
     * originalPosition and, for the sort column, currentPosition and ascending.
     */
    private static class AttributeHolder {
        public PBased attribute = null;
        /**
         * originalPosition is the column index in the source table, or the TableColumnModel model
         * index in screen mode. getDataFromTable and getTableDataFromScreen read cells through it,
         * so reordering the print list never changes which source column a holder reads.
         */
        public int originalPosition = -1;
        /**
         * currentPosition is set only on the sort column, to its index in the exported row;
         * compare uses it to pick the cell.
         */
        public int currentPosition = -1;
        public boolean ascending = true;
        public String name;
        public String id = null;
        public int type = -1;

        /**
         * Any exception while reading properties is swallowed, so a holder can be left partly
         * filled: fields set before the failure keep their values and the rest keep their
         * defaults.
         */
        public AttributeHolder(PBased a, int p) {
            super();
            try {
                attribute = a;
                originalPosition = p;
                // name falls back to unknownItem when property -16009 is absent, then has its
                // control characters removed and is passed through resolveText.
                name = (String) attribute.getProperty("-16009", unknownItem);
                name = FW_Utility.removeControlCharacters(name);
                name = NamedAttributeHelper.resolveText(name);
                id = (String) attribute.getProperty("-1020", unknownItem);

                // If property -16005 is absent, the cast yields null and intValue throws; the
                // catch absorbs this and leaves type at -1, with name and id already set.
                type = ((Number) attribute.getProperty("-16005")).intValue();
            } catch (Exception e) {
            }
            return;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * These controls are looked up by name in afterPanelBuilt and stay null until then. The code
     * after the lookups dereferences them, so the panel must define each of them except moveLeft.
     */
    private JPanel rowsPanel = null;
    private JPanel columnsPanel = null;
    private JPanel shouldPrintPanel = null;
    private JPanel availablePanel = null;
    private JButton moveLeft = null;
    private JButton moveRight = null;
    private JButton moveUp = null;
    private JButton moveDown = null;
    private JRadioButton allRows = null;
    private JRadioButton visibleRows = null;
    private JRadioButton selectedRows = null;
    private JList shouldPrintList = null;
    private JList availableList = null;
    /**
     * Backing models for the two lists; every element is an AttributeHolder, and the order of
     * shouldPrintModel is the column order of the export.
     */
    private DefaultListModel shouldPrintModel = new DefaultListModel();
    private DefaultListModel availableModel = new DefaultListModel();
    /**
     * Embedded chooser with its own buttons hidden; findOutputFile reads back the file name typed
     * into it.
     */
    private JFileChooser fc = null;
    private PBasedRequest originalRequest = null;
    private PBased[] attributes = null;
    private CsvFileFilter csvFilter = null;
    private TxtFileFilter txtFilter = null;
    /**
     * Each findOutputFile call resets appendToFile and fileType, and export then reads them.
     */
    private boolean appendToFile = false;
    private int fileType = TYPE_TXT;
    /**
     * Adapter passed to setModelRequest; it supplies state, filters, the paging request and, in
     * screen mode, the Swing table.
     */
    private PresentationAdapter presentationAdapter = null;
    /**
     * Captured from the all-rows radio button at the start of export. It drives paging in
     * getTableDataFromTable and skipping the filter in getDataFromTable.
     */
    private boolean showAllRows = false;
    /**
     * Static, so a new chooser opens in the folder last resolved by any instance of this dialog.
     */
    private static String lastDirectory = "";

    /**
     * Must follow afterPanelBuilt, since populate and the radio-button logic use the lists and
     * buttons it looks up. Returns what populate returns, which is true when columns were placed
     * in a list.
     */
    public boolean setModelRequest(PBasedRequest request, PresentationAdapter presAdapter) {
        Function traceFunc = unit.entry(entryOf.Public, "setModelRequest");
        filtered = false;
        // Property -4051 of the adapter's filters is copied into filterPackage, which
        // getDataFromTable later passes to FilterSequencer; filtered records whether such a value
        // existed.
        PBased filterSet = presAdapter.getFilters();
        if (filterSet != null) {
            Object f = filterSet.getProperty("-4051");
            if (f != null) {
                filterPackage.putProperty("-4051", f);
                filtered = true;
            }
        }
        originalRequest = request;
        presentationAdapter = presAdapter;
        // populate also sets normalMode, which the screen-mode block below reads, so this order is
        // required.
        boolean result = populate();
        int numberOfPages =
                presentationAdapter.getContext().getModelRequest().getTotalPages();
        // Example: totalPages 1 with no filter disables visibleRows and selects allRows. A
        // totalPages of -1 or 3, or any filter, selects visibleRows instead.
        if (numberOfPages < 2 && !filtered && numberOfPages != -1) {
            // single unfiltered page: the visible rows are all rows
            visibleRows.setEnabled(false);
            allRows.setSelected(true);
        } else {
            visibleRows.setSelected(true);
        }
        // screen mode can only export the visible rows
        if (!normalMode) {
            visibleRows.setSelected(true);
            visibleRows.setVisible(true);
            visibleRows.setEnabled(true);
            allRows.setVisible(false);
        }
        traceFunc.exitFunction(result);
        return result;
    }

    /**
     * Runs once the panel exists. It resolves named components, embeds the chooser, applies bundle
     * texts and registers listeners, and the rest of the class assumes these fields are set.
     */
    public void afterPanelBuilt() {
        Function traceFunc = unit.entry(entryOf.Public, "afterPanelBuilt");
        super.afterPanelBuilt();
        tPanel();
        JComponent temp = tPanel.getComponent("fcPanel");
        if (temp instanceof JPanel) {
            JPanel fcPanel = (JPanel) temp;
            // The chooser starts in lastDirectory, which findOutputFile updates after each
            // relative name.
            fc = new JFileChooser(lastDirectory);
            fc.setControlButtonsAreShown(false);
            fc.setDialogType(JFileChooser.SAVE_DIALOG);
            // Only the text and CSV filters are offered, and CSV is made the current filter, so a
            // new dialog defaults to CSV output.
            fc.setAcceptAllFileFilterUsed(false);
            txtFilter = new TxtFileFilter();
            fc.addChoosableFileFilter(txtFilter);
            csvFilter = new CsvFileFilter();
            fc.setFileFilter(csvFilter);
            fcPanel.setLayout(new BorderLayout());
            fcPanel.add(fc, BorderLayout.CENTER);
            fcPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        }
        columnsPanel = (JPanel) tPanel.getComponent("columnsPanel");
        rowsPanel = (JPanel) tPanel.getComponent("rowsPanel");
        shouldPrintPanel =
                (JPanel) tPanel.getComponent("shouldPrintPanel");
        availablePanel =
                (JPanel) tPanel.getComponent("availablePanel");
        JComponent ml = tPanel.getComponent("moveLeft");
        // When the panel has no moveLeft component, a BackArrowButton is built and added to
        // columnsPanel at grid column 1, row 0, with 15 pixels above and 3 at each side. A failure
        // is printed and leaves moveLeft null.
        if (ml == null) {
            // the panel defines no move-left button, so create one
            try {
                moveLeft = new BackArrowButton();
                columnsPanel.add(moveLeft, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                                                                  GridBagConstraints.CENTER,
                                                                  GridBagConstraints.NONE,
                                                                  new Insets(15, 3, 0, 3),
                                                                  0, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            moveLeft = (JButton) ml;
        }
        moveRight = (JButton) tPanel.getComponent("moveRight");
        moveUp = (JButton) tPanel.getComponent("upButton");
        moveDown = (JButton) tPanel.getComponent("downButton");
        allRows = (JRadioButton) tPanel.getComponent("allRows");
        visibleRows = (JRadioButton) tPanel.getComponent("visibleRows");
        selectedRows = (JRadioButton) tPanel.getComponent("selectedRows");
        shouldPrintList = (JList) tPanel.getComponent("shouldPrintList");
        availableList = (JList) tPanel.getComponent("availableList");
        // selectedRows is hidden on every build, so only the all-rows and visible-rows choices are
        // offered.
        selectedRows.setVisible(false);
        // These checks only trace; nlsFix and addListeners below still dereference the fields.
        if (moveLeft == null) {
            traceFunc.print("moveLeft not found");
        }
        if (moveRight == null) {
            traceFunc.print("moveRight not found");
        }
        if (moveUp == null) {
            traceFunc.print("moveUp not found");
        }
        if (moveDown == null) {
            traceFunc.print("moveDown not found");
        }
        if (allRows == null) {
            traceFunc.print("allRows not found");
        }
        if (visibleRows == null) {
            traceFunc.print("visibleRows not found");
        }
        if (selectedRows == null) {
            traceFunc.print("selectedRows not found");
        }
        if (shouldPrintList == null) {
            traceFunc.print("shouldPrintList not found");
        }
        if (availableList == null) {
            traceFunc.print("availableList not found");
        }
        nlsFix();
        addListeners();
        // The move buttons start disabled; valueChanged enables them once a list selection makes
        // the move possible.
        moveLeft.setEnabled(false);
        moveRight.setEnabled(false);
        moveDown.setEnabled(false);
        moveUp.setEnabled(false);
        traceFunc.exit();
    }

    /**
     * Pads the static all-rows label with spaces until it is 20 characters longer than the
     * rows-panel title; for example, a 12-character title pads the label to 32 characters. The
     * padded string is kept, so later calls add nothing. It then sets the radio texts and titled
     * borders from the bundle.
     */
    private void nlsFix() {
        int length = title_rowsPanel.length() + 20;
        while (title_allRows.length() < length) {
            title_allRows += " ";
        }
        allRows.setText(title_allRows);
        visibleRows.setText(title_visibleRows);
        selectedRows.setText(title_selectedRows);
        rowsPanel.setBorder(BorderFactory.createTitledBorder(title_rowsPanel));
        columnsPanel.setBorder(BorderFactory.createTitledBorder(title_columnsPanel));
        shouldPrintPanel.setBorder(BorderFactory.createTitledBorder(title_shouldPrintPanel));
        availablePanel.setBorder(BorderFactory.createTitledBorder(title_availablePanel));
    }

    /**
     * The handler itself listens to all four buttons and both lists; actionPerformed and
     * valueChanged tell the sources apart by identity.
     */
    private void addListeners() {
        Function traceFunc = unit.entry(entryOf.Public, "addListeners");
        moveLeft.addActionListener(this);
        moveRight.addActionListener(this);
        moveUp.addActionListener(this);
        moveDown.addActionListener(this);
        shouldPrintList.addListSelectionListener(this);
        availableList.addListSelectionListener(this);
        traceFunc.exit();
    }

    /**
     * sortAttribute is set by getTableDataFromTable just before Arrays.sort and read by compare,
     * so compare relies on it being set for the current sort.
     */
    private AttributeHolder sortAttribute = null;
    /**
     * attrs holds the attribute of each printed column in print-list order, and the formatting
     * pass in getTableDataFromTable indexes it by output column.
     */
    private PBased[] attrs = null;
    private boolean filtered = false;
    /**
     * Holds the single -4051 filter value copied in setModelRequest.
     */
    private PropertySet filterPackage = new PropertySet(1);
    /**
     * Column ids from the adapter's saved table state. null means no state was found, which makes
     * matchColumn put every column in the print list.
     */
    private String[] visibleColumns = null;

    // true when the data comes from a table result, false when it is read from the screen
    private boolean normalMode = true;

    /**
     * Returns false without touching the lists when there is no request. Otherwise it binds the
     * two models to the lists, reads the saved visible column ids, and chooses table mode or
     * screen mode from the request's result.
     */
    private boolean populate() {
        Function traceFunc = unit.entry(entryOf.Public, "populate");
        if (originalRequest == null) {
            if (traceFunc.isTracing(classOf.Detail)) {
                traceFunc.print("originalRequest is null");
            }
            traceFunc.exitFunction(false);
            return false;
        }
        boolean populated = false;
        shouldPrintList.setModel(shouldPrintModel);
        availableList.setModel(availableModel);
        // Cleared first so that ids from an earlier call cannot filter this request's columns.
        visibleColumns = null;
        try {
            PBased state = presentationAdapter.getState();
            if (state != null) {
                if (traceFunc.isTracing(classOf.Detail)) {
                    traceFunc.print("state information present");
                }
                // The ids are taken from property -4057 of the -4050 table state only when both
                // have the expected types. Anything else leaves visibleColumns null, and
                // exceptions are only traced.
                Object tableState = state.getProperty("-4050");
                if (tableState instanceof PropertySet) {
                    Object visibleColumnProp =
                            ((PropertySet) tableState).getProperty("-4057");
                    if (visibleColumnProp instanceof String[]) {
                        visibleColumns = (String[]) visibleColumnProp;
                    }
                }
            } else {
                if (traceFunc.isTracing(classOf.Detail)) {
                    traceFunc.print("no state information");
                }
            }
        } catch (Exception e) {
            if (traceFunc.isTracing(classOf.Detail)) {
                traceFunc.print(e.toString());
            }
        }
        Object result = originalRequest.getResult();
        // Table mode needs a PBasedTable result and an adapter that reports isExportable;
        // otherwise the columns come from the on-screen table.
        if (result instanceof PBasedTable && ((TableAdapter) presentationAdapter).isExportable()) {
            populated = populateWithTable((PBasedTable) result);
            normalMode = true;
        } else {
            // result is not a table, so take the columns from the screen
            populated = populateFromScreen();
            normalMode = false;
        }
        traceFunc.exitFunction(populated);
        return populated;
    }

    /**
     * Creates one holder per table column, with originalPosition equal to the column index. A
     * holder goes to the print list when its id is among visibleColumns and to the available list
     * otherwise. Returns true when the table has at least one column.
     */
    private boolean populateWithTable(PBasedTable table) {
        Function traceFunc = unit.entry(entryOf.Public, "populateWithTable");
        boolean populated = false;
        int columnCount = table.getColumnCount();
        if (traceFunc.isTracing(classOf.Detail)) {
            traceFunc.print("columnCount = " + Integer.toString(columnCount));
        }
        attributes = new PBased[columnCount];
        for (int i = 0; i < columnCount; i++) {
            attributes[i] = (PBased) table.getColumn(i);
            AttributeHolder ah = new AttributeHolder(attributes[i], i);
            boolean shouldPrint = true;
            Object id = attributes[i].getProperty("-1020");
            // A column whose -1020 id is not a String always goes to the print list.
            if (id instanceof String) {
                shouldPrint = matchColumn(id.toString(), visibleColumns);
            }
            if (shouldPrint) {
                shouldPrintModel.addElement(ah);
                populated = true;
            } else {
                availableModel.addElement(ah);
                populated = true;
            }
        }
        traceFunc.exitFunction(populated);
        return populated;
    }

    /**
     * Builds holders from the Swing table's columns in their on-screen order, looking each
     * identifier up with Attribute.getAttribute. A column with no attribute is left out of both
     * lists and its slot in attributes stays null. The result then becomes false, though the
     * columns that were found still appear.
     */
    private boolean populateFromScreen() {
        Function traceFunc = unit.entry(entryOf.Public, "populateFromScreen");
        boolean populated = false;
        if (presentationAdapter instanceof TableAdapter) {
            TableAdapter ta = (TableAdapter) presentationAdapter;
            populated = true;
            TableColumnModel tcm = ta.getTableComponent().getColumnModel();
            attributes = new PBased [tcm.getColumnCount()];
            for (int i = 0; i < tcm.getColumnCount(); i++) {
                String id = tcm.getColumn(i).getIdentifier().toString();
                Attribute a = Attribute.getAttribute(id);
                if (a != null) {

                    attributes[i] = a;
                    // The model index is stored, not i, because getTableDataFromScreen reads
                    // TableModel cells. Those are addressed by model index even when the user has
                    // dragged columns into a new order.
                    AttributeHolder ah =
                            new AttributeHolder(attributes[i], tcm.getColumn(i).getModelIndex());
                    shouldPrintModel.addElement(ah);
                } else {
                    traceFunc.print("could not find attribute " + id);
                    populated = false;
                }
            }
        } else {
            if (traceFunc.isTracing(classOf.Detail)) {
                traceFunc.print("no underlying table");
            }
        }
        traceFunc.exitFunction(populated);
        return populated;
    }

    /**
     * Exact, case-sensitive match. For example, id "A" checked against {"a", "B"} gives false, so
     * that column starts in the available list.
     */
    private boolean matchColumn(String id, String [] names) {
        if (names == null) {
            return true;
        }

        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Intermediate events while a selection is still being dragged are skipped, so the buttons are
     * recomputed once per finished change.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        Function traceFunc = unit.entry(entryOf.Public, "valueChanged");

        if (e.getSource() == shouldPrintList) {
            int single = shouldPrintList.getSelectedIndex();
            int[] multiple = shouldPrintList.getSelectedIndices();
            // Up and down require exactly one selected row and a neighbour in that direction. With
            // five columns and index 4 selected, up is enabled and down is not. With no selection
            // getSelectedIndex is -1, which disables all three buttons.
            moveUp.setEnabled(single > 0 &&
                                      multiple != null &&
                                      multiple.length < 2);
            moveDown.setEnabled(single >= 0 &&
                                        single < shouldPrintList.getModel().getSize() - 1 &&
                                        multiple != null &&
                                        multiple.length < 2);
            // Moving right works on any number of selected columns.
            moveRight.setEnabled(single >= 0);
        }
        if (e.getSource() == availableList) {
            int single = availableList.getSelectedIndex();
            moveLeft.setEnabled(single >= 0);
        }
        traceFunc.exit();
    }

    public void actionPerformed(ActionEvent e) {
        Function traceFunc = unit.entry(entryOf.Public, "actionPerformed");
        Object src = e.getSource();
        if (src == moveLeft) {
            addToShouldPrint();
        }
        if (src == moveRight) {
            removeFromShouldPrint();
        }
        if (src == moveUp) {
            moveColumnUp();
        }
        if (src == moveDown) {
            moveColumnDown();
        }
        traceFunc.exit();
    }

    /**
     * Removes the selected available columns from the highest index down, so each removal leaves
     * the lower indices valid. As a result they are appended in reverse: selected indices 1 and 3
     * append item 3, then item 1. moveLeft is disabled because the selection is gone.
     */
    private void addToShouldPrint() {
        Function traceFunc = unit.entry(entryOf.Public, "addToShouldPrint");
        int[] toAdd = availableList.getSelectedIndices();
        if (toAdd != null) {
            if (toAdd.length >= 1) {
                for (int i = toAdd.length - 1; i >= 0; i--) {
                    Object element = availableModel.remove(toAdd[i]);
                    shouldPrintModel.addElement(element);
                }
                moveLeft.setEnabled(false);
                traceFunc.exit();
                return;
            }
        }
        traceFunc.exit();
    }

    /**
     * Same reverse-index removal in the other direction; all three print-list buttons are disabled
     * because nothing remains selected there.
     */
    private void removeFromShouldPrint() {
        Function traceFunc = unit.entry(entryOf.Public, "removeFromShouldPrint");
        int[] toRemove = shouldPrintList.getSelectedIndices();
        if (toRemove != null) {
            if (toRemove.length >= 1) {
                for (int i = toRemove.length - 1; i >= 0; i--) {
                    Object element = shouldPrintModel.remove(toRemove[i]);
                    availableModel.addElement(element);
                }
                moveRight.setEnabled(false);
                moveDown.setEnabled(false);
                moveUp.setEnabled(false);
                traceFunc.exit();
                return;
            }
        }
        traceFunc.exit();
    }

    /**
     * Relies on valueChanged having enabled moveUp only for a single selection above index 0, so
     * single - 1 is a valid position. Reselecting the moved element scrolls it into view and fires
     * valueChanged, which recomputes the buttons for the new index.
     */
    private void moveColumnUp() {
        Function traceFunc = unit.entry(entryOf.Public, "moveColumnUp");
        int single = shouldPrintList.getSelectedIndex();
        Object element = shouldPrintModel.remove(single);
        shouldPrintModel.insertElementAt(element, single - 1);
        shouldPrintList.setSelectedValue(element, true);
        traceFunc.exit();
    }

    /**
     * Mirror of moveColumnUp. moveDown is enabled only when the selection is not the last row, so
     * single + 1 is at most the shortened list's size and the insert stays in range.
     */
    private void moveColumnDown() {
        Function traceFunc = unit.entry(entryOf.Public, "moveColumnDown");
        int single = shouldPrintList.getSelectedIndex();
        Object element = shouldPrintModel.remove(single);
        shouldPrintModel.insertElementAt(element, single + 1);
        shouldPrintList.setSelectedValue(element, true);
        traceFunc.exit();
    }

    /**
     * Reads the row choice first, because getTableDataFromTable and getDataFromTable consult
     * showAllRows. Returns false when no name can be read from the chooser or the user cancels the
     * existing-file prompt. File type and append mode come from findOutputFile.
     */
    public boolean export() {
        Function traceFunc = unit.entry(entryOf.Public, "export");
        showAllRows = allRows.isSelected();
        File file = findOutputFile();
        if (file == null) {
            traceFunc.exitFunction(false);
            return false;
        }
        BufferedWriter writer = null;
        try {
            String path = file.getAbsolutePath();
            // FileWriter appends when appendToFile is true and truncates otherwise; in append mode
            // two empty lines separate the new block from the existing text.
            writer = new BufferedWriter(new FileWriter(path, appendToFile));
            if (appendToFile) {
                writer.newLine();
                writer.newLine();
            }
            switch (fileType) {
            case TYPE_TXT :
                writeTXT(presentationAdapter, writer);
                break;
            case TYPE_CSV :
                writeCSV(presentationAdapter, writer);
                break;
            case TYPE_SYLK :
            case TYPE_DIF :
                // not implemented
            default :
            }
            // Closing flushes the buffered text; the writers catch their own write failures and
            // only print them.
            writer.close();
        } catch (FileNotFoundException f) {
            // Raised by FileWriter when the path names a folder or cannot be opened for writing; a
            // message is shown and export returns false.
            JOptionPane.showMessageDialog(null, fileNotFoundError, outputError,
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (IOException i) {
            JOptionPane.showMessageDialog(null, ioException, outputError,
                                          JOptionPane.ERROR_MESSAGE);
        } catch (Exception x) {
            JOptionPane.showMessageDialog(null, x.toString(), outputError,
                                          JOptionPane.ERROR_MESSAGE);
        }
        traceFunc.exitFunction(true);
        return true;
    }

    /**
     * Reads the typed name by reflection through a no-argument getFileName method declared on the
     * chooser's UI class itself; getDeclaredMethod does not see inherited methods. Any reflection
     * failure is swallowed and leads to a null return.
     */
    private File findOutputFile() {
        Function traceFunc = unit.entry(entryOf.Public, "findOutputFile");
        File file = null;
        if (file == null) {
            FileChooserUI fcui = fc.getUI();
            try {
                Method getFileName =
                        fcui.getClass().getDeclaredMethod("getFileName", (Class[]) null);
                if (getFileName != null) {
                    Object o = getFileName.invoke(fcui, (Object[]) null);
                    if (o instanceof String) {
                        String name = (String) o;
                        if (name.length() > 0) {
                            String actual = name;
                            // A second character of ':' marks a drive-letter path, which is used
                            // as is. Any other name is joined to the current directory, so name
                            // out in directory D becomes D, the separator, then out, and D becomes
                            // lastDirectory.
                            if (name.length() < 2 || name.charAt(1) != ':') {
                                // no drive letter, so resolve against the current directory
                                File cdLook = fc.getCurrentDirectory();
                                actual = cdLook.getAbsolutePath() + File.separator +
                                        name;
                                lastDirectory = cdLook.getAbsolutePath();
                            }
                            file = new File(actual);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (file == null) {
            traceFunc.exitFunction(null);
            return null;
        }
        // determine file type
        fileType = TYPE_TXT;
        String path = file.getAbsolutePath();
        FileFilter filter = fc.getFileFilter();
        // The suffix test ignores case and appends the upper-case extension only when it is
        // missing. With the CSV filter, report becomes report.CSV while data.csv is kept, and
        // fileType becomes TYPE_CSV; any other filter leaves TYPE_TXT.
        if (filter == txtFilter &&
                !path.substring(path.length() - 4).equalsIgnoreCase(".TXT")) {
            path += ".TXT";
        }
        if (filter == csvFilter) {
            fileType = TYPE_CSV;
            if (!path.substring(path.length() - 4).equalsIgnoreCase(".CSV")) {
                path += ".CSV";
            }
        }
        file = new File(path);
        // Reset before the prompt so an earlier append choice does not carry over.
        appendToFile = false;
        // check for existing file
        if (file.exists()) {
            // The dialog returns the chosen option string, or null when closed. Abort and null
            // both cancel, append sets the flag, and overwrite leaves it false so that FileWriter
            // truncates.
            String[] options = new String[] {overwriteFile, appendFile, abortFile};
            Object answer =
                    JOptionPane.showInputDialog(null, chooseOne, fileExists,
                                                JOptionPane.INFORMATION_MESSAGE, null,
                                                options, options[0]);
            if (answer == null) {
                // user hit escape or X window
                traceFunc.exitFunction(null);
                return null;
            }
            if (answer.toString().equals(options[2])) {
                traceFunc.exitFunction(null);
                return null;
            } else if (answer.toString().equals(options[1])) {
                appendToFile = true;
            }
        }
        traceFunc.exitFunction(file);
        return file;
    }

    /**
     * Names come from the print list in its current order, which matches the column order of the
     * data rows.
     */
    private String[] getColumnNames() {
        Function traceFunc = unit.entry(entryOf.Public, "getColumnNames");
        Object[] holders = shouldPrintModel.toArray();
        String[] columnNames = new String [holders.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = ((AttributeHolder) holders[i]).toString();
        }
        traceFunc.exitFunction(columnNames);
        return columnNames;
    }

    /**
     * Lays the data out as fixed-width columns separated by " | ". Each column is as wide as its
     * header or its longest String cell, and each cell is padded with spaces and cut to that
     * width.
     */
    private void writeTXT(PresentationAdapter adapter, BufferedWriter writer) {
        Function traceFunc = unit.entry(entryOf.Public, "writeTXT");
        Object[][] values = getTableData(adapter);
        if (values != null) {
            int rowCount = values.length;
            // With no rows, the column count comes from the print list, so a header line is still
            // written for an empty result.
            int columnCount = rowCount > 0 ? values[0].length : shouldPrintModel.getSize();
            int maxSize = 0;
            int[] colSize = new int [columnCount];
            String[] columnNames = getColumnNames();
            for (int i = 0; i < columnCount; i++) {
                if (traceFunc.isTracing(classOf.Detail)) {
                    traceFunc.print("columnName[" + Integer.toString(i) + "] = '" +
                                              columnNames[i] + "'");
                }
                columnNames[i] = NamedAttributeHelper.resolveText(columnNames[i]);
                if (traceFunc.isTracing(classOf.Detail)) {
                    traceFunc.print("*** = '" +
                                              columnNames[i] + "'");
                }
                // The header length seeds the width. For example, header Name (4 characters) with
                // cells abc and abcdef gives width 6, so Name is written followed by two spaces.
                colSize[i] = columnNames[i].length();
            }
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    // Only String cells are measured; in table mode, Attribute columns have
                    // already been formatted to strings.
                    if (values[i][j] != null && values[i][j] instanceof String &&
                            ((String) values[i][j]).length() > colSize[j]) {
                        colSize[j] = ((String) values[i][j]).length();
                        if (colSize[j] > maxSize) {
                            maxSize = colSize[j];
                        }
                    }
                }
            }
            // The pad string starts at 61 spaces and grows in 27-space steps while it is shorter
            // than maxSize, the widest cell measured above.
            String spaces =
                    new String("                                                             ");
            while (spaces.length() < maxSize) {
                spaces += ("                           ");
            }
            try {
                // write header row
                for (int i = 0; i < columnCount; i++) {
                    writer.write((columnNames[i] + spaces).substring(0, colSize[i]));
                    if (i < columnCount - 1) {
                        writer.write(" | ");
                    }
                }
                writer.newLine();
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        // Cells are joined to the pad by string concatenation, so non-String cells
                        // are written through their toString.
                        writer.write((values[i][j] + spaces).substring(0, colSize[j]));
                        if (j < columnCount - 1) {
                            writer.write(" | ");
                        }
                    }
                    writer.newLine();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        traceFunc.exit();
    }

    /**
     * Writes every header and cell in double quotes, with embedded quotes doubled, comma-separated
     * and one line per row; a cell He said "hi" becomes "He said ""hi""".
     */
    private void writeCSV(PresentationAdapter adapter, BufferedWriter writer) {
        Function traceFunc = unit.entry(entryOf.Public, "writeCSV");
        Object[][] values = getTableData(adapter);
        if (values != null) {
            String[] columnNames = getColumnNames();
            try {
                // write header row
                for (int i = 0; i < columnNames.length; i++) {
                    if (traceFunc.isTracing(classOf.Detail)) {
                        traceFunc.print("columnName[" + Integer.toString(i) + "] = '" +
                                                  columnNames[i] + "'");
                    }
                    // Header names are resolved again at write time, as in writeTXT.
                    columnNames[i] = NamedAttributeHelper.resolveText(columnNames[i]);
                    if (traceFunc.isTracing(classOf.Detail)) {
                        traceFunc.print("*** = '" +
                                                  columnNames[i] + "'");
                    }
                    // embedded quotes are doubled
                    writer.write("\"" + String.valueOf(columnNames[i]).replace("\"", "\"\"") + "\"");
                    if (i < columnNames.length - 1) {
                        writer.write(",");
                    } else {
                        writer.newLine();
                    }
                }
                // Each row uses its own length, which both data builders make equal to the
                // print-list size.
                for (int i = 0; i < values.length; i++) {
                    for (int j = 0; j < values[i].length; j++) {
                        writer.write("\"" + String.valueOf(values[i][j]).replace("\"", "\"\"") + "\"");
                        if (j < values[i].length - 1) {
                            writer.write(",");
                        } else {
                            writer.newLine();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        traceFunc.exit();
    }

    /**
     * Dispatches on normalMode, which the last populate set, so export reads rows the same way the
     * columns were built. A null result makes both writers write nothing.
     */
    private Object[][] getTableData(PresentationAdapter adapter) {
        Function traceFunc = unit.entry(entryOf.Public, "getTableData");
        Object[][] result = null;
        if (traceFunc.isTracing(classOf.Detail)) {
            traceFunc.print("normalMode = " + Boolean.toString(normalMode));
        }
        if (normalMode) {
            // have to process via the current data as a table
            result = getTableDataFromTable(adapter);
        } else {
            // have to process via the underlying screen representation of the data
            result = getTableDataFromScreen(adapter);
        }
        traceFunc.exitFunction(result);
        return result;
    }

    /**
     * Collects rows for the printed columns from one page or from every page, sorts them by the
     * saved sort column, then formats Attribute cells to text. Any exception is printed and yields
     * null, so nothing is written.
     */
    private Object[][] getTableDataFromTable(PresentationAdapter adapter) {
        Function traceFunc = unit.entry(entryOf.Public, "getTableDataFromTable");
        SortFilter sortFilter = null;
        MutablePBased state = adapter.getState();
        if (state instanceof PBasedModel) {
            // The sort filter sits under -4050, then -4059E, then SORTFILTER in the adapter's
            // state; a missing or mistyped level leaves sortFilter null and the rows unsorted.
            Object tableState = ((PBasedModel) state).getProperty("-4050");
            if (tableState instanceof PropertySet) {
                Object sortState = ((PropertySet) tableState).getProperty("-4059E");
                if (sortState instanceof PropertySet) {
                    Object sf = ((PropertySet) sortState).getProperty("SORTFILTER");
                    if (sf instanceof SortFilter) {
                        sortFilter = (SortFilter) sf;
                    }
                }
            }
        }
        if (sortFilter != null) {
            if (traceFunc.isTracing(classOf.Detail)) {
                traceFunc.print("sort filter found");
            }
        } else {
            if (traceFunc.isTracing(classOf.Detail)) {
                traceFunc.print("no sort requested");
            }
        }
        try {
            // Holders are copied in print-list order, so output column j is attributeHolders[j].
            Object[] objHolder = shouldPrintModel.toArray();
            attrs = new PBased[objHolder.length];
            AttributeHolder[] attributeHolders = new AttributeHolder[objHolder.length];
            for (int i = 0; i < objHolder.length; i++) {
                attributeHolders[i] = (AttributeHolder) objHolder[i];
                attrs[i] = attributeHolders[i].attribute;
            }
            int numCols = attrs.length;
            Vector allRows = new Vector();
            PBasedRequest request = adapter.getContext().getModelRequest();
            int currentPage = request.getCurrentPage();
            int numberOfPages = request.getTotalPages();
            if (traceFunc.isTracing(classOf.Detail)) {
                traceFunc.print("currentPage = " + Integer.toString(currentPage));
                traceFunc.print("numberOfPages = " + Integer.toString(numberOfPages));
                traceFunc.print("showAllRows = " + Boolean.toString(showAllRows));
            }
            // All pages are fetched only when all rows were asked for and the request reports a
            // current page other than 0; otherwise only the current result is used.
            if (currentPage != 0 && showAllRows) {
                // get all pages until no more data returned
                int rowsThisPage = 1;
                // Pages are fetched from 1 upward until one has no rows or no table result.
                // Example: with pages of 50, 50 and 20 rows and an empty page 4, pages 1 to 4 are
                // requested and 120 rows are collected.
                int pageNumber = 1;
                while (rowsThisPage > 0) {
                    if (traceFunc.isTracing(classOf.Detail)) {
                        traceFunc.print("requesting page " + Integer.toString(pageNumber));
                    }
                    // restoreModel reloads the request at the cursor page, after which getResult
                    // holds that page's table.
                    request.setCursorToPage(pageNumber);
                    adapter.getContext().restoreModel(request, 0);
                    Object result = request.getResult();
                    if (traceFunc.isTracing(classOf.Detail)) {
                        if (result != null) {
                            traceFunc.print("result is a " + result.getClass().getName());
                        } else {
                            traceFunc.print("result was null?");
                        }
                    }
                    if (result instanceof PBasedTable) {
                        PBasedTable nt = (PBasedTable) result;
                        rowsThisPage = nt.getRowCount();
                        if (traceFunc.isTracing(classOf.Detail)) {
                            traceFunc.print("rowsThisPage = " + Integer.toString(rowsThisPage));
                        }
                        if (rowsThisPage > 0) {
                            Vector pageRows = getDataFromTable(nt, attributeHolders);
                            for (int j = 0; j < pageRows.size(); j++) {
                                allRows.addElement(pageRows.elementAt(j));
                            }
                        }
                    } else {
                        rowsThisPage = 0;
                    }
                    pageNumber++;
                } // while there are still more rows
                // change back to the original page
                request.setCursorToPage(currentPage);
                adapter.getContext().restoreModel(request, 0);
            } else {
                // only asked for 1 page or adapter data is not paged
                if (traceFunc.isTracing(classOf.Detail)) {
                    traceFunc.print("only trying for 1 page of data");
                }
                Object result = request.getResult();
                if (traceFunc.isTracing(classOf.Detail)) {
                    if (result != null) {
                        traceFunc.print("result is a " + result.getClass().getName());
                    } else {
                        traceFunc.print("result was null?");
                    }
                }
                if (result instanceof PBasedTable) {
                    allRows = getDataFromTable((PBasedTable) result, attributeHolders);
                }
            }
            if (traceFunc.isTracing(classOf.Detail)) {
                traceFunc.print("number of rows:  " + Integer.toString(allRows.size()));
            }
            // Null cells become empty strings, so neither compare nor the writers meet a null cell
            // from this matrix.
            Object[][] result = new Object [allRows.size()][numCols];
            for (int i = 0; i < allRows.size(); i++) {
                Object[] rowResult = (Object[]) allRows.elementAt(i);
                for (int j = 0; j < numCols; j++) {
                    Object value = rowResult[j];
                    if (value != null) {
                        result[i][j] = value;
                    } else {
                        result[i][j] = "";
                    }
                }
            }
            // Sequence 0 means no sort; 1 sorts ascending and any other non-zero value sorts
            // descending. The filter's id is matched to a printed column's id, ignoring case; if
            // the sort column is not printed, sortAttribute stays null and no sort is done.
            if (sortFilter != null && sortFilter.getSequence() != 0) {
                // find out which column to sort on
                String nameToMatch = sortFilter.getId().toString();
                if (traceFunc.isTracing(classOf.Detail)) {
                    traceFunc.print("nameToMatch = '" + nameToMatch + "'");
                }
                sortAttribute = null;
                for (int i = 0; i < attributeHolders.length && sortAttribute == null; i++) {
                    if (traceFunc.isTracing(classOf.Detail)) {
                        traceFunc.print("    '" + attributeHolders[i].id + "'");
                    }
                    if (attributeHolders[i].id.equalsIgnoreCase(nameToMatch)) {
                        sortAttribute = attributeHolders[i];
                        sortAttribute.currentPosition = i;
                        if (sortFilter.getSequence() == 1) {
                            sortAttribute.ascending = true;
                        } else {
                            sortAttribute.ascending = false;
                        }
                    }
                }
                if (sortAttribute != null) {
                    // we have something to sort on
                    if (traceFunc.isTracing(classOf.Detail)) {
                        traceFunc.print("sorting ...");
                    }
                    // Sorting happens before the formatting pass below, so rows are ordered by raw
                    // cell values rather than by their display text.
                    Arrays.sort(result, this);
                }
            }
            for (int i = 0; i < result.length; i++) {
                for (int j = 0; j < result[i].length; j++) {
                    // Each Attribute column's cell is replaced by its formatted text, built with
                    // property -1021A set to -1027; columns whose attribute is not an Attribute
                    // keep their raw values.
                    if (attrs[j] instanceof Attribute && result[i][j] != null) {
                        PropertySet ps = new PropertySet();
                        ps.putProperty("-1021A", "-1027");
                        String fstr = ((Attribute) attrs[j]).format(result[i][j], false, ps);
                        if (traceFunc.isTracing(classOf.Detail)) {
                            traceFunc.print(result[i][j] + " <--> " + fstr);
                        }
                        result[i][j] = fstr;
                    }
                }
            }
            traceFunc.exitFunction(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            traceFunc.exitFunction(null);
            return null;
        }
    }

    /**
     * Copies every row of the Swing table's model for the printed columns, reading each cell
     * through the holder's model index; a null cell becomes an empty string. Rows here are neither
     * paged, sorted nor formatted, and an adapter that is not a TableAdapter gives null.
     */
    private Object[][] getTableDataFromScreen(PresentationAdapter adapter) {
        Function traceFunc = unit.entry(entryOf.Public, "getTableDataFromScreen");
        Object[][] result = null;
        if (traceFunc.isTracing(classOf.Detail)) {
            traceFunc.print("presentationAdapter is a " + adapter.getClass().getName());
        }
        if (adapter instanceof TableAdapter) {
            TableModel tm = ((TableAdapter) adapter).getTableComponent().getModel();
            int rowCount = tm.getRowCount();
            int columnCount = tm.getColumnCount();
            Object[] objHolder = shouldPrintModel.toArray();
            PBased[] columnAttrs = new PBased[objHolder.length];
            AttributeHolder[] attributeHolders = new AttributeHolder[objHolder.length];
            for (int i = 0; i < objHolder.length; i++) {
                attributeHolders[i] = (AttributeHolder) objHolder[i];
                columnAttrs[i] = attributeHolders[i].attribute;
            }
            int numCols = columnAttrs.length;
            result = new Object [rowCount][numCols];
            for (int i = 0; i < rowCount; i++) { // row
                for (int j = 0; j < numCols; j++) { // columns
                    Object value = tm.getValueAt(i, attributeHolders[j].originalPosition);
                    if (value != null) {
                        result[i][j] = value;
                    } else {
                        result[i][j] = "";
                    }
                }
            }
        }
        traceFunc.exitFunction(result);
        return result;
    }

    /**
     * Orders two rows by the cell at sortAttribute.currentPosition using the values' own
     * compareTo, then negates the result for descending order. Rows that are not arrays, or cells
     * that are not Comparable, compare as equal, and negation leaves that 0 unchanged.
     */
    public int compare(Object obj1, Object obj2) {
        Function traceFunc = unit.entry(entryOf.Public, "compare");
        int result = 0;
        if (obj1 instanceof Object[] && obj2 instanceof Object[]) {
            Object[] row1 = (Object[]) obj1;
            Object[] row2 = (Object[]) obj2;
            Object value1 = row1[sortAttribute.currentPosition];
            Object value2 = row2[sortAttribute.currentPosition];
            if (value1 instanceof Comparable && value2 instanceof Comparable) {
                result = ((Comparable) value1).compareTo(value2);
            } else {
                if (traceFunc.isTracing(classOf.Detail)) {
                    traceFunc.print("value1 is a " + value1.getClass().getName());
                    traceFunc.print("value2 is a " + value2.getClass().getName());
                }
            }
        } else {
            if (traceFunc.isTracing(classOf.Detail)) {
                traceFunc.print("obj1 is a " + obj1.getClass().getName());
                traceFunc.print("obj2 is a " + obj2.getClass().getName());
                traceFunc.print("cannot compare");
            }
        }
        if (!sortAttribute.ascending) {
            result = 0 - result;
        }
        traceFunc.exitFunction(result);
        return result;
    }

    public boolean equals(Object obj) {
        return false;
    }

    /**
     * Builds one Object array per row, taking column j from source column
     * attributeHolders[j].originalPosition, so each array follows print-list order.
     */
    private Vector getDataFromTable(PBasedTable table, AttributeHolder[] attributeHolders) {
        Function traceFunc = unit.entry(entryOf.Public, "getDataFromTable");
        if (traceFunc.isTracing(classOf.Detail)) {
            traceFunc.print("filtered = " + Boolean.toString(filtered));
            traceFunc.print("showAllRows = " + Boolean.toString(showAllRows));
        }
        // When a filter exists and only visible rows are wanted, the passed table is replaced by
        // the adapter's current model run through FilterSequencer with filterPackage. If filtering
        // fails or does not return a table, the passed table is used.
        if (filtered && !showAllRows) {
            // need to filter to show only those rows matching the filter
            PBasedModel currentModel = presentationAdapter.getModel();
            try {
                PBasedModel filteredModel =
                        FilterSequencer.filter(currentModel, filterPackage);
                if (filteredModel instanceof PBasedTable) {
                    table = (PBasedTable) filteredModel;
                }
            } catch (Exception e) {
                traceFunc.print(e.toString());
            }
        }
        Vector result = new Vector();
        int rowCount = table.getRowCount();
        int columnCount = attributeHolders.length;
        if (traceFunc.isTracing(classOf.Detail)) {
            traceFunc.print("rowCount = " + Integer.toString(rowCount));
            traceFunc.print("columnCount = " + Integer.toString(columnCount));
        }
        for (int i = 0; i < rowCount; i++) {
            Object[] rowResult = new Object [columnCount];
            for (int j = 0; j < columnCount; j++) {
                rowResult[j] = table.getCell(i, attributeHolders[j].originalPosition);
            }
            result.addElement(rowResult);
        }
        traceFunc.exitFunction(result);
        return result;
    }

}
