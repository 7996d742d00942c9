package candle.fw.model;

/**
 * Thrown when a request cannot be made: no request evaluator serves its
 * request type.
 */
public class RequestNotSupportedException extends InstantiationException {

  private static final long serialVersionUID = 0x40000L;

  public RequestNotSupportedException() {
  }

  public RequestNotSupportedException(String message) {
    super(message);
  }
}
