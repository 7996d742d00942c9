package candle.kjr.trace;

import java.applet.Applet;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/** The trace settings of a KJR client. initialize() reads them from the
 *  applet's parameters, or from the system properties of the desktop client
 *  when no applet is given:
 *  kjr.trace.params  the kinds to trace (ERROR DETAIL INPUT OUTPUT STATE METRICS,
 *                    FLOW for entries and exits, ALL for everything), ERROR by default;
 *  kjr.trace.file    the file the trace is written to, standard error by default.
 */
public class Client {

  private static final boolean[] tracing = new boolean[classOf.ALL.length];
  private static boolean flow = false;
  private static PrintStream out = System.err;

  static {
    setParams("ERROR");
  }

  public Client() {
  }

  public static synchronized void initialize(Applet applet) {
    candle.kjr.JR_AppContext.setApplet(applet);
    String params = applet == null ? System.getProperty("kjr.trace.params") : applet.getParameter("kjr.trace.params");
    String file = applet == null ? System.getProperty("kjr.trace.file") : applet.getParameter("kjr.trace.file");
    if (params != null)
      setParams(params);
    if (file != null && file.length() > 0) {
      try {
        out = new PrintStream(new FileOutputStream(file, true), true);
      }
      catch (IOException e) {
        System.err.println("KJR trace: cannot open " + file + ": " + e);
      }
    }
  }

  public static synchronized void terminate() {
    out.flush();
    if (out != System.err)
      out.close();
    out = System.err;
  }

  /** Switches on the kinds named in params, and off all others. */
  public static synchronized void setParams(String params) {
    java.util.Arrays.fill(tracing, false);
    flow = false;
    StringTokenizer st = new StringTokenizer(params.toUpperCase(), " ,;()");
    while (st.hasMoreTokens()) {
      String kind = st.nextToken();
      boolean all = kind.equals("ALL");
      for (int i = 0; i < classOf.ALL.length; i++)
        if (all || kind.equals(classOf.ALL[i].toString()))
          tracing[i] = true;
      if (all || kind.equals("FLOW"))
        flow = true;
    }
  }

  static boolean isTracing(classOf kind) {
    for (int i = 0; i < classOf.ALL.length; i++)
      if (classOf.ALL[i] == kind)
        return tracing[i];
    return false;
  }

  static boolean isFlowTracing() {
    return flow;
  }

  static synchronized void write(Unit unit, String text) {
    String stamp = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
    out.println(stamp + " [" + Thread.currentThread().getName() + "] " + unit.getName() + "." + text);
  }
}
