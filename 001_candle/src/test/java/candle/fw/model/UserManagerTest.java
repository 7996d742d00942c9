package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.corba.StandInServer;
import candle.fw.util.SecurityKey;

import candle.kjr.swing.OrderedModel;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The users as the user administration keeps them (UserManager) on the
 * stand-in TEP server: a user created from the default user with one
 * permission and one navigator view signs on with only those; an id that is
 * taken is refused; a removed user can no longer sign on; a user group is
 * offered on a user's Member Of tab and keeps the members given there.
 */
public class UserManagerTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  @BeforeClass
  public static void setUpClass() throws Exception {
    UserManager.setCurrentUser(new User("sysadmin"));
  }

  @AfterClass
  public static void tearDownClass() {
    UserManager.setCurrentUser(null);
  }

  // the USER request of Workplace.authorize, with the user id protected in the user's "-12000"
  private static User logon(String userId) throws Exception {
    PBasedRequest request = RequestFactory.makeRequest("USER", 0, "USER", userId);
    request.setUser(new User(SecurityKey.protectString(userId), null));
    try {
      request.execute();
      return (User) request.getResult();
    } finally {
      request.cleanup();
    }
  }

  // a new user as UserAdministrationDialog.createTheUser makes it: from the default user
  private static User fromDefaultUser(String userId) {
    User user = new User(UserManager.getUser(UserManager.getDefaultUser().getUserId(), true, true));
    user.setUserId(userId);
    user.setName("New " + userId);
    user.setDescription("");
    return user;
  }

  @Test
  public void createdUserSignsOnWithWhatWasGranted() throws Exception {
    User user = fromDefaultUser("newop");
    user.setPermission("KFW/QUERY/*/VIEW", true, false);
    Array views = new Array();
    views.add(UserManager.getDefaultUser().getAssignedViews().front());
    user.setAssignedViews(views);
    assertTrue(UserManager.addUser(user));

    User signedOn = logon("NEWOP");
    assertEquals("New newop", signedOn.getName());
    assertTrue(signedOn.isPermitted("KFW/QUERY/*/VIEW", false));
    assertFalse(signedOn.isPermitted("KFW/QUERY/*/MODIFY", false));
    assertFalse(signedOn.isPermitted("KFW/WORKSPACE/*/AUTHORMODE", false));
    assertEquals(1, signedOn.getAssignedViews().size());
  }

  @Test
  public void takenIdIsRefusedWhateverItsCase() {
    assertFalse(UserManager.addUser(fromDefaultUser("OPERATOR")));
  }

  @Test
  public void changedUserIsKeptAndRemovedUserCannotSignOn() throws Exception {
    assertTrue(UserManager.addUser(fromDefaultUser("shortlived")));
    User user = UserManager.getUser("shortlived", true, true);
    user.setName("Renamed");
    assertNull(UserManager.putUser(user, true, false, null));
    assertEquals("Renamed", logon("shortlived").getName());

    assertTrue(UserManager.removeUser("shortlived"));
    try {
      logon("shortlived");
      fail("a removed user signed on");
    } catch (RequestException e) {
      // the logon is refused as for any unknown user
    }
  }

  /** Member Of and Members tabs: the group offered (ObjectGroupHelperForUser) is kept as the user's, then given up. */
  @Test
  public void userJoinsAndLeavesGroup() {
    User group = fromDefaultUser("*OPS");
    assertTrue(UserManager.addUser(group));
    assertTrue(UserManager.addUser(fromDefaultUser("member")));

    OrderedModel offered = new OrderedModel();
    ObjectGroupManager.addObjectGroupsForType(null, "candle.fw.model.ObjectGroupHelperForUser", "USER", null, true, offered, null);
    PBasedModel ops = (PBasedModel) offered.getElementAt(0);
    assertEquals("*OPS", ops.getProperty("DISPLAY_NAME"));

    User user = UserManager.getUser("member", true, true);
    OrderedSet memberOf = new OrderedSet(new User.UserMemberPredicate());
    memberOf.add(ops);
    user.setMembersOf(memberOf);
    assertNull(UserManager.putUser(user, true, false, null));
    assertEquals("[member]", java.util.Arrays.toString(UserManager.getUser("*OPS", true, true).getMembersList()));
    assertEquals("[*OPS]", java.util.Arrays.toString(UserManager.getUser("member", true, true).getMembersOfList()));

    group = UserManager.getUser("*OPS", true, true);
    group.setMembers(new OrderedSet());
    assertNull(UserManager.putUser(group, true, false, null));
    assertEquals(0, UserManager.getUser("member", true, true).getMembersOfList().length);
  }
}
