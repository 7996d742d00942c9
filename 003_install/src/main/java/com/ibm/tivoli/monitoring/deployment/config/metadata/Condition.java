package com.ibm.tivoli.monitoring.deployment.config.metadata;

import org.w3c.dom.Element;

/**
 * A named condition of the descriptor that sections and properties refer to by id: it holds
 * when the property named by "property" has the value "value" and every condition whose id
 * is listed in "requires" holds.
 */
public class Condition
{
    private final String m_id;

    private final String m_property;

    private final String m_value;

    private final String[] m_requires;

    Condition(Element e, AgentFactory.Errors errors)
    {
        m_id = errors.required(e, "id");
        m_property = AgentFactory.attr(e, "property", null);
        m_value = AgentFactory.attr(e, "value", "");
        m_requires = AgentFactory.words(AgentFactory.attr(e, "requires", null));
    }

    public String getID()
    {
        return m_id;
    }

    public String getProperty()
    {
        return m_property;
    }

    public String getValue()
    {
        return m_value;
    }

    public String[] getRequires()
    {
        return m_requires;
    }
}
