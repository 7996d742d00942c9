/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/** Binary search in the lists of OrderedSet (objects) and OrderedMap (Pairs, by key) kept sorted by a predicate. */
final class Sorted {
  private Sorted() {
  }

  /** The ordering of a set or map made without a predicate: by hashCode(). */
  static final BinaryPredicate HASH_ORDER = new ByHash();

  private static final class ByHash implements BinaryPredicate {
    private static final long serialVersionUID = 1L;

    public boolean execute(Object first, Object second) {
      return Objects.hashCode(first) < Objects.hashCode(second);
    }
  }

  /**
   * Answers the first index whose key does not come before the key (upper false), or the first whose key comes
   * after it (upper true); the keys equal to the key lie between the two.
   */
  static int bound(List list, Object key, BinaryPredicate less, boolean upper, boolean pairs) {
    int low = 0;
    int high = list.size();
    while (low < high) {
      int middle = (low + high) >>> 1;
      Object other = pairs ? ((Pair) list.get(middle)).first : list.get(middle);
      if (upper ? !less.execute(key, other) : less.execute(other, key))
        low = middle + 1;
      else
        high = middle;
    }
    return low;
  }
}
