package com.ibm.tivoli.monitoring.deployment.config.metadata;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A property of a section: its name (the key in the configuration file), type, default value,
 * whether a value is required or the property is shown in the user interface only, the id of
 * the condition it depends on, the platforms it applies to, its label and description, and
 * for the choice types the values it is restricted to.
 * <p>
 * Types: 0 text, 1 number, 2 password, 3, 5, 6, 7 and 8 choice from the restricted values,
 * 10 separator, 11 and 12 display only.
 */
public class Property
{
    private final String m_name;

    private final int m_type;

    private final String m_defaultValue;

    private final boolean m_required;

    private final boolean m_uiOnly;

    private final String m_condition;

    private final String[] m_platforms;

    private final NLSText m_label;

    private final NLSText m_description;

    private final Value[] m_values;

    Property(Element e, AgentFactory.Errors errors)
    {
        m_name = errors.required(e, "name");
        m_type = errors.number(e, "type");
        m_defaultValue = AgentFactory.attr(e, "default", null);
        m_required = AgentFactory.flag(e, "required");
        m_uiOnly = AgentFactory.flag(e, "uiOnly");
        m_condition = AgentFactory.attr(e, "condition", null);
        m_platforms = AgentFactory.words(AgentFactory.attr(e, "platforms", null));
        m_label = AgentFactory.text(e, "label");
        m_description = AgentFactory.text(e, "description");
        List<Element> values = AgentFactory.children(e, "value");
        m_values = new Value[values.size()];
        for (int i = 0; i < m_values.length; i++)
            m_values[i] = new Value(values.get(i), errors);
        if (isChoice() && m_values.length == 0)
            errors.add("property " + m_name + " of type " + m_type + " has no values to choose from");
    }

    boolean isChoice()
    {
        return m_type == 3 || (m_type >= 5 && m_type <= 8);
    }

    public String getName()
    {
        return m_name;
    }

    public int getType()
    {
        return m_type;
    }

    public String getDefaultValue()
    {
        return m_defaultValue;
    }

    public boolean isRequired()
    {
        return m_required;
    }

    public boolean isUIOnly()
    {
        return m_uiOnly;
    }

    public String getCondition()
    {
        return m_condition;
    }

    public String[] getSupportedPlatforms()
    {
        return m_platforms;
    }

    public NLSText getLabel()
    {
        return m_label;
    }

    public NLSText getDescription()
    {
        return m_description;
    }

    public Value[] getRestrictedValues()
    {
        return m_values;
    }
}
