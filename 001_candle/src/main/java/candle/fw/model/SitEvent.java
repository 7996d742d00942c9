package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * A situation event of the TEP server: the rows of the situation events it
 * carries, as a table.
 */
public class SitEvent implements AbstractEvent
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   static final long serialVersionUID = 1L;

   /** The situation events, one row each. */
   public PBasedTable eventData;
}
