package candle.fw.pres.dialogs;

import candle.fw.model.Authorizer;
import candle.fw.model.ModelSelectNotifier;
import candle.fw.model.PBasedException;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.StatusReporter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.SecurityKey;
import candle.fw.util.SecurityKeyMgr;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Container;
import java.net.ConnectException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The logon dialog of the client. It takes the user id and password (filled
 * in from the userid and password settings when given: the logon then starts
 * at once) and has the Authorizer (the Workplace) check them with the
 * server, in a thread of its own while the status line tells the progress.
 * A user id must be given and, when the cnp.authorization.newUserPattern
 * setting is a regular expression, match it. A refused logon is told and
 * the dialog stays for another try; Cancel ends the client. On success the
 * server's and the client's versions are checked, then the listeners hear
 * modelSelected (the model is the user), which loads the workplace while the
 * dialog reports the status; then the Java version is checked.
 */
public class LogonDialog extends DialogAdapter implements StatusReporter, ModelSelectNotifier
{
   static Unit unit = new Unit( "LogonDialog", "candle.fw.pres.dialogs", "1.1" );

   private static final Bundle bundle = KfwBundle.getBundle();

   private final Authorizer authorizer;
   private final String pattern;
   private final JTextField userField;
   private final JPasswordField passwordField;
   private final boolean autoLogon;
   private boolean logonInProgress = false;

   /**
    * @param parent the component the dialog is opened from
    * @param user the user id to fill in, or null
    * @param password the password to fill in, or null
    * @param pattern the regular expression user ids must match, or null
    * @param authorizer checks the user id and password with the server
    */
   public LogonDialog( Container parent, String user, String password, String pattern, Authorizer authorizer )
   {
      super( parent, true, OK | CANCEL, true );

      Function function = unit.entry( entryOf.Public, "LogonDialog(Container,String,String,String,Authorizer)" );

      this.authorizer = authorizer;
      this.pattern = pattern;
      userField = new JTextField( user == null ? "" : user, 20 );
      passwordField = new JPasswordField( password == null ? "" : password, 20 );
      autoLogon = user != null && user.trim().length() > 0 && password != null;

      setTitle( bundle.getString( "LOGON_TITLE" ) );
      setResizable( false );
      layoutClientPane();
      dialog.getRootPane().setDefaultButton( getButtonPanel().getButton( OK ) );
      getWindow().pack();

      function.exit();
   }

   private void layoutClientPane()
   {
      JPanel pane = createFormPane();

      String host = CNPGlobalAppContext.getProperty( "cnp.http.url.host" );
      if( host != null ) addFormRow( pane, bundle.getString( "LOGON_SERVER" ), new JLabel( host ) );
      addFormRow( pane, bundle.getString( "LOGON_USERID" ), userField );
      addFormRow( pane, bundle.getString( "LOGON_PASSWORD" ), passwordField );

      getClientPane().add( pane );
   }

   /**
    * Why the user id cannot be sent to the server: the text telling it, or
    * null when it can. An empty user id never can; when the pattern is a
    * regular expression, the user id must match it.
    */
   public static String checkUserId( String userId, String pattern )
   {
      if( userId == null || userId.trim().length() == 0 ) return bundle.getString( "LOGON_USERID_MISSING" );

      if( pattern != null && pattern.length() > 0 )
      {
         try
         {
            if( !Pattern.matches( pattern, userId.trim() ) ) return bundle.getMessage( "LOGON_USERID_INVALID", new Object[] { userId.trim() } );
         }
         catch( PatternSyntaxException e )
         {
            // a setting that is no regular expression does not restrict the user ids
         }
      }
      return null;
   }

   protected Component getInitialFocusComponent()
   {
      return userField.getText().length() == 0 ? userField : passwordField;
   }

   /** Shows the dialog; with the user id and password given, the logon starts at once. */
   public void run()
   {
      if( autoLogon )
      {
         SwingUtilities.invokeLater( new Runnable()
         {
            public void run()
            {
               logon();
            }
         } );
      }
      super.run();
   }

