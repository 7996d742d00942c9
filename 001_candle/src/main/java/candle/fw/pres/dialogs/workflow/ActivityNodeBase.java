package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import ilog.views.sdm.model.IlvDefaultSDMNode;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The base of the activities of a policy: a diagram node of WorkflowPolicyModel that holds
 * the properties of its activity definition (the "169xx" properties), the predecessor
 * specifications made from its incoming links, and the rule (PropertyElement named by the
 * activity type) that the activity comes from. A rule's value holds the class ("16970"),
 * the palette tab ("169701"), order ("169702") and colour ("169703"), and here also the
 * release that the activity needs (RULE_VERSION), its icon (RULE_ICON) and its display
 * name (RULE_DISPLAYNAME).
 * Each activity maps the end codes of its definition (*SUCCESS, *OTHERS, ...) to the
 * conditions shown on its outgoing links: a subclass answers them by _getEC2Cond() and
 * _getCond2EC().
 */
public abstract class ActivityNodeBase extends IlvDefaultSDMNode {
   static Unit unit = new Unit("ActivityNodeBase", "candle.fw.pres.dialogs.workflow", "1.1");

   public final static String RULE_VERSION = "169704";
   public final static String RULE_ICON = "169705";
   public final static String RULE_DISPLAYNAME = "169706";

   private Vector _predSpecs = new Vector();
   protected PropertyElement _rules = null;

   /** Create an activity of the class named; from its definition when that names the activity, else as a prototype */
   protected ActivityNodeBase(String className, PropertySet properties) {
      super(className);
      setProperty(WorkflowPolicyModel.CSS_PROPERTY_CSSCLASS, className);
      setProperty(WorkflowPolicyModel.CSS_PROPERTY_NAME, className);
      String id = null;
      if (properties != null) {
         Enumeration elements = properties.propertyElements();
         while (elements.hasMoreElements()) {
            PropertyElement element = (PropertyElement) elements.nextElement();
            setProperty(element.getName(), element.getValue());
         }
         id = (String) properties.getProperty(WorkflowPolicyModel.ACTIVITY_ACTNAME);
      }
      if (id != null) {
         setID(id);
         _setPropertiesFromDef(properties);
      }
      else {
         resetPrototypeDefaults();
      }
   }

   /** Take the rule given, or else the one of this activity's type; show it and whether the CMS supports it */
   protected void _initRules(PropertyElement activityRule) {
      _rules = activityRule;
      String type = (String) getProperty(WorkflowPolicyModel.ACTIVITY_TYPESTR);
      if (_rules == null && type != null)
         _rules = WorkflowEditorDialog.getRulesForActivity(type);
      if (_rules != null && type == null)
         setProperty(WorkflowPolicyModel.ACTIVITY_TYPESTR, _rules.getName());
      if (!_isSupportedByCMS())
         _showAsUnsupported();
      _setIconsFromRules(_rules);
   }

   public PropertyElement getRulesPE() {
      return _rules;
   }

   private String _getRuleProperty(PropertyElement rules, String name) {
      if (rules == null || !(rules.getValue() instanceof PropertySet))
         return null;
      return (String) ((PropertySet) rules.getValue()).getProperty(name);
   }

   /** The release this activity needs ("" when its rule names none) */
   public String getActivityVersion() {
      String version = _getRuleProperty(getRulesPE(), RULE_VERSION);
      return (version == null) ? "" : version;
   }

   protected boolean _isSupportedByCMS() {
      return new VersionHandler(getActivityVersion()).isSupportedByCMS();
   }

   protected void _showAsUnsupported() {
      setProperty(WorkflowPolicyModel.CSS_PROPERTY_CSSCLASS,
                  getProperty(WorkflowPolicyModel.CSS_PROPERTY_CSSCLASS) + " " + WorkflowPolicyModel.UNSUPPORTED);
      setProperty(WorkflowPolicyModel.CSS_PROPERTY_TOOLTIPTEXT, WorkflowPolicyModel._getUnsupportedFeatureMsg(getActivityVersion()));
   }

   protected void _setIconsFromRules(PropertyElement rules) {
      String icon = _getRuleProperty(rules, RULE_ICON);
      if (icon != null) {
         setProperty(WorkflowPolicyModel.CSS_PROPERTY_ICON, WorkflowPolicyModel.IMAGE_PATH + icon);
         setProperty(WorkflowPolicyModel.CSS_PROPERTY_ICON_STILL, WorkflowPolicyModel.IMAGE_PATH + icon);
      }
      String displayName = _getRuleProperty(rules, RULE_DISPLAYNAME);
      if (displayName != null && getProperty(WorkflowPolicyModel.CSS_PROPERTY_TOOLTIPTEXT) == null)
         setProperty(WorkflowPolicyModel.CSS_PROPERTY_TOOLTIPTEXT, displayName);
   }

   /** Set a property; through the model's undo support when a model is given */
   protected void _setParameter(String name, Object value, WorkflowPolicyModel aModel) {
      if (aModel == null)
         setProperty(name, value);
      else if (!value.equals(getProperty(name)))
         aModel.setUndoableObjectProperty(this, name, value);
   }

