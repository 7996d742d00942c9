package candle.fw.model;

/**
 * An operation the client asks for (a PBasedRequest is one). Its observer
 * is told when it completes, fails, is canceled or reports status.
 */
public interface Operation {

  /** Operation type of queries. */
  public static final int QUERY_OP_TYPE = 0;
  /** Operation type that matches any operation type. */
  public static final int ANY_OP_TYPE = -1;
  /** Object type that matches any object type. */
  public static final String ANY_OBJ_TYPE = "*";
  /** Object id that matches any object. */
  public static final String ANY_OBJ_ID = "*";

  void execute() throws OperationException;

  void execute(OperationObserver observer) throws OperationException;

  void cancel() throws OperationException;

  Object getResult();

  Object getOperationStatus();

  OperationObserver getOperationObserver();

  void removeOperationObserver();
}
