package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyViewContext;

import com.ibm.ps.reuse.gen.IRuHouseKeeping;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;

import javax.swing.JButton;

/**
 * The history of a topology view: the contexts shown before (back) and after (forward) the
 * current one, and the back and forward buttons. Going back or forward repopulates the view with
 * that context. While updating, the buttons' enablement may be bypassed.
 */
public class Navigation implements IRuHouseKeeping {

  private TopologyAdapter adapter_;
  private final Stack back_ = new Stack(), forward_ = new Stack();
  private final JButton backButton_, forwardButton_;
  private boolean bypass_;

  public Navigation(TopologyAdapter a) {
    adapter_ = a;
    backButton_ = button("KFWtvN01", back_, forward_);
    forwardButton_ = button("KFWtvN02", forward_, back_);
    updateUIEnablement();
  }

  private JButton button(String key, final Stack from, final Stack to) {
    JButton b = new JButton(TopologyAdapter.getPSBundle().getString(key));
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        move(from, to);
      }
    });
    return b;
  }

  public final JButton getBackButton() { return backButton_; }
  public final JButton getForwardButton() { return forwardButton_; }
  public final boolean canGoBack() { return !back_.isEmpty(); }
  public final boolean canGoForward() { return !forward_.isEmpty(); }

  /** The view went from one context to another: the former joins the back history. */
  public final void addToHistory(TopologyViewContext from, TopologyViewContext to) {
    back_.push(from);
    forward_.clear();
    updateUIEnablement();
  }

  /** Shows the last context of <code>from</code>; the current one joins <code>to</code>. */
  final void move(Stack from, Stack to) {
    if (from.isEmpty()) return;
    TopologyViewContext current = adapter_.getTopologyViewContext();
    if (current != null) to.push(current);
    TopologyViewContext tvc = (TopologyViewContext) from.pop();
    tvc.setNavigationInitiated(true);
    updateUIEnablement();
    adapter_.initiateViewContentPopulation(tvc);
  }

  public final void updateUIEnablement(boolean back, boolean forward) {
    backButton_.setEnabled(back);
    forwardButton_.setEnabled(forward);
  }

  /** Enables the buttons from the history unless bypassed. */
  public final void updateUIEnablement() {
    if (!bypass_) updateUIEnablement(canGoBack(), canGoForward());
  }

  public final boolean getBypassHistoryToolsEnablement() { return bypass_; }
  public final void setBypassHistoryToolsEnablement(boolean b) { bypass_ = b; }

  public final void objectHouseKeeping() {
    back_.clear();
    forward_.clear();
    adapter_ = null;
  }
}
