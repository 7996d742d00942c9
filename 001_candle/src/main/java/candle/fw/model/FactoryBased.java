package candle.fw.model;

/**
 * A class that ObjectFactory can make: it has a public constructor without
 * arguments, and initialize() sets the new object up from a definition.
 */
public interface FactoryBased {

  /** Sets the object up from the definition and returns the object to use. */
  Object initialize(MutablePBased definition) throws InvalidObjException;
}
