/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.io.Serializable;

/** A test of one object. */
public interface UnaryPredicate extends Serializable {
  boolean execute(Object object);
}
