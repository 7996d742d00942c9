package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.Context;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Navigator;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The navigator views of the user (the user's -12107): the user picks a view
 * and edits its name and description. OK saves each view changed on the
 * server (TOPOLOGY "-1023" of the view's id) and shows the new name on the
 * navigator (its tab and its list of views). run shows it (modal).
 */
public class NavigatorViewEditorDialog extends DialogAdapter implements ListSelectionListener
{
   static Unit unit = new Unit( "NavigatorViewEditorDialog", "candle.fw.pres.dialogs", "1.1" );

   private final Navigator navigator;
   private final Vector views = new Vector();           // the view definitions, as listed
   private final Hashtable edited = new Hashtable();    // view -> { name, description }
   private final JList list;
   private final JTextField name = new JTextField( 24 );
   private final JTextField description = new JTextField( 24 );
   private int shown = -1;

   public NavigatorViewEditorDialog( Frame parent, String title, Navigator navigator )
   {
      super( parent, true, OK | CANCEL, false );

      Function function = unit.entry( entryOf.Public, "NavigatorViewEditorDialog(Frame,String,Navigator)" );

      this.navigator = navigator;
      setTitle( title );
      Array assigned = UserManager.getCurrentUser() == null ? null : UserManager.getCurrentUser().getAssignedUserViews();
      Vector names = new Vector();
      for( int i = 0; assigned != null && i < assigned.size(); i++ )
      {
         Object view = assigned.at( i ) instanceof PBased ? assigned.at( i ) : Navigator.locateNavigatorViewDef( String.valueOf( assigned.at( i ) ) );
         if( view instanceof PBased )
         {
            views.addElement( view );
            names.addElement( String.valueOf( ((PBased)view).getProperty( "-1022", ((PBased)view).getProperty( "-1020", "" ) ) ) );
         }
      }
      list = new JList( names );
      list.addListSelectionListener( this );

      JPanel form = createFormPane();
      addFormRow( form, KfwBundle.getBundle().getString( "NAVIGATOR_VIEW_NAME" ), name );
      addFormRow( form, KfwBundle.getBundle().getString( "NAVIGATOR_VIEW_DESCRIPTION" ), description );
      JPanel pane = new JPanel( new BorderLayout() );
      pane.add( new JScrollPane( list ), BorderLayout.CENTER );
      pane.add( form, BorderLayout.SOUTH );
      getClientPane().add( pane );
      if( views.size() > 0 ) list.setSelectedIndex( 0 );
      getWindow().pack();

      function.exit();
   }

   /** The names of the user's navigator views (their ids when they have none). */
   static Vector viewNames( User user )
   {
      Vector names = new Vector();
      Array views = user == null ? null : user.getAssignedUserViews();

      for( int i = 0; views != null && i < views.size(); i++ )
      {
         Object view = views.at( i );
         if( !( view instanceof PBased ) ) view = Navigator.locateNavigatorViewDef( String.valueOf( view ) );
         names.addElement( view instanceof PBased ? String.valueOf( ((PBased)view).getProperty( "-1022", ((PBased)view).getProperty( "-1020", "" ) ) ) : String.valueOf( views.at( i ) ) );
      }
      return names;
   }

   /** Shows the name and description of the view chosen, keeping those typed for the one shown before. */
   public void valueChanged( ListSelectionEvent e )
   {
      keep();
      shown = list.getSelectedIndex();
      if( shown < 0 || shown >= views.size() ) return;
      PBased view = (PBased)views.elementAt( shown );
      String[] values = (String[])edited.get( view );
      name.setText( values != null ? values[0] : String.valueOf( view.getProperty( "-1022", "" ) ) );
      description.setText( values != null ? values[1] : String.valueOf( view.getProperty( "-1023", "" ) ) );
   }

   // the name and description typed for the view shown, when they differ from its own
   private void keep()
   {
      if( shown < 0 || shown >= views.size() ) return;
      PBased view = (PBased)views.elementAt( shown );
      if( !name.getText().equals( view.getProperty( "-1022", "" ) ) || !description.getText().equals( view.getProperty( "-1023", "" ) ) )
         edited.put( view, new String[] { name.getText(), description.getText() } );
   }

   /** Saves the views changed and ends the dialog. */
   public void editOK( EditEvent e )
   {
      keep();
      for( Enumeration views = edited.keys(); views.hasMoreElements(); )
      {
         PBased view = (PBased)views.nextElement();
         String[] values = (String[])edited.get( view );
         save( navigator, (MutablePBased)view, values[0], values[1] );
      }
      end();
   }

   /**
    * Gives the view the name and description, saves it on the server and shows the
    * name on the navigator's tab of the view, when it is open.
    */
   public static void save( Navigator navigator, MutablePBased view, String name, String description )
   {
      Function function = unit.entry( entryOf.Public, "save(Navigator,MutablePBased,String,String)" );

      String id = (String)view.getProperty( "-1020" );
      PropertySet saved = new PropertySet();
      for( Enumeration keys = view.propertyNames(); keys.hasMoreElements(); )
      {
         String key = (String)keys.nextElement();
         saved.putProperty( key, view.getProperty( key ) );
      }
      saved.putProperty( "-1022", name );
      saved.putProperty( "-1023", description );
      try
      {
         PBasedRequest request = RequestFactory.makeRequest( "TOPOLOGY", 1, "-1023", id );
         request.setObject( saved );
         request.execute();
      }
      catch( Exception e )
      {
         if( function.isTracing( classOf.Error ) ) function.print( "EXCEPTION: saving navigator view " + id + ": " + e );
      }

      Context context = null;
      for( Enumeration contexts = navigator == null ? null : navigator.getContexts(); contexts != null && contexts.hasMoreElements(); )
      {
         Context candidate = (Context)contexts.nextElement();
         if( id.equals( candidate.getProperty( "-1020" ) ) ) context = candidate;
      }
      if( context != null )
      {
         context.putProperty( "-1022", name );
         context.putProperty( "-1023", description );
         navigator.updateNavigatorView( id );
      }
      else
      {
         view.putProperty( "-1022", name );
         view.putProperty( "-1023", description );
      }
      function.exit();
   }
}
