package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PBasedPanelDataPoolTest
{
  @Test
  public void tracksTheUsersChangesAgainstTheLoadedValues()
  {
    PBasedPanelDataPool pool = new PBasedPanelDataPool("GROUP1", "OBJECT_GROUP");
    pool.setInitialValue("-1022", "Group one");
    pool.putProperty("IS_NEW", Boolean.FALSE);
    final Vector changed = new Vector();
    pool.addPBasedListener(new PBasedModel.Listener() {
      public void propertyAdded(PBasedEvent e) { changed.add(e.getProperty("-15030")); }
      public void propertyChanged(PBasedEvent e) { changed.add(e.getProperty("-15030")); }
      public void propertyRemoved(PBasedEvent e) { }
    });
    assertFalse(pool.isDirty());

    pool.setCurrentValue("-1022", "Group 1");
    assertTrue(pool.isModified("-1022") && pool.isDirty());
    assertEquals("Group one", pool.getInitialValue("-1022"));
    assertEquals("Group 1", pool.getCurrentValue("-1022"));
    assertEquals("[-1022]", changed.toString());

    pool.setCurrentValuesFromInitial();
    assertEquals("Group one", pool.getCurrentValue("-1022"));
    pool.setCurrentValue("-1022", "Group 1");
    pool.setInitialValuesFromCurrent();
    assertFalse(pool.isDirty());
    assertEquals("Group 1", pool.getInitialValue("-1022"));
    assertEquals("GROUP1", pool.getProperty("-1020"));
  }
}
