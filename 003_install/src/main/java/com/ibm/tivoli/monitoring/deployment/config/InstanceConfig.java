package com.ibm.tivoli.monitoring.deployment.config;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The configuration of one agent instance: its name ("" for the default instance) and its
 * sections.
 */
public class InstanceConfig
{
    private final String m_name;

    private final ArrayList m_sections = new ArrayList();

    public InstanceConfig(String name)
    {
        m_name = name == null ? "" : name;
    }

    public String getName()
    {
        return m_name;
    }

    public ArrayList getSections()
    {
        return m_sections;
    }

    /**
     * The first section of the given name.
     */
    public ConfigSection getSection(String name)
    {
        for (Iterator it = m_sections.iterator(); it.hasNext();)
        {
            ConfigSection section = (ConfigSection) it.next();
            if (section.getName().equals(name))
                return section;
        }
        return null;
    }
}
