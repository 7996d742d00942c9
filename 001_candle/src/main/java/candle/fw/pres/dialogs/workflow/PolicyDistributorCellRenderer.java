package candle.fw.pres.dialogs.workflow;

/** Shows whether a policy is distributed as a check box. */
public class PolicyDistributorCellRenderer extends YesNoBooleanCellRenderer
{
}
