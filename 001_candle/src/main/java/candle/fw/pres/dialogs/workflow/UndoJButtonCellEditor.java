package candle.fw.pres.dialogs.workflow;

/** The button with which the changes of a policy row are undone (the value is its wfmBitSet of changed columns). */
public class UndoJButtonCellEditor extends JButtonCellEditor
{
}
