/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * A position in a list held by one of the containers here (Array and the other sequences; a snapshot for the
 * hashed containers). Removing the element at an iterator through its container leaves the iterator just before
 * the next element, so advance() reaches that one.
 */
public class ArrayIterator implements BidirectionalIterator {
  final Container owner;
  final List list;
  int index;

  ArrayIterator(Container owner, List list, int index) {
    this.owner = owner;
    this.list = list;
    this.index = index;
  }

  public Object get() {
    if (atEnd()) throw new NoSuchElementException();
    return list.get(index);
  }

  public void put(Object object) {
    list.set(index, object);
  }

  public void advance() {
    index++;
  }

  public void retreat() {
    index--;
  }

  public boolean atEnd() {
    return index >= list.size();
  }

  public boolean atBegin() {
    return index <= 0;
  }

  public boolean hasMoreElements() {
    return !atEnd();
  }

  public Object nextElement() {
    Object object = get();
    index++;
    return object;
  }

  public Container getContainer() {
    return owner;
  }

  public Object clone() {
    return new ArrayIterator(owner, list, index);
  }

  /** Iterators are equal when they stand at the same place of the same list. */
  public boolean equals(Object object) {
    return object instanceof ArrayIterator && ((ArrayIterator) object).list == list
      && ((ArrayIterator) object).index == index;
  }

  public int hashCode() {
    return index;
  }

  /** Removes the element at this position from the list and steps back before the next one. */
  Object removeHere() {
    Object object = list.remove(index);
    index--;
    return object;
  }
}
