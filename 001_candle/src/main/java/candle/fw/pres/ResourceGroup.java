package candle.fw.pres;

import candle.fw.FW_Globals;

import java.awt.Image;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The resources of one named item of the presentation (an action, a menu, a view
 * type): its text is the text of the name (ResString), its other texts are the texts
 * of the name with a suffix (such as "_S" for the short text, TOOLTIP for the fly-over
 * text, MNEMONIC for the mnemonic), its icon the image of the name with ICON (a blank one when the
 * images have none). Text and
 * icon can be set for one group (a menu item showing the name of a workspace).
 */
public class ResourceGroup implements Serializable
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static final long serialVersionUID = 1L;

    /** Suffixes of the name for the fly-over text, the mnemonic and the icon. */
    public static final String TOOLTIP = "_T";
    public static final String MNEMONIC = "_M";
    public static final String ICON = "_ICON";

    private final String name;
    private String text = null;
    private transient Icon icon = null;
    private boolean iconSet = false;

    public ResourceGroup(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /** The text set, else the text of the name. */
    public String getText()
    {
        return text != null ? text : ResString.getString(name);
    }

    /** The text of the name with the suffix; null when there is none. */
    public String getText(String suffix)
    {
        String key = name + suffix;
        String value = ResString.getString(key);
        return key.equals(value) ? null : value;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getToolTipText()
    {
        return getText(TOOLTIP);
    }

    /** The key code of the mnemonic text, 0 when there is none. */
    public int getMnemonic()
    {
        String value = getText(MNEMONIC);
        return value == null || value.length() == 0 ? 0
            : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(Character.toUpperCase(value.charAt(0)));
    }

    /** The icon set, else the image of the name with ICON. */
    public Icon getIcon()
    {
        if (!iconSet)
        {
            Image image = ResImage.getImage(name + ICON);
            icon = image != null ? new ImageIcon(image) : null;
            iconSet = true;
        }
        return icon;
    }

    public void setIcon(Icon icon)
    {
        this.icon = icon;
        iconSet = true;
    }

    public String toString()
    {
        return getText();
    }
}
