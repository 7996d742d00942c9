package candle.kjr.swing.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.junit.Test;

public class TivoliSplitPaneTest {

  @Test
  public void expandingPutsTheDividerBackWhereItWasBeforeCollapsing() {
    TivoliSplitPane pane = new TivoliSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JPanel(), new JPanel());
    pane.setDividerLocation(120);
    pane.collapseOneTouchPane();
    int collapsed = pane.getDividerLocation();
    pane.collapseOneTouchPane();
    assertEquals(pane.getInsets().left, collapsed);
    pane.expandOneTouchPane();
    assertEquals(120, pane.getDividerLocation());
  }
}
