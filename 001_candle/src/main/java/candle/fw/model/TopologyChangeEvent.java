package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * A change of the topology (the navigator tree) reported by the TEP server:
 * the node ("-1020" id and "-1021" type of its model), its parent, the
 * navigator view concerned (entityId) and the action, one of the constants.
 */
public class TopologyChangeEvent implements AbstractEvent
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   static final long serialVersionUID = 1L;

   //---------------------------------------------------------------------
   // Actions
   //---------------------------------------------------------------------
   public static final int BRANCH_ADDED      = 1;
   public static final int BRANCH_REMOVED    = 2;
   public static final int TOPOLOGY_REMOVED  = 3;
   public static final int NODE_UPDATED      = 4;
   public static final int BRANCH_UPDATED    = 5;
   public static final int TOPOLOGY_UPDATED  = 6;
   public static final int BRANCH_RESET      = 7;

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
