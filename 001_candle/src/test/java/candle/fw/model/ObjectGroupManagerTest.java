package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.FW_Utility;
import candle.fw.corba.StandInServer;
import com.objectspace.jgl.Array;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The object groups as the object group editor keeps them (ObjectGroupManager)
 * on the stand-in TEP server: a managed system list saved with a member is
 * found as a list (ManagedSystemListHelper) and as a group of its member,
 * renamed and deleted; a second group of the same id is refused.
 */
public class ObjectGroupManagerTest {

  private static final String[] MEMBERS = ManagedSystemListHelper.specificProperties;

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

  private static ObjectGroup list(String id, String member) {
    ObjectGroup group = new ObjectGroup(id, "MANAGED_SYSTEM", "List " + id);
    Array members = new Array();
    members.add(member);
    group.putProperty("MEMBERS", members);
    return group;
  }

  @Test
  public void savedListIsFoundRenamedAndDeleted() throws Exception {
    assertNotNull(ObjectGroupManager.addObjectGroup(MEMBERS, list("MY_LIST", "host:MEMORY")));

    PBased saved = ManagedSystemListHelper.GetManagedSystemList("MY_LIST");
    assertEquals("host:MEMORY", ((Array) saved.getProperty("-1029")).front());
    PBasedList groups = ObjectGroupManager.getObjectGroupsForObject("host:MEMORY", "MANAGED_SYSTEM", null);
    assertEquals("MY_LIST", ((ObjectGroup) groups.at(0)).getId());

    ObjectGroup renamed = list("MY_LIST", "host:MEMORY");
    renamed.putProperty("-1022", "Renamed list");
    assertTrue(ObjectGroupManager.updateObjectGroup(MEMBERS, renamed));
    assertEquals("Renamed list", ManagedSystemListHelper.GetManagedSystemList("MY_LIST").getProperty("-1022"));

    assertTrue(ObjectGroupManager.removeObjectGroup("MY_LIST", "MANAGED_SYSTEM"));
    assertNull(ManagedSystemListHelper.GetManagedSystemList("MY_LIST"));
  }

  /** A changed group is read (as the object group editor reads it) with the user who changed it and when. */
  @Test
  public void changedGroupIsReadWithWhoChangedItAndWhen() {
    ObjectGroup group = list("CHANGED", "host:FILESYSTEM");
    assertNotNull(ObjectGroupManager.addObjectGroup(MEMBERS, group));
    group.putProperty("-1022", "Changed list");
    assertTrue(ObjectGroupManager.updateObjectGroup(MEMBERS, group));

    ObjectGroup read = ObjectGroupManager.getObjectGroup(MEMBERS, new ObjectGroup("CHANGED", "MANAGED_SYSTEM"), false);
    assertEquals("sysadmin", read.getLastModifiedBy());
    long age = System.currentTimeMillis() - FW_Utility.calendarFromCTTimeStamp(read.getLastModifiedOn(), false).getTimeInMillis();
    assertTrue(String.valueOf(age), age >= 0 && age < 60000);
  }

  @Test
  public void secondGroupOfTheSameIdIsRefused() {
    assertNotNull(ObjectGroupManager.addObjectGroup(MEMBERS, list("TWICE", "host:PROCESSOR")));
    assertNull(ObjectGroupManager.addObjectGroup(MEMBERS, list("TWICE", "host:MEMORY")));
  }
}
