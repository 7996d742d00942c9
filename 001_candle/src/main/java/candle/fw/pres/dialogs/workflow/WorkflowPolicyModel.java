package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.event.SDMPropertyChangeEvent;
import ilog.views.sdm.event.SDMPropertyChangeListener;
import ilog.views.sdm.graphic.IlvGeneralLink;
import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.model.IlvDefaultSDMModel;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.model.IlvMutableSDMLink;
import ilog.views.sdm.swing.IlvSDMUndoManager;

import java.lang.reflect.Constructor;
import java.security.InvalidParameterException;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * This class represents the Workflow editor's default SDM model.
 */

public class WorkflowPolicyModel extends IlvDefaultSDMModel implements KfwIds {
   public static final String IBMCopyright  =  FW_Globals.IBMCopyright;

   static Unit unit = null;

   public final static String EC_SUCCESS = "*SUCCESS";
   public final static String EC_TRUE = "*TRUE";
   public final static String EC_FALSE = "*FALSE";
   public final static String EC_CHOICE = "*CHOICE";
   public final static String EC_TIMEOUT = "*TIMEOUT";
   public final static String EC_ALWAYS = "*ALWAYS";
   public final static String EC_PROBLEM = "*PROBLEM";
   public final static String EC_FAILURE = "*FAILURE";
   public final static String EC_NOACT = "*NOACT";
   public final static String EC_OTHERS = "*OTHERS";
   /**
    * Compared against an activity's whole predecessor spec in recordModelChanges.
    */
   public final static String FIRST_ALWAYS = "*FIRST *ALWAYS";

   public final static String POLICY_SIT_NAMES = "16915";

   public final static String ACTIVITY_ACTINFO = "16950";      //activity specific properties
   public final static String ACTIVITY_ACTNAME = "16951";      //activity name
   public final static String ACTIVITY_ATTRIBUTES = "16952";   //required attributes
   public final static String ACTIVITY_CCTKEY = "16953";       //activity predecessor table
   public final static String ACTIVITY_CMD = "16954";          //activity function
   public final static String ACTIVITY_PREDSPECS = "16955";    //activity predecessor string
   public final static String ACTIVITY_TYPESTR = "16956";      //activity entity class type
   public final static String ACTIVITY_AUTOSOPT = "16957";     //autostart options
   public final static String ACTIVITY_ACTINFO2 = "16958";     //activity specific properties

   public final static String CLASS_PATH = "candle.fw.pres.dialogs.workflow.";
   public final static String IMAGE_PATH = "/candle/fw/resources/images/workflow/";

   public final static String CSS_PROPERTY_NAME = "name";
   public final static String CSS_PROPERTY_CSSCLASS = "CSSclass";
   public final static String CSS_PROPERTY_ICON = "Icon";
   public final static String CSS_PROPERTY_ICON_STILL = "Icon-still";
   public final static String CSS_PROPERTY_TOOLTIPTEXT = "tooltiptext";
   public final static String CONDITION_PROPERTY_NAME = "condition";
   public final static String DISABLED = "disabled";           // used to indicate that a node is disabled
   public final static String UNSUPPORTED = "unsupported";     // used to indicate that a policy being edited uses unsupported features
   public final static String GOOD = "good";
   public final static String BAD = "bad";
   public final static String VALIDATION_ERRORS = "errors";

   public final static String UNSUPPORTED_FEATURE_CLASS = "UnsupportedFeature";

   public final static String ACTIVITY_RULES_KEY = "Rules";
   public final static String DISPLAYNAME_KEY = "DisplayName";
   public final static String TAG_KEY = "Tag";
   public final static String LAYOUT_KEY = "Layout";
   public final static String OPTIONAL_KEY = "Optional";
   public final static String LIST_KEY = "List";
   public final static String GROUP_KEY = "Group";
   public final static String MULTIPLE_KEY = "Multiple";
	 public final static String SAVE_KEY = "SaveValue";
   public final static String SOAP_ACTIVITY_TYPE = "SOAP"; // special key for Web Services
   public final static String ACTIVITY_TYPESTR_KEY = "_TYPE"; //key for obtaining activity type from WebServices activity property list
   public final static String ITERATION_ACTIVITY_KEY = "_ITER_ACT"; 

   private UpdatedWorkflowDefinitions _unsavedChanges;
   private WorkflowEditorPanelHandler _handler;
   private String _policyName;
   private int _rowHint;
   private boolean _isModelOK = true;

   // values for _operationInProgress
   public static final int NoOperation = 0;
   public static final int PasteInProgress = 1;
   public static final int DropInProgress = 2;
   private int _operationInProgress = NoOperation;

   static {

      unit = new Unit("WorkflowPolicyModel","candle.fw.pres.dialogs.workflow","1.28.2.1");
      Function ras3 = unit.entry(entryOf.NoTrace,"static initializer");
      ras3.print("1.28.2.1");
      ras3.exit();
   }

   public static final Bundle bundle = KfwBundle.getBundle();
   public final static ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

   /** 
   * WorkflowPolicyModel - constructor
   * @param updatedWorkflow - the workflow definition for this policy
   * @param handler - an instance of the interface with the WorkflowEditor GUI
   * @param createEmpty - flag indicating whether an empty model is to be created when no definition is present
   * @param rowHint -  used to disambiguate policies with the same name
   * @exception InstantiationException - thrown if unable to create a policy model.
   */
   public WorkflowPolicyModel(UpdatedWorkflowDefinitions updatedWorkflow,
                              WorkflowEditorPanelHandler handler, boolean createEmpty,
                              int rowHint)
            throws InstantiationException {

      super();

      Function ras2 = unit.entry(entryOf.Public,"WorkflowPolicyModel.<init>");

      setEditable( WorkflowEditorDialog.USER_CAN_MODIFY );

      _unsavedChanges = updatedWorkflow;
      _handler = handler;
      _policyName = updatedWorkflow.getPolicyName();
      _rowHint = rowHint;

      // The starting definitions come from updatedWorkflow when it is non-empty, otherwise from an
      // empty list when createEmpty is set, and otherwise from a request for the policy. Only the
      // request case can fail before the model is built.
      Array startingWorkflow = null;
      if ( updatedWorkflow.size() > 0 )
         // initialize the model with this policy's existing workflow definition
         startingWorkflow = updatedWorkflow;
      else if ( createEmpty )
         // create empty model
         startingWorkflow = new Array();
      else {
         // first, get the current workflow definition for the selected policy
         try {
            startingWorkflow = WorkflowPolicyModel.getWorkflowForPolicy(_policyName);
         } catch (Exception e) {
            throw new InstantiationException( e.toString() );
         }
      }

      // initialize the model with its starting activities
      _createModelFromActivities( startingWorkflow );

      // Registered only after the model is built, so properties set while loading neither clear
      // node states nor get traced.
      _addSDMPropertyChangeListener();

      ras2.exit();
   }

