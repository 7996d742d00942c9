package candle.fw.pres;

import candle.fw.FW_Globals;

/**
 * The context of a view fed by situation events (not keyed like the event
 * console's): its SitEventHandler sets each event table the server pushes as
 * its model, which it hands to its views.
 */
public class SitEventContext extends Context
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    public SitEventContext()
    {
        super();
        markType();
    }

    public SitEventContext(ContextGroup contextGroup)
    {
        super(contextGroup);
        markType();
    }

    public SitEventContext(ContextGroup contextGroup, Adapter adapter)
    {
        super(contextGroup, adapter);
        markType();
    }

    /** The type of the context ("-1021") names its class, as the state keeps it. */
    private void markType()
    {
        putProperty("-1021", "candle.fw.pres.SitEventContext");
    }
}
