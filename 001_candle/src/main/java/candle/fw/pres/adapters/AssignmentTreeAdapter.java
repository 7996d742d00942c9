package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * The tree of an assignment panel or of the object group editor: a tree of
 * objects and object groups drawn by the given renderer, held by a dialog,
 * that can be locked (setEnabled) while the dialog loads or saves.
 */
public class AssignmentTreeAdapter extends TreeAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("AssignmentTreeAdapter", "candle.fw.pres.adapters", "1.1");

    /** The dialog holding the tree. */
    protected PresentationAdapter dialog;

    public AssignmentTreeAdapter(TreeCellRenderer renderer, PresentationAdapter dialog)
    {
        super();
        Function function = unit.entry(entryOf.Public, "AssignmentTreeAdapter(TreeCellRenderer,PresentationAdapter)");
        this.dialog = dialog;
        setParent(dialog);
        setRenderer(renderer);
        function.exit();
    }

    /** Lets the user work with the tree (true) or locks it (false). */
    public void setEnabled(boolean enabled)
    {
        if (getComponent() != null)
            ((JTree) getComponent()).setEnabled(enabled);
    }

    public boolean isEnabled()
    {
        return getComponent() != null && ((JTree) getComponent()).isEnabled();
    }

    public void cleanup()
    {
        super.cleanup();
        dialog = null;
    }
}
