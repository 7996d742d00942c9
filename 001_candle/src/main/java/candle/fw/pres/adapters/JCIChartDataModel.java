package candle.fw.pres.adapters;

import candle.fw.model.Attribute;

import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.util.legend.JCLegendPopulator;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * The data model of a chart view: the chart's series are built from the
 * columns (attributes) of a PBasedTable and its points from the rows. A
 * model may also give the chart's legend its items.
 */
public interface JCIChartDataModel extends ChartDataModel, JCLegendPopulator
{
    /** The 64 bit value of a point that has no data (a hole, not drawn) */
    BigDecimal HOLE_VALUE_64 = BigDecimal.valueOf(Double.MAX_VALUE);

    /**
     * The attributes (columns) shown as series, in series order
     */
    Vector<Attribute> getAttributeList();
}
