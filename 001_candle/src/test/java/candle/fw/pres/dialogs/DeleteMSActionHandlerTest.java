package candle.fw.pres.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.corba.StandInServer;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;

import com.objectspace.jgl.Array;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Removing an offline managed system with the requests of DeleteMSActionHandler
 * (its table form, DELETEMGSYS2) sent to the stand-in server: the system leaves
 * the navigator tree the server answers; an online one is not offered.
 */
public class DeleteMSActionHandlerTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();
  private static String offline;

  @BeforeClass
  public static void setUpClass() throws Exception {
    UserManager.setCurrentUser(new User("sysadmin"));
    offline = InetAddress.getLocalHost().getHostName() + ":UA";   // the seeded offline agent
  }

  @AfterClass
  public static void tearDownClass() {
    UserManager.setCurrentUser(null);
  }

  // a row of the node status (INODESTS) of the node
  private static PBasedTable.Row status(String node, String online) {
    Array columns = new Array();
    for (String name : new String[] {"NODE", "O4ONLINE", "PRODUCT"}) {
      PropertySet column = new PropertySet();
      column.putProperty("-1020", "INODESTS." + name);
      column.putProperty("-16002", "INODESTS");
      column.putProperty("-16003", name);
      columns.add(column);
    }
    PBasedTable table = new PBasedTable("INODESTS", "INODESTS", columns);
    Array row = new Array();
    row.add(node);
    row.add(online);
    row.add("UA");
    table.addRow(row);
    return new PBasedTable.Row(table, row);
  }

  // whether the navigator tree the server answers has the managed system
  private static boolean inNavigator(String node) throws Exception {
    PBasedTree tree = (PBasedTree) RequestFactory.executeRequest("TOPOLOGY", 0, "", "", null, null);
    for (Enumeration e = tree.nodes(); e.hasMoreElements();) {
      if (node.equals(((PBased) e.nextElement()).getProperty("NODE"))) return true;
    }
    return false;
  }

  @Test
  public void removedOfflineSystemLeavesTheNavigator() throws Exception {
    assertTrue(inNavigator(offline));
    new DeleteMSActionHandler().executeInBackground(new Hashtable(), new Object[] {status(offline, "N")}, new Object[] {"DELETEMGSYS2"}, 0);
    assertFalse(inNavigator(offline));
  }

  @Test
  public void onlyOfflineSystemsAreOffered() {
    DeleteMSActionHandler handler = new DeleteMSActionHandler();
    Object[] arguments = {"DELETEMGSYS2"};
    assertTrue(handler.isEnabled(new Hashtable(), new Object[] {status(offline, "N")}, arguments, 1));
    assertFalse(handler.isEnabled(new Hashtable(), new Object[] {status(offline, "N"), status("other", "Y")}, arguments, 2));
  }
}
