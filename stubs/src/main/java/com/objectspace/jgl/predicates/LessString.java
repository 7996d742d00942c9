/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/** True when the first object comes before, by toString(), the second. */
public class LessString implements BinaryPredicate {
  private static final long serialVersionUID = 1L;

  public boolean execute(Object first, Object second) {
    return Compare.strings(first, second) < 0;
  }
}
