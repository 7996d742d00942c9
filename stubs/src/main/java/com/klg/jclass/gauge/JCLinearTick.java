/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): the tick marks of a linear scale.
 */
package com.klg.jclass.gauge;

public class JCLinearTick extends JCTick
{
    public JCLinearTick(JCLinearScale scale)
    {
        scale.addTick(this);
    }
}
