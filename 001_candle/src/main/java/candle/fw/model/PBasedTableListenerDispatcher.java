package candle.fw.model;

/**
 * Passes the column and cell events of a PBasedTable to its listeners.
 */
public class PBasedTableListenerDispatcher extends PBasedListenerDispatcher {

  private static final long serialVersionUID = 0x40000L;

  public void columnAdded(PBasedEvent event) {
    dispatch(event, new Delivery() {
      public void deliver(Object listener, PBasedEvent e) {
        if (listener instanceof PBasedTable.Listener) ((PBasedTable.Listener) listener).columnAdded(e);
      }
    });
  }

  public void columnRemoved(PBasedEvent event) {
    dispatch(event, new Delivery() {
      public void deliver(Object listener, PBasedEvent e) {
        if (listener instanceof PBasedTable.Listener) ((PBasedTable.Listener) listener).columnRemoved(e);
      }
    });
  }

  public void cellReplaced(PBasedEvent event) {
    dispatch(event, new Delivery() {
      public void deliver(Object listener, PBasedEvent e) {
        if (listener instanceof PBasedTable.Listener) ((PBasedTable.Listener) listener).cellReplaced(e);
      }
    });
  }
}
