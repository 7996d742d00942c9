package com.ibm.tivoli.monitoring.deployment.config.metadata;

import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The deployment descriptor of an agent, the root element "agent": the descriptor's version
 * ("2.0" is the new style), the product's name, its sections and conditions, and the class path
 * of the agent's message classes.
 */
public class Agent
{
    private final String m_version;

    private final String m_classPath;

    private final NLSText m_productName;

    private final Section[] m_sections;

    private final Condition[] m_conditions;

    Agent(Element e, AgentFactory.Errors errors)
    {
        m_version = AgentFactory.attr(e, "version", "1.0");
        m_classPath = AgentFactory.attr(e, "classpath", null);
        m_productName = AgentFactory.text(e, "productName");
        if (m_productName == null)
            errors.add("agent has no productName");
        List<Element> conds = AgentFactory.children(e, "condition");
        m_conditions = new Condition[conds.size()];
        for (int i = 0; i < m_conditions.length; i++)
            m_conditions[i] = new Condition(conds.get(i), errors);
        List<Element> sects = AgentFactory.children(e, "section");
        m_sections = new Section[sects.size()];
        for (int i = 0; i < m_sections.length; i++)
            m_sections[i] = new Section(sects.get(i), errors);
        checkReferences(errors);
    }

    /**
     * Section names are unique, and the conditions that sections and properties name, and the
     * properties and conditions that conditions name, exist.
     */
    private void checkReferences(AgentFactory.Errors errors)
    {
        Set<String> names = new HashSet<String>();
        Set<String> props = new HashSet<String>();
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < m_conditions.length; i++)
            ids.add(m_conditions[i].getID());
        for (int i = 0; i < m_sections.length; i++)
        {
            Section s = m_sections[i];
            if (!names.add(s.getName()))
                errors.add("section " + s.getName() + " is defined twice");
            errors.reference(ids, s.getCondition(), "condition", "section " + s.getName());
            Property[] p = s.getProperties();
            for (int j = 0; j < p.length; j++)
            {
                props.add(p[j].getName());
                errors.reference(ids, p[j].getCondition(), "condition", "property " + p[j].getName());
            }
        }
        for (int i = 0; i < m_conditions.length; i++)
        {
            Condition c = m_conditions[i];
            errors.reference(props, c.getProperty(), "property", "condition " + c.getID());
            for (int j = 0; j < c.getRequires().length; j++)
                errors.reference(ids, c.getRequires()[j], "condition", "condition " + c.getID());
        }
    }

    public String getVersion()
    {
        return m_version;
    }

    public String getClassPath()
    {
        return m_classPath;
    }

    public NLSText getProductName()
    {
        return m_productName;
    }

    public Condition[] getConditions()
    {
        return m_conditions;
    }

    /**
     * All sections of the descriptor.
     */
    public Section[] getSectionsNoFilter()
    {
        return m_sections;
    }

    /**
     * The sections whose condition holds for the values entered so far.
     */
    public Section[] getSections()
    {
        List<Section> shown = new ArrayList<Section>();
        for (int i = 0; i < m_sections.length; i++)
        {
            Condition c = getCondition(m_sections[i].getCondition());
            if (c == null || DataPool.isConditionMatch(c, m_conditions))
                shown.add(m_sections[i]);
        }
        return shown.toArray(new Section[shown.size()]);
    }

    private Condition getCondition(String id)
    {
        for (int i = 0; i < m_conditions.length; i++)
            if (m_conditions[i].getID().equals(id))
                return m_conditions[i];
        return null;
    }
}
