package candle.fw.pres;

import candle.fw.FW_Globals;

/**
 * The context of a view of the universal message console: its UMCEventHandler
 * sets each table of messages the server pushes as its model, which it hands
 * to its views.
 */
public class UMCContext extends Context
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    public UMCContext()
    {
        super();
        markType();
    }

    public UMCContext(ContextGroup contextGroup)
    {
        super(contextGroup);
        markType();
    }

    public UMCContext(ContextGroup contextGroup, Adapter adapter)
    {
        super(contextGroup, adapter);
        markType();
    }

    /** The type of the context ("-1021") names its class, as the state keeps it. */
    private void markType()
    {
        putProperty("-1021", "candle.fw.pres.UMCContext");
    }
}
