/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/** A map hashed by the keys' hashCode() and matched by a predicate (see Map, HashKey); iteration is over a snapshot. */
public class HashMap extends Map {
  private static final long serialVersionUID = 1L;
  private final BinaryPredicate comparator;
  private LinkedHashMap map;

  public HashMap() {
    this(null, false, 16, 0.75f);
  }

  /** Every caller asks for no duplicates, which is all this map keeps. */
  public HashMap(BinaryPredicate comparator, boolean allowDuplicates, int capacity, float loadRatio) {
    this.comparator = comparator;
    map = new LinkedHashMap(capacity, loadRatio);
  }

  private HashKey key(Object key) {
    return new HashKey(key, comparator);
  }

  private static Object value(Object pair) {
    return pair == null ? null : ((Pair) pair).second;
  }

  public Object get(Object key) {
    return value(map.get(key(key)));
  }

  public Object put(Object key, Object value) {
    return value(map.put(key(key), new Pair(key, value)));
  }

  public Object add(Object key, Object value) {
    return value(map.putIfAbsent(key(key), new Pair(key, value)));
  }

  public Object remove(Object key) {
    return value(map.remove(key(key)));
  }

  private OrderedMapIterator iterator(boolean pairs) {
    return new OrderedMapIterator(this, new ArrayList(map.values()), 0, pairs);
  }

  public Enumeration keys() {
    return keys(map.values(), false, null);
  }

  public Enumeration elements() {
    return iterator(false);
  }

  public ForwardIterator start() {
    return begin();
  }

  /** The Pairs, over a snapshot. */
  public OrderedMapIterator begin() {
    return iterator(true);
  }

  public ForwardIterator finish() {
    return new OrderedMapIterator(this, Collections.EMPTY_LIST, 0, true);
  }

  public int size() {
    return map.size();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  public void clear() {
    map.clear();
  }

  public Object clone() {
    HashMap copy = (HashMap) super.clone();
    copy.map = new LinkedHashMap(map);
    return copy;
  }

  public String toString() {
    return "HashMap" + map.values();
  }
}
