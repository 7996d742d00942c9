package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.text.MessageFormat;

/**
 * Looks up messages whose bundle keys are prefixed with the fully qualified name of the owning
 * class.
 */
public class MsgClass
{

    private MsgBundle m_bundle;

    private String m_className;


    public MsgClass(Class clazz, MsgBundle msgBundle)
    {

        // The trailing dot separates class name and key, so key "err" for class a.B is looked up
        // as "a.B.err".
        m_className = clazz.getName() + ".";
        m_bundle = msgBundle;

    }


    public MsgClass(Object obj, MsgBundle msgBundle)
    {

        this(obj.getClass(), msgBundle);
    }

    
    /**
     * use this method only for messages that take multiple parameters
     * this is a wrapper method to create a single reference.
     */
    public String get(String key, Object param1, Object param2)
    {
    	return get(key, new Object[] {param1, param2});
    }
   
    /**
     * use this method only for messages that take multiple parameters
     * this is a wrapper method to create a single reference.
     */
    public String get(String key, Object param1, Object param2, Object param3 )
    {
    	return get(key, new Object[] {param1, param2, param3});
    }
    
    /**
     * use this method only for messages that take multiple parameters
     * this is a wrapper method to create a single reference.
     */
    public String get(String key, Object param1, Object param2, Object param3, Object param4)
    {
    	return get(key, new Object[] {param1, param2, param3, param4});
    }
    
    /**
     * use this method for single parameter message
     * this is a wrapper method to create a single reference.
     */
    public String get(String key, Object param1)
    {
    	return get(key, new Object[] {param1});
    }
    
    /**
     * use this method for no parameter message
     * this is a wrapper method to create a single reference.
     */
    public String get(String key)
    {
    	return get(key, null);
    }
        
    
    public String get(String key, Object[] params)
    {

        RAS.entry(RASLevel.DEBUG_MID, key, params);
        String message;

        // A key missing from the bundle is not caught here; whatever the lookup throws reaches the
        // caller.
        message = m_bundle.getBundle().getString(m_className + key);

        // With null params the text is returned unformatted, so quotes and braces in no-parameter
        // messages are kept as written.
        if (params != null)
        {
            message = MessageFormat.format(message, params);
        }

        RAS.exit(RASLevel.DEBUG_MID, message);
        return message;
    }

}
