package candle.fw.pres.dialogs.workflow;

import java.util.StringTokenizer;

/**
 * An attribute group that an activity needs from one of its predecessors: the group
 * (null: any activity, "*": any group), the table that provides it and, optionally,
 * the activity that must provide it.
 * In an activity definition (ACTIVITY_ATTRIBUTES) each requirement is written
 * "activity|group|table" (an empty field is null) and requirements are separated by ';'.
 */
class RequiredGroup {
   private final String _activityName;
   private final String _group;
   private final String _table;

   public RequiredGroup(String activityName, String group, String table) {
      _activityName = activityName;
      _group = group;
      _table = table;
   }

   /** Parse one requirement "activity|group|table" */
   public static RequiredGroup fromString(String spec) {
      String[] fields = new String[3];
      int i = 0;
      StringTokenizer st = new StringTokenizer(spec, "|", true);
      while (st.hasMoreTokens() && i < 3) {
         String token = st.nextToken();
         if (token.equals("|"))
            i++;
         else
            fields[i] = token.trim().length() > 0 ? token.trim() : null;
      }
      return new RequiredGroup(fields[0], fields[1], fields[2]);
   }

   public String activityName() {
      return _activityName;
   }

   public String group() {
      return _group;
   }

   public String table() {
      return _table;
   }

   public String toString() {
      return (_activityName == null ? "" : _activityName) + "|" + (_group == null ? "" : _group) + "|" + (_table == null ? "" : _table);
   }
} // End: RequiredGroup
