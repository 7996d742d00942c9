package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * A page of a view's properties dialog made of tabs. It edits the view
 * definition it is given in init (editDef) and, through it, the view's
 * state (its "-1029" property); the title names its first tab.
 */
public abstract class TabbedSettingsPanel extends JTabbedPane
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /** The definition of the view being edited */
    protected MutablePBased editDef = null;

    /** The state (presentation settings) of the view being edited */
    protected PBasedModel state = null;

    protected String title = null;

    /**
     * Builds the tabs for the view definition
     */
    public abstract void init(MutablePBased editDef, String title);

    public abstract Component getComponent();

    /** Copies the tabs' settings into the state */
    public abstract void updateStateFromComponent();

    /** Shows the state's settings in the tabs */
    public abstract void updateComponentFromState();

    /**
     * Drops the tabs and the references to the edited view
     */
    public void cleanup()
    {
        removeAll();
        editDef = null;
        state = null;
        title = null;
    }
}
