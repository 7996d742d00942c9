/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the internal frame that shows a view of a diagram document.
 */
package ilog.views.sdm.gui;

import java.beans.PropertyVetoException;
import javax.swing.JInternalFrame;

public class IlvSDMInternalFrame extends JInternalFrame {
    private IlvSDMDocumentViewInterface documentView;

    public IlvSDMInternalFrame() {
        super("", true, true, true, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public IlvSDMDocumentViewInterface getDocumentView() { return documentView; }
    public void setDocumentView(IlvSDMDocumentViewInterface view) { documentView = view; }

    public void setClosed(boolean closed) {
        setClosed2(closed);
    }

    /** closes the frame unless a listener vetoes it; returns whether it is closed */
    public boolean setClosed2(boolean closed) {
        try {
            super.setClosed(closed);
        } catch (PropertyVetoException vetoed) {
        }
        return isClosed();
    }
}
