/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.util.Collections;

/** A sequence of objects (see ListSequence). */
public class SList extends ListSequence {
  private static final long serialVersionUID = 1L;

  public SList() {
    super(Collections.EMPTY_LIST);
  }
}
