/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): the plain range.
 */
package com.klg.jclass.gauge;

import java.awt.Color;

public class JCRange extends JCAbstractRange
{
    public JCRange(double startValue, double stopValue, Color color)
    {
        super(startValue, stopValue, color);
    }
}
