package candle.fw.pres.dialogs;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.awt.Container;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The managed system lists that the server knows (OBJECT_GROUP requests of
 * the MANAGED_SYSTEM type): their names. make, then init (reads the lists),
 * then run.
 */
public class ManagedSystemListDialog extends DialogAdapter
{
   static Unit unit = new Unit( "ManagedSystemListDialog", "candle.fw.pres.dialogs", "1.1" );

   private final JList lists = new JList();

   private ManagedSystemListDialog( Container parent )
   {
      super( parent, true, CLOSE, true );
      setTitle( KfwBundle.getBundle().getString( "MSL_TITLE" ) );
      getClientPane().add( new JScrollPane( lists ) );
   }

   public static ManagedSystemListDialog make( Container parent, Workspace workspace )
   {
      return new ManagedSystemListDialog( parent );
   }

   /** Reads the names of the lists from the server. */
   public void init()
   {
      Function function = unit.entry( entryOf.Public, "init()" );

      Vector names = new Vector();
      try
      {
         PBased answer = ManagedSystemListHelper.GetManagedSystemLists( "MANAGED_SYSTEM", null );
         Object found = answer == null ? null : answer.getProperty( "-1043" );
         if( found instanceof Sequence )
         {
            for( Enumeration e = ((Sequence)found).elements(); e.hasMoreElements(); )
            {
               Object list = e.nextElement();
               names.addElement( list instanceof PBased ? String.valueOf( ((PBased)list).getProperty( "-1022", ((PBased)list).getProperty( "-1020" ) ) ) : String.valueOf( list ) );
            }
         }
      }
      catch( Exception e )
      {
         setStatus( KfwBundle.getBundle().getString( "MSL_NOT_READ" ) );
         if( function.isTracing( classOf.Error ) ) function.print( e, true );
      }
      lists.setListData( names );
      getWindow().pack();

      function.exit();
   }
}
