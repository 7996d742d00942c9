/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

import java.text.Collator;

/** True when the first object collates after the second. */
public class GreaterCollator implements BinaryPredicate {
  private static final long serialVersionUID = 1L;

  /** Collator is not serializable: a deserialized predicate falls back to the default locale's. */
  private final transient Collator collator;

  public GreaterCollator(Collator collator) {
    this.collator = collator;
  }

  public boolean execute(Object first, Object second) {
    return Compare.collated(collator, first, second) > 0;
  }
}
