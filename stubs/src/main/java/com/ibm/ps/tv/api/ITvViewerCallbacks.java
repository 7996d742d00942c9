// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): the application's side of the viewer.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.dnd.ARuDndDragSource;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;

/** What the viewer tells the application. */
public interface ITvViewerCallbacks {

  void uiSelectionChanged(TvViewerContentList selected);

  void uiChangedByOperator();

  void uiResizedByOperator();

  /** Answers the tooltip text of the element under the mouse (null: none). */
  String uiTooltipRequested(ITvDisplayableElementInfo tooltipTarget);

  /** Phase 0: the content is on display; detail: the number of elements shown. */
  void uiInitialDisplay(int phase, int detail);

  void uiModeChanged(String viewMode);

  void uiResourceChanged(TvDisplayableElementInfoList details);

  void contextMenuRequested(TvViewerContentList vcl, MouseEvent e);

  void defaultActionRequested(TvViewerContentList vcl, MouseEvent e);

  ARuDndDragSource.TransferData dndDragRequested(TvDndTransferable tdt);

  boolean dndDropRequested(DropTargetDropEvent event);

  boolean dndDropRequested(DropTargetDropEvent event, TvDndTransferable tdt);

  DataFlavor[] dndAcceptableDropDataFlavors();

  void doneWithInstance();
}
