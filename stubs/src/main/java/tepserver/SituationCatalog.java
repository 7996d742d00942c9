// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the catalog the
// situation editor works from: the applications (AFFINITY), their attribute
// groups (ATTRIBUTE_TYPE "-16004"), the managed systems that run them
// (MANAGEDSYSTEMS) and the distributions of a situation (OBJECT_GROUP
// DISTRIBUTIONS), where the real server asks its hub.
package tepserver;

import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.corba.Decoder;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Each report of a navigator item below the enterprise (SYSTEM, FILESYSTEM,
 * MEMORY, PROCESSOR) is an application of one attribute group, the report,
 * with a static affinity bit of its own; the managed system running it is
 * the navigator item of that object type (its "-1020", e.g. "host:MEMORY").
 * AFFINITY answers "DATA" (application id: name), "SYMBOLS" (none) and "MAP"
 * (application id: bit); the affinity of an application is the text of its
 * bit. A situation's distribution is the "-17005" (names) of its saved
 * definition (SITUATION||id, as tepserver.Situations keeps it); the list of
 * the situations of an application (SITUATION "" with the constraint "-1032")
 * those saved whose affinity "-1032" shares a system with it.
 */
final class SituationCatalog {

  /** The applications: id, name, in the order of their bits (from 1). */
  private static final String[][] APPLICATIONS = {
    {"SYSTEM", "System"}, {"FILESYSTEM", "File Systems"}, {"MEMORY", "Memory"}, {"PROCESSOR", "Processor"}};

  private final Store store;

  SituationCatalog(Store store) {
    this.store = store;
  }

  /** Whether the get request is one of the catalog's: a list of situations is when it names an affinity. */
  static boolean answers(Request req, String id) {
    String type = req.reqType, objectType = req.objectType;
    return req.operation.value() == 0 && (type.equals("AFFINITY") || type.equals("MANAGEDSYSTEMS")
        || type.equals("ATTRIBUTE_TYPE") && objectType.equals("-16004")
        || type.equals("OBJECT_GROUP") && objectType.equals("DISTRIBUTIONS")
        || type.equals("SITUATION") && id.equals("") && constraints(req).getProperty("-1032") instanceof String);
  }

  // the constraints ("-2006") of the request as sent, empty when none
  private static PBased constraints(Request req) {
    PBased constraints = new PropertySet();
    for (Property p : req.parameters) {
      if (p.key.equals("-2006")) constraints = (PBased) Decoder.anyToObject(p.value);
    }
    return constraints;
  }

  /** The answer to the get request, the text of whose id is given. */
  Object answer(Request req, String id) throws Exception {
    String type = req.reqType;
    PBased constraints = constraints(req);
    if (type.equals("AFFINITY")) return affinityTable(id);
    if (type.equals("SITUATION")) return situations((String) constraints.getProperty("-1032"));
    if (type.equals("ATTRIBUTE_TYPE")) return groups(id);
    if (type.equals("MANAGEDSYSTEMS")) {
      PropertySet answer = new PropertySet();
      answer.putProperty("-1043", managedSystems(id));
      return answer;
    }
    return distributions((String) constraints.getProperty("-1020"));
  }

  /** The affinity text of the application (static bit), null for one the catalog does not know. */
  static String affinity(String application) {
    for (int i = 0; i < APPLICATIONS.length; i++) {
      if (APPLICATIONS[i][0].equals(application)) {
        StringBuffer systems = new StringBuffer();
        for (int bit = 0; bit < Affinity.STATIC_SIZE; bit++) systems.append(bit == i + 1 ? '1' : '0');
        return systems.toString();
      }
    }
    return null;
  }

  // AFFINITY: DATA, SYMBOLS or MAP, as a property set
  private static PropertySet affinityTable(String part) {
    PropertySet table = new PropertySet();
    for (int i = 0; i < APPLICATIONS.length; i++) {
      if (part.equals("DATA")) table.putProperty(APPLICATIONS[i][0], APPLICATIONS[i][1]);
      if (part.equals("MAP")) table.putProperty(APPLICATIONS[i][0], String.valueOf(i + 1));
    }
    return table;
  }

  // the applications whose systems the affinity text (or texts joined by ';') takes in
  private static Array applicationsOf(String affinity) {
    Array applications = new Array();
    try {
      Affinity wanted = new Affinity(affinity == null || affinity.length() == 0 ? Affinity.GlobalApp : affinity);
      for (int i = 0; i < APPLICATIONS.length; i++) {
        if (wanted.intersectsWith(new Affinity(affinity(APPLICATIONS[i][0])))) applications.add(APPLICATIONS[i][0]);
      }
    } catch (Exception e) {
      System.err.println("tepserver: affinity " + affinity + " not read: " + e);
    }
    return applications;
  }

