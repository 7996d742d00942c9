package com.ibm.tivoli.monitoring.deployment.config.metadata;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A section of the configuration: its name, label, description, properties, the key property
 * that names the agent instance (if any) and the id of the condition it depends on. A section
 * with an id label ("idLabel") is repeatable: each of its copies in the configuration has an
 * id. A repeatable section may override the properties of the plain sections of the same name
 * ("overridesSameName") or any of them ("overridesArbitrary").
 */
public class Section
{
    private final String m_name;

    private final String m_condition;

    private final NLSText m_label;

    private final NLSText m_description;

    private final NLSText m_idLabel;

    private final Property m_keyProperty;

    private final Property[] m_properties;

    private final boolean m_overridesSameName;

    private final boolean m_overridesArbitrary;

    private final boolean m_supportsDefaultInstance;

    Section(Element e, AgentFactory.Errors errors)
    {
        m_name = errors.required(e, "name");
        m_condition = AgentFactory.attr(e, "condition", null);
        m_label = AgentFactory.text(e, "label");
        m_description = AgentFactory.text(e, "description");
        m_idLabel = AgentFactory.text(e, "idLabel");
        m_overridesSameName = AgentFactory.flag(e, "overridesSameName");
        m_overridesArbitrary = AgentFactory.flag(e, "overridesArbitrary");
        m_supportsDefaultInstance = AgentFactory.flag(e, "supportsDefaultInstance");
        List<Element> key = AgentFactory.children(e, "keyProperty");
        m_keyProperty = key.isEmpty() ? null : new Property(key.get(0), errors);
        List<Element> props = AgentFactory.children(e, "property");
        m_properties = new Property[props.size()];
        for (int i = 0; i < m_properties.length; i++)
            m_properties[i] = new Property(props.get(i), errors);
    }

    public String getName()
    {
        return m_name;
    }

    public String getCondition()
    {
        return m_condition;
    }

    public NLSText getLabel()
    {
        return m_label;
    }

    public NLSText getDescription()
    {
        return m_description;
    }

    public NLSText getIdLabel()
    {
        return m_idLabel;
    }

    public Property getKeyProperty()
    {
        return m_keyProperty;
    }

    public Property[] getProperties()
    {
        return m_properties;
    }

    public boolean overridesSameNameProperties()
    {
        return m_overridesSameName;
    }

    public boolean overridesArbitraryProperties()
    {
        return m_overridesArbitrary;
    }

    public boolean supportsDefaultInstance()
    {
        return m_supportsDefaultInstance;
    }
}
