package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.algorithms.Sorting;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table that edits conditions (a situation's formula, a query's filter):
 * its columns are attributes, its cells the conditions on them
 * (ExpressionPredicate, typed in through the PredicateCellEditor). The
 * conditions of a row are joined by AND, the rows by OR. The subclass manages
 * the columns (their TableColumns are made by hand: the table does not make
 * them from the model); this class reads the conditions back as a logic array
 * (for a SituationFormula) or as an ExpressionDefinition, and keeps the valid
 * attributes the user may add.
 */
public class BasicEditTableAdapter extends TableAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("BasicEditTableAdapter", "candle.fw.pres.adapters", "1.1");

    /** The functions that compare the rows of one table among them: a formula using one keeps to one attribute group. */
    private static final String[] SINGLE_TABLE_FUNCTIONS = { "MIN", "MAX", "AVG", "SUM", "COUNT" };

    /** The attributes the user may add (as columns). */
    protected PBasedTable validAttributes = new PBasedTable();

    private boolean situation;
    private boolean historical;
    private final Vector attributeListeners = new Vector();
    private final PredicateCellEditor cellEditor = new PredicateCellEditor(this);
    private final JCheckBox choice = new JCheckBox();
    private final DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer()
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column)
        {
            if (value instanceof FilterState)
            {
                choice.setSelected(((FilterState)value).isSelected());
                choice.setEnabled(((FilterState)value).isEnabled());
                choice.setHorizontalAlignment(SwingConstants.CENTER);
                return choice;
            }
            return super.getTableCellRendererComponent(table, PredicateCellEditor.textOf(value), selected, focus, row, column);
        }
    };

    public BasicEditTableAdapter()
    {
        super();

        JTable table = getTableComponent();
        table.setAutoCreateColumnsFromModel(false);
        table.setCellSelectionEnabled(true);
        getTableModel().setEditable(true);

        // pressing on a cell selects the attribute of its column, and toggles a choice cell
        table.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                JTable view = getTableComponent();
                int row = view.rowAtPoint(e.getPoint());
                int column = view.columnAtPoint(e.getPoint());
                Object cell = (row < 0 || column < 0) ? null : view.getValueAt(row, column);
                if (cell instanceof FilterState)
                {
                    ((FilterState)cell).toggle();
                    getTableModel().fireTableCellUpdated(row, view.convertColumnIndexToModel(column));
                }
                fireAttributeSelected(column);
            }
        });

        // the Delete key empties the selected cells
        table.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_DELETE && !getTableComponent().isEditing())
                {
                    clearSelectedCells();
                }
            }
        });
    }

    /** A new table starts without the TableColumns of the former one: the subclass adds those of its columns. */
    public void setModel(PBasedModel model)
    {
        TableColumnModel columns = getTableComponent().getColumnModel();
        while (columns.getColumnCount() > 0)
        {
            columns.removeColumn(columns.getColumn(0));
        }
        super.setModel(model);
    }

    /** A new column edits and shows conditions (whatever the type of its attribute), and choice cells. */
    public void columnAdded(JTable aTable, int columnIndex, TableColumn column, Object descriptor)
    {
        column.setCellEditor(cellEditor);
        column.setCellRenderer(cellRenderer);
        super.columnAdded(aTable, columnIndex, column, descriptor);
    }

    /** A choice cell (FilterState) is toggled by a click, not edited. */
    public boolean isCellEditable(int row, int column)
    {
        return !(getTableComponent().getValueAt(row, column) instanceof FilterState) && super.isCellEditable(row, column);
    }

    /** The table holding the conditions. */
    public JTable getMainTable()
    {
        return getTableComponent();
    }

    public boolean isSituation()
    {
        return situation;
    }

    public void setIsSituation(boolean situation)
    {
        this.situation = situation;
    }

    /** Whether the table edits a query's filter; the subclass for queries says so. */
    public boolean isQuery()
    {
        return false;
    }

    /** Whether the table edits the filter of historical data collection. */
    public boolean isHistorical()
    {
        return historical;
    }

    public void setHistorical(boolean historical)
    {
        this.historical = historical;
    }

    /** Fits the columns to their contents and lays the table out again. */
    public void render()
    {
        resizeColumns(getTableComponent(), 0, -1, 0, -1);
        layout(false);
    }

    /** Lets the user select whole columns: a click on a column's header selects it. */
    public void enableColumnSelection()
    {
        final JTable table = getTableComponent();
        table.setColumnSelectionAllowed(true);
        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                int column = table.columnAtPoint(e.getPoint());
                if (column >= 0)
                {
                    setColumnSelection(column, true);
                    fireAttributeSelected(column);
                }
            }
        });
    }

    public void addAttributeSelectionListener(AttributeSelectionListener listener)
    {
        attributeListeners.addElement(listener);
    }

    public void removeAttributeSelectionListener(AttributeSelectionListener listener)
    {
        attributeListeners.removeElement(listener);
    }

    /** Tells the listeners the attribute of the column shown at the index. */
    protected void fireAttributeSelected(int column)
    {
        JTable table = getTableComponent();
        if (column < 0 || column >= table.getColumnCount())
        {
            return;
        }
        Object descriptor = getTableModel().getColumn(table.convertColumnIndexToModel(column));
        AttributeSelectionEvent event = new AttributeSelectionEvent(this, descriptor instanceof Attribute ? (Attribute)descriptor : null);
        Object[] listeners = attributeListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
        {
            ((AttributeSelectionListener)listeners[i]).attributeSelected(event);
        }
    }

    /** Selects (all rows of) the column shown at the index, or takes it out of the selection. */
    public void setColumnSelection(int column, boolean select)
    {
        JTable table = getTableComponent();
        if (column < 0 || column >= table.getColumnCount())
        {
            return;
        }
        if (select)
        {
            table.setColumnSelectionInterval(column, column);
            if (table.getRowCount() > 0)
            {
                table.setRowSelectionInterval(0, table.getRowCount() - 1);
            }
        }
        else
        {
            table.removeColumnSelectionInterval(column, column);
        }
    }

    /** The column where the user last pressed the mouse (where a new column goes); past the last one when none. */
    public int popUpAt()
    {
        int count = getTableComponent().getColumnCount();
        return (selectedColumn >= 0 && selectedColumn < count) ? selectedColumn : count;
    }

    /** Ends the editing of a cell, keeping what was typed. */
    public void stopCellEditing()
    {
        JTable table = getTableComponent();
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
    }

    /** Adds count empty rows to the table. */
    public void addRows(PBasedTable table, int count)
    {
        for (int i = 0; i < count; i++)
        {
            Array row = new Array();
            for (int c = 0; c < table.getColumnCount(); c++)
            {
                row.add("");
            }
            table.addRow(row);
        }
    }

    /** Takes out the column shown at the index, with its conditions. */
    public void deleteTableCol(int column)
    {
        Function function = unit.entry(entryOf.Public, "deleteTableCol(int)");

        stopCellEditing();
        TableColumnModel columns = getTableComponent().getColumnModel();
        TableColumn removed = columns.getColumn(column);
        int modelIndex = removed.getModelIndex();

        columns.removeColumn(removed);
        shiftModelIndices(null, modelIndex, -1);
        ((PBasedTable)getModel()).removeColumn(modelIndex);

        function.exit();
    }

    /** After a column was inserted in the model at the index (and shown there), the other columns from there move up one. */
    public void syncModelIndiciesUp(int columnIndex)
    {
        shiftModelIndices(getTableComponent().getColumnModel().getColumn(columnIndex), columnIndex, 1);
    }

    private void shiftModelIndices(TableColumn except, int from, int by)
    {
        for (Enumeration e = getTableComponent().getColumnModel().getColumns(); e.hasMoreElements();)
        {
            TableColumn column = (TableColumn)e.nextElement();
            if (column != except && column.getModelIndex() >= from)
            {
                column.setModelIndex(column.getModelIndex() + by);
            }
        }
    }

    /** Empties the selected cells. */
    protected void clearSelectedCells()
    {
        JTable table = getTableComponent();
        PBasedTable model = (PBasedTable)getModel();
        int[] rows = table.getSelectedRows();
        int[] columns = table.getSelectedColumns();

        for (int r = 0; model != null && r < rows.length; r++)
        {
            for (int c = 0; c < columns.length; c++)
            {
                int col = table.convertColumnIndexToModel(columns[c]);
                if (model.getCell(rows[r], col) instanceof ExpressionPredicate)
                {
                    getTableModel().setValueAt("", rows[r], col);
                    cellCleared(getTableModel(), model, rows[r], col);
                }
            }
        }
    }

    /** A cell was emptied by the user; the subclass marks its model changed. */
    protected void cellCleared(TableModelAdapter mod, PBasedTable table, int row, int col)
    {
    }

    // Reading the conditions ------------------------------------------------

    /** Whether a condition of the table uses the function (texts that are no condition are passed over). */
    public boolean hasFunction(String name)
    {
        try
        {
            Array rows = predicateRows(0, 0, -1, -1, false, false);
            for (int r = 0; r < rows.size(); r++)
            {
                Array row = (Array)rows.at(r);
                for (int c = 0; c < row.size(); c++)
                {
                    if (name.equals(((ExpressionPredicate)row.at(c)).function()))
                    {
                        return true;
                    }
                }
            }
        }
        catch (InvalidObjException e)
        {
            // not thrown when not strict
        }
        return false;
    }

    /** Whether a condition uses a function that keeps the formula to one attribute group. */
    public boolean hasSingleTableRestrictedFunction()
    {
        for (int i = 0; i < SINGLE_TABLE_FUNCTIONS.length; i++)
        {
            if (hasFunction(SINGLE_TABLE_FUNCTIONS[i]))
            {
                return true;
            }
        }
        return false;
    }

    /** The conditions as a logic array (see convertTableToLogicArray(int,int,int,int,boolean)), in the order shown. */
    public Array convertTableToLogicArray(int firstRow, int firstCol) throws InvalidObjException
    {
        return convertTableToLogicArray(firstRow, firstCol, -1, -1, true);
    }

    /**
     * The conditions from the first row and column to the last ones (-1: to
     * the end) as a logic array: a row (an Array of condition nodes, joined
     * by AND) for each table row with conditions; the rows are joined by OR.
     * The columns are read in the order shown (viewOrder) or in the model's.
     * @exception InvalidObjException for a filled cell that is no condition
     */
    public Array convertTableToLogicArray(int firstRow, int firstCol, int lastRow, int lastCol, boolean viewOrder)
        throws InvalidObjException
    {
        Array rows = predicateRows(firstRow, firstCol, lastRow, lastCol, viewOrder, true);
        Array logic = new Array();
        for (int r = 0; r < rows.size(); r++)
        {
            Array row = (Array)rows.at(r);
            Array nodes = new Array();
            for (int c = 0; c < row.size(); c++)
            {
                nodes.add(new ExpressionGraphNode(ExpressionGraphNode.CONDITION_NODE, (ExpressionPredicate)row.at(c)));
            }
            logic.add(nodes);
        }
        return logic;
    }

    /**
     * Puts the conditions (from the first row and column) in the definition:
     * an ExpressionList (AND) for each row with conditions, joined by OR.
     * @return whether there was any condition
     * @exception InvalidObjException for a filled cell that is no condition
     */
    public boolean buildExpressionDefinition(ExpressionDefinition definition, int firstRow, int firstCol, boolean viewOrder)
        throws InvalidObjException
    {
        Array rows = predicateRows(firstRow, firstCol, -1, -1, viewOrder, true);
        for (int r = 0; r < rows.size(); r++)
        {
            Array row = (Array)rows.at(r);
            ExpressionList list = new ExpressionList();
            for (int c = 0; c < row.size(); c++)
            {
                ExpressionPredicate predicate = (ExpressionPredicate)row.at(c);
                predicate.setConnector(c < row.size() - 1 ? "AND" : "");
                list.addPredicate(predicate);
            }
            definition.addExpression(list, "OR");
        }
        return !rows.isEmpty();
    }

    /**
     * The conditions of the range, row by row (rows without one left out): a
     * cell's condition named for its column's attribute, and the conditions
     * joined to it in the cell after it. A filled text cell is no condition:
     * when strict it is refused, else passed over.
     */
    private Array predicateRows(int firstRow, int firstCol, int lastRow, int lastCol, boolean viewOrder, boolean strict)
        throws InvalidObjException
    {
        Array rows = new Array();
        PBasedModel model = getModel();
        if (!(model instanceof PBasedTable))
        {
            return rows;
        }
        PBasedTable table = (PBasedTable)model;
        JTable view = getTableComponent();
        int columns = viewOrder ? view.getColumnCount() : table.getColumnCount();
        int endRow = lastRow < 0 ? table.getRowCount() - 1 : Math.min(lastRow, table.getRowCount() - 1);
        int endCol = lastCol < 0 ? columns - 1 : Math.min(lastCol, columns - 1);

        for (int r = Math.max(firstRow, 0); r <= endRow; r++)
        {
            Array row = new Array();
            for (int c = Math.max(firstCol, 0); c <= endCol; c++)
            {
                int col = viewOrder ? view.convertColumnIndexToModel(c) : c;
                Object cell = table.getCell(r, col);
                if (strict && cell instanceof String && ((String)cell).trim().length() > 0)
                {
                    throw new InvalidObjException(cell);
                }
                if (cell instanceof ExpressionPredicate && ((ExpressionPredicate)cell).value().trim().length() > 0)
                {
                    ExpressionPredicate predicate = (ExpressionPredicate)cell;
                    predicate.setAttribute(attributeId(table.getColumn(col)));
                    row.add(predicate);
                    for (int i = 0; i < predicate.complexPredList().size(); i++)
                    {
                        row.add(predicate.complexPredList().at(i));
                    }
                }
            }
            if (!row.isEmpty())
            {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The attribute id ("-1020", table.column) a column stands for. */
    static String attributeId(Object column)
    {
        return column instanceof PBased ? (String)((PBased)column).getProperty("-1020") : String.valueOf(column);
    }

    // Validation --------------------------------------------------------------

    /**
     * Checks that every filled cell holds a condition.
     * @exception InvalidObjException naming the first text that is not one
     */
    public void validate() throws InvalidObjException
    {
        predicateRows(0, 0, -1, -1, false, true);
    }

    /**
     * Tells the user (over the parent) of the columns without any condition.
     * @exception InvalidObjException naming the first such column
     */
    public void validateEmptyColumns(Container parent) throws InvalidObjException
    {
        PBasedModel model = getModel();
        if (!(model instanceof PBasedTable))
        {
            return;
        }
        PBasedTable table = (PBasedTable)model;
        for (int c = 0; c < table.getColumnCount(); c++)
        {
            boolean empty = true;
            for (int r = 0; empty && r < table.getRowCount(); r++)
            {
                empty = !(table.getCell(r, c) instanceof ExpressionPredicate);
            }
            if (empty)
            {
                String name = String.valueOf(((PBased)table.getColumn(c)).getProperty("-1022"));
                JOptionPane.showMessageDialog(parent, FixMessageFormat.format(KfwBundle.getBundle().getString("EDIT_TABLE_EMPTY_COLUMN"),
                    new String[] { name }), null, JOptionPane.WARNING_MESSAGE);
                throw new InvalidObjException(name);
            }
        }
    }

    /** Sorts the valid attributes by their names. */
    public void sortValidAttributes()
    {
        Array sorted = new Array();
        for (Enumeration e = validAttributes.columnElements(); e.hasMoreElements();)
        {
            sorted.add(e.nextElement());
        }
        Sorting.sort(sorted, new BinaryPredicate()
        {
            public boolean execute(Object first, Object second)
            {
                return String.valueOf(((PBased)first).getProperty("-1022")).compareTo(String.valueOf(((PBased)second).getProperty("-1022"))) < 0;
            }
        });
        validAttributes.setColumns(sorted);
    }
}
