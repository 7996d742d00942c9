package candle.kjr.swing.ui;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JSplitPane;

/**
 * <code>TivoliSplitPane</code> is a split pane whose first (left or top) pane the program can
 * collapse, as its one touch button does, and expand again to where the divider was.
 **/

public class TivoliSplitPane extends JSplitPane
{
    //  Trace Setup
    static Unit unit = new Unit("TivoliSplitPane","candle.kjr.swing.ui","1.1");

    //  Where the divider was before the first pane collapsed; -1 when it is not collapsed
    private int expandedLocation = -1;

    //  The divider location collapsing or expanding asked for, kept through the layout that follows
    //  (while collapsed, through every layout); -1 when none
    private int wantedLocation = -1;

    public TivoliSplitPane(int orientation, boolean continuousLayout)
    {
        super(orientation, continuousLayout);
    }

    public TivoliSplitPane(int orientation, Component first, Component second)
    {
        super(orientation, first, second);
    }

    /** Hides the first pane by moving the divider to its edge. */
    public void collapseOneTouchPane()
    {
        Function function = unit.entry(entryOf.Public,"collapseOneTouchPane()");
        if (expandedLocation < 0)
        {
            expandedLocation = getDividerLocation();
            Insets insets = getInsets();
            wantedLocation = getOrientation() == HORIZONTAL_SPLIT ? insets.left : insets.top;
            setDividerLocation(wantedLocation);
        }
        function.exit();
    }

    /** Shows the first pane again with the divider where it was before it collapsed. */
    public void expandOneTouchPane()
    {
        Function function = unit.entry(entryOf.Public,"expandOneTouchPane()");
        if (expandedLocation >= 0)
        {
            wantedLocation = expandedLocation;
            setDividerLocation(expandedLocation);
            expandedLocation = -1;
        }
        function.exit();
    }

    /**
     * Lays the panes out; when the pane's size changed the split pane shares the change out
     * from the former sizes, so the location asked for is set again.
     */
    public void doLayout()
    {
        super.doLayout();
        if (wantedLocation >= 0 && getDividerLocation() != wantedLocation)
        {
            setDividerLocation(wantedLocation);
            super.doLayout();
        }
        if (expandedLocation < 0)
        {
            wantedLocation = -1;
        }
    }
}
