/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): the listener list of a chart data source.
 */
package com.klg.jclass.chart;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ChartDataSupport implements ChartDataManager
{
    private final EventListenerList listeners = new EventListenerList();

    public void addChartDataListener(ChangeListener l)
    {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChartDataListener(ChangeListener l)
    {
        listeners.remove(ChangeListener.class, l);
    }
}
