/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/** True when the first object is a greater Number than the second. */
public class GreaterNumber implements BinaryPredicate {
  private static final long serialVersionUID = 1L;

  private final Class mode;

  /** Compares as doubles. */
  public GreaterNumber() {
    this(Double.class);
  }

  /** Compares in the precision of the number class (Long: as whole numbers). */
  public GreaterNumber(Class mode) {
    this.mode = mode;
  }

  public boolean execute(Object first, Object second) {
    return Compare.numbers(mode, first, second) > 0;
  }
}
