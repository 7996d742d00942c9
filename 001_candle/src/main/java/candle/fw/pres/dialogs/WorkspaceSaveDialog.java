package candle.fw.pres.dialogs;

import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Saves the workspace as a new one: asks its name (-1022, required),
 * description (-1023) and options, then has the workspace save itself as a
 * new workspace.
 * Modal: setVisible(true) returns when it ends; isOKPressed tells whether the
 * workspace was saved.
 */
public class WorkspaceSaveDialog extends DialogAdapter
{
   private static final Bundle bundle = KfwBundle.getBundle();

   private final Workspace workspace;
   private final JTextField name = new JTextField( 30 );
   private final JTextField description = new JTextField( 30 );
   private final JCheckBox[] options;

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
      options = addOptions( form, new boolean[ 4 ] );
      getClientPane().add( form );
      getWindow().pack();
   }

   /**
    * The options of a workspace as Workspace reads them: default workspace of
    * the Navigator item (-10101), home workspace (-10106), no modifications
    * (-1036 false), only selectable as the target of a link (-10107).
    */
   static JCheckBox[] addOptions( JPanel form, boolean[] selected )
   {
      String[] keys = { "WORKSPACE_OPTION_DEFAULT", "WORKSPACE_OPTION_HOME", "WORKSPACE_OPTION_NO_MODIFY", "WORKSPACE_OPTION_LINK_ONLY" };
      JCheckBox[] boxes = new JCheckBox[ keys.length ];
      for( int i = 0; i < keys.length; i++ )
      {
         boxes[ i ] = new JCheckBox( bundle.getString( keys[ i ] ), selected[ i ] );
         addFormRow( form, "", boxes[ i ] );
      }
      return boxes;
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
      if( options[ 0 ].isSelected() ) definition.putProperty( "-10101", Boolean.TRUE );
      if( options[ 1 ].isSelected() ) definition.putProperty( "-10106", Boolean.TRUE );
      if( options[ 2 ].isSelected() ) definition.putProperty( "-1036", Boolean.FALSE );
      if( options[ 3 ].isSelected() ) definition.putProperty( "-10107", Boolean.TRUE );
      end();
      workspace.saveAsNewWorkspace( definition, true );
   }
}
