package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import com.klg.jclass.gauge.JCLabelGenerator;
import com.klg.jclass.gauge.JCTick;

import java.awt.Color;
import java.awt.Font;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Labels the tick marks of a gauge with their values in plain decimal
 * notation (never scientific) with a fixed number of decimals, in the
 * gauge views' label color and font.
 */
public class JCGaugeLabelGenerator implements JCLabelGenerator
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private Color labelColor = null;
    private Font labelFont = null;
    private int precision = 0;

    public String makeLabel(JCTick tick, double value)
    {
        return BigDecimal.valueOf(value).setScale(Math.max(0, precision), RoundingMode.HALF_UP).toPlainString();
    }

    public Color getLabelColor() { return labelColor; }

    public void setLabelColor(Color color) { labelColor = color; }

    public Font getLabelFont() { return labelFont; }

    public void setLabelFont(Font font) { labelFont = font; }

    public int getPrecision() { return precision; }

    public void setPrecision(int precision) { this.precision = precision; }
}
