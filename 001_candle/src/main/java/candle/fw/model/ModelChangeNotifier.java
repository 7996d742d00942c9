package candle.fw.model;

/**
 * What tells ModelChangeListeners when its model has been loaded.
 */
public interface ModelChangeNotifier
{
   void addModelChangeListener(ModelChangeListener listener);

   void removeModelChangeListener(ModelChangeListener listener);
}
