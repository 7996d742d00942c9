package candle.kjr.util;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Dictionary;
import java.util.Map;

/** Calls methods and reads values by their names, for code that must not depend on the
 *  classes it reaches (such as the model calling the presentation) and for the values
 *  written in panel templates.
 */
public class Interpreter {

  static Unit unit = new Unit("Interpreter", "candle.kjr.util", "1.1");

  private Interpreter() {
  }

  /** Calls the method without arguments of the class (of the target when className is null)
   *  on the target; see the five-argument form.
   */
  public static Object invokeMethod(String className, String methodName, Object target) {
    return invokeMethod(className, methodName, null, null, target);
  }

  /** Calls the method of the class (of the target when className is null) with the arguments
   *  of the types on the target, or statically when the target is null. Answers its result,
   *  null when it cannot be called.
   */
  public static Object invokeMethod(String className, String methodName, Object[] arguments, Class[] types, Object target) {
    Function function = unit.entry(entryOf.Public, "invokeMethod(String,String,Object[],Class[],Object)");
    try {
      Class type = className != null ? Class.forName(className) : target.getClass();
      Method method = type.getMethod(methodName, types == null ? new Class[0] : types);
      return function.exitFunction(method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target,
          arguments == null ? new Object[0] : arguments));
    } catch (Exception e) {
      if (function.isTracing(classOf.Error))
        function.print("EXCEPTION: cannot call " + className + "." + methodName + ": " + e);
      return function.exitFunction((Object)null);
    }
  }

  /** The value a template text stands for: the text in quotes, true or false as a Boolean,
   *  a whole number as an Integer, the value of a public static field ("pkg.Class.FIELD"),
   *  the entry of that name in the context (a Map or Dictionary); else the text itself.
   */
  public static Object getValue(String text, Object context) {
    if (text == null)
      return null;
    String value = text.trim();
    if (value.length() >= 2 && (value.charAt(0) == '"' || value.charAt(0) == '\'') && value.charAt(value.length() - 1) == value.charAt(0))
      return value.substring(1, value.length() - 1);
    if (value.equals("true") || value.equals("false"))
      return Boolean.valueOf(value);
    if (value.matches("-?\\d{1,9}"))
      return Integer.valueOf(value);
    if (context instanceof Map && ((Map)context).containsKey(value))
      return ((Map)context).get(value);
    if (context instanceof Dictionary && ((Dictionary)context).get(value) != null)
      return ((Dictionary)context).get(value);
    int dot = value.lastIndexOf('.');
    if (dot > 0) {
      try {
        Field field = Class.forName(value.substring(0, dot)).getField(value.substring(dot + 1));
        if (Modifier.isStatic(field.getModifiers()))
          return field.get(null);
      } catch (Exception notAField) {
        // the text itself
      }
    }
    return text;
  }
}
