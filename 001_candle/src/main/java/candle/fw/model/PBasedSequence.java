package candle.fw.model;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * A model object holding a sequence of elements (by default an Array). The
 * changes of the elements are told to the sequence listeners.
 */
public class PBasedSequence extends PBasedContainer implements Sequence {

  private static final long serialVersionUID = 0x40000L;

  /** Listener of element changes. */
  public interface Listener {
    void elementAdded(PBasedEvent event);
    void elementsAdded(PBasedEvent event);
    void elementRemoved(PBasedEvent event);
    void elementsRemoved(PBasedEvent event);
    void elementReplaced(PBasedEvent event);
    void elementsReplaced(PBasedEvent event);
  }

  /** The listeners of this sequence; made when the first one is added. */
  protected transient PBasedListenerDispatcher listeners;

  public PBasedSequence() {
    setContainer(new Array());
  }

  public PBasedSequence(Object id, String type) {
    super(id, type);
    setContainer(new Array());
  }

  public PBasedSequence(Object id, String type, String name) {
    super(id, type, name);
    setContainer(new Array());
  }

  public PBasedSequence(Sequence elements) {
    setContainer(elements);
  }

  private Sequence sequence() {
    Container container = getContainer();
    if (container == null) setContainer(container = new Array());
    return (Sequence) container;
  }

  public Object at(int index) {
    return sequence().at(index);
  }

  public Object get(int index) {
    return at(index);
  }

  public void put(int index, Object object) {
    Object old = sequence().at(index);
    sequence().put(index, object);
    notifyElement(REPLACED, object, old, index);
  }

  public Object front() {
    return sequence().front();
  }

  public Object back() {
    return sequence().back();
  }

  public Object add(Object object) {
    pushBack(object);
    return null;
  }

  public void pushBack(Object object) {
    sequence().pushBack(object);
    notifyElement(ADDED, object, null, size() - 1);
  }

  public void pushFront(Object object) {
    sequence().pushFront(object);
    notifyElement(ADDED, object, null, 0);
  }

  public Object popFront() {
    Object object = sequence().popFront();
    notifyElement(REMOVED, null, object, 0);
    return object;
  }

  public Object popBack() {
    Object object = sequence().popBack();
    notifyElement(REMOVED, null, object, size());
    return object;
  }

  /** Inserts the object before the element at index (index == size() appends). */
  public void insert(int index, Object object) {
    Sequence s = sequence();
    if (index < 0 || index > s.size()) throw new IndexOutOfBoundsException("" + index);
    s.pushBack(object);
    for (int i = s.size() - 1; i > index; i--) s.put(i, s.at(i - 1));
    s.put(index, object);
    notifyElement(ADDED, object, null, index);
  }

  /** Removes the element at index and returns it. */
  public Object removeAt(int index) {
    Sequence s = sequence();
    Object object = s.at(index);
    for (int i = index; i < s.size() - 1; i++) s.put(i, s.at(i + 1));
    s.popBack();
    notifyElement(REMOVED, null, object, index);
    return object;
  }

  /** Removes every element equal to the object; returns how many went. */
  public int remove(Object object) {
    return remove(0, size() - 1, object);
  }

  /** Removes the elements equal to the object from first to last (inclusive); returns how many went. */
  public int remove(int first, int last, Object object) {
    int count = 0;
    for (int i = Math.min(last, size() - 1); i >= first; i--) {
      if (same(at(i), object)) {
        removeAt(i);
        count++;
      }
    }
    return count;
  }

  /** Removes the element that the enumeration (of this sequence) would return next. */
  public Object remove(Enumeration position) {
    int index = 0;
    for (Enumeration e = elements(); e.hasMoreElements() && e.nextElement() != ((com.objectspace.jgl.ForwardIterator) position).get();)
      index++;
    return removeAt(index);
  }

  /** Replaces every element equal to oldObject by newObject; returns how many changed. */
  public int replace(Object oldObject, Object newObject) {
    return replace(0, size() - 1, oldObject, newObject);
  }

  public int replace(int first, int last, Object oldObject, Object newObject) {
    int count = 0;
    for (int i = first; i <= last && i < size(); i++) {
      if (same(at(i), oldObject)) {
        put(i, newObject);
        count++;
      }
    }
    return count;
  }

  public boolean contains(Object object) {
    return indexOf(object) >= 0;
  }

  /** Whether an element matches the object by the predicate (called with the element, then the object). */
  public boolean contains(Object object, BinaryPredicate predicate) {
    Sequence s = sequence();
    for (int i = 0; i < s.size(); i++)
      if (predicate.execute(s.at(i), object)) return true;
    return false;
  }

  public int indexOf(Object object) {
    Sequence s = sequence();
    for (int i = 0; i < s.size(); i++)
      if (same(s.at(i), object)) return i;
    return -1;
  }

  public void clear() {
    if (size() == 0) return;
    super.clear();
    notifyElement(REMOVED_ALL, null, null, 0);
  }

  private static boolean same(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  private static final int ADDED = 0, REMOVED = 1, REPLACED = 2, REMOVED_ALL = 3;

  private void notifyElement(final int kind, Object element, Object old, int position) {
    if (listeners == null || !listeners.isEnabled() || listeners.listenerCount() == 0) return;
    PropertySet properties = new PropertySet(3);
    properties.putProperty("-15000", element);
    properties.putProperty("-15010", old);
    properties.putProperty("-15020", new Integer(position));
    listeners.dispatch(new PBasedEvent(this, properties), new PBasedListenerDispatcher.Delivery() {
      public void deliver(Object listener, PBasedEvent event) {
        if (!(listener instanceof Listener)) return;
        Listener l = (Listener) listener;
        if (kind == ADDED) l.elementAdded(event);
        else if (kind == REMOVED) l.elementRemoved(event);
        else if (kind == REPLACED) l.elementReplaced(event);
        else l.elementsRemoved(event);
      }
    });
  }
}
