package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.Adapter;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The base pane of a view: a panel holding the view's components that knows
 * its view, so that listeners given one of its events find the view.
 */
public class AdapterExtender extends JPanel
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private transient Adapter adapter;

    public AdapterExtender(Adapter adapter)
    {
        super(new BorderLayout());
        this.adapter = adapter;
    }

    public Adapter getAdapter()
    {
        return adapter;
    }

    /** Lets go of the view and of the components. */
    public void cleanup()
    {
        removeAll();
        adapter = null;
    }
}
