package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

/**
 * The state of the client and of its connection to the TEP server, kept as
 * properties of one model whose listeners are told of each change:
 * "-902" the server state (0 available, 1 unavailable, 2 connection lost;
 * "-903" the properties of the last state change), "-904" startup in
 * progress, "-916" shutdown in progress, "-917" a workspace switch in
 * progress, "-919" foreground busy, "-920" the historical navigation
 * constraint (historical mode is on while there is one), "-1034" whether a
 * navigator is available and "-2004" that navigator.
 */
public final class SystemStateMgr extends PBasedModel {

  private static final long serialVersionUID = 0x40000L;
  static Unit unit = new Unit("SystemStateMgr", "candle.fw.model", "1.1");

  public static final int SERVER_AVAILABLE = 0;
  public static final int SERVER_UNAVAILABLE = 1;
  public static final int SERVER_CONNECTION_LOST = 2;

  private static SystemStateMgr manager;

  private SystemStateMgr() {
    super("SYSTEM_STATE", "SYSTEM_STATE");
  }

  public static synchronized SystemStateMgr getManager() {
    if (manager == null) manager = new SystemStateMgr();
    return manager;
  }

  /** Forgets all states and listeners (at client shutdown). */
  public static synchronized void terminate() {
    manager = null;
  }

  public static void addStateListener(PBasedModel.Listener listener, UnaryPredicate predicate) {
    getManager().addPBasedListener(listener, predicate);
  }

  public static void addStateListener(PBasedModel.Listener listener) {
    getManager().addPBasedListener(listener);
  }

  public static void removeStateListener(PBasedModel.Listener listener) {
    getManager().removePBasedListener(listener);
  }

  public static int getServerState() {
    return ((Number) getManager().getProperty("-902", new Integer(SERVER_UNAVAILABLE))).intValue();
  }

  public static void setServerState(int state) {
    setServerState(state, null);
  }

  /** Sets the server state; the properties (may be null) say why. */
  public static void setServerState(int state, PBased reason) {
    Function function = unit.entry(entryOf.Public, "setServerState(int,PBased)");
    if (function.isTracing(classOf.State)) function.print("Server state: " + state);
    SystemStateMgr m = getManager();
    Object old = m.getProperty("-902");
    if (old != null && ((Number) old).intValue() == state) { function.exit(); return; }
    if (reason != null) m.putProperty("-903", reason);
    else m.removeProperty("-903");
    m.putProperty("-902", new Integer(state));
    function.exit();
  }

  public static PBased getServerStateProperties() {
    return (PBased) getManager().getProperty("-903");
  }

  public static boolean isServerAvailable() {
    return getServerState() == SERVER_AVAILABLE;
  }

  /** Whether the connection has not been lost (the server may still be starting). */
  public static boolean isServerConnected() {
    return getServerState() != SERVER_CONNECTION_LOST;
  }

  private static boolean flag(String name) {
    return Boolean.TRUE.equals(getManager().getProperty(name));
  }

  private static void setFlag(String name, boolean value) {
    getManager().putProperty(name, Boolean.valueOf(value));
  }

  public static boolean isStartupInProgress() {
    return flag("-904");
  }

  public static void setStartupInProgress(boolean value) {
    setFlag("-904", value);
  }

  public static boolean isShutdownInProgress() {
    return flag("-916");
  }

  public static void setShutdownInProgress(boolean value) {
    setFlag("-916", value);
  }

  /** A workspace switch starts (true) or ends in the named window. */
  public static void setWorkspaceSwitchInProgress(boolean value, String windowName) {
    getManager().putProperty("-917", value ? (windowName == null ? "" : windowName) : null);
  }

  public static boolean isWorkspaceSwitchInProgress() {
    return getManager().containsProperty("-917");
  }

  public static void setForegroundBusy(boolean value) {
    setFlag("-919", value);
  }

  public static boolean inHistoricalNavigationMode() {
    return getManager().containsProperty("-920");
  }

  /** The time span constraint (an expression set) of historical navigation, null when not in it. */
  public static Sequence getHistoricalNavigationConstraint() {
    return (Sequence) getManager().getProperty("-920");
  }

  /** Enters historical navigation with the constraint, or leaves it (null). */
  public static void setHistoricalNavigationConstraint(Sequence constraint) {
    getManager().putProperty("-920", constraint);
  }

  /** The object (a navigator) becomes available or goes away. */
  public static void setObjectIsAvailable(Object object, boolean available) {
    SystemStateMgr m = getManager();
    if (available) m.putProperty("-2004", object);
    else if (object == m.getProperty("-2004")) m.removeProperty("-2004");
    else return;
    m.putProperty("-1034", Boolean.valueOf(available));
  }
}
