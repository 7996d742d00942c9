package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.PropertyContextPool;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A PresentationAdapter is a view of a workspace: it presents the model of
 * its Context in a Swing component, has a tool bar and a popup menu, and may
 * hold other PresentationAdapters (the layout adapters: splitters, tabs,
 * panels), whose layout components it places in its container component.
 * The mouse and key listeners it registers on its component make it the
 * cursored view of the workspace and open its popup menu.
 */
public abstract class PresentationAdapter extends Adapter implements ActionAdapterListener {

    public static final String copyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("PresentationAdapter", "candle.fw.pres", "1.1");

    /** Listens to the component for the cursored view and the popup menu. */
    protected transient AdapterMouseListener mouseListener;
    protected transient AdapterKeyListener keyListener;
    /** Drag and drop support of the component, if the state asks for it. */
    protected transient AdapterDnDHelper dndHelper;
    /** The object of the model under the cursor of this view. */
    protected transient Object cursoredObject;
    /** True when the objects of this view may be found from other contexts. */
    protected transient boolean overrideFindable = false;

    /** The link anchors of the view's regions, by region. */
    private transient Hashtable linkAnchors;

    private transient Vector adapters = new Vector();
    private transient boolean popupEnabled = true;
    private transient boolean editAdapterActive;
    private transient ToolBarAdapter toolBar;

    public PresentationAdapter() {
        super();
    }

    // Layout of contained adapters ------------------------------------------

    public void addAdapter(Adapter adapter) {
        addAdapter(adapter, null);
    }

    /**
     * Adds an Adapter to this one; its layout component is placed in the
     * container component with the given constraints.
     */
    public void addAdapter(Adapter adapter, Object constraints) {
        Function function = unit.entry(entryOf.Public, "addAdapter(Adapter,Object)");
        if (adapter == null) {
            throw new IllegalArgumentException();
        }
        if (!adapters.contains(adapter)) {
            adapters.addElement(adapter);
        }
        adapter.setParent(this);
        if (constraints != null && adapter instanceof PresentationAdapter) {
            ((PresentationAdapter) adapter).setLayoutConstraints(constraints);
        }
        Object container = getContainerComponent();
        Object component = adapter.getLayoutComponent();
        if (container instanceof Container && component instanceof Component) {
            if (constraints == null && adapter instanceof PresentationAdapter) {
                constraints = ((PresentationAdapter) adapter).getLayoutConstraints();
            }
            ((Container) container).add((Component) component, constraints);
        } else if (function.isTracing(classOf.Detail)) {
            function.print("Adapter " + adapter.adapterID + " has no component to place in " + adapterID);
        }
        function.exit();
    }

    /** Removes an Adapter, and its layout component, from this one. */
    public void removeAdapter(Adapter adapter) {
        if (adapter == null || !adapters.removeElement(adapter)) {
            return;
        }
        Object container = getContainerComponent();
        Object component = adapter.getLayoutComponent();
        if (container instanceof Container && component instanceof Component) {
            ((Container) container).remove((Component) component);
        }
        if (adapter.getParent() == this) {
            adapter.setParent(null);
        }
    }

    /** Returns the Adapters held by this one. */
    public Enumeration getAdapters() {
        return adapters.elements();
    }

    /** Brings the given held Adapter forward; the base gives its component the focus. */
    public void selectAdapter(Adapter adapter) {
        Object component = adapter == null ? null : adapter.getComponent();
        if (component instanceof Component) {
            ((Component) component).requestFocus();
        }
    }

    /** Returns the component in which the held Adapters are placed. */
    public Object getContainerComponent() {
        return getLayoutComponent();
    }

    /** Returns the constraints of this Adapter in its parent's container ("-4003"). */
    public Object getLayoutConstraints() {
        return getProperty("-4003");
    }

    public void setLayoutConstraints(Object constraints) {
        if (constraints == null) {
            removeProperty("-4003");
        } else {
            putProperty("-4003", constraints);
        }
    }

