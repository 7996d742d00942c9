package com.ibm.tivoli.monitoring.install.config;

import com.ibm.tivoli.monitoring.install.nls.in.Messages;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/***************************************************************************************************
 * This window listener class is used by KinConfigDialog.
 * It asks for confirmation before closing, cleans up the panel when closed and
 * exits the program if the dialog was started from main.
 *
 */
class KinConfigDialogClosure5 extends WindowAdapter
{
	private final KinConfigDialog dialog;

	KinConfigDialogClosure5(KinConfigDialog dialog)
    {
		this.dialog = dialog;
    }

	/**
	 * The dialog is disposed only on Yes; any other answer leaves it open.
	 */
	public void windowClosing(WindowEvent event)
	{
		int answer = JOptionPane.showConfirmDialog(null,
											 Messages.getString("LKCIIN1489"),
											 Messages.getString("LKCIIN1488"),
											 JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION)
		{
		    dialog.dispose();
		}
	}

	/**
	 * Cleans up whichever panel isNewVersion selects. The JVM exits only when the dialog was
	 * started from main.
	 */
	public void windowClosed(WindowEvent event)
	{
		if( dialog.isNewVersion == false ) {
			dialog._panel.cleanup();
		}
		else {
			dialog._newpanel.cleanup();
		}
		if (KinConfigDialog.s_isMainCalled)
		{
            RAS.exit(RASLevel.DEBUG_MID);
			System.exit(0);
		}
	}

}
