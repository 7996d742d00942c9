package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;

/**
 * The EIF (TEC) forwarding settings of a situation: whether its events go to
 * an EIF receiver ("-17003d"), with which severity ("-17003a") and to which
 * servers ("-17003b"). The situation editor takes the default here for a
 * situation that does not say whether it forwards.
 */
public class SituationTECPanel
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /** A situation forwards no events unless it is told to. */
    public static final Boolean TEC_FORWARDING_DEFAULT = Boolean.FALSE;

    private SituationTECPanel()
    {
    }
}
