package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.swing.OrderedModel;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;

import java.util.Enumeration;

/**
 * Managed system lists: named groups of managed systems (the ones whose
 * names start with "*" are defined by the system), fetched from the server
 * as "MANAGED_SYSTEM" object groups.
 */
public final class ManagedSystemListHelper {

  static Unit unit = new Unit("ManagedSystemListHelper", "candle.fw.model", "1.1");

  /** The keys a list has besides those of every group (ObjectGroupManager): its kind and its members. */
  public static final String[] specificProperties = { "OBJECT_GROUP_TYPE", "MEMBERS" };

  private ManagedSystemListHelper() {
  }

  public static boolean IsSystemMSL(String name) {
    return name != null && name.startsWith("*");
  }

  /** The list (its properties, members in "-1029"), or null when the server has none. */
  public static PBased GetManagedSystemList(String name) throws Exception {
    return query(name, null);
  }

  /** The list as far as its members have the affinity (of a feature). */
  public static PBased GetManagedSystemList(String name, String affinity) throws Exception {
    PropertySet constraints = new PropertySet(1);
    constraints.putProperty("-1032", affinity);
    return query(name, constraints);
  }

  /**
   * The lists of the type ("OBJECT_GROUP_TYPE") whose members have the
   * affinity: the answer holds them in "-1043".
   */
  public static PBased GetManagedSystemLists(String listType, String affinity) {
    PropertySet constraints = new PropertySet(2);
    constraints.putProperty("OBJECT_GROUP_TYPE", listType);
    constraints.putProperty("-1032", affinity);
    try {
      return query(Operation.ANY_OBJ_ID, constraints);
    } catch (Exception e) {
      throw new IllegalStateException(e.toString(), e);
    }
  }

  private static PBased query(String name, PBased constraints) throws Exception {
    Function function = unit.entry(entryOf.Restricted, "query(String,PBased)");
    Object result = RequestFactory.executeRequest("OBJECT_GROUP", Operation.QUERY_OP_TYPE, "MANAGED_SYSTEM",
                                                  name, constraints, null);
    if (result instanceof PBasedSequence && ((PBasedSequence) result).size() > 0)
      result = ((PBasedSequence) result).at(0);
    return (PBased) function.exitFunction(result instanceof PBased ? result : null);
  }

  /**
   * Adds the managed systems of every application (MANAGEDSYSTEMS) the list
   * may have as members to the target (an OrderedModel, a PBasedList, or a
   * PBasedTree below the model given), each as a model of its name.
   */
  public static void addObjectsForType(OrderedModel model, String propertyFilter, String groupClass, Boolean required,
                                       Object target, PBasedModel pbModel) {
    Function function = unit.entry(entryOf.Public, "addObjectsForType(OrderedModel,String,String,Boolean,Object,PBasedModel)");
    try {
      Object answer = RequestFactory.executeRequest("MANAGEDSYSTEMS", Operation.QUERY_OP_TYPE, "-16601",
                                                    Affinity.GlobalApp, null, null);
      Object systems = answer instanceof PBased ? ((PBased) answer).getProperty("-1043") : null;
      for (Enumeration e = systems instanceof Array ? ((Array) systems).elements() : null; e != null && e.hasMoreElements();) {
        PBased system = (PBased) e.nextElement();
        PBasedModel member = new PBasedModel(system.getProperty("-1020"), "MANAGED_SYSTEM", (String) system.getProperty("-1022"));
        member.putProperty("DISPLAY_NAME", system.getProperty("-1022"));
        if (target instanceof OrderedModel) ((OrderedModel) target).add(member);
        else if (target instanceof PBasedList) ((PBasedList) target).add(member);
        else if (target instanceof PBasedTree) ((PBasedTree) target).addEdge(pbModel, member, null, null, PBasedGraph.TO_NODE, "DISPLAY_NAME");
      }
    } catch (Exception e) {
      if (function.isTracing(classOf.Error)) function.print("EXCEPTION: addObjectsForType(" + groupClass + "): " + e);
    }
    function.exit();
  }

  /**
   * Stores the list (ObjectGroupManager): its members, kept by the editor as
   * a set of models, are sent as an Array of them.
   */
  public static Boolean updateObjectGroup(ObjectGroup group) {
    Object members = group.getProperty("MEMBERS");
    if (members instanceof Container && !(members instanceof Array)) {
      Array list = new Array();
      for (Enumeration e = ((Container) members).elements(); e.hasMoreElements();) list.add(e.nextElement());
      group.putProperty("MEMBERS", list);
    }
    return Boolean.valueOf(ObjectGroupManager.updateObjectGroup(specificProperties, group));
  }

  /** The affinity ("-1032") of the node or list; empty when unknown. */
  public static Affinity NodeAffinity(String name) {
    Function function = unit.entry(entryOf.Public, "NodeAffinity(String)");
    Affinity affinity = new Affinity();
    try {
      PBased list = GetManagedSystemList(name);
      Object text = list == null ? null : list.getProperty("-1032");
      if (text != null) affinity = new Affinity(text.toString());
    } catch (Exception e) {
      if (function.isTracing(classOf.Error)) function.print("EXCEPTION: NodeAffinity(" + name + "): " + e);
    }
    return (Affinity) function.exitFunction(affinity);
  }
}
