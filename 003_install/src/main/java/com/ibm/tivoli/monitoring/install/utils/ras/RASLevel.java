package com.ibm.tivoli.monitoring.install.utils.ras;

/**
 * Levels of the KIN tool's trace and log records. A record is written when its level is at
 * most the level set by the system property "kin.trace.level" (0, nothing, by default).
 */
public class RASLevel
{
    public static final int LOG_ERR = 1;

    public static final int LOG_INFO = 2;

    public static final int DEBUG_MIN = 3;

    public static final int DEBUG_MID = 4;

    public static final int DEBUG_MAX = 5;

    private RASLevel()
    {
    }
}
