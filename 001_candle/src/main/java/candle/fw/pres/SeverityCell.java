package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.kjr.util.Threshold;

import java.io.Serializable;

/**
 * The severity cell of a row of the event console: the threshold of the event's
 * severity (or of its state name) and its text. Cells sort by severity level; a closed
 * event's cell shows its text only.
 */
public class SeverityCell extends LinearCell implements Comparable, Serializable
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static final long serialVersionUID = 1L;

    private Threshold threshold = null;
    private String text = null;
    private int level = -1;
    private boolean closed = false;

    /**
     * Sets the severity of the event of a row of the table. The text is the one the
     * attribute enumerates (property "-16015", by level) for it, else the threshold's name,
     * else the state name.
     */
    public void setSeverity(PBasedTable table, int severity, boolean closed, String stateName, Attribute attribute)
    {
        threshold = ThresholdMap.getThreshold(severity);
        if (threshold == null)
            threshold = ThresholdMap.getThreshold(stateName);
        level = threshold != null ? threshold.severityLevel().intValue() : severity;
        this.closed = closed;
        PropertySet enums = attribute != null ? (PropertySet) attribute.getProperty("-16015") : null;
        Object pair = enums != null ? enums.getProperty(Integer.toString(level)) : null;
        text = pair instanceof Attribute.EnumPair ? ((Attribute.EnumPair) pair).getTranslated()
            : threshold != null ? threshold.name() : stateName;
    }

    public Threshold getThreshold()
    {
        return threshold;
    }

    /** What the cell shows: the threshold, or the text for a closed event or one without threshold. */
    public Object getSeverityCell()
    {
        return threshold != null && !closed ? threshold : text;
    }

    /** The threshold's image; none for a closed event. */
    public javax.swing.ImageIcon getCellIcon()
    {
        return threshold == null || closed || threshold.image() == null ? null
            : new javax.swing.ImageIcon(threshold.image());
    }

    public boolean isClosed()
    {
        return closed;
    }

    public int compareTo(Object other)
    {
        return level - ((SeverityCell) other).level;
    }

    public String toString()
    {
        return text;
    }
}
