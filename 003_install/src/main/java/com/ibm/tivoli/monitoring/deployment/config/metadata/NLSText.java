package com.ibm.tivoli.monitoring.deployment.config.metadata;

import org.w3c.dom.Element;

/**
 * A text of the deployment descriptor that may be translated: the key of its message in the
 * agent's bundle (attribute "key"), the class holding the message ("class"), and the English
 * default, the element's content.
 */
public class NLSText
{
    private final String m_msgKey;

    private final String m_msgClassName;

    private final String m_defaultText;

    NLSText(Element e)
    {
        m_msgKey = AgentFactory.attr(e, "key", null);
        m_msgClassName = AgentFactory.attr(e, "class", null);
        m_defaultText = e.getTextContent().trim();
    }

    public String getMsgKey()
    {
        return m_msgKey;
    }

    public String getMsgClassName()
    {
        return m_msgClassName;
    }

    public String getDefaultText()
    {
        return m_defaultText;
    }

    public String toString()
    {
        return m_defaultText;
    }
}
