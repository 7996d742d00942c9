package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectGroup;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CMWApplet;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.CrossReferenceHelper;
import candle.fw.pres.DistributionHelper;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.Navigator;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.pres.adapters.SituationEditAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.AbstractFormula;
import candle.fw.util.AffinityHelper;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.SituationFormula;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.ObjectWrapper;
import candle.kjr.util.Threshold;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessCollator;
import com.objectspace.jgl.predicates.LessString;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Properties dialog for situations, with a navigation tree of the situations.
 */
public class SituationPropertiesDialog extends BasePropertiesDialog implements
		CollapseExpandEventListener, PBasedModel.Listener, WindowListener{
	
	/**
	 * Root model for this instance
	 */
	private PBasedModel rootModel;
	/**
	 * Application node built most recently while the tree is populated from a situation list; when
	 * it is non-null after population, init and the filter refresh expand firstAppNode so the
	 * first application group opens.
	 */
	private PBasedModel appNodeModel;
	/**
	 * cached reference to the Navigator tree
	 */

	private PBasedTree navigationTree;
	/**
	 * last selected model in the Navigation tree
	 */

	private PBasedModel lastModelSelected;
	/**
	 * Toolbar actions created by SituationTree.buildToolBar. Show is built only when showSitOK is
	 * true, and the other three only when creating situations is permitted, so each may stay null
	 * and is tested for null before it is enabled or disabled.
	 */
	private ActionAdapter newSit = null;
	private ActionAdapter showSit = null;
	private ActionAdapter anotherSit = null;
	private ActionAdapter deleteSit = null;
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	// Resource group for the situation nodes
    private static ResourceGroup sitResGroup = null;
	/**
	 * Trace unit shared by every instance and by the static helpers; it is created in the static
	 * initializer at the end of the class, which runs after the static field initializers above
	 * it.
	 */
	static Unit unit;
	/**
	 * Defaults for a new situation. createSituation, saveOriginal and PutSituationDefinition
	 * repeat the same values (900, 1, 90, true, false) as literals, so changing one of these
	 * constants alone does not change what those methods write or compare.
	 */
	public static final int DEFAULT_DURATION = 900;
	public static final int DEFAULT_PERSIST = 1;
	public static final int DEFAULT_SEVERITY = 90;
	public static final boolean DEFAULT_AUTOSTART = true;
	public static final boolean DEFAULT_ACT_ITEM = false;
	public static final boolean DEFAULT_ACT_INTVL = false;
	public static final boolean DEFAULT_ACT_BYCMS = false;
	public static final String DEFAULT_STATE = "Critical";
	/**
	 * Zero interval value; a zero sampling interval is not treated as a change.
	 */
    public final static Integer INT_ZERO = 0;
	/**
	 * Key of the mark placed on a situation built by copying another. bg_selectSituation then uses
	 * the model itself as the definition instead of asking the server, and PutSituationDefinition
	 * consumes the mark and forces one full save.
	 */
	public static final String CREATE_ANOTHER = "CreateAnother";
	/**
	 * Limits on situations. PutSituationDefinition truncates the description with the literal 64
	 * rather than MAX_DESCRIPTION, so the two must be kept equal by hand.
	 */
	public static final int MAX_SITUATION_PREDICATE_COUNT = 50;
	public static final int MAX_DESCRIPTION = 64;
	private static final boolean SHOW_ALL = false;
	private static final boolean ASSOC_OBJ = true;
	private static final boolean ASSOC_ELIGIBLE = false;
	private static final boolean ASSOC_WITH_APP = false;
    static final private Bundle bundle = KfwBundle.getBundle();
    /**
     * Global and CMS affinities, set once by the first constructor and then shared by all dialogs.
     * updateTree and populateSituationTreeModel compare node affinities against the string forms,
     * so static code that reads them before any dialog has been built sees null.
     */
    static private Affinity GLOBAL_AFF = null;
    static private String GLOBAL_AFF_STR = null;
    static private Affinity CMS_AFF = null;
    static private String CMS_AFF_STR = null;
    /**
     * Fallback name and resource for the dummy root node that createSituationTreeModel builds when
     * the navigator parent of a situation cannot be found.
     */
    private final static String SituationNode = bundle.getString("SIT_S_TEXT");
	/**
	 * Flag keys written by RequestSituationDefinition when a formula fails to parse or compile.
	 * The compile key starts with a space, and bg_selectSituation reads the same literal with the
	 * space, so both spellings must match exactly.
	 */
	private static final String SYNTAX_CHECK_FAILED = "FMLA_SYNTAX";
	private static final String FORMULA_COMPILE_EXCEPTION = " FMLA_XCPT";
	/**
	 * Token that copySituationDefinition replaces, in the copied -17004 text, with the quoted id
	 * of the source situation.
	 */
	private static final String SITNAME_REF = "$ISITSTSH.SITNAME$";
    /**
     * Static, so shared by every open dialog. PutSituationDefinition sets it when the user rejects
     * distribution coordination, and each editApply clears it at the start. While it is set,
     * editApply does not select the new node and editOK keeps the dialog open.
     */
    static private boolean noSelectOnNew = false;
    /**
     * Two-button and four-button sets for the delete confirmation. showOptionDialog returns the
     * index of the chosen button, which is why the switch in deleteSituationFromTree tests 0 to 3
     * and why these arrays must keep this order.
     */
    static final private String[] OPTION_BTNS = new String[] 
    {
        bundle.getString("YES"),
        bundle.getString("NO")
    };
    static final private String[] MULT_OPTION_BTNS = new String[]
    {
        bundle.getString("YES"),
        bundle.getString("NO"),
        bundle.getString("YESTOALL"),
        bundle.getString("NOTOALL")
    };
	/**
	 * Indices into MULT_OPTION_BTNS; deleteSituationFromTree tests the same numbers as literals.
	 */
	private static final int YES_OPTION = 0;
	private static final int NO_OPTION = 1;
	private static final int YES_TO_ALL_OPTION = 2;
	private static final int NO_TO_ALL_OPTION = 3;
	/**
	 * This flag when set indicates that the situation being edited is assignable.
	 */
	private boolean sitIsAssignable = false;
	/**
	 * assignment state of the situation, stored on the model after a save
	 */
	private boolean sitIsAssigned = false;
	/*
	 * This flag indicates that the dialog runs stand-alone.
	 */
	private boolean standAlone = false;
	/**
	 * True while editApply runs; it is cleared on every exit path of editApply, including the
	 * early return after a failed validation.
	 */
	private boolean applyInProgress = false;
	/**
	 * Set by the Create Another toolbar action before the name dialog opens, so getSitName
	 * pre-fills the description and correlation flag from the source situation.
	 * SituationTree.actionPerformed clears it after every action.
	 */
	private boolean createAnotherInProgress = false;
	/**
	 * Set just before an IllegalStateException is thrown for a case the user has already seen in a
	 * message box; the handler that catches the exception clears it instead of beeping.
	 */
	private boolean skipBeep = false;
	/**
	 * True while bg_selectSituation is loading a definition; modelSelected returns at once while
	 * it is set, so selection events raised by that loading are ignored.
	 */
	private boolean ignoreModelSelect = false;
	/**
	 * Read once in the constructor from the global application context; when true,
	 * PutSituationDefinition compares the formula's attribute names against those recorded at load
	 * time and warns the user after saving if they differ.
	 */
	private boolean eifForwarding = false;
	/**
	 * Name of the report request used by GetTECServersList, and the column positions of its rows.
	 */
	protected static final String TEC_SERVERS_TABLE_NAME = "zkfw.GetTECServerList";
	protected static final int TEC_SERVER_ID = 0;
	protected static final int TEC_SERVER_NAME = 1;
	protected static final int TEC_SERVER_TEXT = 2;
    static final private ResourceBundle msgBundle = ResourceBundle.getBundle(
        "candle.fw.resources.KfwMessageBundle");
	// Image bundle for the situation icons
    static final private Bundle imageBundle = KfwImageBundle.getBundle();
	/**
	 * Icon key for application nodes; createAppNode and createAppNodes write the same literal into
	 * the -3000 property.
	 */
	private static final String APP_ICON = "KFW0062";
	/** the instance count */
    private static int instanceCount = 0;           // number of open situation editors
        //store the list of ActionAdapter objects that this properties dialog will be active for
    static private Array toolAdapters = null;
	// For attribute description panel
	private String defaultAttributeURL = HelpManager.idToURL("kfw.dialog.attributedefault");
	/**
	 * Filter state for the tree. populateSituationTreeModel passes allShowing as sitReqAttrsOnly,
	 * filterByObj as sitParentOnly, filterByEligible as sitIsAssignable and filterByApp as
	 * useFilters to requestSituationNames. allShowing instead selects the lazily expanded
	 * by-application tree and is set in stand-alone mode.
	 */
	private boolean filterByObj;
	private boolean filterByEligible;
	private boolean filterByApp;
	private boolean allShowing;
	
	/*
	 * Associates a selected tree node with the PBasedTree it belongs to.
	 */
	public class SelectedTreeNode implements PBased, Typed, ObjectWrapper {
		/**
		 * Wraps a tree node together with the tree it belongs to, so that actions receive a PBased
		 * whose property calls all go to the node, or to the tree when the node is null (the case
		 * of a right-click on empty space).
		 */
		PBasedTree tree=null;
		PBasedModel node=null;
		/**
		 * A tree is required. The node is stamped once with NAV_CTX_UNKNOWN taken from standAlone;
		 * a value already on the node is left in place, so the first wrapper to see a node decides
		 * it.
		 */
		public SelectedTreeNode(PBasedTree t, PBasedModel n){
			if(null==t){  throw new NullPointerException("Required  parameter 'tree' is null");}
			tree=t;
			node=n;
			if(null!=n && null==(Boolean)n.getProperty("NAV_CTX_UNKNOWN")){
				n.putProperty("NAV_CTX_UNKNOWN", standAlone);  
			}
		}
		///////////////////////////////////////////////////////////////////////////
		public String getType() {
			Function f=unit.entry(entryOf.Public, "getType()");
			// Type resolution order: kfw.SITUATION_TREE when there is no node,
			// kfw.SITUATION_TREE_ROOT for the tree's root, otherwise the node's -1021A subtype,
			// falling back to its -1021 type. Action lookup by type depends on these strings.
			String type=null;
			if(null==node){
				type="kfw.SITUATION_TREE";
			} else if(node.equals(tree.getRootNode())){
				type="kfw.SITUATION_TREE_ROOT";
			} else {
				type=(String)node.getProperty("-1021A");
				if(null==type){
					type=(String)node.getProperty("-1021");
				}
			}
			return (String)f.exitFunction(type);
		}
		/**
		 * Returns the node when present, else the tree; every PBased method below casts this
		 * result and delegates to it.
		 */
		public Object getObject() {
			Function f=unit.entry(entryOf.Public, "getObject()");
			return (f.exitFunction(null!=node ? node : tree));
		}
		///////////////////////////////////////////////////////////////////////////////
		//  PBased Implementation
		///////////////////////////////////////////////////////////////////////////////
		public Object getProperty(String propertyName) {
			Function f=unit.entry(entryOf.Public, "getProperty(String)");
			return (f.exitFunction(((PBased)getObject()).getProperty(propertyName)));
		}
		/**
		 * The fullpath flag is ignored here and in the four-argument form; lookup always goes to
		 * the wrapped object's own properties.
		 */
		public Object getProperty(String propertyName, boolean fullpath){
			return getProperty(propertyName);
		}
		public Object getProperty(String propertyName, Object defaultValue) {
			Function f=unit.entry(entryOf.Public, "getProperty(String,Object)");
			return (f.exitFunction(((PBased)getObject()).getProperty(propertyName,defaultValue)));
		}
		public Object getProperty(String propertyName, Object defaultValue, boolean fullpath) {
			return getProperty(propertyName, defaultValue);
		}
		public PropertyElement getPropertyElement(String propertyName) {
			Function f=unit.entry(entryOf.Public, "getPropertyElement(String)");
			return ((PropertyElement)f.exitFunction(((PBased)getObject()).getPropertyElement(propertyName)));
		}
		public int propertyCount() {
			Function f=unit.entry(entryOf.Public, "propertyCount()");
			return (f.exitFunction(((PBased)getObject()).propertyCount()));
		}
		public boolean containsProperty(String arg0) {
			Function f=unit.entry(entryOf.Public, "containsProperty(String)");
			return (f.exitFunction(((PBased)getObject()).containsProperty(arg0)));
		}
		public Enumeration propertyNames() {
			Function f=unit.entry(entryOf.Public, "propertyNames()");
			return ((Enumeration)f.exitFunction(((PBased)getObject()).propertyNames()));
		}

		public Enumeration propertyElements() {
			Function f=unit.entry(entryOf.Public, "propertyElements()");
			return ((Enumeration)f.exitFunction(((PBased)getObject()).propertyElements()));
		}
		public PBased getProperties(){
			Function f=unit.entry(entryOf.Public, "getProperties()");
			return ((PBased)f.exitFunction(((PBased)getObject()).getProperties()));
		}
		public PBased getOverridingProperties(){
			Function f=unit.entry(entryOf.Public, "getOverridingProperties()");
			return ((PBased)f.exitFunction(((PBased)getObject()).getOverridingProperties()));
		}
	}
	//====================================================================================
	////
////
	//	Inner-Class:	SituationTree
////
	////
	//====================================================================================
	/**
	 * responsible for displaying the situation nodes objects in the navigator.
	 */
	class SituationTree extends TreeAdapter implements ActionAdapterListener, KfwIds{
		/**
		 * Navigator adapter of the dialog. It puts the tree below an optional toolbar in a
		 * BorderLayout panel, turns tree selections (or the node under a right-click) into
		 * SelectedTreeNode arrays for actions, and routes toolbar buttons to the create,
		 * create-another, delete and filter handlers. It reaches back into the dialog through spd
		 * and through the enclosing instance.
		 */
		private JPanel layoutPanel = null;
		private SituationPropertiesDialog spd = null;
		private ToolBarAdapter tba = null;
		private boolean showSitOK=true; // whether the Show button is added
		private SelectedTreeNode[] selectedTreeNodes = null;
		//////////////////////
		// Constructor
		//////////////////////
		SituationTree(SituationPropertiesDialog spd, boolean showSitOK){
			super();
			this.spd=spd;
			this.showSitOK=showSitOK;
			layoutPanel = new JPanel(new BorderLayout(0,5));
			layoutPanel.add((JComponent)super.getLayoutComponent(),BorderLayout.CENTER);
			// The toolbar is built during construction, so showSitOK must be assigned before this
			// call; a null toolbar (no permitted buttons) leaves the north region empty.
			tba = buildToolBar();
			if(null != tba) layoutPanel.add(tba.getToolBar(),BorderLayout.NORTH);
		}
		/**
		 * Only a MouseEvent context yields a node under the mouse; a menu raised from the keyboard
		 * passes no such context and falls back to the plain tree selection.
		 */
		protected SelectedTreeNode[] getSelections(AdapterInputEvent ev){
			SelectedTreeNode[] sels = null;
			Function f=unit.entry(entryOf.Public, "getSelections(AdapterInputEvent)");
			// for right-click menus, we need to be given the PBased object that was under the mouse
			PBasedModel objUnderMouse=null;
			selectedTreeNodes = null;
			Object obj=(null!=ev) ? ev.getContext(): null;
			if(null!=obj && obj instanceof MouseEvent){
				Point mpt = ((MouseEvent)obj).getPoint();
				objUnderMouse = (PBasedModel)getObjectUnderMouse((int)mpt.getX(),(int)mpt.getY());
			}
			sels = getSelections(objUnderMouse);
			return (SelectedTreeNode[])f.exitFunction(sels);
		}
		/**
		 * The list is built from the JTree's selected paths. If the right-clicked node is not
		 * among them, the list is replaced by that node alone. For example, with A and B selected,
		 * a right-click on C gives [C] and a right-click on B gives [A, B]. The method returns
		 * null rather than an empty array when nothing results, and it also caches the result in
		 * selectedTreeNodes.
		 */
		protected SelectedTreeNode[] getSelections(PBasedModel objUnderMouse){
			Function f=unit.entry(entryOf.Public, "getSelections(AdapterInputEvent)");
			selectedTreeNodes = null;
			TreePath[] pathsSel = ((JTree)getComponent()).getSelectionPaths();
			Array objSels = new Array();
			PBasedModel obj=null;
			PBasedTree pbastree = (PBasedTree)getModel();
			boolean rightClk_objIsSelected=false; // whether the object the user right-clicked  was previously selected.
			if(pathsSel!=null){
				for(int i=0; i<pathsSel.length; i++){
					obj = (PBasedModel)pathsSel[i].getLastPathComponent();
					if(obj==objUnderMouse) rightClk_objIsSelected=true;
					objSels.add(new SelectedTreeNode(pbastree,obj));
				}
			}
			if(!rightClk_objIsSelected && objUnderMouse!=null){
				objSels.clear();
				objSels.add(new SelectedTreeNode(pbastree,objUnderMouse));
			}
			int max = objSels.size();
			if (max>0){
				selectedTreeNodes = new SelectedTreeNode[max];
				for(int i=0; i<max; i++){
					selectedTreeNodes[i]=(SelectedTreeNode)objSels.at(i);
				}
			}
			objSels.clear();
			return (SelectedTreeNode[])f.exitFunction(selectedTreeNodes);
		}
		/**
		 * Anchor for the name dialog in getSitName; it depends on the New button having been
		 * built.
		 */
		public Component getCreateButton(){
			return spd.newSit.getComponent();
		}
		////////////////////////////////
		// ToolBarAdapter Overrides
		////////////////////////////////
		public ToolBarAdapter buildToolBar() {
			// context-sensitive buildToolBar
			//	possible buttons would include:
			// 		"Show", "New Sit.", "Create another", "Delete Situations",
			//	 	
			// default pbased used to check permissions at the situation level in general
			Function f=unit.entry(entryOf.Public,"buildToolBar()");
			// Permission is checked against a generic SITUATION model. Without permission, no New,
			// Create Another or Delete buttons are built. new_del records whether any button
			// exists: with no create permission and showSitOK false it stays 0, and the empty
			// toolbar is cleaned up and null is returned.
			PBasedModel pbas = new PBasedModel("SITUATION", "SITUATION");
			boolean createAndDelete = true;
			PropertySet ps = ObjectTypeMgr.getAction("kfw.CreateSituation");
			if(ps!=null){
				createAndDelete = ObjectTypeMgr.actionIsPermitted(getActionContext(),ps,pbas,null);
			}
			// now build toolbar...
			ToolBarAdapter tbu = new ToolBarAdapter(getAppContext());
			ImageIcon showImage = new ImageIcon(imageBundle.getImage("KFW0087f"));
			ImageIcon newImage = null;
			ImageIcon addImage = null;
			ImageIcon deleteImage = null;
			int new_del=0;
			if(createAndDelete){
				newImage = new ImageIcon(imageBundle.getImage("KFW0087e"));
				addImage = new ImageIcon(imageBundle.getImage("KFW0087b"));
				deleteImage = new ImageIcon(imageBundle.getImage("KFW0087c"));
				new_del = 1;
			}
			if(showSitOK){
				spd.showSit = new ActionAdapter(this,8000,bundle.getString("KFW0065b"), showImage);
				tbu.addAction(spd.showSit);
				// override to '1' so we don't end up with a NULL ToolbarAdapter...
				// at this point, it should contain at least the 'Show' button.
				new_del = 1;
			}
			if(null!=newImage){
				spd.newSit = new ActionAdapter(this,8001,bundle.getString("KFW0065a"), newImage);
				tbu.addAction(spd.newSit);
			}
			if(null!=addImage){
				spd.anotherSit = new ActionAdapter(this,8002,bundle.getString("KFW0065c"), addImage);
				tbu.addAction(spd.anotherSit);
			}
			if(null!=deleteImage){
				spd.deleteSit = new ActionAdapter(this,8003,bundle.getString("KFW0065e"), deleteImage);
				tbu.addAction(spd.deleteSit);
			}
			if(0==new_del){
				tbu.cleanup();
				tbu=null;
			}
			return (ToolBarAdapter)f.exitFunction(tbu);
		}

		/**
		 *  Button toolbar listener ...
		 */
		public void actionPerformed(ActionAdapterEvent aevt) {
			Function f=unit.entry(entryOf.Public,"actionPerformed(ActionEvent)");
			// Two kinds of source arrive here. A Pair from a context menu carries the action
			// definition and the clicked SelectedTreeNode, which is expanded back into a full
			// selection. Any other source is a toolbar button identified by its action id (see
			// Action). Delete acts on all selected paths, or on lastModelSelected when nothing is
			// selected; the other ids go to performActionOnSelection with the last selected model.
			Object src =aevt.getObjSource();
			if(src instanceof Pair)	{
				// context menu action..call executeAction
				PropertySet ps = (PropertySet)((Pair)src).first;
				SelectedTreeNode stn = (SelectedTreeNode)((Pair)src).second;
				PBasedModel pbms = (null==stn) ? null : stn.node; //might be null target if root was right clicked/FMA.
				ObjectTypeMgr.executeAction(getActionContext(),ps,getSelections(pbms));
			} else {
				// must be toolbar action...or pre-selected popup action
				int actionId=aevt.getAction();
				if(actionId==8003) {
					// Delete the selected situations directly, since there is no
					// Pair item to start the action.
					TreePath[] paths = ((JTree)((TreeAdapter)getNavigatorAdapter()).getComponent()).getSelectionPaths();
					PBasedModel[] affectedObjects = null;
					if (null!=paths) {
						affectedObjects = new PBasedModel[paths.length];
						for (int i=0; i<paths.length; i++) {
							affectedObjects[i] = (PBasedModel)paths[i].getLastPathComponent();
						}
					} else {
						// Only delete one object
						affectedObjects = new PBasedModel[1];
						affectedObjects[0] = lastModelSelected;
					}
					deleteSituationFromTree(affectedObjects);
				} else {
					performActionOnSelection(actionId,spd.lastModelSelected);
				}
				super.actionPerformed(aevt);
			}
			// Cleared after both kinds of source, so the copy mode set by Create Another lasts for
			// that one action only.
			spd.createAnotherInProgress = false;  // reset the flag
			f.exit();
		}

		// performs the toolbar action on the selected node
		private void performActionOnSelection(int actionId, PBasedModel pn){
			Function f=unit.entry(entryOf.Public,"PerformActionOnSelected(int,PBased)");
			SitInfo sitInfo = null;	
			Object affinity = null;
			// Nothing happens without a node. The node's -1032 affinity seeds the name dialog.
			// Create (8001) builds a blank situation; Create Another (8002) passes the node's
			// -1020 id as the source to copy; Show (8000) opens the filter dialog. A SitInfo with
			// a null display name means no acceptable name was given, so nothing is created.
			if(pn!=null){
				affinity = pn.getProperty("-1032");
				switch(actionId){
				case 8001:
					{
						// Copy mode is switched off for a plain create. When the last selected
						// node is an application node (type -1028), it is expanded first so that
						// its children are loaded before the new situation is added under it.
						spd.createAnotherInProgress = false;
						// refresh the selected object
						if ( lastModelSelected != null &&
								lastModelSelected.getProperty("-1021").equals("-1028"))
							((TreeAdapter) getNavigatorAdapter()).expandObject(lastModelSelected); //refresh
						sitInfo= spd.checkSituationName(null,affinity, pn); // force to use the passed node
						if(null != sitInfo){
							if(null!=sitInfo.displayName)	{
								spd.createSituation(sitInfo,null);
							}
							sitInfo.cleanup();
							sitInfo=null;
						}
						break;
					}
				case 8002:
					{
						// create a situation based on the selected one
						spd.createAnotherInProgress = true;
						sitInfo = spd.checkSituationName(null,affinity, pn);
						if(null != sitInfo)	{
							if(null!=sitInfo.displayName){
								String orig = (String)pn.getProperty("-1020");
								sitInfo.sitAffinity = affinity;
								spd.createSituation(sitInfo,orig);
							}
							sitInfo.cleanup();
							sitInfo=null;
						}
						break;
					}
				case 8000:
					{
						showFilterDialog();
						break;
					}
				} // end switch
			}
			f.exit();
		}

		////////////////////////////////
		// BaseAdapter Overrides
		////////////////////////////////
		public Object getLayoutComponent(){return layoutPanel;}
		/**
		 * Invalidates before validating so that the layout of toolbar and tree is recomputed, then
		 * repaints.
		 */
		public void repaintComponent(){
			Component c =(Component)getLayoutComponent();
			if(null != c){
				c.invalidate();
				c.validate();
				c.repaint();
			}
		}
		/**
		 * After cleanup the adapter holds no panel, toolbar or dialog reference and cannot be used
		 * again.
		 */
		public void cleanup(){
			super.cleanup();
			if(null != layoutPanel){
				layoutPanel.removeAll();
				layoutPanel=null;
			}
			if(null!=tba){
				tba.cleanup();
				tba=null;
			}
			selectedTreeNodes = null;
			spd = null;
		}

		// Shows the filter dialog and rebuilds the tree with the chosen filters.
		private void showFilterDialog(){
			// Get JButton of situation view to anchor dialog
			if(showSit!=null) showSit.setEnabled(false);
			// The NODE property comes from the root model, or from its path in the navigator tree
			// when the root has none; it is passed to the filter dialog.
			String appNode=(String)rootModel.getProperty("NODE");
			if (null==appNode) {
				appNode=(String)navigationTree.getPathPropertyForModel(rootModel, "NODE");
			}
			// The SituationFilterDialog constructor shows the modal dialog, so this call returns
			// only after the user has closed it.
			SituationFilterDialog ufd=new SituationFilterDialog(spd.dialog,
					(JComponent)showSit.getComponent(),
					appNode,
					filterByObj,
					filterByEligible,
					filterByApp);			
			final Component nav = (Component)getComponent();
			// On OK, the three flags are stored and the tree is rebuilt on a worker thread. The
			// previous selection is kept if the new tree still contains it; otherwise the root is
			// selected. On cancel only the busy state and the Show button are restored.
			if(!ufd.wasCanceled()){
				filterByObj=ufd.isAssociatedWithObj();
				filterByEligible=ufd.isEligibleToAssociate();
				filterByApp = ufd.isAssociatedWithApp();
				// busy
				UIFeedbackMgr.setForegroundBusy(nav, true, true, true);
				// refresh the tree: build the model...
				new Thread(){
					public void run(){
						// Rebuilt with the new filter flags; the model is installed on this worker
						// thread, while the final busy and button updates are queued to the event
						// thread.
						final PBasedTree sitTree = populateSituationTreeModel();
						// re-set proper objects inside appropriate adapters...
						setNavigatorModel(sitTree);
						TreeAdapter navAdapter=(TreeAdapter)getNavigatorAdapter();
						// see if the selectedModel is in the sitTree
						if(!allShowing){ 
							// Collapse and expand events only drive the lazily loaded all-showing
							// tree, so the dialog stops listening in filtered mode.
							navAdapter.removeCollapseExpandEventListener(candle.fw.pres.dialogs.SituationPropertiesDialog.this);			
						} 
						
						// In all-showing mode the new root is selected; otherwise the last
						// selection is looked up in the new tree, falling back to the dialog's
						// root model.
						if(allShowing){
							navAdapter.selectObject((PBasedModel)sitTree.getRootNode(),true);
						} else if(null==spd.lastModelSelected){
							navAdapter.selectObject((Object)spd.rootModel,true);
						} else {
							PBased locatedInTree=null;
							locatedInTree= sitTree.findFirstNode(spd.lastModelSelected);
							if(null!=locatedInTree){
								navAdapter.selectObject(locatedInTree,true);
							} else {
								navAdapter.selectObject((Object)spd.rootModel,true);
							}
						}
						// The Show button disabled at the start of the method is re-enabled here,
						// after the rebuild, together with clearing the busy state.
						SwingUtilities.invokeLater(new Runnable() {
							public void run(){
								if (null != spd.appNodeModel) expandAppPath(sitTree);
								UIFeedbackMgr.setForegroundBusy(nav, false, true, true);
								if(spd.showSit!=null) spd.showSit.setEnabled(true);
							}
						});
					}
				}.start();
			} else {
				UIFeedbackMgr.setForegroundBusy(nav, false, true, true);
				if(spd.showSit!=null) spd.showSit.setEnabled(true);
			}
			return;
		}
		/**
		 *  returns the action context, with this dialog added to it.
		 */
		public Hashtable getActionContext(){
			// The dialog instance is placed in the context under the key SituationPropertiesDialog
			// so that actions executed through ObjectTypeMgr can reach it; a missing base context
			// is replaced with a new table.
			Function f=unit.entry(entryOf.Public, "getActionContext()");
			Hashtable tbl = super.getActionContext();
			if(tbl==null) tbl = new Hashtable();		
			// actions look up this dialog instance through the action context
			tbl.put("SituationPropertiesDialog", SituationPropertiesDialog.this);
			return (Hashtable)f.exitFunction(tbl);
		}		
		/**
		 * Menu entries come from the object actions of the current selection, computed with the
		 * clicked node as described in getSelections.
		 */
		protected void buildPopup(MenuDefinition menuDefn, ActionDispatcher ad, AdapterInputEvent ev){
			Hashtable context = getActionContext();
			ObjectTypeMgr.addObjectActions(context,menuDefn,ad,getSelections(ev),false);
		}
	}
	//====================================================================================
	////
	
	//	INNER Class:	SitInfo
	////
	//====================================================================================
	protected class SitInfo{
		/**
		 * Result of the name dialog and of name validation. createSituation uses displayName, and
		 * id when long names are enabled. A null SitInfo or a null displayName means no situation
		 * should be created. cleanup nulls the strings, after which any display-name check reads
		 * as no name.
		 */
		public String id=null;
		public String displayName="";
		public String sitDescription="";
		public Object sitAffinity=null;
		public boolean isCorrelated=false;
		public Array supportedStates=null;
		///////////////////
		//  CONSTRUCTORS
		///////////////////
		public SitInfo(String name, String descr, Object affinity, boolean isCorr){
			// Null arguments keep the empty-string defaults, so displayName and sitDescription
			// start non-null; only cleanup sets them to null.
			if(null!=name)displayName=name;
			if(null!=descr)sitDescription=descr;
			if(null!=affinity)sitAffinity=affinity;
			isCorrelated=isCorr;
		}
		///////////////////
		//  METHODS
		///////////////////
		public void cleanup(){
			id=null;
			displayName=null;
			sitDescription=null;
			sitAffinity=null;
		}
		public String toString(){
			StringBuffer b = new StringBuffer(SitInfo.class.toString());
			b.append(": ");
			b.append("id=").append(id).append("; ");
			b.append("displayName=").append(displayName).append("; ");
			b.append("sitDescription=").append(sitDescription).append("; ");
			b.append("sitAffinity=").append(sitAffinity).append("; ");
			b.append("isCorrelated=").append(isCorrelated).append("; ");
			b.append("supportedStates=").append(supportedStates).append("; ");
			return b.toString();
		}
	}
	//====================================================================================
	public SitInfo checkSituationName(String name){
		Function f=unit.entry(entryOf.Public, "checkSituationName(String)");
		return (SitInfo)f.exitFunction(checkSituationName(name,null,null,false));
	}
	public SitInfo checkSituationName(String name, Object affinity){
		return checkSituationName(name,affinity,null,false);
	}
  /**
   * True while willExpand is fetching a subtree. Further expansions return immediately while it is
   * set, and selectSituation waits in 100 ms steps until it is cleared.
   */
  private boolean populatingTree = false;

  /**
   * Message that the finally block of modelSelected shows in red before resetting it to empty.
   * bg_selectSituation fills it when a loaded formula failed to parse or compile, or appends a
   * not-editable notice.
   */
  private String statusLineMessage;

    /**
     * Navigator node passed to the constructor; in stand-alone mode it is replaced by a blank
     * model marked NAV_CTX_UNKNOWN, whose flag modelSelected copies onto each selected node.
     */
    private        PBasedModel nodeModel;      //nodeModel
  /**
   * Attribute names of the formula as last loaded or saved; it is an empty Array for a new or
   * copied situation and is compared in PutSituationDefinition when forwarding is on.
   */
  private Array attributeSet = null;
  /**
   * Created on the first load in bg_selectSituation and reused afterwards; each later load ends
   * the current edit before the new model is set.
   */
  private EditAdapter editAdapter;
  /**
   * Help panel shown in presentation slot 1 before a situation is loaded or when a non-situation
   * node is selected.
   */
  private PanelAdapter editHelper;
  /**
   * Whether the edit adapter is currently installed in the layout; cleared whenever slot 1 holds
   * another adapter.
   */
  private boolean adapterSet;
  /**
   * Situation node built by createSituationTreeModel for the initial selection; init looks it up
   * in the populated tree. A delete request clears it.
   */
  private PBasedModel modelSelected;

  /**
   * Target recorded by the four-argument checkSituationName. createSituation uses a
   * SelectedTreeNode target once to find the parent of the new node and then clears it.
   */
  private PBased actionTarget = null;

  /** Applications offered when creating a situation
  **/
  private Array appMap = null;

  private JLabel overrideStatus = null;
  /**
   * Set by updateSituationFormula. When present, its -17007a and -17007b values replace those of
   * the next definition loaded by bg_selectSituation, and that definition is flagged -17037.
   */
  private PBasedModel updatedSitModel = null;
  /**
   * Read-only status-bar field that shows the situation id; it exists only when long situation
   * names are enabled.
   */
  private JTextField situationIDStatus = null;
    private BrowserAdapter attrDesc = null;

	/**
	 * Three-argument form: duplicates re-open the name dialog.
	 */
	public SitInfo checkSituationName( String name, Object currentAffinityFilter,
										 PBased checkSitFilter ) {

		return (SitInfo) unit.entry(entryOf.Public, "checkSituationName(String,Object,PBased)").exitFunction( checkSituationName(name, currentAffinityFilter, checkSitFilter, false) );
	}

  /**
   * Validates a situation name, asking the user for a new one while the name is a duplicate.
   * Returns null when no acceptable name was given.
   */
	public SitInfo checkSituationName( String name, Object currentAffinityFilter,
										 PBased actionTarget, boolean failOnDuplicate ) {

    // Main name check; see the comment above the method.
    Function function = unit.entry(entryOf.Public, "checkSituationName(String,Object,PBased,boolean)");

    boolean accepted = false;
    String sitName = null;
    // lookupTarget is the node used for the server lookup of an existing definition, the tree root
    // for non-root targets; the original actionTarget is still what the name dialog receives.
    PBased lookupTarget = actionTarget;

    // look the name up from the root of the navigation tree unless the target already is the root
    if ( actionTarget != null && !( (String) actionTarget.getProperty( "-1021" ) ).equals( "ROOT" ) ) {
      // Without a navigator adapter or tree root, the action target itself is used for the lookup.
      SituationTree navigatorAdapter = (SituationTree) getNavigatorAdapter();
      if ( navigatorAdapter != null ) {
        PBasedTree tree = (PBasedTree) navigatorAdapter.getModel();
        if ( tree != null ) {
          Object rootNode = tree.getRootNode();
          if ( rootNode != null )
            lookupTarget = (PBased) rootNode;
        }
      }
    }
    this.actionTarget = actionTarget;

    SitInfo info;
    // A given name is validated directly; without one, the name dialog asks the user first.
    if ( name != null ) {
      info = new SitInfo( name, "", "", false );
      sitName = name;
    }
    else {
      info = getSitName( currentAffinityFilter, actionTarget );
      if ( info != null )
        sitName = info.displayName;
    }

    if ( sitName != null ) {
      // Loops until a name is accepted or the user gives up: getSitName returns null, or a
      // duplicate is found with failOnDuplicate set. Without long names, the name is trimmed and
      // spaces become underscores before the lookup, so " Disk Full " is checked as "Disk_Full".
      while ( !accepted && sitName != null ) {
        if ( !SituationHelper.isSituationLongNameEnabled )
          sitName = sitName.trim().replace( ' ', '_' );

        // A name that is empty after trimming ends the loop with no result.
        if ( sitName.length() > 0 ) {
          // In stand-alone mode the lookup target is marked as having no navigator context before
          // the lookup.
          if ( standAlone && lookupTarget != null )
            ( (MutablePBased) lookupTarget ).putProperty( "NAV_CTX_UNKNOWN", Boolean.TRUE );

          PBasedModel sitDef = SituationHelper.GetSituationDefinition( sitName, lookupTarget );
          // No definition found means the name is free. A kfw.PropGrp result is accepted, and its
          // -17040 states are copied into the result.
          if ( sitDef != null ) {
            if ( sitDef.getProperty( "-1021" ).equals( "kfw.PropGrp" ) ) {
              accepted = true;
              Array states = (Array) sitDef.getProperty( "-17040" );
              if ( states != null )
                info.supportedStates = states;
            }
            else if ( sitName.equals( (String) sitDef.getProperty( "-1022" ) )
                || SituationHelper.DoesDisplayNameExist( sitName ) ) {
              String msg = FixMessageFormat.format( msgBundle.getString( "SITDUPNAME_TEXT" ),
                  new String[] { sitName } );
              JOptionPane.showMessageDialog( getWindow(), msg, ResString.getString( "SITNEWTITLE" ),
                  JOptionPane.ERROR_MESSAGE );
              if ( failOnDuplicate ) {
                sitName = null;
              }
              else {
                info = getSitName( currentAffinityFilter, actionTarget );
                if ( info != null )
                  sitName = info.displayName;
                else
                  sitName = null;
              }
            }
            else {
              // Any other definition, for example one matched by id but with a different display
              // name, is accepted, and its -17040 states are copied.
              accepted = true;
              Array states = (Array) sitDef.getProperty( "-17040" );
              if ( states != null )
                info.supportedStates = states;
            }
          }
          else {
            accepted = true;
          }
        }
        else {
          sitName = null;
        }
      }
    }

    // A rejected name discards the result. An accepted one in long-name mode gets an id generated
    // from the display name and affinity filter when none is set; a name passed in by the caller
    // never has an id, so it always gets a generated one.
    if ( !accepted ) {
      if ( info != null ) {
        info.cleanup();
        info = null;
      }
    }
    else if ( SituationHelper.isSituationLongNameEnabled && info != null && info.displayName != null
        && ( info.id == null || info.id.trim().length() == 0 ) ) {
      info.id = SituationHelper.GenerateSituationID( info.displayName, currentAffinityFilter );
    }

    return (SitInfo) function.exitFunction( info );
	}

  /**
   * Loads the situation on a worker thread, then waits, polling every 100 ms, until any tree
   * population in willExpand finishes, and selects fSel. The busy state set here is cleared by
   * bg_selectSituation.
   */
  public void selectSituation(final PBasedModel fSel, final boolean f_modify,
                              final boolean f_actMod, final boolean f_newSit) {
    Function function = unit.entry(entryOf.Public, "selectSituation(PBasedModel, boolean, boolean, boolean)");

    Thread t = new Thread() {
      public void run() {
        bg_selectSituation(fSel, f_modify, f_actMod, f_newSit);
        try {
          while (populatingTree)
            Thread.sleep(100);
        } catch (Exception e) {
        }
        ( (TreeAdapter) getNavigatorAdapter()).selectObject( fSel, true, false );
      }
    };
    UIFeedbackMgr.setForegroundBusy( (Component) getClientPane(), true, true, true);
    t.start();
    function.exit();
  }

  public void
  bg_selectSituation( final PBasedModel f_selectedModel,
                      final boolean f_situationModifyAllowed,
                      final boolean f_actionModifyAllowed,
                      final boolean f_newSit) {

    // Runs off the event thread. The client pane and tree are disabled, with their enabled states
    // saved, and the definition is fetched unless the node is new or a copy. The status text is
    // computed, and the rest is queued to the event thread, where the definition is completed with
    // tree, node, affinity, group and access properties and handed to the edit adapter.
    final Function bgFunction = unit.entry(entryOf.Public, "bg_selectSituation(PBasedModel, boolean, boolean, boolean)");
	  final TreeAdapter navigatorAdapter = ( TreeAdapter )getNavigatorAdapter();
	  final Array compStates = JR_Utility.gatherComponentStates( getClientPane() );
	  final JTree component = (JTree)navigatorAdapter.getComponent();
	  final Array navCompStates = JR_Utility.gatherComponentStates( component );

    JR_Utility.setEnabled( getClientPane(), false );
	  JR_Utility.setEnabled( component, false );

	  // Selection events raised while the definition loads are ignored; the flag is cleared when
	  // loading ends or fails.
	  ignoreModelSelect = true;
	  final String	f_name;
	  String	f_sitFormula = null;
	  String	f_id = null;
	  final PBasedModel f_sitDef;

	  // Id, display name and formula text are read from the tree node before any fetch; the
	  // display name is later forced onto the loaded definition.
	  f_id = ( String )f_selectedModel.getProperty( "-1020" );
	  f_name = ( String )f_selectedModel.getProperty( "-1022" );
	  f_sitFormula = ( String )f_selectedModel.getProperty( "-17007a" );

	  // If we are creating another, then don't go to the server for the definition;
	  //  the selected model itself is used as the definition
		Boolean b_cAnother =
			( Boolean ) f_selectedModel.getProperty( "CreateAnother", Boolean.FALSE );

	  // An empty formula string marks a situation never saved to the server. Such a node, or a
	  // CreateAnother copy, is used directly as the definition and recorded as the original, and
	  // the attribute set is reset to empty. A null formula still goes to the server.
	  if( f_sitFormula != null && f_sitFormula.length() == 0 || b_cAnother.booleanValue() ) {
	    f_sitDef = f_selectedModel;
      saveOriginal( f_selectedModel );
	    attributeSet = new Array();
	  }
	  else {
      try {

        f_sitDef = requestSituationDefinition( f_id, f_selectedModel );
      }
      catch( Exception e ) {
        // On a failed fetch the dialog returns to idle: busy state cleared, component states
        // restored, the selection memory cleared, and the help page shown again when a help panel
        // exists.
        UIFeedbackMgr.setForegroundBusy( getClientPane(), false, false, false );
        JR_Utility.restoreComponentStates( compStates );
        JR_Utility.restoreComponentStates( navCompStates );
        ignoreModelSelect = false;
		    lastModelSelected = null;
		    modelSelected = null;
        if ( editHelper != null )
          _setHelperPanelURL( HelpManager.idToURL( "kfw.dialog.situationeditor" ) );

        return;
      }
    }

    if( f_sitDef != null ) {
	      // The -17046 flag drives the override icon in the status bar.
	      boolean sitOverrideStatus = ( (Boolean) f_sitDef.getProperty( "-17046", Boolean.FALSE ) ).booleanValue();
	      overrideStatus.setVisible( sitOverrideStatus );
	      if ( SituationHelper.isSituationLongNameEnabled ) {
	        if ( situationIDStatus != null ) {
		    		situationIDStatus.setText( (String) f_sitDef.getProperty("-1020") );
		    		situationIDStatus.setToolTipText(FixMessageFormat.format(bundle.getString("SITIDENTIFIER"), new String [] {(String) f_sitDef.getProperty("-1020")}));
          }
			}

				// Status text priority: a syntax error first, then a compile exception, both
				// formatted with the formula text, then a not-editable notice appended to any
				// pending message when -1036 is false.
				boolean sitDefective = ( (Boolean) f_sitDef.getProperty( "FMLA_SYNTAX", Boolean.FALSE ) ).booleanValue();
				if ( sitDefective ) {
          statusLineMessage = msgBundle.getString( "SIT_FORMULA_SYNTAX_ERROR" );
          String[] msgArgs = new String[] { (String)f_sitDef.getProperty( "-17007a" ) };
          statusLineMessage = FixMessageFormat.format( statusLineMessage, msgArgs );
        }
        else {
          sitDefective = ( (Boolean)f_sitDef.getProperty( " FMLA_XCPT", Boolean.FALSE ) ).booleanValue();
          if ( sitDefective ) {
            statusLineMessage = msgBundle.getString( "SIT_FORMULA_COMPILE_ERROR" );
            String[] msgArgs = new String[] { (String)f_sitDef.getProperty( "-17007a" ) };
            statusLineMessage = FixMessageFormat.format( statusLineMessage, msgArgs );
          }
          else {
            if ( !( (Boolean)f_sitDef.getProperty( "-1036" ) ).booleanValue() )
              statusLineMessage += msgBundle.getString( "SITNOTEDIT_TEXT" );
          }
        }
	  }

//    complete the definition and hand it to the edit adapter on the event thread
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        try {
          if ( f_sitDef != null ) {
		        // tree is the navigator node the selection came from (its -1000 property), used
		        // for path-property lookups; the selection itself stands in when it has none.
		        PBasedModel tree = (PBasedModel) f_selectedModel.getProperty("-1000");
		        if (tree == null)
			        tree = f_selectedModel;
            // The definition takes over the tree links and display name of the selected node, the
            // new-situation flag, and both permission flags, so the edit adapter can read them
            // from the model.
            f_sitDef.putProperty( "-1000", f_selectedModel.getProperty( "-1000" ) );
            f_sitDef.putProperty( "PBasedTree", f_selectedModel.getProperty( "PBasedTree" ) );
            f_sitDef.putProperty( "-1022", f_name );
            f_sitDef.putProperty( "-17034", f_newSit);
            f_sitDef.putProperty( "SituationPropertiesDialog.actionModifyAllowed", f_actionModifyAllowed  );
            f_sitDef.putProperty( "SituationPropertiesDialog.situationModifyAllowed", f_situationModifyAllowed  );
            // Without modify permission the definition is made read-only, whatever the server
            // said.
            if ( !f_situationModifyAllowed )
              f_sitDef.putProperty("-1036", false);

            // NODE falls back from the definition to the selected model, to the navigator path,
            // and finally to the marker *NoNodeFoundInTree.
            String node = (String) f_sitDef.getProperty("NODE");
            if (node == null) {
              node = (String) f_selectedModel.getProperty("NODE");
              if (node == null)
                node = (String) navigationTree.getPathPropertyForModel( tree, "NODE" );
              if (node == null)
                node = "*NoNodeFoundInTree";
            }
            f_sitDef.putProperty("NODE", node);

            String affinity = null;
            Object affinityProp = null;

            // remember the current affinities
            affinityProp = f_sitDef.getProperty("-1032");

            // Only a non-empty string counts as an affinity here; an Array value or an empty
            // string is treated as missing. The chain continues through the selected model and the
            // navigator path, and ends in a fixed default string.
            if (affinityProp == null || affinityProp instanceof Array)
            	affinity = null;
            else {
              affinity = (String)affinityProp;
            }

            if ( affinity == null || (affinity != null && affinity.length() == 0) ) {
              affinityProp = f_selectedModel.getProperty("-1032");

              if (affinityProp == null || affinityProp instanceof Array)
              	affinity = null;
              else {
                affinity = (String)affinityProp;
              }

              if ( affinity == null || (affinity != null && affinity.length() == 0) ) {
                affinityProp = navigationTree.getPathPropertyForModel( tree, "-1032" );
              }

              if (affinityProp == null || affinityProp instanceof Array)
              	affinity = null;
              else {
                affinity = (String)affinityProp;
              }

              if ( affinity == null || (affinity != null && affinity.length() == 0) ) {
                affinity = "################################00000000000";
              }
            }
            f_sitDef.putProperty( "-1032", affinity);

            affinity = null;

            // The -16002 group follows the same chain, with *BADGRP as the last resort.
            affinity = ( String )f_sitDef.getProperty( "-16002" );
            if ( affinity == null || ( affinity != null && affinity.length() == 0 ) ) {
              affinity = ( String )f_selectedModel.getProperty( "-16002" );
              if ( affinity == null || ( affinity != null && affinity.length() == 0 ) ) {
                affinity = ( String )navigationTree.getPathPropertyForModel( tree, "-16002" );
              }
              if ( affinity == null || ( affinity != null && affinity.length() == 0 ) ) {
                affinity = "*BADGRP";
              }
            }
            f_sitDef.putProperty( "-16002", affinity );

            // -16079 is taken from the definition, the selected model or the navigator path; when
            // none has it, no default is set.
            Array access = ( Array ) f_sitDef.getProperty( "-16079" );
            if( access == null ) {
              access = ( Array ) f_selectedModel.getProperty( "-16079" );
              if( access == null ) {
                access = ( Array) navigationTree.getPathPropertyForModel( tree, "-16079" );
              }
              if( access != null ) {
                f_sitDef.putProperty( "-16079", access );
              }
            }

            // The definition carries the dialog component under -17022.
            f_sitDef.putProperty( "-17022", getComponent() );

//          let's connect up the panel adapter to the model
            if( editAdapter == null) {
              // The edit adapter is built once per dialog and given a reference to this dialog;
              // later loads end the current edit instead of building a new adapter.
              SituationEditAdapter adapter = new SituationEditAdapter();
              editAdapter = (EditAdapter) adapter.getEditAdapter( getAppContext() );
              editAdapter.putProperty("SituationPropertiesDialog", SituationPropertiesDialog.this);
            }
            else {
              editAdapter.end();
            }

            // if we are changing which editAdapter we are using, then we need to clean up the layout
            if ( getPresentationAdapter(1) != editAdapter ) {
              // Slot 1 holds some other adapter, such as the help panel, so it is removed and
              // adapterSet cleared; setEditAdapter below then installs the edit adapter.
              removeEditAdapter();
              adapterSet = false;
            }

            // A formula passed in through updateSituationFormula replaces the loaded one, and
            // -17037 is set on the definition.
            if ( updatedSitModel != null ) {
            	if (updatedSitModel.containsProperty("-17007a"))
            		f_sitDef.putProperty("-17007a", updatedSitModel.getProperty("-17007a"));

            	if (updatedSitModel.containsProperty("-17007b"))
            		f_sitDef.putProperty("-17007b", updatedSitModel.getProperty("-17007b"));

            	f_sitDef.putProperty( "-17037", Boolean.TRUE);
            }

            // The model is set before activation; the attribute description area is then reset to
            // its default page.
            editAdapter.setEditModel( f_sitDef );
            editAdapter.activate();

            // reset the attribute description panel to its default page
            attrDesc.gotoLocation(defaultAttributeURL);

            if ( !adapterSet )
              setEditAdapter( editAdapter );

            // Buttons 1, 4 and 256 follow the situation modify permission.
            getButtonPanel().setEnabled( 1, f_situationModifyAllowed );
            getButtonPanel().setEnabled( 4, f_situationModifyAllowed );
            getButtonPanel().setEnabled( 256, f_situationModifyAllowed );

            // The finally block below runs after layout, whether or not an exception occurred, so
            // the busy state, component states and ignoreModelSelect are always restored.
            layout(true);
          }
        }
        catch( Exception e ) {
          // Errors here are only traced.
          if( bgFunction.isTracing( classOf.Error ) )
            bgFunction.print( "Exception caught after reading situation definition: " + e );
        }
        finally {
          UIFeedbackMgr.setForegroundBusy( (Component) getClientPane(), false, true, true);
          JR_Utility.restoreComponentStates( compStates );
          JR_Utility.restoreComponentStates( navCompStates );
          ignoreModelSelect = false;
        }
      }
    });
    bgFunction.exit();
  }

