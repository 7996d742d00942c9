package candle.fw.util;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Hashtable;
import java.util.TimerTask;

/**
 * Timers that call a Timed object back each time their interval (in seconds) elapses,
 * on one daemon thread shared by all. A timer is made once, then started, suspended,
 * resumed, given a new interval and destroyed by its id.
 */
public class Timer
{
  static Unit unit = new Unit("Timer", "candle.fw.util", "1.1");

  private static final java.util.Timer clock = new java.util.Timer("candle.fw.util.Timer", true);
  private static final Hashtable timers = new Hashtable();
  private static long lastId = 0;

  private final long id;
  private final Timed callback;
  private final Object context;
  private long interval;
  private TimerTask task = null;   // null while the timer is not running

  private Timer(long id, Timed callback, long interval, Object context)
  {
    this.id = id;
    this.callback = callback;
    this.interval = interval;
    this.context = context;
  }

  /** Makes a timer, not running yet, and answers its id (never 0). */
  public static synchronized long makeTimer(Timed callback, long interval, Object context)
  {
    if (interval <= 0)
      throw new IllegalArgumentException("Timer interval must be positive: " + interval);
    timers.put(Long.valueOf(++lastId), new Timer(lastId, callback, interval, context));
    return lastId;
  }

  public static synchronized void startTimer(long id)
  {
    Timer t = get(id);
    if (t != null && t.task == null)
    {
      t.task = new TimerTask()
      {
        public void run()
        {
          t.fire();
        }
      };
      clock.schedule(t.task, t.interval * 1000, t.interval * 1000);
    }
  }

  /** Starts the timer again if it was suspended. */
  public static void resumeTimer(long id)
  {
    startTimer(id);
  }

  public static synchronized void suspendTimer(long id)
  {
    Timer t = get(id);
    if (t != null && t.task != null)
    {
      t.task.cancel();
      t.task = null;
    }
  }

  /** Sets the interval; a running timer counts the new interval from now. */
  public static synchronized void setTimerInterval(long id, long interval)
  {
    Timer t = get(id);
    if (t != null && interval > 0)
    {
      boolean running = isTimerActive(id);
      suspendTimer(id);
      t.interval = interval;
      if (running)
        startTimer(id);
    }
  }

  public static synchronized void destroyTimer(long id)
  {
    suspendTimer(id);
    timers.remove(Long.valueOf(id));
  }

  public static synchronized boolean isTimerActive(long id)
  {
    Timer t = get(id);
    return t != null && t.task != null;
  }

  private static Timer get(long id)
  {
    return (Timer) timers.get(Long.valueOf(id));
  }

  private void fire()
  {
    Function function = unit.entry(entryOf.Private, "fire()");
    if (function.isTracing(classOf.Detail))
      function.print("Timer " + id + " expired, interval " + interval);
    try
    {
      callback.timerExpired(id, interval, context);
    }
    catch (RuntimeException e)
    {
      function.print(e, true);   // the timer keeps running
    }
    function.exit();
  }
}
