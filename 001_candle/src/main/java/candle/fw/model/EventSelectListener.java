package candle.fw.model;

import java.util.EventListener;

/**
 * Listener of the selection of an event (an event of a node, picked in a view).
 * The properties of the ModelEvent identify the event ("-1020" its id, "-16500"
 * its time stamp, "-16502" its source, "-16505" its severity); its model is
 * the node the event belongs to.
 */
public interface EventSelectListener extends EventListener
{
   void eventSelected(ModelEvent event);
}
