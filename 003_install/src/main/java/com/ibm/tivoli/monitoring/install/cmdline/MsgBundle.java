package com.ibm.tivoli.monitoring.install.cmdline;

import java.util.ResourceBundle;

/**
 * A resource bundle of messages, named after the class that extends this one: the bundle of
 * a.b.FooMsgBundle is a.b.nls.FooMsgBundle.
 */
public abstract class MsgBundle
{
    private ResourceBundle m_bundle;

    public synchronized ResourceBundle getBundle()
    {
        if (m_bundle == null)
        {
            Class clazz = getClass();
            m_bundle = ResourceBundle.getBundle(clazz.getPackage().getName() + ".nls." + clazz.getSimpleName());
        }
        return m_bundle;
    }
}
