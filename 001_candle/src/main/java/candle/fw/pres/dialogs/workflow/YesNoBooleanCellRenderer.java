package candle.fw.pres.dialogs.workflow;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Shows a YesNoBoolean (or PolicyDistributor) as a check box. */
public class YesNoBooleanCellRenderer extends JCheckBox implements TableCellRenderer
{
   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column )
   {
      setSelected( isChecked( value ) );
      setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
      return this;
   }

   static boolean isChecked( Object value )
   {
      if ( value instanceof PolicyDistributor )
         return ((PolicyDistributor)value).isDistributed();
      return value instanceof YesNoBoolean && ((YesNoBoolean)value).isTrue();
   }
}
