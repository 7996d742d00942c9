package candle.kjr.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * <code>AugmentedImageIcon</code> is an image icon with a glyph (a small image, such as a state
 * or an acknowledgement mark) drawn over it at the glyph's offset from the icon's corner.
 **/

public class AugmentedImageIcon extends ImageIcon
{
    /** A small image drawn over an icon at an offset, with the data it stands for. */
    public static class Glyph implements Serializable
    {
        private final transient Image image;
        private final int x;
        private final int y;
        private Object data;

        private Glyph(Image image, int x, int y)
        {
            this.image = image;
            this.x = x;
            this.y = y;
        }

        public Object getData()
        {
            return data;
        }

        public void setData(Object data)
        {
            this.data = data;
        }

        /** Draws the glyph over an icon drawn at (iconX, iconY). */
        void paint(Component component, Graphics g, int iconX, int iconY)
        {
            if (image != null)
            {
                g.drawImage(image, iconX + x, iconY + y, component);
            }
        }
    }

    private Glyph glyph;

    public AugmentedImageIcon(Image image)
    {
        super(image);
    }

    /**
     * A glyph of the image, drawn <code>x</code>, <code>y</code> pixels from the icon's top left corner.
     * The image is loaded first: the component it is drawn on (such as a cell renderer) need not
     * watch an image that is not its own icon's until it is loaded.
     */
    public static Glyph createGlyph(Image image, int x, int y)
    {
        return new Glyph(image == null ? null : new ImageIcon(image).getImage(), x, y);
    }

    public void setGlyph(Glyph glyph)
    {
        this.glyph = glyph;
    }

    public synchronized void paintIcon(Component component, Graphics g, int x, int y)
    {
        super.paintIcon(component, g, x, y);
        if (glyph != null)
        {
            glyph.paint(component, g, x, y);
        }
    }
}
