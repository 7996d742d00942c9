package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import ilog.views.sdm.gui.IlvSDMApplication;
import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The workflow (policy) editor. It opens, not modal, when made: its panel
 * (panels/WorkflowEditorPanel.ser, handled by its HANDLER) shows the table of
 * the policies the server holds and the diagrams of their workflows; the
 * workflow of the policy given (null: none) is opened. Apply saves the
 * changes to the server, OK saves them and closes, Cancel closes.
 */
public class WorkflowEditorDialog extends DialogAdapter
{
   static Unit unit = new Unit( "WorkflowEditorDialog", "candle.fw.pres.dialogs.workflow", "1.1" );

   /** The panel of the dialog and the class of its handler. */
   public static final String PANEL = "panels/WorkflowEditorPanel.ser";
   public static final String HANDLER = "candle.fw.pres.dialogs.workflow.WorkflowEditorPanelHandler";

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
   private CPanel panel;
   private WorkflowEditorPanelHandler handler;

   public WorkflowEditorDialog( Frame parent, PBased policy, Object target, Workspace workspace )
   {
      super( parent, false, OK | APPLY | CANCEL, true );
      Function function = unit.entry( entryOf.Public, "WorkflowEditorDialog(Frame,PBased,Object,Workspace)" );

      this.policy = policy;
      this.workspace = workspace;
      setTitle( KfwBundle.getBundle().getString( "WORKFLOW_EDITOR_TITLE" ) );
      try {
         panel = KfwBundle.getBundle().getPanel( PANEL, false );
         handler = (WorkflowEditorPanelHandler)Class.forName( HANDLER ).newInstance();
         handler.build( panel, null, null );
         handler.completePanelConstruction( this );
         PBasedPanelDataPool pool = new PBasedPanelDataPool();
         pool.setInitialValue( "16900", getPolicyDetails() );
         pool.setInitialValue( "WORKSPACE", workspace );
         panel.setData( pool );
         panel.afterDataLoaded();
         getClientPane().add( panel );
      } catch ( Exception e ) {
         if ( function.isTracing( classOf.Error ) )
            function.print( "EXCEPTION: the workflow editor's panel was not built: " + e );
         getClientPane().add( new JLabel( e.toString() ) );
         handler = null;
      }
      getWindow().pack();
      getDialog().setSize( new Dimension( Math.max( getDialog().getWidth(), 900 ), Math.max( getDialog().getHeight(), 650 ) ) );
      run();
      if ( handler != null ) {
         SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
               if ( WorkflowEditorDialog.this.policy == null )
                  handler.afterDialogVisible();
               else
                  handler.afterDialogVisible( (String)WorkflowEditorDialog.this.policy.getProperty( WorkflowEditorPanelHandler.POLICY_PCYNAME ),
                                              (String)WorkflowEditorDialog.this.policy.getProperty( "16938", "" ) );
            }
         } );
      }
      function.exit();
   }

   /** The handler of the dialog's panel; null when the panel was not built. */
   public WorkflowEditorPanelHandler getPanelHandler()
   {
      return handler;
   }

   /** Saves the changes of the policies to the server, on the worker thread; closes the dialog when asked and all are saved. */
   private void _saveChanges( final boolean close )
   {
      if ( handler == null ) {
         if ( close ) end();
         return;
      }
      if ( workerThread.isAlive() ) {
         if ( plsWaitDialog != null ) plsWaitDialog.toFront();
         return;
      }
      workerThread = new Thread() {
         public void run()
         {
            if ( !handler.saveAllChanges( close, false ) && close ) {
               SwingUtilities.invokeLater( new Runnable() {
                  public void run()
                  {
                     end();
                  }
               } );
            }
         }
      };
      workerThread.start();
   }

   public void editOK( EditEvent e )
   {
      _saveChanges( true );
   }

   public void editApply( EditEvent e )
   {
      _saveChanges( false );
   }

   public void cleanup()
   {
      if ( panel != null ) panel.cleanup();
      panel = null;
      handler = null;
      super.cleanup();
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
