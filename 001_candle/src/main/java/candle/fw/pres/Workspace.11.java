package candle.fw.pres;

import candle.fw.model.FactoryBased;
import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SerializablePropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.ObjectContainer;
import candle.fw.util.Timed;
import candle.kjr.help.HelpManager;
import candle.kjr.model.ExpressionPeer;
import candle.kjr.model.FilterPeer;
import candle.kjr.model.Identifiable;
import candle.kjr.model.LinkPeer;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.LinkTargetPeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.panel.CPanel;
import candle.kjr.swing.ControlFactory;
import candle.kjr.swing.MultiLineToolTipJLabel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.tree.TreePath;

public class Workspace extends PBasedModel implements FactoryBased, WorkspaceLayoutNotifier, ActionAdapterListener, PBasedModel.Listener, Timed, WorkplacePeer, LinkSourcePeer, ObjectContainer,AppContextBindable
{
    static Unit unit;
    
    /**
     * The presentation adapter containing this workspace.
     */
    private transient PresentationAdapter parentContainer;
    
    /**
     * A wrapper for objects in the view list.
     */
    public class ListElement 
    {
        private transient PBased value;
        
        /**
         * Create a ListElement wrapping value.
         * @param value the object wrapped by the ListElement
         */
        public ListElement(PBased value)
        {
            this.value = value;
        }
        
        public String toString()
        {
            Object potentialStrings= 
                value.getProperty("-1022");
            
            if(potentialStrings instanceof String)
                return
                    NamedAttributeHelper.resolveText( (String) potentialStrings);
            else
                return (String)value.getProperty("-1022");
        }
        
        public PBased getValue()
        {
            return value;
        }
    }
    
    /**
     * The application context this workspace is bound to.
     */
    private transient CNPAppContext appContext;
    
    /**
     * The navigator of this workspace.
     */
    private transient Navigator navigator;
    
    /**
     * The cached toolbar definition.
     */
    private transient ActionListDefinition toolBarDefinition;
    
    /**
     * The cached menubar definition.
     */
    private transient MenuDefinition menuBarDefinition;
    
    /**
     * The menu definition for this workspace's menu.
     */
    private transient MenuDefinition workspaceMenuDef;
    
    /**
     * The menu definition for this workspace's submenu.
     */
    private transient MenuDefinition workspaceSubmenuDef = null;
    
    /**
     * The list of workspaces associated with this workspace.
     */
    private transient PBasedSequence workspaces;
    
    /**
     * The layout manager.
     */
    private transient AdapterLayoutMgr layoutMgr;
    
    /**
     * The context group handling auto-refreshes.
     */
    private transient ContextGroup ctxGroup;
    
    /**
     * The lifecycle listener for adapters open in the context
     */
    private transient AdapterLifecycleListener ctxAdapterListener; 
    
    /**
     * The dispatcher holding the workspace actions.
     */
    private transient ActionDispatcher actionDispatcher; 
    
    /**
     * The glass pane used to detect mouse events over an adapter.
     */
    private transient WorkspaceGlassPane wsGlassPane;
    
    /**
     * The component holding the glass pane.
     */
    private transient Component glassPaneHolder;
    
    /**
     * Identifies the layout element (slot) of this workspace.
     */
    private transient Object slot;
    
    /**
     * The multi line tool tip label used as the title. 
     */
    private transient MultiLineToolTipJLabel title;
    
    /**
     * The transient list of targets for outgoing links that can be accessed
     * via this workspace.
     */
    private transient PBasedList linkTargets = new PBasedList();
    
    /**
     * The tree adapter used to supply link targets.
     */
    private transient TreeAdapter potentialLinkTargetTreeAdapter;
    
    /**
     * Auxiliary tree adapter to supply link targets.
     */
    private transient TreeAdapter nextTermTreeAdapter;
    
    /*
     * A collection of adapter states maintained by the workspace.
     */
    private transient Array componentStates = null;
    
    /*
     * A collection of menu item states.
     */
    private transient Array menuStates = null;
    
    /*
     * A collection of links associated with this workspace.
     */
    private transient PBasedList links = null;
    
    /**
     * The <code>Object</code> cursored when saving the workspace.
     */
    private transient Object savedCursoredObject;
    
