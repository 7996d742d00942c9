/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl.predicates;

import java.text.Collator;

/** The comparisons behind the Less and Greater predicates: negative, zero or positive as first is below second. */
final class Compare {
  private Compare() {
  }

  /** By toString(). */
  static int strings(Object first, Object second) {
    return first.toString().compareTo(second.toString());
  }

  /** By toString() with the collator (the default locale's when null). */
  static int collated(Collator collator, Object first, Object second) {
    return (collator == null ? Collator.getInstance() : collator).compare(first.toString(), second.toString());
  }

  /** As whole numbers when the class is an integral type, else as doubles. */
  static int numbers(Class mode, Object first, Object second) {
    Number one = (Number) first;
    Number other = (Number) second;
    if (mode == Long.class || mode == Integer.class || mode == Short.class || mode == Byte.class)
      return Long.compare(one.longValue(), other.longValue());
    return Double.compare(one.doubleValue(), other.doubleValue());
  }
}
