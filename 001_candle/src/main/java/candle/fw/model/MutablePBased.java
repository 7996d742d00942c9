package candle.fw.model;

/**
 * A PBased whose properties can be added, changed and removed.
 */
public interface MutablePBased extends PBased {

  /** Sets the property; a null value removes it. Returns the previous value. */
  Object putProperty(String name, Object value);

  /** Sets the property from the element, keeping the element's attributes. */
  Object putPropertyElement(PropertyElement element);

  /** Removes the property and returns its value (null when there was none). */
  Object removeProperty(String name);

  /** Replaces all properties by the properties of the source. */
  void setProperties(PBased source);

  /** Adds (or overwrites) the properties of the source. */
  void addProperties(PBased source);
}
