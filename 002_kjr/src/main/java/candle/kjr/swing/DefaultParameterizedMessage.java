package candle.kjr.swing;

import candle.kjr.model.ParameterizedMessage;

import com.objectspace.jgl.Array;

/**
 * <code>DefaultParameterizedMessage</code> is a message the user wrote without choosing one: its
 * pattern is the text as typed, it has no parameters and no affinity (it may go anywhere).
 **/

public class DefaultParameterizedMessage implements ParameterizedMessage
{
    private final String name;
    private final String pattern;

    public DefaultParameterizedMessage(String name, String pattern)
    {
        this.name = name;
        this.pattern = pattern;
    }

    public String getName()
    {
        return name;
    }

    public String getPattern()
    {
        return pattern;
    }

    public String getAffinity()
    {
        return null;
    }

    public Array getParameters()
    {
        return new Array();
    }

    public String toString()
    {
        return name;
    }
}
