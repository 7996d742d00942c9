/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Enumeration;

/** A collection of objects; containers are cloned shallowly and are serializable. */
public interface Container extends Cloneable, Serializable {
  int size();
  boolean isEmpty();
  Enumeration elements();
  ForwardIterator start();
  ForwardIterator finish();
  Object add(Object object);
  void clear();
  Object clone();
}
