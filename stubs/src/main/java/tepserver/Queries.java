// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the query
// definitions the query editor lists, creates, changes and deletes (REPORT
// requests for "-1023", "-1039", "-2504"), and the rows of a view through the
// query it names (REPORT "REPORT"), where the real server keeps them in its
// database and asks its monitoring agents.
package tepserver;

import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.FW_Utility;
import candle.fw.corba.Decoder;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.FilterSequencer;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * A query has the id of the attribute group (report) it reads when it comes
 * with the server: one per attribute group of the applications (SYSTEM,
 * FILESYSTEM, MEMORY, PROCESSOR), with all its columns and no filter. One the
 * client creates (operation 10 on "-1039") gets the id "Q" and a number and is
 * kept as REPORT|-1039|id with the time ("-1040") and user ("-1041") of its
 * creation, as is one it saves (operation 1, with the time and user of the
 * change) or deletes (2).
 * A definition ("-1039" get): "-1020" id, "-1022" name, "-1023" description,
 * "-1032" affinity, "-2504" data source and its table row "-1039": the group
 * ("-16002", an Array), the columns shown ("-16003", attribute ids) and the
 * filter ("-17007": conditions, those of one number "-17024" joined by AND,
 * the numbers by OR). "-1023" with the id "" lists the descriptions of the
 * queries whose affinity meets the constraint "-1032", with an id the one
 * description. A view's rows ("REPORT" of a query id): the report of the
 * query's group, only its columns and the rows its filter keeps.
 */
final class Queries {

  /** The attribute groups with a query of their own, and the names of their queries. */
  private static final String[] GROUPS = {"SYSTEM", "FILESYSTEM", "MEMORY", "PROCESSOR"};
  private static final String[] NAMES = {"System", "File Systems", "Memory", "Processor"};

  private final Store store;

  Queries(Store store) {
    this.store = store;
  }

  /** Whether the request is one of the queries': a definition, description, data source, or the rows of a query. */
  static boolean answers(Store store, String type, String objectType, String id) {
    if (!type.equals("REPORT")) return false;
    if (objectType.equals("-1023") || objectType.equals("-1039") || objectType.equals("-2504")) return true;
    return objectType.equals("REPORT") && store.get(Store.key(type, "-1039", id)) != null;
  }

  /** The answer to the request (id as text, the object sent, if any). */
  Object answer(Request req, String id, PBased object) throws Exception {
    int operation = req.operation.value();
    if (req.objectType.equals("-2504")) return dataSources();
    if (req.objectType.equals("REPORT")) return rows(definition(id));
    if (req.objectType.equals("-1023")) return id.length() == 0 ? descriptions(constraint(req, "-1032")) : description(definition(id));
    if (operation == 10) return create(object);
    if (operation == 1) store.put(key(id), changed(object, req));
    if (operation == 2) store.put(key(id), null);
    return operation == 0 ? definition(id) : null;
  }

  private static String key(String id) {
    return Store.key("REPORT", "-1039", id);
  }

  // the constraint ("-2006") of the request named, null when none
  private static Object constraint(Request req, String name) throws Exception {
    for (Property p : req.parameters) {
      if (p.key.equals("-2006")) return ((PBased) Decoder.anyToObject(p.value)).getProperty(name);
    }
    return null;
  }

  // the data sources: the monitoring server only
  private static Array dataSources() {
    PropertySet hub = new PropertySet();
    hub.putProperty("-2507", "TEMS");
    hub.putProperty("-1022", "TEMS");
    hub.putProperty("-1023", "");
    Array sources = new Array();
    sources.add(hub);
    return sources;
  }

  /** The definition of the query of the id: saved, else seeded for an attribute group; null if none. */
  PBasedModel definition(String id) {
    PBased saved = (PBased) store.get(key(id));
    if (saved != null) return copy(saved);
    for (int i = 0; i < GROUPS.length; i++) {
      if (GROUPS[i].equals(id) && SituationCatalog.affinity(id) != null) return seeded(id, NAMES[i]);
    }
    return null;
  }

  // the query of an attribute group: all its columns, no filter
  private static PBasedModel seeded(String group, String name) {
    Array tables = new Array(), columns = new Array(), attributes = Reports.attributes(group);
    tables.add(group);
    for (int i = 0; i < attributes.size(); i++) columns.add(((PBased) attributes.at(i)).getProperty("-1020"));
    PropertySet row = new PropertySet();
    row.putProperty("-1023", "All attributes of " + name);
    row.putProperty("-16002", tables);
    row.putProperty("-16003", columns);
    row.putProperty("-17007", new Array());
    row.putProperty("-2026", "P");
    PBasedModel query = new PBasedModel(group, "QUERY", name);
    query.putProperty("-1023", row.getProperty("-1023"));
    query.putProperty("-1032", SituationCatalog.affinity(group));
    query.putProperty("-1040", "1000101000000000");
    query.putProperty("-1041", "SYSADMIN");
    query.putProperty("-2504", dataSources().at(0));
    query.putProperty("-1039", row);
    return query;
  }

  private static PBasedModel copy(PBased query) {
    PBasedModel copy = new PBasedModel();
    copy.setProperties(query);
    return copy;
  }

