/*
 * Turns a double-click in the instance list into OK for the row under the pointer, using the
 * dialog's package-private list and okPressed.
 */
package com.ibm.tivoli.monitoring.install.config;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class KinInstanceManagerDialogMouseListener extends MouseAdapter
{
	private final KinInstanceManagerDialog dialog;

	KinInstanceManagerDialogMouseListener(KinInstanceManagerDialog dialog)
    {
		this.dialog = dialog;
    }

	public void mouseClicked(MouseEvent me)
	{
		if (me.getClickCount() == 2)
		{
			// locationToIndex gives -1 for an empty list, which okPressed treats as no selection.
			int index = dialog._instanceList.locationToIndex(me.getPoint());
			dialog.okPressed(index);
		}
	}
}