   /** Predecessor specifications, rebuilt from the incoming links before a save */
   public void initPredSpecs() {
      _predSpecs.removeAllElements();
   }

   /** Add "predecessorID endcode" */
   public void setPredSpec(String predSpec) {
      _predSpecs.addElement(predSpec);
   }

   /** The predecessor string of the definition; FIRST_ALWAYS for an activity with no predecessor */
   public String getPredSpec() {
      if (_predSpecs.isEmpty())
         return WorkflowPolicyModel.FIRST_ALWAYS;
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < _predSpecs.size(); i++)
         buf.append(i > 0 ? " " : "").append(_predSpecs.elementAt(i));
      return buf.toString();
   }

   /** The attribute groups this activity needs from its predecessors (see RequiredGroup); null: none */
   public Array getRequiredAttrGroups() {
      Object spec = getProperty(WorkflowPolicyModel.ACTIVITY_ATTRIBUTES);
      if (!(spec instanceof String) || ((String) spec).trim().length() == 0)
         return null;
      Array groups = new Array();
      StringTokenizer st = new StringTokenizer((String) spec, ";");
      while (st.hasMoreTokens())
         groups.add(RequiredGroup.fromString(st.nextToken()));
      return groups;
   }

   /** The attribute groups (tables) that this activity provides along links of the condition given; null: it provides none */
   public Array getProvidedAttrGroups(String condition) {
      return null;
   }

   /** End code to condition name */
   protected PropertySet _getEC2Cond() {
      return new PropertySet();
   }

   /** Condition name to end code */
   protected PropertySet _getCond2EC() {
      return new PropertySet();
   }

   /** Fill both condition maps: the condition maps back to the first end code */
   protected static void _addCondition(PropertySet ec2Cond, PropertySet cond2EC, String condition, String[] endcodes) {
      for (int i = 0; i < endcodes.length; i++)
         ec2Cond.putProperty(endcodes[i], condition);
      cond2EC.putProperty(condition, endcodes[0]);
   }

   public String translateConditionFromDef(String propertyFromDef) {
      return (String) _getEC2Cond().getProperty(propertyFromDef);
   }

   public String translateConditionToDef(String propertyName) {
      return (String) _getCond2EC().getProperty(propertyName);
   }

   /** The condition of a new link from this activity; null when the user cancels */
   public String promptForLinkType(String defaultLinkType, boolean doSuppressPrompt) throws Exception {
      boolean wasDefaultizedType = (defaultLinkType == null || defaultLinkType.length() < 1);
      if (wasDefaultizedType)
         defaultLinkType = (String) _getEC2Cond().getProperty(WorkflowPolicyModel.EC_SUCCESS);
      return _promptForLinkType(defaultLinkType, _getCond2EC(), doSuppressPrompt, wasDefaultizedType);
   }

   /**
    * Let the user choose one of the conditions of cond2EC, defaultLinkType first. No prompt when
    * there is one condition only, or when the prompt is suppressed and the caller gave a valid one.
    */
   protected String _promptForLinkType(String defaultLinkType, PropertySet cond2EC, boolean doSuppressPrompt,
                                       boolean wasDefaultizedType) throws Exception {
      Function function = unit.entry(entryOf.Public, "_promptForLinkType(String, PropertySet, boolean, boolean)");
      Vector choices = new Vector();
      Enumeration names = cond2EC.propertyNames();
      while (names.hasMoreElements())
         choices.addElement(names.nextElement());
      String result;
      if (choices.size() == 1)
         result = (String) choices.elementAt(0);
      else if (doSuppressPrompt && !wasDefaultizedType && cond2EC.containsProperty(defaultLinkType))
         result = defaultLinkType;
      else
         result = (String) JOptionPane.showInputDialog(null,
               WorkflowPolicyModel.bundle.getString("KFWwfdt00q"),
               WorkflowPolicyModel.bundle.getString("KFWwfdt00p"),
               JOptionPane.QUESTION_MESSAGE, null, choices.toArray(), defaultLinkType);
      return (String) function.exitFunction(result);
   }

   /** Prompt for the activity's own parameters; false when the user cancels. Activities without parameters need none. */
   public boolean promptForActivityParameters(WorkflowPolicyModel policyModel, boolean saveUndoState) throws Exception {
      return true;
   }

   /** Reset the activity-specific properties of a prototype */
   public void resetPrototypeDefaults() {
   }

   /** Set activity-specific properties from an activity definition */
   protected void _setPropertiesFromDef(PropertySet properties) {
   }

   /** The activity definition to save: its definition properties, its name and its predecessors */
   public PropertySet getDefFromProperties() {
      PropertySet props = new PropertySet();
      Enumeration names = getPropertyNames();
      while (names.hasMoreElements()) {
         String name = (String) names.nextElement();
         if (name.startsWith("169"))
            props.putProperty(name, getProperty(name));
      }
      props.putProperty(WorkflowPolicyModel.ACTIVITY_ACTNAME, getID());
      props.putProperty(WorkflowPolicyModel.ACTIVITY_PREDSPECS, getPredSpec());
      return props;
   }
} // End: ActivityNodeBase
