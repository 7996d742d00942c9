package candle.kjr.swing;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Latin1DocumentFilter;

import java.awt.Toolkit;
import java.io.Serializable;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * <code>LengthFilter</code> keeps the document of a fixed length text component within its
 * maximum length and, when asked, within the Latin-1 characters. The part of an input that does
 * not fit is dropped with a beep; an input holding a non Latin-1 character is refused whole.
 **/

class LengthFilter extends DocumentFilter implements Serializable
{
    //  Trace Setup
    static Unit unit = new Unit("LengthFilter","candle.kjr.swing","1.1");

    private final int maxLength;
    private boolean latin1Only;

    private LengthFilter(int maxLength)
    {
        this.maxLength = maxLength;
    }

    /** Puts a filter of the given length on the document of the component. */
    static LengthFilter install(JTextComponent component, int maxLength)
    {
        LengthFilter filter = new LengthFilter(maxLength);
        ((AbstractDocument) component.getDocument()).setDocumentFilter(filter);
        return filter;
    }

    void setLatin1Only(boolean latin1Only)
    {
        this.latin1Only = latin1Only;
    }

    public void insertString(FilterBypass bypass, int offset, String text, AttributeSet attributes)
        throws BadLocationException
    {
        replace(bypass, offset, 0, text, attributes);
    }

    public void replace(FilterBypass bypass, int offset, int length, String text, AttributeSet attributes)
        throws BadLocationException
    {
        String accepted = accept(bypass.getDocument().getLength() - length, text);
        if (accepted != text)
        {
            Toolkit.getDefaultToolkit().beep();
        }
        bypass.replace(offset, length, accepted, attributes);
    }

    /** Returns the part of the text that may join a document keeping <code>kept</code> characters. */
    private String accept(int kept, String text)
    {
        if (text == null || text.length() == 0)
        {
            return text;
        }
        Function function = unit.entry(entryOf.Private,"accept(int,String)");
        if (latin1Only && Latin1DocumentFilter.containsNonLatin1Chars(text) >= 0)
        {
            if (function.isTracing(classOf.Detail)) function.print("refused non Latin-1 input");
            return function.exitFunction("");
        }
        int room = Math.max(0, maxLength - kept);
        if (text.length() <= room)
        {
            return function.exitFunction(text);
        }
        if (function.isTracing(classOf.Detail)) function.print("input cut to " + room + " of " + maxLength);
        return function.exitFunction(text.substring(0, room));
    }
}
