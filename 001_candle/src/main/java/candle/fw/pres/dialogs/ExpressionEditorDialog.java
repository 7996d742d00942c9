package candle.fw.pres.dialogs;

import candle.fw.model.InvalidObjException;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Feature;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Graphical Expression Editor UI
 *
 */
public class ExpressionEditorDialog extends BasePropertiesDialog implements ActionListener, CollapseExpandEventListener, PBasedModel.Listener {
    // tracing stuff
    static Unit unit = null;

    static final Bundle bundle;
    static final ResourceBundle msgBundle;

    static {
        // tracing facilities
        unit = new Unit("ExpressionEditorDialog", "candle.fw.pres.dialogs", "%I%");
        // this is where we get our resources from; this is not a Resource Bundle as such, but is *like* one...
        bundle = KfwBundle.getBundle();
        msgBundle = (ResourceBundle) ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    }

    // Members
    private Hashtable context = null;
    private ExpressionEditorPanelHandler handler = null;
    private JButton removeButton = null;
    private boolean populatingTree = false;
    private PBasedModel lastModelSelected = null;
    private boolean applySuccessful = true;

    // used to force read-only behavior
    static boolean allowEdit = UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY");

    /**
     * Constructor
     */
    public ExpressionEditorDialog(Container parent, Hashtable context) {
        super(parent, true, 0, true);

        Function function = unit.entry(entryOf.Public, "ExpressionEditorDialog(Container, Hashtable)");

        String situation = (String) context.get("SITUATION");
        Array managedSystems = (Array) context.get("MANAGEDSYSTEMS");
        String title; // dialog window title

        title = bundle.getString("KFWEXP0000");

        // get the navigator adapter, set the model, and select the managed systems item
        TreeAdapter navigatorAdapter = (TreeAdapter) getNavigatorAdapter();

        // Add the root model for our navigator
        PBasedTree model = new ExpressionEditorTreeModel(managedSystems, situation);

        // select the root if it has several children, otherwise its only child
        Object root = model.getRootNode();
        // The root is selected when it has more than one child; otherwise its first child is
        // selected, so a single managed system opens directly.
        Object mslNode = model.childNodeCount(root) > 1 ? root : model.childNodeAt(root, 0);

        // set the title, and turn on the please wait panel while the data population happens
        setTitle(title);
        // The please-wait panel is shown before the navigator model is set and the initial node
        // selected.
        setPleaseWaitPanel(msgBundle.getString("WAIT_FOR_MANAGED_SYSTEMS"), 1);

        // set the navigator model and select the initial node
        setNavigatorModel(model);
        setupButtons();
        navigatorAdapter.selectObject(mslNode, true);
        navigatorAdapter.setPopupEnabled(false);
        navigatorAdapter.addCollapseExpandEventListener(this);

        // force single selection
        ((JTree) navigatorAdapter.getComponent()).getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // save off input context
        this.context = context;

        function.exit();
    }

    /* ---------------------------------------------------------------------------
     *  Interface Implementations
     * ---------------------------------------------------------------------------
     */

    /**
     * Removes the situationOverride button handler
     */
    public void actionPerformed(ActionEvent e) {
        // remove this situationOverride
        if (handler != null) {
            // get the expression editor table adapter and pass the remove request
            handler.getDualTableAdapter().removeAll(dialog);
        }
    }

    /**
     * User selected a managed system
     */
    public void modelSelected(ModelEvent e) {
        Function function = unit.entry(entryOf.Public, "modelSelected(ModelEvent)");

        PBasedModel pm = (PBasedModel) e.getModel();
        UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);

        setStatus(ResString.getString("Ready"));

        PanelAdapter panelAdapter = null;
        boolean isSituationOverrideMode;

