/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * listens to objects added to or removed from a diagram model.
 */
package ilog.views.sdm.event;

import java.util.EventListener;

public interface SDMModelListener extends EventListener {
    void objectAdded(SDMModelEvent event);
    void objectRemoved(SDMModelEvent event);
}
