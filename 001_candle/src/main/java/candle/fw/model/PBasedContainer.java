package candle.fw.model;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.ForwardIterator;

import java.util.Enumeration;

/**
 * A model object that also holds elements, kept in a JGL container.
 */
public class PBasedContainer extends PBasedModel implements Container {

  private static final long serialVersionUID = 0x40000L;

  private Container container;

  /** Walks the elements of a PBasedContainer, from the first. */
  public static class Iterator implements ForwardIterator {
    private final ForwardIterator position;

    public Iterator(PBasedContainer container) {
      this(container.getContainer() == null ? new Array().start() : container.getContainer().start());
    }

    private Iterator(ForwardIterator position) {
      this.position = position;
    }

    public boolean hasMoreElements() {
      return position.hasMoreElements();
    }

    public Object nextElement() {
      return position.nextElement();
    }

    public Object get() {
      return position.get();
    }

    public void advance() {
      position.advance();
    }

    public boolean atEnd() {
      return position.atEnd();
    }

    public void put(Object object) {
      position.put(object);
    }

    public Container getContainer() {
      return position.getContainer();
    }

    public Object clone() {
      return new Iterator((ForwardIterator) position.clone());
    }
  }

  public PBasedContainer() {
  }

  public PBasedContainer(Object id, String type) {
    super(id, type);
  }

  public PBasedContainer(Object id, String type, String name) {
    super(id, type, name);
  }

  public Container getContainer() {
    return container;
  }

  public void setContainer(Container container) {
    this.container = container;
  }

  public int size() {
    return container == null ? 0 : container.size();
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  public Enumeration elements() {
    return container == null ? new Array().elements() : container.elements();
  }

  /** Whether an element equals the object. */
  public boolean contains(Object object) {
    for (Enumeration e = elements(); e.hasMoreElements();) {
      Object element = e.nextElement();
      if (element == null ? object == null : element.equals(object)) return true;
    }
    return false;
  }

  /** An iterator at the first element. */
  public Iterator begin() {
    return new Iterator(this);
  }

  /** The elements whose properties match all the properties of the pattern. */
  public Enumeration find(PBased pattern) {
    Array found = new Array();
    PBasedMatchPredicate match = new PBasedMatchPredicate(pattern);
    for (Enumeration e = elements(); e.hasMoreElements();) {
      Object element = e.nextElement();
      if (match.execute(element)) found.pushBack(element);
    }
    return found.elements();
  }

  /** The first element whose properties match all the properties of the pattern, or null. */
  public PBased findFirst(PBased pattern) {
    Enumeration found = find(pattern);
    return found.hasMoreElements() ? (PBased) found.nextElement() : null;
  }

  public ForwardIterator start() {
    return container.start();
  }

  public ForwardIterator finish() {
    return container.finish();
  }

  public Object add(Object object) {
    return container.add(object);
  }

  public void clear() {
    if (container != null) container.clear();
  }

  /** Copies the properties and the elements of the source (deep: copies of the elements). */
  public void copy(PBasedContainer source, boolean deep) {
    super.copy(source, deep);
    Container from = source.getContainer();
    if (from == null) {
      container = null;
    } else if (deep) {
      container = (Container) ObjectCloneHelper.cloneDeep(from);
    } else {
      container = (Container) from.clone();
    }
  }

  protected void copyContents(PBasedModel source, boolean deep) {
    copy((PBasedContainer) source, deep);
  }

  public String toString() {
    return super.toString() + (container == null ? "" : container.toString());
  }
}
