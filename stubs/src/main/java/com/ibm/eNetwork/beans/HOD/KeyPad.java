// Stands in for IBM Host On-Demand (HOD terminal beans): a pad of host key buttons under a terminal.
package com.ibm.eNetwork.beans.HOD;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class KeyPad extends JPanel implements ActionListener {
   private static final String[] KEYS = {"[enter]", "[clear]", "[pa1]", "[pa2]", "[pf1]", "[pf2]", "[pf3]",
                                         "[pf4]", "[pf5]", "[pf6]", "[pf7]", "[pf8]", "[pf9]", "[pf10]",
                                         "[pf11]", "[pf12]"};
   private final SendKeys targets = new SendKeys();

   public KeyPad() {
      super(new GridLayout(2, KEYS.length / 2));
      for (int i = 0; i < KEYS.length; i++) {
         JButton b = new JButton(KEYS[i].substring(1, KEYS[i].length() - 1).toUpperCase());
         b.setActionCommand(KEYS[i]);
         b.setFocusable(false);
         b.addActionListener(this);
         add(b);
      }
   }

   public void addSendKeyListener(Terminal t) { targets.add(t); }
   public void removeSendKeyListener(Terminal t) { targets.remove(t); }
   public void dispose() { targets.clear(); }

   public void actionPerformed(ActionEvent e) {
      targets.send(e.getActionCommand());
   }
}
