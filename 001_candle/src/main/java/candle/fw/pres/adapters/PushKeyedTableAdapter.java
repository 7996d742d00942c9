package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.PushKeyedContext;

import java.util.Vector;

/**
 * A keyed table view whose rows the server pushes (events): its context is
 * a PushKeyedContext, bound to it so that the event feeds start. The view
 * keeps the rows it shows in a cache model (made anew from the context's
 * rows once the cache is cleared), and the events whose rows are expanded.
 */
public class PushKeyedTableAdapter extends KeyedTableAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /** The rows shown, as pushed; null until made from the context's rows */
    protected PBasedModel cacheModel = null;

    /** The keys of the events whose rows are expanded */
    protected Vector expandedEvents = new Vector();

    /** True once pushed rows flow into the view */
    protected boolean eventFlowRows = false;

    public PushKeyedTableAdapter()
    {
        super();
    }

    /**
     * A push view gets a PushKeyedContext, bound to it (which starts the
     * model request of the event feed)
     */
    public Context makeContext(ContextGroup group, Adapter adapter)
    {
        if (!(adapter instanceof PushKeyedTableAdapter))
        {
            return new PushKeyedContext(group, adapter);
        }
        PushKeyedContext context = new PushKeyedContext(group);
        context.bindAdapter((PushKeyedTableAdapter)adapter);
        return context;
    }

    /**
     * Drops the cache: the next update makes it from the context's rows
     */
    public void clearCache()
    {
        cacheModel = null;
    }

    public int getCacheEventCount()
    {
        return cacheModel instanceof PBasedTable ? ((PBasedTable)cacheModel).getRowCount() : 0;
    }

    public void cleanup()
    {
        clearCache();
        expandedEvents.removeAllElements();
        super.cleanup();
    }
}
