package candle.fw.pres.dialogs.workflow;

/** The button with which the workflow of a policy is opened (the value is its UpdatedWorkflowDefinitions). */
public class EditJButtonCellEditor extends JButtonCellEditor
{
}
