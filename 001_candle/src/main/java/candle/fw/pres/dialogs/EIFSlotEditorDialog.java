package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.util.SituationFormula;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits how the event a situation forwards to an EIF receiver fills its
 * slots: a table of slot names and the attribute of the situation's formula
 * each slot takes its value from (EIFSlotDataHelper keeps the mapping).
 * Rows are added and removed with the buttons under the table; OK saves the
 * rows that name a slot and an attribute.
 */
public class EIFSlotEditorDialog extends DialogAdapter implements ActionListener
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit( "EIFSlotEditorDialog", "candle.fw.pres.dialogs", "1.1" );

   private final String affinity;
   private final String sitName;
   private final DefaultTableModel slots = new DefaultTableModel( new Object[] {
      ResString.getString( "EIF_SLOT_NAME" ), ResString.getString( "EIF_SLOT_ATTRIBUTE" ) }, 0 );
   private final JTable table = new JTable( slots );
   private final JButton add = new JButton( ResString.getString( "EIF_SLOT_ADD" ) );
   private final JButton remove = new JButton( ResString.getString( "EIF_SLOT_REMOVE" ) );

   /**
    * @param parent the window it is opened from
    * @param affinity the affinity of the situation
    * @param sitName the name (id) of the situation
    * @param displayName the name of the situation shown to the operator
    * @param formula the situation's formula, whose attributes the slots can take
    */
   public EIFSlotEditorDialog( Container parent, String affinity, String sitName, String displayName, SituationFormula formula )
   {
      super( parent, true, OK | CANCEL, false );

      this.affinity = affinity;
      this.sitName = sitName;
      setTitle( FixMessageFormat.format( ResString.getString( "EIF_SLOT_TITLE" ), new Object[] { displayName != null ? displayName : sitName } ) );

      JComboBox attributes = new JComboBox();
      Array names = formula == null ? new Array() : formula.getAttributeNames();
      for( Enumeration e = names.elements(); e.hasMoreElements(); )
         attributes.addItem( e.nextElement() );
      table.getColumnModel().getColumn( 1 ).setCellEditor( new DefaultCellEditor( attributes ) );

      for( Enumeration e = EIFSlotDataHelper.getMapping( sitName ).propertyElements(); e.hasMoreElements(); )
      {
         PropertyElement slot = (PropertyElement)e.nextElement();
         slots.addRow( new Object[] { slot.getName(), slot.getValue() } );
      }

      add.addActionListener( this );
      remove.addActionListener( this );
      JPanel rowButtons = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
      rowButtons.add( add );
      rowButtons.add( remove );

      JScrollPane scroller = new JScrollPane( table );
      scroller.setPreferredSize( new java.awt.Dimension( 420, 200 ) );
      getClientPane().add( scroller, BorderLayout.CENTER );
      getClientPane().add( rowButtons, BorderLayout.SOUTH );
      getWindow().pack();
   }

   /** Add and Remove change the rows; the other buttons are the dialog's. */
   public void actionPerformed( ActionEvent e )
   {
      if( e.getSource() == add )
         slots.addRow( new Object[] { "", "" } );
      else if( e.getSource() == remove )
      {
         if( table.isEditing() ) table.getCellEditor().stopCellEditing();
         int[] rows = table.getSelectedRows();
         for( int i = rows.length - 1; i >= 0; i-- )
            slots.removeRow( rows[i] );
      }
      else
         super.actionPerformed( e );
   }

   public void editOK( EditEvent e )
   {
      Function function = unit.entry( entryOf.Public, "editOK(EditEvent)" );

      if( table.isEditing() ) table.getCellEditor().stopCellEditing();
      PropertySet mapping = new PropertySet();
      for( int row = 0; row < slots.getRowCount(); row++ )
      {
         String slot = String.valueOf( slots.getValueAt( row, 0 ) ).trim();
         Object attribute = slots.getValueAt( row, 1 );
         if( slot.length() > 0 && attribute != null && attribute.toString().length() > 0 )
            mapping.putProperty( slot, attribute );
      }

      boolean saved = EIFSlotDataHelper.saveMapping( sitName, affinity, mapping );
      if( function.isTracing( classOf.Detail ) )
         function.print( "Slots of " + sitName + ": " + mapping + ", saved " + saved );
      if( !saved )
         JOptionPane.showMessageDialog( dialog, ResString.getString( "EIF_SLOT_SAVE_FAILED" ), getTitle(), JOptionPane.ERROR_MESSAGE );
      else
         end();
      function.exit();
   }
}
