/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): one line of a legend: a color symbol (none for a heading) and a text.
 */
package com.klg.jclass.util.legend;

import java.awt.Color;

public class JCLegendItem
{
    public Color symbolColor;
    public String text;

    public JCLegendItem(Color symbolColor, String text)
    {
        this.symbolColor = symbolColor;
        this.text = text;
    }
}
