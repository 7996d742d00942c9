package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A browser view: shows pages (help topics, attribute descriptions, web
 * pages) in a JEditorPane; a click on a link goes to its page, the history
 * lets the user go back and forward, home is the page the view was made
 * with or the location of its state ("-5300"), where the page shown is
 * kept. When the state names properties of the model ("-4009", the keys of
 * a script such as the advice of a situation), the view shows their values
 * instead: as HTML when they are HTML, else as plain text.
 */
public class BrowserAdapter extends PresentationAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("BrowserAdapter", "candle.fw.pres.adapters", "1.1");

    private static final Bundle bundle = KfwBundle.getBundle();

    private String homeURL;
    private JEditorPane browser = new com.webrenderer.swing.BrowserCanvas();
    private BrowserPanel panel;
    private Vector history = new Vector();
    private int historyIndex = -1;
    private boolean renderedAsText = false;
    private JButton backButton;
    private JButton forwardButton;
    private JTextField address;

    public BrowserAdapter()
    {
        this(null);
    }

    public BrowserAdapter(String homeURL)
    {
        super();
        this.homeURL = homeURL;
        browser.setEditable(false);
        browser.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    gotoLocation(e.getURL() != null ? e.getURL().toString() : e.getDescription());
                }
            }
        });
        panel = new BrowserPanel();
        if (homeURL != null)
        {
            gotoLocation(homeURL);
        }
    }

    public Object getComponent()
    {
        return panel;
    }

    /** The editor pane showing the pages, a (stand-in) WebRenderer IBrowserCanvas */
    public Object getCurrentBrowserInstance()
    {
        return browser;
    }

    public boolean isRenderedAsText()
    {
        return renderedAsText;
    }

    /**
     * Shows the page; true when it could be read
     */
    public boolean gotoLocation(String url)
    {
        if (show(url))
        {
            while (history.size() > historyIndex + 1)
            {
                history.removeElementAt(history.size() - 1);
            }
            history.addElement(url);
            historyIndex = history.size() - 1;
            updateButtons();
            return true;
        }
        return false;
    }

    /**
     * Shows the page or, when it cannot be read, the other one
     */
    public void gotoLocation(String url, String fallbackURL)
    {
        if (!gotoLocation(url))
        {
            gotoLocation(fallbackURL);
        }
    }

    public void goHome()
    {
        if (homeURL != null)
        {
            gotoLocation(homeURL);
        }
    }

    private void moveInHistory(int step)
    {
        int index = historyIndex + step;
        if (index >= 0 && index < history.size() && show((String)history.elementAt(index)))
        {
            historyIndex = index;
            updateButtons();
        }
    }

    private boolean show(String url)
    {
        Function function = unit.entry(entryOf.Private, "show(String)");
        boolean shown = false;

        try
        {
            if (url != null)
            {
                browser.setPage(url);
                renderedAsText = false;
                shown = true;
            }
        }
        catch (Exception e)
        {
            if (function.isTracing(classOf.Error))
            {
                function.print("Page " + url + " not shown: " + e);
            }
        }

        return function.exitFunction(shown);
    }

    /**
     * Goes to the location of the state, which becomes the home page
     */
    public void updateComponentFromState()
    {
        Object location = getState().getProperty("-5300");

        if (location instanceof String && !location.equals(homeURL))
        {
            homeURL = (String)location;
            gotoLocation(homeURL);
        }
    }

    public void updateStateFromComponent()
    {
        if (historyIndex >= 0)
        {
            getState().putProperty("-5300", history.elementAt(historyIndex));
        }
    }

    /**
     * Shows the values of the model's properties that the state names
     * ("-4009"), one after the other; without such names the home page
     */
    public void updateComponentFromModel(PBasedModel aModel)
    {
        Object keys = getState().getProperty("-4009");

        if (aModel != null && keys instanceof String[])
        {
            StringBuffer text = new StringBuffer();
            String[] names = (String[])keys;

            for (int i = 0; i < names.length; i++)
            {
                Object value = aModel.getProperty(names[i]);
                text.append(value == null ? "" : value.toString());
            }

            String content = text.toString();
            renderedAsText = !content.trim().regionMatches(true, 0, "<html", 0, 5);
            browser.setContentType(renderedAsText ? "text/plain" : "text/html");
            browser.setText(content);
            browser.setCaretPosition(0);
        }
        else if (historyIndex < 0)
        {
            goHome();
        }
    }

    /**
     * In a workspace the view shows its tool bar above the page
     */
    public void setWorkspace(Workspace workspace)
    {
        super.setWorkspace(workspace);
        if (workspace != null && backButton == null)
        {
            panel.add((Component)getToolBarAdapter().getComponent(), BorderLayout.NORTH);
        }
    }

    public ToolBarAdapter buildToolBar()
    {
        return buildMiniToolBar();
    }

    /**
     * A tool bar with the address of the page shown (Enter goes to the one
     * typed) and the back, forward and home buttons of the browser
     */
    public ToolBarAdapter buildMiniToolBar()
    {
        ToolBarAdapter toolBar = new ToolBarAdapter(getAppContext());

        address = new JTextField(40);
        address.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                gotoLocation(address.getText().trim());
            }
        });
        toolBar.addComponent(address);
        backButton = addButton(toolBar, "BROWSER_BACK", -1);
        forwardButton = addButton(toolBar, "BROWSER_FORWARD", 1);
        addButton(toolBar, "BROWSER_HOME", 0);
        updateButtons();

        return toolBar;
    }

    private JButton addButton(ToolBarAdapter toolBar, String key, final int step)
    {
        JButton button = new JButton(bundle.getString(key));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (step == 0)
                {
                    goHome();
                }
                else
                {
                    moveInHistory(step);
                }
            }
        });
        toolBar.addComponent(button);
        return button;
    }

    private void updateButtons()
    {
        if (backButton != null)
        {
            address.setText(historyIndex >= 0 ? (String)history.elementAt(historyIndex) : "");
            backButton.setEnabled(historyIndex > 0);
            forwardButton.setEnabled(historyIndex < history.size() - 1);
        }
    }

    public void cleanup()
    {
        history.removeAllElements();
        panel.removeAll();
        super.cleanup();
    }

    /**
     * Registers the browser view type; a new browser view shows the portal
     * server's http base (the client's resource base URL)
     */
    public static void registerAdapterType()
    {
        Function function = unit.entry(entryOf.Public, "registerAdapterType()");

        PBasedModel model = new PBasedModel("BROWSER", "candle.fw.pres.AdapterType", "BROWSER");

        model.putProperty("-4000", "candle.fw.pres.adapters.BrowserAdapter");
        model.putProperty("-1021A", "kfw.BrowserAdapter");

        PropertySet helpIds = new PropertySet();
        helpIds.putProperty("-1020", "BROWSER");
        helpIds.putProperty("-1028", "FW");
        model.putProperty("-1031", helpIds);

        String[] propertyPanels = {"candle.fw.pres.dialogs.StylePanel"};
        model.putProperty("-4010", propertyPanels);

        PBasedModel definition = new PBasedModel(BrowserAdapter.class.getName());
        definition.putProperty("-1022", NamedAttributeHelper.resolveText("kfw:BROWSER_TEXT"));
        definition.putProperty("-1021A", "kfw.BrowserAdapter");

        PBasedModel state = new PBasedModel();
        try
        {
            URL home = CNPGlobalAppContext.getResourceBaseURL(false);
            if (home != null)
            {
                state.putProperty("-5300", home.toString());
            }
        }
        catch (Exception e)
        {
            if (function.isTracing(classOf.Error))
            {
                function.print("No home page for browser views: " + e);
            }
        }
        definition.putProperty("-1029", state);
        model.putProperty("-4060", definition);

        try
        {
            AdapterTypeTable.addAdapterType((AdapterType)ObjectFactory.make(model));
        }
        catch (Exception e)
        {
            if (function.isTracing(classOf.Error))
            {
                function.print("EXCEPTION: BrowserAdapter could not be registered");
                function.print(e, false);
            }
        }
        function.exit();
    }

    /**
     * The component of the view: the browser in a scroll pane
     */
    public class BrowserPanel extends JPanel
    {
        BrowserPanel()
        {
            super(new BorderLayout());
            add(new JScrollPane(browser), BorderLayout.CENTER);
        }

        public BrowserAdapter getAdapter()
        {
            return BrowserAdapter.this;
        }
    }
}
