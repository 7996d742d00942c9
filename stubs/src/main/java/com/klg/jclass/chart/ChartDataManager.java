/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): what tells its listeners that chart data changed.
 */
package com.klg.jclass.chart;

import javax.swing.event.ChangeListener;

public interface ChartDataManager
{
    void addChartDataListener(ChangeListener l);

    void removeChartDataListener(ChangeListener l);
}