   /**
    * feature must not be null, since its toString text fills the message.
    */
   public static String _getUnsupportedFeatureMsg(Object feature){
      Function ras2 = unit.entry(entryOf.Public,"_getUnsupportedFeatureMsg (Object) ");
      String retval = FixMessageFormat.format(msgBundle.getString("WF_TOOLTIP_UNSUPPORTEDFEATURE_TEXT"),
                                 new String[] {feature.toString()} );
      return (String)ras2.exitFunction(retval);
   }

   /**
    * A null reply and any request failure both surface as a plain Exception whose message names
    * the policy. In the null case, the catch below wraps that message a second time.
    */
   public static Array getWorkflowForPolicy(String policyName)
      throws Exception {

      Function ras2 = unit.entry(entryOf.Public,"getWorkflowForPolicy");

      PropertySet request = new PropertySet(1);
      request.putProperty( "16941", policyName );
      Array workFlow = null;
      try {
         workFlow = (Array)WorkflowEditor.makeRequest( "POLICY",
                                                       0,
                                                       "16901",
                                                       request );
         if ( workFlow == null ) {
            String errMsg = "Error : policy <" + policyName + "> contains no activities";
            if ( ras2.isTracing( classOf.Error  ) ) {
               ras2.print(errMsg);
            }
            throw new Exception(errMsg);
         }
      } catch ( Exception e) {
      	String errMsg = "Error: exception caught while executing getWorkflowForPolicy request for <" + policyName + ">: " + e.toString();
      	if ( ras2.isTracing( classOf.Error  ) ) {
      		ras2.print(errMsg);
      	}
      	throw new Exception( errMsg );
      }

      return (Array)ras2.exitFunction( workFlow );
   }

   /**
    * Builds the model in two passes: all activity nodes first, then the links, because a
    * predecessor spec may name an activity that comes later in the list. A missing type, rule or
    * class name throws InstantiationException. A predecessor or endcode that cannot be resolved
    * only clears _isModelOK and leaves that one link out.
    */
   private void _createModelFromActivities(Array activityList)
      throws InstantiationException {

      Function ras2 = unit.entry(entryOf.Public,"_createModelFromActivities");

      String actType = null;

      // create an instance for each activity in array activityList
      Enumeration nextNode = activityList.elements();
      while (nextNode.hasMoreElements() ) {
         PropertySet activityDef = (PropertySet)nextNode.nextElement();

         // get the class type for this activity
         actType = (String)activityDef.getProperty( ACTIVITY_TYPESTR );
         if ( actType == null ) {
            _isModelOK = false;
            String errMsg = "Error: activity type property missing <" + ACTIVITY_TYPESTR + "> in policy <" + _policyName + ">";
            if ( ras2.isTracing( classOf.Error  ) ) {
                ras2.print(errMsg);
            }
            throw new InstantiationException( errMsg );
         }

         // for Web Service nodes, the activity type is kept in the web service properties
         if ( actType.equals( SOAP_ACTIVITY_TYPE ) ) {
	       	   String webServiceStr = (String)activityDef.getProperty( ACTIVITY_ACTINFO );
	       	   if ( webServiceStr == null || webServiceStr.length() == 0 ) {
	       	   	_isModelOK = false;
	       	   	String errMsg = "Error: Web Services <" + ACTIVITY_ACTINFO + "> missing in policy <" + _policyName + ">";
               if ( ras2.isTracing( classOf.Error  ) ) {
                   ras2.print(errMsg);
               }
               throw new InstantiationException( errMsg );
	       	   }
	       	   // The activity info is a formatted hashtable string. Its ACTIVITY_TYPESTR_KEY entry
	       	   // replaces actType for the rule lookup below.
	       	   WorkflowEditorWebServicesPanelHandler.HashtableFormatted webServices = new WorkflowEditorWebServicesPanelHandler.HashtableFormatted();
	       	   webServices.fromString( webServiceStr );
	       	   if ( (actType=(String)webServices.get( ACTIVITY_TYPESTR_KEY )) == null || actType.length() == 0 ) {
	       	   	_isModelOK = false;
	       	   	String errMsg = "Error: activity type missing from <" + ACTIVITY_ACTINFO + "> in policy <" + _policyName + ">";
               if ( ras2.isTracing( classOf.Error  ) ) {
                   ras2.print(errMsg);
               }
               throw new InstantiationException( errMsg );
	       	   }
         }

         // get the class rule for this activity
         PropertyElement activityRule = WorkflowEditorDialog.getRulesForActivity( actType );
         if ( activityRule == null ) {
            _isModelOK = false;
            String errMsg = "Error: can't find rule for activity type <" + actType + "> in policy <" + _policyName + ">";
            if ( ras2.isTracing( classOf.Error  ) ) {
                ras2.print(errMsg);
            }
            throw new InstantiationException( errMsg );
         }

         // get the class values for this activity
         PropertySet classRule = (PropertySet)activityRule.getValue();
         String className = (String)classRule.getProperty("16970");
         if ( className == null ) {
            _isModelOK = false;
            String errMsg = "Error: can't find class rule for activity type <" + actType + "> in policy <" + _policyName + ">";
            if ( ras2.isTracing( classOf.Error  ) ) {
                ras2.print(errMsg);
            }
            throw new InstantiationException( errMsg );
         }

         // extend the activity definition by making an instance of the class for this activity
         // to make the activity a graphic node and to define the predecessor and rule formats

         ActivityNodeBase theNode = makeNewObjectForClass( className, activityDef, activityRule );

         addObject(theNode, null, null);
      }

      // now create links for the predecessor definitions in each activity
      Enumeration activities = getObjects();
      while ( activities.hasMoreElements() ) {
         IlvDefaultSDMNode activity = (IlvDefaultSDMNode)activities.nextElement();

         // Links are returned by getObjects as well; they carry no predecessor spec.
         if ( activity instanceof IlvMutableSDMLink )
            continue;

         // extract predecessor specs for this activity
         String predSpecs = (String)(getObjectProperty(activity,"16955")); // ACTIVITY_PREDSPECS

         // The spec is read as pairs of "predecessorID endcode". "*FIRST", or a last token with no
         // endcode after it, ends the scan. Example: "A *TRUE B *FALSE" yields a link from A and a
         // link from B.
         StringTokenizer st = new StringTokenizer(predSpecs);
         while ( st.hasMoreTokens() ) {

            String predecessor = st.nextToken();

            // first activity, or no endcode follows?
            if ( predecessor.equals("*FIRST") || !st.hasMoreTokens() ) {
               break;
            }

            // extract the node label for each predecessor activity (the PredID)
            String sPredID = predecessor;
            ActivityNodeBase theNode = (ActivityNodeBase)getObject(sPredID);
            if ( theNode == null ) {
               if ( ras2.isTracing( classOf.Error  ) ) {
                  String errMsg = "Error: invalid database definition for policy <" + _policyName +
                                  ">; activity <" + predecessor + "> does not exist but it was specified " +
                                  "as a predecessor of activity <" + activity.getID() + ">";
                  ras2.print(errMsg);
               }
               _isModelOK = false;
               // Consumes the endcode paired with the unknown predecessor, so the next token read
               // is again a predecessor ID.
               st.nextElement(); // to skip endcode
               continue;
            }

            // translate predecessor condition string to user representation
            String endcode = st.nextToken();
            // A null result means the predecessor's class does not accept this endcode, and no
            // link is drawn for it.
            String strCond = theNode.translateConditionFromDef( endcode );

            if ( strCond == null ) {
               // complain about invalid definition for this policy
               if ( ras2.isTracing( classOf.Error  ) ) {
                  String errMsg = "Error: invalid database definition for policy <" + _policyName +
                                  ">; endcode <" + endcode + "> is not valid for class <" +
                                  theNode.getClass().getName() + ">";
                  ras2.print(errMsg);
               }
               _isModelOK = false;
               continue;
            }

            //create link between predecessor and current activity
            IlvDefaultSDMLink link = new IlvDefaultSDMLink( "connector" );
            addObject( link, null, null );
            setFrom( link, theNode );
            setTo( link, activity );

            // set the condition property of the created link to the predecessor condition
            setObjectProperty( link, CONDITION_PROPERTY_NAME, strCond );
         }
      }

      ras2.exit();
   }

