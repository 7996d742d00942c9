package candle.fw;

import candle.kjr.BuildInfo;
import candle.kjr.JR_Globals;

/** All static constants have been centralized
 *  in interfaces externalized to here.
 */
public interface FW_Globals {
                      static final boolean  IS_TRACING = true;
                      static final String   CLIENT_VERSION = "CJ062209";
                      /**
                       * This value comes from a method call, so it is set when the interface
                       * initializes rather than being inlined into callers like the literal
                       * constants.
                       */
                      static final String   CLIENT_BUILD_LEVEL = BuildInfo.getBuildID();
                      static final boolean  IS_JDK_1_3_1_SUPPORTED = true;
                      static final boolean  IS_JDK_1_4_2_SUPPORTED = false;
                      static final String   IBMCopyright = JR_Globals.IBMCopyright;
}
