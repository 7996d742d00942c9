package candle.fw.pres;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps the layout of the views of a workspace as a tree ("-4001" of the
 * workspace definition). In the saved tree the layout adapters (splitters,
 * tabs, panels) are definitions naming their class ("-1021") and the views,
 * which their Contexts make, are places naming the view ("-1020") and its
 * constraints ("-4003"). restoreGraph makes the layout adapters; setAdapter
 * puts each view in its place; saveGraph turns the tree back into
 * definitions.
 */
public class AdapterLayoutMgr {

    static Unit unit = new Unit("AdapterLayoutMgr", "candle.fw.pres", "1.1");

    private transient PBasedTree graph;

    public AdapterLayoutMgr(PBasedTree graph) {
        this.graph = graph == null ? new PBasedTree() : graph;
    }

    public PBasedTree getGraph() {
        return graph;
    }

    public void setGraph(PBasedTree newGraph) {
        graph = newGraph;
    }

    /** Returns the root layout adapter, or null while the layout is not restored. */
    public PresentationAdapter rootAdapter() {
        Object root = graph == null ? null : graph.getRootNode();
        return root instanceof PresentationAdapter ? (PresentationAdapter) root : null;
    }

    /**
     * Makes the layout adapters of the inner nodes of the tree, in the
     * workspace, and places each in its parent.
     */
    public void restoreGraph(Workspace workspace) {
        Function function = unit.entry(entryOf.Public, "restoreGraph(Workspace)");
        Object root = graph.getRootNode();
        if (root != null) {
            restoreNode(root, null, workspace, function);
        }
        function.exit();
    }

    private void restoreNode(Object node, PresentationAdapter parent, Workspace workspace, Function function) {
        Vector children = childrenOf(node);
        Object current = node;
        if (node instanceof MutablePBased && !(node instanceof Adapter) && ((PBased) node).getProperty("-1021") != null) {
            try {
                PresentationAdapter layout = (PresentationAdapter) ObjectFactory.make((MutablePBased) node);
                layout.setWorkspace(workspace);
                graph.replaceNode(node, layout);
                current = layout;
                if (parent != null) {
                    parent.addAdapter(layout);
                }
            } catch (Exception e) {
                if (function.isTracing(classOf.Error)) {
                    function.print("EXCEPTION: layout adapter not made: " + e + " for " + node);
                }
                return;
            }
        }
        if (current instanceof PresentationAdapter) {
            for (int i = 0; i < children.size(); i++) {
                restoreNode(children.elementAt(i), (PresentationAdapter) current, workspace, function);
            }
        }
    }

    private Vector childrenOf(Object node) {
        Vector children = new Vector();
        for (Enumeration e = graph.childNodes(node); e.hasMoreElements(); ) {
            children.addElement(e.nextElement());
        }
        return children;
    }

    /**
     * Puts the view in the place of the leaf with the same "-1020" and
     * returns the layout adapter that holds it (to add it to), or null when
     * the layout has no place for it.
     */
    public PresentationAdapter setAdapter(PresentationAdapter adapter) {
        Object id = adapter.getProperty("-1020");
        Object place = null;
        for (Enumeration e = graph.nodes(); place == null && e.hasMoreElements(); ) {
            Object node = e.nextElement();
            if (node == adapter || (id != null && node instanceof PBased && !(node instanceof Adapter)
                    && id.equals(((PBased) node).getProperty("-1020")))) {
                place = node;
            }
        }
        if (place == null) {
            return null;
        }
        if (place != adapter) {
            Object constraints = ((PBased) place).getProperty("-4003");
            if (constraints != null && adapter.getLayoutConstraints() == null) {
                adapter.setLayoutConstraints(constraints);
            }
            graph.replaceNode(place, adapter);
        }
        Object parent = graph.getParentNode(adapter);
        return parent instanceof PresentationAdapter ? (PresentationAdapter) parent : null;
    }

    /**
     * Takes adapter a out of its parent layout adapter and puts b in its place
     * in the tree; returns the parent, to which the caller adds b.
     */
    public PresentationAdapter replaceAdapter(Adapter a, Adapter b) {
        Object parent = graph.getParentNode(a);
        if (parent instanceof PresentationAdapter) {
            ((PresentationAdapter) parent).removeAdapter(a);
        }
        graph.replaceNode(a, b);
        return (PresentationAdapter) parent;
    }

    public void addAdapter(PresentationAdapter adapter, PresentationAdapter parent) {
        if (parent == null) {
            graph.addNode(adapter);
        } else {
            graph.addEdge(parent, adapter, null);
        }
    }

    /** Removes the adapter (and the layout below it) from the tree. */
    public void removeAdapter(PresentationAdapter adapter) {
        graph.removeNode(adapter, true);
    }

    /**
     * Returns the layout as definitions: each layout adapter as its
     * properties, each view as its "-1020" and its constraints.
     */
    public PBasedTree saveGraph() {
        Object root = graph == null ? null : graph.getRootNode();
        if (root == null) {
            return null;
        }
        PBasedTree saved = new PBasedTree();
        saved.addNode(saveNode(root, saved));
        return saved;
    }

    private Object saveNode(Object node, PBasedTree saved) {
        Object definition = node;
        Vector children = childrenOf(node);
        if (node instanceof PresentationAdapter) {
            PresentationAdapter adapter = (PresentationAdapter) node;
            PBasedModel set = new PBasedModel();
            if (adapter.getContext() != null || adapter.isNavigator()) {
                set.putProperty("-1020", adapter.getProperty("-1020"));
                if (adapter.getLayoutConstraints() != null) {
                    set.putProperty("-4003", adapter.getLayoutConstraints());
                }
            } else {
                adapter.updateStateFromComponent();
                set.addProperties(adapter.getProperties());
            }
            definition = set;
        }
        for (int i = 0; i < children.size(); i++) {
            saved.addEdge(definition, saveNode(children.elementAt(i), saved), null);
        }
        return definition;
    }

    /** Prints the tree below the node to the trace. */
    public void dumpGraph(PBasedTree tree, PBased node) {
        Function function = unit.entry(entryOf.Public, "dumpGraph(PBasedTree,PBased)");
        if (tree != null && node != null && function.isTracing(classOf.State)) {
            dumpNode(tree, node, "", function);
        }
        function.exit();
    }

    private void dumpNode(PBasedTree tree, Object node, String indent, Function function) {
        String text = node instanceof Adapter
                ? node.getClass().getName() + " " + ((Adapter) node).adapterID + " id=" + ((Adapter) node).getProperty("-1020")
                : "definition id=" + ((PBased) node).getProperty("-1020");
        function.print(indent + text);
        for (Enumeration e = tree.childNodes(node); e.hasMoreElements(); ) {
            dumpNode(tree, e.nextElement(), indent + "  ", function);
        }
    }

    public void cleanup() {
        graph = null;
    }
}
