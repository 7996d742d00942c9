package candle.fw.pres.dialogs;

/**
 * A panel of the user administration dialog that is told when its tab is
 * shown (panelActivated) and left (panelDeactivated), so it can refresh its
 * status or store its data into the dialog's data pool.
 */
public interface UserPanelHandler
{
   public void panelActivated();

   public void panelDeactivated();
}
