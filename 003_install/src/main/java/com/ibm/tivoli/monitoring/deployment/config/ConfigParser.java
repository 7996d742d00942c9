package com.ibm.tivoli.monitoring.deployment.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads the text form of an agent configuration that ConfigWriter writes into an AgentConfig.
 * Blank lines and lines starting with '#' are skipped.
 */
public class ConfigParser
{
    public void parseConfigFile(String fileName, AgentConfig config) throws IOException, AgentConfigParserException
    {
        parseConfigString(new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8), config);
    }

    public void parseConfigString(String text, AgentConfig config) throws AgentConfigParserException
    {
        InstanceConfig instance = null;
        ConfigSection section = null;
        String[] lines = text.split("\r?\n");
        for (int n = 0; n < lines.length; n++)
        {
            String line = lines[n];
            if (line.trim().length() == 0 || line.startsWith("#"))
                continue;
            if (line.equals(ConfigWriter.INSTANCE + "]") || line.startsWith(ConfigWriter.INSTANCE + " ") && line.endsWith("]"))
            {
                String name = line.substring(ConfigWriter.INSTANCE.length(), line.length() - 1);
                instance = config.createInstance(name.length() == 0 ? null : unescape(name.substring(1)));
                section = null;
            }
            else if (line.startsWith(ConfigWriter.SECTION) && line.endsWith("]"))
            {
                if (instance == null)
                    throw error(n, "section outside an instance");
                String head = line.substring(ConfigWriter.SECTION.length(), line.length() - 1);
                int blank = head.indexOf(' ');
                section = new ConfigSection(unescape(blank < 0 ? head : head.substring(0, blank)));
                if (blank >= 0)
                    section.setId(unescape(head.substring(blank + 1)));
                instance.getSections().add(section);
            }
            else
            {
                int eq = line.indexOf('=');
                if (eq < 0)
                    throw error(n, "no '=' in entry: " + line);
                if (section == null)
                    throw error(n, "entry outside a section: " + line);
                section.writeEntry(unescape(line.substring(0, eq)), unescape(line.substring(eq + 1)));
            }
        }
    }

    private static AgentConfigParserException error(int n, String message)
    {
        return new AgentConfigParserException("line " + (n + 1) + ": " + message);
    }

    private static String unescape(String s)
    {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length())
            {
                c = s.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            out.append(c);
        }
        return out.toString();
    }
}
