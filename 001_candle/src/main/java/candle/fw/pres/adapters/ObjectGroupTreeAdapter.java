package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBasedModel;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.dialogs.ObjectGroupDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;

/**
 * The navigator of the object group editor: the tree of group types, affinity
 * nodes and object groups, with a tool bar above it to create a group under
 * the selected type (or beside the selected group), to create another group
 * from the selected one and to delete the selected groups. The tool bar
 * follows the selection: an action is enabled only for the nodes it applies
 * to and only when the user may modify groups of their type.
 */
public class ObjectGroupTreeAdapter extends AssignmentTreeAdapter implements TreeSelectionListener
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("ObjectGroupTreeAdapter", "candle.fw.pres.adapters", "1.1");

    private static final Bundle bundle = KfwBundle.getBundle();
    private static final Bundle imageBundle = KfwImageBundle.getBundle();

    public static final int CREATE = 1;
    public static final int CREATE_ANOTHER = 2;
    public static final int DELETE = 3;

    private ActionAdapter createAction;
    private ActionAdapter createAnotherAction;
    private ActionAdapter deleteAction;

    public ObjectGroupTreeAdapter(TreeCellRenderer renderer, ObjectGroupDialog dialog)
    {
        super(renderer, dialog);
        Function function = unit.entry(entryOf.Public, "ObjectGroupTreeAdapter(TreeCellRenderer,ObjectGroupDialog)");
        setPopupEnabled(false);
        ToolBarAdapter toolBar = getToolBarAdapter();
        ((JPanel) getLayoutComponent()).add(toolBar.getToolBar(), BorderLayout.NORTH);
        ((JTree) getComponent()).addTreeSelectionListener(this);
        function.exit();
    }

    public ToolBarAdapter buildToolBar()
    {
        ToolBarAdapter toolBar = new ToolBarAdapter(getAppContext());
        createAction = addAction(toolBar, CREATE, "OBJECT_GROUP_CREATE", "KFWd049a");
        createAnotherAction = addAction(toolBar, CREATE_ANOTHER, "OBJECT_GROUP_CREATE_ANOTHER", "KFWd049b");
        deleteAction = addAction(toolBar, DELETE, "OBJECT_GROUP_REMOVE", "KFWd049c");
        return toolBar;
    }

    private ActionAdapter addAction(ToolBarAdapter toolBar, int id, String textKey, String imageKey)
    {
        ActionAdapter action = new ActionAdapter(this, id, bundle.getString(textKey),
                                                 new ImageIcon(imageBundle.getImage(imageKey)));
        toolBar.addAction(action).setToolTipText(bundle.getString(textKey));
        action.setEnabled(false);
        return action;
    }

    /**
     * Enables the actions for the current selection: create for one selected
     * group type, affinity node or group; create another for one selected
     * group; delete for selected groups only; none while the tree is locked or
     * for a node whose groups the user may not modify.
     */
    public void enableToolBarActionsRequested(Object event)
    {
        Function function = unit.entry(entryOf.Public, "enableToolBarActionsRequested(Object)");
        Object[] selection = isEnabled() ? getSelectedObjects() : null;
        int count = selection == null ? 0 : selection.length;
        int groups = 0;
        boolean permitted = count > 0;
        for (int i = 0; i < count; i++)
        {
            if (selection[i] instanceof ObjectGroup)
                groups++;
            permitted = permitted && selection[i] instanceof PBasedModel && isModifyPermitted((PBasedModel) selection[i]);
        }
        boolean container = count == 1 && groups == 0 && isGroupContainer(selection[0]);
        createAction.setEnabled(permitted && (container || (count == 1 && groups == 1)));
        createAnotherAction.setEnabled(permitted && count == 1 && groups == 1);
        deleteAction.setEnabled(permitted && groups == count);
        if (function.isTracing(classOf.Detail))
            function.print("selected=" + count + ", groups=" + groups + ", permitted=" + permitted);
        function.exit();
    }

    /** Whether groups are created below the node: a group type or affinity node. */
    private static boolean isGroupContainer(Object node)
    {
        Object type = node instanceof PBasedModel ? ((PBasedModel) node).getProperty("-1021") : null;
        return "GROUP_TYPE_NODE".equals(type) || "AFFINITY_TYPE_NODE".equals(type);
    }

    /** Whether the user may modify the groups of the node, as the editor (or the node) says. */
    protected boolean isModifyPermitted(PBasedModel node)
    {
        if (dialog instanceof ObjectGroupDialog)
            return ((ObjectGroupDialog) dialog).getGroupValue("MODIFY_PERMISSION", node);
        return Boolean.TRUE.equals(node.getProperty("MODIFY_PERMISSION"));
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        enableToolBarActionsRequested(e);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (createAction != null)
            enableToolBarActionsRequested(null);
    }

    public void actionPerformed(ActionAdapterEvent event)
    {
        Function function = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");
        Object[] selection = getSelectedObjects();
        ObjectGroupDialog editor = (ObjectGroupDialog) dialog;
        if (editor != null && selection != null && selection.length > 0)
        {
            switch (event.getAction())
            {
                case CREATE:
                case CREATE_ANOTHER:
                    editor.createGroup((PBasedModel) selection[0], event.getAction() == CREATE_ANOTHER);
                    break;
                case DELETE:
                    editor.removeGroup(selection, true);
                    break;
            }
        }
        function.exit();
    }

    public void cleanup()
    {
        ((JTree) getComponent()).removeTreeSelectionListener(this);
        super.cleanup();
    }
}
