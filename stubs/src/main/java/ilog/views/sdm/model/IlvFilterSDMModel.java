/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a diagram model that hands every call to the model it filters.
 */
package ilog.views.sdm.model;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.event.SDMModelListener;
import ilog.views.sdm.event.SDMPropertyChangeListener;
import java.util.Enumeration;

public class IlvFilterSDMModel implements IlvSDMModel {
    private final IlvSDMModel filtered;

    public IlvFilterSDMModel(IlvSDMModel filtered) {
        this.filtered = filtered;
    }

    public IlvSDMModel getFilteredModel() { return filtered; }

    public boolean isEditable() { return filtered.isEditable(); }
    public void setEditable(boolean editable) { filtered.setEditable(editable); }
    public Enumeration getObjects() { return filtered.getObjects(); }
    public Object getObject(String id) { return filtered.getObject(id); }
    public String getID(Object obj) { return filtered.getID(obj); }
    public boolean isLink(Object obj) { return filtered.isLink(obj); }
    public Object getFrom(Object link) { return filtered.getFrom(link); }
    public Object getTo(Object link) { return filtered.getTo(link); }
    public void setFrom(Object link, Object node) { filtered.setFrom(link, node); }
    public void setTo(Object link, Object node) { filtered.setTo(link, node); }
    public Object getObjectProperty(Object obj, String name) { return filtered.getObjectProperty(obj, name); }
    public void setObjectProperty(Object obj, String name, Object value) { filtered.setObjectProperty(obj, name, value); }
    public void addObject(Object obj, Object parent, Object before) { filtered.addObject(obj, parent, before); }
    public void removeObject(Object obj) { filtered.removeObject(obj); }
    public Object createNode(String tag) { return filtered.createNode(tag); }
    public Object createLink(String tag) { return filtered.createLink(tag); }
    public void addSDMModelListener(SDMModelListener l) { filtered.addSDMModelListener(l); }
    public void removeSDMModelListener(SDMModelListener l) { filtered.removeSDMModelListener(l); }
    public void addSDMPropertyChangeListener(SDMPropertyChangeListener l) { filtered.addSDMPropertyChangeListener(l); }
    public void removeSDMPropertyChangeListener(SDMPropertyChangeListener l) { filtered.removeSDMPropertyChangeListener(l); }
}
