package candle.fw.pres.dialogs.workflow;

import candle.fw.pres.adapters.AbstractCellEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * A cell editor that is a button named after its column: pressing it ends the
 * edit with the cell's value, which the table's editor listener acts on.
 */
class JButtonCellEditor extends AbstractCellEditor implements ActionListener
{
   private final JButton _button = new JButton();

   JButtonCellEditor()
   {
      _button.addActionListener( this );
   }

   protected Component getEditorComponent( JTable table, Object value )
   {
      _button.setText( table.getColumnName( getCol() ) );
      return _button;
   }

   public void actionPerformed( ActionEvent e )
   {
      stopCellEditing();
   }
}
