/*
 * Builds one configuration section as a list of PropertyNodes, either from stored ConfigSection
 * entries or from schema defaults alone, keeping only properties that apply to the product
 * architecture. A driver visits it through invokeDriver, which first checks the section condition.
 * prepareForWrite later rebuilds the ConfigSection entries from the nodes' store values plus any
 * changed override properties, and attaches the section to the instance configuration. Override
 * properties form a separate list keyed by property name, and clone copies values by key into a
 * freshly built node.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.ConfigSection;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Condition;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Property;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Contains a list of PropertyNode. Also has reference to its owner/agent
 * instance.
 */

public class SectionNode extends AbsSectionNode {
	private ConfigSection m_config;

	private ArrayList m_propList;

	private PropertyNode m_keyProp;

	/**
	 * Set by invokeDriver only from the section condition; a section skipped because it has no
	 * non-UI-only property still reads false.
	 */
	private boolean m_skippedThisSection;
	
	/**
	 * Make up the propNode list.
	 * 
	 * @param agent agent instance this section belongs to
	 * @param inst section instance
	 */
	SectionNode(InstanceNode agent, ConfigSection inst) {
		super(agent, agent.getAgent().getSectionSchema(inst.getName()));
		RAS.entry(RASLevel.DEBUG_MID);
		m_skippedThisSection = false;
		m_propList = new ArrayList();
		m_config = inst;
		makePropList();
		RAS.exit(RASLevel.DEBUG_MID);
	}

	/**
	 * Make up the 'instance' such that propNodes get initialized with default
	 * values from schema.
	 * 
	 * @param inst agent instance this section belongs to
	 * @param schema the schema that this section instance uses.
	 */
	SectionNode(InstanceNode inst, Section schema) {
		super(inst, schema);
		RAS.entry(RASLevel.DEBUG_MID);
		m_skippedThisSection = false;
		m_propList = new ArrayList();
		// The section starts as a new ConfigSection named after the schema, so property nodes
		// without a stored entry fall back to the schema default.
		m_config = new ConfigSection(schema.getName());
		makePropList();
		RAS.exit(RASLevel.DEBUG_MID);
	}

	/**
	 * Make up the propNode list.
	 */
	private void makePropList() {
		RAS.entry(RASLevel.DEBUG_MID);
		HashMap entryMap = m_config.getEntries();
		RAS.traceText(RASLevel.DEBUG_MIN,"Entries size: "+ entryMap.size());
		Section schema = getSchema();
		InstanceNode inst = getInst();
		Property[] properties = schema.getProperties();

		RAS.traceText(RASLevel.DEBUG_MIN,"Property in schema size: "+ properties.length);
		for (int i = 0; i < properties.length; i++) {
			Property prop = properties[i];
			// A property with no stored entry gets null here, which the PropertyNode constructor
			// replaces with a non-empty schema default; password-type values are decrypted there.
			String v = (String) entryMap.get(prop.getName());
			PropertyNode pnode = new PropertyNode(this, prop, v);
			/*
			 * Only keep properties that apply to the product's architecture
			 */
			if( pnode.appliesOnArchType (getInst().getAgent().getProductArch()) ) {
				m_propList.add(pnode);
			}
		}

		if (schema.getKeyProperty() != null) {
			// The key property is kept apart from m_propList; its value is the owning instance
			// configuration's name, and it is also handed to the instance.
			m_keyProp = new PropertyNode(this, schema.getKeyProperty(), inst
					.getConfig().getName());
			inst.setKeyProperty(m_keyProp);
		}
		RAS.exit(RASLevel.DEBUG_MID);
	}

	/**
	 * Condition for this section to be displayed?<br> Redirect to
	 * driver.onSection().
	 * 
	 * @param driver
	 * @throws CmdLineException
	 */
	void invokeDriver(AbsDriver driver) throws CmdLineException {
		boolean satisfied = true;
		String cond = getSchema().getCondition();
		if (cond != null && cond.trim().length() > 0) {
			Condition matchCond = null;
			Condition[] conditions = getInst().getAgent().getSchema()
					.getConditions();
			for (int i = 0; i < conditions.length; i++) {
				Condition candidate = conditions[i];
				if (candidate != null) {
					if (candidate.getID().equals(cond)) {
						matchCond = candidate;
					}
				}
			}
			if (matchCond != null) {
				satisfied = DataPool.isConditionMatch(matchCond, conditions);
			}
		}
		m_skippedThisSection = !satisfied;
		// A section whose properties are all UI-only, or that has none, is not passed to the
		// driver.
		if (satisfied && hasProperty())
			driver.onSection(this);
	}
	
	public boolean hasProperty() {
		// Despite its name, the flag becomes true as soon as one property is not UI-only; an empty
		// list gives false.
		boolean isUiOnly = false;
		if ((m_propList != null) && (m_propList.size() > 0)) {
			for (int i=0; i<m_propList.size(); i++) {
				if (!((PropertyNode) m_propList.get(i)).getSchema().isUIOnly()) {
					isUiOnly = true;
					break;
				}
			}
		} else {
			isUiOnly = false;
		}
		return isUiOnly;
	}
	
