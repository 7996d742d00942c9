/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** A sequence of objects reached by index (see ListSequence). */
public class Array extends ListSequence {
  private static final long serialVersionUID = 1L;

  public Array() {
    super(Collections.EMPTY_LIST);
  }

  /** An array of size null elements, ready for put(index, object). */
  public Array(int size) {
    this(size, null);
  }

  /** An array of size elements, each the given object. */
  public Array(int size, Object object) {
    super(Collections.nCopies(size, object));
  }

  /** An array holding the elements of the Java array. */
  public Array(Object[] objects) {
    super(Arrays.asList(objects));
  }

  /** A shallow copy of the array. */
  public Array(Array array) {
    super(array.list);
  }

  /** Removes the element at the index; answers it. */
  public Object remove(int index) {
    return list.remove(index);
  }

  public void ensureCapacity(int capacity) {
    list.ensureCapacity(capacity);
  }

  /** Makes this array a shallow copy of the other. */
  public void copy(Array array) {
    if (array != this)
      list = new ArrayList(array.list);
  }

  /** Copies the first elements into the Java array, as many as fit. */
  public void copyTo(Object[] objects) {
    for (int index = 0; index < objects.length && index < list.size(); index++)
      objects[index] = list.get(index);
  }
}
