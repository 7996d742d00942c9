// Stand-in for the Tivoli Enterprise Portal Server (TEPS): its situations and
// their events. Where the real server has the monitoring agents sample a
// situation's formula, the stand-in samples it on this machine's rows
// (Reports) and sends the events to the event feeds the clients open.
package tepserver;

/*
 * What the stand-in keeps and answers (the situation editor saves in this form):
 *
 * SITUATION, id the situation's name:
 *   operation 1 keeps the object "-2004" as the situation's definition (Store
 *     key "SITUATION||name"); with the constraint "-2031" 1 (an unassignment)
 *     it keeps nothing. A definition is a PBased with
 *       "-1020" name, "-1021" "SITUATION", "-1022" display name, "-1023" description,
 *       "-17007a" formula: *IF *VALUE TABLE.COLUMN *OP value [*AND|*OR *VALUE TABLE.COLUMN *OP value ...]
 *                  TABLE a report of Reports (MEMORY, PROCESSOR, FILESYSTEM, SYSTEM, ENTERPRISE) and
 *                  COLUMN one of its columns (its attribute "TABLE.COLUMN"); *OP one of *EQ *NE *GT
 *                  *GE *LT *LE; value a number or a text ('quoted' or bare); *AND binds before *OR;
 *                  the condition holds when it holds on one row of the report
 *       "-17003" severity (Integer: 100 Fatal, 90 Critical, 70 Minor, 50 Warning, 25 Harmless,
 *                10 Informational; 90 when missing)
 *       "-17002" whether it starts when first kept (Boolean; true when missing)
 *       "-10600" its sound definitions (a Sequence of PBased, as the editor keeps them): "-1022" of
 *                the first the file name of its alert sound (under the client's sounds; none when missing)
 *     and the stand-in adds "RUNNING" (Boolean): whether it is started now (kept over a new save).
 *   operation 0: id "" the Array of all definitions, else the definition (null if none); with the
 *     constraint "-2031" 2 (the editor's request of the sound records) an Array of one PBasedModel
 *     whose "-10600" is the sound definitions of a new situation (none);
 *   operation 2 deletes it, 7 starts it, 8 stops it. An id "name@origin@node"
 *   (an event's, from the event console) is the situation's name.
 * A started situation is sampled when kept or started, then every PERIOD seconds: when its condition
 * holds an event is raised (status "Y"), when it no longer holds the event is
 * closed ("N"); a stop closes it ("P"), a deletion deletes it ("D").
 *
 * EVENTRESULTI, id the situation's name (else the model's "ISITSTSH.SITNAME"), object "-2004" the event's model:
 *   operation 0 answers the acknowledgement of the open event (PBasedModel:
 *   "ISITSTSH.DELTASTAT", owner "-16554", notes "-16550", expiry "-16555"),
 *   operation 1 keeps it: an owner acknowledges the event ("A"), none (a
 *   removed acknowledgement) reopens it ("Y").
 *
 * EVENT or TOPOLOGYEVENT, object type STATEEVENT, operation 5: an event feed
 * (EventFeed) sending the events of the open situations, then each change.
 * An event (CTEvent.Event): id the situation's name, type "STATEEVENT",
 * extraType "ISITSTSH" with the extra cells of COLUMNS, data one row per
 * navigator item it changes (the report's item, its system, the enterprise):
 * state name, severity, item id, object type, name, action (1 added,
 * 2 removed, 3 deleted), acknowledged, state acknowledged, item severity.
 * ATTRIBUTE_TYPE "-16002" ISITSTSH or STATEEVENT: the attributes of those;
 * REPORT ISITSTSH: the extra cells of the open events, a row each; REPORT
 * COMMONEVENT: the open events as common events of this server (CEV_COLUMNS).
 * WORKSPACE, object type EVENT, id a situation's name: its situation event
 * results, the seeded default workspace of the report its formula asks.
 */

