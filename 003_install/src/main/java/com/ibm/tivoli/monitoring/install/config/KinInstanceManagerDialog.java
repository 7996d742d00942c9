/*
 * Shows a modal list of the instances configured for one host and product code. They are found as
 * <host>_<product>_<instance>.cfg files in the config directory, with the host name as given,
 * lower-cased or upper-cased. When allowed, row 0 is a "default instance" entry. Add prompts for a
 * new name, OK or a double-click picks a row, and Remove deletes that instance's files and
 * environment-file lines after confirmation. The result stays in _selectedInstance, which callers
 * read through getSelectedInstance after the dialog is disposed: a name, "" for the default
 * instance, or null.
 */
package com.ibm.tivoli.monitoring.install.config;

import com.ibm.icu.text.MessageFormat;
import com.ibm.tivoli.monitoring.install.nls.in.Messages;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

public class
KinInstanceManagerDialog
extends JDialog
{
	// Supplied properties.
	private String  _configPath = null;
	private String  _hostname = null;
	/**
	 * Lower- and upper-case copies of the host name, so files written with either casing are
	 * matched and deleted.
	 */
	private String  _hostnameL = null;
	private String  _hostnameU = null;
	private String  _productCode = null;
	/**
	 * When true, the list's first row stands for the default instance and cannot be removed.
	 */
	private boolean _allowDefaultInstance = false;

	// Created by createInstanceList().
	/* package */ JList _instanceList = null;

	// Created by createInstanceList(), filled by populateModel().
	private DefaultListModel _model = null;

	// Filled when the user presses either Add or OK.
	/* package */ String _selectedInstance = null;

public
KinInstanceManagerDialog
(
	String configPath,
	String hostname,
	String productCode,
	boolean allowDefaultInstance
)
{
	Object args[] = { configPath, hostname, productCode, Boolean.valueOf(allowDefaultInstance) } ;
	RAS.entry(RASLevel.DEBUG_MID, args);

	setModal(true);

	_configPath = configPath;
	_hostname = hostname;
	// hostname must be non-null, since its case variants are computed here.
	_hostnameL = hostname.toLowerCase();
	_hostnameU = hostname.toUpperCase();
	_productCode = productCode;
	_allowDefaultInstance = allowDefaultInstance;

	// Title-bar closing is handled only by the window listener, which clears the selection before
	// disposing.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	addWindowListener(new KinInstanceManagerDialogWindowListener(this));

	setTitle(Messages.getString("LKCIIN0005"));
	getContentPane().setLayout(new BorderLayout());
	createInstanceList();

	// The button panel.
	JPanel buttonPanel = new JPanel();
	createButtonPanel(buttonPanel);
	getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	pack();

	// Clamps the packed size to at least 500 wide and 400 to 700 high; a packed 320x820 dialog
	// becomes 500x700.
	if (getWidth() < 500)
		setSize(500, getHeight());

	if (getHeight() < 400)
		setSize(getWidth(), 400);
	else if (getHeight() > 700)
		setSize(getWidth(), 700);

	// Center the window on the screen.
	Dimension screenSize = getToolkit().getScreenSize();
	// Centers using the clamped size; on a 1920x1080 screen a 500x700 dialog lands at (710, 190).
	int x = ((screenSize.width - getSize().width) / 2);
	int y = ((screenSize.height - getSize().height) / 2);
	setLocation(x, y);

	RAS.exit(RASLevel.DEBUG_MID);
}

public String
getSelectedInstance()
{
	return _selectedInstance;
}

private void
createInstanceList()
{
	RAS.entry(RASLevel.DEBUG_MID);

	_model = new DefaultListModel();
	populateModel();

	_instanceList = new JList(_model);
	_instanceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	_instanceList.addMouseListener(new KinInstanceManagerDialogMouseListener(this));
	getContentPane().add(new JScrollPane(_instanceList), BorderLayout.CENTER);

	RAS.exit(RASLevel.DEBUG_MID);
}

private void
createButtonPanel(JPanel buttonPanel)
{
	RAS.entry(RASLevel.DEBUG_MID);

	//
	// The add button.
	//
	JButton addButton = new JButton(Messages.getString("LKCIIN0006"));
	buttonPanel.add(addButton);
	addButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			addPressed();
		}
	});

	//
	// The remove button.
	//
	JButton removeButton = new JButton(Messages.getString("LKCIIN0007"));
	buttonPanel.add(removeButton);
	removeButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			removePressed();
		}
	});

	//
	// The ok button.
	//
	JButton okButton = new JButton(Messages.getString("LKCIIN0008"));
	buttonPanel.add(okButton);
	okButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			okPressed(_instanceList.getSelectedIndex());
		}
	});

	RAS.exit(RASLevel.DEBUG_MID);
}

