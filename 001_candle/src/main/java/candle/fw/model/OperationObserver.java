package candle.fw.model;

/**
 * Told of the outcome of an Operation.
 */
public interface OperationObserver {

  void operationCompleted(Operation operation);

  void operationFailed(Operation operation);

  void operationCanceled(Operation operation);

  void operationStatus(Operation operation);
}
