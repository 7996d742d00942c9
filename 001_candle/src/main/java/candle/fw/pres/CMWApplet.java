/*
 * Runs one client window as a Swing applet, either hosted by a browser or launched standalone
 * through main, which then drives construction, init and start itself. A static initializer runs
 * once per class load. It records whether the VM was already set up through a system property, and
 * it switches English locales outside the UK to the root locale only once per VM. The lifecycle
 * methods init, start, stop and destroy synchronize on the class object and delegate the real work
 * to CNPClientMgr, passing the CNPAppContext that bindAppContext attached. Successive applets hand
 * over through each applet's exit lock: a stopping applet waits on its own lock for the overlap
 * time, and the next applet's init notifies it. Once a window is marked terminated, stop and
 * destroy do nothing and a later start re-runs init.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.iloglicensing.JViewsLicenseManager;
import candle.fw.model.Authorizer;
import candle.fw.model.PBasedException;
import candle.fw.model.SystemStateMgr;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.JR_AppContext;
import candle.kjr.JR_Utility;
import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.net.ConnectException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.text.html.parser.ParserDelegator;

import netscape.javascript.JSObject;

/**
 * Acts as an Authorizer that returns its input untouched, and as an AppContextBindable that holds
 * at most one CNPAppContext at a time in appContext.
 */
public class CMWApplet extends JApplet implements Authorizer, AppContextBindable

{
   // Static data members
   private static String InitializedProperty = "KCJ_INITIALIZED";
   /**
    * Holds the text of the VM-wide initialized property as read in the static initializer, so
    * "true" means another class load in this VM already adjusted the locale.
    */
   private static String AlreadyInitialized = null;
   /**
    * Cleared only when the static initializer's property access throws; the constructor then
    * returns at once and init redirects the page through checkPermissions instead of starting.
    */
   private static boolean PermissionsAreSufficient = true;
   //false because we don't want LicenseManager Initialized twice
   private static boolean JViewsLicenseManagerRegistered = false;
   //object used for synchronization on JViewsLicenseManagerRegistered
   //different from CMWApplet.class to avoid locking of CMWApplet.class
   private static Object JViewsLicenseManagerLock = new Object();

   /**
    * Every traced method opens a Function from this unit and closes it with exit or exitFunction,
    * so any new early return must close its Function as well.
    */
   static Unit unit = new Unit( "CMWApplet", "candle.fw.pres", "1.38.1.1" );
   static Unit unit2 = new Unit( "CMWApplet.FlushEventQueue", "candle.fw.pres", "1.38.1.1" );

   /**
    * Runs once per load of this class; both property calls sit in one try, so if either throws,
    * the class is marked as lacking permissions.
    */
   static
   {
      try
      {
         // Check whether this VM has already been initialized by way of the property.
         AlreadyInitialized = System.getProperty( InitializedProperty, "false" );

         System.setProperty("ibm.stream.nio", "true");
      }
      catch (java.lang.Exception e)
      {
          System.err.println( "ERROR: Insufficient permissions for TEP to operate successfully" );
          System.err.println( "ERROR: Please check your java.policy file to ensure that all permissions are granted" );

          PermissionsAreSufficient = false;
      }

      if ( PermissionsAreSufficient )
      {
         // Used to ensure that the default locale is set only once per VM.
         synchronized ( URL.class )
         {
            // URL is a system class shared by every class loader in the VM, so locking on it
            // serializes this check across separately loaded copies of this class, not just within
            // one.
            if ( AlreadyInitialized.equals( "false" ) )
            {
               try
               {
                  // Example: a default of English/US or English/Canada becomes the root locale,
                  // while English/GB, English/UK and any non-English locale are left unchanged.
                  Locale locale = Locale.getDefault();

                  // English locales other than the UK fall back to the root locale
 		  if( locale.getLanguage().equals(Locale.ENGLISH.getLanguage()) &&
                      ! locale.getCountry().equals("UK") &&
                      ! locale.getCountry().equals("GB") )

                  {
                        Locale.setDefault( new Locale( "", "", "" ) );
                  }

                  // Set only after the locale step succeeds; if setDefault throws, the property
                  // stays "false" and the next class load tries again.
                  System.setProperty( InitializedProperty, "true" );
               }
               catch (java.lang.Exception e)
               {
                  System.err.println( "Exception establishing default language: " + e.toString() );
               }
            }
         }
      }
   }

 // Constants
   public static final int CONTEXT_GROUP_RESTORE_WAIT = 30000 ;

  // Class data members
   public static String[] argsClient = null;
   /**
    * True until main clears it; cleanupStatic sets it back to true, and the constructor's trace
    * skip and every browser-only branch read it.
    */
   public static boolean  browserClient = true;

   /**
    * Null until bindAppContext runs and again after a matching detachAppContext; most lifecycle
    * methods hand it to CNPClientMgr even when it is null.
    */
   private CNPAppContext appContext;

   /**
    * Filled by bindAppContext or fetched lazily in start; stop and cleanup clear it, so the next
    * start looks the window up again.
    */
   public  JSObject jsWindow;

   /**
    * Equals appletConstructionCount just after this construction, so IDs run 1, 2, 3 within a
    * class load; it stays 0 when permissions are insufficient.
    */
   public int appletID;
   /**
    * Copied from the bound context in bindAppContext and only read for the statistics report.
    */
   public  String windowName; // This member is undefined until a CNPAppContext is bound.

   /**
    * Set through setWindowTerminated; while true, stop and destroy skip their work, and a
    * non-first start clears it and re-runs init.
    */
   private boolean windowTerminated = false;
   /**
    * True only until the end of the first init in this class load (or after cleanupStatic); it
    * gates setVersion and the one-time Client setup for browser applets.
    */
   private static boolean firstApplet = true ;
   /**
    * Counts live instances whose class name contains "CMWApplet"; initAppletWorkplace acts only
    * when this is exactly 1, and start adds one again on re-login.
    */
   private static int workspaceAppletCount = 0 ;

   /**
    * Created fresh on each init with a fixed grey background and left public for other code to
    * use.
    */
   public  JPanel resetPanel = null ;

   /**
    * Monitor for the applet handover: this applet's stop waits on it, and the next applet's init,
    * reaching it through getExitLock, notifies it.
    */
   private Object exitLock = new Object();

   /**
    * A parser instance created in init and released in cleanup; this class only holds the
    * reference and never reads it.
    */
   private ParserDelegator JRE_workaround = null ;

   // Statistical analysis members
   public static int appletConstructionCount = 0;
   /**
    * The per-instance lifecycle counters are zeroed in the constructor, bumped by the matching
    * lifecycle method, and printed only by reportAppletStatistics.
    */
   public int appletInitCount;
   public int appletStartCount;
   public int appletStopCount;
   public int appletDestroyCount;
   public static int appletFinalizeCount = 0;

