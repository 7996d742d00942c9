package candle.fw.pres.adapters;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.EventListener;
import java.util.EventObject;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A recorded terminal emulator script: its text is one line per input, the
 * keys to send with host keys as mnemonics ("logon ${SCRIPT_USERID}[enter]").
 * Playing sends each line, once the session is ready, to the terminal the
 * script drives (see TerminalScriptHOD); a script that only holds a stored
 * definition has no terminal and sends nothing.
 */
public class TerminalScript implements TerminalInterface
{
   static Unit unit = new Unit("TerminalScript", "candle.fw.pres.adapters", "1.1");

   public static final int STATE_PLAYING = 1;
   public static final int STATE_RECORDING = 2;
   public static final int STATE_STOPPED = 3;

   /** Hears a script start, stop, prompt or show a message. */
   public interface RuntimeListener extends EventListener
   {
      void scriptStateEvent(StateEvent event);
      void scriptPromptEvent(StateEvent event);
      void scriptMsgEvent(StateEvent event);
   }

   /** A change of the state of a script (STATE_PLAYING, STATE_RECORDING, STATE_STOPPED). */
   public static class StateEvent extends EventObject
   {
      private final int state;

      public StateEvent(TerminalScript source, int state) {
         super(source);
         this.state = state;
      }

      public int getState() {
         return state;
      }
   }

   private String name = "";
   private String text = "";
   private int defaultTimeout = 0;
   private String scriptTerminalType = null;
   private boolean local = false;
   private boolean noEdit = false;
   private boolean immutable = false;
   private final Vector listeners = new Vector();
   private volatile boolean stopped = true;

   public String getName() { return name; }
   public void setName(String name) { this.name = name; }
   public String getText() { return text; }
   public void setText(String text) { this.text = (text == null) ? "" : text; }
   public int getDefaultTimeout() { return defaultTimeout; }
   public void setDefaultTimeout(int timeout) { defaultTimeout = timeout; }
   public String getScriptTerminalType() { return scriptTerminalType; }
   public void setScriptTerminalType(String type) { scriptTerminalType = type; }
   public boolean getLocal() { return local; }
   public void setLocal(boolean local) { this.local = local; }
   public boolean getNoEdit() { return noEdit; }
   public void setNoEdit(boolean noEdit) { this.noEdit = noEdit; }
   public boolean isImmutable() { return immutable; }
   public void setImmutable(boolean immutable) { this.immutable = immutable; }

   public void addRuntimeListener(RuntimeListener l) {
      if (!listeners.contains(l))
         listeners.addElement(l);
   }

   public void removeRuntimeListener(RuntimeListener l) {
      listeners.removeElement(l);
   }

   /**
    * Start recording: the text starts empty and grows with what is sent to
    * the terminal until stop.
    */
   public void record() {
      text = "";
      stopped = false;
      fireState(STATE_RECORDING);
   }

   /**
    * Play the script in its own thread: each line is sent once the session is
    * ready (waiting at most the default timeout) until the end, stop or the
    * monitor's abort.
    */
   public void play() {
      stopped = false;
      fireState(STATE_PLAYING);
      new Thread("TerminalScript " + name) {
         public void run() {
            Function function = unit.entry(entryOf.Public, "play()");
            StringTokenizer lines = new StringTokenizer(text, "\r\n");
            while (lines.hasMoreTokens() && !isAborted()) {
               String line = lines.nextToken();
               if (function.isTracing(classOf.Detail))
                  function.print("(A) (script:" + name + ")(line:" + line + ")");
               if (!waitForReady(defaultTimeout) || !sendKeys(line))
                  break;
            }
            TerminalScript.this.stop();
            function.exit();
         }
      }.start();
   }

   /** Stop playing or recording. */
   public void stop() {
      if (!stopped) {
         stopped = true;
         fireState(STATE_STOPPED);
      }
   }

   /** @return true if the script must stop playing */
   protected boolean isAborted() {
      return stopped;
   }

   /** @return true while recording or playing */
   protected boolean isRunning() {
      return !stopped;
   }

   public boolean sendKeys(String keys) {
      return false;
   }

   public boolean waitForReady(int timeout) {
      return false;
   }

   private void fireState(int state) {
      StateEvent event = new StateEvent(this, state);
      Vector copy = (Vector)listeners.clone();
      for (int i = 0; i < copy.size(); i++)
         ((RuntimeListener)copy.elementAt(i)).scriptStateEvent(event);
   }
}
