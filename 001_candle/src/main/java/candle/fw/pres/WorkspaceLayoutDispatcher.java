package candle.fw.pres;

import candle.fw.util.ListenerEvent;

import java.util.Vector;

/**
 * Passes the layout notifications of a workspace on to its listeners, in the
 * order they were added, unless notification is suspended.
 */
public class WorkspaceLayoutDispatcher implements WorkspaceLayoutListener
{
   private final Vector listeners = new Vector();
   private boolean suspended = false;

   public void addListener( WorkspaceLayoutListener listener )
   {
      if( listener != null && !listeners.contains( listener ) ) listeners.addElement( listener );
   }

   public void removeListener( WorkspaceLayoutListener listener )
   {
      listeners.removeElement( listener );
   }

   public int listenerCount()
   {
      return listeners.size();
   }

   public void suspend()
   {
      suspended = true;
   }

   public void resume()
   {
      suspended = false;
   }

   public void workspaceLayoutRendered( ListenerEvent event )
   {
      if( suspended ) return;

      Object[] list = listeners.toArray();
      for( int i = 0; i < list.length; i++ ) ((WorkspaceLayoutListener)list[i]).workspaceLayoutRendered( event );
   }
}
