package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * A change of the topology (the navigator tree) reported by the TEP server:
 * the node ("-1020" id and "-1021" type of its model), its parent, the
 * navigator view concerned (entityId) and the action: 1 branch added,
 * 2 branch removed, 3 topology (navigator view) removed, 4 node updated,
 * 5 branch updated, 6 topology updated, 7 branch reset.
 */
public class TopologyChangeEvent implements AbstractEvent
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   static final long serialVersionUID = 1L;

   public String nodeId;
   public String nodeType;
   public String parentId;
   public String parentType;
   /** The id of the navigator view (topology) the change is in. */
   public String entityId;
   public int action;

   public String toString()
   {
      return "TopologyChangeEvent[action=" + action + ", node=" + nodeId + "/" + nodeType
         + ", parent=" + parentId + "/" + parentType + ", view=" + entityId + "]";
   }
}
