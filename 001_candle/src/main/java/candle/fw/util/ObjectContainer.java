package candle.fw.util;

/**
 * An object holding named objects (the contexts and views of a workspace) and
 * values that expressions may refer to.
 */
public interface ObjectContainer
{
  /** The tree of the objects held. */
  Tree getObjects();

  /** Adds the objects held to the tree, below treeloc. */
  void getObjects(Tree tree, Object treeloc);

  /** The object of the id given, null if none. */
  Object getObject(Object id);

  /** The value of the key, null if none. */
  Object getValue(String key);
}
