/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a graphic object of a manager; a node is drawn as a labelled box.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class IlvGraphic {
    public static final int WIDTH = 100;
    public static final int HEIGHT = 40;

    private final Rectangle bounds = new Rectangle(0, 0, WIDTH, HEIGHT);
    private String label = "";

    public Rectangle boundingBox() { return new Rectangle(bounds); }

    public void moveTo(int x, int y) {
        bounds.setLocation(x, y);
    }

    public boolean contains(IlvPoint p) {
        return bounds.contains(p);
    }

    public String getLabel() { return label; }
    /** the label; a node's box is as wide as it needs */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        bounds.width = Math.max(WIDTH, 7 * this.label.length() + 10);
    }

    public void draw(Graphics2D g) {
        g.setColor(Color.white);
        g.fill(bounds);
        g.setColor(Color.black);
        g.draw(bounds);
        g.drawString(label, bounds.x + 4, bounds.y + bounds.height / 2 + 4);
    }
}
