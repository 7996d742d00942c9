package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.awt.Dimension;

import javax.swing.JToolBar;

/**
 * The Swing tool bar of a view (see ToolBarAdapter): fixed in the view's
 * pane, its buttons drawn on rollover, and it does not keep a narrow view
 * from shrinking: its minimum width is zero.
 */
public class JToolBarAdapter extends JToolBar
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    public JToolBarAdapter()
    {
        setFloatable(false);
        setRollover(true);
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(0, super.getMinimumSize().height);
    }
}
