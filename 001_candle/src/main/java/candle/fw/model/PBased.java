package candle.fw.model;

import candle.fw.FW_Globals;

import java.util.Enumeration;

/**
 * An object made of named properties. The names are mostly numbered keys
 * such as "-1020" (id), "-1021" (type) and "-1022" (name).
 */
public interface PBased {

  static final String IBMCopyright = FW_Globals.IBMCopyright;

  /** Returns the value of the property, or null when there is none. */
  Object getProperty(String name);

  /** Returns the value of the property; evaluate asks for a computed value where the object has one. */
  Object getProperty(String name, boolean evaluate);

  /** Returns the value of the property, or defaultValue when there is none. */
  Object getProperty(String name, Object defaultValue);

  Object getProperty(String name, Object defaultValue, boolean evaluate);

  /** Returns the property as a name-value element, or null. */
  PropertyElement getPropertyElement(String name);

  int propertyCount();

  boolean containsProperty(String name);

  /** Enumeration of the property names (String). */
  Enumeration propertyNames();

  /** Enumeration of the properties as PropertyElement objects. */
  Enumeration propertyElements();

  /** Returns the properties of the object as a PBased. */
  PBased getProperties();

  /** Returns the properties that this object sets over the ones it inherits. */
  PBased getOverridingProperties();
}
