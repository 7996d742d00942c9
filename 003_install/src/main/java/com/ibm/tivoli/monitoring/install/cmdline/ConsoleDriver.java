/*
 * Walks a configuration tree on the console and stores the answers. onAgent asks whether to edit
 * the product and hands each instance this driver through invokeDriver. onInstance gathers the
 * instance's single sections, then dispatches every section in list order. onSection and
 * onRepSection prompt for each property through onProperty, which writes the answer to the node
 * and, except for passwords, to DataPool. isNewVersion is set in onAgent, the override tables are
 * rebuilt in onInstance, and onRepSection and onOverridSection read them, so those calls must come
 * in that order.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.icu.text.MessageFormat;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Property;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Value;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;
import com.ibm.tivoli.monitoring.install.nls.in.Messages;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Agent configplugin driver.
 */
public class ConsoleDriver extends AbsDriver {

    /**
     * Set only by onAgent; when true, sections print their label and description instead of asking
     * a yes/no question, and properties print their description before the prompt.
     */
    private boolean isNewVersion = false;

    /**
     * Maps a repeatable section's schema name to the single SectionNodes that can supply override
     * properties for it; rebuilt for each instance, and a missing entry means the list has not
     * been built yet.
     */
    private Map overridableSectionMap;

    /**
     * Written by promptOverrideSection (a clone of the chosen single section, or null) and read by
     * onOverridSection right after that call returns.
     */
    private SectionNode overrideSectNode;

    /**
     * Single sections of the current instance, filled in onInstance's first pass so every override
     * list can see all of them, whatever order the sections come in.
     */
    private List singleSection;

