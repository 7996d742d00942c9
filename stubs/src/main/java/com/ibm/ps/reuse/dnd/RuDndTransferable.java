// Stand-in for IBM's topology viewer library (com.ibm.ps "reuse" layer): drag and drop data.
package com.ibm.ps.reuse.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/** Data dragged within the JVM: one object offered under one flavor. */
public class RuDndTransferable implements Transferable {

  private static DataFlavor flavor_;

  private final Object data_;

  public RuDndTransferable(Object data) {
    data_ = data;
  }

  public static synchronized DataFlavor transferDataFlavor() {
    if (flavor_ == null) {
      try {
        flavor_ = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + RuDndTransferable.class.getName());
      }
      catch (ClassNotFoundException ex) {
        throw new IllegalStateException(ex);
      }
    }
    return flavor_;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] { transferDataFlavor() };
  }

  public boolean isDataFlavorSupported(DataFlavor f) {
    return transferDataFlavor().equals(f);
  }

  public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
    if (!isDataFlavorSupported(f)) throw new UnsupportedFlavorException(f);
    return data_;
  }
}
