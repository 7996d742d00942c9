// Stand-in for the Tivoli Enterprise Portal Server (TEPS): its users, seeded
// from the settings file users.properties of the stand-in instead of the hub's
// user registry, and kept with what the client saves (Store).
package tepserver;

import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.User;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * The users (and user groups, ids starting with "*") the stand-in knows, each
 * kept as the properties of its User: id "-12000", id as typed "-12002", name
 * "-1022", description "-1023", distinguished name "-12003", last change
 * "-1040"/"-1041", permissions "-2012" (realm/object/name/permission), allowed
 * applications "-1032" and navigator views "-12107". USER requests: a query of
 * an id answers its User (a logon of an unknown id, the error the logon dialog
 * shows; the constraint "-2012" false leaves the permissions out); of "*" the
 * users (TABLE_TYPE 0) or groups (1); insert (10) creates the user sent
 * ("-2004"), refusing an id that is taken; update (1) stores it; delete (2)
 * removes it. A client signing on again with its id protected (as after a
 * reconnection) is answered the user it signed on with. A group keeps the ids
 * of its members ("MEMBERS" as sent); a user sent with the ids of the groups
 * it is a member of ("MEMBERS_OF") is made a member of those only (a removed
 * one, of none); a User is answered with its user graph "-12108": edges from
 * the groups it is a member of to it, from it to its members.
 */
final class Users {

  /** The version the client checks its own against (CNPClientMgr: COMPATIBLE). */
  static final String VERSION = "VERSION=06.22.02 COMPATIBLE=6222";

  /** The id of the default user, whose settings new users start from. */
  static final String DEFAULT_USER = "_ USER _";

  private static final int QUERY = 0, UPDATE = 1, DELETE = 2, INSERT = 10;

  /** The mark of a user id the client protected (candle.fw.util.SecurityKey), which the stand-in cannot read. */
  private static final String PROTECTED = "{AES}";

  private final Properties settings = new Properties();

  /** The user id each client signed on with, by the client's "-12001". */
  private final Map signedOn = new HashMap();

  Users() throws IOException {
    InputStream in = Users.class.getResourceAsStream("/tepserver/users.properties");
    try {
      settings.load(in);
    } finally {
      in.close();
    }
  }

  /**
   * Carries out the USER request for the user id; views are the navigator
   * views of a seeded user. Answers the User, the list of users, or null.
   * @exception PropertyBasedException the id is not known (query, delete) or taken (insert)
   */
  Object execute(Store store, Request req, String userId, PBased object, PBased context, Array views) throws Exception {
    PBased constraints = new PropertySet();
    for (Property p : req.parameters) {
      if (p.key.equals("-2006")) constraints = (PBased) Decoder.anyToObject(p.value);
    }
    int operation = req.operation.value();
    if (operation == QUERY && userId.equals("*")) {
      return list(store, ((Number) constraints.getProperty("TABLE_TYPE", 0)).intValue() == 1, views);
    }
    Object client = context.getProperty("-12001");   // the client asking (its ORB's pingable object)
    if (userId.startsWith(PROTECTED) && signedOn.get(client) != null) userId = (String) signedOn.get(client);   // its logon again
    PropertySet user = find(store, userId, views);
    if (operation == QUERY && user != null && client != null && userId.equalsIgnoreCase((String) context.getProperty("-12002", ""))) {
      signedOn.put(client, userId);
    }
    if (operation == INSERT) {
      if (user != null) throw error(userId, "USER_EXISTS", "The user ID " + userId + " is already in use.");
      store.put(key(userId), stored(userId, object, true));
      join(store, userId, object.getProperty("MEMBERS_OF"), views);
      return null;
    }
    if (user == null) throw error(userId, "USER_UNKNOWN", "The user ID " + userId + " is not known to the portal server.");
    String id = (String) user.getProperty("-12000");
    if (operation == UPDATE) store.put(key(id), stored(id, object, false));
    else if (operation == DELETE) store.put(key(id), removed(user));
    else if (operation == QUERY) return answer(user, context, !Boolean.FALSE.equals(constraints.getProperty("-2012")), graph(store, id, views));
    if (operation == UPDATE || operation == DELETE) join(store, id, operation == UPDATE ? object.getProperty("MEMBERS_OF") : new Array(), views);
    return null;
  }

