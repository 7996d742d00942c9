/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): the plain needle.
 */
package com.klg.jclass.gauge;

public class JCNeedle extends JCAbstractNeedle
{
    public JCNeedle(JCScale scale)
    {
        super(scale);
    }
}
