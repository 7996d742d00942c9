package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;

/**
 * The impact tree of an event, as the value of the Impact cell of an event
 * console row: shown in the cell as its root resource, with a folder icon
 * when further resources are impacted (the cell editor opens the tree).
 */
public class EventConsoleImpactTreeModel extends DefaultTreeModel
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    public EventConsoleImpactTreeModel(EventConsoleImpactTreeNode root)
    {
        super(root);
    }

    /**
     * Sets the text and the icon of the cell onto the renderer's label
     */
    public Component getCellComponent(JLabel renderer, String text)
    {
        EventConsoleImpactTreeNode root = (EventConsoleImpactTreeNode)getRoot();

        renderer.setText(text);
        renderer.setIcon(UIManager.getIcon(root != null && root.hasChildren()
                                           ? "Tree.closedIcon" : "Tree.leafIcon"));
        return renderer;
    }

    public String toString()
    {
        return getRoot() == null ? "" : getRoot().toString();
    }
}
