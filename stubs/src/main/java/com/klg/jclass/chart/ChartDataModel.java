/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): a chart's data: series of y values over x values, with labels.
 */
package com.klg.jclass.chart;

public interface ChartDataModel
{
    /** Values equal to HOLE are not drawn */
    double HOLE = Double.MAX_VALUE;

    int getNumSeries();

    double[] getXSeries(int index);

    double[] getYSeries(int index);

    String[] getPointLabels();

    String[] getSeriesLabels();

    String getDataSourceName();

    ChartDataManager getChartDataManager();
}
