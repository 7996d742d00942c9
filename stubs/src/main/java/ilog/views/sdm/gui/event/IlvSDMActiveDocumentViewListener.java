/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * listens to changes of the active document view of a document controller.
 */
package ilog.views.sdm.gui.event;

import java.awt.AWTEvent;
import java.util.EventListener;

public interface IlvSDMActiveDocumentViewListener extends EventListener {
    void activeDocumentViewChanged(AWTEvent event);
}
