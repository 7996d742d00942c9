/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): a legend: the items of its populator, one a line, painted in a box.
 */
package com.klg.jclass.util.legend;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class JCLegend
{
    private JCLegendPopulator populator;
    private boolean visible = true;

    public JCLegend(JCLegendPopulator populator)
    {
        this.populator = populator;
    }

    public JCLegendPopulator getLegendPopulator()
    {
        return populator;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public List<JCLegendItem> getItems(FontMetrics fm)
    {
        return visible && populator != null ? populator.getLegendItems(fm, new ArrayList<JCLegendItem>())
                                            : new ArrayList<JCLegendItem>();
    }

    public Dimension getSize(FontMetrics fm)
    {
        List<JCLegendItem> items = getItems(fm);
        int w = 0;
        for (JCLegendItem item : items)
            w = Math.max(w, fm.stringWidth(item.text) + (item.symbolColor != null ? 16 : 0));
        return items.isEmpty() ? new Dimension() : new Dimension(w + 12, items.size() * (fm.getHeight() + 2) + 8);
    }

    /** Paints the items from the top left corner given */
    public void paint(Graphics g, int x, int y)
    {
        FontMetrics fm = g.getFontMetrics();
        Dimension d = getSize(fm);
        if (d.width == 0)
            return;
        g.setColor(java.awt.Color.gray);
        g.drawRect(x, y, d.width, d.height);
        int line = y + 4;
        for (JCLegendItem item : getItems(fm)) {
            int tx = x + 6;
            if (item.symbolColor != null) {
                g.setColor(item.symbolColor);
                g.fillRect(tx, line + (fm.getHeight() - 10) / 2, 10, 10);
                tx += 16;
            }
            g.setColor(java.awt.Color.black);
            g.drawString(item.text, tx, line + fm.getAscent());
            line += fm.getHeight() + 2;
        }
    }
}
