package candle.fw.pres;

import java.util.Hashtable;

/**
 * An ActionHandler that handles several targets one by one: the action is enabled when
 * it is for each of them, and is carried out on each. A single target is enabled and
 * is not acted on, the menu item is not changed: subclasses override what they handle.
 */
public class ActionHandlerAdapter implements ActionHandler
{
    public boolean isEnabled(Hashtable context, Object target, Object[] arguments)
    {
        return true;
    }

    public boolean isEnabled(Hashtable context, Object[] targets, Object[] arguments, int count)
    {
        if (targets == null || count <= 0)
            return false;
        for (int i = 0; i < count && i < targets.length; i++)
            if (!isEnabled(context, targets[i], arguments))
                return false;
        return true;
    }

    public void execute(Hashtable context, Object target, Object[] arguments)
    {
        //  Default implementation is no-op
    }

    public void execute(Hashtable context, Object[] targets, Object[] arguments, int count)
    {
        for (int i = 0; targets != null && i < count && i < targets.length; i++)
            execute(context, targets[i], arguments);
    }

    public ActionAdapter adjustAction(Hashtable context, Object target, Object[] arguments, ActionAdapter action)
    {
        return action;
    }
}
