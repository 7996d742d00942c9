package candle.kjr.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import org.junit.Test;

public class NamedValueEditorDialogTest {

  @Test
  public void editsReachThePairsOnlyWhenApplied() {
    Array pairs = new Array();
    Pair pair = new Pair("$HOST$", "");
    pairs.add(pair);
    NamedValueEditorDialog.PairTableModel model =
        new NamedValueEditorDialog.PairTableModel(pairs, "Name", "Value", true);
    assertFalse(model.isCellEditable(0, 0));
    assertTrue(model.isCellEditable(0, 1));
    model.setValueAt("box1", 0, 1);
    assertEquals("", pair.second);
    model.apply();
    assertEquals("box1", pair.second);
    assertEquals("$HOST$", pair.first);
  }
}
