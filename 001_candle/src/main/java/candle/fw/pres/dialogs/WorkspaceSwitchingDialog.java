package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.WorkspaceSwitchingManager;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.Container;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Records, plays or stops a workspace switching script (see
 * WorkspaceSwitchingManager): the script file, the seconds between two
 * switches and the minutes to play (-1: until stopped).
 */
public class WorkspaceSwitchingDialog extends DialogAdapter
{
   private static final Bundle bundle = KfwBundle.getBundle();

   private final JTextField script = new JTextField( "workspaces.txt", 30 );
   private final JSpinner interval = new JSpinner( new SpinnerNumberModel( 60, 1, 86400, 1 ) );
   private final JSpinner duration = new JSpinner( new SpinnerNumberModel( -1, -1, 100000, 1 ) );
   private final JRadioButton record = new JRadioButton( bundle.getString( "WS_SWITCH_RECORD" ) );
   private final JRadioButton play = new JRadioButton( bundle.getString( "WS_SWITCH_PLAY" ), true );
   private final JRadioButton stop = new JRadioButton( bundle.getString( "WS_SWITCH_STOP" ) );

   public WorkspaceSwitchingDialog( Container parent )
   {
      super( parent, true, OK | CANCEL, false );

      setTitle( bundle.getString( "WS_SWITCH_TITLE" ) );
      ButtonGroup group = new ButtonGroup();
      group.add( record );
      group.add( play );
      group.add( stop );

      JPanel form = createFormPane();
      addFormRow( form, bundle.getString( "WS_SWITCH_SCRIPT" ), script );
      addFormRow( form, "", record );
      addFormRow( form, "", play );
      addFormRow( form, bundle.getString( "WS_SWITCH_INTERVAL" ), interval );
      addFormRow( form, bundle.getString( "WS_SWITCH_DURATION" ), duration );
      addFormRow( form, "", stop );
      getClientPane().add( form );
      getWindow().pack();
   }

   public void editOK( EditEvent e )
   {
      WorkspaceSwitchingManager manager = WorkspaceSwitchingManager.make();
      boolean done = true;

      manager.stopScript();
      manager.stopRecording();
      if( record.isSelected() ) done = manager.startRecording( script.getText().trim() );
      else if( play.isSelected() ) done = manager.startScript( script.getText().trim(), ((Number)interval.getValue()).intValue(), ((Number)duration.getValue()).intValue(), -1, -1, false );
      getNavigator().getCurrentWorkspace().decorateFrame();   // the status bar tells whether a script plays or records

      if( !done ) JOptionPane.showMessageDialog( dialog, bundle.getString( "WS_SWITCH_FAILED" ), getTitle(), JOptionPane.ERROR_MESSAGE );
      else end();
   }
}
