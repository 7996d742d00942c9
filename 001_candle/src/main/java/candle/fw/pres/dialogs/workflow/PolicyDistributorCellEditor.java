package candle.fw.pres.dialogs.workflow;

/** The button with which the distribution of a policy is edited (the value is its PolicyDistributor). */
public class PolicyDistributorCellEditor extends JButtonCellEditor
{
}
