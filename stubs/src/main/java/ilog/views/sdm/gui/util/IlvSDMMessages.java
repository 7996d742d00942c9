/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the texts of the diagram GUI, among them the names of the standard actions.
 */
package ilog.views.sdm.gui.util;

import java.util.HashMap;
import java.util.Map;

public class IlvSDMMessages {
    public static final String ACTION_cutActionName = "SDMAction.Cut";
    public static final String ACTION_copyActionName = "SDMAction.Copy";
    public static final String ACTION_pasteActionName = "SDMAction.Paste";
    public static final String ACTION_deleteActionName = "SDMAction.Delete";
    public static final String ACTION_undoActionName = "SDMAction.Undo";
    public static final String ACTION_redoActionName = "SDMAction.Redo";
    public static final String ACTION_selectActionName = "SDMAction.Select";
    public static final String ACTION_nodeLayoutActionName = "SDMAction.NodeLayout";
    public static final String ACTION_zoomInitActionName = "SDMAction.ZoomInit";
    public static final String ACTION_fitToContentsActionName = "SDMAction.FitToContents";
    public static final String ACTION_zoomInActionName = "SDMAction.ZoomIn";
    public static final String ACTION_zoomOutActionName = "SDMAction.ZoomOut";
    public static final String ACTION_zoomBoxActionName = "SDMAction.ZoomBox";
    public static final String ACTION_panActionName = "SDMAction.Pan";
    public static final String ACTION_saveActionName = "SDMAction.Save";

    private static final Map texts = new HashMap();
    static {
        String[] pairs = { ACTION_cutActionName, "Cut", ACTION_copyActionName, "Copy", ACTION_pasteActionName, "Paste",
            ACTION_deleteActionName, "Delete", ACTION_undoActionName, "Undo", ACTION_redoActionName, "Redo",
            ACTION_selectActionName, "Select", ACTION_nodeLayoutActionName, "Node Layout",
            ACTION_zoomInitActionName, "Reset Zoom", ACTION_fitToContentsActionName, "Fit to Contents",
            ACTION_zoomInActionName, "Zoom In", ACTION_zoomOutActionName, "Zoom Out",
            ACTION_zoomBoxActionName, "Zoom Box", ACTION_panActionName, "Pan", ACTION_saveActionName, "Save" };
        for (int i = 0; i < pairs.length; i += 2)
            texts.put(pairs[i], pairs[i + 1]);
    }

    /** the text of the key, or the key itself when it has none */
    public static String getMessage(String key) {
        String text = (String) texts.get(key);
        return text == null ? key : text;
    }
}
