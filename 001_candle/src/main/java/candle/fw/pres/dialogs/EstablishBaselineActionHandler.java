/*
 * Decides whether the establish-baseline action applies to a selected data row and, when run, lets
 * the user pick numeric attributes of the view's table before opening a baseline dialog with them.
 * Both isEnabled and execute take the adapter stored under "-4301" and the workspace stored under
 * "WORKSPACE" from the property set. From these they get the table model, the parent component and
 * the model request. The array form of isEnabled defers to the single-item form. execute opens two
 * modal dialogs in order: first the attribute chooser, then the baseline dialog, but only if
 * something was chosen there.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.TimeSpanHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.CommonEventAdapter;
import candle.fw.pres.adapters.GaugeAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.TableAdapter;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @see candle.fw.pres.ActionHandlerAdapter
 *
 **/
public class EstablishBaselineActionHandler extends ActionHandlerAdapter {

    /**
     * For tracing
     */
    private static Unit unit = null;

    static {
        // Each method below opens a trace Function from this unit on entry and closes it with
        // exitFunction or exit before returning.
        unit = new Unit("EstablishBaselineActionHandler", "candle.fw.pres.dialogs", "1.10");
    }

    public static final String copyright = FW_Globals.IBMCopyright;

    /**
     * Returns true if a single table row is selected and
     * the numeric attribute exists
     *
     * @param properties - Presentation Component's property set
     * @param items      - Array of type PBasedTable.Row
     * @param arguments  - Argument List defined in bundle
     * @return boolean - Action is enabled the supplied data rows
     */
    public boolean isEnabled(Hashtable properties, Object[] items, Object[] arguments, int type) {
        Function function = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object[],Object[],int)");
        boolean result = false;
        // Only a selection of exactly one item is checked further; zero items, or two and more,
        // leave result false.
        if (items.length == 1) {
            result = isEnabled(properties, items[0], arguments);
        }
        return function.exitFunction(result);
    }

    /**
     * Returns true if a single table row is selected and
     * Action is appropriate for the supplied data row
     *
     * @param properties - Presentation Component's property set
     * @param item       - The supplied data row
     * @param argument   - Argument List defined in bundle
     * @return boolean - Action is enabled for the supplied data row
     */
    public boolean isEnabled(Hashtable properties, Object item, Object[] argument) {
        Function function = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object,Object[])");
        boolean result = false;

        // Null properties, a null item, or a user without the situation view permission keep
        // result false.
        if ((properties != null) && (item != null) && UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/VIEW")) {
            PBasedModel model = null;
            Adapter adapter = (Adapter) properties.get("-4301");
            if (adapter != null) {
                model = adapter.getModel();
            }

            // Get the parent component from the Workspace
            Component parent = null;
            Workspace spwspace = (Workspace) properties.get("WORKSPACE");
            // Without a workspace, parent stays null, and the check below then disables the
            // action.
            if (spwspace != null) parent = (Component) spwspace.getParentContainer().getComponent();

            // does this model have a non-empty model request containing a situation name
            Context context = (adapter != null) ? adapter.getContext() : null;
            PBasedRequest modelRequest = (context != null) ? context.getModelRequest() : null;
            // The situation name comes from model request property "-2003"; a missing adapter,
            // context or request anywhere in the chain leaves it null.
            String situation = (modelRequest != null) ? (String) modelRequest.getProperty("-2003") : null;

            // do we have at least 1 numeric attribute
            if ((situation != null) && (situation.length() > 1) && (parent != null) && (model instanceof PBasedTable) && ((((PBasedTable) model).getColumnCount() > 0))) {
                // Reached only when the situation name is longer than one character, a parent
                // exists, and the model is a table with at least one column.
                boolean b1 = ((adapter instanceof TableAdapter) && (item instanceof PBasedTable.Row)) ?
                        true : false;

                boolean b2 = ((adapter instanceof JCChartAdapter) && (item instanceof PBasedTable.Row)) ?
                        true : false;

                boolean b3 = ((adapter instanceof GaugeAdapter) && (item instanceof PBasedTable.Row)) ?
                        true : false;

                // event adapters are not supported
                result = (adapter instanceof CommonEventAdapter) ? false : (b1 || b2 || b3);

                // Still true only for a table, chart or gauge adapter that is not a common event
                // adapter, with a table row as the item.
                if (result) { // still ?
                    boolean foundNumeric = false;
                    // A summarized attribute anywhere stops the scan and disables the action, even
                    // after a numeric column was found. For example, columns [visible numeric,
                    // summarized] set foundNumeric to true and then back to false. Otherwise one
                    // numeric column visible for situations is enough, and non-Attribute columns
                    // are ignored.
                    Sequence columns = ((PBasedTable) model).getColumns();
                    int cnt = (columns != null) ? columns.size() : 0;
                    for (int i = 0; i < cnt; i++) {
                        Object obj = columns.at(i);
                        if (obj instanceof Attribute) {
                            if (((Attribute) obj).isSummarized()) { // does not make sence for summarized attrs
                                foundNumeric = false;
                                break; // get out now
                            } else {

                                if (((Attribute) obj).isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES)) {
                                    if (((Attribute) obj).isVisibleForSituations()) {
                                        foundNumeric = true;
                                    }
                                }

                            }
                        }
                    }
                    result = foundNumeric;
                }
            }
        }
        return function.exitFunction(result);
    }

    /**
     * Launches the establish baseline dialog with the required properties.
     *
     * @param properties - Presentation Component's property set
     * @param item       - The supplied data row
     * @param argument   - Argument List defined in bundle
     */
    public void execute(Hashtable properties, Object item, Object[] argument) {
        Function function = unit.entry(entryOf.Public, "execute(Hashtable,Object,Object[])");

        // Unlike isEnabled, no permission, situation or adapter-type checks happen here; only a
        // null property set or item skips the work.
        if ((properties != null) && (item != null)) {
            PBasedModel model = null;
            Adapter adapter = (Adapter) properties.get("-4301");
            if (adapter != null) {
                model = adapter.getModel();
            }

            // Get the parent component from the Workspace
            Component parent = null;
            Workspace workspace = (Workspace) properties.get("WORKSPACE");
            if (workspace != null) parent = (Component) workspace.getParentContainer().getComponent();

            // What is the modelrequest
            Context context = (adapter != null) ? adapter.getContext() : null;
            PBasedRequest modelRequest = (context != null) ? context.getModelRequest() : null;
            // The summary clause, constraint "-17007" of the request, is forwarded to the baseline
            // dialog only when present.
            Sequence summaryClause = (modelRequest != null) ? (Sequence) modelRequest.getConstraint("-17007") : null;

            Sequence validAttributes = null;
            Sequence atomizeAttributes = null;

            // For chart and gauge adapters, the attributes the adapter actually shows become the
            // preselected numeric attributes. Every filtered column is cast to Attribute.
            if (!(adapter instanceof TableAdapter)) {	// preselect attributes shown by the adapter

                // get validAttributes from the filtered model
                PBasedModel filteredModel = adapter.filterModel(model);
                Sequence columns = (filteredModel instanceof PBasedTable) ? ((PBasedTable) filteredModel).getColumns() : null;
                int cnt = (columns != null) ? columns.size() : 0;
                for (int i = 0; i < cnt; i++) {
                    Attribute obj = (Attribute) columns.at(i);
                    // Because of the else-if, an attribute with atomize lands only in
                    // atomizeAttributes, even when it is numeric.
                    if (obj.hasAtomize()) {
                        if (atomizeAttributes == null) {
                            atomizeAttributes = new Array();
                        }
                        atomizeAttributes.add(obj);
                    } else if (obj.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES)) {
                        if (validAttributes == null) {
                            validAttributes = new Array();
                        }
                        validAttributes.add(obj);
                    }
                }

                // if we have an overlay model, get those attributes too
                if (adapter instanceof JCChartAdapter) {
                    JCChartAdapter cadapter = (JCChartAdapter) adapter;
                    if (cadapter.hasOverlay() && (cadapter.getOverlayModel() != null)) {
                        PBasedTable overlayModel = cadapter.getOverlayModel();
                        int count = overlayModel.getColumnCount();
                        for (int i = 0; i < count; i++) {
                            Attribute coldata = (Attribute) overlayModel.getColumn(i);
                            if (coldata.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES)) {
                                if (validAttributes == null) {
                                    validAttributes = new Array();
                                }
                                // add if not present
                                if (!validAttributes.contains(coldata)) {
                                    validAttributes.add(coldata);
                                }
                            }
                        }
                    }
                }
            }

            // The cast relies on the table-with-columns condition that isEnabled checks before
            // enabling the action.
            PBasedTable tableModel = (PBasedTable) model;

            // at least one column is guaranteed
            Attribute firstCol = (Attribute) tableModel.getColumn(0);

            // The chooser and baseline dialogs open only when the first column has a non-empty
            // "-16000" name; otherwise execute ends without any UI.
            String supportedName = (String) firstCol.getProperty("-16000");
            if (supportedName != null && supportedName.length() > 0) {

                // object name
                String objectType = (String) firstCol.getProperty("-16030", "");
                // Builds a bundle key from the lower-cased object type and the "-16002" value. For
                // example, type "ABC" and value "T1" give "docabc:TABLE.T1.OBJECT". When lookup
                // yields nothing, the label falls back to supportedName.
                StringBuffer sb = new StringBuffer("doc");
                sb.append(objectType.toLowerCase()).append(":").append("TABLE.").append((String) firstCol.getProperty("-16002", "")).append(".OBJECT");
                String objectName = BundleManager.getString(sb.toString());
                if (objectName == null || objectName.length() <= 0) {
                    objectName = supportedName;
                }

                // provide name/label to AttributeSelectionDialog
                Array supportedNameList = new Array();
                // A single group is offered: the name paired with its display label.
                supportedNameList.add(new Pair(supportedName, objectName));

                // get list of applicable items
                Array itemList = new Array();
                int colCount = tableModel.getColumnCount();
                for (int i = 0; i < colCount; i++) {
                    Attribute coldata = (Attribute) tableModel.getColumn(i);

                    // Atomize is flagged only for non-numeric columns. A column is offered for
                    // selection only if it is numeric, visible for situations, and its "-16003"
                    // name is not the default time-span column.
                    boolean isUselessColumn = TimeSpanHelper.getDefaultColumnItem().equals((String) coldata.getProperty("-16003"));
                    boolean isVisibleColumn = coldata.isVisibleForSituations();
                    boolean isSupportedType = coldata.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES);
                    boolean hasAtomize = (!isSupportedType && coldata.hasAtomize());

                    if (hasAtomize) {
                        if (atomizeAttributes == null) {
                            atomizeAttributes = new Array();
                            // Atomize columns found here join those from the filtered model
                            // without duplicates.
                            atomizeAttributes.add(coldata);
                        } else {
                            // add if not present
                            if (!atomizeAttributes.contains(coldata)) {
                                atomizeAttributes.add(coldata);
                            }
                        }
                    }

                    if (isSupportedType && isVisibleColumn && !hasAtomize && !isUselessColumn) {
                        itemList.add(coldata);
                    }
                }

                // create the dialog to choose which numeric attributes
                AttributeSelectionDialog attributeSelectionDialog = new AttributeSelectionDialog((Container) parent, (String) firstCol.getProperty("-16004"), null, true);
                attributeSelectionDialog.setItemList(itemList);
                attributeSelectionDialog.setGroupList(supportedNameList, true);
                attributeSelectionDialog.setSelectedAttributes(validAttributes);
                // The user may select at most ten attributes in the chooser.
                attributeSelectionDialog.setNumberSelectable(10);
                attributeSelectionDialog.setModal(true);

                // launch dialog
                attributeSelectionDialog.run();

                // A null or empty selection counts as nothing chosen and skips the baseline
                // dialog.
                Vector selectedAttributes = attributeSelectionDialog.getSelectedAttributes();
                int count = (selectedAttributes != null) ? selectedAttributes.size() : 0;

                if (count > 0) {
                    // dialog expects pbasedattributes so add atomizable to overall success attr vector
                    count = (atomizeAttributes != null) ? atomizeAttributes.size() : 0;
                    for (int i = 0; i < count; i++) {
                        // Atomize attributes are appended after the user's picks, so they are not
                        // counted against the limit of ten.
                        selectedAttributes.add(atomizeAttributes.at(i));
                    }

                    // prepare some extra data required by EstablishBaselineHelper
                    String originNode = null;

                    // The origin node comes from row 0 of the first column named "ORIGINNODE", and
                    // the loop stops at the first match. An empty table or no such column leaves
                    // it null, and then "NODE" is not set.
                    if (tableModel.getRowCount() > 0) {
                        for (int i = 0; i < colCount && originNode == null; i++) {
                            Attribute coldata = (Attribute) tableModel.getColumn(i);
                            String colName = (String) coldata.getProperty("-16003");
                            if ("ORIGINNODE".equals(colName)) {
                                originNode = (String) tableModel.getCell(0, i);
                            }
                        }
                    }

                    // set properties required by EstablishBaselineDialog
                    MutablePBased objPBased = new PropertySet();
                    // The chosen attributes, the workspace, the title, and optionally the node,
                    // model and summary clause make up the property set that
                    // EstablishBaselineDialog.make receives.
                    objPBased.putProperty("ATTRIBUTE_TYPE", selectedAttributes);
                    objPBased.putProperty("WORKSPACE", workspace);
                    objPBased.putProperty("-1032", firstCol.getProperty("-16004"));

                    if (originNode != null) {
                        objPBased.putProperty("NODE", originNode);
                    }

                    if (model instanceof PBasedTable) {
                        objPBased.putProperty("-1000", (PBasedTable) model);
                    }

                    if (summaryClause != null) {
                        objPBased.putProperty("-17007", summaryClause);
                    }
                    // launch establish baseline dialog
                    EstablishBaselineDialog dialog = EstablishBaselineDialog.make((Container) parent, objPBased, item);
                    // The baseline dialog runs first and is cleaned up once run returns.
                    dialog.run();
                    dialog.cleanup();
                    dialog = null;

                } else {
                    // An empty selection is only reported when detail tracing is on.
                    if (function.isTracing(classOf.Detail)) {
                        function.print("skipping execution of baseline dialog, nothing was selected :" + selectedAttributes);
                    }
                }
                // cleanup
                attributeSelectionDialog.cleanup();
                // This cleanup runs whether or not the baseline dialog was shown, but only inside
                // the non-empty supportedName branch.
                supportedNameList.clear();
                itemList.clear();
                parent = null;
                adapter = null;
                workspace = null;
            }
        }
        // Closes the trace function opened at entry, including when properties or item were null
        // and nothing ran.
        function.exit();
    }
}
