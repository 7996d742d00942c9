/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * tells that the interactor of a manager view changed.
 */
package ilog.views.event;

import java.util.EventObject;

public class InteractorChangedEvent extends EventObject {
    private final Object oldValue;
    private final Object newValue;

    public InteractorChangedEvent(Object view, Object oldValue, Object newValue) {
        super(view);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue() { return oldValue; }
    public Object getNewValue() { return newValue; }
}