   /**
     * record changes made in model to the local copy of the policy definition - prior to save
     * @param theEngine used to convert graphics into activity names and policy conditions
     * @return false if an invalid policy is found; true in all other cases
     */
   public boolean recordModelChanges( IlvSDMEngine theEngine ) {

      Function ras2 = unit.entry(entryOf.Public,"recordModelChanges");

      _handler.setCursorBusy( true );

      SwingUtilities.invokeLater( new Runnable() {
         public void run() {
            _handler.setDialogStatusMsg( msgBundle.getString("WF_MSG_DLGSTATUS_VALIDATING_TEXT") );
         }
      });

      boolean isValid = true;
      String msgText = new String();

      String endcode;

      // activity definitions to be saved for this policy
      Array updtedActivities = new Array();

      // array of ActivityNodeBase Objects
      Array activeNodes; // init later

      // array of IlvDefaultSDMLink Objects
      Array activeLinks; // init later

      // array of ActivityNodeBase objects
      Array choiceNodes; // init later

      // key = activity ID; value = required attribute groups (Array)
      PropertySet attrGrpsByActivity = new PropertySet();

      VersionHandler actVerHandler = null;

      // starter activities are verified unless the policy's correlation mode is '0'
      PcyCorrelationMode policyObj = _handler.getCorrelationModeForPolicy( _policyName, _rowHint );
      boolean verifyStarter = policyObj == null || policyObj.getCorrelationMode() != '0';

      // iterate through model's image objects
      try {

         activeNodes = new Array();
         activeLinks = new Array();
         choiceNodes = new Array();

         Enumeration ActivityiterObjs = getObjects();

         while ( ActivityiterObjs.hasMoreElements() ) {

            IlvDefaultSDMNode obj = ( IlvDefaultSDMNode )ActivityiterObjs.nextElement();

            // process links independently; remove from active node list
            if (obj instanceof IlvMutableSDMLink) {
               // if link source and dest are the same, discard...
               if ( ( (IlvDefaultSDMLink)obj ).getFrom() != null && ( (IlvDefaultSDMLink)obj ).getTo() != null && ( (IlvDefaultSDMLink)obj ).getFrom().getID() != ( (IlvDefaultSDMLink)obj ).getTo().getID() ) {
                  activeLinks.add( obj );
               }
            }else {

               // Every node starts as good, and later checks in this same pass may turn it bad.
               setObjectState((IlvDefaultSDMNode) obj, WorkflowPolicyModel.GOOD);

               ActivityNodeBase actNode = (ActivityNodeBase)(obj);

               // init the activity node's array for link descriptor strings
               actNode.initPredSpecs();

               // The node is added before the version checks, so a node rejected for its version
               // still takes part in the link, path and starter checks.
               activeNodes.add( obj ); //lint !e963 ignoring return value of function

               if ( obj instanceof UserChoiceActivityNode )
                  choiceNodes.add( obj ); //lint !e963 ignoring return value of function

               // get required attribute groups, keyed by activity ID
               Array rAttrGroups = actNode.getRequiredAttrGroups();
               if ( rAttrGroups != null ) {
                  attrGrpsByActivity.putProperty( obj.getID(), rAttrGroups );
               }

               // version validation
               VersionHandler vhA = new VersionHandler( actNode.getActivityVersion() );

               int handlerValueA = vhA.getVersionVR();
               // Integer.MAX_VALUE is what the handler returns when the version could not be
               // determined.
               if ( handlerValueA == Integer.MAX_VALUE ) {
                  // activity version could not be determined
                  isValid = false;
                  String errMsg = "<" + actNode.getID() + "> : <" +
                                    actNode.getProperty(CSS_PROPERTY_NAME) + ">: " +
                                    msgBundle.getString("WF_MSG_VALIDATION_DLG_BAD_ACT_VER");
                  msgText = msgText + errMsg;
                  actNode.setProperty( WorkflowPolicyModel.VALIDATION_ERRORS, errMsg );
                  setObjectState( actNode, BAD );
                  continue;
               }
               else if ( handlerValueA > WorkflowEditorDialog.CMS_VERSION.getVersionVR() ) {
                  isValid = false;
                  String errMsg = "<" + actNode.getID() + "> : <" +
                                    actNode.getProperty(CSS_PROPERTY_NAME) + ">: " +
                                    msgBundle.getString("WF_MSG_VALIDATION_DLG_ACTGTCMSVER");
                  msgText = msgText + errMsg;
                  actNode.setProperty( WorkflowPolicyModel.VALIDATION_ERRORS, errMsg );
                  setObjectState( actNode, BAD );
                  continue;
               }

               // keep the greatest
               if ( actVerHandler == null || vhA.getVersionVRM() > actVerHandler.getVersionVRM() )
                  actVerHandler = vhA;

            } // IlvLink filter

         } // iterateObjects

         if ( activeNodes.size() < 1 ) {
            isValid = false;
            msgText = msgText + msgBundle.getString("WF_MSG_VALIDATION_DLG_MISSING_TEXT");
         }

         // verify attribute requirements here; even when only links have been modified
         MessageBuffer alertText = new MessageBuffer();
         // Only activities that declared required attribute groups are checked.
         if ( !attrGrpsByActivity.isEmpty() )
            if ( !_verifyRequiredAttrsAvailable( attrGrpsByActivity, activeLinks, alertText ) ) {
               isValid = false;
               msgText = msgText + alertText.getMessage();
            }

         // verify predSpec uniqueness
         if ( !_verifyNoMutuallyExclusivePaths( theEngine, activeNodes, alertText ) ) {
            isValid = false;
            msgText = msgText + alertText.getMessage();
         }

         // post process node link objects
         Enumeration ActivitynodeLinkEnum = activeLinks.elements();
         while ( ActivitynodeLinkEnum.hasMoreElements() ){

            IlvDefaultSDMLink link = ( IlvDefaultSDMLink )ActivitynodeLinkEnum.nextElement();

            ActivityNodeBase destNode = ( ActivityNodeBase )link.getTo();
            ActivityNodeBase sourceNode = ( ActivityNodeBase )link.getFrom();

            // translate condition text back to endcode to be saved to db
            endcode = sourceNode.translateConditionToDef( (String)link.getProperty(CONDITION_PROPERTY_NAME) );

            // set predecessor link to destNode's predecessor string
            destNode.setPredSpec( sourceNode.getID() + " " + endcode );

            // A choice node stays on the list until one of its outgoing links carries a condition
            // that isChoiceLink accepts. Any node left over has no such link and is reported.
            if ( choiceNodes.contains( sourceNode ) && ( !( sourceNode instanceof UserChoiceActivityNode ) ||  
                                        ( ( UserChoiceActivityNode )sourceNode ).isChoiceLink( (String)link.getProperty(CONDITION_PROPERTY_NAME) ) ) )
               choiceNodes.remove( sourceNode ); //lint !e962 ignoring result of function remove
          }

         if ( choiceNodes.size() > 0 ) {

            isValid = false;

            // alert user to orphan choice activities

            Enumeration childEnum = choiceNodes.elements();
            while ( childEnum.hasMoreElements() ) {

               ActivityNodeBase actNode = ( ActivityNodeBase )childEnum.nextElement();

               String errMsg = msgBundle.getString("WF_MSG_VALIDATION_DLG_CHILD_TEXT");
               String targetStr = "";
               if( actNode instanceof UserChoiceActivityNode ) {
                  targetStr  = bundle.getString("KFWwfmsg011");
               }
               errMsg = FixMessageFormat.format(errMsg,
                              new String[] { actNode.getID().toString(),
                                             (String)actNode.getProperty(CSS_PROPERTY_NAME),
                                             targetStr });

               msgText = msgText + errMsg;
               actNode.setProperty( WorkflowPolicyModel.VALIDATION_ERRORS, errMsg );
               setObjectState( actNode, BAD );

            }
         }

         // flag starter activities that do not wait on a situation
         Enumeration nodeEnum = activeNodes.elements();
         while ( nodeEnum.hasMoreElements() ) {

            ActivityNodeBase actNode = ( ActivityNodeBase )nodeEnum.nextElement();

            // With starter checking on, a node whose whole predecessor spec equals "*FIRST
            // *ALWAYS" must be a wait-on-situation activity.
            if ( verifyStarter &&
               actNode.getPredSpec().equals( FIRST_ALWAYS ) && !( actNode instanceof WaitOnSituationActivityNode ) ) {

               isValid = false;
               String errMsg = msgBundle.getString("WF_MSG_VALIDATION_DLG_STARTER_TEXT");
               errMsg = FixMessageFormat.format( errMsg,
                              new String[] {"<" + actNode.getID() +
											                  "> : <" + actNode.getProperty(CSS_PROPERTY_NAME) +
                                        ">: "} );

               msgText = msgText + errMsg;
               actNode.setProperty( WorkflowPolicyModel.VALIDATION_ERRORS, errMsg );
               setObjectState( actNode, BAD );
            }

            // verified so...
            if ( isValid ) {
               // prepare defs to be saved for this policy
               PropertySet modActDef = actNode.getDefFromProperties();
               updtedActivities.add( modActDef ); //lint !e963 ignoring return value of function
            }
         }

      } // try

      catch( Exception e ) {

         isValid = false;
         String errMsg = FixMessageFormat.format(
                         msgBundle.getString("WF_MSG_VALIDATION_DLG_UNKNOWN_TEXT"),
                         new String[] { e.toString() } );
         msgText = msgText + errMsg;
         // for debugging
         e.printStackTrace();

      } // catch

      String dlgStatusMsg;

      if (isValid) {
         // Replaces the contents of the shared definitions object in place, so whoever holds it
         // through getWorkflow sees the new list.
         _unsavedChanges.clear();
         _unsavedChanges.copy(updtedActivities);

         // The stored version handler changes only when the highest activity version differs from
         // it.
         if ( actVerHandler.getVersionVRM() != _unsavedChanges.getVersionHandler().getVersionVRM() ) {
            _unsavedChanges.setVersionHandler( actVerHandler );
         }

         _handler.editingStopped( new ChangeEvent(this) );

         dlgStatusMsg = bundle.getString("KFWwfmsg00c");
      } else {
         dlgStatusMsg = msgBundle.getString( "WF_MSG_DLGSTATUS_VALIDATE_ERR_TEXT" );
      }

      SwingUtilities.invokeLater( new Runnable() {
            public void run() {
               _handler.setDialogStatusMsg( dlgStatusMsg );
            }
         });

      // The dialog is modal and shown on the calling thread, so the busy cursor is reset only
      // after the user closes it.
      if ( !isValid ) {
         JOptionPane.showMessageDialog( null, msgText, bundle.getString("KFWwfdt00o"), JOptionPane.ERROR_MESSAGE );
      }

      _handler.setCursorBusy( false );

      return ras2.exitFunction( isValid );
   }

