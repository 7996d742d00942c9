package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.ResString;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The handler of the query results source panel
 * (panels/queryresultssourcepanel.ser): which managed systems and managed
 * system lists a query's rows come from. Its data is a PBasedPanelDataPool
 * with SYSTEM_DECIDES (Boolean: the navigator item decides), READ_ONLY
 * (Boolean) and ASSIGNED_LIST (initially an Array of ids; getData stores an
 * Array of Pairs, id first and the shown name second), and the affinity
 * ("-1032") of the systems offered. Its listeners hear of every change of
 * the assigned list.
 */
public class QueryResultsSourcePanelHandler extends CPanelBaseHandler implements ActionListener
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("QueryResultsSourcePanelHandler", "candle.fw.pres.dialogs", "1.1");

    static final long serialVersionUID = 1L;

    private transient Vector listeners;
    private transient JCheckBox systemDecides;
    private transient DefaultListModel available;
    private transient DefaultListModel assigned;
    private transient JList availableList;
    private transient JList assignedList;
    private transient JButton add;
    private transient JButton remove;

    public QueryResultsSourcePanelHandler() {}

    /** Builds the controls: the check box, the available and the assigned lists and the buttons between. */
    @Override
    public void afterPanelBuilt()
    {
        listeners = new Vector();
        available = new DefaultListModel();
        assigned = new DefaultListModel();
        availableList = new JList(available);
        assignedList = new JList(assigned);
        systemDecides = new JCheckBox(ResString.getString("QUERYSYSTEMDECIDES"));
        add = new JButton(">");
        remove = new JButton("<");
        systemDecides.addActionListener(this);
        add.addActionListener(this);
        remove.addActionListener(this);
        JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 6));
        buttons.add(add);
        buttons.add(remove);
        JPanel lists = new JPanel(new GridLayout(1, 2, 6, 0));
        lists.add(titled(availableList, "AVAILABLE"));
        lists.add(titled(assignedList, "ASSIGNED"));
        JPanel center = new JPanel(new BorderLayout(6, 0));
        center.add(lists, BorderLayout.CENTER);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        center.add(east, BorderLayout.EAST);
        tPanel.setLayout(new BorderLayout(0, 6));
        tPanel.add(systemDecides, BorderLayout.NORTH);
        tPanel.add(center, BorderLayout.CENTER);
        tPanel.addComponent("SYSTEM_DECIDES", systemDecides);
        tPanel.addComponent("ASSIGNED_LIST", assignedList);
    }

    private static JPanel titled(JList list, String key)
    {
        JPanel pane = new JPanel(new BorderLayout());
        pane.add(new JLabel(ResString.getString(key)), BorderLayout.NORTH);
        pane.add(new JScrollPane(list), BorderLayout.CENTER);
        return pane;
    }

    public void addQueryResultPanelListener(QueryResultsPanelListener l)
    {
        if (!listeners.contains(l)) listeners.addElement(l);
    }

    public void removeQueryResultPanelListener(QueryResultsPanelListener l)
    {
        listeners.removeElement(l);
    }

    /** Shows the current values of the pool. */
    @Override
    public void setData(Object obj)
    {
        Function work = unit.entry(entryOf.Public, "setData(Object)");
        data = obj;
        PBasedPanelDataPool pool = (PBasedPanelDataPool) obj;
        boolean decides = Boolean.TRUE.equals(pool.getCurrentValue("SYSTEM_DECIDES"));
        boolean readOnly = Boolean.TRUE.equals(pool.getCurrentValue("READ_ONLY"));
        systemDecides.setSelected(decides);
        assigned.clear();
        Object list = pool.getCurrentValue("ASSIGNED_LIST");
        for (int i = 0; list instanceof Sequence && i < ((Sequence) list).size(); i++)
        {
            assigned.addElement(asPair(((Sequence) list).at(i)));
        }//end for
        available.clear();
        Array offered = readAvailable((String) pool.getProperty("-1032"));
        for (int i = 0; i < offered.size(); i++)
        {
            if (indexOf(assigned, ((Pair) offered.at(i)).first) < 0) available.addElement(offered.at(i));
        }//end for
        availableList.setEnabled(!readOnly && !decides);
        assignedList.setEnabled(!readOnly && !decides);
        add.setEnabled(!readOnly && !decides);
        remove.setEnabled(!readOnly && !decides);
        work.exit();
    }

    /** Stores SYSTEM_DECIDES and ASSIGNED_LIST (Pairs) as the current values of the pool. */
    @Override
    public void getData()
    {
        PBasedPanelDataPool pool = (PBasedPanelDataPool) data;
        if (pool == null) return;
        pool.setCurrentValue("SYSTEM_DECIDES", Boolean.valueOf(systemDecides.isSelected()));
        pool.setCurrentValue("ASSIGNED_LIST", assignedPairs());
    }

    private Array assignedPairs()
    {
        Array pairs = new Array();
        for (int i = 0; i < assigned.size(); i++) pairs.add(assigned.get(i));
        return pairs;
    }

    /** Moves the selected systems between the lists, or switches the system's decision. */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if (src == systemDecides)
        {
            boolean on = !systemDecides.isSelected();
            availableList.setEnabled(on);
            assignedList.setEnabled(on);
            add.setEnabled(on);
            remove.setEnabled(on);
            return;
        }//end if
        JList from = (src == add) ? availableList : assignedList;
        DefaultListModel to = (src == add) ? assigned : available;
        Object[] moved = from.getSelectedValues();
        for (int i = 0; i < moved.length; i++)
        {
            ((DefaultListModel) from.getModel()).removeElement(moved[i]);
            to.addElement(moved[i]);
        }//end for
        Array ids = new Array();
        for (int i = 0; i < assigned.size(); i++) ids.add(((Pair) assigned.get(i)).first);
        for (int i = 0; i < listeners.size(); i++)
        {
            ((QueryResultsPanelListener) listeners.elementAt(i)).assignedListModified(ids);
        }//end for
    }

    /**
     * Lets the user look after the managed system lists; answers whether
     * they changed and (second) the ids of the lists that are gone.
     */
    public Pair editMSLs(Window parent, PBasedModel model)
    {
        Function work = unit.entry(entryOf.Public, "editMSLs(Window,PBasedModel)");
        Array before = readLists(null);
        ManagedSystemListDialog dialog = ManagedSystemListDialog.make(parent, null);
        dialog.init();
        dialog.run();
        Array after = readLists(null);
        Array removed = new Array();
        for (int i = 0; i < before.size(); i++)
        {
            Object id = ((Pair) before.at(i)).first;
            if (indexOf(after, id) < 0) removed.add(id);
        }//end for
        boolean changed = !removed.isEmpty() || before.size() != after.size();
        return (Pair) work.exitFunction(new Pair(Boolean.valueOf(changed), removed.isEmpty() ? null : removed));
    }

    /** Takes the removed lists out of the assigned list (of ids or Pairs). */
    public void filterRemoved(Array removed, Array assignedIds)
    {
        for (int i = assignedIds.size() - 1; i >= 0; i--)
        {
            if (removed.contains(asPair(assignedIds.at(i)).first)) assignedIds.remove(i);
        }//end for
    }

    // the managed systems and lists of the affinity, as Pairs (id, name)
    private Array readAvailable(String affinity)
    {
        Array offered = readLists(affinity);
        try
        {
            PBased answer = ManagedSystemListHelper.GetManagedSystemList("*ALL", affinity);
            addEntries(offered, (answer == null) ? null : answer.getProperty("-1029"));
        }catch(Exception e){
            trace("systems", e);
        }//end try/catch
        return offered;
    }

    private static Array readLists(String affinity)
    {
        Array lists = new Array();
        try
        {
            PBased answer = ManagedSystemListHelper.GetManagedSystemLists("MANAGED_SYSTEM", affinity);
            addEntries(lists, (answer == null) ? null : answer.getProperty("-1043"));
        }catch(Exception e){
            trace("lists", e);
        }//end try/catch
        return lists;
    }

    private static void trace(String what, Exception e)
    {
        Function work = unit.entry(entryOf.Private, "trace(String,Exception)");
        if (work.isTracing(classOf.Error))
        {
            work.print("EXCEPTION: managed " + what + " not read: " + e);
        }//end if
        work.exit();
    }

    private static void addEntries(Array into, Object found)
    {
        for (int i = 0; found instanceof Sequence && i < ((Sequence) found).size(); i++)
        {
            Pair entry = asPair(((Sequence) found).at(i));
            if (indexOf(into, entry.first) < 0) into.add(entry);
        }//end for
    }

    // an entry as a Pair (id, shown name): from a Pair, a PBased ("-1020", "-1022") or an id
    private static Pair asPair(Object entry)
    {
        if (entry instanceof Pair) return (Pair) entry;
        if (entry instanceof PBased)
        {
            Object id = ((PBased) entry).getProperty("-1020");
            return new ShownPair(id, ((PBased) entry).getProperty("-1022", id));
        }//end if
        return new ShownPair(entry, entry);
    }

    private static int indexOf(Object list, Object id)
    {
        int size = (list instanceof DefaultListModel) ? ((DefaultListModel) list).size() : ((Sequence) list).size();
        for (int i = 0; i < size; i++)
        {
            Object o = (list instanceof DefaultListModel) ? ((DefaultListModel) list).get(i) : ((Sequence) list).at(i);
            if (id != null && id.equals(asPair(o).first)) return i;
        }//end for
        return -1;
    }

    /** A Pair shown in a list by its name. */
    static class ShownPair extends Pair
    {
        ShownPair(Object id, Object name)
        {
            super(id, name);
        }

        @Override
        public String toString()
        {
            return String.valueOf(second);
        }
    }

    @Override
    public void cleanup()
    {
        if (listeners != null) listeners.removeAllElements();
        super.cleanup();
    }
}