   /**
    * Created once by the first browser applet's init while still null, and set back to null by
    * logOut after the trace client is terminated.
    */
   private static Client client = null;

   /**
    * True from construction until the end of the first start; start sets it true again before
    * re-running init after a terminated window.
    */
   private boolean firstStart = true;
   // Static methods
   // --------------------------------------------------------------------------
   /**
    * Launching point when running as an application instead of a browser
    * client. The arguments are saved for later processing.
    */
   // --------------------------------------------------------------------------

  public static void main( String args[] )
   {
    // Exits with status 1 before any static state is touched when the environment check fails.
    if ( CNPClientMgr.validateEnvironment() == false ) System.exit( 1 ) ;
    //
    // If the main method is called then we are running as a disconnected
    // client. Save the arguments in static variables for later processing.
    //

    setVersion();

    // Must be cleared before the applet is constructed, because the constructor reads
    // browserClient to decide whether it may trace.
    browserClient = false;

    CNPGlobalAppContext.setBrowserClient( browserClient );

    // Initialize KJR to disconnected client state since system properties not known.

    Client.initialize( null );

    //
    // Parse arguments into argsClient
    //
    Function function = unit.entry( entryOf.Public, "main()" );

    // With no arguments argsClient stays null, and that null is what initApplet and
    // initWorkspaceAppletWorkplace later receive.
    if( args.length == 0 )
    {
      if( function.isTracing( classOf.Detail ) )function.print( "No arguments to main()" );
    }

    else
    {
      argsClient = new String[ args.length ];

      // argsClient holds its own array, so replacing elements in the caller's args does not change
      // what later processing sees.
      System.arraycopy( args, 0, argsClient, 0, args.length );

      if( function.isTracing( classOf.Detail ) )
      {
        function.print( "Number of arguments to main(): " + args.length );

        for( int i=0 ; i < args.length ; i++ )
        {
          function.print( "args[" + i + "]:   " + argsClient[i] );
        }
      }
    }

    // With no browser to call the lifecycle methods, the standalone client creates, inits and
    // starts its single applet here.
    makeCMWApplet();

    function.exit();
  }

  // --------------------------------------------------------------------------
  /*
   * This method creates, inits and starts an instance of CMWApplet
   */
  // --------------------------------------------------------------------------
  public static CMWApplet makeCMWApplet()
  {
    Function function = unit.entry( entryOf.Public, "makeCMWApplet()" );

    CMWApplet cmwApplet = null ;

    try
    {
       // Runs in lifecycle order. If init throws, the applet is already built, so a non-null but
       // unstarted applet is returned; only a failing constructor yields null.
       cmwApplet = new CMWApplet();
       cmwApplet.init();
       cmwApplet.start();
    }
    catch (Exception ex)
    {
      System.err.println( "EXCEPTION: Unknown exception caught in CMWApplet.makeCMWApplet(): " + ex.toString() );

      if( function.isTracing( classOf.Error ) )
      {
        function.print( "EXCEPTION: Unknown exception caught in CMWApplet.makeCMWApplet(): " + ex.toString() );
      }
    }
    // Passes the result through the trace exit so that the return is recorded in the trace.
    return( (CMWApplet)function.exitFunction( cmwApplet ) );
  }

  // instance methods

    public CMWApplet()
    {
      // Skips everything, so appletID stays 0 and no counter moves; init will then redirect
      // because checkPermissions reads the same flag.
      if( !PermissionsAreSufficient ) return;
      appletConstructionCount++;
      appletID = appletConstructionCount;

      if( CNPGlobalAppContext.systemOutEnabled )
        System.out.println( "CMWApplet.CMWApplet " + appletID );

      //
      // The very first time that CNP.CMWApplet gets executed as a browser client,
      // it is with the TEP Main menu applet (CandleNavigatorMenuApplet)
      // which immediately invokes CNP.CMWApplet again.
      // Skip tracing while I am executing as a browserclient for the very first time.
      // Once browserclient is false, I may not be a main menu applet. I will trace.
      //
      Function function = null;

      // Only the very first browser construction (count 1) leaves function null, so the early
      // return below must stay ahead of any use of function.
      if( !browserClient || appletConstructionCount > 1)
      {
        function = unit.entry( entryOf.Public, "CMWApplet()" );
      }

      String thisClassName = CMWApplet.this.getClass().getName();

      // Counts only instances whose runtime class name contains "CMWApplet"; a subclass named
      // otherwise never counts toward the single-workspace test.
      if( thisClassName.indexOf( "CMWApplet" ) >= 0 ) workspaceAppletCount++ ;

      appletInitCount = 0;
      appletDestroyCount = 0;
      appletStartCount = 0;
      appletStopCount = 0;

      // Initialize class data members

      windowTerminated = false;
      // A new instance always begins as a first start with a live window.
      firstStart = true;

      // See comments at top of method
      if( browserClient && (appletConstructionCount <= 1) ) return;

      if (function.isTracing(classOf.Detail))
        reportAppletStatistics();

      function.exit();

    }

