package com.ibm.tivoli.monitoring.deployment.config.metadata;

/**
 * A deployment descriptor that cannot be read or that breaks its rules. The errors found, one
 * line each, travel with it.
 */
public class DeploymentDescriptorException extends Exception
{
    private final String[] m_errors;

    public DeploymentDescriptorException(String message, String[] errors)
    {
        super(message);
        m_errors = errors;
    }

    public String[] getErrors()
    {
        return m_errors;
    }
}
