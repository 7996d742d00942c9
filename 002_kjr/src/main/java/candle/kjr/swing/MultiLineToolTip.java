package candle.kjr.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolTip;

/**
 * <code>MultiLineToolTip</code> is a tool tip that shows its text on several lines: the line
 * breaks of the text are kept and longer lines are wrapped between words so that no line is
 * wider than the given number of characters (a longer word is cut).
 **/

public class MultiLineToolTip extends JToolTip
{
    /** Line length of the tool tips made for components that set none. */
    static final int DEFAULT_LINE_LENGTH = 64;

    private final int maxLineLength;

    public MultiLineToolTip(int maxLineLength)
    {
        super();
        this.maxLineLength = maxLineLength;
    }

    /** Shows the text wrapped to the line length (HTML texts are shown as they are). */
    public void setTipText(String tipText)
    {
        if (tipText == null || tipText.regionMatches(true, 0, "<html>", 0, 6))
        {
            super.setTipText(tipText);
            return;
        }
        StringBuilder html = new StringBuilder("<html>");
        List<String> lines = wrap(tipText, maxLineLength);
        for (int i = 0; i < lines.size(); i++)
        {
            if (i > 0) html.append("<br>");
            String line = lines.get(i);
            html.append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        super.setTipText(html.append("</html>").toString());
    }

    /** Splits the text into lines of at most <code>width</code> characters. */
    static List<String> wrap(String text, int width)
    {
        List<String> lines = new ArrayList<String>();
        String[] paragraphs = text.split("\r?\n", -1);
        for (int p = 0; p < paragraphs.length; p++)
        {
            String rest = paragraphs[p].trim();
            while (width > 0 && rest.length() > width)
            {
                int cut = rest.lastIndexOf(' ', width);
                if (cut <= 0) cut = width;
                lines.add(rest.substring(0, cut).trim());
                rest = rest.substring(cut).trim();
            }
            lines.add(rest);
        }
        return lines;
    }
}
