package candle.fw.pres.adapters;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.eNetwork.beans.HOD.Terminal;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * A terminal script that drives a Host On-Demand terminal: recording keeps
 * the keys sent to the terminal (a line ends with each "[enter]"), playing
 * sends the lines to it with the ${NAME} symbols replaced by the monitor's
 * values, and stops when the monitor aborts.
 */
public class TerminalScriptHOD extends TerminalScript implements PropertyChangeListener
{
   static Unit unit = new Unit("TerminalScriptHOD", "candle.fw.pres.adapters", "1.1");

   private static final int POLL = 250;

   private final Terminal terminal;
   private final TerminalScriptMonitor monitor;
   private final StringBuffer recorded = new StringBuffer();

   public TerminalScriptHOD(Terminal terminal, TerminalScriptMonitor monitor) {
      this.terminal = terminal;
      this.monitor = monitor;
   }

   public void record() {
      recorded.setLength(0);
      super.record();
      terminal.addPropertyChangeListener(Terminal.KEYS_PROPERTY, this);
   }

   public void stop() {
      terminal.removePropertyChangeListener(Terminal.KEYS_PROPERTY, this);
      if (recorded.length() > 0) {
         setText(recorded.toString());
         recorded.setLength(0);
      }
      super.stop();
   }

   /** Records the keys sent to the terminal. */
   public void propertyChange(PropertyChangeEvent e) {
      String keys = (String)e.getNewValue();
      recorded.append(keys);
      if (keys.endsWith("[enter]"))
         recorded.append('\n');
   }

   protected boolean isAborted() {
      return super.isAborted() || monitor.checkAbort();
   }

   public boolean sendKeys(String keys) {
      Function function = unit.entry(entryOf.Public, "sendKeys(String)");
      final String resolved = resolve(keys);
      try {
         SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
               terminal.sendKeys(resolved);
            }
         });
      } catch (Exception ex) {
         if (function.isTracing(classOf.Error))
            function.print("(A) sendKeys Exception (e:" + ex + ")");
         return function.exitFunction(false);
      }
      return function.exitFunction(true);
   }

   public boolean waitForReady(int timeout) {
      long end = System.currentTimeMillis() + timeout;
      while (!terminal.getSession().isCommReady()) {
         if (isAborted() || System.currentTimeMillis() >= end)
            return false;
         try {
            Thread.sleep(POLL);
         } catch (InterruptedException ex) {
            return false;
         }
      }
      return true;
   }

   /** Replaces each ${NAME} by the monitor's value of NAME ("" if it has none). */
   String resolve(String keys) {
      StringBuffer out = new StringBuffer();
      int from = 0;
      int start;
      while ((start = keys.indexOf("${", from)) >= 0) {
         int end = keys.indexOf('}', start);
         if (end < 0)
            break;
         Object value = monitor.getSymbolValue(keys.substring(start + 2, end));
         out.append(keys, from, start).append(value == null ? "" : value.toString());
         from = end + 1;
      }
      return out.append(keys.substring(from)).toString();
   }
}
