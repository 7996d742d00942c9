package candle.fw.pres;

/**
 * The trace of a user action through the workspace's methods. The methods of
 * the Workspace that act on the current selection declare one; none is made
 * yet, so the class carries no state.
 */
public class ActionTrace
{
}
