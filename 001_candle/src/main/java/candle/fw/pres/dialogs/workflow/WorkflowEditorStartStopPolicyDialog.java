package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;

import com.objectspace.jgl.Array;

import java.awt.Frame;

/**
 * Chooses the hubs (pool "CMSList") on which a policy is started or stopped
 * (pool "16912": true to start); OK leaves the chosen ones in "CMSList".
 */
public class WorkflowEditorStartStopPolicyDialog extends PoolListDialog
{
   public WorkflowEditorStartStopPolicyDialog( Frame parent, Object context, PBasedPanelDataPool pool )
   {
      super( parent, Boolean.TRUE.equals( pool.getInitialValue( "16912" ) ) ? "Start Policy" : "Stop Policy",
             pool, (Array)pool.getInitialValue( "CMSList" ), null, "CMSList" );
   }
}
