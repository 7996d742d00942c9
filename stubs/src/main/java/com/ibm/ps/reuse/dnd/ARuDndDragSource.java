// Stand-in for IBM's topology viewer library (com.ibm.ps "reuse" layer): drag sources.
package com.ibm.ps.reuse.dnd;

import java.awt.datatransfer.Transferable;

/** A drag source; a drag that is accepted answers the data to transfer and the allowed actions. */
public abstract class ARuDndDragSource {

  /** What a drag carries: the data and the DnDConstants actions allowed. */
  public static class TransferData {
    public final Transferable transferable_;
    public final int actions_;

    public TransferData(Transferable transferable, int actions) {
      transferable_ = transferable;
      actions_ = actions;
    }
  }
}
