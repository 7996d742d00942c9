// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the agent deployment
// reports (REPORT AgentInventoryQuery, AgentDeployGetConfigCommandQuery) that the
// real server asks of the agents of a managed system, answered here for this
// machine's agent from what the JDK tells of it.
package tepserver;

import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.net.InetAddress;

/**
 * The agent inventory of a system (a row per agent: CANDLEHOME, PRODUCT,
 * VERSION, RELEASE, HOSTTYPE, HOSTPC, PLATFORM, PRODDESC) and the
 * configuration of a managed system (one row: return code, message id,
 * message parameters, command, configuration text as
 * com.ibm.tivoli.monitoring.deployment.config.ConfigParser reads it).
 */
final class AgentReports {

  private static final String INVENTORY = "AgentInventoryQuery";
  private static final String CONFIG = "AgentDeployGetConfigCommandQuery";

  private AgentReports() {
  }

  static boolean has(String id) {
    return id.equals(INVENTORY) || id.equals(CONFIG);
  }

  /** The report with the row of this machine's agent. */
  static PBasedTable report(String id) throws Exception {
    String host = InetAddress.getLocalHost().getHostName();
    String os = System.getProperty("os.name"), arch = System.getProperty("os.arch");
    String home = System.getProperty("user.dir");
    String product = os.startsWith("Windows") ? "nt" : os.startsWith("Linux") ? "lz" : "ux";
    if (id.equals(INVENTORY)) {
      return table(id, "CANDLEHOME,PRODUCT,VERSION,RELEASE,HOSTTYPE,HOSTPC,PLATFORM,PRODDESC",
          home, product, "06300000", "", arch, "", os + " " + System.getProperty("os.version"), "Monitoring Agent for " + os);
    }
    String config = "[INSTANCE]\n[SECTION CONFIG]\nCANDLEHOME=" + home + "\nHOSTNAME=" + host
        + "\nPRODUCT=" + product + "\nARCHITECTURE=" + arch + "\n";
    return table(id, "RETURNCODE,MESSAGEID,MESSAGEPARMS,COMMAND,CONTEXT", "0", "", "", "GETCONFIG", config);
  }

  private static PBasedTable table(String id, String columns, Object... cells) {
    Array attributes = new Array();
    for (String column : columns.split(",")) {
      PropertySet attribute = new PropertySet();
      attribute.putProperty("-1020", id + "." + column);
      attribute.putProperty("-16003", column);
      attribute.putProperty("-16005", 4L);
      attributes.add(attribute);
    }
    PBasedTable table = new PBasedTable(id, "REPORT", attributes);
    PBasedArray row = new PBasedArray();
    for (Object cell : cells) row.add(cell);
    table.addRow(row);
    return table;
  }
}
