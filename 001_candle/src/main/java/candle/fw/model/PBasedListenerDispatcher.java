package candle.fw.model;

import com.objectspace.jgl.UnaryPredicate;

import java.io.Serializable;
import java.util.Vector;

/**
 * Holds the listeners of a PBased object and passes events on to them. Each
 * listener may have an associate (it then hears only of events whose source
 * is that object) and a predicate (it then hears only of events that the
 * predicate accepts). Notification can be suspended and resumed.
 */
public class PBasedListenerDispatcher implements Serializable {

  private static final long serialVersionUID = 0x40000L;

  /** Hands one event to one listener. */
  public interface Delivery {
    void deliver(Object listener, PBasedEvent event);
  }

  private transient Vector entries = new Vector();
  private boolean enabled = true;

  public void addListener(Object listener) {
    addListener(listener, null, null);
  }

  public void addListener(Object listener, Object associate) {
    addListener(listener, associate, null);
  }

  public void addListener(Object listener, UnaryPredicate predicate) {
    addListener(listener, null, predicate);
  }

  public synchronized void addListener(Object listener, Object associate, UnaryPredicate predicate) {
    if (listener == null) throw new NullPointerException();
    removeListener(listener);
    entries().addElement(new Object[] {listener, associate, predicate});
  }

  public synchronized void removeListener(Object listener) {
    Vector list = entries();
    for (int i = list.size() - 1; i >= 0; i--)
      if (((Object[]) list.elementAt(i))[0] == listener) list.removeElementAt(i);
  }

  public synchronized void removeAllListeners() {
    entries().removeAllElements();
  }

  public synchronized int listenerCount() {
    return entries().size();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void suspend() {
    enabled = false;
  }

  public void resume() {
    enabled = true;
  }

  /** Delivers the event to each listener whose associate and predicate accept it. */
  public void dispatch(PBasedEvent event, Delivery delivery) {
    if (!enabled) return;
    Object[] list;
    synchronized (this) {
      list = entries().toArray();
    }
    for (int i = 0; i < list.length; i++) {
      Object[] entry = (Object[]) list[i];
      if (entry[1] != null && entry[1] != event.getSource()) continue;
      if (entry[2] != null && !((UnaryPredicate) entry[2]).execute(event)) continue;
      delivery.deliver(entry[0], event);
    }
  }

  private Vector entries() {
    if (entries == null) entries = new Vector();
    return entries;
  }
}
