package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.corba.StandInServer;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The export of a table view (TableAdapter.exportToDisk's panel) against the
 * stand-in TEP server on loopback: the rows of the System report written to
 * the file named in the panel.
 */
public class ExportToDiskPanelHandlerTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  /** The CSV file holds the captions of the columns, then a line per row, each value quoted. */
  @Test
  public void writesTheRowsOfTheViewAsCsv() throws Exception {
    PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "SYSTEM");
    request.execute();
    TableAdapter view = new TableAdapter();
    Context context = new Context(new ContextGroup(null), view);
    context.setModelRequest(request);
    view.setContext(context);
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
    assertEquals("\"Host Name\",\"Operating System\",\"Version\",\"Architecture\",\"Processors\"", lines.get(0));
    assertTrue((String) lines.get(1), ((String) lines.get(1)).startsWith("\"" + InetAddress.getLocalHost().getHostName() + "\","));
    assertEquals(2, lines.size());
    written.delete();
    folder.delete();
  }
}
