/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a view of a diagram document shown in a frame.
 */
package ilog.views.sdm.gui;

import ilog.views.sdm.IlvSDMView;

public interface IlvSDMDocumentViewInterface {
    IlvSDMDocument getDocument();
    IlvSDMView getView();
    IlvSDMInternalFrame getFrame();
}
