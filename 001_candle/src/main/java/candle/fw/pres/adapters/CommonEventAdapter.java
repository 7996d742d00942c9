package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.adapters.cev.CommonEventCache;

/**
 * The common event console: a table of the events that the event connectors
 * forward from other event managers, as the client caches them. A model the
 * context brings (a table) is shown instead when there is one.
 */
public class CommonEventAdapter extends TableAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    public void updateComponentFromModel(PBasedModel aModel)
    {
        super.updateComponentFromModel(aModel instanceof PBasedTable ? aModel
                                       : CommonEventCache.getSingleton().getEvents());
    }
}