private void
populateModel()
{
	RAS.entry(RASLevel.DEBUG_MID);

    // pattern's length is used to cut the prefix off every matched name, including names matched
    // through the lower- or upper-case variants.
    final String pattern = _hostname + "_" + _productCode + "_";
    final String patternL = _hostnameL + "_" + _productCode + "_";
    final String patternU = _hostnameU + "_" + _productCode + "_";

    FilenameFilter filter = new FilenameFilter()
	{
		public boolean accept(File dir, String name)
		{
            RAS.exit(RASLevel.DEBUG_MID, Boolean.valueOf((name.startsWith(pattern) || name.startsWith(patternL) || name.startsWith(patternU)) && name.endsWith(".cfg")));

            return (name.startsWith(pattern) || name.startsWith(patternL) || name.startsWith(patternU)) && name.endsWith(".cfg");
		}
	};

    File directory = new File(_configPath);
    // listFiles returns null when the directory is missing or unreadable; the empty array then
    // leaves only the default entry, if allowed.
    File list[] = directory.listFiles(filter);
    if (list == null)
        list = new File[0];

    if (_allowDefaultInstance)
		_model.addElement("default instance");

	for (int i = 0; i < list.length; i++)
	{
		File current = list[i];
		String fullName = current.getName();
		// Strips the prefix and the 4-character ".cfg" suffix: "myhost_lz_inst1.cfg" with pattern
		// "myhost_lz_" yields "inst1".
		String substring = fullName.substring(pattern.length());
		String instance = substring.substring(0, substring.length() - 4);

		// The same instance saved under different host-name casings appears once.
		if (!_model.contains(instance))
			_model.addElement(instance);
	}

	RAS.exit(RASLevel.DEBUG_MID);
}

/**
 * Package-private so the mouse listener can call it on a double-click. With index -1 the previous
 * selection, null unless set earlier, is kept and the dialog still closes.
 */
final void okPressed(int index)
{
	RAS.entry(RASLevel.DEBUG_MID);

	// When allowed, the first entry stands for the default instance.
	if ((index == 0) && _allowDefaultInstance)
	{
		_selectedInstance = "";
	}
	else if (index != -1)
	{
		_selectedInstance = _model.getElementAt(index).toString();
	}

	dispose();

	RAS.exit(RASLevel.DEBUG_MID, _selectedInstance);
}

private boolean
getRemoveInstanceConfirmation(String instanceName)
{
	RAS.entry(RASLevel.DEBUG_MID, instanceName);

	String title = Messages.getString("LKCIIN0009");
	Object params[] = { instanceName };
	String message = MessageFormat.format(Messages.getString("KCIIN0008I"), params);
	int answer = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);

	RAS.exit(RASLevel.DEBUG_MID, Boolean.valueOf(answer == JOptionPane.YES_OPTION));

	return (answer == JOptionPane.YES_OPTION);
}

