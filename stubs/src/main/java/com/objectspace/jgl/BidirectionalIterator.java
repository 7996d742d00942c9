/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

/** A forward iterator that can also move back. */
public interface BidirectionalIterator extends ForwardIterator {
  void retreat();
  boolean atBegin();
}
