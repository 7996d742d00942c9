/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * A map whose Pairs are kept sorted by key with a "comes before" predicate (see Map); keys that neither comes
 * before the other are equal. With duplicates allowed, add() puts a pair after the ones with an equal key.
 */
public class OrderedMap extends Map {
  private static final long serialVersionUID = 1L;
  private final BinaryPredicate comparator;
  private final boolean allowDuplicates;
  private ArrayList list = new ArrayList();

  public OrderedMap() {
    this(Sorted.HASH_ORDER);
  }

  public OrderedMap(BinaryPredicate comparator) {
    this(comparator, false);
  }

  public OrderedMap(BinaryPredicate comparator, boolean allowDuplicates) {
    this.comparator = comparator;
    this.allowDuplicates = allowDuplicates;
  }

  /** The index of the first pair with the key, or -1. */
  private int indexOf(Object key) {
    int index = Sorted.bound(list, key, comparator, false, true);
    return index < list.size() && !comparator.execute(key, ((Pair) list.get(index)).first) ? index : -1;
  }

  private OrderedMapIterator iterator(int index, boolean pairs) {
    return new OrderedMapIterator(this, list, index, pairs);
  }

  public Object get(Object key) {
    int index = indexOf(key);
    return index < 0 ? null : ((Pair) list.get(index)).second;
  }

  public Object put(Object key, Object value) {
    int index = indexOf(key);
    if (index < 0)
      return add(key, value);
    return ((Pair) list.set(index, new Pair(key, value))).second;
  }

  public Object add(Object key, Object value) {
    int index = indexOf(key);
    if (index >= 0 && !allowDuplicates)
      return ((Pair) list.get(index)).second;
    list.add(Sorted.bound(list, key, comparator, true, true), new Pair(key, value));
    return null;
  }

  public Object remove(Object key) {
    return remove(key, Integer.MAX_VALUE);
  }

  /** Removes up to count pairs with the key; answers the first value removed, or null. */
  public Object remove(Object key, int count) {
    int index = indexOf(key);
    if (index < 0)
      return null;
    int end = Math.min(Sorted.bound(list, key, comparator, true, true), index + Math.min(Math.max(count, 0), list.size() - index));
    Object value = ((Pair) list.get(index)).second;
    list.subList(index, end).clear();
    return value;
  }

  /** Removes the pair at the iterator's position (see ArrayIterator); answers its value. */
  public Object remove(Enumeration position) {
    return ((Pair) ((ArrayIterator) position).removeHere()).second;
  }

  /** The position of the first pair with the key, or the end. */
  public OrderedMapIterator find(Object key) {
    int index = indexOf(key);
    return iterator(index < 0 ? list.size() : index, true);
  }

  public Enumeration keys() {
    return keys(list, false, null);
  }

  /** The keys whose value equals the value, in order. */
  public Enumeration keys(Object value) {
    return keys(list, true, value);
  }

  /** The values, in key order. */
  public Enumeration elements() {
    return iterator(0, false);
  }

  public OrderedMapIterator start() {
    return begin();
  }

  public OrderedMapIterator begin() {
    return iterator(0, true);
  }

  public OrderedMapIterator finish() {
    return iterator(list.size(), true);
  }

  public int size() {
    return list.size();
  }

  public boolean isEmpty() {
    return list.isEmpty();
  }

  public void clear() {
    list.clear();
  }

  public Object clone() {
    OrderedMap copy = (OrderedMap) super.clone();
    copy.list = new ArrayList(list);
    return copy;
  }

  public String toString() {
    return "OrderedMap" + list;
  }
}
