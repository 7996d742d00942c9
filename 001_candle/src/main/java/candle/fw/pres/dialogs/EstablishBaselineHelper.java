package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;

import com.objectspace.jgl.Pair;

/**
 * The statistics a baseline is established from: over the rows of a table,
 * the minimum, maximum and average of the numeric values of a column
 * (cells that are no numbers do not count), and the threshold a statistic
 * gives with a margin in percent.
 */
public final class EstablishBaselineHelper
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /** The types of the attributes a baseline can be established for. */
    public static final String[] NUMERIC_TYPES = { "java.lang.Number" };

    /** The indexes of the statistics. */
    public static final int MINIMUM = 0, MAXIMUM = 1, AVERAGE = 2;

    private EstablishBaselineHelper()
    {
    }

    /**
     * The minimum, maximum and average of the numbers of the column (an
     * attribute or its name) over the table's rows; null when it has none.
     */
    public static double[] statistics(PBasedTable table, Object column)
    {
        int index = indexOf(table, column);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0;
        int count = 0;
        for (int i = 0; index >= 0 && i < table.getRowCount(); i++)
        {
            Double value = toNumber(table.getCell(i, index));
            if (value != null)
            {
                min = Math.min(min, value.doubleValue());
                max = Math.max(max, value.doubleValue());
                sum += value.doubleValue();
                count++;
            }
        }
        return count == 0 ? null : new double[] { min, max, sum / count };
    }

    /** The index of the column (an attribute of the table, or the name of one); -1 when it has none. */
    public static int indexOf(PBasedTable table, Object column)
    {
        if (table == null || table.getColumns() == null)
        {
            return -1;
        }
        if (!(column instanceof String))
        {
            return table.getColumns().indexOf(column);
        }
        Pair located = table.locateColumn(column);
        return located == null ? -1 : ((Integer)located.second).intValue();
    }

    /** The threshold: the statistic raised (or lowered, when negative) by the margin in percent. */
    public static double baseline(double statistic, double marginPercent)
    {
        return statistic + Math.abs(statistic) * marginPercent / 100.0;
    }

    /** The number of a cell (a Number or a text of one); null when it is none. */
    public static Double toNumber(Object cell)
    {
        if (cell instanceof Number)
        {
            return Double.valueOf(((Number)cell).doubleValue());
        }
        try
        {
            return cell == null ? null : Double.valueOf(cell.toString().trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
