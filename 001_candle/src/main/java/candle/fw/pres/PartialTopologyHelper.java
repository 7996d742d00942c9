package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.predicates.LessCollator;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This helper class handles most of the work for building graphs of
 * topology based data structures using a partial topology deferred load.
 *
 * The no-argument constructor allows you to instantiate this class, after
 * which the set methods can be used to supply all of the constructor
 * parameters.  The other constructors accept the graph and, optionally, the
 * request parameters, the topology requestor and the dummy node support flag.
 *
 * You can call the expandBranch() methods to expand all of the nodes between
 * the root and a leaf node, or the expandNode() methods to expand a single node.
 *
 * This class notifies the topology requestor during each step of the load
 * process using the PartialTopologyRequestor callback interface.
 *
 * You can supply an implementation of the PartialTopologyRequestor interface
 * in the constructor or by the setTopologyRequestor method.  If not supplied,
 * this class is used as its own requestor; its callback methods do nothing
 * and node references are located in the graph by node ID.
 */
public class PartialTopologyHelper implements PartialTopologyRequestor {
   
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   
   // private class variables
   private int currentPageSize = 0;
   private boolean replaceMode;
   private boolean dummyNodeSupportEnabled = true;
   private boolean moreNodeSupportEnabled = true;
   /**
    * The collator is shared by all instances and is used to sort grafted parents by their -1602
    * key.
    */
   static BinaryPredicate sorter = new LessCollator();
   
   // configuration variables
   private PartialTopologyRequestor topologyRequestor;
   private String requestObjectType;
   private String requestObjectID;
   private PBasedGraph theGraph;
   private MutablePBased extraRequestConstraints;
   
   // trace facilities
   static Unit unit = null;
   
   static {
      unit = new Unit("PartialTopologyHelper",
                      "candle.fw.pres",
                      "1.34.1.2");
   }
   
   // constructors
   
   /**
    * Default constructor requiring no parameters (can be used to instantiate
    * instance, but a full implementation will still have to use the set methods
    * to supply the graph instance.
    */
   public PartialTopologyHelper() {
      this(null, null, null, null);
   }
   
   /**
    * Constructor accepting PBasedGraph tree instance
    * @param theGraph PBasedGraph to use for this topology tree
    */
   public PartialTopologyHelper(PBasedGraph theGraph) {
      this(theGraph, null, null, null);
   }
   
   /**
    * Constructor 
    * @param theGraph          PBasedGraph to use for this topology tree
    * @param requestObjectType Object type of managed system object to request
    * @param requestObjectID   Object ID of managed system object to request
    */
   public PartialTopologyHelper(PBasedGraph theGraph,
                                String requestObjectType,
                                String requestObjectID)
   {
      this(theGraph, requestObjectType, requestObjectID, null);
   }
   
   /**
    * Constructor 
    * @param theGraph          PBasedGraph to use for this topology tree
    * @param requestObjectType Object type of managed system object to request
    * @param requestObjectID   Object ID of managed system object to request
    * @param topologyRequestor object to receive notification callbacks when a 
    *        partial topology load is processed
    */
   public PartialTopologyHelper(PBasedGraph theGraph,
                                String requestObjectType,
                                String requestObjectID,
                                PartialTopologyRequestor topologyRequestor)
   {
      this(theGraph, requestObjectType, requestObjectID, topologyRequestor, true);
   }
   
   /**
    * Constructor 
    * @param theGraph          PBasedGraph to use for this topology tree
    * @param requestObjectType Object type of managed system object to request
    * @param requestObjectID   Object ID of managed system object to request
    * @param topologyRequestor object to receive notification callbacks when a 
    *        partial topology load is processed
    * @param dummyNodeSupport (true=enabled; false=disabled) controls whether the
    * partial topology load process provides for inserting "dummy" or
    * "more..." leaf nodes to represent children which exist in the managed
    * system, but have not yet been retrieved.
    */
    public PartialTopologyHelper(PBasedGraph theGraph,
                                 String requestObjectType,
                                 String requestObjectID,
                                 PartialTopologyRequestor topologyRequestor,
                                 boolean dummyNodeSupport)
   {
      Function f;
      
      f = unit.entry(entryOf.Public,
                     "PartialTopologyHelper(PBasedGraph,String,String,PartialTopologyRequestor,boolean)");
      
      // The dummy flag must be set before setGraph, because setGraph consults it to decide whether
      // to add dummies to the graph it is given.
      this.setDummyNodeSupportEnabled(dummyNodeSupport);
      this.setGraph(theGraph);
      this.setRequestParameters(requestObjectType, requestObjectID);
      this.setTopologyRequestor(topologyRequestor);
      // Replace mode is the default for every constructor.
      this.setNodeReplaceMode(true);
      
      f.exit();
   }
   
   /** 
    * Set the topology requestor callback object which will be notified whenever
    * partial topology requests are processed.  If null, this instance is used.
    *
    * @param topologyRequestor callback class to be notified any time a request is processed.
    */
   public void setTopologyRequestor(PartialTopologyRequestor topologyRequestor) {
      Function f;
      f = unit.entry(entryOf.Public, "setTopologyRequestor(topologyRequestor)");
      
      // A null requestor makes this instance its own requestor, so the callbacks are no-ops and
      // the lookup searches the graph by ID.
      if (topologyRequestor == null) {
         this.topologyRequestor = this;
      } else {
         this.topologyRequestor = topologyRequestor;
      }
      f.exit();
   }
   
   /**
    * Set the PBasedGraph instance to use for storing the topology tree
    * @param theGraph to use for the topology tree
    */
   public void setGraph(PBasedGraph theGraph) {
      Function f;
      f = unit.entry(entryOf.Public, "setGraph(PBasedGraph)");
      
      this.theGraph = theGraph;
      
      if (theGraph != null) {
         
         // Sort keys are created before dummies are added, and only for MutablePBased elements.
         createInternalSortKeys(theGraph);
         
         if (this.dummyNodeSupportEnabled) {
            runNodesForDummies(theGraph);
         }
      }
      
      f.exit();
   }
   
   public PBasedGraph getGraph() {
      return this.theGraph;
   }
   
   /**
    * Used to set/change managed system identification for future partial 
    * topology requests
    *
    * @param requestObjectType - managed system OBJECT_TYPE
    * @param ysRequestObjectID - managed system OBJECT_ID
    */
   public void setRequestParameters(String requestObjectType, String
                                ysRequestObjectID) {
      Function f;
      
      f  = unit.entry(entryOf.Public, "setRequestParameters(String,String)");
      
      // Copies of the strings are kept. The expand methods later require a non-empty ID and a
      // non-null type, and the type may be empty.
      if (requestObjectType != null) {
         this.requestObjectType = new String(requestObjectType);
      } else {
         this.requestObjectType = null;
      }
      
      if (ysRequestObjectID != null) {
         this.requestObjectID = new String(ysRequestObjectID);
      }  else {
         this.requestObjectID = null;
      }
      
      f.exit();
   }
   
   /**
    * Getter method to query the current replace node processing mode.
    */
   public boolean getNodeReplaceMode() {
      Function f;
      
      f = unit.entry(entryOf.Public, "getNodeReplaceMode()");
      
      return (f.exitFunction(this.replaceMode));
   }
   
   /**
    * Setter method to change the operational mode when processing partial 
    * topology loads.  In replace mode, a node in the requestor's topology tree
    * is removed and then replaced with the node that is returned from the 
    * managed system.
    *
    * In non-replace mode the existing node is kept in the requestor's
    * topology tree.
    */
   public void setNodeReplaceMode(boolean replaceMode) {
      Function f;
      
      f = unit.entry(entryOf.Public, "setNodeReplaceMode(boolean)");
      
      this.replaceMode = replaceMode;
      
      if (f.isTracing(classOf.Detail)) {
         f.print("Node replace mode changed to " + this.replaceMode);
      }
      
      f.exit();
   }
   
