package candle.fw.model;

/**
 * A client model object that can be copied, with or without copying the
 * objects it refers to.
 */
public interface Model {

  Object cloneShallow() throws CloneNotSupportedException;

  Object cloneDeep() throws CloneNotSupportedException;
}