    /**
     * The adapter having the cursored <code>Object</code> selected
     * when saving the workspace.
     */
    private transient PresentationAdapter savedCursoredAdapter;
    
    /**
     * A <code>Sequence</code> of the objects selected when saving the workspace.
     */
    private transient Sequence savedCurrentSelection;

    /**
     * Check for refresh started.
     * @return <code>true</code> when refresh started
     */
    public final boolean isAutoRefreshStarted()
    {
        boolean active = false;
        ActionAdapter action = actionDispatcher.getAction(325);
        if(action != null && action.isSelected() == false)
            active = true;
        return active;
    }
    
    /**
     * Check for refresh running.
     * @return <code>true</code> when refresh running
     */
    public final boolean isAutoRefreshActive()
    {
        boolean active = false; 
        if(this.isAutoRefreshStarted() == true)
        {
            if(actionDispatcher.getAction(335).getResourceGroup() ==
              actionDispatcher.getAction(340).getResourceGroup())
                active = true;
        }
        return active;
    }
    
    /**
     * Start the auto-refresh action.
     * @param refreshFrequency the refresh interval, also the id of the matching action
     */
    public final void startAutoRefresh(long refreshFrequency)
    {
        Function function =
        unit.entry(entryOf.Public, "startAutoRefresh(long)");
        
        if(refreshFrequency > 0)
        {
            if(ctxGroup != null)
                ctxGroup.startAutoRefresh(refreshFrequency, this);
            this.deselectAutoRefresh();
            actionDispatcher.getAction((int)refreshFrequency).setSelected(true);
            actionDispatcher.getAction(335).setResourceGroup(
                actionDispatcher.getAction(340).getResourceGroup());
            actionDispatcher.getAction(335).setEnabled(true);
            
            function.exit();
        }
        else
        {
            throw new IllegalArgumentException("Request interval is invalid; must be a non-zero, positive value");
        }
    }
    
    /**
     * Stop the auto-refresh action.
     */
    public final void stopAutoRefresh()
    {
        if(ctxGroup != null)
            ctxGroup.stopAutoRefresh();
        
        this.deselectAutoRefresh();
        actionDispatcher.getAction(325).setSelected(true);
        this.enableRefreshOptions(true);
    }
    
    /**
     * Pause the auto-refresh action.
     */
    public final void pauseAutoRefresh()
    {
        if(ctxGroup != null)        
            ctxGroup.pauseAutoRefresh();
        
        actionDispatcher.getAction(335).setResourceGroup(
            actionDispatcher.getAction(345).getResourceGroup());
    }
    
    /**
     * Resume the auto-refresh action.
     */
    public final void resumeAutoRefresh()
    {
        if(ctxGroup != null)          
            ctxGroup.resumeAutoRefresh();
               
        actionDispatcher.getAction(335).setResourceGroup(
            actionDispatcher.getAction(340).getResourceGroup());
    }
    
    /**
     * Enable or disable all refresh options.
     * @param toggle <code>true</code> to enable;
     * <code>false</code> otherwise.
     */
    public final void enableRefreshOptions(boolean toggle)
    {
        if(actionDispatcher != null)
        {
            if (!SystemStateMgr.inHistoricalNavigationMode())
            {    
                actionDispatcher.getAction(315).setEnabled(toggle);
            }    
            actionDispatcher.getAction(30).setEnabled(toggle);
            actionDispatcher.getAction(60).setEnabled(toggle);
            actionDispatcher.getAction(300).setEnabled(toggle);
            actionDispatcher.getAction(900).setEnabled(toggle);
            actionDispatcher.getAction(3600).setEnabled(toggle);
            actionDispatcher.getAction(325).setEnabled(toggle);
            if(toggle == true)
            {
                if(actionDispatcher.getAction(325).isSelected() == false)
                    actionDispatcher.getAction(335).setEnabled(toggle);
                else
                    actionDispatcher.getAction(335).setEnabled(false);
            }
            else
            {
                actionDispatcher.getAction(335).setEnabled(toggle);
            }
        }
    }
    
    /**
     * Deselect all auto-refresh options.
     */
    public final void deselectAutoRefresh()
    {
        Function function =
        unit.entry(entryOf.Public, "deselectAutoRefresh()");
        
        if(actionDispatcher != null)
        {
            actionDispatcher.getAction(30).setSelected(false);
            actionDispatcher.getAction(60).setSelected(false);
            actionDispatcher.getAction(300).setSelected(false);                   
            actionDispatcher.getAction(900).setSelected(false);                   
            actionDispatcher.getAction(3600).setSelected(false);                   
            actionDispatcher.getAction(325).setSelected(false);
        }
        function.exit();
    }
    
