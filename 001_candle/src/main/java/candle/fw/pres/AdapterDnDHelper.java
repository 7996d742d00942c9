package candle.fw.pres;

import candle.fw.model.PBased;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;

/**
 * Drag and drop support of a view. Given its view, the helper makes the
 * view's component a drag source if the state allows dragging ("-1650") and
 * a drop target if it allows dropping ("-1652"); a subclass (made by name
 * from the state's "-1654", else the view's default) does the transfers.
 */
public abstract class AdapterDnDHelper extends DropTargetAdapter implements DragGestureListener {

    private transient PresentationAdapter adapter;

    protected AdapterDnDHelper() {
    }

    protected AdapterDnDHelper(PresentationAdapter adapter) {
        setAdapter(adapter);
    }

    public PresentationAdapter getAdapter() {
        return adapter;
    }

    /** Attaches the helper to the component of the view. */
    public void setAdapter(PresentationAdapter newAdapter) {
        adapter = newAdapter;
        Object component = newAdapter == null ? null : newAdapter.getComponent();
        if (!(component instanceof Component)) {
            return;
        }
        PBased state = newAdapter.getState();
        if (Boolean.TRUE.equals(state.getProperty("-1650"))) {
            DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
                    (Component) component, DnDConstants.ACTION_COPY_OR_MOVE, this);
        }
        if (Boolean.TRUE.equals(state.getProperty("-1652"))) {
            new DropTarget((Component) component, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
        }
    }
}
