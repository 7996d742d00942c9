/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * listens to property changes of diagram model objects.
 */
package ilog.views.sdm.event;

import java.util.EventListener;

public interface SDMPropertyChangeListener extends EventListener {
    void propertyChanged(SDMPropertyChangeEvent event);
}
