package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * The look of a ThresholdScrollBar: the thumb is drawn highlighted while it
 * is at the threshold, so that the user sees that more rows are a page away.
 */
public class ThresholdScrollBarUI extends BasicScrollBarUI
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds)
    {
        if (c instanceof ThresholdScrollBar && ((ThresholdScrollBar)c).isAtThreshold() &&
            !thumbBounds.isEmpty())
        {
            g.setColor(thumbHighlightColor);
            g.fillRect(thumbBounds.x, thumbBounds.y, thumbBounds.width - 1, thumbBounds.height - 1);
            g.setColor(thumbDarkShadowColor);
            g.drawRect(thumbBounds.x, thumbBounds.y, thumbBounds.width - 1, thumbBounds.height - 1);
        }
        else
        {
            super.paintThumb(g, c, thumbBounds);
        }
    }
}
