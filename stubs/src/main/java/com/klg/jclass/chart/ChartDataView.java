/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): a data source shown in a chart with a chart type; one series
 * (label, color) per series of the source.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChartDataView implements ChangeListener
{
    private static final Color[] PALETTE = { new Color(127, 102, 153), new Color(226, 141, 0), new Color(51, 153, 204),
        new Color(204, 51, 51), new Color(102, 153, 51), new Color(153, 102, 51), new Color(255, 204, 0), Color.gray };

    private final JCChart chart;
    private ChartDataModel dataSource;
    private int chartType = JCChart.BAR;
    private final Vector<ChartDataViewSeries> series = new Vector<ChartDataViewSeries>();

    ChartDataView(JCChart chart)
    {
        this.chart = chart;
    }

    public ChartDataModel getDataSource()
    {
        return dataSource;
    }

    /** Takes the source's series labels; a series keeps its color */
    public void setDataSource(ChartDataModel source)
    {
        if (dataSource != null && dataSource.getChartDataManager() != null)
            dataSource.getChartDataManager().removeChartDataListener(this);
        dataSource = source;
        if (source != null && source.getChartDataManager() != null)
            source.getChartDataManager().addChartDataListener(this);
        stateChanged(null);
    }

    public void stateChanged(ChangeEvent e)
    {
        String[] labels = dataSource != null ? dataSource.getSeriesLabels() : null;
        int n = dataSource != null ? dataSource.getNumSeries() : 0;
        series.setSize(Math.min(series.size(), n));
        for (int i = 0; i < n; i++) {
            String label = labels != null && i < labels.length ? labels[i] : "";
            if (i < series.size())
                series.elementAt(i).setLabel(label);
            else
                series.addElement(new ChartDataViewSeries(label, PALETTE[i % PALETTE.length]));
        }
        chart.repaint();
    }

    public int getNumSeries()
    {
        return series.size();
    }

    public ChartDataViewSeries getSeries(int index)
    {
        return series.elementAt(index);
    }

    public int getChartType()
    {
        return chartType;
    }

    public void setChartType(int type)
    {
        chartType = type;
        chart.repaint();
    }

    /** The y value of a point, or HOLE */
    double getY(int s, int p)
    {
        double[] y = dataSource.getYSeries(s);
        return y != null && p < y.length ? y[p] : ChartDataModel.HOLE;
    }

    int getNumPoints()
    {
        int n = 0;
        for (int s = 0; s < getNumSeries(); s++) {
            double[] y = dataSource.getYSeries(s);
            n = Math.max(n, y != null ? y.length : 0);
        }
        return n;
    }
}
