package candle.fw.pres.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;

import com.objectspace.jgl.Array;

import org.junit.Test;

/** A chart model maps a table's data columns to series and its rows to points labelled by the category column. */
public class JCLabelledChartModelTest
{
    private static Attribute column(String id, long type)
    {
        Attribute column = new Attribute();
        column.putProperty("-1020", id);
        column.putProperty("-1022", id);
        column.putProperty("-16002", "SYSTEM");
        column.putProperty("-16005", new Long(type));
        return column;
    }

    /** Row ids count down from Integer.MAX_VALUE, the last row having MAX_VALUE */
    private static PBasedTable table(Object[][] rows)
    {
        PBasedTable table = new PBasedTable(new Array(new Object[] {column("NODE", 4L), column("CPU", 2L), column("MEM", 2L)}));
        for (int i = 0; i < rows.length; i++)
            table.add(new PBasedArray(new Integer(Integer.MAX_VALUE - (rows.length - 1 - i)), "candle.fw.model.PBasedArray", new Array(rows[i])));
        return table;
    }

    @Test
    public void dataColumnsBecomeSeriesAndRowsBecomeLabelledPoints()
    {
        PBasedTable table = table(new Object[][] {{"beta", new Integer(40), new Integer(7)}, {"alpha", new Integer(90), null}});
        JCLabelledChartModel model = new JCLabelledChartModel(table, table, "NODE", 0, 0, null, -1, -1, false);

        assertEquals(2, model.getNumSeries());
        assertEquals("CPU", model.getAttributeList().elementAt(0).getProperty("-1022"));
        assertArrayEquals(new double[] {1, 2}, model.getXSeries(0), 0);
        assertArrayEquals(new double[] {40, 90}, model.getYSeries(0), 0);
        // a row without a value is a hole, not drawn
        assertArrayEquals(new double[] {7, Double.MAX_VALUE}, model.getYSeries(1), 0);
        assertArrayEquals(new String[] {"beta", "alpha"}, model.getPointLabels());
    }
}
