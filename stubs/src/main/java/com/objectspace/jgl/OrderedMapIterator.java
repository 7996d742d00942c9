/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.List;

/**
 * A position in the Pairs of a map: get() answers the Pair (from start(), begin(), find()) or the value (from
 * elements()); put() replaces the value.
 */
public class OrderedMapIterator extends ArrayIterator {
  private final boolean pairs;

  OrderedMapIterator(Container owner, List list, int index, boolean pairs) {
    super(owner, list, index);
    this.pairs = pairs;
  }

  private Pair pair() {
    return (Pair) super.get();
  }

  public Object key() {
    return pair().first;
  }

  public Object value() {
    return pair().second;
  }

  public Object get() {
    return pairs ? pair() : value();
  }

  public void put(Object object) {
    list.set(index, new Pair(key(), pairs ? ((Pair) object).second : object));
  }

  public Object clone() {
    return new OrderedMapIterator(owner, list, index, pairs);
  }
}
