// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the catalog the
// situation editor works from: the applications (AFFINITY), their attribute
// groups (ATTRIBUTE_TYPE "-16004"), the managed systems that run them
// (MANAGEDSYSTEMS), the distributions of a situation (OBJECT_GROUP
// DISTRIBUTIONS) and the situations of an application, where the real server
// asks its hub.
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
import java.util.Iterator;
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
 * those saved sharing an application with it; of a navigator item (the
 * constraint "-17014", the situation editor opened from the item's menu)
 * those saved distributed to the item or an item below it, by name or by a
 * managed system list having it as member. A list in a distribution is
 * answered as its object group. A situation saved has its formula's
 * attributes named by their ids (withColumnNames).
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
        || type.equals("SITUATION") && id.equals("") && constraints(req).getProperty("-2031") == null   // not the sounds ("-2031" 2)
           && (constraints(req).getProperty("-1032") instanceof String || constraints(req).getProperty("-17014") instanceof String));
  }

  // the constraints ("-2006") of the request as sent, empty when none
  static PBased constraints(Request req) {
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
    if (type.equals("SITUATION") && constraints.getProperty("-17014") instanceof String) return situationsOf((String) constraints.getProperty("-17014"));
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

  // the applications whose systems the affinity text (or texts joined by ';') takes in: by their bit or their id
  private static Array applicationsOf(String affinity) {
    Array applications = new Array();
    try {
      Affinity wanted = new Affinity(affinity == null || affinity.length() == 0 ? Affinity.GlobalApp : affinity);
      for (int i = 0; i < APPLICATIONS.length; i++) {
        if (wanted.intersectsWith(new Affinity(affinity(APPLICATIONS[i][0])))
            || wanted.intersectsWith(new Affinity(Affinity.DYNAMIC + APPLICATIONS[i][0]))) applications.add(APPLICATIONS[i][0]);
      }
    } catch (Exception e) {
      System.err.println("tepserver: affinity " + affinity + " not read: " + e);
    }
    return applications;
  }

  // ATTRIBUTE_TYPE "-16004": the attribute groups (their ids, "-16002") of the applications of the affinity
  private static Array groups(String affinity) {
    return applicationsOf(affinity);
  }

  /** Whether the request saves a situation (whose formula names attributes the client's way). */
  static boolean saves(Request req) {
    return req.reqType.equals("SITUATION") && req.operation.value() == 1;
  }

  /**
   * The situation with its formula ("-17007a") in the stand-in's form: the
   * client names an attribute by its report and caption ("MEMORY.Used (%)",
   * "-16000" and "-1022"), tepserver.Situations by its id ("MEMORY.USED_PCT").
   */
  static PBased withColumnNames(PBased situation) {
    if (!(situation instanceof MutablePBased) || !(situation.getProperty("-17007a") instanceof String)) return situation;
    String formula = " " + situation.getProperty("-17007a") + " ";
    for (int i = 0; i < APPLICATIONS.length; i++) {
      Array attributes = Reports.attributes(APPLICATIONS[i][0]);
      for (int a = 0; a < attributes.size(); a++) {
        PBased attribute = (PBased) attributes.at(a);
        formula = formula.replace(" " + attribute.getProperty("-16000") + "." + attribute.getProperty("-1022") + " ",
                                  " " + attribute.getProperty("-1020") + " ");
      }
    }
    ((MutablePBased) situation).putProperty("-17007a", formula.trim());
    return situation;
  }

  // the seeded navigator tree
  private static PBasedTree navigator() throws Exception {
    Map vars = new HashMap();
    vars.put("HOST", java.net.InetAddress.getLocalHost().getHostName());
    return (PBasedTree) Seeds.read("/tepserver/seeds.txt", vars).get("navigator");
  }

  // the navigator items of the seed by object type ("-1021": "-1020")
  private static Map navigatorItems() throws Exception {
    PBasedTree tree = navigator();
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

  // SITUATION list of an application: the saved situations sharing an application with the affinity asked for
  // (one whose affinity names none is of the report its formula compares)
  private Array situations(String affinity) {
    Array situations = new Array();
    Array wanted = applicationsOf(affinity);
    for (Iterator i = store.keys(Store.key("SITUATION", "", "")).iterator(); i.hasNext();) {
      PBased situation = (PBased) store.get((String) i.next());
      Array own = new Array();   // by its affinity, else by the report of its formula
      if (situation.getProperty("-1032") instanceof String) own = applicationsOf((String) situation.getProperty("-1032"));
      String table = Situations.table((String) situation.getProperty("-17007a", ""));
      if (own.isEmpty() && affinity(table) != null) own.add(table);
      for (int a = 0; a < own.size(); a++) {
        if (wanted.contains(own.at(a))) {
          situations.add(situation);
          break;
        }
      }
    }
    return situations;
  }

  // SITUATION list of a navigator item: the saved situations distributed to the item or one below it (or to a list having one)
  private Array situationsOf(String item) throws Exception {
    Array items = new Array();   // the ids of the item and of those below it
    PBasedTree tree = navigator();
    for (Enumeration e = tree.nodes(); e.hasMoreElements();) {
      PBased node = (PBased) e.nextElement();
      Object[] path = tree.getPathForNode(node);
      for (int i = 0; i < path.length; i++) {
        if (item.equals(((PBased) path[i]).getProperty("-1020"))) items.add(node.getProperty("-1020"));
      }
    }
    Array situations = new Array();
    for (Iterator i = store.keys(Store.key("SITUATION", "", "")).iterator(); i.hasNext();) {
      PBased situation = (PBased) store.get((String) i.next());
      Array systems = new Array();   // the names of its distribution and the members of its lists
      Object names = situation.getProperty("-17005");
      for (Enumeration e = names instanceof Array ? ((Array) names).elements() : null; e != null && e.hasMoreElements();) {
        Object name = e.nextElement();
        systems.add(name instanceof PBased ? ((PBased) name).getProperty("-1020") : name);
        PBased list = (PBased) store.get(Store.key("OBJECT_GROUP", "MANAGED_SYSTEM", String.valueOf(systems.back())));
        Object members = list == null ? null : list.getProperty("MEMBERS");
        for (Enumeration m = members instanceof Array ? ((Array) members).elements() : null; m != null && m.hasMoreElements();) {
          Object member = m.nextElement();
          systems.add(member instanceof PBased ? ((PBased) member).getProperty("-1020") : member);
        }
      }
      for (int s = 0; s < systems.size(); s++) {
        if (items.contains(systems.at(s))) {
          situations.add(situation);
          break;
        }
      }
    }
    return situations;
  }

  // OBJECT_GROUP DISTRIBUTIONS: the managed systems and lists the situation is distributed to, all direct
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
      boolean list = store.get(Store.key("OBJECT_GROUP", "MANAGED_SYSTEM", String.valueOf(name))) != null;
      system.putProperty("-1021", list ? "OBJECT_GROUP" : "MANAGED_SYSTEM");
      if (list) system.putProperty("OBJECT_GROUP_TYPE", "MANAGED_SYSTEM");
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
