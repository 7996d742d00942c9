package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * An action of the presentation (a menu item, a tool bar button) with a numeric id.
 * Performing it hands an ActionAdapterEvent (the id, the object of the action, the
 * Swing event) to its listener, mostly the ActionDispatcher of a workspace, which
 * passes it on to the workspace. Its text, icon, fly-over text and mnemonic come from
 * its ResourceGroup or are given. A selectable action (a check box menu item) keeps
 * its selection in Action.SELECTED_KEY. A tool bar shows it as its component; an action
 * of a popup menu knows the input event that opened the menu.
 */
public class ActionAdapter extends AbstractAction
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static final long serialVersionUID = 1L;

    static Unit unit = new Unit("ActionAdapter", "candle.fw.pres", "1.1");

    /** Key of the value telling whether the items of the action are shown. */
    public static final String VISIBLE = "ActionAdapter.visible";
    /** Keys of the mnemonic (Integer key code) and of the accelerator text of an action. */
    public static final String MNEMONIC = "-11030";
    public static final String ACCELERATOR = "-11040";

    private transient ActionAdapterListener listener;
    private final int action;
    private transient Object object = null;
    private ResourceGroup resourceGroup = null;
    private boolean augmented = false;
    private transient AbstractButton component = null;
    private transient AdapterInputEvent inputEvent = null;

    public ActionAdapter(ActionAdapterListener listener, int action)
    {
        this.listener = listener;
        this.action = action;
        putValue(VISIBLE, Boolean.TRUE);
    }

    public ActionAdapter(ActionAdapterListener listener, int action, String text)
    {
        this(listener, action);
        setText(text);
    }

    public ActionAdapter(ActionAdapterListener listener, int action, String text, Icon icon)
    {
        this(listener, action, text);
        setIcon(icon);
    }

    public ActionAdapter(ActionAdapterListener listener, int action, String text, Image image)
    {
        this(listener, action, text, image != null ? new ImageIcon(image) : null);
    }

    /** An action with a fly-over text and a long description. */
    public ActionAdapter(ActionAdapterListener listener, int action, String text, Icon icon,
                         String toolTip, String description)
    {
        this(listener, action, text, icon);
        putValue(SHORT_DESCRIPTION, toolTip);
        putValue(LONG_DESCRIPTION, description);
    }

    public ActionAdapter(ActionAdapterListener listener, int action, ResourceGroup resourceGroup)
    {
        this(listener, action);
        setResourceGroup(resourceGroup);
    }

    /**
     * The action placing a view of the type (an AdapterType): its object is the type, its
     * resources are the type's (its getResourceGroup(), called by name as the actions are
     * below the views; else the group of its id "-1020").
     */
    public ActionAdapter(ActionAdapterListener listener, int action, PBased adapterType)
    {
        this(listener, action, resourcesOf(adapterType));
        setObject(adapterType);
    }

    private static ResourceGroup resourcesOf(PBased adapterType)
    {
        try
        {
            return (ResourceGroup) adapterType.getClass().getMethod("getResourceGroup").invoke(adapterType);
        }
        catch (Exception e)
        {
            return new ResourceGroup(String.valueOf(adapterType.getProperty("-1020")));
        }
    }

    /** The id of the action. */
    public int getAction()
    {
        return action;
    }

    public ActionAdapterListener getListener()
    {
        return listener;
    }

    public void setListener(ActionAdapterListener listener)
    {
        this.listener = listener;
    }

    /** The object the action carries to its listener (ActionAdapterEvent.getObjSource). */
    public Object getObject()
    {
        return object;
    }

    public void setObject(Object object)
    {
        this.object = object;
    }

    public ResourceGroup getResourceGroup()
    {
        return resourceGroup;
    }

    /** Takes text, icon, fly-over text and mnemonic of the group (for a null group: keeps them). */
    public void setResourceGroup(ResourceGroup resourceGroup)
    {
        this.resourceGroup = resourceGroup;
        if (resourceGroup == null)
            return;
        setText(resourceGroup.getText());
        setIcon(resourceGroup.getIcon());
        putValue(SHORT_DESCRIPTION, resourceGroup.getToolTipText());
        int mnemonic = resourceGroup.getMnemonic();
        if (mnemonic != 0)
            putValue(MNEMONIC, new Integer(mnemonic));
    }

    public String getText()
    {
        return (String) getValue(NAME);
    }

    public void setText(String text)
    {
        putValue(NAME, text);
    }

    public Icon getIcon()
    {
        return (Icon) getValue(SMALL_ICON);
    }

    public void setIcon(Icon icon)
    {
        putValue(SMALL_ICON, icon);
    }

    public boolean isSelected()
    {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    public void setSelected(boolean selected)
    {
        putValue(SELECTED_KEY, Boolean.valueOf(selected));
    }

    public boolean isVisible()
    {
        return !Boolean.FALSE.equals(getValue(VISIBLE));
    }

    public void setVisible(boolean visible)
    {
        putValue(VISIBLE, Boolean.valueOf(visible));
    }

    /** Also sets the Swing mnemonic for MNEMONIC and the Swing accelerator for ACCELERATOR. */
    public void putValue(String key, Object value)
    {
        super.putValue(key, value);
        if (MNEMONIC.equals(key) && value instanceof Integer && ((Integer) value).intValue() != 0)
            super.putValue(MNEMONIC_KEY, value);
        else if (ACCELERATOR.equals(key) && value instanceof String)
            super.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke((String) value));
    }

    /** The button showing the action on a tool bar; null when there is none. */
    public AbstractButton getComponent()
    {
        return component;
    }

    public void setComponent(AbstractButton component)
    {
        this.component = component;
    }

    /** The input event (such as the mouse click) that opened the popup menu of the action. */
    public AdapterInputEvent getInputEvent()
    {
        return inputEvent;
    }

    public void setInputEvent(AdapterInputEvent inputEvent)
    {
        this.inputEvent = inputEvent;
    }

    /** Forgets the listener, the object, the button and the listeners of the action. */
    public void cleanup()
    {
        if (component != null)
            component.setAction(null);
        java.beans.PropertyChangeListener[] list = getPropertyChangeListeners();
        for (int i = 0; i < list.length; i++)
            removePropertyChangeListener(list[i]);
        listener = null;
        object = null;
        component = null;
        inputEvent = null;
    }

    /** Whether the last performing of the action was with Shift or Ctrl held down. */
    public boolean augmentationKeyPressed()
    {
        return augmented;
    }

    /** Hands the action to the listener. */
    public void actionPerformed(ActionEvent event)
    {
        Function function = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
        augmented = event != null && (event.getModifiers() & (ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK)) != 0;
        if (function.isTracing(classOf.Detail))
            function.print("action " + action + " (" + getText() + ") to " + listener);
        if (event != null && event.getSource() instanceof javax.swing.JCheckBoxMenuItem)   // its click selected it: the listener does
            setSelected(!((javax.swing.JCheckBoxMenuItem) event.getSource()).isSelected());
        if (listener != null && isEnabled())
            listener.actionPerformed(new ActionAdapterEvent(this, action, object, event));
        function.exit();
    }

    public String toString()
    {
        return "ActionAdapter[" + action + "," + getText() + "]";
    }
}
