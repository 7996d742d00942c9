// Stand-in for IBM's topology viewer library (com.ibm.ps.uil, UI widgets): the multi-column table.
package com.ibm.ps.uil.mcsftable;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** A table with an optional status row and filter header (kept as flags: a plain JTable shows neither). */
public class UilMCSFTableBean extends JTable {

  private boolean statusVisible_ = true, showFilterHeader_;

  public UilMCSFTableBean(TableModel model) {
    super(model);
  }

  public final void setStatusVisible(boolean b) { statusVisible_ = b; }
  public final void setShowFilterHeader(boolean b) { showFilterHeader_ = b; }
}
