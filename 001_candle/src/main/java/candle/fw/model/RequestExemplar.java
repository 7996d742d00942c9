package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * The maker of requests, which carries them out: it hands each request to
 * its RequestEvaluator and tells the request's OperationObserver the outcome
 * (completed, failed, or canceled when the request was canceled meanwhile).
 * A request with an observer reports its failure to the observer only;
 * without one the failure is thrown.
 */
public class RequestExemplar {

  static Unit unit = new Unit("RequestExemplar", "candle.fw.model", "1.1");

  private final RequestEvaluator evaluator;

  public RequestExemplar(RequestEvaluator evaluator) {
    if (evaluator == null) throw new NullPointerException();
    this.evaluator = evaluator;
  }

  public RequestEvaluator getEvaluator() {
    return evaluator;
  }

  public void executeRequest(PBasedRequest request, PBased operationProperties) throws OperationException {
    Function function = unit.entry(entryOf.Public, "executeRequest(PBasedRequest,PBased)");
    request.setRequestException(null);
    try {
      evaluator.executeRequest(request, operationProperties);
    } catch (RequestException e) {
      if (function.isTracing(classOf.Error)) function.print("Request <" + request.requestID + "> failed: " + e);
      request.setRequestException(e);
      OperationObserver observer = request.getOperationObserver();
      if (observer == null) throw e;
      observer.operationFailed(request);
      function.exit();
      return;
    }
    OperationObserver observer = request.getOperationObserver();
    if (observer != null && !request.hasRequestBeenCanceled()) observer.operationCompleted(request);
    function.exit();
  }

  /** Sets the request's status and tells its observer. */
  public void reportStatus(PBasedRequest request, PropertySet status) {
    request.setRequestStatus(status);
    OperationObserver observer = request.getOperationObserver();
    if (observer != null) observer.operationStatus(request);
  }

  public void requestDestroyed(PBasedRequest request) throws RequestException {
    evaluator.requestDestroyed(request);
  }

  public void requestCopied(PBasedRequest request) {
    evaluator.requestCopied(request);
  }
}
