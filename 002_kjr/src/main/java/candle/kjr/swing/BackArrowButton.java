package candle.kjr.swing;

import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * <code>BackArrowButton</code> is a button showing an arrow that points back (to the left), as
 * used to move items back from one list to another.
 **/

public class BackArrowButton extends BasicArrowButton
{
    public BackArrowButton()
    {
        super(SwingConstants.WEST);
    }
}
