package candle.fw.model;

import java.util.Enumeration;
import java.util.EventObject;

/**
 * The event a PBased object sends to its listeners. Its properties say what
 * changed: "-15030" the property name, "-15040" the new property value,
 * "-15050" the old property value; for elements, columns and cells of
 * sequences and tables "-15000" the new element, "-15010" the old one and
 * "-15020" the position.
 */
public class PBasedEvent extends EventObject implements PBased {

  private static final long serialVersionUID = 0x40000L;

  private final PropertySet properties;

  public PBasedEvent(Object source, PropertySet properties) {
    super(source);
    this.properties = properties == null ? new PropertySet(1) : properties;
  }

  public Object getProperty(String name) {
    return properties.getProperty(name);
  }

  public Object getProperty(String name, boolean evaluate) {
    return properties.getProperty(name);
  }

  public Object getProperty(String name, Object defaultValue) {
    return properties.getProperty(name, defaultValue);
  }

  public Object getProperty(String name, Object defaultValue, boolean evaluate) {
    return properties.getProperty(name, defaultValue);
  }

  public PropertyElement getPropertyElement(String name) {
    return properties.getPropertyElement(name);
  }

  public int propertyCount() {
    return properties.propertyCount();
  }

  public boolean containsProperty(String name) {
    return properties.containsProperty(name);
  }

  public Enumeration propertyNames() {
    return properties.propertyNames();
  }

  public Enumeration propertyElements() {
    return properties.propertyElements();
  }

  public PBased getProperties() {
    return properties;
  }

  public PBased getOverridingProperties() {
    return properties;
  }

  public String toString() {
    return getClass().getName() + "[source=" + getSource() + ", " + properties + "]";
  }
}
