package candle.fw.model;

/**
 * What carries requests out (the DataBus to the TEP server): it fills in the
 * request's result or throws a RequestException.
 */
public interface RequestEvaluator {

  /** Carries the request out; operationProperties may be null. */
  void executeRequest(PBasedRequest request, PBased operationProperties) throws RequestException;

  /** The request is gone: whatever the evaluator holds for it can be released. */
  void requestDestroyed(PBasedRequest request) throws RequestException;

  /** The request was copied together with what the evaluator holds for it. */
  void requestCopied(PBasedRequest request);
}
