package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.WindowAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * A main window of the client: a JFrame whose content pane (a panel with
 * the frame's body in its center) can also be shown by the TEP applet in
 * place of its own; then the menu bar goes along at the top of the pane,
 * and the pane is no validate root so that the applet lays it out.
 */
public class FrameAdapter extends WindowAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    protected JFrame frame;
    private ContentPane contentPane = new ContentPane();
    private JPanel body = new JPanel(new BorderLayout());
    private JMenuBar menuBar = null;

    public FrameAdapter()
    {
        this(new JFrame());
    }

    public FrameAdapter(JFrame aFrame)
    {
        super(aFrame);
        frame = aFrame;
        contentPane.add(body, BorderLayout.CENTER);
        frame.setContentPane(contentPane);
    }

    public JFrame getFrame()
    {
        return frame;
    }

    public JPanel getContentPane()
    {
        return contentPane;
    }

    /** The panel in the center of the content pane that subclasses fill */
    protected JPanel getBody()
    {
        return body;
    }

    public boolean isSameContentPane(Container pane)
    {
        return pane == contentPane;
    }

    public Component getGlassPane()
    {
        return frame.getGlassPane();
    }

    public JMenuBar getJMenuBar()
    {
        return menuBar;
    }

    /** Sets the menu bar of the frame */
    public void setMenuBar(JMenuBar bar)
    {
        menuBar = bar;
        frame.setJMenuBar(bar);
    }

    /**
     * Puts the menu bar at the top of the content pane, so that it is shown
     * with the pane wherever the pane goes
     */
    public void setMenuBar()
    {
        if (menuBar != null)
        {
            frame.setJMenuBar(null);
            contentPane.add(menuBar, BorderLayout.NORTH);
            contentPane.revalidate();
        }
    }

    public boolean isValidateRoot()
    {
        return contentPane.validateRoot;
    }

    public void setValidateRoot(boolean validateRoot)
    {
        contentPane.validateRoot = validateRoot;
    }

    /**
     * The content pane, a validate root unless told otherwise
     */
    static class ContentPane extends JPanel
    {
        boolean validateRoot = true;

        ContentPane()
        {
            super(new BorderLayout());
        }

        public boolean isValidateRoot()
        {
            return validateRoot;
        }
    }
}
