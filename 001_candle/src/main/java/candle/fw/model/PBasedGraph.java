package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.UnaryPredicate;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * A model object holding a directed graph: its elements are the nodes, and
 * edges (each with an optional data object) lead from a node to its child
 * nodes. The children of a node keep the order given when the edges were
 * added (see addEdge). Nodes are told apart by equals().
 */
public class PBasedGraph extends PBasedContainer {

  private static final long serialVersionUID = 0x40000L;
  static Unit unit = new Unit("PBasedGraph", "candle.fw.model", "1.1");

  /** addEdge() sort target: order the child nodes by one of their properties. */
  public static final Integer TO_NODE = new Integer(1);

  /** Iteration orders. */
  public static final int DEPTH_FIRST = 1;
  public static final int BREADTH_FIRST = 2;

  /** Listener of node and edge changes. */
  public interface Listener {
    void nodeAdded(PBasedEvent event);
    void nodeRemoved(PBasedEvent event);
    void nodeReplaced(PBasedEvent event);
    void edgeAdded(PBasedEvent event);
    void edgeRemoved(PBasedEvent event);
  }

  /** An edge: from node, to node, its data and the value the children are sorted by. */
  static class Edge implements java.io.Serializable {
    private static final long serialVersionUID = 0x40000L;
    Object from, to, data, sortValue;
    Edge(Object from, Object to, Object data, Object sortValue) {
      this.from = from; this.to = to; this.data = data; this.sortValue = sortValue;
    }
  }

  /** The edges of one node: out to its children, in from its parents. */
  static class Links implements java.io.Serializable {
    private static final long serialVersionUID = 0x40000L;
    ArrayList out = new ArrayList();
    ArrayList in = new ArrayList();
  }

  private LinkedHashMap links = new LinkedHashMap();
  private transient PBasedListenerDispatcher graphListeners;

  public PBasedGraph() {
    setContainer(new Array());
  }

  public PBasedGraph(Object id, String type) {
    super(id, type);
    setContainer(new Array());
  }

  public PBasedGraph(Object id, String type, String name) {
    super(id, type, name);
    setContainer(new Array());
  }

  /** The id ("-1020") of a node as a string. */
  public static String getID(PBased node) {
    Object id = node == null ? null : node.getProperty("-1020");
    return id == null ? null : id.toString();
  }

  private Links links(Object node) {
    Links l = (Links) links.get(node);
    if (l == null) throw new IllegalArgumentException("Not a node of the graph: " + node);
    return l;
  }

  public boolean containsNode(Object node) {
    return node != null && links.containsKey(node);
  }

  public boolean contains(Object node) {
    return containsNode(node);
  }

  public int nodeCount() {
    return links.size();
  }

  public Enumeration getNodes() {
    return elements();
  }

  public Enumeration nodes() {
    return elements();
  }

  /** The node of the graph equal to the object, or null. */
  public Object getNode(Object node) {
    if (!containsNode(node)) return null;
    for (java.util.Iterator i = links.keySet().iterator(); i.hasNext();) {
      Object candidate = i.next();
      if (candidate.equals(node)) return candidate;
    }
    return null;
  }

  public void addNode(Object node) {
    if (node == null) throw new NullPointerException();
    if (containsNode(node)) return;
    links.put(node, new Links());
    super.add(node);
    notifyGraph(NODE_ADDED, node, null);
  }

  /** Adds the node (same as addNode). */
  public Object add(Object node) {
    addNode(node);
    return null;
  }

  public void addEdge(Object from, Object to, Object data) {
    addEdge(from, to, data, null, null, null);
  }

  /**
   * Adds an edge, and the nodes when they are not in the graph yet. With a
   * predicate the new child goes before the first child that the predicate
   * puts after it; the children are compared by their property named key
   * when target is TO_NODE, else by the edge's key (when not null) or the
   * node's name ("-1022"). Without a predicate the child is appended.
   */
  public void addEdge(Object from, Object to, Object data, BinaryPredicate predicate,
                      Object target, Object key) {
    addNode(from);
    addNode(to);
    Edge edge = new Edge(from, to, data, sortValue(to, target, key));
    ArrayList out = links(from).out;
    int position = position(out, edge, predicate);
    out.add(position, edge);
    links(to).in.add(edge);
    notifyGraph(EDGE_ADDED, edge.data, new Integer(position));
  }

  /** The value a child is sorted by: its property key (target TO_NODE), else the key, else its name. */
  private static Object sortValue(Object to, Object target, Object key) {
    Object value = key;
    if (TO_NODE.equals(target)) value = to instanceof PBased ? ((PBased) to).getProperty((String) key) : null;
    if (value == null && to instanceof PBased) value = ((PBased) to).getProperty("-1022");
    return value == null ? to.toString() : value;
  }

