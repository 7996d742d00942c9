package candle.fw.pres.adapters;

/**
 * What a terminal script drives: the terminal emulator session it sends its
 * keys to (see TerminalScript.play).
 */
public interface TerminalInterface
{
   /**
    * Send keys to the host session. Host keys are written as mnemonics in
    * brackets, e.g. "[enter]", "[pf3]", "[clear]".
    *
    * @return true if the keys were sent
    */
   boolean sendKeys(String keys);

   /**
    * Wait until the session is connected and ready for input.
    *
    * @param timeout the longest wait in milliseconds (0: do not wait)
    * @return true if the session is ready
    */
   boolean waitForReady(int timeout);
}
