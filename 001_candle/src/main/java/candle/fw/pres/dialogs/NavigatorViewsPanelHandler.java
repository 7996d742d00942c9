/*
 * Drives a user-administration panel that edits a user's navigator views through an assigned list,
 * an available list, add/remove/up/down buttons and a tree preview of the assigned view that is
 * selected. setData fills the assigned list from user and group entries in the panel data pool,
 * and fills the available list from a topology request; getData writes back only the views held
 * directly by the user. Selecting an assigned view loads its tree on a worker thread and hands it
 * to a PartialTopologyHelper, whose callbacks here lock the user table, restore expansion and
 * select the view's stored node. Deactivation runs getData, then setDataValidity.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.Adapter;
import candle.fw.pres.PartialTopologyHelper;
import candle.fw.pres.PartialTopologyRequestor;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.TreeCellRendererAdapter;
import candle.fw.pres.adapters.TreeModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;


/**
 * PanelHandler for use with editing user definitions.
 * 
 */
public class NavigatorViewsPanelHandler extends CPanelBaseHandler
                                        implements KfwIds, 
                                                   ActionListener, 
                                                   ListSelectionListener,
                                                   TreeSelectionListener,
                                                   PartialTopologyRequestor,
                                                   TreeExpansionListener, 
                                                   UserPanelHandler
{
   /**
    * Trace unit; every traced method below opens a Function from it on entry and calls exit on
    * that Function before returning.
    */
   private static Unit unit = null;
   static {
   unit = new Unit("NavigatorViewsPanelHandler", "candle.fw.pres.dialogs","1.24");
   }
   public static final String IBMCopyright = FW_Globals.IBMCopyright;

   /**
    * Supplies the dummy-tree label, the status-line pattern and the validity prompt messages.
    */
   private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

   /**
    * Names of components looked up in the built CPanel by afterPanelBuilt.
    */
   public static final String ASSIGNED_LIST  = "ASSIGNED_VIEWS";
   public static final String AVAIL_LIST     = "AVAILABLE_VIEWS";
   public static final String ASSIGNED_OVRVW = "ASSIGNED_OVERVIEW";
    
   CPanel cPanel              = null;
   JList assignedViews        = null;
   JList availableViews       = null;
   JPanel assignedOverviewPanel = null;
   TreeAdapter assignedOverview = null;
   PBasedTree treeAO = null;
               
   JButton upButton     = null;
   JButton downButton   = null;
   JButton addButton    = null;
   JButton removeButton = null;

   JScrollPane assignedScroller      = null;
   JScrollPane availableScroller     = null;
   JScrollPane assignedOverviewScroller = null;
   
   DefaultListModel assignedModel     = null;
   DefaultListModel availableModel    = null;
   /**
    * Paths that were expanded in the overview when a partial topology request started;
    * topologyUpdateComplete re-expands them after the new model is installed, then clears and
    * nulls this field.
    */
   Array alreadyExpanded           = null;
   /**
    * Graph currently shown in the overview; replaced by setTree's worker and re-read from the
    * helper in topologyUpdateComplete.
    */
   PBasedTree currentTree            = null;
   /**
    * Property set of the view being previewed; selectCurrentOverview looks for the node whose
    * "-1020" matches this set's "-5004" value. setTree assigns it before starting the branch
    * expansion that triggers that lookup.
    */
   PropertySet currentSet             = null;
   /**
    * True from setTree's expandBranch call until the next topologyUpdateComplete, which then
    * prunes placeholder nodes, selects the stored node and resets the flag, so that work happens
    * only once per view load.
    */
   boolean expandingBranch            = false;
   
   /**
    * Gates setStatus. panelActivated and a cancelled validity prompt set it true; accepted data
    * sets it false.
    */
   boolean panelActive     = false;
   /**
    * editAllowed comes from the pool in setData; overviewEditAllowed also requires that the
    * selected view is a user view, and decides whether the overview tree listens for selections.
    */
   boolean editAllowed     = false;
   boolean overviewEditAllowed = false;
   
   /**
    * Last overview node chosen for the selected view; panelActivated uses it to rebuild the status
    * line.
    */
   PBased lastSelectedNode        = null;
   /**
    * Index of the last single selection in the assigned list; actionPerformed uses it to reselect
    * an entry after a removal.
    */
   int lastSelectedIndex = 0;

   TreeCellRendererAdapter renderer = null;
   
   /**
    * Helper for the tree currently previewed; setTree cleans up the old one and creates a new one
    * for each load, and cleanup releases it.
    */
   PartialTopologyHelper topologyHelper = null;
   
   PBasedPanelDataPool thePool = null;

   protected Adapter dialog = null;

   /**
    * Lets the anonymous classes in setTree pass this handler as listener and requestor, where a
    * plain this would be the anonymous object.
    */
   final NavigatorViewsPanelHandler me                 = this;

   /**
    * Set by getData when any assigned entry is not a user view; setDataValidity then treats the
    * assignment as valid even if no user view is stored.
    */
   boolean haveViewsFromGroup = false;
   /**
    * Node last selected or expanded in the overview; topologyUpdateComplete checks it for the
    * "-1103" flag when adding a dynamic-members child.
    */
   Object lastExpandedObj    = null;

   private static final Bundle bundle = KfwBundle.getBundle();
    
   /** Construct Object */
   public NavigatorViewsPanelHandler()
   {
   }
    

       /**
        * List entry wrapping one view's property set plus two flags: isUserView (held directly by
        * the user, default true) and isGroupView (contributed by a group). An entry can carry both
        * flags when a view is on both lists.
        */
       private class NavigatorViewObject extends PropertySet
       {
          private PropertySet theSet       = null;
          private boolean     isUserView  = true;
          private boolean     isGroupView = false;
      
          /** Construct a NavigatorViewObject from the view description.
          */
          NavigatorViewObject(PropertySet set)
          {
             super();
      
             // The data lives in theSet, built from the given set; the PropertySet this class
             // extends stays empty and equality and display both read theSet.
             theSet = new PropertySet(set);
          }
      
          /**
           * Used by transferFromList and moveSelected so each target model receives a new entry
           * with the same set contents and both flags.
           */
          NavigatorViewObject(NavigatorViewObject nvo)
          {
             this(nvo.theSet());
             isUserView = nvo.isUserView();
             isGroupView = nvo.isGroupView();
          }
      
          /** Implements equality based on navigator view id.
          */
          public boolean equals(Object obj)
          {
             boolean retval = false;
      
             if (obj == this)
             {
                retval = true;
             }
             else if (obj instanceof NavigatorViewObject)
             {
                NavigatorViewObject nvo = (NavigatorViewObject) obj;
      
                // Entries are equal when their "-1020" values are equal. DefaultListModel.contains
                // and indexOf rely on this in setData, to merge a group view into a matching user
                // entry and to keep assigned views out of the available list.
                retval = theSet.getProperty("-1020").equals(nvo.theSet().getProperty("-1020"));
             }
      
             return retval;
          }
      
          public String toString()
          {
             // DefaultListCellRenderer displays this string, so list text is the view's NAME
             // attribute.
             return NamedAttributeHelper.getNAME(theSet);
          }
      
          public PropertySet theSet()
          {
             return theSet;
          }
      
          public void setIsUserView(boolean isUserView)
          {
             this.isUserView = isUserView;
          }
      
          public boolean isUserView()
          {
             return isUserView;
          }
      
          public void setIsGroupView(boolean isGroupView)
          {
             this.isGroupView = isGroupView;
          }
      
          public boolean isGroupView()
          {
             return isGroupView;
          }
       }



   /** Acts when a panel is about to be built
    */
   public void beforePanelBuilt(CPanelDialog dialog)
   {
      // Only traces and delegates; all component wiring happens in afterPanelBuilt.
      Function _thisFunction = unit.entry(entryOf.Public, "beforePanelBuilt(CPanelDialog)");

      super.beforePanelBuilt(dialog);
      
      _thisFunction.exit();
   }
   
   
   /*
    * (non-Javadoc)
    * @see candle.kjr.panel.CPanelBaseHandler#afterPanelBuilt()
    */
   public void afterPanelBuilt()
   {
      Function _thisFunction = unit.entry(entryOf.Public, "afterPanelBuilt");
      
      super.afterPanelBuilt();
      
      // Components are fetched by name from the template-built panel, so this must run after the
      // base class has built it; names missing from the template would give null here.
      cPanel = (CPanel)tPanel();
      // Width 240 with height 0, used below as both minimum and preferred size so the two list
      // scrollers keep the same width.
      Dimension dim = new Dimension(240, 0);
      
      assignedViews = (JList)(cPanel.getComponent(ASSIGNED_LIST));
      assignedViews.setCellRenderer(new NavigatorViewObjectRenderer());
      
      availableViews = (JList)(cPanel.getComponent(AVAIL_LIST));
      
      assignedScroller = (JScrollPane)(cPanel.getComponent("ASSIGNED_SCROLLER"));
      availableScroller = (JScrollPane)(cPanel.getComponent("AVAIL_SCROLLER"));

      assignedOverviewPanel = (JPanel)(cPanel.getComponent("ASSIGNEDOVR_PANE"));

      renderer = new TreeCellRendererAdapter();

      // create default tree
      treeAO = PBasedTree.createDummyTree(msgBundle.getString("TREE_MODEL_UNAVAILABLE"), "GRAPH");
      // The overview starts with a dummy tree labelled from the message bundle, so it has a model
      // before any view is selected; setTree later replaces the model.
      assignedOverview = new TreeAdapter();
      assignedOverview.registerComponentListeners();
      assignedOverview.setRenderer( renderer );
      assignedOverview.setModel( treeAO );
      // With the popup off, the JTree is set to single selection so one node per view can be
      // stored, shows its root, and reports selection and expansion to this handler.
      assignedOverview.setPopupEnabled( false );
      ((JTree)assignedOverview.getComponent()).getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
      ((JTree)assignedOverview.getComponent()).setRootVisible( true );
      ((JTree)assignedOverview.getComponent()).addTreeSelectionListener( this );
      ((JTree)assignedOverview.getComponent()).addTreeExpansionListener( this );
      
      // The adapter's layout component, not the bare JTree, is placed in the scroll pane inside
      // the panel named "ASSIGNEDOVR_PANE".
      assignedOverviewPanel.add( new JScrollPane( (JPanel)assignedOverview.getLayoutComponent() ) );
      
      addButton    = (JButton)(cPanel.getComponent("ADD_BUTTON"));
      removeButton = (JButton)(cPanel.getComponent("REMOVE_BUTTON"));
      upButton     = (JButton)(cPanel.getComponent("MOVE_UP_BUTTON"));
      downButton   = (JButton)(cPanel.getComponent("MOVE_DOWN_BUTTON"));

      /* force list panels to be 240 pixels wide. */
      assignedScroller.setMinimumSize(dim);
      assignedScroller.setPreferredSize(dim);
      assignedScroller.setVerticalScrollBarPolicy(
                           ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      assignedScroller.setHorizontalScrollBarPolicy(
                          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   
      availableScroller.setMinimumSize(dim);
      availableScroller.setPreferredSize(dim);
      availableScroller.setVerticalScrollBarPolicy(
                           ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      availableScroller.setHorizontalScrollBarPolicy(
                          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      
      // Models created here replace any the template supplied; moveSelected later swaps
      // assignedModel for a new instance, so code must read the field rather than cache the model.
      assignedModel = new DefaultListModel();
      assignedViews.setModel(assignedModel);
      assignedViews.addListSelectionListener(this);
      
      availableModel = new DefaultListModel();
      availableViews.setModel(availableModel);
      availableViews.addListSelectionListener(this);

      /* attach listeners */
      addButton.addActionListener(this);
      removeButton.addActionListener(this);
      upButton.addActionListener(this);
      downButton.addActionListener(this);
      
      // All buttons start disabled; setListButtons enables them once a list selection exists.
      addButton.setEnabled(false);
      removeButton.setEnabled(false);
      upButton.setEnabled(false);
      downButton.setEnabled(false);
      
      _thisFunction.exit();
   }
   
   /**
    * Acts when a panel is activated.
    */
   public void panelActivated()
   {
      // Rebuilds the status line only when an assigned view is selected and a tree node was chosen
      // earlier; setStatus needs panelActive, which is set first.
      panelActive = true;
      int index = assignedViews.getSelectedIndex();
      if (index >= 0 && lastSelectedNode != null)
      {
         NavigatorViewObject nvo = (NavigatorViewObject) assignedModel.elementAt(index);
         PropertySet set = nvo.theSet();
         
         setStatus(NamedAttributeHelper.getNAME(lastSelectedNode),
                   NamedAttributeHelper.getNAME(set)
                  );
      }

      // Clearing "-1057" makes the next panelDeactivated run the validity check again instead of
      // reusing an earlier answer.
      thePool.removeProperty("-1057");
   }
   
   /**
    * Acts when a panel is deactivated.
    */
   public void panelDeactivated()
   {
      // getData must run first: it stores the user views in "-12107" and refreshes
      // haveViewsFromGroup, both of which setDataValidity reads.
      getData();
       
      // The check runs when no answer is stored or the stored answer is true; a stored false skips
      // it.
      Boolean validData = (Boolean) thePool.getCurrentValue("-1057");
      if(validData == null)
      {
          setDataValidity();
      }
      else if(validData.booleanValue() == true)
      {
          setDataValidity();
      }
   }
   
   
   /** Loads the assigned and available navigator views from the data pool.
    *  @param obj - Object - Interface type defined via individual data pools.
    */
   public void setData(Object obj) {
      // The user table stays locked while the lists are rebuilt and is unlocked at the end even
      // when the block throws, because the outer catch absorbs the exception.
      Function _thisFunction = unit.entry(entryOf.Public, "setData(Object)");
      
      UserAdministrationDialog theDialog = (UserAdministrationDialog) dialog;
      theDialog.lockUserTable();
      
      try {
      if (obj instanceof PBasedPanelDataPool) {
         thePool = (PBasedPanelDataPool) obj;
         
         // Only a PBasedPanelDataPool argument is processed; any other object leaves the lists and
         // the pool field unchanged.
         super.setData(thePool);
         
         assignedModel.clear();
         availableModel.clear(); 
         
         // Without edit rights the overview stops reporting selections, so clicks cannot change a
         // view's stored node; setTree re-adds the listener only when overviewEditAllowed, which
         // also requires editAllowed.
         editAllowed = ((Boolean) thePool.getInitialValue("-1036")).booleanValue();
         if (!editAllowed)
         {
            ((JTree)assignedOverview.getComponent()).removeTreeSelectionListener(this);
         }
         
         /* assigned objects from a user */
         Array navViews = (Array) thePool.getInitialValue("-12107b");
         // Views held directly by the user come from "-12107b". The selection listener is detached
         // while filling so selection shifts caused by insertions do not reach valueChanged.
         if (navViews != null) {
            assignedViews.removeListSelectionListener(this);
            
            PropertySet userView = null;
            NavigatorViewObject nvo = null;
            for (Enumeration e = navViews.elements(); e.hasMoreElements(); ) {
               userView = (PropertySet) e.nextElement();
               nvo = new NavigatorViewObject(userView);
               nvo.setIsUserView(true);
               assignedModel.addElement(nvo);
            }
            
            assignedViews.addListSelectionListener(this);
         }         
         
         /* assigned objects from a user group */
         Array navViews2 = (Array) thePool.getInitialValue("-12107a");
         // Group views come from "-12107a". A view already present as a user entry is only flagged
         // as a group view too, so it appears once; otherwise a new group-only entry is appended.
         if (navViews2 != null)
         {
            assignedViews.removeListSelectionListener(this); 
            
            PropertySet groupView = null;
            NavigatorViewObject nvo2 = null;
            for (Enumeration e = navViews2.elements(); e.hasMoreElements();) {
                groupView = (PropertySet) e.nextElement();
                nvo2 = new NavigatorViewObject(groupView);
                if (assignedModel.contains(nvo2)) {
                    NavigatorViewObject nvo3 = (NavigatorViewObject)assignedModel.elementAt(assignedModel.indexOf(nvo2));
                    nvo3.setIsGroupView(true);                    
                } else {
                    nvo2.setIsUserView(false);
                    nvo2.setIsGroupView(true);
                    assignedModel.addElement(nvo2);
                }
            }
            
            assignedViews.addListSelectionListener(this); 
         }
         
         Sequence topologyInfo = null;
         PBasedRequest request = null;
         // The topology request below runs synchronously on the calling thread, so the panel shows
         // busy until it returns or fails.
         UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false );
         try {
             String definition = "";
             // Asks for the topology list keyed "-1023" with an empty definition and "-5003" set
             // to "STATEFUL"; the result is read as a Sequence of view property sets.
             request = RequestFactory.makeRequest(
                                    "TOPOLOGY", 0, 
                                    "-1023", 
                                    definition);
             request.putConstraint("-5003",
                                    "STATEFUL");
             request.execute();
            
             topologyInfo = (Sequence) request.getResult();
         }
         catch(Exception e) {
            if ( _thisFunction.isTracing( classOf.Error ) ) {
               _thisFunction.print("EXCEPTION: Navigator view description request unsuccessful: " + e.toString());
               _thisFunction.print("EXCEPTION: Request Definition: " + request);
            }
         }  
         UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false );
            
         // Only views not already assigned become available; for example, with views A, B, C
         // returned and B assigned, the available list holds A and C.
         if(topologyInfo != null) {
            NavigatorViewObject nvo = null; 
            for (Enumeration e = topologyInfo.elements(); e.hasMoreElements(); ) {
               nvo = new NavigatorViewObject((PropertySet) e.nextElement());
               if (!assignedModel.contains(nvo)) {
                  availableModel.addElement(nvo);
               }
            }
         }
         
         // Selecting the first entry fires valueChanged, which loads that view's tree through
         // setTree and refreshes the buttons.
         if (assignedModel.size() > 0) {
            assignedViews.setSelectedIndex(0);
         }
      }
      } catch (Exception e ) {}
      // Runs after the catch, so the lock taken at the start is always released.
      theDialog.unlockUserTable();
      
      _thisFunction.exit();
   }
   
   /** Stores the navigator views assigned directly to the user in the data pool.
    */
   public void getData()
   {
      // Writes new PropertySets built from each user entry's set, in list order, to "-12107"; this
      // order is what the up/down buttons change.
      Function _thisFunction = unit.entry(entryOf.Public, "getData");
      
      super.getData();  // sets values from template-defined controls
      
      // Reset on every call so a removed group view does not leave the flag set.
      haveViewsFromGroup = false;   // reset value for group-assigned nav views

      if (thePool != null) {
         Array navViews = new Array();
         PropertySet userView = null;
         NavigatorViewObject nvo = null;
         for (Enumeration e = assignedModel.elements(); e.hasMoreElements();) {
            nvo = (NavigatorViewObject) e.nextElement();
            // An entry on both lists keeps isUserView true and is written; only group-only entries
            // are left out and mark haveViewsFromGroup.
            if (nvo.isUserView()) {
               userView = new PropertySet(nvo.theSet());
               navViews.add(userView);
            } else {
               haveViewsFromGroup = true;   // one or more are from group
            }
         }
         // Written even when empty, so setDataValidity sees an empty Array rather than null after
         // any getData call with a pool.
         thePool.setCurrentValue("-12107", navViews);
      }
      
      _thisFunction.exit();
   }
   
   
   /** Updates the enabled state of the add/remove/up/down buttons.
    */
   private void setListButtons()
   {
      // Recomputes all four buttons from the current selections; every button also needs
      // editAllowed.
      Function _thisFunction = unit.entry(entryOf.Public, "setListButtons()");
      
      // add button
      boolean addState = ! availableViews.isSelectionEmpty();
      
      // remove button
      boolean removeState = ( ! assignedViews.isSelectionEmpty() ) && allowRemoval();
      
      // move up/down button
      boolean upState = false;
      boolean downState = false;
      // Up and down need exactly one selected entry that is a user view. With three entries and
      // index 2 selected, up is enabled and down is not; index 0 enables only down.
      int[] selectedIndices = assignedViews.getSelectedIndices();
      if (selectedIndices.length == 1)
      {
          Object nvo = assignedViews.getSelectedValue();
          int max = assignedModel.size();
          upState = (selectedIndices[0] != 0) && ((NavigatorViewObject)nvo).isUserView();
          downState = (selectedIndices[0] != (max-1)) && ((NavigatorViewObject)nvo).isUserView();
      }
      
      // Non-short-circuit & on booleans; both sides are already computed, so the result equals &&.
      removeButton.setEnabled(editAllowed & removeState);
      addButton.setEnabled(editAllowed & addState);
      upButton.setEnabled(editAllowed & upState);
      downButton.setEnabled(editAllowed & downState);
      
      _thisFunction.exit();
   }
   
   
   /** Transfers objects from one JList to the another, removing the objects
    *  from the originating list.
    */
   private void transferFromList(JList from, JList to)
   {
      // Selected entries are appended to the end of the target list in ascending index order, then
      // removed from the source.
      Function _thisFunction = unit.entry(entryOf.Public, "moveToAssigned()");
      
      int[] remove = from.getSelectedIndices();
      DefaultListModel fromModel = (DefaultListModel) from.getModel();
      DefaultListModel toModel   = (DefaultListModel) to.getModel();
      
      // Both lists stop reporting selection changes during the move so valueChanged does not run
      // against half-updated models.
      from.removeListSelectionListener(this);
      to.removeListSelectionListener(this);
      
      NavigatorViewObject nvo = null;
      
      // Copies are added, and the originals are removed by the loop after this one.
      for (int i = 0; i < remove.length; i++) {
         nvo = new NavigatorViewObject(
                   (NavigatorViewObject) fromModel.elementAt(remove[i]));
         toModel.addElement(nvo);
      }
      
      // Removes from the highest index down so earlier removals do not shift later ones; with
      // indices 1 and 3, removing 3 first keeps index 1 valid, while removing 1 first would move
      // item 3 to index 2.
      for (int i = remove.length - 1; i >= 0; i--) {
         fromModel.removeElementAt(remove[i]);
      }
      
      from.addListSelectionListener(this);
      to.addListSelectionListener(this);
      
      // Listeners are back on before this, but the button state still has to be recomputed here
      // because no selection event reported the change.
      setListButtons();
      _thisFunction.exit();
   }
   
   /** Moves the selected view up or down by the given offset
    */
   private void moveSelected(int direction) {
      // Swaps the selected entry with its neighbour by building a permutation and copying entries
      // into a new model.
      Function _thisFunction = unit.entry(entryOf.Public, "moveSelected(int)");
      
      // determine where the selected index needs to be moved to
      int selectedIndex = assignedViews.getSelectedIndex();
      
      int[] order = new int[assignedModel.size()];
      for (int i = 0; i < order.length; i++) {
         order[i] = i;
      }
      
      // The caller only reaches this when the up/down button was enabled, which needs a single
      // selection that is not at the relevant end of the list, so newIndex stays inside the model.
      int newIndex = selectedIndex + direction;
      
      // Worked example: four entries, index 2 selected, direction -1 gives order [0, 2, 1, 3], so
      // the new model holds entries 0, 2, 1, 3 and index 1 is selected.
      order[selectedIndex] = newIndex;
      order[newIndex] = selectedIndex;
      
      DefaultListModel newModel = new DefaultListModel();
      NavigatorViewObject nvo   = null;
      
      for (int i = 0; i < order.length; i++) {
         nvo = new NavigatorViewObject(
                   (NavigatorViewObject) assignedModel.elementAt(order[i]));
         newModel.addElement(nvo);
      }
      
      // The old model is emptied before the field is pointed at the new one; assignedViews is then
      // given the new model.
      assignedModel.clear();
      assignedModel = newModel;
      
      // Setting the selection on the new model fires valueChanged, which reloads the tree for the
      // moved view and recomputes the buttons.
      assignedViews.setModel(assignedModel);
      assignedViews.setSelectedIndex(newIndex);
      assignedViews.ensureIndexIsVisible(newIndex);
      
      _thisFunction.exit();
   }
   
   /** Acts when buttons are pressed to move list items
    */
   public void actionPerformed(ActionEvent evt)
   {
      // Dispatches on the source button; every branch ends up recomputing button state through
      // setListButtons or a selection event.
      Function _thisFunction = unit.entry(entryOf.Public, "actionmPerformed(ActionEvent)");
      
      JButton button = (JButton) evt.getSource();
      // Disabling the pressed button first keeps it from acting twice before state is recomputed.
      button.setEnabled(false);
      
      if (button == addButton)
      {
         transferFromList(availableViews, assignedViews);
      }
      else if (button == removeButton)
      {
         // After a removal the selection moves to the previous entry: lastSelectedIndex 2 becomes
         // 1, and 0 stays 0. The next two checks keep the index inside the list.
         transferFromList(assignedViews, availableViews);
         if (lastSelectedIndex > 0)
         {
             lastSelectedIndex--;
         }
         if (lastSelectedIndex > assignedModel.size())
         {
             lastSelectedIndex = assignedModel.size() - 1;
         }
         if (lastSelectedIndex < 0)
         {
             lastSelectedIndex = 0;
         }
         // Selecting the entry fires valueChanged, which loads that view's tree and recomputes the
         // buttons.
         assignedViews.setSelectedIndex(lastSelectedIndex);
      }
      else if (button == upButton)
      {
         moveSelected(-1);
      }
      else if (button == downButton)
      {
         moveSelected(1);
      }
      
      _thisFunction.exit();
   }
   
   /** Acts when a new tree node is selected
    */
   public void valueChanged (TreeSelectionEvent e) {
      // Records the chosen overview node as the start node of the selected assigned view, updates
      // the status line and repaints the tree.
      Function _thisFunction = unit.entry(entryOf.Public, "valueChanged(TreeSelectionEvent)");
      
      TreePath newPath = e.getPath();
      
      if (newPath != null)
      {
         // Also fed by treeExpanded; topologyUpdateComplete reads this value.
         lastExpandedObj = newPath.getLastPathComponent();
         
         if (renderer != null)
         {
            // Tells the renderer which path is active before the repaint below.
            renderer.setActivePath(newPath);
         }
   
         Object selectedObject = newPath.getLastPathComponent();
   
         if ((selectedObject != null) && (selectedObject instanceof PBased))
         {
             PBased node = (PBased)selectedObject;
             
             // With no assigned view selected, the node is neither stored nor reported in the
             // status line, but the tree is still repainted.
             int index = assignedViews.getSelectedIndex();
             
             if (index >= 0)
             {
                NavigatorViewObject nvo = (NavigatorViewObject)assignedModel.elementAt(index);
                PropertySet set = nvo.theSet();
                // Writes the node's "-1020" value as the view's "-5004" into the set held by the
                // list entry; getData copies that set into the pool, and setTree reads "-5004" to
                // choose the node to expand.
                set.putProperty( "-5004", (String) (node.getProperty("-1020")) );
   
                setStatus(NamedAttributeHelper.getNAME(node),
                          NamedAttributeHelper.getNAME(set)
                         );
                lastSelectedNode = node;
             }
   
             ((JTree)this.assignedOverview.getComponent()).revalidate();
             ((JTree)this.assignedOverview.getComponent()).repaint();
         }
      }
      
      _thisFunction.exit();
   }
   
   
   /** Acts when a new entry is selected in either of the two lists.
    *  Disables or enables the directional buttons as necessary.
    */
   public void valueChanged(ListSelectionEvent evt)
   {
      // Only a single selection in the assigned list loads a tree; any selection change in either
      // list recomputes the buttons.
      Function _thisFunction = unit.entry(entryOf.Public, "valueChanged(ListSelectionEvent)");
      
      if (evt.getSource() == assignedViews) {
         int[] selected = assignedViews.getSelectedIndices();
         // A multiple selection keeps the current tree and leaves lastSelectedIndex unchanged.
         if (selected.length == 1) {
            lastSelectedIndex = selected[0];
            
            NavigatorViewObject nvo = (NavigatorViewObject) assignedModel.elementAt(
                                          selected[0]);
            overviewEditAllowed = editAllowed && nvo.isUserView();
            // setTree gets a new set built from the entry's set; values it writes, such as the
            // root fallback for "-5004", go to that new set and not to the list entry.
            setTree(new PropertySet(nvo.theSet()));
            // the tree is only enabled for user views,
            // group views are read-only
            ((JTree)this.assignedOverview.getComponent()).setEnabled(nvo.isUserView());
         }
      }
      
      // Also runs for the available list, so selecting there enables Add.
      setListButtons();
      
      _thisFunction.exit();
   }
   
   /**
    * Loads the topology for one view on a worker thread, then installs it in the overview on the
    * Swing thread and starts expanding the view's stored node.
    */
   private void setTree( final PropertySet set )
   {
      Function _thisFunction = unit.entry(entryOf.Public, "setTree(PropertySet)");
      
      final PropertySet theSet = set;
      
      // The status line first shows the stored "-5004" value, which may be null before a node is
      // chosen.
      setStatus( (String) (theSet.getProperty("-5004")), NamedAttributeHelper.getNAME(theSet) );
         
      // Busy state and the user-table lock start here on the caller's thread; the worker and the
      // Swing runnable each call unlockUserTable later, and the runnable or catch block clears
      // busy.
      UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false );
      ((UserAdministrationDialog)NavigatorViewsPanelHandler.this.dialog).lockUserTable();
       
      Thread getTopologyThread = new Thread()
      {
         public void run()
         {
            Function _thisFunction = unit.entry(entryOf.Public, "getTopologyThread.run");
            
            // The view's "-1020" value is the request definition; "-5003" gives the request type,
            // defaulting to "STATEFUL".
            final String definition = (String) (theSet.getProperty("-1020"));
            final String requestType = (String)(theSet.getProperty("-5003", "STATEFUL"));
            
            PBasedRequest request = null;
       
            try {
               // Constraints "-1049" = 2, "-2009" = 1 and "-1102" = TRUE are sent with the first
               // request; the helper later gets "-2009" = 1 for its partial requests.
               request = (PBasedRequest) RequestFactory.makeRequest("TOPOLOGY", 0, requestType, definition);
               PropertySet cons = new PropertySet();
               cons.putProperty( "-1049", new Integer(2) );
               cons.putProperty( "-2009", new Integer(1) );
               cons.putProperty( "-1102", Boolean.TRUE);
               request.putConstraints( cons );
               request.execute();
               
               // theResult is final so the Swing runnable can read it; currentTree is assigned
               // here on the worker thread, before the runnable runs.
               final PBasedTree theResult = (PBasedTree) request.getResult();
               
               NavigatorViewsPanelHandler.this.currentTree = theResult;
               
               ((UserAdministrationDialog)NavigatorViewsPanelHandler.this.dialog).lockUserTable();
               
               // Everything that touches the JTree or the helper runs on the Swing event thread.
               SwingUtilities.invokeLater(new Runnable(){
                   public void run()
                   {
                       Function _thisFunction = unit.entry(entryOf.Public, "updateGUIRUnnable.run");
                       
                       // The tree selection listener is removed before the model swap so
                       // installing the new model does not reach valueChanged and overwrite the
                       // stored node.
                       if (theResult != null && theResult instanceof PBasedTree)
                       {
                          ((JTree)NavigatorViewsPanelHandler.this.assignedOverview.getComponent()).removeTreeSelectionListener(NavigatorViewsPanelHandler.this.me);
                          TreeModelAdapter tma = new TreeModelAdapter(theResult);
                          ((JTree)NavigatorViewsPanelHandler.this.assignedOverview.getComponent()).setModel(tma);
                
                          // The old helper is cleaned up before a new one is bound to this tree
                          // and to this handler as requestor.
                          if (NavigatorViewsPanelHandler.this.topologyHelper != null)
                          {
                             NavigatorViewsPanelHandler.this.topologyHelper.cleanup();
                          }
                
                          // create a new partial topology helper
                          NavigatorViewsPanelHandler.this.topologyHelper = new PartialTopologyHelper(theResult, requestType, definition, null);
                          NavigatorViewsPanelHandler.this.topologyHelper.putRequestConstraint("-2009", new Integer(1));
                          NavigatorViewsPanelHandler.this.topologyHelper.setTopologyRequestor(NavigatorViewsPanelHandler.this.me);
                          
                          // When no start node is stored, the root's "-1020" is stored in the
                          // copied set, so the root is expanded and selected.
                          String firstNode = (String)(theSet.getProperty("-5004"));
                          // fall back to the root node when no first node is stored
                          if ((firstNode == null) || (firstNode.trim().length() == 0))
                          {
                                // store the root node ID in the set as the node to expand
                                theSet.putProperty( "-5004", ((PBased) (theResult.getRootNode())).getProperty( "-1020" ) );
                            }
                   
                          // expand the node in the assigned view
                          String[] nodesToExpand = new String[1];
                          nodesToExpand[0] = (String)(theSet.getProperty("-5004"));
                          
                          // currentSet and expandingBranch must be set before expandBranch,
                          // because the helper's completion callback reads both.
                          NavigatorViewsPanelHandler.this.currentSet = theSet;
                          NavigatorViewsPanelHandler.this.expandingBranch = true;
                          // Expands the stored node by id through partial requests; this triggers
                          // preTopologyRequest and topologyUpdateComplete on this handler.
                          NavigatorViewsPanelHandler.this.topologyHelper.expandBranch( nodesToExpand, true );
                          
                          UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false );
                          
                          // Only editable user views get the selection listener back; group views
                          // and read-only users show the tree without storing clicks.
                          if (NavigatorViewsPanelHandler.this.overviewEditAllowed) 
                          {
                              ((JTree)assignedOverview.getComponent()).addTreeSelectionListener(NavigatorViewsPanelHandler.this.me);
                          }
                          // Selects the stored node right away in case it is already in the tree;
                          // topologyUpdateComplete selects it again after the expansion arrives.
                          selectCurrentOverview(theResult);
                       }
                       else
                       {
                          // A null result leaves the previous model and helper in place and only
                          // clears the busy state.
                          UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false );
                       }
                       ((UserAdministrationDialog)NavigatorViewsPanelHandler.this.dialog).unlockUserTable();
                       
                       _thisFunction.exit();
                   }});
            }
            catch(Exception e) {
               // A failed request is traced and clears busy; the tree keeps its previous model.
               if ( _thisFunction.isTracing( classOf.Error ) ) {
                  _thisFunction.print("EXCEPTION: Navigator view topology request unsuccessful: " + e.toString());
                  _thisFunction.print("EXCEPTION: Request Definition: " + request);
               }
               UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false );
            }
            ((UserAdministrationDialog)NavigatorViewsPanelHandler.this.dialog).unlockUserTable();
         
            _thisFunction.exit();
         }
      };
      
      // setTree returns at once; the tree appears later, when the Swing runnable runs.
      getTopologyThread.start();
      
      _thisFunction.exit();
   }


    /**
     * Formats the node label and view name with the "NAVIGATOR_VIEWS_STATUS_TEXT" pattern and
     * stores the text in the pool under "-1058"; nothing happens while panelActive is false.
     */
    private void setStatus( final String label, final String navViewName )
    {
      if (panelActive)
      {
         // create a new status line string based on the node and the navigator view
         final String args[] = {label, navViewName};
         String statusText = FixMessageFormat.format(msgBundle.getString("NAVIGATOR_VIEWS_STATUS_TEXT"), args);
         
         thePool.setCurrentValue( "-1058", statusText );
      }
    }
   
   
   /** Removes all list and button event handlers
    */
   public void cleanup()
   {
      // Empties the models and detaches every listener this handler added, then releases the
      // helper and drops references; the handler should not be used after this.
      Function _thisFunction = unit.entry(entryOf.Public, "cleanup()");
      
      super.cleanup();
      
      assignedModel.removeAllElements();
      availableModel.removeAllElements();
      
      assignedViews.removeListSelectionListener(this);
      availableViews.removeListSelectionListener(this);
      ((JTree)assignedOverview.getComponent()).removeTreeSelectionListener(this);
      
      addButton.removeActionListener(this);
      removeButton.removeActionListener(this);
      upButton.removeActionListener(this);
      downButton.removeActionListener(this);
      
      // The helper is cleaned up before the reference is dropped.
      if (this.topologyHelper != null)
      {
         this.topologyHelper.cleanup();
         
         this.topologyHelper = null;
      }
      
      if (this.alreadyExpanded != null)
      {
         this.alreadyExpanded.clear();
         this.alreadyExpanded = null;
      }
      
      // Nulling the models means later list calls in this handler would fail, so cleanup has to
      // come last.
      assignedModel     = null;
      availableModel    = null;
      renderer          = null;
      currentTree       = null;
      currentSet        = null;
      lastSelectedNode    = null;
      
      _thisFunction.exit();
   }
   
   //************************************************************
   // implementation of PartialTopologyRequestor interface
   //************************************************************
   
    /**
     * Extract the expanded tree (as an array of path arrays)
     *
     * @return an Array of arrays ('paths') of nodes that define the current expanded tree
     */
    public Array getExpandedObjects()
    {
       // Walks visible rows and records the full node path of every expanded row; rows inside
       // collapsed branches are not visited.
       Function _thisFunction = unit.entry(entryOf.Public, "getExpandedObjects()");
       
       Array expandedPaths = new Array();
       
       int numRows = ((JTree)this.assignedOverview.getComponent()).getRowCount();
       for (int index = 0; index < numRows; index++)
       {
          if (((JTree)this.assignedOverview.getComponent()).isExpanded(index))
          {
             TreePath tp = ((JTree)this.assignedOverview.getComponent()).getPathForRow(index);
             if (tp != null)
             {                   
                // Each stored element is the Object[] from TreePath.getPath, which expandObjects
                // turns back into a TreePath.
                expandedPaths.add(tp.getPath());                       
             }
          }
       }
       
       return (Array)_thisFunction.exitFunction( expandedPaths );
    }

    public void expandObjects( final Array paths )
    {
       // Re-expands each stored path in the current JTree; a path that fails is skipped and the
       // others are still expanded.
       Function _thisFunction = unit.entry(entryOf.Public, "expandObjects(Array)");
       
        if (paths != null)
        {
           for (Enumeration e = paths.elements(); e.hasMoreElements(); )
           {
              try
              {
                 // enumeration is an array of arrays of node objects
                 Object[] nodes = (Object[])e.nextElement();
          
                 // A TreePath built from node objects matches the new model only if those same
                 // objects are in it; nonmatching paths do not expand.
                 TreePath path = new TreePath(nodes);
                 ((JTree)this.assignedOverview.getComponent()).expandPath(path);
              }
              catch(Exception ex)
              {
                    // just ignore problems associated with expanding tree objects
              }              
           }
        }
        
       _thisFunction.exit();
    }

    
    //===========================================
    // PartialTopologyRequestor interface methods
    //===========================================
    
    /**
     * callback for when a portion of the tree is about to be requested
     */
    public void preTopologyRequest( PBasedRequest request )
    {
       // Called by the helper before each partial request: snapshots the expanded paths, makes
       // sure the request carries "-1102" = TRUE, and shows busy with the user table locked until
       // topologyUpdateComplete or topologyRequestFailed.
       Function _thisFunction = unit.entry(entryOf.Public, "preTopologyRequest(PBasedRequest)");
       
       if (this.alreadyExpanded == null)
       {
          this.alreadyExpanded = new Array();
       }
       else
       {
          this.alreadyExpanded.clear();
       }
       // The snapshot is taken before the request changes the graph, since installing a new model
       // later drops the JTree's expansion state.
       this.alreadyExpanded = getExpandedObjects();

       if (request != null)
       {
          // When the request has "-2006", "-1102" is added to its existing constraints only if
          // absent; otherwise a new constraint set holding just "-1102" = TRUE is passed to
          // putConstraints.
          if (request.containsProperty("-2006"))
          {
             PropertySet cons = request.getConstraints();
             if (!cons.containsProperty( "-1102" ))
             {
                cons.putProperty( "-1102", Boolean.TRUE);
             }
          }
          else
          {
             PropertySet cons = new PropertySet();
             cons.putProperty( "-1102", Boolean.TRUE);
             request.putConstraints(cons);
          }
       }

       UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false );
       ((UserAdministrationDialog)this.dialog).lockUserTable();
       
       _thisFunction.exit();
    }
    
    public PBased getNodeReference( final PBased node )
    {
        // Looks the node up in the helper's graph and returns that graph's own instance.
        return (PBased) ((this.topologyHelper.getGraph()).getNode(node));
    }
    
    public PBased getNodeReference( final String id )
    {
        // Resolves a node id through the helper.
        return this.topologyHelper.getNodeReference( id );
    }
    
    /**
     * callback for a completed partial topology request
     */
    public void topologyRequestComplete( final PBasedTree result )
    {
    }
    
    
    /**
     * callback for a failed partial topology request
     */
    public void topologyRequestFailed( final Exception ex, final boolean antiStale )
    {
       ((UserAdministrationDialog)this.dialog).unlockUserTable();
       
       // Undoes the lock and busy state set by preTopologyRequest; the tree keeps its current
       // model.
       UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
    }
    
    /**
     * callback just after request is incorporated into tree 
     */
    public void topologyUpdateComplete( PBasedTree result )
    {	
       // Runs after a partial request is merged: installs the helper's graph in the JTree, adds a
       // dynamic-members child when needed, restores the previous expansion, and finishes a branch
       // expansion started by setTree. Unlock and busy-off run even when the body throws.
       Function _thisFunction = unit.entry(entryOf.Public, "topologyUpdateComplete(PBasedTree)");
       
       try {
    	   // The expansion listener is removed next so the expandPath calls made while restoring
    	   // do not reach treeExpanded and start further requests.
    	   currentTree = (PBasedTree)(this.topologyHelper.getGraph());
           ((JTree)this.assignedOverview.getComponent()).removeTreeExpansionListener(this);
    	   // Only a PBased last node is checked; its "-1103" property must be Boolean TRUE for the
    	   // dynamic-members node to be added.
    	   Object o = (this.lastExpandedObj instanceof PBased) ? ((PBased)this.lastExpandedObj).getProperty("-1103", Boolean.FALSE) : null;
    	   if ((o != null) && (o instanceof Boolean) && (((Boolean) o).booleanValue()))
    	   {
    		   // add user group children nodes on with current children
    		   PBasedModel pb = new PBasedModel(bundle.getString("DYNAMIC_MEMBERS") + "_" + ((PBased)this.lastExpandedObj).getProperty("-1020").toString(), "-1100", bundle.getString("DYNAMIC_MEMBERS"));
    		   pb.putProperty( "-3007", new ImageIcon(ResImage.getImage("TREECLOSED")));
    		   pb.putProperty( "-1100", Boolean.TRUE);
    		   pb.putProperty( "-1034", Boolean.FALSE );
    		   // A placeholder first child is removed before the real child is added, so the
    		   // branch does not show both.
    		   if (currentTree.childNodeCount((PBased)this.lastExpandedObj) > 0) 
    		   {
    	              Object o2 = (Object)this.topologyHelper.getGraph().childNodeAt((PBased)lastExpandedObj, 0); 
    	              if (TreeAdapter.isDummyNode(o2)) {
    	              currentTree.removeNode(o2);
    	              }
    		   }
    		   // The contains check stops repeated updates from adding the node twice.
    		   if (!currentTree.contains(pb))
    			   currentTree.addEdge((PBased)this.lastExpandedObj, pb, null);		   
    	   }
           // A new TreeModelAdapter makes the JTree re-read the whole graph.
           TreeModelAdapter tma = new TreeModelAdapter(currentTree);
           ((JTree)this.assignedOverview.getComponent()).setModel(tma);

           // Expansion saved by preTopologyRequest is reapplied to the new model and then
           // discarded.
           if (this.alreadyExpanded != null)
           {
              expandObjects(this.alreadyExpanded);
              this.alreadyExpanded.clear();
              this.alreadyExpanded = null;
           }

           ((JTree)this.assignedOverview.getComponent()).addTreeExpansionListener(this);
           
           // Only the update that follows setTree's expandBranch prunes placeholder nodes, runs
           // the dummy-node pass and selects the stored node.
           if (expandingBranch)
           {
              PartialTopologyHelper.removeDummyNodes( currentTree );
              PartialTopologyHelper.removeMoreNodes( currentTree );
              
              PartialTopologyHelper.runNodesForDummies( currentTree );
              
              selectCurrentOverview(result);
              expandingBranch = false;
           }
       }
       catch (Exception e) {
       }    
       
       ((UserAdministrationDialog)this.dialog).unlockUserTable();
       UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
       
       _thisFunction.exit();
    }

    private void selectCurrentOverview( final PBasedTree result )
    {
       // Finds the node whose "-1020" equals currentSet's "-5004", marks it selected through
       // "-1034", then selects it in the JTree and scrolls it into view; currentSet must have been
       // set by setTree.
       Function _thisFunction = unit.entry(entryOf.Public, "selectCurrentOverview");
       
       PBased node = null;
       PropertySet nodeKey = new PropertySet();
       nodeKey.putProperty("-1020", currentSet.getProperty("-5004"));
       if ((nodeKey != null) && (currentTree != null))
       {
          // When no node matches, the method only traces and leaves the JTree selection unchanged.
          node = currentTree.findFirstNode(nodeKey);
           
          try {
             if (node != null)
             {
                // force selected state in to node properties
                ((MutablePBased)node).putProperty( "-1034", new Boolean(true) );
                
                Object[] pathNodes = currentTree.getPathForNode(node);
                
                // When the graph gives no path, a path holding just the node is used.
                if (pathNodes == null)
                {
                   pathNodes = new Object[1];
                   pathNodes[0] = node;
                }
                
                // The renderer's active path is set to the same path that is selected.
                TreePath tp = new TreePath(pathNodes);
                ((TreeCellRendererAdapter)((JTree)this.assignedOverview.getComponent()).getCellRenderer()).setActivePath( tp );
                
                ((JTree)this.assignedOverview.getComponent()).setSelectionPath(tp);
                ((JTree)this.assignedOverview.getComponent()).scrollPathToVisible( tp );
             }
          }
          catch(Exception e) {
             if ( _thisFunction.isTracing( classOf.Error ) ) {
                _thisFunction.print("EXCEPTION: Navigator root selection: " + e.toString());
                result.dumpModel("Node that was to be selected: " + node);
             }
          }
       }
       
       _thisFunction.exit();
    }
    
    /**
     * Do nothing.  Do not reference the parameter
     *
     * @param node a PBased object that should be added by reference to the tree (!!! do no replace existing one !!!)
     */
    public void addNodeReference( final PBased node )
    {
    }

    /**
     * Left empty; this handler keeps no node references of its own.
     */
    public void removeNodeReference( final PBased node )
    {
    }
    
    /**
     * Expand - tree callback to expand a specific tree node.
     *
     * @param event a TreeExpansionEvent object defining which node in the JTree must expand
     */
    public void treeExpanded( final TreeExpansionEvent event )
    {
       // Asks the helper to load children of the expanded node, then adds a dynamic-members child
       // under each of its children whose "-1103" flag is TRUE.
       Function _thisFunction = unit.entry(entryOf.Public, "treeExpanded(TreeExpansionEvent)");
       
        // get selected node's children
        final TreePath path = event.getPath();  // identifies the node that was expanded within the tree
        if (path instanceof TreePath)
        {
               
            if (lastExpandedObj == null)
            {
                lastExpandedObj = ((TreePath)path).getLastPathComponent();
            } 
            else
            {
                lastExpandedObj = (Object)((TreePath)path).getLastPathComponent();
            }
               
               
            // The helper's expandNode request leads to preTopologyRequest and, after the merge, to
            // topologyUpdateComplete.
            if (lastExpandedObj instanceof PBased)
            {
                this.topologyHelper.expandNode( (PBased)lastExpandedObj );
            }
            // now see if any child is a dynamic parent
            Enumeration e = (this.topologyHelper.getGraph()).childNodes((PBased)lastExpandedObj);
            while(e.hasMoreElements())
            {
                Object obj = e.nextElement();
               
	    	   // Children are scanned in the helper's graph right after expandNode is called;
	    	   // nodes it merges later are handled by topologyUpdateComplete.
	    	   if ((obj != null) && (obj instanceof PBased))
	    	   {
	              Object o = ((PBased)obj).getProperty("-1103", Boolean.FALSE);
        		  if ((o != null) && (o instanceof Boolean) && (((Boolean) o).booleanValue()))
        		  {
        		       // add dynamic children node
        		       PBasedModel pb = new PBasedModel(bundle.getString("DYNAMIC_MEMBERS") + "_" + ((PBased)obj).getProperty("-1020").toString(), "-1100", bundle.getString("DYNAMIC_MEMBERS"));
        		       pb.putProperty( "-3007", new ImageIcon(ResImage.getImage("TREECLOSED")));
        		       pb.putProperty( "-1100", Boolean.TRUE);
        		       pb.putProperty( "-1034", Boolean.FALSE );      
        		       // A placeholder first child is removed before the dynamic-members node is
        		       // added, as in topologyUpdateComplete.
        		       if ((this.topologyHelper.getGraph()).childNodeCount((PBased)obj) > 0) 
        		       {
        	                  Object o2 = (Object)this.topologyHelper.getGraph().childNodeAt(obj, 0);
        	                  if (TreeAdapter.isDummyNode(o2))
        	                      (this.topologyHelper.getGraph()).removeNode(o2);
        		       }
        			   if (!(this.topologyHelper.getGraph()).contains(pb))
        			   (this.topologyHelper.getGraph()).addEdge(obj, pb, null);
        		   } 
                }
            }
        }
        
        _thisFunction.exit();
    }
    

    
    /**
     * Collapse - tree callback to collapse a specific node in the tree.
     *
     * @param event a TreeExpansionEvent object defining which node in the JTree must collapse
     */
    public void treeCollapsed( final TreeExpansionEvent event )
    {
    }
    
    public void setDataValidity()
    {
        // Decides whether the assigned views are acceptable and records the answer in the pool
        // under "-1057"; it reads the "-12107" value that getData stores.
        Function _thisFunction = unit.entry(entryOf.Public, "setDataValidity()");
        
        Integer reason = null;
        boolean missingNAVVIEW = true;
        String message = null;
        String title = null;
        
        // Missing means "-12107" is null or empty; for example, two stored user views make it
        // valid at once.
        Array navViews = (Array) thePool.getCurrentValue("-12107");
        if (navViews == null)
       {
           missingNAVVIEW = true;
       }
       else
       {
           if (navViews.isEmpty())
           {
               missingNAVVIEW = true;
           }
           else
           {
               missingNAVVIEW = false;
           }
      }
        // check for valid nav views.  still valid if there are group-defined views assigned
       if (haveViewsFromGroup)
       {
          // A group-contributed view is enough even with no user views stored.
          missingNAVVIEW = false;
       }
        
      if(missingNAVVIEW == true)   // invalid assigned view data
      {
          Object resource_type =  null;
          // The prompt text depends on "USER_DIALOG_TABLE_TYPE": absent counts as 0 (user text), 1
          // gives group text; other values leave message and title null.
          if(thePool != null)
          {
              resource_type = thePool.getCurrentValue("USER_DIALOG_TABLE_TYPE");
          }
          if(resource_type == null)
          {
              reason = new Integer(0); 
          }
          else
          {
              reason = (Integer) resource_type;
          }
          
          switch(reason)
          {
          case 0:
              message = msgBundle.getString("USER_AND_GROUP_INVALID_NAV_VIEWS_COUNT");
              title =  bundle.getString("USER_INVALID_DEFINITION");
              break;
          case 1:
              message = msgBundle.getString("GROUP_NAV_VIEWS_COUNT");
              title =  bundle.getString("GROUP_INVALID_DEFINITION"); 
          }
      
         // An OK/Cancel confirmation owned by the panel's frame; OK accepts the empty assignment.
         int ok = JOptionPane.showConfirmDialog(WindowAdapter.getFrame(this.cPanel),
                message, title, JOptionPane.OK_CANCEL_OPTION);
         
         
         // YES_OPTION has the same value as OK_OPTION. A closed dialog returns neither case, so
         // "-1057" and panelActive stay as they were.
         switch (ok)
         {
           case JOptionPane.YES_OPTION:
             if ( _thisFunction.isTracing( classOf.Detail ) )
             {
                  _thisFunction.print("OK to save user with no navigator views");
             }
            // Accepted: "-1057" true, and panelActive false stops status updates.
            thePool.setCurrentValue("-1057", new Boolean(true));
            panelActive = false;
            break;
         
         case JOptionPane.CANCEL_OPTION:
            if ( _thisFunction.isTracing( classOf.Detail ) )
            {
                 _thisFunction.print("DO NOT save user with no navigator views");
            }
            // Cancelled: "-1057" false, and panelActive stays true so the user can keep editing.
            thePool.setCurrentValue("-1057", new Boolean(false));
            panelActive = true;
            break;
         }
      }
      
      else
      {
          // Valid data is accepted without a prompt.
          thePool.setCurrentValue("-1057", new Boolean(true));
          panelActive = false;
      }
      _thisFunction.exit();
    }
    
    /** Used to tell the handler to which dialog it beongs.
     */
    public void setDialog(PresentationAdapter dialog)
    {
       // Must be called before setData, setTree or any topology callback, since those cast this
       // adapter to UserAdministrationDialog to lock and unlock its user table.
       this.dialog = dialog;
   }
    
    
    /**
     * Marks group-contributed entries with the group icon, a tooltip and light grey text, and
     * black text when selected; other entries keep the base renderer's look with an empty tooltip.
     */
    public class NavigatorViewObjectRenderer extends DefaultListCellRenderer
       {
          public Component getListCellRendererComponent(JList list, 
                                        Object value, 
                                        int index, 
                                        boolean isSelected, 
                                        boolean cellHasFocus)
          {
             // The base call resets text, icon and colours for each cell, so only the group case
             // has to set them.
             super.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);
          
             if (value instanceof NavigatorViewObject)
             {
                NavigatorViewObject nvo = (NavigatorViewObject) value;
                
                // An entry on both lists is drawn as a group view too, since only isGroupView is
                // checked.
                if (nvo.isGroupView())
                {
                    setHorizontalTextPosition(SwingConstants.LEADING);
                    setIcon(groupIcon);
                    setToolTipText(textGroupContribution);
                    if (isSelected)
                    {
                        setForeground(Color.black);
                    }
                    else
                    {
                        setForeground(Color.lightGray);
                    }
                }
                else
                {
                    this.setToolTipText("");                    
                }
             }      
             return this;
          }
       }
       /**
        * groupIcon and textGroupContribution are loaded once and shared by every rendered group
        * entry.
        */
       static private final ImageIcon groupIcon = new ImageIcon(KfwImageBundle.getBundle().getImage("USERGROUP_SMALL"));
       static private final ImageIcon blankIcon = new ImageIcon(KfwImageBundle.getBundle().getImage("BLANK"));      
       static private final String textGroupContribution = bundle.getString("CONTRIBUTED_BY_GROUP");
       
      /**
       * Blocks removal when any selected entry is a group view, including one also held directly
       * by the user; for example, selecting a user-only view and a group view returns false.
       */
      public boolean allowRemoval()
      {
         boolean retVal = true;
         Object[] views = assignedViews.getSelectedValues();
          
         for (int i = 0; i < views.length; i++)
         {
            Object obj = views[i];
             
            // Entries that are not NavigatorViewObjects are skipped and do not block removal.
            if ((obj instanceof NavigatorViewObject) && (obj != null))
            {
               if (((NavigatorViewObject)obj).isGroupView())
               {
                   retVal = false;
                  break;
               }
            }
         }
         return retVal;
      }
   
}
