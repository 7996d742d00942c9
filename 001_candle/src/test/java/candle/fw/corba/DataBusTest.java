package candle.fw.corba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.util.SecurityKey;

import com.objectspace.jgl.Sequence;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The client's DataBus, through RequestFactory, against the stand-in TEP
 * server on loopback: it finds the server by the IOR published at
 * cnp.http.url.DataBus, logs a user on, and runs the query of a workspace.
 */
public class DataBusTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  // the USER request of Workplace.authorize, with the user id protected in the user's "-12000"
  private static Object logon(String userId) throws Exception {
    PropertySet password = new PropertySet();
    password.putProperty("-12100", "secret");
    PBasedRequest request = RequestFactory.makeRequest("USER", 0, "USER", userId, password);
    request.setUser(new User(SecurityKey.protectString(userId), null));
    try {
      request.execute();
      return request.getResult();
    } finally {
      request.cleanup();
    }
  }

  /** A known user gets its User: permissions, navigator views and a compatible server version. */
  @Test
  public void logonOfKnownUser() throws Exception {
    User user = (User) logon("SYSADMIN");
    assertEquals("SYSADMIN", user.getUserId());
    assertEquals("System Administrator", user.getName());
    assertTrue(user.isPermitted("KFW/WORKSPACE/*/ADMINMODE", false));
    assertEquals("PHYSICAL", ((PBased) user.getAssignedViews().front()).getProperty("-1020"));
    assertTrue(((String) user.getProperty("-1024")).contains("COMPATIBLE=6222"));
  }

  /** An unknown user id is refused with the error Workplace.authorize turns into the logon message. */
  @Test
  public void logonOfUnknownUserIsRefused() throws Exception {
    try {
      logon("nobody");
      fail("logon of an unknown user accepted");
    } catch (RequestException e) {
      assertEquals(-109, e.getErrorCode());
      assertEquals(-12000, ((Number) e.getProperty("-2101a")).intValue());
      assertTrue(((String) e.getProperty("-2105")).contains("nobody"));
    }
  }

  /** The default workspace of the file systems item asks a report whose rows are this machine's file systems. */
  @Test
  public void workspaceQueryAnswersRowsOfThisMachine() throws Exception {
    PBased answer = (PBased) RequestFactory.executeRequest("WORKSPACE", 0, "FILESYSTEM", "FILESYSTEM", null, null);
    PBased definition = (PBased) answer.getProperty("-2051");
    PBased context = (PBased) ((Sequence) definition.getProperty("-13010")).front();
    PBasedRequest query = (PBasedRequest) ObjectFactory.make((MutablePBased) context.getProperty("-2000"));
    try {
      query.execute();
      PBasedTable table = (PBasedTable) query.getResult();
      assertTrue(table.getRowCount() > 0);
      assertEquals("FILESYSTEM.MOUNT", ((PBased) table.getColumn(0)).getProperty("-1020"));
      for (int row = 0; row < table.getRowCount(); row++) {
        assertTrue(new File((String) table.getCell(row, 0)).exists());
      }
    } finally {
      query.cleanup();
    }
  }
}