   /**
     * get the model's modified workflow definition (when invoked, it is assumed to be valid)
     * @return the model's workflow definitions
     */
   public UpdatedWorkflowDefinitions getWorkflow() {
      return _unsavedChanges;
   }

   private void _addSDMPropertyChangeListener() {

      Function ras1 = unit.entry(entryOf.NoTrace,"SDMPropertyChangeListener.propertyChanged");

      addSDMPropertyChangeListener( new SDMPropertyChangeListener() {
            public void propertyChanged(SDMPropertyChangeEvent sDMDefaultPropertyChangeEvent) {
               // Position changes are ignored, so dragging a node keeps its good or bad state.
               if ((sDMDefaultPropertyChangeEvent.getPropertyName().equals("x")) || (sDMDefaultPropertyChangeEvent.getPropertyName().equals("y")))   {
                  return;
               } else {
                  // any other node property change clears the node's validation state
	               if (sDMDefaultPropertyChangeEvent.getObject() instanceof IlvDefaultSDMNode
                       && !(sDMDefaultPropertyChangeEvent.getObject() instanceof IlvDefaultSDMLink)
                       && !sDMDefaultPropertyChangeEvent.getPropertyName().equals(CSS_PROPERTY_CSSCLASS) ) {
	                  // Changes to the CSS class itself are excluded above. setObjectState writes
	                  // that property, so handling it here would clear the state that was just
	                  // set.
	                  IlvDefaultSDMNode theNode = (IlvDefaultSDMNode)sDMDefaultPropertyChangeEvent.getObject();
                     setObjectState( theNode, "" );
                  }
	               if ( ras1.isTracing( classOf.Detail  ) ) {
	                  ras1.print("object <" + sDMDefaultPropertyChangeEvent.getObject() + ">; property <" + sDMDefaultPropertyChangeEvent.getPropertyName() + ">; old value <" + sDMDefaultPropertyChangeEvent.getOldValue() + ">; new value <" + sDMDefaultPropertyChangeEvent.getNewValue() + ">");
	               }
               }
            } // propertyChanged()
         } );

         ras1.exit();
   }

