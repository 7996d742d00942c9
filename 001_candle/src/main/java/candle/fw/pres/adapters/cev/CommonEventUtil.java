package candle.fw.pres.adapters.cev;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Helpers of the common event views: telling common event rows (rows of the
 * common event table, which name their event connector "CONNECTORID") and,
 * among them, the events of this monitoring server (their connector key is
 * "node/!/origin/!/class"), and sharing a table's width among its columns.
 */
public final class CommonEventUtil
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /** The separator of the parts of the connector key of an ITM event. */
    public static final String ITM_KEY_SEPARATOR = "/!/";

    private CommonEventUtil()
    {
    }

    /** Whether the object is a row of common events. */
    public static boolean isCommonEventRow(Object object)
    {
        return object instanceof PBasedTable.Row && ((PBasedTable.Row)object).getProperty("CONNECTORID") != null;
    }

    /** Whether the common event row is an event of this monitoring server (ITM). */
    public static boolean isITMEvent(Object row)
    {
        Object key = isCommonEventRow(row) ? ((PBasedTable.Row)row).getProperty("CONNECTORKEY") : null;
        return key instanceof String && ((String)key).indexOf(ITM_KEY_SEPARATOR) > 0;
    }

    /**
     * Gives the columns of the table equal preferred widths that together
     * fill the visible width of the scroll pane (not less than their minimum).
     */
    public static void setPrefColWidthsSame(JTable table, JScrollPane scrollPane)
    {
        TableColumnModel columns = table.getColumnModel();
        int count = columns.getColumnCount();
        if (count == 0)
        {
            return;
        }
        Dimension visible = scrollPane.getViewport().getExtentSize();
        int width = Math.max(visible.width / count, 1);
        for (int i = 0; i < count; i++)
        {
            columns.getColumn(i).setPreferredWidth(Math.max(width, columns.getColumn(i).getMinWidth()));
        }
    }
}
