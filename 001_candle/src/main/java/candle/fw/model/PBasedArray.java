package candle.fw.model;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

/**
 * A model object holding its elements in an Array; a row of a PBasedTable
 * is one.
 */
public class PBasedArray extends PBasedSequence {

  private static final long serialVersionUID = 0x40000L;

  public PBasedArray() {
  }

  /** A PBasedArray holding the elements of the array (the array itself is used). */
  public PBasedArray(Array elements) {
    super(elements == null ? new Array() : elements);
  }

  public PBasedArray(Object id, String type) {
    super(id, type);
  }

  public PBasedArray(Object id, String type, Array elements) {
    super(id, type);
    setContainer(elements == null ? new Array() : elements);
  }

  /** Writes the properties and the elements, one a line, to standard output. */
  public void dump() {
    dump(getClass().getName(), true);
  }

  /** Writes the title, the properties and (with elements) the elements, one a line, to standard output. */
  public void dump(String title, boolean elements) {
    System.out.println(title + ": " + getProperties());
    int index = 0;
    for (Enumeration e = elements(); elements && e.hasMoreElements();)
      System.out.println("[" + index++ + "] " + e.nextElement());
  }
}
