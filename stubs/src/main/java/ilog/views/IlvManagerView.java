/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a component that draws the graphics of a grapher, zoomed, and lets the user select and move them or
 * hands the mouse to an interactor (a subclass may set one when the control key is down).
 */
package ilog.views;

import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;

public class IlvManagerView extends JComponent {
    private IlvGrapher grapher;
    private double zoom = 1;
    private IlvManagerViewInteractor interactor;
    private final List interactorListeners = new CopyOnWriteArrayList();
    private final List selection = new ArrayList();
    private IlvGraphic dragged;
    private IlvPoint dragStart;
    private boolean wheelZoomingEnabled;

    public IlvManagerView(IlvGrapher grapher) {
        setGrapher(grapher);
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                IlvPoint p = toManager(e);
                if (interactor == null && e.isControlDown())
                    controlPressed(p);
                if (interactor != null) {
                    interactor.pressed(p);
                    return;
                }
                dragged = graphicAt(p);
                dragStart = p;
                if (!e.isShiftDown())
                    selection.clear();
                if (dragged != null)
                    selection.add(dragged);
                clicked(dragged);
                repaint();
            }

            public void mouseDragged(MouseEvent e) {
                if (interactor == null && dragged != null) {
                    IlvPoint p = toManager(e);
                    Rectangle r = dragged.boundingBox();
                    moved(dragged, (int) (r.x + p.x - dragStart.x), (int) (r.y + p.y - dragStart.y));
                    dragStart = p;
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (interactor != null)
                    interactor.released(toManager(e));
                dragged = null;
            }

            public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
                if (wheelZoomingEnabled)
                    setZoom(zoom * (e.getWheelRotation() < 0 ? 1.25 : 0.8));
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
    }

    public IlvGrapher getManager() { return grapher; }

    public void setGrapher(IlvGrapher grapher) {
        this.grapher = grapher;
        selection.clear();
        grapher.addManagerContentChangedListener(e -> { selection.retainAll(grapher.getObjects()); revalidate(); repaint(); });
        repaint();
    }

    private IlvPoint toManager(MouseEvent e) {
        return new IlvPoint((float) (e.getX() / zoom), (float) (e.getY() / zoom));
    }

    /** the topmost graphic at the point of the manager (links contain no point), or null */
    public IlvGraphic graphicAt(IlvPoint p) {
        List all = grapher.getObjects();
        for (int i = all.size() - 1; i >= 0; i--)
            if (((IlvGraphic) all.get(i)).contains(p))
                return (IlvGraphic) all.get(i);
        return null;
    }

    /** the user pressed the mouse with the control key down at the point; may set an interactor that takes the press */
    protected void controlPressed(IlvPoint p) {
    }

    /** the user clicked on the graphic (null: on the background) */
    protected void clicked(IlvGraphic g) {
    }

    /** the user dragged the graphic to the point */
    protected void moved(IlvGraphic g, int x, int y) {
        grapher.moveObject(g, x, y);
    }

    public List getSelectedObjects() { return new ArrayList(selection); }

    public void setInteractor(IlvManagerViewInteractor newInteractor) {
        IlvManagerViewInteractor old = interactor;
        interactor = newInteractor;
        if (newInteractor != null)
            newInteractor.setManagerView(this);
        InteractorChangedEvent event = new InteractorChangedEvent(this, old, newInteractor);
        for (Object l : interactorListeners)
            ((InteractorListener) l).interactorChanged(event);
    }

    public void addInteractorListener(InteractorListener l) { interactorListeners.add(l); }

    public void setWheelZoomingEnabled(boolean enabled) { wheelZoomingEnabled = enabled; }

    public double getZoom() { return zoom; }

    public void setZoom(double zoom) {
        this.zoom = zoom;
        revalidate();
        repaint();
    }

    /** the box holding all graphics, in manager coordinates */
    public Rectangle contentsBox() {
        Rectangle box = new Rectangle();
        for (Object g : grapher.getObjects())
            box = box.union(((IlvGraphic) g).boundingBox());
        return box;
    }

    /** zooms so that all graphics fit in the view */
    public void fitTransformerToContent() {
        Rectangle box = contentsBox();
        if (box.width > 0 && box.height > 0 && getWidth() > 0)
            setZoom(Math.min(getWidth() / (box.getMaxX() + 10), getHeight() / (box.getMaxY() + 10)));
    }

    public Dimension getPreferredSize() {
        Rectangle box = contentsBox();
        return new Dimension((int) ((box.getMaxX() + 10) * zoom), (int) ((box.getMaxY() + 10) * zoom));
    }

    public String getToolTipText(MouseEvent e) {
        IlvGraphic g = graphicAt(toManager(e));
        return g == null ? null : g.getLabel();
    }

    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setColor(getBackground() == null ? java.awt.Color.white : getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.scale(zoom, zoom);
        for (boolean links : new boolean[] { true, false })
            for (Object o : grapher.getObjects())
                if (o instanceof IlvLinkImage == links)
                    ((IlvGraphic) o).draw(g);
        g.setColor(java.awt.Color.blue);
        for (Object o : selection)
            g.draw(((IlvGraphic) o).boundingBox());
        g.dispose();
    }
}
