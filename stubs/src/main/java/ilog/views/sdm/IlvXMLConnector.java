/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * writes a diagram model as XML: a node or link element per object (tag, id, and for a link the ids
 * of its ends) holding a property element per property (with its Java type when saving types).
 */
package ilog.views.sdm;

import ilog.views.sdm.model.IlvDefaultSDMNode;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;

public class IlvXMLConnector {
    private boolean savingPropertyTypes;

    public void setSavingPropertyTypes(boolean saving) { savingPropertyTypes = saving; }

    public void writeXML(IlvSDMModel model, Writer writer) {
        PrintWriter out = new PrintWriter(writer);
        out.println("<?xml version=\"1.0\"?>");
        out.println("<diagram>");
        for (Enumeration e = model.getObjects(); e.hasMoreElements();) {
            IlvDefaultSDMNode obj = (IlvDefaultSDMNode) e.nextElement();
            boolean link = model.isLink(obj);
            out.print((link ? "  <link" : "  <node") + " tag=\"" + escape(obj.getTag()) + "\" id=\"" + escape(obj.getID()) + "\"");
            if (link)
                out.print(" from=\"" + escape(model.getID(model.getFrom(obj))) + "\" to=\"" + escape(model.getID(model.getTo(obj))) + "\"");
            out.println(">");
            for (Enumeration names = obj.getPropertyNames(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                Object value = obj.getProperty(name);
                out.println("    <property name=\"" + escape(name) + "\""
                    + (savingPropertyTypes ? " javaClass=\"" + value.getClass().getName() + "\"" : "") + ">" + escape(value.toString()) + "</property>");
            }
            out.println(link ? "  </link>" : "  </node>");
        }
        out.println("</diagram>");
        out.flush();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