    public void init()
    {
      // Returns before any setup when permissions are lacking, after trying to show the
      // explanatory page.
      if( !checkPermissions() ) return;

      JRE_workaround = new ParserDelegator() ;

      // The registration flag is static and guarded by its own lock, so it runs once per class
      // load even if several applets init at once, without waiting on the class lock.
      synchronized (JViewsLicenseManagerLock)
      {
         //do this only once
         if( !JViewsLicenseManagerRegistered )
         {
            JViewsLicenseManager.RegisterApplication();
            JViewsLicenseManagerRegistered = true;
         }
      }

      Function function;

      // Synchronize method level operations on CMWApplet.class

      synchronized( CMWApplet.class )
      {
         // Only the applet built first in this class load reads the output switch, so later
         // applets inherit whatever it set.
         if( appletConstructionCount == 1 )
         {
            setSystemOutEnabled();
         }

         if( CNPGlobalAppContext.systemOutEnabled )
           System.out.println( "CMWApplet.init " + appletID );

         // A JPanel resetPanel is used on restart to clear
         // any disposed of window artifacts.

        resetPanel = new JPanel();
        // RGB 195,195,195 is a mid grey used to paint over a disposed window's leftovers on
        // restart.
        resetPanel.setBackground(new Color(195, 195, 195));

        // Example: applet 3 of this class renames the current thread to
        // "Thread-candle.fw.pres.CMWApplet-3", while a subclass shows its own class name.
        if( browserClient )
        {
          // Set the thread's name to make it easier to identify.
          Thread.currentThread().setName( "Thread-" + CMWApplet.this.getClass().getName() + "-" + appletID );

	  JRootPane rootPane = CMWApplet.this.getRootPane();
	  rootPane.putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);

          // Version properties and the trace client are set up by the first browser applet only;
          // the client is created only when none exists, so after logOut clears it a later first
          // applet makes a new one.
          if( firstApplet )
          {
            setVersion();

            if( client == null )
            {
              client = new Client();
              Client.initialize( this );
            }
          }
        }

        // Initialize KJR client with applet parameters.

        function = unit.entry( entryOf.Public, "init()" );

        // The trace entry is opened only here, after a browser applet's first init has had the
        // chance to initialize the trace client just above.
        CNPClientMgr.initApplet( this, browserClient, argsClient );

        if( browserClient )
        {
          // The handover runs only when a context was bound before init; the previous applet, if
          // any, is taken from that context.
          if( appContext != null )
          {
            CMWApplet exitApplet = (CMWApplet)appContext.getPrevApplet();

            if( exitApplet == null )
            {
              if( function.isTracing( classOf.Detail) )
                function.print( "CMWApplet " + appletID + " previous CMWApplet not defined" );
            }
            else
            {
              // The previous applet's stop is blocked in waitOnExitLock on this same object, so
              // notifying it ends that wait before the overlap time runs out.
              Object lock = exitApplet.getExitLock();

              if( lock == null )
              {
                if( function.isTracing( classOf.Error ) )
                   function.print( "ExitLock not defined for CNP Applet " + exitApplet.appletID );
              }
              else
              {
                // Acquire the ExitLock of the previous CMWApplet
                // and signal the previous applet to exit.

                if( function.isTracing( classOf.Detail) )
                  function.print( "Next CNP Applet " + appletID + " entering ExitLock synchronization block" );

                synchronized( lock )
                {
                  if( function.isTracing( classOf.Detail) )
                     function.print( "Next CNP Applet " + appletID + " signalling previous CNP Applet " + exitApplet.appletID + " to exit" );

                  // Notify has to be called while holding the lock's monitor, otherwise Java
                  // throws IllegalMonitorStateException; only the previous applet's stop waits on
                  // this lock.
                  lock.notify();
                }
              }

              // Yield to let the previous applet exit.

              Thread.currentThread().yield();
            }
          }
        }

        // Counted while still holding the class lock, so concurrent inits cannot interleave their
        // statistics.
        appletInitCount++;

        if (function.isTracing( classOf.Detail) ) reportAppletStatistics();

        // Cleared in every mode, so the once-only browser setup above is skipped for all later
        // applets until cleanupStatic sets it true again.
        firstApplet = false ;
      }