  /** Where the edge goes among the edges: before the first the predicate puts after it, else last. */
  private static int position(ArrayList edges, Edge edge, BinaryPredicate predicate) {
    if (predicate != null)
      for (int i = 0; i < edges.size(); i++)
        if (predicate.execute(edge.sortValue, ((Edge) edges.get(i)).sortValue)) return i;
    return edges.size();
  }

  /**
   * Orders the children of the node again (see addEdge for target and key;
   * with a null target the edges keep their sort values); recursive orders
   * the children of all its descendants too.
   */
  public void sort(Object node, BinaryPredicate predicate, Object target, String key, boolean recursive) {
    if (!containsNode(node)) return;
    ArrayList out = links(node).out;
    ArrayList sorted = new ArrayList(out.size());
    for (java.util.Iterator i = out.iterator(); i.hasNext();) {
      Edge edge = (Edge) i.next();
      if (target != null) edge.sortValue = sortValue(edge.to, target, key);
      sorted.add(position(sorted, edge, predicate), edge);
    }
    out.clear();
    out.addAll(sorted);
    if (recursive)
      for (java.util.Iterator i = relatives(node, true).iterator(); i.hasNext();) sort(i.next(), predicate, target, key, false);
  }

  /** The data of the edges from one node to the other, or null when there is none. */
  public Enumeration getEdges(Object from, Object to) {
    Array found = new Array();
    if (containsNode(from))
      for (java.util.Iterator i = links(from).out.iterator(); i.hasNext();) {
        Edge edge = (Edge) i.next();
        if (edge.to.equals(to)) found.pushBack(edge.data == null ? edge : edge.data);
      }
    return found.isEmpty() ? null : found.elements();
  }

  public void removeAllEdges(Object from, Object to) {
    if (!containsNode(from) || !containsNode(to)) return;
    for (java.util.Iterator i = links(from).out.iterator(); i.hasNext();) {
      Edge edge = (Edge) i.next();
      if (edge.to.equals(to)) {
        i.remove();
        links(to).in.remove(edge);
        notifyGraph(EDGE_REMOVED, edge.data, null);
      }
    }
  }

  private static Array ends(ArrayList edges, boolean to) {
    Array nodes = new Array();
    for (java.util.Iterator i = edges.iterator(); i.hasNext();) {
      Edge edge = (Edge) i.next();
      nodes.pushBack(to ? edge.to : edge.from);
    }
    return nodes;
  }

  public Enumeration childNodes(Object node) {
    return ends(links(node).out, true).elements();
  }

  public Object childNodeAt(Object node, int index) {
    return ((Edge) links(node).out.get(index)).to;
  }

  public int childNodeCount(Object node) {
    return containsNode(node) ? links(node).out.size() : 0;
  }

  public Enumeration parentNodes(Object node) {
    return ends(links(node).in, false).elements();
  }

  public int parentNodeCount(Object node) {
    return containsNode(node) ? links(node).in.size() : 0;
  }

  /** With all true, counts every ancestor of the node (each once); else its parents. */
  public int parentNodeCount(Object node, boolean all) {
    return all ? relatives(node, false).size() : parentNodeCount(node);
  }

  /** With all true, counts every descendant of the node (each once); else its children. */
  public int childNodeCount(Object node, boolean all) {
    return all ? relatives(node, true).size() : childNodeCount(node);
  }

  /** The descendants (or ancestors) of the node, each once. */
  private LinkedHashSet relatives(Object node, boolean descendants) {
    LinkedHashSet found = new LinkedHashSet();
    ArrayList pending = new ArrayList();
    if (containsNode(node)) pending.add(node);
    while (!pending.isEmpty()) {
      Object current = pending.remove(pending.size() - 1);
      for (Enumeration e = descendants ? childNodes(current) : parentNodes(current); e.hasMoreElements();) {
        Object relative = e.nextElement();
        if (found.add(relative)) pending.add(relative);
      }
    }
    return found;
  }

  public boolean isLeafNode(Object node) {
    return childNodeCount(node) == 0;
  }

  public Enumeration rootNodes() {
    return nodesWhere(true);
  }

  public Enumeration leafNodes() {
    return nodesWhere(false);
  }

  private Enumeration nodesWhere(boolean roots) {
    Array found = new Array();
    for (java.util.Iterator i = links.keySet().iterator(); i.hasNext();) {
      Object node = i.next();
      if ((roots ? parentNodeCount(node) : childNodeCount(node)) == 0) found.pushBack(node);
    }
    return found.elements();
  }

  public void removeNode(Object node) {
    removeNode(node, true);
  }

