package candle.fw.pres.dialogs.workflow;

import candle.fw.pres.DialogAdapter;

import java.awt.Component;
import java.awt.Frame;

/** The dialog holding the panel of an emitter activity (WorkflowEditorEmitterPanelHandler). */
public class WorkflowEditorEmitterDialog extends DialogAdapter
{
   public WorkflowEditorEmitterDialog( Frame parent )
   {
      super( parent, true, OK | CANCEL | HELP, true );
   }

   public Component getComponent()
   {
      return getDialog();
   }
}
