// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the report queries
// (REPORT requests) and their attributes (ATTRIBUTE_TYPE), with rows taken from
// this machine through the JDK where the real server asks its monitoring agents.
package tepserver;

import candle.fw.FW_Utility;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reports the stand-in knows: each a table of this machine (its
 * attributes: "COLUMN:kind:caption" with kind s string, n whole number,
 * d decimal number), computed anew for every query.
 */
final class Reports {

  private static final long MB = 1024 * 1024;

  private static final Map COLUMNS = new LinkedHashMap();
  static {
    COLUMNS.put("ENTERPRISE", "HOSTNAME:s:Host Name,OS:s:Operating System,STATUS:s:Status,TIMESTAMP:s:Timestamp");
    COLUMNS.put("SYSTEM", "HOSTNAME:s:Host Name,OS:s:Operating System,VERSION:s:Version,ARCH:s:Architecture,PROCESSORS:n:Processors");
    COLUMNS.put("FILESYSTEM", "MOUNT:s:Mount Point,TYPE:s:Type,TOTAL_MB:n:Total (MB),FREE_MB:n:Free (MB),USED_PCT:n:Used (%)");
    COLUMNS.put("MEMORY", "TOTAL_MB:n:Total (MB),FREE_MB:n:Free (MB),USED_PCT:n:Used (%),SWAP_TOTAL_MB:n:Swap Total (MB),SWAP_FREE_MB:n:Swap Free (MB)");
    COLUMNS.put("PROCESSOR", "PROCESSORS:n:Processors,CPU_PCT:d:Busy (%),LOAD_AVERAGE:d:Load Average,ARCH:s:Architecture");
    // the time of the hub (DataBus tests its request pipeline with it)
    COLUMNS.put("HEARTBEATSECONDS", "LOCALTIME.SYSTIME:s:System Time");
    // the managed systems of the hub for the topology view: the hub server and this machine's agent
    COLUMNS.put("ITVTopology", "NODE:s:Node,THRUNODE:s:Thru Node,PRODUCT:s:Product,O4ONLINE:s:Online,HOSTADDR:s:Host Address,HOSTINFO:s:Host Info,VERSION:s:Version,NODETYPE:s:Node Type");
  }

  private Reports() {
  }

  static boolean has(String id) {
    return COLUMNS.containsKey(id);
  }

