package candle.fw.pres.dialogs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Asks a new terminal emulator view for the session to open: host, port and
 * terminal type, or to take them from the view's query. Modal: run returns
 * when it ends; getReturnCode tells whether it was confirmed.
 */
public class TerminalEmulatorDialog
{
   /** The terminal types a view can open. */
   public static final String[] TERMINAL_TYPES = {"IBM 3270 (24x80)", "IBM 3270 (32x80)", "IBM 3270 (43x80)",
                                                  "IBM 3270 (27x132)", "IBM 5250 (24x80)", "IBM 5250 (27x132)",
                                                  "IBM VT100 (24x80)"};
   /** The labels of the session's fields: host, port, terminal type, from the query. */
   static final String[] LABELS = {"Host name", "Port", "Terminal type", ""};
   static final String FROM_QUERY = "Use the host, port and terminal type returned by the query";

   private final Component parent;
   private final JTextField host = new JTextField(20);
   private final JSpinner port = portField(23);
   private final JComboBox terminalType = new JComboBox(TERMINAL_TYPES);
   private final JCheckBox fromQuery = new JCheckBox(FROM_QUERY);
   private boolean confirmed = false;

   public TerminalEmulatorDialog(Component parent) {
      this.parent = parent;
   }

   public void run() {
      confirmed = showForm(parent, "Terminal Emulator Session",
                           LABELS,
                           new JComponent[] {host, port, terminalType, fromQuery})
                  && (fromQuery.isSelected() || getHost().length() > 0);
   }

   public boolean getReturnCode() { return confirmed; }
   public boolean isFetchValuesFromQuery() { return fromQuery.isSelected(); }
   public String getHost() { return host.getText().trim(); }
   public Integer getPort() { return (Integer)port.getValue(); }
   public String getTerminalType() { return (String)terminalType.getSelectedItem(); }

   /** A port number field (1 to 65535). */
   static JSpinner portField(int value) {
      return new JSpinner(new SpinnerNumberModel(value, 1, 65535, 1));
   }

   /**
    * Shows labelled fields in a modal OK/Cancel dialog.
    *
    * @return true if OK was pressed
    */
   static boolean showForm(Component parent, String title, String[] labels, JComponent[] fields) {
      return JOptionPane.showConfirmDialog(parent, form(labels, fields), title, JOptionPane.OK_CANCEL_OPTION,
                                           JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
   }

   /** The labelled fields, one per line. */
   static JPanel form(String[] labels, JComponent[] fields) {
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(2, 2, 2, 2);
      c.anchor = GridBagConstraints.WEST;
      for (int i = 0; i < fields.length; i++) {
         c.gridy = i;
         c.gridx = 0;
         c.fill = GridBagConstraints.NONE;
         panel.add(new JLabel(labels[i]), c);
         c.gridx = 1;
         c.fill = GridBagConstraints.HORIZONTAL;
         panel.add(fields[i], c);
      }
      return panel;
   }
}
