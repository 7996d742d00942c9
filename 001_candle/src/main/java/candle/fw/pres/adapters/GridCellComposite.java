package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ResString;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The frame of an editing grid (a query's specification, a situation's
 * formula): a titled border, the name of the object edited, the grid of the
 * table adapter with a row header numbering its rows, and a button bar with
 * "Show formula", which shows the formula of the grid as text: the
 * conditions of a row joined by AND, the rows joined by OR.
 */
public class GridCellComposite extends JPanel implements ActionListener, TableModelListener
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("GridCellComposite", "candle.fw.pres.adapters", "1.1");

    /** Row header kinds: none, the row numbers, the row numbers with the first row (the column choices) unnumbered. */
    public static final int NO_HEADER = 0;
    public static final int NUMBERED = 1;
    public static final int NUMBERED_AFTER_FIRST = 2;

    private TableAdapter grid;
    private JLabel objectName = new JLabel();
    private JList rowHeader = new JList();
    private int headerKind = NUMBERED;
    private JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton showFormula = new JButton(ResString.getString("SHOWFORMULA"));
    private JTextArea formula = new JTextArea(3, 40);
    private JScrollPane formulaPane = new JScrollPane(formula);

    /**
     * @param grid the table adapter edited
     * @param titleKey the text key of the title
     * @param font the font of the title and the name
     * @param showName whether the name of the object edited shows above the grid
     */
    public GridCellComposite(TableAdapter grid, String titleKey, Font font, boolean showName)
    {
        super(new BorderLayout(0, 4));
        Function work = unit.entry(entryOf.Public, "GridCellComposite(TableAdapter,String,Font,boolean)");
        this.grid = grid;
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            ResString.getString(titleKey), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
            font, Colors.borderTextForeground()));
        objectName.setFont(font);
        if (showName) add(objectName, BorderLayout.NORTH);
        add((Component) grid.getLayoutComponent(), BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        formula.setEditable(false);
        formula.setLineWrap(true);
        formulaPane.setVisible(false);
        south.add(formulaPane, BorderLayout.CENTER);
        buttonBar.add(showFormula);
        showFormula.setEnabled(false);
        showFormula.addActionListener(this);
        south.add(buttonBar, BorderLayout.SOUTH);
        add(south, BorderLayout.SOUTH);
        rowHeader.setBackground(getBackground());
        grid.getTableComponent().getModel().addTableModelListener(this);
        updateRowHeader();
        work.exit();
    }

    /** Shows the name of the object edited. */
    public void setEditingObjectName(String name)
    {
        objectName.setText(name == null ? "" : name);
    }

    /**
     * Sets the kind of row header (NO_HEADER, NUMBERED, NUMBERED_AFTER_FIRST);
     * fixed: the header takes no selection (no dragging of rows from it).
     */
    public void setGridRowHeader(int kind, boolean fixed)
    {
        headerKind = kind;
        rowHeader.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowHeader.setEnabled(!fixed);
        rowHeader.setFocusable(!fixed);
        updateRowHeader();
    }

    private void updateRowHeader()
    {
        final JTable table = grid.getTableComponent();
        //
        // A new model of the table drops the row header: put it back
        // (unless columns are locked there)
        //
        JScrollPane scroller = grid.getScrollPane();
        if (scroller.getRowHeader() == null || scroller.getRowHeader().getView() == null)
        {
            scroller.setRowHeaderView(rowHeader);
        }//end if
        rowHeader.setVisible(headerKind != NO_HEADER);
        rowHeader.setFixedCellHeight(table.getRowHeight());
        rowHeader.setModel(new AbstractListModel()
        {
            public int getSize()
            {
                return table.getRowCount();
            }

            public Object getElementAt(int row)
            {
                if (headerKind == NUMBERED_AFTER_FIRST) return row == 0 ? " " : " " + row + " ";
                return " " + (row + 1) + " ";
            }
        });
        rowHeader.revalidate();
        rowHeader.repaint();
    }

    /** The rows of the grid changed: the header follows. */
    public void tableChanged(TableModelEvent e)
    {
        updateRowHeader();
    }

    /** Ends the editing of a cell and clears the selection of the grid. */
    public void reset()
    {
        JTable table = grid.getTableComponent();
        if (table.getCellEditor() != null) table.getCellEditor().stopCellEditing();
        table.clearSelection();
        formulaPane.setVisible(false);
        updateRowHeader();
    }

    /** Shows or hides the button bar. */
    public void setButtons(boolean shown)
    {
        buttonBar.setVisible(shown || showFormula.isEnabled());
    }

    /** Offers (or no longer) the "Show formula" button. */
    public void setShowFormulaEnabled(boolean enabled)
    {
        showFormula.setEnabled(enabled);
        buttonBar.setVisible(enabled || buttonBar.isVisible());
    }

    /** "Show formula": shows or hides the formula text of the grid. */
    public void actionPerformed(ActionEvent e)
    {
        PBasedModel model = grid.getModel();
        formula.setText(model instanceof PBasedTable ? formulaText((PBasedTable) model, false, 0, 0) : "");
        formulaPane.setVisible(!formulaPane.isVisible());
        revalidate();
    }

    /**
     * Returns the formula of the table as text: from the first row and
     * column given, the conditions (ExpressionPredicate cells) of a row
     * joined by AND and put in parentheses when more than one, the rows
     * joined by OR; attributes by their ids when internal, else by caption.
     */
    public static String formulaText(PBasedTable table, boolean internal, int firstRow, int firstCol)
    {
        StringBuffer text = new StringBuffer();
        for (int row = firstRow; row < table.getRowCount(); row++)
        {
            StringBuffer line = new StringBuffer();
            int count = 0;
            for (int col = firstCol; col < table.getColumnCount(); col++)
            {
                Object cell = table.getCell(row, col);
                if (!(cell instanceof ExpressionPredicate) || ((ExpressionPredicate) cell).value() == null
                    || ((ExpressionPredicate) cell).value().trim().length() == 0)
                {
                    continue;
                }//end if
                ExpressionPredicate predicate = (ExpressionPredicate) cell;
                PBased column = (PBased) table.getColumn(col);
                if (predicate.attribute() == null) predicate.setAttribute((String) column.getProperty("-1020"));
                if (predicate.captionName() == null)
                {
                    predicate.setCaptionName((String) column.getProperty("-16009", column.getProperty("-1022", predicate.attribute())));
                }//end if
                if (count++ > 0) line.append(" AND ");
                line.append(predicate.formPredicate(!"VALUE".equals(predicate.function()), true, !internal, true));
            }//end for
            if (count == 0) continue;
            if (text.length() > 0) text.append(" OR ");
            text.append(count > 1 ? "(" + line + ")" : line.toString());
        }//end for
        return text.toString();
    }

    public void cleanup()
    {
        showFormula.removeActionListener(this);
        if (grid != null && grid.getTableComponent() != null)
        {
            grid.getTableComponent().getModel().removeTableModelListener(this);
        }//end if
        removeAll();
        grid = null;
    }
}
