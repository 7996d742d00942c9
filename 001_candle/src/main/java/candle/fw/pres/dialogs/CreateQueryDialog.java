package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.util.AffinityHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for what a new query starts with: its type ("-1021", a query), name ("-1022"), description
 * ("-1023"), the application it belongs to ("-1032", the one selected in the
 * query tree by default) and its data source ("-2504"; a query of another
 * data source than the monitoring server is a custom SQL query, "-2505").
 * OK fills the given model; Cancel leaves it without a name.
 */
public class CreateQueryDialog extends DialogAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("CreateQueryDialog", "candle.fw.pres.dialogs", "1.1");

    /** The longest name a query may have. */
    public static final int MAX_NAME = 64;

    private PBasedModel query;
    private JTextField name = new JTextField(30);
    private JTextField description = new JTextField(30);
    private JComboBox category = new JComboBox();
    private JComboBox source = new JComboBox();
    private Array categories = new Array();
    private Sequence sources;

    public CreateQueryDialog(Frame parent, PBasedModel query, PBased selected, String title)
    {
        super(parent, true, OK + CANCEL, true);
        Function work = unit.entry(entryOf.Public, "CreateQueryDialog(Frame,PBasedModel,PBased,String)");
        this.query = query;
        setTitle(title);
        //
        // The applications, the one of the selected node first
        //
        String selAff = (selected == null) ? null : (String) selected.getProperty("-1032");
        categories.copy(AffinityHelper.getInstalledApplicationMap());
        if (selAff != null)
        {
            Pair own = null;
            for (int i = 0; i < categories.size() && own == null; i++)
            {
                if (selAff.equals(((Pair) categories.at(i)).second)) own = (Pair) categories.remove(i);
            }//end for
            if (own == null) own = new Pair(applicationName(selAff), selAff);
            categories.pushFront(own);
        }//end if
        for (int i = 0; i < categories.size(); i++)
        {
            category.addItem(((Pair) categories.at(i)).first);
        }//end for
        sources = CreateQueryHandler.getDataSources(parent);
        for (int i = 0; i < sources.size(); i++)
        {
            source.addItem(((PBased) sources.at(i)).getProperty("-1022"));
        }//end for
        JPanel form = createFormPane();
        addFormRow(form, ResString.getString("QUERYNAME") + ":", name);
        addFormRow(form, ResString.getString("DESCRIPTION") + ":", description);
        addFormRow(form, ResString.getString("QUERYCATEGORY") + ":", category);
        addFormRow(form, ResString.getString("QUERYDATASOURCE") + ":", source);
        getClientPane().add(form, BorderLayout.CENTER);
        work.exit();
    }

    private static String applicationName(String aff)
    {
        try
        {
            String task = new Affinity(aff).getApplicationName();
            return (task == null) ? aff : task;
        }catch(Exception e){
            return aff;
        }//end try/catch
    }

    @Override
    protected Component getInitialFocusComponent()
    {
        return name;
    }

    /**
     * Checks the name (1 to MAX_NAME characters) and an application; fills
     * the query and ends, else tells what is wrong in the status line.
     */
    @Override
    public void editOK(EditEvent e)
    {
        Function work = unit.entry(entryOf.Public, "editOK(EditEvent)");
        String text = name.getText().trim();
        String error = checkName(text);
        if (error == null && category.getSelectedIndex() < 0)
        {
            error = ResString.getString("QUERYCATEGORY_MISSING");
        }//end if
        if (error != null)
        {
            setStatus(error);
            work.exit();
            return;
        }//end if
        query.putProperty("-1021", "QUERY");
        query.putProperty("-1022", text);
        query.putProperty("-1023", description.getText().trim());
        query.putProperty("-1032", ((Pair) categories.at(category.getSelectedIndex())).second);
        PropertySet dataSource = (PropertySet) sources.at(Math.max(0, source.getSelectedIndex()));
        query.putProperty("-2504", dataSource);
        query.putProperty("-2505", Boolean.valueOf(!CreateQueryHandler.TEMS.equals(dataSource.getProperty("-2507"))));
        if (work.isTracing(classOf.Detail))
        {
            work.print("New query: " + query);
        }//end if
        end();
        work.exit();
    }

    /** Returns the message refusing the name, null when it is fine. */
    public static String checkName(String text)
    {
        if (text == null || text.trim().length() == 0)
        {
            return ResString.getString("QUERYNAME_MISSING");
        }//end if
        if (text.length() > MAX_NAME)
        {
            return ResString.getString("QUERYNAME_TOOLONG");
        }//end if
        return null;
    }
}
