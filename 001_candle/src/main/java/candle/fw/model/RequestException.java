package candle.fw.model;

/**
 * Thrown when a request fails; the request is the exception's operation.
 * Error codes seen: -103 processing error, -105 no data, -107 publisher
 * not found, -108 server unavailable, -109 invalid request.
 */
public class RequestException extends OperationException {

  private static final long serialVersionUID = 0x40000L;

  public RequestException(PBasedRequest request, String message) {
    super(request, message);
  }

  public RequestException(PBasedRequest request, int errorCode) {
    super(request, errorCode);
  }

  public RequestException(PBasedRequest request, MutablePBased failure) {
    super(request, failure);
  }

  public RequestException(PBasedRequest request, int errorCode, MutablePBased failure) {
    super(request, failure);
    putProperty("-2101", new Integer(errorCode));
  }

  public PBasedRequest getRequest() {
    return (PBasedRequest) getOperation();
  }
}
