package candle.fw.model;

/**
 * What tells ModelSelectListeners of the model objects selected in it.
 */
public interface ModelSelectNotifier
{
   void addModelSelectListener(ModelSelectListener listener);

   void removeModelSelectListener(ModelSelectListener listener);
}
