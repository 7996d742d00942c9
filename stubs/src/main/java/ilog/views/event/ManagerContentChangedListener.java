/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * listens to the content changes of a manager.
 */
package ilog.views.event;

import java.util.EventListener;

public interface ManagerContentChangedListener extends EventListener {
    void contentsChanged(ManagerContentChangedEvent event);
}
