package com.ibm.tivoli.monitoring.deployment.config.ui.uiext;

import com.ibm.tivoli.monitoring.deployment.config.metadata.Condition;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the properties entered so far in a configuration session, by property name,
 * against which the descriptor's conditions are tested.
 */
public class DataPool
{
    private static final Map<String, String> s_values = new HashMap<String, String>();

    private DataPool()
    {
    }

    public static synchronized void setValue(String key, String value)
    {
        s_values.put(key, value);
    }

    public static synchronized String getValue(String key)
    {
        return s_values.get(key);
    }

    /**
     * Forgets every value, for a new session.
     */
    public static synchronized void clear()
    {
        s_values.clear();
    }

    /**
     * Whether the condition holds: its property (if it names one) has its value, ignoring case,
     * and each condition it requires, looked up by id in all the descriptor's conditions, holds.
     */
    public static boolean isConditionMatch(Condition cond, Condition[] conditions)
    {
        return isConditionMatch(cond, conditions, 0);
    }

    private static boolean isConditionMatch(Condition cond, Condition[] conditions, int depth)
    {
        if (depth > conditions.length)
            throw new IllegalStateException("Conditions require each other in a cycle: " + cond.getID());
        if (cond.getProperty() != null && !cond.getValue().equalsIgnoreCase(getValue(cond.getProperty())))
            return false;
        String[] required = cond.getRequires();
        for (int i = 0; i < required.length; i++)
            for (int j = 0; j < conditions.length; j++)
                if (conditions[j].getID().equals(required[i]) && !isConditionMatch(conditions[j], conditions, depth + 1))
                    return false;
        return true;
    }
}