   /**
    * Replaces any "good" or "bad" token in the node's CSS class with state and keeps the other
    * tokens in their order; an empty state only removes them. For example, "act bad" with state
    * "good" becomes "act good". Nodes without a CSS class are left untouched, and nothing is
    * written when the class would not change.
    */
   public void setObjectState(IlvDefaultSDMNode anAct, String state) {
      String newCSSclass, CSSclass = (String)anAct.getProperty( CSS_PROPERTY_CSSCLASS );
      if (CSSclass != null) {
         newCSSclass = new String();
         StringTokenizer st = new StringTokenizer(CSSclass);
         while (st.hasMoreTokens()) {
            String cssName = st.nextToken();
            if (!cssName.equals(GOOD) && !cssName.equals(BAD)) {
               newCSSclass = newCSSclass + cssName + " ";
            }
         }
         newCSSclass = (newCSSclass + state).trim();
         if (!newCSSclass.equals(CSSclass)) {
            // The property write has to run on the event dispatch thread. From any other thread
            // this call blocks until the write is done, and a failed or interrupted wait is
            // ignored.
            if ( SwingUtilities.isEventDispatchThread() ) {
               setObjectProperty( anAct, CSS_PROPERTY_CSSCLASS, newCSSclass );
               return;
            } else {
               final String finalCSSclass = newCSSclass;
               final IlvDefaultSDMNode finalAnAct = anAct;
               try {
                  SwingUtilities.invokeAndWait(new Runnable() {
                     public void run() {
                        setObjectProperty( finalAnAct, CSS_PROPERTY_CSSCLASS, finalCSSclass );
                     }
                  } );
               } catch (Exception ignore) {
               }
               return;
            }
         }
      }
   }

   /**
    * Loads candle.fw.pres.dialogs.workflow.<className>ActivityNode by reflection and calls its
    * (String, PropertySet, PropertyElement) constructor, passing className itself as the first
    * argument. For example, "WaitOnSituation" gives WaitOnSituationActivityNode. Any failure,
    * including one thrown by the constructor, becomes an InstantiationException.
    */
   public static ActivityNodeBase makeNewObjectForClass( String className, PropertySet theObject, PropertyElement activityRule )
      throws InstantiationException {

      Function ras2 = unit.entry(entryOf.Public,"makeNewObjectForClass( String , PBased , PropertyElement )");

      ActivityNodeBase theNode = null;
      Class paramClasses[] = { String.class, PropertySet.class, PropertyElement.class };

      try {
         Class concreteClass = Class.forName( CLASS_PATH + className + "ActivityNode" );
         Constructor constructor = concreteClass.getConstructor(paramClasses);
         theNode = (ActivityNodeBase)constructor.newInstance(new Object[] { className, theObject, activityRule });
      } catch (Exception e) {
         e.printStackTrace();
         throw new InstantiationException( e.toString() );
      }

      return (ActivityNodeBase)ras2.exitFunction(theNode);
   }

   protected void addObjectImpl(Object theObject, Object layer1, Object layer2) {

      Function ras2 = unit.entry(entryOf.Public,"addObjectImpl( Object x 3 )");

      // only activity nodes and links may be added to the model
      if(!(theObject instanceof ActivityNodeBase) && !(theObject instanceof IlvDefaultSDMLink)) {
         throw new InvalidParameterException("Node does not inherit from base class");
      }

      super.addObjectImpl(theObject, layer1, layer2);

      ras2.exit();
   }

   // a type of the form "class.activityType" sets the activity type of the new node
   public Object createNode( String type ) {

      Function ras2 = unit.entry(entryOf.Public,"createNode( String )");

      Object retNode;
      try {
         PropertySet propsForNode = null;
         String strActType;

         // For "Foo.Bar", the class stem is "Foo" and "Bar" is stored as the activity type.
         // Without a '.', the node gets a null property set.
         int pos = type.indexOf('.');
         if ( pos > -1 ) {
            strActType = type.substring( pos+1);
            type = type.substring( 0, pos );

            propsForNode = new PropertySet(1);
            propsForNode.putProperty( ACTIVITY_TYPESTR, strActType );
         }
         retNode = makeNewObjectForClass(type, propsForNode, null);

      } catch (Exception e) {
         if (ras2.isTracing( classOf.Error  ) ) {
            ras2.print("Error : cannot create object for class <" + type + ">");
         }
         // Falls back to the base model's node for an empty type.
         retNode = super.createNode( "" );
      }

      return (Object)ras2.exitFunction( retNode );
   }

   /**
      * get the set of situation names associated with this policy
      * @return an array containing one element for each unique situation name
      */
  public  Array getSituationNamesForPolicy() {

      Function ras2 = unit.entry(entryOf.Public,"getSituationNamesForPolicy()");

      Array retList = new Array();

      Object situationName; // string
      Enumeration loader = getObjects();

      while ( loader.hasMoreElements() ) {
         Object theObject = loader.nextElement(); // ActivityNodeBase node
         if ( theObject instanceof WaitOnSituationActivityNode ) {
            situationName = ((WaitOnSituationActivityNode)theObject).getSituationName();
         } else if ( theObject instanceof EvaluateSituationActivityNode ) {
            situationName = ((EvaluateSituationActivityNode)theObject).getSituationName();
         } else {
            continue;
         }

         // Keeps the first occurrence of each name, in model order.
         if ( !retList.contains( situationName ) ) {
            retList.add( situationName );
         }
      }

      return (Array)ras2.exitFunction( retList );
   }

