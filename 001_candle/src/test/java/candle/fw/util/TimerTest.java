package candle.fw.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimerTest
{
  @Test
  public void callsBackEachIntervalWhileActive() throws Exception
  {
    final CountDownLatch fired = new CountDownLatch(1);
    final Object context = "ctx";
    long id = Timer.makeTimer(new Timed()
    {
      public void timerExpired(long timer, long interval, Object ctx)
      {
        if (interval == 1 && ctx == context)
          fired.countDown();
      }
    }, 1, context);
    assertFalse(Timer.isTimerActive(id));
    Timer.startTimer(id);
    assertTrue(fired.await(3, TimeUnit.SECONDS));
    Timer.suspendTimer(id);
    assertFalse(Timer.isTimerActive(id));
    Timer.resumeTimer(id);
    assertTrue(Timer.isTimerActive(id));
    Timer.destroyTimer(id);
    assertFalse(Timer.isTimerActive(id));
    Timer.resumeTimer(id);   // gone: nothing to resume
    assertFalse(Timer.isTimerActive(id));
  }
}
