package candle.kjr.util;

import candle.kjr.JR_AppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Hashtable;
import java.util.Vector;

/** Keeps the singletons of each application context (JR_AppContext) reachable for as long
 *  as the context lives: an object added is held once until it is removed.
 */
public class SingletonManager {

  static Unit unit = new Unit("SingletonManager", "candle.kjr.util", "1.1");

  private static final Hashtable contexts = new Hashtable();

  private SingletonManager() {
  }

  /** Holds the singleton in the current application context; false when it is held already. */
  public static synchronized boolean add(Object singleton) {
    Function function = unit.entry(entryOf.Public, "add(Object)");
    Vector held = (Vector)contexts.get(JR_AppContext.getContextKey());
    if (held == null) {
      held = new Vector();
      contexts.put(JR_AppContext.getContextKey(), held);
    }
    boolean added = indexOf(held, singleton) < 0;
    if (added)
      held.addElement(singleton);
    if (function.isTracing(classOf.Detail))
      function.print((added ? "added " : "already held ") + singleton.getClass().getName());
    return function.exitFunction(added);
  }

  /** Lets go of the singleton; false when it was not held in the current context. */
  public static synchronized boolean remove(Object singleton) {
    Vector held = (Vector)contexts.get(JR_AppContext.getContextKey());
    int index = held == null ? -1 : indexOf(held, singleton);
    if (index >= 0)
      held.removeElementAt(index);
    return index >= 0;
  }

  private static int indexOf(Vector held, Object singleton) {
    for (int i = 0; i < held.size(); i++)
      if (held.elementAt(i) == singleton)
        return i;
    return -1;
  }
}
