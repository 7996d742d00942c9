package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.pres.AdapterType;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The properties of a workspace, or of one of its views: the name (-1022)
 * and description (-1023), which OK and Apply change, and a workspace's
 * options (WorkspaceSaveDialog.addOptions). A changed workspace is marked
 * changed (to be saved); a changed home workspace is kept at once. A view
 * whose type names edit sheets ("-4010") that are TabbedSettingsPanels shows them below, editing a copy
 * of its state that OK and Apply give back to the view; those that are
 * EditAdapters (the Query tab) edit the view itself, Apply passed on to
 * them. make, then init, then run.
 */
public class WorkspacePropertiesDialog extends DialogAdapter
{
   private static final Bundle bundle = KfwBundle.getBundle();

   private final Workspace workspace;
   private final MutablePBased target;
   private final JTextField name = new JTextField( 30 );
   private final JTextField description = new JTextField( 30 );
   private final Vector sheets = new Vector();
   private final Vector editors = new Vector();
   private PBasedModel editDef = null;
   private JCheckBox[] options = null;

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
      return new WorkspacePropertiesDialog( workspace, view == null ? workspace : view );
   }

   /** Shows the current values. */
   public void init()
   {
      name.setText( String.valueOf( target.getProperty( "-1022", "" ) ) );
      description.setText( String.valueOf( target.getProperty( "-1023", "" ) ) );

      JPanel form = createFormPane();
      addFormRow( form, bundle.getString( "WORKSPACE_NAME" ), name );
      addFormRow( form, bundle.getString( "WORKSPACE_DESCRIPTION" ), description );
      if( target == workspace ) options = WorkspaceSaveDialog.addOptions( form, new boolean[] { Boolean.TRUE.equals( workspace.getRequestDef().getProperty( "-10101" ) ),
         workspace.isHomeWorkspace(), Boolean.FALSE.equals( workspace.getProperty( "-1036" ) ), Boolean.TRUE.equals( workspace.getProperty( "-10107" ) ) } );
      getClientPane().removeAll();
      getClientPane().add( form );
      if( target instanceof PresentationAdapter ) addEditSheets( (PresentationAdapter)target );
      getWindow().pack();
   }

   /** The view type's edit sheets that are TabbedSettingsPanels, each titled by its class's text, on a copy of the state. */
   private void addEditSheets( PresentationAdapter view )
   {
      AdapterType type = view.getAdapterType();
      Object names = type == null ? null : type.getProperty( "-4010" );
      if( !(names instanceof String[]) ) return;
      editDef = new PBasedModel();
      editDef.putProperty( "-1029", ObjectCloneHelper.cloneDeep( view.getState() ) );
      Box box = Box.createVerticalBox();
      for( int i = 0; i < ((String[])names).length; i++ )
      {
         String name = ((String[])names)[i];
         try
         {
            Object sheet = Class.forName( name ).newInstance();
            if( sheet instanceof QueryPanel && !hasQuery( view ) ) continue;
            if( sheet instanceof EditAdapter ) addEditor( (EditAdapter)sheet, view, box );
            if( !(sheet instanceof TabbedSettingsPanel) ) continue;
            ((TabbedSettingsPanel)sheet).init( editDef, bundle.getString( name.substring( name.lastIndexOf( '.' ) + 1 ) ) );
            ((TabbedSettingsPanel)sheet).updateComponentFromState();
            sheets.addElement( sheet );
            box.add( (TabbedSettingsPanel)sheet );
         }
         catch( ReflectiveOperationException ex )
         {
            // a sheet of another kind of editor is not shown here
         }
      }
      getClientPane().add( box, BorderLayout.SOUTH );
   }

   // whether the view's model request names a query, or it has none yet (placed from the palette): a request naming none gets no Query tab
   static boolean hasQuery( PresentationAdapter view )
   {
      PBasedRequest request = view.getContext() == null ? null : view.getContext().getModelRequest();
      return request == null || QueryPanel.getQuery( null, String.valueOf( request.getObjectID() ), "-1039" ) != null;
   }

   // an edit adapter (such as the Query tab) edits the view itself
   private void addEditor( EditAdapter editor, PresentationAdapter view, Box box )
   {
      editor.setClientAdapter( view );
      editor.getEditAdapter( view.getAppContext() );
      editor.activate();
      editors.addElement( editor );
      box.add( (Component)editor.getComponent() );
   }

   public void editApply( EditEvent e )
   {
      for( int i = 0; i < editors.size(); i++ ) ((EditAdapter)editors.elementAt( i )).editApply( e );
      String text = name.getText().trim();
      if( text.length() > 0 ) target.putProperty( "-1022", text );
      target.putProperty( "-1023", description.getText().trim() );
      if( !sheets.isEmpty() )
      {
         for( int i = 0; i < sheets.size(); i++ ) ((TabbedSettingsPanel)sheets.elementAt( i )).updateStateFromComponent();
         PBased edited = (PBased)ObjectCloneHelper.cloneDeep( editDef.getProperty( "-1029" ) );
         MutablePBased state = ((PresentationAdapter)target).getState();
         for( Enumeration names = edited.propertyNames(); names.hasMoreElements(); )
         {
            String name = (String)names.nextElement();
            state.putProperty( name, edited.getProperty( name ) );
         }
         ((PresentationAdapter)target).updateComponentFromState();
      }
      workspace.setWorkspaceChanged( true );
      if( options != null ) applyOptions();
      if( target == workspace ) workspace.decorateFrame();
   }

   // the options where Workspace reads them when it is saved (a new "no modifications" lets that save through); the home workspace now
   private void applyOptions()
   {
      ((MutablePBased)workspace.getRequestDef()).putProperty( "-10101", Boolean.valueOf( options[ 0 ].isSelected() ) );
      if( options[ 2 ].isSelected() != Boolean.FALSE.equals( workspace.getProperty( "-1036" ) ) )
      {
         workspace.putProperty( "-1036", Boolean.valueOf( !options[ 2 ].isSelected() ) );
         workspace.getPropertyElement( "-1036" ).setAttribute( 7 );
      }
      workspace.putProperty( "-10107", Boolean.valueOf( options[ 3 ].isSelected() ) );
      if( options[ 1 ].isSelected() != workspace.isHomeWorkspace() )
      {
         workspace.putProperty( "-10106", Boolean.valueOf( options[ 1 ].isSelected() ) );
         workspace.saveWorkspaceProperties( true );
      }
   }

   public void editOK( EditEvent e )
   {
      editApply( e );
      end();
   }
}
