package candle.fw.model;

import candle.fw.util.NamedAttributeHelper;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;

import java.util.Enumeration;

/**
 * User groups as object groups of type "USER", for the Member Of and Members
 * tabs of the user administration (ObjectGroupManager calls it by name): the
 * groups and users are the users the server keeps (UserManager), a group being
 * one whose id starts with "*" (User.GROUPID_PREFIX); the members of a group
 * are those of its user graph.
 */
public final class ObjectGroupHelperForUser {

  static Unit unit = new Unit("ObjectGroupHelperForUser", "candle.fw.model", "1.1");

  private ObjectGroupHelperForUser() {
  }

  /** Adds the user groups to the target (an OrderedModel, or a PBasedTree below the model given). */
  public static void addObjectGroupsForType(OrderedModel model, String identifier, Boolean markIneligible,
                                            Object target, PBasedModel pbm) {
    Function function = unit.entry(entryOf.Public, "addObjectGroupsForType(OrderedModel,String,Boolean,Object,PBasedModel)");
    add(UserManager.getUsers(1), target, pbm);
    function.exit();
  }

  /** Adds the users (not the groups) to the target (an OrderedModel, or a PBasedTree below the model given). */
  public static void addObjectsForType(OrderedModel model, String propertyFilter, String groupClass, Boolean required,
                                       Object target, PBasedModel pbModel) {
    Function function = unit.entry(entryOf.Public, "addObjectsForType(OrderedModel,String,String,Boolean,Object,PBasedModel)");
    add(UserManager.getUsers(0), target, pbModel);
    function.exit();
  }

  /** The group as the server has it now, its members in "MEMBERS"; null for an unknown id. */
  public static ObjectGroup getObjectGroup(ObjectGroup group, Boolean tableView) {
    Function function = unit.entry(entryOf.Public, "getObjectGroup(ObjectGroup,Boolean)");
    User user = UserManager.getUser(group.getId(), true, false);
    ObjectGroup answer = null;
    if (user != null) {
      answer = (ObjectGroup) member(user.getUserId());
      Array members = new Array();
      for (Enumeration e = ((OrderedSet) user.getMembers(false)).elements(); e.hasMoreElements();) {
        members.add(e.nextElement());
      }
      answer.putProperty("MEMBERS", members);
    }
    return (ObjectGroup) function.exitFunction(answer);
  }

  // adds a model of each user but the default user to the target, as User.setUserGraph makes the members of a user
  private static void add(Array users, Object target, PBasedModel parent) {
    for (Enumeration e = users.elements(); e.hasMoreElements();) {
      String id = ((User) e.nextElement()).getUserId();
      if (id.equals(UserManager.DEFAULT_USER_ID)) continue;
      if (target instanceof OrderedModel) ((OrderedModel) target).add(member(id));
      else if (target instanceof PBasedTree) ((PBasedTree) target).addEdge(parent, member(id), null, ObjectGroupManager.ignoreCase,
                                                                           PBasedGraph.TO_NODE, "DISPLAY_NAME");
    }
  }

  // a group, or a user, of the id: the id is its name
  private static PBasedModel member(String id) {
    if (id.startsWith(User.GROUPID_PREFIX)) return new ObjectGroup(id, "USER", id);
    PBasedModel user = new PBasedModel(id, "USER", id);
    user.putProperty("DISPLAY_NAME", NamedAttributeHelper.resolveText(id));
    return user;
  }
}
