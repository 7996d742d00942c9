package candle.fw.pres.dialogs;

import candle.fw.resources.KfwBundle;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The row of buttons of a dialog (see DialogAdapter): standard buttons by id
 * (OK 1, CANCEL 2, APPLY 4, HELP 8, CLOSE 128, TEST 256), all of one size (at
 * least minimumButtonSize), and other components, in the order given.
 */
public class EditButtonPanel extends JPanel
{
   public static final int OK = 1;
   public static final int CANCEL = 2;
   public static final int APPLY = 4;
   public static final int HELP = 8;
   public static final int CLOSE = 128;
   public static final int TEST = 256;

   /** The smallest size of a standard button. */
   public static Dimension minimumButtonSize = new Dimension( 80, 25 );

   private static final int[] IDS = { OK, APPLY, TEST, CANCEL, CLOSE, HELP };
   private static final String[] COMMANDS = { "OK", "APPLY", "TEST", "CANCEL", "CLOSE", "HELP" };

   private final Hashtable buttons = new Hashtable();   // Integer id -> JButton
   private final ActionListener listener;

   /** The standard buttons of the sum of ids, in the usual order; the listener hears their presses. */
   public EditButtonPanel( int ids, ActionListener listener )
   {
      super( new FlowLayout( FlowLayout.RIGHT ) );
      this.listener = listener;

      Array items = new Array();
      for( int i = 0; i < IDS.length; i++ )
      {
         if( ( ids & IDS[i] ) != 0 ) items.add( Integer.valueOf( IDS[i] ) );
      }
      setButtonPanel( items );
   }

   /** The command of the standard button (the EditEvent's); null for another id. */
   public static String commandOf( int id )
   {
      for( int i = 0; i < IDS.length; i++ ) if( IDS[i] == id ) return COMMANDS[i];
      return null;
   }

   /** Lays out the items again: an Integer is the standard button of that id, a Component is taken as it is. */
   public void setButtonPanel( Array items )
   {
      removeAll();
      buttons.clear();
      Dimension size = new Dimension( minimumButtonSize );

      for( int i = 0; i < items.size(); i++ )
      {
         Object item = items.at( i );
         String command = item instanceof Integer ? commandOf( ((Integer)item).intValue() ) : null;

         if( command != null )
         {
            JButton button = new JButton( KfwBundle.getBundle().getString( "DIALOG_BUTTON_" + command ) );
            button.addActionListener( listener );
            buttons.put( item, button );
            size.width = Math.max( size.width, button.getPreferredSize().width );
            size.height = Math.max( size.height, button.getPreferredSize().height );
            add( button );
         }
         else if( item instanceof Component ) add( (Component)item );
      }

      for( int i = 0; i < IDS.length; i++ )
      {
         JButton button = getButton( IDS[i] );
         if( button != null ) button.setPreferredSize( size );
      }
      revalidate();
   }

   /** The standard button of the id; null if the panel has none. */
   public JButton getButton( int id )
   {
      return (JButton)buttons.get( Integer.valueOf( id ) );
   }

   public void setEnabled( int id, boolean enabled )
   {
      JButton button = getButton( id );
      if( button != null ) button.setEnabled( enabled );
   }

   /** Lets go of the buttons: they no longer tell the listener of their presses. */
   public void cleanup()
   {
      for( java.util.Enumeration e = buttons.elements(); e.hasMoreElements(); )
         ((JButton)e.nextElement()).removeActionListener( listener );
      buttons.clear();
      removeAll();
   }

   /** The id of the standard button; 0 for another object. */
   public int idOf( Object source )
   {
      for( int i = 0; i < IDS.length; i++ ) if( source != null && source == getButton( IDS[i] ) ) return IDS[i];
      return 0;
   }
}
