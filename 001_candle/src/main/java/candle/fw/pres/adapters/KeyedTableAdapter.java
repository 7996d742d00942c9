package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.KeyedContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.util.HashSet;

/**
 * A table view of a KeyedContext, whose rows are told apart by their key
 * (KeyedContext.composeKey): the rows selected stay selected across the
 * updates of the model, found again by their keys.
 */
public class KeyedTableAdapter extends TableAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("KeyedTableAdapter", "candle.fw.pres.adapters", "1.1");

    /** The context of the view while it is a KeyedContext, else null */
    protected KeyedContext keyedContext = null;

    public KeyedTableAdapter()
    {
        super();
    }

    public void setContext(Context context)
    {
        super.setContext(context);
        keyedContext = context instanceof KeyedContext ? (KeyedContext)context : null;
    }

    /**
     * A keyed view gets a KeyedContext of its own
     */
    public Context makeContext(ContextGroup group, Adapter adapter)
    {
        return new KeyedContext(group, adapter);
    }

    public void updateComponentFromModel(PBasedModel aModel)
    {
        Function function = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)");

        HashSet selectedKeys = new HashSet();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
        {
            selectedKeys.add(keyOf(tableModel.getRow(rows[i])));
        }

        super.updateComponentFromModel(aModel);

        for (int row = 0; !selectedKeys.isEmpty() && row < tableModel.getRowCount(); row++)
        {
            if (selectedKeys.contains(keyOf(tableModel.getRow(row))))
            {
                table.addRowSelectionInterval(row, row);
            }
        }

        function.exit();
    }

    /**
     * The key of the row: as the keyed context composes it, else the row
     */
    protected Object keyOf(Sequence row)
    {
        return keyedContext != null ? keyedContext.composeKey(row) : row;
    }
}