    /**
     * Clean up this <code>Workspace</code>, releasing its resources and
     * nulling out local variables and cached GUI-elements.
     * @param normalCleanUp If this parameter is set to true, a full cleanup is
     * performed. Otherwise only part of the resources are released.
     */
    public void cleanup(boolean normalCleanUp)
    {
        Function function =
        unit.entry(entryOf.Public, "cleanup(boolean)");
        
        // Remove state listener interface
        SystemStateMgr.removeStateListener(this);
        
        if(this.componentStates != null)
        {
            this.componentStates.clear();
            this.componentStates = null;
        }
        
        if(this.menuStates != null)
        {
            this.menuStates.clear();
            this.menuStates = null;
        }
        
        if(normalCleanUp)
        {
            if (navigator != null)
            {
                navigator.cleanup();
                navigator = null;
            }
            
            if(this.workspaceMenuDef != null)
            {
                this.workspaceMenuDef.clear();
                this.workspaceMenuDef = null;
            }
            
            if(this.workspaceSubmenuDef != null)
            {
                this.workspaceSubmenuDef.clear();
                this.workspaceSubmenuDef = null;
            }
            
            this.parentContainer = null;
            this.toolBarDefinition = null;
            this.menuBarDefinition = null;
            this.layoutMgr = null;
            this.slot = null;
            
            if(this.title != null)
            {
                this.title.removeAll();
                this.title = null;
            }
            
            if(actionDispatcher != null)
            {
                actionDispatcher.removeListener();
                actionDispatcher.cleanup();
                actionDispatcher = null;
            }
            
            if(this.links != null)
            {
                this.links.clear();
                this.links = null;
            }
        }
        
        if(ctxGroup != null)
        {
            ctxGroup.cleanup();
            ctxGroup = null;
        }
        this.ctxAdapterListener = null;
        
        // null the WorkspaceGlassPane and its holder
        wsGlassPane = null;
        glassPaneHolder = null;
        
        if(potentialLinkTargetTreeAdapter != null)
        {
            potentialLinkTargetTreeAdapter.cleanup();
            potentialLinkTargetTreeAdapter = null;
        }
        
        if(nextTermTreeAdapter != null)
        {
            nextTermTreeAdapter.cleanup();
            nextTermTreeAdapter = null;
        }
        
        if(savedCurrentSelection != null)
        {
            savedCurrentSelection.clear();
            savedCurrentSelection = null;
        }
    
        this.savedCursoredObject = null; 
        this.savedCursoredAdapter = null; 
        
        function.exit();
    }
    
    /**
     * Removes the reference to the <code>CNPAppContext</code>.
     * @param context The <code>CNPAppContext</code> that is being discarded.
     * @return <code>true</code>
     */
    public boolean detachAppContext(CNPAppContext context)
    {
        // Assign a working trace object.
        
        Function function =unit.entry (entryOf.Public, "detachAppContext()");
        
        if(function.isTracing (classOf.Detail))
           function.print("Workspace detached from " + "CNP Applet: " + appContext.getAppletID()); 
        appContext = null;
        return function.exitFunction(true);
    }

    /**
     * Binds an application context to this workspace.
     * @param    context        The <code>CNPAppContext</code> to bind.
     * @return    <code>true</code>
     */
    public boolean bindAppContext(CNPAppContext context)
    {
        // Assign a working trace object.
        
        Function function =unit.entry (entryOf.Public, "bindAppContext()");
        this.appContext = context;
        if(function.isTracing (classOf.Detail))
           function.print("Workspace bound to CNP Applet: "+ this.appContext.getAppletID()); 
        return function.exitFunction(true);
    }

    /**
     * Invoked when the application context has been updated; the workspace
     * requires no action.
     * @param    context     The new <code>CNPAppContext</code>.
     * @return    The return value will be <code>true</code>.
     */
    public boolean updateAppContext(CNPAppContext context)
    {
        // Assign a working trace object.
        
        Function function =unit.entry (entryOf.Public, "updateAppContext()");
        if(function.isTracing (classOf.Detail))
           function.print("Workspace requires no action");
        return function.exitFunction(true);
    }
    
