package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.pres.dialogs.ServerStatusDialog;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 * The busy feedback of the client. A component marked busy shows the busy
 * cursor until its marks are taken back: marks nest, each setForegroundBusy
 * (or setBackgroundBusy) with busy true needs one with busy false on the same
 * component. A foreground mark tells the user to wait for the operation; a
 * background one that the work goes on behind the window. The component's
 * cursor of before comes back when its last mark is taken back.
 *
 * The flags of the four argument forms: includeChildren marks the components
 * held by the component as well (those that have their own cursor, such as
 * text fields, show the busy cursor too); propagateUp marks its parents up to
 * its window as well.
 */
public final class UIFeedbackMgr
{
   static Unit unit = new Unit( "UIFeedbackMgr", "candle.fw.pres", "1.1" );

   private static final int FOREGROUND = 0;
   private static final int BACKGROUND = 1;

   /** The busy marks of each component and the cursor it had before them. */
   private static class Marks
   {
      int[] count = new int[2];
      Cursor saved;
   }

   private static final Map marks = new WeakHashMap();       // Component -> Marks
   private static final Map busyWindows = new WeakHashMap(); // CNPAppContext -> Component marked by setCNPWindowBusy
   private static Cursor foregroundCursor = null;
   private static int foregroundCount = 0;

   private UIFeedbackMgr()
   {
   }

   public static void setForegroundBusy( Component component, boolean busy )
   {
      setForegroundBusy( component, busy, true, false );
   }

   public static void setForegroundBusy( Component component, boolean busy, boolean includeChildren )
   {
      setForegroundBusy( component, busy, includeChildren, false );
   }

   public static void setForegroundBusy( Component component, boolean busy, boolean includeChildren, boolean propagateUp )
   {
      setBusy( FOREGROUND, component, busy, includeChildren, propagateUp );
   }

   public static void setBackgroundBusy( Component component, boolean busy )
   {
      setBackgroundBusy( component, busy, false, false );
   }

   public static void setBackgroundBusy( Component component, boolean busy, boolean includeChildren, boolean propagateUp )
   {
      setBusy( BACKGROUND, component, busy, includeChildren, propagateUp );
   }

   /**
    * The cursor that foreground busy marks set from now on; null for the
    * wait cursor.
    */
   public static synchronized void setForegroundBusyCursor( Cursor cursor )
   {
      foregroundCursor = cursor;
   }

   /** Whether the component holds a busy mark of either kind. */
   public static synchronized boolean isBusy( Component component )
   {
      Marks m = (Marks)marks.get( component );
      return m != null && ( m.count[FOREGROUND] > 0 || m.count[BACKGROUND] > 0 );
   }

   /**
    * Marks the window of the application context busy, or takes the mark back.
    * Unlike the component marks this is a state, not a count: the window is
    * busy or not, whatever the number of calls.
    */
   public static void setCNPWindowBusy( String reason, CNPAppContext appCtx, boolean busy )
   {
      Function function = unit.entry( entryOf.Public, "setCNPWindowBusy(String,CNPAppContext,boolean)" );

      if( function.isTracing( classOf.Detail ) ) function.print( reason + ": window busy " + busy );

      if( appCtx != null )
      {
         Component window;

         synchronized( UIFeedbackMgr.class )
         {
            window = (Component)busyWindows.get( appCtx );

            if( busy && window == null )
            {
               window = windowOf( appCtx );
               if( window != null ) busyWindows.put( appCtx, window );
            }
            else if( !busy && window != null ) busyWindows.remove( appCtx );
            else window = null;      // no change
         }

         if( window != null ) setBusy( BACKGROUND, window, busy, false, false );
      }

      function.exit();
   }

   /**
    * Presents a change of the server's state: the status bars of the
    * workspaces and the server status dialog show it; while the server is not
    * available the dialog is opened.
    */
   public static void presentSystemAlert( final int serverState, final PBased serverStateProperties )
   {
      Function function = unit.entry( entryOf.Public, "presentSystemAlert(int,PBased)" );

      if( function.isTracing( classOf.Detail ) ) function.print( "Server state " + serverState );

      Runnable present = new Runnable()
      {
         public void run()
         {
            Workplace workplace = Workplace.getWorkplace();

            if( serverState != SystemStateMgr.SERVER_AVAILABLE ) ServerStatusDialog.showServerStatus( serverState, serverStateProperties );

            if( workplace != null ) workplace.setServerStatus( serverState, serverStateProperties );
            else ServerStatusDialog.setServerStatus( serverState, serverStateProperties );
         }
      };

      if( SwingUtilities.isEventDispatchThread() ) present.run();
      else SwingUtilities.invokeLater( present );

      function.exit();
   }

   // ------------------------------------------------------------------------

   private static Component windowOf( CNPAppContext appCtx )
   {
      FrameAdapter frameAdapter = CNPClientMgr.getFrameAdapter( appCtx );

      if( frameAdapter != null && frameAdapter.getComponent() instanceof Component ) return (Component)frameAdapter.getComponent();

      return appCtx.getApplet();
   }

   private static void setBusy( int kind, Component component, boolean busy, boolean includeChildren, boolean propagateUp )
   {
      if( component == null ) return;

      Function function = unit.entry( entryOf.Private, "setBusy(int,Component,boolean,boolean,boolean)" );

      synchronized( UIFeedbackMgr.class )
      {
         Cursor cursor = foregroundCursor != null ? foregroundCursor : Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR );

         mark( kind, component, busy, includeChildren, cursor );

         if( propagateUp && !( component instanceof Window ) )
         {
            for( Container parent = component.getParent(); parent != null; parent = parent.getParent() )
            {
               mark( kind, parent, busy, false, cursor );
               if( parent instanceof Window ) break;
            }
         }

         if( kind == FOREGROUND )
         {
            foregroundCount = Math.max( 0, foregroundCount + ( busy ? 1 : -1 ) );
            SystemStateMgr.setForegroundBusy( foregroundCount > 0 );
         }
      }

      if( function.isTracing( classOf.Detail ) )
         function.print( ( kind == FOREGROUND ? "Foreground" : "Background" ) + " busy " + busy + " on " + component.getClass().getName() );

      function.exit();
   }

   /** Adds or takes back one mark of the kind on the component (and its children). */
   private static void mark( int kind, Component component, boolean busy, boolean includeChildren, Cursor cursor )
   {
      Marks m = (Marks)marks.get( component );

      if( busy )
      {
         if( m == null )
         {
            m = new Marks();
            m.saved = component.isCursorSet() ? component.getCursor() : null;
            marks.put( component, m );
         }
         m.count[kind]++;
         if( kind == FOREGROUND || m.count[FOREGROUND] == 0 ) component.setCursor( cursor );
      }
      else if( m != null && m.count[kind] > 0 )
      {
         m.count[kind]--;

         if( m.count[FOREGROUND] == 0 && m.count[BACKGROUND] == 0 )
         {
            component.setCursor( m.saved );
            marks.remove( component );
         }
         else if( m.count[FOREGROUND] == 0 ) component.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
      }

      if( includeChildren && component instanceof Container )
      {
         Component[] children = ((Container)component).getComponents();
         for( int i = 0; i < children.length; i++ ) mark( kind, children[i], busy, true, cursor );
      }
   }
}
