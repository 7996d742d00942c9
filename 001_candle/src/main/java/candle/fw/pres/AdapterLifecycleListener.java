package candle.fw.pres;

import java.util.EventListener;

/**
 * Listener of Adapters being added to and removed from a Context.
 *
 * @see AdapterLifecycleNotifier
 */
public interface AdapterLifecycleListener extends EventListener {

    void adapterCreated(AdapterEvent event);

    void adapterDestroyed(AdapterEvent event);
}