  public Array getAttrGroupsFromModel() {
      Function ras2 = unit.entry(entryOf.Public,"getAttrGroupsFromModel()");

      Array sitNames = getSituationNamesForPolicy();
      Array sitGroups = new Array();
      Array grpNames = null;
      Array grpTables = null;
        
      if ( sitNames.size() > 0 ) {

         Enumeration iter = sitNames.elements();
         while ( iter.hasMoreElements() ) {

            String name = (String)iter.nextElement();
            try {
               // get the group names and tables associated with this situation
               grpNames = SituationHelper.GetSituationGroupNames( name, false );
               // The two calls are expected to return lists of the same length and order, so each
               // group name pairs with the table at the same position.
               grpTables = SituationHelper.GetSituationGroupNames( name, true );
                    
                // iterate names and tables in parallel
                    Enumeration nameIterator = grpNames.elements();
                    Enumeration tableIterator = grpTables.elements();

                    while (nameIterator.hasMoreElements() ){
            
                        String groupName = (String)nameIterator.nextElement();
                        String table = (String)tableIterator.nextElement();

                        // add to set if not yet added
                        if ( !sitGroups.contains(groupName) ) {
                            sitGroups.add( new Pair( groupName,table ) );
                        }
                    }
             } catch (Exception e) {
                  // A situation whose groups cannot be read is skipped, and the others are still
                  // collected.
                  if ( ras2.isTracing( classOf.Error  ) ) {
                     ras2.print("Error : unable to retrieve situation group names: for Situation " + name);
                     ras2.print("Exception caught: " + e);
                  }
             }
         }
      }

      return (Array)ras2.exitFunction( sitGroups );
   }

   /**
    * Called before a link from source to target is made. Shows an error dialog and returns false
    * for a duplicate link or for one that would close a cycle.
    */
   public boolean linkIsValid(IlvSDMEngine theEngine, IlvGraphic source, IlvGraphic target) {

       Function ras2 = unit.entry(entryOf.Public,"linkIsValid( IlvEngine , IlvGraphic , IlvGraphic )");

       boolean bReturn = true;

       // does link exist?
       IlvGrapher theGrapher = theEngine.getGrapher();
       if ( theGrapher.isLinkBetween( source, target ) ) {

          JOptionPane.showMessageDialog( null, msgBundle.getString("WF_MSG_ERROR_DLG_DUP_LINK_TEXT"),
                                         bundle.getString("KFWwfdt00p"), JOptionPane.ERROR_MESSAGE );
          bReturn = false;

      }else {
          // are links between this activity and target set?
          // if so, verify that the target and source are not already linked
          // avoid circular dependencies
          IlvGraphicEnumeration destEnum = theGrapher.getLinksFrom((IlvGraphic)target);
          // If source can be reached from target, the new link would close a cycle.
          while ( destEnum.hasMoreElements() ) {
              if ( findNodeOnPath( theGrapher, (IlvGeneralLink)destEnum.nextElement(), (IlvGraphic)source ) ) {

            	  JOptionPane.showMessageDialog( null, msgBundle.getString("WF_MSG_ERROR_DLG_BAD_LINK_TEXT"),
            			  bundle.getString("KFWwfdt00p"), JOptionPane.ERROR_MESSAGE );
            	  bReturn = false;
            	  break;
              }
          }
       }
       return (boolean)ras2.exitFunction( bReturn );
   }

   /**
    * Depth first, returns true if theNode is either end of theLink or of any link reachable from
    * its target. There is no visited set, so the graph must have no cycle.
    */
   public boolean findNodeOnPath(IlvGrapher theGrapher, IlvGeneralLink theLink, IlvGraphic theNode) {

      Function ras2 = unit.entry(entryOf.Public,"findNodeOnPath( IlvGrapher , IlvGeneralLink , IlvGraphic )");

      boolean foundNode = false;
      if ( ( theLink.getFrom() == theNode ) || ( theLink.getTo() == theNode ) ) {
         foundNode = true;
      } else {
         IlvGraphicEnumeration destEnum = theGrapher.getLinksFrom( theLink.getTo() );
         while ( destEnum.hasMoreElements() )
            if ( findNodeOnPath( theGrapher, (IlvGeneralLink)destEnum.nextElement(), theNode ) ) {
               foundNode = true;
               break;
            }
      }

      return (boolean)ras2.exitFunction( foundNode );
   }
   
   public String[] getPolicyList(){
      return _handler.getPolicyList();
   }

   /**
    * False once loading found a missing type, rule, predecessor or endcode. In the last two cases
    * the model was still built, without the affected links.
    */
   public boolean isModelOK() {
      return _isModelOK;
   }

   // verify required attribute group availability works by calculating which groups
   // are available at each node (except root first). Then matching required groups
   // against availability along predecessor links until all links are tested. All
   // required groups must be found to consider the result valid.

