package candle.kjr.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.objectspace.jgl.BinaryPredicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

public class OrderedModelTest {

  /** Orders strings by their length only, so that "bb" and "cc" are equal. */
  private static final BinaryPredicate BY_LENGTH = new BinaryPredicate() {
    public boolean execute(Object first, Object second) {
      return ((String) first).length() < ((String) second).length();
    }
  };

  private static List<Object> contents(OrderedModel model) {
    return Collections.list(model.elements());
  }

  @Test
  public void elementsAreKeptInTheComparatorsOrderEqualOnesAsTheyCame() {
    OrderedModel model = new OrderedModel(BY_LENGTH, true);
    for (String s : new String[] { "ccc", "bb", "a", "dd" }) {
      assertTrue(model.add(s));
    }
    assertEquals(List.of("a", "bb", "dd", "ccc"), contents(model));
    assertEquals("dd", model.getElementAt(2));
    assertEquals(4, model.getSet().size());
  }

  @Test
  public void withoutDuplicatesAnEqualElementIsRefused() {
    OrderedModel model = new OrderedModel();
    model.add("b");
    model.add("a");
    assertFalse(model.add("b"));
    assertEquals(List.of("a", "b"), contents(model));
    assertTrue(model.remove("a"));
    assertFalse(model.remove("a"));
    assertEquals(List.of("b"), contents(model));
  }

  @Test
  public void listsLearnOfChangesOnlyWhenToldTheModelChanged() {
    OrderedModel model = new OrderedModel();
    final List<ListDataEvent> events = new ArrayList<ListDataEvent>();
    model.addListDataListener(new ListDataListener() {
      public void intervalAdded(ListDataEvent e) { events.add(e); }
      public void intervalRemoved(ListDataEvent e) { events.add(e); }
      public void contentsChanged(ListDataEvent e) { events.add(e); }
    });
    model.add("x");
    model.add("y");
    model.remove("x");
    model.add("z");
    assertTrue(events.isEmpty());
    model.setChanged();
    assertEquals(1, events.size());
    assertEquals(ListDataEvent.CONTENTS_CHANGED, events.get(0).getType());
    assertEquals(1, events.get(0).getIndex1());
  }
}
