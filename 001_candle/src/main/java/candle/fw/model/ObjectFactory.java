package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * Makes client objects from definitions. The class is named by the
 * definition's type ("-1021"; a short name is taken in candle.fw.model); a
 * request's properties, as a Context keeps its request ("-2000"), name only
 * the request type ("-2001") and make a PBasedRequest.
 * A FactoryBased class is made with its empty constructor and set up by
 * initialize(definition), which answers the object; another class is made
 * with a constructor taking the definition, else its empty constructor.
 */
public final class ObjectFactory {

  static Unit unit = new Unit("ObjectFactory", "candle.fw.model", "1.1");

  private ObjectFactory() {
  }

  public static Object make(MutablePBased definition) throws InvalidObjException {
    Object type = definition == null ? null : definition.getProperty("-1021");
    if (type == null && definition != null && definition.getProperty("-2001") != null) type = "PBasedRequest";
    if (!(type instanceof String)) throw new InvalidObjException(-102, definition, "-1021");
    String className = (String) type;
    if (className.indexOf('.') < 0) className = "candle.fw.model." + className;
    return make(className, definition);
  }

  /** Makes an object of the class with its empty constructor. */
  public static Object make(String className) throws InvalidObjException {
    try {
      return Class.forName(className).getConstructor().newInstance();
    } catch (Exception e) {
      throw (InvalidObjException) new InvalidObjException(className).initCause(e);
    }
  }

  public static Object make(String className, MutablePBased definition) throws InvalidObjException {
    Function function = unit.entry(entryOf.Public, "make(String,MutablePBased)");
    Object object;
    try {
      Class type = Class.forName(className);
      if (FactoryBased.class.isAssignableFrom(type)) {
        object = ((FactoryBased) type.getConstructor().newInstance()).initialize(definition);
      } else {
        object = null;
        Class[][] signatures = {{MutablePBased.class}, {PBased.class}};
        for (int i = 0; object == null && i < signatures.length; i++) {
          try {
            object = type.getConstructor(signatures[i]).newInstance(new Object[] {definition});
          } catch (NoSuchMethodException e) {
            // try the next form
          }
        }
        if (object == null) object = type.getConstructor().newInstance();
      }
    } catch (InvalidObjException e) {
      function.exit();
      throw e;
    } catch (Exception e) {
      if (function.isTracing(classOf.Error)) function.print("EXCEPTION: cannot make " + className + ": " + e);
      function.exit();
      throw (InvalidObjException) new InvalidObjException(definition).initCause(e);
    }
    return function.exitFunction(object);
  }
}
