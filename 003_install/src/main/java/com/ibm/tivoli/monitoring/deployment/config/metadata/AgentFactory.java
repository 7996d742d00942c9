package com.ibm.tivoli.monitoring.deployment.config.metadata;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a deployment descriptor, the XML file <pc>_dd_<vrml>.xml, into an Agent. A descriptor
 * that is not well-formed or that breaks its rules gives a DeploymentDescriptorException
 * listing every error found.
 */
public class AgentFactory
{
    private AgentFactory()
    {
    }

    public static Agent getAgent(Reader reader) throws DeploymentDescriptorException
    {
        return getAgent(new InputSource(reader));
    }

    public static Agent getAgent(InputStream stream) throws DeploymentDescriptorException
    {
        return getAgent(new InputSource(stream));
    }

    private static Agent getAgent(InputSource source) throws DeploymentDescriptorException
    {
        Element root;
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            root = builder.parse(source).getDocumentElement();
        }
        catch (SAXParseException e)
        {
            String error = "line " + e.getLineNumber() + ": " + e.getMessage();
            throw new DeploymentDescriptorException("The deployment descriptor is not well-formed", new String[] { error });
        }
        catch (Exception e)
        {
            throw new DeploymentDescriptorException("The deployment descriptor cannot be read", new String[] { e.toString() });
        }
        Errors errors = new Errors();
        if (!root.getTagName().equals("agent"))
            errors.add("the root element is " + root.getTagName() + ", not agent");
        Agent agent = new Agent(root, errors);
        if (!errors.list.isEmpty())
            throw new DeploymentDescriptorException("The deployment descriptor has " + errors.list.size() + " error(s)",
                    errors.list.toArray(new String[errors.list.size()]));
        return agent;
    }

    /**
     * The errors found while reading one descriptor.
     */
    static class Errors
    {
        final List<String> list = new ArrayList<String>();

        void add(String error)
        {
            list.add(error);
        }

        String required(Element e, String name)
        {
            String value = attr(e, name, null);
            if (value == null)
                add(e.getTagName() + " without " + name);
            return value;
        }

        int number(Element e, String name)
        {
            String value = attr(e, name, "0");
            try
            {
                return Integer.parseInt(value);
            }
            catch (NumberFormatException ex)
            {
                add(e.getTagName() + " " + attr(e, "name", "") + ": " + name + " is not a number: " + value);
                return 0;
            }
        }

        void reference(Set<String> known, String name, String kind, String user)
        {
            if (name != null && !known.contains(name))
                add(user + " refers to the unknown " + kind + " " + name);
        }
    }

    static String attr(Element e, String name, String dflt)
    {
        return e.hasAttribute(name) ? e.getAttribute(name) : dflt;
    }

    static boolean flag(Element e, String name)
    {
        return "true".equalsIgnoreCase(e.getAttribute(name));
    }

    static String[] words(String list)
    {
        return list == null || list.trim().length() == 0 ? new String[0] : list.trim().split("\\s+");
    }

    static List<Element> children(Element e, String tag)
    {
        List<Element> found = new ArrayList<Element>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals(tag))
                found.add((Element) n);
        }
        return found;
    }

    static NLSText text(Element e, String tag)
    {
        List<Element> found = children(e, tag);
        return found.isEmpty() ? null : new NLSText(found.get(0));
    }
}
