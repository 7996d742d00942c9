// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the status of the
// managed systems of the hub, as the real server asks the hub (node status
// INODESTS) to find and remove an offline managed system.
package tepserver;

import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The managed systems are the navigator items of the seed carrying a node
 * name ("NODE"); those not available ("-1034" false) are offline, all
 * connected through the hub "HUB_host". A removed one is kept as
 * "MANAGED_SYSTEM|DELETED|node" (its user "LSTUSRPRF") and leaves the
 * navigator. REPORT FindThruNode (constraint "KIDNODE"): the thru node of
 * the node, a row of one cell (none for a node it does not know); REPORT
 * INODESTS (constraint "AGENT"): the managed systems connected through that
 * node ("name"); REPORT DeleteManagedSystem (constraints "NODENM",
 * "THRUNODE", "LSTUSRPRF", "O4ONLINE" "D"): removes the offline node;
 * TOPOLOGY (but the Logical view and the list of views "-1023"): the seeded
 * navigator tree without the removed nodes; with the constraint "-2017" (the
 * implicit list of a query's results source, in any view): in "-1043" the
 * managed systems of the affinity "-1032" (SituationCatalog's) at the item
 * "NODE" or below it in the tree of the view.
 */
final class ManagedSystems {

  private final Store store;

  ManagedSystems(Store store) {
    this.store = store;
  }

  /** Whether the get request is one of the managed systems'. */
  static boolean answers(Request req, String id) {
    return req.operation.value() == 0 && (req.reqType.equals("TOPOLOGY") && !req.objectType.equals("-1023")
           && (!id.equals("LOGICAL") || SituationCatalog.constraints(req).getProperty("-2017") != null)
        || req.reqType.equals("REPORT") && (id.equals("FindThruNode") || id.equals("INODESTS") || id.equals("DeleteManagedSystem")));
  }

  Object answer(Request req, String id) throws Exception {
    PBased constraints = SituationCatalog.constraints(req);
    PBasedTree tree = navigator(id.equals("LOGICAL") ? "logical" : "navigator");
    if (req.reqType.equals("TOPOLOGY") && constraints.getProperty("-2017") != null) return implicit(tree, constraints);
    if (req.reqType.equals("TOPOLOGY")) return tree;
    String hub = "HUB_" + InetAddress.getLocalHost().getHostName();
    PBased node = system(tree, (String) constraints.getProperty(id.equals("FindThruNode") ? "KIDNODE" : "NODENM"));
    Array columns = new Array();
    columns.add(column(id.equals("FindThruNode") ? "THRUNODE" : "name"));
    PBasedTable table = new PBasedTable(id, "REPORT", columns);
    if (id.equals("FindThruNode")) {
      if (node != null) row(table, hub);
    } else if (id.equals("INODESTS")) {
      for (Enumeration e = hub.equals(constraints.getProperty("AGENT")) ? tree.nodes() : null; e != null && e.hasMoreElements();) {
        PBased system = (PBased) e.nextElement();
        if (system.getProperty("NODE") != null) row(table, system.getProperty("NODE"));
      }
    } else if (node != null && Boolean.FALSE.equals(node.getProperty("-1034")) && "D".equals(constraints.getProperty("O4ONLINE"))) {
      store.put(Store.key("MANAGED_SYSTEM", "DELETED", (String) node.getProperty("NODE")), constraints.getProperty("LSTUSRPRF", ""));
    }
    return table;
  }

  // the seeded navigator tree (of the Physical or the Logical view) without the removed managed systems
  private PBasedTree navigator(String view) throws Exception {
    Map vars = new HashMap();
    vars.put("HOST", InetAddress.getLocalHost().getHostName());
    PBasedTree tree = (PBasedTree) Seeds.read("/tepserver/seeds.txt", vars).get(view);
    List nodes = Collections.list(tree.nodes());
    for (Iterator i = nodes.iterator(); i.hasNext();) {
      PBased node = (PBased) i.next();
      Object name = node.getProperty("NODE");
      if (name != null && store.get(Store.key("MANAGED_SYSTEM", "DELETED", (String) name)) != null) tree.removeNode(node, true);
    }
    return tree;
  }

  // the managed systems of the affinity at the navigator item or below it
  private static PropertySet implicit(PBasedTree tree, PBased constraints) throws Exception {
    Array systems = SituationCatalog.managedSystems((String) constraints.getProperty("-1032")), below = new Array();
    for (Enumeration e = tree.nodes(); e.hasMoreElements();) {
      PBased node = (PBased) e.nextElement();
      for (Object step : tree.getPathForNode(node)) {
        if (((PBased) step).getProperty("-1020").equals(constraints.getProperty("NODE"))) below.add(node.getProperty("-1020"));
      }
    }
    for (int i = systems.size() - 1; i >= 0; i--) {
      if (!below.contains(((PBased) systems.at(i)).getProperty("-1020"))) systems.remove(i);
    }
    PropertySet answer = new PropertySet();
    answer.putProperty("-1043", systems);
    return answer;
  }

  // the navigator item of the managed system named, null if none
  private static PBased system(PBasedTree tree, String name) {
    for (Enumeration e = tree.nodes(); name != null && e.hasMoreElements();) {
      PBased node = (PBased) e.nextElement();
      if (name.equals(node.getProperty("NODE"))) return node;
    }
    return null;
  }

  private static PropertySet column(String name) {
    PropertySet attribute = new PropertySet();
    attribute.putProperty("-1021", "Attribute");
    attribute.putProperty("-1020", "INODESTS." + name);
    attribute.putProperty("-1022", name);
    attribute.putProperty("-16000", "INODESTS");
    attribute.putProperty("-16002", "INODESTS");
    attribute.putProperty("-16003", name);
    attribute.putProperty("-16005", 4L);
    return attribute;
  }

  private static void row(PBasedTable table, Object cell) {
    Array row = new Array();
    row.add(cell);
    table.addRow(row);
  }
}
