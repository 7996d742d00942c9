/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): the shape a tick mark is drawn with.
 */
package com.klg.jclass.gauge;

public enum JCTickStyle
{
    CIRCLE, DIAMOND, LINE, RECTANGLE, REVERSE_TRIANGLE, TRIANGLE
}
