package candle.fw.util;

/**
 * Thrown by a method that the object's class does not support.
 */
public class MethodNotSupportedException extends UnsupportedOperationException {

  private static final long serialVersionUID = 0x40000L;

  public MethodNotSupportedException() {
  }

  public MethodNotSupportedException(String message) {
    super(message);
  }
}
