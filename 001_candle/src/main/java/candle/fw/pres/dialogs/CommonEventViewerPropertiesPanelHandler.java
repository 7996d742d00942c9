package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.adapters.TableAdapter;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

/**
 * The handler of panels/CommonEventViewerPropertiesPanel.ser: shows the
 * properties of the event (PROPERTIES_TABLE_MODEL of the data) in the
 * table view of the dialog (PROPERTIES_TABLE_ADAPTER).
 */
public class CommonEventViewerPropertiesPanelHandler extends CPanelBaseHandler
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static final long serialVersionUID = 1L;

    static Unit unit = new Unit("CommonEventViewerPropertiesPanelHandler", "candle.fw.pres.dialogs", "1.1");

    public void setData(Object obj)
    {
        Function function = unit.entry(entryOf.Public, "setData(Object)");
        super.setData(obj);
        PBasedPanelDataPool pool = (PBasedPanelDataPool) obj;
        TableAdapter table = (TableAdapter) pool.getInitialValue(CommonEventViewerPropertiesDialog.PROPERTIES_TABLE_ADAPTER);
        PBasedModel model = (PBasedModel) pool.getInitialValue(CommonEventViewerPropertiesDialog.PROPERTIES_TABLE_MODEL);
        table.setModel(model);
        table.updateComponentFromModel(model);
        function.exit();
    }
}
