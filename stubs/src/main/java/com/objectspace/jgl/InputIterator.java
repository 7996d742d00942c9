/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.Enumeration;

/** A position in a container that can read the element there and move forward. */
public interface InputIterator extends Enumeration, Cloneable {
  Object get();
  void advance();
  boolean atEnd();
  Object clone();
}
