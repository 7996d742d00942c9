package candle.fw.pres;

/**
 * Something that shows the progress of a long operation to the user, such as
 * the logon dialog while the workplace loads.
 */
public interface StatusReporter
{
   /** Shows the status text (already translated). */
   public void reportStatus(String status);
}
