/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Objects;

/** Two objects held together; the entries of the maps here. */
public class Pair implements Cloneable, Serializable {
  private static final long serialVersionUID = 1L;
  public Object first;
  public Object second;

  public Pair() {
  }

  public Pair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

  public boolean equals(Object object) {
    return object instanceof Pair && Objects.equals(first, ((Pair) object).first)
      && Objects.equals(second, ((Pair) object).second);
  }

  public int hashCode() {
    return Objects.hashCode(first) * 31 + Objects.hashCode(second);
  }

  public String toString() {
    return "Pair(" + first + ", " + second + ")";
  }
}
