package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBased;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;

import java.awt.Frame;

import javax.swing.JLabel;

/**
 * The workflow (policy) editor (issue [workflow] completes its panels). It
 * opens, not modal, on the policy given (null: none) when made.
 */
public class WorkflowEditorDialog extends DialogAdapter
{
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
}
