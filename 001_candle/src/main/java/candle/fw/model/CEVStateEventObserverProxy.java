package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

/** A StateEventObserver that adds no behavior
*  of its own.
*/
public class CEVStateEventObserverProxy
  extends StateEventObserver {
//---- static data/classes
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   static Unit unit = null;
   static {
     unit = new Unit("CEVStateEventObserverProxy","candle.fw.model","1.1.1.2");
   }


//---- ctors
public CEVStateEventObserverProxy () {
  // The implicit superclass constructor runs first; this body only records entry and exit in the
  // trace.
  Function f = unit.entry(entryOf.Public, "CEVStateEventObserverProxy()");
  f.exit();

}

}
