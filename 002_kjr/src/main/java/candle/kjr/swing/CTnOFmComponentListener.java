package candle.kjr.swing;

import java.util.EventListener;

/**
 * <code>CTnOFmComponentListener</code> learns which object the user moved to in a <code>CTnOFmComponent</code>.
 **/

public interface CTnOFmComponentListener extends EventListener
{
    void objectIndexChanged(CTnOFmComponentEvent e);
}
