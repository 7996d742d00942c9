package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.Attribute;
import candle.fw.model.EventConsumer;
import candle.fw.model.EventHandler;
import candle.fw.model.EventObserver;
import candle.fw.model.EventSelectListener;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectFactory;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.StateEvent;
import candle.fw.model.StateEventObserver;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.TopologyChangeEvent;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.JR_Utility;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.AugmentedObject;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.InputIterator;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Finding;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.GreaterNumber;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * A User Interface context that presents a topology graph/tree in a navigator
 * adapter and keeps track of the event state of its nodes.
 */
public class SGraphContext extends Context implements EventSelectListener, CollapseExpandEventListener, KfwIds, ActionAdapterListener

{

   public static final String IBMCopyright = FW_Globals.IBMCopyright;

   /**
    * Event request definitions used by every feed method. createModelRequest fills it from the
    * -2013 property and stores each definition's operation request under -2010. It stays null when
    * that property is missing, and cleanup clears it and sets it back to null, which is why most
    * loops over it check for null first.
    */
   private transient PBasedArray eventRequestList = null;
   /**
    * Every node of the current model, held in a JGL HashSet that matches by JR_Utility.EqualTo and
    * keeps no duplicates. Lookups pass a locator or a freshly built node and get back the model's
    * own instance. The set is rebuilt whenever the model is replaced and merged with each topology
    * update. The requestor's add/remove callbacks and the removal code keep it in step, and
    * cloneDeep hands the same set object to the clone.
    */
   private transient HashSet nodeSet = null;
   /**
    * event sorter by timestamp
    */
   static MappedEvent.TimestampSorter eventSorterByTimestamp = new MappedEvent.TimestampSorter();
   /**
    * Sorts a node's events before topologyUpdateComplete dispatches them again; the static block
    * below sets its sort sequence to 1.
    */
   static StateEvent.Sorter eventSorter = new StateEvent.Sorter();
   /**
    * Ordering predicate passed to addEdge when topology changes insert edges; the static block
    * below makes it a LessCollator.
    */
   static BinaryPredicate sorter = null;

   static {
      eventSorter.setSortSequence(1);
      sorter = new LessCollator();
   }
   /**
    * Glyph data strings for the acknowledgment state. augmentNode reads them back from existing
    * glyphs to recover the old state (ACK_ID gives 1, ACK_EXP 2, ACK_RES 3), and it writes ACK_ID
    * when it draws the acknowledgment glyph.
    */
   private static final String ACK_ID = "Ack";
   private static final String ACK_EXP = "AckExpired";
   private static final String ACK_RES = "AckResurfaced";

   /**
    * Constraint value the topology helper sends under -2009. setModelObjectTopologyChange removes
    * that constraint while it applies a change and puts this value back in its finally block.
    */
   static final Integer NO_EVENT_STATE = new Integer(1);
   static Unit unit;

   static {
      // Trace unit shared by the instance methods, the static getEventChannelId and isEventNode,
      // and the nested requestor.
      unit = new Unit("SGraphContext", "candle.fw.pres", "1.84.3.4");
   }
   static Unit unit2;

   static {
      // Separate trace unit used only by the Runnable in refreshListeningAdapters.
      unit2 = new Unit("SGraphContext.RefreshMyAdapters", "candle.fw.pres", "1.84.3.4");
   }

   /**
    * instantiates this context by calling its default superclass constructor.
    */
   public SGraphContext()
   {
      // Creates a bare instance with no holder or adapter; cloneDeep creates contexts this way and
      // then initializes them from copied properties.
      super();
      final Unit unit = SGraphContext.unit;
      final Function function = unit.entry(entryOf.Public, "SGraphContext()");
      function.exit();
   }// SGraphContext()

   /**
    * instantiates this context as a full <i>holder</i> context.
    * <p>
    *
    * @param holder to initialize this context with.
    * @see candle.fw.pres.ContextGroup
    */
   public SGraphContext(final ContextGroup holder)
   {
      super(holder);
   }

   /**
    * instantiates this context as a full context associated with the specified
    * <i>holder</i> context.
    * <p>
    *
    * @param holder  to initialize this context with.
    * @param adapter to initialize this context with.
    * @see candle.fw.pres.ContextGroup
    * @see candle.fw.pres.Adapter
    */
   public SGraphContext(final ContextGroup holder, final Adapter adapter)
   {
      super(holder, adapter);
   }// SGraphContext(ContextGroup,Adapter)

   @Override
   public boolean supportsHistoricalNavigation()
   {
      // This context always reports that it has no historical navigation.
      return false;
   }

