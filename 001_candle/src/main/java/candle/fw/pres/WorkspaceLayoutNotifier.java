package candle.fw.pres;

/**
 * A source of workspace layout notifications (a Workspace): listeners hear
 * when the layout of its views was rendered; notification can be suspended.
 */
public interface WorkspaceLayoutNotifier
{
   public void addWorkspaceLayoutListener( WorkspaceLayoutListener listener );

   public void removeWorkspaceLayoutListener( WorkspaceLayoutListener listener );

   public void suspendListenerNotification();

   public void resumeListenerNotification();
}
