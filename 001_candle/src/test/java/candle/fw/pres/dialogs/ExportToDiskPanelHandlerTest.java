package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.corba.StandInServer;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.PushKeyedContext;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;

import com.objectspace.jgl.Array;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The export of a table view (TableAdapter.exportToDisk's panel) against the
 * stand-in TEP server on loopback: the rows of the System report written to
 * the file named in the panel; those the event console shows.
 */
public class ExportToDiskPanelHandlerTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  // the lines of the CSV file the view's export panel writes, named in its Save In folder
  private static List export(TableAdapter view) throws Exception {
    CPanel panel = KfwBundle.getBundle().getPanel("panels/ExportToDiskPanel.ser", false);
    ExportToDiskPanelHandler handler = (ExportToDiskPanelHandler) panel.getClassHandler();
    assertTrue(handler.setModelRequest(view.getContext().getModelRequest(), view));

    File folder = Files.createTempDirectory("export").toFile();
    JFileChooser chooser = (JFileChooser) ((JPanel) panel.getComponent("fcPanel")).getComponent(0);
    chooser.setCurrentDirectory(folder);
    ((BasicFileChooserUI) chooser.getUI()).setFileName("rows");
    assertTrue(handler.export());

    File written = new File(folder, "rows.CSV");
    List lines = Files.readAllLines(written.toPath());
    written.delete();
    folder.delete();
    return lines;
  }

  /** The CSV file holds the captions of the columns, then a line per row, each value quoted. */
  @Test
  public void writesTheRowsOfTheViewAsCsv() throws Exception {
    PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "SYSTEM");
    request.execute();
    TableAdapter view = new TableAdapter();
    Context context = new Context(new ContextGroup(null), view);
    context.setModelRequest(request);
    view.setContext(context);

    List lines = export(view);
    assertEquals("\"Host Name\",\"Operating System\",\"Version\",\"Architecture\",\"Processors\"", lines.get(0));
    assertTrue((String) lines.get(1), ((String) lines.get(1)).startsWith("\"" + InetAddress.getLocalHost().getHostName() + "\","));
    assertEquals(2, lines.size());
  }

  // a column of the event console as KeyedContext makes it ("EVENTCONSOLE.name")
  private static Attribute consoleColumn(String name) throws Exception {
    PBasedModel column = new PBasedModel("EVENTCONSOLE." + name, "candle.fw.model.Attribute", name);
    column.putProperty("-16002", "EVENTCONSOLE");
    column.putProperty("-16000", "EVENTCONSOLE");
    column.putProperty("-16003", name);
    column.putProperty("-16005", new Long(4));
    return (Attribute) Attribute.make(column);
  }

  /** The event console's rows are pushed to it, not in its request's result (kept without rows): the file holds its rows. */
  @Test
  public void writesTheRowsOfTheEventConsole() throws Exception {
    List lines = export(eventConsole());
    assertEquals(2, lines.size());
    assertEquals("\"A\",\"Memory_Used\"", lines.get(1));
  }

  /** Columns the user dragged into another order are written with their own values, in the order shown. */
  @Test
  public void writesReorderedColumnsWithTheirOwnValues() throws Exception {
    EventConsoleAdapter view = eventConsole();
    SwingUtilities.invokeAndWait(() -> view.getTableComponent().getColumnModel().moveColumn(0, 1));
    assertEquals("\"Memory_Used\",\"A\"", export(view).get(1));
  }

  // an event console showing one pushed row: STATUS "A", SITNAME "Memory_Used"
  private static EventConsoleAdapter eventConsole() throws Exception {
    Array columns = new Array(new Object[] {consoleColumn("STATUS"), consoleColumn("SITNAME")});
    PBasedTable pushed = new PBasedTable(columns);
    PBasedArray row = new PBasedArray(new Array(new Object[] {"A", "Memory_Used"}));
    row.putProperty("-13026", 1);
    pushed.addRow(row);
    PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "ISITSTSH");
    request.setResult(new PBasedTable(columns));
    UserManager.setCurrentUser(new User("sysadmin"));
    final EventConsoleAdapter view = new EventConsoleAdapter();
    view.setContext(new PushKeyedContext(new ContextGroup(null), view));
    view.getContext().setModelRequest(request);
    SwingUtilities.invokeAndWait(() -> view.updateComponentFromModel(pushed));
    UserManager.setCurrentUser(null);
    return view;
  }
}
