/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a link graphic between two node graphics, drawn as a line between their centres with an arrowhead
 * where it meets the destination.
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
        double dx = b.getCenterX() - a.getCenterX(), dy = b.getCenterY() - a.getCenterY();
        double len = Math.hypot(dx, dy);
        if (len > 0) {   // the point where the line enters the destination's box, and the arrowhead there
            double t = Math.min(dx == 0 ? 1 : b.width / 2.0 / Math.abs(dx), dy == 0 ? 1 : b.height / 2.0 / Math.abs(dy));
            double tipX = b.getCenterX() - dx * t, tipY = b.getCenterY() - dy * t, ux = dx / len, uy = dy / len;
            int[] xs = {(int) tipX, (int) (tipX - 10 * ux + 5 * uy), (int) (tipX - 10 * ux - 5 * uy)};
            int[] ys = {(int) tipY, (int) (tipY - 10 * uy - 5 * ux), (int) (tipY - 10 * uy + 5 * ux)};
            g.fillPolygon(xs, ys, 3);
        }
        g.drawString(getLabel(), (int) (a.getCenterX() + b.getCenterX()) / 2, (int) (a.getCenterY() + b.getCenterY()) / 2);
    }
}
