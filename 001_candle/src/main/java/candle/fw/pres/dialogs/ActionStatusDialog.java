package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The progress of an action on several objects (deleting, starting or
 * stopping situations), done by another thread: the action and the object at
 * hand, a progress bar, and Pause (then Resume) and Cancel buttons. The
 * working thread reports through updateProgress and asks wasPaused,
 * wasResumed and wasCanceled between objects. The dialog is not modal.
 */
public class ActionStatusDialog extends JDialog implements ActionListener
{
   public static final String copyright = FW_Globals.IBMCopyright;

   private final JLabel actionLabel = new JLabel( " " );
   private final JLabel objectLabel = new JLabel( " " );
   private final JProgressBar progress = new JProgressBar( 0, 100 );
   private final JButton pauseButton;
   private final JButton cancelButton;
   private final String pauseText;
   private final String resumeText;

   private volatile boolean paused;
   private volatile boolean canceled;

   public ActionStatusDialog( Dialog owner, String title )
   {
      this( (Window)owner, title );
   }

   public ActionStatusDialog( Frame owner, String title )
   {
      this( (Window)owner, title );
   }

   private ActionStatusDialog( Window owner, String title )
   {
      super( owner, title, ModalityType.MODELESS );
      Bundle bundle = KfwBundle.getBundle();
      pauseText = bundle.getString( "ACTION_STATUS_PAUSE" );
      resumeText = bundle.getString( "ACTION_STATUS_RESUME" );
      pauseButton = new JButton( pauseText );
      cancelButton = new JButton( bundle.getString( "DIALOG_BUTTON_CANCEL" ) );
      pauseButton.addActionListener( this );
      cancelButton.addActionListener( this );

      JPanel text = new JPanel( new GridLayout( 0, 1, 0, 4 ) );
      text.setBorder( BorderFactory.createEmptyBorder( 12, 12, 6, 12 ) );
      text.add( actionLabel );
      text.add( objectLabel );
      text.add( progress );
      progress.setStringPainted( true );

      JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
      buttons.add( pauseButton );
      buttons.add( cancelButton );

      getContentPane().add( text, BorderLayout.CENTER );
      getContentPane().add( buttons, BorderLayout.SOUTH );
      setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
      pack();
      setSize( Math.max( getWidth(), 380 ), getHeight() );
      setLocationRelativeTo( owner );
   }

   /** Shows the progress (percent done), the action and the object at hand; any thread may call it. */
   public void updateProgress( final int percent, final String action, final String objectName )
   {
      SwingUtilities.invokeLater( new Runnable()
      {
         public void run()
         {
            progress.setValue( percent );
            actionLabel.setText( action );
            objectLabel.setText( objectName );
         }
      } );
   }

   /** Whether the user paused the action (the working thread then waits for wasResumed). */
   public boolean wasPaused()
   {
      return paused;
   }

   public boolean wasResumed()
   {
      return !paused;
   }

   public boolean wasCanceled()
   {
      return canceled;
   }

   /** Pause and Resume take turns on one button; Cancel ends the action (a paused one too). */
   public void actionPerformed( ActionEvent e )
   {
      if( e.getSource() == cancelButton )
      {
         canceled = true;
         paused = false;
         pauseButton.setEnabled( false );
         cancelButton.setEnabled( false );
      }
      else
      {
         paused = !paused;
      }
      pauseButton.setText( paused ? resumeText : pauseText );
   }
}
