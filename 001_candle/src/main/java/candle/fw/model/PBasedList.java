package candle.fw.model;

import com.objectspace.jgl.DList;

/**
 * A model object holding its elements in a list (DList).
 */
public class PBasedList extends PBasedSequence {

  private static final long serialVersionUID = 0x40000L;

  public PBasedList() {
    super(new DList());
  }

  public PBasedList(Object id, String type) {
    super(id, type);
    setContainer(new DList());
  }

  public PBasedList(Object id, String type, String name) {
    super(id, type, name);
    setContainer(new DList());
  }
}
