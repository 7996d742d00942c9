package candle.fw.pres.adapters;

import javax.swing.SwingUtilities;

/**
 * A refresh of a Swing model after changes of the PBased model under it:
 * run on the event dispatch thread, once for a burst of changes that come
 * from other threads.
 */
abstract class CoalescedRefresh implements Runnable
{
    private boolean pending = false;

    /** Updates the Swing model and tells its listeners (event dispatch thread) */
    protected abstract void refresh();

    public void request()
    {
        synchronized (this)
        {
            if (pending)
            {
                return;
            }
            pending = true;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            run();
        }
        else
        {
            SwingUtilities.invokeLater(this);
        }
    }

    public void run()
    {
        synchronized (this)
        {
            pending = false;
        }
        refresh();
    }
}
