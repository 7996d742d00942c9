package candle.fw.pres.dialogs.workflow;

/**
 * An activity of a policy that provides data (situation values or web service results)
 * to the activities that follow it; shown in lists by its id and label.
 */
class DataProvider {
   private final ActivityNodeBase _activity;

   public DataProvider(ActivityNodeBase activity) {
      _activity = activity;
   }

   public String toString() {
      return _activity.getID() + " : " + _activity.getProperty(WorkflowPolicyModel.CSS_PROPERTY_NAME);
   }
} // End: DataProvider