    /**
     *  Accessor method for the bound application context.
     *  @return    The bound <code>CNPAppContext</code>.
     */
    public CNPAppContext getAppContext()
    {
         return appContext;
    }


    /**
     * Returns no identifiable object.
     */
    public Identifiable getIdentifiableObject( Object obj )
    {
        return null;
    }

    /**
     * Returns this workspace as the link source.
     */
    public LinkSourcePeer getLinkSource( Object obj )
    {
        LinkSourcePeer source = null;
        source = this;
        return source;
    }

    /**
     * Returns the known link target with the given id, or a new one.
     */
    public LinkTargetPeer getLinkTarget( Object obj )
    {
        Proxy target = null;
        
        if(obj != null)
        {
           Proxy t = null; 
           for(Enumeration enumeration = linkTargets.elements(); enumeration.hasMoreElements();)
           {
               t = (Proxy) enumeration.nextElement();
               if(t.getId().equals(obj))
               {
                   target = t;
                   break;
               }
           }
           if(target == null)
               target = new Proxy(obj);
        }
        return target;
    }

    /**
     * Returns no filter.
     */
    public FilterPeer makeFilter()
    {
        FilterPeer filter = null;
        return filter;
    }

    /**
     * Returns the user links whose context is available.
     */
    public JList getLinkList( LinkSourcePeer source )
    {
        Link link = null;
        
        PBasedList props = (PBasedList)getProperty( "-10103" );
        
        PBasedList execLinks = new PBasedList();
        
        if( props != null)
        {
            // get a context pool to test to see if
            // we have a valid context for each link
            
            PropertyContextPool myContext = getModelContext();
            
            Object object = null;
            
            Enumeration enumeration = props.elements();
            
            while( enumeration.hasMoreElements() )
            {
                object = enumeration.nextElement();
                
                if( object instanceof Link )
                {
                    link = (Link)object;
                    
                    link.pushLinkContext(myContext, true);
                    
                    // remove link elements that do not
                    // have the required context
                    
                    if(link.contextIsAvailable(getModelContext()))
                    {
                        execLinks.add(object);
                    }
                    
                    link.popLinkContext(myContext);
                }
            }
        }
        return ControlFactory.makeJList( execLinks.elements() );
    }

    /**
     * Returns a deep copy of the selected link.
     */
    public LinkPeer getLink( JList list, Object selected )
    {
        Link l = null;
        
        if( selected instanceof Link )
        {
            // clone the link object to prevent
            // modified link from being saved
            
            try 
            {
                l = (Link)((Link)selected).cloneDeep();
            }
            catch( CloneNotSupportedException e )
            {
                // ignore
            }
            
            // Use the current context as source context
            // when the link has none.
            if(l.getProperty("SOURCE_CONTEXT") == null)
                l.saveSourceContext(getModelContext());
        }
        return l;
    }

    
    /**
     * Inserts an element into the link list.
     */
    public void insertElementAt( JList list, Object link, int index )
    {
        ControlFactory.insertElementAt( list, link, index );
    }

    
    /**
     * Creates a new link with the current source context.
     */
    public LinkPeer makeLink()
    {
        Link link = new Link();
        
        if(link != null)
           link.saveSourceContext(this.getModelContext());

        return link;
    }

    
    /**
     * Adds a user link; returns 2 when it already exists.
     */
    public int addLink( LinkPeer link )
    {
        int result = 1;
        
        PBasedList props = (PBasedList)getProperty( "-10103" );
        
        if( props == null )
        {
            props = new PBasedList();
        }
        
        if( props.contains(link) )
        {
            result = 2;
        }
        else
        {
            props.add(link);
            
            putProperty( "-10103", props );
            
            result = 1;

            setWorkspaceChanged(true);
        }
        
        return result;
    }

    /**
     * Replaces the user link with the same id; returns 3 when not found.
     */
    public int replaceLink( LinkPeer link )
    {
        int result = 3;
        
        PBasedList props = (PBasedList)getProperty( "-10103" );
        
        if( props != null && link instanceof Link )
        {
            PropertySet properties = new PropertySet();
            
            properties.putProperty("-1020", ((Link)link).getId() );
            
            Link l = (Link)props.find(properties).nextElement();
            
            if( l != null )
            {
                props.replace( l, link );
                result = 1;
                
                setWorkspaceChanged(true);
            }
        }
        return result;
    }

