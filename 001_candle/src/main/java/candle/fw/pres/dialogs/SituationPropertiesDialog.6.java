package candle.fw.pres.dialogs;
import candle.fw.FW_Utility;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.util.AbstractFormula;
import candle.fw.util.FailedOperationException;
import candle.fw.util.SituationFormula;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessCollator;
import com.objectspace.jgl.predicates.LessString;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class SituationPropertiesDialog extends BasePropertiesDialog implements CollapseExpandEventListener, PBasedModel.Listener, WindowListener {
    static Unit unit;
    private static final Bundle bundle;
    private static Affinity GLOBAL_AFF;
    private static String GLOBAL_AFF_STR;
    private static String CMS_AFF_STR;
    private boolean sitIsAssignable = false;
    private boolean sitIsAssigned = false;
    private boolean standAlone = false;
    private static final Bundle imageBundle;
    private boolean populatingTree = false;
    private PBasedModel rootModel;
    private Array attributeSet = null;
    private PBasedTree navigationTree;
    private Workspace workspace;
    private PBasedModel lastModelSelected;
    private ActionAdapter showSit = null;
    private Boolean savedEditableProperty;
    private Array appMap = null;
    private LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());

    PBasedTree createSituationByAppTree() {
        Object target = null;
        Function cURfn = unit.entry(entryOf.Private, "createSituationByAppTree()");

        PBasedTree tree = null;
        if (tree == null)
            tree = new PBasedTree();
        else
            tree.removeAllNodes();

        TreeAdapter adpt = (TreeAdapter)getNavigatorAdapter();
        adpt.addCollapseExpandEventListener((CollapseExpandEventListener) this);

        String rootString      = bundle.getString( "KFWc0087a" );
        PBasedModel rootModel  = new PBasedModel( rootString, "ROOT", rootString );

        tree.addNode( rootModel);

        // Application GLOBAL SITUATIONS node..
        String objTypeStr     = Affinity.getApplicationName(GLOBAL_AFF);
        PBasedModel modelGlobal = createAppNode(GLOBAL_AFF_STR);
        tree.addEdge(rootModel, modelGlobal, null, ignoreCase,  PBasedGraph.TO_NODE, objTypeStr);
        tree.addEdge(modelGlobal, TreeAdapter.createDummyNode(), null, ignoreCase, PBasedGraph.TO_NODE, objTypeStr);

        // do for each node in the list of application-class types
        for( Enumeration elements = appMap.elements() ; elements.hasMoreElements() ; ) {
            Pair tokenPair = (Pair) elements.nextElement();
            String appAffinity      = (String) tokenPair.second;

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
        Object tmpHintTrgt = null;

        Function cURfn = unit.entry(entryOf.Private, "willExpand(CollapseExpandEvent)");


        if ( populatingTree == true ) {
            cURfn.exit();
            return;
        }

        // Use PBasedTree logic to retrieve subtree if necessary
        Object tmpDynaModel = e.getTarget();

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

        childNode = tree.childNodeAt( thePathTmpModel, 0);

        // True if tree node is not yet checked for updates.
        if (!( TreeAdapter.isDummyNode(childNode))) {
            cURfn.exit();
            return;
        }

        populatingTree = true;
        tree.removeNode(childNode);

        Array nodesToExpand = adpt.getExpandedObjects();
        adpt.setModel(tree);
        adpt.expandObjects(nodesToExpand);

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

                    final Array result = SituationHelper.GetSituationNames( sitAffin, propFields );

                    // update tree back in GUI thread..
                    Runnable runMe = new Runnable() {
                        public void run() {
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
            public void run() {
                finalTree.setEnabled( false );
                UIFeedbackMgr.setForegroundBusy(getClientPane(), true, false, true);
            }
        };
        SwingUtilities.invokeLater(guiN);

        thread.start();

        cURfn.exit();
    }


    private void updateTree(TreeAdapter adpt, Object root, Object targetNode, Array nodes, String sitAffin ) {

        Function cURfn = unit.entry(entryOf.Private, "updateTree(TreeAdapter,Object,Object,Array,String)");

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
                if( sitLongName != null && sitLongName.length() > 0 ) {
                    name = sitLongName;
                }

                if (cURfn.isTracing(classOf.Detail))
                    cURfn.print(" ID="+sitName+"   name="+name);

                boolean status            = false;
                boolean multiNode         = ((Boolean)thisMdl.getProperty("-17029", Boolean.FALSE)).booleanValue();
                Affinity masterFilter    = null;

                try {
                    masterFilter    = new Affinity((String)thisMdl.getProperty("-1032"));
                    status          = masterFilter.allSet(0);
                } catch (Exception eat) { }

                // Global node: global single-node situations; other nodes: the rest; CMS node also gets multinode ones
                boolean insertInTree = ((generatedAsGlobal &&  status &&  !multiNode))
                        || (!generatedAsGlobal && !status)
                        || (cmsSelected && multiNode);

                if (insertInTree) {
                    PBasedModel newModel = new PBasedModel( sitName,  "SITUATION", name );
                    newModel.putProperty( "TOOLTIP", name );
                    newModel.putProperty( "PBasedTree", navigationTree);
                    newModel.putProperty( "WORKSPACE", workspace );

                    newModel.putProperty( "-1000", root);
                    newModel.putProperty( "-1032", sitAffin);

                    newModel.putProperty("-17030",  thisMdl.getProperty("-17030", Boolean.FALSE));
                    newModel.putProperty("-17031",  thisMdl.getProperty("-17031", Integer.valueOf(0)));

                    newModel.putProperty("-1023",thisMdl.getProperty("-1023",""));


                    Boolean openAgent   = (Boolean) thisMdl.getProperty("-1084", Boolean.FALSE);

                    newModel.putProperty("-1084",  openAgent);
                    if( !openAgent.booleanValue() ) {
                        newModel.putProperty("-3007",  new ImageIcon( imageBundle.getImage( "KFW0087d" ) ) );
                    }
                    newModel.putProperty("ID_USED_FOR_NAME", new Boolean( name != null && name.length() > 0 ));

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
        Object tmpHintTrgt = null;
        Function cURfn = unit.entry(entryOf.Public, "requestSituationSound( String )");

        Sequence mySnds = null;

        if (cURfn.isTracing(classOf.Detail))
            cURfn.print(" Request Sound Records for this affinity: "+affinity);

        try {
            PBasedRequest sndReq = RequestFactory.makeRequest( "SITUATION", 0, "", "" );

            sndReq.putConstraint( "-2031", 2 );
            if( affinity != null )
                sndReq.putConstraint( "-1032", affinity );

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

            sitReq.putConstraint("-2007", propFields);

            if (!showAllSitANames) {
                // place the situation name constraint
                String sitANam = (String) rootModel.getProperty("-17014");
                if ( sitANam == null )
                    sitANam = (String) rootModel.getProperty( "-1020" );                // Model Short Name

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

    private PBasedModel requestSituationDefinition(String sitName, PBasedModel sitModel )
    { return RequestSituationDefinition(this, sitName, sitModel, false, standAlone, false); }

    private PBasedModel requestSituationDefinition(String sitName, PBasedModel sitModel, boolean inModify )
    { return RequestSituationDefinition(this, sitName, sitModel, false, standAlone, inModify); }

    private static PBasedModel RequestSituationDefinition(SituationPropertiesDialog pDlg, String sitName, PBasedModel sitModel, boolean reissueRequest, boolean runningDisconnected, boolean inModify ) {
        Object tmpHintTrgt = null;
        Function cURfn = unit.entry(entryOf.Private, "requestSituationDefinition()");

        PBasedModel sitDef = null;

        try {
            PBasedRequest sitReq = RequestFactory.makeRequest("SITUATION", 0, "", sitName);

            String scpNod = (String) sitModel.getProperty("-16002");

            if (scpNod == null)
                scpNod = (String) pDlg.navigationTree.getPathPropertyForModel(pDlg.rootModel, "-16002");

            if ( scpNod == null )
                scpNod = "*BADGRP";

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

            pDlg.sitIsAssigned = false;

            if (pDlg.lastModelSelected != null)
                pDlg.sitIsAssigned = ((Boolean) pDlg.lastModelSelected.getProperty("-17030", Boolean.FALSE)).booleanValue();

            // Request the distributions
            Array appAff = new Array();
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

                if (formulaStr != null && true ) {
                    sitDef.putProperty("-17007d", formulaStr);
                    sitDef.putProperty("-17007a", formulaStr );
                }

                AbstractFormula sitFmla = new SituationFormula(formulaStr, " ");

                try {
                    sitFmla = new SituationFormula(sitMdlName, formulaStr);

                    boolean parsed = sitFmla.checkFormula();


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

                        sitDef.putProperty("-17007a", sitFmla.formula() );
                        sitDef.putProperty("-17007b", sitFmla );
                        sitDef.putProperty("-17020", sitFmla.untilSIT());
                        sitDef.putProperty("-17021", sitFmla.untilTTL());
                        sitDef.putProperty("-17029", sitFmla.isCorrelated());	// preset multinode attribute
                        sitDef.putProperty("-17037", false);

                        pDlg.attributeSet = new Array(((SituationFormula) sitFmla).getAttributeNames());
                    }
                    else {
                        if (cURfn.isTracing(classOf.Error)) {
                            cURfn.print("Syntax Error parsing formula for situation: " + sitMdlName);
                            cURfn.print(sitFmla.lastParserError());
                        }

                        sitDef.putProperty("FMLA_SYNTAX", true);
                        sitDef.putProperty("-1036", false );    // set editable to false
                    }
                } catch (Exception e) {
                    if (cURfn.isTracing(classOf.Error)) {
                        cURfn.print("Exception parsing formula for situation: " + sitMdlName + ", exception: " + e);
                    }
                    sitDef.putProperty(" FMLA_XCPT", true);
                    sitDef.putProperty("-1036", false );    // set editable to false
                }

                /** Postprocess certain attributes **/

                // make sure the server list is not empty when forwarding is on
                Boolean fwdTec = (Boolean)sitDef.getProperty("-17003d");
                if (fwdTec != null && fwdTec.booleanValue()) {
                    Array servList = (Array)sitDef.getProperty("-17003b", new Array());
                    if (servList.size() == 0) {
                        servList.add(0);
                        sitDef.putProperty("-17003b", servList);
                    }
                }

                String tecSev = (String)sitDef.getProperty("-17003a");

                if (tecSev != null && tecSev.trim().length() == 0)
                    sitDef.removeProperty("-17003a");

                // Retrieve its distribution
                Array situationDistribution = ObjectGroupManager.getDistributionsForObject(
                        (String) sitDef.getProperty("-1020"), "SITUATION", null, inModify);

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

                if (pDlg.standAlone == false && sitState != null && sitState.intValue() == -1) {
                    sitDef.putProperty( "-17003", 90 );
                    if (cURfn.isTracing(classOf.Detail))
                        cURfn.print("**** State was -1, and has been changed to 90");
                }

                if (parentName != null) {
                    sitDef.putProperty( "-17014", parentName );
                }

                sitDef.putProperty("-17007c", true );

                String aff = SituationHelper.CalculateSituationAffinity(sitDef).toString();
                sitDef.putProperty("-1032",aff);
                if (!reissueRequest) {
                    pDlg.saveOriginal(sitDef);
                    pDlg.savedEditableProperty = (Boolean) sitDef.getProperty("-1036");
                }
                sitDef.putProperty("-1029", Boolean.valueOf(runningDisconnected) );
                sitDef.putProperty("WORKSPACE", pDlg.workspace );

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
}
