package candle.fw.pres;

import java.util.EventListener;

/**
 * Hears the actions of ActionAdapters (menu items, tool bar buttons) by their ids.
 */
public interface ActionAdapterListener extends EventListener
{
    void actionPerformed(ActionAdapterEvent event);
}