  /** Removes the node and its edges; with descendants also the children left without a parent. */
  public void removeNode(Object node, boolean descendants) {
    if (!containsNode(node)) return;
    Links l = links(node);
    Array children = ends(l.out, true);
    for (java.util.Iterator i = l.in.iterator(); i.hasNext();) links(((Edge) i.next()).from).out.removeIf(e -> ((Edge) e).to.equals(node));
    for (java.util.Iterator i = l.out.iterator(); i.hasNext();) links(((Edge) i.next()).to).in.removeIf(e -> ((Edge) e).from.equals(node));
    links.remove(node);
    ((Array) getContainer()).remove(node);
    notifyGraph(NODE_REMOVED, node, null);
    if (descendants)
      for (Enumeration e = children.elements(); e.hasMoreElements();) {
        Object child = e.nextElement();
        if (parentNodeCount(child) == 0) removeNode(child, true);
      }
  }

  /** Puts the new node in the place of the old one, with all its edges. */
  public void replaceNode(Object oldNode, Object newNode) {
    if (!containsNode(oldNode) || newNode == null) return;
    Links l = (Links) links.remove(oldNode);
    for (java.util.Iterator i = l.out.iterator(); i.hasNext();) ((Edge) i.next()).from = newNode;
    for (java.util.Iterator i = l.in.iterator(); i.hasNext();) ((Edge) i.next()).to = newNode;
    links.put(newNode, l);
    Array nodes = (Array) getContainer();
    nodes.put(nodes.indexOf(oldNode), newNode);
    notifyGraph(NODE_REPLACED, newNode, oldNode);
  }

  public void removeAllNodes() {
    clear();
  }

  public void clear() {
    links.clear();
    super.clear();
  }

  /** The nodes equal to the object or, for a PBased, matching all its properties. */
  public Enumeration findNode(Object pattern) {
    Array found = new Array();
    for (java.util.Iterator i = links.keySet().iterator(); i.hasNext();) {
      Object node = i.next();
      if (node.equals(pattern) || (pattern instanceof PBased && new PBasedMatchPredicate((PBased) pattern).execute(node)))
        found.pushBack(node);
    }
    return found.elements();
  }

  /** The nodes (in the given order from the roots) matching all the properties of the pattern. */
  public Enumeration findNode(PBased pattern, int order) {
    return new Iterator(new Iterator(this, order, true), new PBasedMatchPredicate(pattern));
  }

  /** The nodes of the subtree of start (in the given order) that the predicate accepts. */
  public Enumeration findNode(Object start, int order, UnaryPredicate predicate) {
    return new Iterator(new Iterator(this, start, order), predicate);
  }

  public PBased findFirstNode(PBased pattern) {
    return first(findNode(pattern, DEPTH_FIRST));
  }

  /** The first node of the subtree of start (in the given order) that the predicate accepts. */
  public PBased findFirstNode(Object start, int order, UnaryPredicate predicate) {
    return first(findNode(start, order, predicate));
  }

  private static PBased first(Enumeration found) {
    while (found.hasMoreElements()) {
      Object node = found.nextElement();
      if (node instanceof PBased) return (PBased) node;
    }
    return null;
  }

  public PBased findFirstLeafNode(PBased pattern) {
    final PBasedMatchPredicate match = new PBasedMatchPredicate(pattern);
    return findFirstNode(null, DEPTH_FIRST, new UnaryPredicate() {
      public boolean execute(Object node) {
        return isLeafNode(node) && match.execute(node);
      }
    });
  }

  public void addPBasedGraphListener(Listener listener) {
    graphListeners().addListener(listener);
  }

  public void addPBasedGraphListener(Listener listener, UnaryPredicate predicate) {
    graphListeners().addListener(listener, predicate);
  }

  public void removePBasedGraphListener(Listener listener) {
    if (graphListeners != null) graphListeners.removeListener(listener);
  }

  public void removeAllNodeListeners() {
    if (graphListeners != null) graphListeners.removeAllListeners();
  }

  private PBasedListenerDispatcher graphListeners() {
    if (graphListeners == null) graphListeners = new PBasedListenerDispatcher();
    return graphListeners;
  }

  private static final int NODE_ADDED = 0, NODE_REMOVED = 1, NODE_REPLACED = 2, EDGE_ADDED = 3, EDGE_REMOVED = 4;

  private void notifyGraph(final int kind, Object element, Object other) {
    if (graphListeners == null || graphListeners.listenerCount() == 0) return;
    PropertySet properties = new PropertySet(2);
    properties.putProperty("-15000", element);
    properties.putProperty(kind == NODE_REPLACED ? "-15010" : "-15020", other);
    graphListeners.dispatch(new PBasedEvent(this, properties), new PBasedListenerDispatcher.Delivery() {
      public void deliver(Object listener, PBasedEvent event) {
        Listener l = (Listener) listener;
        switch (kind) {
          case NODE_ADDED: l.nodeAdded(event); break;
          case NODE_REMOVED: l.nodeRemoved(event); break;
          case NODE_REPLACED: l.nodeReplaced(event); break;
          case EDGE_ADDED: l.edgeAdded(event); break;
          default: l.edgeRemoved(event);
        }
      }
    });
  }