    /**
     * Removes a user link; returns 3 when not found.
     */
    public int removeLink( LinkPeer link )
    {
        int result = 1;
        
        PBasedList props = (PBasedList)getProperty( "-10103" );
        
        if( props != null )
        {
            if( props.contains(link) )
            {
                props.remove( link );
                
                putProperty( "-10103", props );
                
                result = 1;

                setWorkspaceChanged(true);
            }
            else
            {
               result = 3;
            }
        }
        return result;
    }
    
    /**
     * This method updates the local gallery, saves it and queues the
     * thumbnail for writing.
     * @param currTN Handle to the thumbnail being re-purposed.
     * @param deleted <code>true</code> if the nail is to be deleted.<code>false</code> if it is to be added
     */
    private void updateWorkspaceGallery(ThumbNail currTN, boolean deleted)
    {
        Function function =
            unit.entry(entryOf.Private, "updateWorkspaceGallery(PBased, boolean)");

        WorkspaceGallery gal = (WorkspaceGallery)workspaces.getProperty(
            "WSGALLERY");
        String thumbNailId = (String)(currTN.getProperty("-1020",""));

        if(deleted == true)
            gal.removeThumbNail(thumbNailId);
        else
            gal.addThumbNail(currTN);

        saveWorkspaceGallery(gal, false);
        
        currTN.putProperty("-2030", (deleted == true)?(2):(1));
        currTN.putProperty("-1021", workspaces.getProperty("-1021"));
        
        Workplace.getThumbNailWriter().addThumb(currTN);
        
        if(function.isTracing(classOf.Detail))
            function.print("Added ThumbNail to ThumbNailWriter queue: id: " + thumbNailId );
        
        function.exit();
    }
    
    /**
     * Saves the workspace gallery of the workspace list.
     * @param pbased The gallery to save.
     * @param updateWorkspaceMenu <code>true</code> to update the menu afterwards.
     */
    public void saveWorkspaceGallery(WorkspaceGallery pbased, boolean updateWorkspaceMenu)
    {
        Function function =
            unit.entry(entryOf.Public, "refreshWorkspaceGroup(WorkspaceGallery,boolean)");
        String type = (String) workspaces.getProperty("-1021");
        String name = (String) workspaces.getProperty("-1020");
        
        try
        {
            // Define the request object required for save
            PBasedRequest req = RequestFactory.makeRequest("WSGALLERY", 1, type, name);
            PropertySet props = new SerializablePropertySet();
            props.putProperty("-2051", pbased);
            req.setObject(props);
        
            req.execute();
            if(function.isTracing(classOf.Detail))
                function.print("Gallery saved: type: " + type + ", ID: " + name);
            
            if(updateWorkspaceMenu == true)
                this.updateMenu();
        }
        catch (Exception e)
        {
            if(function.isTracing(classOf.Error))
            {
                function.print("Exception occurred saving gallery");
                function.print("Gallery type: "+ type + ", ID: " + name);
                function.print(e, true);
            }
        }
        
        function.exit();
        return;
    }

    /**
     * Create an expression for a link.
     * @param obj the link
     * @return the expression, or <code>null</code> if obj is not a link
     */
    public ExpressionPeer makeExpression(Object obj)
    {
        Expression expression = null;
        if(obj instanceof Link)
            expression = new Expression((Link)obj);
        return expression;
    }

    /**
     * Create an information panel in the input role.
     * @param role the role in which panel is being created
     * @return the panel
     */
    public JComponent makeInformationPanel(String role)
    {
      JPanel panel = new JPanel(new BorderLayout());
      BrowserAdapter adapter = new BrowserAdapter(HelpManager.idToURL(role));
      adapter.setPopupEnabled(false);
      adapter.registerComponentListeners();
      adapter.updateComponentFromState();
      panel.add((Component)adapter.getComponent(), BorderLayout.CENTER);
      return panel;
    }

    /**
     * Destroy the panel.
     * @param panel the panel to destroy
     */
    public void destroyInformationPanel(JComponent panel)
    {
      BrowserAdapter adapter = ((BrowserAdapter.BrowserPanel)panel.getComponent(0)).getAdapter();

      appContext.detachObject(adapter);

      adapter.deactivate();
      adapter.end();
    }
    