   private boolean _verifyRequiredAttrsAvailable(PropertySet requiredAttrSet, Array activeLinks, MessageBuffer errorText) {

       Function ras2 = unit.entry(entryOf.Public,"_verifyRequiredAttrsAvailable");

       boolean retValue = true;
       String errText = new String();

       Enumeration activityNames = requiredAttrSet.propertyElements();
       while ( activityNames.hasMoreElements() ) {

          PropertyElement currentAttrSet = (PropertyElement)activityNames.nextElement();
          String nextActivityName =(String)currentAttrSet.getName();

          if ( ras2.isTracing( classOf.Detail  ) ) {
            ras2.print("Processing dependent <" + nextActivityName + ">");
          }

          // required groups still to be found
          Array requiredGroups = (Array)currentAttrSet.getValue();

          // unredundant (to prevent loop) predecessor node list
          Array predecessors = new Array();

          // incoming conditions for predecessors
          Array incomingConditions = new Array();

          // list of already processed predecessors
          Array processedPredecessors = new Array();

          // predecessors at current provide level
          Array currentPredecessors = new Array();

          // init current predecessor list with the dependent activity
          currentPredecessors.add( (ActivityNodeBase)getObject( nextActivityName ) ); //lint !e963 ignoring return value of function

          // are there any predecessors?
          //   have required groups been exhausted?
          while ( !requiredGroups.isEmpty() ) {

             // search for links that reach the current objects
             Enumeration linkList = activeLinks.elements();
             while ( linkList.hasMoreElements() ) {

                IlvDefaultSDMLink nextLink = (IlvDefaultSDMLink)linkList.nextElement();

                // current predecessor or already added to the predecessor list?
                if ( !currentPredecessors.contains( nextLink.getTo() ) ) {
                   if ( !predecessors.contains( nextLink.getTo() ) ) {
                      continue;
                   }
                }

                // predecessor link already processed?
                if ( processedPredecessors.contains( nextLink.getFrom() ) ) {
                   continue;
                }

                // new predecessor - add with condition to list
                predecessors.add( nextLink.getFrom() ); // ActivityNodeBase  //lint !e963 ignoring return value of function
                incomingConditions.add( (String)nextLink.getProperty(CONDITION_PROPERTY_NAME) ); //lint !e963 ignoring return value of function
                processedPredecessors.add( nextLink.getFrom() ); //lint !e963 ignoring return value of function
                if ( ras2.isTracing( classOf.Detail  ) ) {
                   ras2.print("Added ancestor <" + nextLink.getFrom() + "> link type <" + nextLink.getProperty(CONDITION_PROPERTY_NAME) + ">");
                }
             }

            // has leaf node been encountered?
            if ( predecessors.isEmpty() ) {
                break;
             }

            currentPredecessors.clear(); 

            // search predecessors for required groups whose cond matches incoming link cond (key by node)
            for ( int i=0;  !requiredGroups.isEmpty() && i<predecessors.size(); i++ ) {

                ActivityNodeBase theParent = (ActivityNodeBase)predecessors.at(i);
                // Which groups a predecessor provides depends on the condition of the link it was
                // reached through.
                Array outgoingCond = theParent.getProvidedAttrGroups( (String)incomingConditions.at(i) );

                // When a predecessor provides nothing for that condition, no requirement is tested
                // against it, but its own predecessors are still searched.
                if ( outgoingCond != null ) {

                     // are there attr requirements whose context is met by this predecessor?
                   Array otherDependents = new Array();

                   while ( !requiredGroups.isEmpty() ) {

                      RequiredGroup limitedLookup = (RequiredGroup)requiredGroups.popFront();

                        // should the group reference an activity other than the parent?
                        // group available and context ok?
                      if ( ( limitedLookup.activityName() != null &&
                             !limitedLookup.activityName().equals( theParent.getID() ) ) ||
                           ( limitedLookup.group() != null &&
                             ( ( !limitedLookup.group().equals("*") && !outgoingCond.contains(limitedLookup.table()) ) ||
                               ( limitedLookup.group().equals("*") && outgoingCond.isEmpty() ) ) ) ) {

                          otherDependents.add( limitedLookup ); //lint !e963 ignoring return value of function

                      }else if( ras2.isTracing( classOf.Detail  ) ) {

                         if ( limitedLookup.group() != null &&
                              !limitedLookup.group().equals("*") ) {
                            ras2.print("Found group <" + limitedLookup.group() + "> from ancestor <" + theParent + ">");
                         }else {
                            ras2.print("Found activity <" + theParent + "> in ancestor tree");
                         }
                      }
                   }

                   // continue with the requirements not met by this predecessor
                   requiredGroups = otherDependents;
                }
                 // add predecessor to current level list
                currentPredecessors.add( theParent ); //lint !e963 ignoring return value of function
             } // for all current predecessors

            predecessors.clear(); 
            incomingConditions.clear(); 

         } // try to deplete dependent list

         // if required groups are still present
         // did not exhaust predecessor list
         if ( !requiredGroups.isEmpty() ) {

            retValue = false;
            String actionStr = "";
            for ( int i=0; i<requiredGroups.size(); i++ ) {

               // extract next group name from failed resource requirements
               RequiredGroup limitedLookup = (RequiredGroup)requiredGroups.at(i);

               // actual error message processing begins here
               // get group name to moved to error text
               String groupName = limitedLookup.group() != null ? limitedLookup.group() : bundle.getString("KFWwfmsg01j");
               // Builds a quoted, comma-separated list such as "G1", "G2". A requirement without a
               // group shows a bundle text instead, and one tied to an activity has that activity
               // appended.
               actionStr = actionStr + ( i>0 ? ", \"" : "\"" ) + groupName + "\"";

               if ( limitedLookup.activityName() != null ) {
                  String optActStr = bundle.getString("KFWwfmsg01i");
                  optActStr = FixMessageFormat.format( optActStr, new String [] {limitedLookup.activityName()} );
                  actionStr = actionStr + optActStr;
               }
            }

            // get pointer (not cloned) to determine current activity name
            ActivityNodeBase theActivityRef = (ActivityNodeBase)getObject( nextActivityName );

            // determine if plural groups are involved or not
            String errMsg;
            // The plural message is used when two or more requirements are still open.
            if ( requiredGroups.size() > 1 ){
               errMsg = msgBundle.getString("WF_MSG_VALIDATE_MISSING_RSRCS_TEXT");
            }else{
               errMsg = msgBundle.getString("WF_MSG_VALIDATE_MISSING_RSRC_TEXT");
            }

            errMsg = FixMessageFormat.format( errMsg,
                                      new String[] {nextActivityName,
                                 (String)theActivityRef.getProperty(CSS_PROPERTY_NAME),
                                                 actionStr} );
            errText = errText + errMsg;
            theActivityRef.setProperty( WorkflowPolicyModel.VALIDATION_ERRORS, errMsg );
            setObjectState( theActivityRef, BAD );

          }
     } // for all dependents

     if ( !retValue )
        errorText.setMessage( errText );

     return (boolean)ras2.exitFunction( retValue );
   }

