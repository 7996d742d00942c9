package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.Link;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PropertySet;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.Context;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.WorkspaceLinkHelper;
import candle.fw.pres.dialogs.ExportToDiskPanelHandler;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanelDialog;
import candle.fw.pres.SeverityCell;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Threshold;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table view: shows the rows of a PBasedTable model in a JTable (through
 * a TableModelAdapter). A click on a column header sorts the rows by that
 * column (again: the other way round); the sort, the widths and the order
 * of the columns that the user set survive the updates of the model. The
 * first columns can be locked: they then stay in a table of their own at
 * the left (the row header of the scroll pane). The objects of the view are
 * its rows, as PBasedTable.Row.
 */
public class TableAdapter extends PresentationAdapter implements ChangeListener
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("TableAdapter", "candle.fw.pres.adapters", "1.1");

    /** Flavors of the data copied from a table: a cell, a row (PBasedArray) */
    public static final DataFlavor CELL_DATA = new DataFlavor(Object.class, "Table cell");
    public static final DataFlavor ROW_DATA = new DataFlavor(PBasedArray.class, "Table row");

    protected ToolTipTable table;
    protected TableModelAdapter tableModel;

    /** The cell last pressed with the mouse (view indices), -1 when none */
    protected int selectedRow = -1;
    protected int selectedColumn = -1;
    private JScrollPane scrollPane;
    private JPanel basePane;
    private JTable lockedTable = null;
    private boolean columnLockingSupported = true;

    /* the columns' widths and order as the user set them, by column id */
    private Hashtable columnWidths = new Hashtable();
    private Vector columnOrder = null;
    private boolean restoringLayout = false;
    private Object sortColumnId = null;

    private PropertyChangeListener widthListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent e)
        {
            if ("preferredWidth".equals(e.getPropertyName()) && !restoringLayout)
            {
                columnWidths.put(((TableColumn)e.getSource()).getIdentifier(), e.getNewValue());
            }
        }
    };

    public TableAdapter()
    {
        super();

        Function function = unit.entry(entryOf.Public, "TableAdapter()");

        tableModel = new TableModelAdapter();
        table = new ToolTipTable(tableModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrollPane = new JScrollPane(table);
        basePane = new JPanel(new BorderLayout());
        basePane.add(scrollPane, BorderLayout.CENTER);
        scrollPane.getViewport().addChangeListener(this);

        setAccessibilityInfoForScrollBar(scrollPane.getVerticalScrollBar());
        setAccessibilityInfoForScrollBar(scrollPane.getHorizontalScrollBar());

        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                tableHeader_mouseClicked(e);
            }
        });
        table.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                selectedRow = table.rowAtPoint(e.getPoint());
                selectedColumn = table.columnAtPoint(e.getPoint());
            }
        });
        setColumnOrderListener(table, new ColumnOrderListener());

        function.exit();
    }

    public Object getComponent()
    {
        return table;
    }

    public Object getLayoutComponent()
    {
        return basePane;
    }

    public JTable getTableComponent()
    {
        return table;
    }

    public JScrollPane getScrollPane()
    {
        return scrollPane;
    }

    public TableModelAdapter getTableModel()
    {
        return tableModel;
    }

    /**
     * Shows the table: the model (filtered by the view) in place of the
     * former one, with the sort and column layout that the user set
     */
    public void updateComponentFromModel(PBasedModel aModel)
    {
        Function function = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)");

        PBasedTable shown = aModel instanceof PBasedTable ? (PBasedTable)aModel : null;
        PBasedModel model = getModel();
        int locked = lockedTable == null ? 0 : lockedTable.getColumnCount();

        clearLockedTable();
        tableModel.setTable(shown, (model instanceof PBasedTable && model != shown) ? (PBasedTable)model : null);

        if (sortColumnId != null && shown != null && shown.getColumns() != null &&
            shown.locateColumn(sortColumnId) != null)
        {
            int order = tableModel.getSortOrder();
            tableModel.sort(((Integer)shown.locateColumn(sortColumnId).second).intValue(), order);
        }

        if (locked > 0)
        {
            lockColumns(locked);
        }

        if (function.isTracing(classOf.Detail))
        {
            function.print("TableAdapter " + adapterID + " shows " + tableModel.getRowCount() + " rows");
        }

        function.exit();
    }

    /**
     * A click of the first button on a column header sorts by the column
     */
    protected void tableHeader_mouseClicked(MouseEvent e)
    {
        Function function = unit.entry(entryOf.Public, "tableHeader_mouseClicked(MouseEvent)");

        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1)
        {
            JTable source = e.getComponent() == table.getTableHeader() ? table : lockedTable;
            int column = source == null ? -1 : source.getTableHeader().columnAtPoint(e.getPoint());

            if (column >= 0)
            {
                sortBy(source.convertColumnIndexToModel(column));
            }
        }

        function.exit();
    }

    /**
     * Sorts the rows by the model column: ascending, or the other way round
     * when the rows are sorted by it already
     */
    public void sortBy(int modelColumn)
    {
        tableModel.toggleSort(modelColumn);
        sortColumnId = tableModel.getColumnId(modelColumn);
        table.repaint();
        if (lockedTable != null)
        {
            lockedTable.repaint();
        }
    }

    /**
     * The cell at the row and view column may be edited when the table model
     * allows it
     */
    public boolean isCellEditable(int row, int column)
    {
        return tableModel.isCellEditable(row, table.convertColumnIndexToModel(column));
    }

    /**
     * True when the mouse event is on the row header: the locked columns or
     * the first column of the table (which shows the rows' link icons)
     */
    public boolean isRowHeaderClick(MouseEvent e)
    {
        if (lockedTable != null && e.getComponent() == lockedTable)
        {
            return true;
        }
        return e.getComponent() == table && table.columnAtPoint(e.getPoint()) == 0 &&
               table.rowAtPoint(e.getPoint()) >= 0;
    }

    /**
     * Prints the cell last pressed, the cursored object and the selection
     * to the trace
     */
    public void dumpCurrencies()
    {
        Function function = unit.entry(entryOf.Public, "dumpCurrencies()");
        if (function.isTracing(classOf.Detail))
        {
            function.print("TableAdapter " + adapterID + " pressed row " + selectedRow +
                           " column " + selectedColumn + ", cursored " + getCursoredObject() +
                           ", selected rows " + table.getSelectedRowCount());
        }
        function.exit();
    }

    public void setReorderingAllowed(boolean allowed)
    {
        table.getTableHeader().setReorderingAllowed(allowed);
    }

    // Rows as the objects of the view -----------------------------------

    public Object getObjectUnderMouse(int x, int y)
    {
        return rowObject(table.rowAtPoint(new java.awt.Point(x, y)));
    }

    public Object getSelectedObject()
    {
        return rowObject(table.getSelectedRow());
    }

    public Object[] getSelectedObjects()
    {
        int[] rows = table.getSelectedRows();
        Object[] objects = new Object[rows.length];

        for (int i = 0; i < rows.length; i++)
        {
            objects[i] = rowObject(rows[i]);
        }

        return objects.length == 0 ? null : objects;
    }

    private Object rowObject(int row)
    {
        if (row < 0 || row >= tableModel.getRowCount())
        {
            return null;
        }
        return new PBasedTable.Row(tableModel.getTable(), tableModel.getRow(row));
    }

    public void clearSelection()
    {
        table.clearSelection();
        super.clearSelection();
    }

    // Column layout ------------------------------------------------------

    /**
     * Remembers the width the user gives the column
     */
    public void setColumnSizeChangeListener(TableColumn column)
    {
        column.removePropertyChangeListener(widthListener);
        column.addPropertyChangeListener(widthListener);
    }

    /**
     * Sets up a column added to the table for the column descriptor: its
     * header (its caption, else its display name), its id and the width the
     * user gave it before
     */
    public void columnAdded(JTable aTable, int columnIndex, TableColumn column, Object descriptor)
    {
        Object id = descriptor instanceof PBased ? ((PBased)descriptor).getProperty("-1020") : descriptor;
        Object name = descriptor instanceof PBased ? ((PBased)descriptor).getProperty("-16009", ((PBased)descriptor).getProperty("-1022")) : null;

        column.setIdentifier(id);
        column.setHeaderValue(name != null ? name : id);
        setColumnSizeChangeListener(column);

        Integer width = id == null ? null : (Integer)columnWidths.get(id);
        if (width != null)
        {
            column.setPreferredWidth(width.intValue());
        }
    }

    public void setColumnOrderListener(JTable aTable, ColumnOrderListener listener)
    {
        aTable.getColumnModel().addColumnModelListener(listener);
    }

    /**
     * Gives the columns of the table (made again for a new model) their ids,
     * the widths the user set and the order the user set
     */
    private void restoreColumnLayout()
    {
        restoringLayout = true;

        try
        {
            TableColumnModel columns = table.getColumnModel();

            for (int i = 0; i < columns.getColumnCount(); i++)
            {
                TableColumn column = columns.getColumn(i);
                columnAdded(table, i, column, tableModel.getColumn(column.getModelIndex()));
            }

            for (int i = 0; columnOrder != null && i < columnOrder.size(); i++)
            {
                int from = indexOfColumn(columns, columnOrder.elementAt(i));
                int to = Math.min(i, columns.getColumnCount() - 1);

                if (from >= 0 && from != to)
                {
                    columns.moveColumn(from, to);
                }
            }
        }
        finally
        {
            restoringLayout = false;
        }
    }

    private static int indexOfColumn(TableColumnModel columns, Object id)
    {
        for (int i = 0; i < columns.getColumnCount(); i++)
        {
            if (id != null && id.equals(columns.getColumn(i).getIdentifier()))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fits the columns of the view's table (see resizeColumns(JTable,...))
     */
    public void resizeColumns(int firstColumn, int lastColumn, int firstRow, int lastRow)
    {
        resizeColumns(table, firstColumn, lastColumn, firstRow, lastRow);
    }

    /**
     * Sets the preferred width of each column in the range to fit its header
     * and its cells in the rows of the range (-1: up to the last one)
     */
    public void resizeColumns(JTable aTable, int firstColumn, int lastColumn,
                              int firstRow, int lastRow)
    {
        TableColumnModel columns = aTable.getColumnModel();
        int endColumn = lastColumn < 0 ? columns.getColumnCount() - 1 : lastColumn;
        int endRow = lastRow < 0 ? aTable.getRowCount() - 1 : lastRow;

        for (int c = Math.max(firstColumn, 0); c <= endColumn; c++)
        {
            TableColumn column = columns.getColumn(c);
            TableCellRenderer header = column.getHeaderRenderer() != null ?
                column.getHeaderRenderer() : aTable.getTableHeader().getDefaultRenderer();
            int width = header.getTableCellRendererComponent(aTable, column.getHeaderValue(),
                false, false, -1, c).getPreferredSize().width;

            for (int r = Math.max(firstRow, 0); r <= endRow; r++)
            {
                Component cell = aTable.prepareRenderer(aTable.getCellRenderer(r, c), r, c);
                width = Math.max(width, cell.getPreferredSize().width);
            }

            column.setPreferredWidth(width + aTable.getIntercellSpacing().width + 4);
        }
    }

    /**
     * The table (locked or not) holding the column of the id, and the
     * column
     * @exception IllegalArgumentException when neither table has the column
     */
    public Pair getSplitTableColumn(Object id)
    {
        JTable holder = (lockedTable != null && indexOfColumn(lockedTable.getColumnModel(), id) >= 0)
            ? lockedTable : table;
        TableColumnModel columns = holder.getColumnModel();
        return new Pair(holder, columns.getColumn(columns.getColumnIndex(id)));
    }

    /**
     * The viewport changed: a table narrower than the viewport is widened
     * to fill it (its last column takes the room), a wider one scrolls
     */
    public void stateChanged(ChangeEvent e)
    {
        int preferred = 0;
        TableColumnModel columns = table.getColumnModel();

        for (int i = 0; i < columns.getColumnCount(); i++)
        {
            preferred += columns.getColumn(i).getPreferredWidth();
        }

        int mode = preferred < scrollPane.getViewport().getExtentSize().width ?
            JTable.AUTO_RESIZE_LAST_COLUMN : JTable.AUTO_RESIZE_OFF;

        if (table.getAutoResizeMode() != mode)
        {
            table.setAutoResizeMode(mode);
        }
    }

    // Column locking -----------------------------------------------------

    public void setColumnLockingSupported(boolean supported)
    {
        columnLockingSupported = supported;
        if (!supported)
        {
            clearLockedTable();
        }
    }

    public boolean isColumnLockingSupported()
    {
        return columnLockingSupported;
    }

    /**
     * Locks the first columns shown: they move to a table of their own in
     * the row header of the scroll pane, sharing the model and selection
     */
    public void lockColumns(int count)
    {
        Function function = unit.entry(entryOf.Public, "lockColumns(int)");

        clearLockedTable();

        if (columnLockingSupported && count > 0 && count < table.getColumnCount())
        {
            lockedTable = new JTable(tableModel, new DefaultTableColumnModel(), table.getSelectionModel());
            lockedTable.getTableHeader().setReorderingAllowed(false);
            lockedTable.getTableHeader().addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    tableHeader_mouseClicked(e);
                }
            });

            TableColumnModel columns = table.getColumnModel();
            for (int i = 0; i < count; i++)
            {
                TableColumn column = columns.getColumn(0);
                columns.removeColumn(column);
                lockedTable.addColumn(column);
            }

            lockedTable.setPreferredScrollableViewportSize(lockedTable.getPreferredSize());
            scrollPane.setRowHeaderView(lockedTable);
            scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, lockedTable.getTableHeader());
        }

        function.exit();
    }

    public JTable getLockedTable()
    {
        return lockedTable;
    }

    /**
     * Unlocks the locked columns: they go back in front of the others
     */
    public void clearLockedTable()
    {
        if (lockedTable != null)
        {
            TableColumnModel locked = lockedTable.getColumnModel();
            TableColumnModel columns = table.getColumnModel();

            for (int i = locked.getColumnCount() - 1; i >= 0; i--)
            {
                TableColumn column = locked.getColumn(i);
                locked.removeColumn(column);
                columns.addColumn(column);
                columns.moveColumn(columns.getColumnCount() - 1, 0);
            }

            scrollPane.setRowHeaderView(null);
            scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, null);
            lockedTable = null;
        }
    }

    // Thresholds ---------------------------------------------------------

    /**
     * The most severe threshold of the cells in the range of the table (a
     * cell holding a Threshold or a SeverityCell of one), with, as second,
     * Boolean.TRUE when it has an alert image to show. When no cell has a
     * threshold, the first is a threshold of severity 0.
     */
    public static Pair getMostSevereState(JTable aTable, int firstColumn, int lastColumn,
                                          int firstRow, int lastRow)
    {
        Threshold worst = null;

        for (int r = firstRow; r <= lastRow; r++)
        {
            for (int c = firstColumn; c <= lastColumn; c++)
            {
                Object value = aTable.getValueAt(r, c);
                if (value instanceof SeverityCell)
                {
                    value = ((SeverityCell)value).getSeverityCell();
                }
                if (value instanceof Threshold &&
                    (worst == null ||
                     ((Threshold)value).severityLevel().intValue() > worst.severityLevel().intValue()))
                {
                    worst = (Threshold)value;
                }
            }
        }

        if (worst == null)
        {
            worst = new Threshold("", null, null, 0, null);
        }

        return new Pair(worst, Boolean.valueOf(worst.image() != null));
    }

    /** The action of the popup menu that exports the rows of the view to a file */
    public static final int EXPORT_TO_DISK = 9400;

    /** The action of the popup menu that defines a link from the row under the mouse */
    public static final int DEFINE_LINK = 9401;

    /**
     * Adds the actions of the view to its popup menu: the links of the row
     * under the mouse (it becomes the cursored object) with the one that
     * defines a new link, export, then those of every view and the object
     * actions of the row under the mouse (but in the event console, which
     * adds those of its events)
     */
    protected void buildPopup(MenuDefinition menu, ActionDispatcher dispatcher, AdapterInputEvent event)
    {
        MouseEvent e = (MouseEvent) event.getEvent();
        setCursoredObject(getObjectUnderMouse(e.getX(), e.getY()));
        MenuDefinition links = menu.addMenu("LINK_TO");
        buildLinksMenu(links, dispatcher);
        dispatcher.addAction(new ActionAdapter(this, DEFINE_LINK, new ResourceGroup("DEFINE_LINK")));
        dispatcher.getAction(DEFINE_LINK).setEnabled(getCursoredObject() instanceof PBased);
        links.addAction(DEFINE_LINK);
        dispatcher.addAction(new ActionAdapter(this, EXPORT_TO_DISK, new ResourceGroup("EXPORT_TO_DISK")));
        menu.addAction(EXPORT_TO_DISK);
        Object row = this instanceof EventConsoleAdapter ? null : rowObject(table.rowAtPoint(e.getPoint()));   // the console offers its events' own
        super.buildPopup(menu, dispatcher, event, row == null ? new Typed[0] : new Typed[] {(Typed) row});
    }

    public void actionPerformed(ActionAdapterEvent event)
    {
        if (event.getAction() == EXPORT_TO_DISK)
        {
            exportToDisk();
        }
        else if (event.getAction() == DEFINE_LINK)
        {
            defineLink();
        }
        else
        {
            super.actionPerformed(event);
        }
    }

    /**
     * Shows the export panel (ExportToDiskPanelHandler) for the rows of the
     * view and writes them to the file chosen when it is closed with OK
     */
    public void exportToDisk()
    {
        Function function = unit.entry(entryOf.Public, "exportToDisk()");
        Context context = getContext();
        CPanelDialog dialog = new CPanelDialog(WindowAdapter.getFrame(table), KfwBundle.getBundle().getString("EXPORT_TO_DISK_TITLE"),
                                               true, KfwBundle.getBundle(), "panels/ExportToDiskPanel.ser", null);
        if (dialog.getPanel() != null && context != null
            && ((ExportToDiskPanelHandler) dialog.getPanel().getClassHandler()).setModelRequest(context.getModelRequest(), this))
        {
            ExportToDiskPanelHandler handler = (ExportToDiskPanelHandler) dialog.getPanel().getClassHandler();
            dialog.setLocationRelativeTo(table);
            dialog.setVisible(true);
            if (dialog.isAccepted())
            {
                handler.export();
            }
        }
        function.exit();
    }

    /**
     * Whether the result of the view's model request holds the rows it shows,
     * which the export writes; those of a view that is not (the event console,
     * whose rows are pushed) are taken from the screen
     */
    public boolean isExportable()
    {
        return true;
    }

    /**
     * Defines a link of the workspace from the cursored row to the navigator
     * item the user chooses: the values of the row's columns that the item's
     * id holds become their symbols, so the link, followed from a row, goes
     * to the item of that row's values
     */
    public void defineLink()
    {
        Function function = unit.entry(entryOf.Public, "defineLink()");
        Workspace workspace = getWorkspace();
        Object row = getCursoredObject();
        PBasedTree tree = workspace == null ? null : (PBasedTree) workspace.getNavigator().getCurrentContext().getModel();
        Vector items = new Vector();
        for (Enumeration e = tree == null ? null : tree.nodes(); e != null && e.hasMoreElements();)
        {
            Object node = e.nextElement();
            if (node instanceof PBased && ((PBased) node).getProperty("-1020") != null)
            {
                items.addElement(new TableRowHeader(String.valueOf(((PBased) node).getProperty("-1022")), null,
                                                    String.valueOf(((PBased) node).getProperty("-1020")), true));
            }
        }
        TableRowHeader target = row instanceof PBased && !items.isEmpty()
            ? (TableRowHeader) JOptionPane.showInputDialog(table, KfwBundle.getBundle().getString("DEFINE_LINK_TEXT"),
                  KfwBundle.getBundle().getString("DEFINE_LINK_TITLE"), JOptionPane.QUESTION_MESSAGE, null,
                  items.toArray(), items.firstElement())
            : null;
        if (target != null)
        {
            String objectId = target.getToolTipText();
            PBasedTable model = (PBasedTable) getModel();
            for (int i = 0; i < model.getColumnCount(); i++)
            {
                Object name = ((PBased) model.getColumn(i)).getProperty("-1020");
                Object value = ((PBased) row).getProperty(String.valueOf(name));
                if (value instanceof String && ((String) value).length() > 1 && objectId.indexOf((String) value) >= 0)
                {
                    objectId = objectId.replace((String) value, "$" + name + "$");
                }
            }
            Link link = (Link) workspace.makeLink();
            link.removeProperty("SOURCE_CONTEXT");   // its context is the row it is followed from
            link.putProperty("-2078", target.getText());
            link.putProperty(WorkspaceLinkHelper.OBJECT_ID, objectId);
            workspace.addLink(link);
            if (function.isTracing(classOf.Detail))
            {
                function.print("link " + link.getId() + " to " + objectId);
            }
        }
        function.exit();
    }

    /** Registers the table view type for the views palette */
    public static void registerAdapterType()
    {
        Function function = unit.entry(entryOf.Public, "registerAdapterType()");

        PBasedModel model = new PBasedModel("TABLE", "candle.fw.pres.AdapterType", "TABLE");
        model.putProperty("-4000", "candle.fw.pres.adapters.TableAdapter");
        model.putProperty("-1021A", "kfw.TableAdapter");
        model.putProperty("-1010", "PBasedTable");
        model.putProperty("-4010", new String[] {"candle.fw.pres.dialogs.QueryPanel"});

        PropertySet nameValueSet = new PropertySet();
        nameValueSet.putProperty("-1020", "TABLE");
        nameValueSet.putProperty("-1028", "FW");
        model.putProperty("-1031", nameValueSet);

        PBasedModel defaultReq = new PBasedModel("candle.fw.pres.adapters.TableAdapter");
        defaultReq.putProperty("-1022", NamedAttributeHelper.resolveText("kfw:TABLE_TEXT"));
        defaultReq.putProperty("-1021A", "kfw.TableAdapter");
        defaultReq.putProperty("-1029", new PBasedModel());
        model.putProperty("-4060", defaultReq);

        try
        {
            AdapterTypeTable.addAdapterType((AdapterType) ObjectFactory.make(model));
        }
        catch (Exception e)
        {
            if (function.isTracing(classOf.Error))
            {
                function.print("EXCEPTION: TableAdapter could not be registered");
                function.print(e, false);
            }
        }
        function.exit();
    }

    public void cleanup()
    {
        Function function = unit.entry(entryOf.Public, "cleanup()");

        clearLockedTable();
        if (tableModel != null)
        {
            tableModel.setTable(null, null);
        }
        super.cleanup();

        function.exit();
    }

    /**
     * The JTable of the view: the adapter decides which cells are editable,
     * and a cell's fly-over is its text
     */
    public class ToolTipTable extends JTable
    {
        public ToolTipTable(TableModelAdapter model)
        {
            super(model);
        }

        public PresentationAdapter getAdapter()
        {
            return TableAdapter.this;
        }

        public boolean isCellEditable(int row, int column)
        {
            return TableAdapter.this.isCellEditable(row, column);
        }

        /**
         * The columns are made again (the table's columns changed): they get
         * the layout the user set, and the same number of first columns is
         * locked again
         */
        public void createDefaultColumnsFromModel()
        {
            super.createDefaultColumnsFromModel();
            if (table != null)
            {
                restoreColumnLayout();
            }
            if (lockedTable != null)
            {
                int count = lockedTable.getColumnCount();
                lockedTable = null;
                lockColumns(count);
            }
        }

        public String getToolTipText(MouseEvent e)
        {
            int row = rowAtPoint(e.getPoint());
            int column = columnAtPoint(e.getPoint());
            Object value = (row < 0 || column < 0) ? null : getValueAt(row, column);
            return value == null || value.toString().length() == 0 ? null : value.toString();
        }
    }

    /**
     * Remembers the order of the columns that the user set by moving them
     */
    public class ColumnOrderListener implements TableColumnModelListener
    {
        public void columnMoved(TableColumnModelEvent e)
        {
            if (!restoringLayout && e.getFromIndex() != e.getToIndex())
            {
                TableColumnModel columns = table.getColumnModel();
                columnOrder = new Vector();

                for (int i = 0; i < columns.getColumnCount(); i++)
                {
                    columnOrder.addElement(columns.getColumn(i).getIdentifier());
                }
            }
        }

        public void columnAdded(TableColumnModelEvent e)
        {
        }

        public void columnRemoved(TableColumnModelEvent e)
        {
        }

        public void columnMarginChanged(ChangeEvent e)
        {
        }

        public void columnSelectionChanged(ListSelectionEvent e)
        {
        }
    }

    /**
     * The header of a row shown as a button: its text, icon, fly-over and
     * whether it is enabled
     */
    public static class TableRowHeader
    {
        private String text;
        private Icon icon;
        private String toolTipText;
        private Boolean enabled;

        public TableRowHeader(String text, Icon icon, String toolTipText, boolean enabled)
        {
            this.text = text;
            this.icon = icon;
            this.toolTipText = toolTipText;
            this.enabled = Boolean.valueOf(enabled);
        }

        public String getText()
        {
            return text;
        }

        public Icon getIcon()
        {
            return icon;
        }

        public String getToolTipText()
        {
            return toolTipText;
        }

        public Boolean isEnabled()
        {
            return enabled;
        }

        public String toString()
        {
            return text == null ? "" : text;
        }
    }
}
