package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Frame;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * A modal dialog of the workflow editor that offers a list of items out of
 * its pool, the chosen ones selected; OK puts the items then selected into
 * the pool as the current value of outKey (each made by toResult).
 */
class PoolListDialog extends DialogAdapter
{
   protected final PBasedPanelDataPool pool;
   protected final DefaultListModel items = new DefaultListModel();
   private final JList list = new JList( items );
   private final String outKey;

   PoolListDialog( Frame parent, String title, PBasedPanelDataPool pool, Array offered, Array chosen, String outKey )
   {
      super( parent, true, OK | CANCEL, true );
      this.pool = pool;
      this.outKey = outKey;
      setTitle( title );
      for ( Enumeration e = offered == null ? new Array().elements() : offered.elements(); e.hasMoreElements(); )
      {
         Object item = e.nextElement();
         addItem( item, chosen == null || chosen.contains( item ) );
      }
      getClientPane().add( new JScrollPane( list ) );
      getWindow().pack();
   }

   /** Adds item to the list, selected when chosen. */
   protected void addItem( Object item, boolean chosen )
   {
      items.addElement( item );
      if ( chosen )
         list.addSelectionInterval( items.size() - 1, items.size() - 1 );
   }

   protected Object toResult( Object item )
   {
      return item;
   }

   /** The value put into the pool for the items chosen (made by toResult(Object)). */
   protected Object toResult( Array chosen )
   {
      return chosen;
   }

   public void editOK( EditEvent e )
   {
      Array result = new Array();
      Object[] selected = list.getSelectedValues();
      for ( int i = 0; i < selected.length; i++ )
         result.add( toResult( selected[i] ) );
      pool.setCurrentValue( outKey, toResult( result ) );
      super.editOK( e );
   }

   public Component getComponent()
   {
      return getDialog();
   }

   public JButton getOKButton()
   {
      return getButtonPanel().getButton( OK );
   }
}
