// Stand-in for the Tivoli Enterprise Portal Server (TEPS): its users, read from
// the settings file users.properties of the stand-in instead of the hub's user
// registry.
package tepserver;

import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.corba.Encoder;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The users the stand-in knows: a logon (USER request) of one of them answers
 * the User the client takes (id, name, permissions "-2012", navigator views
 * "-12107", server version "-1024"); of any other id, the error the logon
 * dialog shows.
 */
final class Users {

  /** The version the client checks its own against (CNPClientMgr: COMPATIBLE). */
  static final String VERSION = "VERSION=06.22.02 COMPATIBLE=6222";

  private final Properties settings = new Properties();

  Users() throws IOException {
    InputStream in = Users.class.getResourceAsStream("/tepserver/users.properties");
    try {
      settings.load(in);
    } finally {
      in.close();
    }
  }

  /** The settings id of the user id, null when the user is not known. */
  private String known(String userId) {
    for (String id : list("users")) {
      if (id.equalsIgnoreCase(userId)) return id;
    }
    return null;
  }

  private String[] list(String key) {
    String value = settings.getProperty(key, "").trim();
    return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
  }

  /**
   * The User of the user id with the navigator views given; its "-12000" is
   * the user id in the form the client sent it in its user context (context).
   * @exception PropertyBasedException the user id is not known
   */
  PBasedModel logon(String userId, Array views, PBased context) throws PropertyBasedException {
    String id = known(userId);
    if (id == null) {
      PropertySet error = new PropertySet();
      error.putProperty("-1020", userId);
      error.putProperty("-2101a", -12000);   // an error of the user id: the client refuses the logon
      error.putProperty("-2102", "USER_UNKNOWN");
      error.putProperty("-2104", "");
      error.putProperty("-2105", "The user ID " + userId + " is not known to the portal server.");
      throw new PropertyBasedException(Encoder.mapPBasedToPropertySequence(error));
    }
    PropertySet permissions = new PropertySet();
    for (String grant : list(id + ".permissions")) {
      String[] key = grant.substring(0, grant.indexOf('=')).split("/");
      PropertySet level = permissions;
      for (int i = 0; i < key.length - 1; i++) {
        PropertySet below = (PropertySet) level.getProperty(key[i]);
        if (below == null) level.putProperty(key[i], below = new PropertySet());
        level = below;
      }
      level.putProperty(key[key.length - 1], Boolean.valueOf(grant.toUpperCase().endsWith("=T")));
    }
    PBasedModel user = new PBasedModel(userId, "User", settings.getProperty(id + ".name", userId));
    user.putProperty("-12000", context.getProperty("-12000", userId));
    user.putProperty("-12003", id);
    user.putProperty("-2012", permissions);
    user.putProperty("-12107", views);
    user.putProperty("-1024", VERSION);
    return user;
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
