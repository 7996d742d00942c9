package candle.fw.model;

import java.util.Enumeration;

/**
 * Thrown when an operation fails. The properties describe the failure:
 * "-2101" the error code, "-2101a" the error type, "-2102" the error code
 * as text, "-2104" the description and "-2105" the message for the user.
 */
public class OperationException extends Exception {

  private static final long serialVersionUID = 0x40000L;

  private final Operation operation;
  private final PropertySet properties = new PropertySet();

  public OperationException() {
    this((Operation) null, (String) null);
  }

  public OperationException(String message) {
    this((Operation) null, message);
  }

  public OperationException(Operation operation, String message) {
    super(message);
    this.operation = operation;
  }

  public OperationException(Operation operation, int errorCode) {
    this(operation, (String) null);
    properties.putProperty("-2101", new Integer(errorCode));
  }

  /** Failure of the operation described by the properties (they are copied). */
  public OperationException(Operation operation, PBased failure) {
    this(operation, (String) null);
    if (failure != null) properties.addProperties(failure);
  }

  public Operation getOperation() {
    return operation;
  }

  /** The error code ("-2101"), 0 when there is none. */
  public int getErrorCode() {
    Object code = properties.getProperty("-2101");
    return code instanceof Number ? ((Number) code).intValue() : 0;
  }

  public Object getProperty(String name) {
    return properties.getProperty(name);
  }

  public Object putProperty(String name, Object value) {
    return properties.putProperty(name, value);
  }

  public MutablePBased getProperties() {
    return properties;
  }

  /** The message given, else the user message, the description or the error code. */
  public String getMessage() {
    String message = super.getMessage();
    if (message == null) message = (String) properties.getProperty("-2105");
    if (message == null) message = (String) properties.getProperty("-2104");
    if (message == null && properties.containsProperty("-2101")) message = "Error code " + getErrorCode();
    return message;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(super.toString());
    for (Enumeration e = properties.propertyElements(); e.hasMoreElements();)
      buffer.append("\n  ").append(e.nextElement());
    return buffer.toString();
  }
}