    /** Lays the container out again, and the held Adapters if recursive is true. */
    public void layout(boolean recursive) {
        if (recursive) {
            for (Enumeration e = getAdapters(); e.hasMoreElements(); ) {
                Object adapter = e.nextElement();
                if (adapter instanceof PresentationAdapter) {
                    ((PresentationAdapter) adapter).layout(true);
                }
            }
        }
        Object container = getContainerComponent();
        if (container instanceof JComponent) {
            ((JComponent) container).revalidate();
            ((JComponent) container).repaint();
        } else if (container instanceof Component) {
            ((Component) container).validate();
        }
    }

    /** Removes the held Adapters (and theirs) and ends them. */
    public void removeAndEndAllAdapters() {
        Function function = unit.entry(entryOf.Public, "removeAndEndAllAdapters()");
        Object[] held = adapters.toArray();
        for (int i = 0; i < held.length; i++) {
            Adapter adapter = (Adapter) held[i];
            if (adapter instanceof PresentationAdapter) {
                ((PresentationAdapter) adapter).removeAndEndAllAdapters();
            }
            removeAdapter(adapter);
            adapter.end();
        }
        function.exit();
    }

    /** Removes this Adapter from its parent and ends it. */
    public void closeAdapter() {
        Adapter parent = getParent();
        if (parent instanceof PresentationAdapter) {
            ((PresentationAdapter) parent).removeAdapter(this);
        }
        end();
    }

    /** Returns true if this view belongs to the Navigator ("-5000"). */
    public boolean isNavigator() {
        Object navigator = getProperty("-5000");
        return navigator instanceof Boolean && ((Boolean) navigator).booleanValue();
    }

    /** Returns true if this view can present the model of the given Adapter's Context. */
    public boolean isCompatibleWithContext(Adapter adapter) {
        AdapterType mine = getAdapterType();
        AdapterType other = adapter == null ? null : adapter.getAdapterType();
        String format = mine == null ? null : mine.getModelFormat();
        return format == null || other == null || format.equals(other.getModelFormat());
    }

    /**
     * Called when the view was dropped on the workspace in place of another;
     * returns false to suspend the placement.
     */
    public boolean justDroppedOnWorkspace(Adapter parentAdapter) {
        return true;
    }

    /** Returns true if the view has properties that its properties dialog edits. */
    public boolean hasProperties() {
        return true;
    }

    public boolean editAdapterActive() {
        return editAdapterActive;
    }

    /** Set while the properties dialog edits this view. */
    public void setEditAdapterActive(boolean active) {
        editAdapterActive = active;
    }

    /** Returns true if the objects of this view may be found from other contexts. */
    public boolean isFindableInContext() {
        return overrideFindable;
    }

    /** Lets the objects of this view be found from other contexts. */
    public void overrideFindableInContext() {
        overrideFindable = true;
    }

    /** Makes a new Context of the group for this view. */
    public Context makeContext(ContextGroup group) {
        return makeContext(group, this);
    }

    /** Makes a new Context of the group holding the given Adapter. */
    public Context makeContext(ContextGroup group, Adapter adapter) {
        return new Context(group, adapter);
    }

