package candle.kjr.swing;

import javax.swing.JTextArea;

/**
 * <code>FixedLengthTextArea</code> is a text area that takes no more characters than its
 * maximum length.
 **/

public class FixedLengthTextArea extends JTextArea
{
    /** An area taking at most <code>maxLength</code> characters. */
    public FixedLengthTextArea(int maxLength)
    {
        super();
        LengthFilter.install(this, maxLength);
    }
}
