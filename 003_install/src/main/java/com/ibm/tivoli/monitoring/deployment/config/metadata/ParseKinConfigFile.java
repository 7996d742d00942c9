package com.ibm.tivoli.monitoring.deployment.config.metadata;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads no more of a deployment descriptor than its root element, to tell a descriptor of the
 * new style (version "2.0", its sections shown one page at a time) from an older one before
 * the whole descriptor is read.
 */
public class ParseKinConfigFile
{
    private static final String NEW_VERSION = "2.0";

    private String m_version;

    /**
     * Reads the root element of the descriptor file.
     */
    public void parse(String fileName) throws IOException, SAXException, ParserConfigurationException
    {
        m_version = null;
        try
        {
            SAXParserFactory.newInstance().newSAXParser().parse(new File(fileName), new DefaultHandler()
            {
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException
                {
                    m_version = attributes.getValue("version");
                    throw new RootRead();
                }
            });
        }
        catch (RootRead e)
        {
            // the root element is all we need
        }
    }

    /**
     * Whether the descriptor read last is of the new style.
     */
    public boolean isNewVersion()
    {
        return NEW_VERSION.equals(m_version);
    }

    /** Stops the parser after the root element. */
    private static class RootRead extends SAXException
    {
    }
}
