package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import candle.kjr.util.Threshold;

import java.util.Enumeration;

import org.junit.Test;

public class PresResourcesTest
{
    /** Texts are found by "bundle:key" or by a key of the client's texts; else are their names. */
    @Test
    public void resStringResolvesBundleKeysAndKfwKeys()
    {
        assertEquals("File", ResString.getString("MENU_FILE"));
        assertEquals("File", ResString.getString("kfw:MENU_FILE"));
        assertEquals("nosuchbundle:MENU_X", ResString.getString("nosuchbundle:MENU_X"));
        ResourceGroup group = new ResourceGroup("NEW_WINDOW");
        assertEquals("New Window", group.getText());
        assertEquals("Open a new window", group.getToolTipText());
        assertNull(group.getText("_S"));
    }

    /** A severity belongs to the threshold of the highest level not above it. */
    @Test
    public void thresholdMapChoosesTheSeverityBand()
    {
        assertEquals("Critical", ThresholdMap.getThreshold(90).id());
        assertEquals("Critical", ThresholdMap.getThreshold(95).id());
        assertEquals("Fatal", ThresholdMap.getThreshold(250).id());
        assertEquals("Warning", ThresholdMap.getThreshold(69).id());
        assertNull(ThresholdMap.getThreshold(0));
        assertSame(ThresholdMap.getThreshold(70), ThresholdMap.getThreshold("minor"));
        assertNull(ThresholdMap.getThreshold("nonsense"));
        int last = Integer.MAX_VALUE;
        for (Enumeration e = ThresholdMap.thresholdElements(Threshold.THRESHOLDS_SET); e.hasMoreElements();)
        {
            int level = ((Threshold) e.nextElement()).severityLevel().intValue();
            assertFalse(level >= last);
            last = level;
        }
        assertFalse(ThresholdMap.thresholdElements(Threshold.THRESHOLDS_SET + 1).hasMoreElements());
    }

    /** Menus are found by name at any depth; selectable ids are marked. */
    @Test
    public void menuDefinitionFindsSubmenusAndSelectableIds()
    {
        MenuDefinition bar = new MenuDefinition();
        MenuDefinition view = bar.addMenu("MENU_VIEW");
        MenuDefinition refresh = view.addMenu("MENU_REFRESH");
        view.addSeparator();
        view.addSelectableAction(296);
        view.addAction(315);
        assertSame(refresh, bar.getMenu("MENU_REFRESH"));
        assertNull(bar.getMenu("MENU_HELP"));
        assertEquals(4, view.size());
        assertEquals(Integer.valueOf(315), view.back());
        assertEquals(true, view.isSelectable(296));
        assertFalse(view.isSelectable(315));
        view.clear();
        assertNull(bar.getMenu("MENU_REFRESH"));
        assertFalse(view.isSelectable(296));
    }
}
