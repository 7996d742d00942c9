package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedTree;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The Swing TreeModel of a JTree showing a PBasedTree: the nodes of the tree
 * are the nodes of the model, the children of a node are its child nodes in
 * the order of their edges. A change of the nodes or edges of the model is
 * told to the tree as the children removed from and inserted into each
 * shown node, so that the expanded branches stay expanded.
 */
public class TreeModelAdapter
    implements TreeModel, PBasedGraph.Listener
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("TreeModelAdapter", "candle.fw.pres.adapters",
                                "1.1");

    private static final int INSERTED = 0, REMOVED = 1, STRUCTURE = 2;

    private PBasedTree tree;
    private EventListenerList listeners = new EventListenerList();

    /* the children of each node as the JTree last saw them */
    private HashMap shown = new HashMap();
    private Object shownRoot = null;
    private CoalescedRefresh refresher = new CoalescedRefresh()
    {
        protected void refresh()
        {
            TreeModelAdapter.this.refresh();
        }
    };

    /**
     * For construction by the object factory: the model is set later
     */
    public TreeModelAdapter()
    {
    }

    public TreeModelAdapter(PBasedTree aTree)
    {
        setModel(aTree);
    }

    /**
     * Shows another tree: stops listening to the former one and tells the
     * JTree that the whole structure changed
     */
    public void setModel(PBasedTree aTree)
    {
        Function function = unit.entry(entryOf.Public, "setModel(PBasedTree)");

        if (aTree != tree)
        {
            listen(false);
            tree = aTree;
            listen(listeners.getListenerCount() > 0);

            if (function.isTracing(classOf.Detail))
            {
                function.print("Tree model set: " + tree);
            }

            fireStructureChanged();
        }

        function.exit();
    }

    public PBasedTree getTree()
    {
        return tree;
    }

    public Object getRoot()
    {
        return tree == null ? null : tree.getRootNode();
    }

    public Object getChild(Object parent, int index)
    {
        return children(parent).get(index);
    }

    public int getChildCount(Object parent)
    {
        return children(parent).size();
    }

    /**
     * A node without children is a leaf, unless its subtree count ("-1048")
     * is negative: its children are not loaded yet, it can be expanded
     */
    public boolean isLeaf(Object node)
    {
        Object count = node instanceof PBased ? ((PBased)node).getProperty("-1048") : null;
        return getChildCount(node) == 0 && !(count instanceof Number && ((Number)count).intValue() < 0);
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        return children(parent).indexOf(child);
    }

    /**
     * The children of the node as last told to the tree: the JTree sees the
     * same children until it is told that they changed
     */
    private synchronized ArrayList children(Object parent)
    {
        ArrayList list = (ArrayList)shown.get(parent);

        if (list == null)
        {
            list = currentChildren(parent);
            shown.put(parent, list);
        }

        return list;
    }

    private ArrayList currentChildren(Object parent)
    {
        ArrayList list = new ArrayList();

        if (tree != null && tree.containsNode(parent))
        {
            for (Enumeration e = tree.childNodes(parent); e.hasMoreElements();)
            {
                list.add(e.nextElement());
            }
        }

        return list;
    }

    /**
     * The nodes are not edited in place
     */
    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }

    /**
     * The tree is listened to while the model has listeners (a JTree shows it)
     */
    public void addTreeModelListener(TreeModelListener l)
    {
        listeners.add(TreeModelListener.class, l);
        listen(true);
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        listeners.remove(TreeModelListener.class, l);
        listen(listeners.getListenerCount() > 0);
    }

    private void listen(boolean on)
    {
        if (tree != null)
        {
            tree.removePBasedGraphListener(this);
            if (on)
            {
                tree.addPBasedGraphListener(this);
            }
        }
        if (!on)
        {
            synchronized (this)
            {
                shown.clear();   // the children told are forgotten with the tree
            }
        }
    }

    /**
     * Tells the listeners that the whole tree below the root changed
     */
    public void fireStructureChanged()
    {
        synchronized (this)
        {
            shown.clear();
            shownRoot = getRoot();
        }

        fire(STRUCTURE, new TreeModelEvent(this,
            shownRoot == null ? (TreePath)null : new TreePath(shownRoot)));
    }

    private void fire(int kind, TreeModelEvent event)
    {
        TreeModelListener[] l = listeners.getListeners(TreeModelListener.class);

        for (int i = l.length - 1; i >= 0; i--)
        {
            if (kind == INSERTED)
            {
                l[i].treeNodesInserted(event);
            }
            else if (kind == REMOVED)
            {
                l[i].treeNodesRemoved(event);
            }
            else
            {
                l[i].treeStructureChanged(event);
            }
        }
    }

    /**
     * Compares the children told to the tree with the model's and tells the
     * tree, for each node shown, the children removed and inserted (on the
     * event dispatch thread, once for a burst of model changes). When the
     * root changed, the whole structure changed.
     */
    void refresh()
    {
        Function function = unit.entry(entryOf.Private, "refresh()");
        Object[] nodes;

        synchronized (this)
        {
            for (Iterator i = shown.keySet().iterator(); i.hasNext();)
            {
                if (tree == null || !tree.containsNode(i.next()))
                {
                    i.remove();
                }
            }
            nodes = shown.keySet().toArray();
        }

        Object root = getRoot();
        if (root == null ? shownRoot != null : !root.equals(shownRoot))
        {
            fireStructureChanged();
            nodes = new Object[0];
        }

        for (int n = 0; n < nodes.length; n++)
        {
            ArrayList before = (ArrayList)shown.get(nodes[n]);
            ArrayList now = currentChildren(nodes[n]);

            if (before != null && !now.equals(before))
            {
                if (function.isTracing(classOf.Detail))
                {
                    function.print("Children of " + nodes[n] + " changed: " + before + " -> " + now);
                }
                childrenChanged(nodes[n], before, now);
            }
        }

        function.exit();
    }

    /**
     * Tells the tree the children removed from the node, then those
     * inserted; a change of the order of the children kept is told as a
     * change of the structure below the node
     */
    private void childrenChanged(Object node, ArrayList before, ArrayList now)
    {
        TreePath path = new TreePath(tree.getPathForNode(node));
        ArrayList kept = new ArrayList(before);
        kept.retainAll(now);
        ArrayList keptInNewOrder = new ArrayList(now);
        keptInNewOrder.retainAll(before);

        fireChildren(node, path, before, kept, false);

        if (kept.equals(keptInNewOrder))
        {
            fireChildren(node, path, now, kept, true);
        }
        else
        {
            synchronized (this)
            {
                shown.put(node, now);
            }
            fire(STRUCTURE, new TreeModelEvent(this, path));
        }
    }

    /**
     * Tells the children of all that are not kept as removed from the node
     * (the tree then sees the children kept) or as inserted (the tree then
     * sees all)
     */
    private void fireChildren(Object node, TreePath path, ArrayList all,
                              ArrayList kept, boolean inserted)
    {
        ArrayList indices = new ArrayList();

        for (int i = 0; i < all.size(); i++)
        {
            if (!kept.contains(all.get(i)))
            {
                indices.add(new Integer(i));
            }
        }

        synchronized (this)
        {
            shown.put(node, inserted ? all : kept);
        }

        if (indices.isEmpty())
        {
            return;
        }

        int[] at = new int[indices.size()];
        Object[] children = new Object[at.length];
        for (int i = 0; i < at.length; i++)
        {
            at[i] = ((Integer)indices.get(i)).intValue();
            children[i] = all.get(at[i]);
        }

        fire(inserted ? INSERTED : REMOVED, new TreeModelEvent(this, path, at, children));
    }

    private void modelChanged()
    {
        refresher.request();
    }

    public void nodeAdded(PBasedEvent event)
    {
        modelChanged();
    }

    public void nodeRemoved(PBasedEvent event)
    {
        modelChanged();
    }

    public void nodeReplaced(PBasedEvent event)
    {
        synchronized (this)
        {
            shown.remove(event.getProperty("-15010"));
        }

        modelChanged();
    }

    public void edgeAdded(PBasedEvent event)
    {
        modelChanged();
    }

    public void edgeRemoved(PBasedEvent event)
    {
        modelChanged();
    }
}
