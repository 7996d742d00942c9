/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the data model of a diagram: nodes and links with named properties.
 */
package ilog.views.sdm;

import ilog.views.sdm.event.SDMModelListener;
import ilog.views.sdm.event.SDMPropertyChangeListener;
import java.util.Enumeration;

public interface IlvSDMModel {
    boolean isEditable();
    void setEditable(boolean editable);
    Enumeration getObjects();
    Object getObject(String id);
    String getID(Object obj);
    boolean isLink(Object obj);
    Object getFrom(Object link);
    Object getTo(Object link);
    void setFrom(Object link, Object node);
    void setTo(Object link, Object node);
    Object getObjectProperty(Object obj, String name);
    void setObjectProperty(Object obj, String name, Object value);
    void addObject(Object obj, Object parent, Object before);
    void removeObject(Object obj);
    Object createNode(String tag);
    Object createLink(String tag);
    void addSDMModelListener(SDMModelListener listener);
    void removeSDMModelListener(SDMModelListener listener);
    void addSDMPropertyChangeListener(SDMPropertyChangeListener listener);
    void removeSDMPropertyChangeListener(SDMPropertyChangeListener listener);
}
