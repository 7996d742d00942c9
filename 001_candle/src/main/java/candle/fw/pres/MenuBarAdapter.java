package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The menu bar of a workspace frame, built from a MenuDefinition (its submenus are the
 * menus of the bar) with the actions of an ActionDispatcher. A menu whose definition
 * changed (the workspaces or the navigator views) is rebuilt by updateMenu.
 */
public class MenuBarAdapter extends JMenuBar
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static final long serialVersionUID = 1L;

    static Unit unit = new Unit("MenuBarAdapter", "candle.fw.pres", "1.1");

    private final transient ActionDispatcher dispatcher;
    /** The JMenu of each MenuDefinition shown (by identity). */
    private final transient Hashtable menus = new Hashtable();

    public MenuBarAdapter(MenuDefinition definition, ActionDispatcher dispatcher)
    {
        Function function = unit.entry(entryOf.Public, "MenuBarAdapter(MenuDefinition,ActionDispatcher)");
        this.dispatcher = dispatcher;
        for (Enumeration e = definition.elements(); e.hasMoreElements();)
        {
            Object item = e.nextElement();
            if (item instanceof MenuDefinition)
                add(makeMenu((MenuDefinition) item, dispatcher, menus));
        }
        function.exit();
    }

    /** Rebuilds the menu of the definition; nothing when the bar does not show it. */
    public void updateMenu(MenuDefinition definition)
    {
        Function function = unit.entry(entryOf.Public, "updateMenu(MenuDefinition)");
        JMenu menu = (JMenu) menus.get(definition);
        if (menu != null)
            fill(menu, definition, dispatcher, menus);
        else if (function.isTracing(classOf.Detail))
            function.print("menu not shown: " + definition);
        function.exit();
    }

    /** Fills the menu (a JMenu or a JPopupMenu) anew with the items of the definition. */
    public static void updateSubMenu(JComponent menu, MenuDefinition definition, ActionDispatcher dispatcher)
    {
        fill(menu, definition, dispatcher, null);
    }

    private static JMenu makeMenu(MenuDefinition definition, ActionDispatcher dispatcher, Hashtable menus)
    {
        JMenu menu = new JMenu(definition.getText());
        ResourceGroup resources = new ResourceGroup(definition.getName());
        if (resources.getMnemonic() != 0)
            menu.setMnemonic(resources.getMnemonic());
        if (menus != null)
            menus.put(definition, menu);
        fill(menu, definition, dispatcher, menus);
        return menu;
    }

    private static void fill(JComponent menu, MenuDefinition definition, ActionDispatcher dispatcher, Hashtable menus)
    {
        menu.removeAll();
        boolean separate = false;
        for (Enumeration e = definition.elements(); e.hasMoreElements();)
        {
            Object item = e.nextElement();
            JComponent component = null;
            if (item == ActionListDefinition.SEPARATOR)
                separate = (menu instanceof JMenu ? ((JMenu) menu).getMenuComponentCount() : menu.getComponentCount()) > 0;
            else if (item instanceof MenuDefinition)
                component = makeMenu((MenuDefinition) item, dispatcher, menus);
            else if (item instanceof Integer)
            {
                int id = ((Integer) item).intValue();
                ActionAdapter action = dispatcher.getAction(id);
                if (action != null)
                    component = makeItem(action, definition.isSelectable(id));
            }
            if (component != null)
            {
                if (separate)
                    menu.add(new JPopupMenu.Separator());
                separate = false;
                menu.add(component);
            }
        }
        menu.revalidate();
    }

    /** The item of the action, shown while the action is visible. */
    private static JMenuItem makeItem(final ActionAdapter action, boolean selectable)
    {
        final JMenuItem item = selectable ? new JCheckBoxMenuItem(action) : new JMenuItem(action);
        item.setVisible(action.isVisible());
        action.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                if (ActionAdapter.VISIBLE.equals(event.getPropertyName()))
                    item.setVisible(action.isVisible());
            }
        });
        return item;
    }
}
