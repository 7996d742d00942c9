package candle.kjr.trace;

/** The kinds of trace output a Function can be asked about with isTracing().
 *  Each kind is switched on by its name in the kjr.trace.params setting.
 */
public final class classOf {

  public static final classOf Error   = new classOf("ERROR");
  public static final classOf Detail  = new classOf("DETAIL");
  public static final classOf Input   = new classOf("INPUT");
  public static final classOf Output  = new classOf("OUTPUT");
  public static final classOf State   = new classOf("STATE");
  public static final classOf Metrics = new classOf("METRICS");

  static final classOf[] ALL = { Error, Detail, Input, Output, State, Metrics };

  private final String name;

  private classOf(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
