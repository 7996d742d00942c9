package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.corba.StandInServer;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;

import com.objectspace.jgl.Sequence;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The navigator view editor against the stand-in TEP server on loopback: a view
 * it renames is listed with its new name and description where the navigator
 * asks for its views (Navigator.getNavigatorViewDescriptions).
 */
public class NavigatorViewEditorDialogTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  // the navigator view of the id, as the navigator asks for its views
  private static PBased view(String id) throws Exception {
    PBasedRequest request = RequestFactory.makeRequest("TOPOLOGY", 0, "-1023", "");
    request.putConstraint("-5003", "STATEFUL");
    request.execute();
    Sequence views = (Sequence) request.getResult();
    for (int i = 0; i < views.size(); i++) {
      if (id.equals(((PBased) views.at(i)).getProperty("-1020"))) return (PBased) views.at(i);
    }
    return null;
  }

  /** A view renamed by the editor (no navigator open) is kept by the server with its new name and description. */
  @Test
  public void renamedViewIsListedWithItsNewName() throws Exception {
    PropertySet logical = new PropertySet();
    for (String key : new String[] {"-1020", "-1022", "-1023", "-5003", "-5004"}) logical.putProperty(key, view("LOGICAL").getProperty(key));
    NavigatorViewEditorDialog.save(null, logical, "Resources", "The resources by kind");
    assertEquals("Resources", logical.getProperty("-1022"));
    assertEquals("Resources", view("LOGICAL").getProperty("-1022"));
    assertEquals("The resources by kind", view("LOGICAL").getProperty("-1023"));
    assertEquals("LOGICAL", view("LOGICAL").getProperty("-5003"));
    assertEquals("Physical", view("PHYSICAL").getProperty("-1022"));
  }
}
