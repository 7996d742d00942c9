package candle.fw.help;

import candle.fw.FW_Globals;
import candle.kjr.help.HelpManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.io.IOException;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * The help browser of the client: one window, made on the first help page asked for,
 * showing the HTML pages HelpManager gives it and following their links.
 * shutdown() closes it when the client ends.
 */
public class ICEBrowserLoader implements HelpManager.BrowserLoader
{
  public final static String copyright = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("ICEBrowserLoader", "candle.fw.help", "1.1");

  private static JFrame frame = null;
  private static JEditorPane pane = null;

  public void showURL(final String url)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        show(url);
      }
    });
  }

  private static synchronized void show(String url)
  {
    Function function = unit.entry(entryOf.Private, "show(String)");
    if (frame == null)
    {
      pane = new JEditorPane();
      pane.setEditable(false);
      pane.addHyperlinkListener(new HyperlinkListener()
      {
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
          if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            show(e.getURL().toString());
        }
      });
      frame = new JFrame("Help");
      frame.getContentPane().add(new JScrollPane(pane));
      frame.setSize(800, 600);
    }
    try
    {
      pane.setPage(url);
      frame.setVisible(true);
      frame.toFront();
    }
    catch (IOException e)
    {
      if (function.isTracing(classOf.Error))
        function.print("Cannot show help page " + url + ": " + e);
    }
    function.exit();
  }

  /** Closes the help window. */
  public static synchronized void shutdown()
  {
    if (frame != null)
      frame.dispose();
    frame = null;
    pane = null;
  }
}
