package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The actions of a workspace (or of a popup menu) by id, and the listeners that hear
 * them. An action added without a listener of its own gets the dispatcher, which
 * passes its events on to every listener. Menu and tool bar definitions name the
 * actions by id; the dispatcher supplies them when the menus are built.
 */
public class ActionDispatcher implements ActionAdapterListener
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("ActionDispatcher", "candle.fw.pres", "1.1");

    private final Hashtable actions = new Hashtable();
    private final Vector listeners = new Vector();

    public void addListener(ActionAdapterListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.addElement(listener);
    }

    public void removeListener(ActionAdapterListener listener)
    {
        listeners.removeElement(listener);
    }

    /** Removes all listeners. */
    public void removeListener()
    {
        listeners.removeAllElements();
    }

    /** Adds the action under its own id. */
    public void addAction(ActionAdapter action)
    {
        addAction(action.getAction(), action);
    }

    /** Adds the action under the id (replacing the action that had it). */
    public void addAction(int id, ActionAdapter action)
    {
        if (action.getListener() == null)
            action.setListener(this);
        actions.put(new Integer(id), action);
    }

    /** The action of the id; null when there is none. */
    public ActionAdapter getAction(int id)
    {
        return (ActionAdapter) actions.get(new Integer(id));
    }

    public Enumeration getActions()
    {
        return actions.elements();
    }

    public void actionPerformed(ActionAdapterEvent event)
    {
        Function function = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");
        Object[] list = listeners.toArray();
        if (function.isTracing(classOf.Detail))
            function.print("action " + event.getAction() + " to " + list.length + " listeners");
        for (int i = 0; i < list.length; i++)
            ((ActionAdapterListener) list[i]).actionPerformed(event);
        function.exit();
    }

    /** Forgets the actions (they no longer reach the dispatcher). */
    public void cleanup()
    {
        for (Enumeration e = actions.elements(); e.hasMoreElements();)
        {
            ActionAdapter action = (ActionAdapter) e.nextElement();
            if (action.getListener() == this)
                action.setListener(null);
        }
        actions.clear();
    }
}
