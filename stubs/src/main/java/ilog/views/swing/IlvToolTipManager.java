/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * shows the tooltips (labels of the graphics under the mouse) of registered manager views.
 */
package ilog.views.swing;

import ilog.views.IlvManagerView;
import javax.swing.ToolTipManager;

public class IlvToolTipManager {
    public static void registerView(IlvManagerView view) {
        ToolTipManager.sharedInstance().registerComponent(view);
    }
}