   /**
    * The page size is stored both as constraint -2106 and in currentPageSize. Here it is
    * unvalidated, and 0 is what a failed request resets it to.
    */
   public void setPagingControls(Object continuation, int pageSize) {
      
      // Set the properties that configure paging before doing the request
      
      putRequestConstraint("-2106", new Integer(pageSize));
      setPageSize(pageSize);
      
      
      if (continuation != null) {
         // A continuation that is not a String is treated like null, and the -2107 key is dropped.
         if (continuation instanceof String) {
            putRequestConstraint("-2107", continuation);
         } else {
            removeRequestConstraint("-2107");
         }
      } else {
         removeRequestConstraint("-2107");
      }
   }
   
   /**
    * getPagingControls - Access the paging keys from the current PartialTopologyHelper
    */
   public Pair getPagingControls() {
      
      Object p1 = null;
      Object p2 = null;
      Pair p = new Pair();
      p1 = (Object)getRequestConstraint("-2107");
      p2 = (Object)getRequestConstraint("-2106");
      p.first = p1;
      p.second = p2;

      return p;
   }
   
   /**
    * getPageSize - Access the current pageSize for paged requests/responses.
    */
   public int getPageSize() {
      return currentPageSize;
   }
   
   /**
    * setPageSize - Set the page size for paged requests/responses.
    *
    * @param pageSize
    */
   public void setPageSize(int pageSize) {
      this.currentPageSize = pageSize;
   }
   
   /**
    * Turn on or off calling runNodesForDummies() on the requestor's topology tree
    * after expanding each branch of the tree.
    *
    *'Dummy' leaf nodes are inserted to represent children which exist in the
    * managed system, but which have not yet been grafted into the topology tree
    * by a call to one of the expand methods.  This is a typical mechanism 
    * used to provide your user with the ability to drill down through a
    * managed system hierarchy which may have many levels of depth and/or
    * breadth.
    */
   public void setDummyNodeSupportEnabled(boolean dummyNodeSupport) {
      this.dummyNodeSupportEnabled = dummyNodeSupport;
   }
   
   /**
    * Turn on or off removing "more" nodes from the requestor's topology tree
    * when expanding and grafting branches.
    */
   public void setMoreNodeSupportEnabled(boolean moreNodeSupport) {
      this.moreNodeSupportEnabled = moreNodeSupport;
   }
   
   /**
    * Add a request constraint to extraRequestConstraints property set for
    * this PartialTopologyHelper.  These constraints will be added to the
    * topology request before it is executed.
    */
   public void putRequestConstraint(String name, Object value) {
      Function f;
      
      f = unit.entry(entryOf.Public, "putRequestConstraint(String,Object)");
      
      // Null or empty names and null values are rejected with IllegalArgumentException, so every
      // stored constraint has both a name and a value.
      if ((name == null) || (name.length() == 0)) {
         if (f.isTracing(classOf.Error)) {
            f.print("EXCEPTION: constraint name is invalid");
            f.print("EXCEPTION: constraint not added to partial topology request");
         }
         throw(new IllegalArgumentException("constraint name is invalid"));
      }
      
      if (value == null) {
         if (f.isTracing(classOf.Error)) {
            f.print("EXCEPTION: constraint value is null");
            f.print("EXCEPTION: constraint not added to partial topology request");
         }
         throw(new IllegalArgumentException("constraint value is null"));
      }
      
      // The set is created lazily, so a helper with no extra constraints never holds one.
      if (extraRequestConstraints == null) {
         extraRequestConstraints = new PropertySet();
      }
      
      extraRequestConstraints.putProperty(name, value);
      f.exit();
   }
   
   /**
    * Remove a request constraint from the extraRequestConstraints property set
    * of this PartialTopologyHelper.
    */
   public void removeRequestConstraint(String name) {
      Function f;
      f = unit.entry(entryOf.Public, "removeRequestConstraint(String)");
      
      if ((name == null) || (name.length() == 0)) {
         if (f.isTracing(classOf.Error)) {
            f.print("EXCEPTION: constraint name is invalid");
            f.print("EXCEPTION: intended constraint not removed from request constraints");
         }
         throw(new IllegalArgumentException("constraint name is invalid"));
      }
      
      if (extraRequestConstraints != null) {
         if (extraRequestConstraints.containsProperty(name)) {
            extraRequestConstraints.removeProperty(name);
         }
      }
      f.exit();
   }
   
   /**
    * Return the value of a request constraint from the extraRequestConstraints
    * property set of this PartialTopologyHelper, or null if it is not set.
    */
   public Object getRequestConstraint(String name) {
      Object value;
      Function f;
      f = unit.entry(entryOf.Public, "getRequestConstraint(String)");
      
      if ((name == null) || (name.length() == 0)) {
         if (f.isTracing(classOf.Error)) {
            f.print("EXCEPTION: constraint name is invalid");
         }
         throw(new IllegalArgumentException("constraint name is invalid"));
      }
      
      value = null;
      
      if (extraRequestConstraints != null) {
         value = extraRequestConstraints.getProperty(name);
      }
      
      return(f.exitFunction(value));
   }
   
   /**
    * Expand the nodes between the root node and the node specified in nodePath
    * indicated by the last object in the array.
    *
    *@param nodePath      array of PBased nodes representing the branch
    *@param reportFailure whether to report partial topology failures
    */
   public void expandBranch(PBased[] nodePath,
                            boolean  reportFailure)
   {
      Function f;
      
      f = unit.entry(entryOf.Public, "expandBranch(PBased[],boolean)");
      
      this.expandBranch(nodePath, reportFailure, false);
      
      f.exit();
   }
   
   /**
    * Expand the nodes between the root node and the node specified in nodePath
    * indicated by the last object in the array.
    *
    *@param nodePath      array of PBased nodes representing the branch
    *@param reportFailure whether to report partial topology failures
    *@param refetch       whether to refetch nodes already in the tree
    */
   public void expandBranch(PBased[] nodePath,
                            boolean  reportFailure,
                            boolean  refetch)
   {
      String          moNode;
      PBased          referenceNode;
      PBased          parentNode;
      Array           moNodeIdPath;
      int             ix, jx;
      PropertySet     requestCtrls;
      Function        f;
      
      f = unit.entry(entryOf.Public,
                     "expandBranch(PBased[],boolean,boolean)");
      
      if ( (nodePath == null) ||
      (nodePath.length < 1) ||
      (requestObjectID == null) ||
      (requestObjectID.length() <= 0) ||
      (requestObjectType == null) )
      {
         if (f.isTracing(classOf.Error)) {
            if ((nodePath == null) || (nodePath.length < 1)) {
               f.print("Invalid/null nodePath array");
            }
            
            if ((requestObjectID == null) || (requestObjectID.length() == 0)) {
               f.print("Invalid/null requestObjectID");
            }
            
            if ((requestObjectType == null) || (requestObjectType.length() == 0)) {
               f.print("Invalid/null requestObjectType");
            }
         }
         
         throw(new IllegalStateException("ParialTopologyRequestHelper not properly initialized"));
      }
      
      /*
       * Find largest contiguous subtree for this branch.
       */
      referenceNode = null;
      parentNode = null;
      moNodeIdPath = null;
      
      for (ix=0; ix < nodePath.length; ix++) {
         
         referenceNode = this.topologyRequestor.getNodeReference(nodePath[ix]);
         
         // A node that cannot be found in the local graph ends the known part of the branch. With
         // refetch set, the loop always stops at index 0, so parentNode stays null and the whole
         // path is requested again.
         if ( (referenceNode == null) || refetch ) {
            moNodeIdPath = new Array();
            // This steps back one position so the request starts at the last node already present
            // and the response can be linked to it. For a path [A,B,C,D] where A and B are present
            // and C is missing, ix goes from 2 to 1, the requested path is [B,C,D] and parentNode
            // is B. At index 0 there is no earlier node, so nothing is stepped back.
            if (ix > 0) {
               ix--;
            }
            for (jx=ix; jx < nodePath.length; jx++) {
               // The path elements' IDs are read from property -1020. That property must hold a
               // String, or the cast fails.
               moNode = (String)nodePath[jx].getProperty("-1020");
               moNodeIdPath.add(moNode);
            }
            break;
         } else {
            parentNode = referenceNode;
            referenceNode = null;
         }
      }
      
      // This stays null when every node on the path is already present and refetch is off. In that
      // case no request is made at all.
      if (moNodeIdPath != null) {
         if (parentNode != null) {
            Enumeration childNodes = theGraph.childNodes(parentNode);
            if (childNodes != null) {
               // Only the first child is examined. runNodesForDummies adds a dummy only to a node
               // with no children, so a dummy is always the parent's only child.
               PBased childNode = (PBased)childNodes.nextElement();
               if (TreeAdapter.isDummyNode(childNode)) {
                  theGraph.removeNode(childNode);
               }
            }
         }
         
         requestCtrls = new PropertySet();
         requestCtrls.putProperty("-1053", moNodeIdPath);
         // This overload always asks for depth 1. The String[] overloads pass a caller-supplied
         // depth instead.
         requestCtrls.putProperty("-1050", new Integer(1));
         
         // -1054 is set only when the requested path has exactly one element.
         if (moNodeIdPath.size() == 1) {
            requestCtrls.putProperty("-1054", true);
         }
         
         this.doRequest(parentNode, requestCtrls, reportFailure);
         moNodeIdPath.clear();
         moNodeIdPath = null;
      }
      
      f.exit();
      return;
   }
   
