package candle.fw.pres.dialogs.workflow;

/** The edit button of a policy row: enabled when the version of its workflow can be edited. */
public class EditJButtonCellRenderer extends JButtonCellRenderer
{
   protected boolean isEnabled( Object value )
   {
      return value instanceof UpdatedWorkflowDefinitions
             && (((UpdatedWorkflowDefinitions)value).getVersionHandler() == null
                 || ((UpdatedWorkflowDefinitions)value).getVersionHandler().canEdit());
   }
}