  /** Makes the user a member of the groups of the ids only (none: not at all); nothing without ids. */
  private void join(Store store, String userId, Object groupIds, Array views) throws IOException {
    if (!(groupIds instanceof Array)) return;
    for (Enumeration e = list(store, true, views).elements(); e.hasMoreElements();) {
      String groupId = (String) ((PBased) e.nextElement()).getProperty("-12000");
      PropertySet group = find(store, groupId, views);
      Array members = new Array(members(group));
      members.remove(userId);
      if (((Array) groupIds).contains(groupId) && !groupId.equals(userId)) members.add(userId);
      if (members.equals(members(group))) continue;
      group.putProperty("MEMBERS", members);
      store.put(key(groupId), group);
    }
  }

  /** The ids of the members of the user (a group); none for a user. */
  private static Array members(PropertySet user) {
    Object members = user.getProperty("MEMBERS");
    return members instanceof Array ? (Array) members : new Array();
  }

  /** The user graph of the user: edges from the groups it is a member of to it, from it to its members. */
  private PBasedGraph graph(Store store, String userId, Array views) {
    PBasedGraph graph = new PBasedGraph();
    PBasedModel user = new PBasedModel(userId, "USER");
    graph.addNode(user);
    for (Enumeration e = list(store, true, views).elements(); e.hasMoreElements();) {
      String groupId = (String) ((PBased) e.nextElement()).getProperty("-12000");
      if (members(find(store, groupId, views)).contains(userId)) graph.addEdge(new PBasedModel(groupId, "USER"), user, null);
    }
    for (Enumeration e = members(find(store, userId, views)).elements(); e.hasMoreElements();) {
      graph.addEdge(user, new PBasedModel(e.nextElement(), "USER"), null);
    }
    return graph;
  }

  /** The Store key of the user id (ids are not case sensitive). */
  private static String key(String userId) {
    return Store.key("USER", "USER", userId.toUpperCase());
  }

  /**
   * What is kept of the User sent (decoded as a User, which keeps its
   * permissions apart): its properties and permissions, with the id in clear
   * text; a new user's id as typed is the id it was created with.
   */
  private static PropertySet stored(String userId, PBased sent, boolean created) {
    PropertySet user = new PropertySet(sent);
    if (sent instanceof User && ((User) sent).getPermissions() != null) user.putProperty("-2012", ((User) sent).getPermissions());
    user.putProperty("-1020", userId);
    user.putProperty("-12000", userId);
    if (created || user.getProperty("-12002") == null) user.putProperty("-12002", userId);
    user.removeProperty("MEMBERS_OF");
    return user;
  }

  /** What is kept of a removed user: its id, marked "REMOVED" (a seeded one would come back). */
  private static PropertySet removed(PropertySet user) {
    PropertySet mark = new PropertySet();
    mark.putProperty("-12000", user.getProperty("-12000"));
    mark.putProperty("REMOVED", Boolean.TRUE);
    return mark;
  }

  /** The user of the id: saved, else seeded; null when not known or removed. */
  private PropertySet find(Store store, String userId, Array views) {
    PropertySet saved = (PropertySet) store.get(key(userId));
    if (saved != null) return saved.getProperty("REMOVED") != null ? null : saved;
    for (String id : seededIds()) {
      if (id.equalsIgnoreCase(userId)) return seeded(id, views);
    }
    return null;
  }

  /** The users (groups: the ids starting with "*"), seeded ones first, then the saved ones. */
  private PBasedList list(Store store, boolean groups, Array views) {
    PBasedList answer = new PBasedList();
    for (String id : seededIds()) {
      PropertySet user = find(store, id, views);
      if (user != null && id.startsWith("*") == groups && store.get(key(id)) == null) answer.add(summary(user));
    }
    for (Iterator i = store.keys(Store.key("USER", "USER", "")).iterator(); i.hasNext();) {
      PropertySet user = (PropertySet) store.get((String) i.next());
      if (user.getProperty("REMOVED") == null && ((String) user.getProperty("-12000")).startsWith("*") == groups) answer.add(summary(user));
    }
    return answer;
  }

  private static PBasedModel summary(PropertySet user) {
    PBasedModel row = new PBasedModel((String) user.getProperty("-12000"), "User", (String) user.getProperty("-1022", ""));
    String[] keys = { "-12000", "-12002", "-1022", "-1023", "-12003", "-1040", "-1041" };
    for (String k : keys) {
      if (user.getProperty(k) != null) row.putProperty(k, user.getProperty(k));
    }
    return row;
  }

