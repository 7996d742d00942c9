package candle.kjr.swing;

import javax.swing.JLabel;
import javax.swing.JToolTip;

/**
 * <code>MultiLineToolTipJLabel</code> is a label whose tool tip shows a long text on several lines.
 **/

public class MultiLineToolTipJLabel extends JLabel
{
    public MultiLineToolTipJLabel(String text)
    {
        super(text);
    }

    public JToolTip createToolTip()
    {
        JToolTip tip = new MultiLineToolTip(MultiLineToolTip.DEFAULT_LINE_LENGTH);
        tip.setComponent(this);
        return tip;
    }
}
