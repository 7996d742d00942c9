package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * The sorting model of one of the two tables of the historical configuration
 * panel: the locked table (the group names) and the data table show the same
 * rows side by side. Sorting on a column of either table reorders the rows of
 * both models alike, so a view row is the row of either model and both stay
 * in step. A click on a header sorts on its column, ascending, then
 * descending on the next click.
 */
public class HistConfigTableSorter extends AbstractTableModel implements TableModelListener
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("HistConfigTableSorter", "candle.fw.pres.dialogs", "1.1");

    private final DefaultTableModel model;
    private final DefaultTableModel otherModel;
    private final boolean locked;
    private HistConfigTableSorter otherSorter;
    private int sortColumn = -1;
    private int sequence = 0;

    public HistConfigTableSorter(DefaultTableModel model, DefaultTableModel otherModel)
    {
        this(model, otherModel, false);
    }

    /** @param locked true for the sorter of the locked (name) table */
    public HistConfigTableSorter(DefaultTableModel model, DefaultTableModel otherModel, boolean locked)
    {
        this.model = model;
        this.otherModel = otherModel;
        this.locked = locked;
        model.addTableModelListener(this);
    }

    public void setOtherSorter(HistConfigTableSorter otherSorter)
    {
        this.otherSorter = otherSorter;
    }

    public DefaultTableModel getTableModel()
    {
        return model;
    }

    /** Returns the model row of a view row: the rows are kept in view order. */
    public int modelIndex(int row)
    {
        return row;
    }

    /** Labels a column of the table with the name of its model column. */
    public void setColumnHeader(DefaultTableModel columnModel, TableColumn column, int index)
    {
        column.setModelIndex(index);
        column.setHeaderValue(columnModel.getColumnName(index));
    }

    /** Sorts on a column of the header's table when its header is clicked. */
    public void setTableHeader(final JTableHeader header)
    {
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int view = header.columnAtPoint(e.getPoint());
                if (view < 0)
                    return;
                int column = header.getColumnModel().getColumn(view).getModelIndex();
                sort(column, (column == sortColumn && sequence == 1) ? 2 : 1);
            }
        });
    }

    /**
     * Sorts the rows of both models by a column of this model.
     * @param sequence 1 ascending, 2 descending
     */
    public void sort(int column, int sequence)
    {
        Function function = unit.entry(entryOf.Public, "sort(int,int)");
        if (function.isTracing(classOf.Detail))
            function.print((locked ? "locked" : "data") + " table, column " + column + ", sequence " + sequence);
        final Vector rows = model.getDataVector();
        final Vector otherRows = otherModel.getDataVector();
        int count = rows.size();
        if (column < 0 || column >= model.getColumnCount() || otherRows.size() != count) {
            function.exit();
            return;
        }
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++)
            order[i] = Integer.valueOf(i);
        final int sign = (sequence == 2) ? -1 : 1;
        final Collator collator = Collator.getInstance();
        Arrays.sort(order, new Comparator() {
            public int compare(Object a, Object b) {
                Object x = ((Vector) rows.get(((Integer) a).intValue())).get(column);
                Object y = ((Vector) rows.get(((Integer) b).intValue())).get(column);
                return sign * compareValues(x, y, collator);
            }
        });
        reorder(rows, order);
        reorder(otherRows, order);
        this.sortColumn = column;
        this.sequence = sequence;
        if (otherSorter != null) {
            otherSorter.sortColumn = -1;
            otherSorter.fireTableDataChanged();
        }
        fireTableDataChanged();
        function.exit();
    }

    private static int compareValues(Object x, Object y, Collator collator)
    {
        if (x == null || y == null)
            return (x == null) ? ((y == null) ? 0 : -1) : 1;
        if (x instanceof Comparable && x.getClass() == y.getClass() && !(x instanceof String))
            return ((Comparable) x).compareTo(y);
        return collator.compare(x.toString(), y.toString());
    }

    private static void reorder(Vector rows, Integer[] order)
    {
        Object[] copy = rows.toArray();
        for (int i = 0; i < order.length; i++)
            rows.set(i, copy[order[i].intValue()]);
    }

    public void tableChanged(TableModelEvent e)
    {
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
    }

    public int getRowCount()
    {
        return model.getRowCount();
    }

    public int getColumnCount()
    {
        return model.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return model.isCellEditable(row, column);
    }

    public Object getValueAt(int row, int column)
    {
        return model.getValueAt(row, column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        model.setValueAt(value, row, column);
    }
}
