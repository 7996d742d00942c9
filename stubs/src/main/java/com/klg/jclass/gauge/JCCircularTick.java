/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): the tick marks of a circular scale.
 */
package com.klg.jclass.gauge;

public class JCCircularTick extends JCTick
{
    public JCCircularTick(JCCircularScale scale)
    {
        scale.addTick(this);
    }
}
