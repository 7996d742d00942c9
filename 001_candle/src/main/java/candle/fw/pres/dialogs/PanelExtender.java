package candle.fw.pres.dialogs;

import javax.swing.JPanel;

/**
 * The interface that an extension to the AssignmentPanel must support.
 */

public interface PanelExtender {

    /**
     * Returns the actual panel that will be displayed by the AssignmentPanel.
     *
     * @param parent  This is the parent panel
     */

    public JPanel getPanelExtension( JPanel parent );
}
