package candle.fw.pres;

import java.util.Enumeration;

/**
 * A menu (the menu bar, a menu of it, a popup menu) as a list of action ids,
 * separators and submenus. A submenu has a name, a key of the texts (ResString) that
 * gives its text, and is found by it (getMenu).
 */
public class MenuDefinition extends ActionListDefinition
{
    private final String name;

    /** A nameless menu (the menu bar, a popup menu). */
    public MenuDefinition()
    {
        this(null);
    }

    public MenuDefinition(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getText()
    {
        return name == null ? null : ResString.getString(name);
    }

    /** Adds an empty submenu of the name at the end; answers it. */
    public MenuDefinition addMenu(String name)
    {
        MenuDefinition menu = new MenuDefinition(name);
        items.addElement(menu);
        return menu;
    }

    /** The submenu of the name, here or in a submenu; null when there is none. */
    public MenuDefinition getMenu(String name)
    {
        for (Enumeration e = elements(); e.hasMoreElements();)
        {
            Object item = e.nextElement();
            if (item instanceof MenuDefinition)
            {
                MenuDefinition menu = (MenuDefinition) item;
                MenuDefinition found = name.equals(menu.name) ? menu : menu.getMenu(name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public String toString()
    {
        return "MenuDefinition[" + name + "]" + items;
    }
}
