/*
 * Shows a modal Swing dialog that lets a user edit one agent's configuration file, with the form
 * built from an XML descriptor. runGui creates the dialog, parses the descriptor to choose between
 * a flat AgentConfigPanel and a sectioned TreeAgentConfigPanel, and on non-Windows hosts may first
 * ask for an instance through KinInstanceManagerDialog. DisplayPanels then builds the window and
 * passes this dialog to the panel as its provider, so the panel reads the schema, the existing
 * values and the localized text through getAgentSchema, getAgentConfig and getSchemaText. OK
 * validates the input, writes the lowercase-hostname file and links the other hostname spellings
 * to it. The static fields configCanceled, lastSelectedInstance and _parent are shared by every
 * dialog, and runGui resets configCanceled at the start of each run.
 */
package com.ibm.tivoli.monitoring.install.config;

import candle.kjr.util.FixMessageFormat;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.ConfigWriter;
import com.ibm.tivoli.monitoring.deployment.config.XaInvoker;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.AgentFactory;
import com.ibm.tivoli.monitoring.deployment.config.metadata.DeploymentDescriptorException;
import com.ibm.tivoli.monitoring.deployment.config.metadata.NLSText;
import com.ibm.tivoli.monitoring.deployment.config.metadata.ParseKinConfigFile;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanel;
import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanelProvider;
import com.ibm.tivoli.monitoring.deployment.config.ui.ProviderException;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.TreeAgentConfigPanel;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component.ValidationException;
import com.ibm.tivoli.monitoring.install.AgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.DefaultAgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.cmdline.Utils;
import com.ibm.tivoli.monitoring.install.nls.in.Messages;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class KinConfigDialog extends JDialog implements AgentConfigPanelProvider
{
    /**
     * Version string that main uses when the -V argument is absent.
     */
    private static final String DEFAULT_VRML = "060000000";
    /**
     * Suffix added to both paths of the ln -fs commands in _onOkPressed; the ConfigurationFile
     * fields themselves carry no extension.
     */
    private String POSTFIX = ".cfg";
    private Agent                   _agent;
    /**
     * Set by runGui from ParseKinConfigFile before DisplayPanels runs. It decides which of _panel
     * or _newpanel is created and used; the other stays null.
     */
    boolean isNewVersion = false;
    AgentConfigPanel                _panel;
    TreeAgentConfigPanel            _newpanel;
    /**
     * Filled lazily by loadBundleFile; stays null when no properties file was found.
     */
    private ResourceBundle          _bundle;
    private String                  _prodCode;
    private String                  _configPath;
    /**
     * Absolute path of the XML descriptor, DescriptorPath plus the DD_FILE pattern.
     */
    private String                  DescriptorFile;
    /**
     * Config path built with the host name as returned; ConfigurationFileL and ConfigurationFileU
     * use its lowercase and uppercase forms. getAgentConfig reads the first of the three that
     * exists, in that order, and _onOkPressed always writes the lowercase one.
     */
    private String                  ConfigurationFile;
    private String                  ConfigurationFileL;
    private String                  ConfigurationFileU;
    private String                  DescriptorPath;
    private String                  PropertiesFile;
    /**
     * Either empty or "_" followed by the instance name; code that needs the bare name strips the
     * underscore with substring(1).
     */
    private String                  Instance;
    private String                  Vrml;
    /**
     * Static, so it keeps the instance chosen by the most recent handleInstancesUNIX call across
     * dialogs; null when the instance dialog was canceled.
     */
    private static String           lastSelectedInstance = null;
    private String                  architectureType;

    /**
     * Filled with the two-letter product code and the version, e.g. "ab" and "0700" give
     * "ab_dd_0700.xml".
     */
    private static final String     DD_FILE= "{0}_dd_{1}.xml";
    private static final String     PROP_FILE= "{0}_dd.properties";
    /**
     * Host, product code and slot joined, e.g. "Host1", "ab", "_inst1" give "Host1_ab_inst1"; the
     * slot is empty when there is no instance, giving "Host1_ab".
     */
    private static final String     CONFIG_FILE= "{0}_{1}{2}";
    
    private static final String     KIN_TITLE = "KIN_TITLE";
    private static final String     KIN_BT_OK = "KIN_BT_OK";
    private static final String     KIN_BT_HOME = "KIN_BT_HOME";
    
    private JButton _backButton;
    private JButton _nextButton;
    private JButton _goHomeButton;
    private AgentConfigFormatter _formatter;
    
    /**
     * Static result flag: reset by runGui, and set to true on a confirmed cancel or window close,
     * on a canceled instance choice, or when runGui catches an error.
     */
    private static boolean configCanceled = false;
    /**
     * Makes loadBundle run at most once per dialog, even when it found nothing, so repeated text
     * lookups don't search the disk again.
     */
    private boolean m_loadCalled = false;
    
    /**
     * Static owner frame; the constructor passes it to super before any other code runs, so
     * setParent must be called before the dialog is created.
     */
    private static Frame _parent;
    public static final String LP_DIR_PROP = "com.ibm.tivoli.monitoring.install.langpackdir";

    
    public KinConfigDialog(AgentConfigFormatter formatter, String productVersion, String prodCode, String configPath, String ddPath,
            String instName)
    {
        super(_parent, true);
        Object[] in = {formatter, productVersion, prodCode, configPath, ddPath, instName};
        RAS.entry(RASLevel.DEBUG_MID, in);
        _formatter  = formatter;
        // On Windows the "Primary" instance is treated as no instance, so the config file name
        // gets no slot suffix.
        if ((instName != null) && (instName.equals("Primary")))
        {
        	if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win") == true)
        	{
        		instName = "";
        	}
        }
        
        this.Vrml       = productVersion;

        // Keeps only the last two characters of the product code, lowercased: "KAB" becomes "ab",
        // while "ux" stays as it is.
        String tmp = prodCode;
        if( tmp.length() > 2 )
        {
        	   tmp = tmp.substring( tmp.length() - 2, tmp.length() );
        }
        final String prodCodeLower = tmp.toLowerCase(Locale.ENGLISH);
        
        this._prodCode = prodCodeLower;
        this._configPath = configPath;
        DescriptorPath   = ddPath;
        DescriptorFile = DescriptorPath + File.separator + MessageFormat.format(DD_FILE , new String[]{prodCodeLower, productVersion});
        PropertiesFile = MessageFormat.format(PROP_FILE, new String[] {prodCodeLower});
        String slotName = "";
  	    // Both null and "" give an empty slot; any other name gets a leading underscore.
  	    if (instName == null || instName.length() == 0)
  	    {
  	        slotName = "";
  	    }
  	    else
  	    {
  	        slotName = "_" + instName;
  	    }
		
		// getHostname returns "unknown" when the host can't be resolved, so the file names below
		// are always built.
		final String hostName = getHostname();
		String hostNameL = hostName.toLowerCase();
		String hostNameU = hostName.toUpperCase();
		
		// The three spellings let an existing file be found whatever case it was saved with; when
		// the host name is already lowercase, ConfigurationFile equals ConfigurationFileL.
		this.ConfigurationFile= configPath + File.separator + 
			 MessageFormat.format(CONFIG_FILE, new String[] {hostName, prodCodeLower, slotName});
		
		this.ConfigurationFileL= configPath + File.separator + 
		 MessageFormat.format(CONFIG_FILE, new String[] {hostNameL, prodCodeLower, slotName});
		
		this.ConfigurationFileU= configPath + File.separator + 
		 MessageFormat.format(CONFIG_FILE, new String[] {hostNameU, prodCodeLower, slotName});
        // Gives the formatter the config directory, host name and product code; getHostName
        // resolves the host again on each call instead of reusing the value above.
        this._formatter.setContext( new AgentConfigFormatter.Context() {
			public String getConfigDir() {
				return _configPath;
			}

			public String getHostName() {
				return getHostname();
			}

			public String getProdCode() {
				return _prodCode;
			}
        });

        RAS.traceText(RASLevel.DEBUG_MIN,"DescriptorFile: " + DescriptorFile);
        RAS.traceText(RASLevel.DEBUG_MIN,"ConfigurationFile: " + ConfigurationFile);
        RAS.traceText(RASLevel.DEBUG_MIN,"ConfigurationFileL: " + ConfigurationFileL);
        RAS.traceText(RASLevel.DEBUG_MIN,"ConfigurationFileU: " + ConfigurationFileU);
        Instance         = slotName;

        RAS.exit(RASLevel.DEBUG_MID);
    }

    public KinConfigDialog(String productVersion, String prodCode, String configPath, String ddPath,
            String instName){
    	this(DefaultAgentConfigFormatter.newInstance(), productVersion, prodCode, configPath, ddPath, instName);
    }

    /*
     * Get message from resource bundle by key if found, otherwise return the default English
     * message by fallbackKey
     */

    private final String getBundleString(String key, String fallbackKey)
    {
        RAS.entry(RASLevel.DEBUG_MID, key, fallbackKey);
        String ret = null;

        if (_bundle == null)
        {
            try
            {
                loadBundle();
            }
            catch (Exception e)
            {
            	RAS.exception(e);
                e.printStackTrace();
            }
        }

        
        try {
        	// Throwing here sends the no-bundle case down the same fallback path as a key missing
        	// from a loaded bundle.
        	if (_bundle == null)
        		throw new MissingResourceException("No resource bundle loaded", KinConfigDialog.class.getName(), key);
        	RAS.exit(RASLevel.DEBUG_MID, _bundle.getString(key) );
        	return _bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
        	RAS.logEnglishText(e.toString());
        	ret = Messages.getString(fallbackKey);
        	RAS.exit(RASLevel.DEBUG_MID, ret);
            return ret;
        }        
    }
    
    /**
     * Builds the window: the center config panel in modify or create mode, the OK and Cancel
     * buttons, Back, Next and Home buttons for a multi-section tree panel, close handling, and the
     * size and position. isNewVersion and Instance must already be set by the caller; a
     * ProviderException from the panel constructors is passed on.
     */
    public void DisplayPanels() throws ProviderException
    {
        RAS.entry(RASLevel.DEBUG_MID);
        Container contentPane = getContentPane();
        contentPane.setLayout( new BorderLayout() );

        // Set the default window close operation -- do nothing.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        setTitle(getBundleString(KIN_TITLE, "LKCIIN1363"));
        
        boolean isModify = false;
        try
        {
        	File cf = new File(ConfigurationFile);
        	File cfL = new File(ConfigurationFileL);
        	File cfU = new File(ConfigurationFileU);
        	// If any of the three config file spellings exists, the panel is opened with mode 1,
        	// otherwise with mode 0.
        	if((_formatter.checkExists(ConfigurationFile) ||
        	        _formatter.checkExists(ConfigurationFileL) ||
        	        _formatter.checkExists(ConfigurationFileU) ))
        		isModify = true;
        	
        	// Only the tree panel receives this context map; the instance name goes in without its
        	// leading underscore.
        	Map context = new HashMap();
        	if( Instance != null && Instance.length() > 0 )
        		context.put( "CONTEXT_INSTNAME", Instance.substring(1));
        	context.put( "CONTEXT_PID", _prodCode);
        	context.put( "CONTEXT_PVER", Vrml);
        	if (isModify)
        	{
        		if (!isNewVersion)
					_panel = new AgentConfigPanel(this, 1);
				else
					_newpanel = new TreeAgentConfigPanel(this, context, 1);
        	}
        	else
        	{
        		if (!isNewVersion)
					_panel = new AgentConfigPanel(this, 0);
				else
					_newpanel = new TreeAgentConfigPanel(this, context, 0);
        		// The instance name is pushed into the panel only when no config file exists yet.
        		if( Instance != null && Instance.length() > 0 )
        		{
        			String name = Instance.substring(1);
        			if (!isNewVersion)
						_panel.setInstance(name);
					else
						_newpanel.setInstance(name);
        		}
        	}
        }
        catch (ProviderException pe)
        {
            RAS.exception(pe);
            RAS.exit(RASLevel.DEBUG_MID);
            throw pe;
        }
        if (!isNewVersion)
			contentPane.add(_panel, BorderLayout.CENTER);
		else {
			contentPane.add(_newpanel, BorderLayout.CENTER);
			// Only the tree panel's dialog is resizable.
			this.setResizable(true);
		}

 
        JButton okButton = new JButton(getBundleString(KIN_BT_OK,"LKCIIN1364"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _onOkPressed();
            }
        });
        okButton.setName("OK_BUTTON");


        // Cancel asks for confirmation first; only Yes marks the run canceled and disposes the
        // dialog, while No leaves it open.
        JButton cancelButton = new JButton(Messages.getString("LKCIIN1365"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int n = JOptionPane.showConfirmDialog(null,Messages.getString("LKCIIN1489"),
                        Messages.getString("LKCIIN1488"),
                        JOptionPane.YES_NO_OPTION);
                if (n == JOptionPane.YES_OPTION)
                {
                	configCanceled = true;
                    dispose();
                }
            }
        });
        cancelButton.setName("CANCEL_BUTTON");        
        FlowLayout f = new FlowLayout();
        f.setAlignment(FlowLayout.RIGHT);

        JPanel panel = new JPanel();
        panel.setLayout(f);
        
        // Navigation buttons appear only for a tree panel with more than one section, counted
        // without filtering.
        if (isNewVersion && _newpanel.getSectionCountNoFilter() >1){
        	_backButton = new JButton(Messages.getString("LKCIIN0279"));
        	_backButton.addActionListener(new BackButtonAction());
        	_backButton.setName("BACK_BUTTON");
        	
        	_nextButton = new JButton(Messages.getString("LKCIIN1433"));
        	_nextButton.addActionListener(new NextButtonAction());
        	_nextButton.setName("NEXT_BUTTON");
        	
        	_goHomeButton = new JButton(getBundleString(KIN_BT_HOME,"LKCIIN1434"));
        	_goHomeButton.setMnemonic(KeyEvent.VK_HOME);
        	_goHomeButton.addActionListener(new GoHomeButtonAction());
        	_goHomeButton.setName("GOHOME_BUTTON");
        	// Home starts disabled and is enabled by the section listener once the current index
        	// is past the first section.
        	_goHomeButton.setEnabled(false);
   		
        	panel.add(_backButton);
            panel.add(_nextButton);
            panel.add(_goHomeButton);
            int id_curr = _newpanel.getCurrentIndex();
            // Sets the initial enabled state from the current index: Back needs an index above 0,
            // and Next needs one below the last section.
            _backButton.setEnabled((id_curr > 0));
            _nextButton.setEnabled(id_curr < _newpanel.getSectionCount()
					- 1);
            // Keeps the three buttons in step with the panel whenever its current section changes,
            // however the change was made.
            _newpanel.addSectionChangeListener(new ChangeListener() {
                public void stateChanged( ChangeEvent e )
                {
                  _backButton.setEnabled( _newpanel.getCurrentIndex() > 0 );
                  _nextButton.setEnabled( _newpanel.getCurrentIndex() < _newpanel.getCurrentSectionCount() - 1 );
                  _goHomeButton.setEnabled( _newpanel.getCurrentIndex() > 0 );
                  
                }});           
        }
        
		panel.add(okButton);
		
        panel.add(cancelButton);
        contentPane.add(panel, "South");

        // Because the close operation is DO_NOTHING_ON_CLOSE, this listener is the only way the
        // window's close control ends the dialog, and it asks the same Yes/No question as Cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                int n = JOptionPane.showConfirmDialog(null,Messages.getString("LKCIIN1489"),
                        Messages.getString("LKCIIN1488"),
                        JOptionPane.YES_NO_OPTION);
                if (n == JOptionPane.YES_OPTION)
                {
                	configCanceled = true;
                    dispose();
                }
            }

        });

        // Pack and size the window.
        pack();
        // Clamps the packed size to a width of 600 to 700 and a height of 500 to 700; for example,
        // a packed 450x800 window becomes 600x700.
        if(this.getWidth() < 600)
			this.setSize(600,this.getHeight());
		if( this.getHeight() < 500 )
			this.setSize( this.getWidth(), 500 );
		else if( this.getHeight() > 700 )
			this.setSize(this.getWidth(), 700);
		if( this.getWidth() > 700 )
			this.setSize(700, this.getHeight());
		
        // place the dialog at the center of the screen.
        Dimension screenSize = getToolkit().getScreenSize();
        // Centers the window using the size left after clamping.
        setLocation((screenSize.width - getSize().width) / 2, (screenSize.height - getSize().height) / 2);

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * On non-Windows hosts, decides the instance and reports whether the dialog should be shown.
     * The instance dialog appears only when no instance was given and a descriptor section has a
     * key property. The return is false only when that dialog gives back null.
     */
    public boolean handleInstancesUNIX() throws ProviderException
    {
        RAS.entry(RASLevel.DEBUG_MID);
        boolean haskey = false;
        boolean supportsDefaultInstance = false;
        // Only the first section with a key property counts; its supportsDefaultInstance value is
        // passed to the instance dialog.
        Section sections[] = getAgentSchema().getSections();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].getKeyProperty() != null) {
                haskey = true;
                supportsDefaultInstance = sections[i].supportsDefaultInstance();
                break;
            }
        }
        final String hostName = getHostname();
        String hostNameL=hostName.toLowerCase();
        String hostNameU=hostName.toUpperCase();
        boolean ret = false;
		if ((Instance == null || Instance.length() == 0) && (haskey == true))
		{
			KinInstanceManagerDialog instDialog = new KinInstanceManagerDialog(
					_configPath, hostName, _prodCode, supportsDefaultInstance);
			instDialog.setVisible(true);

			String instName = instDialog.getSelectedInstance();
			setSelectedInstance(instName);
			// A non-empty choice rebuilds all three config paths with the "_name" slot; an empty
			// choice keeps the slotless names and still returns true.
			if (instName != null && instName.length() > 0) {
				String slotName = "_" + instName;

				this.ConfigurationFile = _configPath + File.separator
						+ MessageFormat.format(CONFIG_FILE, new String[] {
								hostName, _prodCode, slotName });
				this.ConfigurationFileL = _configPath + File.separator
						+ MessageFormat.format(CONFIG_FILE, new String[] {
								hostNameL, _prodCode, slotName });
				this.ConfigurationFileU = _configPath + File.separator
				+ MessageFormat.format(CONFIG_FILE, new String[] {
						hostNameU, _prodCode, slotName });
				Instance = slotName;
				RAS.traceText(RASLevel.DEBUG_MIN,"ConfigurationFile: " + ConfigurationFile);
				RAS.traceText(RASLevel.DEBUG_MIN,"ConfigurationFileL: " + ConfigurationFileL);
				RAS.traceText(RASLevel.DEBUG_MIN,"ConfigurationFileU: " + ConfigurationFileU);
			}
			ret = instName != null;
		}
		else
		{
			// If instance is already set, don't let the user change it
			setSelectedInstance(Instance);
			ret = true;
		}
        
        RAS.exit(RASLevel.DEBUG_MID, ret);
        return ret;
    }
    
    /**
     * Resolves the host name through Utils and returns "unknown" when the lookup throws
     * UnknownHostException.
     */
    private String getHostname()
    {
        RAS.entry(RASLevel.DEBUG_MID);
        String ret = null;
        try
        {
            ret = com.ibm.tivoli.monitoring.install.cmdline.Utils.getHostName();
        }
        catch (UnknownHostException e)
        {
        	ret = "unknown";
            RAS.exception(e);
        }
        RAS.exit(RASLevel.DEBUG_MID, ret);
        return ret;
    }
    
    public String getArchitectureType()
    {
        return architectureType;
    }
    
    public void setArchitectureType(String s)
    {
        architectureType = s;
    }
    
    /**
     * Parses the descriptor once and caches the Agent in _agent; getSchemaText reads _agent
     * directly, so it relies on this having run first. Parse errors are joined one per line into a
     * localized ProviderException, and a missing file is wrapped as well.
     */
    public Agent getAgentSchema() throws ProviderException
    {
        RAS.entry(RASLevel.DEBUG_MID);
        if (_agent == null)
        {
            try
            {
                _agent = AgentFactory.getAgent(new FileReader(DescriptorFile));
            }
            catch (DeploymentDescriptorException de)
            {
                RAS.exception(de);
                RAS.exit(RASLevel.DEBUG_MID);
                String error = "";
                if(null != de.getErrors())
                {
                                	for (int i = 0, s = de.getErrors().length; i < s; i++)
                                	{
                                    	error += de.getErrors()[i]+"\n";
                                	}
                }
				error = FixMessageFormat.format(Messages.getString("KCIIN2591E"), new Object[] {DescriptorFile,error});
				throw new ProviderException(error);
            }
            catch (FileNotFoundException fe)
            {
                RAS.exception(fe);
                RAS.exit(RASLevel.DEBUG_MID);
                throw new ProviderException(fe.getLocalizedMessage());
            }
        }
        RAS.exit(RASLevel.DEBUG_MID, _agent);
        return _agent;
    }

    /**
     * Returns the stored values for the panel. When XaInvoker reports both a custom handler and
     * local use for this product, the values come through XaInvoker; otherwise the formatter reads
     * them. In both cases only the first existing spelling is read, and if none exists an empty
     * AgentConfig is returned. Any exception is wrapped in a ProviderException.
     */
    public AgentConfig getAgentConfig() throws ProviderException
    {
        RAS.entry(RASLevel.DEBUG_MID);
        try
        {
            
            AgentConfig cfg = new AgentConfig();
            
            // whether get customized config from CX, XA
            XaInvoker invoker = new XaInvoker();
            boolean isXAExist = invoker.isCustomXaExist( ConfigurationFile,_prodCode, architectureType);
            boolean isXAforLocal = invoker.isXAforLocal(_prodCode);
            if (isXAExist && isXAforLocal) {
                boolean loaded = false;
                if (ConfigurationFile != null && _formatter.checkExists(ConfigurationFile)){
                    invoker.getConfig(ConfigurationFile,_prodCode,null,cfg);
                    RAS.traceText(RASLevel.DEBUG_MID,"Loading AgentConfig from " + ConfigurationFile);
                    loaded = true;
                }	
                if (!loaded && ConfigurationFileL != null && _formatter.checkExists(ConfigurationFileL)){
                	invoker.getConfig(ConfigurationFileL,_prodCode,null,cfg);
                    RAS.traceText(RASLevel.DEBUG_MID,"Loading AgentConfig from " + ConfigurationFileL);
                    loaded = true;
                }
                if (!loaded && ConfigurationFileU != null && _formatter.checkExists(ConfigurationFileU)){
                	invoker.getConfig(ConfigurationFileU, _prodCode,null,cfg);
                    RAS.traceText(RASLevel.DEBUG_MID,"Loading AgentConfig from " + ConfigurationFileU);
                    loaded = true;
                }
            }else{
            	boolean loaded = false;
                if (ConfigurationFile != null && _formatter.checkExists(ConfigurationFile)) {
                   _formatter.readFrom( ConfigurationFile, cfg );
                    RAS.traceText(RASLevel.DEBUG_MID,"Loading AgentConfig from " + ConfigurationFile);
                    loaded = true;
                }	
                if (!loaded && ConfigurationFileL != null	&& _formatter.checkExists(ConfigurationFileL)) {
                	_formatter.readFrom( ConfigurationFileL, cfg );
                    RAS.traceText(RASLevel.DEBUG_MID,"Loading AgentConfig from " + ConfigurationFileL);
                    loaded = true;
                }
                if (!loaded && ConfigurationFileU != null && _formatter.checkExists(ConfigurationFileU)) {
                	_formatter.readFrom( ConfigurationFileU, cfg );
                    RAS.traceText(RASLevel.DEBUG_MID,"Loading AgentConfig from " + ConfigurationFileU);
                    loaded = true;
                }
            }
            
            
            // Serializes the config only to trace it at the highest debug level; the returned
            // object is not changed.
            StringBuffer buf = new StringBuffer();
            new ConfigWriter().writeStream(buf, cfg);
            RAS.traceText(RASLevel.DEBUG_MAX,"AgentConfig: " + buf.toString());
            RAS.exit(RASLevel.DEBUG_MID, cfg);
            return cfg;
            
        }
        catch (Exception e)
        {
            RAS.exception(e);
            RAS.exit(RASLevel.DEBUG_MID);
            throw new ProviderException(e);
        }
    }

    /**
     * Retrieves the text which corresponds to a NLS element from the resource bundle. If the bundle
     * lookup fails, the message class named by the element is tried; if that yields nothing too,
     * the default value provided in the schema descriptor file is returned.
     */
    public String getSchemaText(NLSText nlsElement)
    {
        RAS.entry(RASLevel.DEBUG_MID);
        String ret = null;
        String defaultText = nlsElement.getDefaultText();
        boolean lookupFailed = false;
        
        try
        {
            if (_bundle == null)
                loadBundle();

            // With a bundle present, a key it lacks throws MissingResourceException, which the
            // catch below turns into lookupFailed.
            if (_bundle != null)
            {
            	RAS.exit(RASLevel.DEBUG_MID, _bundle.getString(nlsElement.getMsgKey()));	
                ret = _bundle.getString(nlsElement.getMsgKey());
            }
            else
                lookupFailed = true;
        }
        catch (Exception e)
        {
            RAS.traceText(RASLevel.DEBUG_MIN,"Load message by default bundle fail!");
            lookupFailed = true;
        }

        // The fallback runs only after a failed lookup, when the element names a message class and
        // the agent declares a class path.
        if (lookupFailed && (nlsElement.getMsgClassName() != null) && !nlsElement.getMsgClassName().equals("")
                && (_agent.getClassPath() != null))
        {
            try
            {
                // Create an array of URLs representing all class file locations
                ArrayList usrCPs = new ArrayList();
                // Splits the agent class path on the platform path separator and keeps only the
                // entries that exist on disk.
                StringTokenizer tokenizer = new StringTokenizer(_agent.getClassPath(), File.pathSeparator);
                while (tokenizer.hasMoreTokens())
                {
                    String cpEntry = tokenizer.nextToken();
                    File f = new File(cpEntry);
                    if (f.exists())
                    {
                        usrCPs.add(f.toURL());
                    }
                }

                URL[] classPaths = new URL[usrCPs.size()];

                for (int i = 0; i < usrCPs.size(); i++)
                {
                    classPaths[i] = (URL) usrCPs.get(i);
                }

                // Loads the message class in its own loader over those entries, creates it with
                // its no-argument constructor and calls its getString(String) method by
                // reflection.
                URLClassLoader classLoader = new URLClassLoader(classPaths);
                Class msgCls = classLoader.loadClass(nlsElement.getMsgClassName());
                Object msgObj = msgCls.newInstance();
                Method m = msgCls.getMethod("getString", lookupClass("java.lang.String"));

                ret = (String) m.invoke(msgObj, new Object[] { nlsElement.getMsgKey() });
            }
            catch (Exception e)
            {
                RAS.exception(e);
            }
        }

        // Any failure above leaves ret null, so the descriptor's default text is used.
        if (ret == null)
            ret = defaultText;
        
        RAS.exit(RASLevel.DEBUG_MID, ret);
        return ret;
    }
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so callers don't have
     * to handle it.
     */
    static Class lookupClass(String className) {
	        try {
	        return Class.forName(className);
	        }
	        catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	        }
	    }
    

    /*
     * Load resource bundle from the descriptor path, trying <language>_<country>/<PROPERTIES_FILE>,
     * then <language>/<PROPERTIES_FILE>, then <PROPERTIES_FILE> itself
     */
    private void loadBundle() throws IOException
    {
        RAS.entry(RASLevel.DEBUG_MID);
    	// Runs once per dialog; later calls return at once even when the first call loaded
    	// nothing.
    	if (m_loadCalled) {
    		RAS.exit(RASLevel.DEBUG_MID, "Exiting early because m_loadCalled is set to true");
    		return;
    	}
    	else
    	{
    		m_loadCalled = true;
    	}
    	Locale locale = Locale.getDefault();

        String languageCode = locale.getLanguage();
        String countryCode = locale.getCountry();

        String lpDirName = "";
            
        String lpName = null;
        // An optional language-pack subdirectory taken from a system property; it is dropped when
        // that folder under DescriptorPath is missing or unreadable.
        String propDir = System.getProperty(LP_DIR_PROP);
        if (propDir != null)
        {
        	lpDirName += propDir + File.separatorChar;
        }
        RAS.traceText(RASLevel.DEBUG_MIN,"lpDirName: " + lpDirName);
        RAS.traceText(RASLevel.DEBUG_MIN,"DescriptorPath: " + DescriptorPath);
        File myLocalizationFolder = new File(DescriptorPath + File.separatorChar + lpDirName);
        if (!myLocalizationFolder.exists() || !myLocalizationFolder.canRead())
        {
        	RAS.traceText(RASLevel.DEBUG_MIN,myLocalizationFolder.getAbsolutePath() 
        			+ " doesn't exist or can not read!!" );
        	
        	lpDirName = "";
        }
        
        // For example, with locale fr_FR, pack folder "lp" and product "ab", the tries are
        // DescriptorPath/lp/fr_FR/ab_dd.properties, then DescriptorPath/lp/fr/ab_dd.properties,
        // and the first file found wins.
        if (languageCode.length() > 0 && countryCode.length() > 0)
        {
            lpName = lpDirName + languageCode + "_" + countryCode + File.separatorChar + PropertiesFile;
            RAS.traceText(RASLevel.DEBUG_MIN,"lpName: " + lpName);
            if (loadBundleFile(new File(DescriptorPath, lpName)) != null)
            {
            	return;
            }
        }
        
        if (languageCode.length() > 0){
        	lpName = lpDirName + languageCode + File.separatorChar + PropertiesFile;
            RAS.traceText(RASLevel.DEBUG_MIN,"lpName: " + lpName);
            if (loadBundleFile(new File(DescriptorPath, lpName)) != null)
            {
                return;
            }
        }
        
        // The last try ignores the pack folder and looks straight in DescriptorPath; if this is
        // missing too, _bundle stays null.
        loadBundleFile(new File(DescriptorPath, PropertiesFile));
        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Loads the file into _bundle as a side effect and returns it; a missing file returns null and
     * leaves _bundle unchanged.
     */
    private ResourceBundle loadBundleFile(File resourceFile) throws FileNotFoundException, IOException
    {
        RAS.entry(RASLevel.DEBUG_MID, resourceFile);
        if (resourceFile.exists())
        {
            InputStream input = new FileInputStream(resourceFile.getAbsolutePath());
            _bundle = new PropertyResourceBundle(input);
            input.close();
            RAS.exit(RASLevel.DEBUG_MID, _bundle);
            return _bundle;
        }
        RAS.exit(RASLevel.DEBUG_MID, "return value = null");
        return null;
    }    
    
    /**
     * Returns null for every property, whatever its value or type.
     */
    public String validateProperty(String propName, String propValue, String valType)
    {
        return null;
    }

    /**
     * Reports debug logging as on in every case; logDebug and logWarning print to standard output.
     */
    public boolean isDebugLoggingEnabled()
    {
        return true;
    }

    public void logDebug(String dbgString)
    {
        System.out.println("DEBUG: " + dbgString);
    }

    public void logWarning(String warnString)
    {
        System.out.println("WARNING: " + warnString);
    }

    /**
     * Validates the panel and returns with the dialog still open on a validation or runtime error.
     * It then saves through XaInvoker or the formatter to ConfigurationFileL, links the other
     * spellings to it, and disposes the dialog in finally, so a save error shows a message and
     * also closes it.
     */
    private void _onOkPressed()
    {
        RAS.entry(RASLevel.DEBUG_MID);

        try
        {
            if (!isNewVersion)
		         _panel.validateInput();
	        else
	        	_newpanel.validateInput();	
        }
        catch (AgentConfigPanel.ValidationException ve)
        {
        	RAS.exception(ve);
            // In case the focus is stolen, give it to them right away.
            ve.focusSource();
            JOptionPane.showMessageDialog(this, ve.getMessage(), Messages.getString("LKCIIN1366"), JOptionPane.ERROR_MESSAGE);
            RAS.exit(RASLevel.DEBUG_MID);
            return;
        }
        catch (ValidationException ve)
        {
        	RAS.exception(ve);
            // In case the focus is stolen, give it to them right away.
            ve.focusSource();
            JOptionPane.showMessageDialog(this, ve.getMessage(), Messages.getString("LKCIIN1366"), JOptionPane.ERROR_MESSAGE);
            RAS.exit(RASLevel.DEBUG_MID);
            return;
        }
        catch (RuntimeException rte)
        {
            RAS.exception(rte);
            JOptionPane.showMessageDialog(this, rte.getMessage(), Messages.getString("LKCIIN1368"), JOptionPane.ERROR_MESSAGE);
            RAS.exit(RASLevel.DEBUG_MID);
            return;
        }

        try
        {
	        // whether save config to CX, XA or file.
	        XaInvoker invoker = new XaInvoker();
	        // The XaInvoker check here is made with the lowercase path, the same file that is
	        // written below.
	        boolean isXAExist = invoker.isCustomXaExist(ConfigurationFileL, _prodCode, architectureType);
	        boolean isXAforLocal = invoker.isXAforLocal(_prodCode);
	        if (isXAExist && isXAforLocal) {
	            if (!isNewVersion)
					invoker.putConfig(ConfigurationFileL, _prodCode, null,
							_panel.saveConfig());
				else
					invoker.putConfig(ConfigurationFileL, _prodCode, null,
							_newpanel.saveConfig());
	            
	        }else{
	        	if (!isNewVersion)
					_formatter.writeTo(ConfigurationFileL, _panel
							.saveConfig());
				else
					_formatter.writeTo(ConfigurationFileL, _newpanel
							.saveConfig());
	        }
	        // With host "MyHost" and product "ab", myhost_ab.cfg is written and MYHOST_ab.cfg and
	        // MyHost_ab.cfg become links to it. With host "myhost", only the uppercase link is
	        // made, because the original spelling equals the lowercase one.
	        if( !ConfigurationFileL.equals(ConfigurationFileU) )
	        	Utils.execCmd("ln -fs " + ConfigurationFileL + getPostFix() + " " + ConfigurationFileU + getPostFix());
	        if( !ConfigurationFile.equals(ConfigurationFileU) && 
	        		!ConfigurationFile.equals(ConfigurationFileL) )
	        	Utils.execCmd("ln -fs " + ConfigurationFileL + getPostFix() + " " + ConfigurationFile + getPostFix());
        }
        catch (Exception e3){
        	RAS.exception(e3);
        	JOptionPane.showMessageDialog(this, e3.getMessage(), Messages.getString("LKCIIN1367"), JOptionPane.ERROR_MESSAGE);
        	RAS.exit(RASLevel.DEBUG_MID);
        }
        finally
        {
            dispose();
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Command-line entry: -P (product) and -C (config path) are required, -D defaults to the
     * config path, -V to DEFAULT_VRML and -I to no instance. A missing required argument ends the
     * process with exit status 2.
     */
    public static void main(String[] args)
    {
        RAS.entry(RASLevel.DEBUG_MID, args);

        System.out.println(Messages.getString("KCIIN0007I"));
        RAS.logText("KCIRAS0387");

        s_isMainCalled = true;

        String prodCode = null;
        String configPath = null;
        String descPath = null;
        String vrml = null;
        String instName = null;
        try
        {
        	// Each value is attached directly to its flag, e.g. "-Pab" gives "ab".
        	prodCode = getParam(args, "-P", true);
        	configPath = getParam(args,"-C",true);
        	descPath = getParam(args,"-D",configPath);
        	vrml = getParam(args, "-V", DEFAULT_VRML);
        	instName = getParam(args, "-I", "");
        }
        catch (Exception e)
        {
        	RAS.exception(e);
        	System.out.println("Invalid command line: " + e.getLocalizedMessage());
        	RAS.exit(RASLevel.DEBUG_MIN, "exiting by System.exit(2)");
        	System.exit(2);
        }
        runGui( DefaultAgentConfigFormatter.newInstance(), vrml, prodCode, configPath, descPath, instName );
        RAS.exit(RASLevel.DEBUG_MID);
    }
    
    static boolean s_isMainCalled = false;

    /**
     * Same as the full overload, with "winnt" passed as the architecture type.
     */
    public static boolean runGui(AgentConfigFormatter formatter, String productVersion, String product, String installPath, String ddpath, String instName)
    {
        return runGui(formatter, productVersion, product, installPath, ddpath, instName, "winnt");
    }

    /**
     * Runs a whole configuration session and blocks while the modal dialog is shown. It returns
     * true even when the user canceled, so callers check isConfigCanceled; it returns false only
     * when an exception was caught.
     */
    public static boolean runGui(AgentConfigFormatter formatter, String productVersion, String product, String installPath, String ddpath, String instName, String desiredEncode)
    {
        Object[] in = {productVersion, product, installPath, ddpath, instName, desiredEncode};
        RAS.entry(RASLevel.DEBUG_MID, in);
        
        configCanceled = false;
        KinConfigDialog dlg = null;
        try
        {
            try
            {
                // Tries the cross-platform look and feel first and falls back to the system one; a
                // failure of the fallback reaches the outer catch.
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            }
            catch (Exception e)
            {
            	RAS.exception(e);
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            dlg = new KinConfigDialog(formatter, productVersion, product, installPath, ddpath, instName);
            if (_parent != null)
            {
            	dlg.setParent(_parent);
            }
            // The descriptor is parsed here only to learn whether it uses the sectioned format,
            // which must be known before DisplayPanels.
            ParseKinConfigFile file = new ParseKinConfigFile();
        	file.parse(dlg.DescriptorFile);
        	dlg.isNewVersion = file.isNewVersion();
        	
        	RAS.traceText(RASLevel.DEBUG_MIN,"isNewVersion: " + dlg.isNewVersion);
        	
            boolean promptUser = true;
            dlg.setArchitectureType(desiredEncode);

            // Instance selection happens only off Windows; on Windows the instance given by the
            // caller is used as it is.
            if (!System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win"))
            {
            	promptUser = dlg.handleInstancesUNIX();
            }
			
			if ( promptUser )
			{
				dlg.DisplayPanels();
				dlg.setModal(true);
				dlg.setVisible(true);
			}
            else
            {
            	// A canceled instance choice skips the dialog and is reported as a cancel.
            	configCanceled = true;
            }
            
            RAS.exit(RASLevel.DEBUG_MID, true);
            return true;
        }
        catch (Exception e)
        {
        	RAS.exception(e);
            e.printStackTrace();
            // The error is shown only if the dialog was created; the run is then marked canceled
            // and the dialog disposed.
            if (dlg != null)
            {
                JOptionPane.showMessageDialog(dlg, e.getMessage(), Messages.getString("LKCIIN0422"), JOptionPane.ERROR_MESSAGE);
                configCanceled = true;
                dlg.dispose();
            }
            RAS.exit(RASLevel.DEBUG_MID, false);
            return false;
        }
    }
    
    /**
     * Returns the rest of the first argument that starts with the flag, after its two characters.
     * Matching is by prefix, so "-Pab" matches "-P". A missing optional flag gives null, and a
     * missing required one throws.
     */
    private static String getParam(String[] args, String sParam, boolean required) throws Exception
	{
		Object[] in = {args, sParam};
		RAS.entry(RASLevel.DEBUG_MID, in);
		for (int i = 0; i < args.length; i++)
		{
			String param = args[i];
			if (param.startsWith(sParam))
			{
				return param.substring(2);
			}
		}
		
		if (required)
		{
			RAS.exit(RASLevel.DEBUG_MID, "Exiting through throwing Exception: Missing command line argument: " + sParam);
			throw new Exception("missing command line argument: " + sParam);
		}
		else
		{
			RAS.exit(RASLevel.DEBUG_MID, "return value = null");
			return null;
		}
	}

	/**
	 * Same lookup, but a missing flag gives defaultTo instead of null.
	 */
	private static String getParam(String[] args, String sParam, String defaultTo) throws Exception
	{
		Object[] in = {args, sParam, defaultTo};
		RAS.entry(RASLevel.DEBUG_MID, in);
		String s = getParam(args, sParam, false);
		if (s == null)
		{
			RAS.exit(RASLevel.DEBUG_MID, defaultTo);
			return defaultTo;
		}
		RAS.exit(RASLevel.DEBUG_MID, s);
		return s;
	}

	
	private String getPostFix() {
		return POSTFIX;
	}
    /**
     * Moves the tree panel back one section; the section listener then updates the buttons.
     */
    private class BackButtonAction implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
			if( isNewVersion )
				_newpanel.gotoPrevSection();
		}
	}

	/**
	 * Moves the tree panel forward one section; the buttons are updated by the same listener.
	 */
	private class NextButtonAction implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
			if( isNewVersion )
				_newpanel.gotoNextSection();
		}
	}
	
	/**
	 * Jumps to the first section and disables Home right away, which matches what the listener
	 * sets at index 0.
	 */
	private class GoHomeButtonAction implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
			_newpanel.gotoFirstSection();
			_goHomeButton.setEnabled(false);
		}
	}

	/** get the last selected instance name
	 * @return name for the instance, null if no instance was selected (e.g. cancel from instance manager dialog)
	 */
	public static String getSelectedInstance()
	{
		return lastSelectedInstance;
	}
	
	/** set the selected instance name
	 * @param newInstanceName name for the instance
	 */
	private static void setSelectedInstance(String newInstanceName)
	{
		lastSelectedInstance = newInstanceName;
	}
	
	/** check if the configuration was canceled
	 * @return true if the configuration was canceled, otherwise false
	 */
	public static boolean isConfigCanceled()
	{
		return configCanceled;
	}
	
	/**
	 * Static, so it sets the owner for every dialog created afterwards; it has no effect on a
	 * dialog that already exists.
	 */
	public static void setParent(Frame parent)
	{
		_parent = parent;
	}
}
