package candle.fw.pres;

/**
 * This is an extension to the ActionHandler interface.
 */
public interface ActionExtHandler extends ActionHandler
{
   /**
    * Four hooks added on top of ActionHandler. ActionExtHandlerAdapter gives empty versions of all
    * four.
    */
   void activate();
   void cleanup();
   void updateStateFromComponent();
   void updateFromEditState();
}
