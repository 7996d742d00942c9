package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The advanced options of a query, kept in its table row ("-1039"): the
 * column it sorts by ("-2550"), the column it groups by ("-2552") and a
 * FIRST or LAST function over a column ("-17032", such as
 * "LAST(TABLE.COLUMN)"). The columns offered are the query's visible
 * columns ("-16003"). OK stores the choices; an empty choice removes the
 * option.
 */
public class AdvancedQueryOptionsDialog extends DialogAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("AdvancedQueryOptionsDialog", "candle.fw.pres.dialogs", "1.1");

    private static final String[] FUNCTIONS = {"", "FIRST", "LAST"};

    private MutablePBased tableRow;
    private Array columns = new Array();
    private JComboBox sortBy;
    private JComboBox groupBy;
    private JComboBox function = new JComboBox(FUNCTIONS);
    private JComboBox functionColumn;

    public AdvancedQueryOptionsDialog(Frame parent, PBasedModel query, String title)
    {
        super(parent, true, OK + CANCEL, false);
        Function work = unit.entry(entryOf.Public, "AdvancedQueryOptionsDialog(Frame,PBasedModel,String)");
        setTitle(title);
        tableRow = (MutablePBased) query.getProperty("-1039");
        columns.add("");
        addColumns(tableRow.getProperty("-16003"));
        addColumns(tableRow.getProperty("-2550"));
        addColumns(tableRow.getProperty("-2552"));
        sortBy = columnBox(first(tableRow.getProperty("-2550")));
        groupBy = columnBox(first(tableRow.getProperty("-2552")));
        String fl = (String) tableRow.getProperty("-17032", "");
        int open = fl.indexOf('(');
        String flColumn = "";
        if (open > 0 && fl.endsWith(")"))
        {
            function.setSelectedItem(fl.substring(0, open));
            flColumn = fl.substring(open + 1, fl.length() - 1);
            addColumns(flColumn);
        }//end if
        functionColumn = columnBox(flColumn);
        JPanel form = createFormPane();
        addFormRow(form, ResString.getString("QUERYSORTBY") + ":", sortBy);
        addFormRow(form, ResString.getString("QUERYGROUPBY") + ":", groupBy);
        JPanel fPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fPane.add(function);
        fPane.add(functionColumn);
        addFormRow(form, ResString.getString("QUERYFIRSTLAST") + ":", fPane);
        getClientPane().add(form, BorderLayout.CENTER);
        work.exit();
    }

    // adds the column ids of a sequence (or a single id) not yet offered
    private void addColumns(Object value)
    {
        if (value instanceof Sequence)
        {
            for (int i = 0; i < ((Sequence) value).size(); i++) addColumns(((Sequence) value).at(i));
        }//end if
        else if (value instanceof String && !columns.contains(value))
        {
            columns.add(value);
        }//end else
    }

    private static String first(Object value)
    {
        return (value instanceof Sequence && !((Sequence) value).isEmpty()) ? (String) ((Sequence) value).at(0) : "";
    }

    // a box of the columns (by caption), the given one selected
    private JComboBox columnBox(String selected)
    {
        JComboBox box = new JComboBox();
        for (int i = 0; i < columns.size(); i++)
        {
            String id = (String) columns.at(i);
            box.addItem(id.length() == 0 ? "" : ExpressionHelper.convertToCaptionName(id));
        }//end for
        box.setSelectedIndex(Math.max(0, columns.indexOf(selected)));
        return box;
    }

    private String columnOf(JComboBox box)
    {
        return (String) columns.at(Math.max(0, box.getSelectedIndex()));
    }

    /** Stores the options in the table row and ends. */
    @Override
    public void editOK(EditEvent e)
    {
        Function work = unit.entry(entryOf.Public, "editOK(EditEvent)");
        putList("-2550", columnOf(sortBy));
        putList("-2552", columnOf(groupBy));
        String fColumn = columnOf(functionColumn);
        String fName = (String) function.getSelectedItem();
        if (fName.length() > 0 && fColumn.length() > 0)
        {
            tableRow.putProperty("-17032", fName + "(" + fColumn + ")");
        }//end if
        else
        {
            tableRow.removeProperty("-17032");
        }//end else
        end();
        work.exit();
    }

    private void putList(String key, String column)
    {
        if (column.length() == 0)
        {
            tableRow.removeProperty(key);
            return;
        }//end if
        Array list = new Array();
        list.add(column);
        tableRow.putProperty(key, list);
    }
}
