package candle.fw.pres.adapters.cev;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

/**
 * The client's cache of common events (the events that the event
 * connectors forward from other event managers) and of the status of the
 * connectors. An event row is keyed by its first cell (the event id): an
 * update of an event already cached replaces its row. The views of the
 * common events listen to the cached table.
 */
public class CommonEventCache
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("CommonEventCache", "candle.fw.pres.adapters.cev", "1.1");

    private static CommonEventCache singleton = null;

    private PBasedTable events = new PBasedTable();
    private Array connectorStatus = new Array();

    public static synchronized CommonEventCache getSingleton()
    {
        if (singleton == null)
        {
            singleton = new CommonEventCache();
        }
        return singleton;
    }

    /**
     * Adds the rows of the event data to the cache, replacing the cached row
     * of each event that is there already
     */
    public synchronized void updateCevEvents(PBasedTable data)
    {
        Function function = unit.entry(entryOf.Public, "updateCevEvents(PBasedTable)");

        if (data != null)
        {
            if (events.getColumns() == null && data.getColumns() != null)
            {
                events.setColumns(data.getColumns());
            }

            for (int i = 0; i < data.getRowCount(); i++)
            {
                Sequence row = data.getRow(i);
                int index = indexOfEvent(row.size() > 0 ? row.at(0) : null);

                if (index < 0)
                {
                    events.addRow(row);
                }
                else
                {
                    events.put(index, row);
                }
            }

            if (function.isTracing(classOf.Detail))
            {
                function.print(data.getRowCount() + " events received, "
                               + events.getRowCount() + " cached");
            }
        }

        function.exit();
    }

    private int indexOfEvent(Object eventID)
    {
        for (int i = 0; eventID != null && i < events.getRowCount(); i++)
        {
            Sequence row = events.getRow(i);
            if (row.size() > 0 && eventID.equals(row.at(0)))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the latest status list of the event connectors
     */
    public synchronized void updateCevConnectorStatus(Array statuslist)
    {
        Function function = unit.entry(entryOf.Public, "updateCevConnectorStatus(Array)");
        connectorStatus = statuslist == null ? new Array() : statuslist;
        function.exit();
    }

    public PBasedTable getEvents()
    {
        return events;
    }

    public synchronized Array getConnectorStatus()
    {
        return connectorStatus;
    }
}
