package candle.kjr.swing;

import javax.swing.JTextField;

/**
 * <code>FixedLengthTextField</code> is a text field that takes no more characters than its
 * maximum length and, when asked, only Latin-1 characters.
 **/

public class FixedLengthTextField extends JTextField
{
    private final LengthFilter filter;

    /** A field of <code>maxLength</code> columns taking at most <code>maxLength</code> characters. */
    public FixedLengthTextField(int maxLength)
    {
        super(maxLength);
        filter = LengthFilter.install(this, maxLength);
    }

    /** Makes the field refuse input holding characters outside Latin-1. */
    public void setLatin1Only(boolean latin1Only)
    {
        filter.setLatin1Only(latin1Only);
    }
}
