package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;

import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The Swing models of the views: the table model over a PBasedTable (rows,
 * columns, sorting, change events) and the tree model over a PBasedTree
 * (changes shown without collapsing the expanded branches).
 */
public class ModelAdapterTest {

  private static PBasedModel column(String id, String name, long type) {
    PBasedModel column = new PBasedModel(id, "ATTRIBUTE", name);
    column.putProperty("-16005", new Long(type));   // 2: number, 4: string
    return column;
  }

  private static PBasedArray row(String host, int cpu) {
    Array cells = new Array();
    cells.pushBack(host);
    cells.pushBack(new Integer(cpu));
    return new PBasedArray(cells);
  }

  private static PBasedTable table() {
    PBasedTable table = new PBasedTable();
    table.addColumn(column("HOST", "Host Name", 4));
    table.addColumn(column("CPU", "CPU Busy", 2));
    table.addRow(row("beta", 70));
    table.addRow(row("alpha", 5));
    table.addRow(row("gamma", 30));
    return table;
  }

  @Test
  public void showsTheRowsAndColumnsOfTheTable() {
    PBasedTable table = table();
    TableModelAdapter model = new TableModelAdapter(table);

    assertEquals(3, model.getRowCount());
    assertEquals(2, model.getColumnCount());
    assertEquals("CPU Busy", model.getColumnName(1));
    assertEquals("CPU", model.getColumnId(1));
    assertEquals(1, model.getColumnIndexUsingName("CPU Busy"));
    assertEquals(-1, model.getColumnIndexUsingName("Memory"));
    assertEquals(Number.class, model.getColumnClass(1));
    assertEquals("alpha", model.getValueAt(1, 0));
    assertSame(table.getRow(2), model.getRow(2));
    assertNull(model.getUnfilteredTable());
  }

  @Test
  public void sortsByAColumnAndTogglesTheOrder() {
    TableModelAdapter model = new TableModelAdapter(table());

    model.toggleSort(1);
    assertEquals(TableModelAdapter.ASCENDING, model.getSortOrder());
    assertEquals(new Integer(5), model.getValueAt(0, 1));
    assertEquals(new Integer(70), model.getValueAt(2, 1));

    model.toggleSort(1);
    assertEquals(TableModelAdapter.DESCENDING, model.getSortOrder());
    assertEquals("beta", model.getValueAt(0, 0));

    model.toggleSort(0);   // another column starts ascending again
    assertEquals(TableModelAdapter.ASCENDING, model.getSortOrder());
    assertEquals("alpha", model.getValueAt(0, 0));
    assertEquals("gamma", model.getValueAt(2, 0));
  }

  @Test
  public void tellsTheTableOfRowAndColumnChanges() throws Exception {
    final PBasedTable table = table();
    final TableModelAdapter model = new TableModelAdapter(table);
    final List events = new ArrayList();
    model.addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        events.add(e);
      }
    });

    // changes made off the event thread are told on it, once for a burst
    final java.util.concurrent.CountDownLatch burst = new java.util.concurrent.CountDownLatch(1);
    SwingUtilities.invokeLater(new Runnable() { public void run() {
      try { burst.await(); } catch (InterruptedException e) { }
    } });
    table.addRow(row("delta", 1));
    table.addRow(row("epsilon", 2));
    burst.countDown();
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    assertEquals(1, events.size());
    assertEquals(5, model.getRowCount());
    assertFalse(((TableModelEvent) events.get(0)).getFirstRow() == TableModelEvent.HEADER_ROW);

    table.addColumn(column("MEM", "Memory", 2));
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    assertEquals(2, events.size());
    assertTrue(((TableModelEvent) events.get(1)).getFirstRow() == TableModelEvent.HEADER_ROW);
    assertEquals(3, model.getColumnCount());

    // a table no longer shown is no longer listened to
    model.setTable(new PBasedTable(), null);
    events.clear();
    table.addRow(row("zeta", 3));
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    assertTrue(events.isEmpty());
  }

  private static void flushEventQueue() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
  }

  @Test
  public void showsTreeChangesKeepingTheExpandedBranches() throws Exception {
    PBasedTree graph = new PBasedTree();
    PBasedModel root = new PBasedModel("root", "NODE", "Enterprise");
    PBasedModel a = new PBasedModel("a", "NODE", "Linux Systems");
    PBasedModel b = new PBasedModel("b", "NODE", "Windows Systems");
    graph.addEdge(root, a, null);
    graph.addEdge(root, b, null);
    graph.addEdge(a, new PBasedModel("a1", "NODE", "host1"), null);
    graph.addEdge(b, new PBasedModel("b1", "NODE", "host2"), null);

    TreeModelAdapter model = new TreeModelAdapter(graph);
    JTree tree = new JTree(model);
    TreePath pathA = new TreePath(new Object[] {root, a});
    tree.expandPath(pathA);
    assertEquals(4, tree.getRowCount());   // root, a, a1, b

    // children added (off the event thread) to the expanded branch and to a
    // collapsed one show, and the expanded branch stays expanded
    graph.addEdge(a, new PBasedModel("a2", "NODE", "host3"), null);
    graph.addEdge(b, new PBasedModel("b2", "NODE", "host4"), null);
    flushEventQueue();
    assertTrue(tree.isExpanded(pathA));
    assertEquals(5, tree.getRowCount());   // root, a, a1, a2, b
    assertEquals("a2", ((PBasedModel) tree.getPathForRow(3).getLastPathComponent()).getProperty("-1020"));
    assertEquals(2, model.getChildCount(b));

    // a removed node goes, the others stay as they are
    graph.removeNode(b);
    flushEventQueue();
    assertEquals(4, tree.getRowCount());
    assertTrue(tree.isExpanded(pathA));
  }
}
