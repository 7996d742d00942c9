/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): the scale of a circular gauge: an arc fitted into the gauge area.
 */
package com.klg.jclass.gauge;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class JCCircularScale extends JCScale
{
    private double radius;
    private double centerX, centerY;

    public double getRadius()
    {
        return radius;
    }

    /** From the area's corner to the bounding box of the scale's circle */
    public Insets getInsets()
    {
        int top = (int)(centerY - radius), left = (int)(centerX - radius);
        return new Insets(top, left, top, left);
    }

    protected void layout(Rectangle area)
    {
        JCCircularGauge.GaugeType type = ((JCCircularGauge)gauge).getGaugeType();
        radius = Math.max(1, Math.min((area.width - 2 * MARGIN) / (double)type.width,
                                      (area.height - 2 * MARGIN) / (double)type.height));
        centerX = area.x + (area.width - type.width * radius) / 2 + type.centerX * radius;
        centerY = area.y + (area.height - type.height * radius) / 2 + type.centerY * radius;
    }

    public Point2D.Double locate(double value, double depth)
    {
        JCCircularGauge.GaugeType type = ((JCCircularGauge)gauge).getGaugeType();
        double angle = Math.toRadians(type.getStartAngle() + type.getSweepAngle() * (1 - fraction(value)));
        double r = radius - depth;
        return new Point2D.Double(centerX + r * Math.cos(angle), centerY - r * Math.sin(angle));
    }

    protected double needleDepth()
    {
        return radius;
    }
}
