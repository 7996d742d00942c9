package candle.fw.pres;

import java.util.Vector;

/**
 * Hands the AdapterEvents of a Context to its AdapterLifecycleListeners.
 */
public class AdapterDispatcher implements AdapterLifecycleListener {

    private final Vector listeners = new Vector();

    public synchronized void addListener(AdapterLifecycleListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removeListener(AdapterLifecycleListener listener) {
        listeners.removeElement(listener);
    }

    public synchronized void removeAllListeners() {
        listeners.removeAllElements();
    }

    public void adapterCreated(AdapterEvent event) {
        Object[] all = snapshot();
        for (int i = 0; i < all.length; i++) {
            ((AdapterLifecycleListener) all[i]).adapterCreated(event);
        }
    }

    public void adapterDestroyed(AdapterEvent event) {
        Object[] all = snapshot();
        for (int i = 0; i < all.length; i++) {
            ((AdapterLifecycleListener) all[i]).adapterDestroyed(event);
        }
    }

    private synchronized Object[] snapshot() {
        return listeners.toArray();
    }
}
