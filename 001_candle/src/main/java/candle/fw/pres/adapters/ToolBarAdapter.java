package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.Adapter;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The tool bar of a view: buttons for ActionAdapters (showing the action's
 * icon, its text as the fly-over when it has an icon), other components and
 * separators, in a JToolBarAdapter. Each action is told the button made for
 * it (ActionAdapter.getComponent).
 */
public class ToolBarAdapter extends Adapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("ToolBarAdapter", "candle.fw.pres.adapters", "1.1");

    private JToolBarAdapter toolBar = new JToolBarAdapter();

    public ToolBarAdapter()
    {
        super();
    }

    public ToolBarAdapter(CNPAppContext appContext)
    {
        this();
        if (appContext != null)
        {
            appContext.bindObject(this);
        }
    }

    public Object getComponent()
    {
        return toolBar;
    }

    public JToolBar getToolBar()
    {
        return toolBar;
    }

    /**
     * Adds a push button for the action
     */
    public JButton addAction(ActionAdapter action)
    {
        return (JButton)addButton(new JButton(), action);
    }

    /**
     * Adds a toggle button for the action, selected as given
     */
    public JToggleButton addAction(ActionAdapter action, boolean selected)
    {
        JToggleButton button = (JToggleButton)addButton(new JToggleButton(), action);
        button.setSelected(selected);
        return button;
    }

    private AbstractButton addButton(AbstractButton button, ActionAdapter action)
    {
        Function function = unit.entry(entryOf.Public, "addButton(AbstractButton,ActionAdapter)");

        button.setAction(action);
        if (action.getIcon() != null)
        {
            button.setHideActionText(true);
            button.setToolTipText(action.getText());
        }
        button.setFocusable(false);
        action.setComponent(button);
        toolBar.add(button);

        if (function.isTracing(classOf.Detail))
        {
            function.print("Tool bar button added for action " + action.getAction());
        }

        return (AbstractButton)function.exitFunction(button);
    }

    public Component addComponent(Component component)
    {
        return toolBar.add(component);
    }

    public void removeComponent(Component component)
    {
        toolBar.remove(component);
    }

    /**
     * Adds the components of another tool bar, as one group
     */
    public void addToolBar(JToolBar bar)
    {
        bar.setFloatable(false);
        bar.setBorderPainted(false);
        toolBar.add(bar);
    }

    public void addSeparator()
    {
        toolBar.addSeparator();
    }

    /**
     * Adds a separator of the size, or of the look and feel's size when null
     */
    public void addSeparator(Dimension size)
    {
        if (size == null)
        {
            toolBar.addSeparator();
        }
        else
        {
            toolBar.addSeparator(size);
        }
    }

    public void removeAll()
    {
        toolBar.removeAll();
    }

    /**
     * Lays the tool bar out again after its contents changed; an empty
     * tool bar is hidden
     */
    public void contentsUpdated()
    {
        toolBar.setVisible(toolBar.getComponentCount() > 0);
        toolBar.revalidate();
        toolBar.repaint();
    }

    public void cleanup()
    {
        Component[] components = toolBar.getComponents();

        for (int i = 0; i < components.length; i++)
        {
            if (components[i] instanceof AbstractButton)
            {
                ((AbstractButton)components[i]).setAction(null);
            }
        }

        toolBar.removeAll();
        super.cleanup();
    }
}
