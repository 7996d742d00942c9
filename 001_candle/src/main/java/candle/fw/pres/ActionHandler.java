package candle.fw.pres;

import java.util.Hashtable;

/**
 * Carries out an object action (an action of the object types, see ObjectTypeMgr) on
 * its targets. The context holds what the action needs from where it was chosen (such
 * as "-4301", the adapter, and "-18007", the window); the arguments are those of the
 * action definition. A handler is named by its class in the action definition.
 */
public interface ActionHandler
{
    /** Whether the action can be carried out on the target. */
    boolean isEnabled(Hashtable context, Object target, Object[] arguments);

    /** Whether the action can be carried out on the first count targets. */
    boolean isEnabled(Hashtable context, Object[] targets, Object[] arguments, int count);

    void execute(Hashtable context, Object target, Object[] arguments);

    /** Carries out the action on the first count targets. */
    void execute(Hashtable context, Object[] targets, Object[] arguments, int count);

    /** The menu item of the action for the target, changed as the handler needs (its icon...). */
    ActionAdapter adjustAction(Hashtable context, Object target, Object[] arguments, ActionAdapter action);
}
