package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertySet;

/**
 * The release level of a policy, an activity or a component, written "VV.RR.MM"
 * (e.g. "06.30.00"). An empty level is the lowest (a policy that needs no release yet);
 * a level that can not be read is UNKNOWN and above every other.
 */
class VersionHandler implements ObjectToPropertyInterface {
   public final static String UNKNOWN = "UNKNOWN";

   private String _version;
   private int _vrm;

   public VersionHandler(String version) {
      _setVersion(version);
   }

   private void _setVersion(String version) {
      _version = (version == null) ? "" : version.trim();
      String digits = _version.replaceAll("[^0-9]", "");
      if (_version.length() == 0)
         _vrm = 0;
      else if (digits.length() < 4 || digits.length() > 6)
         _vrm = Integer.MAX_VALUE;
      else
         _vrm = Integer.parseInt((digits + "00").substring(0, 6));
   }

   /** Version and release, e.g. 630 for "06.30.00"; Integer.MAX_VALUE when unknown */
   public int getVersionVR() {
      return (_vrm == Integer.MAX_VALUE) ? _vrm : _vrm / 100;
   }

   /** Version, release and modification, e.g. 63000 for "06.30.00" */
   public int getVersionVRM() {
      return _vrm;
   }

   /** This client edits policies of its own release or below */
   public boolean canEdit() {
      return getVersionVR() <= WorkflowEditorDialog.WFE_VERSION.getVersionVR();
   }

   /** The monitoring server runs policies of its own release or below */
   public boolean isSupportedByCMS() {
      return getVersionVR() <= WorkflowEditorDialog.CMS_VERSION.getVersionVR();
   }

   public void copyVersion(VersionHandler source) {
      _version = source._version;
      _vrm = source._vrm;
   }

   public boolean ObjToProp(PropertySet props, String key) {
      if (_vrm == Integer.MAX_VALUE)
         return false;
      props.putProperty(key, _version);
      return true;
   }

   public void ResetAfterSave() {
   }

   public String toString() {
      return _version;
   }
} // End: VersionHandler
