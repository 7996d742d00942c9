package candle.fw.pres;

import java.util.EventObject;

import javax.swing.event.TreeExpansionEvent;

/**
 * Tells that a branch of a view's tree is expanded or collapsed, or that
 * one of its paging nodes was selected. The type is 0 (will expand),
 * 1 (will collapse), 2 (has expanded), 3 (has collapsed), 4 (more selected)
 * or 5 (page selected); the target is the path of the branch.
 */
public class CollapseExpandEvent extends EventObject {

    private transient Adapter adapter;
    private transient TreeExpansionEvent expansionEvent;
    private int type;
    private transient Object target;

    public CollapseExpandEvent(Object source, Adapter adapter, TreeExpansionEvent expansionEvent,
                               int type, Object target) {
        super(source);
        this.adapter = adapter;
        this.expansionEvent = expansionEvent;
        this.type = type;
        this.target = target;
    }

    /** Returns the view whose tree changed. */
    public Adapter getAdapter() {
        return adapter;
    }

    public TreeExpansionEvent getExpansionEvent() {
        return expansionEvent;
    }

    public int getType() {
        return type;
    }

    /** Returns the path of the branch. */
    public Object getTarget() {
        return target;
    }
}
