/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a link graphic between two node graphics, drawn as a line between their centres.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class IlvLinkImage extends IlvGraphic {
    private final IlvGraphic from;
    private final IlvGraphic to;

    public IlvLinkImage(IlvGraphic from, IlvGraphic to) {
        this.from = from;
        this.to = to;
    }

    public IlvGraphic getFrom() { return from; }
    public IlvGraphic getTo() { return to; }

    public Rectangle boundingBox() {
        return from.boundingBox().union(to.boundingBox());
    }

    public boolean contains(IlvPoint p) {
        return false;
    }

    public void draw(Graphics2D g) {
        Rectangle a = from.boundingBox(), b = to.boundingBox();
        g.setColor(Color.black);
        g.drawLine((int) a.getCenterX(), (int) a.getCenterY(), (int) b.getCenterX(), (int) b.getCenterY());
        g.drawString(getLabel(), (int) (a.getCenterX() + b.getCenterX()) / 2, (int) (a.getCenterY() + b.getCenterY()) / 2);
    }
}
