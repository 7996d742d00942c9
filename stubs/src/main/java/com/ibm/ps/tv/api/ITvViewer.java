// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): the viewer.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuDataMap;
import com.ibm.ps.reuse.data.RuHierarchicalDataMap;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/** A viewer: shows the content of its model and answers commands (com.ibm.ps.tv.api.cmd). */
public interface ITvViewer {

  /** Carries out a command; answers its results (field names depend on the command). */
  RuDataMap executeCmd(Object cmd);

  /** Layer 0: the defaults, layer 1: the properties set by the application. */
  RuHierarchicalDataMap getViewerProperties();

  TvViewerModel getModel();

  JComponent getComponent();

  void addPropertyChangeListener(String property, PropertyChangeListener l);

  /** Releases the viewer. */
  void doneWithInstance();
}
