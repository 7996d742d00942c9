package com.ibm.tivoli.monitoring.install.utils.process;

/**
 * The outcome of a process run by ProcessRunner: its exit value and what it wrote to standard
 * output.
 */
public class ProcessExecutionResult
{
    private final int m_exitValue;

    private final StringBuffer m_stdout;

    ProcessExecutionResult(int exitValue, StringBuffer stdout)
    {
        m_exitValue = exitValue;
        m_stdout = stdout;
    }

    public int getExitValue()
    {
        return m_exitValue;
    }

    public StringBuffer getStdout()
    {
        return m_stdout;
    }
}
