package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.tv.api.TvViewerProperties;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The properties sheet of a topology view: the name the viewer shows as the view's header
 * (the "name" viewer property saved in the adapter's state).
 */
public class TopologyPropertiesPanel extends EditAdapter {

  public static final String C = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("TopologyPropertiesPanel", "candle.fw.pres.dialogs", "1.1");

  private final JPanel panel_ = new JPanel(new BorderLayout(6, 6));
  private final JTextField name_ = new JTextField(30);

  public TopologyPropertiesPanel() {
    super();
    panel_.add(new JLabel(TopologyAdapter.getPSBundle().getString("KFWtvP01")), BorderLayout.WEST);
    panel_.add(name_, BorderLayout.CENTER);
  }

  public Object getComponent() {
    return panel_;
  }

  private TopologyAdapter getTopologyAdapter() {
    return getEditDef() instanceof TopologyAdapter && ((TopologyAdapter) getEditDef()).isProductDefined()
        ? (TopologyAdapter) getEditDef() : null;
  }

  /** Shows the name saved in the edited adapter's state. */
  public void updateFromEditState() {
    Function f = unit.entry(entryOf.Public, "updateFromEditState()");
    TopologyAdapter a = getTopologyAdapter();
    String name = a == null ? null : a.getStateViewerProperties().getString("name");
    name_.setText(name == null ? "" : name);
    f.exitFunction(name);
  }

  /** Saves the name typed (none: the default header) in the edited adapter's state. */
  public void updateStateFromComponent() {
    Function f = unit.entry(entryOf.Public, "updateStateFromComponent()");
    TopologyAdapter a = getTopologyAdapter();
    if (a != null) {
      TvViewerProperties vp = a.getStateViewerProperties();
      String name = name_.getText().trim();
      if (name.length() == 0) vp.remove("name");
      else vp.setString("name", name);
      a.putStateViewerProperties(vp);
    }
    f.exit();
  }
}
