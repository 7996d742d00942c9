package candle.fw.pres;

import java.awt.AWTEvent;
import java.util.EventObject;

/**
 * An input event (mouse or key) received by a view, as handed to the code
 * building the view's popup menu and to the actions started from it.
 */
public class AdapterInputEvent extends EventObject {

    private transient AWTEvent event;
    private transient Object context;

    public AdapterInputEvent(Object source, AWTEvent event) {
        super(source);
        this.event = event;
    }

    /** Returns the input event received by the view. */
    public AWTEvent getEvent() {
        return event;
    }

    /** Returns what the view noted about where the event happened, or null. */
    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }
}
