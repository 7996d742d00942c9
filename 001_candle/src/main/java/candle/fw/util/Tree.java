package candle.fw.util;

/**
 * A tree of objects.
 */
public interface Tree
{
  /** The parent of the node, null for the root or a node not in the tree. */
  Object getParentNode(Object node);
}
