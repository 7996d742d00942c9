package candle.kjr.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JLabel;

import org.junit.Test;

public class StatusBarTest {

  @Test
  public void slotsFollowTheMessageFieldInTheirPositionsOrder() {
    StatusBar bar = new StatusBar();
    JLabel a = new JLabel("a");
    JLabel b = new JLabel("b");
    Object slotA = bar.addComponent(a, 0);
    Object slotB = bar.addComponent(b, 0);
    assertEquals(bar.getMessageField(), bar.getComponent(0));
    assertEquals(slotB, bar.getComponent(1));
    assertEquals(slotA, bar.getComponent(2));
    bar.setSlotSize(slotA, new Dimension(40, 10), 1);
    assertEquals(1.0, ((java.awt.GridBagLayout) bar.getLayout()).getConstraints((Container) slotA).weightx, 0);
    bar.removeComponent(b, 0);
    assertNull(b.getParent());
    bar.removeComponent(slotB);
    assertEquals(2, bar.getComponentCount());
  }
}
