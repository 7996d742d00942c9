/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): a needle pointing at a value of a scale.
 */
package com.klg.jclass.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.util.Vector;

public abstract class JCAbstractNeedle
{
    JCScale scale;
    private double value;
    private Color color = Color.black;
    private JCIndicatorStyle style = JCIndicatorStyle.ARROW;
    private final Vector mouseListeners = new Vector();

    protected JCAbstractNeedle(JCScale scale)
    {
        scale.addNeedle(this);
    }

    public JCScale getScale()
    {
        return scale;
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double value)
    {
        this.value = value;
        scale.changed();
    }

    public void setNeedleColor(Color c)
    {
        color = c;
        scale.changed();
    }

    public void setNeedleStyle(JCIndicatorStyle style)
    {
        this.style = style;
        scale.changed();
    }

    public void addMouseListener(MouseListener l)
    {
        mouseListeners.addElement(l);
    }

    public void removeMouseListener(MouseListener l)
    {
        mouseListeners.removeElement(l);
    }

    /** A line from the scale's pivot to the value, with a round end for CIRCLE */
    void paint(Graphics2D g)
    {
        Point2D.Double from = scale.locate(value, scale.needleDepth()), to = scale.locate(value, 0);
        g.setColor(color);
        g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine((int)from.x, (int)from.y, (int)to.x, (int)to.y);
        if (style == JCIndicatorStyle.CIRCLE)
            g.fillOval((int)to.x - 5, (int)to.y - 5, 10, 10);
    }
}