   /**
    * Expand the nodes between the root node and the node specified in nodeIdPath
    * indicated by the last object in the array.  The assumption is made that
    * the first item returned by the rootNodes enumerator is the root node, in
    * other words multiple roots is an error condition.
    *
    *@param nodeIdPath    array of node IDs representing the branch
    *@param reportFailure whether to report partial topology failures
    */
   public void expandBranch(String[] nodeIdPath,
                            boolean  reportFailure)
   {
      Function f;
      f = unit.entry(entryOf.Public, "expandBranch(String[],boolean)");
      this.expandBranch(nodeIdPath, reportFailure, false);
      f.exit();
   }
   
   /**
    * Expand the nodes between the root node and the node specified in nodeIdPath
    * indicated by the last object in the array.  The assumption is made that
    * the first item returned by the rootNodes enumerator is the root node, in
    * other words multiple roots is an error condition.
    *
    *@param nodeIdPath    array of node IDs representing the branch
    *@param reportFailure whether to report partial topology failures
    *@param refetch       whether to refetch nodes already in the tree
    */
   public void expandBranch(String[] nodeIdPath,
                            boolean  reportFailure,
                            boolean  refetch)
   {
      Function f;
      
      f = unit.entry(entryOf.Public, "expandBranch(String[],boolean,boolean)");
      
      this.expandBranch(nodeIdPath, reportFailure, refetch, 1);
      
      f.exit();
   }
   
   /**
    * Expand the nodes between the root node and the node specified in nodeIdPath
    * indicated by the last object in the array.  The assumption is made that
    * the first item returned by the rootNodes enumerator is the root node, in
    * other words multiple roots is an error condition.
    *
    *@param nodeIdPath    array of node IDs representing the branch
    *@param reportFailure whether to report partial topology failures
    *@param refetch       whether to refetch nodes already in the tree
    *@param depth         the number of levels to expand
    */
   public void expandBranch(String[] nodeIdPath,
                            boolean  reportFailure,
                            boolean  refetch,
                            int      depth)
   {
      String          moNode;
      PBased          referenceNode;
      PBased          parentNode;
      Array           moNodeIdPath;
      int             ix, jx;
      PropertySet     requestCtrls;
      Function        f;
      
      f = unit.entry(entryOf.Public,
                     "expandBranch(String[],boolean,boolean,int)");
      
      if ( (nodeIdPath == null) ||
      (nodeIdPath.length < 1) ||
      (requestObjectID == null) ||
      (requestObjectID.length() <= 0) ||
      (requestObjectType == null) )
      {
         if (f.isTracing(classOf.Error)) {
            if ((nodeIdPath == null) || (nodeIdPath.length < 1)) {
               f.print("Invalid/null nodeIdPath array");
            }
            
            if ((requestObjectID == null) || (requestObjectID.length() == 0)) {
               f.print("Invalid/null requestObjectID");
            }
            
            if ((requestObjectType == null)) {
               f.print("Invalid/null requestObjectType");
            }
         }
         
         throw(new IllegalStateException("ParialTopologyRequestHelper not properly initialized"));
      }
      
      /*
       * Find largest contiguous subtree for this branch.
       */
      referenceNode = null;
      parentNode = null;
      moNodeIdPath = null;
      
      for (ix=0; ix < nodeIdPath.length; ix++) {
         
         // The reference lookup works the same way as in the PBased[] overload, except that the
         // IDs come straight from the array. For a path [A,B,C] where A is present and B is
         // missing, the requested path is [A,B,C] and parentNode is A.
         referenceNode = this.topologyRequestor.getNodeReference(nodeIdPath[ix]);
         
         if ( (referenceNode == null) || refetch ) {
            moNodeIdPath = new Array();
            if (ix > 0) {
               ix--;
            }
            
            for (jx=ix; jx < nodeIdPath.length; jx++) {
               moNode = nodeIdPath[jx];
               moNodeIdPath.add(moNode);
            }
            break;
         } else {
            parentNode = referenceNode;
            referenceNode = null;
         }
      }
      
      if (moNodeIdPath != null) {
         if (parentNode != null) {
            Enumeration childNodes = this.theGraph.childNodes(parentNode);
            if (childNodes != null) {
               PBased childNode = (PBased)childNodes.nextElement();
               if (TreeAdapter.isDummyNode(childNode)) {
                  this.theGraph.removeNode(childNode);
               }
            }
         }
         
         requestCtrls = new PropertySet();
         requestCtrls.putProperty("-1053", moNodeIdPath);
         requestCtrls.putProperty("-1050", new Integer(depth));
         
         // Use the ID of the first root node as the tree name
         
         Enumeration rootNodesEnum = this.theGraph.rootNodes();
         if(rootNodesEnum.hasMoreElements()) {
            String treeName = PBasedGraph.getID((PBased)rootNodesEnum.nextElement());
            requestCtrls.putProperty("NODE", treeName);
            
            if(rootNodesEnum.hasMoreElements()) {
               if (f.isTracing(classOf.Error)) {
                  f.print("WARNING: topology has multiple roots, undefined behavior in this function");
               }
            }
         } else {
            if (f.isTracing(classOf.Error)) {
               f.print("ERROR: rootNodes() returned empty list");
            }
         }
         // This overload sets -1055 to Integer 1, while expandNode sets it to Boolean true.
         requestCtrls.putProperty("-1055", new Integer(1));
         
         if (moNodeIdPath.size() == 1) {
            requestCtrls.putProperty("-1054", true);
         }
         
         this.doRequest(parentNode, requestCtrls, reportFailure);
         moNodeIdPath.clear();
         moNodeIdPath = null;
      }
      
      f.exit();
      return;
   }
   
