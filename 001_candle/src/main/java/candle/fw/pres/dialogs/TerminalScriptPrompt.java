package candle.fw.pres.dialogs;

import candle.fw.pres.adapters.TerminalScriptMgr;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for the script a terminal emulator view is to record: its name, its
 * wait timeout, whether it belongs to the workspace (local) or is global, and
 * whether it may be edited. Recording over an existing script must be
 * confirmed. Modal: run returns when it ends; getScriptName is "" if no
 * script is to be recorded.
 */
public class TerminalScriptPrompt
{
   private final Component parent;
   private final TerminalScriptMgr mgr;
   private final String title;
   private final JTextField name = new JTextField(20);
   private final JSpinner timeout = new JSpinner(new SpinnerNumberModel(60, 0, 3600, 1));
   private final JCheckBox local = new JCheckBox("Store the script in this workspace");
   private final JCheckBox noEdit = new JCheckBox("Do not allow the script to be changed");
   private String scriptName = "";

   public TerminalScriptPrompt(Component parent, TerminalScriptMgr mgr, String title) {
      this.parent = parent;
      this.mgr = mgr;
      this.title = title;
   }

   public void run() {
      scriptName = "";
      if (!TerminalEmulatorDialog.showForm(parent, title,
                                           new String[] {"Script name", "Wait timeout (seconds)", "", ""},
                                           new JComponent[] {name, timeout, local, noEdit}))
         return;
      String entered = name.getText().trim();
      if (entered.length() > 0 && mgr.getScript((local.isSelected() ? " " : "") + entered) != null
          && JOptionPane.showConfirmDialog(parent, "Replace the script " + entered + "?", title,
                                           JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
         return;
      scriptName = entered;
   }

   public String getScriptName() { return scriptName; }
   /** @return the wait timeout in milliseconds */
   public int getTimeout() { return ((Integer)timeout.getValue()).intValue() * 1000; }
   public boolean getLocalScript() { return local.isSelected(); }
   public boolean getNoEdit() { return noEdit.isSelected(); }
}
