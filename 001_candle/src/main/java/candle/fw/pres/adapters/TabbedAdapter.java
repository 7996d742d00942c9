package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.Adapter;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A layout view that shows each view it holds in a tab of a JTabbedPane:
 * the tab's title is the view's name ("-1022"), its fly-over the view's
 * description ("-1023"). The tab selected before the current one can be
 * selected again (selectPreviousAdapter).
 */
public class TabbedAdapter extends PresentationAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("TabbedAdapter", "candle.fw.pres.adapters", "1.1");

    private JTabbedPane tabs;
    private JPanel layoutPanel = null;     // holds the tabbed pane
    private Component previous = null;
    private Component current = null;
    private boolean splittable = true;

    private ChangeListener selectionTracker = new ChangeListener()
    {
        public void stateChanged(ChangeEvent e)
        {
            Component selected = tabs.getSelectedComponent();
            if (selected != current)
            {
                previous = current;
                current = selected;
                // the user (or the program) chose another tab: the listeners of the
                // state (the navigator) are told the view now shown ("-4301")
                Adapter shown = previous == null || selected == null ? null : getAdapter(selected);
                if (shown != null)
                {
                    getState().putProperty("-4301", shown);
                    getState().removeProperty("-4301");
                }
            }
        }
    };

    public TabbedAdapter()
    {
        super();
        setComponent(new JTabbedPane());
    }

    /**
     * Uses the tabbed pane (a specialized one) in place of the former one
     */
    public void setComponent(JTabbedPane pane)
    {
        if (tabs != null)
        {
            tabs.removeChangeListener(selectionTracker);
        }
        if (layoutPanel != null)
        {
            layoutPanel.removeAll();
            layoutPanel.add(pane, BorderLayout.CENTER);
        }
        tabs = pane;
        tabs.addChangeListener(selectionTracker);
        current = tabs.getSelectedComponent();
        previous = null;
    }

    public Object getComponent()
    {
        return tabs;
    }

    /**
     * The panel holding the tabbed pane, to lay out (a panel, as the layouts
     * of the dialogs take it)
     */
    public Object getLayoutComponent()
    {
        if (layoutPanel == null)
        {
            layoutPanel = new JPanel(new BorderLayout());
            layoutPanel.add(tabs, BorderLayout.CENTER);
        }
        return layoutPanel;
    }

    /** The views held are placed in the tabs */
    public Object getContainerComponent()
    {
        return tabs;
    }

    /**
     * Adds the view in a new tab
     */
    public void addAdapter(Adapter adapter, Object constraints)
    {
        Function function = unit.entry(entryOf.Public, "addAdapter(Adapter,Object)");

        // a navigator view ("-5000" of its context) shows its tool bar (list of views, Find) above it
        Object panel = adapter.getLayoutComponent();
        if (adapter.getContext() != null && Boolean.TRUE.equals(adapter.getContext().getProperty("-5000"))
            && panel instanceof JPanel && ((JPanel)panel).getLayout() instanceof BorderLayout
            && ((BorderLayout)((JPanel)panel).getLayout()).getLayoutComponent(BorderLayout.NORTH) == null
            && ((PresentationAdapter)adapter).getToolBarAdapter() != null)
        {
            ((JPanel)panel).add(((PresentationAdapter)adapter).getToolBarAdapter().getToolBar(), BorderLayout.NORTH);
        }
        super.addAdapter(adapter, constraints);
        Object component = adapter.getLayoutComponent();
        int index = component instanceof Component ? tabs.indexOfComponent((Component)component) : -1;

        if (index >= 0)
        {
            Object title = adapter.getProperty("-1022");
            Object tip = adapter.getProperty("-1023");
            tabs.setTitleAt(index, title == null ? "" : title.toString());
            tabs.setToolTipTextAt(index, tip == null ? null : tip.toString());
        }

        function.exit();
    }

    /**
     * Adds the view in a new tab, at the place its layout constraints say
     */
    public void addComponent(PresentationAdapter adapter)
    {
        addAdapter(adapter, adapter.getLayoutConstraints());
    }

    /**
     * Adds a component that is no view in a new tab titled by its name
     */
    public void addComponent(Component component)
    {
        tabs.addTab(component.getName() == null ? "" : component.getName(), component);
    }

    public void selectAdapter(Adapter adapter)
    {
        Object component = adapter == null ? null : adapter.getLayoutComponent();
        if (component instanceof Component && tabs.indexOfComponent((Component)component) >= 0)
        {
            tabs.setSelectedComponent((Component)component);
        }
    }

    /**
     * Selects the tab that was selected before the current one
     */
    public void selectPreviousAdapter()
    {
        if (previous != null && tabs.indexOfComponent(previous) >= 0)
        {
            tabs.setSelectedComponent(previous);
        }
    }

    /**
     * The view shown by the component of a tab, or null
     */
    public Adapter getAdapter(Component component)
    {
        for (Enumeration e = getAdapters(); e.hasMoreElements();)
        {
            Adapter adapter = (Adapter)e.nextElement();
            if (adapter.getLayoutComponent() == component || adapter.getComponent() == component)
            {
                return adapter;
            }
        }
        return null;
    }

    public void enableAllTabs(boolean enable)
    {
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            tabs.setEnabledAt(i, enable);
        }
    }

    /**
     * Enables or disables the tabs but the selected one
     */
    public void enableNonSelectedTabs(boolean enable)
    {
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            if (i != tabs.getSelectedIndex())
            {
                tabs.setEnabledAt(i, enable);
            }
        }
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

    public void cleanup()
    {
        tabs.removeChangeListener(selectionTracker);
        tabs.removeAll();
        previous = current = null;
        super.cleanup();
    }
}
