// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the object groups
// (managed system lists and the other groups of the object group editor) and
// their members, which the real server keeps in its database and the hub.
package tepserver;

import candle.fw.FW_Utility;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * OBJECT_GROUP requests of object type OBJECT_GROUP (ObjectGroupManager) and
 * MANAGED_SYSTEM (ManagedSystemListHelper). A group is kept as sent, under
 * its kind ("OBJECT_GROUP_TYPE", else its "-1021") and id "-1020", its
 * members in "MEMBERS". Insert (10) adds the group sent ("-2004"), refusing
 * an id its kind has already, and answers it; update (1) changes what is
 * sent; both record the user who sent them ("-1041") and when ("-1040");
 * delete (2) removes the group of the id and kind (constraint
 * "OBJECT_GROUP_TYPE"). A get of an id answers that group; of "" the groups
 * of the kind asked, or those having the object "-1020" as member (each with
 * its link "-1059"). MANAGED_SYSTEM: a get of a name answers the list with
 * its members in "-1029"; of "*" the lists of the kind asked in "-1043".
 */
final class ObjectGroups {

  private static final int QUERY = 0, UPDATE = 1, DELETE = 2, INSERT = 10;

  /** The start of the Store keys of the groups (then the kind and the id). */
  private static final String PREFIX = "OBJECT_GROUP|";

  private final Store store;

  ObjectGroups(Store store) {
    this.store = store;
  }

  /** Whether the request is one of the object groups'. */
  static boolean answers(Request req) {
    return req.reqType.equals("OBJECT_GROUP") && (req.objectType.equals("OBJECT_GROUP") || req.objectType.equals("MANAGED_SYSTEM"));
  }

  /**
   * Carries out the request for the id; answers the group, the groups or null.
   * @exception PropertyBasedException an insert of an id that is taken
   */
  Object execute(Request req, String id, PBased object) throws Exception {
    PBased constraints = new PropertySet();
    for (Property p : req.parameters) {
      if (p.key.equals("-2006")) constraints = (PBased) Decoder.anyToObject(p.value);
    }
    String kind = (String) constraints.getProperty("OBJECT_GROUP_TYPE");
    switch (req.operation.value()) {
      case INSERT: {
        PropertySet group = new PropertySet(object);
        group.putProperty("OBJECT_GROUP_TYPE", kindOf(group));
        if (store.get(key(kindOf(group), id)) != null) throw error(id, "The object group " + id + " exists already.");
        changed(group, req);
        store.put(key(kindOf(group), id), group);
        return group;
      }
      case UPDATE: {
        PropertySet group = find(id, kindOf(object));
        if (group == null) return null;
        for (Enumeration e = new PropertySet(object).propertyNames(); e.hasMoreElements();) {
          String name = (String) e.nextElement();
          group.putProperty(name, object.getProperty(name));
        }
        changed(group, req);
        store.put(key(kindOf(group), id), group);
        return null;
      }
      case DELETE: {
        PropertySet group = find(id, kind);
        if (group != null) store.put(key(kindOf(group), id), null);
        return null;
      }
      case QUERY:
        if (req.objectType.equals("MANAGED_SYSTEM")) return managedSystemLists(id, kind);
        if (id.length() > 0) return find(id, kind);
        return constraints.getProperty("-1020") != null ? groupsOf(constraints.getProperty("-1020")) : groups(kind);
      default:
        return null;
    }
  }

  /** Records the user of the request (as typed) as the group's (or query's) last modifier "-1041", now as its time "-1040". */
  static void changed(MutablePBased group, Request req) {
    for (Property p : req.userContext) {
      if (p.key.equals("-12002")) group.putProperty("-1041", Decoder.anyToObject(p.value));
    }
    group.putProperty("-1040", FW_Utility.ctTimeStampFromDate(new Date()));
  }

  private static String key(String kind, String id) {
    return Store.key("OBJECT_GROUP", kind, id);
  }

  private static String kindOf(PBased group) {
    return (String) group.getProperty("OBJECT_GROUP_TYPE", group.getProperty("-1021"));
  }

  /** The group of the id, of the kind when one is given; null if none. */
  private PropertySet find(String id, String kind) {
    for (Enumeration e = groups(kind).elements(); e.hasMoreElements();) {
      PropertySet group = (PropertySet) e.nextElement();
      if (id.equals(group.getProperty("-1020"))) return group;
    }
    return null;
  }

  /** The groups of the kind (all for none), in the order of their saving. */
  private Array groups(String kind) {
    Array groups = new Array();
    for (Iterator i = store.keys(PREFIX).iterator(); i.hasNext();) {
      Object group = store.get((String) i.next());
      if (group instanceof PropertySet && (kind == null || kind.equals(kindOf((PBased) group)))) groups.add(group);
    }
    return groups;
  }

  /** The groups having the object as member, each with its link "-1059" (its place among them). */
  private Array groupsOf(Object member) {
    Array groups = new Array();
    for (Enumeration e = groups(null).elements(); e.hasMoreElements();) {
      PropertySet group = (PropertySet) e.nextElement();
      if (idsOf(group.getProperty("MEMBERS")).contains(member)) {
        PropertySet linked = new PropertySet(group);
        linked.putProperty("-1059", Integer.valueOf(groups.size()));
        groups.add(linked);
      }
    }
    return groups;
  }

  /** The ids of the members: ids as they are, objects by their "-1020". */
  private static Array idsOf(Object members) {
    Array ids = new Array();
    for (Enumeration e = members instanceof Array ? ((Array) members).elements() : null; e != null && e.hasMoreElements();) {
      Object member = e.nextElement();
      ids.add(member instanceof PBased ? ((PBased) member).getProperty("-1020") : member);
    }
    return ids;
  }

  /** MANAGED_SYSTEM: the list of the name with its members in "-1029"; for "*" the lists of the kind in "-1043". */
  private Object managedSystemLists(String name, String kind) {
    if (!name.equals("*")) return list(find(name, "MANAGED_SYSTEM"));
    Array lists = new Array();
    for (Enumeration e = groups(kind == null ? "MANAGED_SYSTEM" : kind).elements(); e.hasMoreElements();) {
      lists.add(list((PropertySet) e.nextElement()));
    }
    PropertySet answer = new PropertySet();
    answer.putProperty("-1043", lists);
    return answer;
  }

  private static PropertySet list(PropertySet group) {
    if (group == null) return null;
    PropertySet list = new PropertySet(group);
    list.putProperty("-1029", idsOf(group.getProperty("MEMBERS")));
    return list;
  }

  private static PropertyBasedException error(String id, String text) {
    PropertySet error = new PropertySet();
    error.putProperty("-1020", id);
    error.putProperty("-2102", "OBJECT_GROUP_EXISTS");
    error.putProperty("-2104", "");
    error.putProperty("-2105", text);
    return new PropertyBasedException(Encoder.mapPBasedToPropertySequence(error));
  }
}
