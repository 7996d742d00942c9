package candle.fw.model;

/**
 * Thrown when an object, or a definition to make one from, is not valid.
 */
public class InvalidObjException extends Exception {

  private static final long serialVersionUID = 0x40000L;

  private final int errorCode;
  private final Object object;
  private final String propertyName;

  /** The object (or definition) is not valid. */
  public InvalidObjException(Object object) {
    this(0, object, null);
  }

  /** The property of the object is not valid. */
  public InvalidObjException(int errorCode, Object object, String propertyName) {
    super("Invalid object" + (propertyName == null ? "" : " property " + propertyName) +
          (errorCode == 0 ? "" : " (" + errorCode + ")") + ": " + object);
    this.errorCode = errorCode;
    this.object = object;
    this.propertyName = propertyName;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public Object getObject() {
    return object;
  }

  public String getPropertyName() {
    return propertyName;
  }
}
