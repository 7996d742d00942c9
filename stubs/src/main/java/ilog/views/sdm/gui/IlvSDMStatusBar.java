/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the status bar of the diagram GUI: shows the last message, or the active document's name.
 */
package ilog.views.sdm.gui;

import ilog.views.sdm.gui.event.IlvSDMActiveDocumentViewListener;
import ilog.views.sdm.gui.event.IlvSDMMessageListener;
import java.awt.AWTEvent;
import javax.swing.JLabel;

public class IlvSDMStatusBar extends JLabel implements IlvSDMActiveDocumentViewListener, IlvSDMMessageListener {
    private final IlvSDMDocumentController controller;

    public IlvSDMStatusBar(IlvSDMDocumentController controller) {
        super(" ");
        this.controller = controller;
    }

    public void message(String message) {
        setText(message == null || message.length() == 0 ? " " : message);
    }

    public void activeDocumentViewChanged(AWTEvent event) {
        IlvSDMDocument doc = controller.getActiveDocument();
        message(doc == null ? null : doc.getFilename());
    }
}
