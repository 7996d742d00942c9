package com.ibm.tivoli.monitoring.deployment.config;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A section of an agent instance's configuration: the name of its section in the deployment
 * descriptor, its id when the section is repeatable, and its key=value entries in the order
 * written.
 */
public class ConfigSection
{
    private final String m_name;

    private String m_id;

    private final LinkedHashMap m_entries = new LinkedHashMap();

    public ConfigSection(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        m_id = id;
    }

    public HashMap getEntries()
    {
        return m_entries;
    }

    public void writeEntry(String key, String value)
    {
        m_entries.put(key, value);
    }
}
