package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.kjr.util.FixMessageFormat;

import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * The User Choice activity: it asks an operator to choose one of its choices and goes on
 * along the link of that choice (end code *CHOICEn for the n-th choice), or along the
 * timeout or error links. Its choices are kept in ACTIVITY_ACTINFO, separated by ';'.
 */
class UserChoiceActivityNode extends ActivityNodeBase {
   final static String COND_TIMEOUT = WorkflowPolicyModel.bundle.getString("KFWwfl011"); // No choice was made in time
   final static String COND_ERROR = WorkflowPolicyModel.bundle.getString("KFWwfl007");   // WFA encounters an error

   public UserChoiceActivityNode(String name, PropertySet properties, PropertyElement activityRule) {
      super(name, properties);
      _initRules(activityRule);
   }

   private String _getChoices() {
      return (String) getProperty(WorkflowPolicyModel.ACTIVITY_ACTINFO);
   }

   /** Both condition maps: [0] end code to condition, [1] condition to end code */
   private PropertySet[] _getConditionMaps() {
      PropertySet[] maps = { new PropertySet(), new PropertySet() };
      StringTokenizer st = new StringTokenizer(_getChoices(), ";");
      for (int i = 1; st.hasMoreTokens(); i++)
         _addCondition(maps[0], maps[1], st.nextToken().trim(), new String[]{ WorkflowPolicyModel.EC_CHOICE + i });
      _addCondition(maps[0], maps[1], COND_TIMEOUT, new String[]{ WorkflowPolicyModel.EC_TIMEOUT });
      _addCondition(maps[0], maps[1], COND_ERROR,
                    new String[]{ WorkflowPolicyModel.EC_OTHERS, WorkflowPolicyModel.EC_PROBLEM, WorkflowPolicyModel.EC_FAILURE });
      return maps;
   }

   protected PropertySet _getEC2Cond() {
      return _getConditionMaps()[0];
   }

   protected PropertySet _getCond2EC() {
      return _getConditionMaps()[1];
   }

   /** Is the condition one of the choices (rather than timeout or error)? */
   public boolean isChoiceLink(String condition) {
      String endcode = translateConditionToDef(condition);
      return endcode != null && endcode.startsWith(WorkflowPolicyModel.EC_CHOICE);
   }

   public String promptForLinkType(String defaultLinkType, boolean doSuppressPrompt) throws Exception {
      boolean wasDefaultizedType = (defaultLinkType == null || defaultLinkType.length() < 1);
      if (wasDefaultizedType)
         defaultLinkType = translateConditionFromDef(WorkflowPolicyModel.EC_CHOICE + 1);
      return _promptForLinkType(defaultLinkType, _getCond2EC(), doSuppressPrompt, wasDefaultizedType);
   }

   private void _setChoices(String choices, WorkflowPolicyModel aModel) {
      _setParameter(WorkflowPolicyModel.ACTIVITY_ACTINFO, choices, aModel);
      _setParameter(WorkflowPolicyModel.CSS_PROPERTY_NAME,
            FixMessageFormat.format(WorkflowPolicyModel.bundle.getString("KFWwf022au"), new String[]{ choices }), aModel);
   }

   /** Prompt for the choices, separated by ';' */
   public boolean promptForActivityParameters(WorkflowPolicyModel policyModel, boolean saveUndoState) throws Exception {
      String choices = (String) JOptionPane.showInputDialog(null,
            WorkflowPolicyModel.bundle.getString("KFWwfuc001"), WorkflowPolicyModel.bundle.getString("KFWwfuc002"),
            JOptionPane.QUESTION_MESSAGE, null, null, _getChoices());
      if (choices == null || choices.trim().length() == 0)
         return false;
      _setChoices(choices.trim(), saveUndoState ? policyModel : null);
      if (saveUndoState)
         policyModel.setUndoModelAdjusting(false);
      return true;
   }

   public void resetPrototypeDefaults() {
      _setChoices("", null);
   }

   protected void _setPropertiesFromDef(PropertySet properties) {
      String choices = (String) properties.getProperty(WorkflowPolicyModel.ACTIVITY_ACTINFO);
      if (choices == null || choices.length() == 0)
         throw new IllegalArgumentException("User choices are missing");
      _setChoices(choices, null);
   }
} // End: UserChoiceActivityNode
