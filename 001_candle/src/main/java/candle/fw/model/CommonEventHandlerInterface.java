package candle.fw.model;

import com.objectspace.jgl.Array;

/**
 * An EventHandler of the common events (events of the event connectors, held
 * by the common event console) that is also told the status of the connectors.
 */
public interface CommonEventHandlerInterface extends EventHandler
{
   /** Takes the status of each event connector (one element per connector). */
   void processConnectorStatus(Array statuslist);
}
