/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): an axis of a chart: how it is annotated, where it is placed and
 * where it crosses the other axis.
 */
package com.klg.jclass.chart;

public class JCAxis
{
    public static final int VALUE = 0, VALUE_LABELS = 1, POINT_LABELS = 2, TIME_LABELS = 3;
    public static final int AUTOMATIC = 0, ORIGIN = 1, MIN = 2, MAX = 3, VALUE_ANCHORED = 5;

    private int annotationMethod = VALUE;
    private int placement = AUTOMATIC;
    private double origin;

    public void setAnnotationMethod(int method)
    {
        annotationMethod = method;
    }

    public void setPlacement(int placement)
    {
        this.placement = placement;
    }

    public void setOrigin(double origin)
    {
        this.origin = origin;
    }
}
