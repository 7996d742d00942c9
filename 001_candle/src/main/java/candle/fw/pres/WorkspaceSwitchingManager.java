package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Records and plays workspace switching scripts (for unattended runs of the
 * client). A script is a text file, one workspace a line: the searchable URL
 * of the workspace ("?name=value&..." of its details, as a published URL has
 * them). While recording, each workspace shown is added to the script; while
 * running, the workspaces of the script are selected in turn, every interval
 * seconds (or a random time between the smallest and largest interval), for
 * the duration in minutes (-1: until stopped). A script name that is not an
 * absolute path is taken in the user's home directory.
 */
public class WorkspaceSwitchingManager
{
   static Unit unit = new Unit( "WorkspaceSwitchingManager", "candle.fw.pres", "1.1" );

   private static WorkspaceSwitchingManager manager = null;

   private File recordFile = null;
   private Thread player = null;
   private final Random random = new Random();

   private WorkspaceSwitchingManager()
   {
   }

   /** The manager, made if there is none yet. */
   public static synchronized WorkspaceSwitchingManager make()
   {
      if( manager == null ) manager = new WorkspaceSwitchingManager();
      return manager;
   }

   /** The manager; null when none was made. */
   public static synchronized WorkspaceSwitchingManager getManager()
   {
      return manager;
   }

   public static synchronized boolean isWorkspaceSwitchingScriptRunning()
   {
      return manager != null && manager.player != null;
   }

   public static synchronized boolean isWorkspaceSwitchingScriptRecording()
   {
      return manager != null && manager.recordFile != null;
   }

   /** Stops recording and playing and drops the manager. */
   public static synchronized void shutDownWorkspaceSwitchingManager()
   {
      if( manager != null )
      {
         manager.stopScript();
         manager.stopRecording();
         manager = null;
      }
   }

   static File scriptFile( String name )
   {
      File file = new File( name );
      return file.isAbsolute() ? file : new File( System.getProperty( "user.home" ), name );
   }

   /** Starts recording into the script (emptied first). */
   public synchronized boolean startRecording( String script )
   {
      Function function = unit.entry( entryOf.Public, "startRecording(String)" );

      boolean started = false;
      try
      {
         File file = scriptFile( script );
         new FileWriter( file ).close();
         recordFile = file;
         started = true;
      }
      catch( IOException e )
      {
         if( function.isTracing( classOf.Error ) ) function.print( "EXCEPTION: Cannot record script " + script + ": " + e );
      }
      return function.exitFunction( started );
   }

   public synchronized void stopRecording()
   {
      recordFile = null;
   }

   /** Adds the workspace (its details) to the script being recorded. */
   public synchronized void saveWorkspaceRecord( PBased workspaceDetails )
   {
      Function function = unit.entry( entryOf.Public, "saveWorkspaceRecord(PBased)" );

      if( recordFile != null && workspaceDetails != null )
      {
         StringBuffer line = new StringBuffer();
         for( Enumeration names = workspaceDetails.propertyNames(); names.hasMoreElements(); )
         {
            String name = (String)names.nextElement();
            line.append( line.length() == 0 ? '?' : '&' ).append( name ).append( '=' ).append( workspaceDetails.getProperty( name ) );
         }

         try
         {
            PrintWriter out = new PrintWriter( new FileWriter( recordFile, true ) );
            out.println( line );
            out.close();
         }
         catch( IOException e )
         {
            if( function.isTracing( classOf.Error ) ) function.print( "EXCEPTION: Cannot record workspace: " + e );
         }
      }

      function.exit();
   }

   /** The workspaces (searchable URLs) of the script; empty if it cannot be read. */
   static Vector readScript( File file )
   {
      Vector lines = new Vector();
      try
      {
         BufferedReader in = new BufferedReader( new FileReader( file ) );
         for( String line = in.readLine(); line != null; line = in.readLine() )
         {
            if( line.trim().length() > 0 ) lines.addElement( line.trim() );
         }
         in.close();
      }
      catch( IOException e )
      {
         lines.removeAllElements();
      }
      return lines;
   }

   /**
    * Plays the script.
    * @param interval seconds between two switches
    * @param duration minutes to play; -1 until stopped
    * @param min smallest interval of a random interval (-1: not random)
    * @param max largest interval of a random interval (-1: not random)
    * @param startRandom start at a random workspace of the script
    * @return whether the script has workspaces and now plays
    */
   public synchronized boolean startScript( String script, int interval, int duration, int min, int max, boolean startRandom )
   {
      Function function = unit.entry( entryOf.Public, "startScript(String,int,int,int,int,boolean)" );

      stopScript();

      final Vector workspaces = readScript( scriptFile( script ) );

      if( workspaces.isEmpty() )
      {
         if( function.isTracing( classOf.Error ) ) function.print( "Script " + script + " has no workspaces" );
         return function.exitFunction( false );
      }

      final int first = startRandom ? random.nextInt( workspaces.size() ) : 0;
      final long end = duration < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + duration * 60000L;
      final int lo = min > 0 && max >= min ? min : interval, hi = min > 0 && max >= min ? max : interval;

      player = new Thread( "WorkspaceSwitchingScript" )
      {
         public void run()
         {
            try
            {
               for( int i = first; System.currentTimeMillis() < end && player == this; i = ( i + 1 ) % workspaces.size() )
               {
                  switchTo( (String)workspaces.elementAt( i ) );
                  Thread.sleep( 1000L * ( lo + ( hi > lo ? random.nextInt( hi - lo + 1 ) : 0 ) ) );
               }
            }
            catch( InterruptedException e )
            {
            }
            synchronized( WorkspaceSwitchingManager.this )
            {
               if( player == this ) player = null;
            }
         }
      };
      player.setDaemon( true );
      player.start();

      return function.exitFunction( true );
   }

   public synchronized void stopScript()
   {
      if( player != null )
      {
         player.interrupt();
         player = null;
      }
   }

   private static void switchTo( final String url )
   {
      SwingUtilities.invokeLater( new Runnable()
      {
         public void run()
         {
            CNPAppContext appCtx = CNPAppContextMgr.getSafeAppContext();
            if( appCtx == null ) return;
            // the URL's name=value pairs name the workspace that selectWorkspaceByURL reads from the window
            appCtx.updateAppContext( url.substring( url.indexOf( '?' ) + 1 ).split( "&" ) );
            CNPClientMgr.selectWorkspaceByURL( url, appCtx );
         }
      } );
   }
}
