package candle.kjr.swing;

import candle.kjr.model.Named;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * <code>NamedCellRenderer</code> shows the list and combo box entries that have a name by their name.
 **/

class NamedCellRenderer extends DefaultListCellRenderer
{
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus)
    {
        Object shown = value instanceof Named ? ((Named) value).getName() : value;
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}
