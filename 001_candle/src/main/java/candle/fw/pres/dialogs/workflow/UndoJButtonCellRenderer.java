package candle.fw.pres.dialogs.workflow;

import java.util.BitSet;

/** The undo button of a policy row: enabled while some column of the row is changed. */
public class UndoJButtonCellRenderer extends JButtonCellRenderer
{
   protected boolean isEnabled( Object value )
   {
      return value instanceof BitSet && !((BitSet)value).isEmpty();
   }
}