private void
removeInstance(int index, String instanceName)
{
	// The list entry is removed at the end even if file deletions or the environment rewrite fail.
	RAS.entry(RASLevel.DEBUG_MID);

	// Remove all .cfg file equivalents, with different name cases.
	String cfgFileName  = _hostname  + "_" + _productCode + "_" + instanceName + ".cfg";
	String cfgFileNameL = _hostnameL + "_" + _productCode + "_" + instanceName + ".cfg";
	String cfgFileNameU = _hostnameU + "_" + _productCode + "_" + instanceName + ".cfg";
	File configFile  = new File(_configPath, cfgFileName);
	File configFileL = new File(_configPath, cfgFileNameL);
	File configFileU = new File(_configPath, cfgFileNameU);
	// Each delete just returns false when that casing does not exist, so all three can be tried.
	configFile.delete();
	configFileL.delete();
	configFileU.delete();
    

    // Must also delete the config file for the runtime instance.
    final String config_suffix = ".config";
    String configFileRTL = _productCode + "_" + instanceName + config_suffix;
    File configFileRT = new File(_configPath, configFileRTL);
    configFileRT.delete();

    // Remove the value line from the environment file.
    BufferedReader in = null;
	PrintWriter out = null;
	try
	{
		// The environment file .ConfigData/k<product>env is moved to a _bak copy and rewritten
		// from it without this instance's lines.
		String envFileName = "k" + _productCode + "env";
		File envFile = new File(_configPath + "/.ConfigData/", envFileName);
		File envBaksFile = new File(_configPath + "/.ConfigData/", envFileName + "_bak");
		if (envFile.exists())
	        envFile.renameTo(envBaksFile);

	    in = new BufferedReader(new FileReader(envBaksFile));
		out = new PrintWriter(new FileWriter(envFile));
		String line = null;
		while ((line = in.readLine()) != null)
		{
			// The '|' after the name protects other instances sharing its prefix: removing "inst1"
			// drops "inst1|..." but keeps "inst10|...".
			if (!line.trim().startsWith(instanceName + "|"))
			{
				out.println(line);
				out.flush();
			}
		}
		// The backup is deleted only after the copy finishes; on an IOException it stays in place
		// and the error is only logged.
		envBaksFile.delete();
	}
	catch (IOException e)
	{
        RAS.exception(e);
	}
	finally
	{
		if (out != null)
			out.close();

		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				// empty
			}
		}
	}

	// Remove from the model too.
	_model.remove(index);

	RAS.exit(RASLevel.DEBUG_MID);
}

private void
removePressed()
{
	RAS.entry(RASLevel.DEBUG_MID);

	int index = _instanceList.getSelectedIndex();

	// The default instance cannot be removed.
	if (index != -1)
	{
		String selected = _model.getElementAt(index).toString();
		// Row 0 is skipped when it is the default-instance entry; nothing happens without a
		// selection.
		if ((index != 0) || !_allowDefaultInstance)
		{
			if (getRemoveInstanceConfirmation(selected))
				removeInstance(index, selected);
		}
	}

	RAS.exit(RASLevel.DEBUG_MID);
}

private void
addPressed()
{
	RAS.entry(RASLevel.DEBUG_MID);

    // Returns null on Cancel, leaving the dialog open with the selection unchanged.
    String instance = JOptionPane.showInputDialog(this, Messages.getString("KCIIN0009I"));
	if (instance != null)
	{
		instance = instance.trim();

		// Empty or whitespace-containing names show a warning and return without closing, so the
		// user can retry. The name is not checked against the existing list.
		if (instance.equals(""))
		{
			JOptionPane.showMessageDialog(this, Messages.getString("KCIIN0267W"), "Warning", JOptionPane.WARNING_MESSAGE);
            return;
		}

        if (containsWhiteSpace(instance))
		{
			JOptionPane.showMessageDialog(this, Messages.getString("KCIIN1619W"), "Warning", JOptionPane.WARNING_MESSAGE);
            return;
		}
		
		_selectedInstance = instance;

		dispose();
	}

	RAS.exit(RASLevel.DEBUG_MID, instance);
}

    /**
     * True if any character is whitespace per Character.isWhitespace, tabs and line breaks
     * included; the argument must be non-null.
     */
    public static boolean containsWhiteSpace(final String testCode){
        for(int i = 0; i < testCode.length(); i++){
            if(Character.isWhitespace(testCode.charAt(i))){
                return true;
            }
        }
        return false;
    }
}
