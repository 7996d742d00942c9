// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): a viewer command.
package com.ibm.ps.tv.api.cmd;

/** Sets or clears the viewer's busy state (a wait cursor). */
public class TvAnyBusy {
  private final boolean busy_;

  public TvAnyBusy(boolean busy) {
    busy_ = busy;
  }

  public final boolean isBusy() { return busy_; }
}
