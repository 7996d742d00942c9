package candle.fw.pres.dialogs.workflow;

import java.util.BitSet;

/**
 * The changes not yet saved of one row of the policy table: a bit set by the column
 * index of each changed value, along with the name of the policy. A row made with no
 * policy name is a new policy, not yet known by the server.
 */
class wfmBitSet extends BitSet {
   private String _policyName;
   private boolean _newPolicy;

   public wfmBitSet(String policyName) {
      _policyName = policyName;
      _newPolicy = (policyName == null) || (policyName.length() == 0);
   }

   public wfmBitSet(wfmBitSet source) {
      _policyName = source._policyName;
      _newPolicy = source._newPolicy;
      or(source);
   }

   public String getPolicyName() {
      return _policyName;
   }

   public void setPolicyName(String policyName) {
      _policyName = policyName;
   }

   public boolean isNewPolicy() {
      return _newPolicy;
   }

   /** The new policy is now known by the server */
   public void policySaved() {
      _newPolicy = false;
   }
} // End: wfmBitSet
