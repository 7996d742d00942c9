package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.AdapterDnDHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JTable;

/**
 * Drag and drop of the event console: the selected event rows are dragged
 * (as the rows and as their text); drops are taken only when asked for, and
 * then refused since the console's rows come from the server.
 */
public class EventConsoleAdapterDnDHelper extends AdapterDnDHelper
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("EventConsoleAdapterDnDHelper", "candle.fw.pres.adapters", "1.1");

    /**
     * Makes the console's table a drop target (dropAllowed, for dropActions)
     * and a drag source (dragAllowed, for dragActions).
     */
    public EventConsoleAdapterDnDHelper(EventConsoleAdapter adapter, boolean dropAllowed, int dropActions,
                                        boolean dragAllowed, int dragActions)
    {
        super(adapter);
        JTable table = adapter.getTableComponent();
        if (dragAllowed)
        {
            DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(table, dragActions, this);
        }
        if (dropAllowed)
        {
            new DropTarget(table, dropActions, this, true);
        }
    }

    public void dragGestureRecognized(DragGestureEvent dge)
    {
        Function function = unit.entry(entryOf.Public, "dragGestureRecognized(DragGestureEvent)");
        EventConsoleAdapter adapter = (EventConsoleAdapter)getAdapter();
        int[] rows = adapter.getTableComponent().getSelectedRows();
        Object[] events = new Object[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            events[i] = adapter.getRow(rows[i]);
        }
        if (function.isTracing(classOf.Detail))
        {
            function.print("Dragging " + events.length + " event rows");
        }
        if (events.length > 0)
        {
            dge.startDrag(DragSource.DefaultLinkDrop, new TreeAdapterDnDHelper.NodesTransferable(events));
        }
        function.exit();
    }

    public void drop(DropTargetDropEvent dtde)
    {
        dtde.rejectDrop();
    }
}
