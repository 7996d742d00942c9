package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * The texts that show the parts of a query beyond its filter conditions:
 * its FIRST/LAST function ("-17032", else the one in its formula "-17007"),
 * the columns it sorts by ("-2550") and the columns it groups by ("-2552"),
 * all kept in the query's table row ("-1039").
 */
public class ExpressionDisplayDialog
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("ExpressionDisplayDialog", "candle.fw.pres.dialogs", "1.1");

    private ExpressionDisplayDialog() {}

    /**
     * Returns the FIRST/LAST function of the query, null when it has none.
     * @param convert show the attribute by its caption
     * @param fromFormula look into the formula when none is set apart
     */
    public static String getFirstLastFunctionText(PBasedModel query, boolean convert, boolean fromFormula)
    {
        Function work = unit.entry(entryOf.Public, "getFirstLastFunctionText(PBasedModel,boolean,boolean)");
        PBased row = tableRow(query);
        String text = (row == null) ? null : (String) row.getProperty("-17032");
        if ((text == null || text.trim().length() == 0) && fromFormula && row != null
            && row.getProperty("-17007") instanceof Sequence)
        {
            text = QuerySelectionDialog.extractFirstLastFunction((Sequence) row.getProperty("-17007"));
        }//end if
        if (text == null || text.trim().length() == 0)
        {
            return (String) work.exitFunction(null);
        }//end if
        int open = text.indexOf('(');
        int close = text.lastIndexOf(')');
        if (convert && open > 0 && close > open)
        {
            text = text.substring(0, open + 1)
                + ExpressionHelper.convertToCaptionName(text.substring(open + 1, close).trim())
                + text.substring(close);
        }//end if
        return (String) work.exitFunction(text);
    }//end getFirstLastFunctionText

    /** Returns the columns the query sorts by, null when none. */
    public static String getSortByText(PBasedModel query, boolean convert)
    {
        return listText(query, "-2550", convert);
    }

    /** Returns the columns the query groups by, null when none. */
    public static String getGroupByText(PBasedModel query, boolean convert)
    {
        return listText(query, "-2552", convert);
    }

    // the attributes of the list property, by caption when convert, comma separated
    private static String listText(PBasedModel query, String key, boolean convert)
    {
        PBased row = tableRow(query);
        Object list = (row == null) ? null : row.getProperty(key);
        if (!(list instanceof Sequence) || ((Sequence) list).isEmpty())
        {
            return null;
        }//end if
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = ((Sequence) list).elements(); e.hasMoreElements();)
        {
            String name = String.valueOf(e.nextElement());
            if (sb.length() > 0) sb.append(", ");
            sb.append(convert ? ExpressionHelper.convertToCaptionName(name) : name);
        }//end for
        return sb.toString();
    }

    private static PBased tableRow(PBasedModel query)
    {
        Object row = (query == null) ? null : query.getProperty("-1039");
        return (row instanceof PBased) ? (PBased) row : null;
    }
}
