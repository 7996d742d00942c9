package candle.kjr.swing;

import javax.swing.JTextArea;

/**
 * <code>WrappingTextArea</code> is a text area that wraps its lines at word boundaries to the
 * width it is given.
 **/

public class WrappingTextArea extends JTextArea
{
    public WrappingTextArea(int rows, int columns)
    {
        super(rows, columns);
        setLineWrap(true);
        setWrapStyleWord(true);
    }
}
