package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.pres.DialogAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * The dialog telling the state of the portal server (available, unavailable,
 * connection lost, logon refused) and its reason. There is at most one; it
 * follows the state changes while it is open.
 */
public class ServerStatusDialog extends DialogAdapter
{
   static Unit unit = new Unit( "ServerStatusDialog", "candle.fw.pres.dialogs", "1.1" );

   private static ServerStatusDialog current = null;

   private JLabel stateLabel = new JLabel();
   private JTextArea reasonText = new JTextArea( 3, 40 );

   private ServerStatusDialog( Container parent )
   {
      super( parent, false, CLOSE, false );

      setTitle( KfwBundle.getBundle().getString( "SERVER_STATUS_TITLE" ) );

      reasonText.setEditable( false );
      reasonText.setLineWrap( true );
      reasonText.setWrapStyleWord( true );
      reasonText.setOpaque( false );
      stateLabel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 8, 0 ) );

      getClientPane().setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
      getClientPane().add( stateLabel, BorderLayout.NORTH );
      getClientPane().add( reasonText, BorderLayout.CENTER );
   }

   /** The text of the server state. */
   public static String getStateText( int serverState )
   {
      return KfwBundle.getBundle().getString( "SERVER_STATUS_" + ( serverState >= 0 && serverState <= 3 ? serverState : 1 ) );
   }

   /** The reason of a state change: the user message (-2105), else the description (-2104) of its properties. */
   public static String getReasonText( PBased serverStateProperties )
   {
      if( serverStateProperties == null ) return "";
      Object reason = serverStateProperties.getProperty( "-2105", serverStateProperties.getProperty( "-2104", "" ) );
      return String.valueOf( reason );
   }

   private void showState( int serverState, PBased serverStateProperties )
   {
      stateLabel.setText( getStateText( serverState ) );
      reasonText.setText( getReasonText( serverStateProperties ) );
   }

   /** Opens the dialog (if not open) on the state. */
   public static synchronized void showServerStatus( int serverState, PBased serverStateProperties )
   {
      Function function = unit.entry( entryOf.Public, "showServerStatus(int,PBased)" );

      try
      {
         if( current == null )
         {
            current = new ServerStatusDialog( CNPAppContextMgr.getSafeApplet() );
            current.showState( serverState, serverStateProperties );
            current.getWindow().pack();
            current.run();
         }
         else current.showState( serverState, serverStateProperties );
      }
      catch( java.awt.HeadlessException e )
      {
         if( function.isTracing( classOf.Error ) ) function.print( "Server state " + getStateText( serverState ) + " " + getReasonText( serverStateProperties ) );
      }
      function.exit();
   }

   /** Shows the new state in the dialog, if it is open. */
   public static synchronized void setServerStatus( int serverState, PBased serverStateProperties )
   {
      if( current != null ) current.showState( serverState, serverStateProperties );
   }

   /** Closes the dialog, if it is open. */
   public static synchronized void shutdownServerStatusDialog()
   {
      if( current != null ) current.end();
      current = null;
   }

   public void cleanup()
   {
      synchronized( ServerStatusDialog.class )
      {
         if( current == this ) current = null;
      }
      super.cleanup();
   }
}
