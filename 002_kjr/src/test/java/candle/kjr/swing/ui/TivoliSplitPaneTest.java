package candle.kjr.swing.ui;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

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

  /** A change of the pane's size (the restore button of the navigator taking room) keeps the first pane collapsed. */
  @Test
  public void collapsedPaneStaysCollapsedWhenThePaneIsResized() {
    TivoliSplitPane pane = new TivoliSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JPanel(), new JPanel());
    pane.setSize(400, 300);
    pane.doLayout();
    pane.setDividerLocation(150);
    pane.doLayout();
    pane.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());   // laid out as shown: a resize shares out the change
    pane.collapseOneTouchPane();
    pane.setSize(300, 300);
    pane.doLayout();
    assertEquals(pane.getInsets().left, pane.getDividerLocation());
    pane.expandOneTouchPane();
    pane.setSize(400, 300);
    pane.doLayout();
    assertEquals(150, pane.getDividerLocation());
  }
}