    /**
     * Asks the user whether the view may be replaced when its state differs
     * from its definition ("-1040" set); returns true when it may.
     */
    public static boolean OkToChangeOriginalAdapter(PresentationAdapter adapter, String title, String text,
                                                    boolean askUser, boolean yesNo, boolean defaultAnswer) {
        if (adapter == null) {
            return false;
        }
        Object modified = adapter.getState().getProperty("-1040");
        if (!askUser || !(modified instanceof Boolean) || !((Boolean) modified).booleanValue()) {
            return true;
        }
        Object parent = adapter.getComponent();
        int answer = JOptionPane.showConfirmDialog(parent instanceof Component ? (Component) parent : null, text, title,
                yesNo ? JOptionPane.YES_NO_OPTION : JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        if (answer == JOptionPane.CLOSED_OPTION) {
            return defaultAnswer;
        }
        return answer == JOptionPane.YES_OPTION;
    }

    // Component ---------------------------------------------------------

    /** Repaints the component. */
    public void repaintComponent() {
        Object component = getComponent();
        if (component instanceof Component) {
            ((Component) component).repaint();
        }
    }

    /** Presents the current model again and repaints the component. */
    public void renderComponent() {
        updateComponentFromModel();
        repaintComponent();
    }

    /** Returns the icon of the type of this view, or null. */
    public Icon getAdapterImage() {
        AdapterType type = getAdapterType();
        return type == null ? null : type.getResourceGroup().getIcon();
    }

    /** Registers the mouse and key listeners of the view on its component. */
    public void registerComponentListeners() {
        if (mouseListener == null) {
            mouseListener = new AdapterMouseListener();
        }
        if (keyListener == null) {
            keyListener = new AdapterKeyListener();
        }
        Object component = getComponent();
        if (component instanceof Component) {
            ((Component) component).removeMouseListener(mouseListener);
            ((Component) component).removeKeyListener(keyListener);
            ((Component) component).addMouseListener(mouseListener);
            ((Component) component).addKeyListener(keyListener);
        }
    }

    public void deregisterComponentListeners() {
        Object component = getComponent();
        if (component instanceof Component) {
            if (mouseListener != null) {
                ((Component) component).removeMouseListener(mouseListener);
            }
            if (keyListener != null) {
                ((Component) component).removeKeyListener(keyListener);
            }
        }
    }

    public void setAccessibilityInfo(JComponent component, String name, String description) {
        if (component != null) {
            component.getAccessibleContext().setAccessibleName(name);
            component.getAccessibleContext().setAccessibleDescription(description);
        }
    }

    public void setAccessibilityInfoForScrollBar(JScrollBar bar) {
        if (bar != null) {
            String name = bar.getOrientation() == JScrollBar.VERTICAL ? "Vertical scroll bar" : "Horizontal scroll bar";
            setAccessibilityInfo(bar, name, name);
        }
    }

    public boolean isPrintable() {
        return getLayoutComponent() instanceof Component;
    }

    protected boolean maintainAspectRatioDuringPrinting() {
        return true;
    }

    /**
     * Prints the component on one page, scaled to fit (keeping its aspect
     * ratio if maintainAspectRatioDuringPrinting). With preview the page is
     * shown in a window; else the user chooses the printer, or, when this
     * machine has none, the file the page is printed to (PostScript).
     */
    public void print(final Component component, boolean preview) {
        Function function = unit.entry(entryOf.Public, "print(Component,boolean)");
        if (component == null) {
            function.exit();
            return;
        }
        Printable page = new Printable() {
            public int print(Graphics g, PageFormat page, int index) {
                if (index > 0) {
                    return NO_SUCH_PAGE;
                }
                Dimension size = component.getSize();
                double sx = page.getImageableWidth() / Math.max(1, size.width);
                double sy = page.getImageableHeight() / Math.max(1, size.height);
                if (maintainAspectRatioDuringPrinting()) {
                    sx = sy = Math.min(Math.min(sx, sy), 1.0);
                }
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(page.getImageableX(), page.getImageableY());
                g2.scale(sx, sy);
                component.printAll(g2);
                return PAGE_EXISTS;
            }
        };
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(page);
        try {
            if (preview) {
                PageFormat format = job.defaultPage();
                BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.white);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                page.print(g, format, 0);
                g.dispose();
                JOptionPane.showMessageDialog(component, new JLabel(new ImageIcon(image)),
                        KfwBundle.getBundle().getString("PRINT_PREVIEW"), JOptionPane.PLAIN_MESSAGE);
            } else if (PrinterJob.lookupPrintServices().length > 0) {
                if (job.printDialog()) {
                    job.print();
                }
            } else {
                JFileChooser chooser = new JFileChooser();
                chooser.setSelectedFile(new File("workspace.ps"));
                if (chooser.showSaveDialog(component) == JFileChooser.APPROVE_OPTION) {
                    FileOutputStream out = new FileOutputStream(chooser.getSelectedFile());
                    try {
                        job.setPrintService(PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(out));
                        job.print();
                    } finally {
                        out.close();
                    }
                }
            }
        } catch (Exception e) {
            if (function.isTracing(classOf.Error)) {
                function.print("EXCEPTION: printing Adapter " + adapterID + " failed: " + e);
            }
        }
        function.exit();
    }

    // Model and request ------------------------------------------------------

    /** Returns true if the view pages through the result of its request. */
    public boolean isRequestPaginationSupported() {
        return false;
    }

