package candle.kjr.resource;

import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** A resource bundle of the client: its texts come from the .properties resource named
 *  after it (in the current locale of BundleManager), its images and serialized panels
 *  are resources named relative to its class. Each bundle of the client is a subclass
 *  (such as KjrBundle) whose texts lie beside it as &lt;ClassName&gt;.properties; an image
 *  bundle names the image file of each image id as its text.
 */
public class Bundle {

  static Unit unit = new Unit("Bundle", "candle.kjr.resource", "1.1");

  /** Whether texts are resolved (true) or shown as their keys. */
  private static boolean resolveText = true;

  private static Image placeholder = null;

  private final String name;
  private final ResourceBundle texts;
  private final ClassLoader loader;
  private final Hashtable images = new Hashtable();
  private final Hashtable panels = new Hashtable();

  /** The bundle of a subclass: texts in the .properties named like the class. */
  protected Bundle() {
    this(null, null);
  }

  /** The bundle whose texts are the properties resource name (such as
   *  "candle.kjr.resources.KjrBundle"), loaded by loader; for a null name the subclass's
   *  own name, for a null loader the subclass's class loader.
   */
  public Bundle(String name, ClassLoader loader) {
    Function function = unit.entry(entryOf.Public, "Bundle(String,ClassLoader)");
    this.name = name != null ? name : getClass().getName();
    this.loader = loader != null ? loader : getClass().getClassLoader();
    this.texts = ResourceBundle.getBundle(this.name, BundleManager.getCurrentLocale(), this.loader,
        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    if (function.isTracing(classOf.Detail))
      function.print("loaded " + this.name + " for " + texts.getLocale());
    function.exit();
  }

  public String getName() {
    return name;
  }

  /** Shows texts resolved (true) or as their keys (false), for all bundles. */
  public static void setResolveText(boolean resolve) {
    resolveText = resolve;
  }

  public static boolean isResolveText() {
    return resolveText;
  }

  /** Whether the bundle has a text for the key. */
  public boolean containsKey(String key) {
    return texts.containsKey(key);
  }

  /** The text of the key; the key itself when the bundle lacks it or texts are not resolved. */
  public String getString(String key) {
    if (!resolveText || !texts.containsKey(key))
      return key;
    return texts.getString(key);
  }

  /** The text of the key; with asShown false the text even when texts are shown as their
   *  keys (for texts that are data, such as the operators of expressions); the key itself
   *  when the bundle lacks it.
   */
  public String getString(String key, boolean asShown) {
    if (asShown || !texts.containsKey(key))
      return getString(key);
    return texts.getString(key);
  }

  /** The text of the key with its one argument put in (see FixMessageFormat). */
  public String getString(String key, String argument) {
    return getMessage(key, new Object[] {argument});
  }

  /** The text of the key with its two arguments put in (see FixMessageFormat). */
  public String getString(String key, String argument1, String argument2) {
    return getMessage(key, new Object[] {argument1, argument2});
  }

  /** The text of the key with the arguments put in (see FixMessageFormat). */
  public String getMessage(String key, Object[] arguments) {
    return candle.kjr.util.FixMessageFormat.format(getString(key), arguments);
  }

  /** The key code of the first letter of the text of the key, 0 when there is no text. */
  public int getMnemonic(String key) {
    if (!texts.containsKey(key) || texts.getString(key).length() == 0)
      return 0;
    return KeyEvent.getExtendedKeyCodeForChar(Character.toUpperCase(texts.getString(key).charAt(0)));
  }

  /** The image named by the text of the id (a resource beside the bundle class); a blank
   *  placeholder when there is none.
   */
  public synchronized Image getImage(String id) {
    Image image = (Image)images.get(id);
    if (image == null) {
      URL url = texts.containsKey(id) ? resource(texts.getString(id)) : null;
      image = url != null ? Toolkit.getDefaultToolkit().createImage(url) : placeholder();
      images.put(id, image);
    }
    return image;
  }

  private static synchronized Image placeholder() {
    if (placeholder == null)
      placeholder = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    return placeholder;
  }

  /** The serialized panel (such as "panels/QueryPanel.ser", beside the bundle class),
   *  with its handler connected; null when it cannot be read.
   *  @param keep keep the panel and answer it again for the same name
   */
  public CPanel getPanel(String panelName, boolean keep) {
    return getPanel(panelName, null, keep);
  }

  /** The panel as above, built by its handler with the context (names of objects it works with). */
  public CPanel getPanel(String panelName, Hashtable context, boolean keep) {
    CPanel panel = keep ? (CPanel)panels.get(panelName) : null;
    if (panel == null) {
      panel = readPanel(panelName);
      if (panel != null && panel.getClassHandler() instanceof CPanelBaseHandler)
        ((CPanelBaseHandler)panel.getClassHandler()).build(panel, context, null);
      if (panel != null && keep)
        panels.put(panelName, panel);
    }
    return panel;
  }

  /** The serialized panel as it is read, not yet built; null when it cannot be read. */
  public CPanel readPanel(String panelName) {
    Function function = unit.entry(entryOf.Public, "readPanel(String)");
    CPanel panel = null;
    URL url = resource(panelName);
    try {
      if (url == null)
        throw new MissingResourceException("no panel", name, panelName);
      InputStream in = url.openStream();
      try {
        panel = (CPanel)new ObjectInputStream(in).readObject();
      } finally {
        in.close();
      }
    } catch (Exception e) {
      if (function.isTracing(classOf.Error))
        function.print("EXCEPTION: cannot read panel " + panelName + " of " + name + ": " + e);
    }
    return (CPanel)function.exitFunction(panel);
  }

  /** A resource named relative to the bundle: beside the bundle class, or to its properties. */
  private URL resource(String resourceName) {
    URL url = getClass() != Bundle.class ? getClass().getResource(resourceName) : null;
    if (url == null) {
      int dot = name.lastIndexOf('.');
      url = loader.getResource((dot < 0 ? "" : name.substring(0, dot + 1).replace('.', '/')) + resourceName);
    }
    return url;
  }
}
