/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Objects;

/**
 * A container of key/value Pairs, also a java.util.Dictionary. put(key, value) replaces the value of the first
 * pair with the key and answers the old value (null if none); add(key, value) leaves a held key alone and answers
 * its value, unless duplicates are allowed; remove(key) removes all pairs with the key and answers the first value.
 */
public abstract class Map extends Dictionary implements Container {
  private static final long serialVersionUID = 1L;

  public abstract Object add(Object key, Object value);

  /** Adds a Pair. */
  public Object add(Object pair) {
    return add(((Pair) pair).first, ((Pair) pair).second);
  }

  /** The keys of the Pairs, all or those whose value equals the value, over a snapshot. */
  Enumeration keys(Collection pairs, boolean match, Object value) {
    ArrayList keys = new ArrayList();
    for (Object pair : pairs)
      if (!match || Objects.equals(((Pair) pair).second, value))
        keys.add(((Pair) pair).first);
    return new ArrayIterator(this, keys, 0);
  }

  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }
}
