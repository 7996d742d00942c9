package candle.fw.pres.dialogs.workflow;

import candle.fw.pres.adapters.AbstractCellEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

/**
 * Edits the text of a cell (a String or a PolicyNameString) in a
 * StringCellRenderer; the value answered is of the kind edited.
 */
public class StringCellEditor extends AbstractCellEditor implements ActionListener
{
   private final StringCellRenderer _field = new StringCellRenderer();

   public StringCellEditor()
   {
      _field.addActionListener( this );
   }

   protected Component getEditorComponent( JTable table, Object value )
   {
      _field.setText( value == null ? "" : value.toString() );
      return _field;
   }

   public Object getCellEditorValue()
   {
      String text = _field.getText();
      return super.getCellEditorValue() instanceof PolicyNameString ? new PolicyNameString( text ) : text;
   }

   public void actionPerformed( ActionEvent e )
   {
      stopCellEditing();
   }
}
