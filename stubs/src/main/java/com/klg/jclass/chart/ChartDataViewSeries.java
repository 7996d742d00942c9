/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): one series of a data view: its label and color.
 */
package com.klg.jclass.chart;

import java.awt.Color;

public class ChartDataViewSeries
{
    private String label;
    private Color color;

    ChartDataViewSeries(String label, Color color)
    {
        this.label = label;
        this.color = color;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }
}
