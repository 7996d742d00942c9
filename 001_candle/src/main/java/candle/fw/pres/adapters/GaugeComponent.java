package candle.fw.pres.adapters;

import com.klg.jclass.gauge.JCAbstractRange;

import java.awt.Component;
import java.util.Vector;

/**
 * One gauge of a gauge view (one per column of the view's table): its
 * scale bounds, value, sub ranges, header and footer.
 */
public interface GaugeComponent
{
    Component getComponent();

    void setMinimum(double min);

    void setMaximum(double max);

    void setValue(double value);

    double getValue();

    /** The needles (JCAbstractNeedle) of the gauge */
    Vector getNeedles();

    /** A copy of the sub ranges (JCAbstractRange) shown */
    Vector getSubRanges();

    void addSubRange(JCAbstractRange range, int index);

    void removeSubRange(JCAbstractRange range);

    Component getHeader();

    void setHeader(Component header);

    Component getFooter();

    void setFooter(Component footer);

    void setNeedleToolTip(String text);

    /** An invalid gauge (no data column chosen) is shown grayed */
    void setInvalidGaugeBackground(boolean invalid);

    void dispose();
}
