/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a diagram node holding a tag, an identifier and named properties.
 */
package ilog.views.sdm.model;

import java.util.Enumeration;
import java.util.Hashtable;

public class IlvDefaultSDMNode {
    private String tag;
    private String id;
    private Hashtable properties = new Hashtable();

    public IlvDefaultSDMNode() {
        this("node");
    }

    public IlvDefaultSDMNode(String tag) {
        this.tag = tag;
    }

    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getID() { return id; }
    public void setID(String id) { this.id = id; }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /** a null value removes the property */
    public void setProperty(String name, Object value) {
        if (value == null)
            properties.remove(name);
        else
            properties.put(name, value);
    }

    public Enumeration getPropertyNames() {
        return properties.keys();
    }

    public String toString() {
        return tag + ":" + id;
    }
}
