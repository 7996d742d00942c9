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
            setDividerLocation(collapsedLocation());
        }
        function.exit();
    }

    private int collapsedLocation()
    {
        Insets insets = getInsets();
        return getOrientation() == HORIZONTAL_SPLIT ? insets.left : insets.top;
    }

    /** Keeps the first pane collapsed when a change of size lays the pane out again. */
    public void doLayout()
    {
        super.doLayout();
        if (expandedLocation >= 0 && getDividerLocation() != collapsedLocation())
        {
            setDividerLocation(collapsedLocation());
        }
    }

    /** Shows the first pane again with the divider where it was before it collapsed. */
    public void expandOneTouchPane()
    {
        Function function = unit.entry(entryOf.Public,"expandOneTouchPane()");
        if (expandedLocation >= 0)
        {
            setDividerLocation(expandedLocation);
            expandedLocation = -1;
        }
        function.exit();
    }
}
