package candle.fw.pres.dialogs;
import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.SituationHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.util.AffinityHelper;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.predicates.LessCollator;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** User interface for situations
 *
 *
 *
 */
public class SituationPropertiesDialog extends BasePropertiesDialog implements CollapseExpandEventListener, PBasedModel.Listener, WindowListener {
	private static final Bundle bundle;
	static Unit unit;
	private static Affinity GLOBAL_AFF = null;
	private static String GLOBAL_AFF_STR = null;
	private static Affinity CMS_AFF = null;
	private static String CMS_AFF_STR = null;
	private boolean standAlone = false;
	private boolean eifForwarding = false;
	private static final String SituationNode;

	// Image bundle for the situation icons
	private static final Bundle imageBundle;
	/** the instance count */
	private static int instanceCount = 0;

	// For attribute description panel
	private String defaultAttributeURL = HelpManager.idToURL("kfw.dialog.attributedefault");
	private boolean filterByObj;
	private boolean filterByEligible;
	private boolean filterByApp;
	private boolean allShowing;
	private String statusLineMessage;
	private PBasedModel rootModel, nodeModel, appNodeModel;
	private int appNodeCount = 0;
	private PBasedTree navigationTree;
	private Workspace workspace;
	private boolean adapterSet;
	private PBasedModel modelSelected;
	private Component adapterComp;
	private ActionAdapter showSit = null;
	private boolean bypassFeedback = false;
	private boolean cleanupDone = false;
	private PBasedTree singleTree = null;
	private Array appMap = null;
	private Color statusFG = null;
	private JLabel overrideStatus = null;
	private PBasedModel initialSelection = null;
	private PBasedModel initialSitModel = null;
	private PBasedModel updatedSitModel = null;
	private JTextField situationIDStatus = null;

