/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/** True when both are the same object. */
public class IdenticalTo implements BinaryPredicate {
  private static final long serialVersionUID = 1L;

  public boolean execute(Object first, Object second) {
    return first == second;
  }
}
