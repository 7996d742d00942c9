package candle.fw.pres;

import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.LinkedList;

/**
 * Writes the thumbnails of the workspaces to the server in a thread of its own
 * so that saving a workspace does not wait for them. Each queued thumbnail
 * carries its operation in -2030 (1 save, 2 delete) and the workspace's
 * object type in -1021. Queuing null ends the thread.
 */
public class ThumbNailWriter implements Runnable
{
   static Unit unit = new Unit( "ThumbNailWriter", "candle.fw.pres", "1.1" );

   private final LinkedList queue = new LinkedList();
   private boolean ended = false;

   /** Queues the thumbnail for writing; null ends the writer once the queue is written. */
   public synchronized void addThumb( ThumbNail thumb )
   {
      if( ended ) return;
      if( thumb == null ) ended = true;
      queue.addLast( thumb );
      notifyAll();
   }

   private synchronized ThumbNail next() throws InterruptedException
   {
      while( queue.isEmpty() ) wait();
      return (ThumbNail)queue.removeFirst();
   }

   public void run()
   {
      Function function = unit.entry( entryOf.Public, "run()" );

      try
      {
         for( ThumbNail thumb = next(); thumb != null; thumb = next() ) write( thumb );
      }
      catch( InterruptedException e )
      {
         if( function.isTracing( classOf.Detail ) ) function.print( "ThumbNailWriter interrupted" );
      }

      function.exit();
   }

   /** Sends one thumbnail to the server (WSGALLERYITEM request). */
   void write( ThumbNail thumb )
   {
      Function function = unit.entry( entryOf.Private, "write(ThumbNail)" );

      PBasedRequest request = null;
      Object operation = thumb.getProperty( "-2030" );
      int op = operation instanceof Number ? ((Number)operation).intValue() : 1;

      try
      {
         request = RequestFactory.makeRequest( "WSGALLERYITEM", op, (String)thumb.getProperty( "-1021" ), thumb.getProperty( "-1020" ) );
         request.setObject( thumb );
         request.execute();

         if( function.isTracing( classOf.Detail ) ) function.print( "ThumbNail written: id: " + thumb.getProperty( "-1020" ) + " operation: " + op );
      }
      catch( Exception e )
      {
         if( function.isTracing( classOf.Error ) )
         {
            function.print( "EXCEPTION: writing ThumbNail " + thumb.getProperty( "-1020" ) );
            function.print( e, true );
         }
      }
      finally
      {
         if( request != null ) request.cleanup();
      }

      function.exit();
   }
}
