package candle.fw.pres.dialogs;

import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Saves the workspace as a new one: asks its name (-1022, required) and
 * description (-1023), then has the workspace save itself as a new workspace.
 * Modal: setVisible(true) returns when it ends; isOKPressed tells whether the
 * workspace was saved.
 */
public class WorkspaceSaveDialog extends DialogAdapter
{
   private static final Bundle bundle = KfwBundle.getBundle();

   private final Workspace workspace;
   private final JTextField name = new JTextField( 30 );
   private final JTextField description = new JTextField( 30 );

   public WorkspaceSaveDialog( Frame parent, String title, Workspace workspace )
   {
      super( parent, true, OK | CANCEL, false );

      this.workspace = workspace;
      setTitle( title );
      name.setText( String.valueOf( workspace.getProperty( "-1022", "" ) ) );
      description.setText( String.valueOf( workspace.getProperty( "-1023", "" ) ) );

      JPanel form = createFormPane();
      addFormRow( form, bundle.getString( "WORKSPACE_NAME" ), name );
      addFormRow( form, bundle.getString( "WORKSPACE_DESCRIPTION" ), description );
      getClientPane().add( form );
      getWindow().pack();
   }

   protected java.awt.Component getInitialFocusComponent()
   {
      return name;
   }

   public void editOK( EditEvent e )
   {
      String text = name.getText().trim();
      if( text.length() == 0 )
      {
         JOptionPane.showMessageDialog( dialog, bundle.getString( "WORKSPACE_NAME_MISSING" ), getTitle(), JOptionPane.ERROR_MESSAGE );
         return;
      }

      PropertySet definition = new PropertySet();
      definition.putProperty( "-1022", text );
      definition.putProperty( "-1023", description.getText().trim() );
      end();
      workspace.saveAsNewWorkspace( definition, true );
   }
}
