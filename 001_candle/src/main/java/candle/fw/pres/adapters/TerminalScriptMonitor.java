package candle.fw.pres.adapters;

/**
 * The view a terminal script runs in: it tells a playing script when to stop
 * and gives the values of the symbols a script names as ${NAME}.
 */
public interface TerminalScriptMonitor
{
   /** @return true if the playing script must stop */
   boolean checkAbort();

   /** @return the value of the symbol, or null if it has none */
   Object getSymbolValue(String name);
}