   /**
    * Issue a single partial topology request for the branches from the root
    * to each of the specified leaf nodes.
    *
    *@param leafIdPath    array of node IDs representing the leaf nodes
    *@param reportFailure whether to report partial topology failures
    *@param allLeaves     whether to request all leaf nodes or to get only those
    *                     which are not currently present in the graph
    */
   public void expandBranchesFromRoot(String[] leafIdPath,
                                      boolean  reportFailure,
                                      boolean allLeaves)
   {
      PropertySet     requestCtrls;
      Function        f;
      Array leafNodes;
      
      f = unit.entry(entryOf.Public,
                     "expandBranchesFromRoot(String[],boolean,boolean)");
      
      if ( (leafIdPath == null) ||
      (leafIdPath.length < 1) ||
      (requestObjectID == null) ||
      (requestObjectID.length() <= 0) ||
      (requestObjectType == null) )
      {
         if (f.isTracing(classOf.Error)) {
            if ((leafIdPath == null) || (leafIdPath.length < 1)) {
               f.print("Invalid/null leafIdPath array");
            }
            
            if ((requestObjectID == null) || (requestObjectID.length() == 0)) {
               f.print("Invalid/null requestObjectID");
            }
            
            if ((requestObjectType == null)) {
               f.print("Invalid/null requestObjectType");
            }
         }
         
         throw(new IllegalStateException("ParialTopologyRequestHelper not properly initialized"));
      }
      
      // With allLeaves off, only leaves that the requestor cannot find are requested. When all of
      // them are present, leafNodes stays null and no request is sent.
      if (allLeaves) {
         leafNodes = new Array(leafIdPath);
      } else {
         leafNodes = null;
         for (int i = 0; i < leafIdPath.length; i++) {
            if (this.topologyRequestor.getNodeReference(leafIdPath[i]) == null) {
               if (leafNodes == null) {
                  leafNodes = new Array();
               }
               leafNodes.add(leafIdPath[i]);
            }
         }
      }
      
      if (leafNodes != null && leafNodes.size() > 0) {
         requestCtrls = new PropertySet();
         requestCtrls.putProperty("-1053", leafNodes);
         requestCtrls.putProperty("-1050", new Integer(1));
         requestCtrls.putProperty("-1054", true);
         
         // Passing a null parent means the whole result is grafted by node lookup alone.
         this.doRequest(null, requestCtrls, reportFailure);
         leafNodes.clear();
         leafNodes = null;
      }
      
      f.exit();
      return;
   }
   
   /**
    * Expand the specified managed system node on this graph with a depth of 2,
    * reporting partial topology failures.
    *
    * @param node node to expand
    */
   public PBasedTree expandNode(PBased node) {
      Function f;
      
      f = unit.entry(entryOf.Public, "expandNode(PBased)");
      
      // The default depth of 2 takes the path that checks only this node, and failures are
      // reported.
      return((PBasedTree)f.exitFunction(expandNode(node, new Integer(2), true)));
   }
   
   /**
    * Expand the specified managed system node on this graph.
    *
    * @param parentNode        the node in this tree to expand
    * @param depth             the requested depth
    * @param reportFailure     whether to report partial topology failures
    */
   public PBasedTree expandNode(PBased   parentNode,
                                Integer  depth,
                                boolean  reportFailure)
   {
      Function f;
      
      f = unit.entry(entryOf.Public, "expandNode(PBased,Integer,boolean)");
      
      return((PBasedTree)f.exitFunction(expandNode(parentNode, depth, reportFailure, false)));
   }
   
   /**
    * Expand the specified managed system node on this graph.
    *
    * @param parentNode        the node in this tree to expand
    * @param depth             the requested depth
    * @param reportFailure     whether to report partial topology failures
    * @param refetch whether to refetch node even if it appears to have been mostly populated
    */
   public PBasedTree expandNode(PBased   parentNode,
                                Integer  depth,
                                boolean  reportFailure,
                                boolean  refetch)
   {
      PropertySet     requests;
      boolean         needsFill;
      Enumeration     incompleteNodes;
      Function        f;
      PBasedTree result = null;
      
      f = unit.entry(entryOf.Public,
                     "expandNode(PBased,Integer,boolean,boolean)");
      
      // When no fill is needed, the existing graph is returned. The cast requires theGraph to be a
      // PBasedTree.
      result = (PBasedTree)this.theGraph;
      
      if ( (parentNode == null) ||
      (requestObjectID == null) ||
      (requestObjectID.length() <= 0) ||
      (requestObjectType == null) )
      {
         if (f.isTracing(classOf.Error)) {
            if (parentNode == null) {
               f.print("Null starting node");
            }
            
            if ((requestObjectID == null) || (requestObjectID.length() == 0)) {
               f.print("Invalid/null requestObjectID");
            }
            
            if ((requestObjectType == null)) {
               f.print("Null requestObjectType");
            }
         }
         throw(new IllegalStateException("PartialTopologyRequestHelper not properly initialized"));
      }
      
      needsFill = false;
      
      PartialTopologyHelper.IncompleteNodePredicate isIncomplete = new
      PartialTopologyHelper.IncompleteNodePredicate();
      
      // If the node being expanded is itself a paging more node, it is taken out of the graph
      // first. Its -1020 property is still used as the NODE constraint below.
      if (TreeAdapter.isPagingMoreNode(parentNode)) {
         removePagingNode(parentNode, this.theGraph);
      }
      
      // Depth 2 (the default of expandNode(PBased)) checks only parentNode itself. Every other
      // depth searches the whole subtree under it, breadth first, for any incomplete node.
      if (depth != null && depth.intValue() == 2) {
         if (refetch) {
            needsFill = true;
         } else {
            needsFill = isIncomplete.execute(parentNode);
         }
         
         // Placeholders are cleared only when a fetch will happen: a leading dummy and a trailing
         // paging more node. The second test is made after the dummy is gone, so it needs at least
         // two remaining children.
         if (needsFill && this.theGraph.childNodeCount(parentNode) > 0) {
            Object firstNode = this.theGraph.childNodeAt(parentNode, 0);
            
            if (TreeAdapter.isDummyNode(firstNode)) {
               this.theGraph.removeNode(firstNode);
            }
            
            if (this.theGraph.childNodeCount(parentNode) - 1 > 0) {
               Object lastNode = this.theGraph.childNodeAt(parentNode, this.theGraph.childNodeCount(parentNode) - 1);
               if (TreeAdapter.isPagingMoreNode(lastNode)) {
                  this.theGraph.removeNode(lastNode);
               }
            }
         }
      } else {
         if (refetch) {
            needsFill = true;
         } else {
            incompleteNodes = this.theGraph.findNode(parentNode, PBasedGraph.BREADTH_FIRST, isIncomplete);
            if (incompleteNodes == null) {
               needsFill = false;
            } else {
               if (incompleteNodes.hasMoreElements()) {
                  needsFill = true;
               }
            }
         }
         
         // The dummy nodes are removed from the entire graph, not just under parentNode. They are
         // also removed when no fill follows.
         if (this.dummyNodeSupportEnabled) {
            removeDummyNodes(this.theGraph);
         }
      }
      
      if (needsFill) {
         requests = new PropertySet();
         // The requested node is identified by its -1020 ID. Depth is sent under -1049 only when
         // the caller gave one.
         requests.putProperty("NODE", parentNode.getProperty("-1020"));
         requests.putProperty("-1055", true);
         
         if ( depth != null ) {
            requests.putProperty("-1049", depth);
         }
         
         result = this.doRequest(parentNode, requests, reportFailure);
      }
      return (PBasedTree)f.exitFunction(result);
   }
   
