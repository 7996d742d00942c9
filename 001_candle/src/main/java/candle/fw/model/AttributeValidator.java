package candle.fw.model;

/**
 * Decides which attributes may be chosen where an attribute is asked for (see
 * AttributeSelectionDialog): the others are not offered.
 */
public interface AttributeValidator
{
   boolean isValidAttribute(Attribute attribute);
}
