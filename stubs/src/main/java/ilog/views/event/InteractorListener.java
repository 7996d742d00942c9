/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * listens to interactor changes of a manager view.
 */
package ilog.views.event;

import java.util.EventListener;

public interface InteractorListener extends EventListener {
    void interactorChanged(InteractorChangedEvent event);
}
