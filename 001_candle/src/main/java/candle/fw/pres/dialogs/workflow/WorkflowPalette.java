/*
 * Builds a tabbed palette for a workflow editor, where each tab shows one group of rules in its
 * own SDM view. The rules from WorkflowEditorDialog's enumeration are grouped by tab name into
 * TabRuleSet objects and sorted. This happens only once, into a static vector that every palette
 * shares. init then adds one scroll pane per TabRuleSet in vector order, so tab index i always
 * maps to vector element i. Selecting a tab fills it and moves the single grid layout onto that
 * tab's grapher. Changes to the active document retarget the drops from every tab's view.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import ilog.views.graphlayout.grid.IlvGridLayout;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.gui.IlvSDMDocumentController;
import ilog.views.sdm.gui.action.IlvSDMAction;
import ilog.views.sdm.gui.event.IlvSDMActiveDocumentViewListener;
import ilog.views.sdm.gui.util.IlvSDMUtils;
import ilog.views.sdm.model.IlvDefaultSDMModel;
import ilog.views.swing.IlvJScrollManagerView;
import ilog.views.swing.IlvToolTipManager;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WorkflowPalette extends JTabbedPane implements IlvSDMActiveDocumentViewListener, KfwIds
{
    // The tab collection
    private static Vector _tabRuleSets;

    // The view's controller
    private IlvSDMDocumentController _controller;

    private WorkflowEditorDialog _theDialog;

    // The CSS file
    private static String _workflowCSSFile;

    // The base URL
    private URL _baseURL;

    /**
     * One layout object serves all tabs; it is attached to at most one tab's grapher at a time.
     */
    private IlvGridLayout _gridLayout = new IlvGridLayout();

    /**
     * Lets stateChanged detach before reattaching, and lets layoutTab skip when no tab grapher is
     * attached.
     */
    private boolean _gridLayoutAttached = false;

    private static final Bundle _bundle = KfwBundle.getBundle();

    static Unit unit = null;
    static {
        unit = new Unit("WorkflowPalette",
                        "candle.fw.pres.dialogs.workflow",
                        "kcj/candle/fw/pres/dialogs/workflow/WorkflowPalette.java, teps, tms622fp9, initial.level 1.3 1/11/06 16:16:32");
        Function function = unit.entry(entryOf.NoTrace, "static initializer");
        function.print("kcj/candle/fw/pres/dialogs/workflow/WorkflowPalette.java, teps, tms622fp9, initial.level 1.3 1/11/06 16:16:32");
        function.exit();
    }

    // Constructor
    public WorkflowPalette(IlvSDMDocumentController controller, URL baseURL, WorkflowEditorDialog theDialog) throws Exception
    {
        // These fields must be set before _groupRules and init run, because init reads _baseURL,
        // _controller and the stylesheet.
        _controller = controller;
        _baseURL = baseURL;
        _theDialog = theDialog;

        // Get the CSS definition file
        _workflowCSSFile = _controller.getApplication().getDefaultStylesheet();

        // Add a listener so we can layout the grid
        addChangeListener(new ChangeListener()
            {
                // Swing also fires this when the first tab is added during init, which selects
                // index 0, so the first tab is filled and laid out right away.
                public void stateChanged(ChangeEvent e)
                {
                    // Detach first so the layout is never left bound to the previously selected
                    // tab's grapher.
                    if (_gridLayoutAttached)
                    {
                        _gridLayout.detach();
                        _gridLayoutAttached = false;
                    }

                    // getSelectedIndex is -1 when there are no tabs, so nothing is filled or laid
                    // out.
                    if (getSelectedIndex() > -1)
                    {
                        // This cast and lookup rely on tabs having been added in the same order as
                        // _tabRuleSets.
                        TabRuleSet tabRuleSet = (TabRuleSet) _tabRuleSets.elementAt(getSelectedIndex());
                        tabRuleSet.populateTab();

                        IlvJScrollManagerView scrollView = (IlvJScrollManagerView) getSelectedComponent();
                        if (null != scrollView)
                        {
                            // The layout works on the selected view's grapher and is bounded by
                            // that view, then runs at once through layoutTab.
                            _gridLayout.attach(((IlvSDMView)scrollView.getView()).getSDMEngine().getGrapher());
                            _gridLayout.setLayoutRegion(((IlvSDMView)scrollView.getView()));
                            _gridLayoutAttached = true;
                            layoutTab();
                        }
                    }
                }
            });

        // Set the preferred size
        Dimension prefDim = getPreferredSize();
        // Only the width is forced; the height stays as Swing computed it.
        prefDim.width = 250;

        setPreferredSize(prefDim);

        // Group rules by tab names
        _groupRules();

        // Initialize views
        init();
    }

    // Group rules by tab name
    private void _groupRules()
    {
        Function trace = unit.entry(entryOf.Public, "_groupRules()");
        PropertyElement rule = null;

        // The tab sets are shared, so they are only built once
        if (null == _tabRuleSets)
        {
            // Keyed by the raw tab name from the rule, not the localized folder name, so rules
            // sharing a raw name share one tab.
            Hashtable tabsHashTable = new Hashtable();

            // Enumerate the rules
            Enumeration ruleEnum = WorkflowEditorDialog.getRulesEnumeration();

            while (ruleEnum.hasMoreElements())
            {
                rule = (PropertyElement) ruleEnum.nextElement();

                // Elements whose value is not a PropertySet are skipped and appear in no tab.
                if (rule.getValue() instanceof PropertySet)
                {
                    PropertySet ruleSet = (PropertySet) rule.getValue();
                    // Rules without a name all land in one tab with this default name; a missing
                    // order defaults to the largest Short value.
                    String tabName =
                        (String) ruleSet.getProperty("169701", "Name missing");

                    Short order = (Short) ruleSet.getProperty("169702", new Short(Short.MAX_VALUE));
                    String color = (String) ruleSet.getProperty("169703", "white");

                    // Get tab from HashTable based on tab name
                    TabRuleSet tab = (TabRuleSet) tabsHashTable.get(tabName);

                    // Does it exist
                    if (null == tab)
                    {
                        // Get the Emitter's appId property and get internationalized String to use as folder name
                        String appId = "kib";
                        // The first rule seen for a tab name fixes its folder name, order and
                        // colour; later rules with other values only trigger the warning below.
                        String folderName = tabName;

                        try
                        {
                            // Non-Emitter rules keep the default appId; Emitter rules take it from
                            // the affinity of the first attribute in their attribute array.
                            String rulePropType = (String) ruleSet.getProperty("16970");
                            if (rulePropType != null && rulePropType.equals("Emitter"))
                            {
                                // An empty or missing attribute array throws here, and the catch
                                // below keeps the raw tab name.
                                Array propAttr = (Array) ruleSet.getProperty("16971");
                                PropertySet attribute = (PropertySet) propAttr.at(0);
                                String fullAffinity = (String) attribute.getProperty("16977");

                                Affinity theAffinity = new Affinity(fullAffinity);
                                appId = theAffinity.getApplicationId().toLowerCase();

                                if (appId == null)
                                {
                                    if (trace.isTracing(classOf.Error))
                                    {
                                        trace.print("Unable to resolve bundle for appId: " + appId);
                                    }
                                }
                            }

                            if (appId != null)
                            {
                                BundleManager.loadApplicationBundle(appId);
                                // The key is built from the appId and the raw tab name, e.g. appId
                                // "kib" with tabName "Alerts" gives
                                // "dockib:ACTIVITY.CNP_CLIENT_PALETTE_TAB.Alerts".
                                String localizedName = BundleManager.getString("doc" + appId +
                                                                     ":ACTIVITY.CNP_CLIENT_PALETTE_TAB." + tabName);
                                // A null or empty lookup leaves folderName as the raw tab name.
                                if (localizedName != null && localizedName.length() > 0)
                                {
                                    folderName = localizedName;
                                }
                                else
                                {
                                    if (trace.isTracing(classOf.Error))
                                    {
                                        trace.print("Unable to resolve palette tab name from bundle.  appId: " + appId +
                                                    " tabName: " + tabName);
                                    }
                                }

                            }
                        }
                        catch (Exception ex)
                        {
                            // Any failure while localizing is only traced; the tab is still
                            // created, using whatever folderName holds.
                            if (trace.isTracing(classOf.Error))
                            {
                                trace.print("Unexpected exception occurred retrieving internationalized tab name");
                                trace.print(ex, true);
                            }
                        }

                        tab = new TabRuleSet(folderName, order, color);

                        tabsHashTable.put(tabName, tab);
                    }
                    else
                    {
                        // Check tab definition
                        if ( (!tab.getTabOrder().equals(order)) ||
                             (!tab.getTabColourString().equals(color)) )
                        {
                            if (trace.isTracing(classOf.Error))
                            {
                                trace.print("Warning: tab order/colour conflict for <" + tabName + ">");
                            }
                        }
                    }

                    // Add the rule to the rule set
                    tab.addRule(rule);
                }
            }

            // Hashtable order is arbitrary, so the sort fixes the tab order by TabRuleSet's own
            // comparison.
            _tabRuleSets = new Vector(tabsHashTable.values());

            // Sort the tabs
            Collections.sort(_tabRuleSets);
        }

        trace.exit();
    }

    /**
     * Returns null when the controller has no active document view.
     */
    private IlvSDMView getView()
    {
        if (_controller.getActiveDocumentView() != null)
        {
            return _controller.getActiveDocumentView().getView();
        }
        else
        {
            return null;
        }
    }

    // Init the SDM views for populating the tabs
    private void  init() throws Exception
    {
        // Create engines for each tab
        for (int ruleIndex = 0; ruleIndex < _tabRuleSets.size(); ruleIndex++)
        {
            TabRuleSet tabRuleSet = (TabRuleSet) _tabRuleSets.elementAt(ruleIndex);


            // Each tab gets its own engine and model, so the tabs' contents never share objects.
            IlvSDMEngine engine = new IlvSDMEngine();
            engine.setModel(new IlvDefaultSDMModel()
            {
                // Strips everything up to and including the first dot before allocating, e.g.
                // "a.b.c" becomes "b.c"; ids with no dot or null ids pass through.
                public String allocID(String id)
                {
                    if (id != null)
                    {
                        // If the id has a . then strip off everything up to and including the .
                        int index = id.indexOf('.');
                        if (index > -1)
                        {
                            id = id.substring(index + 1);
                        }
                    }
                    return super.allocID(id);
                }
            });
            // The same stylesheet is loaded into every tab's engine, resolved against _baseURL.
            IlvSDMUtils.openCSS(_workflowCSSFile, engine, this.getClass(), _baseURL);

            IlvSDMView view = new IlvSDMView(engine);
            // Dragging depends on the dialog's static flag; the drop target starts as the current
            // active view, which may be null.
            view.setDragEnabled(WorkflowEditorDialog.USER_CAN_MODIFY);
            view.setTargetView(getView());
            view.setWheelZoomingEnabled(true);
            IlvToolTipManager.registerView(view);

            IlvJScrollManagerView scrollView = new IlvJScrollManagerView(view);
            scrollView.setHorizontalScrollBarVisible(false);
            scrollView.setWheelScrollingEnabled(true);

            // Kept on the TabRuleSet so activeDocumentViewChanged can later reach every tab's
            // view.
            tabRuleSet.setView(view);

            // Add the view to the tab
            this.addTab(tabRuleSet.getTabName(), scrollView);
        }
    }

    // The palette provides no actions.
    public IlvSDMAction getAction(String action)
    {
        // Always null, since the palette offers no actions.
        return null;
    }

    // Method from IlvSDMActiveDocumentViewListener to
    // make sure views displayed in the palette dialog are in sync with the active document.
    public void activeDocumentViewChanged(AWTEvent e)
    {
        // When there is no active view the loop is skipped, so the tabs keep their previous
        // target.
        IlvSDMView view = getView();

        if (view != null)
        {
            // A null target stops the palette views from dropping into a read-only document.
            if (_controller.getActiveDocument().isEditable() == false)
            {
                // If document not editable, shutoff dragging.
                view = null;
            }

            for (int i = 0; i < _tabRuleSets.size(); i++)
            {
                TabRuleSet tabRuleSet = (TabRuleSet) _tabRuleSets.elementAt(i);
                tabRuleSet.getView().setTargetView(view);
            }
        }
    }

    // Layout the view in the tab
    public void layoutTab()
    {
        // Does nothing until a tab selection has attached the layout; layout errors are printed to
        // standard output and do not propagate.
        if (_gridLayoutAttached)
        {
            try
            {
                _gridLayout.performLayout();
            }
            catch (Exception e)
            {
                System.out.println("WorkflowPalette: can't perform layout <" + e.toString() + ">");
            }
        }
    }
}
