/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * helpers of the diagram GUI: style sheet opening and object copying.
 */
package ilog.views.sdm.gui.util;

import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import java.net.URL;
import java.util.Enumeration;

public class IlvSDMUtils {
    /** gives the engine the style sheet (none: null), found beside the base URL or as a resource of the class */
    public static void openCSS(String file, IlvSDMEngine engine, Class c, URL base) throws Exception {
        URL url = file == null ? null : base != null ? new URL(base, file) : c.getResource(file);
        engine.setStyleSheet(url != null ? url.toString() : file);
    }

    /** a new object of the model with the tag and properties of the prototype (not its ends) */
    public static IlvDefaultSDMNode copyObject(IlvSDMModel model, Object prototype) {
        IlvDefaultSDMNode from = (IlvDefaultSDMNode) prototype;
        IlvDefaultSDMNode copy = (IlvDefaultSDMNode) (model.isLink(from) ? model.createLink(from.getTag()) : model.createNode(from.getTag()));
        for (Enumeration e = from.getPropertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            copy.setProperty(name, from.getProperty(name));
        }
        return copy;
    }
}