   // breadth-first search of the ancestors of each node with several incoming links;
   // at every branching ancestor, complain if a differently conditioned branch also reaches the node
   private boolean _verifyNoMutuallyExclusivePaths(IlvSDMEngine engine, Array activeNodeSet, MessageBuffer errBuffer) {

      Function ras2 = unit.entry(entryOf.Public,"_verifyNoMutuallyExclusivePaths");

      boolean retValue = true;
      String errText = new String();

      IlvGrapher theGrapher = engine.getGrapher();

      for ( int i=0 ; i<activeNodeSet.size() ; i++ ) {

         IlvGraphic graphicForLeafNode = engine.getGraphic( ( ActivityNodeBase )activeNodeSet.at(i), false );

         // Only nodes with two or more incoming links can be reached along branches that exclude
         // each other.
         if ( theGrapher.getLinksToCount(graphicForLeafNode) > 1 ) {

            IlvGraphicEnumeration links = theGrapher.getLinksTo(graphicForLeafNode);

            Array incomingLinks = new Array();
            Array ancestorCompareCache = new Array();

            while ( links.hasMoreElements() ) {
               incomingLinks.add( links.nextElement() ); //lint !e963 ignoring return value of function
            }

            // Walks ancestors breadth first with no record of visited links, so it ends only on a
            // graph without cycles. linkIsValid refuses links that would close one.
            while ( !incomingLinks.isEmpty() ) { // search deeper for multiple branch node

               IlvGeneralLink aLink = (IlvGeneralLink)incomingLinks.popFront();

               IlvGraphic ancestor = aLink.getFrom();

               // are there multiple node paths and has this branchpoint been evaluated
               if ( theGrapher.getLinksFromCount( ancestor ) > 1 &&
                    !ancestorCompareCache.contains(ancestor) ) { //entry not previously added to cache

                  ancestorCompareCache.add( ancestor );

                  ActivityNodeBase actNode = ( ActivityNodeBase ) engine.getObject( ancestor );

                  // This is the displayed condition of the link being followed, not the stored
                  // endcode.
                  String endcode = ( String )( ( ( IlvDefaultSDMLink )engine.getObject( aLink ) ).getProperty(CONDITION_PROPERTY_NAME) );
                  IlvGraphicEnumeration levelLinks = theGrapher.getLinksFrom(ancestor);

                  while ( levelLinks.hasMoreElements() ) {

                     IlvGeneralLink peerLink = (IlvGeneralLink)levelLinks.nextElement();

                     if ( peerLink == aLink ) // ignore self
                        continue;

                     boolean bAddLink = false;
                     String peerCondition = null;

                     // if current node is a choice obj, treat all alternate link conditions as new
                     if ( actNode instanceof UserChoiceActivityNode ) {
                        bAddLink = true;
                     }else {
                        peerCondition = ( String )( ( ( IlvDefaultSDMLink )engine.getObject( peerLink ) )
                                                 .getProperty(CONDITION_PROPERTY_NAME) );
                        // Sibling links with the same condition run together and do not conflict.
                        bAddLink = !endcode.equals( peerCondition );
                     }

                     // A differently conditioned sibling that also reaches the leaf means the leaf
                     // waits on branches that cannot both run. The node's "errors" property keeps
                     // only the last such message, while errText collects all of them.
                     if ( bAddLink && findNodeOnPath( theGrapher, peerLink, graphicForLeafNode ) ) {

                        // prepare and store a problem report
                        retValue = false;
                        ActivityNodeBase theActivityRef = ( ActivityNodeBase )engine.getObject( graphicForLeafNode );
                        String errMsg = msgBundle.getString("WF_MSG_VALIDATE_MUTEX_NORUN_TEXT");
                        errMsg = FixMessageFormat.format( errMsg,
                                                    new String[] { theActivityRef.getID().toString(),
                                                    ( String )theActivityRef.getProperty(CSS_PROPERTY_NAME) } );

                        if ( actNode instanceof UserChoiceActivityNode ) {
                           String choiceMsg = FixMessageFormat.format( msgBundle.getString("WF_MSG_VALIDATE_MUTEX_CHOICE_TEXT"),
                                                            new String[] { actNode.getID().toString() } );
                           errMsg = errMsg + choiceMsg;
                        }else {
                           String limitedRuleMsg = FixMessageFormat.format( msgBundle.getString("WF_MSG_VALIDATE_MUTEX_CONFLCT_TEXT"),
                                                                                 new String[] { actNode.getID().toString(), endcode, peerCondition } );
                           errMsg = errMsg + limitedRuleMsg;
                        }

                        errText = errText + errMsg;
                        theActivityRef.setProperty( WorkflowPolicyModel.VALIDATION_ERRORS, errMsg );
                        setObjectState( theActivityRef, BAD );
                     }
                  }
               }

               // next layer of (predecessor) ancestors
               links=theGrapher.getLinksTo(ancestor);
               while ( links.hasMoreElements() ) {
                  incomingLinks.add( links.nextElement() ); //lint !e963 ignoring return value of function
               }
            } // search until current leaf node search complete
         }
      }

      if ( !retValue ) {
         errBuffer.setMessage( errText );
      }

      return (boolean)ras2.exitFunction( retValue );
   }

   /**
    * Returns the previous value so a caller can restore it when the paste or drop ends.
    */
   public int setOperationInProgress( int operationInProgress ) {
      int currentVal = _operationInProgress;
      _operationInProgress = operationInProgress;
      return currentVal;
   }

   public int getOperationInProgress() {
      return _operationInProgress;
   }

   private IlvSDMUndoManager.UndoSDMModel _undoModel;
   public void setUndoModel( IlvSDMUndoManager.UndoSDMModel theUndoModel ) {
      _undoModel = theUndoModel;
   }

   /**
    * Leaves the undo model in adjusting mode. setUndoModel must have been called first.
    */
   public void setUndoableObjectProperty(Object obj,String propName,Object value) {
      setUndoModelAdjusting( true );
      _undoModel.setObjectProperty( obj, propName, value );
   }

   public void setUndoModelAdjusting( boolean bAdj ) {
      if (_undoModel.isAdjusting() != bAdj) {
         _undoModel.setAdjusting( bAdj );
      }
   }

   /* veto the setObjectProperty method, except for position, while dropping */
   public void setObjectProperty(Object obj, String name, Object value) {

      if ( _operationInProgress == DropInProgress &&
           !( name.equals( "x") ||
              name.equals( "y") ) ) {
      // ignoring property set cmd
      } else {
         super.setObjectProperty(obj, name, value);
      }
   }

   /**
    * Derives an ID stem from requiredID before asking the base model for a unique ID. Everything
    * up to and including the first '.' is dropped, and then any trailing digits, unless that would
    * leave nothing. For example, "Foo.Bar12" becomes "Bar", while "123" stays "123". A null
    * requiredID is passed to the base call unchanged.
    */
   public String allocID(String requiredID) {

      // strip the type prefix and trailing numerics, retaining the reqID stem
      String aPrefix = new String("0123456789");
      if ( requiredID != null ){

         int one = requiredID.indexOf( '.' );
         if ( one > -1 ) {

            requiredID = requiredID.substring(one+1);
         }

         one = requiredID.length();

         while ( one > 0 && aPrefix.indexOf( requiredID.charAt(one-1) ) > -1 ) {
            --one;
         }

         //requiredID up to one is now without trailing digits
         if ( one > 0 && one < requiredID.length() )
            requiredID = requiredID.substring( 0, one );
      }

      String retStr = super.allocID( requiredID );
      int one = retStr.length() - 2;

      // Keeps every returned ID to 29 characters or fewer. Each retry passes a stem one character
      // shorter than the one before, starting two characters short of the first result. A
      // 31-character result is therefore retried with its first 29 characters.
      while ( retStr.length() > 29 ) {

         retStr = super.allocID( retStr.substring( 0, one ) );
         --one;
      }

      return retStr;
   }

    /**
     * Returns one DataProvider per situation or web services node, in model order.
     */
    public Vector getProviderList(){

    	 Vector returnData = new Vector();
    	 Enumeration iterObjects = getObjects();
    	 
    	 while ( iterObjects.hasMoreElements() ) {

                Object obj = iterObjects.nextElement();
    	    
                if ( obj instanceof WaitOnSituationActivityNode || obj instanceof EvaluateSituationActivityNode
            		 || obj instanceof WebServicesActivityNode ) {
                	   ActivityNodeBase actNode = (ActivityNodeBase)obj;
                	   DataProvider entry = new DataProvider( actNode );
                	   returnData.add( entry );
                }
    	}
    	return returnData;

    }

    /**
     * Only the name used in later messages and the correlation mode lookup changes.
     */
    public void changePolicyName(String policyName){
        
        _policyName = policyName;
    }
  
}
