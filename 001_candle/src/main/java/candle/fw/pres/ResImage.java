package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;

import java.awt.Image;

/**
 * The images of the presentation by name. A name "&lt;bundle&gt;:&lt;id&gt;" is the image
 * of the id in that bundle of BundleManager; any other name is an id of the client's
 * images (KfwImageBundle). An image without a file is a blank placeholder.
 */
public final class ResImage
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private ResImage()
    {
    }

    public static Image getImage(String name)
    {
        if (name == null)
            return null;
        name = name.trim();
        int colon = name.indexOf(':');
        Bundle bundle = colon > 0 ? BundleManager.getBundle(name.substring(0, colon)) : null;
        if (bundle != null)
            return bundle.getImage(name.substring(colon + 1));
        return KfwImageBundle.getBundle().getImage(name);
    }

    /** The image name of the bundle group (e.g. "FW"). */
    public static Image getImage(String name, String group)
    {
        return getImage(group == null || name == null ? name : group + ":" + name.trim());
    }
}
