package candle.kjr.trace;

import java.io.PrintWriter;
import java.io.StringWriter;

/** One traced call of a Unit: answers which kinds of tracing are on,
 *  prints messages, and marks the exit of the call with its return value.
 */
public class Function {

  private final Unit unit;
  private final entryOf entry;
  private final String name;

  Function(Unit unit, entryOf entry, String name) {
    this.unit = unit;
    this.entry = entry;
    this.name = name;
  }

  public boolean isTracing(classOf kind) {
    return Client.isTracing(kind);
  }

  public void print(String message) {
    Client.write(unit, name + ": " + message);
  }

  /** Prints the exception, with its stack when withStack is true. */
  public void print(Throwable t, boolean withStack) {
    if (!withStack) {
      print(String.valueOf(t));
      return;
    }
    StringWriter stack = new StringWriter();
    t.printStackTrace(new PrintWriter(stack, true));
    print(stack.toString());
  }

  public void exit() {
    if (entry.traced && Client.isFlowTracing())
      Client.write(unit, "<< " + name);
  }

  public <T> T exitFunction(T value) {
    if (entry.traced && Client.isFlowTracing())
      Client.write(unit, "<< " + name + " = " + value);
    return value;
  }

  public boolean exitFunction(boolean value) {
    exitFunction(Boolean.valueOf(value));
    return value;
  }

  public int exitFunction(int value) {
    exitFunction(Integer.valueOf(value));
    return value;
  }

  public long exitFunction(long value) {
    exitFunction(Long.valueOf(value));
    return value;
  }

  public double exitFunction(double value) {
    exitFunction(Double.valueOf(value));
    return value;
  }

  public float exitFunction(float value) {
    exitFunction(Float.valueOf(value));
    return value;
  }

  public char exitFunction(char value) {
    exitFunction(Character.valueOf(value));
    return value;
  }
}
