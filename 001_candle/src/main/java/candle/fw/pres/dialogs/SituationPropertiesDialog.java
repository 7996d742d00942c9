package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.ObjectWrapper;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Properties dialog for situations, with a navigation tree of the situations.
 */
public class SituationPropertiesDialog extends BasePropertiesDialog implements
		CollapseExpandEventListener, PBasedModel.Listener, WindowListener{
	
	private PBasedModel rootModel;
	private PBasedModel appNodeModel;
	private PBasedTree navigationTree;
	private PBasedModel lastModelSelected;
	private ActionAdapter newSit = null;
	private ActionAdapter showSit = null;
	private ActionAdapter anotherSit = null;
	private ActionAdapter deleteSit = null;
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static ResourceGroup sitResGroup;
	static Unit unit;
	public static final int DEFAULT_DURATION = 900;
	public static final int DEFAULT_PERSIST = 1;
	public static final int DEFAULT_SEVERITY = 90;
	public static final boolean DEFAULT_AUTOSTART = true;
	public static final boolean DEFAULT_ACT_ITEM = false;
	public static final boolean DEFAULT_ACT_INTVL = false;
	public static final boolean DEFAULT_ACT_BYCMS = false;
	public static final String DEFAULT_STATE = "Critical";
	public static final Integer INT_ZERO;
	public static final String CREATE_ANOTHER = "CreateAnother";
	public static final int MAX_SITUATION_PREDICATE_COUNT = 50;
	public static final int MAX_DESCRIPTION = 64;
	private static final boolean SHOW_ALL = false;
	private static final boolean ASSOC_OBJ = true;
	private static final boolean ASSOC_ELIGIBLE = false;
	private static final boolean ASSOC_WITH_APP = false;
	private static final Bundle bundle;
	private static Affinity GLOBAL_AFF;
	private static String GLOBAL_AFF_STR;
	private static Affinity CMS_AFF;
	private static String CMS_AFF_STR;
	private static final String SituationNode;
	private static final String SYNTAX_CHECK_FAILED = "FMLA_SYNTAX";
	private static final String FORMULA_COMPILE_EXCEPTION = " FMLA_XCPT";
	private static final String SITNAME_REF = "$ISITSTSH.SITNAME$";
	private static boolean noSelectOnNew;
	private static final String[] OPTION_BTNS;
	private static final String[] MULT_OPTION_BTNS;
	private static final int YES_OPTION = 0;
	private static final int NO_OPTION = 1;
	private static final int YES_TO_ALL_OPTION = 2;
	private static final int NO_TO_ALL_OPTION = 3;
	private boolean sitIsAssignable = false;
	private boolean sitIsAssigned = false;
	private boolean standAlone = false;
	private boolean applyInProgress = false;
	private boolean createAnotherInProgress = false;
	private boolean skipBeep = false;
	private boolean ignoreModelSelect = false;
	private boolean eifForwarding = false;
	protected static final String TEC_SERVERS_TABLE_NAME = "zkfw.GetTECServerList";
	protected static final int TEC_SERVER_ID = 0;
	protected static final int TEC_SERVER_NAME = 1;
	protected static final int TEC_SERVER_TEXT = 2;
	private static final ResourceBundle msgBundle;
	private static final Bundle imageBundle;
	private static final String APP_ICON = "KFW0062";
	private static int instanceCount;
	private static Array toolAdapters;
	private String defaultAttributeURL = HelpManager.idToURL("kfw.dialog.attributedefault");
	private boolean filterByObj;
	private boolean filterByEligible;
	private boolean filterByApp;
	private boolean allShowing;
	
	/*
	 * Associates a selected tree node with the PBasedTree it belongs to.
	 */
	public class SelectedTreeNode implements PBased, Typed, ObjectWrapper {
		PBasedTree tree=null;
		PBasedModel node=null;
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
		}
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
			spd.createAnotherInProgress = false;  // reset the flag
			f.exit();
		}

		// performs the toolbar action on the selected node
		private void performActionOnSelection(int actionId, PBasedModel pn){
			Function f=unit.entry(entryOf.Public,"PerformActionOnSelected(int,PBased)");
			SitInfo sitInfo = null;	
			Object affinity = null;
			if(pn!=null){
				affinity = pn.getProperty("-1032");
				switch(actionId){
				case 8001:
					{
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
		public void repaintComponent(){
			Component c =(Component)getLayoutComponent();
			if(null != c){
				c.invalidate();
				c.validate();
				c.repaint();
			}
		}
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
			String appNode=(String)rootModel.getProperty("NODE");
			if (null==appNode) {
				appNode=(String)navigationTree.getPathPropertyForModel(rootModel, "NODE");
			}
			SituationFilterDialog ufd=new SituationFilterDialog(spd.dialog,
					(JComponent)showSit.getComponent(),
					appNode,
					filterByObj,
					filterByEligible,
					filterByApp);			
			final Component nav = (Component)getComponent();
			if(!ufd.wasCanceled()){
				filterByObj=ufd.isAssociatedWithObj();
				filterByEligible=ufd.isEligibleToAssociate();
				filterByApp = ufd.isAssociatedWithApp();
				// busy
				UIFeedbackMgr.setForegroundBusy(nav, true, true, true);
				// refresh the tree: build the model...
				new Thread(){
					public void run(){
						final PBasedTree sitTree = populateSituationTreeModel();
						// re-set proper objects inside appropriate adapters...
						setNavigatorModel(sitTree);
						TreeAdapter navAdapter=(TreeAdapter)getNavigatorAdapter();
						// see if the selectedModel is in the sitTree
						if(!allShowing){ 
							navAdapter.removeCollapseExpandEventListener(candle.fw.pres.dialogs.SituationPropertiesDialog.this);			
						} 
						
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
			Function f=unit.entry(entryOf.Public, "getActionContext()");
			Hashtable tbl = super.getActionContext();
			if(tbl==null) tbl = new Hashtable();		
			// actions look up this dialog instance through the action context
			tbl.put("SituationPropertiesDialog", SituationPropertiesDialog.this);
			return (Hashtable)f.exitFunction(tbl);
		}		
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
}
