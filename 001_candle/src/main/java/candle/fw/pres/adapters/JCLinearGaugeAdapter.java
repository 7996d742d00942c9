package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedModel;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.gauge.JCGauge;
import com.klg.jclass.gauge.JCLinearScale;
import com.klg.jclass.gauge.JCLinearTick;
import com.klg.jclass.gauge.JCNeedle;

/**
 * The linear gauge view: one gauge per data column of the view's table, a
 * straight scale of the default orientation (DEF_LINEAR_GAUGE_ORIENTATION)
 * with major tick marks and a needle on the column's value in the first
 * row. The columns shown are those the view's filters name, as for the
 * circular gauge.
 */
public class JCLinearGaugeAdapter extends GaugeAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("JCLinearGaugeAdapter", "candle.fw.pres.adapters", "1.1");

    /**
     * The gauge of a column: a linear scale with its tick marks and needle
     */
    protected GaugeComponent createGaugeComponent(Attribute pColumn)
    {
        Function function = unit.entry(entryOf.Public, "createGaugeComponent(Attribute)");
        JCLinearScale scale = new JCLinearScale();
        scale.setOrientation(DEF_LINEAR_GAUGE_ORIENTATION);
        JCGauge gauge = new JCGauge(scale);
        gauge.setGaugeArea(new GaugeHighlightArea(gauge));
        JCCircularGaugeAdapter.initTick(new JCLinearTick(scale));
        JCNeedle needle = new JCNeedle(scale);
        needle.setNeedleColor(DEF_GAUGE_NEEDLE_COLOR);
        needle.setNeedleStyle(DEF_GAUGE_NEEDLE_STYLE);
        if (function.isTracing(classOf.Detail))
            function.print("gauge of " + pColumn.getProperty("-1022"));
        return (GaugeComponent)function.exitFunction(new JCGaugeComponent(gauge));
    }

    /**
     * The view's table with only the columns its filters name
     */
    public PBasedModel filterModel(PBasedModel aModel) throws FailedOperationException
    {
        return JCCircularGaugeAdapter.filterColumns(aModel, getFilters());
    }

    /**
     * A gauge placed from the palette shows the model of the view it replaces
     */
    public boolean justDroppedOnWorkspace(Adapter parentAdapter)
    {
        return true;
    }

    /**
     * Registers the linear gauge view type
     */
    public static void registerAdapterType()
    {
        Function function = unit.entry(entryOf.Public, "registerAdapterType()");
        try {
            AdapterTypeTable.addAdapterType(JCCircularGaugeAdapter.makeGaugeType(JCLinearGaugeAdapter.class.getName(), "LINEAR_GAUGE",
                                                                                 LINEAR_GAUGE, LINEAR_GAUGE_STR));
        } catch (Exception e) {
            if (function.isTracing(classOf.Error)) {
                function.print("EXCEPTION: JCLinearGaugeAdapter could not be registered");
                function.print(e, false);
            }
        }
        function.exit();
    }
}