    /**
     * Process the product configure.
     *
     * @param agentNode Agent node.
     * @throws CmdLineException Exception.
     */
    void onAgent(AgentNode agentNode) throws CmdLineException {
        RAS.entry(RASLevel.DEBUG_MID);

        // Only the exact string "2.0" selects the newer style; any other version, or none, keeps
        // the yes/no prompts.
        isNewVersion = "2.0".equals(agentNode.getSchema().getVersion()); //$NON-NLS-1$

        RAS.traceText(RASLevel.DEBUG_MID, agentNode.getSchema().getVersion()
                + ", it's new version: " + isNewVersion); //$NON-NLS-1$

        String message = MessageFormat
                .format(Messages.getString("KCIIN2485I"), new String[] { //$NON-NLS-1$
                        Utils.getText(agentNode.getSchema().getProductName()), "" }); //$NON-NLS-1$
        // A no answer returns at once, so none of the agent's instances is visited.
        boolean input = ConsoleInput.promptYesNo(message, true);

        if (!input) {
            RAS.exit(RASLevel.DEBUG_MID, "", "agent edit"); //$NON-NLS-1$//$NON-NLS-2$
            return;
        }

        if (isNewVersion) {
            ConsoleInput.printString("");
        }

        // Instances are handled in list order, each given this driver through its own
        // invokeDriver.
        for (Iterator iterator = agentNode.getInstList().iterator(); iterator
                .hasNext();) {

            InstanceNode instance = (InstanceNode) iterator.next();

            instance.invokeDriver(this);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Process the instance node.
     *
     * @param node Instance node
     */
    void onInstance(InstanceNode node) throws CmdLineException {
        RAS.entry(RASLevel.DEBUG_MID,
                "section size: " + node.getSectList().size()); //$NON-NLS-1$

        // Fresh map and list per instance, so sections of an earlier instance never appear among
        // this instance's override choices.
        this.overridableSectionMap = new HashMap();

        this.singleSection = new ArrayList();

        for (Iterator iterator = node.getSectList().iterator(); iterator
                .hasNext();) {
            AbsSectionNode sectionNode = (AbsSectionNode) iterator.next();

            if (singleSection == null) {
                singleSection = new ArrayList();
            }

            // The first pass only collects SectionNode objects; any other section kind is traced
            // and left for the second pass.
            if (sectionNode instanceof SectionNode) {
                RAS.traceText(RASLevel.DEBUG_MIN,
                        "single: " + sectionNode.getSchema().getName()); //$NON-NLS-1$

                singleSection.add(sectionNode);
                continue;

            }

            RAS.traceText(RASLevel.DEBUG_MIN,
                    "repeatable: " + sectionNode.getSchema().getName()); //$NON-NLS-1$
        }

        // The second pass dispatches every section in list order; just before a repeatable section
        // is dispatched, its override list is built once per schema name.
        for (int i = 0; i < node.getSectList().size(); i++) {
            AbsSectionNode inst = (AbsSectionNode) node.getSectList().get(i);

            RAS.traceText(RASLevel.DEBUG_MIN, "sect name: " //$NON-NLS-1$
                    + inst.getSchema().getName());

            if (inst instanceof RepSectionNode) {
                RepSectionNode repNode = (RepSectionNode) inst;

                // Lists are built only for sections flagged as overriding same-name properties;
                // onOverridSection also requires overridesArbitraryProperties, so an override
                // prompt appears only when both flags hold.
                if (repNode.overridesSameNameProperties()) {
                    List overridableInstList = (List) overridableSectionMap.get(inst
                            .getSchema().getName());

                    if (overridableInstList == null) {
                        initOverriableSection((RepSectionNode) inst);
                    }
                }
            }

            inst.invokeDriver(this);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Process the section node.
     *
     * @param node Section node
     */
    void onSection(SectionNode node) throws CmdLineException {

        RAS.entry(RASLevel.DEBUG_MID, node);
        String sectionLabel = Utils.getText(node.getSchema().getLabel());

        String sectionDescr = Utils.getText(node.getSchema().getDescription());

        // Blank labels and descriptions become "" so the newer-style header below needs only an
        // equality test to decide whether to print.
        if (sectionLabel == null || sectionLabel.trim().length() == 0) {
            sectionLabel = ""; //$NON-NLS-1$

        }

        if (sectionDescr == null || sectionDescr.trim().length() == 0) {
            sectionDescr = ""; //$NON-NLS-1$

        }

        String instId = ""; //$NON-NLS-1$

        // The id part is added only when the schema has an id label; a label "Name" and id "db1"
        // give " Name=db1", with a leading space.
        if (node.getSchema().getIdLabel() != null) {
            instId = MessageFormat.format(" {0}={1}", new String[] { //$NON-NLS-1$
                            Utils.getText(node.getSchema().getIdLabel()),
                            node.getConfig().getId() });
        }

        String message = MessageFormat.format(Messages
                .getString("KCIIN0264I"), new String[] { //$NON-NLS-1$
                        Utils.getText(node.getSchema().getLabel()), instId });

        boolean input = true;

        // Older schemas ask whether to edit the section; newer ones always go on (input stays
        // true) and print a header only when the label is not blank.
        if (!isNewVersion) {
            input = ConsoleInput.promptYesNo(message, true);
        } else {
            if (!sectionLabel.equals("")) {
                ConsoleInput.printString(sectionLabel + " : "); //$NON-NLS-1$

                ConsoleInput.printString(sectionDescr);

                ConsoleInput.printString("");
            }
        }

        // The outcome is logged before the early return, so a declined edit is recorded too.
        Object[] sectionEditLogArgs = { Utils.getText(node.getSchema()
                .getLabel()), instId, new Boolean(input) };

        RAS.logText("KCIRAS0384", sectionEditLogArgs); //$NON-NLS-1$

        if (!input) {
            RAS.exit(RASLevel.DEBUG_MID, "", "section edit"); //$NON-NLS-1$ //$NON-NLS-2$

            return;
        }

        // A selected instance from the command line fills the key property in the node and in
        // DataPool without a prompt; with none selected, the key property is prompted like any
        // other.
        if (node.getKeyPropNode() != null) {
            String selected = KinCmdLineConfig.getSelectedInstance();

            if (selected != null && selected.length() > 0) {
                node.getKeyPropNode().setValue(selected);
                DataPool.setValue(node.getKeyPropNode().getKey(), selected);
            } else {
                node.getKeyPropNode().invokeDriver(this);
            }
        }

        for (Iterator iterator = node.getPropList().iterator(); iterator
                .hasNext();) {
            PropertyNode pnode = (PropertyNode) iterator.next();

            // UI-only properties are never prompted on the console and keep their current values.
            if (!pnode.getSchema().isUIOnly()) {
                pnode.invokeDriver(this);
            }
        }

        if (isNewVersion) {
            ConsoleInput.printString("");
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Process the basic config
     *
     * @param pnode Property node
     */
    void onProperty(final PropertyNode pnode) throws CmdLineException {
        RAS.entry(RASLevel.DEBUG_MID);

        final Property schema = pnode.getSchema();

        if (isNewVersion) {
            String desc = Utils.getText(schema.getDescription());

            if (desc != null && desc.trim().length() != 0) {
                ConsoleInput.printString(desc);
            }
        }

        StringBuffer buf = new StringBuffer();
        String name = Utils.getText(schema.getLabel());

        buf.append(name);

        // The current value is the prompt default; for selection types it is replaced below by its
        // 1-based choice number.
        String dflt = pnode.getValue();

        // These two types print a line and return before any prompt, so the node's value and
        // DataPool stay unchanged.
        if (schema.getType() == 10) {
            System.out.println("----------------------------------------");
            return;
        }

        if (schema.getType() == 12) {
            System.out.println(name);
            return;
        }

        // selection types: list the choices by number
        if (schema.getType() == 3
                || schema.getType() == 7
                || schema.getType() == 5
                || schema.getType() == 8
                || schema.getType() == 6) {
            // Builds a prompt such as "Mode [ 1=Low, 2=High ]"; if the current value matches a
            // choice name ignoring case, say "high", the default becomes "2", and if none matches
            // the raw value stays as default.
            Value[] values = schema.getRestrictedValues();

            buf.append(" [ "); //$NON-NLS-1$

            for (int i = 0; i < values.length; i++) {
                Value v = values[i];

                if (i != 0) {
                    buf.append(", "); //$NON-NLS-1$

                }

                buf.append(i + 1);
                buf.append("=" + Utils.getText(v.getLabel())); //$NON-NLS-1$
                if (dflt != null && dflt.equalsIgnoreCase(v.getName())) {
                    dflt = i + 1 + "";} //$NON-NLS-1$

            }

            buf.append(" ]"); //$NON-NLS-1$

        }

        String value = null;

        // type 2 is a password
        if (schema.getType() != 2) {

            // A null answer fails only for required properties; otherwise it is checked as "".
            // Type 1 must parse as a float, so "" or "abc" is rejected. Selection types map the
            // number to a choice name: with 3 choices, "2" gives values[1].getName(), "4" fails
            // the length check, and "0" or "-1" reach a negative index and are reported as an
            // invalid range.
            ConsoleInput.InputValidator validator = new ConsoleInput.InputValidator() {
                public String validate(String input, boolean cancel)
                        throws ConsoleInput.InputFormatException {
                    if (schema.isRequired() && input == null) {
                        RAS
                                .traceText(
                                        RASLevel.LOG_ERR,
                                        "Value must be specfied for required property " //$NON-NLS-1$
                                                + schema.getName());
                        throw new ConsoleInput.InputFormatException(
                                "Value must be specfied for required property " //$NON-NLS-1$
                                        + schema.getName());
                    }

                    String strValue = (input != null) ? input : ""; //$NON-NLS-1$

                    switch (schema.getType()) {
                    case 1:

                        try {
                            Float.parseFloat(strValue);
                        } catch (NumberFormatException ex) {
                            RAS.traceText(RASLevel.LOG_ERR,
                                    "Invalid number format: " + strValue); //$NON-NLS-1$

                            throw new ConsoleInput.InputFormatException(
                                    "Invalid number format: " + strValue); //$NON-NLS-1$

                        }
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        try {
                            int intInput = Integer.parseInt(strValue);
                            Value[] values = schema.getRestrictedValues();

                            if (intInput > values.length) {
                                RAS.traceText(RASLevel.LOG_ERR,
                                        "Selection number out of range: " + strValue); //$NON-NLS-1$

                                throw new ConsoleInput.InputFormatException(
                                        "Selection number out of range: " //$NON-NLS-1$
                                                + strValue);
                            }

                            input = values[intInput - 1].getName();
                        } catch (NumberFormatException ex) {
                            RAS.traceText(RASLevel.LOG_ERR,
                                    "Invalid selection number format: " //$NON-NLS-1$
                                            + strValue);
                            throw new ConsoleInput.InputFormatException(
                                    "Invalid selection number format: " //$NON-NLS-1$
                                            + strValue);
                        } catch (ArrayIndexOutOfBoundsException aex) {
                            RAS.traceText(RASLevel.LOG_ERR,
                                    "Invalid selection number range: " //$NON-NLS-1$
                                            + strValue);
                            throw new ConsoleInput.InputFormatException(
                                    "Invalid selection number range: " //$NON-NLS-1$
                                            + strValue);
                        }
                    default:
                        break;
                    }

                    // For selection types this is the choice name rather than the typed number, so
                    // names, not numbers, end up stored.
                    return input;
                }
            };

            // The answer is set on the node and published to DataPool under the property key,
            // where other code can read it.
            value = ConsoleInput.promptString(buf.toString(), dflt, validator);
            pnode.setValue(value);
            DataPool.setValue(pnode.getKey(), value);
        } else {
            // Passwords are prompted separately and are set only on the node; DataPool is not
            // updated in this branch.
            value = ConsoleInput.promptPassword(buf.toString(), dflt, schema
                    .isRequired());

            ConsoleInput.printString("");
            pnode.setValue(value);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Process the repeated section node.
     *
     * @param node Repeated section node
     */
    void onRepSection(RepSectionNode node) throws CmdLineException {
        RAS.entry(RASLevel.DEBUG_MID, node);

        String sectionLabel = Utils.getText(node.getSchema().getLabel());

        String sectionDescr = Utils.getText(node.getSchema().getDescription());

        if (sectionLabel == null || sectionLabel.trim().length() == 0) {
            sectionLabel = ""; //$NON-NLS-1$

        }

        if (sectionDescr == null || sectionDescr.trim().length() == 0) {
            sectionDescr = ""; //$NON-NLS-1$

        }

        String message = MessageFormat.format(Messages
                .getString("KCIIN2570I"), new String[] { //$NON-NLS-1$
                        Utils.getText(node.getSchema().getLabel()) });

        boolean input = true;

        // Same header rule as onSection: a yes/no question for older schemas, a printed label for
        // newer ones.
        if (!isNewVersion) {
            input = ConsoleInput.promptYesNo(message, true);
        } else {
            if (!sectionLabel.equals("")) {
                ConsoleInput.printString(sectionLabel + " : "); //$NON-NLS-1$

                ConsoleInput.printString(sectionDescr);

                ConsoleInput.printString("");
            }
        }

        if (!input) {
            RAS.exit(RASLevel.DEBUG_MID, "", "section edit"); //$NON-NLS-1$ //$NON-NLS-2$

            return;

        }

        // Menu loop over the clones: 5 leaves, 2 edits the clone and offers overrides, 3 deletes
        // it after a confirmation that defaults to no, 1 adds a clone and fills it in, and 4 moves
        // on to the next clone. After the last clone, the outer loop starts again from the first.
        Map clones = node.getClones();

        boolean quit = false;
        while (!quit) {
            for (Iterator iter = clones.values().iterator(); iter.hasNext();) {
                SectionNode sect = (SectionNode) iter.next();

                onSectionRepView(sect);

                String op = getToolBar(node);
                if (op.equals("5")) {
                    quit = true;
                    break;
                }

                if (op.equals("2")) {
                    onSection(node, sect);
                }

                if (op.equals("3")) {
                    String instId = "";

                    if (sect.getSchema().getIdLabel() != null) {
                        instId = MessageFormat.format("{0}={1}",
                                new String[] { Utils.getText(sect.getSchema().getIdLabel()),
                                        sect.getConfig().getId() });
                    }

                    String delMsg = MessageFormat
                            .format(Messages.getString("KCIIN2571I"), new String[] {
                                    Utils.getText(node.getSchema().getLabel()), instId });

                    boolean delete = ConsoleInput.promptYesNo(delMsg, false);
                    if (delete) {
                        // Removal goes through the iterator, so the loop can go on to the next
                        // clone in the same pass.
                        iter.remove();
                        ConsoleInput.printString(MessageFormat.format(Messages
                                .getString("KCIIN2572I"), new String[] { instId }));
                    }

                    RAS.traceText(RASLevel.DEBUG_MIN, "Deleted: " + node);
                }

                if (op.equals("1")) {
                    String id = getId(node);

                    node.addClone(id);

                    onSectionRepAdd(node, (SectionNode) node.getClones().get(
                            id));

                    // The iterator is restarted after addClone, so the loop begins again from the
                    // first clone, takes in the new one and does not go on with an iterator made
                    // before the change.
                    iter = clones.values().iterator();

                    ConsoleInput.printString("");
                }
            }

            // With no clones left, only the toolbar is shown; only 1 (add) and 5 (leave) act, and
            // any other choice just shows this prompt again.
            if (clones.size() < 1) {
                ConsoleInput.printString(MessageFormat.format(Messages
                        .getString("KCIIN2573I"), new String[] {
                        Utils.getText(node.getSchema().getLabel()) }));

                String op = getToolBar(node);
                if (op.equals("5")) {
                    quit = true;
                    // Leaves the while loop directly, so quit need not be checked again.
                    break;
                }

                if (op.equals("1")) {
                    String id = getId(node);

                    node.addClone(id);

                    onSectionRepAdd(node, (SectionNode) node.getClones().get(
                            id));

                    ConsoleInput.printString("");
                }
            }
        }

        if (isNewVersion) {
            ConsoleInput.printString("");
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Prompts for a new clone id until it is not blank and not already a key in the clones map;
     * with "a" already present, entering "a" or "  " prints the warning and asks again.
     */
    private String getId(final RepSectionNode node) throws CmdLineException {
        String id = ""; //$NON-NLS-1$

        String message = Utils.getText(node.getSchema().getIdLabel());

        id = ConsoleInput.promptString(message, "", null);

        while (id.trim().equals("") || node.getClones().get(id) != null) {
            String warning = MessageFormat.format(Messages
                    .getString("KCIIN2574W"), new String[] { //$NON-NLS-1$
                            Utils.getText(node.getSchema().getIdLabel()) });

            System.out.println(warning);
            id = ConsoleInput.promptString(message, "", null);
        }

        return id;
    }

    /**
     * Reads one menu choice and returns it exactly as typed; the validator accepts only whole
     * numbers 1 to 5, so "6", "0" or "x" are rejected.
     */
    private String getToolBar(final RepSectionNode node)
            throws CmdLineException {
        String message = MessageFormat.format(Messages
                .getString("KCIIN2575I"), new String[] {
                Utils.getText(node.getSchema().getLabel()) });

        // default choice 5 leaves the section.
        String toolbar = ConsoleInput.promptString(message, "5",
                new ConsoleInput.InputValidator() {
                    public String validate(String input, boolean cancel)
                            throws ConsoleInput.InputFormatException {
                        try {
                            int intInput = Integer.parseInt(input);

                            if (intInput > 5 || intInput < 1) {
                                RAS.traceText(RASLevel.LOG_ERR,
                                        "Selection number out of range: " //$NON-NLS-1$
                                                + input);
                                throw new ConsoleInput.InputFormatException(
                                        "Selection number out of range: " //$NON-NLS-1$
                                                + input);
                            }
                        } catch (NumberFormatException e) {
                            RAS.traceText(RASLevel.LOG_ERR,
                                    "Invalid selection number format: " //$NON-NLS-1$
                                            + input);
                            throw new ConsoleInput.InputFormatException(
                                    "Invalid selection number format: " //$NON-NLS-1$
                                            + input);
                        }

                        return input;
                    }
                });

        return toolbar;
    }

    /**
     * Prints a one-line summary of a clone, its section label plus " idLabel=id" when the schema
     * has an id label.
     */
    private void onSectionRepView(SectionNode node) throws CmdLineException {
        RAS.entry(RASLevel.DEBUG_MID);

        String instId = ""; //$NON-NLS-1$

        if (node.getSchema().getIdLabel() != null) {
            instId = MessageFormat.format(" {0}={1}", new String[] { //$NON-NLS-1$
                            Utils.getText(node.getSchema().getIdLabel()),
                            node.getConfig().getId() });
        }

        String message = MessageFormat.format(Messages
                .getString("KCIIN2576I"), new String[] { Utils.getText(node
                .getSchema().getLabel()), instId });

        ConsoleInput.printString(message);
    }

    /**
     * Fills in a newly added clone with the same key and property rules as onSection, but with no
     * header or yes/no question, then offers the property override step.
     */
    private void onSectionRepAdd(final RepSectionNode repsect,
            final SectionNode node) throws CmdLineException {
        RAS.entry(RASLevel.DEBUG_MID, node);

        if (node.getKeyPropNode() != null) {
            String selected = KinCmdLineConfig.getSelectedInstance();

            if (selected != null && selected.length() > 0) {
                node.getKeyPropNode().setValue(selected);
                DataPool.setValue(node.getKeyPropNode().getKey(), selected);
            } else {
                node.getKeyPropNode().invokeDriver(this);
            }
        }

        for (Iterator iterator = node.getPropList().iterator(); iterator
                .hasNext();) {
            PropertyNode pnode = (PropertyNode) iterator.next();

            if (!pnode.getSchema().isUIOnly()) {
                pnode.invokeDriver(this);
            }
        }

        onOverridSection(repsect, node);

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Runs the override step for one clone of a repeatable section, using the list built by
     * initOverriableSection; with no list or an empty one, nothing is prompted.
     */
    private void onOverridSection(final RepSectionNode repsect,
            final SectionNode node) throws CmdLineException {
        RAS.entry(RASLevel.DEBUG_MIN);

        RAS.traceText(RASLevel.DEBUG_MIN, "Is overridable section: " //$NON-NLS-1$
                + repsect.overridesArbitraryProperties());

        List overridableInstList = (List) overridableSectionMap.get(repsect
                .getSchema().getName());

        if (repsect.overridesArbitraryProperties()
                && overridableInstList != null
                && overridableInstList.size() > 0) {
            // Cleared before prompting so a section chosen for an earlier clone is never applied
            // to this one.
            overrideSectNode = null;

            String overrideSections = ""; //$NON-NLS-1$

            overrideSections = promptOverrideSection(node,
                    overridableInstList);

            // Choosing 0 drops every override the clone holds; "q" or an empty answer leaves them
            // unchanged because overrideSectNode stays null.
            if (overrideSections.equals("0")) { //$NON-NLS-1$

                node.getOverrideProperties().clear();
            } else if (this.overrideSectNode != null) {

                for (Iterator propIt = overrideSectNode.getPropList()
                        .iterator(); propIt.hasNext();) {
                    PropertyNode pnode = (PropertyNode) propIt.next();

                    if (!pnode.getSchema().isUIOnly()) {
                        // Each non-UI property of the chosen section is prompted, then compared
                        // with the value recorded in promptOverrideSection: original "8080" and
                        // answer "9090" add an override, while answering "8080" again removes it.
                        // A null original counts as "", so an empty answer removes it too.
                        pnode.invokeDriver(this);

                        String origValue = pnode.getOrigValue();

                        if (origValue == null) {
                            origValue = ""; //$NON-NLS-1$
                        }

                        if (!origValue.equals(pnode.getValue())) {
                            RAS
                                    .traceText(
                                            RASLevel.LOG_INFO,
                                            "instance: " //$NON-NLS-1$
                                                    + node.getId()
                                                    + ":" //$NON-NLS-1$
                                                    + node.getSchema()
                                                            .getName()
                                                    + " " //$NON-NLS-1$
                                                    + "override the property: " //$NON-NLS-1$
                                                    + pnode.getKey());

                            node.addOverrideProp(pnode);
                        } else {
                            node.removeOverrideProp(pnode);
                        }
                    }
                }
            }
        }

        RAS.traceText(RASLevel.DEBUG_MIN, node + ": " //$NON-NLS-1$
                + node.getOverrideProperties());

        RAS.exit(RASLevel.DEBUG_MIN);
    }

    /**
     * Builds the override list for a repeatable section's name from the single sections, keeping
     * those that have at least one property outside the repeatable schema. The entry is created
     * even if it stays empty, and onInstance's null check then skips rebuilding it for later
     * sections of the same name.
     */
    private void initOverriableSection(RepSectionNode node) {
        if (singleSection != null && singleSection.size() > 0) {
            String name = node.getSchema().getName();

            List nodeList = (List) overridableSectionMap.get(name);

            for (int i = 0; i < singleSection.size(); i++) {

                if (overridableSectionMap.get(node.getSchema().getName()) == null) {
                    nodeList = new ArrayList();

                    overridableSectionMap.put(name, nodeList);
                }

                if (hasOverridableProp(node, (SectionNode) singleSection
                        .get(i))) {
                    nodeList.add(singleSection.get(i));
                }
            }
        }
    }

    /**
     * Returns true when the single section has at least one property that is not type 10, 11 or
     * 12, not UI-only, and whose key is not a property name in the repeatable section's schema.
     */
    private boolean hasOverridableProp(RepSectionNode node, SectionNode inst) {
        RAS.entry(RASLevel.DEBUG_MIN);
        int countProp = 0;

        for (Iterator it = inst.getPropList().iterator(); it.hasNext();) {
            PropertyNode pnode = (PropertyNode) it.next();
            int type = pnode.getSchema().getType();

            boolean overridable = false;

            overridable = !(type == 11)
                    && !(type == 10)
                    && !(type == 12)
                    && !(pnode.getSchema().isUIOnly());

            if (!containsProperty(node, pnode.getKey()) && overridable) {
                ++countProp;
            }
        }

        RAS.exit(RASLevel.DEBUG_MIN, countProp > 0);
        return countProp > 0;
    }

    /**
     * Exact, case-sensitive match of the key against the schema's property names; a schema with no
     * properties returns false.
     */
    private boolean containsProperty(final RepSectionNode node,
            final String key) {
        Property[] props = node.getSchema().getProperties();

        for (int i = 0; i < props.length; i++) {
            if (props[i].getName().equals(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Prints the clone's current overrides, then offers the single sections numbered from 1, e.g.
     * "[1=Database, 2=Agent]", where 0 clears the overrides and "q", the default, keeps them.
     * Returns the raw answer and sets overrideSectNode for the caller.
     */
    private String promptOverrideSection(final SectionNode sectNode,
            final List overridableSectionList) throws CmdLineException {

        RAS.entry(RASLevel.DEBUG_MIN, sectNode);
        List overProps = sectNode.getOverrideProperties();
        int i = 1;
        ConsoleInput.printString(Messages.getString("KCIIN2901I")); //$NON-NLS-1$
        String value = "["; //$NON-NLS-1$
        SectionNode inst;

        for (int j = 0; j < overridableSectionList.size(); j++) {
            inst = (SectionNode) overridableSectionList.get(j);

            String instName = inst.getSchema().getName();
            String instLabel = Utils.getText(inst.getSchema().getLabel());

            value += i + "=" + instLabel; //$NON-NLS-1$

            // The separator is added only between entries, so the last label is followed straight
            // by the closing bracket.
            if (i >= overridableSectionList.size()) {
                continue;
            }

            value += ", "; //$NON-NLS-1$

            i++;
        }

        value += "]"; //$NON-NLS-1$

        ConsoleInput.InputValidator validator = new ConsoleInput.InputValidator() {
            public String validate(String input, boolean cancel)
                    throws ConsoleInput.InputFormatException {
                String res = input;

                try {
                    // Accepts "q" in either case or a whole number from 0 to the list size; a
                    // negative number or one past the end is rejected as out of range.
                    if (!"q".equalsIgnoreCase(res)) { //$NON-NLS-1$
                        int intInput = Integer.parseInt(res);

                        if (intInput > overridableSectionList.size()
                                || intInput < 0) {
                            RAS.traceText(RASLevel.LOG_ERR,
                                    "Selection number out of range: " //$NON-NLS-1$
                                            + input);
                            throw new ConsoleInput.InputFormatException(
                                    "Selection number out of range: " //$NON-NLS-1$
                                            + input);
                        }
                    }
                } catch (NumberFormatException e) {
                    RAS.traceText(RASLevel.LOG_ERR,
                            "Invalid selection number format: " //$NON-NLS-1$
                                    + input);
                    throw new ConsoleInput.InputFormatException(
                            "Invalid selection number format: " + input); //$NON-NLS-1$
                }

                return res;
            }
        };

        if (overProps != null && overProps.size() > 0) {
            ConsoleInput.printString(""); //$NON-NLS-1$
            ConsoleInput.printString(Messages.getString("KCIIN2902I")); //$NON-NLS-1$
            PropertyNode pnode;

            for (Iterator it = overProps.iterator(); it.hasNext();) {
                pnode = (PropertyNode) it.next();

                showPropertyNode(pnode);
            }

            ConsoleInput.printString(""); //$NON-NLS-1$
        }

        String promptValue = ConsoleInput.promptString(value, "q", //$NON-NLS-1$
                validator);

        if (promptValue.length() <= 0 || promptValue.equalsIgnoreCase("q")) { //$NON-NLS-1$

            overrideSectNode = null;
        } else {

            int overridendSectNumber = Integer.parseInt(promptValue);

            if (overridendSectNumber == 0) {
                overrideSectNode = null;
            } else {
                // The chosen section, number n at index n - 1, is cloned, and each property's
                // current value is saved as its original so onOverridSection can tell which
                // answers changed.
                overrideSectNode = (SectionNode) ((SectionNode) overridableSectionList
                        .get(overridendSectNumber - 1)).clone();

                PropertyNode pnode;

                for (Iterator it = overrideSectNode.getPropList().iterator(); it
                        .hasNext();) {
                    pnode = (PropertyNode) it.next();

                    pnode.setOrigValue(pnode.getValue());
                }
            }
        }

        RAS.exit(RASLevel.DEBUG_MIN, promptValue + ": " + overrideSectNode); //$NON-NLS-1$

        return promptValue;
    }

    /**
     * Edits an existing clone like any section, then offers the override step for it, as used by
     * menu choice 2 in onRepSection.
     */
    void onSection(final RepSectionNode repsect, final SectionNode node)
            throws CmdLineException {
        onSection(node);

        this.onOverridSection(repsect, node);
    }

    /**
     * Prints one override as "Label=value"; a password shows one asterisk per character, so "abc"
     * becomes "***", and a selection shows the label of the choice whose name matches, or nothing
     * after "=" if none matches.
     */
    private void showPropertyNode(final PropertyNode pnode) {
        final Property schema = pnode.getSchema();
        StringBuffer buf = new StringBuffer();
        String name = Utils.getText(schema.getLabel());

        buf.append(name);

        String value = pnode.getValue();

        if (value == null) {
            value = ""; //$NON-NLS-1$
        }

        switch (schema.getType()) {
        case 2:
            // password: mask every character
            buf.append("="); //$NON-NLS-1$

            if (value != null) {

                for (int i = 0; i < value.length(); i++) {
                    buf.append("*"); //$NON-NLS-1$
                }
            }

            break;
        case 3:
        case 5:
        case 6:
        case 7:
        case 8:

            buf.append("="); //$NON-NLS-1$

            Value[] values = schema.getRestrictedValues();

            for (int i = 0; i < values.length; i++) {

                if (value != null
                        && value.equalsIgnoreCase(values[i].getName())) {
                    buf.append(Utils.getText(values[i].getLabel()));
                    break;
                }
            }

            break;
        case 12:

            break;
        // The dashed line is printed on its own, and the label collected in buf is still printed
        // after the switch.
        case 10:
            ConsoleInput.printString("----------------------------------------"); //$NON-NLS-1$
            break;
        default:
            buf.append("=").append(value); //$NON-NLS-1$

        }

        ConsoleInput.printString(buf.toString());
    }
}
