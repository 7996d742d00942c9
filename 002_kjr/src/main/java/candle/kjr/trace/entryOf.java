package candle.kjr.trace;

/** The visibility of a traced function. Entries and exits of every kind
 *  but NoTrace are printed while flow tracing is switched on.
 */
public final class entryOf {

  public static final entryOf Public     = new entryOf("PUBLIC", true);
  public static final entryOf Private    = new entryOf("PRIVATE", true);
  public static final entryOf Restricted = new entryOf("RESTRICTED", true);
  public static final entryOf NoTrace    = new entryOf("NOTRACE", false);

  private final String name;
  final boolean traced;

  private entryOf(String name, boolean traced) {
    this.name = name;
    this.traced = traced;
  }

  public String toString() {
    return name;
  }
}
