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
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.gauge.JCCircularGauge;
import com.klg.jclass.gauge.JCCircularScale;
import com.klg.jclass.gauge.JCCircularTick;
import com.klg.jclass.gauge.JCNeedle;
import com.klg.jclass.gauge.JCTick;

import java.util.Arrays;
import java.util.List;

/**
 * The circular gauge view: one gauge per data column of the view's table,
 * an arc of the default gauge type (DEF_CIRCULAR_GAUGE_TYPE) with major tick
 * marks and a needle on the column's value in the first row. The columns
 * shown are the number columns the view's filters name ("-4057" of "-4050"),
 * all of them when the state has no filters.
 */
public class JCCircularGaugeAdapter extends GaugeAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("JCCircularGaugeAdapter", "candle.fw.pres.adapters", "1.1");

    /**
     * The gauge of a column: a circular scale with its tick marks and needle
     */
    protected GaugeComponent createGaugeComponent(Attribute pColumn)
    {
        Function function = unit.entry(entryOf.Public, "createGaugeComponent(Attribute)");
        JCCircularGauge gauge = new JCCircularGauge();
        gauge.setGaugeType(DEF_CIRCULAR_GAUGE_TYPE);
        gauge.setGaugeArea(new GaugeHighlightArea(gauge));
        initTick(new JCCircularTick((JCCircularScale)gauge.getScale()));
        JCNeedle needle = new JCNeedle(gauge.getScale());
        needle.setNeedleColor(DEF_GAUGE_NEEDLE_COLOR);
        needle.setNeedleStyle(DEF_GAUGE_NEEDLE_STYLE);
        if (function.isTracing(classOf.Detail))
            function.print("gauge of " + pColumn.getProperty("-1022"));
        return (GaugeComponent)function.exitFunction(new JCGaugeComponent(gauge));
    }

    /**
     * Gives the major tick marks of a gauge their default look and a label
     * generator (updateGauges sets their values)
     */
    static void initTick(JCTick tick)
    {
        tick.setTickStyle(DEF_GAUGE_TICK_TYPE);
        tick.setTickColor(DEF_GAUGE_TICK_COLOR);
        tick.setStartValue(DEF_GAUGE_TICK_START_VALUE);
        tick.setStopValue(DEF_GAUGE_TICK_STOP_VALUE);
        tick.setIncrementValue(DEF_GAUGE_TICK_INCREMENT_VALUE);
        tick.setPrecision(DEF_GAUGE_TICK_PRECISION_VALUE);
        tick.setLabelGenerator(new JCGaugeLabelGenerator());
    }

    /**
     * The view's table with only the columns its filters name
     */
    public PBasedModel filterModel(PBasedModel aModel) throws FailedOperationException
    {
        return filterColumns(aModel, getFilters());
    }

    /**
     * A copy of the table keeping its number columns, of those only the ones
     * whose id ("-1020") the filters list ("-4057") when they list any
     */
    static PBasedModel filterColumns(PBasedModel model, PBased filters)
    {
        Object ids = filters != null ? filters.getProperty("-4057") : null;
        if (!(model instanceof PBasedTable))
            return model;
        List names = ids instanceof String[] ? Arrays.asList((String[])ids) : null;
        PBasedTable table = JCChartAdapter.numberColumns((PBasedTable)model, -1);
        for (int c = table.getColumnCount() - 1; c >= 0 && names != null; c--) {
            if (!names.contains(((PBased)table.getColumn(c)).getProperty("-1020")))
                table.removeColumn(c);
        }
        return table;
    }

    /**
     * A gauge placed from the palette shows the model of the view it replaces
     */
    public boolean justDroppedOnWorkspace(Adapter parentAdapter)
    {
        return true;
    }

    /**
     * Registers the circular gauge view type
     */
    public static void registerAdapterType()
    {
        Function function = unit.entry(entryOf.Public, "registerAdapterType()");
        try {
            AdapterTypeTable.addAdapterType(makeGaugeType(JCCircularGaugeAdapter.class.getName(), "CIRCULAR_GAUGE",
                                                          CIRCULAR_GAUGE, CIRCULAR_GAUGE_STR));
        } catch (Exception e) {
            if (function.isTracing(classOf.Error)) {
                function.print("EXCEPTION: JCCircularGaugeAdapter could not be registered");
                function.print(e, false);
            }
        }
        function.exit();
    }

    /**
     * The type of a gauge view: its resources are named by the chart type's
     * name, new views show the chart type ("-4201")
     */
    static AdapterType makeGaugeType(String adapterClass, String name, int chartType, String text) throws Exception
    {
        PBasedModel model = new PBasedModel(name, "candle.fw.pres.AdapterType", name);
        model.putProperty("-4000", adapterClass);
        model.putProperty("-1021A", "kfw." + adapterClass.substring(adapterClass.lastIndexOf('.') + 1));
        model.putProperty("-1010", "PBasedTable");

        PropertySet resources = new PropertySet();
        resources.putProperty("-1020", name);
        resources.putProperty("-1028", "FW");
        model.putProperty("-1031", resources);

        PBasedModel prototype = new PBasedModel(adapterClass);
        prototype.putProperty("-1022", text);
        prototype.putProperty("-1021A", model.getProperty("-1021A"));
        PBasedModel state = new PBasedModel();
        state.putProperty("-4201", new Integer(chartType));
        prototype.putProperty("-1029", state);
        model.putProperty("-4060", prototype);

        return (AdapterType)ObjectFactory.make(model);
    }
}
