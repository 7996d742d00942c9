package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.Navigator;

import com.objectspace.jgl.Array;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The navigator views of the user (the user's -12107): their names, for the
 * user to see which views the navigator offers. run shows it (modal).
 */
public class NavigatorViewEditorDialog extends DialogAdapter
{
   public NavigatorViewEditorDialog( Frame parent, String title, Navigator navigator )
   {
      super( parent, true, CLOSE, false );

      setTitle( title );
      getClientPane().add( new JScrollPane( new JList( viewNames( UserManager.getCurrentUser() ) ) ) );
      getWindow().pack();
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
}