   /**
    * Expand the specified managed system node on this graph, optionally using
    * match or filter criteria.
    *
    * @param parentNode        the node in this tree to expand
    * @param matchCriteria     match properties, or a node holding filter properties
    * @param reportFailure     whether to report partial topology failures
    */
   public PBasedTree expandNode(PBased   parentNode,
                                PBased matchCriteria,
                                boolean  reportFailure)
   {
      PropertySet     requests;
      PBasedTree result = null;
      Function        f;
      Enumeration     incompleteNodes;
      boolean isFilterRequest = false;
      
      f = unit.entry(entryOf.Public,
                     "expandNode(PBased,PBased,boolean)");
      
      if ( (parentNode == null) ||
      (requestObjectID == null) ||
      (requestObjectID.length() <= 0) ||
      (requestObjectType == null) )
      {
         if (f.isTracing(classOf.Error)) {
            if (parentNode == null) {
               f.print("Null starting node");
            }
            
            if ((requestObjectID == null) || (requestObjectID.length() == 0)) {
               f.print("Invalid/null requestObjectID");
            }
            
            if ((requestObjectType == null)) {
               f.print("Invalid/null requestObjectType");
            }
         }
         throw(new IllegalStateException("PartialTopologyRequestHelper not properly initialized"));
      }
      
      // Incompleteness is evaluated before a paging parent is removed and before any placeholders
      // are cleared. This means the placeholder adjustments in IncompleteNodePredicate apply to
      // the current children.
      incompleteNodes = this.theGraph.findNode(parentNode, PBasedGraph.BREADTH_FIRST,
      new PartialTopologyHelper.IncompleteNodePredicate());
      
      if (TreeAdapter.isPagingMoreNode(parentNode)) {
         removePagingNode(parentNode, this.theGraph);
      }
      
      // A -4050 property on the criteria makes this a filter request. A filter request is sent
      // even when no node under parentNode is incomplete.
      if (matchCriteria !=null && matchCriteria.containsProperty("-4050"))
         isFilterRequest = true;
      
      // Unlike the depth overload, this one returns null rather than the graph when no request is
      // sent.
      if ( (incompleteNodes != null && incompleteNodes.hasMoreElements()) || isFilterRequest) {
         if (this.dummyNodeSupportEnabled) {
            removeDummyNodes(this.theGraph);
         }
         
         if (this.moreNodeSupportEnabled) {
            removeMoreNodes(this.theGraph);
         }

         requests = new PropertySet();
         requests.putProperty("NODE", parentNode.getProperty("-1020"));
         requests.putProperty("-1055", true);
         if (matchCriteria != null) {
            MutablePBased filterInfo = (MutablePBased)matchCriteria.getProperty("-4050");
            if (filterInfo !=null) {
               requests.putProperty("FILTER_PROPERTIES", filterInfo);
               
               // Filter requests override paging: -2106 is set to 0 and -2009 to 1, and -1055 is
               // forced to TRUE.
               requests.putProperty("-2106", new Integer(0));
               requests.putProperty("-2009", new Integer(1));
               
               requests.putProperty("-1055",Boolean.TRUE);
               
               // -1032 is moved out of the caller's filter property set into the request itself,
               // so the caller's matchCriteria object is changed by this call.
               if ( filterInfo.containsProperty("-1032")) {
                  Object value = filterInfo.getProperty("-1032");
                  filterInfo.removeProperty("-1032");
                  requests.putProperty("-1032", value);
               }
            } else
               requests.putProperty("MATCH_PROPERTIES", matchCriteria);
         }
         
         result = this.doRequest(parentNode, requests, reportFailure);
      }
      
      return (PBasedTree)f.exitFunction(result);
   }
   
   /**
    * Request the specified managed system node with a depth of 1.
    *
    * @param nodeName        tree node name to expand/locate
    * @param addToCurrentTree should the requested node be added to the current tree?
    */
   public PBasedTree getNode(String nodeName, boolean addToCurrentTree) {
      Function f;
      
      f = unit.entry(entryOf.Public, "getNode(String,boolean)");
      
      // The default depth is 1, and failures are not reported.
      return((PBasedTree)f.exitFunction(getNode(nodeName, addToCurrentTree, new Integer(1), false)));
   }
   
   /**
    * Request the specified managed system node and return the resulting tree,
    * or null if the request could not be made or failed.
    *
    * @param nodeName        tree node name to expand/locate
    * @param addToCurrentTree should the node be added to the current tree
    * @param depth           the requested depth of the tree to return
    * @param reportFailues   whether to report failures
    */
   public PBasedTree getNode(String   nodeName,
                             boolean  addToCurrentTree,
                             Integer  depth,
                             boolean  reportFailues)
   {
      PBasedTree result = null;
      PBasedRequest request = null;
      Function f;
      
      f = unit.entry(entryOf.Public,"getNode(String,boolean,Integer,boolean)");
      
      if ( (nodeName == null) ||
      (nodeName.length() <= 0) ||
      (requestObjectID == null) ||
      (requestObjectID.length() <= 0) ||
      (requestObjectType == null) )
      {
         // Missing arguments or request parameters return null without notifying the requestor.
         return (PBasedTree)f.exitFunction(null);
      }
      try {
	// Unlike doRequest, the result is returned to the caller and never grafted into the graph, and
	// the pre and complete callbacks are not called.
	request = RequestFactory.makeRequest("TOPOLOGY",
                                           0,
                                           requestObjectType,
                                           requestObjectID);
	request.putConstraint("NODE", nodeName);
	
	if ( depth != null ) {
            request.putConstraint("-1049", depth);
	}
	
	// -1055 is sent only when the node is not to join the current tree.
	if (!addToCurrentTree ) {
            request.putConstraint("-1055", Boolean.TRUE);
	}
	
	if (this.extraRequestConstraints != null) {  
	    if (this.extraRequestConstraints.propertyCount() > 0) {
                
                Enumeration props = this.extraRequestConstraints.propertyElements();
                
                while (props.hasMoreElements()) {
                    PropertyElement propEl = (PropertyElement)props.nextElement();
                    request.putConstraintElement(propEl);
                }
	    }
	}
	
      /*
       * Do the Request and evaluate the result
       */  
	request.execute();
	result = (PBasedTree)request.getResult();
	
      if ( result != null) {
	if (f.isTracing(classOf.Detail)) {
	    result.dumpModel("Partial Topology Tree received from getNode..:");
	}
      } else {
	if (f.isTracing(classOf.Detail)) {
	    f.print("Null result from partial topology request");
	    f.print("Request: " + request.toString());
	}
      }
      
      } catch (Exception e) {
         if (f.isTracing(classOf.Error)) {
            f.print("EXCEPTION: caught attempting to retrieve node: " + e.toString());
            if (request != null) {
                f.print("EXCEPTION: request issued: " + request.toString());
            }
         }
         // After a failure, placeholders are rebuilt so that nodes still show that they have
         // children that are not yet loaded.
         if(this.dummyNodeSupportEnabled) {
             runNodesForDummies(this.theGraph);
         }
         
	// Inform the caller of the failure....
	this.topologyRequestor.topologyRequestFailed(e, reportFailues);
         f.exit();
         return null;
      }
      
      return (PBasedTree)f.exitFunction(result);
   }
   
   /**
    * Issue a partial topology request with the given constraints and graft
    * the result into the topology tree.
    *
    * @param parentNode     the node in this tree to expand
    * @param constraints    Constraints of the request
    * @param reportFailure  Report request failure to user
    */
   private PBasedTree doRequest(PBased parentNode,
                                  PBased constraints,
                                  boolean reportFailure)
   {
      PBasedRequest   request = null;
      Function        f;
      Enumeration props;
      PBasedTree  modelNewTree = null;
      
      f = unit.entry(entryOf.Public, "doRequest(PBased,PBased,boolean)");
      
      try {
         
        /*
         * Create the request with the given constraints and the extra
         * request constraints, then add the resulting partial tree
         * to the existing topology tree in the model
         */
	 request = RequestFactory.makeRequest("TOPOLOGY",
                                                  0,
                                                  requestObjectType,
                                                  requestObjectID);
         
	 // The call's own constraints go in first, and the helper's extra constraints after them.
	 if (constraints != null) {
            request.putConstraints(constraints);
         }
	 
         if (this.extraRequestConstraints != null) {
	     if (this.extraRequestConstraints.propertyCount() > 0) {
                
                props = this.extraRequestConstraints.propertyElements();
                
                while (props.hasMoreElements()) {
                    PropertyElement propEl = (PropertyElement)props.nextElement();
                    request.putConstraintElement(propEl);
                }
	     }
	 }
	 
	 
        // The callback order is preTopologyRequest, execute, topologyRequestComplete, graft, then
        // topologyUpdateComplete. topologyRequestFailed is called only when execute throws.
        this.topologyRequestor.preTopologyRequest(request);
	 
	 try {
            request.execute();
	 } catch ( Exception e ) {
            // On a failed execute, placeholders are rebuilt and paging is reset. The reset sets
            // the page size to 0, stores 0 under -2106 and drops -2107, so the next request starts
            // from the first page.
            if(this.dummyNodeSupportEnabled) {
                runNodesForDummies(this.theGraph);
            }
            
            this.setPagingControls(null, 0);
            
            this.topologyRequestor.topologyRequestFailed(e, reportFailure);
            
            // The tracer is closed here because this return bypasses the exit at the end of the
            // method.
            f.exitFunction(null);
            return null;
	 }
	 
	 modelNewTree = (PBasedTree)request.getResult();

        this.topologyRequestor.topologyRequestComplete(modelNewTree);
	 
	 // An empty result grafts nothing, but the dummies are still rebuilt because the callers
	 // removed them before the request.
	 if (!modelNewTree.isEmpty()) {
            this.graftBranch(modelNewTree);
	 } else {
	    if (this.dummyNodeSupportEnabled){
		runNodesForDummies(this.theGraph);
	    }
	 }
	 
        this.topologyRequestor.topologyUpdateComplete(modelNewTree);
         
      } catch (Exception exc_) {
         if (f.isTracing(classOf.Error)) {
            f.print("Exception caught processing partial topology request: " + exc_);
         }
         if(this.dummyNodeSupportEnabled) {
             runNodesForDummies(this.theGraph);
         }
      }
      return (PBasedTree)f.exitFunction(modelNewTree);
   }
   
