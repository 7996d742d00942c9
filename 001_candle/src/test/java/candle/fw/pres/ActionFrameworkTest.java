package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.PanelAdapter;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPanel;

import org.junit.Test;

public class ActionFrameworkTest
{
    /** Counts the targets it is executed on; enabled for targets named "ok". */
    public static class CountingHandler extends ActionHandlerAdapter
    {
        static int executed = 0;

        public boolean isEnabled(Hashtable context, Object target, Object[] arguments)
        {
            return "ok".equals(((PBasedModel) target).getProperty("-1022"));
        }

        public void execute(Hashtable context, Object target, Object[] arguments)
        {
            executed++;
        }
    }

    static class Thing extends PBasedModel implements Typed
    {
        Thing(String name)
        {
            super(name, "test.Thing", name);
        }
    }

    /** The base menus show the workspace actions; performing one reaches the workspace with its id and object. */
    @Test
    public void baseMenusDispatchActionsByIdAndRebuildTheWorkspaceMenu()
    {
        final ActionAdapterEvent[] heard = new ActionAdapterEvent[1];
        ActionDispatcher dispatcher = new ActionDispatcher();
        dispatcher.addListener(new ActionAdapterListener()
        {
            public void actionPerformed(ActionAdapterEvent event)
            {
                heard[0] = event;
            }
        });
        WorkspaceActions.initBaseActions(dispatcher);
        MenuDefinition definition = WorkspaceActions.getBaseMenuDefinition();
        MenuBarAdapter bar = new MenuBarAdapter(definition, dispatcher);
        assertEquals("File", bar.getMenu(0).getText());
        assertSame(dispatcher.getAction(WorkspaceActions.Action.NEW_WINDOW), bar.getMenu(0).getItem(0).getAction());

        MenuDefinition workspaces = definition.getMenu(WorkspaceActions.WORKSPACE_MENU);
        workspaces.addSelectableAction(-2000);
        ActionAdapter workspace = new ActionAdapter(dispatcher, -2000, "Status");
        workspace.setObject("ws1");
        dispatcher.addAction(workspace);
        bar.updateMenu(workspaces);
        JMenu shown = (JMenu) bar.getMenu(2).getMenuComponent(0);
        assertEquals(1, shown.getItemCount());
        assertTrue(shown.getItem(0) instanceof JCheckBoxMenuItem);

        shown.getItem(0).doClick();
        assertEquals(-2000, heard[0].getAction());
        assertEquals("ws1", heard[0].getObjSource());
        assertSame(workspace, heard[0].getSource());

        workspace.actionPerformed(new ActionEvent(shown, 0, "", ActionEvent.SHIFT_MASK));
        assertTrue(workspace.augmentationKeyPressed());
        heard[0] = null;
        workspace.setEnabled(false);
        workspace.actionPerformed(new ActionEvent(shown, 0, ""));
        assertNull(heard[0]);
    }

    /** The object actions of a type go into popups by group; their handler is executed on every target. */
    @Test
    public void objectActionsOfTheTypeAreAddedAndExecuted()
    {
        PropertySet type = new PropertySet();
        type.putProperty("-1020", "test.Thing");
        Array groups = new Array();
        groups.add(new Object[] {"test.Open", "test.Unknown"});
        groups.add(new Object[] {"test.Count"});
        type.putProperty(ObjectTypeMgr.ACTIONS, groups);
        PropertySet count = new PropertySet();
        count.putProperty("-1020", "test.Count");
        count.putProperty(ObjectTypeMgr.HANDLER, CountingHandler.class.getName());
        PropertySet open = new PropertySet(count);
        open.putProperty("-1020", "test.Open");
        PropertySet definition = new PropertySet();
        definition.putProperty("-1020", "test");
        Array types = new Array();
        types.add(type);
        definition.putProperty(ObjectTypeMgr.PACKAGE_TYPES, types);
        Array actions = new Array();
        actions.add(open);
        actions.add(count);
        definition.putProperty(ObjectTypeMgr.PACKAGE_ACTIONS, actions);
        ObjectTypeMgr.registerPackage(definition);

        Thing ok = new Thing("ok");
        Thing other = new Thing("other");
        MenuDefinition menu = new MenuDefinition();
        menu.addAction(200);
        ActionDispatcher dispatcher = new ActionDispatcher();
        ObjectTypeMgr.addObjectActions(new Hashtable(), menu, dispatcher, new Object[] {ok}, false);
        assertEquals("MenuDefinition[null][200, 2000, SEPARATOR, 2001]", menu.toString());
        Pair object = (Pair) dispatcher.getAction(2001).getObject();
        assertEquals("test.Count", ((PropertySet) object.first).getProperty("-1020"));
        assertSame(ok, object.second);

        assertTrue(ObjectTypeMgr.actionIsEnabled(null, count, ok));
        assertFalse(ObjectTypeMgr.actionIsEnabled(null, count, new Object[] {ok, other}));
        CountingHandler.executed = 0;
        ObjectTypeMgr.executeAction(null, count, new Object[] {ok, other});
        assertEquals(2, CountingHandler.executed);
    }

    /** A view outside a workspace (the situation editor's tree) builds its popup on a dispatcher that hands the chosen action to the view. */
    @Test
    public void popupOfAViewOfADialogHandsItsActionsToTheView()
    {
        final ActionDispatcher[] built = new ActionDispatcher[1];
        final ActionAdapterEvent[] performed = new ActionAdapterEvent[1];
        PanelAdapter view = new PanelAdapter()
        {
            protected void buildPopup(MenuDefinition menu, ActionDispatcher dispatcher, AdapterInputEvent event)
            {
                built[0] = dispatcher;
            }

            public void actionPerformed(ActionAdapterEvent event)
            {
                performed[0] = event;
            }
        };
        view.setPopupEnabled(true);
        view.popupRequested(new AdapterInputEvent(view, new MouseEvent(new JPanel(), MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, true)));
        new ActionAdapter(built[0], 2001, "Stop Situation").actionPerformed(new ActionEvent(this, 0, ""));
        assertEquals(2001, performed[0].getAction());
    }
}
