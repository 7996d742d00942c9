package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertySet;

/**
 * The correlation mode of a policy ('0' to '4'; '0': the policy is not correlated by
 * situation, so its starting activities need not wait on a situation). It is kept in the
 * policy options (POLICY_PCYOPT), a string of one character per option, at MODE_INDEX;
 * the other options of that string are kept as they are.
 */
class PcyCorrelationMode implements ObjectToPropertyInterface {
   public final static int MODE_INDEX = 2;
   public final static char[] MODES = { '0', '1', '2', '3', '4' };

   private String _options;
   private char _mode;

   public PcyCorrelationMode(String options) {
      _options = (options == null) ? "" : options;
      _mode = _options.length() > MODE_INDEX ? _options.charAt(MODE_INDEX) : '3';
   }

   public char getCorrelationMode() {
      return _mode;
   }

   /** Take the mode given either as its character or as its text (toString) */
   public void changeMode(String mode) {
      for (int i = 0; i < MODES.length; i++) {
         if (mode.equals(String.valueOf(MODES[i])) || mode.equals(getModeText(MODES[i])))
            _mode = MODES[i];
      }
   }

   public static String getModeText(char mode) {
      return WorkflowPolicyModel.bundle.getString("KFWwfcm0" + mode);
   }

   /** Put the options with this mode under key, over the options already put there */
   public boolean ObjToProp(PropertySet props, String key) {
      props.putProperty(key, _withMode((String) props.getProperty(key, _options)));
      return true;
   }

   public void ResetAfterSave() {
      _options = _withMode(_options);
   }

   private String _withMode(String options) {
      StringBuffer buf = new StringBuffer(options);
      while (buf.length() <= MODE_INDEX)
         buf.append(' ');
      buf.setCharAt(MODE_INDEX, _mode);
      return buf.toString();
   }

   public String toString() {
      return getModeText(_mode);
   }
} // End: PcyCorrelationMode
