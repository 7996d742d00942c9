/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the diagram model that holds its nodes and links in insertion order, gives each an identifier and
 * tells its listeners about added and removed objects and changed properties.
 */
package ilog.views.sdm.model;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.event.SDMModelEvent;
import ilog.views.sdm.event.SDMModelListener;
import ilog.views.sdm.event.SDMPropertyChangeEvent;
import ilog.views.sdm.event.SDMPropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IlvDefaultSDMModel implements IlvSDMModel {
    private final List objects = new ArrayList();
    private final List modelListeners = new CopyOnWriteArrayList();
    private final List propertyListeners = new CopyOnWriteArrayList();
    private int lastID;
    private boolean editable = true;

    /** whether views let the user change the model */
    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }

    public Enumeration getObjects() {
        return Collections.enumeration(new ArrayList(objects));
    }

    public Object getObject(String id) {
        for (Object o : objects)
            if (id.equals(((IlvDefaultSDMNode) o).getID()))
                return o;
        return null;
    }

    public String getID(Object obj) { return ((IlvDefaultSDMNode) obj).getID(); }
    public boolean isLink(Object obj) { return obj instanceof IlvMutableSDMLink; }
    public Object getFrom(Object link) { return ((IlvMutableSDMLink) link).getFrom(); }
    public Object getTo(Object link) { return ((IlvMutableSDMLink) link).getTo(); }

    public void setFrom(Object link, Object node) {
        Object old = getFrom(link);
        ((IlvMutableSDMLink) link).setFrom((IlvDefaultSDMNode) node);
        firePropertyChanged(link, "from", old, node);
    }

    public void setTo(Object link, Object node) {
        Object old = getTo(link);
        ((IlvMutableSDMLink) link).setTo((IlvDefaultSDMNode) node);
        firePropertyChanged(link, "to", old, node);
    }

    public Object getObjectProperty(Object obj, String name) {
        return ((IlvDefaultSDMNode) obj).getProperty(name);
    }

    public void setObjectProperty(Object obj, String name, Object value) {
        IlvDefaultSDMNode node = (IlvDefaultSDMNode) obj;
        Object old = node.getProperty(name);
        node.setProperty(name, value);
        firePropertyChanged(obj, name, old, value);
    }

    private void firePropertyChanged(Object obj, String name, Object old, Object value) {
        SDMPropertyChangeEvent event = new SDMPropertyChangeEvent(this, obj, name, old, value);
        for (Object l : propertyListeners)
            ((SDMPropertyChangeListener) l).propertyChanged(event);
    }

    /** the parent and the object to insert before are not used: the model is flat */
    public void addObject(Object obj, Object parent, Object before) {
        addObjectImpl(obj, parent, before);
        SDMModelEvent event = new SDMModelEvent(this, obj);
        for (Object l : modelListeners)
            ((SDMModelListener) l).objectAdded(event);
    }

    /** gives the object an identifier that no other object of the model has, then keeps it */
    protected void addObjectImpl(Object obj, Object parent, Object before) {
        IlvDefaultSDMNode node = (IlvDefaultSDMNode) obj;
        node.setID(allocID(node.getID() == null ? node.getTag() : node.getID()));
        objects.add(obj);
    }

    /** the given identifier when it is free, else the first free one made of it and a number */
    public String allocID(String id) {
        String result = id;
        while (getObject(result) != null)
            result = id + (++lastID);
        return result;
    }

    /** removes the object and, for a node, the links that end at it */
    public void removeObject(Object obj) {
        if (!objects.remove(obj))
            return;
        SDMModelEvent event = new SDMModelEvent(this, obj);
        for (Object l : modelListeners)
            ((SDMModelListener) l).objectRemoved(event);
        if (!isLink(obj))
            for (Object o : new ArrayList(objects))
                if (isLink(o) && (getFrom(o) == obj || getTo(o) == obj))
                    removeObject(o);
    }

    public Object createNode(String tag) { return new IlvDefaultSDMNode(tag); }
    public Object createLink(String tag) { return new IlvDefaultSDMLink(tag); }

    public void addSDMModelListener(SDMModelListener l) { modelListeners.add(l); }
    public void removeSDMModelListener(SDMModelListener l) { modelListeners.remove(l); }
    public void addSDMPropertyChangeListener(SDMPropertyChangeListener l) { propertyListeners.add(l); }
    public void removeSDMPropertyChangeListener(SDMPropertyChangeListener l) { propertyListeners.remove(l); }
}
