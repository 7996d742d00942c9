package candle.fw.model;

/**
 * Holds the ModelChangeListeners of a ModelChangeNotifier and tells them of
 * the models loaded.
 */
public class ModelChangeDispatcher extends PBasedListenerDispatcher
{
   private static final long serialVersionUID = 0x40000L;

   private static final Delivery LOADED = new Delivery() {
      public void deliver(Object listener, PBasedEvent event) {
         ((ModelChangeListener) listener).modelLoaded((ModelEvent) event);
      }
   };

   public void addListener(ModelChangeListener listener)
   {
      super.addListener(listener);
   }

   public void removeListener(ModelChangeListener listener)
   {
      super.removeListener(listener);
   }

   /** Tells every listener that the event's model has been loaded. */
   public void modelLoaded(ModelEvent event)
   {
      dispatch(event, LOADED);
   }
}
