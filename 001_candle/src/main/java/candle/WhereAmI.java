package candle;

import candle.kjr.trace.Function;

/** Utility for printing the call stack
 */

public class WhereAmI {



/**
 * Prints the full current stack to standard error, including this method's own frame.
 */
public static void now() {
    // The Throwable is never thrown; it only captures the stack at this point.
    Throwable t = new Throwable();
    t.fillInStackTrace();
    t.printStackTrace();
}

public static void now(String msg) {
    Throwable t = new Throwable(msg);
    t.fillInStackTrace();
    StackTraceElement[] stack = t.getStackTrace();
    // Drops frame 0, which is this method, so the printed trace starts at the caller.
    StackTraceElement[] lessFirst = new StackTraceElement[stack.length-1];
    for (int i=1; i < stack.length; i++) {
      lessFirst[i-1] = stack[i];
    }
    t.setStackTrace(lessFirst);
    t.printStackTrace();
}



/** Print the call stack using supplied Function
 */
public static void now(String msg, Function f) {
    Throwable t = new Throwable(msg);
    t.fillInStackTrace();
    StackTraceElement ste[] = t.getStackTrace();
    for (int i=0; i < ste.length; i++) {
         f.print(ste[i].toString());
    }
}

/** Print a call stack fragment of count elements, starting at start, to System.out
 */
public static void now(String msg, int start, int count) {
    Throwable t = new Throwable(msg);
    t.fillInStackTrace();
    StackTraceElement[] stack = t.getStackTrace();
    try {
      // Index 0 is this method and 1 its caller. Indices past the end throw, are caught, and
      // simply stop the output, so an oversized count prints what exists.
      for (int i=start; i < start+count; i++) {
         System.out.println(msg+" at "+stack[i].toString());
      }
    }
    catch (Exception e) {
      // indices past the end of the stack are ignored
    }
}

/** Print a call stack fragment of count elements, starting at start, using supplied Function
 */
public static void now(String msg, Function f, int start, int count) {
    Throwable t = new Throwable(msg);
    t.fillInStackTrace();
    StackTraceElement[] stack = t.getStackTrace();
    try {
      for (int i=start; i < start+count; i++) {
         f.print(msg+" at "+stack[i].toString());
      }
    }
    catch (Exception e) {
      // indices past the end of the stack are ignored
    }
}
}
