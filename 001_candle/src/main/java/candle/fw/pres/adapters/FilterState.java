package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.io.Serializable;

/**
 * The cell of the choice row of a filter grid (the first row of a query's
 * specification grid): whether the column shows in the result. It shows as a
 * check box, greyed when not enabled; a click toggles it.
 */
public class FilterState implements Serializable
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private boolean selected;
    private boolean enabled = true;

    public FilterState(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public boolean booleanValue()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /** Reverses the choice, unless the cell is disabled; returns the choice. */
    public boolean toggle()
    {
        if (enabled)
        {
            selected = !selected;
        }
        return selected;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /** Empty: the check box is the cell's text. */
    public String toString()
    {
        return "";
    }
}
