package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.AdapterDnDHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The default drag and drop support of a TreeAdapter: the nodes selected in
 * the tree are dragged (as an Object[] of the nodes, in NODES_FLAVOR, and as
 * their names in text); the default tree takes no drops (a view that takes
 * drops names its own helper in its state's "-1654").
 */
public class TreeAdapterDnDHelper extends AdapterDnDHelper
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("TreeAdapterDnDHelper", "candle.fw.pres.adapters", "1.1");

    /** The flavor of the dragged nodes: an Object[] within the client */
    public static final DataFlavor NODES_FLAVOR =
        new DataFlavor(Object[].class, "Tree nodes");

    public TreeAdapterDnDHelper(TreeAdapter adapter)
    {
        super(adapter);
    }

    public void dragGestureRecognized(DragGestureEvent dge)
    {
        Function function = unit.entry(entryOf.Public, "dragGestureRecognized(DragGestureEvent)");

        JTree tree = (JTree)dge.getComponent();
        TreePath[] paths = tree.getSelectionPaths();

        if (paths != null && paths.length > 0)
        {
            Object[] nodes = new Object[paths.length];

            for (int i = 0; i < paths.length; i++)
            {
                nodes[i] = paths[i].getLastPathComponent();
            }

            if (function.isTracing(classOf.Detail))
            {
                function.print("Dragging " + nodes.length + " tree nodes");
            }

            dge.startDrag(DragSource.DefaultCopyDrop, new NodesTransferable(nodes));
        }

        function.exit();
    }

    public void drop(DropTargetDropEvent dtde)
    {
        dtde.rejectDrop();
    }

    /**
     * The dragged nodes
     */
    static class NodesTransferable implements Transferable
    {
        private Object[] nodes;

        NodesTransferable(Object[] nodes)
        {
            this.nodes = nodes;
        }

        public DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[] { NODES_FLAVOR, DataFlavor.stringFlavor };
        }

        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return NODES_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException
        {
            if (NODES_FLAVOR.equals(flavor))
            {
                return nodes;
            }

            if (!DataFlavor.stringFlavor.equals(flavor))
            {
                throw new UnsupportedFlavorException(flavor);
            }

            StringBuffer text = new StringBuffer();

            for (int i = 0; i < nodes.length; i++)
            {
                text.append(i == 0 ? "" : "\n").append(nodes[i]);
            }

            return text.toString();
        }
    }
}
