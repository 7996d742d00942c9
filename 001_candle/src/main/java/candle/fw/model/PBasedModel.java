package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import com.objectspace.jgl.UnaryPredicate;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A model object: a set of properties whose changes are told to listeners.
 * By convention "-1020" is the object's id, "-1021" its type and "-1022"
 * its name. Two models are equal when they are of the same class and have
 * the same id and type.
 */
public class PBasedModel implements MutablePBased, Model, BaseNotifier, Typed, Serializable, Cloneable {

  public static final String copyright = FW_Globals.IBMCopyright;
  private static final long serialVersionUID = 0x40000L;

  static Unit unit = new Unit("PBasedModel", "candle.fw.model", "1.1");

  /** Listener of property changes. */
  public interface Listener {
    void propertyAdded(PBasedEvent event);
    void propertyChanged(PBasedEvent event);
    void propertyRemoved(PBasedEvent event);
  }

  private PropertySet properties = new PropertySet();
  private transient PBasedListenerDispatcher modelListeners;

  public PBasedModel() {
  }

  public PBasedModel(String type) {
    putIdentity(null, type, null);
  }

  public PBasedModel(Object id, String type) {
    putIdentity(id, type, null);
  }

  public PBasedModel(Object id, String type, String name) {
    putIdentity(id, type, name);
  }

  private void putIdentity(Object id, String type, String name) {
    properties.putProperty("-1020", id);
    properties.putProperty("-1021", type);
    properties.putProperty("-1022", name);
  }

  public Object getProperty(String name) {
    return properties.getProperty(name);
  }

  public Object getProperty(String name, boolean evaluate) {
    return getProperty(name);
  }

  public Object getProperty(String name, Object defaultValue) {
    Object value = getProperty(name);
    return value == null ? defaultValue : value;
  }

  public Object getProperty(String name, Object defaultValue, boolean evaluate) {
    return getProperty(name, defaultValue);
  }

  /** The type ("-1021"). */
  public String getType() {
    Object type = getProperty("-1021");
    return type == null ? null : type.toString();
  }

  /** The names of the properties shown to users: the named ones (not numbered "-..."). */
  public Enumeration propertyDisplayNames() {
    java.util.Vector names = new java.util.Vector();
    for (Enumeration e = propertyNames(); e.hasMoreElements();) {
      String name = (String) e.nextElement();
      if (!name.startsWith("-")) names.addElement(name);
    }
    return names.elements();
  }

  public PropertyElement getPropertyElement(String name) {
    return properties.getPropertyElement(name);
  }

  public int propertyCount() {
    return properties.propertyCount();
  }

  public boolean containsProperty(String name) {
    return properties.containsProperty(name);
  }

  public Enumeration propertyNames() {
    return properties.propertyNames();
  }

  public Enumeration propertyElements() {
    return properties.propertyElements();
  }

  public PBased getProperties() {
    return properties;
  }

  public PBased getOverridingProperties() {
    return properties;
  }

  /** Takes on the properties of the source (they override this model's). */
  public void setOverridingProperties(PBased source) {
    addProperties(source);
  }

  public Object putProperty(String name, Object value) {
    return putProperty(name, value, false);
  }

  /** Sets the property; an internal change is flagged in its event ("-15045") so that
   *  listeners can tell it from the user's changes. */
  public Object putProperty(String name, Object value, boolean internal) {
    if (value == null) return removeProperty(name);
    boolean existed = properties.containsProperty(name);
    Object old = properties.putProperty(name, value);
    firePropertyEvent(name, value, old, existed ? CHANGED : ADDED, internal);
    return old;
  }

  public Object putPropertyElement(PropertyElement element) {
    boolean existed = properties.containsProperty(element.getName());
    Object old = properties.putPropertyElement(element);
    firePropertyEvent(element.getName(), element.getValue(), old, existed ? CHANGED : ADDED);
    return old;
  }

  public Object removeProperty(String name) {
    if (!properties.containsProperty(name)) return null;
    Object old = properties.removeProperty(name);
    firePropertyEvent(name, null, old, REMOVED);
    return old;
  }

