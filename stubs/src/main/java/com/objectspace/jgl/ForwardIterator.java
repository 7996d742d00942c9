/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

/** An input iterator that can also replace the element at its position. */
public interface ForwardIterator extends InputIterator {
  void put(Object object);
  Container getContainer();
}
