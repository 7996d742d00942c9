package candle.fw.pres;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;

/**
 * A cell renderer that also renders the tool tips of its component: the tip
 * component, its position and its text for a mouse position.
 */
public interface ToolTipRenderer {

    JToolTip makeToolTip(JComponent component);

    Point getToolTipPosition(JComponent component, MouseEvent event);

    String getToolTipText(JComponent component, MouseEvent event);
}
