package candle.kjr.swing;

import candle.kjr.model.ParameterizedMessage;

import java.util.EventListener;

/**
 * <code>MessageListener</code> learns which message the user chose in a <code>MessageSenderPanel</code>.
 **/

public interface MessageListener extends EventListener
{
    /** Told of the message chosen; returns the message the panel is to show (the same or another). */
    ParameterizedMessage messageChosen(ParameterizedMessage message);
}
