// Stands in for IBM Host On-Demand (HOD terminal beans): maps the keys typed on a terminal to host keys.
// Properties map "C" + key code (a key pressed with Ctrl) to a host key mnemonic such as "[copy]".
package com.ibm.eNetwork.beans.HOD;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Properties;

public class KeyRemap extends KeyAdapter {
   private final SendKeys targets = new SendKeys();
   private Properties map = new Properties();

   public void setProperties(Properties props) { map = props; }
   public void addSendKeyListener(Terminal t) { targets.add(t); }
   public void removeSendKeyListener(Terminal t) { targets.remove(t); }
   public void dispose() { targets.clear(); }

   public void keyPressed(KeyEvent e) {
      String mnemonic = null;
      if (e.isControlDown())
         mnemonic = map.getProperty("C" + e.getKeyCode());
      else if (e.getKeyCode() == KeyEvent.VK_ENTER)
         mnemonic = "[enter]";
      else if (e.getKeyCode() >= KeyEvent.VK_F1 && e.getKeyCode() <= KeyEvent.VK_F12)
         mnemonic = "[pf" + (e.getKeyCode() - KeyEvent.VK_F1 + 1) + "]";
      if (mnemonic != null) {
         targets.send(mnemonic);
         e.consume();
      }
   }

   public void keyTyped(KeyEvent e) {
      char c = e.getKeyChar();
      if (!e.isControlDown() && c >= ' ' && c != KeyEvent.CHAR_UNDEFINED && c != 127)
         targets.send(String.valueOf(c));
   }
}
