package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

/**
 * The tick marks a gauge shows for one attribute (displayName): from the
 * scale's minimum to its maximum every increment, labelled with precision
 * decimals. Built from a gauge view's data for its properties dialog.
 */
public class GaugeTickMarkValues
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private final String displayName;
    private final boolean visible;
    private final double min;
    private final double max;
    private final double increment;
    private final int precision;

    public GaugeTickMarkValues(String displayName, boolean visible, double min, double max, double increment, int precision)
    {
        this.displayName = displayName;
        this.visible = visible;
        this.min = min;
        this.max = max;
        this.increment = increment;
        this.precision = precision;
    }

    public String getDisplayName() { return displayName; }

    public boolean isVisible() { return visible; }

    public double getMin() { return min; }

    public double getMax() { return max; }

    public double getIncrement() { return increment; }

    public int getPrecision() { return precision; }
}
