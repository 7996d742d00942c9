package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * The session settings of a terminal emulator view, the tab its properties
 * dialog shows: host ("-5200"), port ("-5201"), terminal type ("-5203") and
 * whether the view's query gives them ("-5221"), in the state ("-1029") of
 * the view definition being edited; the view connects anew when they change.
 */
public class TerminalConfigPanel extends TabbedSettingsPanel
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright;

   private final JTextField host = new JTextField(20);
   private final JSpinner port = TerminalEmulatorDialog.portField(23);
   private final JComboBox terminalType = new JComboBox(TerminalEmulatorDialog.TERMINAL_TYPES);
   private final JCheckBox fromQuery = new JCheckBox(TerminalEmulatorDialog.FROM_QUERY);

   public void init(MutablePBased editDef, String title)
   {
      this.editDef = editDef;
      this.title = title;
      state = (PBasedModel)editDef.getProperty("-1029");
      addTab(title, TerminalEmulatorDialog.form(TerminalEmulatorDialog.LABELS,
                                                new JComponent[] {host, port, terminalType, fromQuery}));
   }

   public Component getComponent()
   {
      return this;
   }

   public void updateComponentFromState()
   {
      host.setText(String.valueOf(state.getProperty("-5200", "")).trim());
      port.setValue(state.getProperty("-5201", new Integer(23)));
      terminalType.setSelectedItem(state.getProperty("-5203", TerminalEmulatorDialog.TERMINAL_TYPES[0]));
      fromQuery.setSelected(Boolean.TRUE.equals(state.getProperty("-5221")));
   }

   public void updateStateFromComponent()
   {
      boolean query = fromQuery.isSelected();
      // from the query: placeholders until it gives them, as in a new view
      state.putProperty("-5200", query ? " " : host.getText().trim());
      state.putProperty("-5201", port.getValue());
      state.putProperty("-5203", query ? " " : terminalType.getSelectedItem());
      state.putProperty("-5221", Boolean.valueOf(query));
   }
}
