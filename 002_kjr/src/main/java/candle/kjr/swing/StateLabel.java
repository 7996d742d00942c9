package candle.kjr.swing;

import candle.kjr.util.Threshold;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * <code>StateLabel</code> shows a threshold (a state): its name and image in its colours.
 **/

public class StateLabel extends JLabel
{
    public StateLabel(Threshold threshold)
    {
        super(threshold.name());
        Image image = threshold.image();
        if (image != null)
        {
            setIcon(new ImageIcon(image));
        }
        if (threshold.backgroundColor() != null)
        {
            setOpaque(true);
            setBackground(threshold.backgroundColor());
        }
        if (threshold.foregroundColor() != null)
        {
            setForeground(threshold.foregroundColor());
        }
    }
}
