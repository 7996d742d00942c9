package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The properties of a workspace, or of one of its views: the name (-1022)
 * and description (-1023), which OK and Apply change. A changed workspace is
 * marked changed (to be saved). make, then init, then run.
 */
public class WorkspacePropertiesDialog extends DialogAdapter
{
   private static final Bundle bundle = KfwBundle.getBundle();

   private final Workspace workspace;
   private final MutablePBased target;
   private final JTextField name = new JTextField( 30 );
   private final JTextField description = new JTextField( 30 );

   private WorkspacePropertiesDialog( Workspace workspace, MutablePBased target )
   {
      super( workspace.getParentContainer() == null ? null : (Container)workspace.getParentContainer().getComponent(), true, OK | CANCEL | APPLY, false );
      this.workspace = workspace;
      this.target = target;
      setTitle( bundle.getString( "WORKSPACE_PROPERTIES_TITLE" ) );
   }

   /** The dialog of the workspace's properties. */
   public static WorkspacePropertiesDialog make( Workspace workspace )
   {
      return new WorkspacePropertiesDialog( workspace, workspace );
   }

   /** The dialog of the properties of the view of the workspace. */
   public static WorkspacePropertiesDialog make( Workspace workspace, PresentationAdapter view )
   {
      return new WorkspacePropertiesDialog( workspace, view == null ? (MutablePBased)workspace : view );
   }

   /** Shows the current values. */
   public void init()
   {
      name.setText( String.valueOf( target.getProperty( "-1022", "" ) ) );
      description.setText( String.valueOf( target.getProperty( "-1023", "" ) ) );

      JPanel form = createFormPane();
      addFormRow( form, bundle.getString( "WORKSPACE_NAME" ), name );
      addFormRow( form, bundle.getString( "WORKSPACE_DESCRIPTION" ), description );
      getClientPane().removeAll();
      getClientPane().add( form );
      getWindow().pack();
   }

   public void editApply( EditEvent e )
   {
      String text = name.getText().trim();
      if( text.length() > 0 ) target.putProperty( "-1022", text );
      target.putProperty( "-1023", description.getText().trim() );
      workspace.setWorkspaceChanged( true );
      if( target == workspace ) workspace.decorateFrame();
   }

   public void editOK( EditEvent e )
   {
      editApply( e );
      end();
   }
}
