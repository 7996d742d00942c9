package candle.fw.pres;

import candle.kjr.JR_Utility;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowListener;

import javax.swing.JOptionPane;

/**
 * A presentation adapter whose component is a window of the client (a frame or a
 * dialog): its title, place, showing (run) and closing.
 */
public class WindowAdapter extends PresentationAdapter
{
   static Unit unit = new Unit( "WindowAdapter", "candle.fw.pres", "1.1" );

   /** The window; null once the adapter is cleaned up. */
   protected Window window;

   public WindowAdapter()
   {
   }

   public WindowAdapter( Window window )
   {
      this.window = window;
   }

   /**
    * The frame holding the component: the component itself, else the first
    * frame among its parents and the owners of the dialogs on the way; the
    * shared frame of the option panes when there is none (null on a
    * display-less system).
    */
   public static Frame getFrame( Component component )
   {
      for( Component c = component; c != null; c = c instanceof Window ? ((Window)c).getOwner() : c.getParent() )
      {
         if( c instanceof Frame ) return (Frame)c;
      }
      try
      {
         return JOptionPane.getRootFrame();
      }
      catch( HeadlessException e )
      {
         return null;
      }
   }

   public Object getComponent()
   {
      return window;
   }

   public Window getWindow()
   {
      return window;
   }

   public void setTitle( String title )
   {
      if( window instanceof Frame ) ((Frame)window).setTitle( title );
      else if( window instanceof Dialog ) ((Dialog)window).setTitle( title );
   }

   public String getTitle()
   {
      if( window instanceof Frame ) return ((Frame)window).getTitle();
      if( window instanceof Dialog ) return ((Dialog)window).getTitle();
      return null;
   }

   public void setResizable( boolean resizable )
   {
      if( window instanceof Frame ) ((Frame)window).setResizable( resizable );
      else if( window instanceof Dialog ) ((Dialog)window).setResizable( resizable );
   }

   public void setPosition( Point location )
   {
      if( window != null && location != null ) window.setLocation( location );
   }

   /** Places the window at the point, moved as needed to show fully on the screen (near the invoker, if given). */
   public void setSuitableLocation( Point location, Component invoker )
   {
      if( window != null ) window.setLocation( JR_Utility.getSuitableLocation( 0, location, window.getSize(), invoker ) );
   }

   public void setLocation( int x, int y )
   {
      if( window != null ) window.setLocation( x, y );
   }

   public void pack()
   {
      if( window != null ) window.pack();
   }

   public void setVisible( boolean visible )
   {
      if( window != null ) window.setVisible( visible );
   }

   public boolean isVisible()
   {
      return window != null && window.isVisible();
   }

   public void toFront()
   {
      if( window != null ) window.toFront();
   }

   public void addWindowListener( WindowListener listener )
   {
      if( window != null ) window.addWindowListener( listener );
   }

   public void removeWindowListener( WindowListener listener )
   {
      if( window != null ) window.removeWindowListener( listener );
   }

   /** Shows the window (a modal dialog returns once it is closed). */
   public void run()
   {
      Function function = unit.entry( entryOf.Public, "run()" );

      if( window != null )
      {
         if( window.getWidth() == 0 || window.getHeight() == 0 ) window.pack();
         window.setVisible( true );
      }
      else if( function.isTracing( classOf.Error ) ) function.print( "Window of adapter " + adapterID + " already cleaned up" );

      function.exit();
   }

   /** Takes the window off the screen and frees its resources (the adapter stays). */
   public void close()
   {
      if( window != null )
      {
         window.setVisible( false );
         window.dispose();
      }
   }

   public void cleanup()
   {
      close();
      window = null;
      super.cleanup();
   }
}
