package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

import javax.swing.table.AbstractTableModel;

/**
 * The Swing TableModel of a JTable showing a PBasedTable: a row of the
 * table is a row of the model, a column descriptor (a PBased, its id in
 * "-1020", its caption in "-16009" and its display name in "-1022") a
 * column. The rows can be sorted by a column; a change of the rows or
 * columns of the table is told to the JTable on the event dispatch thread.
 */
public class TableModelAdapter extends AbstractTableModel
    implements PBasedTable.Listener
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("TableModelAdapter", "candle.fw.pres.adapters",
                                "1.1");

    /** Sort orders, as PBasedTable.sort takes them */
    public static final int ASCENDING = 1;
    public static final int DESCENDING = 2;

    private PBasedTable table;
    private PBasedTable unfilteredTable;
    private boolean editable = false;
    private int sortColumn = -1;
    private int sortOrder = ASCENDING;
    private boolean structureChanged = false;

    private CoalescedRefresh refresher = new CoalescedRefresh()
    {
        protected void refresh()
        {
            boolean structure;
            synchronized (TableModelAdapter.this)
            {
                structure = structureChanged;
                structureChanged = false;
            }
            if (structure)
            {
                fireTableStructureChanged();
            }
            else
            {
                fireTableDataChanged();
            }
        }
    };

    public TableModelAdapter()
    {
    }

    public TableModelAdapter(PBasedTable aTable)
    {
        setTable(aTable, null);
    }

    /**
     * Shows the table; unfiltered is the table it was filtered from (null
     * when the table is shown unfiltered)
     */
    public void setTable(PBasedTable aTable, PBasedTable unfiltered)
    {
        Function function = unit.entry(entryOf.Public,
                                       "setTable(PBasedTable,PBasedTable)");

        if (table != null)
        {
            table.removePBasedTableListener(this);
        }

        table = aTable;
        unfilteredTable = unfiltered;
        sortColumn = -1;

        if (table != null)
        {
            table.addPBasedTableListener(this);
        }

        if (function.isTracing(classOf.Detail))
        {
            function.print("Table set with " + getRowCount() + " rows, "
                           + getColumnCount() + " columns");
        }

        fireTableStructureChanged();
        function.exit();
    }

    public PBasedTable getTable()
    {
        return table;
    }

    public PBasedTable getUnfilteredTable()
    {
        return unfilteredTable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public int getRowCount()
    {
        return table == null ? 0 : table.getRowCount();
    }

    public int getColumnCount()
    {
        return (table == null || table.getColumns() == null) ? 0 : table.getColumnCount();
    }

    public Object getValueAt(int row, int column)
    {
        return table.getCell(row, column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        table.setCell(row, column, value);
        fireTableCellUpdated(row, column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return editable;
    }

    public Sequence getRow(int row)
    {
        return getRow(row, false);
    }

    /**
     * The row of the table shown or, with unfiltered set, of the table it
     * was filtered from (when there is one)
     */
    public Sequence getRow(int row, boolean unfiltered)
    {
        PBasedTable t = (unfiltered && unfilteredTable != null) ? unfilteredTable : table;
        return t.getRow(row);
    }

    /**
     * The column descriptors, as a list
     */
    public PBasedList getColumns()
    {
        Sequence columns = table == null ? null : table.getColumns();

        if (columns == null || columns instanceof PBasedList)
        {
            return (PBasedList)columns;
        }

        PBasedList list = new PBasedList();

        for (Enumeration e = columns.elements(); e.hasMoreElements();)
        {
            list.add(e.nextElement());
        }

        return list;
    }

    public Object getColumn(int column)
    {
        return table.getColumn(column);
    }

    /**
     * The id ("-1020") of the column's descriptor, or the descriptor itself
     * when it is not a PBased
     */
    public Object getColumnId(int column)
    {
        return columnProperty(column, "-1020");
    }

    /**
     * The caption ("-16009") of the column, else its display name ("-1022")
     */
    public String getColumnName(int column)
    {
        Object descriptor = table.getColumn(column);
        Object caption = descriptor instanceof PBased ? ((PBased)descriptor).getProperty("-16009") : null;
        Object name = caption != null ? caption : columnProperty(column, "-1022");
        return name == null ? "" : name.toString();
    }

    private Object columnProperty(int column, String property)
    {
        Object descriptor = table.getColumn(column);

        if (descriptor instanceof PBased)
        {
            Object value = ((PBased)descriptor).getProperty(property);
            return value != null ? value : ((PBased)descriptor).getProperty("-1020");
        }

        return descriptor;
    }

    public Class getColumnClass(int column)
    {
        try
        {
            Object id = getColumnId(column);
            Class type = id instanceof String ? table.getType((String)id) : null;
            if (type != null)
            {
                return type;
            }
        }
        catch (Exception e)
        {
            // a column without type shows its values as objects
        }

        return Object.class;
    }

    /**
     * The index of the column whose caption (or id) is the name, or
     * -1 when there is none
     */
    public int getColumnIndexUsingName(String name)
    {
        for (int i = 0; i < getColumnCount(); i++)
        {
            if (name.equals(getColumnName(i)) || name.equals(getColumnId(i)))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Sorts the rows of the table by the column, in the order given
     * (ASCENDING or DESCENDING)
     */
    public void sort(int column, int order)
    {
        Function function = unit.entry(entryOf.Public, "sort(int,int)");

        if (table != null && column >= 0 && column < getColumnCount())
        {
            sortColumn = column;
            sortOrder = order;
            table.sort(getColumnId(column), order);
            fireTableDataChanged();
        }

        function.exit();
    }

    /**
     * Sorts by the column: ascending first, the other way round when the
     * rows are sorted by that column already
     */
    public void toggleSort(int column)
    {
        sort(column, (column == sortColumn && sortOrder == ASCENDING) ? DESCENDING : ASCENDING);
    }

    public int getSortColumn()
    {
        return sortColumn;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    private void rowsChanged()
    {
        refresher.request();
    }

    private void columnsChanged()
    {
        synchronized (this)
        {
            structureChanged = true;
        }
        refresher.request();
    }

    public void elementAdded(PBasedEvent event)
    {
        rowsChanged();
    }

    public void elementsAdded(PBasedEvent event)
    {
        rowsChanged();
    }

    public void elementRemoved(PBasedEvent event)
    {
        rowsChanged();
    }

    public void elementsRemoved(PBasedEvent event)
    {
        rowsChanged();
    }

    public void elementReplaced(PBasedEvent event)
    {
        rowsChanged();
    }

    public void elementsReplaced(PBasedEvent event)
    {
        rowsChanged();
    }

    public void cellReplaced(PBasedEvent event)
    {
        rowsChanged();
    }

    public void columnAdded(PBasedEvent event)
    {
        columnsChanged();
    }

    public void columnRemoved(PBasedEvent event)
    {
        columnsChanged();
    }
}
