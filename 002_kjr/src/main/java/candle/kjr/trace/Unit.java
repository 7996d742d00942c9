package candle.kjr.trace;

/** A traced unit (one class): its name, package and version.
 *  entry() starts a Function for each traced call.
 */
public class Unit {

  private final String name;
  private final String packageName;
  private final String version;

  public Unit(String name, String packageName, String version) {
    this.name = name;
    this.packageName = packageName;
    this.version = version;
  }

  /** A unit named after the class (its short name and package). */
  public Unit(Class c, String version) {
    this(c.getSimpleName(), c.getPackage() == null ? "" : c.getPackage().getName(), version);
  }

  public Function entry(entryOf entry, String functionName) {
    Function function = new Function(this, entry, functionName);
    if (entry.traced && Client.isFlowTracing())
      Client.write(this, ">> " + functionName);
    return function;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return packageName + "." + name + " " + version;
  }
}
