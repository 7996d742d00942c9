package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.ToolTipRenderer;
import candle.fw.pres.Workplace;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The renderer of the navigator tree (the renderer type "-4008" of its
 * state): renders the items as TreeCellRendererAdapter does, and its tool
 * tips are the event flyovers (EventFlyoverRenderer) of the items.
 */
public class NavigatorTreeCellRenderer extends TreeCellRendererAdapter implements ToolTipRenderer
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("NavigatorTreeCellRenderer", "candle.fw.pres.adapters", "1.1");

    private EventFlyoverRenderer flyover;

    public JToolTip makeToolTip(JComponent component)
    {
        Function f = unit.entry(entryOf.Public, "makeToolTip(JComponent)");
        return (JToolTip) f.exitFunction(flyover(component).makeToolTip());
    }

    public Point getToolTipPosition(JComponent component, MouseEvent event)
    {
        return null;
    }

    public String getToolTipText(JComponent component, MouseEvent event)
    {
        Function f = unit.entry(entryOf.Public, "getToolTipText(JComponent,MouseEvent)");
        TreePath path = ((JTree) component).getPathForLocation(event.getX(), event.getY());
        return (String) f.exitFunction(path == null ? null : flyover(component).getToolTipText(path.getLastPathComponent()));
    }

    // the event flyover of the navigator, made on first use
    private EventFlyoverRenderer flyover(JComponent component)
    {
        if (flyover == null)
        {
            flyover = new EventFlyoverRenderer(Workplace.getWorkplace().getNavigator());
            flyover.setComponent(component);
        }
        return flyover;
    }
}
