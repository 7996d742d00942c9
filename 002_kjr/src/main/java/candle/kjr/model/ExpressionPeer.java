package candle.kjr.model;

import com.objectspace.jgl.Pair;

import javax.swing.JTree;

/** An expression of a link, built term by term: the tree of the terms that may come
 *  next, the terms inserted, and its internal and external text.
 */
public interface ExpressionPeer {

  JTree getNextTermTree();

  void freeNextTermTree();

  void selectTermAt(int position);

  /** Inserts the term; answers its icon and text. */
  Pair insertTerm(Object newTerm);

  void setFromInternalString(String text);

  void setFromExternalString(String expression);

  String toInternalString();

  /** The expression as the user reads it, and the position of the current term. */
  Pair toExternalString();
}