import candle.fw.FW_Utility;
import candle.fw.corba.CTDataBus.Query;
import candle.fw.corba.CTDataBus.QueryHelper;
import candle.fw.corba.CTEvent.Event;
import candle.fw.corba.CTEvent.EventHelper;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.SerializablePropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

final class Situations {

  /** Seconds between two samplings of the started situations. */
  static final int PERIOD = 5;

  /** The extra cells of an event ("ISITSTSH.NAME:kind:caption"), in their order. */
  static final String COLUMNS = "DELTASTAT:s:Status,SITNAME:s:Situation Name,ATOMIZE:s:Display Item,"
      + "ORIGINNODE:s:Origin Node,GBLTMSTMP:s:Global Timestamp,LCLTMSTMP:s:Local Timestamp,NODE:s:Node,"
      + "TYPE:n:Type,RESULTS:s:Results,SOUND:s:Sound,OWNER:s:Owner,FULLNAME:s:Full Name";

  /** The columns of a common event row of this server (CONNECTORKEY "name/!/origin": its event in the navigator). */
  static final String CEV_COLUMNS = "NAME:s:Name,SOURCE:s:Source,DISPLAYITEM:s:Display Item,STATUS:s:Status,EVENTTYPE:n:Type,"
      + "TIMECREATED:s:Created,TIMEMODIFIED:s:Modified,COMMONEVENT_ITMNODE:s:Node,CONNECTORID:s:Connector,"
      + "CONNECTORKEY:s:Connector Key,EVENTREPOSITORY:s:Repository,COMMONEVENT_FULLNAME:s:Full Name";

  /** The data columns of a state event ("STATEEVENT.NAME:kind:caption"). */
  static final String STATE_COLUMNS = "STATENAME:s:State,SEVERITY:n:Severity,OBJECTID:s:Object Id,"
      + "OBJECTTYPE:s:Object Type,OBJECTNAME:s:Object Name,ACTION:n:Action,ACKNOWLEDGED:n:Acknowledged,"
      + "STATEACK:n:State Acknowledged,OBJECTSEVERITY:n:Object Severity";

  private static final String[] STATES = {"Fatal:100", "Critical:90", "Minor:70", "Warning:50",
                                          "Harmless:25", "Informational:10", "Unknown:1"};

