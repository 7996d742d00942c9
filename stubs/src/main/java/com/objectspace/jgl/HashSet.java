/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/** A set hashed by hashCode() and matched by a predicate (see HashKey); iteration is over a snapshot. */
public class HashSet implements Set {
  private static final long serialVersionUID = 1L;
  private final BinaryPredicate comparator;
  private LinkedHashMap map;

  public HashSet() {
    this(null, false, 16, 0.75f);
  }

  /** Every caller asks for no duplicates, which is all this set keeps. */
  public HashSet(BinaryPredicate comparator, boolean allowDuplicates, int capacity, float loadRatio) {
    this.comparator = comparator;
    map = new LinkedHashMap(capacity, loadRatio);
  }

  private HashKey key(Object object) {
    return new HashKey(object, comparator);
  }

  /** Adds the object unless a matching one is held; answers that one, or null. */
  public Object add(Object object) {
    return map.putIfAbsent(key(object), object);
  }

  /** Adds the object in place of a matching one; answers that one, or null. */
  public Object put(Object object) {
    HashKey key = key(object);
    Object old = map.remove(key);
    map.put(key, object);
    return old;
  }

  /** The matching object held, or null. */
  public Object get(Object object) {
    return map.get(key(object));
  }

  /** Removes the matching object; answers how many went (0 or 1). */
  public int remove(Object object) {
    return map.remove(key(object)) == null ? 0 : 1;
  }

  /** Removes the matching object unless count is 0; answers how many went. */
  public int remove(Object object, int count) {
    return count > 0 ? remove(object) : 0;
  }

  /** A new set, with this set's predicate, of the objects of this set that the other does not hold. */
  public HashSet difference(HashSet other) {
    HashSet result = new HashSet(comparator, false, map.size() + 1, 0.75f);
    for (Object object : map.values())
      if (other.get(object) == null)
        result.add(object);
    return result;
  }

  public int size() {
    return map.size();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  public Enumeration elements() {
    return start();
  }

  public ForwardIterator start() {
    return new ArrayIterator(this, new ArrayList(map.values()), 0);
  }

  public ForwardIterator finish() {
    return new ArrayIterator(this, Collections.EMPTY_LIST, 0);
  }

  public void clear() {
    map.clear();
  }

  public Object clone() {
    try {
      HashSet copy = (HashSet) super.clone();
      copy.map = new LinkedHashMap(map);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

  public String toString() {
    return "HashSet" + map.values();
  }
}
