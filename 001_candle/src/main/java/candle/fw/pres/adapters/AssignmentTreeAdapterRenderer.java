package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBased;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;

/**
 * Renders the nodes of the object group and assignment trees: the text is the
 * node's display name ("DISPLAY_NAME"), the icon the image of the image bundle
 * for the node: the object groups image for a group, else the image named by
 * the node's icon id ("-3000") or by its object type ("-1021"). A node without
 * a display name or without an image in the bundle is rendered as any tree
 * node is.
 */
public class AssignmentTreeAdapterRenderer extends TreeCellRendererAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("AssignmentTreeAdapterRenderer", "candle.fw.pres.adapters", "1.1");

    /** The image of every object group. */
    static final String GROUP_IMAGE = "OBJECT_GROUPS";

    private Bundle imageBundle;

    public AssignmentTreeAdapterRenderer(Bundle imageBundle)
    {
        this.imageBundle = imageBundle;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        Function f = unit.entry(entryOf.NoTrace, "getTreeCellRendererComponent(JTree,Object,boolean,boolean,boolean,int,boolean)");
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof PBased)
        {
            PBased node = (PBased) value;
            Object name = node.getProperty("DISPLAY_NAME");
            if (name != null)
                setText(name.toString());
            String imageId = imageIdOf(node);
            if (imageId != null && imageBundle != null && imageBundle.containsKey(imageId))
            {
                setIcon(new ImageIcon(imageBundle.getImage(imageId)));
                setDisabledIcon(null);
            }
        }
        return (Component) f.exitFunction(this);
    }

    /** The id of the image of the node: groups share one, others by icon id or type. */
    static String imageIdOf(PBased node)
    {
        if (node instanceof ObjectGroup)
            return GROUP_IMAGE;
        Object id = node.getProperty("-3000");
        if (!(id instanceof String))
            id = node.getProperty("-1021");
        return id instanceof String ? (String) id : null;
    }
}
