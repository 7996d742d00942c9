/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): a chart: its data views drawn as bars, stacked bars, lines,
 * areas or pie slices over the x and y axes, with a header and a legend.
 */
package com.klg.jclass.chart;

import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCLegendItem;
import com.klg.jclass.util.legend.JCLegendPopulator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

public class JCChart extends JComponent implements JCLegendPopulator
{
    public static final int BAR = 0, STACKING_BAR = 1, PIE = 2, PLOT = 3, AREA = 4, STACKING_AREA = 5;

    private final Vector<ChartDataView> views = new Vector<ChartDataView>();
    private final JCLegend legend = new JCLegend(this);
    private String header;

    public JCChart()
    {
        setBackground(Color.white);
        setOpaque(true);
    }

    public int getNumData()
    {
        return views.size();
    }

    public ChartDataView getDataView(int index)
    {
        return views.elementAt(index);
    }

    /** Adds an empty data view and returns it */
    public ChartDataView addDataView()
    {
        ChartDataView view = new ChartDataView(this);
        views.addElement(view);
        return view;
    }

    public JCLegend getLegend()
    {
        return legend;
    }

    public void setHeaderText(String text)
    {
        header = text;
        repaint();
    }

    /** One item per series of every data view */
    public List<JCLegendItem> getLegendItems(FontMetrics metrics, List<JCLegendItem> items)
    {
        for (ChartDataView v : views)
            for (int s = 0; s < v.getNumSeries(); s++)
                items.add(new JCLegendItem(v.getSeries(s).getColor(), v.getSeries(s).getLabel()));
        return items;
    }

    public void clearLegendItems()
    {
    }

    protected void paintComponent(Graphics g)
    {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        FontMetrics fm = g.getFontMetrics();
        Rectangle area = new Rectangle(8, 8, getWidth() - 16, getHeight() - 16);
        if (header != null && header.length() > 0) {
            g.setColor(Color.black);
            g.drawString(header, (getWidth() - fm.stringWidth(header)) / 2, area.y + fm.getAscent());
            area.y += fm.getHeight() + 4;
            area.height -= fm.getHeight() + 4;
        }
        Dimension ld = legend.getSize(fm);
        if (ld.width > 0) {
            legend.paint(g, area.x + area.width - ld.width, area.y);
            area.width -= ld.width + 8;
        }
        if (views.isEmpty() || area.width <= 0 || area.height <= 0)
            return;
        if (views.firstElement().getChartType() == PIE)
            paintPies(g, views.firstElement(), area);
        else
            paintAxesAndViews(g, fm, area);
    }

    /** One pie per point, a slice per series */
    private void paintPies(Graphics g, ChartDataView v, Rectangle area)
    {
        int points = v.getNumPoints();
        if (points == 0)
            return;
        int size = Math.min(area.width / points, area.height) - 8;
        for (int p = 0; p < points; p++) {
            double total = 0;
            for (int s = 0; s < v.getNumSeries(); s++)
                total += value(v.getY(s, p));
            double angle = 90;
            for (int s = 0; s < v.getNumSeries() && total > 0; s++) {
                double sweep = 360 * value(v.getY(s, p)) / total;
                g.setColor(v.getSeries(s).getColor());
                g.fillArc(area.x + p * (size + 8), area.y, size, size, (int)Math.round(angle), -(int)Math.round(sweep));
                angle -= sweep;
            }
        }
    }

    private static double value(double y)
    {
        return y == ChartDataModel.HOLE || y < 0 ? 0 : y;
    }

