package candle.kjr.dnd;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/** Autoscrolling of a component in a scroll pane while something is dragged over it
 *  (java.awt.dnd.Autoscroll): the border of the visible part where a drag scrolls, and
 *  the scrolling, one step towards the side the cursor is near.
 */
public class JR_AutoscrollHelper {

  /** The width of the border that scrolls, in pixels. */
  public static final int MARGIN = 16;

  private final Component component;

  public JR_AutoscrollHelper(Component component) {
    this.component = component;
  }

  private Rectangle visible() {
    return component instanceof JComponent ? ((JComponent)component).getVisibleRect() : new Rectangle(component.getSize());
  }

  /** The insets of the component to the border of its visible part. */
  public Insets getAutoscrollInsets() {
    Rectangle visible = visible();
    return new Insets(visible.y + MARGIN, visible.x + MARGIN,
        component.getHeight() - visible.y - visible.height + MARGIN,
        component.getWidth() - visible.x - visible.width + MARGIN);
  }

  /** Scrolls a step towards the side of the visible part that the cursor is near. */
  public void autoscroll(Point cursor) {
    if (!(component instanceof JComponent))
      return;
    Rectangle visible = visible();
    Rectangle target = new Rectangle(cursor.x, cursor.y, 1, 1);
    if (cursor.y < visible.y + MARGIN)
      target.y = Math.max(0, visible.y - MARGIN);
    else if (cursor.y > visible.y + visible.height - MARGIN)
      target.y = Math.min(component.getHeight() - 1, visible.y + visible.height + MARGIN);
    if (cursor.x < visible.x + MARGIN)
      target.x = Math.max(0, visible.x - MARGIN);
    else if (cursor.x > visible.x + visible.width - MARGIN)
      target.x = Math.min(component.getWidth() - 1, visible.x + visible.width + MARGIN);
    ((JComponent)component).scrollRectToVisible(target);
  }
}
