package candle.fw.pres.dialogs.workflow;

/**
 * A message handed back by a check of WorkflowPolicyModel to its caller.
 */
class MessageBuffer {
   private String _message = "";

   public void setMessage(String message) {
      _message = message;
   }

   public String getMessage() {
      return _message;
   }
} // End: MessageBuffer
