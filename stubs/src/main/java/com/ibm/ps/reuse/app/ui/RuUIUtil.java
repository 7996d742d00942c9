// Stand-in for IBM's topology viewer library (com.ibm.ps "reuse" layer): UI helpers.
package com.ibm.ps.reuse.app.ui;

import java.awt.Window;

/** UI helpers. */
public final class RuUIUtil {

  private RuUIUtil() {
  }

  /** Centers the window over its owner, or on the screen when it has none. */
  public static void center(Window w) {
    w.setLocationRelativeTo(w.getOwner());
  }
}
