package candle.fw.util;

/**
 * Called back by a Timer each time its interval elapses.
 */
public interface Timed
{
  /**
   * @param id       the timer's id (Timer.makeTimer)
   * @param interval its interval, in seconds
   * @param context  the object given to Timer.makeTimer
   */
  void timerExpired(long id, long interval, Object context);
}
