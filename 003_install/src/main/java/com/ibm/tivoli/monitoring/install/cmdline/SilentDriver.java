/*
 * Fills property values from a properties file in silent mode by walking the node tree. onAgent
 * takes the first instance, onInstance visits plain sections then repeat sections, onSection
 * visits non-UI-only properties, and onProperty copies a matching value into the node and into
 * DataPool. Each matched key is removed from the loaded properties, so a value is applied once.
 * For repeats, onRepSection first creates a clone for every ID found in keys of the form name.id.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

public class SilentDriver extends AbsDriver
{

    Properties
            m_props = new Properties();


    public SilentDriver(String file) throws FileNotFoundException, IOException
    {

        RAS.entry(RASLevel.DEBUG_MID, file);
        InputStream is;

        // A ';' path separator means Windows, where the file is read through
        // WindowsIniFileInputStream before Properties parses it.
        if (File.pathSeparatorChar == ';')
        {
            is = new WindowsIniFileInputStream(file);
        }
        else
        {
            is = new FileInputStream(file);
        }

        m_props.load(is);

        RAS.exit(RASLevel.DEBUG_MID);
    }


    /**
     * Move to the 1st instance in the list.
     */
    void onAgent(AgentNode agent) throws CmdLineException
    {

        RAS.entry(RASLevel.DEBUG_MID);

        Iterator it = agent.getInstList().iterator();

        // Only the first instance is driven; later instances are not visited.
        if (it.hasNext())
        {

            InstanceNode instNode = (InstanceNode) it.next();
            instNode.invokeDriver(this);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }


    /**
     * Move to the sections/repeats.
     */
    void onInstance(InstanceNode inst) throws CmdLineException
    {

        RAS.entry(RASLevel.DEBUG_MID);

        Iterator it;

        it = inst.getSectList().iterator();

        while (it.hasNext())
        {
            AbsSectionNode section = (AbsSectionNode) it.next();
            section.invokeDriver(this);
        }

        it = inst.getRepList().iterator();

        while (it.hasNext())
        {
            RepSectionNode rep = (RepSectionNode) it.next();
            rep.invokeDriver(this);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }


    /**
     * Move to the properties.
     */
    void onSection(SectionNode section) throws CmdLineException
    {

        RAS.entry(RASLevel.DEBUG_MID);

        Iterator it = section.getPropList().iterator();

        while (it.hasNext())
        {
            PropertyNode prop = (PropertyNode) it.next();
            if (prop.getSchema().isUIOnly())
            {
                continue;
            }
            prop.invokeDriver(this);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }


    /**
     * Fill in value for the property.
     */
    void onProperty(PropertyNode pnode) throws CmdLineException
    {

        RAS.entry(RASLevel.DEBUG_MID);

        String key = pnode.getSchema().getName();
        String id = pnode.getSection().getConfig().getId();

        // Repeat clones carry an ID, so property PORT in clone 2 is looked up as PORT.2; plain
        // sections use the bare name.
        if (id != null)
        {
            key = key + "." + id;
        }

        if (m_props.containsKey(key))
        {

            pnode.setValue((String) m_props.get(key));
            // DataPool receives the bare property name even for clones.
            DataPool.setValue(pnode.getKey(), (String)m_props.get(key));
            m_props.remove(key);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }


    /**
     * Iterate through m_props, only create 1st level instances.
     */
    void onRepSection(RepSectionNode rep) throws CmdLineException
    {

        RAS.entry(RASLevel.DEBUG_MID);

        Iterator it = m_props.keySet().iterator();

        while (it.hasNext())
        {
            String k = (String) it.next();
            // Keys without a dot, or whose first segment is not a property of this repeat, are
            // ignored; "PORT.2.x" and "PORT.2" both give clone 2, since only the second segment is
            // used.
            String[] segs = k.split("\\.");
            if (segs.length == 1)
            {
                continue;
            }
            else if (rep.getPropertySchema(segs[0]) == null)
            {
                continue;
            }

            rep.addClone(segs[1]);
        }

        it = rep.getClones().values().iterator();

        while (it.hasNext())
        {
            SectionNode sect = (SectionNode) it.next();
            // Clones go straight to onSection, so the condition and property checks in
            // SectionNode.invokeDriver are not applied to them; UI-only properties are still
            // skipped.
            onSection(sect);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }

}
