package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.util.legend.JCLegendItem;
import com.klg.jclass.util.legend.JCLegendPopulator;

import java.awt.FontMetrics;
import java.util.List;

/**
 * The legend of a chart showing several instances (rows) of the same
 * attributes: series labels read "instance\attribute" (ATTR_SEPARATOR); the
 * legend shows each instance once as a heading, followed by its attributes.
 */
public class JCMultInstLegend implements JCLegendPopulator
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private final JCChart chart;

    public JCMultInstLegend(JCChart chart)
    {
        this.chart = chart;
    }

    public List<JCLegendItem> getLegendItems(FontMetrics metrics, List<JCLegendItem> items)
    {
        String instance = null;
        for (int v = 0; v < chart.getNumData(); v++) {
            ChartDataView view = chart.getDataView(v);
            for (int s = 0; s < view.getNumSeries(); s++) {
                String label = view.getSeries(s).getLabel();
                int i = label != null ? label.indexOf(ChartConstants.ATTR_SEPARATOR) : -1;
                if (i > 0) {
                    if (!label.substring(0, i).equals(instance))
                        items.add(new JCLegendItem(null, instance = label.substring(0, i)));
                    label = label.substring(i + ChartConstants.ATTR_SEPARATOR_LENGTH);
                }
                items.add(new JCLegendItem(view.getSeries(s).getColor(), label));
            }
        }
        return items;
    }

    public void clearLegendItems()
    {
    }
}
