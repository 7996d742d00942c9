package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import candle.fw.FW_Utility;
import candle.fw.corba.StandInServer;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.dialogs.ObjectGroupDialog;
import com.objectspace.jgl.Array;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The object groups as the object group editor keeps them (ObjectGroupManager)
 * on the stand-in TEP server: a managed system list saved with a member is
 * found as a list (ManagedSystemListHelper) and as a group of its member,
 * renamed and deleted; a second group of the same id is refused. Without the
 * object group feature the editor opens on the managed system lists (on a display).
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

  /** Edit > Object Group Editor... without the feature: Workspace only builds the dialog, which shows itself. */
  @Test(timeout = 60000)
  public void editorOpensOnManagedSystemListsWithoutTheFeature() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    UserManager.setCurrentUser(UserManager.getUser("sysadmin", true, true));
    CNPClientMgr.initializePackages();   // the object types, as the client learns them when it starts
    final ObjectGroupDialog[] shown = new ObjectGroupDialog[1];
    final boolean[] lists = new boolean[1];
    Thread closer = new Thread() {
      public void run() {
        try {
          while (!lists[0]) {
            for (Window w : Window.getWindows()) {
              if (w.isShowing() && DialogAdapter.findDialogAdapter(w) instanceof ObjectGroupDialog) shown[0] = (ObjectGroupDialog) DialogAdapter.findDialogAdapter(w);
            }
            PBasedModel tree = shown[0] == null ? null : shown[0].getNavigatorModel();
            lists[0] = tree instanceof PBasedTree && ((PBasedTree) tree).containsNode(new PBasedModel("MANAGED_SYSTEM", "GROUP_TYPE_NODE"));
            Thread.sleep(100);
          }
          shown[0].getDialog().dispose();
        } catch (InterruptedException e) {
          // the dialog did not show
        }
      }
    };
    closer.setDaemon(true);
    closer.start();
    ObjectGroupDialog dialog = new ObjectGroupDialog(null, "MANAGED_SYSTEM", null, null);   // as Workspace (action 620)
    closer.interrupt();
    assertSame(dialog, shown[0]);
    assertTrue(lists[0]);
  }
}
