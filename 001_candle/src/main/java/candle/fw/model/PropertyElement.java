package candle.fw.model;

import java.io.Serializable;
import java.util.BitSet;

/**
 * One property: a name, a value and a set of attribute bits (for example
 * whether the property is persisted).
 */
public class PropertyElement implements Serializable, Cloneable {

  private static final long serialVersionUID = 0x40000L;

  private String name;
  private Object value;
  private BitSet attributes;

  public PropertyElement(String name, Object value) {
    this(name, value, null);
  }

  public PropertyElement(String name, Object value, BitSet attributes) {
    if (name == null) throw new NullPointerException();
    this.name = name;
    this.value = value;
    this.attributes = attributes == null ? new BitSet() : (BitSet) attributes.clone();
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public boolean hasAttribute(int bit) {
    return attributes.get(bit);
  }

  public void setAttribute(int bit) {
    attributes.set(bit);
  }

  public void removeAttribute(int bit) {
    attributes.clear(bit);
  }

  public BitSet getAttributes() {
    return (BitSet) attributes.clone();
  }

  public Object clone() {
    return new PropertyElement(name, value, attributes);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof PropertyElement)) return false;
    PropertyElement other = (PropertyElement) obj;
    return name.equals(other.name) &&
           (value == null ? other.value == null : value.equals(other.value));
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name + "=" + value;
  }
}
