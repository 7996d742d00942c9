/*
 * Handles the title-bar close of the instance manager dialog: it clears the selected instance so
 * getSelectedInstance returns null, then disposes the dialog.
 */
package com.ibm.tivoli.monitoring.install.config;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class KinInstanceManagerDialogWindowListener extends WindowAdapter
{
	private final KinInstanceManagerDialog dialog;

	KinInstanceManagerDialogWindowListener(KinInstanceManagerDialog dialog)
    {
		this.dialog = dialog;
    }

	public void windowClosing(WindowEvent e)
	{
		dialog._selectedInstance = null;

		dialog.dispose();
	}
}
