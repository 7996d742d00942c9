package candle.fw.pres.adapters;

import java.util.EventListener;

/**
 * Hears the attribute (column) the user selects in a table of conditions
 * (see BasicEditTableAdapter.addAttributeSelectionListener).
 */
public interface AttributeSelectionListener extends EventListener
{
    void attributeSelected(AttributeSelectionEvent event);
}
