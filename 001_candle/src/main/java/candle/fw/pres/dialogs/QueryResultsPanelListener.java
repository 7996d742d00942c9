package candle.fw.pres.dialogs;

import com.objectspace.jgl.Array;

/**
 * Told by the query results source panel (QueryResultsSourcePanelHandler)
 * when the user changes the list of managed systems a query is assigned to.
 */
public interface QueryResultsPanelListener
{
    /** The assigned list now holds the given managed system ids. */
    public void assignedListModified(Array assigned);
}
