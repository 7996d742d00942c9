package candle.fw.pres.dialogs.workflow;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.gui.IlvSDMDocument;
import ilog.views.sdm.gui.IlvSDMDocumentController;
import ilog.views.sdm.swing.IlvSDMUndoManager;

import java.net.URL;

/**
 * The diagram of one policy's workflow (its file name is the policy name).
 * Saving it validates the workflow and hands it to the policy table
 * (WorkflowPolicyModel.recordModelChanges); the server gets it when the
 * policy is saved.
 */
public class WorkflowDocument extends IlvSDMDocument
{
   static Unit unit = new Unit("WorkflowDocument", "candle.fw.pres.dialogs.workflow", "1.1");

   private boolean _okToCloseUnvalidated;
   private boolean _autoCloseInProgress;

   public WorkflowDocument( IlvSDMDocumentController controller, URL baseURL )
   {
      super( controller, baseURL );
   }

   /** Whether the document may close without its workflow being validated (not a new, empty one). */
   public void setOKToCloseUnvalidated( boolean ok )
   {
      _okToCloseUnvalidated = ok;
   }

   /** Set while the editor itself closes the document (the user is not asked then). */
   public void setAutoCloseInProgress( boolean inProgress )
   {
      _autoCloseInProgress = inProgress;
   }

   /** The policy model shown (under its undo model), null if none yet. */
   private WorkflowPolicyModel _getPolicyModel()
   {
      IlvSDMModel model = getEngine().getModel();
      if ( model instanceof IlvSDMUndoManager.UndoSDMModel )
         model = ((IlvSDMUndoManager.UndoSDMModel)model).getFilteredModel();
      return model instanceof WorkflowPolicyModel ? (WorkflowPolicyModel)model : null;
   }

   /** Validates the workflow and records it for the policy; the document is unchanged once it is valid. */
   public void saveXML()
   {
      Function function = unit.entry(entryOf.Public, "saveXML()");
      WorkflowPolicyModel model = _getPolicyModel();
      if ( model != null && model.recordModelChanges( getEngine() ) )
         setDocumentChanged( false );
      function.exit();
   }
}
