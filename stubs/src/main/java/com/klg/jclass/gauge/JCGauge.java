/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): a gauge: a header, the gauge area drawing its scale (with ticks,
 * ranges and needles) and a footer.
 */
package com.klg.jclass.gauge;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;

public class JCGauge extends JComponent
{
    protected JCScale scale;
    protected JCGaugeArea gaugeArea;
    private Component header;
    private Component footer;
    private boolean repaintEnabled = true;

    public JCGauge(JCScale scale)
    {
        setLayout(new BorderLayout());
        this.scale = scale;
        scale.gauge = this;
        setGaugeArea(new JCGaugeArea(this));
    }

    public JCScale getScale()
    {
        return scale;
    }

    public Vector getTicks()
    {
        return scale.getTicks();
    }

    public JCGaugeArea getGaugeArea()
    {
        return gaugeArea;
    }

    public void setGaugeArea(JCGaugeArea area)
    {
        if (gaugeArea != null)
            remove(gaugeArea);
        gaugeArea = area;
        add(area, BorderLayout.CENTER);
        redraw();
    }

    public Component getHeader()
    {
        return header;
    }

    public void setHeader(Component c)
    {
        header = place(header, c, BorderLayout.NORTH);
    }

    public Component getFooter()
    {
        return footer;
    }

    public void setFooter(Component c)
    {
        footer = place(footer, c, BorderLayout.SOUTH);
    }

    private Component place(Component old, Component c, String where)
    {
        if (old != c) {
            if (old != null)
                remove(old);
            if (c != null)
                add(c, where);
            revalidate();
        }
        redraw();
        return c;
    }

    /** While false, changes of the scale do not repaint the gauge */
    public void setRepaintEnabled(boolean enabled)
    {
        repaintEnabled = enabled;
        redraw();
    }

    void redraw()
    {
        if (repaintEnabled)
            repaint();
    }
}
