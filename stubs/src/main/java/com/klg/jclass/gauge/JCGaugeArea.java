/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): the area of a gauge that paints its scale; subclasses may
 * paint their own background in paintComponent.
 */
package com.klg.jclass.gauge;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class JCGaugeArea extends JComponent
{
    protected JCGauge gauge;
    protected boolean isCircularGauge;

    public JCGaugeArea(JCGauge gauge)
    {
        this.gauge = gauge;
        isCircularGauge = gauge instanceof JCCircularGauge;
    }

    /** Fills the area with its background color when one is set */
    protected void paintComponent(Graphics g)
    {
        if (isBackgroundSet()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    protected void paintChildren(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gauge.getScale().paint(g2, new Rectangle(0, 0, getWidth(), getHeight()));
        g2.dispose();
        super.paintChildren(g);
    }
}
