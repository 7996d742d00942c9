package com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component;

import java.awt.Component;

/**
 * A value entered in a component of a configuration panel is refused: the message says why,
 * and focusSource() gives the focus back to the component so that the user can correct it.
 */
public class ValidationException extends Exception
{
    private final Component m_source;

    public ValidationException(String message, Component source)
    {
        super(message);
        m_source = source;
    }

    public Component getSource()
    {
        return m_source;
    }

    public void focusSource()
    {
        if (m_source != null)
            m_source.requestFocusInWindow();
    }
}
