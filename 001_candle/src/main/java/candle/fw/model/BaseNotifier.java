package candle.fw.model;

/**
 * An object that notifies listeners of its changes; the notifications can be
 * held back for a while.
 */
public interface BaseNotifier {

  void suspendListenerNotification();

  void resumeListenerNotification();
}
