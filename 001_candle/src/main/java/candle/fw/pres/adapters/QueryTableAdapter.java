package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.Adapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Hashtable;

/**
 * The specification grid of a query: a PredicateTableAdapter in query mode.
 * Its columns are the attributes of the query; the first row holds a
 * FilterState per column (the column shows in the query's result, its
 * "-16003"), the rows below the filter conditions (a row's conditions are
 * joined by AND, the rows by OR). setModel takes the query definition:
 * its table row ("-1039") holds the formula ("-17007"), the visible
 * columns ("-16003", a column function written around the attribute, such
 * as "COUNT(TABLE.COLUMN)") and the tables ("-16002").
 */
public class QueryTableAdapter extends PredicateTableAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("QueryTableAdapter", "candle.fw.pres.adapters", "1.1");

    private PBasedModel query;
    private PBasedModel edit;
    private boolean editable = true;
    private boolean addingAttributes = false;
    /* the column functions of the visible columns, by attribute id */
    private Hashtable columnFunctions = new Hashtable();

    public static TableAdapter make()
    {
        return new QueryTableAdapter();
    }

    public QueryTableAdapter()
    {
        super();
        setIsSituation(false);
    }

    /** The grid edits queries. */
    @Override
    public boolean isQuery()
    {
        return true;
    }

    /**
     * Shows the query definition in the grid; editable tells whether the
     * user may change it (a new, empty query then asks for its attributes).
     */
    public void setModel(PBasedModel query, boolean editable)
    {
        Function work = unit.entry(entryOf.Public, "setModel(PBasedModel,boolean)");
        this.query = query;
        this.editable = editable;
        columnFunctions.clear();
        PBased row = (PBased) query.getProperty("-1039");
        edit = new PBasedModel();
        edit.putProperty("-1020", query.getProperty("-1020", ""));
        edit.putProperty("-1022", query.getProperty("-1022", ""));
        if (query.getProperty("-1032") != null) edit.putProperty("-1032", query.getProperty("-1032"));
        edit.putProperty("-1036", Boolean.valueOf(editable));
        Array visible = new Array();
        if (row != null)
        {
            edit.putProperty("-1039", row);
            Object formula = row.getProperty("-17007");
            if (formula instanceof Sequence && !((Sequence) formula).isEmpty())
            {
                edit.putProperty("-17013", ExpressionHelper.decomposeFormula((Sequence) formula, false));
            }//end if
            Object tables = row.getProperty("-16002");
            if (tables instanceof Sequence && !((Sequence) tables).isEmpty())
            {
                String table = String.valueOf(((Sequence) tables).at(0));
                edit.putProperty("-16002", table.substring(table.indexOf('.') + 1));
            }//end if
            Object cols = row.getProperty("-16003");
            for (int i = 0; cols instanceof Sequence && i < ((Sequence) cols).size(); i++)
            {
                visible.add(attributeOf(String.valueOf(((Sequence) cols).at(i))));
            }//end for
        }//end if
        super.setModel(edit);
        PBasedTable table = (PBasedTable) getModel();
        if (table != null)
        {
            //
            // The choice row first, then the visible columns not in a
            // condition, each after the visible column before it (the
            // query's order). A query without visible columns yet (a new
            // one) shows all its columns.
            //
            ensureChoiceRow(table);
            for (int i = 0, at = 0; i < visible.size(); i++)
            {
                String id = (String) visible.at(i);
                int col = columnOf(table, id);
                if (col < 0)
                {
                    Attribute attr = ExpressionHelper.getAttribute(id);
                    if (attr != null && addAttributeColumn(attr, at, true)) at++;
                }//end if
                else
                {
                    at = col + 1;
                }//end else
            }//end for
            for (int col = 0; col < table.getColumnCount(); col++)
            {
                String id = (String) ((PBased) table.getColumn(col)).getProperty("-1020");
                table.setCell(0, col, new FilterState(visible.isEmpty() || visible.contains(id)));
            }//end for
        }//end if
        if (work.isTracing(classOf.Detail))
        {
            work.print("Query shown: " + query.getProperty("-1022") + ", visible columns " + visible);
        }//end if
        work.exit();
    }

    // the attribute id of a visible column entry; a column function is kept aside
    private String attributeOf(String entry)
    {
        int open = entry.indexOf('(');
        if (open <= 0 || !entry.endsWith(")"))
        {
            return entry;
        }//end if
        String id = entry.substring(open + 1, entry.length() - 1).trim();
        columnFunctions.put(id, entry.substring(0, open).trim());
        return id;
    }

    private static int columnOf(PBasedTable table, String id)
    {
        for (int col = 0; col < table.getColumnCount(); col++)
        {
            if (id.equals(((PBased) table.getColumn(col)).getProperty("-1020"))) return col;
        }//end for
        return -1;
    }

    // makes the first row the choice row (a FilterState per column)
    private static void ensureChoiceRow(PBasedTable table)
    {
        if (table.getRowCount() > 0 && table.getColumnCount() > 0 && table.getCell(0, 0) instanceof FilterState)
        {
            return;
        }//end if
        Array choices = new Array();
        for (int col = 0; col < table.getColumnCount(); col++) choices.add(new FilterState(false));
        table.insertRow(0, choices);
    }

    /**
     * Builds the formula from the grid and puts it on the query definition
     * ("-17007", a PBasedArray; removed when the grid has no condition, in
     * which case the IllegalStateException of an empty formula follows).
     */
    @Override
    public void updateStateFromComponent()
    {
        try
        {
            super.updateStateFromComponent();
        }
        finally
        {
            Object formula = (edit == null) ? null : edit.getProperty("-17007");
            if (query != null && formula instanceof Array)
            {
                query.putProperty("-17007", new PBasedArray((Array) formula));
            }//end if
            else if (query != null)
            {
                query.removeProperty("-17007");
            }//end else
        }//end finally
    }

    /** A column added while attributes are being added shows in the result. */
    @Override
    public void columnAdded(PBasedEvent event)
    {
        super.columnAdded(event);
        PBasedTable table = (PBasedTable) getModel();
        Object at = event.getProperty("-15020");
        if (table != null && at instanceof Number && table.getRowCount() > 0)
        {
            table.setCell(0, ((Number) at).intValue(), new FilterState(addingAttributes));
        }//end if
    }

    /** Marks that the user is adding attributes (their columns show in the result). */
    public void addAttInProgress(boolean inProgress)
    {
        addingAttributes = inProgress;
    }

    /** Returns the visible column entry of the attribute: with its column function when it has one. */
    public String updateVisRowWithFunctions(String attributeId)
    {
        String function = (String) columnFunctions.get(attributeId);
        return (function == null) ? attributeId : function + "(" + attributeId + ")";
    }

    /**
     * Returns the filter of the grid as text, from the row and column given
     * (the choice row holds no conditions); attributes by id when internal,
     * else by caption.
     */
    public String buildExpressionString(boolean internal, int firstRow, int firstCol)
    {
        PBasedModel table = getModel();
        return (table instanceof PBasedTable)
            ? GridCellComposite.formulaText((PBasedTable) table, internal, firstRow, firstCol) : "";
    }

    /** Shows (or hides) the row selector of the grid. */
    public void setRowCursorFeature(boolean shown)
    {
        getTableComponent().setRowSelectionAllowed(shown);
    }

    /** Returns the outermost Adapter holding this grid (this one when none). */
    public Adapter getClientAdapter()
    {
        Adapter client = this;
        while (client.getParent() != null) client = client.getParent();
        return client;
    }

    /** A query the user may not change has no editable cells. */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return editable && super.isCellEditable(row, column);
    }

    @Override
    public void cleanup()
    {
        columnFunctions.clear();
        query = null;
        edit = null;
        super.cleanup();
    }
}
