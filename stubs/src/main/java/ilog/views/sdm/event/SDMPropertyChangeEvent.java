/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * tells that a property of a diagram model object changed.
 */
package ilog.views.sdm.event;

import java.util.EventObject;

public class SDMPropertyChangeEvent extends EventObject {
    private final Object object;
    private final String propertyName;
    private final Object oldValue;
    private final Object newValue;

    public SDMPropertyChangeEvent(Object model, Object object, String propertyName, Object oldValue, Object newValue) {
        super(model);
        this.object = object;
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getObject() { return object; }
    public String getPropertyName() { return propertyName; }
    public Object getOldValue() { return oldValue; }
    public Object getNewValue() { return newValue; }
}
