package candle.fw.model;

/**
 * What delivers the server's events to an EventObserver.
 */
public interface EventConsumer {

  /** Whether the consumer is connected to its event source. */
  boolean isConnected();
}
