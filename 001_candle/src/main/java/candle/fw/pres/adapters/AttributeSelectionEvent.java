package candle.fw.pres.adapters;

import candle.fw.model.Attribute;

import java.util.EventObject;

/**
 * The user selected a column of a table of conditions: the attribute of the
 * column (null for a column that is no attribute).
 */
public class AttributeSelectionEvent extends EventObject
{
    private final transient Attribute attribute;

    public AttributeSelectionEvent(Object source, Attribute attribute)
    {
        super(source);
        this.attribute = attribute;
    }

    public Attribute getAttribute()
    {
        return attribute;
    }
}
