package candle.fw.pres;

/**
 * ActionExtHandlerAdapter extends <code>ActionHandlerAdapter</code> to add
 * additional methods. It only provides default NOP implementations.
 */
public class ActionExtHandlerAdapter extends ActionHandlerAdapter
   implements ActionExtHandler
{
   /**
    * Subclasses override only the hooks they need. Each of the four added methods does nothing
    * here.
    */
   public void activate()
   {
      //  Default implementation is no-op
   }

   public void cleanup()
   {
      //  Default implementation is no-op
   }

   public void updateStateFromComponent()
   {
      //  Default implementation is no-op
   }

   public void updateFromEditState()
   {
      //  Default implementation is no-op
   }
}
