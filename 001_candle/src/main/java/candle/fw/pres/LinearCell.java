package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.io.Serializable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A table cell whose value is one step of an ordered scale (a severity, a
 * thermometer level): each step shows its own icon beside its text. The
 * renderers let the cell draw itself (its colors too) rather than the
 * thresholds of the column.
 */
public abstract class LinearCell implements Serializable
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static final long serialVersionUID = 1L;

    static Unit unit = new Unit("LinearCell", "candle.fw.pres", "1.1");

    /** The icon of the cell's step; null when the step has none. */
    public abstract ImageIcon getCellIcon();

    /** The text the cell shows: its own text, else the given one. */
    public String decorateCellValue(String text)
    {
        String own = toString();
        return own == null || own.length() == 0 ? text : own;
    }

    /**
     * The component showing the cell: the renderer's label given the cell's
     * icon and text, or a new label when the renderer is none.
     */
    public Component getCellComponent(Component renderer)
    {
        JLabel label = renderer instanceof JLabel ? (JLabel) renderer : new JLabel();
        label.setIcon(getCellIcon());
        label.setText(decorateCellValue(label.getText()));
        return label;
    }

    /** Traces the cell. */
    public void dumpCell()
    {
        Function function = unit.entry(entryOf.Public, "dumpCell()");
        if (function.isTracing(classOf.Detail))
            function.print(getClass().getName() + " text=" + toString() + " icon=" + getCellIcon());
        function.exit();
    }
}