   public void reportStatus( String status )
   {
      setStatus( status );
   }

   public void editOK( EditEvent e )
   {
      logon();
   }

   /** Cancel ends the client. */
   public void editCancel( EditEvent e )
   {
      if( logonInProgress ) return;

      CNPAppContext context = getAppContext();
      end();
      CNPClientMgr.terminate( context, false, true );
   }

   /** Checks the user id, then has the authorizer check the credentials in a thread of its own. */
   void logon()
   {
      Function function = unit.entry( entryOf.Private, "logon()" );

      if( logonInProgress || dialog == null )
      {
         function.exit();
         return;
      }

      final String userId = userField.getText().trim();
      final String password = new String( passwordField.getPassword() );

      String refusal = checkUserId( userId, pattern );
      if( refusal != null )
      {
         refuse( refusal );
         function.exit();
         return;
      }

      setInputEnabled( false );
      reportStatus( bundle.getString( "LOGON_VALIDATING" ) );

      Thread thread = new Thread( "Logon" )
      {
         public void run()
         {
            authorize( userId, password );
         }
      };
      thread.setDaemon( true );
      thread.start();

      function.exit();
   }

   private void authorize( String userId, String password )
   {
      Function function = unit.entry( entryOf.Private, "authorize(String,String)" );

      PropertySet credentials = new PropertySet();
      credentials.putProperty( "-1020", userId );
      if( password != null ) credentials.putProperty( "-12100", password );

      String refusal = null;
      Object user = null;

      try
      {
         user = authorizer.authorize( credentials, getWindow() );
         SecurityKeyMgr.setLogonSecurityKey( new SecurityKey( userId, password ) );
      }
      catch( SecurityException e )
      {
         refusal = e.getMessage() != null ? e.getMessage() : bundle.getString( "LOGON_REFUSED" );
      }
      catch( PBasedException e )
      {
         Object message = e.getProperty( "-2105" );
         refusal = message != null ? message.toString() : bundle.getString( "LOGON_REFUSED" );
      }
      catch( ConnectException e )
      {
         refusal = bundle.getString( "LOGON_NO_SERVER" );
      }
      catch( Exception e )
      {
         refusal = bundle.getString( "LOGON_FAILED" );
         if( function.isTracing( classOf.Error ) ) function.print( e, true );
      }

      if( function.isTracing( classOf.Detail ) ) function.print( "Logon of " + userId + ( refusal == null ? " accepted" : " refused: " + refusal ) );

      final String finalRefusal = refusal;
      final Object finalUser = user;
      SwingUtilities.invokeLater( new Runnable()
      {
         public void run()
         {
            if( finalRefusal != null ) refuse( finalRefusal );
            else loggedOn( finalUser );
         }
      } );

      function.exit();
   }

   /** Tells the refusal; the dialog stays for another try. */
   private void refuse( String refusal )
   {
      setInputEnabled( true );
      reportStatus( refusal );
      if( dialog != null ) JOptionPane.showMessageDialog( dialog, refusal, bundle.getString( "LOGON_TITLE" ), JOptionPane.ERROR_MESSAGE );
      userField.requestFocusInWindow();
      userField.selectAll();
   }

   private void loggedOn( Object user )
   {
      Function function = unit.entry( entryOf.Private, "loggedOn(Object)" );

      if( !CNPClientMgr.checkServerClientCompatibility( getAppContext() ) )
      {
         raiseModelRequest( user instanceof PBasedModel ? (PBasedModel)user : null, 0, true );

         if( !SystemStateMgr.isShutdownInProgress() ) CNPClientMgr.doJVMCheck();
      }
      logonInProgress = false;

      function.exit();
   }

   private void setInputEnabled( boolean enabled )
   {
      logonInProgress = !enabled;
      userField.setEnabled( enabled );
      passwordField.setEnabled( enabled );
      getButtonPanel().setEnabled( OK, enabled );
      getButtonPanel().setEnabled( CANCEL, enabled );
   }
}
