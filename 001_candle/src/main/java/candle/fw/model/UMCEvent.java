package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * An event of the TEP server's universal message console: the messages it
 * carries, one row each, as a table.
 */
public class UMCEvent implements AbstractEvent
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   static final long serialVersionUID = 1L;

   /** The messages, one row each. */
   public PBasedTable eventData;
}
