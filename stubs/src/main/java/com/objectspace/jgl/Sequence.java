/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.Enumeration;

/** A container whose elements are kept in a linear order and reached by index. */
public interface Sequence extends Container {
  Object at(int index);
  void put(int index, Object object);
  Object front();
  Object back();
  void pushFront(Object object);
  Object popFront();
  void pushBack(Object object);
  Object popBack();
  int remove(Object object);
  int remove(int first, int last, Object object);
  Object remove(Enumeration position);
  boolean contains(Object object);
  int indexOf(Object object);
}
