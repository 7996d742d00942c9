package candle.fw.pres;

/**
 * A holder of Adapters (a Context, a ContextGroup) that tells
 * AdapterLifecycleListeners of its Adapters being added and removed.
 */
public interface AdapterLifecycleNotifier {

    void addAdapterLifecycleListener(AdapterLifecycleListener listener);

    void removeAdapterLifecycleListener(AdapterLifecycleListener listener);
}
