// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): the graphic viewer.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuDataMap;
import com.ibm.ps.reuse.data.RuHierarchicalDataMap;
import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.tv.api.cmd.TvAnyBusy;
import com.ibm.ps.tv.api.cmd.TvAnySelectionQuery;
import com.ibm.ps.tv.api.cmd.TvTableComponent;
import com.ibm.ps.uil.mcsftable.UilMCSFTableBean;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

/**
 * Draws the resources of its model as boxes and their links as lines (ghost links dashed and grey).
 * A click selects the element under the mouse, a popup trigger asks for a context menu, a double
 * click asks for the default action; tooltips come from the callbacks.
 */
public class TvViewer extends JComponent implements ITvViewer {

  private static final Stroke DASHED = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f);

  private ITvViewerCallbacks callbacks_;
  private final TvViewerModel model_ = new TvViewerModel();
  private final RuHierarchicalDataMap properties_;
  private TvViewerContentList selection_ = new TvViewerContentList();
  private UilMCSFTableBean table_;

  public TvViewer(ITvViewerCallbacks callbacks, RuMetaData propertiesMetaData) {
    callbacks_ = callbacks;
    TvViewerProperties defaults = new TvViewerProperties(propertiesMetaData);
    for (java.util.Map.Entry<String, Object> e : propertiesMetaData.getDefaults().entrySet()) {
      if (e.getValue() != null) defaults.put(e.getKey(), e.getValue());
    }
    properties_ = new RuHierarchicalDataMap(defaults, new TvViewerProperties(propertiesMetaData));
    setToolTipText("");
    setBackground(Color.white);
    setOpaque(true);
    MouseAdapter ma = new MouseAdapter() {
      public void mousePressed(MouseEvent e) { mouse(e); }
      public void mouseReleased(MouseEvent e) { mouse(e); }
    };
    addMouseListener(ma);
  }

  public final RuDataMap executeCmd(Object cmd) {
    RuDataMap result = new RuDataMap(null, "result");
    if (cmd instanceof TvAnyBusy) {
      setCursor(Cursor.getPredefinedCursor(((TvAnyBusy) cmd).isBusy() ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }
    else if (cmd instanceof TvAnySelectionQuery) {
      result.put("vcl", copy(selection_));
    }
    else if (cmd instanceof TvTableComponent) {
      result.put("table.component", getTable());
    }
    return result;
  }

  public final RuHierarchicalDataMap getViewerProperties() { return properties_; }
  public final TvViewerModel getModel() { return model_; }
  public final JComponent getComponent() { return this; }

  /** Shows the content (replacing the former one) and tells the callbacks it is on display. */
  public final void setContent(TvViewerContentList vcl) {
    model_.setContent(vcl);
    selection_ = new TvViewerContentList();
    table_ = null;
    revalidate();
    repaint();
    if (callbacks_ != null) callbacks_.uiInitialDisplay(0, model_.getContent().size());
  }

  public final void doneWithInstance() {
    model_.setContent(null);
    selection_ = new TvViewerContentList();
    callbacks_ = null;
  }

  /** The table of the resources shown (id, name, type). */
  private UilMCSFTableBean getTable() {
    if (table_ == null) {
      DefaultTableModel tm = new DefaultTableModel(new Object[] { "id", "name", "type" }, 0);
      for (TvRes r : model_.getContent().getResList()) tm.addRow(new Object[] { r.getTag(), r.getLabel(), r.getResType() });
      table_ = new UilMCSFTableBean(tm);
    }
    return table_;
  }

  /** The element at the point: a node's box, or else a link passing within 4 pixels; null: background. */
  public final ITvDisplayableElementInfo elementAt(Point p) {
    for (TvNodeForRes node : model_.getNodes()) {
      if (node.getBounds().contains(p)) return TvViewerModel.info(ITvDisplayableElementInfo.TYPE_NODE, node, node.getRes());
    }
    for (TvConnectionLink link : model_.getContent().getConnectionLinkList()) {
      Line2D line = line(link);
      if (line != null && line.ptSegDist(p) <= 4) return TvViewerModel.info(ITvDisplayableElementInfo.TYPE_CONNECTION, link, link);
    }
    return null;
  }

  private Line2D line(TvConnectionLink link) {
    TvNodeForRes src = model_.getNode(link.getSourceID()), dst = model_.getNode(link.getDestinationID());
    if (src == null || dst == null) return null;
    Rectangle a = src.getBounds(), b = dst.getBounds();
    return new Line2D.Double(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY());
  }

  private void mouse(MouseEvent e) {
    if (callbacks_ == null || e.getID() == MouseEvent.MOUSE_RELEASED && !e.isPopupTrigger()) return;
    ITvDisplayableElementInfo dei = elementAt(e.getPoint());
    TvViewerContentList sel = new TvViewerContentList();
    if (dei != null) sel.add(dei.getRes());
    selection_ = sel;
    repaint();
    callbacks_.uiSelectionChanged(copy(sel));
    if (e.isPopupTrigger()) callbacks_.contextMenuRequested(copy(sel), e);
    else if (e.getClickCount() == 2) callbacks_.defaultActionRequested(copy(sel), e);
  }

  private static TvViewerContentList copy(TvViewerContentList vcl) {
    TvViewerContentList c = new TvViewerContentList();
    for (TvRes r : vcl.getResList()) c.add(r);
    for (TvConnectionLink l : vcl.getConnectionLinkList()) c.add(l);
    return c;
  }

  public String getToolTipText(MouseEvent e) {
    ITvDisplayableElementInfo dei = elementAt(e.getPoint());
    return dei == null || callbacks_ == null ? null : callbacks_.uiTooltipRequested(dei);
  }

  public Dimension getPreferredSize() {
    Rectangle all = new Rectangle();
    for (TvNodeForRes node : model_.getNodes()) all.add(node.getBounds());
    return new Dimension(all.x + all.width + TvViewerModel.GAP, all.y + all.height + TvViewerModel.GAP);
  }

  protected void paintComponent(Graphics g0) {
    Graphics2D g = (Graphics2D) g0;
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    Stroke plain = g.getStroke();
    for (TvConnectionLink link : model_.getContent().getConnectionLinkList()) {
      Line2D line = line(link);
      if (line == null) continue;
      boolean ghost = link.getUIStates().getVisibility() == TvRes.VISIBILITY_GHOST;
      boolean selected = selection_.getConnectionLinkList().contains(link.getTag());
      g.setColor(selected ? Color.blue : ghost ? Color.lightGray : Color.darkGray);
      g.setStroke(ghost ? DASHED : plain);
      g.draw(line);
    }
    g.setStroke(plain);
    for (TvNodeForRes node : model_.getNodes()) {
      Rectangle r = node.getBounds();
      boolean selected = selection_.getResList().contains(node.getRes().getTag());
      g.setColor(selected ? new Color(200, 220, 255) : new Color(240, 240, 240));
      g.fillRect(r.x, r.y, r.width, r.height);
      g.setColor(selected ? Color.blue : Color.darkGray);
      g.drawRect(r.x, r.y, r.width, r.height);
      g.setColor(Color.black);
      g.drawString(node.getRes().getLabel(), r.x + 6, r.y + r.height / 2 + 5);
    }
  }
}
