package candle.kjr.trace;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/** Lets the user choose the kinds of trace the client writes (those of classOf, and FLOW
 *  for entries and exits); OK applies them through Client.setParams, Cancel leaves them.
 */
public class TraceOptionsDialog extends JDialog {

  static Unit unit = new Unit("TraceOptionsDialog", "candle.kjr.trace", "1.1");

  private final JCheckBox[] boxes = new JCheckBox[classOf.ALL.length + 1];

  public TraceOptionsDialog(Frame owner, boolean modal) {
    super(owner, "Trace", modal);
    JPanel kinds = new JPanel(new GridLayout(0, 1));
    for (int i = 0; i < boxes.length; i++) {
      boolean flow = i == classOf.ALL.length;
      boxes[i] = new JCheckBox(flow ? "FLOW" : classOf.ALL[i].toString(),
                               flow ? Client.isFlowTracing() : Client.isTracing(classOf.ALL[i]));
      kinds.add(boxes[i]);
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(button(UIManager.getString("OptionPane.okButtonText"), true));
    buttons.add(button(UIManager.getString("OptionPane.cancelButtonText"), false));
    getContentPane().add(kinds, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(owner);
  }

  /** The kinds checked, as Client.setParams takes them. */
  String getParams() {
    StringBuffer params = new StringBuffer();
    for (int i = 0; i < boxes.length; i++)
      if (boxes[i].isSelected())
        params.append(boxes[i].getText()).append(' ');
    return params.toString().trim();
  }

  private JButton button(String text, final boolean apply) {
    JButton button = new JButton(text);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Function function = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
        if (apply)
          Client.setParams(getParams());
        if (function.isTracing(classOf.Detail))
          function.print("trace options " + (apply ? "set to " + getParams() : "left"));
        dispose();
        function.exit();
      }
    });
    return button;
  }
}
