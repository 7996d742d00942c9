package candle.fw.model;

import candle.fw.util.Null;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Container;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * Copies objects of any kind. Values that cannot change (strings, numbers,
 * booleans, characters, Null) are their own copies; Models copy themselves;
 * JGL containers are copied element by element; other objects are copied by
 * their public clone() or, for a deep copy, through serialization. Answers
 * null when the object cannot be copied.
 */
public final class ObjectCloneHelper {

  static Unit unit = new Unit("ObjectCloneHelper", "candle.fw.model", "1.1");

  private ObjectCloneHelper() {
  }

  public static Object cloneShallow(Object object) {
    return copy(object, false);
  }

  public static Object cloneDeep(Object object) {
    return copy(object, true);
  }

  /** A deep copy, or the object itself when it cannot be copied. */
  public static Object cloneDeepOrSame(Object object) {
    Object copy = copy(object, true);
    return copy == null ? object : copy;
  }

  private static Object copy(Object object, boolean deep) {
    if (object == null || isImmutable(object)) return object;
    Function function = unit.entry(entryOf.Restricted, "copy(Object,boolean)");
    Object copy = null;
    try {
      if (object instanceof Model) {
        copy = deep ? ((Model) object).cloneDeep() : ((Model) object).cloneShallow();
      } else if (object instanceof Container) {
        Container container = (Container) ((Container) object).clone();
        if (deep) {
          container.clear();
          for (Enumeration e = ((Container) object).elements(); e.hasMoreElements();)
            container.add(cloneDeepOrSame(e.nextElement()));
        }
        copy = container;
      } else if (!deep || !(object instanceof Serializable)) {
        Method clone = object.getClass().getMethod("clone");
        copy = clone.invoke(object);
      } else {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
      }
    } catch (Exception e) {
      if (function.isTracing(classOf.Detail))
        function.print("Unable to copy " + object.getClass().getName() + ": " + e);
      copy = null;
    }
    return function.exitFunction(copy);
  }

  private static boolean isImmutable(Object object) {
    return object instanceof String || object instanceof Number || object instanceof Boolean ||
           object instanceof Character || object instanceof Null || object instanceof Class;
  }
}