/**
 * Returns the situation name, id, affinities, and correlation from user input.
 *
 */
  private SitInfo getSitName( Object currentAffinitiesFilter ) {
    // Same as the two-argument form without a source object.
    return getSitName( currentAffinitiesFilter, null );
  }

/**
 * This method is a no-op.
 *
 */
  public void setPagingControls( String segment, int pageCount ) {
    // do nothing!
  }


  /**
   * Lets callers outside the toolbar put getSitName into copy mode.
   */
  protected void setCreateAnotherInProgress(boolean createAnotherInProgress) {
    this.createAnotherInProgress = createAnotherInProgress;
  }

	/**
   * <p>Gets name of new situation from input dialog.</p>
   */
  private SitInfo getSitName( Object currentAffinityFilters, PBased checkSitFilter ) {

    // Builds the data pool for CreateSitDialog and returns what the user entered, or null when the
    // dialog is canceled or no name is entered. Affinity precedence: the source object, then the
    // navigator path of rootModel, rootModel itself, nodeModel, and finally the caller's filter.
    Function function = unit.entry(entryOf.Public, "getSitName(Object, PBased)");

	  SitInfo info = null;

	  String filterAffinity = null;

    // The dialog is anchored to the New button when a navigator adapter exists.
    SituationTree na = (SituationTree) getNavigatorAdapter();
    Component createButton = null;
    if( na != null )
	   	createButton = na.getCreateButton();

    PBasedPanelDataPool pool = new PBasedPanelDataPool();

    Object affinityObject = null;

    // prefer the affinity of the source object
    if ( checkSitFilter != null ) {
      
      affinityObject = checkSitFilter.getProperty( "-1032" );
      
      if( function.isTracing( classOf.Detail ) )
        function.print( "Source object affinity: " + affinityObject );

    }

    if ( affinityObject == null && navigationTree != null ) {

      affinityObject = navigationTree.getPathPropertyForModel( rootModel, "-1032" );

      if( function.isTracing( classOf.Detail ) ) {
        function.print( "Navigation tree getPathPropertyForModel affinity: " + affinityObject );
      }
    }

    if ( affinityObject == null && rootModel != null ) {
      affinityObject = rootModel.getProperty( "-1032" );

      if( function.isTracing( classOf.Detail ) )
        function.print( "Root Model affinity: " + affinityObject );
    }

    if ( affinityObject == null && nodeModel != null ) {
      affinityObject = nodeModel.getProperty( "-1032" );

      if( function.isTracing( classOf.Detail ) )
        function.print( "Node Model affinity: " + affinityObject );
    }

    if ( affinityObject == null && currentAffinityFilters != null ) {
      affinityObject = currentAffinityFilters;

      if( function.isTracing( classOf.Detail ) )
        function.print( "Affinity Filter affinity: " + affinityObject );
    }

    // Strings and Arrays are parsed; any other type, or a parse failure, leaves affinity null, and
    // the raw object is still placed in the pool.
    if ( affinityObject != null ) {
      // set up the affinity filter

      Affinity affinity = null;

      try {

        if ( affinityObject instanceof String ) {
          affinity = new Affinity( (String)affinityObject );
        }
        else if ( affinityObject instanceof Array ) {
          affinity = new Affinity( (Array)affinityObject );
        }

      }
      catch( Exception x ) {

        if( function.isTracing( classOf.Error ) )
          function.print( "Error creating affinity: " + x );
      }

      if ( affinity != null )
      {
        String applicationName = affinity.getApplicationName();

        if( function.isTracing( classOf.Detail ) )
          function.print( "Current affinity application name: " + applicationName );

        // When the application name starts with '?', the affinity of the last selected node, when
        // it has one, is offered instead.
        if ( applicationName.charAt(0) == '?' )
        {
          if ( lastModelSelected != null )
          {
            Object lastAffinity = lastModelSelected.getProperty( "-1032" );

            if( function.isTracing( classOf.Detail ) )
              function.print( "Last model selected affinity: " + lastAffinity );

            if ( lastAffinity != null ) {
              // use the affinity of the last selected situation to start with
              affinityObject = lastAffinity;
            }
          }
        }
      }

      pool.setInitialValue( "-1032", affinityObject );

      if( function.isTracing( classOf.Detail ) )
        function.print( "Data pool set with the following afinity: " + affinityObject );
    }

    // The pool also passes the permitted application map, the copy flag and the stand-alone flag
    // to the dialog.
    pool.setInitialValue( "ALLOWED_APPS", appMap );
    pool.setInitialValue( "CreateAnother", Boolean.valueOf( createAnotherInProgress ) );
    pool.setInitialValue( "DIALOG_STANDALONE", Boolean.valueOf( standAlone ) );

    // Fall back to the last selected model, whose information
    //  is copied when creating another situation.
    PBased selectedModel = checkSitFilter;
    // In copy mode the source's description and -17029 correlation flag pre-fill the dialog;
    // otherwise correlation starts false.
    if ( selectedModel == null )
      selectedModel = lastModelSelected;

    Boolean correlated = Boolean.FALSE;
    String  sitDesc    = null;

    if ( createAnotherInProgress ) {

      if ( selectedModel != null ) {
        sitDesc = (String) selectedModel.getProperty("-1023");

        if ( sitDesc != null ) {
          pool.setInitialValue("SIT_DESCRIPTION", sitDesc);
        }

        correlated = (Boolean) selectedModel.getProperty("-17029" );
        if ( correlated == null )
          correlated = Boolean.FALSE;
      }

    }

    pool.setInitialValue( "SIT_CORRELATED", correlated );
    // CreateSitDialog is shown modally; this code continues once it closes.
    CreateSitDialog dialog = new CreateSitDialog( this.dialog, createButton, pool);
    dialog.setVisible( true );

    // Only OK with a non-null name produces a result; the entered affinity must be a String in the
    // pool.
    if ( dialog.okPressed() ) // was OK pushed?
    {
      String sitName = (String)pool.getCurrentValue( "SIT_NAME" );

      if( sitName != null )
	    {
        sitDesc = (String)pool.getCurrentValue( "SIT_DESCRIPTION" );

        filterAffinity = (String)pool.getCurrentValue( "-1032" );
        if( function.isTracing( classOf.Detail ) )
          function.print( "Situation create new affinity: " + filterAffinity );

        correlated = ( Boolean )pool.getCurrentValue( "SIT_CORRELATED" );
        if( function.isTracing( classOf.Detail ) )
          function.print( "Situation create new is correlated: " + correlated );

        // A null correlation from the pool is read as false.
        if ( correlated == null )
          correlated = Boolean.FALSE;
        info = new SitInfo( sitName, sitDesc, filterAffinity, correlated );
	    }
	  }
    // The dialog is cleaned up in both outcomes.
    dialog.cleanup();

    return (SitInfo) function.exitFunction( info );
  }

  /** Get the list of TEC servers known to the dataserver
  **/
  static public PBasedTable GetTECServersList ()
  {
    // Runs the report request synchronously. Any failure is traced and yields null, so callers
    // must handle a missing table.
    Function function = unit.entry(entryOf.Public,
        "GetTECServersList");
    PBasedRequest request;

    PBasedTable result = null;
    try
    {
      request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "zkfw.GetTECServerList"); // Get the list of TEC servers

      request.execute();
      result = (PBasedTable)request.getResult ();
    }
    catch (Exception e)
    {
      if( function.isTracing( classOf.Error ) )
        function.print( "Error loading TEC Servers List: " + e );
    }

    return (PBasedTable) function.exitFunction( result );
  }

  /**
   * Blocks the worker thread, polling every 500 ms, until the status dialog is resumed or
   * canceled; an interrupt also ends the wait. Callers test wasCanceled afterwards to decide
   * whether to stop.
   */
  private static void pauseOperations(ActionStatusDialog asd) {

    Function function = unit.entry(entryOf.Private,
        "pauseOperations(ActionStatusDialog)");
    boolean looping = true;

    while (looping)
      try {
        Thread.sleep(500);
        looping = !asd.wasResumed() && !asd.wasCanceled();
      } catch (InterruptedException ie) {
        looping = false;
      }

      function.exit();
  }

    /**
     * Deletes with confirmation.
     */
    public void deleteSituationFromTree( final PBasedModel[] sitDefs ) {
      this.deleteSituationFromTree(sitDefs, true);
    }
	/**
	 * The original data as it existed so that it is possible to check for changes.
	 */
  private PropertySet            originalData          = null;

  /**
   * Layout component of the dialog, set at the end of the constructor and cast to Dialog as the
   * owner of the progress dialogs.
   */
  private Component              adapterComp;
	/** set to true (before request) if user deletes this model */
  private boolean                deleteAction          = false;

  /**
   * Normal status-bar color captured in the constructor; it is restored after red error text.
   */
  private Color statusFG = null;
  
/**
 * Deletes situations one at a time on a worker thread behind a pausable, cancelable progress
 * dialog. The user is asked about each item unless confirm is false or an all-answer has been
 * given. Each deleted node is removed from the tree model and from the expanded list. If the
 * selected situation is deleted, its parent is selected afterwards.
 */
