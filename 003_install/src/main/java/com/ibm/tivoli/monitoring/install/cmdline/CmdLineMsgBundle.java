package com.ibm.tivoli.monitoring.install.cmdline;

/**
 * Get cmd line messages resource bundle.
 */
public class CmdLineMsgBundle extends MsgBundle {
    /**
     * Single shared instance. The class adds nothing of its own beyond MsgBundle.
     */
    public static final CmdLineMsgBundle INSTANCE = new CmdLineMsgBundle();
}
