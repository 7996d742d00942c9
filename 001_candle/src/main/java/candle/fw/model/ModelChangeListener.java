package candle.fw.model;

import java.util.EventListener;

/**
 * Listener of the loading of a model: the event's model is the model loaded.
 */
public interface ModelChangeListener extends EventListener
{
   void modelLoaded(ModelEvent event);
}
