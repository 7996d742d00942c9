package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.kjr.util.Typed;

/**
 * One situation event as the target of the actions offered on it (acknowledge,
 * situation, event results...): the rows of the event flyover and of the event
 * console. Its properties are those of the event: "-1020" the situation,
 * "-16500" the severity, "-16502" the time, "-16503" the display item,
 * "-16506" the status, "-13029" the situation's model, "ISITSTSH.*" the
 * columns of the situation status history.
 */
public class EventFlyoverRow extends PropertySet implements Typed
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static final long serialVersionUID = 1L;

    /** The object type whose actions the row offers. */
    public String getType()
    {
        return "EventFlyoverRow";
    }
}
