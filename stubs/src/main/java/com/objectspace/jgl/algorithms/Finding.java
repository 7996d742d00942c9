/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.InputIterator;
import com.objectspace.jgl.UnaryPredicate;

/** Finds elements by a predicate. */
public final class Finding {
  private Finding() {
  }

  /** A new iterator at the first element from first up to last that satisfies the predicate, or at last. */
  public static InputIterator findIf(InputIterator first, InputIterator last, UnaryPredicate predicate) {
    InputIterator position = (InputIterator) first.clone();
    while (!position.atEnd() && !position.equals(last) && !predicate.execute(position.get()))
      position.advance();
    return position;
  }

  /** The same over the whole container. */
  public static InputIterator findIf(Container container, UnaryPredicate predicate) {
    return findIf(container.start(), container.finish(), predicate);
  }
}
