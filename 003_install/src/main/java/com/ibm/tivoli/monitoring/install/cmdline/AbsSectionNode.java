package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.metadata.Property;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

public abstract class AbsSectionNode extends AbsNode {
	private Section m_schema;
	private InstanceNode m_inst;
	
	abstract void prepareForWrite();
	
	protected AbsSectionNode(InstanceNode inst, Section schema) {
		m_schema = schema;
		m_inst = inst;
	}
	
	/**
	 * A schema with an id label yields a RepSectionNode; one without yields a SectionNode.
	 */
	static AbsSectionNode createSectionNode(InstanceNode parent, Section schema){
		RAS.entry(RASLevel.DEBUG_MID);
		if (schema.getIdLabel() != null){
			RAS.exit(RASLevel.DEBUG_MID, "", "return RepSectionNode");
			return new RepSectionNode(parent, schema);
		} else {
			RAS.exit(RASLevel.DEBUG_MID, "", "return SectionNode");
			return new SectionNode(parent, schema);
		}
	}
	
	InstanceNode getInst() {
		return m_inst;
	}
	
	Section getSchema() {
		return m_schema;
	}
	
	/**
	 * Exact, case-sensitive match on the name. The first matching property wins.
	 */
	Property getPropertySchema(String propName){
		RAS.entry(RASLevel.DEBUG_MID, propName);
		Property[] props = m_schema.getProperties();
		for (int i = 0; i < props.length; i++){
			Property nextProp = props[i];
			if (nextProp.getName().equals(propName)){
				RAS.exit(RASLevel.DEBUG_MID, "", "found");
				return nextProp;
			}
		}
		// Can't find the property.  It's not an error if this query fails.  It
		// is perfectly normal to query for a property of a section when what you
		// wish to do is ask if the section has the property.
		RAS.exit(RASLevel.DEBUG_MID);
		return null;
	}
}
