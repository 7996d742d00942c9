package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.UIFeedbackMgr;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Component;

/**
 * Knows the data sources a new query may read from. Each is a PropertySet:
 * its type ("-2507": "TEMS" for the monitoring server, else an ODBC source),
 * name ("-1022") and description ("-1023"). The portal server lists them
 * (REPORT request for "-2504"); the monitoring server is always among them.
 */
public class CreateQueryHandler
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("CreateQueryHandler", "candle.fw.pres.dialogs", "1.1");

    /** The type of the monitoring server's data source. */
    public static final String TEMS = "TEMS";

    private static Sequence dataSources = null;

    private CreateQueryHandler() {}

    /**
     * Returns the data sources, asking the server the first time (the
     * component shows busy meanwhile; it may be null).
     */
    public static synchronized Sequence getDataSources(Component panel)
    {
        Function work = unit.entry(entryOf.Public, "getDataSources(Component)");
        if (dataSources == null)
        {
            Array known = new Array();
            if (panel != null) UIFeedbackMgr.setForegroundBusy(panel, true);
            try
            {
                Object answer = RequestFactory.executeRequest("REPORT", 0, "-2504", "", null, null);
                if (answer instanceof Sequence)
                {
                    for (int i = 0; i < ((Sequence) answer).size(); i++) known.add(((Sequence) answer).at(i));
                }//end if
            }catch(Exception e){
                if (work.isTracing(classOf.Error))
                {
                    work.print("EXCEPTION: data sources not listed: " + e);
                }//end if
            }finally{
                if (panel != null) UIFeedbackMgr.setForegroundBusy(panel, false);
            }//end try/catch/finally
            if (findByType(known, TEMS) == null)
            {
                PropertySet hub = new PropertySet();
                hub.putProperty("-2507", TEMS);
                hub.putProperty("-1022", TEMS);
                hub.putProperty("-1023", "");
                known.pushFront(hub);
            }//end if
            dataSources = known;
        }//end if
        return (Sequence) work.exitFunction(dataSources);
    }//end getDataSources

    /** Returns the first data source of the type, null when there is none. */
    public static PropertySet findByType(Sequence sources, String type)
    {
        for (int i = 0; i < sources.size(); i++)
        {
            PropertySet source = (PropertySet) sources.at(i);
            if (type.equals(source.getProperty("-2507")))
            {
                return source;
            }//end if
        }//end for
        return null;
    }
}
