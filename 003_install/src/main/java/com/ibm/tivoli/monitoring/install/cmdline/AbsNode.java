/*
 * Base of the configuration tree; each node dispatches itself to a driver.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

public abstract class AbsNode {
	abstract void invokeDriver(AbsDriver driver) throws CmdLineException;
}
