package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.util.CNPAppContext;

/**
 * The workspace of the universal message console's views (whose contexts are
 * UMCContexts): a workspace like the others.
 */
public class UWorkspace extends Workspace
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    public UWorkspace()
    {
        super();
    }

    public UWorkspace(CNPAppContext context)
    {
        super(context);
    }
}
