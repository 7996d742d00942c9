/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Objects;

/**
 * A key of the hashed containers: hashed by the object's hashCode(), matched by the container's predicate (equals()
 * when none), called with the held object first and the looked-up one second.
 */
final class HashKey implements Serializable {
  private static final long serialVersionUID = 1L;
  final Object object;
  private final BinaryPredicate comparator;

  HashKey(Object object, BinaryPredicate comparator) {
    this.object = object;
    this.comparator = comparator;
  }

  public int hashCode() {
    return Objects.hashCode(object);
  }

  /** java.util.HashMap calls this on the looked-up key with the held key as argument. */
  public boolean equals(Object held) {
    Object other = ((HashKey) held).object;
    return comparator == null ? Objects.equals(other, object) : comparator.execute(other, object);
  }
}