   /**
    * Graft the new branch into the main topology tree.  Duplicates are not
    * added to the tree, although their presence allows additional child
    * nodes to be grafted into the tree anyway.
    */
   private void graftBranch(PBasedTree newTree) {
      Function f;
      String parentKey;
      Map sortNodes = new HashMap();
      
      f = unit.entry(entryOf.Public, "graftBranch(PBasedTree)");
      
      if (f.isTracing(classOf.Detail)) {
         newTree.dumpModel("New Topology Tree received.....:");
      }
      
      Enumeration eNewTree = newTree.elements();
      
      if (eNewTree != null) {
         
         while (eNewTree.hasMoreElements()) {
 	       
            PBased newNode = (PBased)eNewTree.nextElement();
            
            /*
             * Initialize the sort key on the new node so that sorting the
             * in memory graph works correctly.
             */
            if (newNode instanceof MutablePBased) {
               // The sort key must be set before the node joins the graph, because the parents
               // touched here are sorted by -1602 at the end.
               createInternalSortKey((MutablePBased)newNode);
            }
            
            MutablePBased refNode = (MutablePBased)this.topologyRequestor.getNodeReference(newNode);
            
            // A node with no reference is new. If addNode throws, the exception is only traced,
            // and the reference is still registered.
            if  (refNode == null) {
               
               try {
                  this.theGraph.addNode(newNode);
               } catch (Exception e) {
                  if (f.isTracing(classOf.Error)) {
                     f.print("Exception ignored while adding node to graph: " + e);
                  }
                  // Not fatal, continue grafting
               }
               
               this.topologyRequestor.addNodeReference(newNode);
            } else {
               
               Object childCount = null;
               PBased oldNodeProps = ((PBasedModel)refNode).getProperties();
               // ORIGINAL_CHILD_COUNT keeps the first child count seen for this node. The first
               // time a node is replaced, it is taken from the old node's -1048; after that, the
               // stored value is carried forward. For example, an old node with -1048 = 12 passes
               // 12 on to every later replacement, whatever count those replacements report.
               if (oldNodeProps.getProperty("ORIGINAL_CHILD_COUNT") == null) {
                  childCount = oldNodeProps.getProperty("-1048");
               } else {
                  childCount = oldNodeProps.getProperty("ORIGINAL_CHILD_COUNT");
               }
               
               if (this.replaceMode) {
                  
                  /*
                   * Replace the whole node
                   */
                  this.topologyRequestor.removeNodeReference(refNode);
                  this.theGraph.replaceNode(refNode, newNode);
                  this.topologyRequestor.addNodeReference(newNode);
                  
               }
               
               // Restore the previous ORIGINAL_CHILD_COUNT property to the new tree
               ((PBasedModel)newNode).putProperty("ORIGINAL_CHILD_COUNT", childCount);
            }
            
            Enumeration parents = newTree.parentNodes(newNode);
            if  (parents != null) {
               while (parents.hasMoreElements()) {
                  
                  PBased nextParent = (PBased)parents.nextElement();
                  PBased parNode = (PBased)this.topologyRequestor.getNodeReference(nextParent);
                  
                  if (parNode != null) {
                     // An edge is added only if none exists, so duplicate nodes in the response
                     // never create parallel edges. Each parent that gains a child is recorded
                     // once, by ID, for sorting.
                     if ( this.theGraph.getEdges(parNode,newNode) == null) {
                        this.theGraph.addEdge(parNode, newNode, null);
                        
                        parentKey = PBasedGraph.getID(parNode);
                        if (!sortNodes.containsKey(parentKey)) {
                           sortNodes.put(parentKey,parNode);
                        }
                     }
                  }
               }
            }
         }
      }
      
      if (f.isTracing(classOf.Detail)) {
         this.theGraph.dumpModel("New Topology after grafting, but before -More Node- and -Dummy Node- fixups...:");
      }
      
      // The more and dummy fixups run after all nodes and edges are in place, so they see the
      // final child counts.
      if (this.moreNodeSupportEnabled) {
         removeMoreNodes(this.theGraph);
      }
      
      if (this.dummyNodeSupportEnabled) {
         runNodesForDummies(this.theGraph);
      }
      
      Object topologyControls = newTree.getProperty("-1029");
      Object rootNode = newTree.getRootNode();
      
      // Paging state comes from the result's -1029 property set. A -2107 key adds a paging more
      // node under the result's root, while a missing key passes an empty string, which adds
      // nothing.
      if (topologyControls != null && (topologyControls instanceof PropertySet)) {
         Object returnKey = ((PropertySet)topologyControls).getProperty("-2107");
         Object pageSize = ((PropertySet)topologyControls).getProperty("-2106");
         
         if (returnKey != null) {
            setMorePagingIndicator(this.theGraph, returnKey.toString(), rootNode, 0);
         } else {
            setMorePagingIndicator(this.theGraph, "", rootNode, 0);
         }
      }
      
      if(!sortNodes.isEmpty()) {
         Collection sListToSort = sortNodes.values();
         Iterator sIterator = sListToSort.iterator();
         
         while(sIterator.hasNext()) {
            PBased parToSort = (PBased)sIterator.next();
            
	    // Only parents that gained an edge are sorted. They are ordered by the -1602 key using the
	    // shared LessCollator.
	    this.theGraph.sort(parToSort, sorter, null, "-1602", false);
         }
      }
      
      if (f.isTracing(classOf.Detail)) {
         this.theGraph.dumpModel("New Topology after grafting...:");
      }
      
      f.exit();
   }
   
   /**
    * This adds one paging more node under rootNode and records returnKey on rootNode under -2107.
    * ORIGINAL_CHILD_COUNT on rootNode must be an Integer or null, or the cast fails.
    */
   public void setMorePagingIndicator(PBasedGraph tree, String returnKey, Object rootNode, int pageSize) {
      
      Object origChildObj = ((PBased)rootNode).getProperty("ORIGINAL_CHILD_COUNT");
      
      int nodesAdded = 0;
      
      Enumeration childNodes = tree.childNodes(rootNode);
      
      int realChildren = 0;
      
      // Existing paging more nodes are excluded from the count passed to createPagingNode.
      while (childNodes != null && childNodes.hasMoreElements()) {
         Object childNode = childNodes.nextElement();
         
         if (childNode instanceof PBasedModel) {
            if (!(TreeAdapter.isPagingMoreNode(childNode))) {
               realChildren++;
            }
         }
         
      }
      
      // An empty returnKey means there are no further pages, and nothing is added.
      if (!returnKey.equalsIgnoreCase("")) {
         Object morePagingNode = TreeAdapter.createPagingNode(returnKey, this.getPageSize(), realChildren,
         (Integer)origChildObj);
         if (nodesAdded == 0 && morePagingNode != null) {
            tree.addNode(morePagingNode);
            tree.addEdge(rootNode, morePagingNode, null);
            ((PBasedModel)rootNode).putProperty("-2107",returnKey);
         }
      }
   }
   
