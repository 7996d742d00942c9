package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The two tables of the expression (situation override) editor for one
 * managed system or managed system list of a situation: on the left the
 * conditions of the situation's formula (attribute, operator, value), on the
 * right the values that override them on the selected target, which the user
 * may change. The override is read from the server (request
 * "SITUATION_OVERRIDE", object id: the situation, constraint "-1020": the
 * target) and kept in this adapter's model under "OVERRIDE", so the listeners
 * hear it ("-15040") whenever it is loaded. An override holds "-1020" (the
 * target), "-3011" (whether it may be changed) and "-17048" (an Array of
 * rows: attribute, operator, situation value, override value).
 */
public class ExpressionEditorDualTableAdapter extends PresentationAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("ExpressionEditorDualTableAdapter", "candle.fw.pres.adapters", "1.1");

    static final String ROWS = "-17048";

    private String situation;
    private String target = null;
    private PBasedModel holder = new PBasedModel("OVERRIDES");
    private PBasedModel override = null;
    private boolean changed = false;
    private DefaultTableModel conditions = readOnlyModel(new String[] { "Attribute", "Operator", "Value" });
    private DefaultTableModel overrides = new DefaultTableModel(new Object[] { "Override" }, 0)
    {
        public boolean isCellEditable(int row, int column)
        {
            return override != null && ((Boolean) override.getProperty("-3011", Boolean.TRUE)).booleanValue();
        }
    };
    private JSplitPane component = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        new JScrollPane(new JTable(conditions)), new JScrollPane(new JTable(overrides)));

    public ExpressionEditorDualTableAdapter(String situation)
    {
        this.situation = situation;
        component.setResizeWeight(0.75);
    }

    private static DefaultTableModel readOnlyModel(Object[] columns)
    {
        return new DefaultTableModel(columns, 0)
        {
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
    }

    public Object getComponent()
    {
        return component;
    }

    public void addPBasedListener(PBasedModel.Listener listener)
    {
        holder.addPBasedListener(listener);
    }

    public void removePBasedListener(PBasedModel.Listener listener)
    {
        holder.removePBasedListener(listener);
    }

    /** Shows the override of the managed system; null when a list is edited instead */
    public void setManagedSystem(String name)
    {
        if (name != null)
            load(name);
    }

    /** Shows the override of the managed system list; null when a system is edited instead */
    public void setManagedSystemList(String name)
    {
        if (name != null)
            load(name);
    }

    /** Reads the override of the target from the server; an empty one when it has none */
    private void load(String name)
    {
        Function function = unit.entry(entryOf.Private, "load(String)");
        target = name;
        PBasedModel loaded = new PBasedModel(name, "SITUATION_OVERRIDE", name);
        loaded.putProperty(ROWS, new Array());
        try
        {
            PBasedModel constraints = new PBasedModel();
            constraints.putProperty("-1020", name);
            Object result = RequestFactory.executeRequest("SITUATION_OVERRIDE", 0, "", situation, constraints, null);
            if (result instanceof PBased)
                loaded.setProperties((PBased) result);
        }
        catch (Exception e)
        {
            if (function.isTracing(classOf.Error))
                function.print("no override of >" + situation + "< for >" + name + "<: " + e);
        }
        override = loaded;
        changed = false;
        holder.putProperty("OVERRIDE", override);
        function.exit();
    }

    /** Shows the rows of the override in the two tables */
    public void showOverride(PBased po)
    {
        conditions.setRowCount(0);
        overrides.setRowCount(0);
        for (Enumeration e = ((Array) po.getProperty(ROWS, new Array())).elements(); e.hasMoreElements(); )
        {
            Object[] row = (Object[]) e.nextElement();
            conditions.addRow(new Object[] { row[0], row[1], row[2] });
            overrides.addRow(new Object[] { row[3] });
        }
    }

    /** Keeps the values typed in the override table in the override; notes whether one changed */
    public void storeOverride()
    {
        if (override == null)
            return;
        Array rows = (Array) override.getProperty(ROWS, new Array());
        for (int i = 0; i < rows.size() && i < overrides.getRowCount(); i++)
        {
            Object[] row = (Object[]) rows.at(i);
            Object value = overrides.getValueAt(i, 0);
            if (value == null ? row[3] != null : !value.equals(row[3]))
            {
                row[3] = value;
                changed = true;
            }
        }
    }

    /**
     * Sends the changed override to the server.
     * @param resume whether the user goes on to another target (then the change is sent as well)
     * @throws InvalidObjException when the server refuses it; its message says why
     */
    public void checkForUpdates(JDialog dialog, boolean resume) throws InvalidObjException
    {
        Function function = unit.entry(entryOf.Public, "checkForUpdates(JDialog,boolean)");
        if (changed)
        {
            try
            {
                RequestFactory.executeRequest("SITUATION_OVERRIDE", 1, "", situation, null, override);
                changed = false;
            }
            catch (Exception e)
            {
                if (function.isTracing(classOf.Error))
                    function.print("override of >" + situation + "< for >" + target + "< refused: " + e);
                throw new InvalidObjException(ResString.getString("OVERRIDEFAILED") + " " + e.getMessage());
            }
        }
        function.exit();
    }

    /** Removes the override of the target after the user agrees, then shows it afresh */
    public void removeAll(JDialog dialog)
    {
        if (target == null || JOptionPane.showConfirmDialog(dialog, ResString.getString("REMOVEOVERRIDE") + " " + target,
                dialog == null ? "" : dialog.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        Array ids = new Array();
        ids.add(target);
        if (!SituationOverrideHelper.removeSituationOverride(situation, ids))
            JOptionPane.showMessageDialog(dialog, ResString.getString("OVERRIDEFAILED") + " " + target);
        load(target);
    }
}