  // the group (report) a query reads: the first of its tables, "APP.TABLE" or "TABLE"
  private static String group(PBased query) {
    PBased row = (PBased) query.getProperty("-1039");
    Object tables = row == null ? null : row.getProperty("-16002");
    if (!(tables instanceof Sequence) || ((Sequence) tables).isEmpty()) return (String) query.getProperty("-16002");
    String table = String.valueOf(((Sequence) tables).at(0));
    return table.substring(table.indexOf('.') + 1);
  }

  // the description of a query, as the query tree lists it
  private static PBasedModel description(PBasedModel query) {
    if (query == null) return null;
    PBasedModel description = new PBasedModel(query.getProperty("-1020"), "QUERY", (String) query.getProperty("-1022"));
    description.putProperty("-1023", query.getProperty("-1023", ""));
    description.putProperty("-1032", query.getProperty("-1032"));
    description.putProperty("-1040", query.getProperty("-1040"));
    description.putProperty("-1041", query.getProperty("-1041"));
    String group = group(query);
    description.putProperty("-16000", group);
    description.putProperty("-16002", group);
    description.putProperty("-2505", query.getProperty("-2505", Boolean.FALSE));
    return description;
  }

  // the descriptions of the queries (seeded, then saved) whose affinity meets the affinity given
  private Array descriptions(Object affinity) throws Exception {
    Array ids = new Array(), found = new Array();
    for (int i = 0; i < GROUPS.length; i++) ids.add(GROUPS[i]);
    for (Iterator i = store.keys(key("")).iterator(); i.hasNext();) {
      String key = (String) i.next();
      String id = key.substring(key.lastIndexOf('|') + 1);
      if (!ids.contains(id)) ids.add(id);
    }
    Affinity wanted = new Affinity(affinity == null ? Affinity.GlobalApp : affinity.toString());
    for (int i = 0; i < ids.size(); i++) {
      PBasedModel query = definition((String) ids.at(i));
      Object own = query == null ? null : query.getProperty("-1032");
      if (own != null && wanted.intersectsWith(new Affinity(own.toString()))) found.add(description(query));
    }
    return found;
  }

  // operation 1: the query as the user of the request (as typed, "-1041") changes it now ("-1040")
  private static PBasedModel changed(PBased query, Request req) {
    PBasedModel changed = copy(query);
    ObjectGroups.changed(changed, req);
    return changed;
  }

  // operation 10: keeps the new query under the next free id "Qn"; answers its id, time and user
  private PropertySet create(PBased query) throws Exception {
    int n = 1;
    while (store.get(key("Q" + n)) != null) n++;
    PBasedModel saved = copy(query);
    saved.putProperty("-1020", "Q" + n);
    saved.putProperty("-1040", FW_Utility.ctTimeStampFromDate(new Date()));
    saved.putProperty("-1041", query.getProperty("-1041", "SYSADMIN"));
    store.put(key("Q" + n), saved);
    PropertySet answer = new PropertySet();
    answer.putProperty("-1020", saved.getProperty("-1020"));
    answer.putProperty("-1040", saved.getProperty("-1040"));
    answer.putProperty("-1041", saved.getProperty("-1041"));
    return answer;
  }

  /** The rows of the query: its group's report, only its columns and the rows its filter keeps. */
  static PBasedTable rows(PBased query) throws Exception {
    if (query == null) return null;
    PBasedTable report = Reports.report(group(query));
    if (report == null) return null;
    PBased row = (PBased) query.getProperty("-1039");
    Object shown = row.getProperty("-16003");
    Object formula = row.getProperty("-17007");
    Array columns = new Array(), at = new Array();
    for (int i = 0; shown instanceof Sequence && i < ((Sequence) shown).size(); i++) {
      Pair column = report.locateColumn(String.valueOf(((Sequence) shown).at(i)));
      if (column == null) continue;
      columns.add(column.first);
      at.add(column.second);
    }
    if (columns.isEmpty()) {
      for (int i = 0; i < report.getColumnCount(); i++) {
        columns.add(report.getColumn(i));
        at.add(Integer.valueOf(i));
      }
    }
    PBasedTable table = new PBasedTable(query.getProperty("-1020"), "REPORT", columns);
    for (int r = 0; r < report.getRowCount(); r++) {
      Sequence cells = report.getRow(r);
      if (formula instanceof Sequence && !keeps(report, cells, (Sequence) formula)) continue;
      Array kept = new Array();
      for (int i = 0; i < at.size(); i++) kept.add(cells.at(((Integer) at.at(i)).intValue()));
      table.addRow(kept);
    }
    return table;
  }

  // whether the row passes the filter: the conditions of a number all hold, for some number; no conditions keep all
  private static boolean keeps(PBasedTable report, Sequence cells, Sequence formula) {
    ExpressionDefinition all = ExpressionHelper.decomposeFormula(formula, false);
    if (all.isEmpty()) return true;
    for (Enumeration e = all.elements(); e.hasMoreElements();) {
      ExpressionList conditions = (ExpressionList) e.nextElement();
      ExpressionDefinition one = new ExpressionDefinition("ROW");
      ExpressionList joined = new ExpressionList();
      for (Enumeration p = conditions.elements(); p.hasMoreElements();) {
        ExpressionPredicate c = (ExpressionPredicate) p.nextElement();
        joined.addPredicate(new ExpressionPredicate(c.function(), c.attribute(), c.oper(), c.value(), "AND"));
      }
      one.addExpression(joined, "AND");
      if (FilterSequencer.matches(report, cells, one)) return true;
    }
    return false;
  }
}
