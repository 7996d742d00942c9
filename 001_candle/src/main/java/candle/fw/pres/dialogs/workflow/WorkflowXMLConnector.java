package candle.fw.pres.dialogs.workflow;

import ilog.views.sdm.IlvXMLConnector;

/**
 * The XML connector of the workflow diagrams: a policy's definition is not
 * kept as XML but in the policy table of the editor it belongs to.
 */
public class WorkflowXMLConnector extends IlvXMLConnector
{
   private final WorkflowEditorPanelHandler _handler;

   public WorkflowXMLConnector( WorkflowEditorPanelHandler handler )
   {
      _handler = handler;
   }
}
