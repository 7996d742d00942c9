package candle.kjr.swing;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

public class CTnOFmComponentTest {

  private final List<Integer> told = new ArrayList<Integer>();

  private CTnOFmComponent component(int maximum) {
    CTnOFmComponent component = new CTnOFmComponent("Page", 1);
    component.setMaximumObjectIndex(maximum);
    component.addComponentListener(new CTnOFmComponentListener() {
      public void objectIndexChanged(CTnOFmComponentEvent e) {
        told.add(e.getCurrentObjectIndex());
      }
    });
    return component;
  }

  private static JTextField field(CTnOFmComponent component) {
    return (JTextField) component.getComponent(1);
  }

  private static void enter(CTnOFmComponent component, String text) {
    field(component).setText(text);
    field(component).postActionEvent();
  }

  @Test
  public void typedIndexIsKeptWithinTheBoundsAndTold() {
    CTnOFmComponent component = component(5);
    enter(component, "9");
    enter(component, "0");
    enter(component, " 3 ");
    assertEquals(List.of(5, 1, 3), told);
    assertEquals("3", field(component).getText());
  }

  @Test
  public void unknownTotalLimitsNothingAboveAndBadInputRestoresTheIndex() {
    CTnOFmComponent component = component(-4);
    enter(component, "12");
    enter(component, "x");
    assertEquals(List.of(12), told);
    assertEquals("12", field(component).getText());
  }

  @Test
  public void indexSetByTheProgramIsNotTold() {
    CTnOFmComponent component = component(5);
    component.setCurrentObjectIndex(4);
    assertEquals("4", field(component).getText());
    assertEquals(List.of(), told);
  }
}
