/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): makes the label a tick mark shows at a value.
 */
package com.klg.jclass.gauge;

import java.awt.Color;
import java.awt.Font;

public interface JCLabelGenerator
{
    String makeLabel(JCTick tick, double value);

    /** null: the gauge's own color */
    Color getLabelColor();

    /** null: the gauge's own font */
    Font getLabelFont();
}