        // attempt to fire up the panel
        try {
            // if the model isn't null and isn't a system property...then
            if (pm != null) {
                // Pending edits are flushed before lastModelSelected moves to the new node. If
                // that flush throws InvalidObjException, the catch below reselects the previous
                // node and the old panel stays in place.
                CPanel panel = null;
                String title = null;

                // determine if the selected item is a top-level node
                String modelName = (String) pm.getProperty("-1021");

                // this is the SITUATIONS tree type
                isSituationOverrideMode = (modelName == "-17005");

                // flush edits
                checkForUpdates(true);

                // save last selected model
                lastModelSelected = pm;

                // should we display the SituationOverrides panel?
                if (!isSituationOverrideMode) {	// no, create the panel
                    // are we at node level or system list level?
                    boolean isNode = pm.getProperty("-1021").equals("NODE");
                    boolean isList = pm.getProperty("-1021").equals("SYSTEMS");

                    String fullName = (String) pm.getProperty("-1022");
                    // The shared context carries NODE, NODELIST and MANAGED_SYSTEM for the
                    // selected node before the panel is loaded from it. The two flags are stored
                    // as boxed Booleans.
                    context.put("NODE", fullName);

                    context.put("NODELIST", isList);
                    context.put("MANAGED_SYSTEM", isNode);
                    panel = bundle.getPanel("panels/ExpressionEditorPanel.ser", context, false);
                    panelAdapter = new PanelAdapter(panel);

                    // save off the class handler and register for modelSelected events
                    handler = (ExpressionEditorPanelHandler) panel.getClassHandler();

                    ExpressionEditorDualTableAdapter adapter = handler.getDualTableAdapter();

                    // register for model updated events
                    adapter.addPBasedListener(this);
                    adapter.updateComponentFromModel();

                    // set managed system
                    adapter.setManagedSystem(isNode ? fullName : null);
                    // At most one of these is non-null: the full name goes to the managed system
                    // for NODE and to the list for SYSTEMS.
                    adapter.setManagedSystemList(isList ? fullName : null);

                } else {	// create the helper panel
                    // clean up any previous handler
                    if (handler != null) {
                        // In override mode the old handler stops listening and is cleared. That
                        // hides the remove button below and turns checkForUpdates into a no-op.
                        handler.getDualTableAdapter().removePBasedListener(this);
                    }

                    handler = null;
                    String helpKey = HelpManager.idToURL("kfw.dialog.situationoverrideeditor");
                    panelAdapter = createHelperPanel(ResString.getString("OVERRIDEHELPER"), helpKey);
                }

                // only show the remove button if we have a class handler
                removeButton.setVisible(handler != null);

                // create the adapter for the table and put it in 1x1 adapter
                panelAdapter.setSplittable(false);
                // The previous adapter in slot 1 is removed before the new panel takes its place.
                removePresentationAdapter(getPresentationAdapter(1));
                setPresentationAdapter(panelAdapter, 1);

                // turn off the scrollpane's minimum size
                JComponent comp = (JComponent) panelAdapter.getLayoutComponent();
                // An empty Dimension sets a zero minimum size, so the scroll pane can shrink
                // freely.
                comp.setMinimumSize(new Dimension());

                // layout
                layout(true);
            }

        } catch (InvalidObjException ioe) {
            // reselect the last selected node
            TreeAdapter tree = (TreeAdapter) getNavigatorAdapter();

            if (lastModelSelected != null) {
                // The navigation is undone and the validation message goes to the status line.
                tree.selectObject(lastModelSelected, true, false);
            }

            setStatus(ioe.getMessage());

        } catch (Exception e2) {
            // Any other failure is only traced, and the panel stays as it was. The finally block
            // still restores the pointer.
            if (function.isTracing(classOf.Error)) {
                function.print("Exception processing ModelSelected Event: " + e2);
            }

        } finally {
            // set the pointer back
            UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);
        }

        function.exit();
    }

    /**
     * Someone changed the SituationOverride
     */
    public void propertyChanged(PBasedEvent e) {
        // The event must carry a PBased under -15040. A missing editable flag defaults to TRUE.
        PBased po = (PBased) e.getProperty("-15040");
        // only enable the remove button if the situationOverride allows updates
        boolean editable = ((Boolean) po.getProperty("-3011", Boolean.TRUE)).booleanValue();
        // Remove is enabled only when the override allows updates and the user holds the MODIFY
        // permission.
        removeButton.setEnabled(editable && allowEdit);

        if (handler != null) {
            // reset the table data
            handler.setData(po);
        }
    }

    /**
     * Someone added the SituationOverride
     */
    public void propertyAdded(PBasedEvent e) {
        // property has been added - treat this like a change
        propertyChanged(e);
    }

    /**
     * Someone removed the SituationOverride
     */
    public void propertyRemoved(PBasedEvent e) {
        // nothing to do
    }

    /**
     * Before a tree node collapses
     *
     * Do nothing.
     */
    public void willCollapse(CollapseExpandEvent evt) {
    }

    /**
     * After a tree node expands
     *
     * Do nothing.
     */
    public void hasExpanded(CollapseExpandEvent evt) {
    }

    /**
     * After a tree node collapses
     *
     * Do nothing.
     *
     */
    public void hasCollapsed(CollapseExpandEvent evt) {
    }

    /**
     * Not used by this dialog.
     */
    public void moreSelected(CollapseExpandEvent e) {
    }

    /**
     * Not used by this dialog.
     */
    public void setPagingControls(String pool, int totalChats) {
    }

    /**
     * Not used by this dialog.
     */
    public void pageSelected(CollapseExpandEvent ce) {
    }

    /**
     * Before a tree node expands; we have to query for more managed system nodes
     */
    public void willExpand(CollapseExpandEvent evt) throws ExpandVetoException {
        Function function = unit.entry(entryOf.Private, "willExpand(CollapseExpandEvent)");

        // don't do anything if we are already in the process of waiting for some
        // node expansion, otherwise, the tree might be left in an unexpected state
        if (!populatingTree) {
            // An expansion that arrives while a query is running is ignored, not queued.
            // populatingTree is reset only inside the invokeLater runnables, after the tree has
            // been updated or the failure handled.
            Object obj = evt.getTarget();
            // we only want to handle events for TreePath objects
            if (obj instanceof TreePath) {
                TreePath path = (TreePath) obj;
                // get the event source
                final TreeAdapter treeAdapter = (TreeAdapter) evt.getAdapter();
                final ExpressionEditorTreeModel myModel = (ExpressionEditorTreeModel)treeAdapter.getModel();
                // get the path object
                final PBasedModel lastPathObj = (PBasedModel) path.getLastPathComponent();
                // prepare to set tree to waiting after thread started
                final JTree myTree = (JTree) treeAdapter.getComponent();
                // get the managed system list name
                final String mslName = (String) lastPathObj.getProperty("-1022");
                // if the managed system list node has a property telling us to
                // queuery for managed system node objects, do it now
                if (lastPathObj.containsProperty("-1048")) {
                    // tell the method we are in process
                    populatingTree = true;
                    // remove the node_list property
                    lastPathObj.removeProperty("-1048");
                    // set tree pointer node now ...
                    myTree.setEnabled(false);
                    // The -1048 marker is removed before the query starts, so a repeated expand
                    // does not query again. From then on childNodeCount reports the real child
                    // count.
                    setWaitPointer(true);
                    // query the nodes using a thread
                    new Thread() {
                        // The query runs off the event thread. Every tree and pointer change goes
                        // back through invokeLater because Swing components must be touched on the
                        // event dispatch thread.
                        public void run() {
                            try {
                                // run the query
                                final PBased msl = ManagedSystemListHelper.GetManagedSystemList(mslName, Feature.featuresList[26]);
                                // push back to event queue
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        // grab expanded nodes in order to restore them after we change model
                                        Array expanded = treeAdapter.getExpandedObjects();
                                        // A null result still resets the model and re-enables the
                                        // tree. The list node is then left with no children and
                                        // cannot be queried again.
                                        if (msl != null) {
                                            // A list without a node array is treated as empty.
                                            Array nodes = (Array) msl.getProperty("-1043", new Array());
                                            for (Enumeration ee = nodes.elements(); ee.hasMoreElements(); ) {
                                                PropertySet ps = (PropertySet) ee.nextElement();
                                                myModel.addTreeNode(lastPathObj, (String) ps.getProperty("-1020"), "NODE");
                                            }
                                        }
                                        // Setting the model rebuilds the tree view, so the
                                        // expansions captured beforehand are reapplied afterwards.
                                        treeAdapter.setModel(myModel);
                                        treeAdapter.expandObjects(expanded);
                                        // set the pointer back
                                        myTree.setEnabled(true);
                                        myTree.requestFocusInWindow();
                                        setWaitPointer(false);
                                        // reset the in-process flag
                                        populatingTree = false;
                                    }
                                });
                            } catch (Exception e) {
                                // The failure is only printed. The tree, pointer and in-process
                                // flag are still restored below.
                                e.printStackTrace();
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        // allow the list to be queried again and set the pointer back
                                        lastPathObj.putProperty("-1048", new Integer(1));
                                        myTree.setEnabled(true);
                                        setWaitPointer(false);
                                        // reset the in-process flag
                                        populatingTree = false;
                                    }
                                });
                            }
                        }
                    }.start();
                }
            }
        }

        function.exit();
    }

    /**
     * @param state
     */
    private void setWaitPointer(boolean state) {
        UIFeedbackMgr.setForegroundBusy(dialog, state, true, false);
    }

    /**
     * Adds the dialog buttons, including the remove button.
     */
    private void setupButtons() {
        // build a standard set of dialog buttons (in order)
        Array buttons = new Array();
        buttons.add(new Integer(1));
        buttons.add(new Integer(2));
        buttons.add(new Integer(4));
        buttons.add(new Integer(8));

        // set the remove button text and register our listener
        removeButton = new JButton(bundle.getString("KFWz003000az"));
        removeButton.setMnemonic(bundle.getMnemonic("KFWv0005"));
        removeButton.addActionListener(this);
        // Remove starts enabled only with the MODIFY permission. propertyChanged and modelSelected
        // adjust it later.
        removeButton.setEnabled(allowEdit);
        buttons.add(removeButton);

        // set the set
        getButtonPanel().setButtonPanel(buttons);
        // Buttons 1 and 4 follow the MODIFY permission, while buttons 2 and 8 stay enabled.
        getButtonPanel().getButton(1).setEnabled(allowEdit);
        getButtonPanel().getButton(4).setEnabled(allowEdit);
    }

    /**
     * Override - this command handler will apply the changes (if any) to the
     * table.
     *
     * @param e
     */
    public void editOK(EditEvent e) {
        Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");

        // apply the changes (if an error occurs, leave the dialog open)
        editApply(e);

        // if successful, exit the dialog
        if (applySuccessful) {
            // The dialog closes only after a successful apply. On failure it stays open with the
            // message in the status line.
            end();
            close();
        }

        function.exit();
    }

    /**
     * Override - this command handler will exit and close the dialog without
     * applying any changes.
     *
     * @param e
     */
    public void editCancel(EditEvent e) {
        Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");
        // Cancel closes without calling checkForUpdates, so pending edits are discarded.
        end();
        close();
        function.exit();
    }

    /**
     * Override - this command handler will apply changes (regardless of result)
     * to the table.
     *
     * @param e
     */
    public void editApply(EditEvent e) {
        Function function = unit.entry(entryOf.Public, "editApply(EditEvent)");

        // flush any outstanding data
        applySuccessful = true;
        // The flag is reset first so that an earlier failed apply does not block a later OK.
        try {
            // flush the data
            setStatus(ResString.getString("Ready"));
            checkForUpdates(false);
        } catch (InvalidObjException ioe) {
            setStatus(ioe.getMessage());
            applySuccessful = false;
        }

        function.exit();
    }

    /**
     * Override - this command handler will load a help topic
     *
     * @param e
     */
    public void editHelp(EditEvent e) {
        Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");
        HelpManager.loadTopic("kfw.dialog.situationoverrideeditor", null);
        function.exit();
    }

    /**
     * Override - cleanup stuff
     */
    public void cleanup() {
        Function function = unit.entry(entryOf.Public, "cleanup()");

        // The table listener is removed before handler is cleared, so a discarded panel no longer
        // calls back into this dialog.
        if (handler != null) {
            // remove the listener to the table
            handler.getDualTableAdapter().removePBasedListener(this);
        }

        // nullify
        handler = null;

        // this should have already happened but just to be sure
        setVisible(false);
        close();
        super.cleanup();

        function.exit();
    }

    /* ---------------------------------------------------------------------------
     *  Methods
     * ---------------------------------------------------------------------------
     */

    /**
     * If the selected node is the situations parent, the function does nothing.
     * Otherwise, it will check to see if the table adapter has anything to
     * update.
     */
    private void checkForUpdates(boolean resume) throws InvalidObjException {
        // Normal SituationOverride processing
        if (handler != null) {
            // flush the data to the model so we can check it
            handler.getData();
            // now see if there's anything to do with the manager
            handler.getDualTableAdapter().checkForUpdates(dialog, resume);
        }
    }

    /* ---------------------------------------------------------------------------
     *  Navigator model functions
     * ---------------------------------------------------------------------------
     */

    class ExpressionEditorTreeModel extends PBasedTree {
        /**
         * Need this for tree
         *
         */
        public ExpressionEditorTreeModel(Array managedSystems, String situation) {
            // not really used as the root, but...
            PBasedModel rootModel = new PBasedModel("ROOT", "-17005", situation);
            rootModel.putProperty("-3000", "SITUATIONS");

            // now add each managed system to it
            Enumeration e = managedSystems.elements();

            while (e.hasMoreElements()) {
                PBasedModel model = (PBasedModel) e.nextElement();
                String name = (String) model.getProperty("-1020");
                // Object groups become SYSTEMS list nodes marked with -1048 until their members
                // are queried in willExpand. Every other entry becomes a NODE leaf.
                if (model instanceof ObjectGroup) { // could be any name
                    addTreeNode(rootModel, name, "SYSTEMS").putProperty("-1048", new Integer(1));
                } else { // could be a node, or a virtual managed system, who cares
                    addTreeNode(rootModel, name, "NODE");
                }
            }
        }

        /**
         * Override - reports an expandable placeholder child for lists not yet queried
         */
        public int childNodeCount(Object obj) {
            // While -1048 is present the count is forced to 1, so the tree shows an expander
            // before any child exists.
            int count = super.childNodeCount(obj);
            // a managed system list whose nodes have not been queried yet reports
            // one child so that it can be expanded, see willExpand
            if (((PBased) obj).containsProperty("-1048")) {
                count = 1;
            }
            return count;
        }

        /**
         * NODE model type is the only leaf in this tree
         */
        public boolean isLeafNode(Object obj) {
            // A node without a type defaults to "" and is therefore not a leaf.
            return ((String) ((PBased) obj).getProperty("-1021", "")).equals("NODE");
        }

        /**
         * Required for tree building
         *
         */
        private PBasedModel addTreeNode(PBasedModel parent, String name, String type) {
            // A random UUID keeps two nodes with the same name distinct. The name is also stored
            // under -15030.
            PBasedModel node = new PBasedModel(UUID.randomUUID(), type, name);
            node.putProperty("-15030", name);
            addEdge(parent, node, null);
            return node;
        }
    }
}