      function.exit();
    }

    // Called externally from JavaScript
    public static boolean overrideWorkspaceTitle( String newTitle )
    {
       // Static, so script can call it without an instance; it returns true even when no script
       // window is found and false only when a step throws.
       boolean rc = true;

       Function function = unit.entry( entryOf.Public, "overrideWorkspaceTitle(String)" );

       if( function.isTracing( classOf.Detail ) ) function.print( "newTitle = '" + newTitle + "'" );

       try
       {
          // Uses the applet registered in JR_AppContext, not a particular instance, to find the
          // page window.
          JSObject jsWindow = CNPAppContextMgr.getJavaScriptWindow( JR_AppContext.getApplet() );

          if( jsWindow != null )
          {
             String argv[] = new String[1];
             argv[0] = newTitle;
             // Calls the page function of the same name with the new title as its only argument.
             jsWindow.call( "overrideWorkspaceTitle", argv );
          }
       }
       catch( Exception ex )
       {
          rc = false;
          function.print( ex, true );
       }

       function.exitFunction( rc );

       return rc;
     }

    // --------------------------------------------------------------------------
     /**
      * checkPermissions is used to check to ensure that CNP can
      * operate with the current system permissions
      *
      */
     // --------------------------------------------------------------------------

    // Check permissions that may limit the functioning of the
    // CNP applet.

    private boolean checkPermissions()
    {
      // Reads the static flag from the class initializer; when it is set there is nothing to check
      // and true is returned.
      boolean permissionsAreSufficient = true ;

      if( !PermissionsAreSufficient )
      {
         permissionsAreSufficient = false ;

         // Try to reload the page hosting the CNP Applet that contains
         // information on how to correct the permissions problem.

         try
         {
           AppletContext appletContext = CMWApplet.this.getAppletContext();

           if ( appletContext != null )
           {
             URL baseURL = CMWApplet.this.getCodeBase();

             if ( baseURL != null )
             {
               // The page name is appended straight to the code base text, so the result relies on
               // the code base ending in a path separator.
               URL redirectURL = new URL( baseURL.toString() + "insufficient_permissions.html" );

               // "_parent" shows the explanatory page in the frame that contains the applet's
               // frame rather than in the applet's own frame.
               appletContext.showDocument( redirectURL, "_parent" );
             }
           }
         }
         catch( Exception ex )
         {
            // Failures are only printed; the method still returns false, so init stops either way.
            System.err.println( "EXCEPTION: Java permissions are insufficient for TEP to operate successfully" );
         }
      }

      return( permissionsAreSufficient );
    }

    /**
     * Reads the switch from the applet parameter in a browser or from the global properties when
     * standalone; only "YES" in any letter case turns output on, and nothing here ever turns it
     * off.
     */
    private void setSystemOutEnabled()
    {
      String systemOut = null ;

      if( browserClient )
        systemOut = this.getParameter( "cnp.cmwapplet.systemout" );
      else
        systemOut = CNPGlobalAppContext.getProperty( "cnp.cmwapplet.systemout" );


      if( systemOut != null )
      {
        if( systemOut.equalsIgnoreCase( "YES" ) ) CNPGlobalAppContext.enableSystemOut( true ) ;
      }
    }

    // --------------------------------------------------------------------------
     /**
      * hide is called from class Applet.
      *
      */
     // --------------------------------------------------------------------------

    public void hide()
    {
      // Traced pass-through to the inherited hide, kept so that visibility changes show in the
      // trace.
      if( CNPGlobalAppContext.systemOutEnabled )
        System.out.println( "CMWApplet.hide " + appletID );

      Function function = unit.entry( entryOf.Public, "hide()" );

      if( function.isTracing( classOf.Detail) ) function.print( "CMWApplet.hide " + appletID );

      super.hide() ;

      function.exit();
    }

    // --------------------------------------------------------------------------
     /**
      * setVisible traces visibility changes of the applet.
      *
      */
     // --------------------------------------------------------------------------

    public void setVisible( boolean visibility )
    {
      // Traced pass-through: the change is logged to standard output and to the trace before the
      // inherited method applies it.
      if( CNPGlobalAppContext.systemOutEnabled )
        System.out.println( "CMWApplet.setVisible " + appletID + "  " + visibility );

      Function function = unit.entry( entryOf.Public, "setVisible()" );

      if( function.isTracing( classOf.Detail ) ) function.print( "CMWApplet.setVisible " + appletID + "  " + visibility );

      super.setVisible( visibility ) ;

      function.exit();
    }

    /**
     * Traced pass-through; the class name of the new content pane is read for both log lines
     * before the pane is installed.
     */
    public void setContentPane(Container contentPane )
    {
      if( CNPGlobalAppContext.systemOutEnabled )
        System.out.println( "CMWApplet.setContentPane " + appletID + "  " + contentPane.getClass().getName() );

      Function function = unit.entry( entryOf.Public, "setContentPane()" );

      if( function.isTracing( classOf.Detail ) )
        function.print( "CMWApplet.setContentPane " + appletID + "  " + contentPane.getClass().getName() );

      super.setContentPane( contentPane);
      function.exit();
    }
  // --------------------------------------------------------------------------
   /**
    *  Handles the applet start. A cached applet whose window was terminated
    *  is re-initialized here on re-login. The applet does not call
    *  super.start().
    */
  // --------------------------------------------------------------------------
   public void start()
   {
     // Startup work runs under the class lock, shared with init, stop and destroy, so these
     // lifecycle steps never interleave across applets.
     if( CNPGlobalAppContext.systemOutEnabled )
        System.out.println( "CMWApplet.start " + appletID );

     Function function = unit.entry( entryOf.Public, "start()" );

     if( function.isTracing( classOf.Detail ) ) function.print( "CMWApplet.start " + appletID );

      // Synchronize method level operations on CMWApplet.class

      synchronized( CMWApplet.class )
      {
        // Only browser applets tell a first start from a later one; a standalone start always goes
        // straight to startApplet.
        if( browserClient )
        {
          if( firstStart )
          {
            if( CNPGlobalAppContext.systemOutEnabled )
              System.out.println( "CMWApplet.start -- First start " + appletID );

            if( function.isTracing( classOf.Detail) )
              function.print( "CMWApplet.start -- First start " + appletID );
          }
          else
          {
            if( CNPGlobalAppContext.systemOutEnabled )
              System.out.println( "CMWApplet.start -- Subsequent start " + appletID );

            if( function.isTracing( classOf.Detail) )
              function.print( "CMWApplet.start -- Subsequent start " + appletID );

            // Re-login path: the class lock is re-entrant, so init can take it again from inside
            // this block. firstStart is set true before init and cleared again below, and the
            // workspace count is raised again as the constructor would.
            if( windowTerminated ) // Re-initialize the cached applet on re-login
            {
              if( CNPGlobalAppContext.systemOutEnabled )
                System.out.println( "CMWApplet.start -- Re-login in progress; re-initializing cached applet " + appletID );

              String thisClassName = CMWApplet.this.getClass().getName();

              if( thisClassName.indexOf( "CMWApplet" ) >= 0 ) workspaceAppletCount++ ;

              windowTerminated = false;

              firstStart = true;

              init();
            }
          }
        }

        // Called in every mode and on every start, even while appContext is still null.
        CNPClientMgr.startApplet( appContext );

        appletStartCount++;

        // Cleared after every start, so only the first start (or the first after a re-login)
        // reports as first.
        firstStart = false;

        if( function.isTracing( classOf.Detail) ) reportAppletStatistics();

        if( browserClient )
        {
          // stop clears jsWindow, so each later start fetches the page window for this applet
          // again.
          if( jsWindow == null )
            jsWindow = CNPAppContextMgr.getJavaScriptWindow( this ) ;

          Object argsJs[] = new Object[1];
          argsJs[0] = (Object)this;

          // The applet itself is passed as the only argument, letting page script keep a handle to
          // it; this runs only after startApplet has completed.
          jsWindow.call( "appletLoaded", argsJs );
      }
    }
      function.exit();
  }

   // --------------------------------------------------------------------------
   /**
    *  Handles the applet stop. The applet handles its own life cycle and
    *  does not call super.stop().
    */
   // --------------------------------------------------------------------------

    public void stop()
    {
      if( CNPGlobalAppContext.systemOutEnabled )
        System.out.println( "CMWApplet.stop " + appletID );

      Function function = unit.entry( entryOf.Public, "stop()" );

      if( function.isTracing( classOf.Detail ) ) function.print( "CMWApplet.stop " + appletID );

      // Synchronize method level operations on CMWApplet.class

      synchronized( CMWApplet.class )
      {
        // Clear the jsWindow applet property and free the window
        if( browserClient )
        {
          // Dropping the window reference and freeing the context's window happen before the
          // terminated check, so they run even for a terminated window.
          jsWindow = null ;

          if ( appContext != null )
          {
            appContext.freeWindow();
          }
        }

        Thread.currentThread().yield();

        // After termination the client manager has already been told, so stopApplet and the stop
        // counter are skipped.
        if( windowTerminated )
        {
          if( function.isTracing( classOf.Detail) )
            function.print( "Stop received after CNP Window terminated. No action" );
        }

        else
        {
          CNPClientMgr.stopApplet( appContext );

          appletStopCount++;

          if( function.isTracing( classOf.Detail) ) reportAppletStatistics();
        }
      }

      // CNP Applets have a life span beyond that of the browser page.
      // Therefore, the applet will handle its own life cycle and not
      // participate in a normal Java applet lifecycle. Do not even
      // call super.stop()

      if( browserClient )
      {
        // Runs after the class lock is released: the wait below must not hold that lock, because
        // the next applet's init needs it before it can signal this applet's exit lock.
        if( !SystemStateMgr.isServerConnected() )
        {
           if( function.isTracing( classOf.Error ) )
           {
              function.print( "CNP ServerUnavailable state detected. New URL cannot be processed" );
           }

           // Server disconnected: the client is terminated directly instead of waiting for a
           // successor applet that cannot load.
           CNPClientMgr.terminate( appContext, false, true );
        }

        // Unless legacy lifecycle is in use, perform a gc operation and
        // wait on the ExitLock of this CMWApplet for the overlap time
        // until the next CMWApplet signals.

        else
        {
           // With legacy lifecycle the stopping applet returns at once and never waits for a
           // successor.
           if( !CNPAppContextMgr.isLegacyLifecycleEnabled() )
           {
              // A zero overlap time disables the handover wait completely.
              if( CNPClientMgr.CNPAppletOverlapTime == 0 )
              {
                 if( function.isTracing( classOf.Detail) )
                   function.print( "CNP Applet " + appletID + " skipping stop() wait due to zero OverlapTime value" );
              }
              else // Do gc and wait on exitlock
              {
                 // Garbage collection runs before the wait, while this applet's thread would
                 // otherwise sit idle.
                 JR_Utility.gc();

                 waitOnExitLock();
              }
           }
        }
      }

      // DOES NOT CALL SUPER
      function.exit();
    }

  // --------------------------------------------------------------------------
   /**
    *  Handles the applet destroy. The applet handles its own life cycle and
    *  does not call super.destroy().
    */
   // --------------------------------------------------------------------------
    public void destroy()
    {

      // Like stop, the body runs under the class lock so it cannot overlap another applet's init
      // or start.
      if( CNPGlobalAppContext.systemOutEnabled )
         System.out.println( "CMWApplet.destroy " + this.appletID );

      Function function = unit.entry( entryOf.Public, "destroy()" );

      if( function.isTracing( classOf.Detail ) ) function.print( "CMWApplet.destroy " + this.appletID );

     // Synchronize method level operations on CMWApplet.class

      synchronized( CMWApplet.class )
      {
        Thread.currentThread().yield();

        if( windowTerminated )
        {
          if( function.isTracing( classOf.Detail) )
            function.print( "Destroy received after CNP Window terminated. No action" );
        }
        else
        {
          // Unbound applet: destroyApplet still runs with a null context, and the applet then
          // releases its own references.
          if( appContext == null )
          {
            CNPClientMgr.destroyApplet( appContext );

            cleanup() ;
          }
          else
          {
            int contextAppletID = appContext.getAppletID();

            // A context bound to a newer applet is left alone, so destroying an old applet cannot
            // tear down the window its successor took over; the destroy counter still rises.
            if( contextAppletID != this.appletID )
            {
              if( function.isTracing( classOf.Detail) )
                function.print( "CNPAppContext already bound to CNP Applet " + contextAppletID );
            }
            else
            {
              CNPClientMgr.destroyApplet( appContext );

              cleanup() ;
            }
          }

          appletDestroyCount++;

          if( function.isTracing( classOf.Detail) ) reportAppletStatistics();
        }
      }

      // CNP Applets have a life span beyond that of the browser page.
      // Therefore, the applet will handle its own life cycle and not
      // participate in a normal Java applet lifecycle. Do not even
      // call super.destroy()
      function.exit();
  }

  // --------------------------------------------------------------------------
   /**
    *  Detaches this applet from its CNPAppContext and releases references.
    */
   // --------------------------------------------------------------------------
    public void cleanup()
    {
      // Detaches from the context only when one is bound; the script window and parser references
      // are cleared either way.
      Function function =  unit.entry( entryOf.Public, "cleanup()" );

      if( appContext != null ) appContext.detachObject( this );

      jsWindow = null ;

      JRE_workaround = null ;

      function.exit();
    }

  // --------------------------------------------------------------------------
   /**
    *  Resets the shared static members to known initialization state
    */
   // --------------------------------------------------------------------------
    public static void cleanupStatic()
    {
      // Resets the per-load statics so a new session starts over at applet ID 1; the trace client,
      // the license flag and the permission flag are left as they are.
      Function function =  unit.entry( entryOf.Public, "cleanupStatic()" );

      argsClient = null;
      browserClient = true;

      workspaceAppletCount = 0;

      appletConstructionCount = 0;
      appletFinalizeCount = 0;

      firstApplet = true;

      function.exit();
    }

  // --------------------------------------------------------------------------
   /**
    * This method is used to report finalize calls to the applet.
    */
   // --------------------------------------------------------------------------
    public void finalize() throws Throwable
    {
        // Only counts and traces the finalization; the static counter shows how many applets have
        // been collected.
        if( CNPGlobalAppContext.systemOutEnabled )
           System.out.println( "CMWApplet.finalize " + appletID );

        Function function = unit.entry( entryOf.Public, "finalize()" );

        if( function.isTracing( classOf.Detail ) ) function.print( "CMWApplet.finalize " + appletID );

        appletFinalizeCount++;

        if( function.isTracing( classOf.Detail ) ) reportAppletStatistics();

        function.exit();
    }

    /*
      Initializes the workplace for the bound CNPAppContext when this is the
      only workspace applet.
    */

   public void initAppletWorkplace( CNPAppContext appContext, StatusReporter statusReporter )
   {
      // The context is compared by identity, and the workplace is set up only when exactly one
      // counted workspace applet exists; with two or more, nothing happens.
      Function function =  unit.entry( entryOf.Public, "initAppletWorkplace()" );

      if( appContext != this.appContext )
      {
         if( function.isTracing( classOf.Error ) ) function.print( "Error: Input CNPAppContext does not match CNP Applet CNPAppContext. Exiting" );
      }
      else
      {
         int appletsInWorkspace = workspaceAppletCount ;

         if( appletsInWorkspace == 1 )
         {
            CNPClientMgr.initWorkspaceAppletWorkplace( this.appContext, statusReporter, argsClient) ;
         }
      }

      function.exit();
   }

    /**
     * Prints every counter under detail tracing; windowName shows null until a context has been
     * bound.
     */
    public void reportAppletStatistics()
    {
      Function function = unit.entry( entryOf.Public, "reportAppletStatistics()" );

      if( function.isTracing( classOf.Detail ) )
      {
        function.print( "CMWApplet statistics. appletID:                " + appletID );
        function.print( "                      appletWindowName:        " + windowName );
        function.print( "                      appletInitCount:         " + appletInitCount );
        function.print( "                      appletStartCount:        " + appletStartCount );
        function.print( "                      appletStopCount:         " + appletStopCount );
        function.print( "                      appletDestroyCount:      " + appletDestroyCount );
        function.print( "                      appletConstructionCount: " + appletConstructionCount );
        function.print( "                      appletFinalizeCount:     " + appletFinalizeCount );
      }

      function.exit();
    }

   private static void setVersion()
   {
      // Builds the client.version property from the base version plus the third comma-separated
      // field of the version string. Example: for "a, b, c, d" the result is the base, an
      // underscore and "c".
      Function function = unit.entry( entryOf.Public, "setVersion()" );

      String publicVersion   = "kcj/candle/fw/pres/CMWApplet.java, teps, tms622fp9, initial.level";
      String baseVersion     = "CJ062209";
      String versionToken    = "";
      String extendedVersion = "";

      int tokenCount = 0;
      StringTokenizer st = new StringTokenizer( publicVersion, "," );

      // Stops after three tokens, so versionToken keeps the last one read; a string with only two
      // fields would supply its second field.
      for( ; st.hasMoreTokens() == true && tokenCount < 3 ; tokenCount++ )
      {
         versionToken = st.nextToken();
      }

      // Zero tokens only happens for an empty or all-comma string, and then the base version is
      // used as is.
      if( tokenCount > 0 )
      {
         extendedVersion = baseVersion + "_" + versionToken.trim();
         baseVersion = extendedVersion;
      }

      System.setProperty( "client.version", baseVersion );
      // The build level comes from the framework globals, so both properties are reset on every
      // call.
      System.setProperty( "client.build", FW_Globals.CLIENT_BUILD_LEVEL );

      function.exit();
   }

   // This method is called by JavaScript when the browser window is closed.

  public void browserStop()
  {
    // Called by page script when the browser window closes; it asks the client manager to stop the
    // bound window.
    Function function = unit.entry( entryOf.Public, "browserStop()" );

    if( CNPGlobalAppContext.systemOutEnabled() )
      System.out.println( "BrowserStop " + appletID );

    CNPClientMgr.stopCNPWindow( appContext );

    function.exit();
  }

  // Restores the look and feel and terminates the client unless a workspace switch requires a reboot.

  public void logOut()
  {
    // The look and feel is restored before the workspace decides whether to switch, and a failure
    // to load it is only traced.
    Function function = unit.entry( entryOf.Public, "logOut()" );

    if( CNPGlobalAppContext.systemOutEnabled )
     System.out.println( "logOut " + appletID );

    try
    {
      // set the UI look and feel to the Tivoli look and feel.

      final String lookAndFeelClassName = "com.ibm.tivoli.plaf.TivoliLookAndFeel";
      // Loaded reflectively by name, so a missing class turns into a traced exception instead of a
      // link error.
      Class laf = Class.forName( lookAndFeelClassName );

      UIManager.setLookAndFeel( (LookAndFeel) laf.newInstance() );

      // Registers the look-and-feel's own class loader in the defaults, so Swing can find classes
      // that loader supplies.
      UIManager.getLookAndFeelDefaults().put( "ClassLoader", laf.getClassLoader() );

      if( function.isTracing( classOf.Detail ) )
      {
         function.print( UIManager.getLookAndFeel().toString() );
         function.print( "UIManager classLoader - " + UIManager.getLookAndFeelDefaults().get( "ClassLoader" ) );
      }
    }
    catch( Exception e )
    {
       function.print( "EXCEPTION: Setting look-and-feel: " + e.toString() );
       function.print( e,true );
    }

    Workspace workspace = CNPClientMgr.getWorkspace( appContext );

    // Any return code other than 2 terminates the client for this context; with 2 the client keeps
    // running.
    int rc = workspace.handleSwitchWorkspace( );

    if( rc != 2 )
      CNPClientMgr.terminate( appContext );

    // The trace exit must come before Client.terminate, which ends the trace client this Function
    // writes to.
    function.exit();

    Client.terminate();
    client = null;
  }

   // Logs a string passed from JavaScript
   public void logString( String str )
   {
     // Prints script-supplied text both to standard output, if enabled, and under the error trace
     // class.
     Function function = unit.entry( entryOf.Public, "logString()" );

     if( CNPGlobalAppContext.systemOutEnabled )
        System.out.println( "JavaScript string to be logged: " + str );

     if( function.isTracing( classOf.Error ) )
     {
       function.print( "JavaScript string to be logged: " + str );
     }

     function.exit();
   }

   public JSObject getWindow()
   {
     Function function = unit.entry( entryOf.Public, "getWindow()" );

     // Returns whatever is stored, which can be null before a context is bound, or after stop or
     // cleanup.
     return( (JSObject)function.exitFunction( this.jsWindow ) );
   }

   public void  setWindow( JSObject jsWindow )
   {
     Function function = unit.entry( entryOf.Public, "setWindow(JSObject)" );

     // Replaced with no check, so a later start uses this window for the appletLoaded call.
     this.jsWindow = jsWindow;

    function.exit();
   }

  // Static access method
  public static Object getOperationInProgressLock()
  {
    // Returns the class object that init, start, stop and destroy lock on; code that synchronizes
    // on it waits for those lifecycle steps to finish.
    Function function = unit.entry( entryOf.Public, "getOperationInProgressLock()" );

    return( (Object)function.exitFunction( CMWApplet.class ) );
  }

 // Access methods

  // Used to obtain the applet identifier
  public int getAppletID()
  {
     Function function = unit.entry( entryOf.Public, "getAppletID()" );

     return( function.exitFunction( appletID ) );
  }

  /**
   * Handed to the next applet's init so that it can notify this applet's waiting stop.
   */
  public Object getExitLock()
  {
      Function function =  unit.entry( entryOf.Public, "getExitLock()" );

      return( (Object)function.exitFunction( exitLock ) );
  }

  /**
   * Setting this is one-way for stop and destroy; only a later non-first start clears it again.
   */
  public void setWindowTerminated()
  {
     Function function =  unit.entry( entryOf.Public, "setWindowTerminated()" );

     this.windowTerminated = true ;

     function.exit();
  }

  public boolean isWindowTerminated()
  {
    Function function = unit.entry( entryOf.Public, "isWindowTerminated()" );

    if( function.isTracing( classOf.Detail ) ) {
      if ( windowTerminated )
        function.print( "CNP Window for CNP Applet " + this.appletID + " in terminated state" );
      else
        function.print( "CNP Window for CNP Applet " + this.appletID + " not in terminated state" );
    }
    // Reads the flag without taking the class lock, so the result may already be stale.
    return( (boolean)function.exitFunction( windowTerminated ) );
  }


   // --------------------------------------------------------------------------
   /* private
    *
    *  Wait until the expected requests of the ContextGroup are complete
    *  or the wait times out.
    *
    */
   // --------------------------------------------------------------------------

   private void waitOnRequestThreads()
   {
      // Waits for a workspace's context group to finish its expected requests: a fixed 5 second
      // sleep when unbound, no wait when the workspace or group is missing, otherwise up to
      // CONTEXT_GROUP_RESTORE_WAIT ms.
      Function function = unit.entry( entryOf.Public, "waitOnRequestThreads()" );

      if( appContext == null )
      {
        if( function.isTracing( classOf.Detail ) )
          function.print("Warning: CMWApplet " + appletID + " not bound to CNP Window." );

        try
        {
          // Not bound to a window; wait a fixed period instead.
          Thread.sleep( 5000 );
        }
        catch( Exception e ){}
      }
      else
      {
        Workspace workspace = CNPClientMgr.getWorkspace( appContext );

        if( workspace == null )
        {
          if( function.isTracing( classOf.Error ) )
            function.print( "Error: CNP Window " + appContext.getWindowName() + "missing bound Workspace. Not waiting" );
        }
        else
        {
        // This local context comes from the workspace and hides the field; the busy-state call on
        // timeout uses this local copy.
        CNPAppContext appContext = workspace.getAppContext();

        ContextGroup contextGroup = workspace.getContextGroup();

        if( contextGroup == null )
        {
          if( function.isTracing( classOf.Error ) )
            function.print( "Error: CNP Window " + this.appContext.getWindowName() + "Workspace missing ContextGroup. Not waiting" );
        }
        else
        {
        // The monitor of the group must be held both to call wait on it and to read its completion
        // state without racing the thread that notifies it.
        synchronized( contextGroup )
        {
           // Millisecond clock values truncated to int; only their difference is used, as elapsed
           // time.
           int start = (int)( Calendar.getInstance().getTime().getTime() );

           int time2 = 0;

           try
           {
              if( CNPGlobalAppContext.systemOutEnabled )
              {
                  System.out.println( "CMWApplet.waitOnRequestThreads entered  " + appletID );

                  if( function.isTracing( classOf.Detail ) )
                    function.print( "CMWApplet.waitOnRequestThreads entered  " + appletID );
              }
              else
              {
                  if( function.isTracing( classOf.Detail ) )
                    function.print( "CMWApplet.waitOnRequestThreads entered  " + appletID );
              }

              // Wait only if the ContextGroup is not already in a finished state

              if( contextGroup.isExpectedRequestsComplete() )
              {

                  if( function.isTracing( classOf.Detail ) ) function.print( "ContextGroup has already completed requests. Skipping wait" );
              }
              else
              {
                  // Ends early when another thread notifies the group, otherwise after 30000 ms.
                  contextGroup.wait( CONTEXT_GROUP_RESTORE_WAIT );
              }

              time2 = (int)( Calendar.getInstance().getTime().getTime() );

              time2 -= start;

              if( CNPGlobalAppContext.systemOutEnabled )
              {
                 System.out.println( "CMWApplet " + appletID + " waitOnRequestThreads exited. Wait time: " + time2 + " ms" );
              }

              if( function.isTracing( classOf.Detail ) )
              {
                function.print( "CMWApplet " + appletID + " waitOnRequestThreads exited. Wait time: " + time2 + " ms" );
              }
           }
           catch( InterruptedException iEx )
           {
              time2 = (int)( Calendar.getInstance().getTime().getTime() );

              time2 -= start;

              if( CNPGlobalAppContext.systemOutEnabled )
              {
                 System.out.println( "CMWApplet " + appletID + " waitOnRequestThreads interrupted. Wait time: " + time2 + " ms" );
              }

              if( function.isTracing( classOf.Error ) )
              {
                function.print( "CMWApplet " + appletID + " waitOnRequestThreads interrupted. Wait time: " + time2 + " ms" );
              }
           }
           catch( Exception ex )
           {
              time2 = (int)( Calendar.getInstance().getTime().getTime() );

              time2 -= start;

              if( CNPGlobalAppContext.systemOutEnabled )
              {
                 System.out.println( "CMWApplet " + appletID + " waitOnRequestThreads exception. Wait time: " + time2 + " ms" );
              }

              if( function.isTracing( classOf.Error ) )
              {
                function.print( "CMWApplet " + appletID + " waitOnRequestThreads exception. Wait time: " + time2 + " ms" );
              }
           }

           // Treated as a timeout when the elapsed time is within 10 ms of the limit, for example
           // 29995 + 10 > 30000; this test also runs after an interrupt or exception.
           if( (time2+10) > CONTEXT_GROUP_RESTORE_WAIT )
           {

              // The wait timed out

              if( CNPGlobalAppContext.systemOutEnabled )
              {
                 System.out.println( "CMWApplet " + appletID + " waitOnRequestThreads timeout. Wait time: " + time2 + " ms" );
              }

              if( function.isTracing( classOf.Error ) )
              {
                function.print( "CMWApplet " + appletID + " waitOnRequestThreads timeout. Wait time: " + time2 + " ms" );
              }

              // On timeout the window's busy state is cleared, so the user is not left waiting on
              // requests that never finished.
              UIFeedbackMgr.setCNPWindowBusy( "CMWApplet.waitOnRequestThreads Timeout", appContext, false );
           }
        }
        }
        }
      }

      function.exit();
   }

   // --------------------------------------------------------------------------
   /* private
    *
    * Acquire the ExitLock and wait (in thread context of stopping applet)
    * until the next CNP Applet signals or the overlap time expires.
    *
    * If the wait expired and the server is unavailable, the CNP Client
    * is terminated; otherwise the CNP Window busy state is updated.
    */
   // --------------------------------------------------------------------------

   private void waitOnExitLock()
   {
      // Runs in the thread of the stopping applet and blocks it until the next applet signals or
      // the overlap time expires, then terminates the client or clears the busy state depending on
      // server state.
      Function function = unit.entry( entryOf.Public, "waitOnExitLock()" );

      if( appContext == null )
      {
        if( function.isTracing( classOf.Detail ) )
          function.print("Warning: CMWApplet " + appletID + " not bound to CNP Window." );

        if( CNPGlobalAppContext.systemOutEnabled )
        {
            System.out.println( "CMWApplet.waitOnExitLock entered  " + appletID );
        }

        // Unbound applets have no successor to signal them, so they just sleep the overlap value.
        try
        {
          // Not bound to a window; sleep instead of waiting on the ExitLock.

          Thread.sleep( CNPClientMgr.CNPAppletOverlapTime );
        }
        catch( Exception e ){}
      }
      else
      {
        if( exitLock == null )
        {
           if( function.isTracing( classOf.Error ) )
             function.print( "ExitLock not defined for CNP Applet " + appletID );
        }
        else
        {
          if( function.isTracing( classOf.Detail) )
              function.print( "CMWApplet " + appletID + " entering ExitLock" );

          // Holding the exit lock is required to wait on it, and the successor's notify needs the
          // same monitor, so it can only land while this thread is waiting.
          synchronized( exitLock )
          {
            if( function.isTracing( classOf.Detail) )
              function.print( "CMWApplet " + appletID + " waiting for next CNP Applet to signal" );

            if( CNPGlobalAppContext.systemOutEnabled )
            {
                System.out.println( "CMWApplet.waitOnExitLock entered  " + appletID );
            }

            int start = (int)Calendar.getInstance().getTime().getTime() ;

            int time2 = 0;
            boolean exitWaitInterrupted = false;

            try
            {
              // The overlap time is multiplied by 1000 here, so it is taken as seconds; an overlap
              // of 5 waits at most 5000 ms.
              exitLock.wait(CNPClientMgr.CNPAppletOverlapTime * 1000);
              time2 = (int)Calendar.getInstance().getTime().getTime() ;

              time2 -= start;
            }
            catch( InterruptedException iEx )
            {
              exitWaitInterrupted = true;

              time2 = (int)Calendar.getInstance().getTime().getTime() ;

              time2 -= start;

              if( CNPGlobalAppContext.systemOutEnabled )
              {
                 System.out.println( "CMWApplet " + appletID + " waitOnExitLock interrupted. Wait time: " + time2 + " ms" );
              }

              if( function.isTracing( classOf.Error ) )
              {
                function.print( "CMWApplet " + appletID + " waitOnExitLock interrupted. Wait time: " + time2 + " ms" );
              }
            }
            catch( Exception ex )
            {
              exitWaitInterrupted = true;

              time2 = (int)Calendar.getInstance().getTime().getTime() ;

              time2 -= start;

              if( CNPGlobalAppContext.systemOutEnabled )
              {
                 System.out.println( "CMWApplet " + appletID + " waitOnExitLock exception. Wait time: " + time2 + " ms" );
              }

              if( function.isTracing( classOf.Error ) )
              {
                function.print( "EXCEPTION: CMWApplet " + appletID + " waitOnExitLock exception. Wait time: " + time2 + " ms" );
                function.print( "EXCEPTION: " + ex.toString() );
              }
            }

            // An interrupted or failed wait is neither a timeout nor a signal, so no follow-up
            // action is taken.
            if( !exitWaitInterrupted )
            {
              // Example: with an overlap of 5 and 4995 ms elapsed, 4995 + 10 = 5005 > 5000 counts
              // as a timeout, while 3000 ms elapsed means the successor signalled.
              if( (time2+10) > ( CNPClientMgr.CNPAppletOverlapTime * 1000 ) )
              {
                 // The wait timed out

                 if( CNPGlobalAppContext.systemOutEnabled )
                 {
                    System.out.println( "CMWApplet " + appletID + " waitOnExitLock timeout. Wait time: " + time2 + " ms" );
                 }

                 if( function.isTracing( classOf.Error ) )
                 {
                    function.print( "CMWApplet " + appletID + " waitOnExitLock timeout. Wait time: " + time2 + " ms" );
                 }

                 // The server is checked again after the wait, because it may have dropped during
                 // the overlap.
                 if( !SystemStateMgr.isServerConnected() )
                 {
                    if( function.isTracing( classOf.Error ) )
                       function.print( "CNP ServerUnavailable. New URL cannot be processed. Terminating CNP Client" );

                    CNPClientMgr.terminate( appContext, false, true );
                 }
                 else
                 {
                    // Connected but no successor arrived: the window is only taken out of its busy
                    // state.
                    UIFeedbackMgr.setCNPWindowBusy( "CMWApplet.waitOnExitLock Timeout", appContext, false );
                 }
              }
              else // We got signaled by the next CNP Applet prior to expiration of the wait period
              {
                if( CNPGlobalAppContext.systemOutEnabled )
                {
                    System.out.println( "CMWApplet " + appletID + " waitOnExitLock signalled. Wait time: " + time2 + " ms" );
                }

                if( function.isTracing( classOf.Detail) )
                {
                    function.print( "CMWApplet " + appletID + " waitOnExitLock signalled. Wait time: " + time2 + " ms" );
                }
              }
            }
          }
        }
      }

      function.exit();
   }

   // Authorizer.authorize; authorization is handled by the Workplace
   public Object authorize( Object objGetter )
   throws SecurityException,
          FailedOperationException,
          ConnectException,
          PBasedException
   {
     // Delegates to the three-argument form, which returns objGetter unchanged.
     return( authorize( objGetter, (Component)null ) );
   }

  public Object authorize( Object objGetter, Component owner )
  throws SecurityException,
         FailedOperationException,
         ConnectException,
         PBasedException
  {
    // Delegates with showDialog set to true; the three-argument form returns objGetter without
    // checking anything.
    return( authorize( objGetter, (Component)null, true ) );
  }

  // Authorizer.authorize
  public Object authorize( Object objGetter, Component owner, boolean showDialog  )
  throws SecurityException,
         FailedOperationException,
         ConnectException,
         PBasedException
  {
    Function function = unit.entry( entryOf.Public, "authorize(Object,Component,boolean)" );

    if( function.isTracing( classOf.Detail) )
    {
      function.print( "No action for CMWApplet. Authorization handled by Workplace" );
    }

    // No check is made here; the input object is returned unchanged as the authorization result.
    return( function.exitFunction( objGetter ) );
  }

  // This method binds, but does not immediately initialize, a CNPAppContext
  // to this CMWApplet Object.

  // Binds CNPAppContext objects to AppContextBindable Objects
  public boolean bindAppContext( CNPAppContext newAppContext )
  {
    Function function = unit.entry( entryOf.Public, "bindAppContext()" );

    boolean status = true ;

    // newAppContext must be non-null, since its window and name are read right away; any earlier
    // binding is replaced without being detached.
    appContext = newAppContext;

    // Takes the context's window so that start can skip its own lookup until stop clears it.
    jsWindow = appContext.getWindow() ;

    windowName = appContext.getWindowName();

    if( function.isTracing( classOf.Detail) )
      function.print( "CNP Applet " + appletID + " bound to CNPAppContext" );

    return( function.exitFunction( status ) );
  }

  // Detaches CNPAppContext objects from AppContextBindable Objects
  public boolean detachAppContext( CNPAppContext contextToDetach )
  {
    Function function = unit.entry( entryOf.Public, "detachAppContext()" );

    boolean status = true ;

    // The context is compared by identity; a different context leaves the binding untouched and
    // returns false.
    if( contextToDetach == appContext )
    {
      appContext = null;
      if( function.isTracing( classOf.Detail) )
        function.print( "CNP Applet " + appletID + " detached from CNPAppContext" );
    }
    else
    {
      if( function.isTracing( classOf.Error ) )
        function.print( "Request to detach CNPAppContext not matching CNP Applet " + appletID );
      status = false;
    }

    return( function.exitFunction( status) );
  }

  // -------------------------------------------------------------
  // Updates the CNPAppContext in an object already bound to it.
  // -------------------------------------------------------------

  public boolean updateAppContext( CNPAppContext newAppContext )
  {
    Function function = unit.entry( entryOf.Public, "updateAppContext()" );

    if( function.isTracing( classOf.Detail) )
      function.print( "CMWApplet requires no action" );

    // Always reports success, because the applet keeps no data derived from the context beyond its
    // first binding.
    return( function.exitFunction( true ) );
  }

  // Access methods
  public CNPAppContext getAppContext()
  {
    Function function = unit.entry( entryOf.Public, "getAppContext()" );

    if( function.isTracing( classOf.Detail) )
    {
      if( appContext == null )
        function.print( "CMWApplet " + appletID + " has null CNPAppContext" );
      else
        function.print( "Returning CNPAppContext for CNP Applet: " + appContext.getAppletID() );
    }

    // Returns the bound context, or null when the applet is unbound, with the state traced at
    // detail level.
    return( (CNPAppContext)function.exitFunction( appContext ) );
  }

  public boolean isFirstStart()
  {
     Function function = unit.entry( entryOf.Public, "isFirstStart()" );

     if( function.isTracing( classOf.Detail) )
     {
        if( firstStart )
            function.print( "First start() for CMWApplet " + appletID );
        else
            function.print( "Subsequent start() for CMWApplet " + appletID );
     }

     // Reports true until the first start completes, and again during a re-login
     // re-initialization.
     return( function.exitFunction( firstStart ) );
  }

}
