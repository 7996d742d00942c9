package candle.fw.pres.dialogs.workflow;

import candle.fw.pres.adapters.AbstractCellEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Edits a YesNoBoolean with a check box; a click ends the edit with a new
 * value (the saved one, which may be the same object, is left alone).
 */
public class YesNoBooleanCellEditor extends AbstractCellEditor implements ActionListener
{
   private final JCheckBox _box = new JCheckBox();

   public YesNoBooleanCellEditor()
   {
      _box.addActionListener( this );
   }

   protected Component getEditorComponent( JTable table, Object value )
   {
      _box.setSelected( YesNoBooleanCellRenderer.isChecked( value ) );
      _box.setBackground( table.getSelectionBackground() );
      return _box;
   }

   public boolean isTrue()
   {
      return _box.isSelected();
   }

   public void actionPerformed( ActionEvent e )
   {
      setCellEditorValue( ((YesNoBoolean)getCellEditorValue()).withValue( isTrue() ) );
      stopCellEditing();
   }
}
