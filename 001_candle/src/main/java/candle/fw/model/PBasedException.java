package candle.fw.model;

/**
 * A failure the server reports about a user (at logon): "-1020" the user id,
 * "-2101a" the error type (the code), "-2102" the error code as text, and the
 * description and user message of OperationException.
 */
public class PBasedException extends OperationException {

  private static final long serialVersionUID = 0x40000L;

  public PBasedException(String userId, Number errorType, String errorCode) {
    putProperty("-1020", userId);
    putProperty("-2101a", errorType);
    putProperty("-2102", errorCode);
  }

  /** The error type ("-2101a"), null when there is none. */
  public Number getCode() {
    return (Number) getProperty("-2101a");
  }
}
