package candle.fw.model;

/**
 * An observer of event requests: it passes the events it receives to its
 * EventHandler and may be tied to an EventConsumer.
 */
public interface EventObserverInterface {

  void setHandler(EventHandler handler);

  EventConsumer getConsumer();

  void setConsumer(EventConsumer consumer);
}