   /**
    * This reconciles More nodes on the local graph with each non-leaf node of inbranch, using the
    * local node's -1048 count. Nodes carrying -2106 are skipped, because paging nodes handle their
    * own continuation.
    */
   public void runMoreNodeFixup(PBasedTree inbranch) {
      Function f;
      Object listPos;
      f = unit.entry(entryOf.Public,"runMoreNodeFixup(PBasedTree)");
      if (inbranch == null) {
         if (f.isTracing(classOf.Error)) {
            f.print("Input branch is null");
         }
         f.exit();
         return;
      }
      
      Enumeration children = inbranch.elements();
      if (children != null) {
         while (children.hasMoreElements()) {
            Object childNode = children.nextElement();
            if (childNode instanceof PBased) {
               if (!inbranch.isLeafNode(childNode)) {
                  PBased localNode = (PBased)this.topologyRequestor.getNodeReference((PBased)childNode);
                  if (localNode != null) {
                     Object localProp = (Object)localNode.getProperty("-1048");
                     int localChildNo = 0;
                     boolean isPagingNode = false;
                     Object pagingFlag = (Object)localNode.getProperty("-2106");
                     if (pagingFlag != null) {
                        isPagingNode = true;
                     }
                     if (localProp != null && (localProp instanceof Number) && !(isPagingNode)) {
                        int expectedChildNo = ((Number)localProp).intValue();
                        localChildNo = this.theGraph.childNodeCount(localNode);
                        // A single local child where more are expected gets a More node. For
                        // example, with -1048 = 5 and one child A, a More node is added, giving
                        // [A, More]. No More node is added if the only child is already a More or
                        // paging more node.
                        if (localChildNo == 1 && localChildNo < expectedChildNo && expectedChildNo > 0) {
                           // Now we need to add the More... node
                           listPos = (Object)this.theGraph.childNodeAt(localNode,0);
                           if(!TreeAdapter.isMoreNode(listPos) && !TreeAdapter.isPagingMoreNode(listPos)) {
                              Object moreNode = TreeAdapter.createMoreNode();
                              this.theGraph.addNode(moreNode);
                              this.theGraph.addEdge(localNode, moreNode, null);
                           }
                        } else if (localChildNo > 1 && expectedChildNo < localChildNo) {
                           // Here we need to remove the More... node
                           try {
                              listPos = (Object)this.theGraph.childNodeAt(localNode, 0);
                              if (TreeAdapter.isMoreNode(listPos)) {
                                 this.theGraph.removeNode(listPos);
                              } else {
                                 listPos = (Object)this.theGraph.childNodeAt(localNode, localChildNo - 1);
                                 if (TreeAdapter.isMoreNode(listPos)) {
                                    this.theGraph.removeNode(listPos);
                                 }
                              }
                           } catch (Exception e) {
                              if (f.isTracing(classOf.Error)) {
                                 f.print("EXCEPTION: Problem encountered attempting to remove More... node from requestor's graph model");
                                 f.print(e, true);
                                 f.print("EXCEPTION: Parent node: " + localNode.toString());
                                 f.print("EXCEPTION: Processing will continue...");
                              }
                           }
                        }
                        // _TODO_: Maybe add code to deal with case where children = 2 and 
                        // MoreNode not present => we add MoreNode in list.
                        
                     }
                  }
               }
            }
         }
      } else {
         if (f.isTracing(classOf.Error)) {
            f.print("Specified branch does not contain any nodes.");
         }
      } 
      f.exit();
   }
   
   /**
    * Traverse the tree, inserting "dummy" or "more" nodes for any nodes where the
    * current number of child nodes is less than the number of sub-nodes the
    * tree model indicates.
    */
   public static void runNodesForDummies(PBasedGraph tree) {
      // The pass is idempotent. A node with one dummy child, or with two or more children
      // including a More or paging more node, gets nothing more, so repeated calls never stack
      // placeholders.
      Function f;
      f = unit.entry(entryOf.Public, "runNodesForDummies(PBasedGraph)");
      
      // Only elements that are members of this graph are visited.
      Enumeration  allNodes = new PBasedGraph.Iterator(tree.elements(),
      new PBasedGraph.MemberOf(tree));
      
      while (allNodes.hasMoreElements()) {
	 Object theNode = allNodes.nextElement();
         
	 int childcount = tree.childNodeCount(theNode);
         
	 if (theNode instanceof PBased) {
            
            Object childObjectProp = (Object)((PBased)theNode).getProperty("-1048");
            int expectedChildCount = 0;
	    boolean isPagingNode = false;
            
	    Object pagingFlag = (Object)((PBased)theNode).getProperty("-2106");
            if (pagingFlag != null) {
               isPagingNode = true;
            }
            
            // Nodes without a numeric -1048, or marked with -2106 for paging, are never given
            // placeholders.
            if ((childObjectProp != null) && (childObjectProp instanceof Number) && !(isPagingNode)) {
               expectedChildCount = ((Number)childObjectProp).intValue();
                
               // Expect at least one child when property -1103 is set
               if (((Object)((PBased)theNode).getProperty("-1103") != null)
                   && expectedChildCount == 0) {
                   expectedChildCount++;
               }    
               
               if (childcount < expectedChildCount && expectedChildCount > 0) {
                  Object dummyNode = null;
                  
                    // With no children, a dummy stands in. With one real child, a More node
                    // follows it. For example, with -1048 = 10 and children [A], the result is [A,
                    // More].
                    if (childcount == 0) {
                        dummyNode = TreeAdapter.createDummyNode();
                    } else if (childcount == 1) {
                        // Only add a more node if the single current child
                        // is not a dummy node.
                        Object mdoi1 = tree.childNodeAt(theNode, 0);
                        if (!TreeAdapter.isDummyNode(mdoi1)) {
                            dummyNode = TreeAdapter.createMoreNode();
                        }
                    } else {
                        boolean bFound = false;
                        
                        // With two or more children, a More node is added only if no More or
                        // paging more node exists in any position.
                        for (int offset = 0; offset < childcount; offset++) {
                            Object mdoi2 = tree.childNodeAt(theNode, offset);
                            bFound = bFound || TreeAdapter.isMoreNode(mdoi2) || TreeAdapter.isPagingMoreNode(mdoi2);
                        }
                        if (!bFound) {
                            dummyNode = TreeAdapter.createMoreNode();
                            
                        }
                    }
                  
                  if (dummyNode != null) {
                     tree.addNode(dummyNode);
                     tree.addEdge(theNode, dummyNode, null);
                  }
               }
            }
         }
      }
      f.exit();
      
   }
   
   /**
    * Traverse the tree, removing "dummy" nodes before grafting an expanded branch
    * into the tree.
    */
   public static void removeDummyNodes(PBasedGraph tree) {
      Function f;
      
      f = unit.entry(entryOf.Public, "removeDummyNodes(PBasedGraph)");
      
      // This removes every dummy in the graph, not only those under the node being expanded.
      Enumeration eModelObjects = tree.elements();
      
      while (eModelObjects.hasMoreElements()) {
 	 
         Object dummy_node = eModelObjects.nextElement();
         
 	 if (TreeAdapter.isDummyNode(dummy_node)) {
            tree.removeNode(dummy_node, false);
	 }
      }
      f.exit();
   }
   
   /**
    * Traverse the tree, removing "more" nodes before grafting an expanded branch
    * into the tree.  This is also done before running a subscription request
    * to get child nodes.
    */
   public static void removeMoreNodes(PBasedGraph tree) {
      Function f;
      
      f = unit.entry(entryOf.Public, "removeMoreNodes(PBasedGraph)");
      
      Enumeration eModelObjects = tree.elements();
      
      while (eModelObjects.hasMoreElements()) {
 	 
         Object more_node = eModelObjects.nextElement();
         
 	 if (TreeAdapter.isMoreNode(more_node)) {
 	    tree.removeNode(more_node, false);
	 }
      }
      f.exit();
   }
   
