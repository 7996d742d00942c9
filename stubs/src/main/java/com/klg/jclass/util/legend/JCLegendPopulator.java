/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): what gives a legend its items.
 */
package com.klg.jclass.util.legend;

import java.awt.FontMetrics;
import java.util.List;

public interface JCLegendPopulator
{
    /** Adds the items to the collection and returns it */
    List<JCLegendItem> getLegendItems(FontMetrics metrics, List<JCLegendItem> legendCollection);

    void clearLegendItems();
}
