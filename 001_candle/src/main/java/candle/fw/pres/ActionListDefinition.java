package candle.fw.pres;

import candle.fw.FW_Globals;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The items of a tool bar (and, as MenuDefinition, of a menu) in order: action ids
 * (the actions themselves come from an ActionDispatcher), SEPARATOR and
 * LAYOUT_CONSTRAINT (the items after it go to the far end of the tool bar). A
 * selectable action is shown as a check box item.
 */
public class ActionListDefinition
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /** The items that are not actions. */
    public static final Object SEPARATOR = "SEPARATOR";
    public static final Object LAYOUT_CONSTRAINT = "LAYOUT_CONSTRAINT";

    protected final Vector items = new Vector();
    private final Hashtable selectable = new Hashtable();

    public void addAction(int id)
    {
        items.addElement(new Integer(id));
    }

    /** Adds the action, shown as a check box item. */
    public void addSelectableAction(int id)
    {
        addAction(id);
        selectable.put(new Integer(id), Boolean.TRUE);
    }

    public boolean isSelectable(int id)
    {
        return selectable.containsKey(new Integer(id));
    }

    public void addSeparator()
    {
        items.addElement(SEPARATOR);
    }

    public void addLayoutConstraint()
    {
        items.addElement(LAYOUT_CONSTRAINT);
    }

    /** The items: Integer ids, SEPARATOR, LAYOUT_CONSTRAINT (and, in menus, submenus). */
    public Enumeration elements()
    {
        return items.elements();
    }

    /** The last item; null when there is none. */
    public Object back()
    {
        return items.isEmpty() ? null : items.lastElement();
    }

    public int size()
    {
        return items.size();
    }

    public void clear()
    {
        items.removeAllElements();
        selectable.clear();
    }

    public String toString()
    {
        return getClass().getName() + items;
    }
}