	public boolean getSkippedSection() {
		return m_skippedThisSection;
	}

	/**
	 * access
	 */
	ArrayList getPropList() {
		return m_propList;
	}

	/**
	 * Write the instance values of the PropertyNodes into the config section.
	 * An entry is only stored if it has a value or is required.
	 */
	void prepareForWrite() {
		RAS.entry(RASLevel.DEBUG_MID);

		// Entries are cleared first so that a property whose value is now null and not required
		// drops out instead of keeping its old entry.
		m_config.getEntries().clear();		
		String v;
		for (Iterator ii = m_propList.iterator(); ii.hasNext();) {
			PropertyNode p = (PropertyNode) ii.next();
			v = p.getStoreValue();
			// A null value is written as an empty string only for required properties; otherwise
			// the key is left out.
			if (v == null ) {
				if (p.getSchema().isRequired()) v = "";
			}
			if (v != null)
				m_config.writeEntry(p.getKey(), v);
		}	
		if ( overrideProperties.size() > 0) {
			for (Iterator ii = overrideProperties.iterator(); ii.hasNext();) {
				PropertyNode p = (PropertyNode) ii.next();
				v = p.getValue();
				if ( v == null) {
					if (p.getSchema().isRequired()) v = "";
				}
				// Override properties are written only when changed: with original "8080", a
				// current "8080" is skipped and "9090" is written. The comparison uses the plain
				// value, while the written one is the store value, encrypted for password type.
				if( v == null || v.equals(p.getOrigValue())) continue;
				RAS.traceText(RASLevel.DEBUG_MIN, "Write the prop in config file: " +p.getKey());
				v = p.getStoreValue();
				if (v == null ) {
					if (p.getSchema().isRequired()) v = "";
				}
				m_config.writeEntry(p.getKey(), v);
			}
		}
		// Attaches the rebuilt section to the instance configuration; for repeats, each clone
		// attaches its own ConfigSection.
		getInst().getConfig().getSections().add(m_config);
		
		RAS.exit(RASLevel.DEBUG_MID);
	}

	/**
	 * access
	 */
	ConfigSection getConfig() {
		return m_config;
	}

	/**
	 * access
	 */
	String getId() {
		return m_config.getId();
	}

	/**
	 * Repeat does have ID.
	 */
	void setId(String id) {
		m_config.setId(id);
	}

	/**
	 * 
	 * @return key property
	 */
	PropertyNode getKeyPropNode() {
		return m_keyProp;
	}

	public Object clone() {
		InstanceNode instancode = getInst();
		// The copy starts from schema defaults, then each property whose key matches one here
		// takes over this node's current and original values; the copy gets no ID and no override
		// properties.
		SectionNode section_node = new SectionNode(instancode, this.getSchema());
		if( (section_node.getPropList() != null) ) {
			for( int i = 0; i < section_node.getPropList().size(); i++ ) {
				PropertyNode prop_node = (PropertyNode) section_node.getPropList().get(i);
				if ( (this.getPropList() != null ) ) {
					for ( int j = 0; j < this.getPropList().size(); j++ ) {
						PropertyNode this_prop_node = (PropertyNode)this.getPropList().get(j);
						if ( this_prop_node.getKey().equals(prop_node.getKey())) {
							prop_node.setValue(this_prop_node.getValue());
							prop_node.setOrigValue(this_prop_node.getOrigValue());
							break;
						}
					}
				}
			}
		}
		return section_node;
	}
	
	
    /**
     * Field initialisers run before any constructor body, so this list exists as soon as the node
     * is built.
     */
    private List overrideProperties = new ArrayList();
	public List getOverrideProperties() {
		return overrideProperties;
	}


	/**
	 * Replaces an entry with the same key, or appends; returns 1 when it replaced one and 0 when
	 * it appended.
	 */
	public int addOverrideProp(PropertyNode p_node)
	{
		boolean find = false;
		for ( int i = 0; i < overrideProperties.size(); i++ ) {
			PropertyNode tmp_node = (PropertyNode) overrideProperties.get(i);
			if (p_node.getKey().equals(tmp_node.getKey())) {
				find = true;
				overrideProperties.set(i,p_node);
				break;
			}
		}
		if ( !find ) {
			overrideProperties.add(p_node);
		}
		
		return find ? 1 : 0;
	}

	/**
	 * Removes the first entry with the same key; the convention is the opposite of
	 * addOverrideProp: 0 means removed, 1 means no match.
	 */
	public int removeOverrideProp(PropertyNode p_node)
	{
		boolean find = false;
		for ( int i = 0; i < overrideProperties.size(); i++ ) {
			PropertyNode tmp_node = (PropertyNode) overrideProperties.get(i);
			if (p_node.getKey().equals(tmp_node.getKey())) {
				find = true;
				overrideProperties.remove(i);
				break;
			}
		}
		if ( !find ) {
			return 1;
		}else {
			return 0;
		}
	}

}
