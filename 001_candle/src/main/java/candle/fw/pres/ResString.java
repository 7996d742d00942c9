package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.BundleManager;

/**
 * The texts of the presentation by name. A name "&lt;bundle&gt;:&lt;key&gt;" (such as
 * "kfw:KFW013" or "docknt:KNT0001") is the text of the key in that bundle of
 * BundleManager; any other name is a key of the client's texts (KfwBundle).
 * A text that cannot be found is answered as its name.
 */
public final class ResString
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private ResString()
    {
    }

    /** The text of the name (see above); the name itself when there is none. */
    public static String getString(String name)
    {
        if (name == null)
            return null;
        String text = name.indexOf(':') > 0 ? BundleManager.getString(name) : null;
        return text != null ? text : KfwBundle.getBundle().getString(name);
    }
}
