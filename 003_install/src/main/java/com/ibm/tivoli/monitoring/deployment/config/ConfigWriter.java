package com.ibm.tivoli.monitoring.deployment.config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes an agent configuration in the text form of the .cfg file, which ConfigParser reads:
 * <pre>
 * [INSTANCE name]
 * [SECTION name]
 * KEY=value
 * [SECTION name id]
 * KEY=value
 * </pre>
 * In names, ids and values a backslash, a line feed and a carriage return are written as
 * \\, \n and \r. Entries without a value are left out.
 */
public class ConfigWriter
{
    static final String INSTANCE = "[INSTANCE";

    static final String SECTION = "[SECTION ";

    public void writeStream(String fileName, AgentConfig config) throws IOException
    {
        StringBuffer text = new StringBuffer();
        writeStream(text, config);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8))
        {
            out.write(text.toString());
        }
    }

    public void writeStream(StringBuffer buf, AgentConfig config)
    {
        for (Iterator i = config.getInstances().iterator(); i.hasNext();)
        {
            InstanceConfig instance = (InstanceConfig) i.next();
            buf.append(INSTANCE);
            if (instance.getName().length() > 0)
                buf.append(' ').append(escape(instance.getName()));
            buf.append("]\n");
            for (Iterator s = instance.getSections().iterator(); s.hasNext();)
            {
                ConfigSection section = (ConfigSection) s.next();
                buf.append(SECTION).append(escape(section.getName()));
                if (section.getId() != null)
                    buf.append(' ').append(escape(section.getId()));
                buf.append("]\n");
                for (Iterator e = section.getEntries().entrySet().iterator(); e.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) e.next();
                    if (entry.getValue() != null)
                        buf.append(escape((String) entry.getKey())).append('=').append(escape((String) entry.getValue())).append('\n');
                }
            }
        }
    }

    private static String escape(String s)
    {
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }
}
