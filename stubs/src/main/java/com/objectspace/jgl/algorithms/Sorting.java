/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Sequence;

/** Sorts sequences in place by a "comes before" predicate. */
public final class Sorting {
  private Sorting() {
  }

  /** A stable sort; a predicate that is not a strict ordering gives some order rather than an exception. */
  public static void sort(Sequence sequence, BinaryPredicate comparator) {
    Object[] objects = new Object[sequence.size()];
    for (int index = 0; index < objects.length; index++)
      objects[index] = sequence.at(index);
    mergeSort(objects, objects.clone(), 0, objects.length, comparator);
    for (int index = 0; index < objects.length; index++)
      sequence.put(index, objects[index]);
  }

  private static void mergeSort(Object[] objects, Object[] work, int low, int high, BinaryPredicate comparator) {
    if (high - low < 2)
      return;
    int middle = (low + high) >>> 1;
    mergeSort(objects, work, low, middle, comparator);
    mergeSort(objects, work, middle, high, comparator);
    System.arraycopy(objects, low, work, low, high - low);
    for (int left = low, right = middle, index = low; index < high; index++)
      objects[index] = right >= high || left < middle && !comparator.execute(work[right], work[left])
        ? work[left++] : work[right++];
  }
}
