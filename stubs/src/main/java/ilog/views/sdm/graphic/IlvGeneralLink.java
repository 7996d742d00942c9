/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the link graphic that a diagram engine makes for a link of its model.
 */
package ilog.views.sdm.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;

public class IlvGeneralLink extends IlvLinkImage {
    public IlvGeneralLink(IlvGraphic from, IlvGraphic to) {
        super(from, to);
    }
}
