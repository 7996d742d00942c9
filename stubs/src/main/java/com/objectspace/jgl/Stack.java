/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.Enumeration;

/** A last-in first-out stack kept on the back of a sequence; start() is the oldest element, finish() past the top. */
public class Stack implements Container {
  private static final long serialVersionUID = 1L;
  private Sequence sequence;

  public Stack() {
    this(new Array());
  }

  /** A stack kept in the given sequence itself. */
  public Stack(Sequence sequence) {
    this.sequence = sequence;
  }

  /** A copy of the stack, on a copy of its sequence. */
  public Stack(Stack stack) {
    this((Sequence) stack.sequence.clone());
  }

  public void push(Object object) {
    sequence.pushBack(object);
  }

  public Object pop() {
    return sequence.popBack();
  }

  public Object top() {
    return sequence.back();
  }

  /** Pushes the object; answers null. */
  public Object add(Object object) {
    push(object);
    return null;
  }

  public int size() {
    return sequence.size();
  }

  public boolean isEmpty() {
    return sequence.isEmpty();
  }

  public Enumeration elements() {
    return sequence.elements();
  }

  public ForwardIterator start() {
    return sequence.start();
  }

  public ForwardIterator finish() {
    return sequence.finish();
  }

  public void clear() {
    sequence.clear();
  }

  public Object clone() {
    return new Stack(this);
  }

  public String toString() {
    return "Stack" + sequence;
  }
}
