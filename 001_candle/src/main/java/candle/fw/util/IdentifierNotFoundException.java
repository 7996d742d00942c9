package candle.fw.util;

/**
 * Thrown when a name (of a column, property or symbol) is not known.
 */
public class IdentifierNotFoundException extends RuntimeException {

  private static final long serialVersionUID = 0x40000L;

  public IdentifierNotFoundException() {
  }

  public IdentifierNotFoundException(String message) {
    super(message);
  }
}
