package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import com.klg.jclass.gauge.JCAbstractNeedle;
import com.klg.jclass.gauge.JCAbstractRange;
import com.klg.jclass.gauge.JCGauge;
import com.klg.jclass.gauge.JCNeedle;
import com.klg.jclass.gauge.JCScale;
import com.klg.jclass.gauge.JCTick;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

/**
 * A gauge component drawn by a JClass gauge: the value is shown by the first
 * needle of the gauge's scale (one is added if the scale has none).
 */
public class JCGaugeComponent implements GaugeComponent
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private static final Color INVALID_BACKGROUND = Color.lightGray;

    protected JCGauge gauge;

    public JCGaugeComponent(JCGauge gauge)
    {
        this.gauge = gauge;
        if (gauge.getScale().getNeedles().isEmpty())
            new JCNeedle(gauge.getScale());
    }

    public Component getComponent()
    {
        return gauge;
    }

    private JCScale scale()
    {
        return gauge.getScale();
    }

    public void setMinimum(double min)
    {
        scale().setMin(min);
    }

    public void setMaximum(double max)
    {
        scale().setMax(max);
    }

    private JCAbstractNeedle needle()
    {
        return (JCAbstractNeedle)scale().getNeedles().firstElement();
    }

    public void setValue(double value)
    {
        needle().setValue(value);
    }

    public double getValue()
    {
        return needle().getValue();
    }

    /**
     * Sets the spacing of all tick marks of the gauge
     */
    public void setIncrement(double increment)
    {
        Vector ticks = scale().getTicks();
        for (int i = 0; i < ticks.size(); i++)
            ((JCTick)ticks.elementAt(i)).setIncrementValue(increment);
    }

    public Vector getNeedles()
    {
        return scale().getNeedles();
    }

    public Vector getSubRanges()
    {
        return new Vector(scale().getRanges());
    }

    public void addSubRange(JCAbstractRange range, int index)
    {
        if (range != null)
            scale().addRange(range, index);
    }

    public void removeSubRange(JCAbstractRange range)
    {
        scale().removeRange(range);
    }

    public Component getHeader()
    {
        return gauge.getHeader();
    }

    public void setHeader(Component header)
    {
        gauge.setHeader(header);
    }

    public Component getFooter()
    {
        return gauge.getFooter();
    }

    public void setFooter(Component footer)
    {
        gauge.setFooter(footer);
    }

    public void setNeedleToolTip(String text)
    {
        gauge.setToolTipText(text);
    }

    /** An invalid gauge's area is filled gray */
    public void setInvalidGaugeBackground(boolean invalid)
    {
        gauge.getGaugeArea().setBackground(invalid ? INVALID_BACKGROUND : null);
        gauge.repaint();
    }

    public void dispose()
    {
        gauge.setHeader(null);
        gauge.setFooter(null);
    }
}
