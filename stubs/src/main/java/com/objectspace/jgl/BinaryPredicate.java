/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.io.Serializable;

/** A test of two objects; as an ordering it answers whether the first comes before the second. */
public interface BinaryPredicate extends Serializable {
  boolean execute(Object first, Object second);
}
