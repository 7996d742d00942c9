package candle.fw.pres.adapters.topo;

import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.reuse.gen.IRuHouseKeeping;
import com.ibm.ps.tv.api.TvViewer;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** The viewer of a topology adapter (scrolled) above its status line. */
public class TopologyPanel extends JPanel implements IRuHouseKeeping {

  private TvViewer viewer_;
  private JLabel statusLine_ = new JLabel(" ");

  public TopologyPanel(TopologyAdapter a) {
    super(new BorderLayout());
    viewer_ = new TvViewer(a, a.getProduct().getViewerPropertiesMetaData());
    add(new JScrollPane(viewer_), BorderLayout.CENTER);
    add(statusLine_, BorderLayout.SOUTH);
  }

  public final TvViewer getViewer() { return viewer_; }

  public final boolean usingStatusLine() { return statusLine_ != null; }

  public final void showStatusLine(Boolean show) {
    statusLine_.setVisible(show.booleanValue());
  }

  public final void setStatusText(String text) {
    statusLine_.setText(text);
  }

  public final String getStatusText() { return statusLine_.getText(); }

  public final void objectHouseKeeping() {
    removeAll();
    viewer_ = null;
    statusLine_ = null;
  }
}
