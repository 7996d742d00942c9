package candle.fw.pres;

import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Container;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Knows the frames (FrameAdapters) of the client: those bound to the
 * application contexts of its windows. One FrameMgr is made per client.
 */
public class FrameMgr
{
   static Unit unit = new Unit( "FrameMgr", "candle.fw.pres", "1.1" );

   private static FrameMgr frameMgr = null;

   /** @exception InstantiationException a FrameMgr exists already */
   public FrameMgr() throws InstantiationException
   {
      synchronized( FrameMgr.class )
      {
         if( frameMgr != null ) throw new InstantiationException( "FrameMgr already instantiated" );
         frameMgr = this;
      }
   }

   public void cleanup()
   {
      synchronized( FrameMgr.class )
      {
         if( frameMgr == this ) frameMgr = null;
      }
   }

   /** The FrameAdapters bound to the application contexts, in their order. */
   public static Vector getFrameAdapters()
   {
      Vector frames = new Vector();

      for( Enumeration contexts = CNPAppContextMgr.getAppContexts(); contexts.hasMoreElements(); )
      {
         for( Enumeration bound = ((CNPAppContext)contexts.nextElement()).getBoundObjects(); bound.hasMoreElements(); )
         {
            Object object = bound.nextElement();
            if( object instanceof FrameAdapter && !frames.contains( object ) ) frames.addElement( object );
         }
      }
      return frames;
   }

   public static int getFrameCount()
   {
      return getFrameAdapters().size();
   }

   /** The FrameAdapter whose component is the container or holds it; null if none. */
   public static FrameAdapter findFrameAdapter( Container container )
   {
      Function function = unit.entry( entryOf.Public, "findFrameAdapter(Container)" );

      FrameAdapter found = null;

      if( container != null )
      {
         for( Enumeration frames = getFrameAdapters().elements(); found == null && frames.hasMoreElements(); )
         {
            FrameAdapter fa = (FrameAdapter)frames.nextElement();
            Object component = fa.getComponent();

            if( component == container || ( component instanceof Container && ((Container)component).isAncestorOf( container ) ) ) found = fa;
         }
      }

      if( found == null && function.isTracing( classOf.Detail ) ) function.print( "No FrameAdapter holds the container" );

      return (FrameAdapter)function.exitFunction( found );
   }
}
