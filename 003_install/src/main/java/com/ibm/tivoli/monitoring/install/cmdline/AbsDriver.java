/*
 * Visitor callbacks for the configuration tree; each node type calls its matching method from
 * invokeDriver.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

public abstract class AbsDriver {
	abstract void onAgent(AgentNode agent) throws CmdLineException;
	abstract void onInstance(InstanceNode inst) throws CmdLineException;
	abstract void onSection(SectionNode sect) throws CmdLineException;
	abstract void onRepSection(RepSectionNode rsect) throws CmdLineException;
	abstract void onProperty(PropertyNode prop) throws CmdLineException;

}
