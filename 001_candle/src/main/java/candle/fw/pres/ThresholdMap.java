package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.util.Threshold;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The severities that situations and events set, from the most severe down: each a
 * Threshold with a level. A severity number belongs to the threshold of the highest
 * level not above it (90 and 95 are Critical, 100 and above Fatal); a number below
 * every level has none. Names of the thresholds are texts (ResString) of their ids;
 * their images are the images "&lt;id&gt;_STATE" and "&lt;id&gt;_FILTER".
 */
public final class ThresholdMap
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /** Ids, levels and colours (background, foreground) of the thresholds, most severe first. */
    private static final Object[][] DEFINITIONS = {
        {"Fatal", new Integer(100), new Color(128, 0, 0), Color.white},
        {"Critical", new Integer(90), Color.red, Color.white},
        {"Minor", new Integer(70), Color.orange, Color.black},
        {"Warning", new Integer(50), Color.yellow, Color.black},
        {"Harmless", new Integer(25), Color.green, Color.black},
        {"Informational", new Integer(10), new Color(0, 102, 204), Color.white},
        {"Unknown", new Integer(1), Color.lightGray, Color.black}};

    private static Vector thresholds = null;
    private static Threshold nullThreshold = null;

    private ThresholdMap()
    {
    }

    /** The thresholds of the set (Threshold.THRESHOLDS_SET), most severe first; none for another set. */
    public static Enumeration thresholdElements(int set)
    {
        return set == Threshold.THRESHOLDS_SET ? thresholds().elements() : new Vector().elements();
    }

    /** The threshold of the severity number; null when it is below every level. */
    public static Threshold getThreshold(int severity)
    {
        for (Enumeration e = thresholds().elements(); e.hasMoreElements();)
        {
            Threshold threshold = (Threshold) e.nextElement();
            if (severity >= threshold.severityLevel().intValue())
                return threshold;
        }
        return null;
    }

    /** The threshold of the id or name (in any case); null when there is none. */
    public static Threshold getThreshold(String idOrName)
    {
        for (Enumeration e = thresholds().elements(); idOrName != null && e.hasMoreElements();)
        {
            Threshold threshold = (Threshold) e.nextElement();
            if (idOrName.trim().equalsIgnoreCase(threshold.id()) || idOrName.trim().equalsIgnoreCase(threshold.name()))
                return threshold;
        }
        return null;
    }

    /** The threshold of no state (level 0, without images). */
    public static synchronized Threshold getNullThreshold()
    {
        if (nullThreshold == null)
            nullThreshold = new Threshold("None", ResString.getString("None"), Color.white, Color.black, 0, null, null);
        return nullThreshold;
    }

    private static synchronized Vector thresholds()
    {
        if (thresholds == null)
        {
            thresholds = new Vector();
            for (int i = 0; i < DEFINITIONS.length; i++)
            {
                String id = (String) DEFINITIONS[i][0];
                thresholds.addElement(new Threshold(id, ResString.getString(id), (Color) DEFINITIONS[i][2],
                    (Color) DEFINITIONS[i][3], ((Integer) DEFINITIONS[i][1]).intValue(),
                    ResImage.getImage(id + "_STATE"), ResImage.getImage(id + "_FILTER")));
            }
        }
        return thresholds;
    }
}
