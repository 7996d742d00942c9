package candle.fw.pres;

import candle.fw.util.ListenerEvent;

import java.util.EventListener;

/**
 * Hears when the layout of a workspace was rendered (the event's source is
 * the workspace).
 */
public interface WorkspaceLayoutListener extends EventListener
{
   public void workspaceLayoutRendered( ListenerEvent event );
}
