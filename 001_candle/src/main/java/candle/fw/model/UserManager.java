package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the signed-on (current) user and the users (and user groups) known
 * to the client, fetched from and stored on the server with "USER"
 * requests: query (0) for one user (objectId its id) or for the users of a
 * table type ("*" with the constraint TABLE_TYPE), update (1), delete (2)
 * and insert (10). A user comes with its user graph "-12108" (the groups it
 * is a member of, its members) and is stored with the ids of those
 * (MEMBERS_OF, MEMBERS). The permission helpers of User apply here too.
 */
public class UserManager extends User {

  private static final long serialVersionUID = 0x40000L;
  static Unit unit = new Unit("UserManager", "candle.fw.model", "1.1");

  public static final String DEFAULT_USER_ID = "_ USER _";
  static final int UPDATE_OP_TYPE = 1, DELETE_OP_TYPE = 2, INSERT_OP_TYPE = 10;

  private static User currentUser;
  private static final Hashtable users = new Hashtable();
  private static final Hashtable tables = new Hashtable();
  private static final Hashtable withoutPermissions = new Hashtable();
  private static Pair lastUserAdded;

  private UserManager() {
  }

  public static User getCurrentUser() {
    return currentUser;
  }

  public static void setCurrentUser(User user) {
    currentUser = user;
    if (user == null) {
      users.clear();
      tables.clear();
    }
  }

  /** The default user, whose settings new users start from. */
  public static User getDefaultUser() {
    return getUser(DEFAULT_USER_ID, false, true);
  }

  /** The user; refresh fetches it from the server even when known. Null when there is none. */
  public static User getUser(String userId, boolean refresh, boolean withPermissions) {
    Function function = unit.entry(entryOf.Public, "getUser(String,boolean,boolean)");
    User user = (User) users.get(userId);
    if (user == null || refresh || (withPermissions && withoutPermissions.containsKey(userId))) {
      try {
        PropertySet constraints = null;
        if (!withPermissions) {
          constraints = new PropertySet(1);
          constraints.putProperty("-2012", Boolean.FALSE);
        }
        user = toUser(RequestFactory.executeRequest("USER", Operation.QUERY_OP_TYPE, "USER", userId, constraints, null));
        if (user != null) user.setUserGraph(user.getProperty("-12108"));   // its groups and members
        if (user != null) users.put(userId, user);
        if (user != null && withPermissions) withoutPermissions.remove(userId);
        else if (user != null) withoutPermissions.put(userId, userId);
      } catch (Exception e) {
        if (function.isTracing(classOf.Error)) function.print("EXCEPTION: getUser(" + userId + "): " + e);
      }
    }
    return (User) function.exitFunction(user);
  }

  private static User toUser(Object result) throws InvalidObjException {
    if (result instanceof PBasedSequence && ((PBasedSequence) result).size() > 0)
      result = ((PBasedSequence) result).at(0);
    if (result instanceof User || result == null) return (User) result;
    if (!(result instanceof MutablePBased)) return null;
    return (User) new User().initialize((MutablePBased) result);
  }

  /** The users of the table type (users, user groups), fetched from the server (an empty Array when none). */
  public static Array getUsers(int tableType) {
    Function function = unit.entry(entryOf.Public, "getUsers(int)");
    Array list = new Array();
    try {
      PropertySet constraints = new PropertySet(1);
      constraints.putProperty("TABLE_TYPE", new Integer(tableType));
      Object result = RequestFactory.executeRequest("USER", Operation.QUERY_OP_TYPE, "USER", Operation.ANY_OBJ_ID,
                                                    constraints, null);
      if (result instanceof PBasedContainer) {
        for (Enumeration e = ((PBasedContainer) result).elements(); e.hasMoreElements();) {
          User user = toUser(e.nextElement());
          if (user != null) list.pushBack(user);
        }
      }
      tables.put(new Integer(tableType), list);
    } catch (Exception e) {
      if (function.isTracing(classOf.Error)) function.print("EXCEPTION: getUsers(" + tableType + "): " + e);
    }
    return (Array) function.exitFunction(list);
  }

  /** The users last fetched for the table type, else fetched now. */
  public static Array getArrayForTable(int tableType) {
    Array list = (Array) tables.get(new Integer(tableType));
    return list != null ? list : getUsers(tableType);
  }

  /** Creates the user on the server; true when done. */
  public static boolean addUser(User user) {
    String error = store(user, INSERT_OP_TYPE, true);
    if (error == null) {
      users.put(user.getUserId(), user);
      lastUserAdded = new Pair(user.getUserIdAsTyped(), user.getUserId());
      tables.clear();
    }
    return error == null;
  }

  /** (id as typed, id as stored) of the last user added, or null. */
  public static Pair getLastUserAdded() {
    return lastUserAdded;
  }

  /**
   * Stores the user's changes on the server; withPermissions sends its
   * permissions too, refresh fetches it again afterwards. The last argument
   * is the workplace asking (not used here). Returns null, or the error text.
   */
  public static String putUser(User user, boolean withPermissions, boolean refresh, Object requester) {
    String error = store(user, UPDATE_OP_TYPE, withPermissions);
    if (error == null) {
      users.put(user.getUserId(), user);
      user.setDirty(false);
      if (refresh) getUser(user.getUserId(), true, withPermissions);
    }
    return error;
  }

  /** Deletes the user on the server; true when done. */
  public static boolean removeUser(String userId) {
    User user = (User) users.get(userId);
    String error = store(user != null ? user : new User(userId), DELETE_OP_TYPE, false);
    if (error == null) {
      users.remove(userId);
      tables.clear();
    }
    return error == null;
  }

  private static String store(User user, int operation, boolean withPermissions) {
    Function function = unit.entry(entryOf.Restricted, "store(User,int)");
    String error = null;
    try {
      PropertySet sent = user.toPropertySet(withPermissions);
      sent.putProperty("MEMBERS_OF", user.getMembersOfList());
      sent.putProperty("MEMBERS", user.getMembersList());
      RequestFactory.executeRequest("USER", operation, "USER", user.getUserId(), null, sent);
    } catch (Exception e) {
      error = e.getMessage() == null ? e.toString() : e.getMessage();
      if (function.isTracing(classOf.Error)) function.print("EXCEPTION: store(" + operation + "): " + e);
    }
    return (String) function.exitFunction(error);
  }

  /** The ids of the groups the current user belongs to, separated by commas; null without a user. */
  public static String getAllMembersOfForCurrentUser() {
    if (currentUser == null) return null;
    String[] groups = currentUser.getMembersOfList();
    StringBuffer list = new StringBuffer();
    for (int i = 0; i < groups.length; i++) {
      if (i > 0) list.append(',');
      list.append(groups[i]);
    }
    return list.toString();
  }
}
