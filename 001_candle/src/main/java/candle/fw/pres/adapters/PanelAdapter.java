package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.PresentationAdapter;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A view that is a panel: the panel given (or an empty one, with a border
 * layout) holds the components and the views added to it. A workspace uses
 * an empty PanelAdapter as a place holder in its layout.
 */
public class PanelAdapter extends PresentationAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private JPanel panel;
    private JPanel layoutPanel;     // the panel with the tool bar, when the view has one
    private boolean splittable = true;

    public PanelAdapter()
    {
        this(new JPanel(new BorderLayout()));
    }

    public PanelAdapter(JPanel panel)
    {
        super();
        this.panel = panel;
    }

    public Object getComponent()
    {
        return panel;
    }

    /**
     * The panel to lay out: with the view's tool bar (buildToolBar) above it
     * when the view has one, else the panel itself
     */
    public Object getLayoutComponent()
    {
        if (layoutPanel == null)
        {
            ToolBarAdapter toolBar = getToolBarAdapter();
            if (toolBar == null)
            {
                return panel;
            }
            layoutPanel = new JPanel(new BorderLayout());
            layoutPanel.add(toolBar.getToolBar(), BorderLayout.NORTH);
            layoutPanel.add(panel, BorderLayout.CENTER);
        }
        return layoutPanel;
    }

    /** The views held are placed in the panel */
    public Object getContainerComponent()
    {
        return panel;
    }

    /**
     * Adds the component to the panel (in the center of a border layout)
     */
    public void addComponent(Component component)
    {
        if (panel.getLayout() instanceof BorderLayout)
        {
            panel.add(component, BorderLayout.CENTER);
        }
        else
        {
            panel.add(component);
        }
        panel.revalidate();
    }

    public void removeComponent(Component component)
    {
        panel.remove(component);
        panel.revalidate();
    }

    /** Whether the user may split the view's place in the workspace */
    public void setSplittable(boolean splittable)
    {
        this.splittable = splittable;
    }

    public boolean isSplittable()
    {
        return splittable;
    }
}
