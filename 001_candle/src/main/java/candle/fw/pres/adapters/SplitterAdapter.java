package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.pres.Adapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.swing.ui.TivoliSplitPane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JSplitPane;

/**
 * A layout view that splits its place between two views (slot 0: left or
 * top, slot 1: right or bottom) in a TivoliSplitPane. Its orientation and
 * divider location are kept in its state ("SPLIT_ORIENTATION",
 * "SPLIT_DIVIDER_LOCATION") so that the saved layout of a workspace brings
 * them back. The arrows that collapse a side are offered in author mode.
 */
public class SplitterAdapter extends PresentationAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("SplitterAdapter", "candle.fw.pres.adapters", "1.1");

    public static final String ORIENTATION = "SPLIT_ORIENTATION";
    public static final String DIVIDER_LOCATION = "SPLIT_DIVIDER_LOCATION";

    private static final String[] SLOTS = { JSplitPane.LEFT, JSplitPane.RIGHT };

    private TivoliSplitPane pane;

    public SplitterAdapter()
    {
        super();
        pane = new TivoliSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        pane.setOneTouchExpandable(true);
        pane.setLeftComponent(null);
        pane.setRightComponent(null);
    }

    public Object getComponent()
    {
        return pane;
    }

    /**
     * Takes the orientation and divider location from the state of the
     * definition
     */
    public Object initialize(MutablePBased def) throws InvalidObjException
    {
        Object result = super.initialize(def);
        updateComponentFromState();
        return result;
    }

    public void updateComponentFromState()
    {
        Object orientation = getState().getProperty(ORIENTATION);
        Object location = getState().getProperty(DIVIDER_LOCATION);

        if (orientation instanceof Integer)
        {
            pane.setOrientation(((Integer)orientation).intValue());
        }
        if (location instanceof Integer)
        {
            pane.setDividerLocation(((Integer)location).intValue());
        }
        updateToolBarOptions();
    }

    public void updateStateFromComponent()
    {
        getState().putProperty(ORIENTATION, new Integer(pane.getOrientation()));
        getState().putProperty(DIVIDER_LOCATION, new Integer(pane.getDividerLocation()));
    }

    /**
     * Puts the view in a slot: the slot given (Integer 0 or 1, or the split
     * pane's name of it), else the view's own layout constraint, else the
     * first empty slot
     */
    public void addAdapter(Adapter adapter, Object constraints)
    {
        Function function = unit.entry(entryOf.Public, "addAdapter(Adapter,Object)");

        Object wanted = constraints;
        if (wanted == null && adapter instanceof PresentationAdapter)
        {
            wanted = ((PresentationAdapter)adapter).getLayoutConstraints();
        }

        int slot = slotOf(wanted);
        if (slot < 0)
        {
            slot = pane.getLeftComponent() == null ? 0 : 1;
        }

        Adapter former = getAdapter(slot);
        if (former != null && former != adapter)
        {
            removeAdapter(former);
        }

        if (function.isTracing(classOf.Detail))
        {
            function.print("Adapter " + adapter.adapterID + " in slot " + slot + " of " + adapterID);
        }

        super.addAdapter(adapter, SLOTS[slot]);
        function.exit();
    }

    private static int slotOf(Object constraints)
    {
        if (constraints instanceof Integer)
        {
            return ((Integer)constraints).intValue() == 0 ? 0 : 1;
        }
        if (JSplitPane.LEFT.equals(constraints) || JSplitPane.TOP.equals(constraints))
        {
            return 0;
        }
        if (JSplitPane.RIGHT.equals(constraints) || JSplitPane.BOTTOM.equals(constraints))
        {
            return 1;
        }
        return -1;
    }

    /**
     * The view in the slot, or null
     */
    public Adapter getAdapter(int slot)
    {
        Component component = slot == 0 ? pane.getLeftComponent() : pane.getRightComponent();

        for (Enumeration e = getAdapters(); component != null && e.hasMoreElements();)
        {
            Adapter adapter = (Adapter)e.nextElement();
            if (adapter.getLayoutComponent() == component)
            {
                return adapter;
            }
        }
        return null;
    }

    /**
     * Puts the component (no view; null empties the slot) in the slot
     */
    public void addComponent(Component component, int slot)
    {
        if (slot == 0)
        {
            pane.setLeftComponent(component);
        }
        else
        {
            pane.setRightComponent(component);
        }
    }

    public void setOrientation(int orientation)
    {
        pane.setOrientation(orientation);
    }

    public int getOrientation()
    {
        return pane.getOrientation();
    }

    public void setDividerSize(int size)
    {
        pane.setDividerSize(size);
    }

    public void setDividerLocation(int location)
    {
        pane.setDividerLocation(location);
    }

    public int getDividerLocation()
    {
        return pane.getDividerLocation();
    }

    /**
     * The arrows of the divider that collapse or expand a side are offered
     * only while the client is in author mode
     */
    public void updateToolBarOptions()
    {
        pane.setOneTouchExpandable(CNPGlobalAppContext.isAuthorModeEnabled());
    }

    /**
     * Lays the split pane out again (and, if recursive, the views it holds)
     */
    public void render()
    {
        layout(true);
    }
}
