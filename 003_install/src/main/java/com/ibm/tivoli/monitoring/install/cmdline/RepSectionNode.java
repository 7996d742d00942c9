/*
 * Holds the instances of a repeatable configuration section, each a SectionNode keyed by its
 * section ID. Clones are added either by ID, which builds a new node filled with schema defaults
 * when the ID is new, or as ready-made nodes. invokeDriver decides whether the driver sees the
 * repeat at all. prepareForWrite then makes each clone write itself into the instance
 * configuration.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.metadata.Condition;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.util.HashMap;
import java.util.Iterator;

public class RepSectionNode extends AbsSectionNode
{

    /**
     * Maps section ID to SectionNode; being a HashMap, clones are visited in no fixed order by
     * prepareForWrite and by anything that walks getClones().
     */
    private HashMap
            m_clones;


    /**
     * Keeps a collection of section instances. Each in itself is a section
     * node. The key is section ID.
     */
    public RepSectionNode(InstanceNode inst, Section schema)
    {

        super(inst, schema);
        m_clones = new HashMap();
    }


    /**
     * access
     * 
     * @return the collection
     */
    HashMap getClones()
    {

        return m_clones;
    }


    /**
     * Add to the list.
     * 
     * @param id
     *                section ID, a new one if needed
     */
    SectionNode addClone(String id)
    {

        RAS.entry(RASLevel.DEBUG_MID, id);

        // An existing ID returns the same node, so asking twice for ID "2" yields one clone, not
        // two.
        SectionNode node = (SectionNode) m_clones.get(id);

        if (node == null)
        {
            // A new clone uses the two-argument SectionNode constructor, so its properties start
            // from schema defaults rather than stored entries.
            node = new SectionNode(getInst(), getSchema());
            node.setId(id);
            m_clones.put(id, node);
        }

        RAS.exit(RASLevel.DEBUG_MID, node);
        return node;
    }


    /**
     * Call section's prepareForWrite().
     */
    void prepareForWrite()
    {

        RAS.entry(RASLevel.DEBUG_MID);

        Iterator it = m_clones.values().iterator();

        while (it.hasNext())
        {
            SectionNode node = (SectionNode) it.next();
            node.prepareForWrite();
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }





    /**
     * Redirect to driver.onRepSection().
     * 
     * @param driver
     * @throws CmdLineException
     */
    void invokeDriver(AbsDriver driver) throws CmdLineException
    {
        boolean satisfied = true;
        String cond = getSchema().getCondition();
        if (cond != null && cond.trim().length() > 0)
        {
            Condition matchCond = null;
            Condition[] conditions = getInst().getAgent().getSchema()
                    .getConditions();
            // The loop does not stop at a match, so if several conditions share the ID the last
            // one is used; an ID with no matching condition leaves satisfied true.
            for (int i = 0; i < conditions.length; i++)
            {
                Condition candidate = conditions[i];
                if (candidate != null)
                {
                    if (candidate.getID().equals(cond))
                    {
                        matchCond = candidate;
                    }
                }
            }
            if (matchCond != null)
            {
                satisfied = DataPool.isConditionMatch(matchCond, conditions);
            }
        }
        if (satisfied)
            driver.onRepSection(this);
    }

	public void addClone(SectionNode section) {
		// Replaces any clone already stored under the same ID.
		m_clones.put(section.getId(), section);
	}


	
	
	public boolean overridesSameNameProperties() {
		return getSchema().overridesSameNameProperties();
	}
	
	public boolean overridesArbitraryProperties() {
		return getSchema().overridesArbitraryProperties();
	}

}
