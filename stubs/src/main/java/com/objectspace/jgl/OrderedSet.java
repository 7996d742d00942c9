/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * A set kept sorted by a "comes before" predicate; objects that neither comes before the other are equal. With
 * duplicates allowed, an equal object goes after the ones held.
 */
public class OrderedSet implements Set {
  private static final long serialVersionUID = 1L;
  private final BinaryPredicate comparator;
  private final boolean allowDuplicates;
  private ArrayList list = new ArrayList();

  public OrderedSet() {
    this(Sorted.HASH_ORDER);
  }

  public OrderedSet(BinaryPredicate comparator) {
    this(comparator, false);
  }

  public OrderedSet(BinaryPredicate comparator, boolean allowDuplicates) {
    this.comparator = comparator;
    this.allowDuplicates = allowDuplicates;
  }

  /** Adds the object unless an equal one is held and duplicates are not allowed; answers that one, or null. */
  public Object add(Object object) {
    int index = Sorted.bound(list, object, comparator, false, false);
    if (!allowDuplicates && index < list.size() && !comparator.execute(object, list.get(index)))
      return list.get(index);
    list.add(Sorted.bound(list, object, comparator, true, false), object);
    return null;
  }

  public int size() {
    return list.size();
  }

  public boolean isEmpty() {
    return list.isEmpty();
  }

  public Enumeration elements() {
    return start();
  }

  public ForwardIterator start() {
    return new ArrayIterator(this, list, 0);
  }

  public ForwardIterator finish() {
    return new ArrayIterator(this, list, list.size());
  }

  public void clear() {
    list.clear();
  }

  public Object clone() {
    try {
      OrderedSet copy = (OrderedSet) super.clone();
      copy.list = new ArrayList(list);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

  /** Equal to an ordered set holding equal objects in the same order. */
  public boolean equals(Object object) {
    return object instanceof OrderedSet && list.equals(((OrderedSet) object).list);
  }

  public int hashCode() {
    return list.hashCode();
  }

  public String toString() {
    return "OrderedSet" + list;
  }
}
