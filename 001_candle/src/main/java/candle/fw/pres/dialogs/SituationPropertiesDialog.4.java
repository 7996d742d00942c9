package candle.fw.pres.dialogs;
import candle.fw.FW_Utility;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.Navigator;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.util.AbstractFormula;
import candle.fw.util.SituationFormula;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.LessCollator;
import java.awt.Color;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.WindowListener;
import java.util.Enumeration;

public class SituationPropertiesDialog extends BasePropertiesDialog
    implements CollapseExpandEventListener, PBasedModel.Listener,
               WindowListener {

    private static ResourceGroup sitResGroup;
    static Unit unit;
    private static Affinity GLOBAL_AFF;
    private static String GLOBAL_AFF_STR;
    private static String CMS_AFF_STR;
    private boolean standAlone = false;
    private static int instanceCount;

    private boolean applySuccessful = true;
    private PBasedModel rootModel;
    private PropertySet originalData = null;
    private PBasedTree navigationTree;
    private Workspace workspace;
    private EditAdapter editAdapter;
    private PBasedModel lastModelSelected;
    private PBased actionTarget = null;
    private Boolean savedEditableProperty;
    private boolean createNew = false;
    private LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());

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

    public void createSituation(SitInfo sitInfo, String sitDocRef,
                                PBasedModel sitDefObj) {
        PBasedModel lastModel = null;
        Function fcn = unit.entry(entryOf.Public, "createSituation(String)");
        createNew = true;
        String sitName = null;
        PBasedModel sitObj = null;
        boolean isDefnCorrupted = false;
        boolean isSitEditTestAndSave = false;
        if (lastModelSelected != null) {
            isSitEditTestAndSave = lastModelSelected.getProperty("-1021").equals("SITUATION");
        }
        UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, true);
        if ((isSitEditTestAndSave) && ((editAdapter != null) && (savedEditableProperty != null) && (savedEditableProperty.booleanValue()))) {
            try {
                lastModel = editAdapter.getEditModel();
                Boolean sitEdtAfStateEnabled = (Boolean)lastModel.getProperty("-17037", Boolean.FALSE);
                AbstractFormula sitDefFormula = (AbstractFormula)lastModel.getProperty("-17007b");
                String sitDefFormulaPDL = (String)lastModel.getProperty("-17007a", "");
                // a formula with predicates but without its PDL text is a corrupted definition
                if ((!sitEdtAfStateEnabled.booleanValue()) && (sitDefFormula != null) && (sitDefFormula.uniquePredicateCount() > 0) && (sitDefFormulaPDL.trim().length() == 0)) {
                    isDefnCorrupted = true;
                } 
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
        originalData = null;
        PBasedTree navModel = (PBasedTree)getNavigatorModel();
        String node = (String)rootModel.getProperty("NODE");
        if (node == null) {
            node = (String)navigationTree.getPathPropertyForModel(rootModel,
                                                                  "NODE");
        } 
        String viewName = (String)rootModel.getProperty("-1020");
        Object sitAffinity = null;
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
        String sitDocumLink = (String)navigationTree.getPathPropertyForModel(rootModel,
                                                                             "-16002");
        Array l = (Array)navigationTree.getPathPropertyForModel(rootModel,
                                                                "-16079");
        if (l == null) {
            l = (Array)rootModel.getProperty("-16079");
        } 

            // with long situation names enabled the situation id is used as the name
        if ((SituationHelper.isSituationLongNameEnabled) && (sitInfo.id != null)) {
            sitName = sitInfo.id;
        } 
        else {
            sitName = sitInfo.displayName;
        } 
            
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
        if (lastModelSelected != null) {
            Boolean unkObj = (Boolean)lastModelSelected.getProperty("NAV_CTX_UNKNOWN");
            if (unkObj != null) {
                sitObj.putProperty("NAV_CTX_UNKNOWN", unkObj);
                rootModel.putProperty("NAV_CTX_UNKNOWN",
                                      unkObj);
            } 
        } 

        sitObj.putProperty("-17036", true);
        sitObj.putProperty("-17007b", new SituationFormula());
        sitObj.putProperty("-17007a", "");
        sitObj.putProperty("-17007c",
                           Boolean.TRUE);
        PBased situationDef = null;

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
            if (situationDef != null) {
                copySituationDefinition(situationDef, sitObj);
                if ((sitInfo.sitDescription != null) &&
                    (sitInfo.sitDescription.length() > 0)) {
                    sitObj.putProperty("-1023",
                                       sitInfo.sitDescription);
                } 
                String affinityVal = null;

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
                if ((affinityVal == null) && (sitAffinity != null)) {
                    sitObj.putProperty("-1032",
                                       SituationHelper.
                                       CalculateSituationAffinity(sitObj).
                                       toString());
                } 
                sitObj.putProperty("CreateAnother", true);
                originalData = null;
            } 
        } 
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
        Sequence sound = requestSituationSound("*", aff);
        if (sound != null) {
            sitObj.putProperty("-10600", sound);
        } 
        sitObj.putProperty("-1031", sitResGroup);
        sitObj.putProperty("-1000", rootModel);
        sitObj.putProperty("PBasedTree", navigationTree);
        sitObj.putProperty("WORKSPACE", workspace);
        if ((viewName != null) && (viewName.length() > 0) &&
            (!standAlone)) {
            sitObj.putProperty("-17014", viewName);
        } 
        Array mgdSysArray = new Array();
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
                        sitObj.putProperty("-17014", "PHYSICAL_ENTERPRISE");
                    } 
                }
            } 
            else {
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
        if (sitInfo.supportedStates != null && sitObj.getProperty("-17040") == null) {
            Array tmp = new Array(sitInfo.supportedStates);
            sitObj.putProperty("-17040", tmp);
        }

        String sitAffinityString = null;
        Object objSitAff = sitObj.getProperty("-1032");
        if (objSitAff instanceof String) {
            sitAffinityString = (String)objSitAff;
        } 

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
            if (sitInfo.isCorrelated) {
                tempModel = createAppNode(CMS_AFF_STR);
                if (navModel.findFirst(tempModel) == null) {
                    navModel.addEdge(rootModel, tempModel, null,
                                     ignoreCase, PBasedGraph.TO_NODE,
                                     "-1022");
                } 
            } 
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
        if (!standAlone) {
            sitObj.putProperty("-17034",
                               Boolean.TRUE);
        } 
        TreeAdapter adapter = (TreeAdapter)getNavigatorAdapter();
        Array expandedObjects = adapter.getExpandedObjects();
        setNavigatorModel(navModel);
        adapter.expandObjects(expandedObjects);
        adapter.selectObject(sitObj, true);

        UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, true);

        fcn.exit();
    } 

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

    public static SituationPropertiesDialog make(Container parent) {
        SituationPropertiesDialog rVal = null;

        Function func = unit.entry(entryOf.Public, "make(Container)");
        rVal = new SituationPropertiesDialog(parent, null, null);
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

    public final static int instanceCount() {
        return instanceCount;
    } 

        //store the list of ActionAdapter objects that this properties dialog will be active for
    private static Array toolAdapters = null;

    private static void enableToolAdapters(boolean val) {
        Function func =
            unit.entry(entryOf.Public, "enableToolAdapters(boolean)");
            // adapters are only enabled while the server is available
        val = val ? SystemStateMgr.isServerAvailable() : false;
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


    public SituationPropertiesDialog(Container parent, PBasedModel rootModel,
                                     Workspace workspace) {
        this(parent, rootModel, workspace, false);
    } 

    public SituationPropertiesDialog(Container parent, PBasedModel rootModel,
                                     Workspace workspace, boolean isStandAlone) {
        this(parent, rootModel, null, null, workspace, isStandAlone);

    } 

}