  public void setProperties(PBased source) {
    for (Enumeration e = propertyNames(); e.hasMoreElements();) {
      String name = (String) e.nextElement();
      if (source == null || !source.containsProperty(name)) removeProperty(name);
    }
    addProperties(source);
  }

  public void addProperties(PBased source) {
    if (source == null || source == this || source == properties) return;
    for (Enumeration e = source.propertyElements(); e.hasMoreElements();)
      putPropertyElement((PropertyElement) ((PropertyElement) e.nextElement()).clone());
  }

  /** Sets an attribute bit of the property, if there is one. */
  public void setPropertyAttribute(String name, int bit) {
    PropertyElement element = properties.getPropertyElement(name);
    if (element != null) element.setAttribute(bit);
  }

  public void addPBasedListener(Listener listener) {
    modelListeners().addListener(listener);
  }

  public void addPBasedListener(Listener listener, UnaryPredicate predicate) {
    modelListeners().addListener(listener, predicate);
  }

  public void removePBasedListener(Listener listener) {
    if (modelListeners != null) modelListeners.removeListener(listener);
  }

  public void suspendListenerNotification() {
    modelListeners().suspend();
  }

  public void resumeListenerNotification() {
    modelListeners().resume();
  }

  private PBasedListenerDispatcher modelListeners() {
    if (modelListeners == null) modelListeners = new PBasedListenerDispatcher();
    return modelListeners;
  }

  private static final int ADDED = 0, CHANGED = 1, REMOVED = 2;

  private void firePropertyEvent(String name, Object value, Object old, final int kind) {
    firePropertyEvent(name, value, old, kind, false);
  }

  private void firePropertyEvent(String name, Object value, Object old, final int kind, boolean internal) {
    if (modelListeners == null || modelListeners.listenerCount() == 0) return;
    Function function = unit.entry(entryOf.Restricted, "firePropertyEvent(String,Object,Object,int)");
    PropertySet change = new PropertySet(3);
    change.putProperty("-15030", name);
    change.putProperty("-15040", value);
    change.putProperty("-15050", old);
    if (internal) change.putProperty("-15045", Boolean.TRUE);
    if (function.isTracing(classOf.Detail)) function.print("Property event " + kind + ": " + change);
    modelListeners.dispatch(new PBasedEvent(this, change), new PBasedListenerDispatcher.Delivery() {
      public void deliver(Object listener, PBasedEvent event) {
        Listener l = (Listener) listener;
        if (kind == ADDED) l.propertyAdded(event);
        else if (kind == CHANGED) l.propertyChanged(event);
        else l.propertyRemoved(event);
      }
    });
    function.exit();
  }

  /** Makes this model's properties copies of the source's (deep: the values are copied too). */
  public void copy(PBasedModel source, boolean deep) {
    if (source == null) throw new IllegalArgumentException();
    properties = new PropertySet(source.propertyCount());
    properties.copyFrom(source.properties, deep);
  }

  public Object clone() {
    return copyOf(false);
  }

  public Object cloneShallow() throws CloneNotSupportedException {
    return copyOf(false);
  }

  public Object cloneDeep() throws CloneNotSupportedException {
    return copyOf(true);
  }

  /** A new object of this class (of its nearest class with a public empty constructor) holding a copy. */
  private PBasedModel copyOf(boolean deep) {
    PBasedModel copy = null;
    for (Class c = getClass(); copy == null; c = c.getSuperclass()) {
      try {
        copy = (PBasedModel) c.getConstructor().newInstance();
      } catch (Exception e) {
        // no public empty constructor: try the superclass (PBasedModel has one)
      }
    }
    copy.copyContents(this, deep);
    return copy;
  }

  /** Copies what the source holds of this kind of model; the kinds with contents override it. */
  protected void copyContents(PBasedModel source, boolean deep) {
    copy(source, deep);
  }

  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (obj == null || obj.getClass() != getClass()) return false;
    PBasedModel other = (PBasedModel) obj;
    Object id = getProperty("-1020");
    Object type = getProperty("-1021");
    return id != null && type != null &&
           id.equals(other.getProperty("-1020")) && type.equals(other.getProperty("-1021"));
  }

  public int hashCode() {
    Object id = getProperty("-1020");
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public String toString() {
    return getClass().getName() + properties.toString();
  }
}
