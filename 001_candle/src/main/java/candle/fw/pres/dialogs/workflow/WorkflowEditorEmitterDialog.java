package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Frame;

/**
 * The dialog holding the panel of an emitter activity (panels/WorkflowEditorEmitterPanel.ser,
 * handled by WorkflowEditorEmitterPanelHandler) on the pool of the activity: "Type", "Rules",
 * "Icon", "Parms", "OpMode", "Attributes" and "AttrGroups". Modal: setVisible(true) returns
 * when it ends; OK leaves the activity's "Parms", "OpMode" and "Attributes" in the pool, and
 * stays open while a parameter is missing. Not editable: OK is off.
 */
public class WorkflowEditorEmitterDialog extends DialogAdapter
{
   static Unit unit = new Unit( "WorkflowEditorEmitterDialog", "candle.fw.pres.dialogs.workflow", "1.1" );

   public static final String PANEL = "panels/WorkflowEditorEmitterPanel.ser";

   private CPanel _panel;
   private WorkflowEditorEmitterPanelHandler _handler;

   public WorkflowEditorEmitterDialog( Frame parent, PBasedPanelDataPool pool, boolean editable )
   {
      super( parent, true, OK | CANCEL, true );
      Function function = unit.entry( entryOf.Public, "WorkflowEditorEmitterDialog(Frame,PBasedPanelDataPool,boolean)" );
      setTitle( KfwBundle.getBundle().getString( "KFWwfdt00f" ) );
      _panel = KfwBundle.getBundle().getPanel( PANEL, false );
      _handler = new WorkflowEditorEmitterPanelHandler();
      _handler.build( _panel, null, null );
      _handler.completePanelInitialization( this, editable );
      _panel.setData( pool );
      _panel.afterDataLoaded();
      getButtonPanel().getButton( OK ).setEnabled( editable );
      getClientPane().add( _panel );
      getWindow().pack();
      function.exit();
   }

   /** Takes the values of the panel; a value missing keeps the dialog open */
   public void editOK( EditEvent e )
   {
      try {
         _panel.getData();
      } catch ( IllegalStateException missing ) {
         return;
      }
      super.editOK( e );
   }

   protected Component getInitialFocusComponent()
   {
      return _handler.getInitialFocusComponent();
   }

   public Component getComponent()
   {
      return getDialog();
   }

   public void cleanup()
   {
      if ( _panel != null ) _panel.cleanup();
      _panel = null;
      super.cleanup();
   }
}
