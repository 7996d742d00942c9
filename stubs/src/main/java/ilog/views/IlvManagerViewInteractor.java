/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * handles the mouse in a manager view in place of its default selection and moving.
 */
package ilog.views;

public abstract class IlvManagerViewInteractor {
    private IlvManagerView view;

    public IlvManagerView getManagerView() { return view; }
    void setManagerView(IlvManagerView view) { this.view = view; }

    /** the mouse went down at the given point of the manager */
    protected void pressed(IlvPoint p) {
    }

    /** the mouse went up at the given point of the manager */
    protected abstract void released(IlvPoint p);
}
