package candle.fw.util;

/**
 * Thrown when an operation could not be done; the operation (for example a
 * request) may be kept with it.
 */
public class FailedOperationException extends RuntimeException {

  private static final long serialVersionUID = 0x40000L;

  private final transient Object operation;

  public FailedOperationException() {
    this(null, null);
  }

  public FailedOperationException(String message) {
    this(message, null);
  }

  public FailedOperationException(String message, Object operation) {
    super(message);
    this.operation = operation;
  }

  public Object getOperation() {
    return operation;
  }

  /** The exception the operation failed with, when one was kept with it; else null. */
  public Exception getOriginatingException() {
    return operation instanceof Exception ? (Exception) operation : null;
  }
}
