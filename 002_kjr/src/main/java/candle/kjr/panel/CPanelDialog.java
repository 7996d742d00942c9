package candle.kjr.panel;

import candle.kjr.resource.Bundle;
import candle.kjr.resources.KjrBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** A dialog that shows a panel of a bundle with OK and Cancel. Its handler builds the
 *  panel in the dialog (beforePanelBuilt gets the dialog); OK stores the data (getData)
 *  and closes the dialog when the handler finds it valid; both close and clean up the panel.
 */
public class CPanelDialog extends JDialog {

  static final long serialVersionUID = 1L;

  private final CPanel panel;
  private boolean accepted = false;

  /** The dialog of the panel panelName of the bundle; the panel is null when it cannot be read. */
  public CPanelDialog(Frame owner, String title, boolean modal, Bundle bundle, String panelName, Hashtable context) {
    super(owner, title, modal);
    panel = bundle.readPanel(panelName);
    if (panel == null)
      return;
    if (panel.getClassHandler() instanceof CPanelBaseHandler)
      ((CPanelBaseHandler)panel.getClassHandler()).build(panel, context, this);
    JButton ok = new JButton(KjrBundle.getBundle().getString("KJR010"));
    JButton cancel = new JButton(KjrBundle.getBundle().getString("KJR020"));
    ok.addActionListener(e -> close(true));
    cancel.addActionListener(e -> close(false));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
  }

  public CPanel getPanel() {
    return panel;
  }

  /** Gives the panel its data and tells its handler it is loaded. */
  public void setData(Object obj) {
    panel.setData(obj);
    panel.afterDataLoaded();
  }

  /** Whether the dialog was closed with OK. */
  public boolean isAccepted() {
    return accepted;
  }

  private void close(boolean ok) {
    if (ok) {
      panel.getData();
      if (panel.getClassHandler() != null && !panel.getClassHandler().isValid())
        return;
    }
    accepted = ok;
    dispose();
    panel.cleanup();
  }
}
