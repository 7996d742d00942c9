package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.functions.FunctorMgr;
import candle.fw.functions.Operator;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBasedModel;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The editor of a condition cell of a BasicEditTableAdapter. The user types
 * "[function] [operator] value", e.g. "> 80", "== 'abc'" or "COUNT >= 3"
 * (no function: VALUE; no operator: ==; operators by symbol or name, see
 * Operator); the cell then holds an ExpressionPredicate on the column's
 * attribute, an empty text empties the cell. It also measures how full the
 * situation formula of the table is.
 */
public class PredicateCellEditor extends DefaultCellEditor
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("PredicateCellEditor", "candle.fw.pres.adapters", "1.1");

    /** The property of the adapter's table holding how full (percent) its formula is. */
    public static final String PCT_FULL = "PREDICATE_PCT_FULL";

    private static final String DEFAULT_FUNCTION = "VALUE";

    private final BasicEditTableAdapter adapter;
    private String attribute;

    public PredicateCellEditor(BasicEditTableAdapter adapter)
    {
        super(new JTextField());
        this.adapter = adapter;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        attribute = BasicEditTableAdapter.attributeId(adapter.getTableModel().getColumn(table.convertColumnIndexToModel(column)));
        return super.getTableCellEditorComponent(table, textOf(value), isSelected, row, column);
    }

    /** The condition typed in, or "" for an empty text. */
    public Object getCellEditorValue()
    {
        String text = String.valueOf(super.getCellEditorValue()).trim();
        return text.length() == 0 ? "" : parse(text, attribute);
    }

    /** The text of a cell as the user types it. */
    public static String textOf(Object cell)
    {
        if (!(cell instanceof ExpressionPredicate))
        {
            return cell == null ? "" : cell.toString();
        }
        ExpressionPredicate predicate = (ExpressionPredicate)cell;
        Operator operator = Operator.getOperator(predicate.oper());
        String function = predicate.function();
        return (function == null || DEFAULT_FUNCTION.equals(function) ? "" : function + " ")
            + (operator == null ? predicate.oper() : operator.symbol()) + " " + predicate.value();
    }

    /** Reads "[function] [operator] value" as a condition on the attribute. */
    public static ExpressionPredicate parse(String text, String attribute)
    {
        String rest = text.trim();
        String function = DEFAULT_FUNCTION;

        String word = firstWord(rest);
        if (Operator.getOperator(word) == null && FunctorMgr.getManager().getFunctor(word) != null && word.length() < rest.length())
        {
            function = word;
            rest = rest.substring(word.length()).trim();
            word = firstWord(rest);
        }

        Operator operator = null;
        int[] lengths = { word.length(), 2, 1 };
        for (int i = 0; operator == null && i < lengths.length; i++)
        {
            int length = Math.min(lengths[i], rest.length());
            operator = Operator.getOperator(rest.substring(0, length));
            if (operator != null)
            {
                rest = rest.substring(length).trim();
            }
        }
        return new ExpressionPredicate(function, attribute, operator == null ? "EQ" : operator.symbolText(), rest, "");
    }

    private static String firstWord(String text)
    {
        int space = text.indexOf(' ');
        return space < 0 ? text : text.substring(0, space);
    }

    /** How full (percent, over 100: too long) the situation formula of the table's conditions is. */
    public static int calculatePredicatePctFull(BasicEditTableAdapter adapter)
    {
        Function function = unit.entry(entryOf.Public, "calculatePredicatePctFull(BasicEditTableAdapter)");

        SituationFormula formula = new SituationFormula();
        try
        {
            formula.setFormula(formula.formGraphFromLogicArray(adapter.convertTableToLogicArray(0, 0)));
            return function.exitFunction(formula.getPctFull());
        }
        catch (InvalidObjException | RuntimeException e)   // a text that is no condition, an attribute the formula cannot name
        {
            if (function.isTracing(classOf.Error))
            {
                function.print("Formula not measured: " + e);
            }
            return function.exitFunction(0);
        }
    }

    /** Keeps the percentage in the adapter's table (property PCT_FULL). */
    public static void sendPredicatePctToModel(BasicEditTableAdapter adapter, int pctFull)
    {
        PBasedModel table = adapter.getModel();
        if (table != null)
        {
            table.putProperty(PCT_FULL, Integer.valueOf(pctFull));
        }
    }
}
