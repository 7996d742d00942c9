package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.AbstractCellEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Chooses the correlation mode of a policy in a combo box. The value answered
 * is a new PcyCorrelationMode (the policy's other options kept); the one the
 * edit started from is prevSelection().
 */
public class PcyCorrelationCellEditor extends AbstractCellEditor implements ActionListener
{
   private final JComboBox _combo = new JComboBox();
   private PcyCorrelationMode _previous;

   public PcyCorrelationCellEditor()
   {
      for ( int i = 0; i < PcyCorrelationMode.MODES.length; i++ )
         _combo.addItem( PcyCorrelationMode.getModeText( PcyCorrelationMode.MODES[i] ) );
      _combo.addActionListener( this );
   }

   protected Component getEditorComponent( JTable table, Object value )
   {
      _previous = (PcyCorrelationMode)value;
      _combo.removeActionListener( this );
      _combo.setSelectedItem( value.toString() );
      _combo.addActionListener( this );
      return _combo;
   }

   public PcyCorrelationMode prevSelection()
   {
      return _previous;
   }

   public void actionPerformed( ActionEvent e )
   {
      // the previous mode writes out the policy options it holds
      PropertySet options = new PropertySet( 1 );
      _previous.ObjToProp( options, "options" );
      PcyCorrelationMode mode = new PcyCorrelationMode( (String)options.getProperty( "options" ) );
      mode.changeMode( String.valueOf( _combo.getSelectedItem() ) );
      setCellEditorValue( mode );
      stopCellEditing();
   }
}
