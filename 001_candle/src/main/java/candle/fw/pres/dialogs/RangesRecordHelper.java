package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;

import java.util.HashMap;
import java.util.Map;

/**
 * The gauge ranges a user chose per attribute: a record holds the minimum
 * ("-4432") and maximum ("-4433") of the scale as strings, kept per user and
 * attribute display name ("-1020") for the session, so that a gauge on the
 * same attribute in another workspace shows the same scale.
 */
public class RangesRecordHelper
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private static final Map<String, PropertySet> records = new HashMap<String, PropertySet>();

    private static String key(String displayName, String user)
    {
        return user + '\u0000' + displayName;
    }

    /**
     * @return the range record of the attribute for the user, or null
     */
    public static synchronized PropertySet getRangeRecord(String displayName, String user)
    {
        return records.get(key(displayName, user));
    }

    /**
     * Keeps the range of the attribute for the user; null bounds keep the
     * attribute's own minimum or maximum
     */
    public static synchronized void putRangeRecord(String displayName, String user, String min, String max)
    {
        PropertySet record = new PropertySet();
        if (min != null)
            record.putProperty("-4432", min);
        if (max != null)
            record.putProperty("-4433", max);
        records.put(key(displayName, user), record);
    }
}
