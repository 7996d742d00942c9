package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * A scroll bar of a paged view: it takes the place of the scroll bar of
 * the scroll pane (same orientation, model and increments) and tells when
 * its thumb has reached the threshold, the end of the rows of the page.
 */
public class ThresholdScrollBar extends JScrollBar
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("ThresholdScrollBar", "candle.fw.pres.adapters",
                                "1.1");

    public ThresholdScrollBar(JScrollBar original, JScrollPane pane)
    {
        super(original.getOrientation());

        Function function = unit.entry(entryOf.Public,
                                       "ThresholdScrollBar(JScrollBar,JScrollPane)");

        setModel(original.getModel());
        setUnitIncrement(original.getUnitIncrement());
        setBlockIncrement(original.getBlockIncrement());

        if (getOrientation() == VERTICAL)
        {
            pane.setVerticalScrollBar(this);
        }
        else
        {
            pane.setHorizontalScrollBar(this);
        }

        function.exit();
    }

    /**
     * True when the thumb shows the last rows: scrolling on needs the next page
     */
    public boolean isAtThreshold()
    {
        return getMaximum() > getVisibleAmount() + getMinimum() &&
               getValue() + getVisibleAmount() >= getMaximum();
    }
}
