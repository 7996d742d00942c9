/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * an enumeration of graphic objects.
 */
package ilog.views;

import java.util.Iterator;
import java.util.List;

public class IlvGraphicEnumeration {
    private final Iterator graphics;

    public IlvGraphicEnumeration(List graphics) {
        this.graphics = graphics.iterator();
    }

    public boolean hasMoreElements() { return graphics.hasNext(); }
    public IlvGraphic nextElement() { return (IlvGraphic) graphics.next(); }
}
