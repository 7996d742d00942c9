package candle.fw.model;

import java.util.EventListener;

/**
 * Listener of the selection of a model object in a view: selected (picked) or
 * opened (e.g. double-clicked). The event's model is the object.
 */
public interface ModelSelectListener extends EventListener
{
   void modelSelected(ModelEvent event);

   void modelOpened(ModelEvent event);
}
