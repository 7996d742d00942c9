package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.kjr.panel.CPanelBaseHandler;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;

/**
 * The handler of the expression (situation override) editor's panel
 * (panels/ExpressionEditorPanel.ser): its component EXPRESSION_TABLES holds
 * the two tables of an ExpressionEditorDualTableAdapter for the situation of
 * the panel's context ("SITUATION"). The data is the override shown.
 */
public class ExpressionEditorPanelHandler extends CPanelBaseHandler
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    static final String TABLES = "EXPRESSION_TABLES";

    private ExpressionEditorDualTableAdapter adapter = null;

    public void afterPanelBuilt()
    {
        super.afterPanelBuilt();
        JComponent place = tPanel == null ? null : tPanel.getComponent(TABLES);
        if (place != null)
        {
            place.setLayout(new BorderLayout());
            place.add((Component) getDualTableAdapter().getComponent(), BorderLayout.CENTER);
        }
    }

    public ExpressionEditorDualTableAdapter getDualTableAdapter()
    {
        if (adapter == null)
            adapter = new ExpressionEditorDualTableAdapter(context == null ? null : (String) context.get("SITUATION"));
        return adapter;
    }

    /** Shows the override in the tables */
    public void setData(Object obj)
    {
        data = obj;
        getDualTableAdapter().showOverride((PBased) obj);
    }

    /** Keeps the values typed in the override */
    public void getData()
    {
        getDualTableAdapter().storeOverride();
    }
}
