package candle.fw.pres;
import candle.fw.model.FactoryBased;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.ObjectContainer;
import candle.fw.util.Timed;
import candle.kjr.model.AttributePeer;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.LinkTargetPeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLineToolTipJLabel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.SegmentedString;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;
import java.awt.Component;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
The Workspace element supports positioning of adapters
along with their presentation assets in a window, and provides
container functionality for adapter contexts.
*/
public class Workspace extends PBasedModel
    implements
         FactoryBased
        ,WorkspaceLayoutNotifier
        , ActionAdapterListener
        , PBasedModel.Listener
        , Timed
        , WorkplacePeer
	, LinkSourcePeer
        , ObjectContainer
	,AppContextBindable
{
    static Unit unit;
    static Unit unit2;
    static Unit unit3;
    static Unit unit4;
    private static BitSet NOT_PERSISTED;
    private static ImageIcon workspaceIcon;
    private static ImageIcon navigatorIcon;
    private static Bundle bundle;
    private static final ResourceGroup historicalNavResourceGroup;
    private static final ResourceGroup nonHistoricalNavResourceGroup;
    private static final String historicalNavigationText;

    /** List entry wrapping a PBased value, displayed by its resolved name. */
    public class ListElement {
        private transient PBased value;

        public ListElement(PBased value) {
            this.value = value;
        }

        public String toString() {
            Object name = value.getProperty("-1022");
            if(name instanceof String) {
                return NamedAttributeHelper.resolveText((String)name);
            }
            return (String)value.getProperty("-1022");
        }

        public PBased getValue() {
            return value;
        }
    }

    /** The Workspace Proxy functions as a virtual presentation asset (link target)
    for the purpose of providing an access method to workspace contents.  It
    serves as the Views Communications Layer link target for the loaded Workspace.
    */
    public class Proxy implements LinkTargetPeer {
        /** Reference to Workspace container (absolutes). */
        private PBasedModel model;
        /** Reference to structural contents (dynamic). */
        private PBasedArray id;
        /** This constructor performs a deep copy utilizing the TreePath to traverse
            the tree structure of the Workspace element.
        */
        public Proxy(Object ownerId, PBasedModel model, TreePath tp) {
            if((ownerId == null)||(model == null)||(tp == null)) {
                throw new NullPointerException("EXCEPTION: required argument null");
            }
            this.model = model;
            this.id = new PBasedArray();

            this.id.putProperty("-5001",ownerId);
            this.id.putProperty("-10105","-10101");
            for(int i=0;i < tp.getPathCount();i++) {
                PBasedModel node
                 = (PBasedModel)tp.getPathComponent(i);
                Array propNames = (Array)node.getProperty("-1045");
                PropertySet propertySet = new PropertySet();
                if(propNames != null) {
                    for (Enumeration e = propNames.elements();e.hasMoreElements();) {
                        String propName = (String)e.nextElement();
                        Object val = node.getProperty(propName);
                        if(val != null) {
                            propertySet.putProperty(propName, val);
                        }
                    }
                }
                PropertySet entry = new PropertySet(3);
                entry.putProperty("-1020",node.getProperty("-1020"));
                entry.putProperty("-1021",node.getProperty("-1021"));
                entry.putProperty("-1045",propertySet);
                this.id.add(entry);
            }
	}
	/** This constructor wraps an existing id array under a test link target model.
 	 */
	public Proxy(Object ownerId) {
	    if(ownerId == null) throw new NullPointerException("EXCEPTION: required argument null");
	    this.model = new PBasedModel();
	    this.model.putProperty("-1020",ownerId);
	    this.model.putProperty("-1022","TestLinkTarget_NAME");
	    this.model.putProperty("-1021","TestLinkTarget_TYPE");
	    this.id = (PBasedArray)ownerId;
	}
        public Object getView() {
	    return id.getProperty("-10105");
	}
	public void setView(Object view){
	    if(view instanceof ListElement) {
		ListElement le = (ListElement)view;
		id.putProperty("-10105",(le.getValue()));
	    } else {
		id.putProperty("-10105",view);
	    }
	}
	public Object getSelectionMode() {
	    String selModeProp = (String)id.getProperty("SELECTION_MODE","RELATIVE");
	    return selModeProp;
	}
	public void setSelectionMode(Object selectionMode) {
	    if(selectionMode == null) selectionMode = "RELATIVE";
	    id.putProperty("SELECTION_MODE",selectionMode);
	}
	public Object getId() { return id; }
	public void setId(int id) {}
        public String getName() {
            String name = (String)model.getProperty("-1022");
            return name;
        }
	public void setName(String n) {}
	public String getDescription() { return ""; }
	public void setDescription(String descr) {}
        public Vector getAttributeList(Object target) { return(null); }
	public PBased getProperties(PBasedTree linkId, Object proxyObj, BinaryPredicate trimBranch,UnaryPredicate trimLeaf) {
	    Function f = unit2.entry(entryOf.Public,"getProperties");
            Object retval = null;
            Object workplaceObj = getView();
            if(workplaceObj instanceof PBased) {
                PropertyContextPool ctxPool = null;
                if(appContext == null) {
                    if(f.isTracing(classOf.Error)) {
                        f.print("Workspace.Proxy not bound to CNPAppContext");
                    }
                } else {
                    Navigator nav = CNPClientMgr.getNavigator(appContext);
                    if(nav == null) {
                        if(f.isTracing(classOf.Error)) {
                            f.print("Navigator not found via CNPAppContext for CNP Applet "+appContext.getAppletID());
                        }
                    } else {
                        ctxPool = nav.getPropertyPool();
                    }
                }

		PropertySet selection = new PropertySet();
		Affinity a = new Affinity();
		a.setAllVersions(); a.setAllFeatures();
		selection.putProperty("-2083",a.toString());
		PBased data = loadWorkspace((PBased)workplaceObj,null,0,selection,false);
                PBasedSequence seqel = null;
		// retrieve the adapters and their context trees
                if((seqel = (PBasedSequence)data.getProperty("-13010"))!= null){
                    for(Enumeration em = seqel.elements(); em.hasMoreElements(); ) {
                        Object obj = em.nextElement();
                        if(obj instanceof MutablePBased) {
                            if(ctxPool != null) {
                                ((MutablePBased)obj).putProperty("kfw.CtxPoolRoot",ctxPool);
                            }
			    if(((MutablePBased)obj).getProperty("-2000") == null) {
				((MutablePBased)obj).putProperty("-2000",buildRequestDef(model));
			    }
			    Object adapter = ObjectTypeMgr.getProperties(linkId,proxyObj,(Typed)obj,trimBranch,trimLeaf);
			    // now process the children of the adapter
			    PBasedList props = (PBasedList)((MutablePBased)obj).getProperty("-1026");
			    if(props != null) {
				for(Enumeration enm = props.elements(); enm.hasMoreElements();) {
				    MutablePBased prop = (MutablePBased)enm.nextElement();
				    if(prop instanceof PropertySet) {
					Object target = ((PropertySet)prop).getProperty("-1029");
					if(target instanceof PBasedModel) {
					    target = ((PBasedModel)target).getProperty("-4205");
					    if(target instanceof String) {
						((PBasedModel)(((PropertySet)prop).getProperty("-1029"))).putProperty("-4205",NamedAttributeHelper.resolveText((String)target));
					    }
					}
					target = ((PropertySet)prop).getProperty("-1022");
					if(target instanceof String) {
					    ((PropertySet)prop).putProperty("-1022",NamedAttributeHelper.resolveText((String)target));
					}
				    }
				    Object attr = prop.getProperty("-1020");
				    SegmentedString key = new SegmentedString();
				    key.pushBack("-13021");
				    key.pushBack(attr.toString());
				    prop.putProperty("-1020A",key);
				    ObjectTypeMgr.getProperties(linkId,adapter,(Typed)prop,trimBranch,trimLeaf);
				}
			    }
                        }
                    }
                    seqel.clear(); seqel = null;
                }
            }
            return (PBased)f.exitFunction((PBased)proxyObj);
        }
        public JTree getAttributeTree(Object target) { return(null); }
        public AttributePeer getAttribute(String moniker) { return(null); }
    }  // public class Proxy

    /** This class prohibits rapid switching of Workspaces until a specific
    delay period has passed since the last Workspace switch.
    */
    public static class SwitchThrottler {
        static boolean    tooSoon = false;
        static Thread     throttler = null;
        static boolean    running = true;
	static int wkspSwitchDelay = 1000;
	static SwitchThrottler self = null;
        public static SwitchThrottler make() {
            Object retval = null;
            Function f = unit4.entry(entryOf.Public,"make()");
            synchronized(SwitchThrottler.class) {
                if(self == null) {
		    tooSoon = false;
		    running = true;
		    self = new SwitchThrottler();
                    SingletonManager.add(self);
                }
            }
            return (SwitchThrottler)f.exitFunction(self);
        }

        /** private constructor */
        private SwitchThrottler() {
            Object retval = null;
            Function f = unit4.entry(entryOf.Private,"SwitchThrottler()");
            String prop = CNPGlobalAppContext.getProperty("cnp.workspace.switch.rate");
            if(prop != null) {
                try {
                    int val  = (new Integer(prop)).intValue();
                    if(val > 0) {
                        wkspSwitchDelay = val;
                    }
                } catch (NumberFormatException nfe) {
                    if(f.isTracing(classOf.Error)) {
                        f.print("EXCEPTION: NumberFormatException attempting to convert Workspace Switch rate.");
                        f.print("EXCEPTION: Value specified --> "+prop);
                    }
                }
            }
            if(f.isTracing(classOf.Detail)) {
                f.print("Workspace SwitchThrottler switch delay value: " + wkspSwitchDelay + " ms.");
            }
            throttler = new Thread("Workspace Switch Throttler Daemon") {
                public void run() {
                    while(running) {
                        synchronized(throttler) {
                            try {
                                throttler.wait();
                            } catch(Exception ignored) {}
                        }
                        if(running) {
                            try {
                                sleep(wkspSwitchDelay);
                                tooSoon = false;
                            } catch(Exception ignored) {}
                        }
                    }
                    tooSoon = false;
                    if(f.isTracing(classOf.Detail)) {
                        f.print("Workspace SwitchThrottler Daemon thread has been terminated.");
                    }
                }
            };
            throttler.setDaemon(true);
            throttler.start();
            if(f.isTracing(classOf.Detail)) {
                f.print("Workspace SwitchThrottler Daemon thread has been started.");
            }
            f.exit();
        }
        public static void setSwitchDelay(int delay) {
            wkspSwitchDelay = delay;
        }
        public static int getSwitchDelay() {
            return wkspSwitchDelay;
        }
        public static boolean SwitchTooSoon() {
            Object retval = null;
            Function f = unit4.entry(entryOf.Public,"SwitchTooSoon()");
            synchronized(SwitchThrottler.class) {
                if((self == null)||(throttler == null)) {
                    f.exitFunction(false);
                    return false;
                }
                synchronized(throttler) {
                    if(!tooSoon) {
                        Throttle();
                        f.exitFunction(false);
                        return false;
                    } else {
                        if(f.isTracing(classOf.Detail)) {
                            f.print("Rapid Workspace switch attempt detected -- not processed");
                        }
                        f.exitFunction(true);
                        return true;
                    }
                }
            }
        }
	public static void End() {
            Object retval = null;
            Function f = unit4.entry(entryOf.Public,"End()");
            synchronized(SwitchThrottler.class) {
                if(self != null) {
		    running = false;
                    Throttle();
                    throttler = null;
		    SingletonManager.remove(self);
		    self = null;
	        }
            }
            f.exit();
        }
        public static void Throttle() {
            Object retval = null;
            Function f = unit4.entry(entryOf.Public,"Throttle()");
            synchronized(SwitchThrottler.class) {
                if((self != null)&&(throttler != null)){
                    synchronized(throttler) {
                        tooSoon = true;
                        throttler.notify();
                    }
                }
            }
            f.exit();
        }
    } // public class SwitchThrottler

    private transient WorkspaceFrame wsF = null;
    private transient CNPAppContext appContext;
    private transient Navigator navigator;
    private transient ActionListDefinition toolBarDefinition;
    private transient MenuDefinition menuBarDefinition;
    private transient MenuDefinition workspaceMenuDef;
    private transient MenuDefinition navigatorMenuDef;
    private transient MenuDefinition workspaceSubmenuDef = null;
    private static ResourceBundle msgBundle;
    private static Bundle imageBundle;
    private transient PresentationAdapter cursoredAdapter;
    private transient PBasedSequence workspaces;
    private transient Workplace wkplace;
    private transient AdapterLayoutMgr layoutMgr;
    private transient Adapter oldRootAdapter;
    private transient ContextGroup ctxGroup;
    private PropertyContextPool propertyPool;
    private SegmentedString setPropertyTargetName;
    private Typed setPropertyTargetInstance;
    private PBased requestDef;
    private transient boolean skiprender;
    private transient boolean skiprestore;
    private transient boolean workspaceChanged = false;
    private transient boolean restoreAdapterInProgress = false;
    private transient int wsSwitchCompleted = 0;
    private transient int wsSwitchExpectedVotes = 0;
    private transient WorkspaceLayoutDispatcher workspaceLayoutDispatcher;
    private transient AdapterLifecycleListener ctxAdapterListener;
    private transient ActionDispatcher actionDispatcher;
    private transient WorkspaceGlassPane wsGlassPane;
    private transient Component glassPaneHolder;
    private transient AdapterType selectAndPlaceAdapterType;
    private transient Object slot;
    private transient MultiLineToolTipJLabel title;
    private transient PBasedList linkTargets = new PBasedList();
    private transient TreeAdapter potentialLinkTargetTreeAdapter;
    private transient TreeAdapter nextTermTreeAdapter;
    private static int workspaceCounter;
    public transient int workspaceID = 0;
    private transient Array componentStates = null;
    private transient Array menuStates = null;
    private transient PBasedList links = null;
    private transient boolean firstTime = true;
    private transient boolean forcerender = false;
    private transient Object savedCursoredObject;
    private transient PresentationAdapter savedCursoredAdapter;
    private transient Sequence savedCurrentSelection;
    private transient boolean deletedWS = false;

    static {
        NOT_PERSISTED = new BitSet();
        NOT_PERSISTED.set(0);
        unit = new Unit("Workspace", "candle.fw.pres", "1.172.6.2");
        unit2 = new Unit("Workspace.Proxy", "candle.fw.pres", "1.172.6.2");
        unit3 = new Unit("Workspace.Activate", "candle.fw.pres", "1.172.6.2");
        unit4 = new Unit("Workspace.SwitchThrottler", "candle.fw.pres", "1.172.6.2");
        workspaceIcon = new ImageIcon(KfwImageBundle.getBundle().getImage("KFWi014"));
        navigatorIcon = new ImageIcon(KfwImageBundle.getBundle().getImage("NAVIGATOR_ON_STATUSBAR"));
        bundle = KfwBundle.getBundle();
        historicalNavResourceGroup = new ResourceGroup("RES_HIST_NAV_MODE");
        nonHistoricalNavResourceGroup = new ResourceGroup("RES_NON_HIST_NAV");
        historicalNavigationText = bundle.getString("TEXT_HIST_NAV");
        msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
        imageBundle = KfwImageBundle.getBundle();
        workspaceCounter = 0;
    }

} // class Workspace
