package com.ibm.tivoli.monitoring.deployment.config.metadata;

import org.w3c.dom.Element;

/**
 * One of the values a choice property is restricted to: the name stored in the configuration
 * and the label shown (the element's content).
 */
public class Value
{
    private final String m_name;

    private final NLSText m_label;

    Value(Element e, AgentFactory.Errors errors)
    {
        m_name = errors.required(e, "name");
        m_label = new NLSText(e);
    }

    public String getName()
    {
        return m_name;
    }

    public NLSText getLabel()
    {
        return m_label;
    }
}
