/*
 * Builds the command-line tree node for one agent instance, with one section node per schema
 * section kept in a list. Repeatable sections, whose schema has an id label, are also indexed by
 * that label. When the node is built from an existing InstanceConfig, each configured repeatable
 * section becomes a clone under its label's node. A clone holding more entries than its schema
 * defines gets override properties copied from matching properties of the non-repeatable sections.
 * When the node is built from a name, it registers a new instance in the agent config and gets
 * empty section nodes. prepareForWrite clears the config's sections and calls prepareForWrite on
 * each section node, replacing the config when the key property's value differs from the instance
 * name.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.ConfigSection;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Property;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The instance node object of the schema tree.
 *
 */

public class InstanceNode extends AbsNode
{
    /**
     * The owning agent; it supplies the schema, section schemas looked up by name, and the agent
     * config.
     */
    private AgentNode m_agent;
    /**
     * Section nodes in schema order, plain and repeatable; makeOverrideProperties searches it and
     * prepareForWrite walks it.
     */
    private ArrayList m_sectList = new ArrayList();
    /**
     * Set through setKeyProperty; when its value differs from the config name, prepareForWrite
     * starts a new InstanceConfig under that value.
     */
    private PropertyNode m_keyProperty;

    //each reccuring section is treated as a reccurring group
    private HashMap m_repSecMap = new HashMap();
    /**
     * The config this node reads from and is written back to; prepareForWrite may replace it.
     */
    private InstanceConfig m_config;

    /**
     * The first pass makes one node per schema section. Repeatable sections get an empty node
     * through addSection, and plain sections wrap the config's section of the same name when it
     * exists. The second pass adds each configured repeatable section as a clone. The order
     * matters, because the second pass looks up the nodes that the first pass put into
     * m_repSecMap.
     */
    InstanceNode ( AgentNode agent , InstanceConfig config )
    {
        RAS.entry( RASLevel.DEBUG_MID, new Object[] { agent, config} );
        m_agent = agent;
        m_config = config;
        AbstractList instanceSections = m_config.getSections();
        ConfigSection configSection;
        Section[] sections = m_agent.getSchema().getSectionsNoFilter();
        for ( int i = 0; i < sections.length; i++ )
        {
            // An id label marks a repeatable section; its configured copies are attached in the
            // second pass.
            if (sections[i].getIdLabel() != null)
            {
                addSection(sections[i]);
            }
            else
            {
                configSection = m_config.getSection(sections[i].getName());
                if (configSection != null)
                {
                    SectionNode secNode = new SectionNode(this, configSection);
                    m_sectList.add(secNode);
                }
                else //add a section node to avoid NPE
                {
                    //in case the section is not in the cfg file, still
                    //list the section in command line option
                    addSection(sections[i]); 
                }
            }
        }
        //go through again, add the configured repeatable sections
        //as clones of their repeatable section nodes
        Iterator it = instanceSections.iterator();
        while ( it.hasNext() )
        {
            // A failure for one config section, such as an unknown label or a missing section
            // schema, is traced and skipped, so the remaining sections still load.
            try
            {
                configSection = (ConfigSection)it.next();
                Section schemaSection =
                    m_agent.getSectionSchema( configSection.getName() );

                if ( schemaSection.getIdLabel() != null )
                {   
                    //it should be a repeatable section, add it as a clone
                    //to the repeatable section node
                    RepSectionNode repNode = (RepSectionNode)
                        m_repSecMap.get( schemaSection.getIdLabel() );
                    if ( repNode == null )
                        //it is not allowed in the current def of the section.
                        throw new IllegalStateException
                            ( "Unknown repeatable section label: " +
                              schemaSection.getIdLabel() );
                    SectionNode secNode = new SectionNode(this, configSection);
                    
                    // More entries than schema properties means the section carries extra keys,
                    // which are then matched against other sections' properties. Example: 5
                    // entries against 3 schema properties triggers the scan.
                    if(configSection.getEntries().size() > secNode.getSchema().getProperties().length)
                        makeOverrideProperties(secNode);
                    repNode.addClone( secNode );
                   
                }
                //skip non-reccurring sections
            }
            catch ( Exception e ) { RAS.exception ( e ); }
        }
        RAS.exit( RASLevel.DEBUG_MID );
    }

    /**
     * Creates a new instance named name in the agent config and gives it an empty node for every
     * schema section, repeatable or not.
     */
    InstanceNode ( AgentNode agent , String name )
    {
        RAS.entry( RASLevel.DEBUG_MID, new Object[] { agent, name});

        m_agent = agent;
        //save in agent config's instance list
        m_config = m_agent.getConfig().createInstance ( name );
        
        Section[] sections = m_agent.getSchema().getSectionsNoFilter();
        for ( int i = 0; i < sections.length; i++ )
        {
            addSection( sections[i] );
        }
        RAS.exit( RASLevel.DEBUG_MID );
    }

    /**
     * Creates the node through AbsSectionNode.createSectionNode and appends it to the section
     * list. Repeatable sections are also registered by label, so a later section with the same
     * label replaces the map entry while both nodes stay in the list.
     */
    AbsSectionNode addSection ( Section section )
    {
        RAS.entry( RASLevel.DEBUG_MID );

        AbsSectionNode sectNode =
        AbsSectionNode.createSectionNode( this, section );
        if ( section.getIdLabel() != null )
        {
            m_repSecMap.put( section.getIdLabel(), sectNode );
            m_sectList.add( sectNode );
        }
        else
            m_sectList.add( sectNode );

        RAS.exit( RASLevel.DEBUG_MID );
        return sectNode;
    }

