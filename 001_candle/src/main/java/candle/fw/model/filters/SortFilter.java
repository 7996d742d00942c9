package candle.fw.model.filters;

import candle.fw.FW_Globals;

/**
 * The sort request of a table view: the id of the column sorted on and the
 * sequence (0 no sort, 1 ascending, 2 descending). The table state keeps it
 * as "SORTFILTER" so that an export writes the rows in the order shown.
 */
public class SortFilter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private final Object id;
    private final int sequence;

    public SortFilter(Object id, int sequence)
    {
        if (id == null)
            throw new IllegalArgumentException("Required column id argument is null");
        this.id = id;
        this.sequence = sequence;
    }

    public Object getId()
    {
        return id;
    }

    public int getSequence()
    {
        return sequence;
    }
}