  private final POA poa;
  private final Store store;
  private final Map open = new LinkedHashMap();   // name -> the open event (Open)
  private final List feeds = new ArrayList();
  private final ScheduledExecutorService sampler = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "tepserver-situations");
    t.setDaemon(true);
    return t;
  });

  /** An open situation event. */
  static final class Open {
    String name, fullName, table, results, sound, status = "Y", owner = "", notes = "", since;
    int severity;
    Integer expire = 0;
  }

  Situations(POA poa, Store store, Array seeded) throws Exception {
    this.poa = poa;
    this.store = store;
    if (store.keys("SITUATION|").isEmpty() && seeded != null) {
      for (int i = 0; i < seeded.size(); i++) {
        PBased definition = (PBased) seeded.at(i);
        keep((String) definition.getProperty("-1020"), definition);
      }
    }
    sampler.scheduleWithFixedDelay(this::sample, 1, PERIOD, TimeUnit.SECONDS);
  }

  /** Ends the sampling (the server stops), once a sample under way is done. */
  void stop() {
    sampler.shutdown();
    try {
      sampler.awaitTermination(10, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Whether the request is one of those the situations answer. */
  static boolean handles(String type, String objectType, String id) {
    return type.equals("SITUATION") || type.equals("EVENTRESULTI")
        || ((type.equals("EVENT") || type.equals("TOPOLOGYEVENT")) && objectType.equals("STATEEVENT"))
        || (type.equals("ATTRIBUTE_TYPE") && objectType.equals("-16002") && (id.equals("ISITSTSH") || id.equals("STATEEVENT")))
        || (type.equals("REPORT") && (id.equals("ISITSTSH") || id.equals("COMMONEVENT")))
        || (type.equals("WORKSPACE") && objectType.equals("EVENT"));
  }

  /** Carries out the request, the text of whose id is given: the query of its answer (an event feed for an open). */
  Query execute(Request req, String id, PBased object) throws Exception {
    String type = req.reqType;
    int operation = req.operation.value();
    PBased constraints = null;   // "-2006" as sent
    for (Property p : req.parameters) {
      if (p.key.equals("-2006")) constraints = (PBased) Decoder.anyToObject(p.value);
    }
    Object answer = null;
    if (type.equals("ATTRIBUTE_TYPE")) {
      answer = attributes(id, id.equals("ISITSTSH") ? COLUMNS : STATE_COLUMNS);
    } else if (type.equals("SITUATION")) {
      answer = situation(id, operation, object, constraints);
    } else if (type.equals("EVENTRESULTI")) {
      answer = acknowledgement(id, operation, object);
    } else if (type.equals("REPORT")) {
      answer = id.equals("COMMONEVENT") ? commonEvents() : status();
    } else if (type.equals("WORKSPACE")) {
      answer = results(id);
    } else if (operation == 5) {
      EventFeed feed = new EventFeed(poa, this);
      synchronized (this) {
        for (Iterator i = open.values().iterator(); i.hasNext();) feed.post(event((Open) i.next(), 1));
        feeds.add(feed);
      }
      return QueryHelper.narrow(poa.servant_to_reference(feed));
    }
    return QueryHelper.narrow(poa.servant_to_reference(new ResultQuery(poa, answer)));
  }

  synchronized void close(EventFeed feed) {
    feeds.remove(feed);
  }

  // SITUATION: get, keep, delete, start or stop
  private synchronized Object situation(String name, int operation, PBased object, PBased constraints) throws Exception {
    if (name.indexOf('@') > 0) name = name.substring(0, name.indexOf('@'));   // "name@origin@node" of an event
    MutablePBased definition = definition(name);
    switch (operation) {
      case 0:
        if (constraints != null && Integer.valueOf(2).equals(constraints.getProperty("-2031"))) return new Array(1, sounds());
        if (!name.equals("")) return definition;
        Array all = new Array();
        for (Iterator i = store.keys("SITUATION||").iterator(); i.hasNext();) all.add(store.get((String) i.next()));
        return all;
      case 1:
        if (constraints != null && Integer.valueOf(1).equals(constraints.getProperty("-2031"))) return null;
        keep(name, object);
        if (open.containsKey(name)) close(name, "N", 2);   // sampled anew as changed
        if (Boolean.TRUE.equals(definition(name).getProperty("RUNNING"))) sample(definition(name));
        break;
      case 2:
        if (open.containsKey(name)) close(name, "D", 3);
        store.put(Store.key("SITUATION", "", name), null);
        break;
      case 7:
      case 8:
        if (definition == null) break;
        definition.putProperty("RUNNING", Boolean.valueOf(operation == 7));
        store.put(Store.key("SITUATION", "", name), definition);
        if (operation == 8 && open.containsKey(name)) close(name, "P", 2);
        if (operation == 7) sample(definition);
        break;
      default:
        break;
    }
    return null;
  }

  // the sound records the editor asks for a new situation: no sound definitions
  private static PBasedModel sounds() {
    PBasedModel sounds = new PBasedModel();
    sounds.putProperty("-10600", new PBasedArray());
    return sounds;
  }

  // keeps the definition: started or stopped as it was, a new one unless it says otherwise
  private void keep(String name, PBased object) throws Exception {
    MutablePBased kept = definition(name);
    PBasedModel definition = new PBasedModel();
    definition.addProperties(object);
    definition.putProperty("-1020", name);
    definition.putProperty("-1021", "SITUATION");
    definition.putProperty("RUNNING", kept != null ? kept.getProperty("RUNNING") : object.getProperty("-17002", Boolean.TRUE));
    store.put(Store.key("SITUATION", "", name), definition);
  }

  private MutablePBased definition(String name) {
    return (MutablePBased) store.get(Store.key("SITUATION", "", name));
  }

  // EVENTRESULTI: the acknowledgement of the open event of the situation, or it kept
  private synchronized Object acknowledgement(String name, int operation, PBased object) throws Exception {
    if (name.equals("") && object != null) name = (String) object.getProperty("ISITSTSH.SITNAME", "");
    Open event = (Open) open.get(name);
    if (event == null) return null;
    if (operation == 1 && object != null) {
      event.owner = (String) object.getProperty("-16554", "");
      event.notes = (String) object.getProperty("-16550", event.notes);
      event.expire = (Integer) object.getProperty("-16555", event.expire);
      event.status = event.owner.length() > 0 ? "A" : "Y";
      post(event(event, 1));
      return null;
    }
    PBasedModel answer = new PBasedModel(name, "EVENTRESULTI");
    answer.putProperty("ISITSTSH.DELTASTAT", event.status);
    answer.putProperty("-16554", event.owner);
    answer.putProperty("-16550", event.notes);
    answer.putProperty("-16555", event.expire);
    return answer;
  }

  // REPORT ISITSTSH: the status of the open events, one row each (their extra cells)
  private synchronized PBasedTable status() throws Exception {
    PBasedTable table = new PBasedTable("ISITSTSH", "REPORT", attributes("ISITSTSH", COLUMNS));
    for (Iterator i = open.values().iterator(); i.hasNext();) {
      Array row = new Array();
      Object[] cells = extra((Open) i.next());
      for (int c = 0; c < cells.length; c++) row.add(cells[c]);
      table.addRow(row);
    }
    return table;
  }

  // REPORT COMMONEVENT: the open events as the common event console shows those of this server (ITM), a row each
  private synchronized PBasedTable commonEvents() throws Exception {
    PBasedTable table = new PBasedTable("COMMONEVENT", "COMMONEVENT", attributes("COMMONEVENT", CEV_COLUMNS));
    String host = InetAddress.getLocalHost().getHostName();
    for (Iterator i = open.values().iterator(); i.hasNext();) {
      Open event = (Open) i.next();
      String origin = origin(event.table, host);
      Object[] cells = {event.name, origin, "", event.status, 0, event.since, FW_Utility.ctTimeStampFromDate(new Date()),
                        host, "ITM", event.name + "/!/" + origin, "ITM", event.fullName};
      Array row = new Array();
      for (int c = 0; c < cells.length; c++) row.add(cells[c]);
      table.addRow(row);
    }
    return table;
  }

  // WORKSPACE EVENT: the situation event results of the situation, the seeded default workspace
  // ("workspace") of the report its formula asks; null for a situation it does not know
  private Object results(String name) throws Exception {
    MutablePBased definition = definition(name);
    String table = definition == null ? null : table((String) definition.getProperty("-17007a", ""));
    if (table == null) return null;
    Map vars = new HashMap();
    vars.put("HOST", InetAddress.getLocalHost().getHostName());
    vars.put("TYPE", table);
    vars.put("NAME", definition.getProperty("-1022", name));
    MutablePBased workspace = (MutablePBased) ((PBased) Seeds.read("/tepserver/seeds.txt", vars).get("workspace")).getProperty("-2051");
    workspace.putProperty("-1020", name);
    workspace.putProperty("-1021", "EVENT");
    workspace.putProperty("-1023", definition.getProperty("-17007a"));
    SerializablePropertySet answer = new SerializablePropertySet();
    answer.putProperty("-2051", workspace);
    answer.putProperty("-2069", 1);
    answer.putProperty("-10103", new PBasedList());
    return answer;
  }

  // samples each started situation
  private synchronized void sample() {
    for (Iterator i = store.keys("SITUATION||").iterator(); i.hasNext();) {
      MutablePBased definition = definition(((String) i.next()).substring("SITUATION||".length()));
      if (definition != null && Boolean.TRUE.equals(definition.getProperty("RUNNING"))) sample(definition);
    }
  }

  // raises the situation's event when its condition holds now, closes it when it no longer holds
  private void sample(PBased definition) {
    String name = (String) definition.getProperty("-1020");
    try {
      String formula = (String) definition.getProperty("-17007a", "");
      String table = table(formula);
      PBasedTable rows = table == null ? null : Reports.report(table);
      String results = rows == null ? null : holds(formula, rows);
      if (results != null && !open.containsKey(name)) {
        Open event = new Open();
        event.name = name;
        event.fullName = (String) definition.getProperty("-1022", name);
        event.table = table;
        event.results = results;
        Sequence sounds = (Sequence) definition.getProperty("-10600", new Array());
        event.sound = sounds.isEmpty() ? "" : (String) ((PBased) sounds.at(0)).getProperty("-1022", "");
        event.severity = ((Number) definition.getProperty("-17003", 90)).intValue();
        event.since = FW_Utility.ctTimeStampFromDate(new Date());
        open.put(name, event);
        post(event(event, 1));
      } else if (results == null && open.containsKey(name)) {
        close(name, "N", 2);
      }
    } catch (Exception e) {
      System.err.println("tepserver: situation " + name + " not sampled: " + e);
    }
  }

  private void close(String name, String status, int action) {
    Open event = (Open) open.remove(name);
    event.status = status;
    post(event(event, action));
  }

  private void post(Any event) {
    for (Iterator i = feeds.iterator(); i.hasNext();) ((EventFeed) i.next()).post(event);
  }

  /** The report (TABLE) of the formula's first attribute; null if it has none. */
  static String table(String formula) {
    String[] words = formula.trim().split("\\s+");
    for (int i = 0; i + 1 < words.length; i++) {
      if (words[i].equalsIgnoreCase("*VALUE") && words[i + 1].indexOf('.') > 0) {
        return words[i + 1].substring(0, words[i + 1].indexOf('.'));
      }
    }
    return null;
  }

  /**
   * Whether the formula holds on one of the rows: the text of the values of
   * the attributes it compares on the first such row, null when it holds on none.
   */
  static String holds(String formula, PBasedTable rows) {
    String[] words = formula.trim().split("\\s+");
    for (int r = 0; r < rows.getRowCount(); r++) {
      boolean any = false, all = true;
      StringBuffer values = new StringBuffer();
      for (int i = 0; i < words.length; i++) {
        if (words[i].equalsIgnoreCase("*OR")) {
          any |= all;
          all = true;
        } else if (words[i].equalsIgnoreCase("*VALUE") && i + 3 < words.length) {
          Object cell = cell(rows, r, words[i + 1]);
          values.append(values.length() == 0 ? "" : "; ").append(words[i + 1]).append(" = ").append(cell);
          all &= compare(cell, words[i + 2], words[i + 3]);
          i += 3;
        }
      }
      if (any | all) return values.toString();
    }
    return null;
  }

  // the cell of the row in the column of the attribute name ("TABLE.COLUMN"), null if the table has no such column
  private static Object cell(PBasedTable rows, int row, String attribute) {
    Sequence columns = rows.getColumns();
    for (int c = 0; c < columns.size(); c++) {
      if (attribute.equals(((PBased) columns.at(c)).getProperty("-1020"))) return rows.getCell(row, c);
    }
    return null;
  }

  // cell OP value, as numbers when both are numbers, else as texts
  private static boolean compare(Object cell, String op, String value) {
    if (cell == null) return false;
    if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) value = value.substring(1, value.length() - 1);
    int order;
    try {
      order = Double.compare(Double.parseDouble(cell.toString()), Double.parseDouble(value));
    } catch (NumberFormatException e) {
      order = cell.toString().compareTo(value);
    }
    switch (op.toUpperCase()) {
      case "*EQ": return order == 0;
      case "*NE": return order != 0;
      case "*GT": return order > 0;
      case "*GE": return order >= 0;
      case "*LT": return order < 0;
      case "*LE": return order <= 0;
      default: return false;
    }
  }

  /** The event of the open situation with the action (1 added, 2 removed, 3 deleted) as the feeds send it. */
  Any event(Open event, int action) {
    try {
      String host = InetAddress.getLocalHost().getHostName();
      String origin = origin(event.table, host);
      String now = FW_Utility.ctTimeStampFromDate(new Date());
      String state = stateName(event.severity);
      List items = new ArrayList();
      items.add(new String[] {origin, event.table, origin});
      if (!origin.equals(host) && !origin.equals("ENTERPRISE")) items.add(new String[] {host, "SYSTEM", host});
      if (!origin.equals("ENTERPRISE")) items.add(new String[] {"ENTERPRISE", "ENTERPRISE", "Enterprise"});
      Any[][] data = new Any[items.size()][];
      int ack = event.status.equals("A") ? 1 : 0;
      for (int i = 0; i < data.length; i++) {
        String[] item = (String[]) items.get(i);
        Object[] row = {state, event.severity, item[0], item[1], item[2], action, ack, itemAcknowledged(item[0], host),
                        itemSeverity(item[0], host)};
        data[i] = anys(row);
      }
      Event e = new Event(event.name, now, "STATEEVENT", "TEPS", origin, "", state, event.severity, "ISITSTSH",
                          anys(extra(event)), new Any[0], data);
      Any any = ORB.init().create_any();
      EventHelper.insert(any, e);
      return any;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  // the navigator item of the report's rows on the host: "ENTERPRISE", the host (SYSTEM) or "host:REPORT"
  private static String origin(String table, String host) {
    return table.equals("ENTERPRISE") ? "ENTERPRISE" : table.equals("SYSTEM") ? host : host + ":" + table;
  }

  // the extra cells of the event (COLUMNS) as of now
  private static Object[] extra(Open event) throws Exception {
    String host = InetAddress.getLocalHost().getHostName();
    return new Object[] {event.status, event.name, "", origin(event.table, host), event.since,
                         FW_Utility.ctTimeStampFromDate(new Date()), host, 0, event.results, event.sound, event.owner,
                         event.fullName};
  }

  // the highest severity of the open events on the item (the enterprise, a system or a report's item)
  private int itemSeverity(String item, String host) {
    int severity = 0;
    for (Iterator i = open.values().iterator(); i.hasNext();) {
      Open event = (Open) i.next();
      if (item.equals("ENTERPRISE") || item.equals(host) || item.equals(host + ":" + event.table)) {
        severity = Math.max(severity, event.severity);
      }
    }
    return severity;
  }

  // 1 when the item has open events and all are acknowledged, else 0
  private int itemAcknowledged(String item, String host) {
    int acknowledged = 0;
    for (Iterator i = open.values().iterator(); i.hasNext();) {
      Open event = (Open) i.next();
      if (item.equals("ENTERPRISE") || item.equals(host) || item.equals(host + ":" + event.table)) {
        if (!event.status.equals("A")) return 0;
        acknowledged = 1;
      }
    }
    return acknowledged;
  }

  private static String stateName(int severity) {
    for (String state : STATES) {
      if (severity >= Integer.parseInt(state.substring(state.indexOf(':') + 1))) return state.substring(0, state.indexOf(':'));
    }
    return "Unknown";
  }

  private static Any[] anys(Object[] cells) {
    Any[] anys = new Any[cells.length];
    for (int i = 0; i < cells.length; i++) anys[i] = Encoder.objectToAny(cells[i]);
    return anys;
  }

  // the attributes of the group from its columns ("NAME:kind:caption"), as Reports makes those of a report
  private static Array attributes(String group, String columns) {
    Array attributes = new Array();
    for (String column : columns.split(",")) {
      String[] part = column.split(":");
      PropertySet attribute = new PropertySet();
      attribute.putProperty("-1021", "Attribute");
      attribute.putProperty("-1020", group + "." + part[0]);
      attribute.putProperty("-1022", part[2]);
      attribute.putProperty("-16000", group);
      attribute.putProperty("-16002", group);
      attribute.putProperty("-16003", part[0]);
      attribute.putProperty("-16005", part[1].equals("s") ? 4L : 2L);
      if (part[1].equals("n")) attribute.putProperty("-16006", 8L);
      attributes.add(attribute);
    }
    return attributes;
  }
}