public void deleteSituationFromTree(final PBasedModel[] targetModels, final boolean confirm)
  {
	Function function = unit.entry(entryOf.Public, "deleteSituationFromTree(PBasedModel[], boolean)");
    final int numTargets = targetModels.length;
    final PBasedTree treeModel = (PBasedTree)getNavigatorModel();
    final TreeAdapter navigator = (TreeAdapter)getNavigatorAdapter();
    final PBasedModel[] fTargetModels = targetModels;
    final JPanel myClientPane = getClientPane();
    // Expanded nodes are captured now so that they can be re-expanded after the model is reset.
    final Array alreadyOpen = navigator.getExpandedObjects();

    final ActionStatusDialog statusDialog =
      new ActionStatusDialog((Dialog)adapterComp,
              bundle.getString("KFW0065e"));

    Thread thread = new Thread()
    {
      public void run()
      {
        int index;
        boolean applyToAll = false;
        // Without confirmation every situation is deleted
        boolean deleteThis = !confirm;
        String objectName;
        String userObj;
        Object modelToSelect = null;
        boolean fSelectedModelFound = false;
        boolean multipleTargets = (numTargets > 1);
        String msgDeleteObject = msgBundle.getString("ACTION_DELETE_SIT_TEXT");
        String progressMsg = bundle.getString("KFW0065e");
        String params[] = new String[1];

        // Stops at the first non-situation model, on cancel or on "no to all"
        for(index = 0;index < numTargets;index++)
        {
          // The loop stops at the first target whose type is not SITUATION, on cancel, or on No to
          // All.
          if((userObj = (String)fTargetModels[index].getProperty(
            "-1021")) != null &&
             userObj.equals("SITUATION"))
          {
            objectName = (String)fTargetModels[index].getProperty("-1020");

            String dispName;
            if(fTargetModels[index].containsProperty("-1022"))
              dispName = (String)fTargetModels[index].getProperty("-1022");
            else
              dispName = objectName;

            // Progress is the share of targets already handled; the second of four targets (index
            // 1) shows 25.
            statusDialog.updateProgress((100 * index) / numTargets, progressMsg,
                                        dispName);
            if(statusDialog.wasPaused())
              pauseOperations(statusDialog);
            if(statusDialog.wasCanceled())
              break;
            // Four buttons are offered when there is more than one target. Yes to All and No to
            // All set applyToAll, so no further questions are asked. Closing the dialog returns an
            // index outside 0 to 3 and keeps the previous deleteThis value.
            if(!applyToAll && confirm)
            {
              params[0] = dispName;
              switch(JOptionPane.showOptionDialog
                (statusDialog,
                 FixMessageFormat.format(msgDeleteObject, params),
                 bundle.getString("KFWc0698b"), JOptionPane.YES_NO_OPTION,
                 JOptionPane.QUESTION_MESSAGE, null,
                 (multipleTargets ? MULT_OPTION_BTNS : OPTION_BTNS),
                 OPTION_BTNS[0]))
              {
                case 0:
                  deleteThis = true;
                  applyToAll = false;
                  break;
                case 1:
                  deleteThis = false;
                  applyToAll = false;
                  break;
                case 2:
                  deleteThis = true;
                  applyToAll = true;
                  break;
                case 3:
                  deleteThis = false;
                  applyToAll = true;
                  break;
                default: // unlikely case
                  break;
              }
            }
            // No to All (deleteThis false, applyToAll true) ends the loop; a plain No falls
            // through, deletes nothing and moves on.
            if(deleteThis || !applyToAll)
            {
              boolean succeeded = false;
              if(deleteThis)
              {
                // deleteAction is set when the item being deleted is the selected situation, so
                // that PutSituationDefinition refuses to save it while the selection moves away.
                Object lastModelName = new String();
                if (lastModelSelected != null)
                  lastModelName =
                    lastModelSelected.getProperty("-1020");
                deleteAction = lastModelName.equals(objectName);
                succeeded = actOnSituation("DELETE", objectName, dispName);
              }
              if(succeeded)
              {
                // Only the first deletion of the selected situation records its parent as the next
                // selection.
                if (!fSelectedModelFound && (fTargetModels[index] == lastModelSelected))
                {
                  modelToSelect = treeModel.getParentNode(lastModelSelected);
                  fSelectedModelFound = true;
                }
                treeModel.removeNode(fTargetModels[index]);
                alreadyOpen.remove(fTargetModels[index]);
              }
            }
            else
              break;
          }
          else
            break;
        }
        // When the selected situation survived, the selection stays where it was.
        if (modelToSelect == null)
          modelToSelect = lastModelSelected;
        final Object fModelToSelect = modelToSelect;
        final boolean fSelectedFound = fSelectedModelFound;

        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            statusDialog.dispose();
            // Make sure the model is up to date
            setNavigatorModel(treeModel);
            navigator.expandObjects(alreadyOpen);
            if (fModelToSelect != null)
              navigator.selectObject(fModelToSelect, true, fSelectedFound);
            UIFeedbackMgr.setForegroundBusy((JComponent)myClientPane, false, true, true);
          }
        });
      }
    };
    // The busy state and the progress dialog are set up on the event thread; the worker's final
    // task disposes the dialog and clears the busy state.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        UIFeedbackMgr.setForegroundBusy((JComponent)myClientPane, true, true, true);
        statusDialog.show();
      }
    });
    thread.start();
	function.exit();
  }
  
  public boolean actOnSituation(String action, String sitNames[])
  {
	Function function = unit.entry(entryOf.Public, "actOnSituation(String,String[])");
    return function.exitFunction(actOnSituation(action, sitNames, null));
  }

  /**
   * Runs one action over several situations on a worker thread with a progress dialog and returns
   * true at once. Per-item results only reach the status line through the single-name overload.
   * After UNASSIGN or UNASSIGNALL, the tree model is rebuilt from the server.
   */
  public boolean actOnSituation(String action, String sitNames[], String dispNames[])
  {
	Function function = unit.entry(entryOf.Public, "actOnSituation(String,String[],String[])");
    boolean result = true;
    final String fSitNames[] = sitNames;
    final String fDisplayNames[] = dispNames;
    final int numTargets = sitNames.length;
    final String fAction = action;
    final JPanel myClientPane = getClientPane();

    // Progress text per action; an action not listed leaves it empty.
    String dialogText = "";
    if(action.equals("START"))
      dialogText = bundle.getString("KFW0067");
    else if(action.equals("STOP"))
      dialogText = bundle.getString("KFW0069");
    else if(action.equals("UNASSIGN"))
      dialogText = bundle.getString("KFW00693b");
    else if(action.equals("UNASSIGNALL"))
      dialogText = bundle.getString("KFW00693d");
    else if(action.equals("ASSIGN"))
      dialogText = bundle.getString("KFW00693f");
    else if(action.equals("ENABLE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693h");
    else if(action.equals("DISABLE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693i");
    else if(action.equals("REMOVE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693j");
    final String fDialogAction = dialogText;

    final ActionStatusDialog statusDialog =
      new ActionStatusDialog((Dialog)adapterComp, dialogText);

    Thread thread = new Thread()
    {
      public void run()
      {
        int index;
        for(index = 0;index < numTargets;index++)
        {
          statusDialog.updateProgress((100 * index) / numTargets, fDialogAction,
                                       fDisplayNames != null ?
                                         fDisplayNames[index] : fSitNames[index]);
          if(statusDialog.wasPaused())
            pauseOperations(statusDialog);
          if(statusDialog.wasCanceled())
            break;
          // Null names are skipped but still count toward progress.
          if(fSitNames[index] != null)
          {
            actOnSituation(fAction, fSitNames[index],
                           fDisplayNames != null ? fDisplayNames[index] : null);
          }
        }

        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            if (fAction.equals("UNASSIGN") || fAction.equals("UNASSIGNALL"))
            {
              PBasedTree treeModel = populateSituationTreeModel();
              setNavigatorModel(treeModel);
            }
            statusDialog.dispose();
            UIFeedbackMgr.setForegroundBusy((JComponent)myClientPane, false, true, true);
          }
        });
      }
    };
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        UIFeedbackMgr.setForegroundBusy((JComponent)myClientPane, true, true, true);
        statusDialog.show();
      }
    });
    thread.start();

    return function.exitFunction(result);
  }

  public boolean actOnSituation(String action, String sitName)
  {
	Function function = unit.entry(entryOf.Public, "actOnSituation(String,String)");
    return function.exitFunction(actOnSituation(action, sitName, null));
  }

  /**
   * Runs one action synchronously, shows the resulting message in the normal color, and returns
   * false only when the message is empty, for example after a delete canceled in the
   * cross-reference dialog or for an unknown action.
   */
  public boolean actOnSituation(String action, String sitName, String dispName)
  {
	Function function = unit.entry(entryOf.Public, "actOnSituation(String,String,String)");
    boolean result = true;

    String message = DoSituationAction(SituationPropertiesDialog.this,
                                       action, sitName, dispName, rootModel);
    setStatus(message);
    setStatusColor(statusFG);
    if (message.equals(""))
      result = false;
	return function.exitFunction(result);
  }
  
  /**
   * Static form without display names.
   */
  public static String DoSituationAction(SituationPropertiesDialog spd, String action,
                                         String[] sitNames, PBased model)
  {
    return DoSituationAction(spd, action, sitNames, null, model);
  }
  
  /**
   * Static form for callers that may not have a dialog. With spd null, the progress dialog is
   * owned by the first workspace frame, taken from the applet's root window in a browser client.
   * Each name goes to the single-name overload on a worker thread. The returned string is always
   * empty, since per-item messages are not collected.
   */
  public static String DoSituationAction(SituationPropertiesDialog spd, String action,
                                         String[] sitNames,  String[] dispNames,
                                         PBased model)
  {
    String result = "";
    String dialogText = "";
    if(action.equals("START"))
      dialogText = bundle.getString("KFW0067");
    else if(action.equals("STOP"))
      dialogText = bundle.getString("KFW0069");
    else if(action.equals("UNASSIGN"))
      dialogText = bundle.getString("KFW00693b");
    else if(action.equals("UNASSIGNALL"))
      dialogText = bundle.getString("KFW00693d");
    else if(action.equals("ASSIGN"))
      dialogText = bundle.getString("KFW00693f");
    else if(action.equals("ENABLE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693h");
    else if(action.equals("DISABLE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693i");
    else if(action.equals("REMOVE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693j");
    final String fDialogAction = dialogText;
    final String fSitNames[] = sitNames;
    final String fDisplayNames[] = dispNames;
    final String fAction = action;
    final int numTargets = sitNames.length;
    final SituationPropertiesDialog fSpd = spd;
    final PBased fModel = model;

    Frame frame = null;
    Component baseComp = null;
    if (spd != null)
    {
      frame = WindowAdapter.getFrame((Dialog)spd.adapterComp);
      baseComp = spd.adapterComp;
    }
    else
    {
      WorkspaceFrame wsFrame = WorkspaceFrame.getFirstWorkspaceFrame();
      if (CNPGlobalAppContext.isBrowserClient())
      {
        CMWApplet applet = (CMWApplet) wsFrame.getComponent();
        frame = (Frame) SwingUtilities.getRoot((JApplet) applet.getAppContext().getApplet());
        baseComp = frame;
      }
      else
      {
        frame = (Frame) wsFrame.getComponent();
        baseComp = frame;
      }
    }
    // The dialog is shown before the worker starts; the worker's final task disposes it and clears
    // the busy state on the base component.
    final ActionStatusDialog statusDialog = new ActionStatusDialog(frame, dialogText);
    final Component fBaseComp = baseComp;


    Thread thread = new Thread()
    {
      public void run()
      {
        int index;
        for(index = 0;index < numTargets;index++)
        {
          statusDialog.updateProgress((100 * index) / numTargets, fDialogAction,
                                       fDisplayNames != null ?
                                         fDisplayNames[index] : fSitNames[index]);
          if(statusDialog.wasPaused())
            pauseOperations(statusDialog);
          if(statusDialog.wasCanceled())
            break;
          // Display names default to the situation names, so messages always name the item.
          if(fSitNames[index] != null)
            DoSituationAction(fSpd, fAction, fSitNames[index],
                              fDisplayNames != null ? fDisplayNames[index]
                                            : fSitNames[index], fModel);
        }

        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            statusDialog.dispose();
            UIFeedbackMgr.setForegroundBusy(fBaseComp, false, true, true);
          }
        });
      }
    };
    UIFeedbackMgr.setForegroundBusy(fBaseComp, true, true, true);
    statusDialog.show();
    thread.start();

    return result;
  }

  public static String DoSituationAction(SituationPropertiesDialog spd, String action,
                                         String sitName, PBased model)
  {
    Function function = unit.entry(entryOf.Public,
		"DoSituationAction(SituationPropertiesDialog,String,String,PBased)");
	return (String)function.exitFunction(DoSituationAction(spd, action, sitName, null, model));
  }
  
  /**
   * Maps the action to a situation request type: DELETE 2, START 7, STOP 8, UNASSIGN and
   * UNASSIGNALL 1. ASSIGN runs AssignSit, and the three override actions call
   * SituationOverrideHelper and use codes -100 to -102 only to choose messages. A request is sent
   * only for codes of 0 or more. The result is the success or failure message for the code,
   * formatted with the display name.
   */
  public static String DoSituationAction(SituationPropertiesDialog spd, String action,
                                         String sitName,String dispName, PBased model)
  {
	Function function = unit.entry(entryOf.Public,
		"DoSituationAction(SituationPropertiesDialog,String,String,String,PBased)");
    boolean succeeded = true;
    int  pbmReqType = -1;
    if (action.equals("DELETE"))
      pbmReqType = 2;
    else if (action.equals("START"))
      pbmReqType = 7;
    else if (action.equals("STOP"))
      pbmReqType = 8;
    else if (action.equals("UNASSIGN"))
      pbmReqType = 1;
    else if (action.equals("UNASSIGNALL"))
      pbmReqType = 1;
    else if (action.equals("ASSIGN"))
    {
      // ASSIGN keeps code -1 and succeeded stays true, so it always reports the assigned message.
      AssignSit(spd, sitName, dispName, model);
    }
    else if (action.equals("ENABLE_OVERRIDES"))
    {
      pbmReqType = -100;
      succeeded = SituationOverrideHelper.enableSituationOverride(sitName);
    }
    else if (action.equals("DISABLE_OVERRIDES"))
    {
      pbmReqType = -101;
      succeeded = SituationOverrideHelper.disableSituationOverride(sitName);
    }
    else if (action.equals("REMOVE_OVERRIDES"))
    {
      pbmReqType = -102;
      succeeded = SituationOverrideHelper.removeSituationOverride(sitName, null);

      // After a successful removal, the open edit model drops its -17046 flag when it is the same
      // situation, so the model matches the server.
      if (succeeded && spd != null && spd.editAdapter != null)
      {
        PBasedModel currentSitModel = spd.editAdapter.getEditModel();
        if (currentSitModel != null)
        {
          Object sitModelName =
            currentSitModel.getProperty("-1020", "");
          if (sitModelName.equals(sitName))
            currentSitModel.removeProperty("-17046");
        }
      }
    }

    if (pbmReqType > -1)
    {
      try
      {
        PBasedRequest pbmRequest =
          RequestFactory.makeRequest("SITUATION", pbmReqType, "",
                                        sitName);
          // Deletes retry while the server reports cross references (the -1072 list in the
          // exception). The helper lets the user resolve them, and CANCEL abandons the delete with
          // an empty message. Other request errors are rethrown to the outer handler, which marks
          // failure. modelSelected is cleared first.
          if(pbmReqType == 2)
          {
            boolean retry;
            spd.modelSelected = null;
            do
            {
              retry = false;
              try
              {
                pbmRequest.execute();
                // Remove the slot data mapping of the deleted situation
                  EIFSlotDataHelper.deleteMappingForSituation(sitName);
              }
              catch(RequestException se)
              {
                // Checking if the exception is related to a violation of
                // referential integrity
                Array aRefEntities=null;
                if (se.getProperties() != null)
                {
                  aRefEntities = (Array)se.getProperty("-1072");
                }
                if (null != aRefEntities && 0 != aRefEntities.size())
                {
                  if (function.isTracing(classOf.Detail))
                  {
                    function.print("Attempt to violate reference integrity while deleting situation " + sitName);
                  }
                  //Situation is being referenced, let the user resolve the
                  //references and try again
                  retry = true;
                  CrossReferenceHelper helper = new CrossReferenceHelper();
                  String disp = dispName != null ? dispName : sitName;
                  helper.processXRefIntegrityException(spd.getClientPane(), disp, aRefEntities);
                  String userAction = helper.getUserAction();
                  if(true == userAction.equals("CANCEL"))
                  {
                    return (String)function.exitFunction("");
                  }
                }
                else
                {
                  throw se;
                }
              }
            } while(retry);
          }
          else
          {
            // Unassign requests carry -2031 = 1 and a PropertySet naming the situation. UNASSIGN
            // limits the request to the parent taken from model's -1020 as -17014, while
            // UNASSIGNALL removes that constraint; model must not be null here.
            if(pbmReqType == 1)
            {
              String parentName = (String)model.getProperty("-1020");
              pbmRequest.putConstraint("-2031", 1);
              if (action.equals("UNASSIGN"))
                pbmRequest.putConstraint("-17014",
                                         parentName);
              else
                pbmRequest.removeConstraint("-17014");
              PropertySet pSet = new PropertySet();
              pSet.putProperty("-1022",
                               dispName != null ? dispName : sitName);
              pSet.putProperty("-1020", sitName);
              pSet.putProperty("-1021",
                               "SITUATION");
              pbmRequest.setObject(pSet);
            }
            pbmRequest.execute();
          }
      }
      catch(Exception e)
      {
        // Any failure is traced with the operation name and marks the result as failed, which
        // selects the failure message below.
        if(function.isTracing(classOf.Error))
        {
          String methodName = null;
          switch (pbmReqType)
          {
            case 1:   methodName = "Unassigning";
                      break;
            case 2:   methodName = "Deleting";
                      break;
            case 7:   methodName = "Starting";
                      break;
            case 8:   methodName = "Stopping";
                      break;
            default: methodName = "Unknown Operation";
          }
          function.print("EXCEPTION: " + methodName + " situation definition for: " +
                " >" + sitName + "<");
          function.print("EXCEPTION: " + e.toString());
        }
        succeeded = false;
      }
    }

      String msg = "";
      String params[] = new String[1];

      // Messages take the display name when one is given, else the situation name.
      params[0] = dispName != null ? dispName : sitName;
      if (succeeded)
      {
        switch (pbmReqType)
        {
          case -102:
            msg = msgBundle.getString("SIT_ACTION_REMOVED_OVERRIDES_TEXT");
            break;
          case -101:
            msg = msgBundle.getString("SIT_ACTION_DISABLED_OVERRIDES_TEXT");
            break;
          case -100:
            msg = msgBundle.getString("SIT_ACTION_ENABLED_OVERRIDES_TEXT");
            break;
          // Code -1 is shared by ASSIGN and any unknown action; only ASSIGN gets a message, and an
          // unknown action yields an empty string.
          case -1:
            if (action.equals("ASSIGN"))
              msg = msgBundle.getString("SIT_ACTION_ASSIGNED_TEXT");
            break;
          case 1:
            msg = msgBundle.getString("SIT_ACTION_UNASSIGNED_TEXT");
            break;
          case 2:
            msg = msgBundle.getString("SIT_ACTION_DELETED_TEXT");
            break;
          case 7:
            msg = msgBundle.getString("SIT_ACTION_STARTED_TEXT");
            break;
          case 8:
            msg = msgBundle.getString("SIT_ACTION_STOPPED_TEXT");
            break;
        }

      }
      else
      {
        switch (pbmReqType)
        {
          case -102:
            msg = msgBundle.getString("SIT_ACTION_REMOVE_OVERRIDES_TEXT");
            break;
          case -101:
            msg = msgBundle.getString("SIT_ACTION_DISABLE_OVERRIDES_TEXT");
            break;
          case -100:
            msg = msgBundle.getString("SIT_ACTION_ENABLE_OVERRIDES_TEXT");
            break;
          case -1:
            if (action.equals("ASSIGN"))
              msg = msgBundle.getString("SIT_ACTION_ASSIGN_TEXT");
            break;
          case 1:
            msg = msgBundle.getString("SIT_ACTION_UNASSIGN_TEXT");
            break;
          case 2:
            msg = msgBundle.getString("SIT_ACTION_DELETE_TEXT");
            break;
          case 7:
            msg = msgBundle.getString("SIT_ACTION_START_TEXT");
            break;
          case 8:
            msg = msgBundle.getString("SIT_ACTION_STOP_TEXT");
            break;
        }
      }

      // An empty msg formats to an empty result, which actOnSituation reads as failure.
      return (String)function.exitFunction(FixMessageFormat.format(msg, params));
  }

  /**
   * Assigns without a display name.
   */
  public static void AssignSit(SituationPropertiesDialog spd, String sitName,
                               PBased model)
  {
    Function function = unit.entry(entryOf.Public,
		"AssignSit(SituationPropertiesDialog,String,String,PBased)");
    AssignSit(spd, sitName, null, model);
    function.exit();
  }
  
  /**
   * Fetches the definition with the reissue flag set, so originalData is not replaced. It sets
   * parent, names and type, defaults a missing or -1 state (-17003) to 90, and saves with forcePut
   * so the definition is written even without changes.
   */
  public static void AssignSit(final SituationPropertiesDialog fSpd,
                               final String fSitName, final String fDisplayName,
                               final PBased fModel)
  {
    Function function = unit.entry(entryOf.Public,
		"AssignSit(SituationPropertiesDialog,String,String,PBased)");
    Thread thread = new Thread(){
      public void run()
      {
        UIFeedbackMgr.setForegroundBusy(fSpd.getClientPane(), true, true, true);
        // Request the situation definition
        PBasedModel model =
          RequestSituationDefinition(fSpd, fSitName, (PBasedModel)fModel,
                                     true, true, false);
        // When the fetch returns nothing, nothing is saved and the busy state set above is not
        // cleared here.
        if (model != null)
        {
          model.putProperty("-1000", fModel);
          model.putProperty("-1022",
                            fDisplayName != null ? fDisplayName : fSitName);
          model.putProperty("-1020", fSitName);
          model.putProperty("-1021",
                            "SITUATION");
          // The parent is the id of the model the situation is being assigned to.
          String parentName = (String)fModel.getProperty("-1020");
          model.putProperty("-17014", parentName);
          // Default the distribution when none is set
          Number distObj = (Number)model.getProperty("-17003");
          if (distObj != null)
          {
            if (distObj.intValue() == -1)
              model.putProperty("-17003", Integer.valueOf(90));
          }
          else
            model.putProperty("-17003", Integer.valueOf(90));
          // Save the situation
          PutSituationDefinition(fSpd, fSitName, model, false, true);
          // If the open editor shows the same display name, originalData takes the new parent and
          // state, so they are not reported as unsaved edits on the next save.
          EditAdapter adpt = fSpd.editAdapter;
          if (adpt != null)
          {
            PBased existingModel = adpt.getEditModel();
            if (existingModel != null && existingModel.getProperty("-1022").
                equals(model.getProperty("-1022")))
            {
              if (fSpd.originalData != null)
              {
                fSpd.originalData.putProperty("-17014",
                                              parentName);
                fSpd.originalData.putProperty("-17003",
                                              model.getProperty("-17003"));
              }
            }
          }
          SwingUtilities.invokeLater(
            new Runnable()
          {
            public void run()
            {
              UIFeedbackMgr.setForegroundBusy((Component)fSpd.getComponent(),
                                              false, true, true);
            }
          });
        }
      }
    };
    thread.run();
	function.exit();
  }

    /**
     * Result of the last editApply; createSituation saves the current edit only when it is true,
     * and editOK closes only when it is true.
     */
    private boolean applySuccessful = true;
    /**
     * Workspace given to the constructor; every tree node built here carries it under WORKSPACE.
     */
    private Workspace workspace;
	/**
	 * this is a saved 'editable' setting, in case newly selected model does not
	 * have one, we can stuff this one in
	 */

    private Boolean savedEditableProperty;
    /**
     * True from createSituation until the next modelSelected finishes. There it triggers the
     * affinity update for an empty distribution, and in PutSituationDefinition a declined save
     * removes the node.
     */
    private boolean createNew = false;
    /**
     * Case-insensitive ordering used each time a child is added to the tree, so siblings stay
     * sorted by the given key.
     */
    private LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());

    /**
     * Programmatic overloads: each builds a SitInfo, generates the id from the name and affinity,
     * and then runs the full createSituation.
     */
    public void createSituation(String s) {
        createSituation(s, null, null);
    } 

    public void createSituation(String sitDispName, String sitDescr,
                                Object affinity) {
        createSituation(sitDispName, sitDescr, affinity, null, null);
    } 

    public void createSituation(String sitDispName, String sitDescr,
                                Object affinity, boolean isCorrelated) {
        createSituation(sitDispName, sitDescr, affinity, null, isCorrelated,
                        null);
    } 

    public void createSituation(String sitName, String sitDescr,
                                Object affinity, String sitDocRef) {
        createSituation(sitName, sitDescr, affinity, sitDocRef, false, null);
    } 

    public void createSituation(String sitName, String sitDescr,
                                Object affinity, String sitDocRef, Array supportedStates) {
        createSituation(sitName, sitDescr, affinity, sitDocRef, false, supportedStates);
    } 

    /**
     * supportedStates, when given, becomes the node's -17040 unless a copied definition already
     * set it.
     */
    public void createSituation(String sitName, String sitDescr,
                                Object affinity, String sitDocRef,
                                boolean isCorrelated,
                                Array supportedStates) {
        SitInfo sitInfo = new SitInfo(sitName, sitDescr, affinity,
                                      isCorrelated);
        if (supportedStates != null) {
            sitInfo.supportedStates = supportedStates;
        } 
        sitInfo.id = SituationHelper.GenerateSituationID(sitName, affinity);
        createSituation(sitInfo, sitDocRef);
    } 

    public void createSituation(SitInfo sitInfo, String sitDocRef) {
        createSituation(sitInfo, sitDocRef, null);
    } 

    /**
     * Adds a new situation node to the tree and selects it, which loads it into the editor. If an
     * editable situation is open, it is tested and saved first; a test failure shows the message
     * in red, reselects the old node and aborts. With sitDocRef the node copies that source
     * definition and is marked CreateAnother; without it the node gets defaults and is attached to
     * the current node's managed system or its topology. The affinity is then recalculated and the
     * node placed under its application node, the last selection's parent, or the root.
     */
    public void createSituation(SitInfo sitInfo, String sitDocRef,
                                PBasedModel sitDefObj) {
        PBasedModel lastModel = null;
        Function fcn = unit.entry(entryOf.Public, "createSituation(String)");
        createNew = true;
        String sitName = null;
        PBasedModel sitObj = null;
        boolean isDefnCorrupted = false;
        boolean isSitEditTestAndSave = false;
        // Only when the last selection is a situation is there an edit to test and save before
        // creating.
        if (lastModelSelected != null) {
            isSitEditTestAndSave = lastModelSelected.getProperty("-1021").equals("SITUATION");
        }
        UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, true);
        // The edit is tested only when the open situation is editable (savedEditableProperty
        // true).
        if ((isSitEditTestAndSave) && ((editAdapter != null) && (savedEditableProperty != null) && (savedEditableProperty.booleanValue()))) {
            try {
                lastModel = editAdapter.getEditModel();
                Boolean sitEdtAfStateEnabled = (Boolean)lastModel.getProperty("-17037", Boolean.FALSE);
                AbstractFormula sitDefFormula = (AbstractFormula)lastModel.getProperty("-17007b");
                String sitDefFormulaPDL = (String)lastModel.getProperty("-17007a", "");
                // a formula with predicates but without its PDL text is a corrupted definition
                if ((!sitEdtAfStateEnabled.booleanValue()) && (sitDefFormula != null) && (sitDefFormula.uniquePredicateCount() > 0) && (sitDefFormulaPDL.trim().length() == 0)) {
                    // A corrupted definition is neither tested nor saved, but creation continues;
                    // a set -17037 flag skips this check.
                    isDefnCorrupted = true;
                } 
                // A test failure throws IllegalStateException, handled below.
                if (!isDefnCorrupted) {
                    editAdapter.editTest(null);
                    if ((applySuccessful) && (lastModel != null)) {
                        putSituationDefinition((String)lastModel.getProperty("-1022"), lastModel, true);
                        savedEditableProperty = null;
                    } 
                }
            }
            catch (IllegalStateException e) {
                setStatus(e.getMessage());
                setStatusColor(Color.red);
                Toolkit.getDefaultToolkit().beep();
                if (isSitEditTestAndSave) {
                    ((TreeAdapter)getNavigatorAdapter()).selectObject(lastModelSelected, true, false);
                } 
                UIFeedbackMgr.setForegroundBusy(getClientPane(), false,
                                                true, true);
                fcn.exit();
                return;
            } 
        }
        // The previous situation's snapshot must not be compared with the new one; selecting the
        // new node records a fresh baseline.
        originalData = null;
        PBasedTree navModel = (PBasedTree)getNavigatorModel();
        // NODE falls back to the navigator path of the root.
        String node = (String)rootModel.getProperty("NODE");
        if (node == null) {
            node = (String)navigationTree.getPathPropertyForModel(rootModel,
                                                                  "NODE");
        } 
        String viewName = (String)rootModel.getProperty("-1020");
        Object sitAffinity = null;
        // A missing or empty affinity falls back to the navigator path affinity of the root.
        if (sitInfo.sitAffinity == null) {
            sitAffinity = navigationTree.getPathPropertyForModel(rootModel,
                                                                 "-1032");
        } 
        else if ((sitInfo.sitAffinity instanceof String) && (((String)sitInfo.sitAffinity).length() == 0)) {
            sitAffinity = navigationTree.getPathPropertyForModel(rootModel,
                                                                 "-1032");
        } 
        else {
            sitAffinity = sitInfo.sitAffinity;
        } 
        // Group and access list for the new node; the access list falls back to the root's own
        // property.
        String sitDocumLink = (String)navigationTree.getPathPropertyForModel(rootModel,
                                                                             "-16002");
        Array l = (Array)navigationTree.getPathPropertyForModel(rootModel,
                                                                "-16079");
        if (l == null) {
            l = (Array)rootModel.getProperty("-16079");
        } 

            // with long situation names enabled the situation id is used as the name
        if ((SituationHelper.isSituationLongNameEnabled) && (sitInfo.id != null)) {
            // With long names the id is the node key and the display name is shown.
            sitName = sitInfo.id;
        } 
        else {
            sitName = sitInfo.displayName;
        } 
            
        // -1036 (editable) and -17015 (new, not yet saved) are set, and savedEditableProperty
        // follows so the first save writes editable true.
        sitObj = new PBasedModel(sitName,
                                 "SITUATION",
                                 sitInfo.displayName);
        sitObj.putProperty("TOOLTIP", sitInfo.displayName);
        sitObj.putProperty("-1036", Boolean.TRUE);
        savedEditableProperty = Boolean.TRUE;
        sitObj.putProperty("-17015",
                           Boolean.TRUE);
        sitObj.putProperty("-1029", standAlone);
        sitObj.putProperty("PROGRESS_UPD_MDL", this);
        // The navigator-context flag of the last selection is copied to the new node and to the
        // root.
        if (lastModelSelected != null) {
            Boolean unkObj = (Boolean)lastModelSelected.getProperty("NAV_CTX_UNKNOWN");
            if (unkObj != null) {
                sitObj.putProperty("NAV_CTX_UNKNOWN", unkObj);
                rootModel.putProperty("NAV_CTX_UNKNOWN",
                                      unkObj);
            } 
        } 

        // The empty formula string makes bg_selectSituation use this node as its own definition
        // instead of fetching from the server.
        sitObj.putProperty("-17036", true);
        sitObj.putProperty("-17007b", new SituationFormula());
        sitObj.putProperty("-17007a", "");
        sitObj.putProperty("-17007c",
                           Boolean.TRUE);
        PBased situationDef = null;

        // Copy path: the source comes from sitDefObj, or is fetched by id in modify mode using the
        // edited model or the root as context. A failed fetch falls through to the defaults below.
        if (sitDocRef != null) {
            PBasedModel sitOrSitTemp = lastModel;
            if (sitOrSitTemp == null) {
                sitOrSitTemp = rootModel;
            } 
            try {
                if (sitDefObj == null) {
                    situationDef = requestSituationDefinition(sitDocRef,
                                                              sitOrSitTemp,
                                                              true);
                } 
                else {
                    situationDef = sitDefObj;
                } 
            } 
            catch (Exception e) {
                situationDef = null; // intended
            } 
            // The new node's own description, when given, replaces the copied one.
            if (situationDef != null) {
                copySituationDefinition(situationDef, sitObj);
                if ((sitInfo.sitDescription != null) &&
                    (sitInfo.sitDescription.length() > 0)) {
                    sitObj.putProperty("-1023",
                                       sitInfo.sitDescription);
                } 
                String affinityVal = null;

                // When not stand-alone, a copied affinity whose system portion equals the global
                // affinity is replaced by the target affinity; an unparseable copied affinity is
                // kept.
                if (!standAlone) {
                    affinityVal =
                            (String)sitObj.getProperty("-1032");
                    if (affinityVal != null) {
                        try {
                            Affinity affinityObj = new Affinity(affinityVal);
                            Affinity systemsAffinity = affinityObj.systems();
                            if (systemsAffinity.equals(GLOBAL_AFF)) {
                                if (sitAffinity != null) {
                                    sitObj.putProperty("-1032",
                                                       sitAffinity);
                                } 
                            } 
                        }
                        catch (Exception e) {
                            ; // intended: do nothing
                        } 
                    } 
                } 
                // affinityVal stays null in stand-alone mode, so there the affinity is always
                // recalculated when a target affinity exists.
                if ((affinityVal == null) && (sitAffinity != null)) {
                    sitObj.putProperty("-1032",
                                       SituationHelper.
                                       CalculateSituationAffinity(sitObj).
                                       toString());
                } 
                // The copy mark makes the first save unconditional.
                sitObj.putProperty("CreateAnother", true);
                originalData = null;
            } 
        } 
        // Defaults for a blank situation. A correlated one gets a single *HUB object group as a
        // direct distribution and the global affinity string; others start with an empty
        // distribution. Interval 900, persist 1, autostart true, state 90 (not set in stand-alone
        // mode), and empty advice and command.
        if (situationDef == null) {
            if ((sitInfo.sitDescription != null) &&
                (sitInfo.sitDescription.length() > 0)) {
                sitObj.putProperty("-1023",
                                   sitInfo.sitDescription);
            } 
            else {
                sitObj.putProperty("-1023", "");
            } 
            if (sitInfo.isCorrelated) {
                Array managedSystems = new Array();
                PBasedModel grp = new PBasedModel("*HUB",
                                                  "OBJECT_GROUP",
                                                  "");
                grp.putProperty("IS_DIRECT",
                                new Boolean(true));
                grp.putProperty("IS_INDIRECT",
                                new Boolean(false));
                managedSystems.pushBack(grp);
                sitObj.putProperty("-17005", managedSystems);
                sitObj.putProperty("-1032",
                                   GLOBAL_AFF_STR);
            } 
            else {
                sitObj.putProperty("-17005",
                                   new Array());
            } 
            sitObj.putProperty("-17001",
                               Integer.valueOf(900));
            sitObj.putProperty("-17026",
                               Integer.valueOf(1));
            sitObj.putProperty("-17002",
                               Boolean.valueOf(true));
            if (!standAlone) {
                sitObj.putProperty("-17003",
                                   Integer.valueOf(90));
            } 
            sitObj.putProperty("-17004", "");
            sitObj.putProperty("-17009", "");
            sitObj.putProperty("-17010",
                               Boolean.valueOf(false));
            sitObj.putProperty("-17011",
                               Boolean.valueOf(false));
            sitObj.putProperty("-17012",
                               Boolean.valueOf(false));
            sitObj.putProperty("-17029",
                               Boolean.valueOf(sitInfo.isCorrelated));
        } 

        // An Affinity for the sound lookup is built only when the node has no affinity yet;
        // otherwise null is passed and no affinity constraint is sent.
        Object affinity = sitObj.getProperty("-1032");
        Affinity aff = null;
        if (affinity == null) {
            try {
                if (sitAffinity instanceof String) {
                    aff = new Affinity((String)sitAffinity);
                } 
                else if (sitAffinity instanceof Array) {
                    aff = new Affinity((Array)sitAffinity);
                } 
            }
            
            catch (Exception e) {
                ; // intentionally do nothing here
            } 
        } 
        // Sound records for the wildcard definition; none are stored when the request fails.
        Sequence sound = requestSituationSound("*", aff);
        if (sound != null) {
            sitObj.putProperty("-10600", sound);
        } 
        // Tree links shared by every node built in this class.
        sitObj.putProperty("-1031", sitResGroup);
        sitObj.putProperty("-1000", rootModel);
        sitObj.putProperty("PBasedTree", navigationTree);
        sitObj.putProperty("WORKSPACE", workspace);
        // The view name becomes the parent (-17014) when attached to a navigator.
        if ((viewName != null) && (viewName.length() > 0) &&
            (!standAlone)) {
            sitObj.putProperty("-17014", viewName);
        } 
        // mgdSysArray collects direct distribution entries derived from the navigator; it stays
        // empty in the copy path.
        Array mgdSysArray = new Array();
        // Without a source to copy, the root's NODE becomes a single direct managed-system entry,
        // built as an ObjectGroup when it is a managed system list. Without a NODE, every child in
        // the view's topology is added the same way.
        if (sitDocRef == null) {
            if (node != null) {
                sitObj.putProperty("NODE", node);
                if (!sitInfo.isCorrelated) {
                    PBasedModel directAttachedGroup = null;
                    if ((node != null) && (ManagedSystemListHelper.IsSystemMSL(node))) {
                        directAttachedGroup = new ObjectGroup(node,
                                                              "MANAGED_SYSTEM",
                                                              "");
                    } 
                    else {
                        directAttachedGroup = new PBasedModel(node,
                                                              "MANAGED_SYSTEM",
                                                              "");
                    } 

                    directAttachedGroup.putProperty("IS_DIRECT",
                                                    new Boolean(true));
                    directAttachedGroup.putProperty("IS_INDIRECT",
                                                    new Boolean(false));
                    mgdSysArray.pushBack(directAttachedGroup);
                    sitObj.putProperty("-17005", mgdSysArray);
                    if (!standAlone) {
                        // Overwrites the view name set above with PHYSICAL_ENTERPRISE for
                        // attached, non-correlated situations.
                        sitObj.putProperty("-17014", "PHYSICAL_ENTERPRISE");
                    } 
                }
            } 
            else {
                // The current navigator view's definition supplies the topology request's -5003
                // type and id.
                PBased nd =
                    Navigator.locateNavigatorViewDef((String)CNPClientMgr.
                                                     getNavigator(appContext).getCurrentContext().
                                                     getProperty("-1020"));
                if (nd != null) {
                    PropertySet pSet = new PropertySet();
                    pSet.putProperty("-5003",
                                     nd.getProperty("-5003"));
                    pSet.putProperty("-1020",
                                     nd.getProperty("-1020"));
                    if ((viewName != null) && (!standAlone)) {
                        pSet.
                                putProperty("-17014",
                                            viewName);
                    } 
                    if (sitAffinity != null) {
                        pSet.
                                putProperty("-1032",
                                            sitAffinity);
                    } 
                    PBased topologyInfo = getTopologyInfoForNode(pSet);
                    if (topologyInfo != null) {
                        Array childArray =
                            (Array)topologyInfo.getProperty("-1043");
                        if (childArray != null) {
                            Enumeration mgdSystems = childArray.elements();
                            while (mgdSystems.hasMoreElements()) {
                                PBased mgdSystemObj =
                                    (PBased)mgdSystems.nextElement();
                                Object mgdSysObj =
                                    mgdSystemObj.getProperty("-1020");
                                PBasedModel directAttachedGroup = null;
                                if ((mgdSysObj != null) &&
                                    (ManagedSystemListHelper.
                                     IsSystemMSL(mgdSysObj.toString()))) {
                                    directAttachedGroup =
                                            new ObjectGroup(mgdSysObj,
                                                            "MANAGED_SYSTEM",
                                                            "");
                                } 
                                else {
                                    directAttachedGroup =
                                            new PBasedModel(mgdSysObj,
                                                            "MANAGED_SYSTEM",
                                                            "");
                                } 
                                directAttachedGroup.
                                        putProperty("IS_DIRECT",
                                                    new Boolean(true));
                                directAttachedGroup.
                                        putProperty("IS_INDIRECT",
                                                    new Boolean(false));
                                mgdSysArray.pushBack(directAttachedGroup);
                            } 
                            sitObj.putProperty("-17005",
                                               mgdSysArray);
                        } 
                    } 
                } 
            } 
            // A correlated situation keeps the global affinity set earlier; others take the target
            // affinity.
            if (sitAffinity != null && !sitInfo.isCorrelated) {
                sitObj.putProperty("-1032",
                                   sitAffinity);
            } 
            if (sitDocumLink != null) {
                sitObj.putProperty("-16002",
                                   sitDocumLink);
            } 
            if (l != null) {
                sitObj.putProperty("-16079", l);
            } 
        } 
        // supportedStates are copied only when no -17040 came from a copied definition.
        if (sitInfo.supportedStates != null && sitObj.getProperty("-17040") == null) {
            Array tmp = new Array(sitInfo.supportedStates);
            sitObj.putProperty("-17040", tmp);
        }

        String sitAffinityString = null;
        Object objSitAff = sitObj.getProperty("-1032");
        if (objSitAff instanceof String) {
            sitAffinityString = (String)objSitAff;
        } 

        // With a derived distribution, the affinity is recalculated from it; a failure keeps the
        // existing string.
        if (mgdSysArray.size() > 0) {
            Affinity sitAffinityObject = null;
            try {
                if (sitAffinityString != null) {
                    sitAffinityObject = SituationHelper.
                            CalculateDistributionAffinity(sitAffinityString,
                                                          mgdSysArray);
                } 
            }
            
            catch (Exception e) {
                sitAffinityObject = null;
            } 
            if (sitAffinityObject != null) {
                sitAffinityString = sitAffinityObject.toString();
                sitObj.putProperty("-1032",
                                   sitAffinityString);
            } 
        } 
        

        // Normalizes the affinity string by parsing and printing it again; an unparseable string
        // is used as it is.
        Affinity affinityObj = null;
        try {
            if (sitAffinityString != null) {
                affinityObj = new Affinity(sitAffinityString);
                sitAffinityString = affinityObj.toString();
            } 
        }
        
        catch (Exception e) {
            affinityObj = null;
        }
        
        if (sitAffinityString != null) {
                // place the situation under its application node; correlated situations
                // go under the CMS node, which is added to the tree when missing
            PBasedModel tempModel = createAppNode(sitAffinityString);
            // For a correlated situation the CMS application node is used instead, and it is added
            // under the root when the tree lacks it.
            if (sitInfo.isCorrelated) {
                tempModel = createAppNode(CMS_AFF_STR);
                if (navModel.findFirst(tempModel) == null) {
                    navModel.addEdge(rootModel, tempModel, null,
                                     ignoreCase, PBasedGraph.TO_NODE,
                                     "-1022");
                } 
            } 
            // When no matching application node exists, the parent becomes the parent of a
            // SelectedTreeNode target (used once and cleared), else the parent of the last
            // selected situation, else the last selected non-situation node; failing all, the
            // root.
            PBased existingAffinity = navModel.findFirst(tempModel);
            PBasedModel lastOrEditSit = null;
            if (existingAffinity == null) {
                if (actionTarget != null) {
                    if (actionTarget instanceof SelectedTreeNode) {
                        lastOrEditSit = (PBasedModel)navModel.
                                getParentNode((PBased)((SelectedTreeNode)actionTarget).
                                              getObject());
                        actionTarget = null;
                    } 
                    else {
                        if (lastModelSelected != null) {
                            if (lastModelSelected.getProperty("-1021").
                                    equals("SITUATION")) {
                                lastOrEditSit =
                                        (PBasedModel)navModel.getParentNode(lastModelSelected);
                            } 
                            else {
                                lastOrEditSit = lastModelSelected;
                            } 
                            if (lastOrEditSit != null) {
                                existingAffinity = lastOrEditSit;
                            } 
                        } 
                    } 
                    if (lastOrEditSit != null) {
                        existingAffinity = lastOrEditSit;
                    } 
                } 
                else if (lastModelSelected != null) {
                    if (lastModelSelected.getProperty("-1021").
                            equals("SITUATION")) {
                        lastOrEditSit =
                                (PBasedModel)navModel.getParentNode(lastModelSelected);
                    } 
                    else {
                        lastOrEditSit = lastModelSelected;
                    } 
                    if (lastOrEditSit != null) {
                        existingAffinity = lastOrEditSit;
                    } 
                } 
            } 
            if (existingAffinity != null)
            {
                navModel.addEdge(existingAffinity, sitObj, null,
                                 ignoreCase, PBasedGraph.TO_NODE,
                                 "-1022");
            } 
            else {
                navModel.addEdge(rootModel, sitObj, null, ignoreCase,
                                 PBasedGraph.TO_NODE, "-1022");
            } 
        } 
        else {
            navModel.addEdge(rootModel, sitObj, null, ignoreCase,
                             PBasedGraph.TO_NODE, "-1022");
        } 
        // Attached situations are marked -17034.
        if (!standAlone) {
            sitObj.putProperty("-17034",
                               Boolean.TRUE);
        } 
        // Expanded nodes are captured before the model is reset and re-expanded after it;
        // selecting the new node then loads it into the editor.
        TreeAdapter adapter = (TreeAdapter)getNavigatorAdapter();
        Array expandedObjects = adapter.getExpandedObjects();
        setNavigatorModel(navModel);
        adapter.expandObjects(expandedObjects);
        adapter.selectObject(sitObj, true);

        UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, true);

        fcn.exit();
    } 

    /**
     * Synchronous TOPOLOGY request for the node in nodeObject1, using its -5003 and -1020. It is
     * constrained by NODE unless stand-alone, by -2017 and -1049 set to 1, and by -1032 when
     * present. Errors are traced and yield null; the busy state is cleared in finally.
     */
    private PBased getTopologyInfoForNode(PBased nodeObject1) {
        Function f = unit.entry(entryOf.Private, "getTopologyInfoForNode(PBased)");
        PBased rVal = null;
        UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, true);
        PBasedRequest msReq = null;
        
        try {
            msReq = 
                    RequestFactory.makeRequest("TOPOLOGY", 
                                               0, 
                                               (String)nodeObject1.getProperty("-5003"),
                                               nodeObject1.getProperty("-1020"));
            Object mgdSysNode = nodeObject1.getProperty("-17014");
            if ((mgdSysNode != null) && (!standAlone)) {
                msReq.putConstraint("NODE", mgdSysNode);
            } 
            msReq.putConstraint("-2017",
                                Integer.valueOf(1));
            msReq.putConstraint("-1049",
                                Integer.valueOf(1));
            if (nodeObject1.containsProperty("-1032")) {
                msReq.
                        putConstraint("-1032",
                                      nodeObject1.
                                      getProperty("-1032"));
            } 
            msReq.execute();
            rVal = (PBased)msReq.getResult();
        } 
        catch (Exception e) {
            if (f.isTracing(classOf.Error)) {
                f.print("EXCEPTION: Navigator item managed system restore request unsuccessful: " +
                        e.toString());
                if (msReq != null) {
                    f.print("EXCEPTION: Request Definition: " + msReq.toString());
                } 
            } 
        } 
        finally {
            UIFeedbackMgr.setForegroundBusy(getClientPane(),
                                            false, true, true);
        } 
        return (PBased)f.exitFunction(rVal);

    } 

    /**
     * Factories only construct; the caller must still call init to populate the tree and run to
     * show the dialog, as runEditor does.
     */
    public static SituationPropertiesDialog make(Container parent) {
        SituationPropertiesDialog rVal = null;

        Function func = unit.entry(entryOf.Public, "make(Container)");
        rVal = new SituationPropertiesDialog(parent, null,
                Workplace.getWorkplace().getNavigator().getCurrentWorkspace());
        return (SituationPropertiesDialog)func.exitFunction(rVal);
    } 

    public static SituationPropertiesDialog make(Container parent,
                                                 PBasedModel rootModel,
                                                 Workspace workspace,
                                                 boolean isStandAlone) {
        SituationPropertiesDialog rVal = null;

        Function func =
            unit.entry(entryOf.Public, "make(Container,PBasedModel,Workspace,boolean)");
        rVal = new SituationPropertiesDialog(parent, rootModel, workspace,
                                             isStandAlone);
        return (SituationPropertiesDialog)func.exitFunction(rVal);
    } 

    public static SituationPropertiesDialog make(Container parent,
                                                 PBasedModel rootModel,
                                                 PBasedModel initialSelection, PBasedModel initialSitEdit,
                                                 Workspace workspace,
                                                 boolean isStandAlone) {
        SituationPropertiesDialog rVal = null;

        Function func =
            unit.entry(entryOf.Public, "make(Container,PBasedModel,PBasedModel, PBasedModel, Workspace,boolean)");
        rVal =
                new SituationPropertiesDialog(parent, rootModel, initialSelection,
                                              initialSitEdit, workspace, isStandAlone);
        return (SituationPropertiesDialog)func.exitFunction(rVal);
    } 

    public static SituationPropertiesDialog make(Container parent,
                                                 PBasedModel rootModel,
                                                 Workspace workspace) {
        SituationPropertiesDialog rVal = null;

        Function func = unit.
                entry(entryOf.Public, "make(Container,PBasedModel,Workspace)");
        rVal = new SituationPropertiesDialog(parent, rootModel, workspace);
        return (SituationPropertiesDialog)func.exitFunction(rVal);
    } 

    /**
     * Number of dialogs constructed and not yet cleaned up.
     */
    public final static int instanceCount() {
        return instanceCount;
    } 

    private static void enableToolAdapters(boolean val) {
        Function func =
            unit.entry(entryOf.Public, "enableToolAdapters(boolean)");
            // adapters are only enabled while the server is available
        val = val ? SystemStateMgr.isServerAvailable() : false;
        // A failure on one adapter is ignored so the rest are still updated.
        if (toolAdapters != null) {
            int numElements = toolAdapters.size();
            for (int i = 0; i < numElements; i++) {
                try {
                    ((ActionAdapter)toolAdapters.at(i)).setEnabled(val);
                }
                
                catch (final Exception e) {
                    // ignore and go on with the remaining adapters
                } 
            } 
        } 
        func.exit();
    } 

    /**
     * Adapters registered here are disabled while any dialog is open: each constructor disables
     * them, and cleanup of the last open dialog enables them again.
     */
    public static void addToolAdapter(ActionAdapter adapter) {
        if (toolAdapters == null) {
            toolAdapters = new Array();
        } 
        toolAdapters.add(adapter);
    } 

    public static void removeToolAdapter(ActionAdapter adapter) {
        if (toolAdapters != null) {
            toolAdapters.remove(adapter);
        } 
    } 


    /**
     * Attached (not stand-alone) with no initial selection.
     */
    public SituationPropertiesDialog(Container parent, PBasedModel rootModel,
                                     Workspace workspace) {
        this(parent, rootModel, workspace, false);
    } 

    public SituationPropertiesDialog(Container parent, PBasedModel rootModel,
                                     Workspace workspace, boolean isStandAlone) {
        this(parent, rootModel, null, null, workspace, isStandAlone);

    } 
	/**
	 * Number of application nodes added during the last population; the first one added becomes
	 * firstAppNode.
	 */
	private int appNodeCount = 0;
	/**
	 * True while init or a selection action runs, so that modelSelected leaves the busy state
	 * alone.
	 */
	private boolean bypassFeedback = false;
	/**
	 * Guards cleanup, which both windowClosing and windowClosed call, so that instanceCount is
	 * decremented once per dialog.
	 */
	private boolean cleanupDone = false;
	/**
	 * Tree already built by the dummy-root path of createSituationTreeModel; init uses it once
	 * instead of populating, then clears it.
	 */
	private PBasedTree singleTree = null;
	/**
	 * Node to select, and situation to copy, after init populates the tree; both set means a copy
	 * is created at start.
	 */
	private PBasedModel initialSelection = null;
	private PBasedModel initialSitModel = null;

	/**
	 * First application node linked under the root during population, expanded by expandAppPath.
	 */
	private PBased firstAppNode = null;

	/** Create the modal situation properties dialog.
	* @param parent the top level parent window
	* @param nodeModel The current selected tree node
	*/
	public SituationPropertiesDialog(Container parent, PBasedModel nodeModel, PBasedModel initialSelection, PBasedModel initialSitModel, Workspace workspace, boolean standAlone) {
		// Sets up the shared affinities, disables the tool adapters, chooses modality, builds the
		// button panel, filters the application map, adds status-bar slots and, when a node model
		// was given, installs the situation tree with its initial model and title. The tree is not
		// populated here; init does that.
		super(parent, true, 0, true, null);
		Function traceMe = unit.entry(entryOf.Public, "SituationPropertiesDialog(Container,PBasedModel,PBasedModel, PBasedModel, Workspace,boolean)");

		if(GLOBAL_AFF == null) {
			GLOBAL_AFF = Affinity.globalAffinity();
			GLOBAL_AFF_STR = GLOBAL_AFF.toString();
		}
		if(CMS_AFF == null) {
			CMS_AFF = AffinityHelper.getCMSAffinity();
			CMS_AFF_STR = CMS_AFF.toString();
		}

		// Disable the tool adapters while a situation properties dialog is open.
		instanceCount++;
		if(instanceCount > 0) {
			enableToolAdapters(false);
		}

		// Only the text true, in any case, enables forwarding checks; a missing property means
		// off.
		String value = CNPGlobalAppContext.getProperty("-17003c");
		eifForwarding = value != null ? Boolean.valueOf(value).booleanValue() : false;

		// The first open dialog is modeless unless in a browser client; a second one opened while
		// it is open is modal.
		setModal(instanceCount > 1 || CNPGlobalAppContext.isBrowserClient());

		cleanupDone = false;

		// Listen for window events of the dialog
		getWindow().addWindowListener(this);
		// The dialog also listens for its own window events so closing it runs cleanup.
		setStatusTextMax(140);
		statusLineMessage = "";
		this.workspace = workspace;
		PBasedTree currentNavigatorTree = (PBasedTree)workspace.getNavigator().getCurrentContext().getModel();
		this.nodeModel = nodeModel;
		this.standAlone = standAlone;
		this.initialSelection = initialSelection;
		this.initialSitModel = initialSitModel;

		// Set up the dialog buttons
		Array buttons = new Array();
		// Button ids in display order; 1, 4 and 256 are later enabled according to modify
		// permission, and 256 is disabled on non-situation nodes.
		buttons.add(Integer.valueOf(1));
		buttons.add(Integer.valueOf(2));
		buttons.add(Integer.valueOf(4));
		buttons.add(Integer.valueOf(256));
		buttons.add(Integer.valueOf(8));
		getButtonPanel().setButtonPanel(buttons);
		appMap = AffinityHelper.getInstalledApplicationMap();
		// An application is kept when the user's allowed-application affinity is a superset of its
		// roleset and the roleset is not a dynamic class. A roleset that fails to parse is
		// dropped; if the user affinity itself fails, appMap is left unfiltered.
		Array userRoles = UserManager.getCurrentUser().getAllowedApplications();
		try{
			Affinity userAff = new Affinity(userRoles);
			Enumeration e = appMap.elements();
			Array a = new Array();
			while(e.hasMoreElements()){
				Pair p = (Pair)e.nextElement();
				String roleset = (String)p.second;
				try{
					Affinity affine = new Affinity(roleset);
					if((userAff).superSetOf(affine)) {
						if(!Affinity.isDynamicClass(roleset))
							a.add(p);
					}
				} catch (Exception exc) {;}
			}
			appMap = a;
		} catch (Exception e) {;}


		sortArray(appMap);

		// Add Situation ID slot on the status line
		if(SituationHelper.isSituationLongNameEnabled) {
			if(situationIDStatus == null)
			{
				situationIDStatus = new JTextField();
				situationIDStatus.setBorder(null);
				situationIDStatus.setOpaque(false);
				situationIDStatus.setEditable(false);
			}

			// The ID slot width is 32 of the widest character; with 'W' 9 pixels wide, the slot is
			// 288 pixels.
			Object slot = statusBar().addComponent(situationIDStatus, 0);
			Dimension slotSize = situationIDStatus.getPreferredSize();
			int charWidth = situationIDStatus.getFontMetrics(situationIDStatus.getFont()).charWidth('W');
			slotSize.width = charWidth * 32;
			statusBar().setSlotSize(slot, slotSize, 0);
		}

		// add overridden icon to the status line
		overrideStatus = new JLabel (new ImageIcon(ResImage.getImage("FORMULAICON")), SwingConstants.CENTER);
		Object slot = statusBar().addComponent(overrideStatus, 0);
		overrideStatus.setToolTipText (bundle.getString("MNSO_OVERTEXT"));
		overrideStatus.setVisible (false);
		statusBar().setSlotSize(slot, overrideStatus.getPreferredSize(), 0);

		setStatus (" ");
		statusFG = getStatusColor();
		allShowing = false;
		if (allShowing) {
			filterByObj = false;
			filterByEligible = false;
			filterByApp = false;
		} else {
			// The tree starts filtered to situations associated with the object, which is also
			// what the filter dialog shows first.
			filterByObj = true;
			filterByEligible = false;
			filterByApp = false;
		}
		if (this.nodeModel != null) {
			navigationTree = currentNavigatorTree;
			SituationTree situationTree = new SituationTree(this, !this.standAlone);
			setNavigatorAdapter(situationTree);
			setSplittable(false);
			setResizable(true);
			adapterSet = false;
			PBasedModel situationTreeModel = null;

			String title = null;
			String name = null;
			// Outside stand-alone mode the tree starts from the navigator node. In stand-alone
			// mode the by-application tree is built, nodeModel is replaced by a context-free
			// model, the root is taken from the new tree, and all situations are shown.
			if (this.standAlone == false)
				situationTreeModel = createSituationTreeModel(this.nodeModel);
			else {
				situationTreeModel = createSituationByAppTree();
				title = UserManager.getCurrentUser().getName();
				this.nodeModel = new PBasedModel();
				this.nodeModel.putProperty("NAV_CTX_UNKNOWN",new Boolean(true));
				rootModel = (PBasedModel)((PBasedTree)situationTreeModel).getRootNode();
				allShowing = true;
			}
			// A null model, from a node that is neither monitorable nor editable, leaves the
			// navigator empty.
			if (situationTreeModel != null)
				setNavigatorModel(situationTreeModel);
			// The title adds the root's resolved display name when attached; stand-alone dialogs
			// use the alternate title without a name.
			if (standAlone == false) {
				if (title != null)
					name = title;
				else
					name = (String)rootModel.getProperty("-1022");
													   name = NamedAttributeHelper.resolveText(name);
				if(name != null) {
					String sitPropLabel = new String(ResString.getString("SITPROP_TITLE"));
					setTitle(sitPropLabel + name);
				}
					
				} else {
					String sitPropLabel = new String(ResString.getString("SITPROP_TITLE_ALT"));					
					setTitle(sitPropLabel);
			}									
			// The help panel fills slot 1 until a situation is loaded.
			_setHelperPanelURL("");
		}

		adapterComp = (Component)getLayoutComponent();

		// The attribute description browser starts on the default page; its listeners are
		// registered only after initialize, and a failure in initialize is ignored.
		attrDesc = new BrowserAdapter(defaultAttributeURL);
		try {
			attrDesc.initialize(null);
		}catch (Exception e) {
			;
		}

		// Register the listeners after initialize
		attrDesc.registerComponentListeners();
		attrDesc.updateComponentFromState();
		attrDesc.setPopupEnabled(false);
		traceMe.exit();
	}
	public BrowserAdapter getAttrDescArea() {
		return attrDesc;
	}

	public void setStandAlone(boolean standAlone) {
		this.standAlone = standAlone;
	}

	/**
	 * Stores a model whose formula replaces the loaded one on the next load; see updatedSitModel.
	 */
	public void updateSituationFormula(PBasedModel updatedSitModel) {
		this.updatedSitModel = updatedSitModel;
	}

	public void setInitialSelection(PBasedModel initialSelection) {
		this.initialSelection = initialSelection;
	}

	public void setInitialSitModel(PBasedModel initialSitModel) {
		this.initialSitModel = initialSitModel;
	}

	PBased rootModel() {
		return rootModel;
	}

	/**
	 * Populates the tree, or uses singleTree built by the constructor, installs it and selects the
	 * initial node. The busy state stays on until a later event-thread task clears it and expands
	 * the first application node. With both an initial selection and an initial situation model, a
	 * copy of that situation is created, and createSituation selects it.
	 */
	public void init() {
		final JPanel panel = getClientPane();
		UIFeedbackMgr.setForegroundBusy(panel, true, true, true);
		bypassFeedback = true;
		boolean indexComputed = false;
		PBasedTree result = singleTree;

		// bypassFeedback stays true during population so that selection events leave the busy
		// state to this method; with a prebuilt tree it is cleared at once.
		if (result == null) {
			result = populateSituationTreeModel();
		} else {
			// The single tree is already populated, so no feedback bypass is needed
			bypassFeedback = false;
		}

		// Just did population - the singleTree should be empty now.
		singleTree = null;

		setNavigatorModel(result);

		TreeAdapter adapter = (TreeAdapter)getNavigatorAdapter();
		PBased initialSel = null;

		// Without any remembered selection the root is selected.
		if (modelSelected == null && this.initialSelection == null) {
			adapter.selectObject(rootModel, true);
		} else {
			if (this.initialSelection != null && this.initialSitModel != null) {
				// The initial situation model supplies name, description and affinity; the initial
				// selection's id is the source to copy, and the model itself is passed so it is
				// not fetched again.
				createSituation(new SitInfo((String)this.initialSitModel.getProperty("-1022"),
											(String)this.initialSitModel.getProperty("-1023"),
											this.initialSitModel.getProperty("-1032"), false),
								(String)this.initialSelection.getProperty("-1020"), this.initialSitModel);

				indexComputed = true;
				// The copy source is looked up by model, then by a new model with the same id and
				// type.
				initialSel = result.findFirstNode(this.initialSelection);
				if (initialSel == null) {

					String id = (String)this.initialSelection.getProperty("-1020");
					initialSel = result.findFirstNode(new PBasedModel((String)id, (String)this.initialSelection.getProperty("-1021"), (String)id));

				}
			} else {
				// Otherwise the node chosen at construction is looked up in the populated tree.
				initialSel = result.findFirstNode(modelSelected);
			}
			if (initialSel == null && modelSelected != null) {
				String sitName = (String)modelSelected.getProperty("-1020");
				// Retries with only the first whitespace-separated token of the id; an id of
				// "Disk_Full (2)" is looked up as "Disk_Full".
				StringTokenizer st = new StringTokenizer(sitName);
				sitName = st.nextToken();

				initialSel = result.findFirstNode(new PBasedModel(sitName, (String)modelSelected.getProperty("-1021"), sitName));
			}
			// A last try uses the -1000 node's ISITSTSH.SITNAME and ISITSTSH.FULLNAME values as id
			// and name.
			if (initialSel == null && modelSelected != null) {
				Object obj = modelSelected.getProperty("-1000");
				if (obj instanceof PBased) {
					PBased sitNode = (PBased)obj;
					String name = (String) sitNode.getProperty("ISITSTSH.SITNAME");
					String id = (String) sitNode.getProperty("ISITSTSH.FULLNAME", name);
					String app = (String)modelSelected.getProperty("-1021");
					if (name != null && id != null && app != null) {
						initialSel = result.findFirstNode(new PBasedModel(name, app, id));
					}
				}
			}
			// Nothing found means the root is selected.
			if (initialSel == null) {
				initialSel = rootModel;
			}
			// createSituation already selected its node, so no second selection is made.
			if (indexComputed == false)
				adapter.selectObject(initialSel, true);
		}
		final PBasedTree theTree = result;

		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					UIFeedbackMgr.setForegroundBusy((Component)panel, false, true, true);
					bypassFeedback = false;
					if (appNodeModel != null) {
						expandAppPath(theTree);
					}
				}
			}
		);
	}

	/**
	 * Expands only the first application node recorded during population.
	 */
	private void expandAppPath(PBasedTree theTree) {
		if (firstAppNode != null) {
			TreeAdapter adapter = (TreeAdapter)getNavigatorAdapter();
			adapter.expandObject(firstAppNode);
		}
	}

	/**
	 * Builds the initial tree for a navigator node. A monitorable node (-1037) becomes the root
	 * with no children yet. An editable node (-1036) is shown under its navigator parent. Other
	 * nodes yield null and no model is set. The Show button follows the node's NAV_CTX_UNKNOWN
	 * flag.
	 */
	private PBasedModel createSituationTreeModel(PBasedModel nodeModel) {
		PBasedTree situationTreeModel = null;

		Function traceMe = unit.entry(entryOf.Private, "createSituationTreeModel(PBasedModel)");

		if(traceMe.isTracing(classOf.Detail))
			traceMe.print("Input NodeModel: " + nodeModel.toString());

		situationTreeModel = new PBasedTree();
		modelSelected = null;

		// NODE of the input node from its navigator path, copied onto the situation node when
		// found.
		String path_property = (String)navigationTree.getPathPropertyForModel(nodeModel, "NODE");

		if(traceMe.isTracing(classOf.Detail)) {
			if(path_property == null)
				traceMe.print("PathProperty for input NodeModel not found");
			else
				traceMe.print("PathProperty for input NodeModel: " + path_property.toString());
		}

		Boolean monitorable = (Boolean)nodeModel.getProperty("-1037");
		Boolean unknown = (Boolean)nodeModel.getProperty("NAV_CTX_UNKNOWN", Boolean.FALSE);

		( (ActionAdapter)showSit).setEnabled(!unknown.booleanValue());
		if (monitorable != null && (monitorable == null || monitorable.booleanValue())) {
			if(traceMe.isTracing(classOf.Detail))
				traceMe.print("Input NodeModel is MONITORABLE");

			// The node itself is the root; populateSituationTreeModel later adds its situations.
			rootModel = nodeModel;

			if(traceMe.isTracing(classOf.Detail))
				traceMe.print("Adding RootModel: " + rootModel.toString());

			situationTreeModel.add(rootModel);
		} else {
			if(traceMe.isTracing(classOf.Detail))
				traceMe.print("Input NodeModel is not MONITORABLE");

			Boolean editable = (Boolean)nodeModel.getProperty("-1036");
			if (editable != null && editable.booleanValue()) {
				boolean dummyRootNodeAdded = false;

				if(traceMe.isTracing(classOf.Detail))
					traceMe.print("Input NodeModel is EDITABLE");

				try {
					// For an editable node the root is its navigator parent, or the node itself
					// when it has no parent.
					rootModel = (PBasedModel)navigationTree.getParentNode(nodeModel);
					if (rootModel == null)
						rootModel = nodeModel;

					if(traceMe.isTracing(classOf.Detail))
						traceMe.print("Adding RootModel: " + rootModel.toString());

					situationTreeModel.add(rootModel);
				} catch (Exception e) {
					// If the parent lookup throws, a dummy root is built from the node's -5007 and
					// -1046 values, or from SituationNode, and the tree is kept in singleTree for
					// init.
					String name = (String)nodeModel.getProperty("-5007");
					if (name == null)
						name = SituationNode;
					String res = (String)nodeModel.getProperty("-1046");
					if (res == null)
						res = SituationNode;
					rootModel = new PBasedModel(name, "-5007", res);
					situationTreeModel.add(rootModel);
					dummyRootNodeAdded = true;
					singleTree = situationTreeModel;
				}
				// In long-name mode the id comes from ISITSTSH.SITNAME when present, else -1020;
				// otherwise the display name is also the id.
				String situationName = (String) nodeModel.getProperty("-1022");
				String situationID = situationName;
				if(SituationHelper.isSituationLongNameEnabled) {
					situationID = nodeModel.containsProperty("ISITSTSH.SITNAME")
							? (String)nodeModel.getProperty("ISITSTSH.SITNAME")
							: (String)nodeModel.getProperty("-1020");
				}

				if(traceMe.isTracing(classOf.Detail))
					traceMe.print("Situation ID :"+situationID + ", Name: "+situationName);

				// Situation node for the edited situation; it becomes modelSelected so init can
				// select it.
				PBasedModel myNode = new PBasedModel(situationID, "SITUATION", situationName);
				myNode.putProperty("TOOLTIP", situationName);
				myNode.putProperty("-1031", sitResGroup);
				myNode.putProperty("-1000", nodeModel);
				myNode.putProperty("PBasedTree", navigationTree);
				myNode.putProperty("WORKSPACE", workspace );
				Object propVal = nodeModel.getProperty("-1032");

				if (propVal != null) {
					myNode.putProperty("-1032", propVal);
				}

				myNode.putProperty("NAV_CTX_UNKNOWN", unknown);
				if (path_property != null) {
					myNode.putProperty("NODE", path_property);
				}
				else {
					if(traceMe.isTracing(classOf.Detail))
						traceMe.print("MyNode null. Not added as NODE property");
				}

				// The situation node is linked only under a dummy root and only when the input
				// node has no BASELINE property; under a real parent it is left for population to
				// add.
				if (dummyRootNodeAdded && !(nodeModel.containsProperty("BASELINE"))) {
					situationTreeModel.addEdge(
						rootModel, myNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022"
					);
				}
				modelSelected = myNode;

				if(traceMe.isTracing(classOf.Detail))
					traceMe.print("ModelSelected: " + modelSelected.toString());
			} else {
				if(traceMe.isTracing(classOf.Detail))
					traceMe.print("Input NodeModel is not EDITABLE");
				situationTreeModel = null;
			}
		}

		if(traceMe.isTracing(classOf.Detail)) {
			if(situationTreeModel == null)
				traceMe.print("SituationTreeModel is null");
			else
				traceMe.print("SituationTreeModel: " + situationTreeModel.toString());
		}

		return (PBasedModel)traceMe.exitFunction(situationTreeModel);
	}

	/**
	 * In all-showing mode a fresh by-application tree is returned. Otherwise the adapter's current
	 * tree is wiped, rootModel is re-added, and the filtered situation list is requested. Each
	 * situation goes under one application node per application in its affinity (the CMS node for
	 * correlated ones), or under the root when no application node can be built. The root's
	 * children are sorted at the end.
	 */
	private PBasedTree populateSituationTreeModel() {
		PBasedTree result = null;
		Function traceMe = unit.entry(entryOf.Private, "populateSituationTreeModel()");

		Array situations = null;
		appNodeCount = 0;
		if(allShowing) {
			result = createSituationByAppTree();
		} else {
			// May throw FailedOperationException, which reaches the caller.
			situations = SituationPropertiesDialog.requestSituationNames(rootModel, navigationTree, allShowing, filterByObj, filterByEligible, filterByApp);
			// The tree object already shown by the adapter is reused, so the caller's
			// setNavigatorModel receives the same instance.
			result = (PBasedTree)getNavigatorAdapter().getModel();

			// GUI tree wipe
			result.removeAllNodes();
			result.add(rootModel);

			if ((situations != null) && (situations.size() > 0)) {
				HashMap map = new HashMap();

				PBased sitNode;
				PBasedModel myNode;
				String path_property = (String)navigationTree.getPathPropertyForModel(nodeModel, "NODE");
				for (Enumeration e = situations.elements(); e.hasMoreElements();) {
					sitNode = (PBased)e.nextElement();
					// Correlated (-17029) situations are grouped under the CMS application node.
					Boolean bln = (Boolean)sitNode.getProperty("-17029", Boolean.FALSE);
					String affinity = (String)sitNode.getProperty("-1032");
					if(bln.booleanValue())
						affinity = CMS_AFF_STR;
					String name;

					appNodeModel = createAppNode( affinity );
					Array appNodes = null;
					if( appNodeModel != null ) {
						String appName = (String)appNodeModel.getProperty("-1022");
						// An application name starting with '?' is expanded into one node per name
						// from the affinity's application names.
						if(appName.charAt(0) == '?')
							appNodes = createAppNodes ( affinity );
						else
							if( appNodeModel != null )
								appNodes = new Array(1, appNodeModel);
						int count = appNodes.size();
						for(int i = 0; i < count; i++) {
							appNodeModel = (PBasedModel)appNodes.at(i);
							appName = (String)appNodeModel.getProperty("-1022");
							// map remembers application names already linked, so each application
							// node is added under the root once; three situations of one
							// application add one node.
							if(map.get(appName) == null) {
								map.add(appName, sitNode);
								result.addEdge(rootModel, appNodeModel, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
								appNodeCount++;
								if(appNodeCount == 1) {
									firstAppNode = appNodeModel;
								}
							}
						}
					}

					name = (String) sitNode.getProperty("-1022");
					String situationID = (String)sitNode.getProperty("-1020");

					if(traceMe.isTracing(classOf.Detail))
						traceMe.print("Situation ID :+"+situationID + ", Name: "+name);

					// Situation nodes copy the listed attributes of the server entry and link back
					// to the dialog's nodeModel under -1000.
					myNode = new PBasedModel(situationID, "SITUATION", name);
					myNode.putProperty("TOOLTIP", name);
					myNode.putProperty("-1031", sitResGroup);
					myNode.putProperty("-1000", nodeModel);
					myNode.putProperty("PBasedTree", navigationTree);
					myNode.putProperty("WORKSPACE", workspace );
					myNode.putProperty("-17030", sitNode.getProperty("-17030", Boolean.FALSE));
					myNode.putProperty("-17031", sitNode.getProperty("-17031", Integer.valueOf(0)));
					myNode.putProperty("-1032", sitNode.getProperty("-1032"));
					myNode.putProperty("-17007a", sitNode.getProperty("-17007a"));
					myNode.putProperty("-1023", (String)sitNode.getProperty("-1023", ""));

					if (path_property != null) {
						myNode.putProperty("NODE", path_property);
					}
					// Nodes without -1084 set get the database icon.
					Boolean isvirtual = (Boolean)sitNode.getProperty("-1084", Boolean.FALSE);
					myNode.putProperty("-1084", isvirtual);
					if(!isvirtual){
						ImageIcon databaseIcon = new ImageIcon(imageBundle.getImage("KFW0087d"));
						myNode.putProperty("-3007", databaseIcon);
					}
					// Duplicate application nodes are removed with ArrayList.contains, that is, by
					// equals, so a situation is linked once under each distinct node.
					if (appNodes != null) {
						ArrayList arr = (ArrayList)Collections.list(appNodes.elements());
						Array tempArr;
						if(traceMe.isTracing(classOf.Detail)) {
							tempArr = new Array(arr.toArray());
							traceMe.print("NodeModel list size before removing duplicates: " + tempArr.size());

							traceMe.print("NodeModel list before removing duplicates: ");
							for( int a = 0; a < tempArr.size(); a++ )
								traceMe.print("NodeModel : " + tempArr.at(a));

						}

						ArrayList uniqArr = new ArrayList();
						for( Object nodeObj : arr )
							if( uniqArr.contains( nodeObj ) == false )
								uniqArr.add( nodeObj );

						if(traceMe.isTracing(classOf.Detail)) {
							tempArr = new Array(uniqArr.toArray());
							traceMe.print("NodeModel list size after removing duplicates: " + tempArr.size());

							traceMe.print("NodeModel list after removing duplicates: ");
							for( int a = 0; a < tempArr.size(); a++ )
								traceMe.print("NodeModel : " + tempArr.at(a));

						}
						for (Enumeration enumeration = (new Array(uniqArr.toArray())).elements(); enumeration.hasMoreElements();) {
							PBased nodeModel = (PBased)enumeration.nextElement();
							result.addEdge(nodeModel, myNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
						}
					}else {
						// A situation whose affinity yields no application node sits directly
						// under the root.
						result.addEdge(rootModel, myNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
					}
				}
				// Sorting by -1022 happens once after all edges are added.
				result.sort(rootModel, ignoreCase, PBasedGraph.TO_NODE, "-1022", true);
			}
		}
		return (PBasedTree)traceMe.exitFunction(result);
	}

	/**
	 * Builds an application node of type -1028, named after the affinity's application name and
	 * carrying the affinity; a null or unparseable affinity string gives null.
	 */
	private PBasedModel createAppNode( String application ) {
		Affinity affinityObj;
		PBasedModel result = null;
		String appName;

		// Parse failures are swallowed, so callers must check for null.
		if( application != null ) {
			try {
				affinityObj = new Affinity(application);
				appName = affinityObj.getApplicationName();
				result = new PBasedModel(appName, "-1028", appName);
				// set the icon of the application node
				result.putProperty("-3000", "KFW0062");
				result.putProperty("-1032", application);
			} catch(Exception ex) {;}
		}
		return result;
	}

	/**
	 * Like createAppNode, but one node per application name in the affinity, all carrying the same
	 * affinity string. Null input gives an empty Array, and a parse failure keeps any nodes made
	 * before it.
	 */
	private Array createAppNodes( String application ) {
		Affinity affinityObj;
		String[] allNodes;
		String appName;
		PBasedModel result = null;
		Array results = new Array();

		if( application != null ) {
			try {
				affinityObj = new Affinity(application);
				allNodes = affinityObj.getApplicationNames();
				for(int i = 0; i < allNodes.length; i++) {
					appName = allNodes[i];
					result = new PBasedModel(appName, "-1028", appName);

					// set the icon of the application node
					result.putProperty("-3000", "KFW0062");
					result.putProperty("-1032", application);
					results.add(result);
				}
			} catch(Exception ex) {;}
		}
		return results;
	}

    /**
     * Builds the stand-alone tree: a ROOT node, a global-situations node and one node per appMap
     * entry. Each node gets a dummy child so the tree shows an expander and willExpand can fetch
     * its situations on first expansion. The dialog registers itself for expand events here.
     */
    PBasedTree createSituationByAppTree() {
        Object target = null;
        Function cURfn = unit.entry(entryOf.Private, "createSituationByAppTree()");

        PBasedTree tree = null;
        if (tree == null)
            tree = new PBasedTree();
        else
            tree.removeAllNodes();

        // The listener is added on each call, which happens once per build of this tree.
        TreeAdapter adpt = (TreeAdapter)getNavigatorAdapter();
        adpt.addCollapseExpandEventListener((CollapseExpandEventListener) this);

        String rootString      = bundle.getString( "KFWc0087a" );
        PBasedModel rootModel  = new PBasedModel( rootString, "ROOT", rootString );

        tree.addNode( rootModel);

        // Application GLOBAL SITUATIONS node..
        String objTypeStr     = Affinity.getApplicationName(GLOBAL_AFF);
        PBasedModel modelGlobal = createAppNode(GLOBAL_AFF_STR);
        tree.addEdge(rootModel, modelGlobal, null, ignoreCase,  PBasedGraph.TO_NODE, objTypeStr);
        // The dummy child under the global node is what willExpand checks for.
        tree.addEdge(modelGlobal, TreeAdapter.createDummyNode(), null, ignoreCase, PBasedGraph.TO_NODE, objTypeStr);

        // do for each node in the list of application-class types
        for( Enumeration elements = appMap.elements() ; elements.hasMoreElements() ; ) {
            Pair tokenPair = (Pair) elements.nextElement();
            String appAffinity      = (String) tokenPair.second;

            // appMap holds Pairs whose second element is the application's affinity string.
            PBasedModel appModel = createAppNode( appAffinity );
            String objType = "-1032";
            appModel.putProperty(objType, appAffinity);
            tree.addEdge(rootModel, appModel, null, ignoreCase, PBasedGraph.TO_NODE, "-1022" );
            tree.addEdge(appModel, TreeAdapter.createDummyNode(), null, ignoreCase, PBasedGraph.TO_NODE, "-1022" );
        }

        return (PBasedTree) cURfn.exitFunction(tree);
    }

    // CollapseExpandEventListener implementation (reporting)......................

    public void willExpand(CollapseExpandEvent e) throws ExpandVetoException {
        // Lazy loading. The handler returns unless the expanded node's first child is the dummy
        // placeholder and no population is running. The dummy is removed, the model reset with
        // expansions kept, and a worker fetches the situations for the node's affinity; updateTree
        // adds them on the event thread. The tree is disabled and busy meanwhile, and also
        // re-enabled after a failure.
        Object tmpHintTrgt = null;

        Function cURfn = unit.entry(entryOf.Private, "willExpand(CollapseExpandEvent)");


        // A population already in progress ignores this expansion, including events raised by this
        // handler's own model reset.
        if ( populatingTree == true ) {
            cURfn.exit();
            return;
        }

        // Use PBasedTree logic to retrieve subtree if necessary
        Object tmpDynaModel = e.getTarget();

        // Only TreePath targets ending in a PBased node are handled.
        if ( !(tmpDynaModel instanceof TreePath)) {
            cURfn.exit();
            return;
        }

        TreePath thePath = (TreePath) tmpDynaModel;

        TreeAdapter adpt = (TreeAdapter) e.getAdapter();
        PBasedTree tree = (PBasedTree) adpt.getModel();
        Object root = tree.getRootNode();
        Object thePathTmpModel = thePath.getLastPathComponent();
        JTree myTree = (JTree) adpt.getComponent();

        Object childNode;
        if (!( thePathTmpModel instanceof PBased )) {
            cURfn.exit();
            return;
        }

        // Only the first child is checked; an already loaded node has real children and is left
        // alone.
        childNode = tree.childNodeAt( thePathTmpModel, 0);

        // True if tree node is not yet checked for updates.
        if (!( TreeAdapter.isDummyNode(childNode))) {
            cURfn.exit();
            return;
        }

        // Set before the model is reset, so expansion events raised by expandObjects below return
        // at once.
        populatingTree = true;
        tree.removeNode(childNode);

        Array nodesToExpand = adpt.getExpandedObjects();
        adpt.setModel(tree);
        adpt.expandObjects(nodesToExpand);

        // The node's affinity selects which situations the server returns.
        final String sitAffin = (String) ((PBased) thePathTmpModel).getProperty("-1032");
        final Object targetNode = thePathTmpModel;

        final JTree finalTree   = myTree;
        final Object rootNode   = root;

        // run background thread to pull data..
        Thread thread = new Thread() {
            @Override
            public void run() {

                Function cURfn = unit.entry(entryOf.Private, "willExpandThread");
                try {
                    // Attributes requested for each situation; updateTree reads these keys.
                    Array propFields = new Array();
                    propFields.add("-1020");
                    propFields.add("-1022");
                    propFields.add("-17030");
                    propFields.add("-17031");
                    propFields.add("-1023");
                    propFields.add("-1084");
                    propFields.add("-17029");

                    // Request the affinity too
                    propFields.add("-1032");

                    // Runs on the worker thread; the result is handed to the event thread for the
                    // tree update.
                    final Array result = SituationHelper.GetSituationNames( sitAffin, propFields );

                    // update tree back in GUI thread..
                    Runnable runMe = new Runnable() {
                        public void run() {
                            // Adds the children, then clears populatingTree, re-enables the tree
                            // and reselects the expanded path.
                            updateTree(adpt, rootNode, targetNode, result, sitAffin );

                            // reenable menu items..
                            if (showSit != null)
                                showSit.setEnabled(true);

                            populatingTree = false;
                            finalTree.setEnabled( true );
                            finalTree.requestFocusInWindow();
                            finalTree.setSelectionPath(thePath);

                            UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, true);
                        }
                    };

                    SwingUtilities.invokeLater( runMe );

                } catch (Exception e) {

                    // On failure the same UI restoration runs without adding children; the dummy
                    // was already removed, so the node shows no children until the tree is
                    // rebuilt.
                    Runnable runMe = new Runnable() {
                        public void run() {
                            populatingTree = false;
                            finalTree.setEnabled( true );
                            finalTree.requestFocusInWindow();
                            finalTree.setSelectionPath(thePath);

                            UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, true);
                        }
                    };
                    SwingUtilities.invokeLater( runMe );

                    if (cURfn.isTracing(classOf.Error)) {
                        cURfn.print("Exception gettting Situation Names for Aff: " + sitAffin);
                        cURfn.print("Exception text: " + e);
                    }
                }
            }
        };

        // Disable tree selection while thread executes..
        Runnable guiN = new Runnable() {
            // The tree is disabled through the event thread while the worker runs.
            public void run() {
                finalTree.setEnabled( false );
                UIFeedbackMgr.setForegroundBusy(getClientPane(), true, false, true);
            }
        };
        SwingUtilities.invokeLater(guiN);

        thread.start();

        cURfn.exit();
    }


    /**
     * Adds a SITUATION child under targetNode for each fetched entry that belongs there, after
     * sorting, then resets the model keeping expansions. Membership depends on the entry's
     * affinity allSet(0) result (status) and its -17029 multinode flag.
     */
    private void updateTree(TreeAdapter adpt, Object root, Object targetNode, Array nodes, String sitAffin ) {

        Function cURfn = unit.entry(entryOf.Private, "updateTree(TreeAdapter,Object,Object,Array,String)");

        // The global node is recognized by its affinity string equal to GLOBAL_AFF_STR, and the
        // CMS node by CMS_AFF_STR.
        boolean generatedAsGlobal = sitAffin.equals(GLOBAL_AFF_STR);

        if (nodes != null) {
            PBasedTree tree = (PBasedTree) adpt.getModel();
            sortArray( nodes );
            Enumeration e = nodes.elements();

            boolean cmsSelected = sitAffin.equals(CMS_AFF_STR);

            while( e.hasMoreElements() ) {
                PBased thisMdl = (PBased) e.nextElement();
                String sitName         = (String)thisMdl.getProperty("-1020");
                String sitLongName     = (String)thisMdl.getProperty("-1022");

                String name = sitName;
                // The long name is shown when non-empty, else the id.
                if( sitLongName != null && sitLongName.length() > 0 ) {
                    name = sitLongName;
                }

                if (cURfn.isTracing(classOf.Detail))
                    cURfn.print(" ID="+sitName+"   name="+name);

                boolean status            = false;
                boolean multiNode         = ((Boolean)thisMdl.getProperty("-17029", Boolean.FALSE)).booleanValue();
                Affinity masterFilter    = null;

                // An affinity that fails to parse leaves status false, so the entry only appears
                // under non-global nodes.
                try {
                    masterFilter    = new Affinity((String)thisMdl.getProperty("-1032"));
                    status          = masterFilter.allSet(0);
                } catch (Exception eat) { }

                // Global node: global single-node situations; other nodes: the rest; CMS node also gets multinode ones
                boolean insertInTree = ((generatedAsGlobal &&  status &&  !multiNode))
                        || (!generatedAsGlobal && !status)
                        || (cmsSelected && multiNode);

                // The global node takes entries with status true that are not multinode, any other
                // node takes status false, and the CMS node also takes every multinode entry. A
                // multinode entry with status true therefore appears only under the CMS node.
                if (insertInTree) {
                    PBasedModel newModel = new PBasedModel( sitName,  "SITUATION", name );
                    newModel.putProperty( "TOOLTIP", name );
                    newModel.putProperty( "PBasedTree", navigationTree);
                    newModel.putProperty( "WORKSPACE", workspace );

                    newModel.putProperty( "-1000", root);
                    // The node takes the expanded node's affinity, not its own.
                    newModel.putProperty( "-1032", sitAffin);

                    newModel.putProperty("-17030",  thisMdl.getProperty("-17030", Boolean.FALSE));
                    newModel.putProperty("-17031",  thisMdl.getProperty("-17031", Integer.valueOf(0)));

                    newModel.putProperty("-1023",thisMdl.getProperty("-1023",""));


                    // Entries without -1084 set get the database icon.
                    Boolean openAgent   = (Boolean) thisMdl.getProperty("-1084", Boolean.FALSE);

                    newModel.putProperty("-1084",  openAgent);
                    if( !openAgent.booleanValue() ) {
                        newModel.putProperty("-3007",  new ImageIcon( imageBundle.getImage( "KFW0087d" ) ) );
                    }
                    // True whenever name is non-empty, which includes the fallback to the id;
                    // editGroup then leaves -1022 out of the group member.
                    newModel.putProperty("ID_USED_FOR_NAME", new Boolean( name != null && name.length() > 0 ));

                    // Edges sort siblings by -1022 with the case-insensitive collator.
                    tree.addEdge(targetNode, newModel, null, ignoreCase, PBasedGraph.TO_NODE, "-1022" );
                }
            }

            Array nodesToExpand = adpt.getExpandedObjects();
            adpt.setModel(tree);
            adpt.expandObjects(nodesToExpand);
        }
        cURfn.exit();
    }

    public void willCollapse(CollapseExpandEvent e) { }
    public void hasCollapsed(CollapseExpandEvent e) {}

    public void hasExpanded(CollapseExpandEvent e) {}

    public void moreSelected(CollapseExpandEvent e) {}
    public void pageSelected(CollapseExpandEvent e) {}

    /**
     * Sorts in place: the elements are copied out, the copy is sorted with LessString, and the
     * original is cleared and refilled, so callers holding the same Array see the new order. Sizes
     * 0 and 1 are left alone.
     */
    private void sortArray( Array subNodes ) {
        Object tmpHintTrgt = null;
        Function cURfn = unit.entry(entryOf.Public, "sortArray(Array)");

        if ( subNodes.size() > 1)  {
            Array tmpArray = new Array();
            Enumeration en = subNodes.elements();
            while ( en.hasMoreElements()) {
                tmpArray.add(en.nextElement());
            }
            Sorting.sort( tmpArray, new LessString() );
            en = tmpArray.elements();
            subNodes.clear();
            while ( en.hasMoreElements() ) {
                subNodes.pushBack(en.nextElement());
            }
        }
        cURfn.exit();
    }


    /**
     * Requests the situation sound records from the server
     */
    public static Sequence requestSituationSound(String soundDefName, Object affinity) {
        // Requests sound records (-2031 = 2) for the named definition, * when null, optionally
        // limited by affinity, and returns the -10600 sequence of the first result element. Any
        // failure, including an empty result whose first element cannot be read, is traced and
        // yields null.
        Object tmpHintTrgt = null;
        Function cURfn = unit.entry(entryOf.Public, "requestSituationSound( String )");

        Sequence mySnds = null;

        if (cURfn.isTracing(classOf.Detail))
            cURfn.print(" Request Sound Records for this affinity: "+affinity);

        try {
            PBasedRequest sndReq = RequestFactory.makeRequest( "SITUATION", 0, "", "" );

            sndReq.putConstraint( "-2031", 2 );
            if( affinity != null )
                sndReq.putConstraint( "-1032", affinity.toString() );

            if( soundDefName == null )
                soundDefName = "*";

            sndReq.putConstraint( "-1022", soundDefName );

            if (cURfn.isTracing(classOf.Detail))
                cURfn.print(" Request: " + sndReq);

            sndReq.execute();

            if (sndReq.getResult() instanceof Array) {
                Array allResult = (Array) sndReq.getResult();
                PBasedModel sitSndElement = (PBasedModel) allResult.elements().nextElement( );
                mySnds = (Sequence) sitSndElement.getProperty("-10600");
            }
        } catch (Exception e) {
            if (cURfn.isTracing(classOf.Error)) {
                cURfn.print("EXCEPTION requesting sound records.  ");
                cURfn.print("EXCEPTION: " + e.toString());
            }
        }

        return (Sequence) cURfn.exitFunction(mySnds);
    }


    /**
     * Six-argument form: the show-all flag is false.
     */
    public static Array requestSituationNames(PBasedModel rootModel,
                                              PBasedTree navigationTree,
                                              boolean sitReqAttrsOnly,
                                              boolean sitParentOnly,
                                              boolean sitIsAssignable,
                                              boolean useFilters) {
        Object tmpHintTrgt = null;
        Function cURfn = unit.entry(entryOf.Private, "requestSituationNames()");
        return (Array) cURfn.exitFunction(requestSituationNames(rootModel,
                navigationTree,
                sitReqAttrsOnly,
                sitParentOnly,
                sitIsAssignable,
                useFilters,
                false));
    }

    /**
     * Fetches situations with the listed attributes. Unless showAllSitANames, the list is limited
     * by -2050 to the root's -17014 or -1020; unless sitReqAttrsOnly too, the optional constraints
     * apply: parent (-17014), assignable (-17033) and, with useFilters, the affinity. An
     * OperationException on execute is ignored and the result read anyway; any other failure
     * throws FailedOperationException.
     */
    public static Array requestSituationNames(PBasedModel rootModel,
                                              PBasedTree navigationTree,
                                              boolean sitReqAttrsOnly,
                                              boolean sitParentOnly,
                                              boolean sitIsAssignable,
                                              boolean useFilters,
                                              boolean showAllSitANames) {
        Object tmpHintTrgt = null;
        Function cURfn = unit.entry(entryOf.Private, "requestSituationNames()");

        Object situationAffinity = rootModel.getProperty( "-1032" );

        // The affinity falls back to the navigator path and then to a fixed default string, but
        // only when the root has none and a tree is given.
        if ( situationAffinity == null && navigationTree != null) {
            situationAffinity = navigationTree.getPathPropertyForModel(rootModel,  "-1032");
            if (situationAffinity == null) {
                situationAffinity = "################################00000000000";
            }
        }

        String scpType     = (String)rootModel.getProperty("NODE");

        if (scpType == null && navigationTree != null)
            scpType = (String)navigationTree.getPathPropertyForModel(rootModel, "NODE");

        Array myNames = null;

        try {
            PBasedRequest sitReq = null;
            sitReq = RequestFactory.makeRequest( "SITUATION", 0, "", "" );

            // place the attribute constraint into the request first
            Array propFields = new Array();

            propFields.add("-1020"); // "Short Name"
            propFields.add("-1022"); // "Long Name"
            propFields.add("-17030");
            propFields.add("-17031");
            propFields.add("-1023"); //"Description"
            propFields.add("-1084");
            propFields.add("-17007a"); // "Formula"
            propFields.add("-17029");	// "MultiNode"

            // The attribute list goes in the -2007 constraint before any filter.
            sitReq.putConstraint("-2007", propFields);

            if (!showAllSitANames) {
                // place the situation name constraint
                String sitANam = (String) rootModel.getProperty("-17014");
                if ( sitANam == null )
                    sitANam = (String) rootModel.getProperty( "-1020" );                // Model Short Name

                // A root with neither -17014 nor -1020 leaves the list unrestricted.
                if ( sitANam != null )
                    sitReq.putConstraint("-2050", sitANam);
            }

            if (!showAllSitANames && !sitReqAttrsOnly) {
                // optional filters: parent situation, assignable, affinity

                Object sitAName = null;
                if ( sitParentOnly ) {
                    sitAName = (String)rootModel.getProperty("-17014");

                    if (sitAName == null)
                        sitAName = (String)rootModel.getProperty( "-1020" );            // Model Short Name

                    if (sitAName != null) {
                        sitReq.putConstraint("-17014", sitAName);
                    }
                    else {
                        sitReq.putConstraint("-17014", rootModel.getProperty("-1020"));
                    }
                }

                if ( sitIsAssignable )
                    sitReq.putConstraint("-17033", Boolean.TRUE);

                if ( useFilters ) {
                    sitReq.putConstraint( "-1032", situationAffinity );
                }
            }

            try {
                sitReq.execute();
            } catch (OperationException eat) {
                // ignored; the result is read below
            }

            myNames = (Array) sitReq.getResult();

            // Entries without a -1022 long name get their -1020 id as one, so later code can read
            // -1022 without a null check.
            if (myNames != null) {
                for (Enumeration elt = myNames.elements(); elt.hasMoreElements();) {
                    Object nxt = elt.nextElement();
                    if (nxt instanceof MutablePBased) {
                        MutablePBased nxtM = (MutablePBased) nxt;
                        Object sitShortName = nxtM.getProperty("-1020");
                        if (!nxtM.containsProperty("-1022")) {
                            nxtM.putProperty("-1022", sitShortName);
                        }
                    }
                }
            }

        } catch (Exception e) {
            if (cURfn.isTracing(classOf.Error)) {
                cURfn.print("EXCEPTION: Retrieving situation names");
                cURfn.print("EXCEPTION: " + e.toString());
            }
            throw new FailedOperationException();
        }

        return (Array) cURfn.exitFunction(myNames);
    }

    /**
     * Instance wrappers: runningDisconnected is standAlone, and reissueRequest is false, so the
     * result becomes originalData.
     */
    private PBasedModel requestSituationDefinition(String sitName, PBasedModel sitModel )
    { return RequestSituationDefinition(this, sitName, sitModel, false, standAlone, false); }

    private PBasedModel requestSituationDefinition(String sitName, PBasedModel sitModel, boolean inModify )
    { return RequestSituationDefinition(this, sitName, sitModel, false, standAlone, inModify); }

    /**
     * Fetches one definition and prepares it for editing. It sets the parent constraints and
     * assignability, asks for distributions, defaults the long name, and parses and compiles the
     * formula, marking the definition read-only with a flag on failure. It also fills forwarding
     * defaults, loads distributions, changes state -1 to 90 when attached, recalculates the
     * affinity and registers the dialog as a listener. Failures outside formula parsing throw
     * FailedOperationException.
     */
    private static PBasedModel RequestSituationDefinition(SituationPropertiesDialog pDlg, String sitName, PBasedModel sitModel, boolean reissueRequest, boolean runningDisconnected, boolean inModify ) {
        Object tmpHintTrgt = null;
        Function cURfn = unit.entry(entryOf.Private, "requestSituationDefinition()");

        PBasedModel sitDef = null;

        try {
            PBasedRequest sitReq = RequestFactory.makeRequest("SITUATION", 0, "", sitName);

            // Group falls back to the navigator path of the root, then to *BADGRP.
            String scpNod = (String) sitModel.getProperty("-16002");

            if (scpNod == null)
                scpNod = (String) pDlg.navigationTree.getPathPropertyForModel(pDlg.rootModel, "-16002");

            if ( scpNod == null )
                scpNod = "*BADGRP";

            // The parent is the dialog root, or the situation model when there is no root. In
            // stand-alone mode no parent constraint is set and sitIsAssignable keeps its previous
            // value.
            MutablePBased parentGroup = (MutablePBased)pDlg.rootModel;

            if ( parentGroup == null ) {
                parentGroup = (MutablePBased) sitModel;
            }

            Object parentName = null;

            if ( parentGroup != null && pDlg.standAlone == false) {
                // Check the situation group as the name used in a Constraint
                parentName = parentGroup.getProperty("-1020");

                if ( parentName != null ) {
                    sitReq.putConstraint("-2050", parentName);
                    sitReq.putConstraint("-17014", parentName);
                    pDlg.sitIsAssignable = true;
                }
                else {
                    pDlg.sitIsAssignable = false;
                }
            }

            // Assignment state comes from the last selected node's -17030 flag and is written back
            // to the model after a save.
            pDlg.sitIsAssigned = false;

            if (pDlg.lastModelSelected != null)
                pDlg.sitIsAssigned = ((Boolean) pDlg.lastModelSelected.getProperty("-17030", Boolean.FALSE)).booleanValue();

            // Request the distributions
            Array appAff = new Array();
            // The distribution attribute -17005 is requested through -2008.
            appAff.add("-17005");
            sitReq.putConstraint("-2008", appAff );

            sitReq.execute();

            sitDef = (PBasedModel) sitReq.getResult();
            if (sitDef != null) {
                // default the long name to the short name
                String sitMdlName = (String) sitDef.getProperty("-1020", "");

                String sitLongName = (String) sitDef.getProperty("-1022");
                if (sitLongName == null || sitLongName.length()==0)
                    sitDef.putProperty("-1022", sitMdlName);

                /** Parse formula for symbol types **/
                String formulaStr = (String) sitDef.getProperty("-17007a", "");

                // -17007d keeps the formula text as received; -17007a is replaced by the parsed
                // formula's text below when parsing succeeds.
                if (formulaStr != null && true ) {
                    sitDef.putProperty("-17007d", formulaStr);
                    sitDef.putProperty("-17007a", formulaStr );
                }

                // Placeholder so that sitFmla is non-null at the end even if building the real
                // formula throws.
                AbstractFormula sitFmla = new SituationFormula(formulaStr, " ");

                try {
                    sitFmla = new SituationFormula(sitMdlName, formulaStr);

                    boolean parsed = sitFmla.checkFormula();


                    // A parsed formula is compiled, and its end node follows the situation state:
                    // a state below 0 leaves it null, otherwise the threshold with that number is
                    // used.
                    if ( parsed ) {
                        sitFmla.compileFormula();


                        // update the end node to the situation's state
                        Number endNode  = (Number) sitDef.getProperty("-17003");
                        if (endNode != null) {
                            Threshold pEndNode = null;
                            if (endNode.intValue() >= 0)
                                pEndNode = ThresholdMap.getThreshold(((Number) endNode).intValue());

                            sitFmla.setEndNode( pEndNode );
                        }

                        // Derived fields from the formula: normalized text, the formula object,
                        // until-situation and until-TTL values, and the multinode flag.
                        sitDef.putProperty("-17007a", sitFmla.formula() );
                        sitDef.putProperty("-17007b", sitFmla );
                        sitDef.putProperty("-17020", sitFmla.untilSIT());
                        sitDef.putProperty("-17021", sitFmla.untilTTL());
                        sitDef.putProperty("-17029", sitFmla.isCorrelated());	// preset multinode attribute
                        sitDef.putProperty("-17037", false);

                        // Baseline attribute names for the forwarding comparison in
                        // PutSituationDefinition.
                        pDlg.attributeSet = new Array(((SituationFormula) sitFmla).getAttributeNames());
                    }
                    else {
                        if (cURfn.isTracing(classOf.Error)) {
                            cURfn.print("Syntax Error parsing formula for situation: " + sitMdlName);
                            cURfn.print(sitFmla.lastParserError());
                        }

                        // A syntax error makes the definition read-only and sets the flag
                        // bg_selectSituation reports.
                        sitDef.putProperty("FMLA_SYNTAX", true);
                        sitDef.putProperty("-1036", false );    // set editable to false
                    }
                } catch (Exception e) {
                    if (cURfn.isTracing(classOf.Error)) {
                        cURfn.print("Exception parsing formula for situation: " + sitMdlName + ", exception: " + e);
                    }
                    // The key starts with a space, matching the literal bg_selectSituation reads.
                    sitDef.putProperty(" FMLA_XCPT", true);
                    sitDef.putProperty("-1036", false );    // set editable to false
                }

                /** Postprocess certain attributes **/

                // make sure the server list is not empty when forwarding is on
                Boolean fwdTec = (Boolean)sitDef.getProperty("-17003d");
                if (fwdTec != null && fwdTec.booleanValue()) {
                    // With forwarding on and no servers, the list becomes the single entry 0.
                    Array servList = (Array)sitDef.getProperty("-17003b", new Array());
                    if (servList.size() == 0) {
                        servList.add(0);
                        sitDef.putProperty("-17003b", servList);
                    }
                }

                String tecSev = (String)sitDef.getProperty("-17003a");

                // A blank -17003a is removed rather than kept as an empty value.
                if (tecSev != null && tecSev.trim().length() == 0)
                    sitDef.removeProperty("-17003a");

                // Retrieve its distribution
                Array situationDistribution = ObjectGroupManager.getDistributionsForObject(
                        (String) sitDef.getProperty("-1020"), "SITUATION", null, inModify);

                // Distributions come from ObjectGroupManager, or an empty Array when it returns
                // none.
                sitDef.putProperty("-17005", (situationDistribution != null)
                        ? situationDistribution
                        : new Array());

                // At end of validation, if you get a state "-1", set to 90
                Number sitState  = (Number) sitDef.getProperty("-17003");

                // Trace the situation retrieved
                if (cURfn.isTracing(classOf.Detail)) {
                    cURfn.print("\nSituation data retrieved................");

                    cURfn.print("Situation Short Name  " + sitDef.getProperty("-1020"));
                    cURfn.print("Situation Long Name   " + sitDef.getProperty("-1022"));
                    cURfn.print("Type:                 " + sitDef.getProperty("-1021"));
                    cURfn.print("Affinity:             " + sitDef.getProperty("-1032"));
                    cURfn.print("Object Type:          " + sitDef.getProperty("-1021A"));
                    cURfn.print("Editable:             " + sitDef.getProperty("-1036"));
                    cURfn.print("MultiNode:            " + sitDef.getProperty("-17029"));
                    cURfn.print("Description:          " + sitDef.getProperty("-1023"));
                    cURfn.print("Sound:                " + sitDef.getProperty("-10600"));
                    cURfn.print("Sit Interval:         " + sitDef.getProperty("-17001"));
                    cURfn.print("Sit Persist Count:    " + sitDef.getProperty("-17026"));
                    cURfn.print("Sit Distribution:     " + sitDef.getProperty("-17005"));
                    cURfn.print("Auto Start            " + sitDef.getProperty("-17002"));
                    cURfn.print("State:                " + sitDef.getProperty("-17003"));
                    cURfn.print("Severities:           " + sitDef.getProperty("-17040"));
                    cURfn.print("TEC Severity:         " + sitDef.getProperty("-17003a"));
                    cURfn.print("TEC Forwarding:       " + sitDef.getProperty("-17003d"));
                    cURfn.print("TEC ServersList:      " + sitDef.getProperty("-17003b"));
                    cURfn.print("Advice:               " + sitDef.getProperty("-17004"));
                    cURfn.print("Action Command:       " + sitDef.getProperty("-17009"));
                    cURfn.print("Action/Each Item:     " + sitDef.getProperty("-17010"));
                    cURfn.print("Action/Each Interval: " + sitDef.getProperty("-17011"));
                    cURfn.print("Action/By CMS:        " + sitDef.getProperty("-17012"));
                    cURfn.print("Until Situation:      " + sitDef.getProperty("-17020"));
                    cURfn.print("Until Expiration:     " + sitDef.getProperty("-17021"));
                    cURfn.print("Atomize Property:     " + sitDef.getProperty("-17027"));
                    cURfn.print("Atomize Object:       " + sitDef.getProperty("-17028"));

                    cURfn.print("Situation Formula     " + sitDef.getProperty("-17007a"));
                    cURfn.print("Situation Override    " + sitDef.getProperty("-17046",Boolean.FALSE));
                }

                // State -1 becomes 90 only outside stand-alone mode.
                if (pDlg.standAlone == false && sitState != null && sitState.intValue() == -1) {
                    sitDef.putProperty( "-17003", 90 );
                    if (cURfn.isTracing(classOf.Detail))
                        cURfn.print("**** State was -1, and has been changed to 90");
                }

                if (parentName != null) {
                    sitDef.putProperty( "-17014", parentName );
                }

                // -17007c is set on every loaded definition.
                sitDef.putProperty("-17007c", true );

                // The affinity is recalculated from the whole definition and replaces the server's
                // value.
                String aff = SituationHelper.CalculateSituationAffinity(sitDef).toString();
                sitDef.putProperty("-1032",aff);
                // Unless reissued, the definition becomes the baseline for change detection and
                // its editable flag is remembered for later saves.
                if (!reissueRequest) {
                    pDlg.saveOriginal(sitDef);
                    pDlg.savedEditableProperty = (Boolean) sitDef.getProperty("-1036");
                }
                sitDef.putProperty("-1029", Boolean.valueOf(runningDisconnected) );
                sitDef.putProperty("WORKSPACE", pDlg.workspace );

                // Registering here is what lets doStatusArea mirror the model's status text, color
                // and override flag.
                sitDef.addPBasedListener(pDlg);

                // keep the selected node's multinode flag in step with the formula
                if (pDlg.lastModelSelected != null)
                    pDlg.lastModelSelected.putProperty("-17029", sitFmla.isCorrelated());
            }

        } catch (Exception e) {
            if (cURfn.isTracing(classOf.Error)) {
                cURfn.print("EXCEPTION: Retrieving situation definition for:  >" + sitName + "<");
                cURfn.print("EXCEPTION: " + e.toString());
            }
            throw new FailedOperationException();
        }

        return (PBasedModel) cURfn.exitFunction(sitDef);
    }

	/**
	 * Instance save: not forced, so only real changes are sent.
	 */
	private boolean putSituationDefinition(String name, PBasedModel data,
			boolean promptUser) {
		return unit.entry(entryOf.Private,
				"putSituationDefinition(String,PBasedModel,boolean)")
				.exitFunction(
						PutSituationDefinition(this, name, data, promptUser,
								false));
	}

	/**
	 * Saves a situation when needed. It returns false without sending when a delete is in
	 * progress, nothing changed, the user declines, or distribution coordination is rejected.
	 * Editable fields are copied into newData with defaults, and the formula's version bits are
	 * folded into the affinity. forcePut, a set -17037 reject flag, a changed name, a
	 * CreateAnother mark, or a difference from originalData each call for a save. On success the
	 * model's distributions are re-read and true is returned.
	 */
	private static boolean PutSituationDefinition(
			SituationPropertiesDialog spd, String name, PBasedModel data,
			boolean promptUser, boolean forcePut) {

		Function f = unit
				.entry(entryOf.Private,
						"PutSituationDefinition(SituationPropertiesDialog,String,PBasedModel,boolean,boolean)");
		if (data == null) {
			throw new NullPointerException();
		}
		// A pending delete of this situation blocks the save; see deleteSituationFromTree.
		if (spd.deleteAction) {
			if (f.isTracing(classOf.Detail)) {
				f.print("ignoring situation save due to deleteAction");
			}
			return f.exitFunction(false);
		}

		boolean warnEIFUser = false;
		boolean breject = false;
		// Unless forced, the editable flag is restored to the value remembered when the definition
		// was loaded.
		if (!forcePut) {
			if (spd.savedEditableProperty != null)
				data.putProperty("-1036", spd.savedEditableProperty);
		}
		PropertySet newData = new PropertySet();
		boolean mustSave = false;
		boolean mustSaveSoundOnly = false;
		boolean mustSaveDistrOnly = false;
		boolean nameChanged = false;

		// A missing display name falls back to the id.
		String sitName = (String) data.getProperty("-1020");
		String displayName = (String) data.getProperty("-1022");
		if (displayName == null || displayName.length() == 0)
			displayName = sitName;

		newData.putProperty("-1022", displayName);

		newData.putProperty("-17007a", data.getProperty("-17007a", ":"));

		newData.putProperty("-1036",
				data.getProperty("-1036", Boolean.valueOf(true)));
		newData.putProperty("-1023",
				NamedAttributeHelper.getDESCRIPTION(data, ""));
		newData.putProperty("-17001",
				data.getProperty("-17001", Integer.valueOf(900)));
		newData.putProperty("-17005",
				data.getProperty("-17005", new Array()));
		newData.putProperty("-17002",
				data.getProperty("-17002", Boolean.valueOf(true)));

		// Folds the formula into the affinity: clearAll(1), then OR with the formula affinity's
		// versions(). A formula name differing from the id is renamed and counts as a name change.
		// A parse failure or missing formula leaves both unchanged.
		String affinity = (String) data.getProperty("-1032");
		try {
			Affinity affinityObj = new Affinity(affinity);
			AbstractFormula formula = (AbstractFormula) data
					.getProperty("-17007b");
			String fName = formula.getFormulaName();
			if (!sitName.equals(fName)) {
				nameChanged = true;
				formula.setFormulaName(sitName);
			}

			Affinity formulaAffinity = formula.getAffinity();
			affinityObj.clearAll(1);
			affinityObj.or(formulaAffinity.versions());
			String finalAffinity = affinityObj.toString();
			newData.putProperty("-1032", finalAffinity);
			data.putProperty("-1032", finalAffinity);

		} catch (Exception e) {
		}
		// State is part of the save only when attached.
		if (!spd.standAlone) {
			newData.putProperty("-17003",
					data.getProperty("-17003", Integer.valueOf(90)));
		}
		Array clearServers = (Array) data.getProperty("-17003b", new Array());
		String clearCondition = (String) data.getProperty("-17003a");
		if (clearCondition != null) {
			newData.putProperty("-17003a", clearCondition);
		}

		newData.putProperty("-17003d", data.getProperty("-17003d",
				SituationTECPanel.TEC_FORWARDING_DEFAULT));
		newData.putProperty("-17003b", clearServers);
		// -17003f marks a defaulted server list. A single defaulted entry against an empty
		// original is copied into originalData so it does not register as a change, and so is a
		// list that differs from the original only in order.
		Boolean defaulted = (Boolean) data.getProperty("-17003f",
				Boolean.FALSE);
		if (spd.originalData != null) {
			Array oClearServer = (Array) spd.originalData.getProperty(
					"-17003b", new Array());
			if (defaulted && clearServers.size() == 1
					&& oClearServer.size() == 0) {
				// reset to defaulted
				spd.originalData.putProperty("-17003b", clearServers);
				if (f.isTracing(classOf.Detail))
					f.print("Blocked false positive change check for defaulted EIF server list");
			}
			if (isTecServersEqual(oClearServer, clearServers)) {
				// reset to  sorted
				spd.originalData.putProperty("-17003b", clearServers);
				if (f.isTracing(classOf.Detail))
					f.print("Blocked false positive change check for re-sorted EIF server list");
			}
		}
		newData.putProperty("-17004", data.getProperty("-17004", ""));
		newData.putProperty("-17009", data.getProperty("-17009", ""));
		newData.putProperty("-17010",
				data.getProperty("-17010", Boolean.valueOf(false)));
		newData.putProperty("-17011",
				data.getProperty("-17011", Boolean.valueOf(false)));
		newData.putProperty("-17012",
				data.getProperty("-17012", Boolean.valueOf(false)));
		newData.putProperty("-17020", data.getProperty("-17020", ""));
		newData.putProperty("-17021", data.getProperty("-17021", ""));
		newData.putProperty("-17029",
				data.getProperty("-17029", Boolean.FALSE));
		newData.putProperty("-17026",
				data.getProperty("-17026", Integer.valueOf(1)));
		newData.putProperty("-17027", data.getProperty("-17027", ""));
		newData.putProperty("-17028", data.getProperty("-17028", ""));

		newData.putProperty("-10600",
				data.getProperty("-10600", new PBasedArray()));

		// A set -17037 flag forces a save; the sent formula text then comes from -17007a instead
		// of -17007d.
		breject = ((Boolean) data.getProperty("-17037", Boolean.FALSE))
				.booleanValue();
		// The last selected node takes the new description so the tree shows it without reloading.
		if (spd.lastModelSelected != null) {
			spd.lastModelSelected.putProperty("-1023",
					data.getProperty("-1023"));
		}
		String escapedString = (String) data.getProperty("-17007d");
		if (!breject && (escapedString != null)) {
			newData.putProperty("-17007a", escapedString);
		}
		if (forcePut)
			mustSave = true;
		else if (breject) // reject distribution
			mustSave = true;
		else if (spd.originalData != null) {
			// Sounds and distributions are removed from both sets before the generic comparison
			// and put back afterwards, so they are compared by their own rules.
			Sequence oldSoundDefinitions = (Sequence) spd.originalData
					.getProperty("-10600");

			if (spd.originalData.containsProperty("-10600")) {
				spd.originalData.removeProperty("-10600");
			}

			Sequence newSoundDefinitions = (Sequence) newData
					.getProperty("-10600");

			if (newData.containsProperty("-10600")) {
				newData.removeProperty("-10600");
			}

			Array originalDistributionList = (Array) spd.originalData
					.getProperty("-17005");
			Array newDistributionList = (Array) newData.getProperty("-17005");

			// A changed distribution list is compared again against only the direct (IS_DIRECT)
			// entries of the original, so indirect entries do not count as a change.
			boolean distChanged = !(originalDistributionList
					.equals(newDistributionList));

			// if distribution list has changed filter for direct only
			if (distChanged) {
				Array newDirectList = new Array();
				 Enumeration pbls = originalDistributionList.elements();
				 while(pbls.hasMoreElements()) {
					Object entry = pbls.nextElement();
					if (entry instanceof PBasedModel) {
						PBasedModel pbl = (PBasedModel) entry;
						Boolean isDirect = (Boolean) pbl.getProperty(
								"IS_DIRECT", new Boolean(false));
						if (isDirect.booleanValue()) {
							newDirectList.add(entry);
						}
					}
				}
				 distChanged = !(newDirectList.equals(newDistributionList));
				 newDirectList.clear();
				 newDirectList = null;
			}

			spd.originalData.removeProperty("-17005");
			newData.removeProperty("-17005");

			// A renamed formula always saves; otherwise checkPropertySet decides.
			if (nameChanged)
				mustSave = true;
			else
				mustSave = spd.checkPropertySet(spd.originalData, newData);

			// A distribution change alone leads to a distribution-only request.
			if ((distChanged) && !mustSave)
				mustSaveDistrOnly = true;
			else
				mustSaveDistrOnly = false;

			spd.originalData.putProperty("-17005", originalDistributionList);
			newData.putProperty("-17005", newDistributionList);

			// compare Sounds, if the rest is the same
			if (!mustSave && !spd.standAlone) {
				// Sounds are compared only when nothing else changed and not stand-alone; a
				// missing list on either side counts as a change.
				if (oldSoundDefinitions != null && newSoundDefinitions != null) {
					mustSaveSoundOnly = spd.checkPropertySequence(
							oldSoundDefinitions, newSoundDefinitions);
				} else {
					mustSaveSoundOnly = true;
				}
			}

			if (newSoundDefinitions != null) {
				newData.putProperty("-10600", newSoundDefinitions);
			}

			if (oldSoundDefinitions != null) {
				spd.originalData.putProperty("-10600", oldSoundDefinitions);
			}

		}

		// The copy mark is consumed here: it forces one full save and cancels a sound-only save.
		Boolean another = (Boolean) data.getProperty("CreateAnother");
		
		if (another != null) {
			data.removeProperty("CreateAnother");
			mustSave = mustSave | another.booleanValue();
			mustSaveSoundOnly = false;
		}

		if (f.isTracing(classOf.Detail)) {
			f.print("mustsave=" + mustSave);
			f.print("mustSaveSoundOnly=" + mustSaveSoundOnly);
			f.print("distrOnlyChange=" + mustSaveDistrOnly);
			f.print("promptUser=" + promptUser);
			f.print("false == spd.deleteAction=" + (false == spd.deleteAction));
		}

		// Confirmation is asked only when promptUser is set. No (index 1) cancels every save, and
		// a new or copied situation is then removed from the tree.
		if (((mustSave || mustSaveSoundOnly || mustSaveDistrOnly) && promptUser && false == spd.deleteAction)
				&& (JOptionPane.showConfirmDialog(
						spd.getWindow(),
						msgBundle.getString("SITUATION_SAVE_TEXT"),
						bundle.getString("KFWc0099a"),
						JOptionPane.YES_NO_OPTION) == 1)) {
			mustSave = false;
			mustSaveSoundOnly = false;
			mustSaveDistrOnly = false;
			// a declined save of a newly created situation removes it from
			// the navigator tree
			if (((another != null) && another.booleanValue())
					|| spd.createNew) {
				((PBasedTree) spd.getNavigatorModel())
						.removeNode(data);
			}
		}

		if (mustSave || mustSaveSoundOnly || mustSaveDistrOnly) {
			// Dependent situations sent with the request in -1072.
			PBasedArray depList = new PBasedArray();

			AbstractFormula formula = (AbstractFormula) data
					.getProperty("-17007b");
			if (formula != null) {
				boolean doCoordinateStatusScreen = false;
				String corName = formula.untilSIT();

				// Formulas that name other situations, through an until-situation or embedded
				// non-correlated situations, first coordinate distributions with the user.
				// Rejection sets noSelectOnNew, flags -17037 and returns false; coordination
				// errors are only traced.
				if (corName != null && corName.length() > 0)
					doCoordinateStatusScreen = true;

				if (doCoordinateStatusScreen
						|| (formula.hasSituation() && !formula.isCorrelated())) {

					if (doCoordinateStatusScreen) {
						Array sits = formula.gatherEmbeds(corName);
						formula.updateEmbeddedSitNames(sits);
					}

					data.putProperty("-17007b", formula);

					boolean coordinationAccepted = true;

					try {
						coordinationAccepted = DistributionHelper
								.CoordinateDistributions(data,
										spd.getClientPane());
					} catch (IllegalStateException e) {
						if (f.isTracing(classOf.Error))
							f.print("Distribution Coordination failed: " + e);
					} catch (NullPointerException e) {
						if (f.isTracing(classOf.Error))
							f.print("Distribution Coordination failed -- Null Model");
					}

					if (!coordinationAccepted) {
						if (f.isTracing(classOf.Error))
							f.print("Distribution Coordination rejected by user");

						noSelectOnNew = true;
						data.putProperty("-17037", Boolean.TRUE);
						return f.exitFunction(false);
					}
				}

				// With forwarding on, the formula is compiled and its attribute names compared
				// with those recorded at load: a different count or a new name warns the user
				// after the save. The recorded set is then replaced.
				if (spd.eifForwarding && formula instanceof SituationFormula) {
					formula.compileFormula();
					Array thisSet = ((SituationFormula) formula)
							.getAttributeNames();
					// warn when the attribute set of a forwarded situation changed
					check: if ((Boolean) newData.getProperty("-17003d",
							Boolean.FALSE)) {
						if (spd.attributeSet.size() != thisSet.size()) {
							warnEIFUser = true;
							break check;
						}

						Enumeration enumer = thisSet.elements();

						while (enumer.hasMoreElements()) {
							Object attrName = enumer.nextElement();
							if (!spd.attributeSet.contains(attrName)) {
								warnEIFUser = true;
								break;
							}
						}
					}
					spd.attributeSet = new Array(thisSet);
				}

				// Each embedded situation plus the until-situation becomes a SITUATION entry in
				// the dependency list.
				Array embeds = formula.getEmbeddedSitNames();

				if (corName != null && !embeds.contains(corName)) {
					embeds.add(corName);
				}

				int embedsize = embeds.size();

				for (int i = 0; i < embedsize; i++) {
					PBasedList pbl = new PBasedList();
					pbl.putProperty("-1020", embeds.at(i));
					pbl.putProperty("-1021", "SITUATION");
					depList.add(pbl);
				}
			}

			// Unless forced, the data being sent becomes the new baseline; it is taken before the
			// distribution entries are turned into names below.
			if (!forcePut) {
				spd.saveOriginal(newData);
			}
			newData.putProperty("-1020", sitName);
			newData.putProperty("-1021", data.getProperty("-1021"));

			// change to actual distribution list names
			Array names = new Array();
			// The request carries distribution names (-1020 of each entry) rather than models.
			Array sitDist = (Array) newData.getProperty("-17005");
			for (int i = 0; i < sitDist.size(); i++) {
				names
						.add((String) ((PBasedModel) sitDist.at(i))
								.getProperty("-1020"));
			}
			newData.putProperty("-17005", names);

			// An empty locale string is sent as en_US.
			String lcl = BundleManager.getCurrentLocale().toString();

			if (lcl.trim().length() == 0)
				lcl = "en_US";

			newData.putProperty("-2060", lcl);

			Object subtype = data.getProperty("-1021A");
			if (subtype != null)
				newData.putProperty("-1021A", subtype);

			try {
				PBasedRequest PCreate = RequestFactory.makeRequest(
						"SITUATION", 1, "", sitName);

				// Affinity and group fall back to the navigator path of the root, then to fixed
				// defaults.
				String affinityConstraint = (String) data
						.getProperty("-1032");
				if (affinityConstraint == null) {
					affinityConstraint = (String) spd.navigationTree
							.getPathPropertyForModel(spd.rootModel, "-1032");
					if (affinityConstraint == null)
						affinityConstraint = "################################00000000000";
				}

				String groupConstraint = (String) data.getProperty("-16002");

				if (groupConstraint == null) {
					groupConstraint = (String) spd.navigationTree
							.getPathPropertyForModel(spd.rootModel, "-16002");

					if (groupConstraint == null)
						groupConstraint = "*BADGRP";
				}

				String managedObjectId = null;
				Boolean navContextUnknown = (Boolean) data
						.getProperty("NAV_CTX_UNKNOWN", Boolean.FALSE);

				// The managed object id is sent only when attached with a known navigator context;
				// it comes from the -1000 node, or from its tree parent when that node's type is
				// EVENT.
				if (!spd.standAlone && !navContextUnknown.booleanValue()) {
					PBasedModel model = (PBasedModel) data
							.getProperty("-1000");

					if (model != null) {
						if (model.getProperty("-1021").equals("EVENT")) {
							PBasedTree tree = spd.navigationTree;

							PBasedModel parent = (PBasedModel) tree
									.getParentNode(model);
							managedObjectId = (String) parent
									.getProperty("-1020");
						} else
							managedObjectId = (String) model
									.getProperty("-1020");

					} else {
						if (f.isTracing(classOf.Error))
							f.print("Error: Situation does not have a root model");
					}
				}

				// truncate the description if it is too long
				String description = (String) (data
						.getProperty("-1023", ""));
				// Truncated with the same limit as MAX_DESCRIPTION.
				description = FW_Utility.getUTF8MaxString(description, 64);
				newData.putProperty("-1023", description);
				if (managedObjectId != null)
				{
					PCreate.putConstraint("-17014", managedObjectId);
				}
				PCreate.putConstraint("-1032", affinityConstraint);
				PCreate.putConstraint("-16002", groupConstraint);

				PCreate.putConstraint("-1072", depList);

				if (f.isTracing(classOf.Detail)) {
					f.print("Situation being sent to Server.........");
					f.print("Situation Constraints.........");
					f.print("Affinity:                     "
							+ affinityConstraint);
					f.print("Group:                        "
							+ groupConstraint);
					f.print("ManagedObject ID:             "
							+ managedObjectId);
					f.print("Situation data................");
					f.print("Name:                 "
							+ newData.getProperty("-1022"));
					f.print("ID:                   "
							+ newData
									.getProperty("-1020"));
					f.print("Type:                 "
							+ newData.getProperty("-1021"));
					f.print("Object Type:          "
							+ newData.getProperty("-1021A"));
					f.print("Editable:             "
							+ newData
									.getProperty("-1036"));
					f.print("Description:          "
							+ newData
									.getProperty("-1023"));
					f.print("Sit Interval:         "
							+ newData.getProperty("-17001"));
					f.print("Sit Persist Count:    "
							+ newData
									.getProperty("-17026"));
					f.print("Sit Distribution:     "
							+ newData
									.getProperty("-17005"));
					f.print("MultiNode:            "
							+ newData
									.getProperty("-17029"));
					f.print("Auto Start            "
							+ newData
									.getProperty("-17002"));
					f.print("State:                "
							+ newData
									.getProperty("-17003"));
					f.print("TEC Severity:         "
							+ newData.getProperty("-17003a"));
					f.print("TEC Forwarding:        "
							+ newData
									.getProperty("-17003d"));
					f.print("TEC Servers:           "
							+ newData
									.getProperty("-17003b"));
					f.print("Advice:               "
							+ newData.getProperty("-17004"));
					f.print("Action Command:       "
							+ newData.getProperty("-17009"));
					f.print("Action/Each Item:     "
							+ newData
									.getProperty("-17010"));
					f.print("Action/Each Interval: "
							+ newData
									.getProperty("-17011"));
					f.print("Action/By CMS:        "
							+ newData
									.getProperty("-17012"));
					f.print("Until Situation:      "
							+ newData
									.getProperty("-17020"));
					f.print("Until Expiration:     "
							+ newData
									.getProperty("-17021"));
					f.print("Atomize Property:     "
							+ newData
									.getProperty("-17027"));
					f.print("Atomize Object:       "
							+ newData
									.getProperty("-17028"));
					f.print("Sound Records:        "
							+ newData
									.getProperty("-10600"));
					f.print("Formula String:       "
							+ newData
									.getProperty("-17007a"));
					f.print("Client Locale:        "
							+ newData
									.getProperty("-2060"));

					f.print("Dependents:        " + depList);
				}

				// strip control characters from string values before save
				Enumeration enumer = newData.propertyElements();
				// Each string value is compacted in place: kept characters move forward, and
				// notPos ends one past the last kept character.
				while (enumer.hasMoreElements()) {
					PropertyElement prop = (PropertyElement) enumer
							.nextElement();
					Object propValue = prop.getValue();

					if (propValue instanceof String) {
						String stringVal = (String) propValue;
						char[] array = stringVal.toCharArray();
						int end = array.length;
						int notPos = -1;
						int moved = 0;
						int p;
						// overwrite array removing any ISO control
						// characters
						for (p = 0; p < end; p++) {
							if (Character.isISOControl(array[p])) {
								// skip the moving the character forward,
								// and don't advance the not position mark.
								// we will replace the contents of the string
								// with a trimmed result
								if (f.isTracing(classOf.Error))
									f
											.print("NOTE: Control character >"
													+ array[p]
													+ "< at offset >"
													+ p
													+ "< in situation >"
													+ newData
															.getProperty("-1022")
													+ "<, property >"
													+ prop.getName()
													+ "<, removed during save");
							} else {
								// char is good, advance not mark first then
								// move if necessary
								if (++notPos != p)
									array[notPos] = array[p];
							}

						}
						// mod not mark to record next position
						if (++notPos != p) {
							// blank the rest of the array
							while (notPos < p) {
								// When characters were dropped, the tail is blanked and the string
								// trimmed, so "a\tb" becomes "ab"; a string without control
								// characters is left as it is, untrimmed.
								array[notPos++] = ' ';
							}
							prop.setValue(new String(array).trim());
						}

					}

				}

				PCreate.setObject(newData);
				// Send the request
				if (mustSaveSoundOnly && !mustSaveDistrOnly) {
					// Sound-only saves use mode 2. With both sounds and distribution changed, the
					// same request is sent in mode 2 and then in mode 3. Otherwise one request is
					// sent, in mode 3 when only the distribution changed.
					PCreate.putConstraint("-2031", 2);

					issueRequest(PCreate, name, newData, spd);
				} else if (mustSaveSoundOnly && mustSaveDistrOnly) {
					PCreate.putConstraint("-2031", 2);
					issueRequest(PCreate, name, newData, spd);
					PCreate.putConstraint("-2031", 3);

					issueRequest(PCreate, name, newData, spd);
				} else {
					if (mustSaveDistrOnly)
						PCreate.putConstraint("-2031", 3);

					issueRequest(PCreate, name, newData, spd);
				}
				// After sending, the flags are cleared; a rejected distribution keeps the sent
				// formula text as -17007d.
				data.putProperty("-17036", Boolean.FALSE);
				data.putProperty("-17037", Boolean.FALSE);

				if (breject)
					data
							.putProperty(
									"-17007d",
									newData.getProperty("-17007a"));

				if (warnEIFUser) {
					String title = bundle
							.getString("EIF_WARN_ATTRS_TITLE");
					String message = bundle
							.getString("EIF_WARN_ATTRS_MSG");
					// Offers the slot editor after a save that changed forwarded attributes.
					int status = JOptionPane.showOptionDialog(spd.getWindow(),
							message, title, JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, null, null);

					if (status == JOptionPane.YES_OPTION) {
						String displayName2 = (String) newData
								.getProperty("-1022");
						String sitName2 = (String) newData
								.getProperty("-1020");
						SituationFormula formula2 = (SituationFormula) data
								.getProperty("-17007b");
						String affinity2 = (String) newData
								.getProperty("-1032");
						new EIFSlotEditorDialog(spd.getWindow(), affinity2,
								sitName2, displayName2, formula2)
								.setVisible(true);
					}
				}
				// The predicate table is told the commit happened.
				PredicateTableAdapter pa = (PredicateTableAdapter) data
						.getProperty("-17023");

				if (pa != null)
					pa.cleanupAfterCommit();

			} catch (Exception e) {
				if (f.isTracing(classOf.Error)) {
					f.print("EXCEPTION: Sending situation definition for:  >"
							+ name + "<");
					f.print("EXCEPTION: " + e.toString());
				}
				// Any failure in building or sending the request becomes FailedOperationException;
				// the flags and distributions below are then not updated.
				throw new FailedOperationException();
			}
			// The new-situation flag is dropped and assignment state written back.
			data.removeProperty("-17015");
			data.putProperty("-17030", spd.sitIsAssigned);

			// Distributions are re-read from ObjectGroupManager so the model matches the server
			// after the save.
			Array distributionList = ObjectGroupManager
					.getDistributionsForObject(sitName, "SITUATION", null,
							false);

			if (distributionList == null)
				distributionList = new Array();

			data.putProperty("-17005", distributionList);

			return f.exitFunction(true);

		}

		if (f.isTracing(classOf.Detail))
			f.print("ignoring situation save, mustSave=" + mustSave + ",  mustSaveSoundOnly=" + mustSaveSoundOnly + ",distrOnlyChange=" + mustSaveDistrOnly);

		return f.exitFunction(false);
	}

	/**
	 * Order-insensitive comparison of two Arrays: equal sizes, and equal after sorting copies with
	 * LessCollator. [b, a] and [a, b] are equal; a null or non-Array argument is never equal.
	 */
	public static boolean isTecServersEqual(Object originalObj, Object newObj) {
		boolean rc = false;
		if (originalObj != null && newObj != null
				&& originalObj instanceof Array && newObj instanceof Array) {
			if (((Array) originalObj).size() == ((Array) newObj).size()) {
				Array origTECServers = new Array();
				Array newTECServers = new Array();
				Enumeration origen = ((Array) originalObj).elements();
				Enumeration newen = ((Array) newObj).elements();
				while (origen.hasMoreElements()) {
					Object origTECObj = origen.nextElement();
					Object newTECObj = newen.nextElement();
					origTECServers.add(origTECObj);
					newTECServers.add(newTECObj);
				}
				Sorting.sort(origTECServers, new LessCollator());
				Sorting.sort(newTECServers, new LessCollator());
				rc = origTECServers.equals(newTECServers);
			}
		}
		return rc;
	}
	
	/**  Issue the request that sends a situation definition, retrying after cross-reference conflicts. */
	private static void issueRequest(PBasedRequest request, 
											String situationName, 
											PropertySet props,
											SituationPropertiesDialog dialog) {
												
		// Each attempt first removes the situation from SituationHelper's cache. A
		// RequestException carrying cross references (-1072) lets the user resolve them and
		// repeats the request, because the loop runs again while keepTrying is false; CANCEL
		// returns without sending. Any other failure becomes FailedOperationException.
		final Function function = unit.entry(entryOf.Public, "issueRequest(PBasedREquest,String,MutablePBased,SituationPropertiesDialog");
		boolean keepTrying=true;
		do {
			try {
				// Remove the situation from the cache
				SituationHelper.RemoveFromCache((String)props.getProperty("-1020"));					
				keepTrying=true;
				UIFeedbackMgr.setForegroundBusy(dialog.getClientPane(), true, true, true);
				request.execute();
			} catch (RequestException e) {
				if (function.isTracing(classOf.Detail)) function.print(
					"Attempt to violate reference integrity while deleting situation " +
					props.getProperty("-1022"));
				
				Array xrefs = null;
				if(e.getProperties()!=null)
					xrefs=(Array)(e.getProperty("-1072"));
				
				if( (null!=xrefs)&&(0!=xrefs.size()) ) {
					// Had at least one XREF: let the operator resolve it, then retry the request.
					//
					keepTrying=false;
					
					CrossReferenceHelper xREFHelper = new CrossReferenceHelper();
					xREFHelper.processXRefIntegrityException(dialog.getClientPane(),
															 situationName,
															 xrefs);
					// Allow operator to cancel processing.
					//
					if( true == xREFHelper.getUserAction().equals("CANCEL") ) {
						function.exit();
						return;
					}
				} else {
					throw new FailedOperationException();
				}
			} catch (Exception e) {
				if (function.isTracing(classOf.Error)) function.print("EXCEPTION: Sending situation definition for:  >" + situationName + "<");
				if (function.isTracing(classOf.Error)) function.print("EXCEPTION: " + e.toString());				
				throw new FailedOperationException();
			} finally {
				UIFeedbackMgr.setForegroundBusy(dialog.getClientPane(), false, true, true);
			}
		} while (!keepTrying);  // End handle retrying requests
		
		function.exit();
		return;
	}
	private void saveOriginal(PBased properties) {
		final Function function = unit.entry(entryOf.Public, "saveOriginal(PBased)");
		// Snapshot of the editable fields with the same defaults PutSituationDefinition uses, so a
		// freshly loaded definition compares as unchanged. Stand-alone snapshots leave out the
		// state, matching the save.
		originalData = new PropertySet();
		
		originalData.putProperty("-1022", properties.getProperty("-1022", properties.getProperty("-1020")));
		originalData.putProperty("-17007a", properties.getProperty("-17007a", ""));
		originalData.putProperty("-17007d", properties.getProperty("-17007d", ""));
		originalData.putProperty("-10600",properties.getProperty("-10600",new PBasedArray()));
		originalData.putProperty("-1036", properties.getProperty("-1036", Boolean.TRUE));
		originalData.putProperty("-1023",NamedAttributeHelper.getDESCRIPTION(properties,""));
		originalData.putProperty("-17001", properties.getProperty("-17001", Integer.valueOf(900)));
		originalData.putProperty("-17005", properties.getProperty("-17005", new Array()));
		originalData.putProperty("-17002", properties.getProperty("-17002", Boolean.valueOf(true)));
		originalData.putProperty("-17029", properties.getProperty("-17029", Boolean.FALSE));
		if (! standAlone) {
			originalData.putProperty("-17003", properties.getProperty("-17003", Integer.valueOf(90)));
		}

		Object o = properties.getProperty("-17003a");
		if (o != null)
		{
			originalData.putProperty("-17003a",o);    
		}

		originalData.putProperty("-17003d", properties.getProperty("-17003d", SituationTECPanel.TEC_FORWARDING_DEFAULT));
		originalData.putProperty("-17003b", properties.getProperty("-17003b", new Array()));		
		originalData.putProperty("-17004",  properties.getProperty("-17004", ""));
		originalData.putProperty("-17009", properties.getProperty("-17009", ""));
		originalData.putProperty("-17010",   properties.getProperty("-17010", Boolean.valueOf(false)));
		originalData.putProperty("-17011",properties.getProperty("-17011", Boolean.valueOf(false)));
		originalData.putProperty("-17012",   properties.getProperty("-17012", Boolean.valueOf(false)));

		originalData.putProperty("-17020", properties.getProperty("-17020", ""));
		originalData.putProperty("-17021", properties.getProperty("-17021", ""));

		originalData.putProperty("-17026",   properties.getProperty("-17026", Integer.valueOf(1)));
		originalData.putProperty("-17027", properties.getProperty("-17027", Integer.valueOf(1)) instanceof Object ? properties.getProperty("-17027", "") : "");
		originalData.putProperty("-17028",       properties.getProperty("-17028", ""));
		
		// The destinations may be held as an Array or a PBasedArray; a deep copy
		// is stored so that the original data holds no reference into the model.
		//
		PBasedArray destinations = new PBasedArray();
		// The sound list is deep-cloned, with an Array turned into a PBasedArray first, so later
		// edits to the model do not alter the snapshot; this replaces the -10600 value set above.
		Object destArray = properties.getProperty("-10600");
		if(destArray!=null) {
			if(destArray instanceof Array)
				destinations = toPBasedArray((Array) destArray);
			else if(destArray instanceof PBasedArray)
				destinations = (PBasedArray)destArray;
		}
		originalData.putProperty("-10600", ObjectCloneHelper.cloneDeep(destinations));

		function.exit();
	}
	
	/**  Convert an Array to a PBasedArray. */
	static PBasedArray toPBasedArray(Array array){
		PBasedArray pbasedarray = new PBasedArray();
		for(Enumeration e = array.elements();e.hasMoreElements();pbasedarray.add(e.nextElement()));
		return pbasedarray;
	}
	
	/**  Copy attributes of the situation when Copy From is selected. */
	private void copySituationDefinition(PBased source, PBasedModel properties) {
		// Copies the definition fields from source onto the new node. It sets -17007c and -17037,
		// keeps the new node's own id, and clears -17036.
		final Function function = unit.entry(entryOf.Public, "copySituationDefinition(PBased,PBasedModel)");
		properties.putProperty("-17007c", true); 
		properties.putProperty("-17037", true); 
		properties.putProperty("-17007a",source.getProperty("-17007a",""));
		properties.putProperty("-17007b",source.getProperty("-17007b",new SituationFormula()));
		// Affinity, group and access list are copied only when the source has them.
		String system = (String)source.getProperty("-1032");
		if (system!= null) properties.putProperty("-1032", system);
		String product = (String)source.getProperty("-16002");
		if (product!= null) properties.putProperty("-16002", product);
		Array temsList = (Array)source.getProperty("-16079");
		if (temsList != null) properties.putProperty("-16079", temsList);	
		properties.putProperty("-1036",source.getProperty("-1036",Boolean.TRUE));
		properties.putProperty("-1023",source.getProperty("-1023",""));
		properties.putProperty("-17001",source.getProperty("-17001",Integer.valueOf(900)));
		Array displayItems = (Array)source.getProperty("-17005", new Array());
		properties.putProperty("-17005",displayItems);
		properties.putProperty("-17002", source.getProperty("-17002",Boolean.valueOf(true)));
		properties.putProperty("-17029", source.getProperty("-17029",Boolean.FALSE));

		Object tec_interval = source.getProperty("-17003");
		if (tec_interval!= null) properties.putProperty("-17003", tec_interval);	
		
		Object o_mancmd = source.getProperty("-17003a");
		if (o_mancmd != null) properties.putProperty("-17003a", o_mancmd);
		Object tec_fwd_auth = source.getProperty("-17003d");
		if (tec_fwd_auth != null) properties.putProperty("-17003d", tec_fwd_auth);
		Object tec_fwd_servers = source.getProperty("-17003b");
		if (tec_fwd_servers != null) properties.putProperty("-17003b", tec_fwd_servers);
		Object situationSpecificGroupID = source.getProperty("-17040");
		if (situationSpecificGroupID != null) properties.putProperty("-17040", situationSpecificGroupID);
		String originalDistribution = (String)source.getProperty("-17004", "");
		// Unless the global mode flag is set, every built-in situation-name token in the -17004
		// text is replaced with the quoted source id.
		if ( !CNPGlobalAppContext.isCandleModeEnabled() ) {
		// Replace every built-in situation name key with the quoted source situation name
		StringBuffer originalRefBuff = new StringBuffer("\"");
		originalRefBuff.append((String)source.getProperty("-1020"));
		originalRefBuff.append("\"");
		StringBuffer refBuff=new StringBuffer();
		boolean nextKey = true;
		int strStart, keyL="$ISITSTSH.SITNAME$".length();
		// Replaces one occurrence per pass: with source id S, "see $ISITSTSH.SITNAME$" becomes
		// "see "S"".
		while(nextKey) {
			strStart = originalDistribution.indexOf("$ISITSTSH.SITNAME$");
			if(strStart >= 0){
				refBuff.append(originalDistribution.substring(0, strStart));
				refBuff.append(originalRefBuff);
				refBuff.append(originalDistribution.substring(
											strStart + keyL));
				originalDistribution = refBuff.toString();
				refBuff.setLength(0); // clean for next append
			}
			else nextKey = false;
		}
		}
		properties.putProperty("-17004",originalDistribution);
		properties.putProperty("-17009",source.getProperty("-17009", ""));
		properties.putProperty("-17010",      source.getProperty("-17010", Boolean.valueOf(false)));
		properties.putProperty("-17011",   source.getProperty("-17011", Boolean.valueOf(false)));
		properties.putProperty("-17012",      source.getProperty("-17012", Boolean.valueOf(false)));
		properties.putProperty("-17020", source.getProperty("-17020", ""));
		properties.putProperty("-17021", source.getProperty("-17021", ""));
		properties.putProperty("-17026", source.getProperty("-17026", Integer.valueOf(1)));
		properties.putProperty("-17027", source.getProperty("-17027", ""));
		properties.putProperty("-17028", source.getProperty("-17028", ""));

		// Turn off expand checkbox in situation editor
		properties.putProperty("-17036", Boolean.FALSE);

		// When the source and target ids differ, EIF slot data is copied from the source id to the
		// new one.
		String originalAffinity = (String)source.getProperty("-1020");
		String newSituationAffinity = (String)properties.getProperty("-1020");
		if(originalAffinity != null && newSituationAffinity != null && !originalAffinity.equals(newSituationAffinity)){
			EIFSlotDataHelper.createAnother(originalAffinity,newSituationAffinity);
		}
	
		function.exit();
	}

	/** 
	 * Determine if the new set of properties (as a Sequence) differs from the old.
	 * 
	 * @return true if the new Sequence differs from the old one, false otherwise
	 *
	 *  The check is recursive and compares the sequences down to their leaf objects.
	 */
	private boolean checkPropertySequence(Sequence oldSequence, Sequence newSequence) {
		final Function function = unit.entry(entryOf.Private, "checkPropertySequence(Sequence,Sequence)");
		
		// Sequences of different sizes are a change. Equal sizes are compared element by element
		// in position order, recursing into nested sets and sequences, and the loop stops at the
		// first change.
		boolean changed = true;
		if (oldSequence.size() == newSequence.size()) {
			changed = false;
			for (Enumeration old = oldSequence.elements(), nw = newSequence.elements(); false == changed && old.hasMoreElements();) {
				Object oldElement = old.nextElement();
				Object newElement = nw.nextElement();
				if ( (oldElement instanceof PropertySet) && (newElement instanceof PropertySet) ) {
					changed = checkPropertySet((PropertySet)oldElement, (PropertySet)newElement);
					if (changed && function.isTracing(classOf.Detail) ) {
						function.print("CPSeq ... PropertySet Mismatch");
						function.print("CPSeq ......Old Element: " + oldElement);
						function.print("CPSeq ......New Element: " + newElement);
					}
				} else if ( (oldElement instanceof Sequence) && (newElement instanceof Sequence) ) {
					changed = checkPropertySequence((Sequence)oldElement, (Sequence)newElement);
					if (changed && function.isTracing(classOf.Detail) ) {
						function.print("CPSeq ... PropertySequence Mismatch");
						function.print("CPSeq ......Old Element: " + oldElement);
						function.print("CPSeq ......New Element: " + newElement);
					}
				} else {
					changed = checkObject(oldElement, newElement);
					if (changed && function.isTracing(classOf.Detail) ) function.print("CPSeq ... Object Mismatch");
				}
			}
		} else if (function.isTracing(classOf.Detail) ){
			function.print("CPSeq ... setSize mismatch, oldSetSize = " + oldSequence.size() + ", newSetSize = " + newSequence.size());
			function.print("CPSeq ...... oldSet: " + oldSequence);
			function.print("CPSeq ...... newSet: " + newSequence);				
		}
		
		return function.exitFunction(changed);
	}

	/** 
	 * Determine if the new set of properties differs from the old.
	 */
	private boolean checkPropertySet(PropertySet oldSet, PropertySet newSet) {
		// Sets of different sizes are a change. Otherwise each new property is compared with the
		// old property of the same name, with exceptions. -17003 is skipped unless assignable and
		// attached, -17001 is skipped when the old value is 0 or the new value equals INT_ZERO,
		// and -17007a is never compared. -1032 compares only the system portion. A name missing
		// from the old set is a change, except -1032 and -17003.
		final Function function = unit.entry(entryOf.Private, "checkPropertySet(PropertySet,PropertySet)");
		
		boolean changed = false;
		Enumeration nw = newSet.propertyElements();
		if (oldSet.size() != newSet.size()) {
			boolean sizeChanged = true;
			if (function.isTracing(classOf.Detail) &&  sizeChanged) function.print("Number of properties has changed. Original has " +
																			 oldSet.size() + " new set has: " +
																			 newSet.size());
			return function.exitFunction(sizeChanged);
		}
		
		for (PropertyElement newElement=null;  false == changed && nw.hasMoreElements();) {
			newElement = (PropertyElement)nw.nextElement();
			String elementName = newElement.getName();
			if (oldSet.containsProperty(elementName)) {
				PropertyElement oldElement = oldSet.getPropertyElement(elementName);
				// Skip the TEC interval unless the situation is assignable and not stand-alone,
				// and skip the sampling interval when the original value is zero.
				if (		(elementName.equals("-17003") && (!sitIsAssignable || standAlone)) || 
						(elementName.equals("-17001") && ((Number)oldElement.getValue()).intValue() == 0) ) {
					// Skipped names leave changed as it was, false, since the loop stops on the
					// first change.
					continue;
				}
				if ( (elementName.equals("-1032")) ) {
						// Only the system portion of the affinity is compared.
						String oldValue = (String)oldElement.getValue();
						String newValue = (String)newElement.getValue();
						try {
							// An affinity that fails to parse leaves changed false.
							changed = !new Affinity(oldValue).systems().equals(new Affinity(newValue).systems());
							if (changed && function.isTracing(classOf.Detail) ) function.print("Affinity System portion has changed");
						} catch (Exception e) {}
				} else {
					if (elementName.equals("-17007a")) {
						continue;
					}
					Object newValue = newElement.getValue();
					Object oldValue = oldElement.getValue();

					if (newValue instanceof Sequence && oldValue instanceof Sequence) {
						changed = checkPropertySequence((Sequence)oldValue, (Sequence)newValue);
						if (changed && function.isTracing(classOf.Detail) ) {
							function.print("CPSet ... Changed due to mismatched PropertySequence");
							function.print("CPSet ...... OldElement: " + oldElement.getName());
							function.print("CPSet ...... NewElement: " + newElement.getName());
						}
					} else if (newValue instanceof PropertySet && oldValue instanceof PropertySet) {
						changed = checkPropertySet((PropertySet)oldValue, (PropertySet)newValue);
						if (changed && function.isTracing(classOf.Detail) ) {
							function.print("CPSet ... Changed due to mismatched PropertySet");
							function.print("CPSet ...... Old Set: " + oldValue);
							function.print("CPSet ...... New set: " + newValue);
						}
					} else {
						if(elementName.equals("-17001") &&
							newValue.equals(INT_ZERO)) changed = false;
						else if(elementName.equals("-17003") && standAlone) changed = false;
						else changed = checkObject(oldElement.getValue(), newElement.getValue());
						if (changed && function.isTracing(classOf.Detail) ) function.print("CPSet ... Changed due to mismatched Object");
					}
				}
			} else {
				String pname = newElement.getName();
				if (!pname.equals("-1032") && !pname.equals("-17003"))
				{
					// A property that is in the new set but not in the old one counts as a change.
					changed = true;
					if (function.isTracing(classOf.Detail) ) function.print("CPSet ... Changed due to mismatched Property: " + newElement.getName());
				}
			}
		}
	
		return function.exitFunction(changed);
	}

	/**
	 * Numbers compare with equals, so an Integer and a Long of the same value differ. Other
	 * objects are compared only when of the same class; objects of different classes count as
	 * unchanged.
	 */
	private boolean checkObject(Object oldObject, Object newObject) {
		final Function function = unit.entry(entryOf.Private, "checkObject(Object,Object)");
		
		boolean changed = false;
		if (oldObject instanceof Number && newObject instanceof Number) {
			changed = !oldObject.equals(newObject);
		} else if (oldObject.getClass().equals(newObject.getClass())) {
			changed = !oldObject.equals(newObject);
		}
		
		if (changed && function.isTracing(classOf.Detail) ) {
			function.print("CObj ... Object mismatch");
			function.print("CObj ...... Old Object: " + oldObject + ", type = " + oldObject.getClass().getName());
			function.print("CObj ...... New Object: " + newObject + ", type = " + newObject.getClass().getName());
		}
		
		
		return function.exitFunction(changed);
	}


    /**
     *  Invoked when a new tree item is selected
     */
    @Override
    public void modelSelected(ModelEvent e)
    {
        // Handles a tree selection. When the previous node was an editable situation, its edit is
        // tested and saved before the selection moves on. The new node then becomes
        // lastModelSelected, the toolbar follows its type, and the kfw.SelectSituation action
        // loads it. The finally block writes the status line.
        Function f=unit.entry(entryOf.Public,"modelSelected(ModelEvent)");
        PBasedModel model = null;

        // Ignored while a definition is loading.
        if (ignoreModelSelect) {
            return;
        }

        // Dropped when the throttler reports the switch as too soon; the delay is set in the
        // static initializer.
        if (Workspace.SwitchThrottler.SwitchTooSoon()) {
            f.exit();
            return;
        }

        if (bypassFeedback == false) {
            UIFeedbackMgr.setForegroundBusy(this.getClientPane(), true, true, true);
        }

        model = (PBasedModel)e.getModel();

        try {

            if (model != null) {

                // Each selected node takes the navigator-context flag of nodeModel, or standAlone
                // when nodeModel has none.
                Boolean navCtxUnknown = (Boolean)nodeModel.getProperty("NAV_CTX_UNKNOWN");

                if (navCtxUnknown == null) {
                    model.putProperty("NAV_CTX_UNKNOWN", standAlone);
                }

                else {
                    model.putProperty("NAV_CTX_UNKNOWN", navCtxUnknown);
                }

                if (lastModelSelected != null) {
                    boolean	isLastSelectedModelSituation = false;
                    isLastSelectedModelSituation = lastModelSelected.getProperty ("-1021").equals("SITUATION");

                    if (isLastSelectedModelSituation == true) {
                    if (editAdapter != null && savedEditableProperty != null && savedEditableProperty.booleanValue() == true) {
                    	// During a delete, test errors are swallowed so the selection change after
                    	// the delete is not blocked; otherwise an IllegalStateException goes to
                    	// the outer handler.
                    	if (deleteAction) {
                    		try {
                    			editAdapter.editTest(null);
                    		} catch (Exception ignore) {}
                    	} else {
                    		editAdapter.editTest(null);
                    	}

                    	PBasedModel editModel = editAdapter.getEditModel();
                    	if (editModel != null) {
                    		// A formula with embedded situations may not have -17027 set; the
                    		// message is thrown to the outer handler.
                    		Array embeddedSitNames = ((AbstractFormula)editModel.getProperty ("-17007b")).getEmbeddedSitNames();
                    		if (embeddedSitNames != null && embeddedSitNames.isEmpty() == false) {	// contains embedded situations
                    			String formulaTitle = (String) editModel.getProperty ("-17027");
                    			if (formulaTitle != null && formulaTitle.trim().length() > 0) {
                    				String noEmbeddedStatus = msgBundle.getString ("PANEL_ATOMIZE_NOEMBEDDED_STATUS_MESSAGE");
                    				throw new IllegalStateException(noEmbeddedStatus);
                    			}
                    		}

	                    		// Inside this try, any exception, including the
	                    		// IllegalStateException thrown for a failed validation, only
	                    		// clears the busy state and ends the handler, leaving the old node
	                    		// selected.
	                    		try {
	                    		Boolean createAnother = (Boolean)model.getProperty("CreateAnother");
	                    		boolean createAnotherFlag = false;
	                    		if (createAnother != null) {
	                    		    createAnotherFlag = createAnother.booleanValue();
	                    		}
	                    		// When the new node carries the CreateAnother mark, the previous
	                    		// situation is not saved here.
	                    		if (createAnotherFlag == false) {
	                    		    String sid = (String)editModel.getProperty("-1020");
	                    		    String dispName = (String)editModel.getProperty("-1022");
			                            Boolean editable = (Boolean)editModel.getProperty("-17015", Boolean.FALSE);
			                            // -17015 marks a situation created in this dialog and not
			                            // yet saved: its name is checked with failOnDuplicate, and
			                            // a failure reselects the old node.
			                            if (editable.booleanValue()) {
			                                SitInfo si = checkSituationName(dispName, null, null, true);
			                                if (si == null || si.displayName == null) {
			                                    if (si != null) {
			                                        si.cleanup();
			                                        si = null;
			                                    }
			                                    ((TreeAdapter)getNavigatorAdapter()).selectObject(lastModelSelected, true, false);
			                                    skipBeep = true;
			                                    throw new IllegalStateException();
			                                }
			                                else {

			                                    // if sid is not valid it could be that situation was created from panels
			                                    if (sid == null || FW_Utility.validateObjectName(sid) == false) {
			                                        // A missing or invalid id is replaced by the id from
			                                        // the name check, or one generated from the name and
			                                        // affinity.
			                                        String newSid = null;
			                                        if (si.id != null) {
			                                            newSid = si.id;
			                                        }
			                                        else {
			                                            newSid = SituationHelper.GenerateSituationID(dispName, (String)editModel.getProperty("-1032"));
			                                        }
			                                        if (f.isTracing(classOf.Detail)) {
			                                            f.print("updating FW_Properties.ID:" + sid + " to:" + newSid);
			                                        }
			                                        // update id before we save the situation
			                                        editModel.putProperty ("-1020", newSid);
			                                    }

			                                    // create or update
							          boolean success = putSituationDefinition(dispName, editModel, true);

							          // A new situation that was not saved (declined, rejected or
							          // unchanged) is removed through deleteSituationFromTree
							          // without asking.
							          if (success == false) {
							              PBasedModel[] temp = new PBasedModel[1];
							              temp[0] = editModel;
							              deleteSituationFromTree(temp, false);
			                                    }
			                                    else {
			                                        TreeAdapter adapter = (TreeAdapter) getNavigatorAdapter();
			                                        adapter.expandObjects(adapter.getExpandedObjects());
								    adapter.selectObject(editModel, true, false);
								}

			                                    si.cleanup();
			                                    si = null;
			                                }
			                            }
			                            else {
			                                // For an existing situation in long-name mode, a
			                                // changed display name is checked like a new one
			                                // before saving.
			                                boolean longNameChanged = false;

			                                // we can't compare model since we just made changes to the same model
			                                if (SituationHelper.isSituationLongNameEnabled && lastModelSelected != null) {
			                                    // check for similar name
			                                    String currentDisplayName = dispName;
			                                    String oldDisplayName = (String)lastModelSelected.getProperty("-1022");

			                                    if (oldDisplayName != null && oldDisplayName.equals(currentDisplayName) == false) {
			                                        // same situation different title

			                                        longNameChanged = true;
			                                        if (f.isTracing(classOf.Detail)) {
			                                            f.print("situation display name has changed from " + oldDisplayName + " to " + currentDisplayName);
			                                        }

			                                        PBased obj = SituationHelper.GetSituationDefinition(currentDisplayName);
			                                        // The new name is acceptable when no definition has
			                                        // it, the match is a property group, or the match is
			                                        // this situation's own id, and no other display name
			                                        // matches.
			                                        boolean ok = (obj == null ||(obj != null && (obj.getProperty("-1021").equals("kfw.PropGrp") || sid.equals(obj.getProperty("-1020")))));

			                                        if (ok) {
			                                            ok = SituationHelper.DoesDisplayNameExist(currentDisplayName) == false;
			                                        }

			                                        // A duplicate restores the old name on the model and
			                                        // reselects the old node.
			                                        if (ok == false) {
			                                            JOptionPane.showMessageDialog(getWindow(),FixMessageFormat.format(msgBundle.getString("SITDUPNAME_TEXT"), new String[]{currentDisplayName}), ResString.getString("SITNEWTITLE"), JOptionPane.ERROR_MESSAGE);
			                                            editModel.putProperty("-1022", oldDisplayName);

			                                            TreeAdapter adapter = (TreeAdapter)getNavigatorAdapter();
			                                            adapter.clearSelection();
			                                            adapter.selectObject(lastModelSelected, true, false);
			                                            skipBeep = true;
			                                            throw new IllegalStateException();
			                                        }
			                                    }
			                                }

          						boolean success = putSituationDefinition(dispName, editModel, true);

          						// After a successful rename, the node is removed, renamed and
          						// re-added under the same parent so that its sorted position
          						// matches the new name.
          						if (longNameChanged && success) {
          						    PBasedTree tree = (PBasedTree) getNavigatorModel();

          						    // in case sub/parent situations, first remove the editModel
          						    PBasedModel parent = null;
          						    if (lastModelSelected.getProperty ("-1021").equals("SITUATION")) {
          						        parent = (PBasedModel) tree.getParentNode(lastModelSelected);
          						    }
          						    else {
          						        parent = lastModelSelected;
          						    }
          						    tree.removeNode(lastModelSelected);
	                                        // propogate display name change
              						    lastModelSelected.putProperty("TOOLTIP", dispName);
              						    lastModelSelected.putProperty("-1022", dispName);

              						    // add the model back in at same access point
              						    if (parent != null) {
              						        tree.addEdge (parent,
              						                      lastModelSelected,
              						                      null,
              						                      this.ignoreCase,
              						                      PBasedGraph.TO_NODE,
              						                      "-1022");
              						    }
              						    else {
              						        tree.addEdge (rootModel,
              						                      lastModelSelected,
              						                      null,
              						                      this.ignoreCase,
              						                      PBasedGraph.TO_NODE,
              						                      "-1022");
		            			    }
          						    setNavigatorModel(tree);

						    TreeAdapter adapter = (TreeAdapter) getNavigatorAdapter();
						    adapter.expandObjects(adapter.getExpandedObjects());
						    adapter.selectObject(model, true, false);
			                    	}
  			                }
			            }
			        } catch (Exception pEx) {
			            if (bypassFeedback == false) {
    				        UIFeedbackMgr.setForegroundBusy(this.getClientPane(), false, false, false);
    				    }
    				    return;
			        }
                    	}
                    }
                    }
                }

                //register last selected
                lastModelSelected = model;

                // Node types decide the toolbar: a situation enables Delete and New.
                String objType=model.getType();

                if(objType!=null && objType.equals("SITUATION")) {

                    // An unsaved new situation (-17015) disables Create Another.
                    boolean editable = ((Boolean)model.getProperty("-17015", Boolean.FALSE)).booleanValue();

                    // show/hide created another situation menu
                    if (anotherSit != null) {
                        anotherSit.setEnabled(!editable);
                    }

                    // toggle delete menu
                    if (deleteSit != null) {
                        deleteSit.setEnabled (true);
                    }

                    // toggle new situation
                    if (newSit != null) {
                        newSit.setEnabled (true);
                    }

                    PropertySet propSet =
                    ObjectTypeMgr.getAction("kfw.SelectSituation");

                    // For a situation just created with an empty distribution, setAllFeatures is
                    // applied to its affinity.
                    if (createNew) {
                        Array dists = (Array)model.getProperty("-17005", new Array());
                        if (dists.size() == 0) {
                            String aff = (String)model.getProperty("-1032");
                            if (aff != null) {
                                try {
                                    Affinity afty = new Affinity(aff);
                    		    afty.setAllFeatures();
                    		    model.putProperty("-1032", afty.toString());
                    		    model.putProperty("-17005", dists);
                                } catch (Exception affEx) {}
                            }
                        }
                    }

                    // perform the action
                    if(propSet!=null) {

                        // The select action runs only when permitted and enabled for the model,
                        // and receives a SelectedTreeNode over the navigation tree.
                        bypassFeedback = true;
                        SituationTree target = (SituationTree) getNavigatorAdapter();
                        Hashtable context = target.getActionContext();

                        if (ObjectTypeMgr.actionIsPermitted(context, propSet, model, null) &&
                            ObjectTypeMgr.actionIsEnabled(context, propSet, model)) {

                            ObjectTypeMgr.executeAction(
                                    context,
                                    propSet,
                                    new SelectedTreeNode(navigationTree, model));
                        }
                    }
                }
                else {
                    // toggle new situation
                    if (newSit != null) {
                        // Non-situation nodes keep only New enabled; the help page replaces the
                        // editor, button 256 is disabled and the ID slot cleared.
                        newSit.setEnabled (true);
                    }

                    // toggle another situation
                    if (anotherSit != null) {
                        anotherSit.setEnabled(false);
                    }

                    // toggle delete menu
                    if (deleteSit != null) {
                        deleteSit.setEnabled (false);
                    }

                    // set contextual help
                    _setHelperPanelURL(HelpManager.idToURL("kfw.dialog.situationeditor"));
                    getButtonPanel().setEnabled(256, false);
                    if (situationIDStatus != null) {
                        situationIDStatus.setText("");
                    }
                }

                // Both flags last only until the next completed selection.
                createNew = false;
                deleteAction = false;
            }
        }
        catch (IllegalStateException oops) {
            // make sure to not break new situation wizard while in selection mode
            PBasedModel editModel = editAdapter.getEditModel();
            // Handles a failed test or the embedded-situation conflict. A new situation whose
            // formula has predicates but no text, and is not flagged -17037, is let through: the
            // selection moves on and the select action runs. Otherwise the previous node is
            // reselected and the message kept for the status line, with a beep unless skipBeep is
            // set.
            if (editModel != null) {
                Boolean inSelectionMode = (Boolean)editModel.getProperty ("-17037", Boolean.FALSE);
                AbstractFormula af = (AbstractFormula)editModel.getProperty("-17007b");

                // get title
                String title = (String) editModel.getProperty ("-17007a", "");

                // we need to special case for now to not checkin new situations
                boolean specialCaseNewSituation = (inSelectionMode.booleanValue() == false
                						         && 	af != null
                						         && af.uniquePredicateCount() > 0
                    					         && title.trim().length() == 0);

                if (specialCaseNewSituation) {
                    lastModelSelected = model;

                    String objType=model.getType();

                    if(objType!=null && objType.equals("SITUATION")) {
                        // toggle another situation
                        if (anotherSit != null) {
                            anotherSit.setEnabled(true);
                        }

                        // toggle delete menu
                        if (deleteSit != null) {
                            deleteSit.setEnabled (true);
                        }

                        // toggle new situation
                        if (newSit != null) {
                            newSit.setEnabled (true);
                        }
                    }

                    PropertySet propSet =
                     ObjectTypeMgr.getAction("kfw.SelectSituation");

                    // perform the action
                    if(propSet!=null) {

                        SituationTree target = (SituationTree) getNavigatorAdapter();
                        Hashtable context = target.getActionContext();

                        if (ObjectTypeMgr.actionIsPermitted(context, propSet, model, null) &&
                            ObjectTypeMgr.actionIsEnabled(context, propSet, model)) {

                            ObjectTypeMgr.executeAction(
                                    context,
                                    propSet,
                                    new SelectedTreeNode(
                                        navigationTree,
                                        model));
                        }
                    }
                }
                else {

                    if (skipBeep == false) {
                        Toolkit.getDefaultToolkit().beep();
                    }
                    else {
                        skipBeep = false;
                    }

                    statusLineMessage = oops.getMessage();
                    ((TreeAdapter)getNavigatorAdapter()).selectObject(lastModelSelected, true, false);
                }
            }
        }
        catch (Exception ex) {
            if (f.isTracing(classOf.Error)) {
                f.print("Exception processing ModelSelected Event: " + ex);
            }
            ex.printStackTrace();
        }
        finally {
            // Status line: a pending message in red; otherwise a read-only model shows its own
            // -17051 text and -17052 color, and an editable one shows Ready in the normal color.
            // The message is cleared for the next event.
            if (bypassFeedback == false) {
        	    UIFeedbackMgr.setForegroundBusy(this.getClientPane(), false, true, true);
            }

            if (statusLineMessage != null && statusLineMessage.length() > 0) {
                setStatus(statusLineMessage);
                setStatusColor(Color.red);
            }
            else {
                if (editAdapter != null) {
                    PBasedModel editModel = editAdapter.getEditModel();
                    if (editModel != null &&
                        ((Boolean)editModel.getProperty ("-1036", Boolean.TRUE)).booleanValue() == false) {

                        String status = (String) editModel.getProperty ("-17051");
                        if (status != null) {
                            setStatus(status);
                        }

                        Color color = (Color)editModel.getProperty ("-17052");
                        if (color != null) {
                            setStatusColor(color);
                        }
                    }
                    else {
                        setStatusColor(statusFG);
                        setStatus(ResString.getString("Ready"));
                    }
                }
            }

            statusLineMessage = "";
        }

        f.exit();
    }


    /**
     * Runs fg_setHelperPanelURL on the event thread, waiting for it when called from a worker
     * thread; errors while waiting are ignored.
     */
    private void _setHelperPanelURL(String helpURL) {
        if (SwingUtilities.isEventDispatchThread()) {
            fg_setHelperPanelURL(helpURL);
        }
        else {
            final String url=helpURL;

            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        fg_setHelperPanelURL(url);
                    }
                });
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Creates the help panel once and afterwards only changes its page, then puts it into slot 1
     * in place of whatever is there, such as the edit adapter.
     */
    private void fg_setHelperPanelURL(String helpURL) {
        if (editHelper == null) {
            editHelper = createHelperPanel(ResString.getString("SITHELPER"), helpURL);
        }
        else {
            setHelperText(editHelper, helpURL);
        }

        if (getPresentationAdapter(1) != editHelper) {
            removePresentationAdapter(getPresentationAdapter(1));
        }

        setPresentationAdapter(editHelper, 1);
        layout(true);
    }

    /**
     * Event-thread dispatch for the text form, like _setHelperPanelURL.
     */
    private void _setHelperPanelText(String helpText) {
        if (SwingUtilities.isEventDispatchThread()) {
            fg_setHelperPanelText(helpText);
        }
        else {
            final String text=helpText;

            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        fg_setHelperPanelText(text);
                    }
                });
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Shows helpText in a newly created helper panel in slot 1; editHelper is also created or
     * updated with the same text.
     */
    private void fg_setHelperPanelText(String helpText) {
        PanelAdapter helperPanel = createHelperPanel(ResString.getString("SITHELPER"), helpText, null);

        if (editHelper == null) {
            editHelper = createHelperPanel(ResString.getString("SITHELPER"), helpText, null);
        }
        else {
            setHelperText(editHelper, helpText);
        }

        removePresentationAdapter(getPresentationAdapter(1));
        setPresentationAdapter(helperPanel, 1);
        layout(true);
    }

    /**
     * Compares whether two situations are distributed. The second argument counts as distributed
     * when its -17005 is non-empty. The first counts the same way, but its -1084 flag overrides
     * that when present. Differing states are a change, and so is a first argument that has
     * neither property. For example, a first argument with -1084 false against a second with one
     * distribution reports a change.
     */
    private boolean hasDistributedStateChanged(PBasedModel editModel, PBasedModel model) {
        Function f = unit.entry(entryOf.Private, "hasDistributedStateChanged ( PBasedModel, PBasedModel )");

        boolean editModelIsDistrib = false;
        boolean modelIsDistrib = false;
        boolean distribStateChanged = false;

        // calculate distrib state from model
        Array editModelDist = (Array)model.getProperty("-17005");

        if (editModelDist != null && editModelDist.isEmpty() == false) {
            editModelIsDistrib = true;
        }

        // calculate distrib state from editModel
        Array modelDist = (Array)editModel.getProperty("-17005");

        if (modelDist != null && modelDist.isEmpty() == false) {
            modelIsDistrib = true;
        }

        if (editModel.containsProperty("-1084")) {

            modelIsDistrib = ((Boolean)editModel.getProperty("-1084")).booleanValue();
        }

        if (editModelIsDistrib == modelIsDistrib) {
            distribStateChanged = false;
        }
        else {
            distribStateChanged = true;
        }

        if (distribStateChanged == false) {
            if (editModel.containsProperty("-1084") == false &&
                editModel.containsProperty("-17005") == false) {
                distribStateChanged = true;
            }
        }
        return f.exitFunction(distribStateChanged);
    }

    /*
     *  The Edit->OK == Edit->Apply+close
     */
    @Override
    public void editOK(EditEvent e)
    {
       // Closes the dialog only when the apply succeeded and distribution coordination was not
       // rejected.
       Function f=unit.entry(entryOf.Public,"editOK(EditEvent)");

       //commit changes
       editApply(e);

       if(applySuccessful && !noSelectOnNew)
       {
          end();
          f.exit();
          return;
       }
       f.exit();
    }

    /*
     *  The Edit->Cancel
     */
    @Override
    public void editCancel(EditEvent e)
    {
         Function f=unit.entry(entryOf.Public,"editCancel(EditEvent)");

	 // The dialog stops listening to the edit model before canceling, so doStatusArea no longer
	 // reacts to it.
	 EditAdapter editAdapter = (EditAdapter)
                getEditAdapter(getAppContext());

         if (editAdapter != null)
         {

            PBasedModel model = editAdapter.getEditModel();

            if (model != null)
            {
                model.removePBasedListener (this);
            }

	    editAdapter.editCancel(e);
         }

         // The dialog ends whether or not an edit adapter exists.
         end();
         f.exit();
    }

    /*
     *  The Edit->Group
     */
    @Override
    public void editGroup(EditEvent e)
    {
        // Applies pending edits, then, if valid, runs selection handling for the current node
        // (which saves it), restores the default adapter page and opens the group dialog for the
        // selected SITUATION nodes. After a change in the group dialog, the edited situation's
        // distributions are re-read.
        Function f=unit.entry(entryOf.Public,"editGroup(EditEvent)");

          EditAdapter editAdapter =(EditAdapter)
          getEditAdapter(getAppContext());

          boolean isValid = true;

          if(editAdapter !=null)
            {
              try {
                  editAdapter.editApply(e);
                  if(editAdapter instanceof SituationEditAdapter)	{
                    isValid = ((SituationEditAdapter)editAdapter).isValidated();
                    if (isValid == false) {
                        Toolkit.getDefaultToolkit().beep();
                    }
                  }
              }
              catch(Exception ex) {
              		// An IllegalStateException shows its message in red; other errors show Ready.
              		if (ex instanceof IllegalStateException) {
              			setStatus(ex.getMessage());
              			setStatusColor(Color.red);
              		}
              		else {
                  	setStatus(ResString.getString("Ready"));
                  	setStatusColor(statusFG);
                	}
              } finally {
                  if (isValid == true) {
                  	setStatus(ResString.getString("Ready"));
                  	setStatusColor(statusFG);
                  }
              }
            }


          if(isValid) {

            // -17050 holds the adapter page to return to after the save.
            EditAdapter defaultAdapter = (EditAdapter)
            	editAdapter.getEditModel().getProperty("-17050");

            TreeAdapter ta=(TreeAdapter) getNavigatorAdapter();
            TreePath paths[];
            Array selectedObjects =null;

            //redirect the changeSlectiion to put it on selected object
            modelSelected(new ModelEvent((SituationTree) ta,lastModelSelected));

            editAdapter.selectAdapter(defaultAdapter);

            // get selections and group them

            paths=((javax.swing.JTree)ta.getComponent()).getSelectionPaths();

            boolean invalidSelections = false;

            if(paths!=null) {

                selectedObjects=new Array();

                // Non-situation selections are skipped: with none left an error is shown, and with
                // some skipped the user is asked whether to go on.
                for(int i=0;i<paths.length;i++) {

                    PBasedModel sel=(PBasedModel) paths[i].getLastPathComponent();

                    String id=(String) sel.getProperty("-1020");
                    String type=(String) sel.getProperty("-1021");
                    // When ID_USED_FOR_NAME is set, the member is described by id and type only.
                    Boolean sitNameIdMismatch = (Boolean)sel.getProperty("ID_USED_FOR_NAME", new Boolean(false));
                    boolean invalid = type.equals("SITUATION") == false;

                    if (invalid) {
                        invalidSelections = true;
                        continue;
                    }
                    PropertySet propSet=new PropertySet();
                    propSet.putProperty("-1020", id);
                    propSet.putProperty("-1021", type);
                    // don't put display name if the id is used for the name
                    if (sitNameIdMismatch.booleanValue() == false) {
                        String name = (String) sel.getProperty("-1022");
                        if (name != null) {
                            propSet.putProperty("-1022", name);
                        }
                    }
                    selectedObjects.add(propSet);
                }
            }

            if (selectedObjects == null || (selectedObjects != null &&selectedObjects.size() < 1)) {
                JOptionPane.showMessageDialog(getWindow(),
                			   msgBundle.getString ("ONLY_INVALID_SELECTIONS_TO_GROUP"),
                			   bundle.getString("INVALID_SELECTIONS"),
                			   JOptionPane.ERROR_MESSAGE);
               }
               else if (invalidSelections) {
                   int selected = JOptionPane.showOptionDialog(getWindow(),
                                msgBundle.getString ("CONTAINS_INVALID_SELECTIONS_TO_GROUP"),
                                bundle.getString("INVALID_SELECTIONS"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                null,
                                null);
                   // Index 0 is the first option, Yes, so the group dialog opens with the valid
                   // selections.
                   if (selected == 0) {
                       ObjectGroupOptionsDialog dlg =
                            new ObjectGroupOptionsDialog(getWindow(), "SITUATION", new Pair("MEMBERS", selectedObjects));
                       dlg.setVisible(true);
                   }
               }
               else {

               ObjectGroupOptionsDialog dlg =
                 new ObjectGroupOptionsDialog(getWindow(), "SITUATION", new Pair("MEMBERS", selectedObjects));
               dlg.setVisible(true);

               if (dlg.changesWereMade()) {
                 // refresh the distributions of the current model
                 PBasedModel currentModel = editAdapter.getEditModel();
                 Array typeAggregates = ObjectGroupManager.getDistributionsForObject((String)currentModel.getProperty("-1020"), "SITUATION", null);
                 currentModel.putProperty("-17005", typeAggregates);
               }

               }

          }

          f.exit();
    }

    /*
     *  The Edit->Test
     */
    @Override
    public void editTest(EditEvent e)
    {
        // Delegates to the current edit adapter, if any.
        Function f=unit.entry(entryOf.Public,"editTest(EditEvent)");

       	  EditAdapter editAdapter = (EditAdapter)
                                      getEditAdapter(getAppContext());
          if (editAdapter != null)
          {
          	editAdapter.editTest(e);
          }

          f.exit();

    }
    private Array attributes;
    private String attributeGroup;

    public void editApply( EditEvent event ) {
        SitInfo appnode = null;
        // Applies the editor, validates, and saves. A new situation is name-checked with
        // failOnDuplicate, given an id when its own is missing or invalid, saved without
        // prompting, and selected. An existing one whose long name or distributed state changed is
        // checked for duplicates, saved, and replaced in the tree by a fresh node. Other edits are
        // simply saved.
        Function probe = unit.entry( entryOf.Public, "editApply(EditEvent)" );


        EditAdapter editHelper = (EditAdapter) getEditAdapter( getAppContext() );
        this.applySuccessful = true;
        this.applyInProgress = true;
        // noSelectOnNew is reset on every apply; a rejected coordination during this save sets it
        // again.
        noSelectOnNew = false;
        String origsitName = null;

       if (  editHelper != null ) {
            UIFeedbackMgr.setForegroundBusy( getClientPane(), true, true, true );
           try {
               editHelper.editApply( event );
               if ( editHelper instanceof SituationEditAdapter ) {
                   this.applySuccessful = ((SituationEditAdapter) editHelper).isValidated();
                   PBasedModel editModel = editHelper.getEditModel();
                   // Validation also fails when a formula with embedded situations has -17027 set;
                   // the status line then shows why.
                   AbstractFormula testRhs = (AbstractFormula) editModel.getProperty( "-17007b" );
                   Array embeddedSits = new Array();
                   embeddedSits = testRhs.getEmbeddedSitNames();
                   boolean fixATO = false;
                   if ( embeddedSits != null && !embeddedSits.isEmpty() ) {
                       String displayAtomized = (String) editModel.getProperty( "-17027" );
                       if ( displayAtomized != null && displayAtomized.trim().length() > 0 ) {
                           this.applySuccessful = false;
                           fixATO = true;
                       }
                   }
                   if ( !this.applySuccessful ) {
                       Toolkit.getDefaultToolkit().beep();
                       if ( fixATO ) {
                           setStatus( msgBundle.getString( "PANEL_ATOMIZE_NOEMBEDDED_STATUS_MESSAGE" ) );
                           setStatusColor( Color.red );
                       }
                       this.applyInProgress = false;
                       return;
                   }
               }

               PBasedModel editModel = editHelper.getEditModel();

                   boolean isNew = ( (Boolean) editModel.getProperty( "-17015", Boolean.FALSE ) ).booleanValue();
                   String situationID = (String) editModel.getProperty( "-1020" );
                   String sitName = (String) editModel.getProperty( "-1022" );
                   // New situations go through the same name check as modelSelected, but a
                   // duplicate ends the apply instead of re-asking.
                   if ( isNew ) {
                       appnode = checkSituationName( sitName, null, null, true );
                       if ( appnode == null || appnode.displayName == null ) {
                           if ( appnode != null ) {
                               appnode.cleanup();
                               appnode = null;
                           }
                           this.skipBeep = true;
                           throw new IllegalStateException();
                       }
                        if ( situationID == null || !FW_Utility.validateObjectName( situationID ) ) {
                            String id = (appnode.id != null) ? appnode.id : SituationHelper.GenerateSituationID( sitName, (String) editModel.getProperty( "-1032" ) );
                            if ( probe.isTracing( classOf.Detail ) )
                                probe.print( "updating FW_Properties.ID:" + situationID + " to:" + id );
                            editModel.putProperty( "-1020", id );
                        }
                        // -17015 is removed before saving, so the saved model no longer reads as
                        // unsaved and new.
                        editModel.removeProperty( "-17015" );
                        this.putSituationDefinition( sitName, editModel, false );
                        editModel.putProperty( "-17036", false );
                           // Skipped when the save's distribution coordination was rejected.
                           if ( !noSelectOnNew )
                               ((TreeAdapter) getNavigatorAdapter()).selectObject( editModel, true );
                        appnode.cleanup();
                        appnode = null;
                        } else if ( SituationHelper.isSituationLongNameEnabled  && lastModelSelected != null ) {
                        // In long-name mode an existing situation needs extra work when its
                        // display name changed or its distributed state differs from the tree
                        // node's.
                        String origSitName = (String) lastModelSelected.getProperty( "-1022" );
                        boolean distState = this.hasDistributedStateChanged( lastModelSelected, editModel );
                        if ( origSitName != null && !origSitName.equals( sitName ) || distState ) {
                            boolean nameUnique = true;
                            if ( origSitName != null && !origSitName.equals( sitName ) ) {
                                PBased sitdef = SituationHelper.GetSituationDefinition( sitName );
                                // The name is unique when no definition has it, the match is a
                                // property group, or the match is this situation's id, and no
                                // other display name matches.
                                nameUnique = ( sitdef == null || sitdef.getProperty( "-1021" ).equals( "kfw.PropGrp" ) || situationID.equals( sitdef.getProperty( "-1020" ) ) ) ? true : false;
                               if ( nameUnique )
                                   nameUnique = ( !SituationHelper.DoesDisplayNameExist( sitName ) );
                            }
                           if ( !nameUnique ) {
                               JOptionPane.showMessageDialog( getWindow(), FixMessageFormat.format( msgBundle.getString( "SITDUPNAME_TEXT" ), new String[]{sitName} ), ResString.getString( "SITNEWTITLE" ), JOptionPane.ERROR_MESSAGE );
                               this.skipBeep = true;
                               editModel.putProperty( "-1022", origSitName );
                               throw new IllegalStateException();
                           }
                            if ( probe.isTracing( classOf.Detail ) )
                                probe.print( "situation display name has changed from " + origSitName + " to " + sitName );
                            // The id is passed as the name, which PutSituationDefinition uses only
                            // in messages and the cross-reference dialog.
                            if ( this.putSituationDefinition( situationID, editModel, false ) ) {
                                PBasedTree navigatorModel = (PBasedTree) this.getNavigatorModel();
                                PBasedModel parentNode = null;
                                if ( lastModelSelected.getProperty( "-1021" ).equals( "SITUATION" ) ) {
                                    parentNode = (PBasedModel) navigatorModel.getParentNode( lastModelSelected );
                                } else {
                                    parentNode = lastModelSelected;
                                }
                                // The old node is replaced by a new one with the same id, so the
                                // sorted position follows the new name.
                                navigatorModel.removeNode( lastModelSelected );
                                PBasedModel node = new PBasedModel( situationID, "SITUATION", sitName );
                                node.putProperty( "TOOLTIP", sitName );
                                Boolean ctxUnknown = (Boolean) editModel.getProperty( "NAV_CTX_UNKNOWN" );
                                if ( ctxUnknown != null ) {
                                    node.putProperty( "NAV_CTX_UNKNOWN", ctxUnknown );
                                    rootModel.putProperty( "NAV_CTX_UNKNOWN", ctxUnknown );
                                }
                                // The new node copies the definition, then takes the edited
                                // model's -1029, sound, NODE, distribution, parent, group, access
                                // and state values when present.
                                this.copySituationDefinition( editModel, node );
                                Object sitTransfer = editModel.getProperty( "-1029" );
                                if ( sitTransfer != null )
                                    node.putProperty( "-1029", sitTransfer );
                                sitTransfer = editModel.getProperty( "-10600" );
                                if ( sitTransfer != null )
                                    node.putProperty( "-10600", sitTransfer );
                                sitTransfer = editModel.getProperty( "NODE" );
                                if ( sitTransfer != null )
                                    node.putProperty( "NODE", sitTransfer );
                                sitTransfer = editModel.getProperty( "-17005" );
                                if ( sitTransfer != null ) {
                                    node.putProperty( "-17005", sitTransfer );
                                    // The icon reflects whether the distribution list is empty.
                                    if ( sitTransfer instanceof Array && ((Array) sitTransfer).isEmpty() ) {
                                        node.putProperty( "-3007", new ImageIcon( imageBundle.getImage( "KFW0087d" ) ) );
                                    } else {
                                        node.putProperty( "-3007", new ImageIcon( imageBundle.getImage( "KFW0087" ) ) );
                                    }
                                }
                                sitTransfer = editModel.getProperty( "-17014" );
                                if ( sitTransfer != null )
                                    node.putProperty( "-17014", sitTransfer );
                                sitTransfer = editModel.getProperty( "-16002" );
                                if ( sitTransfer != null )
                                    node.putProperty( "-16002", sitTransfer );
                                sitTransfer = editModel.getProperty( "-16079" );
                                if ( sitTransfer != null )
                                     node.putProperty( "-16079", sitTransfer );
                                sitTransfer = editModel.getProperty( "-17040" );
                                if ( sitTransfer != null )
                                    node.putProperty( "-17040", sitTransfer );
                                node.putProperty( "-1031", sitResGroup );
                                node.putProperty( "-1000", rootModel );
                                node.putProperty( "PBasedTree", navigationTree );
                                node.putProperty( "WORKSPACE", workspace );
                                if ( parentNode != null ) {
                                    navigatorModel.addEdge( parentNode, node, null, ignoreCase, PBasedGraph.TO_NODE, "-1022" );
                                } else {
                                    navigatorModel.addEdge( rootModel, node, null, ignoreCase, PBasedGraph.TO_NODE, "-1022" );
                                }
                                TreeAdapter navt = (TreeAdapter) this.getNavigatorAdapter();
                                this.setNavigatorModel( navigatorModel );
                                Array expandedObjs = navt.getExpandedObjects();
                                navt.expandObjects( expandedObjs );
                                navt.selectObject( node, true, false );
                                lastModelSelected = node;
                            }
                        } else {
                           // An unchanged long name or non-long-name mode is a plain save.
                           this.putSituationDefinition( sitName, editModel, false );
                        }
                    } else {
                       this.putSituationDefinition( sitName, editModel, false );

                    }
            } catch ( Exception e ) {
               // Errors leave applySuccessful false; an IllegalStateException shows its message in
               // red.
               this.applySuccessful = false;
               this.applyInProgress = false;
                if ( !this.skipBeep ) {
                    Toolkit.getDefaultToolkit().beep();
                } else {
                    this.skipBeep = false;
                }
                if ( e instanceof IllegalStateException ) {
                    this.setStatus( e.getMessage() );
                    this.setStatusColor( Color.red );
                } else {
                    this.setStatus( ResString.getString( "Ready" ) );
                    this.setStatusColor( statusFG );
                }
            } finally
            {
                // A successful apply resets the status to Ready.
                if ( this.applySuccessful ) {
                    this.setStatus( ResString.getString( "Ready" ) );
                    this.setStatusColor( statusFG );
                }
                UIFeedbackMgr.setForegroundBusy( getClientPane(), false, true, true );
           }
        }
       this.applyInProgress = false;
       probe.exit();
    }
    public void editHelp( EditEvent event ) {
        Function probe = unit.entry( entryOf.Public, "editHelp(EditEvent)" );
        HelpManager.loadTopic( "kfw.dialog.situationeditor", null );
        EditAdapter editor = (EditAdapter) getEditAdapter( getAppContext() );
        if ( editor != null ) {
             editor.editHelp( event );
        }
        probe.exit();
    }
    /**
     * Both closing and closed run cleanup; cleanupDone makes the second call do nothing.
     */
    public void windowClosing( WindowEvent e ) {
        this.cleanup();
    }
    public void windowDeactivated( WindowEvent e ) {
    }
    public void windowActivated( WindowEvent e ) {
    }
    public void windowOpened( WindowEvent e ) {
    }
    public void windowClosed( WindowEvent e ) {
        this.cleanup();
    }
    public void windowIconified( WindowEvent e ) {
    }
    public void windowDeiconified( WindowEvent e ) {
    }
    /**
     * Runs once. The last open dialog re-enables the tool adapters; then the situation cache is
     * flushed, adapters ended, and references released, after which the dialog cannot be reused.
     */
    public void cleanup() {
        Function probe = unit.entry( entryOf.Public, "cleanup()" );
        if ( !cleanupDone ) {
            cleanupDone = true;
            if ( --instanceCount == 0 ) {
                SituationPropertiesDialog.enableToolAdapters( true ); // only for the last instance
            }
            super.cleanup();
            SituationHelper.FlushCache();
            this.removeAndEndAllAdapters();
            // Component references are released only while the dialog still has a component.
            if ( this.getComponent() != null ) {
                this.setVisible( false );
                if ( this.editHelper != null ) {
                    this.editHelper.cleanup();
                    this.editHelper = null;
                }
                if ( this.editAdapter != null ) {
                    this.editAdapter.cleanup();
                    this.setEditAdapter( null );
                    this.editAdapter = null;
                }
                if ( attrDesc != null ) {
                    attrDesc.cleanup();
                    attrDesc = null;
                }
                this.rootModel = null;
                this.attributes = null;
                this.attributeGroup = null;
                this.statusLineMessage = null;
                this.navigationTree = null;
                this.nodeModel = null;
                this.appNodeModel = null;
                this.modelSelected = null;
                this.lastModelSelected = null;
                this.adapterComp = null;
                this.originalData = null;
                this.showSit = null;
                this.anotherSit = null;
                this.deleteSit = null;
                this.newSit = null;
                this.statusFG = null;
            }
        }

        probe.exit();
    }
    /**
     * Every model property event on the edited definition goes to doStatusArea.
     */
    public void propertyAdded( PBasedEvent event ) {
        this.doStatusArea( event );
    }
    public void propertyChanged( PBasedEvent event ) {
        this.doStatusArea( event );
    }
    public void propertyRemoved( PBasedEvent event ) {
        this.doStatusArea( event );
    }

    /**
     * Reacts to edit-model changes by the property name in -15030. -17051 sets the status text,
     * and blank text shows a space in the normal color. -17052 sets the color. -17046 is mirrored
     * to the predicate table and the override icon. Any other property is passed to
     * AvailableMSListsPanelHelper as progress.
     */
    private void doStatusArea( PBasedEvent event ) {
        Function probe = unit.entry( entryOf.Public, "doStatusArea(EditEvent)" );
        if ( this.editAdapter != null ) {
          PBased editModel = this.editAdapter.getEditModel();
          if ( editModel != null ) {
            String name = (String) event.getProperty( "-15030" );
            if ( name.equals( "-17051" ) ) {
                String statusText = (String) editModel.getProperty( "-17051" );
                if ( statusText != null ) {
                    String statusLine = statusText.trim();
                    if ( statusLine.length() == 0 ) {
                        this.setStatus( " " );
                        this.setStatusColor( this.statusFG );
                    } else {
                        this.setStatus( statusLine );
                    }
                }
            } else if ( name.equals( "-17052" ) ) {
                Color statusColor = (Color) editModel.getProperty( "-17052" );
                if ( statusColor != null ) {
                     this.setStatusColor( statusColor );
                }
            } else if ( name.equals( "-17046" ) ) {
                Boolean overriddenValue = (Boolean) editModel.getProperty( "-17046", Boolean.FALSE );
                PredicateTableAdapter adapter = (PredicateTableAdapter) editModel.getProperty( "-17023" );
                if ( adapter != null ) {
                    adapter.putProperty( "-17046", overriddenValue );
                }
                this.overrideStatus.setVisible( overriddenValue.booleanValue() );
            } else {
                AvailableMSListsPanelHelper.handleProgress( event, this );
            }
          }
        }
        probe.exit();
    }

    /**
     * Registers an always-enabled workspace action with id 250, three flag values, and a mnemonic
     * and text from the bundle.
     */
    public static void addTool() {
        Function probe = unit.entry( entryOf.Public, "addTool()" );

        ActionAdapter sitAction = new ActionAdapter( null, 250, new ResourceGroup( "KFWwfb010" ) );
        sitAction.setEnabled( true );
        sitAction.putValue( "-19007", Boolean.TRUE );
        sitAction.putValue( "-19006", Boolean.TRUE );
        sitAction.putValue( "-19008", Boolean.TRUE );
        sitAction.putValue( "-11030", bundle.getMnemonic( "KFWs0009" ) );
        sitAction.putValue( "-11040", bundle.getString( "KFWs0009a" ) );
        WorkspaceActions.addAction( sitAction );

        probe.exit();
    }

    public static void runEditor( PBasedModel pbased ) {
        Function probe = unit.entry( entryOf.Public, "runEditor(PBasedModel)" );

        // Opens the editor for one situation outside a navigator: the node is marked editable and
        // context-unknown, and is named by its long name or by its id.
        String situationID = (String) pbased.getProperty( "-1020" );
        String sitName = (String) pbased.getProperty( "-1022" );
        PBasedModel model = null;
        if ( sitName != null )
            model = new PBasedModel( situationID, "SITUATION", sitName );
        else
            model = new PBasedModel( situationID, "SITUATION", situationID );
        model.putProperty( "-1036", true );
        model.putProperty( "NAV_CTX_UNKNOWN", true );
        Workspace workspace = Workplace.getWorkplace().getNavigator().getCurrentWorkspace();
        // Built with isStandAlone false, so the tree comes from createSituationTreeModel;
        // standAlone is switched on only after init.
        SituationPropertiesDialog st = SituationPropertiesDialog.make( (Container) WorkspaceFrame.getFirstWorkspaceFrame().getComponent(), model, workspace, false );
        st.init();
        st.setModal( true );
        st.setStandAlone( true );
        st.run();

        probe.exit();
    }

    /**
     * Maps START_SITUATIONS and STOP_SITUATIONS to START and STOP, lets other actions pass
     * through, and runs them without a dialog; null items do nothing.
     */
    public static void doGroupAction( String action, String[] items ) {
        Function probe = unit.entry( entryOf.Public, "doGroupAction(String, String[])" );

        if ( action.equals( "START_SITUATIONS" ) ) {
            action = "START";
        } else if ( action.equals( "STOP_SITUATIONS" ) ) {
            action = "STOP";
        }
        if ( probe.isTracing( classOf.Detail ) )
            probe.print( "Using Action List: actionItems=<" + items + ">" );


        if (items != null)
        	DoSituationAction( null, action, items, null );

        probe.exit();
    }

    /**
     * Writes one key into the baseline used for change detection; originalData must already exist.
     */
    public void updateOriginalData( String key, Object value ) {
        originalData.putProperty( key, value );
    }
    static {
        // Runs after the static field initializers above, so bundle and the option arrays already
        // exist; it also sets the throttle delay that modelSelected checks.
        unit = new Unit("SituationPropertiesDialog", "candle.fw.pres.dialogs",
                "1.255.2.3");
        sitResGroup = new ResourceGroup("SITUATION");   
        Workspace.SwitchThrottler.setSwitchDelay(500);
    }


    /**
     * Toolbar action ids; SituationTree uses the same values as literals.
     */
    public interface Action
    {
        public static final int SHOWSIT = 8000;
        public static final int CREATESIT = 8001;
        public static final int CREATEANOTHER = 8002;
        public static final int DELETESIT = 8003;
    }
    private java.awt.Color statusBG = null;

    /**
     * Modal dialog with three filter checkboxes. The constructor builds it, centers it on the
     * anchor component and shows it, so construction returns only after it closes. OK stays
     * disabled while no box is checked. It listens to the properties dialog's window: if that
     * window closes or is deactivated before OK or Cancel, wasCanceled becomes true.
     */
    class SituationFilterDialog extends JDialog
	implements ActionListener, WindowListener
    {
	SituationFilterDialog(Dialog parent, 
			      JComponent comp, 
			      String name, 
			      boolean show, 
			      boolean eligible,
			      boolean includeApp)
	{
	    super(parent, true);

	    nodeName = name;

	    ////////////////////////////////////////////////////////////////

	    setTitle( ResString.getString("SITFILTDLG") );
	    setResizable(false);
            // The listener goes on the properties dialog's window, not on this dialog.
            SituationPropertiesDialog.this.getWindow().addWindowListener (this);
	    
	    JPanel filtPanel = new JPanel(new GridBagLayout());

	    panelText = new JLabel( ResString.getString("SITFILTTXT") );
	    
	    assocObjCB = new JCheckBox( ResString.getString("SITFILTOBJ") );
	    assocObjCB.addActionListener(this);

	    eligibleToAssocCB = new JCheckBox( ResString.getString("SITFILTELI") );
	    eligibleToAssocCB.addActionListener(this);

	    assocAppCB = new JCheckBox( ResString.getString("SITFILTAPP") );
	    assocAppCB.addActionListener(this);

	    ////////////////////////////////////////////////////////////////

	    ok = new JButton( new String( ResString.getString("OK") ));
	    ok.addActionListener(this);
	    
	    cancel = new JButton( new String( ResString.getString("CANCEL") ));
	    cancel.addActionListener(this);
	    
	    help = new JButton( new String( ResString.getString("HELP") ));
	    help.addActionListener(this);

	    JPanel buttonHolder = new JPanel();
	    buttonHolder.setLayout(new BoxLayout(buttonHolder,
				 BoxLayout.X_AXIS));
	    buttonHolder.add(ok);
	    buttonHolder.add(Box.createHorizontalStrut(5));
	    buttonHolder.add(cancel);
	    buttonHolder.add(Box.createHorizontalStrut(5));
	    buttonHolder.add(help);
	    buttonHolder.add(Box.createGlue());

	    ////////////////////////////////////////////////////////////////

	    assocObjCB.setSelected( show );
	    eligibleToAssocCB.setSelected( eligible );
	    assocAppCB.setSelected( includeApp );
	    
	    ////////////////////////////////////////////////////////////////

	    GridBagConstraints gridBagCons = new GridBagConstraints();
	    // Insets indent the checkboxes 25 pixels under the text and give the button row 10 pixels
	    // above and below.
	    Insets textInsets = new Insets(10, 5, 00, 10);  // top,left,bot,right
	    Insets chkInsets = new Insets(00, 25, 00, 10);  // top,left,bot,right
	    Insets btnInsets= new Insets(10, 5, 10, 10);

	    gridBagCons.gridx = 0;
	    gridBagCons.gridy = GridBagConstraints.RELATIVE;
	    gridBagCons.anchor = java.awt.GridBagConstraints.WEST;
	    gridBagCons.insets = textInsets;
	    filtPanel.add(panelText, gridBagCons);
	    gridBagCons.insets = chkInsets;
	    filtPanel.add(assocAppCB, gridBagCons);
	    filtPanel.add(eligibleToAssocCB, gridBagCons);
	    filtPanel.add(assocObjCB, gridBagCons);
	    gridBagCons.insets = btnInsets;
	    filtPanel.add(buttonHolder, gridBagCons);

	    getContentPane().add(filtPanel, "Center");
	    
	    ////////////////////////////////////////////////////////////////

	    pack();

	    // Centers on the anchor: an anchor at (100, 200) sized 40 by 20 has its center at (120,
	    // 210), so a 200 by 100 dialog is placed at (20, 160). Negative coordinates are clamped to
	    // 0.
	    Point location = comp.getLocationOnScreen();
	    Rectangle rect = comp.getBounds();
	    Dimension dim = getPreferredSize();
	    if( (rect.width != 0) && (rect.height != 0) )
	    {
		location.x += rect.width/2;
		location.y += rect.height/2;
	    }
	    if( (dim.width != 0) && (dim.height != 0) )
	    {
		location.x -= dim.width/2;
		location.y -= dim.height/2;
	    }
	    if( location.x < 0 ) location.x = 0;
	    if( location.y < 0 ) location.y = 0;
	    setLocation(location);

	    ////////////////////////////////////////////////////////////////

	    setOKbutton();

	    setVisible(true);
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
	    // Checkbox clicks only update the OK button; OK stores the choices before closing, and
	    // Cancel closes without storing them.
	    Component srcComp = (Component) e.getSource();
	    if( srcComp == eligibleToAssocCB )
		setOKbutton();
	    else if( srcComp == assocObjCB )
		setOKbutton();
	    else if( srcComp == assocAppCB )
		setOKbutton();
	    else if( srcComp == ok )
	    {
		wasCanceled = false;
		okCancelHandled = true;
		OKselected();
		setVisible(false);
		dispose();
	    }
	    else if( srcComp == cancel )
	    {
		wasCanceled = true;
		okCancelHandled = true;
		setVisible(false);
		dispose();
	    }
	    else if( srcComp == help )
	    {
		HelpManager.loadTopic("kfw.dialog.situationshow", null);
	    }
	}
	
	/**
	 * The getters return these stored values, so they reflect the boxes only after OK.
	 */
	private void OKselected()
	{
	    associateWithObj = assocObjCB.isSelected();
	    eligibleToAssoc = eligibleToAssocCB.isSelected();
	    associateWithApp = assocAppCB.isSelected();
	}

	/**
	 * OK is enabled when at least one box is checked; focus moves to OK, or to Cancel when none is
	 * checked.
	 */
	private void setOKbutton()
	{
	    boolean enableOK = 
		eligibleToAssocCB.isSelected() |
		assocObjCB.isSelected() | 
                assocAppCB.isSelected();
                
	    ok.setEnabled(enableOK);
	    if( enableOK )
		ok.requestFocus();
	    else
		cancel.requestFocus();
	}

	public void windowClosing(WindowEvent windowEvent) 
	{
	    if (! okCancelHandled)
		wasCanceled = true;
        }
        
        public void windowDeactivated(WindowEvent windowEvent) 
        {
            if (! okCancelHandled) 
                wasCanceled = true;
        }
	/**
	 * Each activation of the watched window rechecks the OK button.
	 */
	public void windowActivated(WindowEvent windowEvent) 
        {
            setOKbutton();
        }
        public void windowOpened(WindowEvent windowEvent) {}
        
        public void windowClosed(WindowEvent windowEvent) {}
        public void windowIconified(WindowEvent windowEvent) {}
        public void windowDeiconified(WindowEvent windowEvent) {}
	
	/**
	 * Detaches the dialog from its controls when it is garbage collected.
	 */
	protected void finalize()
	{
	    eligibleToAssocCB.removeActionListener(this);
	    eligibleToAssocCB = null;
	    assocObjCB.removeActionListener(this);
	    assocObjCB = null;
	    panelText = null;
	    ok.removeActionListener(this);
	    ok = null;
	    cancel.removeActionListener(this);
	    cancel = null;
	    help.removeActionListener(this);
	    help = null;
	    nodeName = null;
	}

	public boolean isAssociatedWithObj() { return associateWithObj; }
	public boolean isEligibleToAssociate() { return eligibleToAssoc; }
	public boolean isAssociatedWithApp() { return associateWithApp; }
	public boolean wasCanceled() { return wasCanceled; }
	
	 /**
	  * Set by OK or Cancel, so the window events above no longer mark the dialog as canceled.
	  */
	 private boolean okCancelHandled = false;
	 private String nodeName;
	 private boolean associateWithObj;
	 private boolean associateWithApp;
	 private boolean eligibleToAssoc;
	 private boolean allShowing;
	 private boolean wasCanceled;
	 private JCheckBox assocObjCB;
	 private JCheckBox eligibleToAssocCB;
	 private JCheckBox assocAppCB;
	 private JLabel panelText;
	 private JButton ok;
	 private JButton cancel;
	 private JButton help;
    }
}
