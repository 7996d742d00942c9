package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.objectspace.jgl.predicates.LessString;

import java.util.Enumeration;

import org.junit.Test;

/** Nodes, sorted children and paths of graphs and trees. */
public class PBasedGraphTest {

  private static String names(Enumeration nodes) {
    StringBuffer buffer = new StringBuffer();
    while (nodes.hasMoreElements()) buffer.append(((PBased) nodes.nextElement()).getProperty("-1022")).append(' ');
    return buffer.toString().trim();
  }

  @Test
  public void childrenKeepTheOrderOfThePredicate() {
    PBasedTree tree = new PBasedTree();
    PBasedModel root = new PBasedModel("R", "ROOT", "root");
    tree.addEdge(root, new PBasedModel("C", "AGENT", "charlie"), null, new LessString(), PBasedGraph.TO_NODE, "-1022");
    tree.addEdge(root, new PBasedModel("A", "AGENT", "alpha"), null, new LessString(), PBasedGraph.TO_NODE, "-1022");
    tree.addEdge(root, new PBasedModel("B", "AGENT", "bravo"), null, new LessString(), PBasedGraph.TO_NODE, "-1022");
    tree.addEdge(root, new PBasedModel("Z", "AGENT", "appended"), null);
    assertEquals("alpha bravo charlie appended", names(tree.childNodes(root)));
    assertEquals(root, tree.getRootNode());
    assertEquals(4, tree.childNodeCount(root));
  }

  @Test
  public void pathsAndInheritedProperties() {
    PBasedTree tree = new PBasedTree();
    PBasedModel root = new PBasedModel("R", "ROOT", "root");
    PBasedModel node = new PBasedModel("N", "NODE", "node");
    PBasedModel leaf = new PBasedModel("L", "AGENT", "leaf");
    root.putProperty("-1032", "%STATIC");
    node.putProperty("NODE", "Primary:N");
    tree.addEdge(root, node, null);
    tree.addEdge(node, leaf, null);

    assertEquals("root node leaf", names(new NodeEnumeration(tree.getPathForNode(leaf))));
    assertEquals("Primary:N", tree.getPathPropertyForModel(leaf, "NODE"));
    assertEquals("%STATIC", tree.getPathPropertyForModel(leaf, "-1032"));
    PropertySet pattern = new PropertySet();
    pattern.putProperty("-1021", "AGENT");
    assertEquals(leaf, tree.findFirstLeafNode(pattern));
    assertEquals(2, tree.parentNodeCount(leaf, true));
  }

  @Test
  public void removingANodeRemovesDescendantsLeftWithoutParent() {
    PBasedGraph graph = new PBasedGraph();
    PBasedModel a = new PBasedModel("A", "N"), b = new PBasedModel("B", "N"), c = new PBasedModel("C", "N"),
        shared = new PBasedModel("S", "N");
    graph.addEdge(a, b, null);
    graph.addEdge(b, c, null);
    graph.addEdge(b, shared, null);
    graph.addEdge(a, shared, null);
    graph.removeNode(b);
    assertFalse(graph.containsNode(c));
    assertTrue(graph.containsNode(shared));
    assertEquals(2, graph.nodeCount());
    assertNull(graph.getEdges(a, b));
  }

  /** An Enumeration over an array of nodes. */
  static class NodeEnumeration implements Enumeration {
    private final Object[] nodes;
    private int index;
    NodeEnumeration(Object[] nodes) { this.nodes = nodes; }
    public boolean hasMoreElements() { return index < nodes.length; }
    public Object nextElement() { return nodes[index++]; }
  }
}
