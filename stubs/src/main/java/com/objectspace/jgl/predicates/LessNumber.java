/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/** True when the first object is a smaller Number than the second. */
public class LessNumber implements BinaryPredicate {
  private static final long serialVersionUID = 1L;

  private final Class mode;

  /** Compares as doubles. */
  public LessNumber() {
    this(Double.class);
  }

  /** Compares in the precision of the number class (Long: as whole numbers). */
  public LessNumber(Class mode) {
    this.mode = mode;
  }

  public boolean execute(Object first, Object second) {
    return Compare.numbers(mode, first, second) < 0;
  }
}