   /**
    * Remove the specified node from the tree if it is a paging more node.
    *
    * @param moreNode node to delete.
    */
   public static void removePagingNode(Object moreNode, PBasedGraph theTree) {
      Function f;
      f = unit.entry(entryOf.Public, "removePagingNode(moreNode)");
      
      if (TreeAdapter.isPagingMoreNode(moreNode)) {
         theTree.removeNode(moreNode, false);
      }
      f.exit();
   }
   
   /**
    * Initialize the internal sort key for the given tree.
    */
   public static void createInternalSortKeys(PBasedGraph tree) {
      Function f;
      f = unit.entry(entryOf.Public, "createInternalSortKeys(PBasedGraph)");
      
      Enumeration eModelObjects = tree.elements();
      
      while (eModelObjects.hasMoreElements()) {
         
         Object modelObject = eModelObjects.nextElement();
         
         if (modelObject instanceof MutablePBased) {
            createInternalSortKey((MutablePBased)modelObject);
         }
      }
      
      f.exit();
   }
   
   /**
    * Initialize the internal sort key for the given node.
    */
   public static void createInternalSortKey(MutablePBased modelObject) {
      Function f;
      f = unit.entry(entryOf.Public, "createInternalSortKey(MutablePBased)");
      
      Object sortKey = null;
      // -1600 names the property (a String) or the list of properties (an Array) whose values form
      // the key. Any other type is used as the key unchanged.
      Object sortKeyProperty = modelObject.getProperty("-1600");
      
      if (sortKeyProperty != null) {
         
         if (sortKeyProperty instanceof String) {
            
            sortKey = modelObject.getProperty((String)sortKeyProperty);
            if (sortKey instanceof String) {
               // Upper-casing String keys makes the ordering ignore case.
               sortKey = ((String)sortKey).toUpperCase();
            }
         } else if (sortKeyProperty instanceof Array) {
            
            sortKey = null;
            StringBuffer valueBuffer = new StringBuffer();
            
            Enumeration properties = ((Array)sortKeyProperty).elements();
            while (properties.hasMoreElements()) {
               // Each named property must hold a non-null String, or the cast or the upper-casing
               // throws. For example, values "ab" and "Cd" give the key "ABCD".
               valueBuffer.append(((String)modelObject.getProperty((String)properties.nextElement())).toUpperCase());
            }
            sortKey = valueBuffer.toString();
            valueBuffer = null;
         } else {
            sortKey = sortKeyProperty; 
         }
      } else {
         // Without -1600, the node's -1022 must be a non-null String, or the upper-casing throws.
         sortKey = ((String)modelObject.getProperty("-1022")).toUpperCase();
      }
      
      // A -1600 that names a missing property gives a null key. In that case -1602 is left
      // unchanged.
      if (sortKey != null) {
         if (f.isTracing(classOf.Detail)) {
            f.print("Internal sort key for node: " +
            modelObject.getProperty("-1022") +
            " is <" +
            sortKey + ">");
         }
         modelObject.putProperty("-1602", sortKey);
      }
      f.exit();
   }
   
   /**
    * By default, this topology requestor does not do anything.
    */
   public void preTopologyRequest(PBasedRequest request) { }
   
   /**
    * By default, this topology requestor does not do anything.
    */
   public void topologyRequestComplete(PBasedTree newBranch) { }
   
   /**
    * By default, this topology requestor does not do anything.
    */
   public void topologyRequestFailed(Exception e, boolean reportFailure) { }
   
   /**
    * By default, this topology requestor does not do anything.
    */
   public void topologyUpdateComplete(PBasedTree newBranch) { }
   
   /**
    * By default, this topology requestor does not do anything.
    */
   public void addNodeReference(PBased ref) { }
   
   /**
    * By default, this topology requestor does not do anything.
    */
   public void removeNodeReference(PBased ref) { }
   
   /**
    * Locate an existing node reference.
    */
   public PBased getNodeReference(PBased nodeProperties) {
      // The default lookup searches the graph by the -1020 ID. That is why the default reference
      // callbacks can do nothing and grafted nodes are still found.
      Function f;
      f = unit.entry(entryOf.Public, "getNodeReference(PBased)");
      
      return((PBased)f.exitFunction(getNodeReference((String)nodeProperties.getProperty("-1020"))));
   }
   
   /**
    * Locate an existing node reference.
    */
   public PBased getNodeReference(String nodeId) {
      Function f;
      f = unit.entry(entryOf.Public, "getNodeReference(String)");
      
      PropertySet matchProps;
      // This requires theGraph to be set. Otherwise findFirstNode is called on null.
      matchProps = new PropertySet(1);
      matchProps.putProperty("-1020", nodeId);
      
      return((PBased)f.exitFunction(this.theGraph.findFirstNode(matchProps)));
   }
   
   /**
    * Perform any necessary cleanup of object on successful completion of
    * partial topology activity.
    */
   public void cleanup() {
      Function f;
      f = unit.entry(entryOf.Public, "clenaup");
      
      // After cleanup, setGraph, setRequestParameters and setTopologyRequestor must be called
      // again before the helper is reused. The expand methods reject a null request ID.
      theGraph = null;
      topologyRequestor = null;
      requestObjectType = null;
      requestObjectID = null;
      extraRequestConstraints = null;
      
      f.exit();
   }
   
/* Helper class which is used to determine if a node from the model requires 
   population of additional child nodes in order to ensure that the information
   displayed to the user contains all of the child nodes for the specified 
   node.*/   
   public class IncompleteNodePredicate implements  UnaryPredicate
   {
      /**
       * A node is incomplete when its real child count differs from the expected count and the
       * expected count is above zero. An expected count of 0, or a -1048 that is not a Number, is
       * never incomplete.
       */
      public boolean execute(Object obj) {
          
          Function f;
	 f = unit.entry(entryOf.Public, "execute(Object)");
	 
	 boolean result = false;
	 
	 if (obj instanceof PBased) {
	       
	       PBased currentNode = (PBased)obj;
            int currentNumberOfChildren = theGraph.childNodeCount(currentNode);
           
            // We should not count the DummyNode or MoreNode as part of 
            // current number of children
            
            if (currentNumberOfChildren > 0) {
                Object firstNode = theGraph.childNodeAt(currentNode, 0);
                Object lastNode = theGraph.childNodeAt(currentNode, currentNumberOfChildren - 1);
                if (TreeAdapter.isDummyNode(firstNode)) {
                    currentNumberOfChildren--;
                }
                
                if (TreeAdapter.isMoreNode(lastNode) || TreeAdapter.isPagingMoreNode(lastNode)) {
                    currentNumberOfChildren--;
                }
            }
            
	    Object numberOfChildNodes = currentNode.getProperty("-1048");
	    if (numberOfChildNodes instanceof Number) {
                
                int originalChildCount = -1;
                
                Object originalChildCountObj = ((PBasedModel)currentNode).getProperty("ORIGINAL_CHILD_COUNT");
                if (originalChildCountObj != null && originalChildCountObj instanceof Integer) {
                    originalChildCount = ((Integer)originalChildCountObj).intValue();
                }
                
		int numberOfChildren = ((Number)numberOfChildNodes).intValue();
                // A saved ORIGINAL_CHILD_COUNT takes precedence over -1048, so a replacement node
                // reporting a different count is still compared with the first count seen.
                if (originalChildCount != -1) {
                    numberOfChildren = originalChildCount;
                }
		// Having more children than expected also counts as incomplete, so an expand request is
		// sent.
		if (currentNumberOfChildren != numberOfChildren) {
		    if (numberOfChildren > 0) {
			result = true;
		    }
		}
	    }
	 }
	 
	 return(f.exitFunction(result));
      }
   }
}
