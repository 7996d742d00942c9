package candle.kjr.util;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/** Plays sound files (such as the alert sounds of situation events) found under a base URL,
 *  one at a time, in a thread of its own. A request belongs to an object: cancelSound()
 *  drops the requests of the object, and a looping request is played again each sound
 *  interval until it is cancelled. Each sound is played at most once per interval. While
 *  muted, nothing is played.
 */
public class SoundManager implements Runnable {

  static Unit unit = new Unit("SoundManager", "candle.kjr.util", "1.1");

  private static SoundManager manager = null;

  private static boolean mute = false;
  private static int interval = 10;
  private static String baseURL = "";

  /** The pending requests, in order: each { file name, object id, Boolean loop }. */
  private final Vector requests = new Vector();
  /** The looping requests, asked again each interval while nothing else is pending. */
  private final Vector loops = new Vector();
  /** The time each sound file was played last. */
  private final Hashtable lastPlayed = new Hashtable();
  private Thread thread;

  private SoundManager() {
    thread = new Thread(this, "SoundManager");
    thread.setDaemon(true);
    thread.start();
  }

  /** Makes the manager if there is none; answers it. */
  public static synchronized SoundManager make() {
    if (manager == null) {
      manager = new SoundManager();
      SingletonManager.add(manager);
    }
    return manager;
  }

  public static synchronized SoundManager getManager() {
    return manager;
  }

  /** Stops playing and lets go of the manager. */
  public static synchronized void shutdown() {
    if (manager != null) {
      SingletonManager.remove(manager);
      Thread stopping = manager.thread;
      manager.thread = null;
      stopping.interrupt();
      manager = null;
    }
  }

  public static synchronized void setMuteSound(boolean muted) {
    mute = muted;
  }

  public static synchronized boolean getMuteSound() {
    return mute;
  }

  /** The sound interval, in seconds. */
  public static synchronized void setSoundInterval(int seconds) {
    interval = Math.max(seconds, 0);
  }

  /** The URL the sound files are found under. */
  public static synchronized void setResourceBaseURL(String url) {
    String trimmed = url.trim();
    baseURL = trimmed.length() == 0 || trimmed.endsWith("/") ? trimmed : trimmed + "/";
  }

  /** Asks for the sound file to be played for the object (again each interval when looping). */
  public static void playSound(String fileName, boolean loop, String objectId) {
    SoundManager current = getManager();
    if (current == null || fileName == null)
      return;
    synchronized (current.requests) {
      current.requests.addElement(new Object[] {fileName, objectId, Boolean.valueOf(loop)});
      current.requests.notifyAll();
    }
  }

  /** Drops the requests of the object (for the sound file, or all when it is null). */
  public static void cancelSound(String fileName, String objectId) {
    SoundManager current = getManager();
    if (current == null)
      return;
    synchronized (current.requests) {
      drop(current.requests, fileName, objectId);
      drop(current.loops, fileName, objectId);
    }
  }

  private static void drop(Vector from, String fileName, String objectId) {
    for (int i = from.size() - 1; i >= 0; i--) {
      Object[] request = (Object[])from.elementAt(i);
      if (same(request[1], objectId) && (fileName == null || fileName.equals(request[0])))
        from.removeElementAt(i);
    }
  }

  private static boolean same(Object first, Object second) {
    return first == null ? second == null : first.equals(second);
  }

  public void run() {
    Function function = unit.entry(entryOf.Public, "run()");
    while (thread == Thread.currentThread()) {
      Object[] request;
      synchronized (requests) {
        if (requests.isEmpty()) {
          try {
            requests.wait(Math.max(interval, 1) * 1000L);
          } catch (InterruptedException e) {
            break;
          }
          if (requests.isEmpty())
            requests.addAll(loops);
          continue;
        }
        request = (Object[])requests.remove(0);
        if (((Boolean)request[2]).booleanValue() && !loops.contains(request))
          loops.addElement(request);
      }
      Long last = (Long)lastPlayed.get(request[0]);
      long now = System.currentTimeMillis();
      if (!getMuteSound() && (last == null || now - last.longValue() >= interval * 1000L)) {
        lastPlayed.put(request[0], Long.valueOf(now));
        play((String)request[0], function);
      }
    }
    function.exit();
  }

  private static void play(String fileName, Function function) {
    try {
      Clip clip = AudioSystem.getClip();
      clip.open(AudioSystem.getAudioInputStream(new URL(new URL(baseURL.length() == 0 ? "file:./" : baseURL), fileName)));
      clip.start();
      Thread.sleep(Math.max(clip.getMicrosecondLength() / 1000, 1));
      clip.close();
    } catch (Exception e) {
      if (function.isTracing(classOf.Error))
        function.print("EXCEPTION: cannot play " + fileName + ": " + e);
    }
  }
}
