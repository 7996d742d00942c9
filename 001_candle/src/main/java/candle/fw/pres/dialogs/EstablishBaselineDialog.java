package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.pres.DialogAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

/**
 * Establishes a baseline for the chosen numeric attributes of a view's rows:
 * for each it shows the value in the selected row and the minimum, maximum
 * and average over the rows ("-1000"), and the baseline the chosen statistic
 * gives with the margin in percent. The properties given: "ATTRIBUTE_TYPE"
 * the chosen attributes (the atomize ones among them are not measured),
 * "WORKSPACE", "-1032" the attribute group, "NODE" the origin node, "-17007"
 * the summary clause of the view's request.
 */
public class EstablishBaselineDialog extends DialogAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("EstablishBaselineDialog", "candle.fw.pres.dialogs", "1.1");

    private static Bundle bundle = KfwBundle.getBundle();

    private Vector stats = new Vector();
    private DefaultTableModel rows;
    private JComboBox statistic;
    private JSpinner margin = new JSpinner(new SpinnerNumberModel(0, -100, 1000, 5));

    /** Makes the dialog for the properties and the selected row (a PBased). */
    public static EstablishBaselineDialog make(Container parent, PBased properties, Object item)
    {
        return new EstablishBaselineDialog(parent, properties, item);
    }

    protected EstablishBaselineDialog(Container parent, PBased properties, Object item)
    {
        super(parent, true, OK + CANCEL, false);
        Function function = unit.entry(entryOf.Public, "EstablishBaselineDialog(Container,PBased,Object)");
        dialog.setTitle(bundle.getString("BASELINE_DIALOG_TITLE"));
        PBasedTable table = (PBasedTable)properties.getProperty("-1000");
        rows = new DefaultTableModel(new Object[] { bundle.getString("BASELINE_ATTRIBUTE"),
            bundle.getString("BASELINE_VALUE"), bundle.getString("BASELINE_MINIMUM"),
            bundle.getString("BASELINE_MAXIMUM"), bundle.getString("BASELINE_AVERAGE"),
            bundle.getString("BASELINE_BASELINE") }, 0);
        Vector chosen = (Vector)properties.getProperty("ATTRIBUTE_TYPE");
        for (int i = 0; chosen != null && i < chosen.size(); i++)
        {
            Attribute attribute = (Attribute)chosen.elementAt(i);
            double[] values = EstablishBaselineHelper.statistics(table, attribute);
            if (attribute.hasAtomize() || values == null)
            {
                continue;
            }
            Object name = attribute.getProperty("-16003");
            Object value = item instanceof PBased && name instanceof String ? ((PBased)item).getProperty((String)name) : null;
            stats.addElement(values);
            rows.addRow(new Object[] { attribute.getProperty("-16009"), value, Double.valueOf(values[0]),
                                       Double.valueOf(values[1]), Double.valueOf(values[2]), null });
        }
        statistic = new JComboBox(new Object[] { bundle.getString("BASELINE_MINIMUM"),
            bundle.getString("BASELINE_MAXIMUM"), bundle.getString("BASELINE_AVERAGE") });
        statistic.setSelectedIndex(EstablishBaselineHelper.AVERAGE);
        statistic.addActionListener(e -> updateBaselines());
        margin.addChangeListener(e -> updateBaselines());
        updateBaselines();

        JPanel form = createFormPane();
        addFormRow(form, bundle.getString("BASELINE_STATISTIC"), statistic);
        addFormRow(form, bundle.getString("BASELINE_MARGIN"), margin);
        getClientPane().add(form, BorderLayout.NORTH);
        getClientPane().add(new JScrollPane(new JTable(rows)), BorderLayout.CENTER);
        function.exit();
    }

    private void updateBaselines()
    {
        int chosen = statistic.getSelectedIndex();
        double percent = ((Number)margin.getValue()).doubleValue();
        for (int i = 0; i < stats.size(); i++)
        {
            double[] values = (double[])stats.elementAt(i);
            rows.setValueAt(Double.valueOf(EstablishBaselineHelper.baseline(values[chosen], percent)), i, 5);
        }
    }
}
