package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;

/**
 * The gauge ranges a user chose per attribute in the gauge's ranges dialog: a
 * record holds the minimum ("-4432") and maximum ("-4433") of the scale. No
 * part of this client keeps such a record (the ranges dialog is not in its
 * source), so a gauge takes its scale from its view or its attribute.
 */
public class RangesRecordHelper
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * @return the range record of the attribute for the user: none
     */
    public static PropertySet getRangeRecord(String displayName, String user)
    {
        return null;
    }
}
