package candle.fw.pres.adapters;

import java.util.Enumeration;

/**
 * The scripts of a terminal emulator view, as the script dialogs use them.
 * Names of local (workspace) scripts start with a space; other names are
 * global scripts.
 */
public interface TerminalScriptMgr
{
   /** @return the names of all scripts */
   Enumeration scripts();

   /** @return the script of that name, or null */
   TerminalScript getScript(String name);

   boolean removeScript(String name);

   /** @return the name of the script played when the view connects, or "" */
   String getStartupScript();

   boolean setStartupScript(String name);

   boolean startPlayer(String name);

   boolean stopPlayer();

   boolean isPlayerActive();
}