    private void paintAxesAndViews(Graphics g, FontMetrics fm, Rectangle area)
    {
        double min = 0, max = 0;
        int points = 0;
        for (ChartDataView v : views) {
            points = Math.max(points, v.getNumPoints());
            boolean stacked = v.getChartType() == STACKING_BAR || v.getChartType() == STACKING_AREA;
            for (int p = 0; p < v.getNumPoints(); p++) {
                double sum = 0;
                for (int s = 0; s < v.getNumSeries(); s++) {
                    double y = v.getY(s, p);
                    if (y == ChartDataModel.HOLE)
                        continue;
                    sum = stacked ? sum + y : y;
                    min = Math.min(min, sum);
                    max = Math.max(max, sum);
                }
            }
        }
        if (max == min)
            max = min + 1;
        int left = area.x + fm.stringWidth(format(max)) + 8, bottom = area.y + area.height - fm.getHeight() - 4;
        Rectangle plot = new Rectangle(left, area.y + fm.getAscent(), area.x + area.width - left, bottom - area.y - fm.getAscent());
        g.setColor(Color.black);
        g.drawLine(plot.x, plot.y, plot.x, bottom);
        g.drawLine(plot.x, y(0, min, max, plot), plot.x + plot.width, y(0, min, max, plot));
        for (int i = 0; i <= 4; i++) {
            double v = min + (max - min) * i / 4;
            int yy = y(v, min, max, plot);
            g.drawLine(plot.x - 3, yy, plot.x, yy);
            g.drawString(format(v), area.x, yy + fm.getAscent() / 2);
        }
        if (points == 0)
            return;
        double slot = plot.width / (double)points;
        ChartDataModel first = views.firstElement().getDataSource();
        String[] labels = first != null ? first.getPointLabels() : null;
        for (int p = 0; p < points && labels != null && p < labels.length; p++)
            if (labels[p] != null)
                g.drawString(labels[p], (int)(plot.x + slot * p + (slot - fm.stringWidth(labels[p])) / 2), bottom + fm.getAscent() + 2);
        for (ChartDataView v : views)
            paintView(g, v, plot, slot, min, max);
    }

    private void paintView(Graphics g, ChartDataView v, Rectangle plot, double slot, double min, double max)
    {
        int type = v.getChartType(), n = v.getNumSeries();
        double[] base = new double[v.getNumPoints()];
        for (int s = 0; s < n; s++) {
            g.setColor(v.getSeries(s).getColor());
            Polygon line = new Polygon();
            for (int p = 0; p < base.length; p++) {
                double y = v.getY(s, p);
                if (y == ChartDataModel.HOLE)
                    continue;
                int x = (int)(plot.x + slot * p);
                if (type == BAR) {
                    int w = Math.max(1, (int)(slot * 0.8 / n));
                    bar(g, x + (int)(slot * 0.1) + s * w, w, 0, y, min, max, plot);
                } else if (type == STACKING_BAR) {
                    bar(g, x + (int)(slot * 0.1), Math.max(1, (int)(slot * 0.8)), base[p], base[p] + y, min, max, plot);
                    base[p] += y;
                } else {
                    if (type == STACKING_AREA)
                        base[p] = y += base[p];
                    line.addPoint(x + (int)(slot / 2), y(y, min, max, plot));
                }
            }
            if (line.npoints > 0 && type == PLOT) {
                g.drawPolyline(line.xpoints, line.ypoints, line.npoints);
                for (int p = 0; p < line.npoints; p++)   // each point, seen also when it is the only one
                    g.fillRect(line.xpoints[p] - 2, line.ypoints[p] - 2, 5, 5);
            } else if (line.npoints > 0) {
                int zero = y(0, min, max, plot);
                line.addPoint(line.xpoints[line.npoints - 1], zero);
                line.addPoint(line.xpoints[0], zero);
                g.fillPolygon(line);
            }
        }
    }

    private static void bar(Graphics g, int x, int w, double from, double to, double min, double max, Rectangle plot)
    {
        int a = y(from, min, max, plot), b = y(to, min, max, plot);
        g.fillRect(x, Math.min(a, b), w, Math.abs(a - b));
    }

    private static int y(double v, double min, double max, Rectangle plot)
    {
        return (int)Math.round(plot.y + plot.height - (v - min) / (max - min) * plot.height);
    }

    private static String format(double v)
    {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? Long.toString((long)v) : String.format("%.2f", v);
    }
}
