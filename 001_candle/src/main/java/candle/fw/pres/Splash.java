package candle.fw.pres;

import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The splash shown while the client starts: the product image, or its title
 * when there is no image (with the name of the product edition under it, when
 * known) in the center of the screen,
 * in the window given. It goes away by itself after the seconds given (with none,
 * as the About window, when it is clicked), then tells its listener (the action command is "SPLASH_DISMISSED").
 */
public class Splash extends JPanel implements ActionListener
{
   static Unit unit = new Unit( "Splash", "candle.fw.pres", "1.1" );

   public static final String DISMISSED = "SPLASH_DISMISSED";

   /** An image narrower than this is a placeholder: the product's title shows instead. */
   private static final int MIN_IMAGE_SIZE = 100;

   private Container window;
   private ActionListener listener;
   private Timer timer;

   public Splash( Container window, Image image, int seconds, ActionListener listener, String productName )
   {
      super( new BorderLayout() );

      Function function = unit.entry( entryOf.Public, "Splash(Container,Image,int,ActionListener,String)" );

      this.window = window;
      this.listener = listener;

      setBorder( BorderFactory.createLineBorder( Color.gray ) );
      if( image != null && image.getWidth( null ) >= MIN_IMAGE_SIZE ) add( new JLabel( new ImageIcon( image ) ), BorderLayout.CENTER );
      else
      {
         JLabel title = new JLabel( KfwBundle.getBundle().getString( "SPLASH_TITLE" ), SwingConstants.CENTER );
         title.setFont( new Font( "Dialog", Font.BOLD, 24 ) );
         title.setBorder( BorderFactory.createEmptyBorder( 40, 40, 40, 40 ) );
         add( title, BorderLayout.CENTER );
      }
      if( productName != null )
      {
         JLabel name = new JLabel( productName, SwingConstants.CENTER );
         name.setFont( new Font( "Dialog", Font.BOLD, 14 ) );
         name.setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
         add( name, BorderLayout.SOUTH );
      }

      if( window instanceof RootPaneContainer ) ((RootPaneContainer)window).getContentPane().add( this );
      else if( window != null ) window.add( this );

      if( window instanceof Window )
      {
         Window w = (Window)window;
         w.pack();
         Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
         w.setLocation( ( screen.width - w.getWidth() ) / 2, ( screen.height - w.getHeight() ) / 2 );
      }

      timer = new Timer( Math.max( 0, seconds ) * 1000, this );
      timer.setRepeats( false );
      if( seconds > 0 ) timer.start();
      else addMouseListener( new MouseAdapter() { public void mouseClicked( MouseEvent e ) { dismiss(); } } );

      function.exit();
   }

   /** Shows the splash window in front of the others. */
   public void toFront()
   {
      if( window == null ) return;
      window.setVisible( true );
      if( window instanceof Window ) ((Window)window).toFront();
   }

   /** Takes the splash down now (the timer does it when the seconds are over). */
   public void dismiss()
   {
      Function function = unit.entry( entryOf.Public, "dismiss()" );

      if( timer != null )
      {
         timer.stop();
         timer = null;

         if( window != null )
         {
            window.setVisible( false );
            if( window instanceof Window ) ((Window)window).dispose();
         }
         if( function.isTracing( classOf.Detail ) ) function.print( "Splash dismissed" );

         if( listener != null ) listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, DISMISSED ) );
      }

      function.exit();
   }

   /** The timer's end. */
   public void actionPerformed( ActionEvent e )
   {
      dismiss();
   }
}
