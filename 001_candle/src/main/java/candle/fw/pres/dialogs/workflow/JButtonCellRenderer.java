package candle.fw.pres.dialogs.workflow;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Shows a cell as a button named after its column, enabled when the value allows it. */
abstract class JButtonCellRenderer extends JButton implements TableCellRenderer
{
   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column )
   {
      setText( table.getColumnName( column ) );
      setEnabled( isEnabled( value ) );
      return this;
   }

   protected abstract boolean isEnabled( Object value );
}
