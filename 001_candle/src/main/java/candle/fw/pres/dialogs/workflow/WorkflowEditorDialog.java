package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBased;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;

import com.objectspace.jgl.Array;

import ilog.views.sdm.gui.IlvSDMApplication;
import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The workflow (policy) editor (issue [workflow] completes its panels). It
 * opens, not modal, on the policy given (null: none) when made.
 */
public class WorkflowEditorDialog extends DialogAdapter
{
   /** Whether the user may change policies, and start or stop them. */
   public static boolean USER_CAN_MODIFY = isPermitted( "KFW/POLICY/*/MODIFY" );
   public static boolean USER_CAN_START = isPermitted( "KFW/POLICY/*/START_STOP" );
   /** Release levels of this editor, of the portal server and of the hub (until they answer theirs). */
   public static VersionHandler WFE_VERSION = new VersionHandler( "06.30.00" );
   public static VersionHandler CNPS_VERSION = new VersionHandler( "06.30.00" );
   public static VersionHandler CMS_VERSION = new VersionHandler( "06.30.00" );
   /** The "please wait" box shown while a worker thread runs (none without a display), and its message. */
   public static final JLabel waitLabel = new JLabel( " " );
   public static final JDialog plsWaitDialog = GraphicsEnvironment.isHeadless() ? null : new JDialog();
   public static Thread workerThread = new Thread();

   /** Request asking the server for the activity rules (one PropertySet per activity type). */
   private static final String RULES_REQUEST = "16902";
   private static PropertySet rules;

   private final IlvSDMDocumentController controller = new IlvSDMDocumentController( new IlvSDMApplication( null ) );

   static
   {
      if ( plsWaitDialog != null ) plsWaitDialog.getContentPane().add( waitLabel );
   }

   private final PBased policy;
   private final Workspace workspace;

   public WorkflowEditorDialog( Frame parent, PBased policy, Object target, Workspace workspace )
   {
      super( parent, false, CLOSE | HELP, true );

      this.policy = policy;
      this.workspace = workspace;
      setTitle( KfwBundle.getBundle().getString( "WORKFLOW_EDITOR_TITLE" ) );
      getClientPane().add( new JLabel( policy == null ? " " : String.valueOf( policy.getProperty( "-1022", "" ) ) ) );
      getWindow().pack();
      run();
   }

   private static boolean isPermitted( String key )
   {
      return UserManager.getCurrentUser() == null || UserManager.getCurrentUser().isPermitted( key );
   }

   /** The activity rules, asked of the server once. */
   private static synchronized PropertySet getRules()
   {
      if ( rules == null ) {
         try {
            Object answer = WorkflowEditor.makeRequest( "POLICY", 0, RULES_REQUEST, null );
            rules = answer instanceof PropertySet ? (PropertySet)answer : new PropertySet();
         } catch ( Exception e ) {
            return new PropertySet();
         }
      }
      return rules;
   }

   /** The rules of every activity type (PropertyElements holding a PropertySet). */
   public static Enumeration getRulesEnumeration()
   {
      return getRules().propertyElements();
   }

   public static PropertyElement getRulesForActivity( String activityType )
   {
      return getRules().getPropertyElement( activityType );
   }

   public IlvSDMDocumentController getDocumentController()
   {
      return controller;
   }

   /** The editor runs as an application, never inside a browser. */
   public boolean isApplet()
   {
      return false;
   }

   public URL getDocumentBase()
   {
      return null;
   }

   /** The policies the server holds (PBased rows of the policy table). */
   public Array getPolicyDetails()
   {
      try {
         Object answer = WorkflowEditor.makeRequest( "POLICY", 0, "16900", null );
         return answer instanceof Array ? (Array)answer : new Array();
      } catch ( Exception e ) {
         setStatus( e.toString() );
         return new Array();
      }
   }

   public Component getComponent()
   {
      return getDialog();
   }

   public Container getContainerComponent()
   {
      return getDialog().getContentPane();
   }
}
