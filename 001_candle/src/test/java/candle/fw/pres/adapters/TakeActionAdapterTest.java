package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.corba.StandInServer;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.Workspace;
import candle.fw.util.CNPGlobalAppContext;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Container;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The take action and browser views against the stand-in TEP server on
 * loopback: a command is run on this machine and answers its return code; a
 * new browser view shows the server's http base.
 */
public class TakeActionAdapterTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  @AfterClass
  public static void tearDownClass() {
    CNPGlobalAppContext.putProperty("cnp.http.url.host", null);
    CNPGlobalAppContext.putProperty("cnp.http.url.port", null);
  }

  // the cell of the column named (as processResult reads it) in the first row
  private static String cell(PBasedTable table, String column) {
    for (int i = 0; i < table.getColumnCount(); i++) {
      if (column.equals(((Attribute) table.getColumn(i)).getProperty("-16003"))) return (String) table.getCell(0, i);
    }
    return null;
  }

  /** The request the view sends (sender_actionPerformed) runs the command for the destination and answers its result. */
  @Test
  public void commandAnswersItsReturnCodeAndOutput() throws Exception {
    PBasedRequest request = RequestFactory.makeRequest("COMMAND", 3, "", "echo done; exit 3");
    Array targets = new Array();
    targets.add("vm:SYSTEM");
    request.putConstraint("-17005", targets);
    try {
      request.execute();
      PBasedTable result = (PBasedTable) request.getResult();
      assertEquals(1, result.getRowCount());
      assertEquals("vm:SYSTEM", cell(result, "ORIGINNODE"));
      assertEquals("3", cell(result, "RESULT"));
      assertEquals("done", cell(result, "MESSAGE"));
    } finally {
      request.cleanup();
    }
  }

  /** A command ending in '&' keeps one '&' at its end, also when it has symbols between literal parts. */
  @Test
  public void commandEndingInAmpersandKeepsOneAmpersandAtItsEnd() {
    candle.kjr.model.ParameterizedMessage message = new TakeActionAdapter().makeActionMessage("run", "run &X now&", null);
    assertEquals("run {0} now&", message.getPattern());
  }

  /** A browser view placed from the palette goes to the home page of its type: the server's http base. */
  @Test
  public void newBrowserViewShowsServerBase() throws Exception {
    URL ior = new URL(CNPGlobalAppContext.getProperty("cnp.http.url.DataBus"));
    CNPGlobalAppContext.putProperty("cnp.http.url.host", ior.getHost());
    CNPGlobalAppContext.putProperty("cnp.http.url.port", String.valueOf(ior.getPort()));
    BrowserAdapter.registerAdapterType();
    BrowserAdapter view = (BrowserAdapter) AdapterTypeTable.getAdapterType(BrowserAdapter.class.getName()).createAdapter(null);
    view.updateComponentFromState();
    JEditorPane page = (JEditorPane) view.getCurrentBrowserInstance();
    assertEquals("http://" + ior.getHost() + ":" + ior.getPort() + "/", page.getPage().toString());
    for (int i = 0; i < 50 && !textOf(page).contains("Service Index"); i++) Thread.sleep(100);
    assertTrue(textOf(page).contains("Service Index"));
  }

  // the components of the kind under the container, in their order
  private static java.util.List components(Container c, Class kind, java.util.List found) {
    for (Component child : c.getComponents()) {
      if (kind.isInstance(child)) found.add(child);
      if (child instanceof Container) components((Container) child, kind, found);
    }
    return found;
  }

  /** In a workspace the browser view has its tool bar: an address typed there opens, Back returns, the state keeps the page shown. */
  @Test
  public void browserViewOfAWorkspaceOpensTheAddressTypedAndGoesBack() throws Exception {
    String base = CNPGlobalAppContext.getProperty("cnp.http.url.DataBus").replaceFirst("(//[^/]*/).*", "$1");
    String help = base + "cnp/kdh/lib/help/kfw/menu/contents.htm";
    BrowserAdapter view = new BrowserAdapter(base);
    view.setWorkspace(new Workspace());
    JTextField address = (JTextField) components((Container) view.getComponent(), JTextField.class, new java.util.ArrayList()).get(0);
    assertEquals(base, address.getText());
    address.setText(help);
    address.postActionEvent();
    JEditorPane page = (JEditorPane) view.getCurrentBrowserInstance();
    for (int i = 0; i < 50 && !textOf(page).contains("kfw.menu.contents"); i++) Thread.sleep(100);
    assertEquals(help, page.getPage().toString());

    for (Object button : components((Container) view.getComponent(), AbstractButton.class, new java.util.ArrayList())) {
      if ("Back".equals(((AbstractButton) button).getText())) ((AbstractButton) button).doClick();
    }
    assertEquals(base, address.getText());
    view.updateStateFromComponent();
    assertEquals(base, view.getState().getProperty("-5300"));
  }

  // the page's text, read under the document's lock (the page loads on another thread)
  private static String textOf(JEditorPane page) {
    final javax.swing.text.Document document = page.getDocument();
    final String[] text = {""};
    document.render(new Runnable() {
      public void run() {
        try {
          text[0] = document.getText(0, document.getLength());
        } catch (javax.swing.text.BadLocationException e) {
          text[0] = "";
        }
      }
    });
    return text[0];
  }
}
