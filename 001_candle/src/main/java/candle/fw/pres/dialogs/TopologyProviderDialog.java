package candle.fw.pres.dialogs;

import candle.fw.pres.Adapter;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.ITopologyMultipleProviders;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.adapters.topo.TopologyManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the operator pick the provider of a new topology view among those of the registered
 * products (a product without several providers offers itself under its default provider "").
 * {@link #getProvider()} answers the pick, or <code>null</code> when cancelled.
 */
public class TopologyProviderDialog extends JDialog {

  private final JList list_;
  private ITopologyMultipleProviders.Provider provider_;

  public TopologyProviderDialog(Adapter parent) {
    super(WindowAdapter.getFrame(parent != null && parent.getComponent() instanceof Component
        ? (Component) parent.getComponent() : null), TopologyAdapter.getPSBundle().getString("KFWtvD01"), true);
    list_ = new JList(getProviders());
    list_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    if (list_.getModel().getSize() > 0) list_.setSelectedIndex(0);
    final JButton ok = new JButton(TopologyAdapter.getPSBundle().getString("KFWtvD02"));
    JButton cancel = new JButton(TopologyAdapter.getPSBundle().getString("KFWtvD03"));
    ActionListener close = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        provider_ = e.getSource() == ok ? (ITopologyMultipleProviders.Provider) list_.getSelectedValue() : null;
        dispose();
      }
    };
    ok.addActionListener(close);
    cancel.addActionListener(close);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    getContentPane().add(new JScrollPane(list_), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  /** The providers of every registered product. */
  public static Vector getProviders() {
    Vector v = new Vector();
    for (Iterator it = TopologyManager.getSingleton().getProducts().iterator(); it.hasNext();) {
      TopologyBasedProduct p = (TopologyBasedProduct) it.next();
      if (p instanceof ITopologyMultipleProviders) {
        ITopologyMultipleProviders.Provider[] all = ((ITopologyMultipleProviders) p).getProviders();
        for (int i = 0; i < all.length; ++i) v.add(all[i]);
      }
      else {
        v.add(new ITopologyMultipleProviders.Provider(p, "", p.getName(), false));
      }
    }
    return v;
  }

  public final ITopologyMultipleProviders.Provider getProvider() { return provider_; }
}
