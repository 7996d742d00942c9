/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): the scale of a gauge: its value range and the ticks, ranges
 * and needles on it, which it paints along its shape.
 */
package com.klg.jclass.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Vector;

public abstract class JCScale
{
    protected static final int MARGIN = 24;

    JCGauge gauge;
    private double min = 0;
    private double max = 100;
    private final Vector ticks = new Vector();
    private final Vector needles = new Vector();
    private final Vector ranges = new Vector();

    public JCGauge getGauge()
    {
        return gauge;
    }

    public double getMin()
    {
        return min;
    }

    public void setMin(double min)
    {
        this.min = min;
        changed();
    }

    public double getMax()
    {
        return max;
    }

    public void setMax(double max)
    {
        this.max = max;
        changed();
    }

    public Vector getTicks()
    {
        return ticks;
    }

    public Vector getNeedles()
    {
        return needles;
    }

    public Vector getRanges()
    {
        return ranges;
    }

    public void addTick(JCTick tick)
    {
        tick.scale = this;
        ticks.addElement(tick);
        changed();
    }

    public void addNeedle(JCAbstractNeedle needle)
    {
        needle.scale = this;
        needles.addElement(needle);
        changed();
    }

    public void addRange(JCAbstractRange range, int index)
    {
        range.scale = this;
        ranges.insertElementAt(range, Math.max(0, Math.min(index, ranges.size())));
        changed();
    }

    public void removeRange(JCAbstractRange range)
    {
        ranges.removeElement(range);
        changed();
    }

    void changed()
    {
        if (gauge != null)
            gauge.redraw();
    }

    /** The part of the scale (0 at min, 1 at max) where a value lies */
    protected double fraction(double value)
    {
        double f = max > min ? (value - min) / (max - min) : 0;
        return Math.max(0, Math.min(1, f));
    }

    /** Fits the scale into the area before painting */
    protected abstract void layout(Rectangle area);

    /** The point of a value, depth pixels inward from the scale line */
    public abstract Point2D.Double locate(double value, double depth);

    /** The depth a needle starts at (its tip is on the scale line) */
    protected abstract double needleDepth();

    /** Paints the scale line, then the ranges, ticks and needles on it */
    public void paint(Graphics2D g, Rectangle area)
    {
        layout(area);
        g.setColor(Color.darkGray);
        trace(g, min, max, 0, 1);
        for (int i = 0; i < ranges.size(); i++)
            ((JCAbstractRange)ranges.elementAt(i)).paint(g);
        for (int i = 0; i < ticks.size(); i++)
            ((JCTick)ticks.elementAt(i)).paint(g);
        for (int i = 0; i < needles.size(); i++)
            ((JCAbstractNeedle)needles.elementAt(i)).paint(g);
    }

    /** Draws the scale's shape from one value to another at a depth */
    protected void trace(Graphics2D g, double from, double to, double depth, float width)
    {
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i <= 48; i++) {
            Point2D.Double p = locate(from + (to - from) * i / 48, depth);
            if (i == 0)
                path.moveTo(p.x, p.y);
            else
                path.lineTo(p.x, p.y);
        }
        g.setStroke(new BasicStroke(width));
        g.draw(path);
    }
}
