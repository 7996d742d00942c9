package candle.kjr;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/** Utilities of the KJR library: component states, placing of windows, UTF-8 lengths,
 *  the resource base URL of the client.
 */
public class JR_Utility {

  static Unit unit = new Unit("JR_Utility", "candle.kjr", "1.1");

  /** The space kept free above the bottom of the screen (system tray); -1 until known. */
  public static final int SYSTEM_TRAY_OFFSET = -1;

  /** Equality of two objects by equals() (both null are equal). */
  public static final BinaryPredicate EqualTo = new EqualToPredicate();

  private static final Pattern ARITHMETIC = Pattern.compile("\\s*[\\w.]+(\\s*[-+*/%]\\s*[\\w.]+)+\\s*");

  private static URL resourceBaseURL = null;

  private static class EqualToPredicate implements BinaryPredicate {
    static final long serialVersionUID = 1L;

    public boolean execute(Object first, Object second) {
      return first == null ? second == null : first.equals(second);
    }
  }

  private JR_Utility() {
  }

  public static synchronized void setResourceBaseURL(URL url) {
    resourceBaseURL = url;
  }

  /** The URL under which the client's resources lie on the server; null when not known. */
  public static synchronized URL getResourceBaseURL() {
    return resourceBaseURL;
  }

  public static void gc() {
    System.gc();
  }

  /** Whether the text is operands joined by arithmetic operators, such as "a+b" or "10-2". */
  public static boolean isArithmeticExpression(String text) {
    return text != null && ARITHMETIC.matcher(text).matches();
  }

  /** The component and all inside it (menus too), each as Pair(component, Boolean enabled). */
  public static Array gatherComponentStates(Component component) {
    Array states = new Array();
    gather(component, states);
    return states;
  }

  private static void gather(Component component, Array states) {
    states.add(new Pair(component, Boolean.valueOf(component.isEnabled())));
    Component[] children = children(component);
    for (int i = 0; i < children.length; i++)
      gather(children[i], states);
  }

  private static Component[] children(Component component) {
    if (component instanceof JMenu)
      return ((JMenu)component).getMenuComponents();
    return component instanceof Container ? ((Container)component).getComponents() : new Component[0];
  }

  /** Gives back the states that gatherComponentStates() answered. */
  public static void restoreComponentStates(Array states) {
    for (Enumeration e = states.elements(); e.hasMoreElements();) {
      Pair state = (Pair)e.nextElement();
      ((Component)state.first).setEnabled(((Boolean)state.second).booleanValue());
    }
  }

  /** Enables or disables the component and all inside it. */
  public static void setEnabled(Component component, boolean enabled) {
    setEnabled(component, enabled, null);
  }

  /** Enables or disables those of the component and all inside it whose name or text is one
   *  of the names (all of them when names is null).
   */
  public static void setEnabled(Component component, boolean enabled, Array names) {
    if (names == null || names.contains(component.getName())
        || (component instanceof AbstractButton && names.contains(((AbstractButton)component).getText())))
      component.setEnabled(enabled);
    Component[] children = children(component);
    for (int i = 0; i < children.length; i++)
      setEnabled(children[i], enabled, names);
  }

  /** Where a window of the size is best placed near origin (in the coordinates of invoker,
   *  or of the screen without one): moved in so that it lies on the screen and leaves
   *  offset pixels free at the bottom.
   */
  public static Point getSuitableLocation(int offset, Point origin, Dimension size, Component invoker) {
    Function function = unit.entry(entryOf.Public, "getSuitableLocation(int,Point,Dimension,Component)");
    Point location = new Point(origin);
    Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    if (invoker != null && invoker.isShowing()) {
      Point onScreen = invoker.getLocationOnScreen();
      location.translate(onScreen.x, onScreen.y);
      GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
      if (gc != null) {
        screen = gc.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        screen.height -= insets.bottom;
      }
    }
    int bottom = screen.y + screen.height - Math.max(offset, 0);
    location.x = Math.max(screen.x, Math.min(location.x, screen.x + screen.width - size.width));
    location.y = Math.max(screen.y, Math.min(location.y, bottom - size.height));
    return (Point)function.exitFunction(location);
  }

  public static int getUTF8ByteLength(String text) {
    return text.getBytes(StandardCharsets.UTF_8).length;
  }

  /** The text cut to the characters whose UTF-8 form takes at most maxBytes bytes. */
  public static String getUTF8MaxString(String text, int maxBytes) {
    int bytes = 0;
    int end = 0;
    while (end < text.length()) {
      int codePoint = text.codePointAt(end);
      int length = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8).length;
      if (bytes + length > maxBytes)
        break;
      bytes += length;
      end += Character.charCount(codePoint);
    }
    return text.substring(0, end);
  }
}
