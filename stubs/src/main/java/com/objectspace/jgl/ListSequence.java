/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Objects;

/** The sequences (Array, DList, SList, Deque) kept in a java.util.ArrayList; equality of elements is equals(). */
abstract class ListSequence implements Sequence {
  private static final long serialVersionUID = 1L;
  ArrayList list;

  ListSequence(Collection elements) {
    list = new ArrayList(elements);
  }

  public int size() {
    return list.size();
  }

  public boolean isEmpty() {
    return list.isEmpty();
  }

  public Enumeration elements() {
    return begin();
  }

  public ArrayIterator start() {
    return begin();
  }

  public ArrayIterator finish() {
    return end();
  }

  public ArrayIterator begin() {
    return new ArrayIterator(this, list, 0);
  }

  public ArrayIterator end() {
    return new ArrayIterator(this, list, list.size());
  }

  /** Appends the object; always answers null. */
  public Object add(Object object) {
    list.add(object);
    return null;
  }

  public void clear() {
    list.clear();
  }

  public Object at(int index) {
    return list.get(index);
  }

  public void put(int index, Object object) {
    list.set(index, object);
  }

  public Object front() {
    return list.get(0);
  }

  public Object back() {
    return list.get(list.size() - 1);
  }

  public void pushFront(Object object) {
    list.add(0, object);
  }

  public Object popFront() {
    return list.remove(0);
  }

  public void pushBack(Object object) {
    list.add(object);
  }

  public Object popBack() {
    return list.remove(list.size() - 1);
  }

  public void insert(int index, Object object) {
    list.add(index, object);
  }

  /** Removes every element equal to the object; answers how many went. */
  public int remove(Object object) {
    return remove(0, list.size() - 1, object);
  }

  /** Removes the elements equal to the object from index first to last (inclusive); answers how many went. */
  public int remove(int first, int last, Object object) {
    int size = list.size();
    list.subList(first, Math.min(last + 1, size)).removeIf(element -> Objects.equals(element, object));
    return size - list.size();
  }

  /** Removes the element at the iterator's position (see ArrayIterator); answers it. */
  public Object remove(Enumeration position) {
    return ((ArrayIterator) position).removeHere();
  }

  public boolean contains(Object object) {
    return list.contains(object);
  }

  public int indexOf(Object object) {
    return list.indexOf(object);
  }

  /** A shallow copy: a new list holding the same elements. */
  public Object clone() {
    try {
      ListSequence copy = (ListSequence) super.clone();
      copy.list = new ArrayList(list);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

  /** Equal to a sequence of the same class holding equal elements in the same order. */
  public boolean equals(Object object) {
    return object != null && object.getClass() == getClass() && list.equals(((ListSequence) object).list);
  }

  public int hashCode() {
    return list.hashCode();
  }

  public String toString() {
    return getClass().getSimpleName() + list;
  }
}
