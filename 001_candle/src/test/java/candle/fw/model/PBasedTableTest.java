package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Vector;

import org.junit.Test;

/** Rows, columns and cells of a PBasedTable, as Decoder builds them. */
public class PBasedTableTest {

  private static PBasedModel column(String id, String table, String caption, long type) {
    PBasedModel column = new PBasedModel(id, "ATTRIBUTE", caption);
    column.putProperty("-16002", table);
    column.putProperty("-16005", new Long(type));
    return column;
  }

  private static PBasedTable table() {
    PBasedTable table = new PBasedTable(new Array(new Object[] {
        column("NODE", "SYSTEM", "Node", 4L), column("CPU", "SYSTEM", "Busy", 2L)}));
    table.add(new PBasedArray(new Integer(7), "candle.fw.model.PBasedArray", new Array(new Object[] {"beta", new Integer(40)})));
    table.add(new PBasedArray(new Integer(8), "candle.fw.model.PBasedArray", new Array(new Object[] {"alpha", new Integer(90)})));
    table.add(new PBasedArray(new Integer(9), "candle.fw.model.PBasedArray", new Array(new Object[] {"gamma", new Integer(5)})));
    return table;
  }

  @Test
  public void cellsAndColumnsByIdCaptionAndTable() {
    PBasedTable table = table();
    assertEquals(3, table.getRowCount());
    assertEquals(2, table.getColumnCount());
    assertEquals("alpha", table.getCell(1, 0));
    assertEquals(new Integer(1), ((Pair) table.locateColumn("SYSTEM.CPU")).second);
    assertEquals(new Integer(1), ((Pair) table.locateColumn("busy")).second);
    assertNull(table.locateColumn("OTHER.CPU"));
    assertEquals("gamma", table.getRowForID(9).at(0));
    assertEquals(Number.class, table.getType("CPU"));
  }

  @Test
  public void addingAndRemovingColumnsChangesEveryRow() {
    final Vector heard = new Vector();
    PBasedTable table = table();
    table.addPBasedTableListener(new TableListener() {
      public void columnAdded(PBasedEvent e) { heard.add("added " + e.getProperty("-15020")); }
      public void columnRemoved(PBasedEvent e) { heard.add("removed " + e.getProperty("-15020")); }
      public void cellReplaced(PBasedEvent e) { heard.add("cell " + e.getProperty("-15010") + ">" + e.getProperty("-15000")); }
    });
    table.addColumn(column("MEM", "SYSTEM", "Memory", 2L));
    assertEquals("", table.getCell(2, 2));
    table.setCell(2, 2, new Integer(64));
    Object removed = table.removeColumn(0);
    assertEquals("NODE", ((PBased) removed).getProperty("-1020"));
    assertEquals(2, table.getRow(0).size());
    assertEquals(new Integer(64), table.getCell(2, 1));
    assertEquals("[added 2, cell >64, removed 0]", heard.toString());
  }

  @Test
  public void sortByNumericColumn() throws Exception {
    PBasedTable table = table();
    table.sort("CPU", 2);
    assertEquals("alpha", table.getCell(0, 0));
    assertEquals("gamma", table.getCell(2, 0));
    PBasedTable copy = (PBasedTable) table.cloneDeep();
    table.setCell(0, 0, "changed");
    assertEquals("alpha", copy.getCell(0, 0));
    assertSame(PBasedTable.class, copy.getClass());
  }

  /** A table listener that ignores element events. */
  abstract static class TableListener implements PBasedTable.Listener {
    public void elementAdded(PBasedEvent e) {}
    public void elementsAdded(PBasedEvent e) {}
    public void elementRemoved(PBasedEvent e) {}
    public void elementsRemoved(PBasedEvent e) {}
    public void elementReplaced(PBasedEvent e) {}
    public void elementsReplaced(PBasedEvent e) {}
  }
}
