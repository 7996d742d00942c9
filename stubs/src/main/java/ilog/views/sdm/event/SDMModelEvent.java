/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * tells that an object was added to or removed from a diagram model.
 */
package ilog.views.sdm.event;

import java.util.EventObject;

public class SDMModelEvent extends EventObject {
    private final Object object;

    public SDMModelEvent(Object model, Object object) {
        super(model);
        this.object = object;
    }

    public Object getObject() { return object; }
}
