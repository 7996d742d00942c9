package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Gives the client's tables their standard look: the standard font and a row
 * height fitting it, headers drawn as labels (their tool tip can be set), and
 * columns sized to their headers or to their contents.
 */
public class TableHelper
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("TableHelper", "candle.fw.pres.adapters", "1.1");

    private TableHelper()
    {
    }

    /** The font of the client's tables. */
    public static Font getStdFont()
    {
        Font font = UIManager.getFont("Table.font");
        return font != null ? font : new Font("Dialog", Font.PLAIN, 12);
    }

    /**
     * Gives the table the standard font, a row height fitting the font, fixed
     * column order and the resize mode: columns share the width of the table
     * (autoResize) or keep their own widths in a scrolled table.
     */
    public static void prepStdTable(JTable table, boolean autoResize)
    {
        Function function = unit.entry(entryOf.Public, "prepStdTable(JTable,boolean)");
        Font font = getStdFont();
        table.setFont(font);
        table.setRowHeight(table.getFontMetrics(font).getHeight() + 4);
        table.setAutoResizeMode(autoResize ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
        if (table.getTableHeader() != null)
            table.getTableHeader().setReorderingAllowed(false);
        function.exit();
    }

    /** Draws every header of the table with a label renderer in the header's look. */
    public static void prepStdHeaderRenderer(JTable table)
    {
        Function function = unit.entry(entryOf.Public, "prepStdHeaderRenderer(JTable)");
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++)
            columns.getColumn(i).setHeaderRenderer(new HeaderRenderer());
        function.exit();
    }

    /** Makes each column as wide as its header plus the margin. */
    public static void resizeTableColumnHeaders(JTable table, int margin)
    {
        resize(table, margin, false);
    }

    /** Makes each column as wide as the widest of its header and cells plus the margin. */
    public static void resizeTableColumns(JTable table, int margin)
    {
        resize(table, margin, true);
    }

    private static void resize(JTable table, int margin, boolean withCells)
    {
        Function function = unit.entry(entryOf.Private, "resize(JTable,int,boolean)");
        TableColumnModel columns = table.getColumnModel();
        for (int c = 0; c < columns.getColumnCount(); c++)
        {
            TableColumn column = columns.getColumn(c);
            TableCellRenderer header = column.getHeaderRenderer();
            if (header == null && table.getTableHeader() != null)
                header = table.getTableHeader().getDefaultRenderer();
            int width = header == null ? 0 : header.getTableCellRendererComponent(table, column.getHeaderValue(),
                                                                                  false, false, -1, c).getPreferredSize().width;
            for (int r = 0; withCells && r < table.getRowCount(); r++)
            {
                Component cell = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            column.setPreferredWidth(width + margin);
            if (table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF)
                column.setWidth(width + margin);
        }
        function.exit();
    }

    /** A header drawn as a centered label with the header's colors, font and border. */
    static class HeaderRenderer extends DefaultTableCellRenderer
    {
        HeaderRenderer()
        {
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                                                       boolean focused, int row, int column)
        {
            JTableHeader header = table == null ? null : table.getTableHeader();
            if (header != null)
            {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setText(value == null ? "" : value.toString());
            return this;
        }
    }
}
