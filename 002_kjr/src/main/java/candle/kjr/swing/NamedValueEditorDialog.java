package candle.kjr.swing;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

/**
 * <code>NamedValueEditorDialog</code> lets the user edit name/value pairs in a table of two
 * columns. The pairs (<code>Pair</code>s of name and value) are changed only when the user
 * presses OK; Cancel or closing the window leaves them as they were.
 **/

public class NamedValueEditorDialog extends JDialog
{
    //  Trace Setup
    static Unit unit = new Unit("NamedValueEditorDialog","candle.kjr.swing","1.1");

    /** The pairs as rows of a table: the edits are held until they are applied. */
    static class PairTableModel extends AbstractTableModel
    {
        private final Array pairs;
        private final String[] headers;
        private final boolean namesReadOnly;
        private final Object[][] cells;

        PairTableModel(Array pairs, String nameHeader, String valueHeader, boolean namesReadOnly)
        {
            this.pairs = pairs;
            this.headers = new String[] { nameHeader, valueHeader };
            this.namesReadOnly = namesReadOnly;
            cells = new Object[pairs.size()][];
            for (int i = 0; i < cells.length; i++)
            {
                Pair pair = (Pair) pairs.at(i);
                cells[i] = new Object[] { pair.first, pair.second };
            }
        }

        public int getRowCount()
        {
            return cells.length;
        }

        public int getColumnCount()
        {
            return 2;
        }

        public String getColumnName(int column)
        {
            return headers[column];
        }

        public Object getValueAt(int row, int column)
        {
            return cells[row][column];
        }

        public boolean isCellEditable(int row, int column)
        {
            return column == 1 || !namesReadOnly;
        }

        public void setValueAt(Object value, int row, int column)
        {
            cells[row][column] = value;
            fireTableCellUpdated(row, column);
        }

        /** Writes the edited names and values into the pairs. */
        void apply()
        {
            for (int i = 0; i < cells.length; i++)
            {
                Pair pair = (Pair) pairs.at(i);
                pair.first = cells[i][0];
                pair.second = cells[i][1];
            }
        }
    }

    private final PairTableModel model;
    private final JTable table;

    /**
     * @param pairs the name/value <code>Pair</code>s to edit
     * @param namesReadOnly whether only the values may be edited
     */
    public NamedValueEditorDialog(Frame owner, boolean modal, String title, String nameHeader,
                                  String valueHeader, Array pairs, boolean namesReadOnly)
    {
        super(owner, title, modal);
        Function function = unit.entry(entryOf.Public,"NamedValueEditorDialog(Frame,boolean,String,String,String,Array,boolean)");
        model = new PairTableModel(pairs, nameHeader, valueHeader, namesReadOnly);
        table = new JTable(model);
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button(UIManager.getString("OptionPane.okButtonText"), true));
        buttons.add(button(UIManager.getString("OptionPane.cancelButtonText"), false));
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
        function.exit();
    }

    /** A button closing the dialog, applying the edits when <code>apply</code>. */
    private JButton button(String text, final boolean apply)
    {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Function function = unit.entry(entryOf.Private,"close(" + apply + ")");
                if (table.isEditing())
                {
                    table.getCellEditor().stopCellEditing();
                }
                if (apply)
                {
                    model.apply();
                }
                if (function.isTracing(classOf.Detail)) function.print(apply ? "pairs changed" : "edits dropped");
                dispose();
                function.exit();
            }
        });
        return button;
    }
}
