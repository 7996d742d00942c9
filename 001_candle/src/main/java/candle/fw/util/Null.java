package candle.fw.util;

import java.io.Serializable;

/**
 * Stands for a null value where an object is needed (for example the
 * CORBA null type in a server answer). All Null objects are equal.
 */
public final class Null implements Serializable {

  private static final long serialVersionUID = 0x40000L;

  public boolean equals(Object obj) {
    return obj instanceof Null;
  }

  public int hashCode() {
    return 0;
  }

  public String toString() {
    return "";
  }
}
