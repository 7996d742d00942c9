package candle.kjr.swing;

import java.util.EventObject;

/**
 * <code>CTnOFmComponentEvent</code> tells the object index the user moved to in a <code>CTnOFmComponent</code>.
 **/

public class CTnOFmComponentEvent extends EventObject
{
    private final int currentObjectIndex;

    public CTnOFmComponentEvent(CTnOFmComponent source, int currentObjectIndex)
    {
        super(source);
        this.currentObjectIndex = currentObjectIndex;
    }

    public int getCurrentObjectIndex()
    {
        return currentObjectIndex;
    }
}
