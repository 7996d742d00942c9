package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import com.objectspace.jgl.Array;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The root node of the impact tree of an event in the event console: the
 * resource the event impacts first (the first entry of the event's impact
 * list) with, as its children, the further resources the event impacts.
 * An entry of the impact list is an Array whose elements 2, 3 and 4 are the
 * navigator node id, the type and the resource id of the impacted resource.
 */
public class EventConsoleImpactTreeNode extends DefaultMutableTreeNode
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private static final int NODE_ID = 2;
    private static final int TYPE = 3;
    private static final int RESOURCE_ID = 4;

    private String resourceID;
    private String type;
    private String nodeID;

    /**
     * Makes the node of the resource; with an impact list, its first entry is
     * the node itself and each further entry becomes a child node
     */
    public EventConsoleImpactTreeNode(String resourceID, String type,
                                      String nodeID, Array impactTree)
    {
        super(resourceID);
        this.resourceID = resourceID;
        this.type = type;
        this.nodeID = nodeID;

        for (int i = 1; impactTree != null && i < impactTree.size(); i++)
        {
            Array entry = (Array)impactTree.at(i);
            add(new EventConsoleImpactTreeNode((String)entry.at(RESOURCE_ID),
                                               (String)entry.at(TYPE),
                                               (String)entry.at(NODE_ID),
                                               null));
        }
    }

    public boolean hasChildren()
    {
        return getChildCount() > 0;
    }

    public String getResourceID()
    {
        return resourceID;
    }

    public String getType()
    {
        return type;
    }

    public String getNodeID()
    {
        return nodeID;
    }

    public String toString()
    {
        return resourceID == null ? "" : resourceID;
    }
}