  /**
   * The User answered, with its user graph (not the ids of its members): for
   * the signed-on user (the context's "-12002") its "-12000" in the form the
   * client sent it in its user context.
   */
  private static PBasedModel answer(PropertySet user, PBased context, boolean withPermissions, PBasedGraph graph) {
    String id = (String) user.getProperty("-12000");
    PBasedModel answer = new PBasedModel(id, "User", (String) user.getProperty("-1022", id));
    for (java.util.Enumeration e = user.propertyNames(); e.hasMoreElements();) {
      String k = (String) e.nextElement();
      if ((withPermissions || !k.equals("-2012")) && !k.equals("MEMBERS")) answer.putProperty(k, user.getProperty(k));
    }
    answer.putProperty("-12108", graph);
    if (id.equalsIgnoreCase((String) context.getProperty("-12002", ""))) answer.putProperty("-12000", context.getProperty("-12000", id));
    answer.putProperty("-1024", VERSION);
    return answer;
  }

  /** The seeded ids: the users of the settings and the default user. */
  private String[] seededIds() {
    String[] users = list("users");
    String[] ids = new String[users.length + 1];
    System.arraycopy(users, 0, ids, 0, users.length);
    ids[users.length] = DEFAULT_USER;
    return ids;
  }

  /**
   * The seeded user of the settings id: every permission of "permissions",
   * granted as listed in its ".permissions", else granted (the default user:
   * denied); all applications; the views given.
   */
  private PropertySet seeded(String id, Array views) {
    boolean defaultUser = id.equals(DEFAULT_USER);
    String prefix = defaultUser ? "default" : id;
    PropertySet permissions = new PropertySet();
    for (String permission : list("permissions")) grant(permissions, permission, !defaultUser);
    for (String grant : list(prefix + ".permissions")) {
      grant(permissions, grant.substring(0, grant.indexOf('=')), grant.toUpperCase().endsWith("=T"));
    }
    PropertySet user = new PropertySet();
    user.putProperty("-12000", id);
    user.putProperty("-12002", id);
    user.putProperty("-1022", settings.getProperty(prefix + ".name", id));
    user.putProperty("-1023", settings.getProperty(prefix + ".description", ""));
    user.putProperty("-12003", defaultUser ? "" : id);
    user.putProperty("-2012", permissions);
    Array applications = new Array();
    applications.add(Affinity.GlobalApp);
    user.putProperty("-1032", applications);
    user.putProperty("-12107", new Array(views));
    return user;
  }

  private static void grant(PropertySet permissions, String permission, boolean granted) {
    String[] key = permission.split("/");
    PropertySet level = permissions;
    for (int i = 0; i < key.length - 1; i++) {
      PropertySet below = (PropertySet) level.getProperty(key[i]);
      if (below == null) level.putProperty(key[i], below = new PropertySet());
      level = below;
    }
    level.putProperty(key[key.length - 1], Boolean.valueOf(granted));
  }

  private String[] list(String key) {
    String value = settings.getProperty(key, "").trim();
    return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
  }

  /** The error of the user id ("-2101a" -12000) the client shows. */
  private static PropertyBasedException error(String userId, String code, String text) {
    PropertySet error = new PropertySet();
    error.putProperty("-1020", userId);
    error.putProperty("-2101a", -12000);
    error.putProperty("-2102", code);
    error.putProperty("-2104", "");
    error.putProperty("-2105", text);
    return new PropertyBasedException(Encoder.mapPBasedToPropertySequence(error));
  }

  /** The permission cross reference: a permission (first column) and one it needs (second). */
  PBasedTable xref() {
    Array columns = new Array();
    columns.add(column("SOURCE"));
    columns.add(column("TARGET"));
    PBasedTable table = new PBasedTable("USER_ADMIN_XREF_QUERY", "REPORT", columns);
    for (String pair : list("xref")) {
      Array row = new Array();
      for (String cell : pair.split("\\s*>\\s*")) row.add(cell);
      table.addRow(row);
    }
    return table;
  }

  private static PropertySet column(String name) {
    PropertySet column = new PropertySet();
    column.putProperty("-1020", "USER_ADMIN_XREF." + name);
    column.putProperty("-16005", 4L);
    return column;
  }
}
