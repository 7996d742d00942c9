package candle.fw.pres;

import java.util.EventObject;

/**
 * Tells that an Adapter was added to or removed from its source (a Context).
 */
public class AdapterEvent extends EventObject {

    private transient Adapter adapter;

    public AdapterEvent(Object source, Adapter adapter) {
        super(source);
        this.adapter = adapter;
    }

    public Adapter getAdapter() {
        return adapter;
    }
}
