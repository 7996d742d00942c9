// Stand-in for IBM's topology viewer library (com.ibm.ps "reuse" layer): RAS (trace) helpers.
package com.ibm.ps.reuse.ras;

/** Names a class for tracing: its short name and its package. */
public final class RuRasUtil {

  private RuRasUtil() {
  }

  public static String classOf(Class c) {
    String name = c.getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  public static String packageOf(Class c) {
    String name = c.getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(0, dot);
  }
}
