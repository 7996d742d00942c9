package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Container;
import java.util.Hashtable;

/**
 * The properties action of a row of the common event console: shows the
 * properties of its event in the CommonEventViewerPropertiesDialog.
 */
public class CommonEventPropertiesActionHandler extends ActionHandlerAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("CommonEventPropertiesActionHandler", "candle.fw.pres.dialogs", "1.1");

    /** Enabled for one common event row. */
    public boolean isEnabled(Hashtable context, Object[] targets, Object[] arguments, int count)
    {
        return targets != null && targets.length == 1 && CommonEventUtil.isCommonEventRow(targets[0]);
    }

    public void execute(Hashtable context, Object target, Object[] arguments)
    {
        Function function = unit.entry(entryOf.Public, "execute(Hashtable,Object,Object[])");
        Workspace workspace = (Workspace) context.get("WORKSPACE");
        Container parent = workspace == null ? null : (Container) workspace.getParentContainer().getComponent();
        CommonEventViewerPropertiesDialog dialog = new CommonEventViewerPropertiesDialog(parent, (PBasedTable.Row) target);
        dialog.run();
        function.exit();
    }
}
