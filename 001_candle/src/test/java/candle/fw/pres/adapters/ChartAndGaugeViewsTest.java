package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.dialogs.ChartLegendLabelPanel;

import com.klg.jclass.chart.JCChart;
import com.klg.jclass.gauge.JCGauge;
import com.klg.jclass.util.legend.JCLegendItem;
import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The chart and gauge views show the rows of a report (as the MEMORY report
 * of the stand-in server gives them), and the chart's legend labels tab
 * changes the labels its legend shows.
 */
public class ChartAndGaugeViewsTest
{
    private static Attribute column(String id, String name)
    {
        Attribute column = new Attribute();
        column.putProperty("-1020", id);
        column.putProperty("-1022", name);
        column.putProperty("-16009", name);   // the caption, as Attribute.make localizes it
        column.putProperty("-16002", "MEMORY");
        column.putProperty("-16005", new Long(2));
        return column;
    }

    private static PBasedTable memory()
    {
        PBasedTable table = new PBasedTable(new Array(new Object[] {column("MEMORY.TOTAL_MB", "Total (MB)"),
            column("MEMORY.FREE_MB", "Free (MB)"), column("MEMORY.USED_PCT", "Used (%)")}));
        table.add(new PBasedArray(new Integer(Integer.MAX_VALUE), "candle.fw.model.PBasedArray",
                                  new Array(new Object[] {new Long(8000), new Long(2000), new Long(75)})));
        return table;
    }

    private static JTextField field(Container c, String name)
    {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName()))
                return (JTextField)child;
            JTextField found = child instanceof Container ? field((Container)child, name) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void legendTabRelabelsTheBarChartOfAReport()
    {
        JCChartAdapter view = new JCChartAdapter();
        view.getState().putProperty("-4201", new Integer(ChartConstants.BAR_CHART));
        view.updateComponentFromModel(memory());

        JCChart chart = (JCChart)view.getComponent();
        assertEquals(3, chart.getDataView(0).getNumSeries());
        assertEquals("Used (%)", chart.getDataView(0).getSeries(2).getLabel());

        // the legend tab edits a copy of the state, given back on OK as the properties dialog does
        PBasedModel edit = new PBasedModel();
        edit.putProperty("-1029", candle.fw.model.ObjectCloneHelper.cloneDeep(view.getState()));
        ChartLegendLabelPanel tab = new ChartLegendLabelPanel();
        tab.init(edit, ChartConstants.LEGEND_LABEL_STR);
        tab.updateComponentFromState();
        field(tab, "ChartLegendLabelPanel.txtText").setText("Memory in use");
        tab.doLabelText("ChartLegendLabelPanel.txtText");
        view.getState().putProperty("-4220", ((PBasedModel)edit.getProperty("-1029")).getProperty("-4220"));
        view.updateComponentFromState();

        List<JCLegendItem> items = chart.getLegend().getItems(null);
        assertEquals("Memory in use", items.get(0).text);
        assertEquals("Free (MB)", items.get(1).text);
    }

    @Test
    public void gaugeShowsTheFilteredColumnOnItsRange()
    {
        JCCircularGaugeAdapter view = new JCCircularGaugeAdapter();
        PropertySet filters = new PropertySet();
        filters.putProperty("-4057", new String[] {"MEMORY.USED_PCT"});
        view.getState().putProperty("-4201", new Integer(ChartConstants.CIRCULAR_GAUGE));
        view.getState().putProperty("-4050", filters);
        PropertySet range = new PropertySet();
        range.putProperty("-4431", "Used (%)");
        range.putProperty("-4432", "0");
        range.putProperty("-4433", "200");
        view.getState().putProperty("-4430", new Array(new Object[] {range}));

        view.updateComponentFromModel(view.filterModel(memory()));

        assertEquals(1, view.gauges.size());
        GaugeComponent gauge = (GaugeComponent)view.gauges.firstElement();
        assertEquals(75, gauge.getValue(), 0);
        assertEquals(200, ((JCGauge)gauge.getComponent()).getScale().getMax(), 0);
        assertEquals("Used (%)", ((javax.swing.JLabel)gauge.getHeader()).getText());
    }

    /** With no range in the view or the user's record, the gauge's scale is the column's own (as the server gives it). */
    @Test
    public void gaugeTakesItsScaleFromTheColumnsRange()
    {
        Attribute processors = column("PROCESSOR.PROCESSORS", "Processors");
        processors.putProperty("-16013", new Double(0));
        processors.putProperty("-16014", new Double(8));
        PBasedTable table = new PBasedTable(new Array(new Object[] {processors}));
        table.add(new PBasedArray(new Integer(Integer.MAX_VALUE), "candle.fw.model.PBasedArray",
                                  new Array(new Object[] {new Long(4)})));
        JCCircularGaugeAdapter view = new JCCircularGaugeAdapter();
        view.getState().putProperty("-4201", new Integer(ChartConstants.CIRCULAR_GAUGE));

        candle.fw.model.UserManager.setCurrentUser(new candle.fw.model.User("sysadmin"));
        try {
            view.updateComponentFromModel(view.filterModel(table));
        }
        finally {
            candle.fw.model.UserManager.setCurrentUser(null);
        }

        GaugeComponent gauge = (GaugeComponent)view.gauges.firstElement();
        assertEquals(4, gauge.getValue(), 0);
        assertEquals(8, ((JCGauge)gauge.getComponent()).getScale().getMax(), 0);
    }

    /** Of a report with string columns (as the FILESYSTEM report) only the number columns are charted and gauged. */
    @Test
    public void chartAndGaugeShowOnlyTheNumberColumns()
    {
        Attribute mount = column("FILESYSTEM.MOUNT", "Mount Point"), type = column("FILESYSTEM.TYPE", "Type");
        mount.putProperty("-16005", new Long(4));
        type.putProperty("-16005", new Long(4));
        PBasedTable table = new PBasedTable(new Array(new Object[] {mount, type, column("FILESYSTEM.TOTAL_MB", "Total (MB)"),
            column("FILESYSTEM.USED_PCT", "Used (%)")}));
        table.add(new PBasedArray(new Integer(Integer.MAX_VALUE), "candle.fw.model.PBasedArray",
                                  new Array(new Object[] {"/", "ext4", new Long(8000), new Long(75)})));

        JCChartAdapter chart = new JCChartAdapter();
        chart.getState().putProperty("-4201", new Integer(ChartConstants.PIE_CHART));
        chart.updateComponentFromModel(table);
        assertEquals(2, ((JCChart)chart.getComponent()).getDataView(0).getNumSeries());
        assertEquals("Total (MB)", ((JCChart)chart.getComponent()).getDataView(0).getSeries(0).getLabel());

        PBasedTable gauged = (PBasedTable)JCCircularGaugeAdapter.filterColumns(table, null);
        assertEquals(2, gauged.getColumnCount());
        assertEquals("Total (MB)", ((Attribute)gauged.getColumn(0)).getProperty("-1022"));
        PropertySet none = new PropertySet();
        none.putProperty("-4057", new String[] {""});
        assertEquals(0, ((PBasedTable)JCCircularGaugeAdapter.filterColumns(table, none)).getColumnCount());
        assertEquals(4, table.getColumnCount());
    }
}
