package candle.fw.pres;

import java.util.EventObject;

/**
 * A button of an editing dialog was pressed (OK, Cancel, Apply, Help...): the dialog
 * hands the event to its editOK, editCancel... methods. The command names the button.
 */
public class EditEvent extends EventObject
{
    static final long serialVersionUID = 1L;

    private final String command;

    public EditEvent(Object source, String command)
    {
        super(source);
        this.command = command;
    }

    public String getCommand()
    {
        return command;
    }
}
