package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

/**
 * The Wait on Situation activity: it waits until its situation is true. It starts a policy
 * (the one activity that may have no predecessor); its situation's attribute groups are
 * available to the activities that follow it.
 */
class WaitOnSituationActivityNode extends SituationActivityNodeBase {
   static PropertySet EC2Cond = new PropertySet();
   static PropertySet Cond2EC = new PropertySet();

   static {
      _addCondition(EC2Cond, Cond2EC, WorkflowPolicyModel.bundle.getString("KFWwfl001"),  // Situation is true
                    new String[]{ WorkflowPolicyModel.EC_SUCCESS, WorkflowPolicyModel.EC_ALWAYS, WorkflowPolicyModel.EC_TRUE });
      _addCondition(EC2Cond, Cond2EC, WorkflowPolicyModel.bundle.getString("KFWwfl007"),  // WFA encounters an error
                    new String[]{ WorkflowPolicyModel.EC_OTHERS, WorkflowPolicyModel.EC_PROBLEM, WorkflowPolicyModel.EC_FAILURE });
   }

   public WaitOnSituationActivityNode(String name, PropertySet properties, PropertyElement activityRule) {
      super(name, properties);
      _initRules(activityRule);
   }

   protected String _getLabelKey() {
      return "KFWwf022aw";
   }

   protected PropertySet _getEC2Cond() {
      return EC2Cond;
   }

   protected PropertySet _getCond2EC() {
      return Cond2EC;
   }
} // End: WaitOnSituationActivityNode