    /** Presents the model and the status of its request on the event dispatch thread. */
    public void queueUpdateAndStatus() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateComponentFromModel();
                displayQueryStatus(PresentationAdapter.this);
            }
        });
    }

    /**
     * Shows the page of the request result the given Adapter presents
     * (as the tool tip of its component).
     */
    public void displayQueryStatus(Adapter adapter) {
        Context ctx = adapter == null ? null : adapter.getContext();
        PBasedRequest request = ctx == null ? null : ctx.getModelRequest();
        String queryStatus = null;
        if (request != null && (request.hasDataForward() || request.hasDataBackward())) {
            queryStatus = (request.hasDataBackward() ? "< " : "") + request.getTotalPages()
                    + (request.hasDataForward() ? " >" : "");
        }
        Object component = adapter == null ? null : adapter.getComponent();
        if (component instanceof JComponent) {
            ((JComponent) component).setToolTipText(queryStatus);
        }
    }

    // Cursor, selection, popup -----------------------------------------------

    public Object getCursoredObject() {
        return cursoredObject;
    }

    /**
     * Sets the object under the cursor of the view; a PBased object becomes
     * the current selection in the property pool of the workspace.
     */
    public void setCursoredObject(Object object) {
        cursoredObject = object;
        Workspace workspace = getWorkspace();
        PropertyContextPool pool = workspace == null ? null : workspace.getModelContext();
        if (pool == null) {
            return;
        }
        synchronized (pool) {
            pool.popContexts("kfw.CurrentSelection");
            pool.pushBookmark("kfw.CurrentSelection");
            if (object instanceof PBased) {
                pool.pushContext(new PropertyContextPool.PropertyContext(((PBased) object).getProperties()));
            }
        }
    }

    public boolean isCursoredObject(Object object) {
        return cursoredObject != null && cursoredObject.equals(object);
    }

    /** Makes this view the cursored view of its workspace. */
    public void pushCurrentContext() {
        Workspace workspace = getWorkspace();
        if (workspace != null && workspace.getCursoredAdapter() != this) {
            workspace.clearCurrentSelection(this);
            workspace.setCursoredAdapter(this);
        }
    }

    /**
     * Returns what the actions started from this view need to know: the view
     * ("-4301"), its component ("-3009") and its workspace ("WORKSPACE").
     */
    public Hashtable getActionContext() {
        Hashtable context = new Hashtable();
        context.put("-4301", this);
        if (getComponent() != null) {
            context.put("-3009", getComponent());
        }
        if (getWorkspace() != null) {
            context.put("WORKSPACE", getWorkspace());
        }
        return context;
    }

    /** Returns the object of the model at the given point of the component, or null. */
    public Object getObjectUnderMouse(int x, int y) {
        return null;
    }

    protected Object[] getSelectedObjects() {
        Object selected = getSelectedObject();
        return selected == null ? null : new Object[] {selected};
    }

    public void clearSelection() {
        setCursoredObject(null);
    }

    public void setPopupEnabled(boolean enabled) {
        popupEnabled = enabled;
    }

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    /** Adds the actions of the view to its popup menu: the properties (200). */
    protected void buildPopup(MenuDefinition menu, ActionDispatcher dispatcher, AdapterInputEvent event) {
        if (hasProperties()) {
            menu.addAction(200);
        }
    }

    /**
     * Adds the actions of the view for the given selected objects to its popup
     * menu, then the actions of their object type (ObjectTypeMgr), which are
     * carried out on the objects when chosen.
     */
    protected void buildPopup(MenuDefinition menu, ActionDispatcher dispatcher, AdapterInputEvent event, Typed[] objects) {
        if (hasProperties()) {   // not buildPopup(menu, dispatcher, event): a view's own calls this one
            menu.addAction(200);
        }
        final Hashtable context = getActionContext();
        ActionDispatcher objectActions = new ActionDispatcher();
        objectActions.addListener(new ActionAdapterListener() {
            public void actionPerformed(ActionAdapterEvent chosen) {
                Pair actionAndTarget = (Pair) chosen.getObjSource();
                ObjectTypeMgr.executeAction(context, (PropertySet) actionAndTarget.first, actionAndTarget.second);
            }
        });
        ObjectTypeMgr.addObjectActions(context, menu, objectActions, objects, true);
        for (Enumeration e = objectActions.getActions(); e.hasMoreElements();) {
            ActionAdapter action = (ActionAdapter) e.nextElement();
            dispatcher.addAction(action.getAction(), action);   // where the menu looks it up
        }
    }

    /** Builds the popup menu of the view for the input event and shows it where the event happened. */
    public void popupRequested(AdapterInputEvent event) {
        Workspace workspace = getWorkspace();
        if (!popupEnabled || !(event.getEvent() instanceof MouseEvent)) {
            return;
        }
        MouseEvent e = (MouseEvent) event.getEvent();
        MenuDefinition menu = new MenuDefinition();
        ActionDispatcher dispatcher = workspace != null ? workspace.getActionDispatcher() : new ActionDispatcher();
        if (workspace == null) {   // a view of a dialog carries out the actions of its popup itself
            dispatcher.addListener(this);
        }
        buildPopup(menu, dispatcher, event);
        JPopupMenu popup = new JPopupMenu();
        MenuBarAdapter.updateSubMenu(popup, menu, dispatcher);
        final ActionAdapter properties = dispatcher.getAction(200);
        if (properties != null) {   // the popup's Properties edits this view, until the popup is gone
            properties.setObject(this);
            properties.setInputEvent(event);
            popup.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent pe) {
                }
                public void popupMenuWillBecomeInvisible(PopupMenuEvent pe) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            properties.setObject(null);
                        }
                    });
                }
                public void popupMenuCanceled(PopupMenuEvent pe) {
                }
            });
        }
        if (popup.getComponentCount() > 0 && e.getComponent() != null) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /** Handles the actions of the view's popup and tool bar; of its own the base has Find (1050) in the view it is set on, where that offers it. */
    public void actionPerformed(ActionAdapterEvent event) {
        Object view = event.getObjSource() instanceof PresentationAdapter ? event.getObjSource() : this;
        if (event.getAction() == 1050 && ((PresentationAdapter) view).isFindableInContext()) {
            ((PresentationAdapter) view).find();
        }
    }

    /** Asks for a text and selects the next object of the view's tree whose name ("-1022") holds it, case ignored. */
    public void find() {
        Function function = unit.entry(entryOf.Public, "find()");
        Component parent = (Component) getComponent();
        String text = JOptionPane.showInputDialog(parent, ResString.getString("FIND"));
        Object found = null;
        if (text != null && text.trim().length() > 0 && getModel() instanceof PBasedTree) {
            Vector nodes = new Vector();
            for (Enumeration e = ((PBasedTree) getModel()).elements(); e.hasMoreElements();) {
                nodes.addElement(e.nextElement());
            }
            int start = nodes.indexOf(getSelectedObject()) + 1;
            for (int i = 0; found == null && i < nodes.size(); i++) {
                Object node = nodes.elementAt((start + i) % nodes.size());
                Object name = node instanceof PBased ? ((PBased) node).getProperty("-1022") : null;
                if (name != null && name.toString().toLowerCase().indexOf(text.trim().toLowerCase()) >= 0) {
                    found = node;
                }
            }
            if (found != null) {
                selectObject(found, true);
            } else {
                JOptionPane.showMessageDialog(parent, ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("FIND_NOT_FOUND"));
            }
        }
        function.exit();
    }

    // Tool bar -----------------------------------------------------------

    /** Returns the tool bar of the view, creating it when needed. */
    public ToolBarAdapter getToolBarAdapter() {
        if (toolBar == null) {
            toolBar = buildToolBar();
        }
        return toolBar;
    }

    /** Builds the tool bar of the view: the actions its context offers (a navigator view's list of views, Find); none when it offers none. */
    public ToolBarAdapter buildToolBar() {
        Array actions = getContext() == null ? null : getContext().getActions();
        if (actions == null) {
            return null;
        }
        ToolBarAdapter bar = new ToolBarAdapter(getAppContext());
        for (int i = 0; i < actions.size(); i++) {
            if (actions.at(i) instanceof ActionAdapter) {
                bar.addAction((ActionAdapter) actions.at(i));
            } else {
                bar.addComponent((Component) actions.at(i));
            }
        }
        return bar;
    }

    /** Shows or hides the tool bar of the view. */
    public void showToolBar(boolean show) {
        ToolBarAdapter bar = getToolBarAdapter();
        Object component = bar == null ? null : bar.getComponent();
        if (component instanceof Component) {
            ((Component) component).setVisible(show);
        }
    }

    /** The edit sheets (property panels) of the view type ("-4010"); null when it names none. */
    protected String[] getEditSheets(AdapterType at) {
        Object sheets = at == null ? null : at.getProperty("-4010");
        return sheets instanceof String[] ? (String[]) sheets : null;
    }

    // Images ------------------------------------------------------------------

    /** The image of the framework's image bundle as an icon (blank when the bundle has none, as "BLANK"). */
    public ImageIcon getImageIcon(String id) {
        return new ImageIcon(KfwImageBundle.getBundle().getImage(id));
    }

    /** Has the context ask the server anew for the model of this view. */
    public void resetModelRequest() {
        Context context = getContext();
        if (context != null && context.getModelRequest() != null) {
            context.getModelRequest().reset();
        }
    }

    // Link anchors: the regions of the view (a table row...) that follow the
    // workspace's links ("-10103"). An anchor: "-4302" its region, "-3010" whether
    // a link's context is available there, "-10108" the id of that (default) link.

    public PBased getLinkAnchor(String region) {
        return linkAnchors == null ? null : (PBased) linkAnchors.get(region);
    }

    /** Makes the anchor of the region, its default link the first one whose context the pool has. */
    public void createLinkAnchor(PropertyContextPool pool, String region) {
        Function function = unit.entry(entryOf.Public, "createLinkAnchor(PropertyContextPool,String)");
        PBasedModel anchor = new PBasedModel(region, "LINKANCHOR", region);
        anchor.putProperty("-4302", region);
        Link link = firstAvailableLink(pool);
        anchor.putProperty("-3010", Boolean.valueOf(link != null));
        if (link != null) {
            anchor.putProperty("-10108", link.getId());
        }
        if (linkAnchors == null) {
            linkAnchors = new Hashtable();
        }
        linkAnchors.put(region, anchor);
        if (function.isTracing(classOf.Detail)) {
            function.print("Link anchor " + region + " of adapter " + adapterID + ": " + anchor.getProperty("-10108"));
        }
        function.exit();
    }

    public void removeLinkAnchor(String region) {
        if (linkAnchors != null) {
            linkAnchors.remove(region);
        }
    }

    /** Whether a link of the workspace has its context when the row (a PBased) is the selection. */
    public boolean isDefaultLinkAnchorNeeded(Object row) {
        PropertyContextPool pool = getContextPoolCopy();
        if (row instanceof PBased) {
            pool.pushContext(new PropertyContextPool.PropertyContext(((PBased) row).getProperties()));
        }
        return firstAvailableLink(pool) != null;
    }

    /** A copy of the property pool of the workspace (an empty pool without workspace). */
    public PropertyContextPool getContextPoolCopy() {
        Workspace workspace = getWorkspace();
        PropertyContextPool pool = workspace == null ? null : workspace.getModelContext();
        return pool == null ? new PropertyContextPool() : new PropertyContextPool(pool, false);
    }

    /** The workspace link with the id; null when there is none. */
    public PBased getLinkData(Object linkId) {
        PBasedList links = getWorkspace() == null ? null : (PBasedList) getWorkspace().getProperty("-10103");
        for (Enumeration e = links == null ? null : links.elements(); e != null && e.hasMoreElements();) {
            Object link = e.nextElement();
            if (link instanceof Link && ((Link) link).getId().equals(linkId)) {
                return (Link) link;
            }
        }
        return null;
    }

    /** Follows the default link of the anchor of the view's current region ("-4302", else any anchor). */
    public void tryLinkFromLinkAnchor(MouseEvent evt) {
        PBased anchor = getProperty("-4302") instanceof String ? getLinkAnchor((String) getProperty("-4302")) : null;
        if (anchor == null && linkAnchors != null && !linkAnchors.isEmpty()) {
            anchor = (PBased) linkAnchors.elements().nextElement();
        }
        Link link = anchor == null ? null : (Link) getLinkData(anchor.getProperty("-10108"));
        if (link != null) {
            followLink(link);
        }
    }

    /** The number of the workspace's links whose context the current selection gives. */
    public int getLinkCount() {
        return availableLinks(getContextPoolCopy()).size();
    }

    /** Adds to the menu an action per link whose context the current selection gives, following it. */
    public void buildLinksMenu(MenuDefinition md, ActionDispatcher ad) {
        Vector links = availableLinks(getContextPoolCopy());
        for (int i = 0; i < links.size(); i++) {
            final Link link = (Link) links.elementAt(i);
            int id = LINK_ACTION_ID + i;
            ad.addAction(id, new ActionAdapter(new ActionAdapterListener() {
                public void actionPerformed(ActionAdapterEvent event) {
                    followLink(link);
                }
            }, id, (String) link.getProperty("-2078", link.getId())));
            md.addAction(id);
        }
    }

    /** The id of the action of the first link of the links menu (the next links follow). */
    public static final int LINK_ACTION_ID = 9500;

    /**
     * Follows the link: its properties, evaluated with the workspace's pool
     * (the link's context pushed), locate the target workspace.
     */
    public void followLink(Link link) {
        Function function = unit.entry(entryOf.Public, "followLink(Link)");
        Workspace workspace = getWorkspace();
        PropertyContextPool pool = workspace == null ? null : workspace.getModelContext();
        if (pool != null) {
            PropertySet target = new PropertySet();
            link.pushLinkContext(pool, true);
            try {
                for (Enumeration e = link.propertyNames(); e.hasMoreElements();) {
                    String name = (String) e.nextElement();
                    Object value = link.getProperty(name);
                    target.putProperty(name, PropertyContextPool.isSubstitutableProperty(value)
                            ? pool.evaluate((String) value) : value);
                }
            } catch (java.text.ParseException ex) {
                target = null;
            } finally {
                link.popLinkContext(pool);
            }
            int rc = target == null ? WorkspaceLinkHelper.RC_FAILED : WorkspaceLinkHelper.LocateWorkspace(target);
            if (function.isTracing(classOf.Detail)) {
                function.print("Link " + link.getId() + " followed: " + rc);
            }
        }
        function.exit();
    }

    private Link firstAvailableLink(PropertyContextPool pool) {
        Vector links = availableLinks(pool);
        return links.isEmpty() ? null : (Link) links.firstElement();
    }

    /** The workspace's links whose context the pool has. */
    private Vector availableLinks(PropertyContextPool pool) {
        Vector available = new Vector();
        PBasedList links = getWorkspace() == null ? null : (PBasedList) getWorkspace().getProperty("-10103");
        for (Enumeration e = links == null ? null : links.elements(); e != null && e.hasMoreElements();) {
            Object link = e.nextElement();
            if (link instanceof Link) {
                ((Link) link).pushLinkContext(pool, true);
                if (((Link) link).contextIsAvailable(pool)) {
                    available.addElement(link);
                }
                ((Link) link).popLinkContext(pool);
            }
        }
        return available;
    }

    public void cleanup() {
        linkAnchors = null;
        deregisterComponentListeners();
        mouseListener = null;
        keyListener = null;
        dndHelper = null;
        cursoredObject = null;
        toolBar = null;
        adapters.removeAllElements();
        super.cleanup();
    }

    /**
     * Listens to the mouse on the component of the view: a press makes the
     * view the cursored one, the popup trigger opens its popup menu.
     */
    public class AdapterMouseListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            pushCurrentContext();
            if (e.isPopupTrigger()) {
                popupRequested(new AdapterInputEvent(PresentationAdapter.this, e));
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popupRequested(new AdapterInputEvent(PresentationAdapter.this, e));
            } else if (linkAnchors != null && !linkAnchors.isEmpty() && SwingUtilities.isLeftMouseButton(e)) {
                tryLinkFromLinkAnchor(e);
            }
        }
    }

    /** Listens to the keys on the component: Shift+F10 and the context menu key open the popup menu. */
    public class AdapterKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            boolean popupKey = e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU
                    || (e.getKeyCode() == KeyEvent.VK_F10 && e.isShiftDown());
            if (popupKey && e.getComponent() != null) {
                pushCurrentContext();
                popupRequested(new AdapterInputEvent(PresentationAdapter.this, new MouseEvent(e.getComponent(),
                        MouseEvent.MOUSE_RELEASED, e.getWhen(), 0, 0, 0, 1, true)));
            }
        }
    }
}
