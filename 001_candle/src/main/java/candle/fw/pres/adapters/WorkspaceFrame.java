package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.ActionListDefinition;
import candle.fw.pres.MenuBarAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The main window of a workspace: its menu bar and tool bar (made from the
 * workspace's definitions and actions), the client pane in which the
 * workspace lays out its views, and the status bar with the status text and
 * the state of the portal server. While the navigator is minimized a
 * restore button area at the left brings it back. Closing the window is
 * the workspace's close window action. The open workspace frames are
 * listed in the order they were made.
 */
public class WorkspaceFrame extends FrameAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("WorkspaceFrame", "candle.fw.pres.adapters", "1.1");

    private static final Bundle bundle = KfwBundle.getBundle();

    /** The cascaded frames are placed this far below and right of their origin */
    private static final int CASCADE_OFFSET = 30;

    /** The workspace's action closing its window */
    private static final int CLOSE_WINDOW = 120;

    private static Vector workspaceFrames = new Vector();

    private MenuBarAdapter menuBar;
    private ToolBarAdapter toolBar = new ToolBarAdapter();
    private JPanel clientPane = new JPanel(new BorderLayout());
    private StatusBar statusBar = new StatusBar();
    private JLabel serverStatus = new JLabel();
    private JPanel restoreButtonArea = null;

    /**
     * Makes the frame of the workspace with its menu bar and tool bar
     */
    public static WorkspaceFrame make(Workspace workspace)
    {
        Function function = unit.entry(entryOf.Public, "make(Workspace)");
        WorkspaceFrame wsFrame = new WorkspaceFrame(workspace);
        return (WorkspaceFrame)function.exitFunction(wsFrame);
    }

    public WorkspaceFrame(Workspace workspace)
    {
        super(new JFrame());

        setWorkspace(workspace);
        if (workspace.getAppContext() != null)
        {
            workspace.getAppContext().bindObject(this);
        }

        ActionDispatcher dispatcher = workspace.getActionDispatcher();
        menuBar = new MenuBarAdapter(workspace.getMenuBarDefinition(), dispatcher);
        setMenuBar(menuBar);
        fillToolBar(workspace.getToolBarDefinition(), dispatcher);

        statusBar.addComponent(serverStatus, Integer.MAX_VALUE);   // the last slot
        getBody().add(toolBar.getToolBar(), BorderLayout.NORTH);
        getBody().add(clientPane, BorderLayout.CENTER);
        getBody().add(statusBar, BorderLayout.SOUTH);

        // Closing the window is the workspace's close window action
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                ActionAdapter close = getWorkspace() == null ? null
                    : getWorkspace().getActionDispatcher().getAction(CLOSE_WINDOW);
                if (close != null)
                {
                    close.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "close"));
                }
                else
                {
                    close();
                }
            }

            public void windowClosed(WindowEvent e)
            {
                workspaceFrames.removeElement(WorkspaceFrame.this);
            }
        });

        workspaceFrames.addElement(this);
    }

    /**
     * The buttons of the actions of the definition; a layout constraint
     * puts the rest of the buttons at the right end
     */
    private void fillToolBar(ActionListDefinition definition, ActionDispatcher dispatcher)
    {
        for (Enumeration e = definition == null ? null : definition.elements();
             e != null && e.hasMoreElements();)
        {
            Object item = e.nextElement();

            if (item == ActionListDefinition.SEPARATOR)
            {
                toolBar.addSeparator();
            }
            else if (item == ActionListDefinition.LAYOUT_CONSTRAINT)
            {
                toolBar.addComponent(Box.createHorizontalGlue());
            }
            else if (item instanceof Integer)
            {
                ActionAdapter action = dispatcher.getAction(((Integer)item).intValue());
                if (action != null)
                {
                    toolBar.addAction(action);
                }
            }
        }
    }

    // The frames ----------------------------------------------------------

    public static Enumeration getWorkspaceFrames()
    {
        return ((Vector)workspaceFrames.clone()).elements();
    }

    public static int getWorkspaceFrameListSize()
    {
        return workspaceFrames.size();
    }

    public static WorkspaceFrame getFirstWorkspaceFrame()
    {
        return workspaceFrames.isEmpty() ? null : (WorkspaceFrame)workspaceFrames.firstElement();
    }

    /**
     * The first workspace frame of the CNP window
     */
    public static WorkspaceFrame getWorkspaceFrame(CNPAppContext appContext)
    {
        for (Enumeration e = getWorkspaceFrames(); e.hasMoreElements();)
        {
            WorkspaceFrame wsFrame = (WorkspaceFrame)e.nextElement();
            if (wsFrame.getAppContext() == appContext)
            {
                return wsFrame;
            }
        }
        return null;
    }

    // Frame ----------------------------------------------------------------

    /** The pane in which the workspace lays out its views */
    public Object getContainerComponent()
    {
        return clientPane;
    }

    public MenuBarAdapter getMenuBar()
    {
        return menuBar;
    }

    public void setImage(Image image)
    {
        frame.setIconImage(image);
    }

    public void setSize(Dimension size)
    {
        frame.setSize(size);
    }

    /**
     * Places the frame below and right of the other frame, at its size
     */
    public void setCascadeFramePosition(FrameAdapter origin)
    {
        Point location = origin.getFrame().getLocation();
        frame.setSize(origin.getFrame().getSize());
        setPosition(new Point(location.x + CASCADE_OFFSET, location.y + CASCADE_OFFSET));
    }

    public void showToolBar(boolean show)
    {
        (toolBar.getToolBar()).setVisible(show);
    }

    public void showStatusBar(boolean show)
    {
        statusBar.setVisible(show);
    }

    // Status -----------------------------------------------------------------

    public StatusBar statusBar()
    {
        return statusBar;
    }

    public void setStatus(String text)
    {
        statusBar.setMessage(text);
    }

    public void setStatusColor(Color color)
    {
        statusBar.getMessageField().setForeground(color);
    }

    public void setStatusFlyover(String text)
    {
        statusBar.getMessageField().setToolTipText(text);
    }

    /**
     * Shows the state of the portal server (SystemStateMgr's server state:
     * 0 available) in the status bar
     */
    public void setServerStatusArea(int serverState)
    {
        Function function = unit.entry(entryOf.Public, "setServerStatusArea(int)");
        String text = bundle.getString("SERVER_STATUS_" + serverState);

        serverStatus.setText(text);
        serverStatus.setForeground(serverState == 0 ? Color.BLACK : Color.RED);

        if (function.isTracing(classOf.Detail))
        {
            function.print("Server status " + serverState + ": " + text);
        }

        function.exit();
    }

    // Restore button area ------------------------------------------------------

    public boolean isRestoreButtonVisible()
    {
        return restoreButtonArea != null;
    }

    /**
     * Shows, at the left of the client pane, a button that restores the
     * minimized navigator
     */
    public void createRestoreButtonArea()
    {
        if (restoreButtonArea == null)
        {
            JButton restore = new JButton(bundle.getString("RESTORE_NAVIGATOR"));
            restore.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (getWorkspace() != null)
                    {
                        getWorkspace().restoreNavigator();
                    }
                }
            });
            restoreButtonArea = new JPanel(new BorderLayout());
            restoreButtonArea.add(restore, BorderLayout.NORTH);
            getBody().add(restoreButtonArea, BorderLayout.WEST);
            getBody().revalidate();
        }
    }

    public void removeRestoreButtonArea()
    {
        if (restoreButtonArea != null)
        {
            getBody().remove(restoreButtonArea);
            getBody().revalidate();
            restoreButtonArea = null;
        }
    }

    public void cleanup()
    {
        workspaceFrames.removeElement(this);
        toolBar.cleanup();
        super.cleanup();
    }
}