    void invokeDriver ( AbsDriver driver )
        throws CmdLineException
    {
        driver.onInstance ( this );
    }

    AgentNode getAgent()
    {
        return m_agent;
    }

    InstanceConfig getConfig()
    {
        return m_config;
    }

    ArrayList getSectList()
    {
        return m_sectList;
    }
    
    /**
     * Returns the map's values, one node per distinct label.
     */
    Collection getRepList() { return m_repSecMap.values(); }

    /*
     * Prepare the corresponding nodes in config object for writing.
     */
    void prepareForWrite()
    {
        RAS.entry( RASLevel.DEBUG_MID );
        // Clears the current config's sections before any section node is prepared.
        m_config.getSections().clear();
  
        // A changed key value starts a fresh InstanceConfig, so getConfig returns the new object
        // from then on.
        if(m_keyProperty != null && !m_config.getName().equals(m_keyProperty.getValue()))
            m_config = new InstanceConfig(m_keyProperty.getValue());
        
        ArrayList secList = (ArrayList)m_sectList;

        for (int i = 0; i < secList.size(); i++)
        {
            AbsSectionNode node = (AbsSectionNode)secList.get( i );
        
            if (node instanceof SectionNode)
            {
                //only write the sections that are not skipped
                SectionNode sNode = (SectionNode)node;              
                // Plain sections flagged as skipped are left out, while repeatable nodes are
                // always prepared.
                if(!sNode.getSkippedSection())
                    sNode.prepareForWrite();                
            }
            else
                ((RepSectionNode)node).prepareForWrite();                    
        }
        
        RAS.exit( RASLevel.DEBUG_MID );
    }
     
    void setKeyProperty(PropertyNode keyProperty)
    {
        m_keyProperty = keyProperty;        
    }
    
    /**
     * Collects the entries of the given section that are not in its schema and
     * adds matching overridable properties of the other sections as override
     * properties of the section.
     */
    private void makeOverrideProperties(SectionNode secNode)
    {
        RAS.entry(RASLevel.DEBUG_MIN);
        
        // Clearing first means a repeated call rebuilds the override list instead of adding to it.
        secNode.getOverrideProperties().clear();       
        
        Map secEntities = secNode.getConfig().getEntries();
        Property[] schemaProps = secNode.getSchema().getProperties();
        Map overridedProps = new HashMap();             

        // Counts how many schema names match the current entry and is reset after any match, so
        // zero means the entry key is not a schema property. Example: keys A and X against schema
        // properties A and B yield one override, X.
        int isSchemaProp = 0;
        for (Iterator it = secEntities.keySet().iterator(); it.hasNext();)
        {
            String prop = (String)it.next();
                    
            for (int i = 0; i < schemaProps.length; i++)
            {
                if(prop.equals(schemaProps[i].getName()))
                    isSchemaProp++;                
            }
            
            if(isSchemaProp == 0)
            {                
                RAS.traceText(RASLevel.DEBUG_MIN, "Overrided property: " + prop);
                overridedProps.put(prop, secEntities.get(prop));                
            }
            else
                isSchemaProp = 0;
        }
        
        // Only non-repeatable section nodes are searched, and a property qualifies when the
        // override map holds its key.
        if(overridedProps.size()>0)
        {
            for (int i = 0; i < m_sectList.size(); i++)
            {
                Object obj = m_sectList.get(i);  
                
                if(obj instanceof SectionNode)
                {
                    SectionNode sectNode = (SectionNode)m_sectList.get(i);

                    for (Iterator it = sectNode.getPropList().iterator(); it.hasNext();)
                    {
                        PropertyNode propNode = (PropertyNode)it.next();
                        
                        boolean isOverridable = true;
                        // Property types 10, 11 and 12 are never overridden, and neither are
                        // UI-only properties.
                        switch(propNode.getSchema().getType())
                        {
                            case 10:
                            case 11:
                            case 12:
                                isOverridable = false;
                                break;
                        }
                        
                        if(propNode.getSchema().isUIOnly())
                            isOverridable = false;
                         
                        // The property key is matched against the extra entry names collected from
                        // the cloned section.
                        String value = (String)overridedProps.get(propNode.getKey()); 
                        
                        if(isOverridable && value != null)
                        {
                            RAS.traceText(RASLevel.DEBUG_MIN, "Find the overrided properties of: " + secNode.getId() + ":" 
                            + secNode.getSchema().getName() + "--The section name is: " + sectNode.getSchema().getName());
                            // Each match adds a new node built on the other section's node and
                            // schema, but it takes its value from this section's extra entry and
                            // starts with an empty original value.
                            PropertyNode propNode2 = new PropertyNode(sectNode, propNode.getSchema(), value);
                            propNode2.setOrigValue("");
                            secNode.addOverrideProp(propNode2);
                        }
                    }  
                }
            }
        }
        RAS.exit(RASLevel.DEBUG_MIN);
    }
}
