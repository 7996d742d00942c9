/*
 * Swing dialog for browsing and editing object groups: a navigator tree lists groupable object
 * types (or just one), with their groups loaded lazily beneath, and selecting a group builds a
 * tabbed panel bound to a PBasedPanelDataPool. Selecting, creating, removing, OK, Apply, Cancel
 * and window closing share one validate-then-prompt-to-save sequence over the nodeSelected and
 * dataPool fields. Loads from ObjectGroupManager run off the event dispatch thread, tree and panel
 * updates are posted back onto it, and a navigator lock count blocks selections meanwhile.
 * Validation, id prefixes and group actions are delegated by reflection to helper classes named in
 * each type's GROUPABLE_OBJECT properties.
 */
package candle.fw.pres.dialogs;

import candle.WhereAmI;
import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroup;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.adapters.AssignmentTreeAdapterRenderer;
import candle.fw.pres.adapters.ObjectGroupTreeAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.TabbedAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.panel.PanelDataElement;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Also listens for its own tree's expand events, registered in populateTree, so a type or affinity
 * node's groups are loaded the first time it is opened.
 */
public class ObjectGroupDialog
        extends BasePropertiesDialog
        implements KfwIds, CollapseExpandEventListener {

    public static final String
            copyright = FW_Globals.IBMCopyright;

    /**
     * Trace unit created in the static initializer; most methods open a Function from it and must
     * pair that entry with exit or exitFunction on every return path.
     */
    static Unit
            unit = null;

    /**
     * Loaded once in the static initializer; supplies UI strings, mnemonics and serialized panels.
     */
    private static final Bundle
            bundle;
    /**
     * Message texts for prompts and errors, loaded once in the static initializer.
     */
    private static final ResourceBundle
            msgBundle;
    /**
     * Icons for the tree renderer; the static initializer runs before any instance exists, so it
     * is ready when the treeRenderer field is initialized.
     */
    private static final Bundle
            imageBundle;

    public static String
            OBJECT_GROUP_DIALOG = "fw.pres.dialogs.ObjectGroupDialog";
    /**
     * Button panel from the base dialog; buttons 1, 2 and 4 have their enabled state set by
     * updateButtonPanel, and it is nulled in cleanup.
     */
    private EditButtonPanel ebp = null;

    /**
     * Navigator tree built by createGroupTree and replaced on each populateTree; type, affinity
     * and group nodes are all added to it, and cleanup empties it.
     */
    private PBasedTree treeModel;
    /**
     * Navigator adapter created in the constructor; its expand events reach willExpand once
     * populateTree registers this dialog as listener.
     */
    private ObjectGroupTreeAdapter treeAdapter = null;
    private AssignmentTreeAdapterRenderer treeRenderer = new AssignmentTreeAdapterRenderer(imageBundle);

    /**
     * Handler of the main group panel loaded in doModelSelect; it gets display flags and the pool
     * in populatePanelDataPool and hands edits back in updateModelFromClient.
     */
    private ObjectGroupPanelHandler handler = null;
    /**
     * Initial and current values of the selected group; isDirty drives every save prompt and
     * button state. It is null when no group is loaded, right after a group is created or removed,
     * and after cleanup.
     */
    private PBasedPanelDataPool dataPool = null;

    /**
     * Content pane captured at construction; only cleared again in cleanup.
     */
    private Component panel = null;

    /**
     * At most one of these two is kept after doModelSelect: the group data panel when a group's
     * tabs could be built, otherwise the helper page.
     */
    private PanelAdapter panelGroupData = null;
    private PanelAdapter panelGroupHelper = null;

    /**
     * One tab per panel in the group type's PANELS set; rebuilt on each group selection and walked
     * by populatePanelDataPool and updateModelFromClient.
     */
    private TabbedAdapter tabbedAdapter = null;

    /**
     * Node whose panel is shown; when its "-1021" value is "OBJECT_GROUP" it is cast to
     * ObjectGroup, so group nodes must be ObjectGroup instances.
     */
    private PBasedModel nodeSelected = null;
    private PBasedModel rootNode = null;

    /**
     * Tree paths to reopen after the navigator model is reinstalled; refreshed from the adapter
     * before each load, which then appends the paths it opens.
     */
    private Array expandedObjects = null;

    /**
     * Case-insensitive comparator used when inserting nodes, so siblings stay ordered by
     * DISPLAY_NAME regardless of case, e.g. "beta" after "Alpha".
     */
    private LessCollator ignoreCase =
            new LessCollator(FW_Utility.makeIgnoreCaseCollator());

    /**
     * Set once any group is created, saved or removed and never cleared; callers read it through
     * changesWereMade.
     */
    private boolean changeMade = false;

    /**
     * Set by the five-argument constructor and cleared by the first user selection or new-group
     * creation; while set, updateButtonPanel ignores the dirty flag for buttons 1 and 2, and
     * inContextSelectOnly picks which of them is enabled.
     */
    private boolean inContext = false;
    private boolean inContextSelectOnly = false;

    /**
     * Nesting count of navigator locks; while above zero the tree is disabled and modelSelected
     * drops events.
     */
    private Integer navigatorLocks = 0;

    /**
     * Pairs of (id, group type) for the groups removed by the most recent batch; handed out by
     * getRemovedList.
     */
    private Array removedList = null;

    /**
     * One tab of the group editor: wraps a tab CPanel, stores its title, label and tooltip as
     * adapter properties, and forwards tab activation to the panel's handler when it is an
     * AssignmentPanelHandler.
     */
    private class ObjectGroupPanelAdapter
            extends PanelAdapter {
        AssignmentPanelHandler theHandler = null;
        CPanel cPanel = null;

        public ObjectGroupPanelAdapter(CPanel cPanel,
                                       String title,
                                       String label,
                                       String tooltip) {
            super(cPanel);
            this.cPanel = cPanel;

            putProperty("-1022", title);
            putProperty("-3000", label);
            putProperty("-1023", tooltip);

            // Only an AssignmentPanelHandler gets activate and deactivate calls; any other
            // handler, or none, leaves theHandler null and both calls do nothing.
            CPanelHandler classHandler = (CPanelHandler)cPanel.getClassHandler();

            if (classHandler instanceof AssignmentPanelHandler) {
                theHandler = (AssignmentPanelHandler)classHandler;
            }
        }

        /**
         * Builds an adapter with no panel through PanelAdapter's no-argument constructor, used
         * only to drive a handler's activation.
         */
        public ObjectGroupPanelAdapter(AssignmentPanelHandler theHandler) {
            this.theHandler = theHandler;
        }

        public void activate() {
            if (theHandler != null) {
                theHandler.panelActivated();
            }
        }

        public void deactivate() {
            if (theHandler != null) {
                theHandler.panelDeactivated();
            }
        }

    }

    /**
     * Used when the model helper class exposes no readable idPrefix field; e.g. "OGRP_" plus up to
     * 16 hex digits gives at most 21 characters.
     */
    private static final String
            genericIdPrefix = "OGRP_";

    /**
     * Runs before any instance exists, so the bundles are set before the treeRenderer field
     * initializer uses imageBundle.
     */
    static
    {
        unit = new Unit("ObjectGroupDialog",
                        "candle.fw.pres.dialogs",
                        "1.86.1.2");
        bundle = KfwBundle.getBundle();
        msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

        imageBundle = KfwImageBundle.getBundle();
    }

    /**
     * Form that does not display objects: groupId is passed as the model id with displayObjects
     * false.
     */
    public ObjectGroupDialog(Container parent, String objType, String groupId, Pair inContext) {
        this(parent, objType, groupId, false, inContext);
    }

    /**
     * In-context entry: objType and modelId pick the group, and a non-null Pair of (property key,
     * Array of objects) is merged into an existing group or used to seed a new one. With a modelId
     * but no Pair the dialog only selects that group (inContextSelectOnly); with neither it
     * selects within the type.
     */
    public ObjectGroupDialog(Container parent, String objType,
	      String modelId, boolean displayObjects, Pair inContext) {
	// The window, buttons and tree adapter must exist before any tree is populated below.
	this(parent);
	Function function = null;
	function = unit.entry(entryOf.Public,
			      "ObjectGroupDialog(Container,String,String,boolean,Pair)");

	// Puts updateButtonPanel into in-context mode until the user selects a node.
	this.inContext = true;

	boolean initialPopulated = true;
	// With a null objType no tree is populated here, yet the dialog is still rendered.
	if(objType != null) {
	    if(modelId != null) {
		if(inContext != null) {
		    // Existing group: the Pair's objects are appended and saved at once; if that fails
		    // only a trace line is written and the dialog still renders without a populated tree.
		    ObjectGroup g = updateGroup(modelId, objType, inContext);
		    if(g != null) {
			populateTree(objType, g);
		    } else {
			if(function.isTracing(classOf.Detail)) {
			    function.print("InContext update group failed");
			}
		    }
		} else {
		    inContextSelectOnly = true;
		    populateTree(objType, modelId, displayObjects);
		}
	    } else {
		if(inContext != null) {
		    // New group: createGroup opens the naming dialog; cancel or a failed add leaves
		    // nothing to show, so the dialog is closed further down.
		    ObjectGroup g = createGroup(objType, inContext);
		    if(g != null) {
			changeMade = true;
			populateTree(objType, g);
		    } else {
			initialPopulated = false;
		    }
		} else {
		    inContextSelectOnly = true;
		    populateTree(objType, modelId, displayObjects);
		}
	    }
	}

	// Calls the base renderComponent directly, bypassing this class's override, which would
	// rebuild the whole tree; any exception from rendering is discarded.
	if(initialPopulated) {
	    try {
		super.renderComponent();
	    } catch (Exception e) {
	    }
	} else {
	    // nothing to show, close once the dialog is up
	    try {
		// invokeLater only queues the task, so the catch below runs only if queuing itself throws.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    end();
			    close();
			}
		    });
	    } catch (Exception e) {
		Function fn = function;
		if(fn.isTracing(classOf.Detail)) {
		    fn.print("Exception in constructor - InContext create group failed");
		    fn.print(e, true);
		}
	    }
	}

	function.exit();
    }

    /**
     * Builds the shell shared by both in-context constructors: button panel, title, size, tree
     * adapter and close handling, with no tree loaded yet.
     */
    public ObjectGroupDialog(Container parent) {
        super(parent, true, 0,
              true, null);
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "ObjectGroupDialog(Container)");

        ebp = getButtonPanel();
        // Buttons 1, 2, 4 and 8 are installed; 4 starts disabled, and 1 and 4 are disabled again
        // below until updateButtonPanel sees a change.
        Array buttons = new Array();
        buttons.add(new Integer(1));
        buttons.add(new Integer(2));
        buttons.add(new Integer(4));
        buttons.add(new Integer(8));
        ebp.setButtonPanel(buttons);
        ebp.setEnabled(4, false);

        setTitle(bundle.getString("OBJECT_GROUP_EDITOR_TITLE"));
        setResizable(true);
        setStatus(" ");

        // Sized to 70% by 75% of the screen and centered, e.g. a 1920x1080 screen gives 1344x810
        // placed at (288,135).
        Dimension ssize = dialog.getToolkit().getScreenSize();
        getWindow().setSize(new Dimension((int)(ssize.width * 0.70),
                                           (int)(ssize.height * 0.75)));
        dialog.setLocation((ssize.width - getWindow().getSize().width) / 2,
                            (ssize.height - getWindow().getSize().height) / 2);

        // The adapter gets this dialog and becomes the navigator;
        // enableToolBarActionsRequested(null) is repeated after each later change of selection or
        // tree.
        treeAdapter = new ObjectGroupTreeAdapter(treeRenderer, this);
        setNavigatorAdapter(treeAdapter);
        treeAdapter.enableToolBarActionsRequested(null);

        setPleaseWaitPanel(msgBundle.getString("OBJECT_GROUP_EDITOR_TREE_LOADING"),
                           1);
        panel = this.contentPane;
        ebp.getButton(1).setEnabled(false);
        ebp.getButton(4).setEnabled(false);

        // The close box does nothing on its own; windowClosing below decides whether to end and
        // close.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                boolean ret = true;
                // Same check as editCancel: a group still marked IS_NEW must pass validation of
                // its stored values, and on failure the user either removes it, which lets the
                // window close, or keeps it open.
                if((nodeSelected != null) && ((Boolean)nodeSelected.getProperty("IS_NEW",Boolean.FALSE)).booleanValue())
                {
                    if((dataPool != null) && dataPool.isDirty())
                    {
                        // Reselecting rebuilds the panel and pool from the stored group,
                        // discarding unsaved edits before the check.
                        doModelSelect(nodeSelected);
                    }
                    // VALIDATE_INITIAL is left in the pool when validation passes, since the
                    // window is closing; only a failure removes it again.
                    dataPool.putProperty("VALIDATE_INITIAL",Boolean.TRUE);
                    if(!isValid("isValid"))
                    {
                        ret = false;
                        if(dataPool != null) dataPool.removeProperty("VALIDATE_INITIAL");
                    }
                }
                if(ret)
                {
                    end();
                    close();
                }
            }

            // Detaches this listener once the window is gone.
            public void windowClosed(WindowEvent e) {
                Window w = (Window)e.getWindow();
                w.removeWindowListener(this);
            }
        });

        function.exit();
    }

    /**
     * Same as the three-argument form with the parent looked up in the tree.
     */
    public boolean getGroupValue(String propName, PBasedModel node) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "getGroupValue(String,PBasedModel)");

        return function.exitFunction(getGroupValue(propName,node,null));
    }

    /**
     * Reads a Boolean property from the node and, if absent, from its ancestors; e.g. a group
     * lacking SHOW_DESCRIPTION gets its type node's value set by createGroupTypeNode, while a root
     * with no value ends at a null parent and yields false.
     */
    public boolean getGroupValue(String propName, PBasedModel node, PBasedModel parentNode) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "getGroupValue(String,PBasedModel,PBasedModel)");

        Boolean ret = Boolean.FALSE;
        if(node != null)
        {
            ret = (Boolean)node.getProperty(propName);
            if(ret == null)
            {
                // not set on the node itself, inherit from the parent
                if(treeModel != null)
                {
                    // The recursive call uses the two-argument form, so each higher level again
                    // finds its own parent in the tree.
                    if(parentNode == null)
                        parentNode = (PBasedModel)treeModel.getParentNode(node);
                    ret = getGroupValue(propName,parentNode);
                }
                // Only reached when treeModel is null, since the recursive call always returns a
                // primitive.
                if(ret == null)
                    ret = Boolean.FALSE;
            }
        }
        return function.exitFunction(ret.booleanValue());
    }

    /**
     * Creates a group for the in-context constructor: asks for a name (and a description if the
     * type shows one), stores the Pair's value under the Pair's key and adds the group through
     * ObjectGroupManager. Returns what the manager returns, or null on cancel, failure or an
     * unknown type.
     */
    public ObjectGroup createGroup(String groupType, Pair inContext) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "createGroup(String,Pair)");

        ObjectGroup newObjectGroup = null;
        PropertySet pObjectType = ObjectTypeMgr.getObjectType(groupType);
        if(pObjectType != null)
        {
	    // Flags are strings in the type's GROUPABLE_OBJECT set; new Boolean(String) is true only
	    // for "true" in any case, and a missing value takes the "false" default.
	    PropertySet groupableObjectProps = (PropertySet)pObjectType.getProperty(
		    "GROUPABLE_OBJECT");
	    boolean showDescription = new Boolean((String)groupableObjectProps.getProperty(
		    "SHOW_DESCRIPTION","false")).booleanValue();
	    boolean generateId = new Boolean((String)groupableObjectProps.getProperty(
		    "GENERATE_ID","false")).booleanValue();

	    // This pool becomes the dialog's dataPool and collects what is typed in the new-group
	    // dialog.
	    dataPool = new PBasedPanelDataPool(groupType);

	    ObjectGroupNewDialog dlg = new ObjectGroupNewDialog(getWindow(),false,dataPool,showDescription);
	    dlg.setVisible(true);
	    if(dlg.okPressed())
	    {
		String newGroupName =
		      (String)dataPool.getCurrentValue("-1022");
		String newGroupId  = null;

		// With GENERATE_ID the id comes from the MODEL_HELPER class's prefix; otherwise the typed
		// name doubles as the id.
		if(generateId) newGroupId = generateID(
			 (String)groupableObjectProps.getProperty("MODEL_HELPER"));
		else newGroupId = newGroupName;

		// The typed values become the pool's baseline, so it does not report them as unsaved.
		dataPool.setInitialValuesFromCurrent();

		newObjectGroup = new ObjectGroup(newGroupId,groupType);
		if(newGroupName != null)
		    newObjectGroup.putProperty("-1022",newGroupName);
		if(showDescription)
		{
		    String newDescription =
			       (String)dataPool.getCurrentValue("-1023");
		    if(newDescription != null)
			newObjectGroup.putProperty("-1023",newDescription);
		}

		// The in-context selections go on the group as one property before the group is first
		// stored.
		newObjectGroup.putProperty((String)inContext.first,inContext.second);

		// A null result here means the add failed; it is returned to the constructor, which then
		// closes the dialog.
		newObjectGroup = ObjectGroupManager.addObjectGroup(getModelHelper(groupType),newObjectGroup);

		if((newObjectGroup) != null)
		{
		    if(function.isTracing(classOf.Detail))
		    {
			function.print("Create group successful for group id <" +
				       newGroupId + ">, name <" + newGroupName + ">");
		    }
		}
		else
		{
		    if(function.isTracing(classOf.Detail))
		    {
			function.print("Create group failed for group id <" +
				       newGroupId + ">, name <" + newGroupName + ">");
		    }

		    JOptionPane.showMessageDialog(dialog,
			msgBundle.getString("OBJECT_GROUP_NOT_SAVED"),
			bundle.getString("KFWa0001"), JOptionPane.ERROR_MESSAGE);

		}
	    }
	    else
	    {
		if(function.isTracing(classOf.Detail))
		{
			function.print("Cancelled create group");
		}

	    }
	    // Disposes the new-group dialog on each path that opened it, confirmed or not.
	    dlg.cleanup();
	}
	return (ObjectGroup)function.exitFunction(newObjectGroup);
    }

    /**
     * Creates a group under a selected type or affinity node, or beside a selected group; with
     * copy the current group's pool seeds the new-group dialog. Pending edits of the selected
     * group are first validated and offered for saving, as in modelSelected.
     */
    public void createGroup(PBasedModel node, boolean copy) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "createGroup(PBasedModel,boolean)");
        if(function.isTracing(classOf.Detail))
        {
            function.print("Creating group, isAnother=<" + copy + ">");
        }

        boolean create = true;
        boolean restoreSelect = false;

        // Looked up before anything changes; used for the inherited flags and as the new group's
        // parent when node is itself a group.
        PBasedModel parentNode = (PBasedModel)treeModel.getParentNode(node);

        if(nodeSelected != null)
        {
            String selectType = (String)nodeSelected.getProperty(
                    "-1021");
            if(selectType != null && selectType.equals("OBJECT_GROUP"))
            {
                // Validated with isNewNode true, which doIsValid passes to the helper as the
                // pool's IS_NEW value.
                if(isValid("isValid",true))
                {
                    // promptForSave returns false only when the save failed or the user declined
                    // to save a new group; the group is then reselected and its stored values
                    // revalidated, and creation goes on only if they pass, without using the pool
                    // as a copy source.
                    create = promptForSave();
                    if(!create)
                    {
                        doModelSelect(nodeSelected);
                        dataPool.putProperty("VALIDATE_INITIAL",Boolean.TRUE);
                        if(isValid("isValid",true))
                        {
                            restoreSelect = true;
                            create = true;
                        }
                        if(dataPool != null) dataPool.removeProperty("VALIDATE_INITIAL");
                    }
                }
                else
                {
                    // An invalid group the user kept blocks creation, leaving the selection where
                    // it was.
                    create = false;
                }
            }
        }

        if(create)
        {
            // Creating from the tree leaves in-context mode, so buttons follow the dirty state
            // again.
            inContext = false;
            // The node is opened and the expansion set captured, to be restored once the new group
            // is in the tree.
            treeAdapter.expandObject(node);
            Array expandedList = treeAdapter.getExpandedObjects();
            String objType =
                  (String)node.getProperty("OBJECT_GROUP_TYPE");

            boolean showDescription =
		getGroupValue("SHOW_DESCRIPTION",node,parentNode);

	    boolean generateId =
		getGroupValue("GENERATE_ID",node,parentNode);

	    PBasedPanelDataPool createDataPool = null;
	    // A fresh pool unless copying from a live pool; after restoreSelect the pool was just
	    // rebuilt from stored values, so it is not copied.
	    if(!copy || restoreSelect || (dataPool == null))
	    {
		createDataPool = new PBasedPanelDataPool(objType);
	    }
	    else
	    {
		// Copying makes the current values the baseline, so canceling the new-group dialog
		// restores them through setCurrentValuesFromInitial below.
		dataPool.setInitialValuesFromCurrent();
		createDataPool = dataPool;
	    }
            ObjectGroupNewDialog dlg = new ObjectGroupNewDialog(getWindow(), copy, createDataPool,
                    showDescription);
            dlg.setVisible(true);
            if(dlg.okPressed())
            {
                String newGroupName =
                   (String)createDataPool.getCurrentValue("-1022");
                String newGroupId = newGroupName;
                // The id is written into the pool under "-1020" so updateGroupFromModel copies it
                // onto the group along with the typed values.
                if(generateId) newGroupId = generateID(getModelHelper(objType));
                // store the group id
                createDataPool.putProperty("-1020",newGroupId);

                // The node's "-1032" value is copied so the new group carries the same filter
                // value as the node it was created from.
                createDataPool.setCurrentValue("-1032",
                    node.getProperty("-1032"));

                changeMade = true;
                createDataPool.setInitialValuesFromCurrent();
                ObjectGroup group = new ObjectGroup(newGroupId,objType);
                updateGroupFromModel(group,createDataPool);
                ObjectGroup newGroup = ObjectGroupManager.addObjectGroup(
                    getModelHelper((String)group.getProperty("OBJECT_GROUP_TYPE")),group);
                if(newGroup != null)
                {
                   if(function.isTracing(classOf.Detail))
                   {
                         function.print("Create group successful");
                   }
                   // REQUIRES_DATA_REFRESH false makes the first selection use these local
                   // properties instead of refetching, and IS_NEW makes leaving or closing
                   // validate the group.
                   newGroup.putProperty("REQUIRES_DATA_REFRESH",Boolean.FALSE);
                   newGroup.putProperty("IS_NEW",Boolean.TRUE);
                   String nodeSelectedType =
                         (String)node.getProperty("-1021");
                   // Type and affinity nodes take the new group as a child; for a selected group
                   // it becomes a sibling under the same parent.
                   if(nodeSelectedType.equals("GROUP_TYPE_NODE")  ||
                      nodeSelectedType.equals("AFFINITY_TYPE_NODE"))
                   {
                       treeModel.addEdge(node,newGroup,null,ignoreCase,PBasedGraph.TO_NODE,
                          "DISPLAY_NAME");
                   }
                   else
                   {
                       treeModel.addEdge(parentNode,newGroup,null,ignoreCase,PBasedGraph.TO_NODE,
                          "DISPLAY_NAME");
                   }

                   // The model is reinstalled to show the new edge; clearing nodeSelected and
                   // dataPool keeps the next selection from prompting about the previous group.
                   setNavigatorModel(treeModel);

                   nodeSelected = null;
                   dataPool = null;
                   treeAdapter.expandObjects(expandedList);
                   // Selecting the new group opens its panel for editing.
                   treeAdapter.selectObject(newGroup,true,true);
                }
                else
                {
                   if(function.isTracing(classOf.Detail))
                   {
                         function.print("Create group failed");
                   }
                   JOptionPane.showMessageDialog(dialog,
                           msgBundle.getString("OBJECT_GROUP_NOT_SAVED"),
                           bundle.getString("KFWa0001"), JOptionPane.ERROR_MESSAGE);
                }
            }
            else
            {
                // Canceling returns the current pool to its baseline; for a copy that is what was
                // shown, otherwise edits the user declined to save are dropped.
                if(dataPool != null) dataPool.setCurrentValuesFromInitial();
            }
            dlg.cleanup();
        }
        // On every path the buttons are reset to clean and toolbar actions recomputed.
        updateButtonPanel(false);
        treeAdapter.enableToolBarActionsRequested(null);
        function.exit();
    }

    /**
     * Removes and then selects the parent of the previous selection.
     */
    public void removeGroup(Object nodes[], boolean prompts) {
        removeGroup(nodes,prompts,true);
    }

    /**
     * Removes the given ObjectGroup nodes through ObjectGroupManager and from the tree, then
     * selects the old selection's parent, or the root. With prompts the user confirms and the
     * removal runs on a new thread with the tree refresh posted back to the event thread; without
     * prompts everything runs inline.
     */
    public void removeGroup(Object nodes[], boolean prompts, boolean doSelect) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "removeGroup(Object[],boolean,boolean)");

        PBasedModel nodeToSelect = (PBasedModel)treeModel.getParentNode(nodeSelected);
        if(nodeToSelect == null) nodeToSelect = rootNode;
        // userConfirm starts at 0, the value of JOptionPane.YES_OPTION, so with prompts false the
        // removal proceeds unasked; No or closing the box ends with no change.
        int userConfirm = 0;
        if(prompts)
            userConfirm = JOptionPane.showConfirmDialog(dialog,
                         msgBundle.getString("OBJECT_GROUP_REMOVED"),
                         bundle.getString("OBJECT_GROUP_REMOVE"),
                         JOptionPane.YES_NO_OPTION);
        switch(userConfirm)
        {
            case JOptionPane.YES_OPTION:
                setBusy(true);
                // The pool belonged to a group being removed, so it is dropped before any
                // reselection could offer to save it.
                dataPool = null;
                if(prompts)
                {
                    final PBasedModel nodeSelect = nodeToSelect;
                    // The ObjectGroupManager calls run on this thread, leaving the event thread
                    // free; setBusy(true) above has locked the navigator meanwhile.
                    Thread thread = new Thread() {
                        public void run() {
                            // Give the event-dispatching-thread a chance to
                            // finish its business.
                            Thread.currentThread().yield();
                            _removeGroup(nodes);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // Setting the model again makes the adapter drop the removed
                                    // nodes from view.
                                    treeAdapter.setModel(treeModel, true);
                                    nodeSelected = null;
                                    setBusy(false);
                                    if(doSelect)
                                    {
                                        if(nodeSelect != null)
                                            treeAdapter.selectObject(nodeSelect, true, true);
                                        treeAdapter.enableToolBarActionsRequested(null);
                                    }
                                }
                            });
                        }
                    };
                    thread.start();
                }
                else
                {
                    // Used by isValid with no prompt and no selection, so the removal has finished
                    // before isValid returns.
                    _removeGroup(nodes);
                    treeAdapter.setModel(treeModel, true);
                    nodeSelected = null;
                    if(doSelect)
                    {
                        if(nodeToSelect != null)
                            treeAdapter.selectObject(nodeToSelect, true, true);
                        treeAdapter.enableToolBarActionsRequested(null);
                    }
                    setBusy(false);
                }
                break;
            default:
                break;
        }
        function.exit();
    }

    /**
     * Wraps one group in an array for the batch removal.
     */
    public void removeGroup(ObjectGroup group, boolean prompts, boolean doSelect) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "removeGroup(ObjectGroup,boolean,boolean)");
        ObjectGroup groups[] = new ObjectGroup[]{ group };
        removeGroup(groups, prompts, doSelect);
        function.exit();
    }

    /**
     * Removes the current selection, which must be an ObjectGroup, after confirmation.
     */
    public void removeGroup(boolean prompts) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "removeGroup(boolean)");
        ObjectGroup groups[] = new ObjectGroup[]{ (ObjectGroup)nodeSelected };
        removeGroup(groups, prompts, true);
        function.exit();
    }

    /**
     * Removes each node through its type's model helper, from last to first; only nodes the
     * manager reports removed leave the tree and are recorded. removedList is cleared on each
     * call, so it holds only the latest batch, e.g. removing A and B where only B succeeds leaves
     * [(B's id, B's type)].
     */
    private void _removeGroup(Object nodes[]) {
        Function function = null;

        function = unit.entry(entryOf.Private,
                              "removeGroup(Object[])");
        boolean removeStatus;
        if(removedList == null) removedList = new Array();
        else removedList.clear();
        for(int nodeIdx = nodes.length - 1; nodeIdx >=0; nodeIdx--)
        {
            ObjectGroup node = (ObjectGroup)nodes[nodeIdx];
            removeStatus = ObjectGroupManager.removeObjectGroup(
                    getModelHelper((String)node.getProperty("OBJECT_GROUP_TYPE")),node);
            if(function.isTracing(classOf.Detail))
            {
                function.print("Removing group, successful=<" + removeStatus + ">");
            }
            if(removeStatus)
            {
                treeModel.removeNode(node);
                changeMade = true;
                removedList.add(new Pair(node.getId(),node.getGroupType()));
            }
        }
        function.exit();
    }

    /**
     * Builds a new group id: the model helper's public idPrefix field if it can be read, else
     * genericIdPrefix, followed by the high 64 bits of a random UUID in upper-case hex.
     */
    private String generateID(String modelHelper) {
        Function function = null;
	function = unit.entry(entryOf.Public,"generateID(String)");

        StringBuffer produceId = new StringBuffer();
        String prefix = null;
        if(modelHelper != null)
        {
             // the model helper class may define its own id prefix
             Class editorHelperClass = null;
             try {
                 editorHelperClass = Class.forName(modelHelper);
                 if(editorHelperClass != null)
                 {
                     Field idPrefixField = editorHelperClass.getField("idPrefix");
                     if(idPrefixField != null)
                     {
                         // Field.get ignores its argument for a static field; for an instance
                         // field it throws, and the catch below falls back to the generic prefix.
                         prefix = (String)idPrefixField.get(idPrefixField);
                     }
                 }
             } catch (ClassNotFoundException e) {
                 if(function.isTracing(classOf.Detail))
                 {
                     function.print("EXCEPTION: Could not find class for '" +
                             modelHelper + "' - will use generic idPrefix");
                     function.print(e, true);
                 }
             } catch (Exception e) {
                 if(function.isTracing(classOf.Detail))
                 {
                     function.print("EXCEPTION: Could not find field idPrefix in'" +
                             modelHelper + "' - will use generic idPrefix");
                     function.print(e, true);
               }
             }
        }

	if(prefix == null) produceId.append(genericIdPrefix);
	else produceId.append(prefix);
	// Long.toHexString drops leading zeros, so this part has 1 to 16 digits; a negative value
	// always gives 16.
	produceId.append(
	   java.lang.Long.toHexString(UUID.randomUUID().getMostSignificantBits()).toUpperCase());

	String jgldecode = produceId.toString();

	// The joined string is passed through FW_Utility.getUTF8MaxString with a limit of 32 before it
	// is returned.
	jgldecode = FW_Utility.getUTF8MaxString(jgldecode,32);
	if(function.isTracing(classOf.Detail))
	{
	    function.print("ID generated=<" + jgldecode + ">");
	}

	return (String)function.exitFunction(jgldecode);
    }

    // BasePropertiesDialog methods
    /**
     * @see candle.fw.pres.dialogs.BasePropertiesDialog#editOK(EditEvent)
     */
    public void editOK(EditEvent e) {
        // OK saves a selected group if it validates and closes only when the save succeeded; with
        // any other selection it simply closes. The busy cursor covers validation and save.
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "editOK(EditEvent)");
        UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, false);

        boolean close = true;
        if(nodeSelected != null)
        {
            String selectType = (String)nodeSelected.getProperty(
                    "-1021");
            if(selectType != null && selectType.equals("OBJECT_GROUP"))
            {
                if(isValid("isValid"))
                {
                    close = saveGroup();
                    if(function.isTracing(classOf.Detail))
                    {
                        function.print("Saving group, successful=<" + close + ">");
                    }
                }
                else
                {
                    close = false;
                }
            }
        }
        UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, false);

        if(close)
        {
            end();
            close();
        }
        function.exit();
    }
    /**
     * @see candle.fw.pres.dialogs.BasePropertiesDialog#editApply(EditEvent)
     */
    public void editApply(EditEvent e) {
        // Apply saves without closing; after a successful save the baseline moves to the saved
        // values, so the pool is clean and button 4, and button 1 outside in-context mode, become
        // disabled.
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "editApply(EditEvent)");
        UIFeedbackMgr.setForegroundBusy(this.getClientPane(), true, true, false);
        if(nodeSelected != null)
        {
            String selectType = (String)nodeSelected.getProperty(
                "-1021");
            if(selectType != null && selectType.equals("OBJECT_GROUP"))
            {
                if(isValid("isValid"))
                {
                    boolean save = saveGroup();

                    if(function.isTracing(classOf.Detail))
                    {
                        function.print("Save group, successful=<" + save + ">");
                    }

                    if(save)
                        dataPool.setInitialValuesFromCurrent();

                    updateButtonPanel((dataPool != null) ? dataPool.isDirty() : false);
                }
            }
        }
        UIFeedbackMgr.setForegroundBusy(this.getClientPane(), false, true, false);
        function.exit();
    }
    /**
     * @see candle.fw.pres.dialogs.BasePropertiesDialog#editCancel(EditEvent)
     */
    public void editCancel(EditEvent e) {
        // Cancel closes unless the selection is a group still marked IS_NEW whose stored values
        // fail validation and the user keeps it; dirty edits are first discarded by reselecting,
        // so the stored values are what gets checked.
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "editCancel(EditEvent)");
        boolean close = true;
        if((nodeSelected != null) && ((Boolean)nodeSelected.getProperty("IS_NEW",Boolean.FALSE)).booleanValue())
        {
            if((dataPool != null) && dataPool.isDirty())
            {
                doModelSelect(nodeSelected);
            }
            // VALIDATE_INITIAL is left set when the check passes because the dialog is closing; it
            // is removed only on failure.
            dataPool.putProperty("VALIDATE_INITIAL",Boolean.TRUE);
            if(isValid("isValid"))
            {
                close = true;
            }
            else
            {
                close = false;
                if(dataPool != null) dataPool.removeProperty("VALIDATE_INITIAL");
            }
        }

        if(close)
        {
            end();
            close();
        }
        function.exit();
    }
    /**
     * @see candle.fw.pres.dialogs.BasePropertiesDialog#editHelp(EditEvent)
     */
    public void editHelp(EditEvent e) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "editHelp(EditEvent)");
        HelpManager.loadTopic("kfw.dialog.objectgroupeditor", null);
        function.exit();
    }

    /**
     * The tree is emptied and its listeners removed before the adapter's cleanup; the references
     * are nulled after super.cleanup, so later calls touching them would find null.
     */
    public void cleanup() {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "cleanup()");
        if(treeModel != null)
        {
            treeModel.removeAllNodeListeners();
            treeModel.removeAllNodes();
        }
        if(treeAdapter != null) treeAdapter.cleanup();
        if(expandedObjects != null) expandedObjects.clear();
        if(ebp != null) ebp.cleanup();

        super.cleanup();
        panel = null;
        dataPool = null;
        handler = null;
        treeModel = null;
        treeRenderer = null;
        treeAdapter = null;
        expandedObjects = null;
        ebp = null;
        function.exit();
    }

    /**
     * Validation of an existing node, i.e. isNewNode false.
     */
    public boolean doIsValid(String methodName) {
        return doIsValid(methodName,false);
    }

    /**
     * Returns true without calling any helper unless the pool is dirty after pulling in the
     * panels' values. Otherwise the static method named methodName, taking a PBasedPanelDataPool,
     * on the selected type's MODEL_HELPER class decides; a missing class or method, or any
     * invocation error, leaves the result true.
     */
    public boolean doIsValid(String methodName,boolean isNewNode) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "doIsValid(String,boolean)");
        Boolean ret = Boolean.TRUE;
        updateModelFromClient();
        if((dataPool != null) && dataPool.isDirty())
        {
            // isNewNode is visible to the helper only for this call and removed afterwards.
            dataPool.putProperty("IS_NEW",isNewNode);
            String modelHelper = getModelHelper(
                    (String)nodeSelected.getProperty("OBJECT_GROUP_TYPE"));
            // the model helper class validates the data pool through a static method
            Class editorHelperClass = null;
            try {
                editorHelperClass = Class.forName(modelHelper);
                if(editorHelperClass != null)
                {
                    Method isValidFn = editorHelperClass.getMethod(methodName,
                            new Class[]{ PBasedPanelDataPool.class } );
                    Object[] params = new Object[]{ dataPool };
                    if(isValidFn != null)
                    {
                        // Invoking with a null target requires the helper method to be static.
                        ret = (Boolean)isValidFn.invoke(null,params);
                    }
                }
            } catch (ClassNotFoundException e) {
                if(function.isTracing(classOf.Detail))
                {
                    function.print("ClassNotFoundException: Could not load modelHelper class '" +
                                   modelHelper + "'");
                    function.print(e, true);
                }
            } catch (Exception e) {
                if(function.isTracing(classOf.Detail))
                {
                    function.print("Exception: Could not invoke method '" + methodName +
                                   "' from modelHelper '" + modelHelper + "'");
                    function.print(e, true);
                }
            }
            dataPool.removeProperty("IS_NEW");
        }
        return function.exitFunction(ret.booleanValue());
    }

    public boolean isValid(String methodName) {
        return isValid(methodName, false);
    }

    /**
     * On failure shows the error the helper left under "-2101b" in the pool's initial values and
     * asks Yes or No. Yes removes the selected group with no prompt or reselection and returns
     * true; No reselects the group and returns false, as does closing the box.
     */
    public boolean isValid(String methodName,boolean isNewNode) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "isValid(String)");
        boolean ret = doIsValid(methodName,isNewNode);
        if(!ret)
        {
            PropertySet errorProps =
                  (PropertySet)dataPool.getInitialValue("-2101b");

            String title = (String)errorProps.getProperty("ERROR_TITLE");
            String msg = (String)errorProps.getProperty("-2102");
            int confirm = JOptionPane.showConfirmDialog(dialog, msg,
                                                        title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
            // The error entry is removed so a later validation does not show this message again.
            dataPool.removeProperty("-2101b");
            switch(confirm)
            {
              case JOptionPane.YES_OPTION:
                removeGroup((ObjectGroup)nodeSelected, false, false);
                ret = true;
                break;
              case JOptionPane.NO_OPTION:
                if(nodeSelected != null)
                    treeAdapter.selectObject(nodeSelected,true,false);
                break;
            }
        }

        return function.exitFunction(ret);
    }

    /**
     * Asks whether to save a dirty pool. Returns true when nothing was dirty, the save succeeded,
     * No was chosen for a stored group, or the box was closed; false when the save failed or No
     * was chosen for a group still marked IS_NEW, which callers handle by revalidating it.
     */
    public boolean promptForSave() {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "promptForSave()");
        boolean create = true;

        if(dataPool != null && dataPool.isDirty())
        {
            int userConfirm = JOptionPane.showConfirmDialog(dialog,
                         msgBundle.getString("OBJECT_GROUP_MODIFIED"),
                         bundle.getString("OBJECT_GROUP_SAVE"),
                         JOptionPane.YES_NO_OPTION);
            switch(userConfirm)
            {
                case JOptionPane.YES_OPTION:
                    create = saveGroup();
                    if(function.isTracing(classOf.Detail))
                    {
                        function.print("Saving group, successful=<" + create + ">");
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    if(((Boolean)nodeSelected.getProperty("IS_NEW",Boolean.FALSE)).booleanValue())
                       create = false;
                    break;
                default:
                    break;
            }
        }
        return function.exitFunction(create);
    }

    /**
     * Copies from the dialog's own pool.
     */
    public void updateGroupFromModel(ObjectGroup group) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "updateGroupFromModel(ObjectGroup)");

        updateGroupFromModel(group,dataPool);

        function.exit();
    }

    /**
     * Copies every pool property with a non-null current value onto the group; null values are
     * skipped, so the group keeps whatever it already had for them.
     */
    public void updateGroupFromModel(ObjectGroup group, PBasedPanelDataPool thePool) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "updateGroupFromModel(ObjectGroup,PBasedPanelDataPool)");

        Enumeration props = thePool.propertyNames();
        while (props.hasMoreElements())
        {
            String propName = (String)props.nextElement();
            Object val = thePool.getCurrentValue(propName);
            if(val != null) group.putProperty(propName,val);
        }

        function.exit();
    }

    /**
     * Saves the selected group's edits: a fresh ObjectGroup with the same id and type is filled
     * from the pool and sent to updateObjectGroup, showing the manager's error on failure. A clean
     * pool counts as saved without any call. On success the node loses IS_NEW and, if "-1022" was
     * edited, its "-1022" and DISPLAY_NAME take the new value.
     */
    public boolean saveGroup() {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "saveGroup()");

        boolean status = false;
        if((dataPool != null) && dataPool.isDirty())
        {
            ObjectGroup group = new ObjectGroup(
                ((ObjectGroup)nodeSelected).getId(),((ObjectGroup)nodeSelected).getGroupType());
            updateGroupFromModel(group);
            if(function.isTracing(classOf.Detail))
            {
                function.print("Group to be saved=<" + nodeSelected + ">");
            }
            status = ObjectGroupManager.updateObjectGroup(
                 getModelHelper((String)group.getProperty("OBJECT_GROUP_TYPE")), group);

            if(!status)
            {
                String title = null;
                PropertySet errorProps =
                       ObjectGroupManager.getErrorProps();
                title = (String)errorProps.getProperty("ERROR_TITLE");
                String msg = (String)errorProps.getProperty("-2102");

                JOptionPane.showMessageDialog(dialog, msg,
                                              title, JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                // group is a temporary copy; the tree node's own IS_NEW flag is cleared further
                // down.
                group.removeProperty("IS_NEW");
                changeMade = true;
            }

        }
        else
        {
            status = true;
        }
        if(status)
        {
            nodeSelected.removeProperty("IS_NEW");
            // Updating the node lets the tree show the edited value without a reload.
            if(dataPool.isModified("-1022"))
            {
                nodeSelected.putProperty("-1022",
                                        dataPool.getCurrentValue("-1022"));
                nodeSelected.putProperty("DISPLAY_NAME",
                                  NamedAttributeHelper.resolveText((String)dataPool.getCurrentValue("-1022")));
            }
        }
        return function.exitFunction(status);
    }

    /**
     * Saves a group exactly as given, without a pool; used for in-context updates, showing the
     * manager's error on failure.
     */
    public boolean saveGroup(ObjectGroup group) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "saveGroup(ObjectGroup)");

        boolean status = false;
        if(function.isTracing(classOf.Detail))
        {
            function.print("Group to be saved=<" + group + ">");
        }
        status = ObjectGroupManager.updateObjectGroup(
           getModelHelper((String)group.getProperty("OBJECT_GROUP_TYPE")),group);
        if(!status)
        {
            String title = null;
            PropertySet errorProps =
                   ObjectGroupManager.getErrorProps();
            title = (String)errorProps.getProperty("ERROR_TITLE");
            String msg = (String)errorProps.getProperty("-2102");

            JOptionPane.showMessageDialog(dialog, msg,
                                          title, JOptionPane.ERROR_MESSAGE);
        }
        else changeMade = true;

        return function.exitFunction(status);
    }

    /**
     * Registers the group administration action with the workspace, taking its mnemonic and
     * accelerator from the bundle.
     */
    public static void addTool() {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "addTool()");

        ActionAdapter toolItem = new ActionAdapter(null,
                                                   620,
                                                   new ResourceGroup("ADMINISTER_GROUPS"));

        toolItem.setEnabled(true);
        toolItem.putValue("-19007", Boolean.TRUE);
        toolItem.putValue("-19006", Boolean.TRUE);
        toolItem.putValue("-19008", Boolean.TRUE);
        toolItem.putValue("-11030", new Integer(
                bundle.getMnemonic("ADMINISTER_GROUPS_MNEMONIC")));
        toolItem.putValue("-11040", bundle.getString(
                "ADMINISTER_GROUPS_ACCEL"));

        WorkspaceActions.addAction(toolItem);
        function.exit();
    }

    /**
     * updateGroup - Adds the in-context selections to an existing group and saves it.
     * Returns null if the save failed.
     */
    public ObjectGroup updateGroup(String modelId, String objType, Pair inContext) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "updateGroup(String,String,Pair)");

        ObjectGroup updateObjectGroup = null;

	// The stored group is fetched through a key object holding only id and type, so the selections
	// are appended to its current contents.
	updateObjectGroup = ObjectGroupManager.getObjectGroup(getModelHelper(objType),
                                                   new ObjectGroup(modelId,objType));

	updateModelFromInContextSelections(updateObjectGroup,inContext);

	if(!saveGroup(updateObjectGroup)) updateObjectGroup = null;
	else changeMade = true;

	return (ObjectGroup)function.exitFunction(updateObjectGroup);
    }

    /**
     * Replaces the group property named by the Pair's key with a new Array: the old entries, if
     * the old value is an Array, followed by the Pair's objects. E.g. [a, b] plus [c] gives [a, b,
     * c]; duplicates are kept, so [a] plus [a] gives [a, a], and a non-Array old value is dropped.
     */
    public void updateModelFromInContextSelections(ObjectGroup updateObjectGroup, Pair inContext) {
	Function function = null;
	function = unit.entry(entryOf.Public,"updateModelFromInContextSelections(ObjectGroup,Pair)");

	String setId = (String)inContext.first;
	Array assignObjects = (Array)inContext.second;

	Array modelArray = new Array();
	Object modelObj = updateObjectGroup.getProperty(setId);
	if(modelObj != null)
	{
	    if (modelObj instanceof Array)
		for (int i = 0; i < ((Array)modelObj).size(); i++)
		    modelArray.add(((Array)modelObj).at(i));
	}
	if(assignObjects != null)
	    for (int i = 0; i < assignObjects.size(); i++)
		modelArray.add(assignObjects.at(i));

        updateObjectGroup.putProperty(setId, modelArray);

	function.exit();
    }

    /**
     * With displayObjects the group itself is loaded and, for types with affinity nodes, given the
     * node affinity's systems as its "-1032" value; otherwise a bare "*DUMMY_NODE*" node carries
     * only the id under "-1032".
     */
    public void populateTree(String objType, String modelId, boolean displayObjects) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "populateTree(String,String,boolean)");

        if(displayObjects)
        {
            PropertySet pObjectType = ObjectTypeMgr.getObjectType(objType);
            if(pObjectType != null)
            {
                PropertySet groupableObjectProps = (PropertySet)pObjectType.getProperty(
                        "GROUPABLE_OBJECT");
                if(groupableObjectProps != null)
                {
                    // A missing HAS_AFFINITY_NODES value parses as false.
                    boolean hasAffinityNodes = new Boolean((String)groupableObjectProps.getProperty(
                            "HAS_AFFINITY_NODES")).booleanValue();
                    ObjectGroup group = ObjectGroupManager.getObjectGroup(getModelHelper(objType),
                                                                 new ObjectGroup(modelId,objType));
                    if((group != null) && (pObjectType != null) && hasAffinityNodes)
                    {
                        group.putProperty("-1032",
                            ManagedSystemListHelper.NodeAffinity(modelId).systems().toString());
                    }
                    populateTree(objType, group);
                }
            }
        }
        else
        {
            // placeholder node carrying the filter of the group to select
            PBasedModel node = null;
            if(modelId != null)
            {
                node = new PBasedModel("*DUMMY_NODE*");
                node.putProperty("-1032", modelId);
            }
            populateTree(objType, node);
        }

        function.exit();
    }

    /**
     * Registers this dialog for the adapter's expand events and builds the tree, with the
     * navigator locked while building.
     */
    public void populateTree(String objType, PBasedModel node) {
	Function function = null;

        function = unit.entry(entryOf.Public,
                              "populateTree(String,PBasedModel)");

        setBusy(true);

        treeAdapter.addCollapseExpandEventListener(this);

        treeModel = createGroupTree(objType,node);

        setBusy(false);

        function.exit();
    }

    /**
     * Builds a type node from one groupable-object entry, copying its display, behaviour and
     * PANELS settings onto the node so getGroupValue can pass them down to groups; view and modify
     * permissions are resolved for the current user now, not at each use.
     */
    private PBasedModel createGroupTypeNode(PropertyElement element)
    {
	Function function = null;
	function = unit.entry(entryOf.Public,"createGroupTypeNode(PropertyElement)");

	PropertySet props = (PropertySet)element.getValue();
        String id = element.getName();
        String name = (String)props.getProperty("DISPLAY_NAME");
        String label = (String)props.getProperty("-3000");
	// Each flag parses to true only for "true" in any case; a missing one is false.
	boolean generateId = new Boolean((String)props.getProperty(
                    "GENERATE_ID")).booleanValue();
	boolean allowsNameUpdate = new Boolean((String)props.getProperty(
		    "ALLOWS_NAME_UPDATE")).booleanValue();
	boolean hasAffinityNodes = new Boolean((String)props.getProperty(
		    "HAS_AFFINITY_NODES")).booleanValue();

	boolean showDescription = new Boolean((String)props.getProperty(
                    "SHOW_DESCRIPTION")).booleanValue();
	boolean showLastModUser = new Boolean((String)props.getProperty(
                    "SHOW_LAST_MOD_USER")).booleanValue();
	boolean showLastModDate = new Boolean((String)props.getProperty(
                    "SHOW_LAST_MOD_DATE")).booleanValue();

        boolean viewIsPermitted = new Boolean(
                UserManager.getCurrentUser().isPermitted(
                    (String)props.getProperty("VIEW_PERMISSION"))).booleanValue();
        boolean modifyIsPermitted = new Boolean(
                UserManager.getCurrentUser().isPermitted(
                    (String)props.getProperty("MODIFY_PERMISSION"))).booleanValue();

	PropertySet panelSet = (PropertySet)((PropertySet)element.getValue()).getProperty("PANELS");

	PBasedModel node = new PBasedModel(id,"GROUP_TYPE_NODE",name);
	node.putProperty("DISPLAY_NAME",NamedAttributeHelper.resolveText(name));
	node.putProperty("OBJECT_GROUP_TYPE",id);
	node.putProperty("-3000",id);
        node.putProperty("GENERATE_ID",generateId);
	node.putProperty("ALLOWS_NAME_UPDATE",allowsNameUpdate);
	node.putProperty("HAS_AFFINITY_NODES",hasAffinityNodes);
	node.putProperty("SHOW_DESCRIPTION",showDescription);
	node.putProperty("SHOW_LAST_MOD_USER",showLastModUser);
	node.putProperty("SHOW_LAST_MOD_DATE",showLastModDate);
	node.putProperty("PANELS",panelSet);
        node.putProperty("VIEW_PERMISSION",viewIsPermitted);
        node.putProperty("MODIFY_PERMISSION",modifyIsPermitted);
	// negative level marks children as not loaded yet
	node.putProperty("-1048", new Integer(-1));

	if(function.isTracing(classOf.Detail))
	{
		function.print("Created GroupTypeNode: <" + node + ">");
	}

	return (PBasedModel)function.exitFunction(node);
    }

    /**
     * Builds a new tree under a root and adds a type node for each groupable type the user may
     * view, or only objType when given. It then either shows the tree with the root selected or
     * hands off to selectInContextGroup to load and select within the chosen type.
     */
    private PBasedTree createGroupTree(String objType, PBasedModel node) {
	Function function = null;
	function = unit.entry(entryOf.Private,"createGroupTree(String,PBasedModel)");

	PBasedModel level1 = null;
	treeModel = new PBasedTree();
	rootNode = new PBasedModel(
		"OBJECT_GROUP",
		"ROOT_NODE",
                bundle.getString("OBJECT_GROUPS"));
        rootNode.putProperty("DISPLAY_NAME",bundle.getString("OBJECT_GROUPS"));
	rootNode.putProperty("-3000","OBJECT_GROUP");

	treeModel.addNode(rootNode);

	level1 = rootNode;

        Enumeration grpElements = ObjectTypeMgr.getGroupableObjects().propertyElements();
        while(grpElements.hasMoreElements())
        {
            PropertyElement element = (PropertyElement)grpElements.nextElement();
            String idVal = (String)element.getName();
            // Keeps an element when objType is null or equals its name; e.g. objType "X" keeps
            // only element "X".
            if( !(objType != null &&
                (objType == null || !objType.equals(idVal))) )
            {
                PBasedModel level2 = createGroupTypeNode(element);
                boolean viewIsPermitted = ((Boolean)level2.getProperty("VIEW_PERMISSION")).booleanValue();
                // Types without view permission are left out, so a hidden objType leaves level1 at
                // the root.
                if(!viewIsPermitted)
                   continue;
                if(function.isTracing(classOf.Detail))
                {
                    function.print("Adding GroupTypeNode to tree: id=<" +
                                   idVal + ">, name=<" +
                                   level2.getProperty("-1022") + ">");
                }

                treeModel.addEdge(rootNode,level2,null,ignoreCase,
                        PBasedGraph.TO_NODE,"DISPLAY_NAME");
                // Once the requested type is added the remaining types are skipped, and that node
                // becomes the one to expand.
                if( (objType != null) && objType.equals(idVal) )
                {
                    level1 = level2; break;
                }
            }
        }

	// No type and no group to select: show the whole tree with the root selected.
	if( (node == null) && (level1 == rootNode) )
	{
	    setNavigatorModel(treeModel);
	    treeAdapter.selectObject(rootNode,true,true);
	}
	else
	{
	    selectInContextGroup(level1, node);
	}

	return (PBasedTree)function.exitFunction(treeModel);
    }

    /**
     * Reposts itself onto the event thread when called from elsewhere, then installs the model and
     * loads the expand node's groups through processObjectGroups, which selects _modelToSelect;
     * with no node to expand it just opens and selects the root.
     */
    public void selectInContextGroup(final PBasedModel _modelToExpand, final PBasedModel _modelToSelect) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "selectInContextGroup(PBasedModel,PBasedModel)");

        if(!SwingUtilities.isEventDispatchThread()) {
            try {
                // re-run on the event dispatch thread
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            selectInContextGroup(_modelToExpand,_modelToSelect);
                        }
                    });
            } catch (Exception e) {
                if(function.isTracing(classOf.Error))
                {
                    function.print("Exception in selectInContextGroup");
                    function.print(e, true);
                }
            } finally {
                function.exit();
            }
            return;
        }

	setNavigatorModel(treeModel);
	if(_modelToExpand != null)
	{
	       String modelToExpandType = (String)
		  _modelToExpand.getProperty("-1021");

	       String objectType = (String)
		  _modelToExpand.getProperty("OBJECT_GROUP_TYPE");

	       String affinityId = null;
	       // Only type and affinity nodes supply an affinity value to load by; other nodes pass
	       // null.
	       if( modelToExpandType.equals("GROUP_TYPE_NODE") ||
                 modelToExpandType.equals("AFFINITY_TYPE_NODE") )
	       {
		  affinityId = (String)
		    _modelToExpand.getProperty("-1032");
	       }
	       processObjectGroups(_modelToExpand, _modelToSelect,
			   getModelHelper(objectType), objectType, affinityId, true,
			   _modelToExpand, modelToExpandType);
	}
	else

	{
	    treeAdapter.expandObject(rootNode);
	    treeAdapter.selectObject(rootNode,true,true);
	}
	function.exit();
    }

    /**
     * Rendering from outside rebuilds the full tree of every viewable type with the root selected
     * before the base class lays out the dialog; rendering exceptions are discarded.
     */
    public void renderComponent() {
        Function function = null;

        function = unit.entry(entryOf.Public, "renderComponent()");

        populateTree((String)null,(ObjectGroup)null);
        try {
            super.renderComponent();
        } catch (Exception e) {
        }

        function.exit();
    }

    /**
     * Loads a type or affinity node's groups the first time it opens; the "-1048" marker is
     * removed before loading, so a second opening finds none and does nothing, and other node
     * kinds only lose the marker.
     */
    public void willExpand(CollapseExpandEvent e) throws ExpandVetoException {
	Function function = null;
	function = unit.entry(entryOf.Private,
			      "willExpand(CollapseExpandEvent)");
	// Saved before loading so the reinstalled model reopens the same paths, plus the one being
	// opened.
	expandedObjects = treeAdapter.getExpandedObjects();

	// this will allow you to lazy load groups and group types
	Object event = e.getTarget();
	if (event instanceof TreePath) {
	    TreePath path = (TreePath)event;
	    Object selectPath = path.getLastPathComponent();
	    if (selectPath instanceof PBased) {
		PBasedModel expandingNode = (PBasedModel)selectPath;
		Object treeAdapt = expandingNode.getProperty("-1048");

		if(function.isTracing(classOf.Detail))
		{
		    function.print("Going to expand node: id=<" +
				   expandingNode.getProperty("-1020") +
				   ">, name=<" +
				   expandingNode.getProperty("-1022") +
				   ">, type=<" +
				   expandingNode.getProperty("-1021") + ">");
		}

                if((treeAdapt != null) && ((Number)treeAdapt).intValue() < 0)
                {
		    // Busy cursor without locking the navigator, so tree events keep flowing.
		    setBusy(true, true);
		    // remove the not-yet-loaded marker
                    expandingNode.removeProperty("-1048");
                    String expandingNodeType =
			  (String)expandingNode.getProperty("-1021");

		    String expandingObjectType =
			  (String)expandingNode.getProperty("OBJECT_GROUP_TYPE");

                    if( expandingNodeType.equals("GROUP_TYPE_NODE") ||
                        expandingNodeType.equals("AFFINITY_TYPE_NODE") )
                    {
			    String expandingAvailableFilters =
				   (String)expandingNode.getProperty("-1032");

                            // update expanded list
			    expandedObjects.add(path.getPath());

			    // addObjects moves the load off the event thread; processObjects then reinstalls
			    // the model and clears the busy state.
			    addObjects(null, false, null, treeModel, null,
			      getModelHelper(expandingObjectType), expandingObjectType,
			        expandingAvailableFilters,true,
                                expandingNode,expandingNodeType);
		    }
		    else
		    {
			// Other node kinds clear the busy state set above straight away.
			setBusy(false);
		    }
		}
            }
        }
	function.exit();
    }
    /**
     * The remaining tree events need no handling here.
     */
    public void willCollapse(CollapseExpandEvent e) {}
    public void hasExpanded(CollapseExpandEvent e) {}
    public void hasCollapsed(CollapseExpandEvent e) {}
    public void moreSelected(CollapseExpandEvent e) {}
    public void pageSelected(CollapseExpandEvent e) {}
    public void setPagingControls(String resultSetType, int count) {}

    /**
     * Adds one ObjectGroupPanelAdapter tab per panel definition in the node's PANELS set, or its
     * parent's when the node has none; returns false when neither has one.
     */
    public boolean buildTabs(PBasedModel selectedNode) {
	Function function = null;
	function = unit.entry(entryOf.Public,"buildTabs(PBasedModel)");

	boolean status = true;

	PropertySet panelProps =
	    (PropertySet)selectedNode.getProperty("PANELS");
	if(panelProps == null)
	{
	  // doModelSelect passes a group's parent type node, which createGroupTypeNode gave a PANELS
	  // set.
	  panelProps = (PropertySet)((PBasedModel)treeModel.getParentNode(selectedNode)).getProperty(
		  "PANELS");
	  if(panelProps == null)
	  {
	      status = false;
	  }
	}
	if(status)
	{
	    status = true;
	    int tabcount = panelProps.size();
	    if(function.isTracing(classOf.Detail))
	    {
		function.print("Tab Count=<" + tabcount + ">");
	    }

	    // panel definitions are keyed "1".."n"
	    for(int ix = 0;ix<tabcount;ix++)
	    {
		// A gap is not searched past: with size 3 and keys "1", "3" and "4", tabs come from "1"
		// and "3" only.
		PropertySet panelProp =
		    (PropertySet)panelProps.getProperty(String.valueOf(ix+1));
		if(panelProp != null)
		{
		    PBased panelInfo =
			panelProp.getProperties();
		    if(panelInfo != null)
		       {
                    String panelName = null;
                    CPanel panel = null;
			panelName  = (String)panelInfo.getProperty("-1020");
                            // A missing or blank panel name gives an empty CPanel.
                            if((panelName != null) && !panelName.equals(""))
                                panel = (CPanel)bundle.getPanel(
                                        (String)panelInfo.getProperty("-1020"), false);
                            else
                                panel = new CPanel();

                    String handlerName = (String)panelInfo.getProperty("HANDLER");
                    AssignmentPanelBaseHandler vframPanelHandler = null;
                    Class handlerClass = null;
                    try {
                        // The handler class needs a public no-argument constructor and must be an
                        // AssignmentPanelBaseHandler; otherwise the error is traced and the tab is
                        // still added with whatever handler the panel already had.
                        handlerClass = Class.forName(handlerName);
                        if(handlerClass != null)
                         {
                                vframPanelHandler =
                                    (AssignmentPanelBaseHandler)handlerClass.newInstance();
                                    // The handler gets the dialog and panel before it is installed
                                    // on the panel, then is configured from the panel definition.
                                    vframPanelHandler.setDialog(this);
                                    vframPanelHandler.savePanelReference(panel);
                                    vframPanelHandler.afterPanelBuilt();
                                    panel.setClassHandler(vframPanelHandler);
                                    vframPanelHandler.setObjectType((String)panelInfo.getProperty("-1021"));
                                    vframPanelHandler.setModelHelper((String)panelInfo.getProperty("MODEL_HELPER"));
				    vframPanelHandler.setPropertyName((String)panelInfo.getProperty("PROPERTY"));
				    boolean allowsGroupAssignment = new Boolean((String)panelInfo.getProperty(
						"ALLOWS_GROUP_ASSIGNMENT")).booleanValue();
				    vframPanelHandler.setAllowsGroupAssignment(allowsGroupAssignment);
				    boolean allowsObjectAssignment = new Boolean((String)panelInfo.getProperty(
						"ALLOWS_OBJECT_ASSIGNMENT")).booleanValue();
				    vframPanelHandler.setAllowsObjectAssignment(allowsObjectAssignment);
				    boolean hasAffinityNodes = new Boolean((String)panelInfo.getProperty(
						"HAS_AFFINITY_NODES")).booleanValue();
				    vframPanelHandler.setHasAffinityNodes(hasAffinityNodes);
                                    // Modify permission comes from the selected group, inherited
                                    // from its type node, not from the node passed in.
                                    boolean modifyPermission = getGroupValue("MODIFY_PERMISSION",nodeSelected);
                                    vframPanelHandler.setModifyPermitted(modifyPermission);
                        }
                      }
                  catch (Exception e)
                    {
                      if(function.isTracing(classOf.Detail))
                      {
			  function.print("Could not load panel '" +
					 handlerName + "'");
			  function.print(e, true);
                      }
                    }

		    String tabTitle = (String)panelInfo.getProperty("TITLE");
                    String tabLabel = (String)panelInfo.getProperty("-3000");
		    String tabTip = (String)panelInfo.getProperty("TOOLTIP");

		            if(function.isTracing(classOf.Detail))
		    {
			function.print("Tab Title=<" + tabTitle + ">");
		    }

		    ObjectGroupPanelAdapter panelAdapter =
		    new ObjectGroupPanelAdapter(panel,tabTitle,tabLabel,tabTip);
		    // Tabs are added only when a tabbed adapter exists; doModelSelect creates it before
		    // calling here.
		    if(tabbedAdapter != null)
			tabbedAdapter.addAdapter(panelAdapter);
		}
	    }
	    }
	}
	return function.exitFunction(status);
    }

    /**
     * Handles a navigator selection, dropping it while the navigator is locked. A selected group
     * with edits is validated and offered for saving first; an invalid group the user keeps is
     * reselected. If the user declined to save a new group, its stored values are reloaded and
     * revalidated, and the new node is shown only if they pass.
     */
    public synchronized void modelSelected(ModelEvent e) {
        Function function = null;

        function = unit.entry(entryOf.Public, "modelSelected(ModelEvent)");

	if(isNavigatorLocked())
        {
	    function.exit();
            return;
        }

        if(function.isTracing(classOf.Detail))
        {
            function.print("Selected node=<" + nodeSelected + ">");
        }

	boolean create = true;
	boolean restoreSelect = false;

        if(nodeSelected != null)
        {
            String selectType = (String)nodeSelected.getProperty(
                    "-1021");
            if(selectType != null && selectType.equals("OBJECT_GROUP"))
            {
                if(isValid("isValid"))
                {
                    create = promptForSave();
                    if(!create)
                    {
                        create = true;
                        restoreSelect = true;
                    }
                }
                else
                {
                    create = false;
		}
            }
        }

	if(create)
	{
	    if(restoreSelect)
	    {
                doModelSelect(nodeSelected);
                dataPool.putProperty("VALIDATE_INITIAL",Boolean.TRUE);
                if(isValid("isValid"))
                {
                    doModelSelect((PBasedModel)e.getModel());
                }
                if(dataPool != null) dataPool.removeProperty("VALIDATE_INITIAL");
	    }
	    else
	    {
                doModelSelect((PBasedModel)e.getModel());
	    }
	}
	else
	{
	    if(nodeSelected != null)
		    treeAdapter.selectObject(nodeSelected,true,false);
	}
	// Any user selection ends in-context button behaviour.
	inContext = false;
	function.exit();
    }

    /**
     * Shows the panel for selNode: the help page for non-group nodes, or a freshly built group
     * panel with tabs and loaded data for groups; the result replaces the presentation adapter in
     * slot 1.
     */
    private void doModelSelect(PBasedModel selNode) {
        Function function = null;
        function = unit.entry(entryOf.Public,"doModelSelect(PBasedModel)");
        setBusy(true);

	nodeSelected = selNode;
	treeAdapter.selectObject(nodeSelected, true, false);

	PanelAdapter newPresentationAdapter = null;

	boolean doUnbusy = true;

	if(nodeSelected != null)
	{

            String nodeSelectedType = (String)
                nodeSelected.getProperty("-1021");
	    // Type, affinity and root nodes get the help page and clean buttons.
	    if(!nodeSelectedType.equals("OBJECT_GROUP"))
	    {
		panelGroupHelper = createHelperPanel(
                    (String)bundle.getString("GROUP_HELPER"),
                    (String)HelpManager.idToURL("kfw.dialog.objectgroupeditor"));
		newPresentationAdapter = panelGroupHelper;
		panelGroupData = null;
                updateButtonPanel(false);
            }
	    else
	    {
		CPanel panel = null;
		// The previous group panel is cleaned up before its replacement is built.
		if(panelGroupData != null) panelGroupData.cleanup();
		panel = (CPanel)bundle.getPanel("panels/ObjectGroupPanel.ser", false);
		handler = (ObjectGroupPanelHandler)panel.getClassHandler();
		handler.setDialog(this);

		panelGroupData = new PanelAdapter(panel);
		panelGroupData.setSplittable(false);

		// A new tabbed adapter per selection, so tabs from a previous group type never carry over.
		tabbedAdapter = new TabbedAdapter();

		tabbedAdapter.setLayoutConstraints(new Integer(0));
		tabbedAdapter.setSplittable(false);
		tabbedAdapter.setPopupEnabled(false);
		JPanel load = (JPanel)panel.getComponent("PANEL_FILTERING");

		// The tabs fill cell (0,0) of the PANEL_FILTERING grid, stretching both ways.
		GridBagConstraints con0 = new GridBagConstraints();
		con0.gridx = 0;
		con0.gridy = 0;
		con0.gridwidth = 1;
		con0.gridheight = 1;
		con0.weightx = 1.0;
		con0.weighty = 4.0;
		con0.anchor = GridBagConstraints.CENTER;
		con0.fill = GridBagConstraints.BOTH;

		load.add((JPanel)tabbedAdapter.getLayoutComponent(),con0);

		PBasedModel parentNode = (PBasedModel)treeModel.getParentNode(nodeSelected);

		// Tabs come from the group's type node.
		if(buildTabs(parentNode))
		{
		    newPresentationAdapter = panelGroupData;

                    panelGroupHelper = null;

                    // setBusy(true,false) keeps the busy cursor with the navigator unlocked while
                    // data loads, and doUnbusy stops the final setBusy(false) from clearing it.
                    setBusy(true,false);
                    updateClientFromModel();
		    doUnbusy = false;

		    tabbedAdapter.registerComponentListeners();
		}
		else
		{
	            panelGroupHelper = createHelperPanel(
			bundle.getString("GROUP_HELPER"),
                        (String)HelpManager.idToURL("kfw.dialog.objectgroupeditor"));
		    newPresentationAdapter = panelGroupHelper;
		    panelGroupData = null;
		}

                updateButtonPanel(false);
	    }
	}
	// The old adapter in slot 1 is removed before the new one is set and laid out.
	removePresentationAdapter(getPresentationAdapter(1));
	setPresentationAdapter(newPresentationAdapter,1);
	((JComponent)newPresentationAdapter.getLayoutComponent()).setMinimumSize(new Dimension(0,0));
	layout(true);
	if(doUnbusy) setBusy(false);
	function.exit();
    }

    /**
     * Loads the selected group into a new pool. A missing REQUIRES_DATA_REFRESH counts as true, so
     * stored groups are refetched; a group created here has it false and is shown once from its
     * own properties, the flag then being removed so later selections refetch.
     */
    public boolean updateClientFromModel() {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "updateClientFromModel()");

        ObjectGroup modelGroup = (ObjectGroup)nodeSelected;
	Boolean refresh = (Boolean)nodeSelected.getProperty("REQUIRES_DATA_REFRESH",Boolean.TRUE);
	if(refresh.booleanValue())
        {
           getObjectGroupAndPopulateDataPool(modelGroup);
	}
	else
	{
           nodeSelected.removeProperty("REQUIRES_DATA_REFRESH");
           if(modelGroup != null)
           {
               populatePanelDataPool(modelGroup);
           }
	}
        return function.exitFunction(true);
    }

    /**
     * Builds the dialog's pool from a loaded group on the event thread, reposting itself when
     * called from a loader thread. Initial values come from the group's name, type, description
     * and last-modified fields, the selected node's "-1032" value and each tab's property; the
     * handlers get the pool, and current values are set equal to initial.
     */
    public void populatePanelDataPool(final ObjectGroup _theGroup ) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "populatePanelDataPool(ObjectGroup)");

        if(!SwingUtilities.isEventDispatchThread()) {
            try {
                // re-run on the event dispatch thread
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            populatePanelDataPool(_theGroup);
                        }
                    });
            } catch (Exception e) {
                if(function.isTracing(classOf.Error))
                {
                    function.print("Exception in populatePanelDataPool");
                    function.print(e, true);
                }
                } finally {
                function.exit();
            }
            return;
        }

	if(function.isTracing(classOf.Detail))
	{
	    function.print("Updating client for: id=<" + _theGroup.getId()  +
			   ">, type=<" + _theGroup.getGroupType() + ">");
	}

	dataPool = new PBasedPanelDataPool(_theGroup.getId(),
	  "OBJECT_GROUP");

        dataPool.setInitialValue("-1022",
			       _theGroup.getName());
        dataPool.setInitialValue("OBJECT_GROUP_TYPE",
                _theGroup.getGroupType());
        dataPool.setInitialValue("-1023",
			       _theGroup.getDescription());
	dataPool.setInitialValue("-1041",
			       _theGroup.getLastModifiedBy());
	dataPool.setInitialValue("-1040",
			       _theGroup.getLastModifiedOn());
        // AVAILABLE_FILTER always gets an entry, null when the node has no "-1032"; the "-1032"
        // entry itself exists only if the node has it.
        dataPool.setInitialValue("AVAILABLE_FILTER",
			       nodeSelected.getProperty(
                                       "-1032"));

	if(nodeSelected.containsProperty("-1032"))
	{
            dataPool.setInitialValue("-1032",
			       nodeSelected.getProperty(
                                       "-1032"));
	}

	if(tabbedAdapter != null)
	{
	    JTabbedPane theTabPane = (JTabbedPane)tabbedAdapter.getComponent();
	    if(theTabPane != null)
	    {
		    int tabcount = theTabPane.getTabCount();
		    for(int ix=0; ix<tabcount;ix++)
		    {
			Component tab = theTabPane.getComponentAt(ix);
			// Each CPanel tab is read through an AssignmentPanelBaseHandler, which names the group
			// property that tab edits.
			if(tab instanceof CPanel)
			{
				AssignmentPanelBaseHandler aHandler =
				  (AssignmentPanelBaseHandler)((CPanel)tab).getClassHandler();
				String propName = aHandler.getPropertyName();
				dataPool.setInitialValue(propName, _theGroup.getProperty(propName));
				if(function.isTracing(classOf.Detail))
				{
				    function.print("Set Pool Value: " + propName + "=<" +
					dataPool.getInitialValue(propName) + ">");
				}
				aHandler.setData(dataPool);
				// Only the first tab's handler is activated here.
				if(ix == 0) aHandler.panelActivated();
			}
		    }
	    }
	}
	// Display flags come from the selected node or its nearest ancestor that has them.
	if(handler != null)
	{
	    handler.setAllowsNameUpdate(
		getGroupValue("ALLOWS_NAME_UPDATE",nodeSelected));
	    handler.setShowDescription(
		getGroupValue("SHOW_DESCRIPTION",nodeSelected));
	    handler.setShowLastModUser(
		getGroupValue("SHOW_LAST_MOD_USER",nodeSelected));
	    handler.setShowLastModDate(
		getGroupValue("SHOW_LAST_MOD_DATE",nodeSelected));
	    handler.setModifyPermitted(
		getGroupValue("MODIFY_PERMISSION",nodeSelected));
	    handler.updateDisplay();
	    handler.setData(dataPool);
	}
	// Making current equal to initial leaves the pool clean, so nothing counts as unsaved until
	// the user edits.
	dataPool.setCurrentValuesFromInitial();
        // The loaded group is trimmed once its values are in the pool.
        if(_theGroup != null) stripObjectGroup(_theGroup);
        function.exit();
    }

    /**
     * Fetches the full group by id and type; from the event thread the fetch runs on a new thread,
     * and populatePanelDataPool then reposts itself back.
     */
    private void getObjectGroupAndPopulateDataPool(final ObjectGroup _theGroup ) {
        Function function = null;

        function = unit.entry(entryOf.Private,
                              "getObjectGroupAndPopulateDataPool(ObjectGroup)");
        if(SwingUtilities.isEventDispatchThread()) {
            Thread thread = new Thread() {
                public void run() {
                    ObjectGroup obGroup =
                           ObjectGroupManager.getObjectGroup(
                               getModelHelper((String)_theGroup.getProperty(
                                   "OBJECT_GROUP_TYPE")),_theGroup);
                    populatePanelDataPool(obGroup);
                }
            };
            thread.start();
        } else {
            ObjectGroup obGroup =
                ObjectGroupManager.getObjectGroup(
                                               getModelHelper((String)_theGroup.getProperty(
                                                 "OBJECT_GROUP_TYPE")),_theGroup);
            populatePanelDataPool(obGroup);
        }
        function.exit();
    }

    /**
     * Removes every property except the generic ObjectGroup properties and the keys "-1020",
     * "-1021", "-1021A", DISPLAY_NAME, "-1032" and IS_NEW.
     */
    public void stripObjectGroup( ObjectGroup _theGroup ) {
        Array names =
           ObjectGroup.getGenericProperties();
        Enumeration props = _theGroup.propertyNames();
        while (props.hasMoreElements())
        {
           String propName = (String)props.nextElement();
           if(!names.contains(propName))
           {
                  if(!propName.equals("-1020") &&
                     !propName.equals("-1021") &&
                     !propName.equals("-1021A") &&
		     !propName.equals("DISPLAY_NAME") &&
		     !propName.equals("-1032") &&
		     !propName.equals("IS_NEW"))
                     _theGroup.removeProperty(propName);
           }
        }
    }

    /**
     * Calls getData on the main handler, then on each CPanel tab's handler in tab order; doIsValid
     * and modelModified call this before checking the pool.
     */
    public void updateModelFromClient() {
        Function function = null;

        function = unit.entry(entryOf.Public, "updateModelFromClient()");

	if(handler != null) handler.getData();

	if(tabbedAdapter != null)
	{
	    JTabbedPane theTabPane = (JTabbedPane)tabbedAdapter.getComponent();
	    if(theTabPane != null)
	    {
		    int tabcount = theTabPane.getTabCount();
		    for(int ix=0; ix<tabcount;ix++)
		    {
			Component tab = (Component)theTabPane.getComponentAt(ix);
			if(tab instanceof CPanel)
			{
				CPanelBaseHandler aHandler = (CPanelBaseHandler)((CPanel)tab).getClassHandler();
				if(aHandler != null) aHandler.getData();
			}
		    }
	    }
	}
        function.exit();
    }

    /**
     * Wraps one group for the batch form.
     */
    public void doGroupAction(String actionType, ObjectGroup selection) {
        ObjectGroup selections[] = new ObjectGroup[]{ selection };
        doGroupAction(actionType,(Object[])selections);
    }

    /**
     * For each selected group, collects the ids of all member objects, expanding nested groups,
     * and passes the action and that id array to the static doGroupAction(String, String[]) of the
     * type's EDITOR_HELPER class. Members come from the MEMBERS property when present, otherwise
     * from ObjectGroupManager; reflection errors are only traced.
     */
    public void doGroupAction(String actionType, Object[] selections) {
        Function function = null;

	function = unit.entry(entryOf.Public,
			      "doGroupAction(String, ObjectGroup[])");

	if(function.isTracing(classOf.Detail))
	    function.print("Doing Group Action: action=<" + actionType + ">, selections=<" +
			   selections + ">");

	if(selections != null)
	{
	    for(int selIndex = 0; selIndex < selections.length; selIndex++)
	    {
		ObjectGroup objGroup = (ObjectGroup)selections[selIndex];
		Array objectMembers = (Array)objGroup.getProperty("MEMBERS");
		if(objectMembers == null)
		{
		    if(((String)objGroup.getProperty("OBJECT_GROUP_TYPE")) != null)
			objectMembers = ObjectGroupManager.getMembersForObjectGroup(
			    getModelHelper((String)objGroup.getProperty("OBJECT_GROUP_TYPE"))
				,objGroup);
		}
		Array actionItems = new Array();
		// E.g. members [object A, group G] with G holding B and C give ["A", "B", "C"]; a null
		// member list gives an empty array that is still passed on.
		createActionList(null,actionItems,objectMembers);
		if(function.isTracing(classOf.Detail))
		{
		    function.print("Created action list: actionItems=<" + actionItems + ">");
		}
		String actionList[] = new String[actionItems.size()];
		for(int ii = 0; ii < actionItems.size(); ii++)
	            actionList[ii] = (String)actionItems.at(ii);
		String objectType =
		    (String)objGroup.getProperty("OBJECT_GROUP_TYPE");
		if(objectType != null)
		{
		    PropertySet pObjectType = ObjectTypeMgr.getObjectType(objectType);
		    if(pObjectType != null)
		    {
			PropertySet groupableObjectProps = (PropertySet)pObjectType.getProperty(
				"GROUPABLE_OBJECT");
			String editorHelperName =
			    (String)groupableObjectProps.getProperty(
			       "EDITOR_HELPER");

			// the editor helper class performs the action through a static method
			Class editorHelperClass = null;
			try {
				editorHelperClass = Class.forName(editorHelperName);
				if(editorHelperClass != null)
				{
					Method doGroupEditorFn = editorHelperClass.getMethod(
						"doGroupAction",
						new Class[]{ String.class, String[].class } );
					Object[] params = new Object[]{ actionType, actionList };
						if(doGroupEditorFn != null)
					{
						doGroupEditorFn.invoke(null,params);
					}
				}
		            } catch (ClassNotFoundException e) {
				if(function.isTracing(classOf.Detail))
				{
				        function.print("ClassNotFoundException: Could not load editorHelper class '" +
						editorHelperName + "'");
				        function.print(e, true);
				}
                            } catch (Exception e) {
				if(function.isTracing(classOf.Detail))
				{
					function.print("Exception: Could not invoke method 'doGroupAction'" +
						    " from editorHelper '" + editorHelperName + "'");
				    function.print(e, true);
				}
                        }
                    }
                }
	    }
	}

	function.exit();
    }

    /**
     * Appends member ids depth-first in member order, keeping duplicates; modelHelper is set only
     * while null, so the first nested group's helper is reused for every deeper lookup.
     */
    public void createActionList(String modelHelper, Array actionItems, Array objectMembers)
    {
	Function function = null;

	function = unit.entry(entryOf.Public,"createActionList(String, Array, Array)");

	if(objectMembers != null)
	{
	    for(int objIndex = 0; objIndex < objectMembers.size(); objIndex++)
	    {
		PropertySet member = (PropertySet)objectMembers.at(objIndex);
		String objType = (String)member.getProperty("-1021");
		String objId  = (String)member.getProperty("-1020");
		if(objType.equals("OBJECT_GROUP"))
		{
		    // nested group, collect its members recursively
		    String groupType =
			(String)member.getProperty("OBJECT_GROUP_TYPE");
		    if(groupType != null)
		    {
			ObjectGroup objectGroup = new ObjectGroup(objId,groupType);
			if(modelHelper == null) modelHelper = getModelHelper(groupType);
			createActionList(modelHelper, actionItems,
			    ObjectGroupManager.getMembersForObjectGroup(modelHelper,objectGroup));
		    }
		}
		else
		{
		    actionItems.add(objId);
		}
	    }
	}

	function.exit();
    }

    /**
     * Only records trace entry and exit.
     */
    public static void runEditor(PBasedModel model) {
        Function function = null;

        function = unit.entry(entryOf.Public,
                              "runEditor(PBasedModel)");
	function.exit();
    }

    /**
     * Returns the MODEL_HELPER class name from the type's GROUPABLE_OBJECT set, or null for a null
     * or unknown type; validation, id generation and every ObjectGroupManager call here are keyed
     * by it.
     */
    public static String getModelHelper(String groupType) {
        Function function = null;

	function = unit.entry(entryOf.Public, "getModelHelper(String)");

	String modelHelperName = null;
	if(groupType != null)
	{
	    PropertySet pObjectType = ObjectTypeMgr.getObjectType(groupType);
	    if(pObjectType != null)
	    {
		PropertySet groupableObjectProps = (PropertySet)pObjectType.getProperty(
			"GROUPABLE_OBJECT");
		modelHelperName = (String)groupableObjectProps.getProperty(
			"MODEL_HELPER");
	    }
	}

	return (String)function.exitFunction(modelHelperName);
    }

    /**
     * Returns the raw MODIFY_PERMISSION string, not the resolved Boolean that createGroupTypeNode
     * stores on type nodes.
     */
    public static String getModifyIsPermitted(String groupType) {
        Function function = null;

	function = unit.entry(entryOf.Public, "getModifyIsPermitted(String)");

	String modifyPerm = null;
	if(groupType != null)
	{
	    PropertySet pObjectType = ObjectTypeMgr.getObjectType(groupType);
	    if(pObjectType != null)
	    {
		PropertySet groupableObjectProps = (PropertySet)pObjectType.getProperty(
			"GROUPABLE_OBJECT");
		modifyPerm = (String)groupableObjectProps.getProperty(
			"MODIFY_PERMISSION");
	    }
	}

	return (String)function.exitFunction(modifyPerm);
    }

    public boolean changesWereMade() {
	return changeMade;
    }

    /**
     * Null until the first removal.
     */
    public Array getRemovedList() {
	return removedList;
    }

    public void modelModified() {
	modelModified(true);
    }

    /**
     * Called when panel content changes; with pullIn the handlers' values are read first so the
     * dirty check sees them.
     */
    public void modelModified(boolean pullIn) {
        if(pullIn)
            updateModelFromClient();
        if((dataPool != null) && dataPool.isDirty())
        {
            updateButtonPanel(true);
        }
        else
        {
            updateButtonPanel(false);
        }
    }

    /**
     * Outside in-context mode, button 1 follows dirty and button 2 stays enabled; in context,
     * select-only enables only 2 and otherwise only 1 is enabled. Button 4 follows dirty in every
     * mode.
     */
    public void updateButtonPanel(boolean dirty) {
        if(ebp != null)
        {
            if(inContext)
            {
                if(inContextSelectOnly)
                {
                    ebp.getButton(1).setEnabled(false);
                    ebp.getButton(2).setEnabled(true);
                }
                else
                {
                    ebp.getButton(1).setEnabled(true);
                    ebp.getButton(2).setEnabled(false);
                }
            }
            else
            {
                ebp.getButton(1).setEnabled(dirty);
                ebp.getButton(2).setEnabled(true);
            }
            ebp.getButton(4).setEnabled(dirty);
        }
    }

    /**
     * Loads a type or affinity node's groups into the tree on the calling thread, then posts the
     * view update: reinstall the model, clear the node's not-loaded marker, restore expansions and
     * select. When the target carries a "-1032" value, the first affinity node matching it is
     * found and loaded too, and a second posted step opens and selects.
     */
    private void processObjectGroups(PBasedModel _modelToExpand, PBasedModel _modelToSelect,
        String _modelHelper, String _objectType, String _affinityId, boolean _getObjectsInGroup,
        MutablePBased _attachNode, String _nodeType) {
        Function function = null;

        function = unit.entry(entryOf.Private,
                              "processObjectGroups(String,String,String,boolean,MutablePBased,String)");

        expandedObjects = treeAdapter.getExpandedObjects();

       // Only type nodes load by type; every other node kind, including the root, loads by
       // affinity.
       if(_nodeType.equals("GROUP_TYPE_NODE"))
       {
           ObjectGroupManager.addObjectGroupsForType(null,_modelHelper, _objectType,
			_affinityId, _getObjectsInGroup, treeModel, (PBasedModel)_attachNode);
       }
       else
       {
           ObjectGroupManager.addObjectGroupsForAffinity(null,_modelHelper, _objectType,
			_affinityId, _getObjectsInGroup, treeModel, (PBasedModel)_attachNode);
       }

       expandedObjects.add(treeModel.getPathForNode(_modelToExpand));

       try {
            final PBasedModel _modelToSelect2 = _modelToSelect;
            final PBasedModel _modelToExpand2 = _modelToExpand;
            final String _modelHelperXYZ = _modelHelper;
            final String _objectXYZ = _objectType;
            final boolean _showChildlessAppNodeXYZ = _getObjectsInGroup;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setNavigatorModel(treeModel);
                    // Removing the marker keeps willExpand from loading this node again.
                    _modelToExpand2.removeProperty("-1048");

                    if( (_modelToSelect2 != null) && (_modelToSelect2.containsProperty("-1032")) )
		    {
                        // also load the affinity node matching the selection's filter
                        String nodeSelectedFilter =
			    (String)_modelToSelect2.getProperty("-1032");
			// ObjectGroupTreePredicate matches affinity nodes whose affinity intersects the
			// target's value.
			PBasedModel mNode = (PBasedModel)treeModel.findFirstNode(treeModel.getRootNode(),
		          2,new ObjectGroupTreePredicate(nodeSelectedFilter));

			ObjectGroupManager.addObjectGroupsForAffinity(null,_modelHelperXYZ, _objectXYZ,
			    nodeSelectedFilter, _showChildlessAppNodeXYZ, treeModel, mNode);

			if(mNode != null)
			    expandedObjects.add(treeModel.getPathForNode(mNode));
			    final PBasedModel mNode2 = mNode;
			        SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
					setNavigatorModel(treeModel);
					if(mNode2 != null)
					    mNode2.removeProperty("-1048");
					treeAdapter.expandObjects(expandedObjects);
					// A real target is selected; a target whose "-1021" is "*DUMMY_NODE*" gives
					// way to the matched affinity node.
					if( (_modelToSelect2 != null) && !(_modelToSelect2.getProperty(
					    "-1021")).equals("*DUMMY_NODE*") )
					    treeAdapter.selectObject(_modelToSelect2,true,true);
				    else if(mNode2 != null)
					treeAdapter.selectObject(mNode2,true,true);
				}
			    });
		    }
		    else
		    {
			    treeAdapter.expandObjects(expandedObjects);
			    if(_modelToSelect2 != null)
				treeAdapter.selectObject(_modelToSelect2,true,true);
			    else
				treeAdapter.selectObject(_modelToExpand2,true,true);
		    }

		    treeAdapter.enableToolBarActionsRequested(null);

                        setBusy(false);
                    }
                });
        } catch (Exception e) {
            if(function.isTracing(classOf.Error))
            {
                function.print("Exception in processObjectGroups");
                function.print(e, true);
            }
        }
        function.exit();
    }

    /**
     * Runs a load off the event thread: objects, by affinity or by type, when _showObjects,
     * otherwise groups, into _tree under _attachNode; it then blocks on invokeAndWait while the
     * event thread refreshes the view.
     */
    private void processObjects(OrderedModel _assigned, boolean _showObjects, TreeAdapter _adapter,
        PBasedTree _tree, Array _expandList, String _modelHelper, String _objectType, String _objectId,
        boolean _getObjectsInGroup, MutablePBased _attachNode, String _nodeType) {
       Function function = null;

       function = unit.entry(entryOf.Private,
           "processObjects(OrderedModel, boolean,TreeAdapter,PBasedTree,Array,String,String,String,boolean,MutablePBased,String)");
        String currentGroupType = null;
        try {
            // The pool's OBJECT_GROUP_TYPE element, when present, gives the type of the group
            // being edited; it and the pool's "-1020" value go to affinity object loads, and a
            // missing pool or element leaves them null.
            if(dataPool != null) {
                PanelDataElement e = (PanelDataElement)dataPool.getProperty("OBJECT_GROUP_TYPE");
                if(e != null)
                    currentGroupType = (String)e.getCurrentValue();
            }
        } catch (NullPointerException e) {
        }

	if(_showObjects)
	{
           if(_nodeType.equals("AFFINITY_TYPE_NODE"))
           {
               ObjectGroupManager.addObjectsForAffinity(_assigned,_modelHelper, _objectId, (dataPool != null ?
                  (String)dataPool.getProperty("-1020") : null), currentGroupType, _getObjectsInGroup, _tree,
		      (PBasedModel)_attachNode);
	   }
	   else
	   {
               ObjectGroupManager.addObjectsForType(_assigned,_modelHelper, _objectType, _objectId,
               _getObjectsInGroup, _tree, (PBasedModel)_attachNode);
	   }
        }
        else
        {
            if(_nodeType.equals("GROUP_TYPE_NODE"))
            {
                ObjectGroupManager.addObjectGroupsForType(_assigned,_modelHelper, _objectType,
			_objectId, _getObjectsInGroup, _tree, (PBasedModel)_attachNode);
	    }
	    else
	    {
               ObjectGroupManager.addObjectGroupsForAffinity(_assigned,_modelHelper, _objectType,
			_objectId, _getObjectsInGroup, _tree, (PBasedModel)_attachNode);
	    }
        }
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
			    // For the dialog's own tree the model is reinstalled and saved expansions
			    // reopened; another tree is set on the given adapter and opened from _expandList
			    // when one is given.
			    if(_tree == treeModel)
			    {
				setNavigatorModel(treeModel);
				treeAdapter.expandObjects(expandedObjects);
			    }
			    else if(_expandList == null)
			    {
				_adapter.setModel(_tree, true);
			    }
			    else
			    {
				_adapter.setModel(_tree);
				_adapter.expandObjects(_expandList);
			    }
			    setBusy(false);
		    }
	    });
        } catch (Exception e) {
            if(function.isTracing(classOf.Error))
            {
                function.print("Exception in processObjectGroups");
                function.print(e, true);
            }
        }
       function.exit();
    }

    /**
     * Runs processObjects on a new thread when called from the event thread, otherwise inline; the
     * inline path passes a null adapter, so it serves loads into the dialog's own tree.
     */
    protected void addObjects(
	final OrderedModel _assigned, final boolean _showObjects, final TreeAdapter _adapter,
	final PBasedTree _tree, final Array _expandList, String _modelHelper,
        String _objectType, String _objectId, boolean _getObjectsInGroup,
	final MutablePBased _attachNode, final String _nodeType) {
       Function function = null;

       function = unit.entry(entryOf.Private,
            "addObjects(OrderedModel,boolean,TreeAdapter,PBasedTree,String,String,String,boolean,MutablePBased,String)");
	final String _modelHelper2   = _modelHelper;
	final String _objectType2    = _objectType;
	final String _objectId2      = _objectId;
	final boolean _getObjectsInGroup2 = _getObjectsInGroup;

        // keep the loading off the event dispatch thread
        if(SwingUtilities.isEventDispatchThread()) {
            Thread thread = new Thread() {
                public void run() {
                    processObjects(_assigned, _showObjects, _adapter, _tree, _expandList, _modelHelper2,
			_objectType2, _objectId2, _getObjectsInGroup2,_attachNode, _nodeType);
                }
            };
            thread.start();
        } else {
	    processObjects(_assigned, _showObjects, null, _tree, _expandList, _modelHelper2,
			_objectType2, _objectId2, _getObjectsInGroup2, _attachNode, _nodeType);
        }
        function.exit();
    }

    /**
     * Moves the lock count by at most one: disabling locks only from zero, enabling unlocks only
     * when locked. E.g. with two direct lockNavigator calls outstanding, enableNavigator(true)
     * leaves one lock and the tree still disabled.
     */
    public void enableNavigator(boolean enable) {
	Function function = null;
	function = unit.entry(entryOf.Public,"enableNavigator(boolean)");
	if(function.isTracing(classOf.Detail)) {
	    WhereAmI.now("enable=" + enable, function, 2,
			 1);
	}
	if(treeAdapter != null) {
	    if(enable) {
		if(!isNavigatorEnabled()) {
		    unlockNavigator();
		}
	    } else {
		if(isNavigatorEnabled()) {
		    lockNavigator();
		}
	    }
	}

	function.exit();
    }

    /**
     * The tree is disabled only on the step from 0 to 1.
     */
    public void lockNavigator() {
	synchronized (navigatorLocks) {
	    Function function = null;
	    function = unit.entry(entryOf.Public,"lockNavigator()");
	    navigatorLocks = navigatorLocks.intValue()+1;
	    if(function.isTracing(classOf.Detail)) {
		WhereAmI.now("navigatorLocks=" + navigatorLocks, function,
			     2, 1);
	    }
	    if(navigatorLocks.intValue() == 1) {
		if(treeAdapter != null) {
		    treeAdapter.setEnabled(false);
		}
	    }

	    function.exit();
        }
    }

    /**
     * The tree is enabled again only when the count returns to 0.
     */
    public void unlockNavigator() {
	synchronized (navigatorLocks) {
	    Function function = null;
	    function = unit.entry(entryOf.Public,"unlockNavigator()");
	    navigatorLocks = navigatorLocks.intValue()-1;
	    if(function.isTracing(classOf.Detail)) {
		WhereAmI.now("navigatorLocks=" + navigatorLocks, function,
			     2, 1);
	    }
	    if(navigatorLocks.intValue() == 0) {
		if(treeAdapter != null) {
		    treeAdapter.setEnabled(true);
		}
	    }

	    function.exit();
	}
    }

    /**
     * True while any lock is outstanding.
     */
    public boolean isNavigatorLocked() {
	boolean rc = false;
	synchronized (navigatorLocks) {
	    Function function = null;
	    function = unit.entry(entryOf.Public,"isNavigatorLocked()");
	    if(function.isTracing(classOf.Detail)) {
		WhereAmI.now("navigatorLocks=" + navigatorLocks, function,
			     2, 1);
	    }
	    rc = function.exitFunction(navigatorLocks.intValue() > 0);
	}
	return rc;
    }

    public boolean isNavigatorEnabled() {
	Function function = null;
	function = unit.entry(entryOf.Public,"isNavigatorEnabled()");

	return function.exitFunction(!isNavigatorLocked());
    }

    /**
     * Busy also locks the navigator and idle unlocks it.
     */
    public void setBusy(boolean isBusy) {
	Function function = null;
	function = unit.entry(entryOf.Public, "setBusy(boolean)");

	setBusy(isBusy,!isBusy);

	function.exit();
    }

    /**
     * The cursor change is queued to the event thread, while the navigator change happens at once
     * on the caller's thread.
     */
    public void setBusy(final boolean _isBusy, boolean enableNavigator) {
	Function function = null;
	function = unit.entry(entryOf.Public,"setBusy(boolean,boolean)");
	if(function.isTracing(classOf.Detail)) {
	    WhereAmI.now("isBusy=" + _isBusy, function, 2,
			 1);
	}

	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		UIFeedbackMgr.setForegroundBusy(getClientPane(),_isBusy,true,false);
	}});
	enableNavigator(enableNavigator);

	function.exit();
    }

    /**
     * Tree search predicate matching AFFINITY_TYPE_NODE nodes against a target affinity parsed
     * from a string; an unparsable target is held as null.
     */
    private class ObjectGroupTreePredicate
        implements UnaryPredicate
    {
       private Affinity affinityToFind = null;

       public ObjectGroupTreePredicate(String affinityToFind)
       {
         try
           {
              this.affinityToFind = new Affinity(affinityToFind);
           }
         catch (Exception e) {}
       }

       /**
        * Null input throws; nodes of other kinds and unparsable node values fail, and other
        * affinity nodes pass when their affinity intersects the target.
        */
       public boolean execute(Object obj)
       {
          if (obj == null)
            throw new NullPointerException
              ("EXCEPTION: Affinity object required argument null");

          boolean ok = false;
          if(obj instanceof PBasedModel)
          {
            PBasedModel node = (PBasedModel)obj;
            if(node.getProperty("-1021").equals("AFFINITY_TYPE_NODE"))
            {
                String checkNodeAffVal = (String)node.getProperty("-1032");
                Affinity checkNodeAff = null;
                try
                    {
                      checkNodeAff = new Affinity(checkNodeAffVal);
                    }
                  catch (Exception e) {}

                 // the global affinity only matches itself
                 if((checkNodeAff != null) && checkNodeAff.toString().equals(Affinity.globalAffinity().toString()))
                 {
                    ok = (affinityToFind != null) && checkNodeAff.toString().equals(affinityToFind.toString());
                 }
                 else if((checkNodeAff != null) && (affinityToFind != null))
                ok = affinityToFind.intersectsWith(checkNodeAff);
                }
            }

            return ok;

        }

    }

}
