package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.UnaryPredicate;

import java.util.Vector;

import org.junit.Test;

/** Property access, change events and copying of the PBased kinds. */
public class PBasedTest {

  @Test
  public void propertiesByNumberedKeys() {
    PBasedModel model = new PBasedModel("NODE_1", "AGENT", "Node one");
    assertEquals("NODE_1", model.getProperty("-1020"));
    assertEquals("AGENT", model.getType());
    assertEquals("Node one", model.getProperty("-1022"));
    assertEquals("none", model.getProperty("-1023", "none"));
    model.putProperty("-1023", "described");
    model.putProperty("-1023", null);
    assertFalse(model.containsProperty("-1023"));
    assertEquals(3, model.propertyCount());
    assertEquals(new PBasedModel("NODE_1", "AGENT"), model);
  }

  @Test
  public void listenersHearChangesThatTheirPredicateAccepts() {
    final Vector heard = new Vector();
    PBasedModel model = new PBasedModel();
    model.addPBasedListener(new PBasedModel.Listener() {
      public void propertyAdded(PBasedEvent e) { heard.add("added " + e.getProperty("-15030") + "=" + e.getProperty("-15040")); }
      public void propertyChanged(PBasedEvent e) { heard.add("changed " + e.getProperty("-15050") + ">" + e.getProperty("-15040")); }
      public void propertyRemoved(PBasedEvent e) { heard.add("removed " + e.getProperty("-15050")); }
    }, new UnaryPredicate() {
      public boolean execute(Object event) {
        return "-902".equals(((PBasedEvent) event).getProperty("-15030"));
      }
    });
    model.putProperty("-902", new Integer(1));
    model.putProperty("-916", Boolean.TRUE);
    model.putProperty("-902", new Integer(0));
    model.removeProperty("-902");
    assertEquals("[added -902=1, changed 1>0, removed 0]", heard.toString());
  }

  @Test
  public void deepCopiesAreIndependentShallowCopiesShare() throws Exception {
    PropertySet inner = new PropertySet();
    inner.putProperty("-1020", "inner");
    ObjectGroup group = new ObjectGroup("G1", "MANAGED_SYSTEM", "Group");
    group.putProperty("-1029", inner);
    group.putProperty("-2012", new Array(new Object[] {new PBasedModel("M1", "AGENT")}));

    ObjectGroup deep = (ObjectGroup) group.cloneDeep();
    ObjectGroup shallow = (ObjectGroup) group.cloneShallow();
    inner.putProperty("-1020", "changed");
    ((PBasedModel) ((Array) group.getProperty("-2012")).at(0)).putProperty("-1022", "renamed");

    assertEquals("inner", ((PBased) deep.getProperty("-1029")).getProperty("-1020"));
    assertNull(((PBased) ((Array) deep.getProperty("-2012")).at(0)).getProperty("-1022"));
    assertSame(inner, shallow.getProperty("-1029"));
    assertEquals("G1", deep.getId());
  }

  @Test
  public void cloneHelperKeepsImmutablesAndFailsOnUncopyable() {
    assertSame("text", ObjectCloneHelper.cloneDeep("text"));
    Object uncopyable = new Object();
    assertNull(ObjectCloneHelper.cloneDeep(uncopyable));
    assertSame(uncopyable, ObjectCloneHelper.cloneDeepOrSame(uncopyable));
    Array array = new Array(new Object[] {new PropertySet()});
    Array copy = (Array) ObjectCloneHelper.cloneDeep(array);
    assertEquals(1, copy.size());
    assertNotSame(array.at(0), copy.at(0));
    assertTrue(copy.at(0) instanceof PropertySet);
  }

  @Test
  public void sequencesFindByPatternAndInsertInPlace() {
    PBasedList list = new PBasedList("L", "LIST");
    list.add(new PBasedModel("A", "AGENT"));
    list.add(new PBasedModel("B", "agent"));
    PropertySet pattern = new PropertySet();
    pattern.putProperty("-1021", "AGENT");
    assertEquals(2, countOf(list.find(pattern)));
    pattern.putProperty("-1020", "b");
    assertEquals("B", list.findFirst(pattern).getProperty("-1020"));

    list.insert(1, "middle");
    assertEquals("middle", list.at(1));
    assertEquals(1, list.remove("middle"));
    assertEquals(2, list.size());
  }

  private static int countOf(java.util.Enumeration e) {
    int count = 0;
    for (; e.hasMoreElements(); e.nextElement()) count++;
    return count;
  }
}