  /** Copies the properties, the nodes (deep: copies of them) and the edges of the source. */
  public void copy(PBasedGraph source, boolean deep) {
    copy((PBasedModel) source, deep);
    links = new LinkedHashMap();
    setContainer(new Array());
    IdentityHashMap copies = new IdentityHashMap();
    for (java.util.Iterator i = source.links.keySet().iterator(); i.hasNext();) {
      Object node = i.next();
      Object copy = deep ? ObjectCloneHelper.cloneDeepOrSame(node) : node;
      copies.put(node, copy);
      addNode(copy);
    }
    for (java.util.Iterator i = source.links.values().iterator(); i.hasNext();)
      for (java.util.Iterator j = ((Links) i.next()).out.iterator(); j.hasNext();) {
        Edge edge = (Edge) j.next();
        Edge copy = new Edge(copies.get(edge.from), copies.get(edge.to), edge.data, edge.sortValue);
        links(copy.from).out.add(copy);
        links(copy.to).in.add(copy);
      }
  }

  protected void copyContents(PBasedModel source, boolean deep) {
    copy((PBasedGraph) source, deep);
  }

  /** Traces the graph: each root and, indented, its descendants. */
  public void dumpModel(String title) {
    Function function = unit.entry(entryOf.NoTrace, "dumpModel(String)");
    if (function.isTracing(classOf.Detail)) {
      function.print(title);
      for (Enumeration roots = rootNodes(); roots.hasMoreElements();) dump(function, roots.nextElement(), "  ");
    }
    function.exit();
  }

  private void dump(Function function, Object node, String indent) {
    function.print(indent + node);
    for (Enumeration e = childNodes(node); e.hasMoreElements();) dump(function, e.nextElement(), indent + "  ");
  }

  /** Accepts the nodes of a graph. */
  public static class MemberOf implements UnaryPredicate {
    private static final long serialVersionUID = 0x40000L;
    private final PBasedGraph graph;

    public MemberOf(PBasedGraph graph) {
      this.graph = graph;
    }

    public boolean execute(Object object) {
      return graph.containsNode(object);
    }
  }

  /**
   * Walks nodes: those of a graph from its roots, those of the subtree of a
   * node (the node first), or those of an enumeration that a predicate
   * accepts. Depth first walks each child's subtree before the next child,
   * breadth first walks level by level. Each node comes once.
   */
  public static class Iterator implements Enumeration {
    private final Array nodes = new Array();
    private int index;

    /** The nodes from the roots; with fromRoots false, every node in the graph's order instead. */
    public Iterator(PBasedGraph graph, int order, boolean fromRoots) {
      if (fromRoots) walk(graph, graph.rootNodes(), order);
      else walk(graph, graph.elements(), BREADTH_FIRST);
    }

    /** The subtree of start (all roots when start is null). */
    public Iterator(PBasedGraph graph, Object start, int order) {
      if (start == null) walk(graph, graph.rootNodes(), order);
      else if (graph.containsNode(start)) walk(graph, new Array(new Object[] {start}).elements(), order);
    }

    public Iterator(Enumeration elements, UnaryPredicate predicate) {
      while (elements.hasMoreElements()) {
        Object element = elements.nextElement();
        if (predicate == null || predicate.execute(element)) nodes.pushBack(element);
      }
    }

    private void walk(PBasedGraph graph, Enumeration starts, int order) {
      LinkedHashSet seen = new LinkedHashSet();
      ArrayList pending = new ArrayList();
      while (starts.hasMoreElements()) pending.add(starts.nextElement());
      while (!pending.isEmpty()) {
        Object node = pending.remove(0);
        if (!seen.add(node)) continue;
        nodes.pushBack(node);
        ArrayList children = new ArrayList();
        for (Enumeration e = graph.childNodes(node); e.hasMoreElements();) children.add(e.nextElement());
        if (order == BREADTH_FIRST) pending.addAll(children);
        else pending.addAll(0, children);
      }
    }

    public boolean hasMoreElements() {
      return index < nodes.size();
    }

    public Object nextElement() {
      if (!hasMoreElements()) throw new java.util.NoSuchElementException();
      return nodes.at(index++);
    }

    public boolean atEnd() {
      return !hasMoreElements();
    }

    public Object get() {
      return hasMoreElements() ? nodes.at(index) : null;
    }

    public void advance() {
      index++;
    }
  }
}
