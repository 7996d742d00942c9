package candle.fw.model;

import candle.fw.FW_Globals;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The plain set of properties: PropertyElements kept by name, in the order
 * they were first put. It is the store that the other PBased kinds use.
 */
public class PropertySet implements MutablePBased, Model, Serializable, Cloneable {

  public static final String copyright = FW_Globals.IBMCopyright;
  private static final long serialVersionUID = 0x40000L;

  private LinkedHashMap elements;

  public PropertySet() {
    this(16);
  }

  public PropertySet(int capacity) {
    this(capacity, 0.75f);
  }

  public PropertySet(int capacity, float loadFactor) {
    elements = new LinkedHashMap(Math.max(capacity, 1), loadFactor);
  }

  /** Makes a set holding the properties of the source (the values are shared). */
  public PropertySet(PBased source) {
    this(source == null ? 16 : source.propertyCount());
    if (source != null) addProperties(source);
  }

  public Object getProperty(String name) {
    PropertyElement element = (PropertyElement) elements.get(name);
    return element == null ? null : element.getValue();
  }

  public Object getProperty(String name, boolean evaluate) {
    return getProperty(name);
  }

  public Object getProperty(String name, Object defaultValue) {
    Object value = getProperty(name);
    return value == null ? defaultValue : value;
  }

  public Object getProperty(String name, Object defaultValue, boolean evaluate) {
    return getProperty(name, defaultValue);
  }

  /** Same as getProperty(name). */
  public Object getValue(String name) {
    return getProperty(name);
  }

  public PropertyElement getPropertyElement(String name) {
    return (PropertyElement) elements.get(name);
  }

  public Object putProperty(String name, Object value) {
    if (name == null) throw new NullPointerException();
    if (value == null) return removeProperty(name);
    PropertyElement element = (PropertyElement) elements.get(name);
    if (element == null) {
      elements.put(name, new PropertyElement(name, value));
      return null;
    }
    Object old = element.getValue();
    element.setValue(value);
    return old;
  }

  public Object putPropertyElement(PropertyElement element) {
    PropertyElement old = (PropertyElement) elements.put(element.getName(), element);
    return old == null ? null : old.getValue();
  }

  public Object removeProperty(String name) {
    PropertyElement old = (PropertyElement) elements.remove(name);
    return old == null ? null : old.getValue();
  }

  public void setProperties(PBased source) {
    elements.clear();
    addProperties(source);
  }

  public void addProperties(PBased source) {
    if (source == null || source == this) return;
    for (Enumeration e = source.propertyElements(); e.hasMoreElements();) {
      PropertyElement element = (PropertyElement) e.nextElement();
      putPropertyElement((PropertyElement) element.clone());
    }
  }

  public int propertyCount() {
    return elements.size();
  }

  public int size() {
    return elements.size();
  }

  public boolean isEmpty() {
    return elements.isEmpty();
  }

  public boolean containsProperty(String name) {
    return elements.containsKey(name);
  }

  public Enumeration propertyNames() {
    return new Vector(elements.keySet()).elements();
  }

  public Enumeration propertyElements() {
    return new Vector(elements.values()).elements();
  }

  public PBased getProperties() {
    return this;
  }

  /** A set has nothing to inherit from: all its properties override. */
  public PBased getOverridingProperties() {
    return this;
  }

  public Object clone() {
    return copyOf(false);
  }

  public Object cloneShallow() throws CloneNotSupportedException {
    return copyOf(false);
  }

  public Object cloneDeep() throws CloneNotSupportedException {
    return copyOf(true);
  }

  /** Copies the elements; deep copies the values too (see ObjectCloneHelper). */
  PropertySet copyOf(boolean deep) {
    PropertySet copy = new PropertySet(propertyCount());
    copy.copyFrom(this, deep);
    return copy;
  }

  /** Puts copies of the source's elements into this set. */
  void copyFrom(PBased source, boolean deep) {
    for (Enumeration e = source.propertyElements(); e.hasMoreElements();) {
      PropertyElement element = (PropertyElement) ((PropertyElement) e.nextElement()).clone();
      if (deep) element.setValue(ObjectCloneHelper.cloneDeepOrSame(element.getValue()));
      putPropertyElement(element);
    }
  }

  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof PropertySet)) return false;
    return elements.equals(((PropertySet) obj).elements);
  }

  public int hashCode() {
    return elements.keySet().hashCode();
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer("{");
    for (Iterator i = elements.values().iterator(); i.hasNext();) {
      buffer.append(i.next());
      if (i.hasNext()) buffer.append(", ");
    }
    return buffer.append("}").toString();
  }
}
