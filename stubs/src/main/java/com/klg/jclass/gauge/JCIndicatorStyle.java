/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): the shape a needle is drawn with.
 */
package com.klg.jclass.gauge;

public enum JCIndicatorStyle
{
    ARROW, CIRCLE, POINTER, RECTANGLE, TAILED_ARROW, TAILED_POINTER, TRIANGLE
}
