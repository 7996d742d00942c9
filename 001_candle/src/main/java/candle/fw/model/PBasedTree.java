package candle.fw.model;

import candle.fw.util.Tree;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A PBasedGraph used as a tree: each node has one parent (the first one
 * counts when there are more), and the first root node is the root.
 */
public class PBasedTree extends PBasedGraph implements Tree {

  private static final long serialVersionUID = 0x40000L;

  public PBasedTree() {
  }

  public PBasedTree(Object id, String type) {
    super(id, type);
  }

  public PBasedTree(Object id, String type, String name) {
    super(id, type, name);
  }

  /** A tree of the type whose only node says the text (for when there is no model to show). */
  public static PBasedTree createDummyTree(String text, String type) {
    PBasedTree tree = new PBasedTree(text, type, text);
    tree.addNode(new PBasedModel(text, "DUMMY_NODE", text));
    return tree;
  }

  public Object getRootNode() {
    Enumeration roots = rootNodes();
    return roots.hasMoreElements() ? roots.nextElement() : null;
  }

  public Object getParentNode(Object node) {
    if (!containsNode(node)) return null;
    Enumeration parents = parentNodes(node);
    return parents.hasMoreElements() ? parents.nextElement() : null;
  }

  /** The nodes from the root down to the node, or null when the node is not in the tree. */
  public Object[] getPathForNode(Object node) {
    if (!containsNode(node)) return null;
    Vector path = new Vector();
    for (Object current = node; current != null && !path.contains(current); current = getParentNode(current))
      path.insertElementAt(current, 0);
    return path.toArray();
  }

  /** The value of the property at the node or, when it has none, at its nearest ancestor that has one. */
  public Object getPathPropertyForModel(Object node, String name) {
    Object[] path = getPathForNode(node);
    for (int i = path == null ? -1 : path.length - 1; i >= 0; i--) {
      if (path[i] instanceof PBased) {
        Object value = ((PBased) path[i]).getProperty(name);
        if (value != null) return value;
      }
    }
    return null;
  }

  /**
   * Follows the patterns down from the roots: the first node matching the
   * first pattern, then its first child matching the second, and so on.
   * A pattern is a PBased (all its properties must match) or an id ("-1020").
   * Returns the nodes matched, or null when the first pattern matches no root.
   */
  public Object[] getPathForPropertyPath(PBasedSequence patterns) {
    Vector path = new Vector();
    Enumeration candidates = rootNodes();
    for (Enumeration e = patterns.elements(); e.hasMoreElements();) {
      Object pattern = e.nextElement();
      Object match = null;
      while (match == null && candidates.hasMoreElements()) {
        Object node = candidates.nextElement();
        if (pattern instanceof PBased ? new PBasedMatchPredicate((PBased) pattern).execute(node)
            : node instanceof PBased && PBasedMatchPredicate.matches(pattern, ((PBased) node).getProperty("-1020")))
          match = node;
      }
      if (match == null) break;
      path.addElement(match);
      candidates = childNodes(match);
    }
    return path.isEmpty() ? null : path.toArray();
  }
}
