package candle.fw.pres.dialogs;

import candle.fw.pres.adapters.TerminalScriptMgr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The script manager of a terminal emulator view: lists its scripts (local
 * ones first, shown with a leading space) and plays, stops, deletes or makes
 * the startup script the one selected. It stays open beside the view
 * (getWindow) until closed.
 */
public class TerminalScriptsDialog implements ActionListener
{
   private static final String[] ACTIONS = {"Play", "Stop", "Delete", "Set Startup", "Close"};

   private final Component parent;
   private final TerminalScriptMgr mgr;
   private final JList list = new JList();
   private final JLabel startup = new JLabel();
   private JDialog dialog = null;

   public TerminalScriptsDialog(Component parent, TerminalScriptMgr mgr) {
      this.parent = parent;
      this.mgr = mgr;
   }

   public void run() {
      Window owner = SwingUtilities.getWindowAncestor(parent);
      dialog = new JDialog(owner, "Terminal Scripts");
      JPanel buttons = new JPanel(new FlowLayout());
      for (int i = 0; i < ACTIONS.length; i++) {
         JButton b = new JButton(ACTIONS[i]);
         b.addActionListener(this);
         buttons.add(b);
      }
      dialog.getContentPane().add(startup, BorderLayout.NORTH);
      dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
      dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      updateComponentFromState();
      dialog.pack();
      dialog.setLocationRelativeTo(parent);
      dialog.setVisible(true);
   }

   public Window getWindow() { return dialog; }

   public void close() {
      if (dialog != null)
         dialog.dispose();
   }

   /** Shows the scripts and the startup script as they are now. */
   public void updateComponentFromState() {
      Vector names = new Vector();
      for (Enumeration e = mgr.scripts(); e.hasMoreElements(); )
         names.addElement(e.nextElement());
      Collections.sort(names);
      Object selected = list.getSelectedValue();
      list.setListData(names);
      list.setSelectedValue(selected, true);
      String name = mgr.getStartupScript();
      startup.setText("Startup script: " + (name == null ? "" : name));
   }

   public void actionPerformed(ActionEvent e) {
      String action = e.getActionCommand();
      String name = (String)list.getSelectedValue();
      if (action.equals(ACTIONS[4]))
         close();
      else if (action.equals(ACTIONS[1]))
         mgr.stopPlayer();
      else if (name == null)
         return;
      else if (action.equals(ACTIONS[0]))
         mgr.startPlayer(name);
      else if (action.equals(ACTIONS[2])) {
         if (JOptionPane.showConfirmDialog(dialog, "Delete the script " + name.trim() + "?", dialog.getTitle(),
                                           JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            mgr.removeScript(name);
      } else
         mgr.setStartupScript(name);
      updateComponentFromState();
   }
}
