package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.pres.Adapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The editor of a situation in the situation editor: tabs that each edit a
 * part of the situation's definition, the edit model they share. The
 * Formula tab is the table of conditions (a PredicateTableAdapter, kept in the
 * model as "-17023" for the other tabs), the Distribution tab the managed
 * systems the situation runs on ("-17005"); the other tabs (the action, the
 * expert advice) are the editors named in TAB_CLASSES, left out when they
 * cannot be made. Apply and Test take the values of every tab and check them;
 * isValidated tells whether the last did pass.
 */
public class SituationEditAdapter extends EditAdapter implements ChangeListener
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("SituationEditAdapter", "candle.fw.pres.adapters", "1.1");

    /** The editors of the other tabs and the keys of their titles. */
    static final String[][] TAB_CLASSES = {
        { "candle.fw.pres.dialogs.SituationActionPanel", "SITUATION_TAB_ACTION" },
        { "candle.fw.pres.dialogs.SituationAdvicePanel", "SITUATION_TAB_ADVICE" } };

    private final JTabbedPane tabs = new JTabbedPane();
    private final Vector editors = new Vector();
    private boolean validated = true;

    public SituationEditAdapter()
    {
        super();
        Function function = unit.entry(entryOf.Public, "SituationEditAdapter()");

        Bundle bundle = KfwBundle.getBundle();
        addTab(new FormulaPanel(), bundle.getString("SITUATION_TAB_FORMULA"));
        addTab(new DistributionPanel(), bundle.getString("SITUATION_TAB_DISTRIBUTION"));
        for (int i = 0; i < TAB_CLASSES.length; i++)
        {
            try
            {
                addTab((EditAdapter)Class.forName(TAB_CLASSES[i][0]).getDeclaredConstructor().newInstance(), bundle.getString(TAB_CLASSES[i][1]));
            }
            catch (Exception | LinkageError e)
            {
                if (function.isTracing(classOf.Error))
                {
                    function.print("No tab " + TAB_CLASSES[i][0] + ": " + e);
                }
            }
        }
        tabs.addChangeListener(this);
        function.exit();
    }

    private void addTab(EditAdapter editor, String title)
    {
        editors.addElement(editor);
        editor.setParent(this);
        tabs.addTab(title, (Component)editor.getLayoutComponent());
    }

    public Object getComponent()
    {
        return tabs;
    }

    /** The editor of the tab shown. */
    public EditAdapter getSelectedEditor()
    {
        int index = tabs.getSelectedIndex();
        return index < 0 ? null : (EditAdapter)editors.elementAt(index);
    }

    /** Shows the tab of the editor. */
    public void selectAdapter(Adapter adapter)
    {
        int index = editors.indexOf(adapter);
        if (index >= 0)
        {
            tabs.setSelectedIndex(index);
        }
    }

    /** The tab shown is made active (it fills itself from the edit model). */
    public void stateChanged(ChangeEvent e)
    {
        EditAdapter editor = getSelectedEditor();
        if (editor != null && isActive())
        {
            editor.activate();
        }
    }

    /** Every tab edits the model. */
    public void setEditModel(PBasedModel model)
    {
        for (int i = 0; i < editors.size(); i++)
        {
            ((EditAdapter)editors.elementAt(i)).setEditModel(model);
        }
        super.setEditModel(model);
    }

    /** Activates the tab shown (the others when they are shown). */
    public void updateFromEditState()
    {
        EditAdapter editor = getSelectedEditor();
        if (editor != null && getEditModel() != null)
        {
            editor.activate();
        }
    }

    public void updateStateFromComponent()
    {
        for (int i = 0; i < editors.size(); i++)
        {
            ((EditAdapter)editors.elementAt(i)).updateStateFromComponent();
        }
    }

    public void validate() throws InvalidObjException
    {
        for (int i = 0; i < editors.size(); i++)
        {
            ((EditAdapter)editors.elementAt(i)).validate();
        }
    }

    /** Takes and checks the values of every tab (see isValidated). */
    public void editApply(EditEvent e)
    {
        validated = false;
        super.editApply(e);
        validated = true;
    }

    public void editTest(EditEvent e)
    {
        validated = false;
        super.editTest(e);
        validated = true;
    }

    /** Whether the last Apply or Test found the values valid. */
    public boolean isValidated()
    {
        return validated;
    }

    /**
     * Ends the editing of the current model: the tabs are made inactive. The
     * editor stays, to edit another situation (cleanup frees it).
     */
    public void end()
    {
        for (int i = 0; i < editors.size(); i++)
        {
            ((EditAdapter)editors.elementAt(i)).deactivate();
        }
        deactivate();
    }

    public void cleanup()
    {
        tabs.removeChangeListener(this);
        for (int i = 0; i < editors.size(); i++)
        {
            ((EditAdapter)editors.elementAt(i)).cleanup();
        }
        editors.removeAllElements();
        super.cleanup();
    }

    /**
     * The Formula tab: the table of conditions and the buttons that add
     * attributes (columns) and rows to it.
     */
    static class FormulaPanel extends EditAdapter implements ActionListener
    {
        private final PredicateTableAdapter table = new PredicateTableAdapter();
        private final JPanel panel = new JPanel(new BorderLayout());
        private final JButton addAttributes;
        private final JButton addRow;
        private PBasedModel shown;

        FormulaPanel()
        {
            Bundle bundle = KfwBundle.getBundle();
            addAttributes = new JButton(bundle.getString("SITUATION_ADD_CONDITIONS"));
            addRow = new JButton(bundle.getString("SITUATION_ADD_ROW"));
            addAttributes.addActionListener(this);
            addRow.addActionListener(this);

            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
            buttons.add(addAttributes);
            buttons.add(addRow);
            panel.add((Component)table.getLayoutComponent(), BorderLayout.CENTER);
            panel.add(buttons, BorderLayout.SOUTH);
        }

        public Object getComponent()
        {
            return panel;
        }

        /**
         * The table shows the situation's formula, once per situation: coming
         * back to the tab keeps the conditions typed. The other tabs find the
         * table as "-17023".
         */
        public void updateFromEditState()
        {
            PBasedModel model = getEditModel();
            if (model != null && model != shown)
            {
                shown = model;
                model.putProperty("-17023", table);
                Object parent = model.getProperty("-17022");
                table.setParentContainer(parent instanceof Container ? (Container)parent : panel);
                table.setModel(model);
            }
        }

        /** The conditions go to the model (IllegalStateException for an empty or too long formula). */
        public void updateStateFromComponent()
        {
            if (isActive())
            {
                table.stopCellEditing();
                table.updateStateFromComponent();
            }
        }

        public void validate() throws InvalidObjException
        {
            if (isActive())
            {
                table.validate();
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == addAttributes)
            {
                table.insertTableCol(false);
            }
            else if (table.getModel() instanceof PBasedTable)
            {
                table.addRows((PBasedTable)table.getModel(), 1);
            }
        }

        public void cleanup()
        {
            table.cleanup();
            super.cleanup();
        }
    }

    /**
     * The Distribution tab: the managed systems the situation is distributed
     * to ("-17005") beside those of its affinity ("-1032") that it is not
     * (MANAGEDSYSTEMS) and the managed system lists; the buttons move the
     * selected ones from one list to the other.
     */
    static class DistributionPanel extends EditAdapter implements ActionListener
    {
        private final DefaultListModel assigned = new DefaultListModel();
        private final DefaultListModel available = new DefaultListModel();
        private final JList assignedList = new JList(assigned);
        private final JList availableList = new JList(available);
        private final JButton assign = new JButton("<");
        private final JButton unassign = new JButton(">");
        private final JPanel panel = new JPanel();
        private PBasedModel shown;
        private Array lists = new Array();

        DistributionPanel()
        {
            Bundle bundle = KfwBundle.getBundle();
            assign.addActionListener(this);
            unassign.addActionListener(this);
            JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 6));
            buttons.add(assign);
            buttons.add(unassign);
            JPanel middle = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 60));
            middle.add(buttons);
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(titled(bundle.getString("SITUATION_DIST_ASSIGNED"), assignedList));
            panel.add(middle);
            panel.add(titled(bundle.getString("SITUATION_DIST_AVAILABLE"), availableList));
        }

        private static JPanel titled(String title, JList list)
        {
            JPanel box = new JPanel(new BorderLayout());
            box.setBorder(BorderFactory.createTitledBorder(title));
            box.add(new JScrollPane(list), BorderLayout.CENTER);
            return box;
        }

        public Object getComponent()
        {
            return panel;
        }

        /** The lists show the distribution and the other managed systems of the affinity and lists, once per situation (as the formula). */
        public void updateFromEditState()
        {
            PBasedModel model = getEditModel();
            if (model == null || model == shown)
            {
                return;
            }
            shown = model;
            assigned.clear();
            available.clear();
            for (Enumeration e = ((Array)model.getProperty("-17005", new Array())).elements(); e.hasMoreElements();)
            {
                Object entry = e.nextElement();
                assigned.addElement(entry instanceof PBased ? ((PBased)entry).getProperty("-1020") : entry);
            }
            Array systems = getManagedSystems(model.getProperty("-1032"));
            lists = getManagedSystemLists(model.getProperty("-1032"));
            for (Enumeration e = lists.elements(); e.hasMoreElements();)
            {
                systems.add(e.nextElement());
            }
            for (int i = 0; i < systems.size(); i++)
            {
                if (!assigned.contains(systems.at(i)))
                {
                    available.addElement(systems.at(i));
                }
            }
            boolean editable = ((Boolean)model.getProperty("-1036", Boolean.TRUE)).booleanValue();
            assign.setEnabled(editable);
            unassign.setEnabled(editable);
        }

        /** The distribution goes to the model: a managed system ("MANAGED_SYSTEM", direct) or list (an ObjectGroup of them) for each name. */
        public void updateStateFromComponent()
        {
            if (isActive())
            {
                Array distribution = new Array();
                for (int i = 0; i < assigned.size(); i++)
                {
                    PBasedModel system = lists.contains(assigned.get(i)) ? new ObjectGroup(assigned.get(i), "MANAGED_SYSTEM", "")
                        : new PBasedModel(assigned.get(i), "MANAGED_SYSTEM", "");
                    system.putProperty("IS_DIRECT", Boolean.TRUE);
                    system.putProperty("IS_INDIRECT", Boolean.FALSE);
                    distribution.add(system);
                }
                getEditModel().putProperty("-17005", distribution);
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            JList from = e.getSource() == assign ? availableList : assignedList;
            DefaultListModel to = e.getSource() == assign ? assigned : available;
            Object[] moved = from.getSelectedValues();
            for (int i = 0; i < moved.length; i++)
            {
                ((DefaultListModel)from.getModel()).removeElement(moved[i]);
                to.addElement(moved[i]);
            }
        }

        /** The names ("-1020") of the managed systems of the affinity (MANAGEDSYSTEMS "-1043"); none when the request fails. */
        static Array getManagedSystems(Object affinity)
        {
            Function function = unit.entry(entryOf.Restricted, "getManagedSystems(Object)");
            Array names = new Array();
            try
            {
                PBasedRequest request = RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, "-16601", affinity == null ? "" : affinity);
                if (affinity != null)
                {
                    request.putConstraint("-1032", affinity);
                }
                request.execute();
                Object result = request.getResult();
                Sequence systems = result instanceof PBased ? (Sequence)((PBased)result).getProperty("-1043") : null;
                for (Enumeration e = systems == null ? null : systems.elements(); e != null && e.hasMoreElements();)
                {
                    names.add(((PBased)e.nextElement()).getProperty("-1020"));
                }
                request.cleanup();
            }
            catch (Exception e)
            {
                if (function.isTracing(classOf.Error))
                {
                    function.print("EXCEPTION: managed systems of " + affinity + ": " + e);
                }
            }
            return (Array)function.exitFunction(names);
        }

        /** The names ("-1020") of the managed system lists of the affinity (ManagedSystemListHelper, "-1043"); none when the request fails. */
        static Array getManagedSystemLists(Object affinity)
        {
            Function function = unit.entry(entryOf.Restricted, "getManagedSystemLists(Object)");
            Array names = new Array();
            try
            {
                PBased answer = ManagedSystemListHelper.GetManagedSystemLists("MANAGED_SYSTEM", affinity == null ? null : affinity.toString());
                Sequence lists = answer == null ? null : (Sequence)answer.getProperty("-1043");
                for (Enumeration e = lists == null ? null : lists.elements(); e != null && e.hasMoreElements();)
                {
                    names.add(((PBased)e.nextElement()).getProperty("-1020"));
                }
            }
            catch (RuntimeException e)
            {
                if (function.isTracing(classOf.Error))
                {
                    function.print("EXCEPTION: managed system lists of " + affinity + ": " + e);
                }
            }
            return (Array)function.exitFunction(names);
        }
    }
}