  /** The report with its rows as of now; null for a report the stand-in does not know. */
  static PBasedTable report(String id) throws IOException {
    if (!has(id)) return null;
    PBasedTable table = new PBasedTable(id, "REPORT", attributes(id));
    com.sun.management.OperatingSystemMXBean os =
        (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    if (id.equals("ENTERPRISE")) {
      row(table, host(), os.getName(), "*ONLINE", now());
    } else if (id.equals("SYSTEM")) {
      row(table, host(), os.getName(), os.getVersion(), os.getArch(), (long) os.getAvailableProcessors());
    } else if (id.equals("FILESYSTEM")) {
      for (FileStore store : FileSystems.getDefault().getFileStores()) {
        long total = store.getTotalSpace(), free = store.getUsableSpace();
        if (total > 0) row(table, mountOf(store), store.type(), total / MB, free / MB, percent(total - free, total));
      }
    } else if (id.equals("MEMORY")) {
      long total = os.getTotalMemorySize(), free = os.getFreeMemorySize();
      row(table, total / MB, free / MB, percent(total - free, total), os.getTotalSwapSpaceSize() / MB, os.getFreeSwapSpaceSize() / MB);
    } else if (id.equals("PROCESSOR")) {
      row(table, (long) os.getAvailableProcessors(), Math.max(0, os.getCpuLoad()) * 100, Math.max(0, os.getSystemLoadAverage()), os.getArch());
    } else if (id.equals("ITVTopology")) {
      String hub = "HUB_" + host(), info = os.getName() + "~" + os.getVersion();
      String os2 = os.getName().startsWith("Windows") ? "NT" : os.getName().startsWith("Linux") ? "LZ" : "UX";
      String addr = "ip.pipe:#" + InetAddress.getLocalHost().getHostAddress() + "[1918]<NM>" + host() + "</NM>";
      row(table, hub, hub, "EM", "Y", addr, info, "06.30.00", " ");
      row(table, host() + ":" + os2, hub, os2, "Y", addr, info, "06.30.00", "V");
    } else {
      row(table, now());
    }
    return table;
  }

  // the mount point of a file store, as its toString shows it: "/home (/dev/sda2)"
  private static String mountOf(FileStore store) {
    String text = store.toString();
    int paren = text.lastIndexOf(" (");
    return paren > 0 ? text.substring(0, paren) : text;
  }

  private static Long percent(long part, long total) {
    return total == 0 ? 0L : part * 100 / total;
  }

  private static String host() throws IOException {
    return InetAddress.getLocalHost().getHostName();
  }

  private static String now() {
    return FW_Utility.ctTimeStampFromDate(new Date());
  }

  private static void row(PBasedTable table, Object... cells) {
    Array row = new Array();
    for (Object cell : cells) row.add(cell);
    table.addRow(row);
  }

  /** The attributes (column definitions) of the report, in their order; empty for an unknown one. */
  static Array attributes(String id) {
    Array attributes = new Array();
    String spec = (String) COLUMNS.get(id);
    for (String column : spec == null ? new String[0] : spec.split(",")) {
      String[] part = column.split(":");
      String table = part[0].contains(".") ? part[0].substring(0, part[0].indexOf('.')) : id;
      String name = part[0].substring(part[0].indexOf('.') + 1);
      PropertySet attribute = new PropertySet();
      attribute.putProperty("-1021", "Attribute");
      attribute.putProperty("-1020", table + "." + name);
      attribute.putProperty("-1022", part[2]);
      attribute.putProperty("-16009", part[2]);   // the caption (the gauge and chart views label with it)
      attribute.putProperty("-16000", table);
      attribute.putProperty("-16002", table);
      attribute.putProperty("-16003", name);
      attribute.putProperty("-16005", part[1].equals("s") ? 4L : 2L);
      if (part[1].equals("n")) attribute.putProperty("-16006", 8L);
      Double maximum = part[1].equals("s") ? null : maximum(table, name);
      if (maximum != null) {   // the range of the values (a gauge's scale), where this machine bounds it
        attribute.putProperty("-16013", 0.0);
        attribute.putProperty("-16014", maximum);
      }
      if (SituationCatalog.affinity(table) != null) attribute.putProperty("-16004", SituationCatalog.affinity(table));   // its application's
      attributes.add(attribute);
    }
    return attributes;
  }

  /**
   * The largest value of a number column as this machine bounds it: 100 for a
   * percentage, the processors for their count and the load average, the
   * memory, swap space or largest file system for their sizes; null for none.
   */
  private static Double maximum(String table, String name) {
    com.sun.management.OperatingSystemMXBean os =
        (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    long maximum = 0;
    if (name.endsWith("_PCT")) {
      maximum = 100;
    } else if (name.equals("PROCESSORS") || name.equals("LOAD_AVERAGE")) {
      maximum = os.getAvailableProcessors();
    } else if (table.equals("MEMORY")) {
      maximum = (name.startsWith("SWAP_") ? os.getTotalSwapSpaceSize() : os.getTotalMemorySize()) / MB;
    } else if (table.equals("FILESYSTEM")) {
      for (FileStore store : FileSystems.getDefault().getFileStores()) {
        try {
          maximum = Math.max(maximum, store.getTotalSpace() / MB);
        } catch (IOException e) {
          // a store that cannot tell its size bounds nothing
        }
      }
    }
    return maximum > 0 ? Double.valueOf(maximum) : null;
  }

  /** The attribute "TABLE.COLUMN" (or "TABLE.caption") of one of the reports, null when there is none. */
  static PropertySet attribute(String name) {
    int dot = name.indexOf('.');
    Array attributes = attributes(dot < 0 ? name : name.substring(0, dot));
    if (attributes.isEmpty() && name.startsWith("LOCALTIME.")) attributes = attributes("HEARTBEATSECONDS");
    for (int i = 0; i < attributes.size(); i++) {
      PropertySet attribute = (PropertySet) attributes.at(i);
      if (name.equals(attribute.getProperty("-1020"))) return attribute;
      // the name a situation formula gives it: "TABLE.caption" ("-16000", "-1022")
      if (name.equals(attribute.getProperty("-16000") + "." + attribute.getProperty("-1022"))) return attribute;
    }
    return null;
  }
}
