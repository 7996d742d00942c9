package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import candle.fw.pres.AdapterInputEvent;

import com.ibm.eNetwork.beans.HOD.Terminal;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class TerminalScriptHODTest
{
   /** A recorded script keeps the keys sent, one line per [enter]; playing it sends them with symbols put in. */
   @Test
   public void recordedScriptPlaysWithSymbols() throws Exception {
      Terminal terminal = new Terminal();
      terminal.startCommunication();
      TerminalScriptMonitor monitor = new TerminalScriptMonitor() {
         public boolean checkAbort() { return false; }
         public Object getSymbolValue(String name) { return "SCRIPT_USERID".equals(name) ? "bob" : null; }
      };
      TerminalScriptHOD script = new TerminalScriptHOD(terminal, monitor);
      script.record();
      terminal.sendKeys("logon ${SCRIPT_USERID}");
      terminal.sendKeys("[enter]");
      terminal.sendKeys("[pf3]");
      script.stop();
      assertEquals("logon ${SCRIPT_USERID}[enter]\n[pf3]", script.getText());

      terminal.sendKeys("[clear]");
      script.play();
      for (int i = 0; i < 50 && !terminal.getECLSession().GetPS().endsWith("[pf3]"); i++)
         Thread.sleep(100);
      assertEquals("logon bob\n[pf3]", terminal.getECLSession().GetPS());
   }

   /** A script played to its end tells its listeners it stopped, so the view no longer shows it playing. */
   @Test
   public void playedScriptReportsStop() throws Exception {
      Terminal terminal = new Terminal();
      terminal.startCommunication();
      TerminalScriptHOD script = new TerminalScriptHOD(terminal, new TerminalScriptMonitor() {
         public boolean checkAbort() { return false; }
         public Object getSymbolValue(String name) { return null; }
      });
      final java.util.Vector states = new java.util.Vector();
      script.addRuntimeListener(new TerminalScript.RuntimeListener() {
         public void scriptStateEvent(TerminalScript.StateEvent event) { states.add(event.getState()); }
         public void scriptPromptEvent(TerminalScript.StateEvent event) { }
         public void scriptMsgEvent(TerminalScript.StateEvent event) { }
      });
      script.setText("ispf[enter]");
      script.play();
      for (int i = 0; i < 50 && states.size() < 2; i++)
         Thread.sleep(100);
      assertEquals(java.util.Arrays.asList(TerminalScript.STATE_PLAYING, TerminalScript.STATE_STOPPED), states);
   }

   /** A right-click on the terminal's screen asks the view for its popup, as on any view. */
   @Test
   public void rightClickOnTheScreenAsksTheViewsPopup() {
      final AdapterInputEvent[] asked = new AdapterInputEvent[1];
      TerminalEmulatorAdapter view = new TerminalEmulatorAdapter() {
         public void popupRequested(AdapterInputEvent event) { asked[0] = event; }
      };
      Terminal terminal = new Terminal();
      terminal.addMouseListener(view.new AdapterMouseListener());   // as the view's registerComponentListeners does
      terminal.setSize(400, 300);
      terminal.doLayout();
      Component screen = SwingUtilities.getDeepestComponentAt(terminal, 200, 100);
      screen.dispatchEvent(new MouseEvent(screen, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true,
                                          MouseEvent.BUTTON3));
      assertSame(view, asked[0] == null ? null : asked[0].getSource());
   }
}
