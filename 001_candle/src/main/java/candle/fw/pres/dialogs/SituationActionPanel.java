/*
 * Builds and runs the Swing editor tab that attaches an action to a situation: a system command,
 * or a universal message made of severity, category and text, plus three paired radio choices for
 * distribution, location and repetition. All state moves through the shared PBasedModel edit
 * model. updateFromEditState parses the stored action string into the widgets, and
 * updateStateFromComponent, also called whenever a text field loses focus, writes the widgets
 * back. activate recomputes whether the panel is enabled from affinities, permissions and the use
 * of a TIME function. An optional extension handler is located through the first predicate-table
 * column's SITUATIONACTIONEXT option and an installed package, created by reflection, and driven
 * through the same lifecycle calls as the panel. cleanup unhooks listeners, the handler and the
 * widgets.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.AttributeValidator;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationAttribute;
import candle.fw.model.SituationHelper;
import candle.fw.pres.ActionExtHandler;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.SituationFormula;
import candle.kjr.JR_Utility;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Colors;
import candle.kjr.util.Latin1DocumentFilter;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;

/**
 * Serves as the tab's editor, as a listener for its own buttons and text fields, as a listener on
 * the edit model for action hand-over between editors, and as the validator for the attribute
 * selection dialog.
 */
public class SituationActionPanel extends EditAdapter
    implements ActionListener, FocusListener, PBasedModel.Listener, AttributeValidator
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    /**
     * Source of the KFW widget labels, such as the radio button and border titles.
     */
    static final Bundle bundle = KfwBundle.getBundle();
    /**
     * Message bundle that supplies the SIT_ACTION_NO_REFLEX text shown when no reflexive target
     * exists.
     */
    static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    /**
     * Font shared by every titled border on this panel.
     */
    static final Font boxFont = new Font("Dialog", Font.PLAIN, 12);
    /**
     * Prefix of a stored universal message, whose full form is "message:severity;category;text";
     * updateFromEditState tests for it and updateStateFromComponent writes it.
     */
    static final String UMSG_MARKER = "message:";
    /**
     * Attribute option key whose value names the extension object type, for example
     * "kab.Something", from which the three-character application id is taken.
     */
    static final String SITUATIONACTIONEXT_OPTIONTAG = "SITUATIONACTIONEXT";

    /**
     * Constructs a panel that can be used to add universal message and 
     * system commands to an agent situation.
     *
     *
     */
    public SituationActionPanel()
    {
        Function function;

        function = unit.entry(entryOf.Public, "SituationActionPanel()");

        // Zero tells focusGained to leave the caret where Swing puts it until an insertion or
        // focus loss records a real position.
        caretPos = 0;
        // Mask used as the reflexive target; activate requires it to be a proper subset of the
        // behavior affinity, and calculateFeatures copies it into the published action affinity.
        reflexAff = AffinityHelper.getFeatureMask(0);
        // All widgets are built here, with the system command area shown by default, so later
        // methods can rely on the radio buttons existing.
        layoutEditor();
        function.exit();

    } //SituationActionPanel()

    /**
     * Gives focus to the panel that can be used to add universal message 
     * and system commands to an agent situation.  This method is also 
     * responsible for empowering features of the panel.
     * 
     *
     */
    public void activate()
    {
        Function function;

        function = unit.entry(entryOf.Public, "activate()");

        // First activation: start the extension handler if one applies, remember the table it was
        // chosen for, and register the model listener once; listenersSet keeps that registration
        // from repeating.
        if (!activated) {
            if ( isActionExtEnabled() ) callActionExtHandlerExecute();
            actionExtTableName = getTableNameFromODI();
            super.activate();
            addSyncListeners();
            activated = true;
        }
        else if ( actionExtHandlerClass != null ) {
            // On later activations the handler is rebuilt only if the first column's table
            // changed. For example, a handler made for table A with the column now from B is
            // cleaned up, which nulls both fields, then re-created, and B is recorded.
            String tableName = getTableNameFromODI();
            if ( actionExtTableName != null && !actionExtTableName.equals(tableName) ) {
                // Cleanup must come before the new execute, because execute overwrites
                // actionExtHandlerClass and would otherwise lose the old handler without cleaning
                // it up.
                callActionExtHandlerCleanup();
                if ( isActionExtEnabled() ) callActionExtHandlerExecute();
                actionExtTableName = tableName;
            }
        }
        else if ( isActionExtEnabled() ) {
            // No handler exists yet, but the column may now qualify, so one is created without a
            // table-change check.
            callActionExtHandlerExecute();
        }


        PBasedModel pB = getEditModel();

        // inform the rest of the attribute client editors that this is the
        // one doing the action
        pB.putProperty("-17050", this);

        // pull up the raw user affinity restriction
        Affinity userAff = (Affinity)pB.getProperty("-17053");

        // update local informaton about behavior
        String affStr = (String)pB.getProperty("-1032");

        // An exception anywhere in this block skips the rest of the affinity work but not the
        // permission checks that follow.
        try {
            Affinity aff = new Affinity(affStr);

            // add the user's restriction
            if (userAff != null) {
                // A user restriction replaces the stored affinity entirely instead of being added
                // to it.
                aff.clearAllFeatures();
                aff.or(userAff);
            }

            // special case... if userAff is empty, ie none selected
            if (aff.allClear(2))
                aff.setAllFeatures();

            // reflex guranteed to be independent of user's affinity restriction
            if (!reflexAff.properSetOf(aff, 2)) {
                // inform user in the situationAction error label area
                pB.putProperty("-17051", "");
                // Leaving the method here skips the permission checks, the attribute-button check
                // and the handler activation, so the panel stays disabled.
                pB.putProperty("-17051", msgBundle.getString("SIT_ACTION_NO_REFLEX"));


                // no reflexive target for action -- disable this panel and exit
                JR_Utility.setEnabled(basePane, false);
                function.exit();
                return;
            }

            // if we are a reflexive target then unconditionaly enable the action panel.
            JR_Utility.setEnabled(basePane, true);
            //remove the message from the error label.


            pB.putProperty("-17051", "");

            // Republishes the action affinity under -17055 from the current action string before
            // the reflex bit is merged back into the behavior affinity below.
            calculateFeatures(); // recalc the action features

            // add the reflexive target back in (-17055)
            if (pB.getProperty("-17055") != null)
                aff.or(reflexAff);

            // The behavior affinity is stored back as a string, the same form read at the top of
            // this block.
            pB.putProperty("-1032", aff.toString());
        }
        catch (Exception e) { }


        // update the remaining state information vars.
        Boolean actionState = (Boolean)pB.getProperty("-1036");
        // These three values are unboxed below without a null check, so the edit model must hold
        // them before activation.
        Boolean sitModifyAllowed = ((Boolean)pB.getProperty("SituationPropertiesDialog.situationModifyAllowed"));
        Boolean actionModifyAllowed = ((Boolean)pB.getProperty("SituationPropertiesDialog.actionModifyAllowed"));
        PredicateTableAdapter pta = (PredicateTableAdapter)pB.getProperty("-17023");
        // We want to be sure all unmodified cells with data are part of the predicate group
        boolean timeFunc = false;
        if ( pta != null && pta.getTableComponent() != null ) {
            // Committing the cell edit still in progress makes a TIME function that is typed but
            // not yet committed count in hasFunction.
            pta.stopCellEditing();
            timeFunc = pta.hasFunction("TIME");
        }

        // if we have no action state, the situation or the action has been
        // restricted to read-only, or a time function is used, then we disable
        // the action panel again
        if (!actionState.booleanValue() ||
            !sitModifyAllowed.booleanValue() ||
            !actionModifyAllowed.booleanValue() ||
            timeFunc) {

            // This can disable the panel again even after the reflex check enabled it, because
            // permissions and TIME usage override the reflex result.
            JR_Utility.setEnabled(basePane, false);
        }
        else {
            JR_Utility.setEnabled(basePane, true);
        }
        // disable the attr subst button if requested by the edit model
        Object disBtn = pB.getProperty("-17029");
        // Only a Boolean true disables the button; a missing or non-Boolean value leaves it as it
        // is.
        if ( disBtn instanceof Boolean && ((Boolean)disBtn).booleanValue() ) {
            attrSubst.setEnabled(false);
        }

        // Re-applies the server-only rule of universal messages, since the enable calls above may
        // have re-enabled the location buttons.
        if ( universalMsg.isSelected() && universalMessageArea != null
            && byServer != null ) {
            byServer.setSelected(true);
            byAgent.setEnabled(false);
            byServer.setEnabled(false);
        }

        // The handler activates last, so it sees the enabled state the panel has just settled on.
        if ( actionExtHandlerClass != null ) callActionExtHandlerActivate();

        function.exit();

    } //activate()

    /**
     * Resource group creation
     */
    public ResourceGroup createResourceGroup()
    {
        Function function;

        function = unit.entry(entryOf.Public, "createResourceGroup()");

        // The group is also stored on this editor under -1031 before it is returned.
        ResourceGroup resGroup = new ResourceGroup("SITACTION");

        putProperty("-1031", resGroup);

        return ((ResourceGroup)function.exitFunction(resGroup));

    } //createResourceGroup()

    public void cleanup()
    { 
        Function function;

        function = unit.entry(entryOf.Public, "cleanup()");

        // The handler is cleaned up first, while the edit model and panels it may use are still in
        // place.
        if ( actionExtHandlerClass != null ) callActionExtHandlerCleanup();
        setClientAdapter(null);
        // Removal is skipped when listeners were never added, so cleanup before activate is
        // harmless here.
        removeSyncListeners();

        // Emptying the containers and clearing the field references lets the widgets and their
        // listeners be collected after the dialog closes.
        if (basePane != null) {
            basePane.removeAll();
            basePane = null;
        }
        if (dataPane != null) {
            dataPane.removeAll();
            dataPane = null;
        }
        if (cmd != null) {
            cmd.removeFocusListener(this);
            cmd = null;
        }
        if (universalMessageText != null) {
            universalMessageText.removeFocusListener(this);
            universalMessageText = null;
        }

        // Both radio buttons are created by layoutEditor and are dereferenced here without a null
        // check.
        universalMsg.removeActionListener(this);
        sysCmd.removeActionListener(this);

        universalMsg = null;
        sysCmd = null;
        category = null;
        severity = null;
        eachItem = null;
        firstItem = null;
        eachInterval = null;
        noRepeat = null;
        byAgent = null;
        byServer = null;
        reflexAff = null;

        if (systemCommandArea != null) {
          systemCommandArea.removeAll();
          systemCommandArea = null;
        }
        if (universalMessageArea != null) {
          universalMessageArea.removeAll();
          universalMessageArea = null;
        }

        // The superclass cleanup runs after this panel's own teardown.
        super.cleanup();
        function.exit();

    } //cleanup()

    protected void removeSyncListeners()
    {
        // The flag is cleared even when there is no edit model, so a later addSyncListeners can
        // register again.
        if ( listenersSet ) {
            PBasedModel editModel = getEditModel();
            if ( editModel != null ) editModel.removePBasedListener(this);
            listenersSet = false;
        }
    }

    protected void addSyncListeners()
    {
        // The flag is set even when the edit model is null, so no later call retries the
        // registration until removeSyncListeners clears it.
        if ( !listenersSet ) {
            PBasedModel editModel = getEditModel();
            if ( editModel != null ) editModel.addPBasedListener(this);
            listenersSet = true;
        }
    }

    private void layoutEditor()
    {
        Function function;

        function = unit.entry(entryOf.Private, "layoutEditor()");

        // dataPane sits in the NORTH of a BorderLayout, so its rows keep their preferred heights
        // instead of stretching to fill the tab.
        basePane = new JPanel(new BorderLayout());
        basePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        dataPane = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(3, 3, 5, 3);
        gbc.gridx = 0;
        // With gridx fixed at 0 and gridy RELATIVE, each dataPane.add puts its group on the next
        // row, in the order added.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // A zero minimum size lets the surrounding layout shrink this pane without a size floor.
        dataPane.setMinimumSize(new Dimension(0, 0));

        JPanel actionSelectionPanel = new JPanel();
        actionSelectionPanel.setName("Action_Selection");
        actionSelectionPanel.setLayout(new BoxLayout(actionSelectionPanel, BoxLayout.X_AXIS));
        actionSelectionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                       bundle.getString("KFWc0130"),
                                                                       TitledBorder.LEFT,
                                                                       TitledBorder.DEFAULT_JUSTIFICATION,
                                                                       boxFont,
                                                                       Colors.borderTextForeground()));

        // universal message vs system command selection
        typeGrp = new ButtonGroup();
        universalMsg = new JRadioButton(bundle.getString("KFWc0131"));
        universalMsg.addActionListener(this);
        sysCmd = new JRadioButton(bundle.getString("KFWc0132"));
        // The system command is preselected to match the setSysCommand pane placed in actionArea
        // below.
        sysCmd.setSelected(true);
        sysCmd.addActionListener(this);
        typeGrp.add(sysCmd);
        typeGrp.add(universalMsg);
        actionSelectionPanel.add(sysCmd);
        actionSelectionPanel.add(Box.createHorizontalStrut(4));
        actionSelectionPanel.add(universalMsg);
        actionSelectionPanel.add(Box.createHorizontalStrut(4));
        // Both action-type buttons share typeGrp, which is also passed to an extension handler
        // that may add its own choice to it.
        dataPane.add(actionSelectionPanel, gbc);

        // Layout to contain the action area chosen by the radio buttons
        // By default, show the system command
        actionArea = new JPanel(new BorderLayout());
        // actionArea holds only one of the two cached panes at a time, and actionPerformed swaps
        // them.
        actionArea.add(setSysCommand(), BorderLayout.CENTER);
        dataPane.add(actionArea, gbc);

        JPanel actDistribution = new JPanel();
        actDistribution.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                    ResString.getString("ACTGROUP1"),
                                                    TitledBorder.LEFT,
                                                    TitledBorder.DEFAULT_JUSTIFICATION,
                                                    boxFont, Colors.borderTextForeground()));
        actDistribution.setLayout(new BoxLayout(actDistribution, BoxLayout.Y_AXIS));
        ButtonGroup group = new ButtonGroup();  // only one item can be active at a time
        // No button in the distribution, location or repetition groups is preselected;
        // updateFromEditState sets each pair from the edit model.
        firstItem = new JRadioButton(); // only execute the action for first item in result claus
                                        // (could have more than one item in the result clause)
        firstItem.setText(ResString.getString("ACTFIRSTITEM"));
        eachItem = new JRadioButton();
        eachItem.setText(ResString.getString("ACTEACHITEM"));
        actDistribution.add(firstItem);
        actDistribution.add(eachItem);
        group.add(firstItem);
        group.add(eachItem);

        dataPane.add(actDistribution, gbc);

        JPanel actLocation = new JPanel();
        actLocation.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                    ResString.getString("ACTGROUPWHERE"),
                                                    TitledBorder.LEFT,
                                                    TitledBorder.DEFAULT_JUSTIFICATION,
                                                    boxFont, Colors.borderTextForeground()));

        actLocation.setLayout(new BoxLayout(actLocation, BoxLayout.Y_AXIS));
        ButtonGroup group2 = new ButtonGroup();  // only one item can be active at a time
        byAgent = new JRadioButton(); // perform the action at agent's location
        byAgent.setText(ResString.getString("ACTBYAGENT"));
        byServer = new JRadioButton();  // perform the action at the hub/rtse
        byServer.setText(ResString.getString("ACTBYSERVER"));
        actLocation.add(byAgent);
        actLocation.add(byServer);
        group2.add(byAgent);
        group2.add(byServer);

        dataPane.add(actLocation, gbc);

        JPanel actMultiple = new JPanel();
        actMultiple.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                    ResString.getString("ACTGROUPMULTI"),
                                                    TitledBorder.LEFT,
                                                    TitledBorder.DEFAULT_JUSTIFICATION,
                                                    boxFont, Colors.borderTextForeground()));
        actMultiple.setLayout(new BoxLayout(actMultiple, BoxLayout.Y_AXIS));
        ButtonGroup group3 = new ButtonGroup();  // only one item can be active at a time
        noRepeat = new JRadioButton(); // do not repeat the action during duration of situation
        noRepeat.setText(ResString.getString("ACTNOREPEAT"));
        eachInterval = new JRadioButton();  // repeat the action for each interval a situation is true
        eachInterval.setText(ResString.getString("ACTREPEAT"));
        actMultiple.add(noRepeat);
        actMultiple.add(eachInterval);
        group3.add(noRepeat);
        group3.add(eachInterval);

        dataPane.add(actMultiple, gbc);

        // Only dataPane goes into basePane here; an extension handler may later replace basePane
        // with its own extended panel.
        basePane.add(dataPane, BorderLayout.NORTH);

        function.exit();

    } // layoutEditor()

    /**
     * general listener on buttons
     * 
     */
    public void actionPerformed(ActionEvent event)
    {
        // The only sources registered with this listener are the two action-type radio buttons and
        // the attribute substitution buttons, so any other source is treated as the attribute
        // button.
        Component component = (Component)event.getSource();

        // switch between panels and clear the subobject area
        if (component == universalMsg || component == sysCmd) {
            // The caret position belongs to the text field being left, so it is reset before the
            // other field is shown.
            caretPos = 0;
            if (actionArea != null)
                actionArea.removeAll();

            // Both builders create their pane only once and reuse it, so text typed in either mode
            // survives switching back and forth.
            if (universalMsg.isSelected())
                actionArea.add(setUniversalMsg(), BorderLayout.CENTER);
            else
                actionArea.add(setSysCommand(), BorderLayout.CENTER);
            actionArea.revalidate();
            actionArea.repaint();
          
        }
        // must then be attrSubst button
        else {
            // The button stays disabled while the modal attribute dialog runs and gets focus back
            // afterwards.
            component.setEnabled(false);
            addAttribute();
            component.setEnabled(true);
            component.requestFocus();
        }
        UIFeedbackMgr.setForegroundBusy(basePane, false, true, true);

    } // actionPerformed(ActionEvent)


    private JPanel setUniversalMsg()
    {
        // The pane is built only on the first call; later calls revalidate the cached pane and
        // still apply the location rule below.
        if (universalMessageArea == null) {

            universalMessageArea = new JPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(3, 0, 5, 3);

            // panel for visual
            universalMessageArea.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                            bundle.getString("KFWc0131"),
                                                            TitledBorder.LEFT,
                                                            TitledBorder.DEFAULT_JUSTIFICATION,
                                                            boxFont,
                                                            Colors.borderTextForeground()));

            JLabel label = new JLabel(bundle.getString("KFWc0133"));
            JLabel catLabel = new JLabel(bundle.getString("KFWc0135"));
            JLabel msgLabel = new JLabel(bundle.getString("KFWc0134"));

            JPanel labelPanel = new JPanel();
            labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
            // The fields are sized for 16 and 8 characters and limited to Latin-1 input.
            category = new FixedLengthTextField(16);
            category.setLatin1Only(true);
            severity = new FixedLengthTextField(8);
            severity.setLatin1Only(true);
            // both fields get the size of the category field
            Dimension catDim = category.getPreferredSize();
            category.setMinimumSize(catDim);
            category.setMaximumSize(catDim);
            category.setSize(catDim);

            severity.setMinimumSize(catDim);
            severity.setMaximumSize(catDim);
            severity.setPreferredSize(catDim);
            severity.setSize(catDim);

            labelPanel.add(label);
            labelPanel.add(Box.createHorizontalStrut(5));
            labelPanel.add(category);
            labelPanel.add(Box.createHorizontalStrut(18));
            labelPanel.add(catLabel);
            labelPanel.add(Box.createHorizontalStrut(5));
            labelPanel.add(severity);

            category.setText("");

            universalMessageText = new JTextField();
            ((AbstractDocument)universalMessageText.getDocument()).setDocumentFilter(new Latin1DocumentFilter());
            universalMessageText.addFocusListener(this);

            c.gridx = 0;
            c.gridy = 0;
            // Row 0 holds the severity and category labels across four columns, row 1 the message
            // line with the same width, and row 2 only the substitution button at column 3.
            c.gridwidth = 4;
            universalMessageArea.add(labelPanel, c);

            JPanel msgPanel = new JPanel();
            msgPanel.setLayout(new BoxLayout(msgPanel, BoxLayout.X_AXIS));
            msgPanel.add(msgLabel);
            msgPanel.add(Box.createHorizontalStrut(4));
            msgPanel.add(universalMessageText);

            c.gridx = 0;
            c.gridy += 1;
            universalMessageArea.add(msgPanel, c);

            // Each call to setAttrSubst replaces the attrSubst field, so once both panes exist the
            // field refers to whichever button was built last.
            JPanel attrSubstPane = setAttrSubst();

            c.gridx = 3;
            c.gridwidth = 1;
            c.gridy += 1;
            universalMessageArea.add(attrSubstPane, c);
        }
        else {
            universalMessageArea.revalidate();
        }
        // Universal messages always run at the server: the server choice is forced on and both
        // location buttons are locked.
        if (byServer != null) {
            byServer.setSelected(true);
            byAgent.setEnabled(false);
            byServer.setEnabled(false);
        }
        return(universalMessageArea);

    } //setUniversalMsg()

    private JPanel setSysCommand()
    {
        // The pane is built once; the cmd field keeps its text across mode switches.
        if (systemCommandArea == null) {
            systemCommandArea = new JPanel();
            systemCommandArea.setLayout(new BoxLayout(systemCommandArea, BoxLayout.Y_AXIS));
            systemCommandArea.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                        ResString.getString("ACTSYSCMD"),
                                                                        TitledBorder.LEFT,
                                                                        TitledBorder.DEFAULT_JUSTIFICATION,
                                                                        boxFont, Colors.borderTextForeground()));

            cmd = new JTextField();
            cmd.addFocusListener(this);

            // The command area gets its own substitution button, created and registered by
            // setAttrSubst.
            JPanel attrSubstPane = setAttrSubst();
            systemCommandArea.add(cmd);
            systemCommandArea.add(Box.createVerticalStrut(4));
            systemCommandArea.add(attrSubstPane);
        }
        else {
            systemCommandArea.revalidate();
        }
        // Returning to system command mode unlocks the location buttons but keeps whatever choice
        // was forced while the universal message was shown.
        if (byServer != null) {
            byServer.setEnabled(true);
            byAgent.setEnabled(true);
        }
        return(systemCommandArea);

    } // setSysCommand()

    private JPanel setAttrSubst()
    {
      Function function = unit.entry(entryOf.Private, "setAttrSubst()");
      // Builds a right-aligned row with a fresh attribute substitution button that reports to
      // actionPerformed.
      JPanel p = new JPanel();

      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

      attrSubst = new JButton(ResString.getString("ACTATTRSUBST"));
      attrSubst.addActionListener(this);
      // The glue pushes the button to the right edge of the row.
      p.add(Box.createGlue());
      p.add(attrSubst);

      // disable the attrSubst button if requested by the edit model
      PBasedModel m = getEditModel();
      // This repeats the -17029 check from activate, so a button built after activation, when the
      // mode is first switched, is also disabled.
      if ( m != null ) {
          Object disBtn = m.getProperty("-17029");
          if ( disBtn instanceof Boolean && ((Boolean)disBtn).booleanValue() ) {
              attrSubst.setEnabled(false);
          }
      }

      function.exitFunction(p);
      return (p);

    } // setAttrSubst()

    public void focusLost(FocusEvent event)
    {
        // The source is always cmd or universalMessageText, the only components given this
        // listener. The caret is saved for focusGained and addAttribute.
        caretPos = ((JTextField)event.getSource()).getCaretPosition();
        // Writing the state on every focus loss keeps the edit model current even if the dialog is
        // committed without another event.
        updateStateFromComponent();

    } // focusLost(FocusEvent)

    public void focusGained(FocusEvent event)
    {
        // Restores the saved caret instead of the default select-all or end position. For example,
        // after addAttribute sets caretPos to 12, the requestFocus it makes lands the caret at 12.
        if (caretPos > 0) {
            JTextField comp = (JTextField)event.getSource();
            // Any selection is cleared first so that setting the caret does not leave text
            // highlighted.
            comp.select(0, 0);
            comp.setCaretPosition(caretPos);
        }
    } // focusGained(FocusEvent)

    private void addAttribute()
    {
        Function function;

        function = unit.entry(entryOf.Private, "addAttribute()");

        // The dialog is offered attributes compatible with the first predicate column's affinity,
        // grouped by the tables the situation already uses, and the chosen reference is inserted
        // at the caret.
        PBasedModel model = getEditModel();
        Attribute firstAttr = null;
        PredicateTableAdapter adapter = null;
        PBasedTable pTable = null;

        if (model != null) {
            // get the first atribte in the distribution and see if this
            // action is a reflexive action.  If so, subst in restrictions.
            adapter = (PredicateTableAdapter)model.getProperty("-17023");
            if (adapter != null) {
                // The first column of the predicate table supplies the affinity passed to the
                // selection dialog.
                pTable = ((TableModelAdapter)((JTable)adapter.getComponent()).getModel()).getTable();
                firstAttr = (Attribute)pTable.getColumn(0);
            }

            String reflexAff;

            // Without a first column, a fixed affinity string is used instead.
            if (firstAttr != null)
                reflexAff = (String)firstAttr.getProperty("-16004");
            else
                reflexAff = "################################00000000000";

            if (function.isTracing(classOf.Detail))
                function.print("AddAttribute affinty=" + reflexAff);

            // Create an Attribute selection panel so that it's possible to chose
            // an attribute.
            Frame frame = WindowAdapter.getFrame((Container)getComponent());
            // Single selection applies, and the validator routes every candidate through
            // isValidAttribute.
            AttributeSelectionDialog dlg = new AttributeSelectionDialog(frame, reflexAff, null);
            dlg.setSingleSelectionMode();
            dlg.setAttributeValidator(this);

            String groupName = (String)model.getProperty("-16000");
            if (function.isTracing(classOf.Detail))
                function.print("Attribute group being used:" + groupName);

            // When the model has no group name, one is derived from the table name: the group of
            // the first attribute found in that table for this affinity, or else the table name
            // itself. With "*BADGRP", groupName stays empty and no restriction is applied.
            if (groupName == null || (groupName != null && groupName.length() == 0)) { //get default if groupName == ""
                String tableName = (String)model.getProperty("-16002");

                /*
                 * If the default attribute group used in distribution is invalid (not a member of the default table),
                 * then attempt to get the first group in the table list using the attribute being added.
                 */
                if (!tableName.equals("*BADGRP")) {
                    Array attrs = null;
                    try {
                        // A failed lookup is treated like an empty result and falls back to the
                        // table name.
                        attrs = Attribute.getAttributesInGroup(reflexAff, tableName);
                    } catch (Exception e){}
  
                    if (attrs!=null && attrs.size() > 0) {
                        groupName = (String)((PBased)attrs.at(0)).getProperty("-16000");
                    }
                    else {
                        groupName = tableName;
                    }
                }
            }

            // A group restriction is applied only when a non-empty name was found.
            if (groupName != null && groupName.length() > 0) {
                //force group as single attribute selection dialog is also possible to return lists 
                dlg.setGroupRestriction(groupName, false);
            }

            // If there is a missing attribute in this situation, put in a list for the user to
            // select which attribute should be used.
            PBasedModel m = getEditModel();
            boolean useMissing = false;
            if ( m != null ) {
                SituationFormula formula = (SituationFormula)m.getProperty("-17007b");
                if ( formula != null ) {
                    // missingAttr is overwritten only when a formula exists, so a value from an
                    // earlier call stays in place otherwise.
                    missingAttr = formula.getMissingAttribute();
                }

                // Force application grouping in the attribute table
                PredicateTableAdapter pta = (PredicateTableAdapter)m.getProperty("-17023");
                if ( pta != null ) {
                    // appTables collects one (object name, table display name) pair per distinct
                    // table behind the predicate columns, and setGroupList offers them as the
                    // dialog's group list.
                    Array appTables = new Array();
                    int count = pTable.getColumnCount();
                    for ( int i = 0; i < count; i++ ) {
                        Attribute a = (Attribute)pTable.getColumn(i);
                        // If this is a situation, we need to loop through the situation
                        // and build a list of all of its referenced attributes
                        if ( a instanceof SituationAttribute ) {
                            // A situation column contributes the predicate group pairs of the
                            // situation it references, not its own attribute.
                            String sitName = ((SituationAttribute)a).sitName();
                            PBasedModel sitModel = SituationHelper.GetSituationDefinition(sitName);
                            if ( sitModel != null ) {
                                String formulaStr = (String)sitModel.getProperty("-17007a", " ");
                                SituationFormula sF = (SituationFormula)sitModel.getProperty("-17007b");
                                if ( sF == null ) {
                                    sF = new SituationFormula(sitName, formulaStr);
                                    // A formula compiled here is cached on that situation's model
                                    // under -17007b; one that fails to compile contributes
                                    // nothing.
                                    if ( sF.compileFormula() ) {
                                        sitModel.putProperty("-17007b", sF);
                                    }
                                    else {
                                        sF = null;
                                    }
                                }
                                if ( sF != null ) {
                                    Array sitAttrList = sF.getPredicateGroupNames();
                                    if (sitAttrList != null && sitAttrList.size() > 0 ) {
                                        Enumeration elements = sitAttrList.elements();
                                        while ( elements.hasMoreElements() ) {
                                            Pair p = (Pair)elements.nextElement();
                                            // Pairs already collected from an earlier column are
                                            // not added again.
                                            if ( !appTables.contains(p) ) appTables.add(p);
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            String attObjectName = (String)a.getProperty("-16000");
                            if ( function.isTracing(classOf.Detail) ) {
                                function.print("attribute object:" + attObjectName);
                            }

                            String attrAppl = (String) a.getProperty("-16030", "");
                            if ( function.isTracing(classOf.Detail) ) {
                                function.print("attribute application:" + attrAppl);
                            }

                            String tableName = (String) a.getProperty("-16002", "");
                            if ( function.isTracing(classOf.Detail) ) {
                                function.print("attribute table name:" + tableName);
                            }

                            StringBuffer sb = new StringBuffer();
                            // Builds the resource key for the table's display name; for example,
                            // application "ABC" and table "T1" give "docabc:TABLE.T1.OBJECT".
                            sb.append("doc").append(attrAppl.toLowerCase()).append(":").append("TABLE.").append(tableName).append(".OBJECT");
                            String attrTableObjectName = BundleManager.getString(sb.toString());
                            if ( function.isTracing(classOf.Detail) ) {
                                function.print("attribute lookup key:" + sb);
                                function.print("attribute lookup key localized value:" + attrTableObjectName);
                            }

                            // When the key has no value, the attribute's own object name serves as
                            // the display name.
                            if ((attrTableObjectName==null) || (attrTableObjectName.length() <= 0)) {
                                // use the attribute object name as the backup for the table object name because couldn't lookup
                                attrTableObjectName = (String)a.getProperty("-16000");
                            }

                            // The pair is (attribute object name, table display name), matching
                            // the pairs taken from situation formulas.
                            Pair attrPair = new Pair(attObjectName, attrTableObjectName);
                            if ( !appTables.contains(attrPair) ) appTables.add(attrPair);
                        }
                    }
                    dlg.setGroupList(appTables, true);
                    useMissing = true;
                    appTables.clear();
                    appTables = null;
                }
            }
            // Without a predicate table, the dialog's group list is turned off instead.
            if ( !useMissing ) dlg.setGroups(false);

            dlg.setModal(true);
            // The modal run blocks until the dialog closes, so the selection can be read right
            // after.
            dlg.run();
            
            Vector selectedAtts = dlg.getSelectedAttributes();
            if (selectedAtts != null && !selectedAtts.isEmpty()) {
                // Only the first selected attribute is used, consistent with single selection
                // mode.
                Attribute newAttr = (Attribute)selectedAtts.firstElement();
                if (newAttr != null) {

                    firstAttr = null;

                    JTextField caretComponent;
                    // The reference goes into whichever text field belongs to the current action
                    // type.
                    if (universalMsg.isSelected())
                        caretComponent = universalMessageText;
                    else
                        caretComponent = cmd;

                    caretPos = caretComponent.getCaretPosition();
                    
                    StringBuffer buffer = new StringBuffer(caretComponent.getText());
                    // Builds a reference of the form " &{group.attribute} ", padded with spaces.
                    // For example, with text "ping", the caret at 4, group G and attribute A, the
                    // text becomes "ping &{G.A} " and caretPos becomes 4 + 8 = 12.
                    StringBuffer attrRef = new StringBuffer(" &{").append((String)newAttr.getProperty("-16000")).append(".").append((String)newAttr.getProperty("-1022")).append("} ");
                    buffer.insert(caretPos, attrRef.toString());
                    caretComponent.setText(buffer.toString());
                    caretPos += attrRef.length();

                    // Taking focus fires focusGained, which moves the caret to just after the
                    // inserted reference.
                    caretComponent.requestFocus();
                }
            }
        }
        function.exit();

    } // addAttribute()

    /**
     * Implements the Attribute Validator interface
     * 
     *
     */
    public boolean isValidAttribute(Attribute attr)
    {
        Function function;

        function = unit.entry(entryOf.Public, "isValidAttribute(Attribute)");
        // With no missing attribute, every attribute is accepted.
        boolean res = true;

        if ( missingAttr != null ) {
            // Otherwise an attribute is accepted if its -16003 value is "ORIGINNODE" or its -1020
            // value matches the missing attribute's. The different defaults, "" and "x", make two
            // attributes that both lack -1020 fail to match.
            res = ( attr.getProperty("-16003", "").equals("ORIGINNODE") ||
                    attr.getProperty("-1020", "").equals(missingAttr.getProperty("-1020", "x")) );
        }

        return (function.exitFunction(res));

    } // isValidAttribute(Attribute)

    /**
     * Return the base panel for the universal message and syscommand realted info 
     * 
     *
     */
    public Object getComponent()
    {
        // Returns basePane, which may be a panel supplied by the extension handler rather than the
        // one built by layoutEditor.
        return (basePane);

    } //getComponent()

    /**
     * This method updates the situation state from the UI. 
     * <br>If system command is selected then the contents of the text field 
     * for the desired command is set on property
     * <br>If universal message is selected than a string is build with the values of the message text field.
     * <br>The text string is pre-pended with the message marker. Category and severity tokens are separated
     * by ';'.  Constructed string is set on the action state property.
     * 
     *
     */
    public void updateStateFromComponent()
    {
        Function function;

        function = unit.entry(entryOf.Public, "updateStateFromComponent()");

        // If this panel hasn't been displayed yet, then be
        // sure that the action ext product is given a change to
        // update the component from the stored edit state.
        if ( !activated ) {
            if ( isActionExtEnabled() ) callActionExtHandlerExecute();
            updateFromEditState();
            actionExtTableName = getTableNameFromODI();
        }

        PBasedModel pB = getEditModel();
        if (pB != null) {

            // The third branch, used when neither built-in type is selected, covers an extension
            // that has added its own button to typeGrp.
            if (sysCmd.isSelected())
                pB.putProperty("-17009", cmd.getText());
            else if (universalMsg.isSelected()) {
                // For example, severity " 2 ", category "disk" and text "full" are trimmed and
                // stored as "message:2;disk;full".
                StringBuffer univMsgStr = new StringBuffer(UMSG_MARKER);
                univMsgStr.append(severity.getText().trim());
                univMsgStr.append(";");
                univMsgStr.append(category.getText().trim());
                univMsgStr.append(";");
                univMsgStr.append(universalMessageText.getText().trim());
                pB.putProperty("-17009", univMsgStr.toString());
            }
            else if ( actionExtHandlerClass != null )
                callActionExtHandlerUpdateStateFromComponent();

            // The three paired choices are stored as booleans: each item, each interval and server
            // location.
            pB.putProperty("-17010", eachItem.isSelected());
            pB.putProperty("-17011", eachInterval.isSelected());
            pB.putProperty("-17012", byServer.isSelected());
        }
        function.exit();

    } // updateStateFromComponent()

    /**
     * This method updates the UI from the situation state
     * 
     * If the situation state field is null then an empty system command is used.
     * The message is is pre-pended with the message marker. Category and severity tokens are separated
     * by ';'.
     * 
     *
     */
    public void updateFromEditState()
    {
        Function function;

        function = unit.entry(entryOf.Public, "updateFromEditState()");

        PBasedModel pB = getEditModel();
        if (pB != null) {
            // A missing action or flag is treated as an empty command with every flag false, which
            // selects the first item, no repeat and agent location below.
            String msg = (String)pB.getProperty("-17009");
            if ( msg == null ) msg = new String("");

            Boolean distVal = (Boolean)pB.getProperty("-17010");
            if ( distVal == null ) distVal = new Boolean(false);

            Boolean intVal = (Boolean)pB.getProperty("-17011");
            if ( intVal == null ) intVal = new Boolean(false);

            Boolean immedVal = (Boolean)pB.getProperty("-17012");
            if ( immedVal == null ) immedVal = new Boolean(false);

            // Only the first two ';' separators are split off; the rest of the string is the
            // message, even if it contains ';'. For example, "message:2;disk;full;now" gives
            // severity "2", category "disk" and text "full;now", while "message:hello" leaves
            // severity and category unchanged and sets the text to "hello".
            if ( msg.startsWith(UMSG_MARKER) ) {
                setUniversalMsg();
                String rest = msg.substring(UMSG_MARKER.length());
                int idx = rest.indexOf(";");
                int ndx = 1;
                // ndx counts the tokens consumed: 1 is severity and 2 is category.
                while ( idx >= 0 && ndx <= 2 ) {
                    switch ( ndx ) {
                        case 1: {
                            severity.setText(rest.substring(0, idx));
                            break;
                        }
                        case 2: {
                            category.setText(rest.substring(0, idx));
                            break;
                        }
                        default: break;
                    }
                    rest = rest.substring(idx+1);
                    idx = rest.indexOf(";");
                    ndx++;
                }
                universalMessageText.setText(rest); // If nothing left after token processing, add empty string
                // doClick fires actionPerformed, which swaps the universal message pane into
                // actionArea and resets caretPos.
                universalMsg.doClick();
            }
            else if ( actionExtHandlerClass != null && msg.length() >= 4
                      && msg.toLowerCase().startsWith("k") && msg.substring(3,4).equals(":") ) {
                        // Reached for strings like "kab:..." that start with k, have a ':' as the
                        // fourth character and are at least four characters long, but only while a
                        // handler exists; otherwise such a string is loaded as a plain system
                        // command.
                        callActionExtHandlerUpdateFromEditState();
            }
            else {
                // The command pane is built before cmd is used, since cmd is created lazily.
                setSysCommand();
                cmd.setText(msg);
                sysCmd.doClick();
            }
            // Each pair of radio buttons is set explicitly, so neither button of a pair can be
            // left unselected after loading.
            eachItem.setSelected(distVal.booleanValue());
            firstItem.setSelected(!distVal.booleanValue());
            eachInterval.setSelected(intVal.booleanValue());
            noRepeat.setSelected(!intVal.booleanValue());
            byServer.setSelected(immedVal.booleanValue());
            byAgent.setSelected(!immedVal.booleanValue());
            dataPane.revalidate();
            dataPane.repaint();
            // Publishes the action affinity that matches the action just loaded.
            calculateFeatures();
        }

        function.exit();

    } // updateFromEditState()

    /**
     * Monitor changes to the action creator property to determine the correct state to apply.
     * 
     *
     */
    public void propertyAdded(PBasedEvent e)
    {
        // Both additions and changes go to handlePropertyChange; removals are ignored.
        handlePropertyChange(e);

    } //propertyAdded(PBasedEvent)

    /**
     * Monitor changes to the action creator property to determine the correct state to apply.
     * 
     *
     */
    public void propertyChanged(PBasedEvent e)
    {
        handlePropertyChange(e);

    } //propertyChanged(PBasedEvent)

    /**
     * Removing a property does not affect this panel.
     */
    public void propertyRemoved(PBasedEvent e)
    {

    } //propertyRemoved(PBasedEvent)

    private void handlePropertyChange(PBasedEvent e)
    {
        Function function;

        function = unit.entry(entryOf.Private, "handlePropertyChange(PBasedEvent)");

        // update the currently supported features of the action tab based on
        // the current state.
        String propName = (String)e.getProperty("-15030");
        // Reacts only when -17050 names a different editor; activate stores this panel there, so
        // the event caused by its own activation is ignored.
        PBasedModel model = getEditModel();
        // Be sure that the action change propagated back up is not from us
        if ( propName.equals("-17050") && model.getProperty("-17050") != this ) {
            // Another editor now owns the action, so this panel re-reads the model and republishes
            // its action affinity.
            calculateFeatures();
        }

        function.exit();

    } // handlePropertyChange(PBasedEvent)

    private void calculateFeatures()
    {
        Function function;

        function = unit.entry(entryOf.Private, "calculateFeatures()");

        Affinity actionAff = null;
        PBasedModel model = getEditModel();
        if (model != null) {

            // The component is refreshed from the model before the action string is read.
            updateComponentFromState();

            String actionStr = (String)model.getProperty("-17009");
            // A non-empty action publishes a fresh copy of reflexAff under -17055; an empty or
            // missing one removes the property, and activate then leaves the reflex target out of
            // the behavior affinity.
            if (actionStr != null && actionStr.length() > 0) {
                actionAff = new Affinity();
                actionAff.or(reflexAff);

            }
        }

        if (actionAff != null)
            model.putProperty("-17055", actionAff);
        else
            model.removeProperty("-17055");

        function.exit();

    } // calculateFeatures()

/*----------------------------------------------------------------------------*/
/*                                Action Extension                            */
/*----------------------------------------------------------------------------*/

    private boolean isActionExtEnabled()
    {
        Function function;

        function = unit.entry(entryOf.Private, "isActionExtEnabled()");

        // Three checks run in sequence: an application id from the first column's option, a
        // package with that id among the installed packages, and a handler class registered for
        // it.
        boolean retVal = false;
        String applId = getActionExtTableApplId();
        if ( applId != null && isActionExtProductInstalled(applId) ) {
            retVal = doesActionExtHandlerExist(applId);
        }

        return function.exitFunction(retVal);

    } // isActionExtEnabled()

    private boolean isActionExtProductInstalled(String applId)
    {
        Function function;

        function = unit.entry(entryOf.Private, "isActionExtProductInstalled(String)");

        boolean retVal = false;
        // Package names are compared exactly, and the id from getApplIdFromActionExtType is lower
        // case, so only a lower-case package name can match.
        PropertySet packages = ObjectTypeMgr.getPackages();
        if ( packages != null ) {
            Enumeration elements = packages.propertyElements();
            while ( elements.hasMoreElements() ) {
                PropertyElement pE = (PropertyElement)elements.nextElement();
                String packageApplId = pE.getName().toString();
                if ( packageApplId.equals(applId) ) {
                    retVal = true;
                    break;
                }
            }
        }

        return function.exitFunction(retVal);

    } // isActionExtProductInstalled(String)

    private String getActionExtTableApplId()
    {
        Function function;

        function = unit.entry(entryOf.Private, "getActionExtTableApplId()");

        // Null when there is no usable first column or its option does not have the k?? form.
        String applId = null;
        Attribute a = getColumnAttribute();
        if ( a != null ) applId = getApplIdFromActionExtType(a);

        return (String)function.exitFunction(applId);

    } // getActionExtTableApplId()

    private Attribute getColumnAttribute()
    {
        Function function;

        function = unit.entry(entryOf.Private, "getColumnAttribute()");

        // The first predicate column counts only if it is a plain attribute; a situation column or
        // an empty table gives null.
        Attribute a = null;
        Object ao = null;
        PBasedModel m = getEditModel();
        if ( m != null ) {
            PredicateTableAdapter pta = (PredicateTableAdapter)m.getProperty("-17023");
            if ( pta != null ) {
                Array appTables = new Array();
                PBasedTable pTable = ((TableModelAdapter)((JTable)pta.getComponent()).getModel()).getTable();
                if ( pTable.getColumnCount() > 0 ) {
                    ao = pTable.getColumn(0);
                    if ( ao != null && !(ao instanceof SituationAttribute) ) a = (Attribute)ao;
                }
            }
        }

        return (Attribute)function.exitFunction(a);

    } // getColumnAttribute()

    private String getActionExtType(Attribute a, String idPrefix)
    {
        Function function;

        function = unit.entry(entryOf.Private, "getActionExtType(Attribute,String)");

        // The option value is kept only if, after trimming, it starts with the given prefix; the
        // comparison is case-sensitive. For example, "kab.X" with prefix "kab" passes, while
        // "KAB.X" does not.
        String actExtType = a.getOption(SITUATIONACTIONEXT_OPTIONTAG);
        if ( actExtType != null && !actExtType.trim().startsWith(idPrefix) ) actExtType = null;

        return (String)function.exitFunction(actExtType);

    } // getActionExtType(Attribute, String)

    private String getApplIdFromActionExtType(Attribute a)
    {
        Function function;

        function = unit.entry(entryOf.Private, "getApplIdFromActionExtType(Attribute)");

        String applId = null;
        // For example, the option " KAB.Type " is trimmed and lower-cased to "kab.type"; it starts
        // with k and has '.' as its fourth character, so the id is "kab". This uses '.', unlike
        // the ':' checked in updateFromEditState.
        String actExtType = a.getOption(SITUATIONACTIONEXT_OPTIONTAG);
        if ( actExtType != null ) {
            actExtType = actExtType.trim();
            String lowerActExtType = actExtType.toLowerCase();
            if ( lowerActExtType.length() >= 4 && lowerActExtType.startsWith("k") && lowerActExtType.substring(3,4).equals(".") )
                applId = lowerActExtType.substring(0,3);
        }

        return (String)function.exitFunction(applId);

    } // getApplIdFromActionExtType()

    /**
     * True exactly when getActionExtHandler finds a non-null handler class name.
     */
    private boolean doesActionExtHandlerExist(String applId)
    {
        Function function;

        function = unit.entry(entryOf.Private, "doesActionExtHandlerExist(String)");

        boolean retVal = false;
        String handler = getActionExtHandler(applId);
        if  ( handler != null ) retVal = true;

        return function.exitFunction(retVal);

    } // doesActionExtHandlerExist(String)

    private String getActionExtHandler(String applId)
    {
        Function function;

        function = unit.entry(entryOf.Private, "getActionExtHandler(String)");

        // The handler is found by looking up the object type named by the option, scanning its
        // -18004 list of arrays for action names that start with the id, and reading -18005 from
        // the action found.
        String handler = null;
        Attribute a = getColumnAttribute();
        if ( a != null ) {
            String actExtType = getActionExtType(a, applId);
            if ( actExtType != null ) {
                PropertySet pS = ObjectTypeMgr.getObjectType(actExtType);
                if ( pS != null ) {
                    Array actArray = (Array)pS.getProperty("-18004");
                    if ( actArray != null && actArray.size() > 0 ) {
                        Enumeration elements = actArray.elements();
                        while ( elements.hasMoreElements() ) {
                            Object o = elements.nextElement();
                            // Entries that are not arrays are skipped.
                            if ( o instanceof Object[] ) {
                                Object[] oL = (Object[])o;
                                for ( int i = 0; i < oL.length; i++ ) {
                                    if ( oL[i] != null && oL[i].toString().startsWith(applId) ) {
                                        PropertySet p = ObjectTypeMgr.getAction((String)oL[i]);
                                        if ( p != null ) {
                                            handler = (String)p.getProperty("-18005");
                                            if ( handler != null ) {
                                                // The break leaves only the inner loop; later arrays
                                                // are still scanned, and a later matching action
                                                // reassigns handler.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return (String)function.exitFunction(handler);

    } // getActionExtHandler(String)

    private String getTableNameFromODI()
    {
        Function function;

        function = unit.entry(entryOf.Private, "getTableNameFromODI()");

        String tableName = null;
        Attribute a = getColumnAttribute();
        // The table name is empty when the column has no -16002 value, and null when there is no
        // usable column.
        if ( a != null ) tableName = (String)a.getProperty("-16002", "");

        return (String)function.exitFunction(tableName);

    } // getTableNameFromODI()

    private void callActionExtHandlerExecute()
    {
        Function function;

        function = unit.entry(entryOf.Private, "callActionExtHandlerExecute()");

        PBasedModel m = getEditModel();
        if ( m != null ) {
            try {
                String applId = getActionExtTableApplId();
                // The handler class is loaded by name and instantiated with its no-argument
                // constructor. It must implement ActionExtHandler and, for the panel step below,
                // PanelExtender.
                actionExtHandlerClass = (ActionExtHandler)Class.forName(getActionExtHandler(applId)).newInstance();
                if ( actionExtHandlerClass != null ) {
                    // The handler receives the edit model and the action-type button group, so it
                    // can read the stored action and add its own choice.
                    Hashtable inParms = new Hashtable();
                    inParms.put("editmodel", m);
                    inParms.put("buttongroup", typeGrp);
                    actionExtHandlerClass.execute(inParms, null, null);
                    // basePane is replaced by whatever panel the handler returns, and getComponent
                    // hands out that panel from then on.
                    basePane = ((PanelExtender) actionExtHandlerClass).getPanelExtension(basePane);
                }
            }
            catch (Exception e) {
                // Any failure, including the lack of a handler class name, is only traced; if it
                // happens after instantiation, the field keeps the new instance.
                function.print("Exception in callActionExtHandlerExecute, msg = " + e.getMessage());
            }
        }

        function.exit();

    } // callActionExtHandlerExecute()

    private void callActionExtHandlerActivate()
    {
        Function function;

        function = unit.entry(entryOf.Private, "callActionExtHandlerActivate()");

        try {
            // Errors from the handler are traced and otherwise ignored, so activation always
            // completes.
            if ( actionExtHandlerClass != null ) actionExtHandlerClass.activate();
        }
        catch (Exception e) {
            function.print("Exception in callActionExtHandlerActivate, msg = " + e.getMessage());
        }

        function.exit();

    } // callActionExtHandlerActivate()

    private void callActionExtHandlerCleanup()
    {
        Function function;

        function = unit.entry(entryOf.Private, "callActionExtHandlerCleanup()");

        try {
            if ( actionExtHandlerClass != null ) actionExtHandlerClass.cleanup();
        }
        catch (Exception e) {
            function.print("Exception in callActionExtHandlerCleanup, msg = " + e.getMessage());
        }
        // Both fields are cleared even if the handler's cleanup throws, so activate treats the
        // next call as having no handler.
        actionExtTableName = null;
        actionExtHandlerClass = null;

        function.exit();

    } // callActionExtHandlerCleanup()

    private void callActionExtHandlerUpdateStateFromComponent()
    {
        Function function;

        function = unit.entry(entryOf.Private, "callActionExtHandlerUpdateStateFromComponent()");

        try {
            // Only reached when neither built-in action type is selected; see
            // updateStateFromComponent.
            if ( actionExtHandlerClass != null ) actionExtHandlerClass.updateStateFromComponent();
        }
        catch (Exception e) {
            function.print("Exception in callActionExtHandlerUpdateStateFromComponent, msg = " + e.getMessage());
        }

        function.exit();

    } // callActionExtHandlerUpdateStateFromComponent()

    private void callActionExtHandlerUpdateFromEditState()
    {
        Function function;

        function = unit.entry(entryOf.Private, "callActionExtHandlerUpdateFromEditState()");

        try {
            // Only reached for action strings of the "k??:" form; see updateFromEditState.
            if ( actionExtHandlerClass != null ) actionExtHandlerClass.updateFromEditState();
        }
        catch (Exception e) {
            function.print("Exception in callActionExtHandlerUpdateFromEditState, msg = " + e.getMessage());
        }

        function.exit();

    } // callActionExtHandlerUpdateFromEditState()

/*----------------------------------------------------------------------------*/
/*                                Instance Variables                          */
/*----------------------------------------------------------------------------*/
    private transient JPanel basePane;
    /**
     * Grid of the option groups; updateFromEditState revalidates it after setting the radio
     * buttons.
     */
    private transient JPanel dataPane;
    /**
     * Most recently built substitution button; activate and setAttrSubst may disable it.
     */
    private JButton attrSubst = null;
    /**
     * Set once by the first activate; updateStateFromComponent loads the model first while it is
     * false.
     */
    private transient boolean activated = false;
    /**
     * Guards addSyncListeners and removeSyncListeners so the model listener is registered at most
     * once.
     */
    private transient boolean listenersSet = false;
    /**
     * System command text, created lazily by setSysCommand and read even while the universal
     * message pane is shown.
     */
    private JTextField cmd = null;
    /**
     * Category field, filled from the second token of a stored universal message.
     */
    private FixedLengthTextField category = null;
    /**
     * Universal message text, holding everything after the first two ';' separators.
     */
    private JTextField universalMessageText = null;
    /**
     * Severity field, filled from the first token of a stored universal message.
     */
    private FixedLengthTextField severity = null;
    /**
     * Cached system command pane, reused across mode switches.
     */
    private JPanel systemCommandArea = null;
    /**
     * Cached universal message pane; activate tests it to decide whether the server-only rule
     * applies.
     */
    private JPanel universalMessageArea = null;
    /**
     * Holds whichever of the two action panes is current.
     */
    private JPanel actionArea = null;
    /**
     * Together with firstItem, written to and read from -17010.
     */
    private JRadioButton eachItem = null;
    private JRadioButton firstItem = null;
    /**
     * Together with noRepeat, written to and read from -17011.
     */
    private JRadioButton eachInterval = null;
    private JRadioButton noRepeat = null;
    /**
     * Together with byServer, written to and read from -17012.
     */
    private JRadioButton byAgent = null;
    private JRadioButton byServer = null;
    private JRadioButton universalMsg = null;
    private JRadioButton sysCmd = null;
    /**
     * Caret position shared by the focus handlers, the mode switch and addAttribute; zero means
     * leave the caret alone.
     */
    private int caretPos;
    private GridBagConstraints gbc = null;
    /**
     * Reflexive target mask set in the constructor; activate and calculateFeatures both use it.
     */
    private Affinity reflexAff = null;
    /**
     * Attribute the situation formula reports as missing; while set, isValidAttribute narrows the
     * dialog's choices.
     */
    private Attribute missingAttr = null;
    /**
     * Button group shared with the extension handler.
     */
    private ButtonGroup typeGrp = null;
    private JPanel actionSelection = null;
    /**
     * Extension handler instance, or null when none applies or after cleanup.
     */
    private ActionExtHandler actionExtHandlerClass = null;
    /**
     * Table the current handler was created for; activate compares it with the first column's
     * table to decide whether to rebuild the handler.
     */
    private String actionExtTableName = null;

/*----------------------------------------------------------------------------*/
/*                                Constants                                   */
/*----------------------------------------------------------------------------*/

    static Unit unit = null;
    static {
        // Tracing unit on which every method here opens its entry and exit records.
        unit = new Unit("SituationActionPanel", "candle.fw.pres.dialogs", "1.32.1.9");
    } //static()

} //SituationActionPanel
