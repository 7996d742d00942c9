/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): the scale of a linear gauge: a straight line across the gauge area.
 */
package com.klg.jclass.gauge;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class JCLinearScale extends JCScale
{
    public enum Orientation
    {
        HORIZONTAL, VERTICAL
    }

    private Orientation orientation = Orientation.HORIZONTAL;
    private Rectangle area = new Rectangle();

    public Orientation getOrientation()
    {
        return orientation;
    }

    public void setOrientation(Orientation orientation)
    {
        this.orientation = orientation;
        changed();
    }

    protected void layout(Rectangle area)
    {
        this.area = new Rectangle(area);
    }

    /** Horizontal: min at the left, depth downward; vertical: min at the bottom, depth rightward */
    public Point2D.Double locate(double value, double depth)
    {
        double f = fraction(value);
        if (orientation == Orientation.HORIZONTAL)
            return new Point2D.Double(area.x + MARGIN + f * (area.width - 2 * MARGIN), area.y + area.height / 2.0 + depth);
        return new Point2D.Double(area.x + area.width / 2.0 + depth, area.y + area.height - MARGIN - f * (area.height - 2 * MARGIN));
    }

    protected double needleDepth()
    {
        return -MARGIN;
    }
}
