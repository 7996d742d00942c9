/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): a colored range of a scale, from a start to a stop value.
 */
package com.klg.jclass.gauge;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class JCAbstractRange
{
    JCScale scale;
    private double startValue, stopValue;
    private Color color;

    protected JCAbstractRange(double startValue, double stopValue, Color color)
    {
        this.startValue = startValue;
        this.stopValue = stopValue;
        this.color = color;
    }

    public double getStartValue()
    {
        return startValue;
    }

    public double getStopValue()
    {
        return stopValue;
    }

    void paint(Graphics2D g)
    {
        g.setColor(color);
        scale.trace(g, startValue, stopValue, 4, 7);
    }
}
