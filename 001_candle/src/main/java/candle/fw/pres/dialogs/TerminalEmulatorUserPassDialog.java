package candle.fw.pres.dialogs;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * Asks for the user ID and password a terminal emulator view's scripts log on
 * with (as ${SCRIPT_USERID} and ${SCRIPT_PASSWORD}), showing the host, port
 * and LU group the query returned; they may be changed for this host. The
 * values may be kept for the host or for all hosts. Modal: renderAndBlock
 * returns when it ends; getReturnCode tells whether it was confirmed.
 */
public class TerminalEmulatorUserPassDialog
{
   private final Component parent;
   private final JTextField userID = new JTextField(16);
   private final JPasswordField password = new JPasswordField(16);
   private final JTextField host = new JTextField(20);
   private final JSpinner port = TerminalEmulatorDialog.portField(23);
   private final JTextField luGroup = new JTextField(16);
   private final JCheckBox changeHost = new JCheckBox("Use these host values instead of the query's");
   private final JCheckBox store = new JCheckBox("Remember these values for this host");
   private final JCheckBox forAll = new JCheckBox("Use this user ID and password for all hosts");
   private boolean confirmed = false;

   public TerminalEmulatorUserPassDialog(Component parent) {
      this.parent = parent;
   }

   public void setQueryHost(String value) { host.setText(value == null ? "" : value); }
   public void setQueryPort(Integer value) { if (value != null) port.setValue(value); }
   public void setQueryLUGroup(String value) { luGroup.setText(value == null ? "" : value); }

   public void setStoredCredentials(String user, String pass, boolean forAllHosts) {
      userID.setText(user);
      password.setText(pass);
      store.setSelected(true);
      forAll.setSelected(forAllHosts);
   }

   public void setStoredHostValues(String storedHost, Integer storedPort, String storedLUGroup) {
      setQueryHost(storedHost);
      setQueryPort(storedPort);
      setQueryLUGroup(storedLUGroup);
      changeHost.setSelected(true);
   }

   public void renderAndBlock() {
      confirmed = TerminalEmulatorDialog.showForm(parent, "Terminal Emulator Logon",
                     new String[] {"User ID", "Password", "Host name", "Port", "LU group", "", "", ""},
                     new JComponent[] {userID, password, host, port, luGroup, changeHost, store, forAll});
   }

   public boolean getReturnCode() { return confirmed; }
   public String getUserID() { return userID.getText().trim(); }
   public char[] getPassword() { return password.getPassword(); }
   public String getHost() { return host.getText().trim(); }
   public Integer getPort() { return (Integer)port.getValue(); }
   public String getLUGroup() { return luGroup.getText().trim(); }
   public boolean isStoreValues() { return store.isSelected(); }
   public boolean isChangeHostValues() { return changeHost.isSelected(); }
   public boolean isUseCredentialsForAll() { return store.isSelected() && forAll.isSelected(); }
}