	private PBased firstAppNode = null;
	private LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());

	// Resource group for the situation nodes
	private static ResourceGroup sitResGroup;

	/** Create the modal situation properties dialog.
	* @param parent the top level parent window
	* @param nodeModel The current selected tree node
	*/
	public SituationPropertiesDialog(Container parent, PBasedModel nodeModel, PBasedModel initialSelection, PBasedModel initialSitModel, Workspace workspace, boolean standAlone) {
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

		String value = CNPGlobalAppContext.getProperty("-17003c");
		eifForwarding = value != null ? Boolean.valueOf(value).booleanValue() : false;

		setModal(instanceCount > 1 || CNPGlobalAppContext.isBrowserClient());

		cleanupDone = false;

		// Listen for window events of the dialog
		getWindow().addWindowListener(this);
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
		buttons.add(Integer.valueOf(1));
		buttons.add(Integer.valueOf(2));
		buttons.add(Integer.valueOf(4));
		buttons.add(Integer.valueOf(256));
		buttons.add(Integer.valueOf(8));
		getButtonPanel().setButtonPanel(buttons);
		appMap = AffinityHelper.getInstalledApplicationMap();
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
			if (situationTreeModel != null)
				setNavigatorModel(situationTreeModel);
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
			_setHelperPanelURL("");
		}

		adapterComp = (Component)getLayoutComponent();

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

	private static BrowserAdapter attrDesc = null;
	public static BrowserAdapter getAttrDescArea() {
		return attrDesc;
	}

	public void setStandAlone(boolean standAlone) {
		this.standAlone = standAlone;
	}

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

	public void init() {
		final JPanel panel = getClientPane();
		UIFeedbackMgr.setForegroundBusy(panel, true, true, true);
		bypassFeedback = true;
		boolean indexComputed = false;
		PBasedTree result = singleTree;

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

		if (modelSelected == null && this.initialSelection == null) {
			adapter.selectObject(rootModel, true);
		} else {
			if (this.initialSelection != null && this.initialSitModel != null) {
				createSituation(new SitInfo((String)this.initialSitModel.getProperty("-1022"),
											(String)this.initialSitModel.getProperty("-1023"),
											this.initialSitModel.getProperty("-1032"), false),
								(String)this.initialSelection.getProperty("-1020"), this.initialSitModel);

				indexComputed = true;
				initialSel = result.findFirstNode(this.initialSelection);
				if (initialSel == null) {

					String id = (String)this.initialSelection.getProperty("-1020");
					initialSel = result.findFirstNode(new PBasedModel((String)id, (String)this.initialSelection.getProperty("-1021"), (String)id));

				}
			} else {
				initialSel = result.findFirstNode(modelSelected);
			}
			if (initialSel == null && modelSelected != null) {
				String sitName = (String)modelSelected.getProperty("-1020");
				StringTokenizer st = new StringTokenizer(sitName);
				sitName = st.nextToken();

				initialSel = result.findFirstNode(new PBasedModel(sitName, (String)modelSelected.getProperty("-1021"), sitName));
			}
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
			if (initialSel == null) {
				initialSel = rootModel;
			}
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

	private void expandAppPath(PBasedTree theTree) {
		if (firstAppNode != null) {
			TreeAdapter adapter = (TreeAdapter)getNavigatorAdapter();
			adapter.expandObject(firstAppNode);
		}
	}

	private PBasedModel createSituationTreeModel(PBasedModel nodeModel) {
		PBasedTree situationTreeModel = null;

		Function traceMe = unit.entry(entryOf.Private, "createSituationTreeModel(PBasedModel)");

		if(traceMe.isTracing(classOf.Detail))
			traceMe.print("Input NodeModel: " + nodeModel.toString());

		situationTreeModel = new PBasedTree();
		modelSelected = null;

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
					rootModel = (PBasedModel)navigationTree.getParentNode(nodeModel);
					if (rootModel == null)
						rootModel = nodeModel;

					if(traceMe.isTracing(classOf.Detail))
						traceMe.print("Adding RootModel: " + rootModel.toString());

					situationTreeModel.add(rootModel);
				} catch (Exception e) {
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
				String situationName = (String) nodeModel.getProperty("-1022");
				String situationID = situationName;
				if(SituationHelper.isSituationLongNameEnabled) {
					situationID = nodeModel.containsProperty("ISITSTSH.SITNAME")
							? (String)nodeModel.getProperty("ISITSTSH.SITNAME")
							: (String)nodeModel.getProperty("-1020");
				}

				if(traceMe.isTracing(classOf.Detail))
					traceMe.print("Situation ID :"+situationID + ", Name: "+situationName);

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

	private PBasedTree populateSituationTreeModel() {
		PBasedTree result = null;
		Function traceMe = unit.entry(entryOf.Private, "populateSituationTreeModel()");

		Array situations = null;
		appNodeCount = 0;
		if(allShowing) {
			result = createSituationByAppTree();
		} else {
			situations = SituationPropertiesDialog.requestSituationNames(rootModel, navigationTree, allShowing, filterByObj, filterByEligible, filterByApp);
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
					Boolean bln = (Boolean)sitNode.getProperty("-17029", Boolean.FALSE);
					String affinity = (String)sitNode.getProperty("-1032");
					if(bln.booleanValue())
						affinity = CMS_AFF_STR;
					String name;

					appNodeModel = createAppNode( affinity );
					Array appNodes = null;
					if( appNodeModel != null ) {
						String appName = (String)appNodeModel.getProperty("-1022");
						if(appName.charAt(0) == '?')
							appNodes = createAppNodes ( affinity );
						else
							if( appNodeModel != null )
								appNodes = new Array(1, appNodeModel);
						int count = appNodes.size();
						for(int i = 0; i < count; i++) {
							appNodeModel = (PBasedModel)appNodes.at(i);
							appName = (String)appNodeModel.getProperty("-1022");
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
					Boolean isvirtual = (Boolean)sitNode.getProperty("-1084", Boolean.FALSE);
					myNode.putProperty("-1084", isvirtual);
					if(!isvirtual){
						ImageIcon databaseIcon = new ImageIcon(imageBundle.getImage("KFW0087d"));
						myNode.putProperty("-3007", databaseIcon);
					}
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
						result.addEdge(rootModel, myNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
					}
				}
				result.sort(rootModel, ignoreCase, PBasedGraph.TO_NODE, "-1022", true);
			}
		}
		return (PBasedTree)traceMe.exitFunction(result);
	}

	private PBasedModel createAppNode( String application ) {
		Affinity affinityObj;
		PBasedModel result = null;
		String appName;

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

}