   public void setContextSwitchInProgress(final boolean active)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "setContextSwitchInProgress()");
      if (function.isTracing(classOf.Detail))
         function.print("New ContextSwitch state: " + active);
      // Set true at the start of restoreModel and when the server goes away;
      // notifyNavigatorActivated clears it once the event channels have been opened.
      this.contextSwitchInProgress = active;
      function.exit();
   }

   public boolean isContextSwitchInProgress()
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "isContextSwitchInProgress()");
      if (function.isTracing(classOf.Detail))
         function.print("Returning current ContextSwitch state: " + contextSwitchInProgress);
      return function.exitFunction(contextSwitchInProgress);
   }

   @Override
   public void restoreModel(final PBasedRequest req, final int holderLevel)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "restoreModel(PBasedRequest,int)");
      // The flag is set before the model is restored. Only the branch with a non-null model
      // reaches modelRestoreComplete, and through it notifyNavigatorActivated, so when the
      // restored model is null the flag stays set.
      this.setContextSwitchInProgress(true);
      // The feeds of the previous model are stopped first. stopEventFeed only acts on requests
      // that already have a result, or when the server is reported unavailable.
      if (eventRequestList != null) {
         final Enumeration events = eventRequestList.elements();
         PBased eventRequest = null;
         while (events.hasMoreElements()) {
            eventRequest = (PBased) events.nextElement();
            stopEventFeed(eventRequest);
         }
      }
      // The holderLevel argument is not passed on: the superclass is always asked for level 0.
      super.restoreModel(req, 0);

      // With no model, a placeholder tree is shown, with a message chosen by server availability.
      // No topology helper is built and no event channels are opened in this branch.
      if (getModel() == null) {
         if (!SystemStateMgr.isServerAvailable())
            buildUnavailableTree("TREE_MODEL_UNAVAILABLE");
         else
            buildUnavailableTree("NAVIGATOR_MODEL_EMPTY");
      }
      else {
         if (nodeSet != null)
            nodeSet.clear();
         // The node set is rebuilt from the new model so that getNode, the requestor callbacks and
         // the state updates find the new instances.
         nodeSet = buildHashSet((PBasedContainer) this.getModel(), JR_Utility.EqualTo);
         final PBasedModel locator = this.getModelRequest();
         // Partial topology loading is set up over the new graph, using the model request's -2002
         // and -2003 values. The requestor lets the helper reach the node set and the adapters.
         // Every helper request carries -2009 set to NO_EVENT_STATE. Node replace mode starts off
         // and is switched on only briefly by processBranchUpdatedEvent; more-node support is
         // disabled.
         topologyHelper = new PartialTopologyHelper((PBasedGraph) getModel(), (String) locator.getProperty("-2002"), (String) locator.getProperty("-2003"), null, false);
         topologyRequestor = new SGraphTopologyRequestor(this);
         topologyHelper.setTopologyRequestor(topologyRequestor);
         topologyHelper.putRequestConstraint("-2009", NO_EVENT_STATE);
         topologyHelper.setNodeReplaceMode(false);
         topologyHelper.setMoreNodeSupportEnabled(false);
         // Disables the apply action. A queue depth of -1 leaves the recorded depth unchanged and
         // never shows the apply button (see enableAdapterRefresh).
         enableAdapterRefresh(false, -1);

         // Every adapter reports event selections to this context. Presentation adapters get their
         // component listeners registered when none are. Only navigator adapters that can notify
         // collapse/expand events are wired to willExpand, moreSelected and pageSelected.
         Enumeration enum2 = getAdapters();
         Adapter adapter = null;
         while (enum2.hasMoreElements()) {
            adapter = (Adapter) enum2.nextElement();
            adapter.addEventSelectListener(this);
            if (adapter instanceof PresentationAdapter) {

               final PresentationAdapter tadapter = (PresentationAdapter) adapter;
               if (tadapter.mouseListener == null)
                  tadapter.registerComponentListeners();
               if (tadapter.isNavigator())
                  if (tadapter instanceof CollapseExpandEventNotifier)
                     ((CollapseExpandEventNotifier) tadapter).addCollapseExpandEventListener(this);
            }
         }
         // The -1029 value is taken off the model root before the feeds are opened.
         getModel().removeProperty("-1029");
         // Opens the event channels; this is the step that eventually clears the context-switch
         // flag set above.
         modelRestoreComplete();

      }
      function.exit();
   }

   /**
    * Replaces the model with a placeholder tree showing the message for the
    * specified key and rebuilds the node set from it.
    *
    * @param key message bundle key of the text to display
    * @return the placeholder tree
    */
   private synchronized PBasedTree buildUnavailableTree(final String key)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "buildUnavailableTree(String)");
      // The dummy tree holds the message text for the given bundle key and is typed GRAPH. The
      // node set is rebuilt from it right after setModel, so later lookups see the placeholder
      // nodes instead of stale ones. dummyModel is not changed here; handleServerAvailability sets
      // it.
      final PBasedTree tree = PBasedTree.createDummyTree(msgBundle.getString(key), "GRAPH");
      setModel(tree);

      if (nodeSet != null)
         nodeSet.clear();
      nodeSet = buildHashSet((PBasedContainer) this.getModel(), JR_Utility.EqualTo);
      return (PBasedTree) function.exitFunction(tree);
   }

   /**
    * Post-processing after model has been created and added to adapters.
    * Open event feeds.
    */
   @Override
   public void modelRestoreComplete()
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "modelRestoreComplete()");
      // On the Swing event thread the channels are opened from a new thread, so the topology
      // request in getEventChannelId and the open requests in startEventFeed don't run on the
      // event thread. From any other thread they run in the caller. startEventFeed picks execute
      // mode 1 on the event thread and 0 elsewhere, so the worker thread always gets mode 0.
      if (SwingUtilities.isEventDispatchThread())
         new Thread() {
            @Override
            public void run()
            {
               openEventChannels(true);
            }
         }.start();
      else
         openEventChannels(true);

      function.exit();

   }//modelRestoreComplete()

   /**
    * Sets the dummy model if the server is down, then votes the context as
    * realized.
    */
   @Override
   public void adapterActivated(final Adapter adapter)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "adapterActivated(Adapter)");
      // With the server down, the placeholder tree replaces the model. Otherwise dummyModel is
      // cleared, which is what tells refresh that the real model is back.
      if (!SystemStateMgr.isServerAvailable()) {
         buildUnavailableTree("TREE_MODEL_UNAVAILABLE");

      }
      else {
         dummyModel = false;

      }
      // The context is voted realized in both cases, and tree adapters get the shared flyover
      // tooltip manager.
      voteContextRealized(adapter);

      if (adapter instanceof TreeAdapter)
         ((TreeAdapter) adapter).setToolTipManager(FlyoverTipManager.sharedInstance());
      function.exit();
   }

   /**
    * Retrieves the current states of all events being managed by this context.
    *
    *
    * @return a Sequence object containing the active event states
    */
   public Sequence getCurrentEventState()
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "getCurrentEventState()");
      Sequence current = null;
      // The model must be a PBasedTree. The result is null when there is no root or the root holds
      // no events.
      PBased root = (PBased) ((PBasedTree) getModel()).getRootNode();
      if (root != null)
         current = getCurrentEventState(root);
      return (Sequence) function.exitFunction(current);
   }

   /**
    * Retrieves the current states of all events being managed by this context
    * for a particular node (specified by node id)
    *
    * @return a Sequence object containing the active event states
    */
   public Sequence getCurrentEventState(String id)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "getCurrentEventState(String)");
      Sequence current = null;
      PBased node = null;

      // The id is matched against each node's -1020 property. A null id, or an id that matches no
      // node, falls back to the root, so the result alone doesn't show that a node was missing.
      String key = "-1020";
      if (id == null)
         node = (PBased) ((PBasedTree) getModel()).getRootNode();
      else {
         PropertySet pset = new PropertySet(1);
         pset.putProperty(key, id);
         node = ((PBasedGraph) getModel()).findFirstNode(pset);
         if (node == null) {
            if (function.isTracing(classOf.Detail)) {
               function.print("Requested node not found; id = " + id + "; using root node");
            }
            node = (PBased) ((PBasedTree) getModel()).getRootNode();
         }
      }

      if (node != null)
         current = getCurrentEventState(node);
      return (Sequence) function.exitFunction(current);
   }

   /**
    * Retrieves the current states of all events being managed by this context
    * for a particular node.
    *
    * @return a Sequence object containing the active event states
    */
   public Sequence getCurrentEventState(PBased node)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "getCurrentEventState(PBased)");
      Sequence current = null;
      OrderedMap eventMap = null;
      Pair contents = null;
      SList states = null;
      if (node != null) {
         // The map is read under this context's lock, the same lock that addEvent, removeEvent and
         // the locate methods take, so it can't change while it is walked. Its values are Pairs
         // whose second element is an SList of events, and the lists are appended in key order.
         // With the GreaterNumber ordering of the maps built here, higher severities come first,
         // and newer events come first within a severity because addEvent pushes to the front.
         // Example: {5: [e2, e1], 2: [e3]} yields [e2, e1, e3].
         synchronized (this) {
            eventMap = (OrderedMap) node.getProperty("-1029");
            // A missing or empty map leaves the result null rather than an empty sequence.
            if (eventMap != null && eventMap.size() > 0) {
               PBased event = null;
               current = new DList();
               OrderedMapIterator entry = (OrderedMapIterator) eventMap.start();
               while (entry.hasMoreElements()) {
                  contents = (Pair) entry.value();
                  states = (SList) contents.second;
                  Enumeration values = states.elements();
                  while (values.hasMoreElements()) {
                     current.add(values.nextElement());
                  }
                  entry.advance();
               }
            }
         }
      }

      if (function.isTracing(classOf.Detail)) {
         if (current != null)
            function.print("Total active events being returned: " + current.size());
         else
            function.print("Total active events being returned: " + (current == null ? "0" : "" + current.size()));
      }
      return (Sequence) function.exitFunction(current);
   }

   /**
    * Retrieves the current states of all events being managed by this context
    * for a particular node (specified by node id), sorted by timestamp.
    *
    * @return an OrderedSet object containing the active event states sorted by
    * timestamp.
    */
   public OrderedSet getCurrentEventStateByTimestamp(String id)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "getCurrentEventStateByTimestamp(String)");
      OrderedSet current = null;
      PBased node = null;

      // The node lookup is the same as in getCurrentEventState(String): null or unknown ids
      // resolve to the root.
      String key = "-1020";
      if (id == null)
         node = (PBased) ((PBasedTree) getModel()).getRootNode();
      else {
         PropertySet pset = new PropertySet(1);
         pset.putProperty(key, id);
         node = ((PBasedGraph) getModel()).findFirstNode(pset);
         if (node == null) {
            if (function.isTracing(classOf.Detail)) {
               function.print("Requested node not found; id = " + id + "; using root node");
            }
            node = (PBased) ((PBasedTree) getModel()).getRootNode();
         }
      }

      if (node != null)
         current = getCurrentEventStateByTimestamp(node);
      return (OrderedSet) function.exitFunction(current);
   }

   /**
    * Retrieves the current states of all events being managed by this context
    * for a particular node, sorted by timestamp.
    *
    * @return an OrderedSet object containing the active event states, ordered by
    * timestamp.
    */
   public OrderedSet getCurrentEventStateByTimestamp(PBased node)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "getCurrentEventStateByTimestamp(PBased)");
      OrderedSet current = null;
      OrderedMap eventMap = null;
      Pair contents = null;
      SList states = null;
      if (node != null) {
         synchronized (this) {
            eventMap = (OrderedMap) node.getProperty("-1029");
            if (eventMap != null && eventMap.size() > 0) {
               PBased event = null;
               // The set orders events with the timestamp sorter. The true flag lets it hold
               // duplicates, so events with equal timestamps are all kept rather than merged into
               // one.
               current = new OrderedSet(eventSorterByTimestamp, true);

               OrderedMapIterator entry = (OrderedMapIterator) eventMap.start();
               while (entry.hasMoreElements()) {
                  contents = (Pair) entry.value();
                  states = (SList) contents.second;
                  Enumeration values = states.elements();
                  while (values.hasMoreElements()) {
                     current.add(values.nextElement());
                  }
                  entry.advance();
               }
            }
         }
      }

      if (function.isTracing(classOf.Detail)) {
         if (current != null)
            function.print("Total active events being returned: " + current.size());
         else
            function.print("Total active events being returned: " + (current == null ? "0" : "" + current.size()));
      }
      return (OrderedSet) function.exitFunction(current);
   }

   /**
    * Opens the event feeds of all event requests whose consumer is not yet
    * connected, then notifies the navigator.
    */
   private void openEventChannels(final boolean paused)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "openEventChannels(boolean)");
      // When there are no event requests, nothing is opened and nobody is notified.
      if (eventRequestList != null) {
         final Enumeration events = eventRequestList.elements();
         PBased eventRequest = null;
         while (events.hasMoreElements()) {
            eventRequest = (PBased) events.nextElement();
            // A feed is opened only when its consumer is not already connected, so a repeated call
            // doesn't open a second feed for the same request. The suspended flag comes from each
            // request's -2016 property and defaults to false.
            if (!isConsumerConnected(eventRequest))
               startEventFeed(eventRequest, ((Boolean) eventRequest.getProperty("-2016", Boolean.FALSE)).booleanValue());
            else if (function.isTracing(classOf.Detail)) {
               String reqType = (String) eventRequest.getProperty("-2002", "<Unknown>");
               function.print("Warning: Event consumer for request type <" + reqType + "> already connected");
               function.print("Warning: No new event feed will be established");
            }
         }

         // The navigator is told only after every request has been handled. Because this sits
         // inside the null check, a context without event requests never clears its context-switch
         // flag here.
         notifyNavigatorActivated();
         JR_Utility.gc();
      }
      function.exit();
   }

   /**
    * Tests whether the event consumer of the specified event request is connected.
    *
    * @param eventRequest the event open request definition
    * @return true if and only if the event consumer associated with the
    *         request's operation observer exists and is connected
    */
   private boolean isConsumerConnected(PBased eventRequest)
   {
      MutablePBased properties = null;
      Object consumer = null;
      Object eventRequestDesc = null;
      final Function function = unit.entry(entryOf.Private, "isConsumerConnected(PBased)");
      boolean isConnected = false;
      // The chain runs from the request definition to its -2010 operation request, then to that
      // request's operation observer and the observer's consumer. Any missing link counts as not
      // connected.
      final PBasedRequest opRequest = (PBasedRequest) eventRequest.getProperty("-2010");
      if (opRequest != null) {
         EventObserver observer = (EventObserver) opRequest.getOperationObserver();
         if (observer != null) {
            EventConsumer eventConsumer = observer.getConsumer();
            if (eventConsumer != null) {
               isConnected = eventConsumer.isConnected();
            }
         }
      }
      if (function.isTracing(classOf.Detail)) {
         String reqType = (String) eventRequest.getProperty("-2002", "<Unknown>");
         if (isConnected)
            function.print("Event consumer is registered and connected for event type: " + reqType);
         else
            function.print("No event consumer is registered or connected for event type: " + reqType);
      }

      return function.exitFunction(isConnected);
   }

   /**
    * Thread sleeps for a bit until all event channels connect.
    */
   private void ensureAllConsumersConnected()
   {
      MutablePBased properties = null;
      Object consumer = null;
      Object eventRequestDesc = null;
      final Function function = unit.entry(entryOf.Private, "ensureAllConsumersConnected()");
      Enumeration events = eventRequestList.elements();
      while (events.hasMoreElements()) {
         PBased eventRequest = (PBased) events.nextElement();
         PBasedRequest opRequest = (PBasedRequest) eventRequest.getProperty("-2010");
         if (opRequest != null) {
            EventObserver observer = (EventObserver) opRequest.getOperationObserver();
            if (observer != null) {

               EventConsumer consumer_obj = observer.getConsumer();
               while (consumer_obj == null || !consumer_obj.isConnected()) {
                  if (function.isTracing(classOf.Detail)) {
                     String reqType = (String) eventRequest.getProperty("-2002", "<Unknown>");
                     function.print("Warning: Event consumer either not yet registered or not yet connected for event type: " + reqType);
                     function.print("Warning: Thread will sleep for a moment before re-testing connection state");
                  }
                  try {
                     Thread.currentThread().sleep(500);
                  }
                  catch (InterruptedException ie) {

                  }
                  consumer_obj = observer.getConsumer();
               }

               if (function.isTracing(classOf.Detail)) {
                  String reqType = (String) eventRequest.getProperty("-2002", "<Unknown>");
                  function.print("Event consumer registered and connected for event type: " + reqType);
               }
            }
         }
      }

      function.exit();
   }

   /**
    * Dispatches the events held by the specified object, stored under each
    * event request's object type, to the observer of that event request.
    *
    * @param request the object holding the accumulated events
    */
   private void dispatchAccumulatedEvents(PBased request)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "dispatchAccumulatedEvents(PBased)");
      // For each event request that has an operation request, the events are looked up in the
      // given object under that request's object type. Each MappedEvent is turned into a table and
      // handed to that request's observer. eventRequestList must be non-null here.
      if (request != null) {
         final Enumeration events = eventRequestList.elements();
         PBased eventRequest = null;
         Sequence eventMap = null;
         PBasedRequest openRequest = null;
         while (events.hasMoreElements()) {
            eventRequest = (PBased) events.nextElement();
            openRequest = (PBasedRequest) eventRequest.getProperty("-2010");
            if (openRequest != null) {
               eventMap = (Sequence) request.getProperty(openRequest.getObjectType());
               if (eventMap != null && eventMap.size() > 0) {

                  Enumeration eventElements = eventMap.elements();
                  MappedEvent event = null;
                  while (eventElements.hasMoreElements()) {
                     event = (MappedEvent) eventElements.nextElement();
                     // Each dispatch holds this context's lock, the same one taken by the methods
                     // that read and change the state maps.
                     synchronized (this) {
                        ((EventObserver) openRequest.getOperationObserver()).dispatchEvents((PBasedTable) event.mapDataToTable());
                     }
                  }
               }
            }
         }
      }
      function.exit();
   }

   /**
    * Dispatches the specified events to the observer of each event request.
    * For state event requests, the dispatch is filtered by the given scope id
    * and severity, when specified.
    */
   private void dispatchAccumulatedEvents(final Sequence eventSequence, final String scopeNameId, final Integer severity)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "dispatchAccumulatedEvents(Sequence,String,Integer)");
      // A null or empty sequence dispatches nothing. Otherwise every event in the sequence goes to
      // the observer of every event request that has one, so with two requests each event is
      // dispatched twice, once per observer. eventRequestList must be non-null.
      if (eventSequence != null && eventSequence.size() > 0) {
         final Enumeration events = eventRequestList.elements();
         PBased eventRequest = null;
         PBasedRequest openRequest = null;
         while (events.hasMoreElements()) {
            eventRequest = (PBased) events.nextElement();

            openRequest = (PBasedRequest) eventRequest.getProperty("-2010");
            if (openRequest != null) {
               EventObserver observer = (EventObserver) openRequest.getOperationObserver();
               if (observer != null) {
                  //Set dispatch filter if state event table.
                  if (eventRequest.getProperty("-2002", "").equals("STATEEVENT")) {
                     if (scopeNameId != null && scopeNameId.length() > 0)
                        ((StateEventObserver) observer).setDispatchScopingFilterId(scopeNameId);
                     if (severity != null) {
                        ((StateEventObserver) observer).setDispatchSeverityFilter(severity.intValue());
                     }

                  }
                  Enumeration eventElements = eventSequence.elements();
                  MappedEvent event = null;
                  while (eventElements.hasMoreElements()) {
                     event = (MappedEvent) eventElements.nextElement();
                     synchronized (this) {
                        observer.dispatchEvents((PBasedTable) event.mapDataToTable());
                     }
                  } // while
                  // Remove filters if state event table.
                  if (eventRequest.getProperty("-2002", "").equals("STATEEVENT")) {
                     if (scopeNameId != null && scopeNameId.length() > 0)
                        ((StateEventObserver) observer).resetDispatchScopingFilterId();
                     if (severity != null) {
                        ((StateEventObserver) observer).resetDispatchSeverityFilter();
                     }

                  }

               }
            }
         }
      }
      function.exit();
   }

   /**
    * Drains the event queue of each event observer whose event feed is not
    * suspended.
    */

   private void drainEventQueues()
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "drainEventQueues()");
      Object opRequest_req = null;
      // Only requests whose -2016 suspended flag is false are touched, the opposite set from the
      // one refresh processes. accumulateEvents(false) is the same call that refresh labels as
      // draining the queue.
      if (eventRequestList != null) {
         final Enumeration events = eventRequestList.elements();
         PBased eventRequest = null;
         if (events != null) {
            while (events.hasMoreElements()) {
               eventRequest = (PBased) events.nextElement();
               opRequest_req = eventRequest.getProperty("-2010");
               if (opRequest_req != null && !((Boolean) eventRequest.getProperty("-2016", Boolean.FALSE)).booleanValue()) {
                  ((EventObserver) ((PBasedRequest) opRequest_req).getOperationObserver()).accumulateEvents(false);
               }
            }
         }
      }
      function.exit();
   }

   /**
    * Used to notify the Navigator interface that the context switch process
    * has completed.
    */
   private void notifyNavigatorActivated()
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "notifyNavigatorActivated()");
      // The workspace is told the switch completed only while a workspace switch is in progress;
      // the context-switch flag is cleared in both cases.
      if (!CNPClientMgr.isWorkspaceSwitchInProgress(this.getAppContext())) {
         if (function.isTracing(classOf.Detail))
            function.print("WorkspaceSwitch NotInProgress. Skipping vote");
      }
      else {
         final Navigator nav = CNPClientMgr.getNavigator(this.getAppContext());
         if (nav != null) {
            final Workspace wsr = nav.getCurrentWorkspace();
            if (wsr != null)
               wsr.voteWorkspaceSwitchCompleted(nav);
         }
      }
      this.setContextSwitchInProgress(false);
      function.exit();
   }

   /**
    * Returns the graph node matching the specified locator. If no
    * MutablePBased is found, the method returns null.
    *
    * @return MutablePBased the matching node
    */
   public MutablePBased getNode(final PBasedModel requestLocator)
   {
      MutablePBased properties = null;
      Object node = null;
      final Function function = unit.entry(entryOf.Public, "getNode()");
      MutablePBased mnode = null;

      // The lookup is by equality in the node set, so the locator only has to compare equal to a
      // model node. nodeSet is created by restoreModel or buildUnavailableTree and must exist
      // before this is called. Null is returned both when nothing matches and when the match isn't
      // mutable.
      node = nodeSet.get(requestLocator);

      if (node == null) {
         if (function.isTracing(classOf.Detail))
            function.print("Node not found for locator: " + requestLocator.toString());
      }
      else if (node instanceof MutablePBased)
         mnode = (MutablePBased) node;
      else {
         if (function.isTracing(classOf.Detail))
            function.print("Node found for locator " + requestLocator.toString() + " is not MutablePBased: " + node.getClass().getName());
      }
      return (MutablePBased) function.exitFunction(mnode);
   }//getNode(PBasedModel)

   /**
    * Retrieves a reference to the graph node associated with the id specified.
    *
    *
    * @param id value of the id of the graph node to be retrieved
    * @return MutablePBased
    */
   public MutablePBased getNode(String id)
   {
      MutablePBased properties = null;
      Object node = null;
      final Function function = unit.entry(entryOf.Public, "getNode(String)");
      MutablePBased mnode = null;
      // Unlike the locator overload, this goes through the topology helper. The helper is null
      // before restoreModel builds it, after the server is lost and after cleanup, and it is not
      // checked here.
      node = topologyHelper.getNodeReference(id);

      if (node == null) {
         if (function.isTracing(classOf.Detail))
            function.print("Node not found for id: " + id);
      }
      else {
         if (node instanceof MutablePBased)
            mnode = (MutablePBased) node;
         else {
            if (function.isTracing(classOf.Detail))
               function.print("Node found for id " + id + " is not MutablePBased: " + node.getClass().getName());
         }
      }
      return (MutablePBased) function.exitFunction(mnode);
   }//getNode(String)

   /**
    * Returns the highest severity associated with the current state of the
    * specified node.
    *
    * @return Integer severity
    */
   public Integer getHighestSeverity(PBased node)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "getHighestSeverity(PBased)");
      OrderedMap stateMap = null;
      Integer highest = null;
      // The node must not be null. For maps ordered by GreaterNumber, as built in
      // seedEventNodeState and setModelObjectState, the first key is the largest, so the result is
      // the top severity. Null is returned when the property is missing, is not an OrderedMap, or
      // is empty.
      Object property = node.getProperty("-1029");
      if (property != null && property instanceof OrderedMap && ((OrderedMap) property).size() > 0) {
         stateMap = (OrderedMap) property;
         highest = (Integer) stateMap.keys().nextElement();
      }
      if (function.isTracing(classOf.Detail)) {
         if (highest != null) {
            function.print("Highest severity for node <" + node.getProperty("-1020") + "> is " + highest.intValue());
         }
         else {
            function.print("Specified node <" + node.getProperty("-1020") + "> has no current indicated state");
         }
      }
      return (Integer) function.exitFunction(highest);
   }

   /**
    * action constants.
    */
   public interface Action
   {
      /**
       * Defines the Refresh action id.
       */
      final static int REFRESH = 1000;
   } // interface Action

   /**
    * Returns the apply action adapter, if defined.
    *
    * @return ActionAdapter containing the apply action
    * @see candle.fw.pres.Adapter#getActions()
    */
   public ActionAdapter getApplyAction()
   {
      final Function function = unit.entry(entryOf.Public, "getApplyAction()");

      // Null until getActions first runs, and null again after cleanup.
      return (ActionAdapter) function.exitFunction(applyAction);
   }

   /**
    * Implementation for the ActionAdapterListener interface. Disables the apply
    * action and refreshes this context on the event thread.
    *
    * @param evt the action event
    */
   @Override
   public void actionPerformed(ActionAdapterEvent evt)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "actionPerformed()");

      // The disable and the refresh are posted to the Swing event thread; applyAction is read
      // again there when the Runnable runs.
      if (applyAction == null) {
         if (function.isTracing(classOf.Detail))
            function.print(this.getClass().getName() + " " + instanceID + " ApplyAction Adapter not defined. Skipping");
      }
      else {

         SwingUtilities.invokeLater(

            new Runnable() {
               public void run()
               {
                  applyAction.setEnabled(false);
                  refresh();
               }
            });

      }
      function.exit();

   }

   /**
    * Define the system and general tree adapter level action.
    *
    * @see candle.fw.pres.Adapter#getActions()
    * @see candle.fw.pres.ActionAdapter#ActionAdapter
    */
   public Array getActions()
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "getActions()");
      Array actions = null;

      // The apply action and its button are created once and kept. The button is a separate
      // JButton with the action's icon, and its listener calls refresh directly.
      // enableAdapterRefresh adds the button to the layout when events are queued.
      if (applyAction == null) {

         applyAction = new ActionAdapter(this, Action.REFRESH, "", new ImageIcon(imageBundle.getImage("KFWd044")), msgBundle.getString("APPLY_PENDING_UPDATES"), // "Apply" tooltip
            msgBundle.getString("APPLY_PENDING_UPDATES"));
         applyButton = new JButton(applyAction.getIcon());
         applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
               refresh();
            }
         });

      }

      // Each call leaves the action disabled and puts it first among the superclass actions, or
      // alone in a new Array when the superclass returns none.
      applyAction.setEnabled(false);

      actions = (Array) super.getActions();
      if (actions == null) {
         actions = new Array();
         actions.add(applyAction);
      }
      else
         actions.pushFront(applyAction);
      return (Array) function.exitFunction(actions);
   }

   /**
    * Removes the apply button, then either re-activates the adapter when the
    * model is a placeholder, or drains and re-activates the event queues of all
    * suspended event requests.
    *
    * @see #actionPerformed(ActionAdapterEvent)
    */
   protected void refresh()
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "refresh");
      PBased eventRequest = null;
      PBasedRequest openRequest = null;
      // The apply button is taken off the layout before anything else, whichever branch runs
      // below.
      removeApplyAction();

      // Only the first adapter's component gets the busy feedback, and getAdapter(0) must return
      // an adapter.
      final Adapter adapter = (Adapter) getAdapter(0);
      final Component component = (Component) adapter.getComponent();
      // With a placeholder model the adapter is activated again, which swaps in the real model
      // only if the server is back. When that cleared dummyModel, enableAdapterRefresh(false, 0)
      // disables the action, records a queue depth of 0 and leaves the button hidden.
      if (dummyModel) {
         UIFeedbackMgr.setForegroundBusyCursor(null);
         UIFeedbackMgr.setForegroundBusy(component, true, true);
         adapterActivated(adapter);
         UIFeedbackMgr.setForegroundBusy(component, false, true, false);
         if (!dummyModel)
            this.enableAdapterRefresh(false, 0);

      }
      else if (eventRequestList != null) {

         UIFeedbackMgr.setForegroundBusyCursor(null);
         UIFeedbackMgr.setForegroundBusy(component, true, true);

         final Enumeration events = eventRequestList.elements();

         while (events.hasMoreElements()) {
            eventRequest = (PBased) events.nextElement();

            openRequest = (PBasedRequest) eventRequest.getProperty("-2010");
            Boolean suspend = (Boolean) eventRequest.getProperty("-2016", Boolean.FALSE);
            try {
               if (openRequest != null && suspend.booleanValue() == true) {
                  // Drain Queue
                  ((EventObserver) openRequest.getOperationObserver()).accumulateEvents(false);
                  // Activate Queue
                  ((EventObserver) openRequest.getOperationObserver()).accumulateEvents(true);
               }
            }
            catch (Exception ce) {

               if (function.isTracing(classOf.Error)) {
                  function.print("EXCEPTION: occurred while processing queued events: " + ce.toString());
                  function.print("EXCEPTION: event request that was being processed: " + openRequest.toString());
               }
            }
         }

         UIFeedbackMgr.setForegroundBusy(component, false, true, false);
      }
      function.exit();
   }

   void removeApplyAction()
   {
      final Function function = unit.entry(entryOf.Public, "removeApplyAction()");
      Adapter adapter = null;
      JComponent layout = null;
      // Any exception while looking up the layout or removing the button is ignored, so this can
      // run before the button has ever been added.
      try {
         adapter = getAdapter(0);
         if (adapter != null) {
            layout = (JComponent) adapter.getLayoutComponent();
            if (layout != null) {
               layout.remove(applyButton);
               // revalidate and repaint make the layout drop the button on screen.
               layout.revalidate();
               layout.repaint();
            }
         }
      }
      catch (Exception exc) {
      }
      function.exit();
   }

   /**
    * if the input parameter are different from the values found
    * in the MutablePBased properties, then modify the MutablePBased properties.
    *
    */
   protected boolean augmentNode(final MutablePBased node, final int newSeverity, final int newAckState)
   {
      MutablePBased properties = null;
      final Function func = unit.entry(entryOf.Private, "augmentNode(MutablePBased,int,int)");
      boolean modified = false;
      int oldSeverity = -1;
      int oldAckState = 0;
      // The current state is read back from the node's glyphs. A Number is the old severity, and a
      // String equal to ACK_ID, ACK_EXP or ACK_RES gives ack state 1, 2 or 3. The first glyph with
      // any other kind of data ends the scan. Without glyphs the old state is severity -1 with ack
      // 0, so a first call always counts as a change.
      final AugmentedObject augObject = (AugmentedObject) node.getProperty("-1042");
      if (augObject != null) {
         final int size = ((Array) augObject.second).size();
         for (int i = 0; i < size; i++) {
            final AugmentedImageIcon.Glyph glyph = augObject.glyphAt(i);
            if (glyph != null) {
               Object data = glyph.getData();
               if (data != null) {
                  if (data instanceof Number)
                     oldSeverity = ((Number) data).intValue();
                  else if (data instanceof String) {
                     if (((String) data).equals(ACK_ID))
                        oldAckState = 1;
                     else if (((String) data).equals(ACK_EXP))
                        oldAckState = 2;
                     else if (((String) data).equals(ACK_RES))
                        oldAckState = 3;
                  }
                  else {
                     data = null;
                     break;
                  }
               }
            }
         }
      }

      // no need to create a new one, same as old one => return
      if (oldSeverity == newSeverity && oldAckState == newAckState)
         return func.exitFunction(modified);

      // -4275 gets the new severity when either value changed; -16562 is written only when the ack
      // state changed.
      if (oldSeverity != newSeverity)
         node.putProperty("-4275", new Integer(newSeverity));
      if (oldAckState != newAckState) {
         node.putProperty("-4275", new Integer(newSeverity));
         node.putProperty("-16562", new Integer(newAckState));
      }
      // From here the method reports a change even if no glyph ends up being drawn.
      modified = true;

      //Create new augmented object
      final Threshold threshold = ThresholdMap.getThreshold(newSeverity);
      // A severity with no threshold leaves the node with no -1042 glyph object at all.
      if (threshold != null) {
         AugmentedObject newAugObject = new AugmentedObject();
         final Image iconImage = threshold.image();
         // The node's -1021 type must be set, since equals is called on it. EVENT nodes get the
         // severity glyph at (8, 9) and, for ack state 1, an acknowledgment glyph at (4, 9) beside
         // it.
         if (node.getProperty("-1021").equals("EVENT")) {
            if (iconImage != null) {
               AugmentedImageIcon.Glyph iconGlyph = AugmentedImageIcon.createGlyph(iconImage, 8, 9);
               iconGlyph.setData(new Integer(newSeverity));
               newAugObject.addGlyph(iconGlyph);
            }

            if (newAckState != 0) {
               String imageId = "";
               String textId = "";
               int glyphPositionX = 4;
               int glyphPositionY = 9;
               // Only ack state 1 has a case. States 2 and 3 leave textId empty, so no
               // acknowledgment glyph is added for them.
               switch (newAckState) {
               case 1:
                  imageId = "KFW0089";
                  textId = ACK_ID;
                  break;
               default:
                  break;
               } //switch
               if (!textId.equals("")) {
                  AugmentedImageIcon.Glyph ackGlyph = AugmentedImageIcon.createGlyph(imageBundle.getImage(imageId), glyphPositionX, glyphPositionY);
                  ackGlyph.setData(textId);
                  newAugObject.addGlyph(ackGlyph);
               }
            }
         }
         else {
            // Other nodes show a single glyph: the acknowledgment glyph for ack state 1, otherwise
            // the severity glyph. Example: severity 6 with ack 1 on a non-EVENT node stores only
            // the Ack glyph, so a later call with the same values reads the old severity as -1 and
            // writes the properties again.
            if (newAckState == 1) {
               AugmentedImageIcon.Glyph ackGlyph = AugmentedImageIcon.createGlyph(imageBundle.getImage("KFW0089"), 4, 9);
               ackGlyph.setData(ACK_ID);
               newAugObject.addGlyph(ackGlyph);
            }
            else if (iconImage != null) {
               AugmentedImageIcon.Glyph iconGlyph = AugmentedImageIcon.createGlyph(iconImage, 8, 9);
               iconGlyph.setData(new Integer(newSeverity));
               newAugObject.addGlyph(iconGlyph);
            }
         }
         // An empty glyph object is not stored; the property is removed instead. Otherwise
         // attribute 0 is set on -1042 after the object is stored.
         if (newAugObject.entries() > 0) {
            node.putProperty("-1042", newAugObject);
            ((PBasedModel) node).setPropertyAttribute("-1042", 0);
         }
         else
            node.removeProperty("-1042");
      }
      else
         node.removeProperty("-1042");
      return func.exitFunction(modified);
   }//augmentNode

   @Override
   public void eventSelected(final ModelEvent event)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "eventSelected(ModelEvent)");

      if (function.isTracing(classOf.Input)) {
         function.print("Selected event properties: " + event.getProperties().toString());
         function.print("Selected event's associated model: " + event.getModel().toString());
      }
      // The selection's model is taken as the parent node whose state map holds the event.
      PBased parentNode = event.getModel();
      MappedEvent selectedEvent = null;
      try {
         // Any exception from the lookup, for example when the parent has no events under the
         // selected severity, is treated as not found.
         selectedEvent = locateEventInNode(parentNode, event);
      }
      catch (Exception throwable) {
         selectedEvent = null;
      }
      if (selectedEvent != null) {
         if (function.isTracing(classOf.Detail)) {
            function.print("Selected event: " + selectedEvent.toString());
            function.print("Selected event's associated model: " + event.getModel().toString());
         }
         eventSelected(parentNode, selectedEvent);
      }
      else if (function.isTracing(classOf.Error)) {
         function.print("Error: Unable to locate selected event; cannot fully populate event node");
         function.print("Selected event properties: " + event.getProperties().toString());
         function.print("Selected event's associated model: " + event.getModel().toString());
      }
      function.exit();
   }

   /**
    * Selects the event node for the specified event under the specified parent
    * node. An existing matching event node is reused; otherwise a new event node
    * is created and added shortly afterwards on the event dispatch thread.
    *
    * @param theEvent the specific event being selected by the user
    */
   public void eventSelected(final PBased parentNode, final MappedEvent theEvent)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "eventSelected(PBased,MappedEvent)");
      synchronized (this) {
         MutablePBased newEventNode = null;
         Object[] parentNodeList = null;
         //is a specific event selected?
         if (theEvent != null) {
            // Cleared first so that a previous selection doesn't linger; it is set again below
            // only when a new node has to be created.
            eventSelectionNode = null;

            // The -2069a element is taken off the parent in every case. It is moved onto whichever
            // event node gets selected, together with REUSE_WINDOW set to false.
            PropertyElement lopfd = parentNode.getPropertyElement("-2069a");
            ((MutablePBased) parentNode).removeProperty("-2069a");
            // Create the potential new event node but do not add it
            // to the model until after checking the node set
            newEventNode = createEventNode(theEvent);

            // PNODE is copied from the parent, defaulting to false.
            newEventNode.putProperty("PNODE", parentNode.getProperty("PNODE", Boolean.FALSE));

            // Check for existence first before adding so as not to create duplicates.
            // if there is a matching event node, reuse it, if not create a new event node
            final MutablePBased existingEventNode = (MutablePBased) nodeSet.get(newEventNode);
            // The candidate node serves only as a key here. If the node set already holds an equal
            // event node, that node is reselected and the candidate is discarded.
            if (existingEventNode != null) {
               final MutablePBased tempy = existingEventNode;

               if (lopfd != null) {
                  tempy.putPropertyElement(lopfd);
                  tempy.putProperty("REUSE_WINDOW", Boolean.FALSE);
               }

               // existingEventNode is non-null here, so selectEventNode skips adding and seeding
               // and only reselects the node in the adapters.
               selectEventNode(parentNode, theEvent, existingEventNode, tempy);

            }
            else {
               if (lopfd != null) {
                  newEventNode.putPropertyElement(lopfd);
                  newEventNode.putProperty("REUSE_WINDOW", Boolean.FALSE);
               }
               // create the new node a moment later on the event dispatch thread
               final SGraphContext context = this;
               // Remembering the parent lets topologyUpdateComplete pick it as the current node if
               // a topology update arrives before this selection is finished.
               eventSelectionNode = parentNode;
               final PBased eventParentNode = parentNode;
               final MutablePBased eventNode = newEventNode;
               // createNewEventNode attaches the new node 100 ms later on the Swing event thread,
               // under this context's lock. The lock held here is released before that runs.
               new Thread() {
                  @Override
                  public void run()
                  {
                     try {
                        this.sleep(100);
                     }
                     catch (Exception e) {
                     }

                     javax.swing.SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run()
                        {
                           synchronized (context) {
                              context.createNewEventNode(eventParentNode, theEvent, eventNode);
                           }
                        }

                     });

                  }

               }.start();

            } //if exists
         }
      }//synch
      function.exit();
   }

   private void selectEventNode(final PBased parentNode, final MappedEvent theEvent, final MutablePBased existingEventNode, final MutablePBased newEventNode)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "selectEventNode(PBased,MappedEvent,MutablePBased,MutablePBased)");
      final PBasedModel model = this.getModel();
      // A new node is registered in the node set and attached under the parent, with its -1600
      // value as sort key and LessCollator ordering. It is then counted in the parent's child
      // count and seeded with the event's state.
      if (existingEventNode == null && newEventNode != null) {
         nodeSet.add(newEventNode);

         Object root = newEventNode.getProperty("-1600");
         ((PBasedGraph) this.getModel()).addEdge(parentNode, newEventNode, null, new LessCollator(), null, root);
         updateCHILDCOUNT(parentNode, 1);

         if (theEvent != null) {
            seedEventNodeState(newEventNode, parentNode, theEvent);
         }

         if (function.isTracing(classOf.Detail))
            function.print("Selected EventNode: " + newEventNode.getProperty("-1020") + ", connected to: " + parentNode.getProperty("-1020"));
      }
      // Every adapter is cast to TreeAdapter. The collapse/expand listener is detached while the
      // model is reset and the node selected, so notifications these produce don't reach this
      // context's listener methods, and then it is attached again.
      final Enumeration adapters = getAdapters();
      TreeAdapter adapter = null;
      while (adapters.hasMoreElements()) {
         adapter = (TreeAdapter) adapters.nextElement();
         if (adapter instanceof CollapseExpandEventNotifier)
            ((CollapseExpandEventNotifier) adapter).removeCollapseExpandEventListener(this);
         adapter.setModel(model, true);
         adapter.selectObject(newEventNode, true);
         if (adapter instanceof CollapseExpandEventNotifier)
            ((CollapseExpandEventNotifier) adapter).addCollapseExpandEventListener(this);
      } // while
      function.exit();
   }

   private void createNewEventNode(PBased parentNode, final MappedEvent theEvent, final MutablePBased newEventNode)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "createNewEventNode(PBasaed,MappedEvent,MutablePBased)");
      // The node gets its properties before it is attached.
      MutablePBased theEventNode = populateEventNode(newEventNode, theEvent);

      if (function.isTracing(classOf.Detail)) {
         function.print("EventNode: " + theEventNode.getProperty("-1020") + ", has been created and populated.");
      }
      final PBasedTable extraInfo = (PBasedTable) theEvent.mapDataToTable();
      // Row 0, column 2 of the event data is the source node id. The branch to it is expanded
      // without fill-in. The node set entry equal to a locator built from that id and the column 3
      // label becomes the parent when present. With no event data the node is populated but never
      // attached or selected.
      if (extraInfo != null && extraInfo.getRowCount() > 0) {

         final String sourceAtbNodeId = (String) extraInfo.getCell(0, 2);
         this.expandBranchToNode(sourceAtbNodeId, false);
         final Object parentModel = extraInfo.getCell(0, 2);
         final String parentLabel = (String) extraInfo.getCell(0, 3);
         final PBasedModel locator = new PBasedModel(parentModel, parentLabel);
         Object parentNode_obj = nodeSet.get(locator);
         if (parentNode_obj != null && parentNode_obj instanceof PBased) {
            parentNode = (PBased) parentNode_obj;
         }
         selectEventNode(parentNode, theEvent, null, newEventNode);
      }

      function.exit();
   }

   /**
    * Expands the navigator tree down to the node with the specified id.
    *
    * @param nodeId id of the target node
    */
   public void expandBranchToNode(final String nodeId)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "expandBranchToNode(String)");
      // Delegates with expand set to true.
      this.expandBranchToNode(nodeId, true);
      function.exit();
   }

   /**
    * Expands the navigator tree down to the node with the specified id. The
    * adapter's warning threshold is saved and set to zero, and the paging
    * controls are managed during the expansion.
    *
    * @param nodeId id of the target node
    * @param expand passed on as the fill-in flag of the branch expansion
    */

   public void expandBranchToNode(final String nodeId, final boolean expand)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "expandBranchToNode(String,boolean)");
      // The adapter's warning threshold is saved in branchPageSize and set to 0 for the expansion;
      // willExpand and moreSelected put the saved value back. The paging controls are first set to
      // the adapter's page size. expandBranch with manageControl true then turns paging off for
      // the expansion and restores what was set. setPagingControls needs a topology helper.
      final TreeAdapter adapter = (TreeAdapter) getAdapter(0);
      branchPageSize = adapter.getWarningThreshold();
      this.setPagingControls(null, adapter.getPageSize());
      adapter.setWarningThreshold(0);
      adapter.setWarningIssued();
      this.expandBranch(new String[] {
         nodeId
      }, expand, true);
      function.exit();
   }

   /**
    * Expands the navigator tree along the specified node ids.
    *
    * @param nodeId ids of the nodes along the branch
    */
   public void expandBranchToNode(final String[] nodeId, final boolean expand)
   {
      // Same steps as the single-id overload, with the whole path passed to expandBranch.
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "expandBranchToNode(String[],boolean)");
      final TreeAdapter adapter = (TreeAdapter) getAdapter(0);
      branchPageSize = adapter.getWarningThreshold();
      this.setPagingControls(null, adapter.getPageSize());
      adapter.setWarningThreshold(0);
      adapter.setWarningIssued();
      this.expandBranch(nodeId, expand, true);
      function.exit();
   }

   /**
    * Expands the subtree of the specified node through the topology helper.
    *
    * @param view the first node argument passed to the topology helper
    * @param node the node having its subtree expanded
    * @return the subtree.
    */
   public PBasedTree expandSubtree(PBased view, final PBased node, PresentationAdapter paSeedAdapter, boolean bShiftTrace)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "expandSubtree(PBased,PBased,PresentationAdapter,boolean)");

      // The warning threshold is saved and zeroed as in expandBranchToNode, and it is not restored
      // here. The expansion holds the topology helper's lock, like the other expansions started
      // from the UI.
      final TreeAdapter adapter = (TreeAdapter) getAdapter(0);
      branchPageSize = adapter.getWarningThreshold();
      adapter.setWarningThreshold(0);

      // Obtain new subtree in tree model.
      PBasedTree subtree = null;
      synchronized (topologyHelper) {
         subtree = topologyHelper.expandNode(view, node, bShiftTrace);
      }

      return (PBasedTree) function.exitFunction(subtree);
   }

   public void selectTargetedModel(final PBased targetModel)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "selectTargetedModel(PBased)");
      PBased parentModel = this.getModel();
      if (parentModel != null) {
         // Selection happens only when the model's -1034 value is missing or true; a false value
         // skips every adapter. Each adapter must be a PresentationAdapter. A failing selection is
         // ignored, so the listener is always attached again.
         final Boolean controlState = (Boolean) parentModel.getProperty("-1034");
         if (controlState == null || controlState.equals(Boolean.TRUE)) {
            final Enumeration adapters = getAdapters();
            PresentationAdapter adapter = null;
            while (adapters.hasMoreElements()) {
               adapter = (PresentationAdapter) adapters.nextElement();
               if (adapter instanceof CollapseExpandEventNotifier)
                  ((CollapseExpandEventNotifier) adapter).removeCollapseExpandEventListener(this);
               try {
                  adapter.selectObject(targetModel, true);
               }
               catch (Exception e) {
               }
               if (adapter instanceof CollapseExpandEventNotifier)
                  ((CollapseExpandEventNotifier) adapter).addCollapseExpandEventListener(this);
            } // while
         }
      }
      function.exit();
   }

   public void expandNode(final PBased node, final boolean fillInToDepthTwo)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "expandNode(PBased,boolean)");
      synchronized (topologyHelper) {
         // Expands to depth 2 under the topology helper's lock.
         topologyHelper.expandNode(node, new Integer(2), fillInToDepthTwo);
      }
      function.exit();
   }

   public void expandBranch(final PBased[] pathToNode, final boolean doFillIn)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "expandBranch(PBased[],boolean)");
      // Unlike the String[] overloads, this neither checks for a missing helper nor takes its
      // lock.
      topologyHelper.expandBranch(pathToNode, doFillIn);
      function.exit();
   }

   public void expandBranch(final String[] id, final boolean doFillIn)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "expandBranch(String[],boolean)");
      if (topologyHelper == null) {
         if (function.isTracing(classOf.Error))
            function.print("TopologyHelper not defined.");
      }
      else
         topologyHelper.expandBranch(id, doFillIn);

      function.exit();
   }

   /**
    * Expands the branch along the specified node ids; when controls are managed,
    * paging is switched off during the expansion and restored afterwards.
    * <p>
    *
    * @param id        The list of node ids defining the path to the target node.
    * @param doFillIn indicate if further levels are to be filled in.
    * @param manageControl if true, then managed paging controls.
    */
   public void expandBranch(final String[] id, final boolean doFillIn, final boolean manageControl)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "expandBranch(String[],boolean,boolean)");
      if (manageControl) {
         if (topologyHelper == null) {
            if (function.isTracing(classOf.Error))
               function.print("Error: TopologyHelper not defined. Expand branch operation will not be processed.");
         }
         else {
            // The helper's current paging controls are saved as a Pair of id and Integer size.
            // Paging is switched off with (null, 0) for the expansion and then restored; a null
            // size is restored as 0.
            final Pair pcontrols = topologyHelper.getPagingControls();
            this.setPagingControls(null, 0);
            this.expandBranch(id, doFillIn);
            int psize = 0;
            if (pcontrols.second != null)
               psize = ((Integer) pcontrols.second).intValue();
            this.setPagingControls((String) pcontrols.first, psize);
         }
      }
      else
         this.expandBranch(id, doFillIn);
      function.exit();
   }// expandBranch(String[],boolean,boolean)

   public void expandBranchesFromRoot(final String[] id, final boolean doFillIn, final boolean isDman)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "expandBranchesFromRoot(String[],boolean)");
      if (topologyHelper == null) {
         if (function.isTracing(classOf.Error))
            function.print("TopologyHelper not defined.");
      }
      else
         topologyHelper.expandBranchesFromRoot(id, doFillIn, isDman);
      function.exit();
   }

   /**
    * Refresh all adapters and optionally process accumulated events data.
    */
   public void refreshAdapters(PBasedTree rootModel, boolean processAccum)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "refreshAdapters(PBasedTree,boolean)");

      // Only the first adapter is refreshed. Its listener is detached for the duration, and the
      // current selection is saved before setModel resets the view.
      final TreeAdapter adapter = (TreeAdapter) getAdapter(0);
      if (adapter instanceof CollapseExpandEventNotifier)
         ((CollapseExpandEventNotifier) adapter).removeCollapseExpandEventListener(this);
      Object rtnObj = adapter.getSelectedObject();

      //set the Navigator model, resetting the view
      adapter.setModel(this.getModel(), true);

      //expand the tree based on treePathBeingExpanded
      if (rootModel != null && treePathBeingExpanded != null) {
         // The path recorded by willExpand or moreSelected is expanded again, but only when a root
         // model is given; calls with a null root model skip this step.
         Object[] nodePath = adapter.mapPathToModel((Object[]) treePathBeingExpanded.getPath());
         if (nodePath != null) {
            try {
               final Array nodePaths = new Array(1);
               nodePaths.add(nodePath);
               adapter.expandObjects(nodePaths);
            }
            catch (Exception aex) {
               if (function.isTracing(classOf.Error)) {
                  function.print("EXCEPTION: Problem during navigator tree expansion: " + aex);
               }
            }
         }
      }

      // The saved selection is swapped for the node set's current equal instance, since the model
      // may have replaced it, and reselected without fill-in. When it is gone, the root is
      // selected with fill-in. A null or non-PBased selection is not restored.
      if (rtnObj != null && rtnObj instanceof PBased) {
         rtnObj = nodeSet.get((PBased) rtnObj);
         if (rtnObj != null)
            adapter.selectObject((PBased) rtnObj, false, false); //don't fill in
         else {
            final PBased root = (PBased) (((PBasedTree) this.getModel()).getRootNode());
            adapter.selectObject((PBased) (((PBasedTree) this.getModel()).getRootNode()), true); //fill in
         }
      }

      adapter.repaintComponent();
      if (adapter instanceof CollapseExpandEventNotifier)
         ((CollapseExpandEventNotifier) adapter).addCollapseExpandEventListener(this);

      // Events carried on the root model under -1029 are dispatched once. A PBased holder is split
      // by event request object type; any other value is treated as a Sequence and sent to every
      // observer without filters. The property is then removed, so a later refresh can't dispatch
      // the same events again.
      if (processAccum && rootModel != null) {
         Object rootAccumEvents = rootModel.getProperty("-1029");
         if (rootAccumEvents != null) {
            if (rootAccumEvents instanceof PBased)
               this.dispatchAccumulatedEvents((PBased) rootAccumEvents);
            else
               this.dispatchAccumulatedEvents((Sequence) rootAccumEvents, null, null);
            rootModel.removeProperty("-1029");
         } //if

      } //if
      function.exit();

   } //refreshAdapters

   /**
    * Callbacks that the partial topology helper makes around its requests. Node lookups and node
    * set changes go through myContext. getAdapter, topologyHelper, refreshAdapters and the
    * expansion fields resolve against the enclosing instance that created the requestor, and for
    * the requestor built in cloneDeep that instance differs from myContext.
    */
   class SGraphTopologyRequestor implements PartialTopologyRequestor
   {

      SGraphContext myContext = null;

      private SGraphTopologyRequestor(SGraphContext context)
      {
         myContext = context;
      }

      public void preTopologyRequest(PBasedRequest request)
      {
         MutablePBased properties = null;
         final Function func = SGraphContext.unit.entry(entryOf.Public, "SGraphTopologyRequestor.preTopologyRequest(PBasedRequest)");
         // Shows busy feedback on the first adapter's component; topologyRequestFailed and
         // topologyUpdateComplete clear it in their finally blocks.
         final PresentationAdapter adapter = (PresentationAdapter) (getAdapter(0));
         UIFeedbackMgr.setForegroundBusyCursor(null);
         UIFeedbackMgr.setForegroundBusy((Component) adapter.getComponent(), true, true, false);
         func.exit();
      }

      public void topologyRequestComplete(PBasedTree model)
      {
      }

      public void topologyRequestFailed(Exception exception, boolean externalRequest)
      {
         MutablePBased properties = null;
         final Function func = SGraphContext.unit.entry(entryOf.Public, "SGraphTopologyRequestor.topologyRequestFailed(Exception,boolean)");

         // The view is refreshed without a root model, so nothing is expanded again or dispatched,
         // and any exception is ignored. Busy feedback and the expansion and selection markers are
         // always cleared. The error dialog appears only when externalRequest is true.
         final Component component = (Component) ((PresentationAdapter) getAdapter(0)).getComponent();
         try {
            refreshAdapters(null, false);
         }
         catch (Exception e) {
         }
         finally {
            UIFeedbackMgr.setForegroundBusy(component, false, true, false); // clean up exceptions;
            treePathBeingExpanded = null;
            eventSelectionNode = null;
         }

         if (externalRequest)
            JOptionPane.showMessageDialog(component, msgBundle.getString("TOPOLOGY_REQUEST_ERROR"), bundle.getString("KFWp0004"), JOptionPane.ERROR_MESSAGE);
         func.exit();
      }

      public void topologyUpdateComplete(PBasedTree model)
      {

         MutablePBased properties = null;
         boolean processAccum = false;
         final Function func = SGraphContext.unit.entry(entryOf.Public, "SGraphTopologyRequestor.topologyUpdateComplete(PBasedTree)");

         try {
            // Under the helper's lock the received nodes are merged into the node set without
            // clearing it, so nodes already known keep their existing instance.
            synchronized (topologyHelper) {
               if (model != null) {
                  myContext.nodeSet = myContext.rebuildHashSet(myContext.nodeSet, model, false);
                  topologyHelper.runMoreNodeFixup(model);
                  // If the update carries -1029 events, refreshAdapters dispatches them. Otherwise
                  // the events of one node are replayed: the last node of the expanding path, else
                  // the node waiting for an event selection, else the root.
                  if (model.containsProperty("-1029"))
                     processAccum = true;
                  else {
                     Object currentNode = null;
                     if (treePathBeingExpanded != null)
                        currentNode = treePathBeingExpanded.getLastPathComponent();
                     else if (eventSelectionNode != null)
                        currentNode = eventSelectionNode;
                     else
                        currentNode = ((PBasedTree) getModel()).getRootNode();

                     if (currentNode != null) {

                        // That node's events are sorted and dispatched again, filtered by its
                        // -1020 id and its highest severity. Example: a node with events at
                        // severities 5 and 2 is dispatched with its id as scope and 5 as severity
                        // filter.
                        final Sequence events = getCurrentEventState((PBased) currentNode);
                        if (events != null) {
                           Sorting.sort(events, eventSorter);
                           Integer sev = getHighestSeverity((PBased) currentNode);
                           dispatchAccumulatedEvents(events, (String) ((PBased) currentNode).getProperty("-1020"), sev);
                        }
                     }
                  }
               } //if
               //reset the navigator model, resetting the tree view
               refreshAdapters(model, processAccum);
            } //synch

         }
         catch (Exception exception) {
            if (func.isTracing(classOf.Error)) {
               func.print("EXCEPTION: occurred while processing topology update: " + exception.toString());
            }
         }
         finally {
            // Busy feedback and the expansion and selection markers are cleared even when the
            // update failed, so the next update starts without them.
            UIFeedbackMgr.setForegroundBusy((Component) ((PresentationAdapter) (getAdapter(0))).getComponent(), false, true, false); // clean up exceptions;
            treePathBeingExpanded = null;
            eventSelectionNode = null;
         }
         func.exit();
      }

      public PBased getNodeReference(PBased id)
      {
         // Equality lookup in the node set of myContext.
         return (PBased) myContext.nodeSet.get(id);
      }

      public PBased getNodeReference(String id)
      {
         MutablePBased properties = null;
         final Function func = SGraphContext.unit.entry(entryOf.Public, "SGraphTopologyRequestor.getNodeReference(String)");
         // Searches the graph for the first node with this -1020 id; the node set is not used.
         PropertySet pset = new PropertySet(1);
         pset.putProperty("-1020", id);
         return (PBased) func.exitFunction(((PBasedGraph) myContext.getModel()).findFirstNode(pset));
      }

      public void addNodeReference(PBased node)
      {
         // Keeps the node set in step with the nodes the helper adds or removes.
         myContext.nodeSet.add(node);
      }

      public void removeNodeReference(PBased node)
      {
         myContext.nodeSet.remove(node);
      }

   } // class SGraphTopologyRequestor

   /**
    * {@link CollapseExpandEventListener} implementation methods
    *
    */

   public void willCollapse(final CollapseExpandEvent theEvt)
   {
   }

   public void hasCollapsed(final CollapseExpandEvent theEvt)
   {
   }

   public void hasExpanded(final CollapseExpandEvent theEvt)
   {
   }

   public void moreSelected(final CollapseExpandEvent theEvt)
   {

      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "moreSelected(CollapseExpandEvent)");
      // The warning threshold saved before an expansion is put back before the more placeholder is
      // expanded.
      if (branchPageSize > 0) {
         final TreeAdapter adapter = (TreeAdapter) getAdapter(0);
         adapter.setWarningThreshold(branchPageSize);
      }
      // The work runs 100 ms later on the Swing event thread.
      new Thread() {
         @Override
         public void run()
         {
            try {
               this.sleep(100);
            }
            catch (Exception e) {
            }

            javax.swing.SwingUtilities.invokeLater(new Runnable() {

               @Override
               public void run()
               {
                  // The event target's last component is the more placeholder, and its parent path
                  // ends at the node to expand. The parent path is recorded so that the refresh in
                  // topologyUpdateComplete expands it again. The placeholder is removed from the
                  // tree, ignoring any failure, before the parent is expanded under the helper's
                  // lock.
                  final TreePath target = (TreePath) theEvt.getTarget();
                  final TreePath parentPath = target.getParentPath();
                  final Object more = target.getLastPathComponent();
                  final Object parent = parentPath.getLastPathComponent();

                  if (parent instanceof PBased) {
                     treePathBeingExpanded = parentPath;
                     try {
                        ((PBasedTree) getModel()).removeNode(more);
                     }
                     catch (Exception ex) {
                     }

                     synchronized (topologyHelper) {
                        topologyHelper.expandNode((PBased) parent);
                     }
                  }//if parent instanceof PBased
                  // Refreshes the view without a root model, so no path expansion and no dispatch
                  // happen in this refresh.
                  refreshAdapters(null, false);
               }

            });

         }

      }.start();
      function.exit();
   }

   /**
    * handle page selection event
    *
    */
   public void pageSelected(final CollapseExpandEvent theEvt)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "pageSelected(CollapseExpandEvent)");

      new Thread() {
         @Override
         public void run()
         {
            try {
               this.sleep(100);
            }
            catch (Exception e) {
            }

            javax.swing.SwingUtilities.invokeLater(new Runnable() {

               @Override
               public void run()
               {
                  // The page node carries a page id in -2107 and a page size in -2106; a
                  // non-Integer size counts as 0. Nothing happens without a page id. Otherwise the
                  // paging controls are set to that page and the parent node is expanded under the
                  // helper's lock.
                  final TreePath target = (TreePath) theEvt.getTarget();
                  final TreePath parentPath = target.getParentPath();
                  final Object more = target.getLastPathComponent();
                  if (more instanceof PBased) {
                     final Object pageId = ((PBased) more).getProperty("-2107");
                     int psize = 0;
                     if (pageId != null) {
                        final Object psize_obj = ((PBased) more).getProperty("-2106");
                        if (psize_obj instanceof Integer)
                           psize = ((Integer) psize_obj).intValue();
                        setPagingControls(pageId.toString(), psize);

                        synchronized (topologyHelper) {
                           if (psize == 0)
                              setPagingControls(pageId.toString(), psize);
                           topologyHelper.expandNode((PBased) parentPath.getLastPathComponent());
                        }
                     }
                  }//if more instanceof PBased

               }

            });

         }

      }.start();

      function.exit();

   }

   public void willExpand(final CollapseExpandEvent theEvt)
   {

      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "willExpand(CollapseExpandEvent)");

      // Expansion loads topology only while fill-in is allowed; removeObject turns it off while it
      // changes the tree. The saved warning threshold is restored and the expanding path recorded
      // before the expansion, so topologyUpdateComplete and refreshAdapters can find it. A target
      // that isn't a TreePath, or whose last component isn't PBased, clears the recorded path and
      // starts nothing.
      if (allowTopologyFillIn()) {
         treePathBeingExpanded = null;
         if (branchPageSize > 0) {
            final Adapter adapter = (Adapter) this.getAdapter(0);
            ((TreeAdapter) adapter).setWarningThreshold(branchPageSize);
         }

         final Object o = theEvt.getTarget();
         if (o instanceof TreePath) {
            treePathBeingExpanded = (TreePath) o;
            final Object parent = ((TreePath) o).getLastPathComponent();
            if (parent instanceof PBased) {
               synchronized (topologyHelper) {
                  topologyHelper.expandNode((PBased) parent);
               }
            }
         }
      }
      function.exit();
   }

   /**
    * Implementation for {@link candle.fw.model.PBased#cloneDeep()}
    * <p>
    * Creates a new SGraphContext initialized from a copy of this context's
    * properties, sharing this context's model and node set.
    *
    * @exception CloneNotSupportedException if the properties object doesn't support the clone request
    */
   @Override
   public Object cloneDeep() throws java.lang.CloneNotSupportedException
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "cloneDeep()");
      MutablePBased adapterDefs = null;
      // The active adapter list is saved into this context's properties before they are copied.
      saveActiveAdapterList();
      SGraphContext def = new SGraphContext();

      try {
         String cnpWinName = (String) this.getProperty("-20002");
         MutablePBased cnpState = null;
         // Without a -20002 window name, the new context is initialized from this context's
         // properties object itself. With a name, the properties are deep-cloned, and the name is
         // written on the copy and on every adapter definition's -1029 state in the -1026 list.
         if (cnpWinName == null) {
            if (function.isTracing(classOf.Detail))
               function.print("CNP Window Name is null");

            def.initialize((MutablePBased) this.getProperties());

         }
         else {
            if (function.isTracing(classOf.Detail))
               function.print("Target CNP Window is: " + cnpWinName);

            cnpState = (PropertySet) ObjectCloneHelper.cloneDeep(this.getProperties());
            cnpState.putProperty("-20002", cnpWinName);
            PBasedList adapterDefList = (PBasedList) cnpState.getProperty("-1026");
            if (adapterDefList != null) {
               Enumeration adapterdDefinitions = adapterDefList.elements();

               if (adapterdDefinitions != null) {
                  while (adapterdDefinitions.hasMoreElements()) {
                     adapterDefs = (MutablePBased) ((MutablePBased) adapterdDefinitions.nextElement()).getProperty("-1029");
                     if (adapterDefs != null)
                        adapterDefs.putProperty("-20002", cnpWinName);
                     else if (function.isTracing(classOf.Detail))
                        function.print("AdapterDef State is null");
                  }
               }
            }
            def.initialize(cnpState);
         }

         // The clone shares this context's model and the same node set object, so node set changes
         // made through either context are seen by both.
         def.setModel(this.getModel());
         def.nodeSet = nodeSet;
         // Feeds are started for whatever event request list the clone's initialization produced.
         if (def.eventRequestList != null) {
            final Enumeration events = def.eventRequestList.elements();
            PBased eventRequest = null;
            while (events.hasMoreElements()) {
               eventRequest = (PBased) events.nextElement();
               def.startEventFeed(eventRequest, ((Boolean) eventRequest.getProperty("-2016", Boolean.FALSE)).booleanValue());
            }
         }

         // Listeners are wired the same way restoreModel wires them: event selection on every
         // adapter, collapse/expand only on navigator adapters that support it.
         Enumeration enum2 = def.getAdapters();
         Adapter adapterInstance = null;
         while (enum2.hasMoreElements()) {
            adapterInstance = (Adapter) enum2.nextElement();
            adapterInstance.addEventSelectListener(def);
            if (adapterInstance instanceof PresentationAdapter) {
               final PresentationAdapter adapter = (PresentationAdapter) adapterInstance;
               if (adapter.isNavigator())
                  if (adapter instanceof CollapseExpandEventNotifier)
                     ((CollapseExpandEventNotifier) adapter).addCollapseExpandEventListener(def);
            }
         }

         final PBasedModel locator = def.getModelRequest();

         // The clone gets its own topology helper and requestor over the shared model, with the
         // same -2009 constraint and replace mode as restoreModel.
         def.topologyHelper = new PartialTopologyHelper((PBasedGraph) this.getModel(), (String) locator.getProperty("-2002"), (String) locator.getProperty("-2003"), null, false);
         def.topologyRequestor = new SGraphTopologyRequestor(def);
         def.topologyHelper.setTopologyRequestor(def.topologyRequestor);
         def.topologyHelper.putRequestConstraint("-2009", NO_EVENT_STATE);
         def.topologyHelper.setNodeReplaceMode(false);

      }
      catch (Exception e) {
         if (function.isTracing(classOf.Error)) {
            function.print("EXCEPTION: SGraphContext initialization failed: " + e.toString());
            function.print("def: " + this.getProperties().toString());
         }
         // Any failure cleans up the partial clone and returns null.
         if (def != null)
            def.cleanup();
         def = null;

      }

      return function.exitFunction(def);

   }

   /**
    * Cleans up this context: deregisters it from its adapters, cleans up the
    * event requests, the topology helper, the default observer and the apply
    * action, then invokes the superclass implementation.
    */
   public void cleanup()
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "cleanup()");
      // Listeners are removed first, so no adapter callback reaches this context while its state
      // is torn down.
      final Enumeration enum2 = getAdapters();
      Adapter adapterInstance = null;
      while (enum2.hasMoreElements()) {
         adapterInstance = (Adapter) enum2.nextElement();
         adapterInstance.removeEventSelectListener(this);
         if (adapterInstance instanceof PresentationAdapter) {
            final PresentationAdapter adapter = (PresentationAdapter) adapterInstance;
            if (adapter instanceof CollapseExpandEventNotifier)
               ((CollapseExpandEventNotifier) adapter).removeCollapseExpandEventListener(this);
         }
      }
      // Each operation request is cleaned up before the list is cleared and dropped, so later null
      // checks skip the feed methods.
      if (eventRequestList != null) {
         final Enumeration events = eventRequestList.elements();
         PBased eventRequest = null;
         PBasedRequest openRequest = null;
         while (events.hasMoreElements()) {
            eventRequest = (PBased) events.nextElement();
            openRequest = (PBasedRequest) eventRequest.getProperty("-2010");
            if (openRequest != null)
               openRequest.cleanup();
         }
         eventRequestList.clear();
         eventRequestList = null;
      }

      if (topologyHelper != null) {
         topologyHelper.cleanup();
         topologyHelper = null;
      }
      if (defaultObserver != null) {
         defaultObserver.cleanup();
         defaultObserver = null;
      }
      if (applyAction != null) {
         applyAction.cleanup();
         applyAction = null;
      }
      defaultHandler = null;
      topologyRequestor = null;
      bundle = null;
      treePathBeingExpanded = null;
      // The superclass cleanup runs last, after this class's own fields have been released.
      super.cleanup();
      function.exit();
   }

   protected PBasedRequest createModelRequest() throws InvalidObjException
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "createModelRequest()");

      // The superclass builds the primary model request first. The event request list is then set
      // up from the -2013 property as a side step, and the primary request is returned unchanged.
      PBasedRequest primaryRequest = super.createModelRequest();

      eventRequestList = (PBasedArray) getProperty("-2013");
      if (eventRequestList != null && eventRequestList.size() > 0) {
         try {
            if (function.isTracing(classOf.Detail))
               eventRequestList.dump("EventRequestList", true);
            // From here on the list is the result of cloneDeep on the -2013 property, and the
            // operation requests are stored on that result.
            eventRequestList = (PBasedArray) ((PBasedArray) this.getProperty("-2013")).cloneDeep();

            MutablePBased eventRequest = null;
            MutablePBased eventReqDef = null;
            try {
               final Enumeration events = eventRequestList.elements();
               while (events.hasMoreElements()) {

                  eventReqDef = (MutablePBased) events.nextElement();
                  // For STATEEVENT definitions, -2001 is forced to TOPOLOGYEVENT before the
                  // request is made. Each definition must have -2002 set, since equals is called
                  // on it, and a Number under -2030.
                  if (((String) eventReqDef.getProperty("-2002")).equals("STATEEVENT"))
                     eventReqDef.putProperty("-2001", "TOPOLOGYEVENT");

                  eventReqDef.putProperty("-2010", RequestFactory.makeRequest((String) eventReqDef.getProperty("-2001"), ((Number) eventReqDef.getProperty("-2030")).intValue(), (String) eventReqDef.getProperty("-2002"), eventReqDef.getProperty("-2003")));

               } //while
            }
            catch (RequestNotSupportedException rexc) {
               if (function.isTracing(classOf.Error)) {
                  function.print("EXCEPTION: Invalid request reported creating event request object: " + rexc.toString());
                  function.print("EXCEPTION: Request Definition: " + eventReqDef.toString());
               }
               // An unsupported request aborts model request creation. Any other exception is only
               // logged, but it still ends the loop, so definitions after the failing one get no
               // -2010 request and the feed methods skip them.
               throw new InvalidObjException(eventReqDef);
            }
            catch (Exception ex) {
               if (function.isTracing(classOf.Error)) {
                  function.print("EXCEPTION: Unable to create event request object: " + ex.toString());
                  function.print("EXCEPTION: Request Definition: " + eventReqDef.toString());
               }
            }
         }
         catch (CloneNotSupportedException cne) {
            if (function.isTracing(classOf.Error)) {
               function.print("EXCEPTION: Unable to clone event request list: " + cne.toString());
            }
            // A list that can't be cloned also aborts model request creation.
            throw new InvalidObjException(-102, this, "-2013");
         }// catch clone

      }// if eventOpenList
      return (PBasedRequest) function.exitFunction(primaryRequest);
   }

   /**
    * Opens the event feed of the specified event request definition, using the
    * configured event observer and handler, or a default observer when the
    * configured observer cannot be created.
    */
   protected void startEventFeed(final PBased eventRequest, final boolean isSuspended)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "startEventFeed(PBased,boolean)");
      if (eventRequest != null) {
         // Definitions without an operation request are ignored.
         final PBasedRequest openRequest = (PBasedRequest) eventRequest.getProperty("-2010");
         if (openRequest != null) {

            // The context's -2000 connection must be set, and its -2003 id must name a navigator
            // view definition; that definition's -5004 value is used as the node id in the channel
            // lookup.
            final PBased connection = (PBased) this.getProperty("-2000");
            final String cnpId = (String) connection.getProperty("-2003");
            String entityId = (String) connection.getProperty("-2002");

            final String nvId = (String) Navigator.locateNavigatorViewDef(cnpId).getProperty("-5004");

            // The channel id comes from a topology request, and getEventChannelId falls back to
            // the object type itself when the lookup fails.
            final String channelId = SGraphContext.getEventChannelId(cnpId, nvId, entityId, openRequest.getObjectType());
            openRequest.putConstraint("-2040", channelId);

            // State event feeds are scoped to the connection and the view, and their pull size and
            // page size are both 1.
            if (openRequest.getObjectType().equals("STATEEVENT")) {
               openRequest.putConstraint("-5001", cnpId);
               openRequest.putConstraint("NODE", nvId);
               openRequest.putConstraint("-1049", new Integer(2));
               openRequest.setPullSize(1);
               openRequest.setPageSize(1);
            }
            openRequest.setOperation(5);
            // Without an observer type under -2014 nothing is executed.
            final String obsType = (String) eventRequest.getProperty("-2014");
            if (function.isTracing(classOf.Detail))
               function.print("Event feed observer Type= " + obsType);
            EventObserver observer = null;
            if (obsType != null) {
               // ObjectFactory builds the observer from a definition that holds its type, the
               // suspended flag, the request definition, the connection and the model's -1020 id.
               MutablePBased constructorDef = new PropertySet();
               constructorDef.putProperty("-1021", obsType);
               constructorDef.putProperty("-2016", isSuspended);
               constructorDef.putProperty("-2010", eventRequest);
               constructorDef.putProperty("-2000", getProperty("-2000"));
               constructorDef.putProperty("-5001", getModel().getProperty("-1020"));
               try {
                  observer = (EventObserver) ObjectFactory.make(constructorDef);
                  if (function.isTracing(classOf.Detail))
                     function.print("New event feed observer created: " + observer);

                  if (observer != null) {
                     // A handler named under -2015 is attached when it can be made. If it can't,
                     // the failure is printed without a tracing check and the observer is used
                     // without it.
                     final String handler = (String) eventRequest.getProperty("-2015");
                     if (handler != null) {
                        try {
                           final EventHandler handlerobj = (EventHandler) ObjectFactory.make(handler);
                           handlerobj.setContext(this);
                           observer.setHandler(handlerobj);
                        }
                        catch (Exception e) {
                           function.print("Exception caught trying to instantiate the Event Handler: " + handler);
                           function.print("Exception: " + e);
                        }
                     }
                     try {

                        // Execution mode 1 is used on the Swing event thread and mode 0 on any
                        // other thread.
                        if (SwingUtilities.isEventDispatchThread())
                           openRequest.execute(observer, 1);
                        else
                           openRequest.execute(observer, 0);
                     }
                     catch (OperationException e) {
                        if (function.isTracing(classOf.Error)) {
                           function.print("EXCEPTION: Unable to execute event open request: " + e.toString());
                           function.print("EXCEPTION: Request definition: " + openRequest.toString());
                        }
                     }
                  }
               }
               catch (SecurityException se) {

                  // A SecurityException leaves the feed unopened, with no fallback.
                  if (function.isTracing(classOf.Error))
                     function.print("SecurityException: " + se + ", Observer (" + obsType + ")" + "  Not Established");

               }
               catch (Exception e) {
                  if (function.isTracing(classOf.Error)) {
                     function.print("EXCEPTION: Unable to instantiate the EventObserver: " + obsType);
                     function.print("EXCEPTION: " + e.toString());
                     function.print("Default Observer/handler will be used");
                  }

                  // Any other failure opens the feed with a fallback observer, created once and
                  // shared by all requests, whose dispatchEvents does nothing. Failures of this
                  // fallback are ignored.
                  if (defaultObserver == null) {
                     defaultHandler = new DefaultEventHandler();
                     try {
                        defaultHandler.setContext(this);
                     }
                     catch (Exception subE) {
                     }
                     defaultObserver = new DefaultEventObserver(defaultHandler, true);
                  }
                  try {
                     openRequest.execute(defaultObserver, 1);
                  }
                  catch (OperationException e1) {
                  }
               }//catch

            }//if observer type != null

         }//if event
      }// if Def
      function.exit();
   }//startEventFeed

   /**
    * @see candle.fw.pres.Context#enableAdapterRefresh(boolean, int)
    */
   @Override
   protected void enableAdapterRefresh(final boolean enable, final int queueDepth)
   {
      MutablePBased properties = null;
      Component component = null;
      final Function function = unit.entry(entryOf.Private, "enableAdapterRefresh(boolean,int)");
      final StringBuffer tip = new StringBuffer();
      // The tooltip text depends on the state. Example: enabled with depth 3 uses
      // EVENT_QUEUE_STATUS_TEXT_MANY with argument 3, and depth 1 uses
      // EVENT_QUEUE_STATUS_TEXT_ONE. Depth 0 uses REFRESH_TEXT, and a disabled action uses
      // APPLY_PENDING_UPDATES. The tooltip is set only when the action's component is a JButton.
      if (applyAction != null) {
         applyAction.setEnabled(enable);
         component = applyAction.getComponent();
         if (component != null && component instanceof JButton) {
            JButton button = (JButton) component;
            if (applyAction.isEnabled()) {
               if (queueDepth == 0)
                  tip.append(bundle.getString("REFRESH_TEXT"));
               else {
                  String[] args = {
                     new Integer(queueDepth).toString()
                  };
                  if (queueDepth == 1)
                     tip.append(FixMessageFormat.format(msgBundle.getString("EVENT_QUEUE_STATUS_TEXT_ONE"), args));
                  else
                     tip.append(FixMessageFormat.format(msgBundle.getString("EVENT_QUEUE_STATUS_TEXT_MANY"), args));
               }
            }
            else
               tip.append(msgBundle.getString("APPLY_PENDING_UPDATES"));

            button.setToolTipText(tip.toString());
         }
      }

      // a negative depth leaves the queue depth unchanged
      if (queueDepth >= 0) {
         eventQueueDepth = queueDepth;
         if (queueDepth > 0)
            Toolkit.getDefaultToolkit().beep();

         // With events queued, the separate apply button shows the same text. It is added to the
         // South of the first adapter's layout, but only when that adapter is a TreeAdapter.
         // Without an apply action the text is empty.
         if (queueDepth > 0 && applyButton != null) {
            applyButton.setText(tip.toString());
            final Adapter adapter = (Adapter) (getAdapter(0));
            if (adapter instanceof TreeAdapter) {
               JPanel laf = (JPanel) adapter.getLayoutComponent();
               laf.add(applyButton, "South");
               laf.revalidate();
               laf.repaint();
            }
         }
      }
      function.exit();
   }

   /**
    * Terminates the event feed of the specified event request definition if it
    * has a result or the server is unavailable.
    */
   protected void stopEventFeed(final PBased event)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "stopEventFeed(PBased)");
      if (event != null) {
         final PBasedRequest eventRequest = (PBasedRequest) event.getProperty("-2010");
         // A request with no result is left alone while the server is up; stopping needs either a
         // result or an unavailable server. The stop is operation 6, executed synchronously, and
         // failures are only logged.
         if (eventRequest != null && (eventRequest.getResult() != null || !SystemStateMgr.isServerAvailable())) {
            eventRequest.setOperation(6);
            try {
               eventRequest.execute();
            }
            catch (OperationException oz) {
               if (function.isTracing(classOf.Error)) {
                  function.print("EXCEPTION: Unable to terminate outstanding event request: " + oz.toString());
               }
            }
         }

      }
      function.exit();

   }

   /**
    * add the event using the specified key value (e.g severity) to the container.
    * The added event will be placed in the container <i>first</i>
    */
   protected boolean addEvent(final MappedEvent event, final Integer key, final OrderedMap eventContainer)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "addEvent(MappedEvent,Integer,OrderedMap)");
      boolean added = true;
      // Events are kept per key as a Pair of the first event's state name and an SList, newest
      // first. A new event is refused only when the front event of the list is strictly later and
      // has the same id, source id and text. Example: with the front at 10:05, a like event at
      // 10:00 is refused and false is returned. At 10:05 or 10:10, or with a different id, it is
      // pushed to the front.
      synchronized (this) {
         SList states = null;
         final OrderedMapIterator contents = eventContainer.find(key);
         if (!contents.atEnd()) {
            Pair pair = (Pair) contents.value();
            states = (SList) pair.second;
         }

         //first event
         if (states == null) {
            states = new SList();
            // The Pair's first element is the state name of the event that created the entry;
            // later events under the same key don't change it.
            eventContainer.add(key, new Pair(event.stateName, states));
            states.pushFront(event);
            if (function.isTracing(classOf.Detail))
               function.print("StateMap after adding event: " + eventContainer);
         }
         else
            if (states.size() > 0) {
            final MappedEvent oldEvent = (MappedEvent) states.front();
            //check timestamp. if new event time stamp is earlier than a matching event, don't add to container.
            if (!oldEvent.timeStamp.before(event.timeStamp) && !oldEvent.timeStamp.equals(event.timeStamp)) {
               if (oldEvent.id.equals(event.id) && oldEvent.sourceId.equals(event.sourceId) && oldEvent.text.equals(event.text)) {
                  if (function.isTracing(classOf.Detail)) {
                     function.print("Warning: Event being processed has earlier timestamp than most recent event; being ignored.");
                     function.print("Warning: Event being processed: ");
                     function.print(event.toString());
                     function.print("Warning: Event being matched: ");
                     function.print(oldEvent.toString());
                  }
                  added = false;
               }
               else
                  states.pushFront(event);
            }
            else
               states.pushFront(event);
         }
            else
               states.pushFront(event);
      } //synch
      return function.exitFunction(added);
   }

   /**
    * removes the event objects from the container that are <i>like</i> the specified event
    * object, tested for equality on id and source id only. A candidate for removal with a later timestamp is kept.
    */
   protected boolean removeEvent(final MappedEvent event, final OrderedMap eventContainer, boolean allSeverities)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "removeEvent(MappedEvent,OrderedMap,boolean)");
      boolean removed = true;
      synchronized (this) {
         if (eventContainer.size() > 0) {
            // The comparator matches like events on the fields that its false flag selects. An
            // empty map returns true.
            final MappedEvent.EqualsComparator comparitor = new MappedEvent.EqualsComparator();
            comparitor.setCompareEvent(event, false);
            SList states = null;
            if (allSeverities) {
               // Across all severities, each list is cleaned and lists left empty are removed from
               // the map. One newer match anywhere makes the result false.
               OrderedMapIterator contents = (OrderedMapIterator) eventContainer.start();
               while (contents.hasMoreElements() == true) {
                  Pair pair = (Pair) contents.value();
                  states = (SList) pair.second;
                  if (!removeEvent(event, states, comparitor))
                     removed = false;
                  if (states.size() == 0)
                     eventContainer.remove(contents);
                  contents.advance();
               }//while
            }
            else {
               Pair pair = null;
               // Otherwise only the list under the event's own severity field is searched, and a
               // missing list counts as success.
               final Integer sev = new Integer(event.severity);
               pair = (Pair) eventContainer.get(sev);
               if (pair != null) {
                  states = (SList) pair.second;
                  removed = removeEvent(event, states, comparitor);

                  if (states.size() == 0)
                     eventContainer.remove(sev, 1);
               }
            }
         }
      }
      return function.exitFunction(removed);
   }

   private boolean removeEvent(final MappedEvent event, final SList states, final MappedEvent.EqualsComparator comparitor)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "removeEvent(MappedEvent,SList,MappedEvent.EqualsComparator)");
      InputIterator contents = null;
      boolean removed = true;
      synchronized (this) {

         // Every like event with a timestamp at or before the given event's is removed. Like
         // events that are newer stay and make the result false. Example: like events at 09:00 and
         // 11:00, checked against an event at 10:00, lose the 09:00 one and return false.
         contents = states.begin();

         while (contents.atEnd() == false) {

            contents = Finding.findIf(contents, states.end(), comparitor);
            //found one, remove it
            if (contents.atEnd() == false) {
               MappedEvent candidate = (MappedEvent) contents.get();
               if (candidate.timeStamp.before(event.timeStamp) || candidate.timeStamp.equals(event.timeStamp)) {
                  states.remove(contents);
               }
               else {
                  if (function.isTracing(classOf.Detail)) {
                     function.print("Warning: Event being processed has earlier timestamp than matching event; being ignored.");
                     function.print("Warning: Event being processed: ");
                     function.print(event.toString());
                     function.print("Warning: Event being matched: ");
                     function.print(candidate.toString());

                  }
                  removed = false;
               }
               contents.advance();
            }
         }
      }//sych
      return function.exitFunction(removed);
   }

   /**
    * Removes the specified node from the model and the node set, and refreshes
    * the navigator adapter.
    */
   public void removeObject(final Object object)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "removeObject(Object)");
      // The selection is saved before the tree changes, and only the first parent is used. Fill-in
      // is turned off, so willExpand starts no expansion during the change, and it is turned back
      // on in finally.
      final TreeAdapter adapter = (TreeAdapter) getAdapter(0);
      final Object state = adapter.getSelectedObject();
      final PBasedTree tree = (PBasedTree) this.getModel();
      PBased validatedParent = null;
      final Enumeration parents = tree.parentNodes(object);
      if (parents != null)
         validatedParent = (PBased) parents.nextElement();

      this.setAllowTopologyFillIn(false);

      try {
         // The node leaves both the tree and the node set. With a parent, the parent's child count
         // drops by one (never below 0) and the adapter model is reset. The parent is then
         // selected if the removed node was selected; otherwise the old selection is restored.
         // Without a parent the adapter model isn't reset. Exceptions are ignored.
         tree.removeNode(object);
         //correct nodeset
         nodeSet.remove(object);
         if (validatedParent != null) {
            // Adjust childcount for parent
            int childCnt = updateCHILDCOUNT(validatedParent, -1);
            // reset the adapter model
            adapter.setModel(tree, true);
            if (state == object)
               selectModel(validatedParent);
            else
               adapter.setCursoredObject(state);
         }
      }
      catch (Exception exc) {
      }
      finally {
         this.setAllowTopologyFillIn(true);
      }
      function.exit();
   }

   /**
    * retrieves the PBased array of event request definitions of this context
    */
   public PBasedArray getEventRequestList()
   {
      // Returns the context's own list, which is null before createModelRequest and after cleanup.
      return eventRequestList;
   }

   /**
    * retrieves the event channel id for the specified event type through a
    * topology request; the event type itself is returned when no channel id is
    * available
    *
    * @param connectionId topology (server) context for the request
    * @param cnpNodeId    tree node id context for the request
    * @param entityId     request name of the topology request
    * @param type         event type
    * @return the event channel id
    */
   public static String getEventChannelId(String connectionId, String cnpNodeId, String entityId, String type)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "getEventChannelId(String,String,String,String)");
      // The type is the default answer, returned when the request throws, returns no result or
      // returns no -2040 value. The request is executed synchronously.
      String channelId = type;
      PBasedRequest chanIdReq = null;
      try {
         chanIdReq = RequestFactory.makeRequest("TOPOLOGY", 0, entityId, connectionId);
         chanIdReq.putConstraint("-2031", new Integer(10));
         chanIdReq.putConstraint("NODE", cnpNodeId);
         chanIdReq.putConstraint("-2040", type);
         chanIdReq.execute();
         PBased response = (PBased) chanIdReq.getResult();
         if (response != null) {
            channelId = (String) response.getProperty("-2040");
            if (channelId != null) {
               if (function.isTracing(classOf.Detail))
                  function.print("Event Channel ID returned for topology <" + connectionId + ">, event type <" + type + ">, is " + channelId);
            }
            else {
               if (function.isTracing(classOf.Error)) {
                  function.print("ERROR: Event Channel ID not available for topology <" + connectionId + ">, event type <" + type + ">");
                  function.print("ERROR: Will use non-qualified event type to open event channel");
               }
               channelId = type;
            }
         }

      }
      catch (Exception exc) {

         if (function.isTracing(classOf.Error)) {
            function.print("EXCEPTION: Event Channel ID request unsuccessful: " + exc.toString());
            if (chanIdReq != null)
               function.print("EXCEPTION: Request Definition: " + chanIdReq.toString());
         }
      }
      return (String) function.exitFunction(channelId);
   }//getEventChannelId

   /**
    * retrieves the specified event object from the list accumulated events for the specified node. If a matching
    * event object is not found, then null is returned
    */
   MappedEvent locateEventInNode(final PBased currentNode, final PBasedEvent raEvent)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "locateEventInNode(PBased,PBased)");
      MappedEvent responseEvent = null;
      synchronized (this) {
         OrderedMap eventMap = null;
         Pair eventStates = null;
         SList states = null;
         // The parent must hold events under the severity parsed from -16505. A missing severity
         // list throws, which eventSelected treats as not found. The comparison event carries the
         // id from -1020, the timestamp string from -16500 and the source from -16502, and the
         // comparator flag is true, unlike the other lookups here.
         eventMap = (OrderedMap) currentNode.getProperty("-1029");
         if (eventMap != null && eventMap.size() > 0) {

            //get severity list of events
            eventStates = (Pair) eventMap.get(new Integer((String) raEvent.getProperty("-16505")));
            states = (SList) eventStates.second;

            final MappedEvent tmpEvent = new MappedEvent();

            // compose comparison event: id, timestamp, source
            tmpEvent.id = (String) raEvent.getProperty("-1020");
            tmpEvent.CTtimeStamp = (String) raEvent.getProperty("-16500");
            tmpEvent.sourceId = (String) raEvent.getProperty("-16502");

            // instantiate our MappedEvent comparator
            final MappedEvent.EqualsComparator comp = new MappedEvent.EqualsComparator();
            comp.setCompareEvent(tmpEvent, true);

            InputIterator result = Finding.findIf(states, comp);
            if (result.atEnd() == false)
               responseEvent = (MappedEvent) result.get();
         }
      }//synch

      return (MappedEvent) function.exitFunction(responseEvent);
   }

   /**
    * retrieves the specified event object from the list accumulated events for the specified node. If a matching
    * event object is not found, then null is returned
    */
   public MappedEvent locateEventInNode(final PBased currentNode, final String id, final String source)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "locateEventInNode(PBased,String,String)");
      // Same as the four-argument lookup, with no text.
      return (MappedEvent) function.exitFunction(locateEventInNode(currentNode, id, source, null));
   }

   /**
    * retrieves the specified event object from the list accumulated events for the specified node. If an event object matching
    * <i>text</i> is not found, then null is returned
    */
   public MappedEvent locateEventInNode(final PBased currentNode, final String id, final String source, final String text)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "locateEventInNode(PBased,String,String)");
      MappedEvent responseEvent = null;
      synchronized (this) {
         OrderedMap eventMap = null;
         Pair eventStates = null;
         SList states = null;
         eventMap = (OrderedMap) currentNode.getProperty("-1029");
         if (eventMap != null && eventMap.size() > 0) {
            // Text is set only when non-empty, so a null or empty argument leaves the comparison
            // event's default text in place. Severities are searched in map order and the first
            // match wins, so with GreaterNumber maps the highest severity that holds a like event
            // is returned.
            final MappedEvent tmpEvent = new MappedEvent();
            // compose comparison event: id, source, text
            tmpEvent.id = id;
            tmpEvent.sourceId = source;
            if (text != null && text.length() > 0)
               tmpEvent.text = text;

            // instantiate our MappedEvent comparator
            final MappedEvent.EqualsComparator comp = new MappedEvent.EqualsComparator();
            comp.setCompareEvent(tmpEvent, false);

            // iterate over severities
            OrderedMapIterator stateContents = (OrderedMapIterator) eventMap.start();
            while (stateContents.hasMoreElements() == true && responseEvent == null) {
               InputIterator result = Finding.findIf((SList) ((Pair) stateContents.value()).second, comp);
               if (result.atEnd() == false)
                  responseEvent = (MappedEvent) result.get();
               stateContents.advance();
            }//while stateContents
         }
      }//synch

      return (MappedEvent) function.exitFunction(responseEvent);
   }

