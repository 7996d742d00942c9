package candle.fw.pres.dialogs.workflow;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/** A text field showing a cell's text; also the component of StringCellEditor. */
public class StringCellRenderer extends JTextField implements TableCellRenderer
{
   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column )
   {
      setText( value == null ? "" : value.toString() );
      setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
      return this;
   }
}
