package candle.fw.model;

/**
 * The event of a model object selected, opened or loaded in a view or context:
 * its source is what sends it, its model the object concerned. Its properties
 * may describe the selection further (e.g. the event picked on a node, see
 * EventSelectListener).
 */
public class ModelEvent extends PBasedEvent
{
   private static final long serialVersionUID = 0x40000L;

   private final PBased model;

   public ModelEvent(Object source, PBased model)
   {
      this(source, model, null);
   }

   public ModelEvent(Object source, PBased model, PropertySet properties)
   {
      super(source, properties);
      this.model = model;
   }

   /** The model object concerned. */
   public PBased getModel()
   {
      return model;
   }

   public String toString()
   {
      return super.toString() + "[model=" + model + "]";
   }
}