// build a hash set from the tree model
   private HashSet buildHashSet(final Container theModel, BinaryPredicate matcher)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "buildHashSet(Container,BinaryPredicate)");
      // The set matches with the given predicate, holds no duplicates, and starts with a capacity
      // of 257 and a load ratio of 0.75.
      final HashSet nodeSet = new HashSet(matcher, false, 257, 0.75f);
      rebuildHashSet(nodeSet, theModel, true);
      return (HashSet) function.exitFunction(nodeSet);
   }

   private HashSet rebuildHashSet(final HashSet nodeSet, final Container theModel, final boolean resetGC)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "rebuildHashSet(HashSet,Container,boolean)");
      // With resetGC false, the model's nodes are merged into the existing set, and a node equal
      // to one already present doesn't replace it. nodeSet must be non-null whenever the model has
      // nodes.
      if (resetGC && nodeSet != null)
         nodeSet.clear();

      if (theModel != null && theModel.size() > 0) {
         Enumeration postOrder = theModel.elements();
         while (postOrder.hasMoreElements()) {
            nodeSet.add(postOrder.nextElement());
         } // while postOrder.hasMoreElements()
      }
      return (HashSet) function.exitFunction(nodeSet);
   }

   private MutablePBased createEventNode(final MappedEvent theEvent)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "createEventNode(MappedEvent,PBased)");
      MutablePBased theEventNode = null;
      final StringBuffer searchName = new StringBuffer();
      String nodeId = "";
      // The search name is built as id@source@nodeId, then @text when text is present, then
      // @timestamp when extra element 7 is 1; the label follows the same pattern with ' - '.
      // Example: id E1, source S1, node N1 and text disk give E1@S1@N1@disk. eventSelected looks
      // this node up in the node set, so the fields that go into it decide whether an existing
      // event node is reused.
      final PBasedTable extraInfoTable = (PBasedTable) theEvent.mapDataToTable();
      if (extraInfoTable != null && extraInfoTable.getRowCount() > 0)
         nodeId = (String) extraInfoTable.getCell(0, 2);

      searchName.append(theEvent.id).append('@').append(theEvent.sourceId).append('@').append(nodeId);
      if (theEvent.text != null && theEvent.text.length() > 0)
         searchName.append('@').append(theEvent.text);

      //label with extra field 11 when present, else with the event id
      Object description = theEvent.id;
      // The label starts with extra element 11 when there are more than 11 extra elements and that
      // element is a non-empty string; otherwise it starts with the event id.
      if (theEvent.extra != null && 11 < theEvent.extra.size()) {
         description = theEvent.extra.at(11);
         if (description == null || ((String) description).length() == 0)
            description = theEvent.id;
      }
      final StringBuffer labelName = new StringBuffer((String) description);
      if (theEvent.text != null && theEvent.text.length() > 0)
         labelName.append(" - ").append(theEvent.text);

      // extra must be non-null and element 7 must be an Integer, since it is read without a check.
      if (((Integer) theEvent.extra.at(7)).intValue() == 1) {
         searchName.append('@').append(theEvent.timeStamp);
         labelName.append(" - ").append(theEvent.timeStamp);
      }
      theEventNode = new PBasedModel(searchName.toString(), "EVENT", labelName.toString());
      theEventNode.putProperty("-16506", theEvent.extra.at(0));
      if (function.isTracing(classOf.Detail))
         function.print("event Id: " + searchName.toString() + ", hash code:" + theEventNode.hashCode());
      return (MutablePBased) function.exitFunction(theEventNode);
   }

   public static boolean isEventNode(PBased aNode)
   {
      MutablePBased properties = null;
      final Function func = unit.entry(entryOf.Public, "isEventNode(PBased)");
      // A null node is rejected with IllegalArgumentException, and only a -1021 value equal to
      // EVENT counts as an event node.
      if (aNode == null)
         throw new IllegalArgumentException("specified node argument is null");

      boolean isEvent = false;
      String nodeType = (String) aNode.getProperty("-1021");
      if (nodeType != null && nodeType.equals("EVENT"))
         isEvent = true;

      return func.exitFunction(isEvent);
   }

   private MutablePBased populateEventNode(MutablePBased theEventNode, final MappedEvent theEvent)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "populateEventNode(MutablePBased,MappedEvent)");
      // Fixed properties come first: the display id, -1036 set to true, -3000 set to SITUATION,
      // and -4058 set to '!' followed by the id. -1600 names the -4058 key, and selectEventNode
      // passes the -1600 value to addEdge as the sort key.
      String eventDisplayId = theEvent.id;
      theEventNode.putProperty("-2003", eventDisplayId);
      theEventNode.putProperty("-1036", Boolean.TRUE);
      theEventNode.putProperty("-3000", "SITUATION");
      theEventNode.putProperty("-4058", new StringBuffer("!").append(eventDisplayId));
      theEventNode.putProperty("-1600", "-4058");
      final PBasedTable extraData = (PBasedTable) theEvent.mapExtraToTable();
      if (extraData != null && extraData.getColumnCount() > 0 && extraData.getRowCount() > 0) {
         String propertyId = null;
         final Object[] colEnum = null;
         final Object[] rowEnum = null;
         Object data = null;
         Attribute column = null;
         // Each extra column's -1020 id becomes a property key that holds the row 0 value. Null
         // cells are skipped, and a failing column is logged and skipped without stopping the
         // rest. setModelObjectState calls this again on EVENT nodes to refresh their data.
         int dCount = extraData.getColumnCount();
         for (int i = 0; i < dCount; i++)
            try {
               column = (Attribute) (extraData.getColumn(i));
               propertyId = (String) column.getProperty("-1020");
               // Traverse each column
               data = extraData.getCell(0, i);
               if (data != null) {
                  theEventNode.putProperty(propertyId, data);
               }
               else
                  if (function.isTracing(classOf.Error))
                  function.print("Row cell value is null for column id: " + propertyId + "; column being ignored");
            }
            catch (Exception ex) {
               if (function.isTracing(classOf.Error))
                  function.print("EXCEPTION: Unable to extract column / row cell value from extra event data: " + ex.toString());
            }
      }
      else
         if (function.isTracing(classOf.Detail))
         function.print("No extra data associated with selected event" + theEvent.toString());
      return (MutablePBased) function.exitFunction(theEventNode);
   }

   private MutablePBased seedEventNodeState(MutablePBased theEventNode, final PBased theParentNode, final MappedEvent theEvent)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "seedEventNodeState(MutablePBased,PBased,MappedEvent)");
      // The event node gets state only when its parent holds a like event, and the severity is
      // taken from the parent rather than from the event. Example: a parent holding the event
      // under 5 gives the node a new GreaterNumber map with the event under 5.
      final OrderedMap parentState = (OrderedMap) theParentNode.getProperty("-1029");

      // retrieve the current active state associated with the event in the parent node
      int severity = getEventSeverity(parentState, theEvent);

      if (severity != -1) {

         final OrderedMap stateContainer = new OrderedMap(new GreaterNumber());
         theEventNode.putProperty("-1029", stateContainer);
         addEvent(theEvent, new Integer(severity), stateContainer);

         // The acknowledgment state comes from the ISITSTSH.DELTASTAT column: A gives 1, F gives
         // 2, E gives 3 and any other value gives 0. Without that column augmentNode isn't called
         // and the node gets no glyph.
         final PBasedTable extraData = (PBasedTable) theEvent.mapExtraToTable();
         if (extraData != null) {
            Pair deltaStatPair = null;
            deltaStatPair = extraData.locateColumn("ISITSTSH.DELTASTAT");

            if (deltaStatPair != null) {
               final String deltastat = (String) extraData.getCell(0, ((Number) deltaStatPair.second).intValue());
               int ackState = 0;
               //Acked
               if (deltastat.equalsIgnoreCase("A"))
                  ackState = 1;
               //Resurfaced
               else
                  if (deltastat.equalsIgnoreCase("E"))
                  ackState = 3;
               //Ack_Expired
               else
                  if (deltastat.equalsIgnoreCase("F"))
                  ackState = 2;
               augmentNode(theEventNode, severity, ackState);
            }//if not null;

            deltaStatPair = null;
         } //if extraData!=null

      }

      return (MutablePBased) function.exitFunction(theEventNode);
   }

   /**
    * returns the severity under which an event like the specified one is held in
    * the specified map, or -1 if there is none
    */
   private int getEventSeverity(final OrderedMap theEventMap, final MappedEvent event)
   {
      final Function function = unit.entry(entryOf.Private, "getEventSeverity(OrderedMap,MappedEvent)");
      int severity = -1;
      synchronized (this) {
         // The comparison uses id, source and text, with the comparator flag false. Severities are
         // scanned in map order, and the first key whose list holds a like event is returned.
         // Example: a like event under both 5 and 2 in a GreaterNumber map gives 5. No map, an
         // empty map or no match gives -1.
         if (theEventMap != null && theEventMap.size() > 0) {
            final MappedEvent tmpEvent = new MappedEvent();

            // compose comparison event: id, source, text
            tmpEvent.id = event.id;
            tmpEvent.sourceId = event.sourceId;
            tmpEvent.text = event.text;

            // instantiate our MappedEvent comparator
            final MappedEvent.EqualsComparator comp = new MappedEvent.EqualsComparator();
            comp.setCompareEvent(tmpEvent, false);

            // iterate over severities
            OrderedMapIterator stateContents = (OrderedMapIterator) theEventMap.start();
            while (stateContents.hasMoreElements() == true) {
               InputIterator result = Finding.findIf((SList) ((Pair) stateContents.value()).second, comp);
               if (result.atEnd() == false) {

                  severity = ((Number) stateContents.key()).intValue();

                  break;
               }//if
               stateContents.advance();
            }//while stateContents
         }
      }//synch
      return function.exitFunction(severity);
   }//getEventSeverity

   private int updateCHILDCOUNT(Object object, int updateValue)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "updateCHILDCOUNT(Object,int)");
      int retVal = 0;
      // The count in -1048 changes only when it is a Number and the result is not negative, and
      // the computed value is returned either way. Example: a count of 0 with -1 returns -1 and
      // leaves the property at 0; a node with no count returns 0.
      if (object != null && object instanceof MutablePBased) {
         Object childCount = ((MutablePBased) object).getProperty("-1048");
         if (childCount != null && childCount instanceof Number) {
            retVal = ((Number) childCount).intValue() + updateValue;
            if (retVal >= 0)
               ((MutablePBased) object).putProperty("-1048", new Integer(retVal));
         }
      }
      return function.exitFunction(retVal);
   }

   /* Instance Variables */
   private transient EventObserver defaultObserver = null;
   /**
    * Fallback handler, created together with the fallback observer in startEventFeed; cleanup
    * releases both.
    */
   private transient EventHandler defaultHandler = null;
   /**
    * Refresh action created by getActions. enableAdapterRefresh enables it and sets its tooltip,
    * and refresh disables it again through actionPerformed.
    */
   private transient ActionAdapter applyAction = null;
   /**
    * Separate button for the same refresh. It is shown in the first adapter's layout only while
    * events are queued, and removeApplyAction takes it away.
    */
   private transient JButton applyButton = null;
   private transient int eventQueueDepth = 0;
   /**
    * Supplies REFRESH_TEXT and the error dialog title; cleanup sets it to null.
    */
   private transient Bundle bundle = KfwBundle.getBundle();
   /**
    * Message texts for the placeholder trees, the tooltips and the apply action.
    */
   private transient ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
   private transient Bundle imageBundle = KfwImageBundle.getBundle();
   /**
    * Gates topology loading in willExpand. removeObject turns it off for the duration of a
    * removal, and setModelObjectTopologyChange turns it on in its finally block.
    */
   private transient boolean fillInTopology = true;
   /**
    * Set true after the server became unavailable and cleared by adapterActivated when the server
    * is back; refresh uses it to choose between reactivating the adapter and draining queues.
    */
   private transient boolean dummyModel = false;
   /**
    * Null before restoreModel, after the server is lost and after cleanup. Its monitor serializes
    * the topology expansions started from the UI and the handling of topology updates.
    */
   private transient PartialTopologyHelper topologyHelper = null;
   private transient SGraphTopologyRequestor topologyRequestor = null;
   /**
    * Path being expanded. willExpand and moreSelected set it, topologyUpdateComplete and
    * refreshAdapters read it, and it is cleared after each update, failure, topology change and
    * listening refresh.
    */
   private transient TreePath treePathBeingExpanded = null;
   /**
    * Parent waiting for a new event node; eventSelected sets it and it is cleared together with
    * the expansion path.
    */
   private transient PBased eventSelectionNode = null;
   /**
    * Adapter warning threshold saved by the expand methods before they set it to 0; it is restored
    * only when positive.
    */
   private transient int branchPageSize;
   //Add for WorkspaceSwitch support
   private transient boolean contextSwitchInProgress = false;

   /**
    * Enables or disables topology fill-in on expansion
    */
   private void setAllowTopologyFillIn(boolean status)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "setAllowTopologyFillIn(boolean)");
      fillInTopology = status;
      function.exit();
   }// setAllowTopologyFillIn

   /**
    * Sets the topologyHelper paged control state for this context
    */
   public void setPagingControls(final String id, final int pageSize)
   {
      // Needs a non-null topology helper.
      topologyHelper.setPagingControls(id, pageSize);
   }

   /**
    * Returns whether topology fill-in on expansion is allowed
    */
   private boolean allowTopologyFillIn()
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "allowTopologyFillIn()");
      return function.exitFunction(fillInTopology);
   }// allowTopologyFillIn

   /**
    * Handles a change of server availability. When the server becomes
    * unavailable, the placeholder tree is shown, the adapter listeners are
    * deregistered and the event feeds are stopped; when it becomes available
    * again, this context is refreshed if it is the current one.
    */
   protected void handleServerAvailability(final boolean availability)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "handleServerAvailability(boolean)");

      // The superclass is told first. The navigator is found from the first adapter's app context,
      // and without one this context counts as the current one. When the server comes back, only
      // the current context refreshes, and refresh then sees dummyModel and reactivates the
      // adapter.
      super.handleServerAvailability(availability);
      final Navigator navigator = CNPClientMgr.getNavigator(this.getAdapter(0).getAppContext());
      boolean isCurrentContext = navigator == null ? true : navigator.getCurrentContext() == this;

      if (!availability) {
         // When the server is lost, the helper is dropped and dummyModel is set. The placeholder
         // tree is built on the Swing event thread when a model exists.
         if (topologyHelper != null) {
            topologyHelper.cleanup();
            topologyHelper = null;
         }
         dummyModel = true;
         //set dummy model
         if (getModel() != null) {
            final Runnable doSetDummyModel = new Runnable() {
               @Override
               public void run()
               {
                  buildUnavailableTree("TREE_MODEL_UNAVAILABLE");
               }//run
            };
            if (!SwingUtilities.isEventDispatchThread())
               SwingUtilities.invokeLater(doSetDummyModel);
            else
               buildUnavailableTree("TREE_MODEL_UNAVAILABLE");
         }
         // deregister listeners
         PresentationAdapter adapter = (PresentationAdapter) this.getAdapter(0);
         // Only the first adapter is detached; restoreModel registers the listeners again.
         if (adapter != null) {
            adapter.deregisterComponentListeners();
            adapter.removeEventSelectListener(this);
            if (adapter instanceof CollapseExpandEventNotifier)
               ((CollapseExpandEventNotifier) adapter).removeCollapseExpandEventListener(this);
         }
         try {
            // Feeds are stopped and non-suspended queues are drained. Any exception is ignored, so
            // the context-switch flag below is still set.
            if (eventRequestList != null) {
               final Enumeration events = eventRequestList.elements();
               PBased eventRequest = null;
               while (events.hasMoreElements()) {
                  eventRequest = (PBased) events.nextElement();
                  this.stopEventFeed(eventRequest);
               }
            }
            this.drainEventQueues();
         }
         catch (Exception ex) {
         }
         this.setContextSwitchInProgress(true);
      }
      else
         if (isCurrentContext)
         this.refresh();
      function.exit();
   }

   /**
    * Updates the operational state of the graph node matching the specified
    * locator, and of its report and generic children, for the specified
    * availability.
    */
   public void setModelObjectAvailability(final PBasedModel theElem, final boolean inService, final int availablity)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "setModelObjectAvailability()");
      boolean doRefresh = false;
      // The locator is matched by equality in the node set, and unknown nodes are ignored.
      Object object = nodeSet.get(theElem);
      if (object == null) {
         if (function.isTracing(classOf.Detail))
            function.print("Warning: No graph node corresponds to Availability Event received. Event ignored");
      }
      else if (object instanceof MutablePBased) {
         MutablePBased theNodeAttributes = (MutablePBased) object;

         if (function.isTracing(classOf.Detail))
            function.print("Graph node corresponding to branch root found: : " + theNodeAttributes.toString());
         // The model's -5008 value is the availability a node listens for when it has no list of
         // its own.
         PBasedGraph graphModel = (PBasedGraph) getModel();
         if (graphModel == null) {
            if (function.isTracing(classOf.Error))
               function.print("Error: Could not get reference to the SGraphContext " + instanceID + " model");

         }
         else {
            // Figure out which state is supported by this request
            Integer supportURS = (Integer) graphModel.getProperty("-5008");
            // If this node is affected
            if (isNodeSubjectToAvailability(theNodeAttributes, supportURS, availablity)) {
               doRefresh = true;
               theNodeAttributes.putProperty("-1034", new Boolean(inService));
            }
            // Check all of the reference children
            int refCount = graphModel.childNodeCount(theNodeAttributes, true);
            Enumeration children = null;
            MutablePBased child = null;
            Object childType = null;
            // Direct children of type REPORT or -16002 are checked the same way; other children
            // are left alone.
            for (int i = 0; i < refCount; i++) {
               child = (MutablePBased) graphModel.childNodeAt(theNodeAttributes, i);
               childType = child.getProperty("-1021", "");
               // Case is for REPORT and GENERIC types
               if (childType.equals("REPORT") || childType.equals("-16002")) {
                  if (isNodeSubjectToAvailability(child, supportURS, availablity)) {
                     doRefresh = true;
                     child.putProperty("-1034", new Boolean(inService));
                  }
               }
            } //for
         }//if model not null
      }//if instanceof mutable PBased
      else if (function.isTracing(classOf.Error)) {
         function.print("Graph node found does not support MutablePBased interface. Unable to update operational state");
         function.print("Graph node found: " + object.toString());

      } //else
      // Adapters are repainted only when at least one node changed.
      if (doRefresh)
         repaintAdapters();
      function.exit();
   } //setModelObjectAvailability();

   /**
    * Called by setModelObjectAvailability to determine if the graph node should be updated
    */
   private boolean isNodeSubjectToAvailability(PBased graphNode, Integer defaultListeningRTS, int plannedAvailability)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "isNodeSubjectToAvailability(PBased,Integer,int)");
      boolean shouldProcessNode = false;
      //list of request states that the node is listening on
      Array wildCardList = (Array) graphNode.getProperty("-5009");

      // if there is a list of specific states, then test for the planned availability in it;
      //  else use the single value defined for the model
      if (wildCardList != null && wildCardList.size() > 0) {

         // A non-empty -5009 list on the node decides on its own: any Integer in it equal to the
         // planned availability selects the node. Otherwise the model's default value must equal
         // it. Example: list [2, 5] with 5 gives true; no list and a default of 3 with 5 gives
         // false.
         for (int i = 0; i < wildCardList.size(); i++) {
            if (((Integer) wildCardList.at(i)).intValue() == plannedAvailability) {
               shouldProcessNode = true; //just need one for or'ing
               break;
            }
         }

      }
      else
         if (defaultListeningRTS != null && defaultListeningRTS.intValue() == plannedAvailability)
         shouldProcessNode = true;

      return function.exitFunction(shouldProcessNode);
   }

   public void setModelObjectState(final PBasedModel theElem, final MappedEvent mappedEvent, final int eventKind, final int severity, final int actionId, final int currentSeverity, final int ackState)
   {
      MutablePBased properties = null;
      MutablePBased theNodeAttributes = null;
      boolean doComplexRefresh = false;

      final Function function = unit.entry(entryOf.Public, "setModelObjectState(PBasedModel, MappedEvent, int, int, int, int, int)");
      // The locator is matched by equality in the node set, and unknown nodes are ignored. Extra
      // element 0 is copied to -16506, and a GreaterNumber state map is created when the node has
      // none.
      Object object = nodeSet.get(theElem);
      if (object == null) {
         if (function.isTracing(classOf.Detail))
            function.print("Warning: No graph node corresponds to State Event received. Event ignored");
      }
      else if (object instanceof MutablePBased) {
         theNodeAttributes = (MutablePBased) object;

         if (function.isTracing(classOf.Detail))
            function.print("Eligible graph node found: " + theNodeAttributes.toString());

         theNodeAttributes.putProperty("-16506", mappedEvent.extra.at(0));
         OrderedMap stateContainer = (OrderedMap) ((PBased) object).getProperty("-1029");
         if (stateContainer == null) {
            stateContainer = new OrderedMap(new GreaterNumber());
            theNodeAttributes.putProperty("-1029", stateContainer);
         }
         // set when the node itself has been removed
         boolean nodeRemoved = false;
         // Action 1 adds, 2 removes at one severity and 3 removes at every severity. Any other
         // value changes no events but still updates the glyphs below, without a repaint.
         switch (actionId) {
            case 1:
               if (function.isTracing(classOf.Detail))
                  function.print("Node <" + ((PBased) object).getProperty("-1020") + "> STATE_ADDED operation being performed");

               // an existing like event is removed first; the new one is added only if that succeeded
               boolean healthChanged = removeEvent(mappedEvent, stateContainer, false);
               // The removal searches the list under the event's own severity field, while the add
               // uses the severity argument, and the add happens only when no newer like event was
               // found. Example: a stored like event at 10:00 is replaced by one at 10:05, while
               // one at 09:55 is dropped.
               if (healthChanged)
                  addEvent(mappedEvent, new Integer(severity), stateContainer);
               if (function.isTracing(classOf.State))
                  dumpStateMap((PBased) object, stateContainer, "State Map after STATE_ADDED event processed...");

               if (((PBased) object).getProperty("-1021").equals("EVENT"))
                  populateEventNode(theNodeAttributes, mappedEvent); //to update the extra data for the selected event
               doComplexRefresh = true;
               break;
            case 2:
               if (function.isTracing(classOf.Detail))
                  function.print("Node <" + ((PBased) object).getProperty("-1020") + "> STATE_REMOVED operation being performed");
               removeEvent(mappedEvent, stateContainer, false);
               doComplexRefresh = true;
               break;
            case 3:
               if (function.isTracing(classOf.Detail))
                  function.print("Node <" + ((PBased) object).getProperty("-1020") + "> EVENT_DELETED operation being performed");
               removeEvent(mappedEvent, stateContainer, true);

               doComplexRefresh = true;
               // A deleted EVENT node is removed from the tree instead of being repainted or given
               // new glyphs.
               if (((PBased) object).getProperty("-1021").equals("EVENT")) {
                  this.removeObject(object);
                  doComplexRefresh = false;
                  nodeRemoved = true;
               }
               break;
            default:
               break;
         }
         // Glyphs follow currentSeverity, not severity, so the node can show a state other than
         // the one just added.
         if (!nodeRemoved) {
            // populate the graph node content with the data required to render it
            augmentNode(theNodeAttributes, currentSeverity, ackState);
         }
         if (function.isTracing(classOf.Detail))
            function.print("SGraphContext " + instanceID + " Updated Graph node after event processing: " + theNodeAttributes.toString());
      }//if
      else {
         if (function.isTracing(classOf.Error)) {
            function.print("SGraphContext " + instanceID + " Graph node found does not support MutablePBased interface. Unable to update operational state");
            function.print("Graph node found: " + object.toString());
         }
      } //else
      if (doComplexRefresh)
         repaintAdapters();
      function.exit();

   }//setModelObjectState

   /**
    * Applies the specified topology change event and repaints the adapters.
    */
   public void setModelObjectTopologyChange(final PBasedModel parent, final PBasedModel node, final TopologyChangeEvent event)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "setModelObjectTopologyChange(PBasedModel,PBasedModel,TopologyChangeEvent)");
      setModelObjectTopologyChange(parent, node, event, true);
      function.exit();
   }

   public void setModelObjectTopologyChange(final PBasedModel parent, final PBasedModel node, final TopologyChangeEvent event, final boolean paint)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "setModelObjectTopologyChange(PBasedModel,PBasedModel,TopologyChangeEvent, boolean)");
      if (function.isTracing(classOf.Detail))
         function.print("shouldPaint = " + Boolean.toString(paint));
      // The recorded expansion path is cleared. currentNode is the model instance equal to parent,
      // and currentParent the one equal to node, or null when node is null; the process methods
      // receive them exactly as passed below.
      treePathBeingExpanded = null;
      Object currentParent, currentNode;
      //get the graph model
      PBasedGraph graphModel = (PBasedGraph) getModel();
      PBasedTree resultTree = null;
      currentNode = nodeSet.get(parent);
      currentParent = null;
      if (node != null)
         currentParent = nodeSet.get(node);
      boolean repaint = false;
      try {
         // The -2009 constraint is left out of helper requests while the change is applied. The
         // finally block puts NO_EVENT_STATE back and re-enables fill-in, and it also runs after
         // the early return for an unknown action.
         topologyHelper.removeRequestConstraint("-2009");
         switch (event.action) {
            //branch added
            case 1:
               repaint = processBranchAddedEvent(event, currentParent, currentNode, 1, graphModel);
               break;
            case 2:
               repaint = this.processBranchRemovedEvent(event, currentParent, currentNode, graphModel);
               break;
            case 3:
               processTopologyRemovedEvent(event);
               break;
            case 4:
               // A node update fetches the node without its subtree and updates the existing node.
               // It then dispatches the events carried on the result under -1029 and removes them.
               resultTree = topologyHelper.getNode(event.nodeId, false);
               if (resultTree != null) {
                  this.processNodeUpdatedEvent(event, currentNode, currentParent, (MutablePBased) resultTree.getRootNode(), graphModel);
                  this.dispatchAccumulatedEvents((PBased) resultTree.getProperty("-1029"));
                  resultTree.removeProperty("-1029");
                  repaint = true;
               }
               break;
            case 5:
               repaint = this.processBranchUpdatedEvent(event, currentParent, currentNode, graphModel);
               break;
            case 6:
               this.processTopologyUpdatedEvent(event, graphModel);
               break;
            // replace branch originating from specified node
            case 7:
               // A reset collapses the branch and removes everything below the node, then adds the
               // branch again, expanded to level 2 instead of 1.
               if (function.isTracing(classOf.Detail))
                  graphModel.dumpModel("Underlying graph model before branch reset processing...");
               this.processBranchResetEvent(event, currentNode, graphModel);
               if (function.isTracing(classOf.Detail))
                  graphModel.dumpModel("Underlying graph model after branch reset processing...");
               this.processBranchAddedEvent(event, currentParent, currentNode, 2, graphModel);
               repaint = true;

               break;
            default:
               if (function.isTracing(classOf.Error)) {
                  function.print("Error: unrecognized action code associated with Topology Change Event; event ignored");
                  function.print("Error: action code received: <" + event.action + ">");
               }
               function.exit();
               return;
         }
         if (function.isTracing(classOf.Detail))
            graphModel.dumpModel("Underlying model after topology change event applied...:");

         {
            // Only branch added, removed, updated and reset, and a node update that found its
            // node, lead to a repaint, through a refresh posted to the Swing event thread.
            if (repaint)
               refreshListeningAdapters(resultTree, true);

         }
      }
      catch (Exception aExc) {
         if (function.isTracing(classOf.Error)) {
            function.print("EXCEPTION: occurred while processing topology update:");
            function.print(aExc, true);
         }//if
      } //catch
      finally {
         this.setAllowTopologyFillIn(true);
         topologyHelper.putRequestConstraint("-2009", NO_EVENT_STATE);
      }//finally
      function.exit();
   } //setModelObjectTopologyChange

   /**
    * Adds the newly received branch to the model, replacing the current node if
    * there is one, and expands it.
    *
    * @param parentToBecomeChild
    *            the current parent of the node for which the branch added event is processed
    * @param currentChild
    *            null if the child is new, else the current topology instance of the newly added branch
    */
   private boolean processBranchAddedEvent(final TopologyChangeEvent event, final Object parentToBecomeChild, final Object currentChild, int level, PBasedGraph graphModel)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "processBranchAddedEvent(TopologyChangeEvent,Object,Object,int,PBasedGraph)");
      boolean repaint = false;
      // The node is fetched with its branch. A single node is the new child; otherwise the root is
      // the branch parent and its first child is the new child. Example: a branch P to C gives
      // parent P and child C.
      PBasedTree newBranch = topologyHelper.getNode(event.nodeId, true);
      if (newBranch != null && newBranch.nodeCount() > 0) {
         MutablePBased newChild = null;
         MutablePBased branchParent = null;
         if (newBranch.nodeCount() == 1)
            newChild = (MutablePBased) newBranch.getRootNode();
         else {
            branchParent = (MutablePBased) newBranch.getRootNode();
            newChild = (MutablePBased) newBranch.childNodeAt(branchParent, 0);
         } //if

         if (function.isTracing(classOf.Detail)) {
            if (currentChild != null) {
               function.print("Current topology node...:");
               function.print(currentChild.toString());
            }
            else
               function.print("No current topology node specified");
            function.print("New topology node received...:");
            function.print(newChild.toString());
            if (parentToBecomeChild != null) {
               function.print("Current topology parent node...:");
               function.print(parentToBecomeChild.toString());
            }
            else
               function.print("No current topology parent node specified");
            if (branchParent != null) {
               function.print("New topology parent node received...:");
               function.print(branchParent.toString());
            } //if
         } //if
           // Add identifier for child for Comparator
         PartialTopologyHelper.createInternalSortKey(newChild);
         //Replace the old node in the model
         if (currentChild != null) {
            //remove all edges between the parent and the current child
            if (parentToBecomeChild != null)
               graphModel.removeAllEdges(parentToBecomeChild, currentChild);
            // replaceNode puts the new node in place of the old one in the graph; put makes the
            // node set hold the new instance instead of the equal old one.
            graphModel.replaceNode(currentChild, newChild);
            nodeSet.put(newChild);

         }
         else {
            graphModel.addNode(newChild);
            nodeSet.add(newChild);
         }

           /* Add edge from new parent to new child.*/
         if (parentToBecomeChild != null && branchParent != null) {

            // copy the CHILDCOUNT property of the received parent to the current parent
            final Object parentChildCount = branchParent.getProperty("-1048");
            // An edge is added only when the event has a current parent and the branch had a
            // parent; the received parent's child count is copied onto the current parent first.
            if (parentChildCount != null && parentChildCount instanceof Number)
               ((MutablePBased) parentToBecomeChild).putProperty("-1048", parentChildCount);
            if (parentToBecomeChild != null)
               graphModel.addEdge(parentToBecomeChild, newChild, null, sorter, null, newChild.getProperty("-1600"));
         }
         // The new child is expanded to the given level, with -1051 set to true for that one
         // expansion only.
         topologyHelper.putRequestConstraint("-1051", Boolean.TRUE);
         topologyHelper.expandNode(newChild, Integer.valueOf(level), false, true);
         topologyHelper.removeRequestConstraint("-1051");
         repaint = true;
      }
      return function.exitFunction(repaint);
   }//end of process branch Added

   private boolean processBranchRemovedEvent(final TopologyChangeEvent event, final Object parentToBecomeChild, Object currentChild, PBasedGraph graphModel)
   {
      MutablePBased properties = null;
// boolean flag indicating success of operation
      boolean operationSucceeded = false;
      final Function function = unit.entry(entryOf.Private, "processBranchRemovedEvent(TopologyChangeEvent,Object,Object,PBasedGraph)");

      // Nothing happens for an unknown node, and the topology root is never removed.
      if (currentChild != null) {

         //find the root node of current underlying topology,
         PBased topologyRoot = (PBased) ((PBasedTree) graphModel).getRootNode();

         //make sure it's not the root
         if (((PBased) currentChild).getProperty("-1020").equals(topologyRoot.getProperty("-1020")) == true) {
            if (function.isTracing(classOf.Error))
               function.print("Error: Attempt to remove branch by specifying root node of topology -- operation ignored");
            return function.exitFunction(operationSucceeded);
         }

         // Collapse the branch in the navigator before it is removed
         final Object[] path = ((PBasedTree) graphModel).getPathForNode(currentChild);
         // The branch is collapsed in the first adapter before it is changed.
         if (path != null) {
            Array arr = new Array(1);
            arr.put(0, path);
            TreeAdapter adapter = (TreeAdapter) getAdapter(0);
            adapter.collapseObjects(arr);
         }

         /* remove all edges from the parent to the child and adjust the parent's child count */
         if (parentToBecomeChild != null && parentToBecomeChild instanceof PBased) {
            graphModel.removeAllEdges(parentToBecomeChild, currentChild);
            // Adjust the parent node CHILDCOUNT
            updateCHILDCOUNT(parentToBecomeChild, -1);
         }

         //delete the children of currentChild
         removeReachableChildren(currentChild, graphModel);
         /*Remove node from hashset IF there are no more parents for the
          * child node*/
         if (graphModel.parentNodeCount(currentChild) == 0) {
            // The node itself leaves the graph and the node set only when no other parent still
            // refers to it.
            nodeSet.remove(currentChild, 1);
            graphModel.removeNode(currentChild);
         }

         operationSucceeded = true;
      }
      else
         if (function.isTracing(classOf.Detail))
         function.print("Warning: No graph node corresponds to Topology Change Event received; event being ignored");

      return function.exitFunction(operationSucceeded);
   }//end processBranchRemovedEvent

   private boolean processBranchUpdatedEvent(final TopologyChangeEvent event, final Object parentToBecomeChild, Object currentChild, PBasedGraph graphModel)
   {
      MutablePBased properties = null;
// boolean flag indicating success of operation
      boolean operationSucceeded = false;
      final Function function = unit.entry(entryOf.Private, "processBranchUpdatedEvent(TopologyChangeEvent,Object,Object,PBasedGraph)");
      // Replace mode is on only for this one expansion of the node. currentChild is cast without a
      // check, and the method always reports success.
      topologyHelper.setNodeReplaceMode(true);
      topologyHelper.expandNode((PBased) currentChild, null, false, true);
      topologyHelper.setNodeReplaceMode(false);
      operationSucceeded = true;
      return function.exitFunction(operationSucceeded);
   }//end processBranchUpdatedEvent

   private boolean processBranchResetEvent(final TopologyChangeEvent event, final Object currentChild, PBasedGraph graphModel)
   {
      MutablePBased properties = null;
      Object[] parentPath;
      final Function function = unit.entry(entryOf.Private, "processBranchResetEvent(TopologyChangeEvent,Object,PBasedGraph)");
      boolean operationSucceeded = false;
      // The node itself is kept. Only its branch is collapsed, and everything below it that no
      // outside parent refers to is removed.
      if (currentChild != null) {
         parentPath = ((PBasedTree) graphModel).getPathForNode(currentChild);
         if (parentPath != null) {
            Array arr = new Array(1);
            arr.put(0, parentPath);
            TreeAdapter adapter = (TreeAdapter) getAdapter(0);
            adapter.collapseObjects(arr);
         } //if
         removeReachableChildren(currentChild, graphModel);
         operationSucceeded = true;

      }//if
      return function.exitFunction(operationSucceeded);
   }//processBranchReset

   private boolean processNodeUpdatedEvent(TopologyChangeEvent event, Object currentNode, Object currentParent, MutablePBased newNode, PBasedGraph graphModel)
   {
      MutablePBased properties = null;
// boolean flag indicating success of operation
      boolean operationSucceeded = false;
      final Function function = unit.entry(entryOf.Private, "processNodeUpdatedEvent(TopologyChangeEvent,Object,Object,MutablePBased,PBasedGraph)");
      // Both the current node and the new node must exist.
      if (currentNode != null && newNode != null) {
         if (function.isTracing(classOf.Detail)) {
            function.print("Updated node received...:");
            function.print(newNode.toString());
            function.print("Node being replaced...:");
            function.print(currentNode.toString());
         }
         /* Add identifier for child for Comparator */
         PartialTopologyHelper.createInternalSortKey(newNode);

         if (currentNode instanceof MutablePBased) {

            // A mutable node is updated in place: -1022 is always copied, even when absent, and
            // -1023, -1032, -1048 and -1034 only when present. -1037 is removed when the new node
            // lacks it. The state map is emptied but kept as the same object.
            MutablePBased currentNodeAttributes = (MutablePBased) currentNode;

            /* Modify the model object data */
            currentNodeAttributes.putProperty("-1022", newNode.getProperty("-1022"));

            if (newNode.containsProperty("-1023"))
               currentNodeAttributes.putProperty("-1023", newNode.getProperty("-1023"));

            if (newNode.containsProperty("-1032"))
               currentNodeAttributes.putProperty("-1032", newNode.getProperty("-1032"));

            if (newNode.containsProperty("-1048"))
               currentNodeAttributes.putProperty("-1048", newNode.getProperty("-1048"));

            if (newNode.containsProperty("-1034"))
               currentNodeAttributes.putProperty("-1034", newNode.getProperty("-1034"));

            if (newNode.containsProperty("-1037"))
               currentNodeAttributes.putProperty("-1037", newNode.getProperty("-1037"));
            else
               currentNodeAttributes.removeProperty("-1037");
            // remove any stale state data
            if (currentNodeAttributes.containsProperty("-1029"))
               ((OrderedMap) currentNodeAttributes.getProperty("-1029")).clear();
         }
         else {
            /*Simply replace the old object with the new object.*/
            graphModel.replaceNode(currentNode, newNode);

         }

         /*
          * Add edge between the parent and the node unless the parent already
          * has a child with the same id
          */
         if (currentParent != null) {
            // An edge to the new node is added unless the parent already has a child with the same
            // -1020 id, so no second child with that id is attached.
            final Enumeration enum2 = graphModel.childNodes(currentParent);
            boolean exists = false;
            if (enum2 != null) {
               final Object newChildModelAttribute = newNode.getProperty("-1020");
               while (enum2.hasMoreElements()) {
                  if (((PBased) enum2.nextElement()).getProperty("-1020").equals(newChildModelAttribute) == true) {
                     exists = true;
                     break;
                  }
               }
            }

            if (exists == false)
               graphModel.addEdge(currentParent, newNode, null, sorter, null, newNode.getProperty("-1600"));
         }
         operationSucceeded = true;
      }
      else
         if (function.isTracing(classOf.Detail))
         function.print("Warning: No graph node corresponds to Topology Change Event received; event being ignored");

      return function.exitFunction(operationSucceeded);
   }//updateNode

   private void processTopologyRemovedEvent(final TopologyChangeEvent event)
   {
      MutablePBased properties = null;
      final Function func = unit.entry(entryOf.Private, "processTopologyRemovedEvent(TopologyChangeEvent)");
      // Without a navigator nothing happens. The workspace is marked unchanged when its selected
      // model has no -5009 value, and then the view for the event's entity is removed.
      final Navigator workspace = CNPClientMgr.getNavigator(getAppContext());
      if (workspace != null) {
         boolean unassignAttribute = true;
         if (workspace.getSelectedModel().containsProperty("-5009") == false)
            workspace.getCurrentWorkspace().setWorkspaceChanged(false);
         workspace.removeNavigatorView(event.entityId, unassignAttribute);
      }
      func.exit();
   }//end of processTopologyRemovedEvent

   private void processTopologyUpdatedEvent(final TopologyChangeEvent event, final PBasedGraph graphModel)
   {
      MutablePBased properties = null;
      final Function func = unit.entry(entryOf.Private, "processTopologyRemovedEvent(TopologyChangeEvent,PBasedGraph)");
      // The -1022 and -1023 values of the fetched node are copied onto both the model and this
      // context when present. The navigator view is updated whether or not the fetch succeeded.
      PBasedTree newTopologyInfo = topologyHelper.getNode(event.nodeId, false);

      if (newTopologyInfo != null) {
         String value = (String) newTopologyInfo.getProperty("-1022");

         if (value != null) {
            graphModel.putProperty("-1022", value);
            this.putProperty("-1022", value);
         }

         value = (String) newTopologyInfo.getProperty("-1023");
         if (value != null) {
            graphModel.putProperty("-1023", value);
            this.putProperty("-1023", value);
         }

      }//if

      final Navigator workspace = CNPClientMgr.getNavigator(getAppContext());
      if (workspace != null)
         workspace.updateNavigatorView(event.entityId);

      func.exit();

   }//end of processTopologyUpdatedEvent

   private int removeReachableChildren(final Object subtree, final PBasedGraph graphModel)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Private, "removeReachableChildren(Object,PBasedGraph)");
      int removalCount = 0;
      // upperLevel collects the nodes reached only through the subtree; it is seeded with the
      // subtree itself, which is never removed. The walk starts after the iterator's first
      // element. For each node, edges from parents already in upperLevel are removed. A node with
      // no other parent joins upperLevel, and one with an outside parent is kept for a second
      // pass.
      if (graphModel.childNodeCount(subtree) > 0) {
         final HashSet upperLevel = new HashSet(JR_Utility.EqualTo, false, 257, 0.75f);
         HashSet lowerLevel = null;
         upperLevel.add(subtree); //never remove the subtree
         Object child = null;

         final PBasedGraph.Iterator iter = (PBasedGraph.Iterator) new PBasedGraph.Iterator(graphModel, subtree, 2);
         iter.advance();

         while (iter.hasMoreElements()) {
            child = iter.get();
            Enumeration parents = graphModel.parentNodes(child);
            if (parents != null) {
               // check whether the child has a parent outside the reachable set
               boolean noRemove = false;
               while (parents.hasMoreElements()) {
                  Object parent = parents.nextElement();
                  //Reachable parent: remove its edge to the child
                  if (upperLevel.get(parent) != null)
                     graphModel.removeAllEdges(parent, child);
                  //at least one parent outside the reachable set
                  else
                     noRemove = true;
               }//while parent
               if (noRemove == true) {
                  if (lowerLevel == null) {
                     lowerLevel = new HashSet(JR_Utility.EqualTo, false, 257, 0.75f);
                  } //if
                  // re-check this child in a second pass
                  lowerLevel.add(child);
               }
               /* All parents reachable: child joins the reachable set */
               else
                  upperLevel.add(child);
            }//if parents !=null
            iter.advance();
         } //while

          /* Second pass over the children that had parents outside the
           * reachable set */
         if (lowerLevel != null && lowerLevel.size() > 0) {
            // The second pass gives the deferred nodes another chance, since a parent that joined
            // upperLevel later in the walk no longer counts as outside. Example: with edges S to
            // A, A to B and X to B, A joins, while B loses its edge from A but stays under X.
            Enumeration depersonalizer = lowerLevel.elements();

            while (depersonalizer.hasMoreElements()) {
               child = depersonalizer.nextElement();
               Enumeration parents = graphModel.parentNodes(child);
               boolean noRemove = false;
               if (parents != null) {
                  while (parents.hasMoreElements()) {
                     Object parent = parents.nextElement();
                     if (upperLevel.get(parent) != null)
                        graphModel.removeAllEdges(parent, child);
                     else
                        noRemove = true;
                  }//while parents Have More
                  if (noRemove == false)
                     upperLevel.add(child);
               }//if parent not null
            }//while
         }//if lower level size>0.

         //remove the reachable nodes except the subtree itself
         Enumeration reaper = upperLevel.elements();
         // Every node in upperLevel except the subtree is removed from the graph and the node set,
         // and counted.
         while (reaper.hasMoreElements()) {
            child = reaper.nextElement();

            if (child.equals(subtree))
               continue;
            else {
               graphModel.removeNode(child);
               nodeSet.remove(child, 1);
               removalCount++;
            }

         }//while reaper.HasMoreElemment

         upperLevel.clear();
         if (lowerLevel != null)
            lowerLevel.clear();
      }//if the count of child nodes > 0

      return function.exitFunction(removalCount);
   }//end removeReachableChildren

    /**
     * refresh the adapters on the event dispatch thread
     */
   public void refreshListeningAdapters(final PBasedTree  resultTree, final boolean refreshWithModelFromHealthTree)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "refreshListeningAdapters(PBasedTree,boolean)");
      // The refresh is always posted to the Swing event thread, even when called from it.
      // Exceptions are logged, and the expansion path is cleared afterwards.
      final Runnable refreshMyAdapter = new Runnable() {

         @Override
         public void run()
         {

            MutablePBased properties = null;
            final Function function = unit2.entry(entryOf.Public, "refreshMyAdapters(PBasedTree,PBased,boolean)");

            try {
               refreshAdapters(resultTree, refreshWithModelFromHealthTree);
            }
            catch (Exception selnodeexc) {

               if (function.isTracing(classOf.Error)) {
                  function.print("EXCEPTION: In SGraphContext " + instanceID + " occurred while processing topology update: " + selnodeexc.toString());
               }
            }
            finally {
               treePathBeingExpanded = null;
            }
         }
      };

      SwingUtilities.invokeLater(refreshMyAdapter);

      function.exit();
   }

   public void dumpStateMap(PBased eventSource, OrderedMap stateContainer, String banner)
   {
      MutablePBased properties = null;
      final Function function = unit.entry(entryOf.Public, "dumpStateMap(PBased,OrderedMap,String)");

      // Prints every severity key and its events whatever the trace level; setModelObjectState
      // calls this only when State tracing is on.
      if (banner != null)
         function.print(banner);
      function.print("Dumping state map for model id <" + eventSource.getProperty("-1020", "unknown") + ">, name <" + eventSource.getProperty("-1022", "no name") + ">");

      if (stateContainer != null && stateContainer.size() > 0) {
         SList states = null;
         OrderedMapIterator handledEvents = stateContainer.begin();
         while (handledEvents.atEnd() == false) {
            function.print("SEVERITY = " + ((Number) handledEvents.key()).intValue());

            states = (SList) ((Pair) handledEvents.value()).second;
            if (states != null) {
               Enumeration events = states.elements();
               while (events.hasMoreElements())
                  function.print(events.nextElement().toString());
            }
            handledEvents.advance();
         }//while handledevents
      }//if
      function.exit();
   }//dumpStateMap

   /**
    * Fallback observer for feeds whose configured observer can't be built: it dispatches nothing
    * and reports that it won't process any table.
    */
   private static class DefaultEventObserver extends EventObserver
   {
      public DefaultEventObserver(EventHandler evtHandler, boolean suspend)
      {
         super(evtHandler, suspend);
      }

      public void dispatchEvents(PBasedTable tableEvent)
      {
      }

      @Override
      public boolean willProcess(PBasedTable tableEvent)
      {
         return false;
      }
   }

   /**
    * No-op handler for the fallback observer: it ignores its context and events, returns a null
    * context and reports true for every table.
    */
   private static class DefaultEventHandler implements EventHandler
   {
      public DefaultEventHandler()
      {
      }

      @Override
      public void processEvent(AbstractEvent event)
      {
      }

      @Override
      public void setContext(Object context)
      {
      }

      @Override
      public Object getContext()
      {
         return null;
      }

      @Override
      public void eventQueueUpdated(int amount)
      {
      }

      @Override
      public boolean willProcess(PBasedTable eventTable)
      {
         return true;
      }
   }

}
