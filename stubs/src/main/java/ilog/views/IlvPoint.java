/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a point in manager coordinates.
 */
package ilog.views;

import java.awt.geom.Point2D;

public class IlvPoint extends Point2D.Float {
    public IlvPoint() {
    }

    public IlvPoint(float x, float y) {
        super(x, y);
    }
}