  // ATTRIBUTE_TYPE "-16004": the attribute groups of the applications of the affinity
  private static Array groups(String affinity) {
    Array groups = new Array();
    Array applications = applicationsOf(affinity);
    for (int i = 0; i < APPLICATIONS.length; i++) {
      if (!applications.contains(APPLICATIONS[i][0])) continue;
      PropertySet group = new PropertySet();
      group.putProperty("-1020", APPLICATIONS[i][0]);
      group.putProperty("-1021", "AttributeGroup");
      group.putProperty("-1022", APPLICATIONS[i][1]);
      group.putProperty("-16002", APPLICATIONS[i][0]);
      group.putProperty("-16004", affinity(APPLICATIONS[i][0]));
      groups.add(group);
    }
    return groups;
  }

  // the navigator items of the seed by object type ("-1021": "-1020")
  private static Map navigatorItems() throws Exception {
    Map vars = new HashMap();
    vars.put("HOST", java.net.InetAddress.getLocalHost().getHostName());
    PBasedTree tree = (PBasedTree) Seeds.read("/tepserver/seeds.txt", vars).get("navigator");
    Map items = new HashMap();
    for (Enumeration e = tree.nodes(); e.hasMoreElements();) {
      PBased node = (PBased) e.nextElement();
      items.put(node.getProperty("-1021"), node.getProperty("-1020"));
    }
    return items;
  }

  /** MANAGEDSYSTEMS: the managed systems running the applications of the affinity ("-1020" name, "-1032" affinity, "-1034" online). */
  static Array managedSystems(String affinity) throws Exception {
    Map items = navigatorItems();
    Array systems = new Array();
    Array applications = applicationsOf(affinity);
    for (int i = 0; i < applications.size(); i++) {
      String name = (String) items.get(applications.at(i));
      if (name == null) continue;
      PropertySet system = new PropertySet();
      system.putProperty("-1020", name);
      system.putProperty("-1021", "MANAGED_SYSTEM");
      system.putProperty("-1022", name);
      system.putProperty("-1032", affinity((String) applications.at(i)));
      system.putProperty("-1034", Boolean.TRUE);   // online
      systems.add(system);
    }
    return systems;
  }

  // SITUATION list of an application: the saved situations whose affinity shares a system with the one asked for
  private Array situations(String affinity) throws Exception {
    Array situations = new Array();
    Affinity wanted = new Affinity(affinity);
    for (Enumeration e = java.util.Collections.enumeration(store.keys(Store.key("SITUATION", "", ""))); e.hasMoreElements();) {
      PBased situation = (PBased) store.get((String) e.nextElement());
      Object own = situation.getProperty("-1032");
      try {
        if (own instanceof String && wanted.intersectsWith(new Affinity((String) own))) situations.add(situation);
      } catch (Exception x) {
        System.err.println("tepserver: situation " + situation.getProperty("-1020") + " has no affinity: " + x);
      }
    }
    return situations;
  }

  // OBJECT_GROUP DISTRIBUTIONS: the managed systems the situation is distributed to, all direct
  private PropertySet distributions(String situation) throws Exception {
    Array direct = new Array();
    PBased saved = (PBased) store.get(Store.key("SITUATION", "", situation == null ? "" : situation));
    Object names = saved == null ? null : saved.getProperty("-17005");
    Array known = managedSystems(Affinity.GlobalApp);
    for (Enumeration e = names instanceof Array ? ((Array) names).elements() : null; e != null && e.hasMoreElements();) {
      Object name = e.nextElement();
      if (name instanceof PBased) name = ((PBased) name).getProperty("-1020");
      MutablePBased system = new PropertySet();
      system.putProperty("-1020", name);
      system.putProperty("-1021", "MANAGED_SYSTEM");
      system.putProperty("-1022", name);
      for (int i = 0; i < known.size(); i++) {
        if (((PBased) known.at(i)).getProperty("-1020").equals(name)) system.putProperty("-1032", ((PBased) known.at(i)).getProperty("-1032"));
      }
      direct.add(system);
    }
    PropertySet answer = new PropertySet();
    answer.putProperty("DIRECT_DISTRIBUTIONS", direct);
    answer.putProperty("INDIRECT_DISTRIBUTIONS", new Array());
    return answer;
  }
}
