package candle.fw.pres;

import java.awt.event.ActionEvent;
import java.util.EventObject;

/**
 * An action of an ActionAdapter: its id, the object the action carries (such as the
 * workspace definition of a workspace menu item) and the Swing event that set it off.
 * The source is the ActionAdapter.
 */
public class ActionAdapterEvent extends EventObject
{
    static final long serialVersionUID = 1L;

    private final int action;
    private Object objSource;
    private final transient ActionEvent actionEvent;

    public ActionAdapterEvent(Object source, int action, Object objSource, ActionEvent actionEvent)
    {
        super(source);
        this.action = action;
        this.objSource = objSource;
        this.actionEvent = actionEvent;
    }

    public int getAction()
    {
        return action;
    }

    public Object getObjSource()
    {
        return objSource;
    }

    public void setObjSource(Object objSource)
    {
        this.objSource = objSource;
    }

    public ActionEvent getActionEvent()
    {
        return actionEvent;
    }
}
