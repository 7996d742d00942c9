package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;

/**
 * Edits the Impact cell of an event console row: opens the event's impact
 * tree in the cell (the row grows to show it) and closes it when editing
 * stops. The value is the impact tree, unchanged.
 */
public class EventConsoleImpactCellEditor extends AbstractCellEditor implements TableCellEditor
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("EventConsoleImpactCellEditor", "candle.fw.pres.adapters", "1.1");

    private transient EventConsoleAdapter adapter;
    private transient Object value = null;
    private transient JTable table = null;
    private int row = -1;

    public EventConsoleImpactCellEditor(EventConsoleAdapter adapter)
    {
        this.adapter = adapter;
    }

    public Component getTableCellEditorComponent(JTable aTable, Object aValue, boolean isSelected,
                                                 int aRow, int column)
    {
        Function function = unit.entry(entryOf.Public, "getTableCellEditorComponent(JTable,Object,boolean,int,int)");
        restoreRowHeight();
        table = aTable;
        value = aValue;
        row = aRow;
        JTree tree = new JTree();
        if (aValue instanceof EventConsoleImpactTreeModel)
        {
            tree.setModel((EventConsoleImpactTreeModel)aValue);
            for (int i = 0; i < tree.getRowCount(); i++)
            {
                tree.expandRow(i);
            }
        }
        tree.setFont(aTable.getFont());
        int height = tree.getPreferredSize().height;
        if (height > aTable.getRowHeight(aRow))
        {
            aTable.setRowHeight(aRow, height);
        }
        if (function.isTracing(classOf.Detail))
        {
            function.print("Impact tree of row " + aRow + " of console " + adapter.adapterID + " opened");
        }
        return (Component)function.exitFunction(tree);
    }

    public Object getCellEditorValue()
    {
        return value;
    }

    public boolean stopCellEditing()
    {
        restoreRowHeight();
        return super.stopCellEditing();
    }

    public void cancelCellEditing()
    {
        restoreRowHeight();
        super.cancelCellEditing();
    }

    /** Gives the edited row back the table's row height. */
    private void restoreRowHeight()
    {
        if (table != null && row >= 0 && row < table.getRowCount())
        {
            table.setRowHeight(row, table.getRowHeight());
        }
        row = -1;
    }
}
