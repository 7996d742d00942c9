/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): tick marks of a scale, from a start value to a stop value every
 * increment, each with a label made by the label generator.
 */
package com.klg.jclass.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class JCTick
{
    JCScale scale;
    private double startValue = 0, stopValue = 100, incrementValue = 10;
    private int precision = 0;
    private double length = 8;
    private JCTickStyle tickStyle = JCTickStyle.LINE;
    private Color color = Color.black;
    private Color fontColor = Color.black;
    private Font font = null;
    private JCLabelGenerator labelGenerator;

    public JCScale getScale()
    {
        return scale;
    }

    public void setStartValue(double v)
    {
        startValue = v;
    }

    public double getStartValue()
    {
        return startValue;
    }

    public void setStopValue(double v)
    {
        stopValue = v;
    }

    public double getStopValue()
    {
        return stopValue;
    }

    public void setIncrementValue(double v)
    {
        incrementValue = v;
    }

    public double getIncrementValue()
    {
        return incrementValue;
    }

    public void setPrecision(int precision)
    {
        this.precision = precision;
    }

    public int getPrecision()
    {
        return precision;
    }

    public void setTickStyle(JCTickStyle style)
    {
        tickStyle = style;
    }

    public JCTickStyle getTickStyle()
    {
        return tickStyle;
    }

    public void setTickColor(Color c)
    {
        color = c;
    }

    public Color getTickColor()
    {
        return color;
    }

    /** The labels' font (null: the gauge's font) unless the label generator has one */
    public void setFont(Font font)
    {
        this.font = font;
    }

    public Font getFont()
    {
        return font;
    }

    public Color getFontColor()
    {
        return fontColor;
    }

    public JCLabelGenerator getLabelGenerator()
    {
        return labelGenerator;
    }

    public void setLabelGenerator(JCLabelGenerator generator)
    {
        labelGenerator = generator;
    }

    /** Repaints the gauge with the tick's new values */
    public void redraw()
    {
        if (scale != null)
            scale.changed();
    }

    void paint(Graphics2D g)
    {
        if (scale == null || incrementValue <= 0 || stopValue < startValue)
            return;
        long count = Math.min(200, Math.round((stopValue - startValue) / incrementValue));
        for (long i = 0; i <= count; i++) {
            double v = startValue + i * incrementValue;
            Point2D.Double a = scale.locate(v, 0), b = scale.locate(v, length);
            g.setColor(color);
            if (tickStyle == JCTickStyle.LINE) {
                g.setStroke(new BasicStroke(1));
                g.drawLine((int)a.x, (int)a.y, (int)b.x, (int)b.y);
            } else {
                int s = (int)length / 2 + 1;
                if (tickStyle == JCTickStyle.CIRCLE)
                    g.fillOval((int)a.x - s, (int)a.y - s, 2 * s, 2 * s);
                else
                    g.fillRect((int)a.x - s, (int)a.y - s, 2 * s, 2 * s);
            }
            String label = labelGenerator != null ? labelGenerator.makeLabel(this, v)
                                                  : new BigDecimal(v).setScale(precision, RoundingMode.HALF_UP).toPlainString();
            if (label != null) {
                Color c = labelGenerator != null ? labelGenerator.getLabelColor() : null;
                Font f = labelGenerator != null ? labelGenerator.getLabelFont() : null;
                g.setColor(c != null ? c : fontColor);
                if (f != null || font != null)
                    g.setFont(f != null ? f : font);
                FontMetrics fm = g.getFontMetrics();
                Point2D.Double p = scale.locate(v, length + fm.getHeight());
                g.drawString(label, (int)(p.x - fm.stringWidth(label) / 2.0), (int)(p.y + fm.getAscent() / 2.0));
            }
        }
    }
}
