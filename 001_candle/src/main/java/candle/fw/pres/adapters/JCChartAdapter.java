package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.PresentationAdapter;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCChart;
import com.objectspace.jgl.Sequence;

import java.util.Vector;

/**
 * A chart view. Its state holds the chart type ("-4201", see
 * ChartConstants), whether a plot shows the last span of history followed
 * by the real time samples ("-4250B"), that time span in seconds ("-4250A"),
 * the id of the time column it is measured on ("-4250C") and its time span
 * formula ("-4250D"). A chart may show an overlay model (a baseline) over
 * its data. The chart shows the view's table through a JCLabelledChartModel:
 * one series per number column, one point per row, labelled from the first
 * column that is not numeric (the category); the series take the labels
 * and colors of the state's legend labels ("-4220", ChartSeries by column).
 */
public class JCChartAdapter extends PresentationAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("JCChartAdapter", "candle.fw.pres.adapters", "1.1");

    private transient PBasedTable overlayModel = null;

    private transient JCChart chart = null;

    /**
     * Only the plot chart shows history and real time samples together
     */
    public boolean isHistoricalAndRealtimeSupported()
    {
        Object type = getState().getProperty("-4201");
        return type instanceof Integer && ((Integer)type).intValue() == ChartConstants.LINE_CHART;
    }

    public boolean isHistoricalAndRealtime()
    {
        return isHistoricalAndRealtimeSupported() &&
               Boolean.TRUE.equals(getState().getProperty("-4250B"));
    }

    /**
     * The span of history shown before the real time samples, in seconds
     */
    public int getTimespan()
    {
        Object span = getState().getProperty("-4250A");
        return span instanceof Integer ? ((Integer)span).intValue()
                                       : ChartConstants.DEFAULT_HIST_AND_REALTIME_TIMESPAN;
    }

    public String getTimespanColumnId()
    {
        return (String)getState().getProperty("-4250C");
    }

    public Sequence getTimespanSeq()
    {
        return (Sequence)getState().getProperty("-4250D");
    }

    public boolean hasOverlay()
    {
        return overlayModel != null;
    }

    public PBasedTable getOverlayModel()
    {
        return overlayModel;
    }

    public void setOverlayModel(PBasedTable model)
    {
        overlayModel = model;
    }

    /**
     * The chart, with one data view
     */
    public Object getComponent()
    {
        if (chart == null) {
            chart = new JCChart();
            chart.addDataView();
        }
        return chart;
    }

    /**
     * The JClass chart type of a chart type of the state ("-4201")
     */
    static int toChartType(int type)
    {
        switch (type) {
            case ChartConstants.STACKBAR_CHART: return JCChart.STACKING_BAR;
            case ChartConstants.PIE_CHART: return JCChart.PIE;
            case ChartConstants.LINE_CHART: return JCChart.PLOT;
            case ChartConstants.AREA_CHART: return JCChart.AREA;
            case ChartConstants.STACKING_AREA: return JCChart.STACKING_AREA;
            default: return JCChart.BAR;
        }
    }

    /**
     * Applies the chart type, the header and the legend labels of the state
     */
    public void updateComponentFromState()
    {
        Function function = unit.entry(entryOf.Public, "updateComponentFromState()");
        getComponent();
        Object type = getState().getProperty("-4201");
        ChartDataView view = chart.getDataView(0);
        view.setChartType(toChartType(type instanceof Integer ? ((Integer)type).intValue() : ChartConstants.BAR_CHART));

        String header = (String)getProperty("-1022", true);
        boolean showHeader = !Boolean.FALSE.equals(getState().getProperty("-4203a"));
        chart.setHeaderText(showHeader && header != null ? resolveExpression(NamedAttributeHelper.resolveText(header)) : null);

        Vector labels = (Vector)getState().getProperty("-4220");
        JCIChartDataModel model = (JCIChartDataModel)view.getDataSource();
        Vector attributes = model != null ? model.getAttributeList() : null;
        for (int s = 0; labels != null && attributes != null && s < view.getNumSeries() && s < attributes.size(); s++) {
            String name = (String)((Attribute)attributes.elementAt(s)).getProperty("-1022");
            for (int i = 0; i < labels.size(); i++) {
                ChartSeries cs = (ChartSeries)labels.elementAt(i);
                if (name != null && name.equals(cs.getName())) {
                    if (cs.getLabel() != null)
                        view.getSeries(s).setLabel(ChartUtility.removeControlCharacters(NamedAttributeHelper.resolveText(cs.getLabel()), true));
                    if (cs.getColor() != null)
                        view.getSeries(s).setColor(Colors.parseColor(cs.getColor()));
                    break;
                }
            }
        }
        if (function.isTracing(classOf.Detail))
            function.print("chart type " + type + ", " + view.getNumSeries() + " series");
        chart.repaint();
        function.exit();
    }

    /**
     * Shows the filtered table: one series per data column, one point per row
     */
    public void updateComponentFromModel(PBasedModel filteredModel)
    {
        Function function = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)");
        getComponent();
        JCLabelledChartModel chartModel = null;
        if (filteredModel instanceof PBasedTable) {
            PBasedTable table = numberColumns((PBasedTable)filteredModel, findCategoryColumn((PBasedTable)filteredModel));
            PBasedTable all = getModel() instanceof PBasedTable ? (PBasedTable)getModel() : table;
            int category = findCategoryColumn(table);
            String categoryName = category >= 0 ? (String)((Attribute)table.getColumn(category)).getProperty("-1022") : null;
            chartModel = new JCLabelledChartModel(table, all, categoryName, ChartUtility.findColumnIndex(all, categoryName),
                                                  category, null, -1, -1, false);
        }
        chart.getDataView(0).setDataSource(chartModel);
        if (chartModel != null)
            updateLegendLabels(chartModel.getAttributeList());
        updateComponentFromState();
        function.exit();
    }

    /**
     * A copy of the table without the columns whose attribute is not a number
     * (its type "-16005" as the table reads it), but the one kept (-1: none)
     */
    static PBasedTable numberColumns(PBasedTable model, int kept)
    {
        PBasedTable table = new PBasedTable(model, true);
        for (int c = table.getColumnCount() - 1; c >= 0; c--) {
            Class type = table.getType((PBased)table.getColumn(c));
            if (c != kept && (type == null || !Number.class.isAssignableFrom(type)))
                table.removeColumn(c);
        }
        return table;
    }

    /**
     * The first column whose value in the first row is not a number, or -1
     */
    static int findCategoryColumn(PBasedTable table)
    {
        for (int c = 0; table.getRowCount() > 0 && c < table.getColumnCount(); c++) {
            if (!(table.getCell(0, c) instanceof Number))
                return c;
        }
        return -1;
    }

    /**
     * Keeps the legend labels of the state ("-4220") one per series, in
     * series order: a series keeps its label and colors, a new one is
     * labelled with its attribute's name in the next default color
     */
    void updateLegendLabels(Vector attributes)
    {
        Vector labels = (Vector)getState().getProperty("-4220");
        Vector updated = new Vector();
        for (int s = 0; s < attributes.size(); s++) {
            String name = (String)((Attribute)attributes.elementAt(s)).getProperty("-1022");
            ChartSeries series = null;
            for (int i = 0; labels != null && i < labels.size() && series == null; i++) {
                if (name != null && name.equals(((ChartSeries)labels.elementAt(i)).getName()))
                    series = (ChartSeries)labels.elementAt(i);
            }
            if (series == null)
                series = new ChartSeries(name, name, ChartConstants.DefaultColors[s % ChartConstants.DefaultColors.length]);
            updated.addElement(series);
        }
        if (!updated.equals(labels))
            getState().putProperty("-4220", updated);
    }

    /**
     * A chart placed from the palette shows the model of the view it replaces
     */
    public boolean justDroppedOnWorkspace(Adapter parentAdapter)
    {
        return true;
    }

    /**
     * Registers the chart view types: bar, pie and plot charts; the
     * properties of a chart have the legend labels tab
     */
    public static void registerAdapterType()
    {
        Function function = unit.entry(entryOf.Public, "registerAdapterType()");

        String[] ids = {"BAR", "PIE", "PLOT"};
        String[] names = {ChartConstants.BAR_CHART_STR, ChartConstants.PIE_CHART_STR, ChartConstants.LINE_CHART_STR};
        int[] types = {ChartConstants.BAR_CHART, ChartConstants.PIE_CHART, ChartConstants.LINE_CHART};
        for (int i = 0; i < ids.length; i++) {
            PBasedModel model = new PBasedModel(ids[i], "candle.fw.pres.AdapterType", ids[i]);
            model.putProperty("-4000", JCChartAdapter.class.getName());
            model.putProperty("-1021A", "kfw.JCChartAdapter");
            model.putProperty("-1010", "PBasedTable");
            model.putProperty("-4010", new String[] {"candle.fw.pres.dialogs.ChartLegendLabelPanel"});

            PropertySet resources = new PropertySet();
            resources.putProperty("-1020", ids[i]);
            resources.putProperty("-1028", "FW");
            model.putProperty("-1031", resources);

            PBasedModel prototype = new PBasedModel(JCChartAdapter.class.getName());
            prototype.putProperty("-1022", names[i]);
            prototype.putProperty("-1021A", "kfw.JCChartAdapter");
            PBasedModel state = new PBasedModel();
            state.putProperty("-4201", new Integer(types[i]));
            prototype.putProperty("-1029", state);
            model.putProperty("-4060", prototype);

            try {
                AdapterTypeTable.addAdapterType((AdapterType)ObjectFactory.make(model));
            } catch (Exception e) {
                if (function.isTracing(classOf.Error)) {
                    function.print("EXCEPTION: JCChartAdapter (" + ids[i] + ") could not be registered");
                    function.print(e, false);
                }
            }
        }
        function.exit();
    }

    public void cleanup()
    {
        chart = null;
        overlayModel = null;
        super.cleanup();
    }
}
