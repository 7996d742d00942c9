package com.ibm.tivoli.monitoring.deployment.config;

import java.util.ArrayList;

/**
 * An agent's configuration, as held in its .cfg file: a list of instances.
 */
public class AgentConfig
{
    private final ArrayList m_instances = new ArrayList();

    public ArrayList getInstances()
    {
        return m_instances;
    }

    /**
     * Adds a new instance of the given name (null for the default one) and returns it.
     */
    public InstanceConfig createInstance(String name)
    {
        InstanceConfig instance = new InstanceConfig(name);
        m_instances.add(instance);
        return instance;
    }
}