    /**
     * Return the id of this workspace.
     * @return the id
     */
    public Object getId()
    {
        return (String)getProperty("-1020");
    }

    /**
     * Set the object ID
     * @param id the object ID to set
     */
    public void setId(int id)
    {
        // Do nothing
    }
    
    /**
     * Accessor method for the <code>name</code> property for this
     * <code>Workspace</code>, falling back to the model's name.
     * @return the name property.
     */
    public String getName()
    {
        String name = (String)getProperty("-1022");
        if(name == null || name.equals(""))
            name = (String)getModel().getProperty("-1022");
        return name;
    }
    
    public void setName(String name)
    {
        if (name != null)
            putProperty("-1022", name);
    }

    public String getDescription()
    {
        return (String) getProperty("-1023");
    }


    public void setDescription(String description)
    {
        if (description != null)
            putProperty("-1023", description);
    }


    public CPanel getLinkTargetSelectorPanel(Hashtable parmHash) 
    {
        CPanel thePanel = null;
        
        Function function =
            unit.entry (entryOf.Public, "getLinkTargetSelectorPanel()");
        
        // place the local navigator on the client controller list for
        // possible later processing at runtime
        
        parmHash.put("navigator", this.navigator);
        
        thePanel = (CPanel)
            KfwBundle.getBundle().getPanel("panels/LinkTargetSelectorPanel.ser",
                                           parmHash, false);
        
        if (thePanel != null)
        {
         // Call the getClassHandler method to set up
         // the panel's controller
         thePanel.getClassHandler();
         }
        
        return (CPanel) function.exitFunction(thePanel);
    }

    /** 
     * Returns the proxy target object created from the passed TreePath 
     * object
     */ 
    
    public LinkTargetPeer getLinkTarget(Object model, JTree tree, TreePath treePath)
    {
        LinkTargetPeer proxy = null;
        
        if(treePath != null)
        {
           Object obj = treePath.getLastPathComponent();
           
           if(obj instanceof PBasedModel)
           {
               PBasedModel target = (PBasedModel)obj;
               proxy =  new Proxy(model, target, treePath);
               
               Object test = null;
               for(Enumeration enumeration = linkTargets.elements(); enumeration.hasMoreElements(); )
               {
                   test = enumeration.nextElement();
                   if(((Proxy)test).getId().equals(proxy.getId()))
                   {
                       linkTargets.remove(test);
                       break;
                   }
               }
               linkTargets.add(proxy);
               
           }
        }
        return proxy;
    }

    public ListModel getPotentialTargetViews(Object currModel)
    {
        // Assign a working object.
        
        Function function = null;
        
         // Assign local declarations.
        
        PBasedSequence targetsList = null;
        PBased rootNode = null;
        
        
        function = unit.entry (entryOf.Public, "getPotentialTargetViews(Object)");
        
        // Create a default list model
        
        DefaultListModel listModel = null;
        listModel = new DefaultListModel();
        
        if(currModel instanceof PBasedModel)
        {
            PBasedModel model = (PBasedModel)currModel;
            
            // Retrieve the collection of workspace targets
            
            targetsList = navigator.getWorkspaceGroup(model, true);
            if(targetsList != null && targetsList.size() != 0)
            {
               PBased  aTarget = null;
        
               // Add each workspace to the list of workspace targets
        
               for(Enumeration enumeration = targetsList.elements(); enumeration.hasMoreElements(); )
               {
                   aTarget = (PBased)enumeration.nextElement();
                   listModel.addElement(new ListElement(aTarget));
               }
            }
            else
            {
                // Use a default workspace definition for the model
                
                rootNode = Navigator.createDefaultWorkspaceDef(model);
                listModel.addElement(new ListElement(rootNode));
            }
        }
        
        // Exit the getPotentialTargetViews method.
        
        return (ListModel) function.exitFunction(listModel);
    }
    
    /**
     * implements getValue(String key) for ObjectContainer by looking
     * the key up in the model context.
     */ 
    public Object getValue(String key)
    {
        Object value = null;
        
        PropertyContextPool ctx = getModelContext();

        if(ctx != null && key != null)
            value = ctx.getProperty(key);

        return value;
    }
    
}
