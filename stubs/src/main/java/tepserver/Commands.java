// Stand-in for the Tivoli Enterprise Portal Server (TEPS): take action
// (COMMAND requests): the stand-in runs a command on this machine where the
// real server has the agent of the destination run it.
package tepserver;

import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.Decoder;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * COMMAND, get: the command table (CCT) of the take action view, columns NAME,
 * CMD and AFFINITIES; COMMAND, execute (operation 3): runs the command of the
 * id once for each destination of the constraint "-17005" and answers a row
 * ORIGINNODE, RESULT (the return code), MESSAGE (its output) for each (the
 * managed systems a command can be sent to are SituationCatalog's). An
 * action's affinity is that of the application (SituationCatalog) it is meant for.
 */
final class Commands {

  /** The actions: name, command, application. */
  private static final String[][] ACTIONS = {
    {"Uptime", "uptime", "SYSTEM"},
    {"Disk Space", "df -k", "FILESYSTEM"},
    {"Memory Usage", "free -m", "MEMORY"},
  };

  private Commands() {
  }

  /** The answer to a get: the command table. */
  static Object answer(String id) throws Exception {
    PBasedTable table = new PBasedTable(id, "COMMAND", columns("NAME", "CMD", "AFFINITIES"));
    for (int i = 0; i < ACTIONS.length; i++) row(table, ACTIONS[i][0], ACTIONS[i][1], SituationCatalog.affinity(ACTIONS[i][2]));
    return table;
  }

  /** Runs the command on this machine for each destination of the constraints ("-2006") of the parameters. */
  static PBasedTable execute(String command, Property[] parameters) throws Exception {
    Array targets = new Array();
    for (Property p : parameters) {
      if (p.key.equals("-2006")) targets = (Array) ((PBased) Decoder.anyToObject(p.value)).getProperty("-17005", targets);
    }
    PBasedTable table = new PBasedTable(command, "COMMAND", columns("ORIGINNODE", "RESULT", "MESSAGE"));
    for (int i = 0; i < targets.size(); i++) {
      String[] result = run(command);
      row(table, targets.at(i), result[0], result[1]);
    }
    return table;
  }

  /** The return code and the output (standard output and error) of the command run by the shell. */
  static String[] run(String command) throws Exception {
    boolean windows = System.getProperty("os.name").startsWith("Windows");
    ProcessBuilder builder = windows ? new ProcessBuilder("cmd", "/c", command) : new ProcessBuilder("/bin/sh", "-c", command);
    Process process = builder.redirectErrorStream(true).start();
    process.getOutputStream().close();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = process.getInputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
    int rc = process.waitFor();
    return new String[] {String.valueOf(rc), out.toString().trim()};
  }

  // string attributes of the columns
  private static Array columns(String... names) {
    Array attributes = new Array();
    for (String name : names) {
      PropertySet attribute = new PropertySet();
      attribute.putProperty("-1021", "Attribute");
      attribute.putProperty("-1020", "COMMAND." + name);
      attribute.putProperty("-1022", name);
      attribute.putProperty("-16000", "COMMAND");
      attribute.putProperty("-16002", "COMMAND");
      attribute.putProperty("-16003", name);
      attribute.putProperty("-16005", 4L);
      attributes.add(attribute);
    }
    return attributes;
  }

  private static void row(PBasedTable table, Object... cells) {
    Array row = new Array();
    for (Object cell : cells) row.add(cell);
    table.addRow(row);
  }
}
