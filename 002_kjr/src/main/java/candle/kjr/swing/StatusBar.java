package candle.kjr.swing;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * <code>StatusBar</code> is the bar at the bottom of a window: a message field on the left that
 * takes the room left over, then slots in their order, each holding a component. A slot keeps the
 * size it is given and takes a share of the room left over when it is given a weight.
 **/

public class StatusBar extends JPanel
{
    //  Trace Setup
    static Unit unit = new Unit("StatusBar","candle.kjr.swing","1.1");

    private final JLabel messageField = new JLabel(" ");
    private final List<JPanel> slots = new ArrayList<JPanel>();

    public StatusBar()
    {
        super(new GridBagLayout());
        messageField.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        layoutSlots();
    }

    /** Shows the message (an empty message keeps the field's height). */
    public void setMessage(String message)
    {
        messageField.setText(message == null || message.length() == 0 ? " " : message);
    }

    public String getMessage()
    {
        return messageField.getText().trim();
    }

    /** The message field, to set its colours and font. */
    public JLabel getMessageField()
    {
        return messageField;
    }

    /**
     * Puts the component in a new slot at the position (0 is the first slot after the message
     * field; a position past the last slot puts it last) and returns the slot.
     */
    public Object addComponent(Component component, int position)
    {
        Function function = unit.entry(entryOf.Public,"addComponent(Component,int)");
        JPanel slot = new JPanel(new BorderLayout());
        slot.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        slot.setOpaque(false);
        slot.add(component, BorderLayout.CENTER);
        slots.add(Math.max(0, Math.min(position, slots.size())), slot);
        layoutSlots();
        return function.exitFunction(slot);
    }

    /** Takes the component out of the slot at the position, when it is there; the slot stays. */
    public void removeComponent(Component component, int position)
    {
        if (position >= 0 && position < slots.size() && component.getParent() == slots.get(position))
        {
            slots.get(position).remove(component);
            revalidate();
            repaint();
        }
    }

    /** Removes the slot (as returned by <code>addComponent</code>) with its component. */
    public void removeComponent(Object slot)
    {
        if (slots.remove(slot))
        {
            layoutSlots();
        }
    }

    /** Gives the slot its size and its weight in sharing the room left over (0: none). */
    public void setSlotSize(Object slot, Dimension size, int weight)
    {
        JPanel panel = (JPanel) slot;
        Insets insets = panel.getInsets();
        Dimension outer = new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom);
        panel.setPreferredSize(outer);
        panel.setMinimumSize(outer);
        panel.putClientProperty(StatusBar.class, Integer.valueOf(weight));
        layoutSlots();
    }

    /** Lays out the message field and the slots in their order. */
    private void layoutSlots()
    {
        removeAll();
        add(messageField, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                 GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        for (int i = 0; i < slots.size(); i++)
        {
            JPanel slot = slots.get(i);
            Object weight = slot.getClientProperty(StatusBar.class);
            add(slot, new GridBagConstraints(i + 1, 0, 1, 1, weight == null ? 0 : ((Integer) weight).intValue(), 0,
                                             GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                             new Insets(1, 1, 1, 1), 0, 0));
        }
        revalidate();
        repaint();
    }
}
