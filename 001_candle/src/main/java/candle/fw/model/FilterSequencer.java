package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * Filters the rows of a table on the client by a filter expression, keeping
 * their order. The filter package holds the expression as "-4051" (an
 * ExpressionDefinition): its expressions are joined in turn by their
 * connectors (AND, OR), an expression's conditions likewise by theirs; an
 * expression without conditions does not count. A condition compares the
 * cell of its attribute ("#NAME" or "NAME", a column of the table) with its
 * value by its operator (EQ, NE, LT, LE, GT, GE): as numbers when both are
 * numbers, else as texts (EQ and NE ignoring case; a text value may be quoted).
 * A cell is compared by its text (a severity cell by its name).
 */
public final class FilterSequencer
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("FilterSequencer", "candle.fw.model", "1.1");

    private FilterSequencer()
    {
    }

    /**
     * Returns a copy of the table holding the rows that pass the filter of
     * the package, in their order; the model itself when it is no table or
     * the package has no filter.
     */
    public static PBasedModel filter(PBasedModel model, PBased filterPackage)
    {
        Function function = unit.entry(entryOf.Public, "filter(PBasedModel,PBased)");
        Object expression = filterPackage == null ? null : filterPackage.getProperty("-4051");
        if (!(model instanceof PBasedTable) || !(expression instanceof ExpressionDefinition))
        {
            return (PBasedModel)function.exitFunction(model);
        }
        PBasedTable table = (PBasedTable)model;
        PBasedTable result = new PBasedTable(table, false, false);
        for (int i = 0; i < table.getRowCount(); i++)
        {
            Sequence row = table.getRow(i);
            if (matches(table, row, (ExpressionDefinition)expression))
            {
                result.addRow(row);
            }
        }
        if (function.isTracing(classOf.Detail))
        {
            function.print(result.getRowCount() + " of " + table.getRowCount() + " rows pass the filter");
        }
        return (PBasedModel)function.exitFunction(result);
    }

    /** Whether the row of the table passes the expression set. */
    public static boolean matches(PBasedTable table, Sequence row, ExpressionDefinition definition)
    {
        Boolean result = null;
        String connector = null;
        for (Enumeration e = definition.elements(); e.hasMoreElements();)
        {
            ExpressionList list = (ExpressionList)e.nextElement();
            Boolean value = null;
            String inner = null;
            for (Enumeration p = list.elements(); p.hasMoreElements();)
            {
                ExpressionPredicate predicate = (ExpressionPredicate)p.nextElement();
                value = join(value, inner, holds(table, row, predicate));
                inner = predicate.connector();
            }
            if (value != null)
            {
                result = join(result, connector, value.booleanValue());
                connector = list.getConnector();
            }
        }
        return result == null || result.booleanValue();
    }

    private static Boolean join(Boolean left, String connector, boolean right)
    {
        if (left == null)
        {
            return Boolean.valueOf(right);
        }
        return Boolean.valueOf("OR".equalsIgnoreCase(connector) ? left.booleanValue() || right
                              : left.booleanValue() && right);
    }

    /** Whether the cell of the condition's attribute holds the condition. */
    private static boolean holds(PBasedTable table, Sequence row, ExpressionPredicate predicate)
    {
        String name = predicate.attribute();
        if (name != null && name.startsWith("#"))
        {
            name = name.substring(1);
        }
        Pair column = name == null ? null : table.locateColumn(name);
        if (column == null || ((Integer)column.second).intValue() >= row.size())
        {
            return false;
        }
        Object cell = row.at(((Integer)column.second).intValue());
        return compare(cell == null ? "" : cell.toString(), unquote(predicate.value()), predicate.oper());
    }

    private static String unquote(String value)
    {
        if (value != null && value.length() >= 2 && value.charAt(0) == '\''
            && value.charAt(value.length() - 1) == '\'')
        {
            return value.substring(1, value.length() - 1);
        }
        return value == null ? "" : value;
    }

    private static boolean compare(String cell, String value, String oper)
    {
        int order;
        try
        {
            order = Double.compare(Double.parseDouble(cell.trim()), Double.parseDouble(value.trim()));
        }
        catch (NumberFormatException notNumbers)
        {
            order = oper != null && (oper.equals("EQ") || oper.equals("NE"))
                ? cell.compareToIgnoreCase(value) : cell.compareTo(value);
        }
        if ("NE".equals(oper)) return order != 0;
        if ("LT".equals(oper)) return order < 0;
        if ("LE".equals(oper)) return order <= 0;
        if ("GT".equals(oper)) return order > 0;
        if ("GE".equals(oper)) return order >= 0;
        return order == 0;
    }
}
