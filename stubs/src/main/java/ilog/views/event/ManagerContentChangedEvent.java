/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * tells that graphics were added to or removed from a manager.
 */
package ilog.views.event;

import java.util.EventObject;

public class ManagerContentChangedEvent extends EventObject {
    public ManagerContentChangedEvent(Object manager) {
        super(manager);
    }
}
