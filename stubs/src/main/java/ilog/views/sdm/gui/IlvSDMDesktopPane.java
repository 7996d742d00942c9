/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the desktop of the document frames: the activated frame's view becomes the controller's active one,
 * a closed frame's view leaves its document.
 */
package ilog.views.sdm.gui;

import javax.swing.JDesktopPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class IlvSDMDesktopPane extends JDesktopPane implements InternalFrameListener {
    private final IlvSDMDocumentController controller;

    public IlvSDMDesktopPane(IlvSDMDocumentController controller) {
        this.controller = controller;
    }

    private IlvSDMDocumentViewInterface viewOf(InternalFrameEvent e) {
        return e.getInternalFrame() instanceof IlvSDMInternalFrame
            ? ((IlvSDMInternalFrame) e.getInternalFrame()).getDocumentView() : null;
    }

    public void internalFrameActivated(InternalFrameEvent e) {
        if (viewOf(e) != null)
            controller.setActiveDocumentView(viewOf(e));
    }

    public void internalFrameClosed(InternalFrameEvent e) {
        IlvSDMDocumentViewInterface view = viewOf(e);
        if (view == null)
            return;
        view.getDocument().removeDocumentView(view);
        if (controller.getActiveDocumentView() == view)
            controller.setActiveDocumentView(null);
    }

    public void internalFrameOpened(InternalFrameEvent e) {}
    public void internalFrameClosing(InternalFrameEvent e) {}
    public void internalFrameIconified(InternalFrameEvent e) {}
    public void internalFrameDeiconified(InternalFrameEvent e) {}
    public void internalFrameDeactivated(InternalFrameEvent e) {}
}
