package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.FW_Utility;
import candle.fw.corba.StandInServer;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.Context;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.adapters.QueryTableAdapter;
import candle.fw.pres.adapters.TerminalEmulatorAdapter;
import candle.fw.pres.QueryListProvider;
import candle.fw.pres.ResString;
import candle.fw.util.AffinityHelper;
import candle.kjr.resource.BundleManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.net.InetAddress;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The query editor against the stand-in TEP server on loopback: a query made
 * as the editor makes it (CreateQueryDialog, then the specification grid)
 * is created on the server and a view asking for it gets only its columns
 * and the rows its filter keeps; the editor lists the queries of an
 * application; a query without a name is refused.
 */
public class QueryEditorTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  @BeforeClass
  public static void setUpClass() throws Exception {
    AffinityHelper.createAffinityDataDict();
    AffinityHelper.createAffinityMapDict();
  }

  // the affinity of the installed application of the name, as CreateQueryDialog offers it
  private static String application(String name) {
    Array map = AffinityHelper.getInstalledApplicationMap();
    for (int i = 0; i < map.size(); i++) {
      if (name.equals(((Pair) map.at(i)).first)) return (String) ((Pair) map.at(i)).second;
    }
    return null;
  }

  // creates on the server, as the editor does, a query of Mount Point and Free (MB) with the condition given; its id
  private static String createQuery(String name, String column, String operator, String value) throws Exception {
    PBasedModel query = new PBasedModel();
    query.putProperty("-1021", "QUERY");
    query.putProperty("-1022", name);
    query.putProperty("-1032", application("File Systems"));
    PropertySet condition = new PropertySet();
    condition.putProperty("-17017", column);
    condition.putProperty("-17018", operator);
    condition.putProperty("-17019", value);
    condition.putProperty("-17024", 0);
    PBasedArray formula = new PBasedArray();
    formula.add(condition);
    Array tables = new Array(), columns = new Array();
    tables.add("FILESYSTEM");
    columns.add("FILESYSTEM.MOUNT");
    columns.add("FILESYSTEM.FREE_MB");
    PropertySet row = new PropertySet();
    row.putProperty("-16002", tables);
    row.putProperty("-16003", columns);
    row.putProperty("-17007", formula);
    query.putProperty("-1039", row);
    PBasedRequest source = new PBasedRequest();   // the query results source the editor keeps with the query
    source.putConstraint("-1043", new String[] {"*IMPLICIT"});
    query.putProperty("-2006", source);

    PBased created = (PBased) RequestFactory.executeRequest("REPORT", 10, "-1039", "", null, query);
    return (String) created.getProperty("-1020");
  }

  /** A new query with two columns and the filter Mount Point == "/" shows those columns of the root file system only. */
  @Test
  public void createdQueryGivesItsColumnsAndTheRowsItsFilterKeeps() throws Exception {
    String id = createQuery("Root file system", "FILESYSTEM.MOUNT", "EQ", "'/'");
    assertEquals("Root file system", QueryPanel.getQuery(null, id, "-1039").getProperty("-1022"));

    PBasedTable rows = (PBasedTable) RequestFactory.executeRequest("REPORT", 0, "REPORT", id, null, null);
    assertEquals(2, rows.getColumnCount());
    assertEquals("FILESYSTEM.FREE_MB", ((PBased) rows.getColumn(1)).getProperty("-1020"));
    assertTrue(rows.getRowCount() > 0);
    for (int r = 0; r < rows.getRowCount(); r++) assertEquals("/", rows.getCell(r, 0));
  }

  /** The specification grid shows a saved query's columns in its order, also when a later one has a condition. */
  @Test
  public void gridKeepsTheColumnOrderOfTheQuery() throws Exception {
    QueryTableAdapter grid = new QueryTableAdapter();
    grid.setModel(QueryPanel.getQuery(null, createQuery("Big file systems", "FILESYSTEM.FREE_MB", "GT", "1000"), "-1039"), true);
    PBasedTable columns = (PBasedTable) grid.getModel();
    assertEquals("FILESYSTEM.MOUNT", ((PBased) columns.getColumn(0)).getProperty("-1020"));
    assertEquals("FILESYSTEM.FREE_MB", ((PBased) columns.getColumn(1)).getProperty("-1020"));
  }

  /** The implicit list of a query's results source (QuerySelectionDialog.getImplicitNodes): the systems of its application under the item. */
  @Test
  public void implicitListHasTheSystemsOfTheQueryUnderTheItem() throws Exception {
    String host = InetAddress.getLocalHost().getHostName();
    PBasedRequest request = RequestFactory.makeRequest("TOPOLOGY", 0, "PHYSICAL", "PHYSICAL");
    request.putConstraint("NODE", host);
    request.putConstraint("-2017", Integer.valueOf(1));
    request.putConstraint("-1032", application("File Systems"));
    request.execute();
    Sequence systems = (Sequence) ((PBased) request.getResult()).getProperty("-1043");
    assertEquals(1, systems.size());
    assertEquals(host + ":FILESYSTEM", ((PBased) systems.at(0)).getProperty("-1020"));
  }

  /** A saved query's CCSID is the language id of the client's locale (nls1.properties), its language's for a locale not listed. */
  @Test
  public void localeHasTheLanguageIdOfTheQuery() {
    BundleManager.setCurrentLocale(Locale.UK);
    try {
      assertEquals(Integer.valueOf(1208), FW_Utility.mapLocaleToLangId());
    } finally {
      BundleManager.setCurrentLocale(null);
    }
  }

  /** The queries listed for an application are those of its attribute groups, not of another. */
  @Test
  public void listsTheQueriesOfTheApplication() {
    Array found = new QueryListProvider() {}.getQueryDescriptions(application("Memory"));
    assertEquals(1, found.size());
    assertEquals("MEMORY", ((PBased) found.at(0)).getProperty("-16002"));
  }

  /** The FIRST or LAST function of a query is found also when it sits in a nested sub-formula. */
  @Test
  public void findsTheLastFunctionOfANestedCondition() {
    PropertySet last = new PropertySet();
    last.putProperty("-17017", "LAST(FILESYSTEM.FREE_MB)");
    PBasedArray nested = new PBasedArray();
    nested.add(last);
    PropertySet group = new PropertySet();
    group.putProperty("-17007", nested);
    PropertySet plain = new PropertySet();
    plain.putProperty("-17017", "FILESYSTEM.MOUNT");
    PBasedArray formula = new PBasedArray();
    formula.add(group);
    formula.add(plain);
    assertEquals("LAST(FILESYSTEM.FREE_MB)", QuerySelectionDialog.extractFirstLastFunction(formula));
  }

  /** A query needs a name of at most 64 characters. */
  @Test
  public void refusesAQueryWithoutAName() {
    assertEquals(ResString.getString("QUERYNAME_MISSING"), CreateQueryDialog.checkName(" "));
    assertEquals(ResString.getString("QUERYNAME_TOOLONG"), CreateQueryDialog.checkName(new String(new char[65]).replace('\0', 'q')));
    assertNull(CreateQueryDialog.checkName("Big file systems"));
  }

  /** An editor that sets its model while showing one (as QueryPanel does) is shown once more, not without end. */
  @Test
  public void editorSettingItsModelWhileShowingItEnds() {
    final int[] shown = {0};
    EditAdapter editor = new EditAdapter() {
      public void updateFromEditState() {
        shown[0]++;
        setEditModel(new PBasedModel());
      }
    };
    editor.activate();
    editor.setEditModel(new PBasedModel());
    assertTrue(editor.isActive());
    assertFalse(shown[0] > 4);
  }

  /** A view's properties (a terminal's) have the Query tab when its request names a query (Memory) or it has none yet, none when it names none (Enterprise). */
  @Test
  public void onlyAViewWithAQueryHasTheQueryTab() throws Exception {
    PresentationAdapter view = new TerminalEmulatorAdapter();
    view.setContext(new Context());   // as placed from the palette: a query is still to be assigned
    assertTrue(WorkspacePropertiesDialog.hasQuery(view));
    view.getContext().setModelRequest(RequestFactory.makeRequest("REPORT", 0, "REPORT", "MEMORY"));
    assertTrue(WorkspacePropertiesDialog.hasQuery(view));
    view.getContext().setModelRequest(RequestFactory.makeRequest("REPORT", 0, "REPORT", "ENTERPRISE"));
    assertFalse(WorkspacePropertiesDialog.hasQuery(view));
  }
}
