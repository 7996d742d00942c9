/*
 * Presents a predicate expression as an editable Swing grid, with one attribute per column and
 * predicates placed in row cells, and writes the grid back to an edit model. setModel builds a
 * fresh PBasedTable from either a formula logic array or an ExpressionDefinition. Each predicate
 * goes into the first blank cell of a matching column on its row, and columns left empty are then
 * removed. insertTableCol opens an attribute or correlated-situation selection dialog, and
 * gatherSelections adds the chosen columns and narrows the valid attributes.
 * updateStateFromComponent converts the grid back into model properties and throws
 * IllegalStateException for an empty, single-situation or oversized situation. State shared across
 * these calls lives in editModel, groupConstraint and firstAttribute; table events and column
 * moves call setEditModelDirty, which recomputes the percent-full value and the affinity.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationAttribute;
import candle.fw.model.SituationHelper;
import candle.fw.pres.ResString;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.dialogs.AttributeSelectionDialog;
import candle.fw.pres.dialogs.CorrelatedSituationSelectionDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AbstractFormula;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.FailedOperationException;
import candle.fw.util.Functor;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.SituationFormula;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A TableAdapter for editting expressions.
 * This allows for selection of attributes that are associated with the expression.
 */
public class PredicateTableAdapter extends BasicEditTableAdapter 
                                   implements PBasedTable.Listener {

    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    
    // constants ...
    static final Affinity affGlobal = Affinity.globalAffinity();
    /**
     * Number of rows setModel creates before loading. The converters add one more row each time
     * the loaded row count reaches it, so after three logic rows the table has four rows, and the
     * last filled row is always followed by a blank one.
     */
    static final int INITIAL_ROW_COUNT = 3;
    
    static int lastCellColumn = 0;
    
    // KJR Trace/Assert support ...
    static Unit unit = null;  // The trace unit
    static {unit = new Unit("PredicateTableAdapter", "candle.fw.pres.adapters", "1.101.1.2");}
    
    /**
     * The model being edited, as opposed to the PBasedTable that getModel() returns. Conditions
     * are read from its properties and written back into them.
     */
    private PBasedModel editModel;
    /**
     * Cache of column attributes; null means getAttributes rebuilds it from the table.
     * insertTableCol clears it, and gatherSelections replaces it with the dialog's selection.
     */
    private Vector attributes;
    /**
     * Group id that restricts which attributes may be selected; null means unrestricted. It is set
     * from the model, from the first non-global attribute added, or moved by columnRemoved.
     */
    private String groupConstraint;
    /**
     * Affinity string taken from the model's "-1032" property in setModel. It is used to look up
     * group attributes when predicates are loaded and to test new columns for compatibility.
     */
    private String app;
    /**
     * True until the first non-global, non-situation attribute has narrowed the valid attributes
     * to its group. It is reset to true by initialize and whenever insertTableCol finds the table
     * empty.
     */
    private boolean firstAttribute;
    /**
     * Threshold reported by getBranchTerminator. initialize seeds it with ThresholdMap entry 1.
     */
    private Threshold sitState;

    /**
     * Each insertTableCol call creates only one of these two dialogs, depending on context.
     * gatherSelections reads the one that matches its fromSituations flag.
     */
    private AttributeSelectionDialog selector = null;
    private CorrelatedSituationSelectionDialog corrSelector = null;
    
    /**
     * Optional owner used for dialog parenting, the busy cursor and paste error messages. When it
     * is null, the frame around the table is used instead.
     */
    private Container parentContainer;
    
	private Bundle bundle = KfwBundle.getBundle();
	private ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

/**
 * Returns PredicateTableAdapter instance
 *
 * @return TableAdapter: PredicateTableAdapter instance
 */
public static TableAdapter make() {
	// exitFunction hands its argument back, so the new adapter is both traced and returned.
	final Function trace = unit.entry(entryOf.Public, "make()");
    return (TableAdapter) trace.exitFunction(new PredicateTableAdapter());
}

/**
 * PredicateTableAdapter default constructor
 */
public PredicateTableAdapter() {
    // initialize clears the model state, and situation mode is switched on by default. The column
    // order listener marks the model dirty whenever a column really changes position.
    super();
	final Function trace = unit.entry(entryOf.Public, "PredicateTableAdapter()");
    initialize();
    setIsSituation(true);
    
    setColumnOrderListener(getTableComponent(), new PredicateColumnOrderListener());
    
    trace.exit();
}

/**
 * Sets the parentContainer to parent
 *
 */
public void setParentContainer(Container parent) {
    parentContainer = parent;
}

/**
 * Returns the vector of attributes.  When not yet known it is built
 * from the columns of the table.
 *
 * @return Vector: The attributes
 */
public Vector getAttributes() {
    // Built lazily from the JTable's TableModelAdapter. If there is no component, adapter, table
    // or column list yet, null is returned and the next call tries again.
    final Function trace = unit.entry(entryOf.Public, "getAttributes()");
    if(attributes == null) {
        TableModelAdapter tma = null;
        JTable jt = (JTable) getComponent();
        
        if(jt != null) {
            tma = (TableModelAdapter) jt.getModel();
        }
        PBasedTable pbt = (tma != null) ? tma.getTable() : null;
        Sequence c = (pbt != null) ? pbt.getColumns() : null;
        if(c != null) {
            ArrayList temp = new ArrayList();
            int gsize = c.size();
            for (int i = 0; i < gsize ; i++) {
                temp.add(c.at(i));
            }
            attributes = new Vector(temp);
        }
    }
    return (Vector) trace.exitFunction(attributes);
}

/**
 * Returns the Threshold associated with this adapter
 *
 * @return Threshold: The Threshold
 */
public Threshold getSitState() {
    return sitState;
}


public void setSitState(Threshold _sitState) {
	sitState = _sitState;
}

/**
 * Builds a property set describing the current threshold: its name goes under "-1022", and its
 * background and foreground colors go under "-3002" and "-3003" as RGB ints, each only when that
 * color is non-null. With no threshold, a green-on-black threshold named by the TRUE resource
 * string is used.
 */
public MutablePBased getBranchTerminator(int height) {
    PropertySet ps = new PropertySet();

    Threshold t = sitState;
    
    if(t == null) {
        t = new Threshold(ResString.getString("TRUE"), Color.green, Color.black, 0, null);
    }
    
    ps.putProperty("-1022", t.name());
    
    Color c = t.backgroundColor();
    if(c != null) {
        ps.putProperty("-3002", c.getRGB());
    }
    Color fc = t.foregroundColor();
    if(fc != null) {
        ps.putProperty("-3003", fc.getRGB());
    }
    
    return ps;
}

/**
 * Returns true since PredicateTableAdapter must support ExtendedCellEditor
 *
 * @param table JTable: the Table to check
 * @param row int: the row to check
 * @param column int: the column to check
 */
public boolean supportsExtendedEdit(JTable table, int row, int column) {
    return true;
}

/**
 * Adds PBasedColumn on passed Attribute to table specified by row, column
 *
 * @param attr Attribute: the Attribute to use
 * @param col int: the column to process
 * @param insert boolean: true to actually insert the column
 * @return boolean: true if everything works
 */
public boolean addAttributeColumn(Attribute attr, int col, boolean insert)  {
	// The model table is updated before the view column is added, so the new TableColumn's model
	// index already refers to an existing model column. Example: with 4 columns and insert at 1,
	// the attribute is inserted at model index 1, the view column is appended at position 4, moved
	// to 1, and the later columns' model indices are shifted up. Without insert, col is ignored
	// and the column is appended at index 4. Any exception leaves the result false.
	final Function trace = unit.entry(entryOf.Public, "addAttributeColumn(Attribute , int, boolean)");
	boolean ok = false;
    
    if(attr != null) {
        try {
            // Figure out what the column count is ...
            JTable table = (JTable) getComponent();
            
            TableColumnModel tcm = table.getColumnModel();
        
            int columnCount = tcm.getColumnCount();
            int columnIndex = col;
            
            // Create a new column ...
            TableColumn tc = new TableColumn();
            // The size listener is attached before the column joins the model, so resizing the new
            // column is tracked from the start.
            super.setColumnSizeChangeListener(tc);
            
            PBasedTable pbt = ((TableModelAdapter) table.getModel()).getTable();
            if(insert) {
                pbt.insertColumn(col, attr);
            } else {
                pbt.addColumn(attr);
                columnIndex = columnCount;
            }
            
            tc.setModelIndex(columnIndex);
            tcm.addColumn(tc);
            
            if(insert) {
                tcm.moveColumn(columnCount, columnIndex);
                syncModelIndiciesUp( columnIndex );
            }
            
            // Lets the base adapter do its own bookkeeping for the column now that both the model
            // and the view contain it.
            super.columnAdded(table, columnIndex, tc, attr);
            
            ok = true;
        } catch(Exception e) {    
        };
    }
    return trace.exitFunction(ok);
}

/**
 * Examines the contents of the attributes vector and creates the
 * appropriate table columns for the attributes selected by the user
 *
 * @param insert boolean: whether to actually insert the column
 */
public Attribute insertTableCol(boolean insert) {
	final Function trace = unit.entry(entryOf.Public, "insertTableCol(boolean)");
    return (Attribute) trace.exitFunction(insertTableCol(insert, false));
}
    
/**
 * Opens the dialog that picks new columns, after preparing the affinity, group restrictions,
 * preselections and limits from the edit model. Non-situation selections are gathered before
 * returning. Situation and correlated selections run later on the event thread, so their columns
 * appear after this method returns. The returned value is the last column already in the table, or
 * null, not an attribute picked in the dialog.
 */
public Attribute insertTableCol(boolean insert, boolean reverseUsage) {
	final Function trace = unit.entry(entryOf.Public, "insertTableCol(boolean, boolean)");

	// find column to be inserted before
	int col = popUpAt();
                
	if(insert)
			setColumnSelection(col, false);

    Attribute lastAdded = null;

    TableModelAdapter tma = (TableModelAdapter) ((JTable) getComponent()).getModel();
    PBasedTable pbt = tma.getTable();

    // An empty table lets the next non-global selection set the group constraint again.
    if (pbt.getColumnCount() == 0)
        firstAttribute = true;

    attributes = null;
    // ncn starts as the model's affinity string and is normalized below before the dialog uses it.
    // A parse failure leaves it unchanged.
    String ncn = (String) editModel.getProperty("-1032");

    // The local Affinity app, not the String field. When it is present, an unknown navigation
    // context leaves ncn as stored.
    Affinity app = (Affinity) editModel.getProperty("-17053");
    {
        PBased ctx = (PBased) editModel.getProperty("-1000");
        if (ctx != null) {
            try {
                Affinity stored = new Affinity(ncn);
    
                // Unknown navigation context: use the dynamic affinity with all versions
                if (((Boolean)ctx.getProperty("NAV_CTX_UNKNOWN", Boolean.TRUE)).booleanValue()) {
                	if (app == null) {
	                    if (!stored.isDynamic())
	                        stored = new Affinity(Affinity.getDynamicAffinityId(stored));
	                    stored.setAllVersions();
	                    ncn = stored.toString();
                    }
                } else {
                	int appVers = new Affinity((String)ctx.getProperty("-1032")).getVersion();
            		if (appVers > stored.getVersion()) {
            			stored.setVersion(appVers);
            		}
            		ncn = stored.toString();
                }
            } catch (Exception e) {}
        } else {
            // Without a navigation context, only a static affinity with allSet(1) true is
            // rewritten, into its dynamic form with all versions.
            try {
                Affinity stored = new Affinity(ncn);
                if (stored.isStatic()) {
                    if (stored.allSet(1)) {
                        // Convert the all-versions static affinity to 'dynamic'
                        Affinity converted = new Affinity(Affinity.getDynamicAffinityId(stored));
                        converted.setAllVersions();
                        ncn = converted.toString();
                    }
                }
            } catch (Exception e) {}
        }
    }
    String refAffin = ncn;


    if(refAffin == null) {
        // Fixed default affinity passed to the selection dialog when the model has none.
        refAffin = "################################00000000000";
    }

    Container fparentFrame;
	// A Dialog owner is used directly so the selection dialog stays modal over it; any other
	// container is replaced by its enclosing frame.
	if (parentContainer == null) {
    	fparentFrame = WindowAdapter.getFrame((Container) getComponent());
    }
    else if (parentContainer instanceof Dialog) {
    	fparentFrame = parentContainer;
    }
    else {
    	fparentFrame = WindowAdapter.getFrame(parentContainer);
    }
    
    Boolean emb = (Boolean) editModel.getProperty("-17029", Boolean.FALSE);
    // The correlated-situation dialog is used only for a situation whose "-17029" flag is true.
    boolean isEmbededSitTable =  ((isSituation()) && (emb.booleanValue() == true)) ? true : false;

    // The FTO flag comes from this adapter's own properties, not from the edit model.
    boolean isFTOSit = ((Boolean)getProperty("-17046", Boolean.FALSE)).booleanValue();
    String currOriginSitName = (String)editModel.getProperty("-1022");

    String cSitText = (String) editModel.getProperty("-17027");
    // A non-blank "-17027" text marks the situation as a warehouse situation, which turns off the
    // dialog's situation-only option below.
    boolean warehouseSit = ((cSitText == null) || (cSitText.trim().length() <= 0)) ? false : true;

    int colCount = pbt.getColumnCount();
    if (!isEmbededSitTable && !reverseUsage) {
        // The fifth argument is true only for a plain situation that is not FTO, warehouse or
        // historical.
        selector = AttributeSelectionDialog.make(fparentFrame,
        						                 refAffin,
                                                 pbt,
                                                 isQuery(),
                                                 (isSituation() && !isFTOSit && !warehouseSit && !isHistorical()), currOriginSitName);
        if (trace.isTracing(classOf.Detail) ) {
            trace.print("***** Attribute selection dialog launched from situation context *****");
        }
    } else if (reverseUsage) {
        // Reverse usage always opens the dialog in query mode with the situation option off,
        // whatever this adapter's mode is.
        selector = AttributeSelectionDialog.make(fparentFrame,
                refAffin,
                pbt,
                true,
                false, null);
        if (trace.isTracing(classOf.Detail) ) {
            trace.print("***** Attribute selection dialog launched in non situation context showing attributes marked as *USAGE info ****");
        }
    } else {
        corrSelector = CorrelatedSituationSelectionDialog.make(fparentFrame, (String)editModel.getProperty("-1022"));
        if (trace.isTracing(classOf.Detail) ) {
            trace.print("***** Attribute selection dialog launched from correlated situation context *****");
        }
    }

    // The first Attribute column determines the group constraint
    boolean gr = true;
    boolean preListSet = false;
    Array preList = null;
    // For FTO, the first column's origin becomes the constraint, and its display name is looked up
    // under a key such as "docabc:TABLE.T1.OBJECT" for ferry "ABC" and id "T1". The origin itself
    // is used when no display name is found.
    if (isFTOSit) {
        if (colCount > 0) {
            lastAdded = (Attribute) pbt.getColumn(0);
            String origin = (String) lastAdded.getProperty("-16000");
            if (origin != null && origin.length() > 0) {
                groupConstraint = origin;
                String cFerry = (String) lastAdded.getProperty("-16030", "");
                String cSitId = (String) lastAdded.getProperty("-16002", "");
                StringBuffer lcOrigin = new StringBuffer();
                lcOrigin.append("doc").append(cFerry.toLowerCase()).append(":").
                         append("TABLE.").append(cSitId).append(".OBJECT");
                String ftoOrigin = BundleManager.getString(lcOrigin.toString());
                if (ftoOrigin == null || ftoOrigin.length() <= 0)
                    ftoOrigin = origin;
                Pair plist = new Pair(origin, ftoOrigin);
                preList = new Array();
                preList.add(plist);
            }
        }
        gr = false;
    } else if (isSituation()) {
        // A situation with both "-17028" and "-17027" non-blank is restricted to the "-17028"
        // group.
        String cSitCTX = (String)editModel.getProperty("-17028");
        String sitText = (String)editModel.getProperty("-17027");
        if ((cSitCTX != null && cSitCTX.trim().length() > 0 ) && (sitText != null && sitText.trim().length() > 0))    {
            groupConstraint = cSitCTX;
            gr = false;
        }
    }

	if (!isEmbededSitTable)
    	selector.setSingleGroupRestricted(hasSingleTableRestrictedFunction());

    // Once the FTO group list is given to the dialog, preListSet stops the later setGroups calls
    // from replacing it.
    if (!isEmbededSitTable && groupConstraint != null) {
        selector.setGroupRestriction(groupConstraint, gr);
        if (preList != null) {
            selector.setGroupList(preList, true);
            preListSet = true;
            preList.clear();
            preList = null;
        }
    }

    if (isSituation()) {
        int maxAllowed;
        // Up to 50 columns may exist in a situation, for example 47 existing columns leave 3
        // selectable and 60 leave none. Only the correlated dialog receives this limit;
        // non-situation dialogs allow every attribute.
        if (colCount > 50) {
            maxAllowed = 0;
        } else {
            maxAllowed = 50 - colCount;
        }
        if (maxAllowed < 0) maxAllowed = 0;
        if (isEmbededSitTable)
            corrSelector.setNumberSelectable(maxAllowed);
    } else {
        selector.setAllSelectable();
    }

    // Existing columns are preselected: the correlated dialog gets the attributes themselves, the
    // attribute dialog gets (origin, table name) pairs. Multi-row selection is offered only when
    // no existing column is a multi-row table.
    if (colCount > 0) {
        Enumeration e1 = pbt.columnElements();
        boolean enabled = false;
        Array snapD = new Array();
        while (e1.hasMoreElements()) {
            lastAdded = (Attribute) e1.nextElement();
            if (isEmbededSitTable) {
                snapD.add(lastAdded);
                continue;
            }
            String tName  = (String) lastAdded.getProperty("-16009");
            String origin = (String) lastAdded.getProperty("-16000");
            snapD.add(new Pair(origin,tName));
            if (!enabled)
                enabled = lastAdded.isMultiRowTable();
        }
        if (isEmbededSitTable) {
            corrSelector.setPreselects(snapD);
        } else {
            selector.setMultiRowAllowed(!enabled, (String)lastAdded.getProperty("-16002"));
            selector.setPreselects(snapD);
        }
    }

    // Array used to store query group details (query group id and name).
    Array tableDetails=new Array();
    String tableId = null;

    // For a query, the first column's group is preselected. Its name is replaced by a resource
    // lookup only when that returns more than one character and differs from the lookup key.
    if (isQuery()) {
        String tableName = null;
        try
        {
            Sequence cols = pbt.getColumns();
            Enumeration elements = cols.elements();
            if (elements != null)
            {
                PBased propSet = (PBased)elements.nextElement();
                tableName = (String)propSet.getProperty("-16000");
                tableId = (String)propSet.getProperty("-16002");
                if (trace.isTracing(classOf.Detail)) {
                    trace.print("tableName = '" + tableName + "'");
                    trace.print("tableId = '" + tableId + "'");
                }
                if (tableId != null) {
                    StringBuffer lcOrigin = new StringBuffer();
                    lcOrigin.append("TABLE").append(".").append(tableId).append(".").append("OBJECT");
                    String cFerry = (String)propSet.getProperty("-16030");
                    if (cFerry!=null) {
                        lcOrigin.insert(0, ":").insert(0, cFerry.toLowerCase()).insert(0, "doc");
                        String ftoOrigin = null;
                        ftoOrigin = BundleManager.getString(lcOrigin.toString());
                        if (ftoOrigin != null && ftoOrigin.length() > 1 &&
                            !ftoOrigin.equals(lcOrigin.toString())) {
                            tableName = ftoOrigin;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            if (trace.isTracing(classOf.Detail)){
                trace.print("No table name found associated with this query.");
            }
        }
        if (trace.isTracing(classOf.Detail)) {
            trace.print("tableName = '" + tableName + "'");
            trace.print("tableId = '" + tableId + "'");
        }
        if (tableName != null) {
            Pair aPair = new Pair(tableId, tableName);
            tableDetails.add(aPair);
        }
    }

    // The embedded path shows a wait box, sleeps two seconds on a worker thread, then runs the
    // modal correlated dialog on the event thread and closes the wait box before gathering. col,
    // insert and the dialog are captured for that later run.
    if (isEmbededSitTable) {
        final JDialog dlg = pleaseWait(fparentFrame);
        UIFeedbackMgr.setForegroundBusy(dlg, true, true, true);
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(2000L);
                } catch (Exception e1) {}
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        corrSelector.setModal(true);
                        corrSelector.prepComponent();
                        corrSelector.run();
                        UIFeedbackMgr.setForegroundBusy(dlg, false, true, true);
                        dlg.setVisible(false);
                        dlg.dispose();
                        gatherSelections(col, insert, true);
                    }
                });
            }
        }.start();
    } else {
        // For a query, preselect its table as the group.
        if (isQuery() && tableDetails.size()>0) {
            selector.setGroupList(tableDetails, true);
        } else if (!preListSet) {
            if (isQuery())
                selector.setGroups(false);
            else
                selector.setGroups();
        }

        // Extra groups from "-16079" are added only while no constraint applies or the table is
        // empty, and only when there is more than one.
        if (groupConstraint == null || firstAttribute || pbt.getColumnCount() == 0) {
            Array fGrps = (Array) editModel.getProperty("-16079");
            if (fGrps != null && fGrps.size() > 1)
                selector.addToGroupList(fGrps, refAffin);
        }

        // A historical table always shows exactly the "-16079" groups, or an empty list.
        if (isHistorical()) {
            Array histPair = (Array) editModel.getProperty("-16079", new Array());
            selector.setGroupList(histPair, true);
        }

        // Situation dialogs are started through invokeLater from a new thread, so this method
        // returns before the user chooses. gatherSelections then runs on the event thread after
        // the modal dialog closes.
        if (isSituation()) {
            UIFeedbackMgr.setForegroundBusy(fparentFrame, true);
            new Thread() {
                public void run() {
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            selector.setModal(true);
                            selector.run();
                            UIFeedbackMgr.setForegroundBusy(fparentFrame, false);
                            gatherSelections(col, insert, false);
                        }
                    });
                }
            }.start();
        } else {
            // Non-situation dialogs run modally here, and the columns are added before
            // insertTableCol returns.
            UIFeedbackMgr.setForegroundBusy(fparentFrame, true);
            selector.setModal(true);
            selector.run();
            UIFeedbackMgr.setForegroundBusy(fparentFrame, false);
            gatherSelections(col, insert, false);
        }

    }

	return (Attribute) trace.exitFunction(lastAdded);
}

    /**
     * Adds each selected attribute at consecutive positions starting at col, so two selections at
     * col 2 land at 2 and 3 (or are appended when insert is false). While no constraint is set, or
     * firstAttribute is still true, the first non-situation attribute with a parseable, non-global
     * affinity sets the constraint from its "-16002" property and narrows the valid attributes
     * once. Each added attribute is flagged newColumn until cleanupAfterCommit clears it.
     */
    private void gatherSelections( final int col, final boolean insert, boolean fromSituations) {
    	if (fromSituations) {
    		attributes = corrSelector.getSelectedSituations();
    	} else {
    		attributes = selector.getSelectedAttributes();
    	}
        if(attributes != null) {
            Enumeration elements = attributes.elements();
            int i = col;
            while (elements.hasMoreElements()) {
                Object currentAtt = elements.nextElement();
                boolean isSituationAttribute = false;
                if (currentAtt instanceof SituationAttribute) {isSituationAttribute = true;}
                Attribute lastAdded = (Attribute)currentAtt;
                addAttributeColumn((Attribute)currentAtt, i++, insert);
                Affinity tA = null;
                if ((groupConstraint == null || firstAttribute)) {
                    // An unparseable affinity is treated as absent, so that attribute neither sets
                    // the constraint nor clears firstAttribute.
                    try{ tA = new Affinity((String) lastAdded.getProperty("-16004"));
                    } catch (AffinityException ae) {tA = null;}
                    if (!isSituationAttribute && (groupConstraint == null || firstAttribute) && tA != null && !tA.equals(affGlobal)) {
                        groupConstraint = new String((String) lastAdded.getProperty("-16002"));
                    }
                }
                // The first non-global attribute restricts the valid attributes to its group
                if (firstAttribute && !isSituationAttribute) {
                    if (tA != null && !tA.equals(affGlobal)) {
                        firstAttribute = false;
                        setValidAttributes(groupConstraint, tA);
                    }
                }
                lastAdded.putProperty("newColumn", Boolean.TRUE);
            }
        }
    }

    /**
     * Builds and shows a non-modal wait box with the information icon; the caller hides and
     * disposes it. The parent must be a Dialog or a Frame.
     */
    private JDialog pleaseWait(Container parent) {
        final Function trace = unit.entry(entryOf.Public, "pleaseWait(Frame)");

        //
        // Shows a non-modal 'Please wait' box while the selection
        // conditions are loading.
        //
        String msg = this.bundle.getString("PLEASE_WAIT_TEXT");
        String txt = this.msgBundle.getString("SELECTION_CONDITIONS_LOADING");
        
        JDialog dlg;

        if (parent instanceof Dialog) {
            dlg = new JDialog((Dialog) parent, msg, false);
        }
        else {
            dlg = new JDialog((Frame) parent, msg, false);
        }
        
        // Construct the information icon ...
        JLabel jLabelInfoIcon = new JLabel(UIManager.getIcon("OptionPane.informationIcon"));
        jLabelInfoIcon.setText(txt);
        
        Container cp = dlg.getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(jLabelInfoIcon, BorderLayout.CENTER);

        dlg.setLocationRelativeTo(parent);
        dlg.pack();
        Dimension size = dlg.getSize();
        
        Point upperLeft = dlg.getLocation();
        
        // enlarge the box ...
        size.height = (int)(((double)size.height) * 2.5d);
        size.width += 20;
        dlg.setSize(size);
        
        // and shift it left by half its width
        upperLeft.x = upperLeft.x - (size.width / 2);
        dlg.setLocation(upperLeft);
        
        // finally show the dialog ...
        dlg.setVisible(true);
        
        return (JDialog) trace.exitFunction(dlg);
    }

/**
 * Sets the editModel and updates the TableModel
 * of the JTable delivered in getComponent.
 *
 * @param model PBasedModel: PBasedModel which is set to editModel and from which filter table model is created
 */
public void setModel(PBasedModel model) {
	// Replaces the table with a new PBasedTable loaded from the model's formula (when "-17007c" is
	// true) or expression definition, then removes columns holding no text. When the result has no
	// columns, multi-row is allowed and the table is not historical, the selection dialog is
	// opened. Exceptions are traced, and the busy cursor is always cleared in finally.
	final Function trace = unit.entry(entryOf.Public, "setModel(PBasedModel)");
    Array attributes = null;
    Array sortedCols = null;

    UIFeedbackMgr.setForegroundBusy(parentContainer, true);

    try {
        // The old table stops notifying this adapter so its events cannot mark the new model
        // dirty.
        PBasedModel oldModel = getModel();
        if (oldModel != null && oldModel instanceof PBasedTable) {
            ((PBasedTable) oldModel).removePBasedTableListener(this);
        }

        if(model != null) {
            PBasedTable pbt;

            // initialize clears editModel and groupConstraint, so the new model starts without
            // restrictions.
            initialize();
            editModel = model;
            
            // Pull the multiple row flag from the model ...
            Boolean mr = (Boolean) model.getProperty("-1036");
            if(mr == null) {
                mr = Boolean.TRUE;
            }

            attributes = new Array();
            sortedCols = new Array();
            
            pbt = new PBasedTable();

            // Set the multi row flag on the model ...
            pbt.putProperty("-1036", mr);

            super.setModel(pbt);
            
            // Now set up the edited components ...
            updateComponentFromModel(pbt);
            
            // Starts with every visible attribute of the global groups as valid; adding the first
            // non-global column narrows this later.
            setValidAttributes(null, null);
            
            pbt.setColumns(new PBasedList());
            addRows(pbt, INITIAL_ROW_COUNT);
            boolean errorFlag = true;
            
            // retrieve the situation FormulaIDs
            app = (String) model.getProperty("-1032");

            boolean showFormData = ((Boolean) editModel.getProperty("-17007c", Boolean.FALSE)).booleanValue();
            if(showFormData) {
                // New situation formula
                AbstractFormula form = (AbstractFormula) editModel.getProperty("-17007b");
                if(form != null) {
                    convertFormulaObjToTable(model, form, pbt, sortedCols, attributes);
                    // A formula with predicates that produced no columns gets a red "not found"
                    // message in the model, and the local flag is cleared so the dialog is not
                    // opened.
                    if( pbt.getColumnCount() == 0 && form.uniquePredicateCount() > 0){
                        model.putProperty("-17051", msgBundle.getString("SIT_ATTRIBUTES_NOT_FOUND"));
                        model.putProperty("-17052", Color.RED);
                        mr = Boolean.FALSE;
                    }
                } else {
                    errorFlag = false;

                    if(trace.isTracing(classOf.Detail)) {
                        trace.print("No SituationFormula Object in the EditAdapter");
                    }
                }
            } else {
                ExpressionDefinition expDef = (ExpressionDefinition) editModel.getProperty("-17013");
                if(expDef != null){
                    convertExpressionDefToTable(model, expDef, pbt, sortedCols, attributes);
                }else{
                    errorFlag = false;

                    if(trace.isTracing(classOf.Detail)) {
                        trace.print("No ExpressionDefinition or graph in the EditAdapter");
                    }
                }
            }
            // Loading can leave columns with no text, because a column is created for every
            // predicate even when an earlier column with a free cell takes it. Scanning from the
            // last column down keeps the indices of unvisited columns valid while deleting.
            if(errorFlag){
                //Check if model has empty column,
                //if so remove the Column.
                boolean empty = true;
                int rowcount = pbt.getRowCount();
                for(int col = pbt.getColumnCount()-1; col >= 0; col--){
                    empty = true;
                    for(int r = 0; r < rowcount; r++){
                        if((pbt.getCell(r,col).toString().trim()).length() != 0){
                            empty = false;
                            break;
                        }
                    }
                    if(empty == true){
                        deleteTableCol(col);
                    }
                }                
            }
            
            int cols = pbt.getColumnCount();
            resizeColumns((JTable) getComponent(), 0, -1, 0, -1);

            // For a query, the number of tables in "-1039" replaces the column count when deciding
            // whether to open the dialog.
            if(isQuery()) {
                MutablePBased g = (MutablePBased)this.editModel.getProperty("-1039");
                if (g != null) {
                    Array tables = (Array)g.getProperty("-16003");
                    if (tables != null) cols = tables.size();
                }
            }

            // Based on the flags and contents bring up the selection
            // dialog or not.
            if (cols == 0 && mr != null && mr.booleanValue() && !isHistorical() ) {
                String grp = (String) model.getProperty("-16002");
                // The model's group is used as the constraint unless it is blank or the "*BADGRP"
                // marker.
                if(grp != null && grp.length() > 0 && !grp.equals("*BADGRP")) {
                    groupConstraint = new String(grp);
                }

                Attribute newAtt = insertTableCol(false);
                if (newAtt != null) {
                    String affin = (String) newAtt.getProperty("-16004");
                    if (affin != null) {
                        Affinity aPP = null;
                        try{ aPP = new Affinity(affin);
                        } catch (AffinityException ae) {aPP = null;}

                        // Only a non-situation attribute with a parseable, non-global affinity
                        // sets the constraint, here from its "-16000" property.
                        if (aPP != null && !aPP.equals(affGlobal) && false == newAtt instanceof SituationAttribute) {
                            groupConstraint = new String((String) newAtt.getProperty("-16000"));
                            if (firstAttribute) {
                                setValidAttributes(groupConstraint, aPP);
                                firstAttribute = false;
                            }
                        }
                    }
                }
            }
            // The listener is attached only after loading, so cell and column changes made while
            // filling the table do not reach this adapter's event methods.
            pbt.addPBasedTableListener(this);

            render();
        } else {
            if(trace.isTracing(classOf.Error)) {
                trace.print("ERROR: Adapter Model is null ... Can not create the FilterTableModel");
            }
        }
        
        // These are the local working arrays, not the attributes field; they are only needed
        // during loading.
        if (attributes!=null) {
            attributes.clear();
            attributes = null;
            }
        
        if (sortedCols!=null){
            sortedCols.clear();
            sortedCols = null;
            }

    } catch(Exception e) {
        if(trace.isTracing(classOf.Error)) {
            trace.print("Exception caught in setModel: " + e);
        }
    } finally {
        UIFeedbackMgr.setForegroundBusy(parentContainer, false);
    }
    trace.exit();
}

/**
 * Calculates the affinities based on the selected columns ...
 *
 * @return Affinity: The Affinities
 */
public Affinity calculateFeatures() {
	// Computes the affinity of the condition and stores it in "-17054" when one results.
	// Situations delegate to SituationHelper; other tables use row 0's FilterState cells together
	// with any column holding condition text.
	final Function trace = unit.entry(entryOf.Public, "calculateFeatures(PBasedTable)");

    Affinity aff = null;
    
    if(editModel != null) {
        try {
            // Failures while writing the table to the model, including the empty-situation
            // exception, are ignored so the affinity is still computed.
            updateStateFromComponent();
        } catch(Exception e) {
        }
       
        if (isSituation()) 
            aff = SituationHelper.CalculateSituationAffinity(editModel);
       	else {
       	    
            PBasedTable pbt = (PBasedTable) getModel();
            
            // Obtain the column and row count ...
            int cCnt = pbt.getColumnCount();
            int rCnt = pbt.getRowCount();
            
            // If the table is empty ... bail out ...
            if(cCnt > 0 && rCnt > 0) {
                // Make sure this is a properly formed table ...
                if(pbt.getCell(0,0) instanceof FilterState) {
                    Array selectedCols = new Array();
                    // Run through the columns ... and find ones that are 
                    // either designated as columns or contain conditions
                    // in them and add them to the selected columns container ...
                    for(int col = 0; col < cCnt; col++) {
                        Attribute cA = (Attribute) pbt.getColumn(col);
                        Object selected = pbt.getCell(0, col);
                        if(selected instanceof FilterState) {
                            if(((FilterState)selected).isSelected()) {
                                selectedCols.add(cA);
                            } else {
                                boolean found = false;
                                // Now examine the column for conditions
                                // which are defined on this column ...
                                for(int row = 1; row < rCnt; row++) {
                                    String ans = pbt.getCell(row, col).toString().trim();
                                    if(ans.length() > 0) {
                                        // found something ..
                                        found = true;
                                        break;
                                    }
                                }
                                if(found) {
                                    // Then select this as one of the columns ... 
                                    selectedCols.add(cA);
                                }
                            }
                        }
                    }
                
                    // Do we have any selected columns to process ...
                    int cnt = selectedCols.size();
                    // Feature bits of the counted columns are ORed together; affinities with
                    // allSet(0) or allSet(1) true, or that do not parse, are skipped. The highest
                    // version wins, so versions 2 and 5 give version 5.
                    if(cnt > 0) {
                        // Create one ...
                        aff = new Affinity();
                        // Run through and or in the selected affinites ...
                        Enumeration cs = selectedCols.elements();
                        while(cs.hasMoreElements()) {
                            Attribute cA = (Attribute) cs.nextElement();
                            String affinId = (String) cA.getProperty("-16004");
                            try {
                                Affinity cAf = new Affinity(affinId);
                                if(!cAf.allSet(0) && !cAf.allSet(1)) {
                                    aff.features().or(cAf.features());
                                    int affV = aff.getVersion();
                                    int cAfV = cAf.getVersion();
                                    if(affV < cAfV) {
                                        aff.clearAllVersions();
                                        aff.setVersion(cAfV);
                                    }
                                }                                            
                            } catch(Exception e){}
                        }
                    }
                 }
            }
        }
        if (aff != null) {
            editModel.putProperty("-17054", aff);
        }
    }

    return (Affinity) trace.exitFunction(aff);
}

/**
 * Each ExpressionList becomes one table row, and each of its predicates is placed through
 * addPredicateToTable.
 */
private void convertExpressionDefToTable(PBasedModel model, ExpressionDefinition expDef, 
										  PBasedTable pbt, Array colAtts,
										  Array att)
{
	final Function trace = unit.entry(entryOf.Public, "convertExpressionDefToTable(PBasedModel,PBasedGraph,PBasedTable,Array,Array)");

    int row = 0;
    ArrayIterator exListElemEnum = (ArrayIterator) expDef.elements();
    
    while (exListElemEnum.hasMoreElements()) {
        // next expressionList
        ArrayIterator exPredElemEnum = (ArrayIterator) ((ExpressionList) exListElemEnum.nextElement()).elements();
        while (exPredElemEnum.hasMoreElements()) {
            // next expressionPredicate
            ExpressionPredicate expPred = (ExpressionPredicate) exPredElemEnum.nextElement();
            // A *HSITNAME predicate is always followed by two more, which are consumed here. The
            // one whose attribute contains *HNODE supplies the value, and the other supplies the
            // connector. Value "node1" yields a SIT predicate id == "'TRUE @ node1'".
            if (expPred.attribute().indexOf("*HSITNAME") >= 0) {
                ExpressionPredicate expPred1 = expPred;
                ExpressionPredicate expPred2 = (ExpressionPredicate) exPredElemEnum.nextElement();
                ExpressionPredicate expPred3 = (ExpressionPredicate) exPredElemEnum.nextElement();
                ExpressionPredicate expPredInf, expPredSit;
                if (expPred2.attribute().indexOf("*HNODE") >= 0) {
                    expPredInf = expPred2;
                    expPredSit = expPred3;
                }
                else {
                    expPredInf = expPred3;
                    expPredSit = expPred2; 
                }
                String predicate = expPred1.value().trim(); 
                String value = expPredInf.value().trim(); 
                
                StringBuffer newValue = new StringBuffer("'").append("TRUE @ ").append(value).append("'");
                expPred = new ExpressionPredicate("SIT", predicate, "==", newValue.toString(), expPredSit.connector());
            }
            // add predicate to the well formed table
            addPredicateToTable(expPred, row, pbt, colAtts, att);
        }
        // add new row 
        if (++row >= INITIAL_ROW_COUNT) {
            addRows(pbt, 1);
        }
    }
    trace.exit();
}

/**
 * Each element of the formula logic array is a row of graph nodes whose targets are predicates,
 * and these are placed cell by cell. The model's dirty state is then set from "-17037", which
 * recomputes the percent full and the affinity when it is true.
 */
private void convertFormulaObjToTable(PBasedModel model, AbstractFormula form, 
										  PBasedTable pbt, Array colAtts,
										  Array att)
{
	final Function trace = unit.entry(entryOf.Public, "convertFormulaObjToTable(PBasedModel,SituationFormula,PBasedTable,Aray,Array)");

	Array formLogic = form.formLogicArray();
    
    int row = 0;
    Enumeration temp = formLogic.elements();
    while (temp.hasMoreElements()) {            // For each row in the sit table ...
        Enumeration nums = ((Array) temp.nextElement()).elements(); // Walk nodes for row ...
        
        int col = 0;
        // The rest of a row is skipped once a predicate finds no column. col restarts at 0 for
        // each row.
        while(nums.hasMoreElements() && col >= 0) { // While we have nodes ...
            ExpressionGraphNode node = (ExpressionGraphNode)nums.nextElement();
            ExpressionPredicate pred = (ExpressionPredicate) node.target();
            
            if (trace.isTracing(classOf.Detail))
                trace.print("Add PredicateNode: " + pred + " to Table");
            
            col = addPredicateToTable(pred, row, pbt, colAtts, att);
            }

        // If no column could take the predicate then do not allow
        // any additional data.
        if (col == -1) {
            // A predicate without a column turns off "-1036", which keeps setModel from opening
            // the selection dialog.
            model.putProperty("-1036", Boolean.FALSE);
        }

        if (++row >= INITIAL_ROW_COUNT) {
            addRows(pbt, 1);
        }
    }

    if (((Boolean) editModel.getProperty("-17037", Boolean.FALSE)).booleanValue()) {
        setEditModelDirty(true);
    } else {
        setEditModelDirty(false);
    }
}

/**
 * Returns the column that received the predicate, or -1. Example: predicates on "A.x" in rows 0
 * and 1 each append an "A.x" column, but the row 1 predicate lands in the first column, which is
 * still blank in that row. The second column stays empty for setModel to remove.
 */
private int addPredicateToTable(ExpressionPredicate pred, int row, PBasedTable pbt, Array colAtts, Array att)
{
	final Function trace = unit.entry(entryOf.Public, "addPredicateToTable(ExpressionPredicate,int,PBasedTable,Array,Array)");
    String predicate = pred.id();
    
    String tableName = null;
    boolean inValidAtt = false;

	// An embedded situation id is used as is, otherwise the part
	// before the first period is the table name
    if (pred.hasEmbededSit()) {
    	tableName = predicate;
    }
	else {
		// "MYTAB.COL" gives table "MYTAB"; an id without a period is used whole.
		int i = predicate.indexOf('.');
		if(i >= 0){
        	tableName = predicate.substring(0, i);
		}
    	else {
      		tableName = predicate;
    	}
    }

    try{
        // The attributes of each table are loaded into att only the first time that table name is
        // seen.
        if (!colAtts.contains(tableName)) {
            colAtts.add(tableName); //add attribute name to colAttNames

            // figure out if this is a regular attribute or a situation attribute
            Array atts = null;
            if (tableName.startsWith(Attribute.SIT_ATTRIBUTE_PREFIX)) {
                atts = new Array();
                atts.add((SituationAttribute) ExpressionHelper.getAttribute(tableName));
            }
            else {
                atts = Attribute.getAttributesInGroup(app, tableName, true);
            }

            // and add each attribute there into the attArray
       		Enumeration temp = atts.elements();
     		while (temp.hasMoreElements()) {
        		att.add(temp.nextElement());
     		}
        }
	}
	catch(FailedOperationException e){
		// A group that cannot be read skips column creation, but existing columns are still
		// searched.
		inValidAtt = true;
	}
	    
    // getting the columns of corresponding table
    if(!inValidAtt){
    	createPredicateColumns(predicate, att, pbt);
    }
    
    // search this table for a cell in 'row' that is blank and in a column 
    // that matches the predicates attribute id 
    int col = -1;
    
    int noOfCols = pbt.getColumnCount();
    
    for (int i=0; i<noOfCols; i++){
    
        Object attO = pbt.getColumn(i);
        
        PBased attPBased = (PBased) attO;
            
        String attId = (String)attPBased.getProperty("-1020"); // attribute id of the column
        
        // Situation columns match on their fully qualified name and summarized columns on original
        // table.column; all others match on "-1020".
        if(attPBased instanceof SituationAttribute){
            attId = ((SituationAttribute)attPBased).fullyQualifiedName();
        }
        
        if(attPBased instanceof Attribute){
            Attribute att2 = (Attribute)attPBased;
            
            if(att2.isSummarized()==true){	//If this is a history attribute		
                StringBuffer id = new StringBuffer(att2.getOriginalTableName()); //get table name i.e myTable
                id.append(".").append(att2.getOriginalColumnName());             //myTable.myColumn
                attId = id.toString();
            }
        }

        if (attId.equals(predicate)) {
            if (pbt.getCell(row,i).toString().trim().length() == 0 ){
                col = i;
                break;
            }
        }
    }
    
    // use the column number below to set the string within the 
    // matching predicate
    if (col != -1) {
        Object existing;
        // A blank cell may already hold a predicate with empty text; the new one is ANDed into it
        // and that combined predicate is stored.
        if ((existing = pbt.getCell(row, col)) instanceof ExpressionPredicate) {
            ((ExpressionPredicate) existing).addExpressionPredicate(pred, "AND");
            pred = (ExpressionPredicate) existing;
        }
        pbt.setCell(row, col, pred);
    }
    return trace.exitFunction(col);
}

public final String getGroupConstraint() {
    return groupConstraint;
}

/**
 * With no constraint, every group name allowed under the global affinity is used with the global
 * affinity. Otherwise only the given group is used with aff. The result is added to
 * validAttributes and then sorted.
 */
private void setValidAttributes(String groupConstraint, Affinity aff) {
	// Create a table model for the selection dialog
	Array attGroups = null;
	Affinity aft = aff;
    if(groupConstraint == null) {
        Affinity global = Affinity.globalAffinity();
        attGroups = Attribute.getAttributeGroupNamesWithConstraints(global.toString(), null, isQuery());
        aff = global;
		aft = aff;
    } else {
        attGroups = new Array();
        attGroups.pushFront(groupConstraint);
    }
    setValidAttributesForGroups(attGroups, aft);
	sortValidAttributes();
}

private void setValidAttributesForGroups(Array types, Affinity aff) {
    Enumeration attGroup = types.elements();
	String app = aff.toString();
    while(attGroup.hasMoreElements()) {
        String type = (String) attGroup.nextElement();
        
        Array atts = null;
        // A type starting with "*" names a single special attribute rather than a group.
        if(type.startsWith("*")) {
            atts = new Array();
            atts.add(ExpressionHelper.getAttribute(type));
        } else {
            atts = Attribute.getAttributesInGroup(app, type, true);
        }
        
        Enumeration attEnum = atts.elements();
        while(attEnum.hasMoreElements()) {
            Attribute att = (Attribute) attEnum.nextElement();
            if(att.isVisible()) {
                validAttributes.addColumn(att);
            }
        }
    }
}

// Create columns with Attributes for the predicate string
protected void createPredicateColumns(String predicateId, Array att, PBasedTable pbt) {
    final Function trace = unit.entry(entryOf.Public, "createPredicateColumns(String,Array,PBasedTable)");
    int removeIndex = -1;
    int cIndex = pbt.getColumnCount();

    if (removeIndex == -1) {
        Enumeration e1 = att.elements();

        // Column part of predicateId
        int i = predicateId.indexOf(".");
        int gCnt = 0;
        String tName = "";
        if(i > 0) tName = predicateId.substring(i);

        // stop at the first matching attribute that could be added
        while (removeIndex == -1 && e1.hasMoreElements()) {
            Attribute column = (Attribute) e1.nextElement();
            String att_Id = (String) column.getProperty("-1020");

            boolean isSitAtt = false;
            // figure out if it is  a regular attribute or a situation attribute
            if (column instanceof SituationAttribute) {
            	att_Id = ((SituationAttribute)column).fullyQualifiedName();
            	isSitAtt = true;
            }

            if (att_Id.equals(predicateId)) {
                if (addAttributeColumn(column, cIndex, false)) {
                    removeIndex = cIndex;
                    cIndex++;
                    if (groupConstraint == null && app!=null) {
                        // consider if 'app' is compatible with this new column x.a
                        // -- if so then set the groupRestriction to the same as this column x
                        Affinity attProps = null;
                        Affinity appProps = null;
                        try{ 
                            attProps = new Affinity((String) column.getProperty("-16004"));
                            appProps = new Affinity(app);
                        } catch (AffinityException ae) {
                            // An affinity that fails to parse is replaced by a default Affinity,
                            // so the intersection test still runs.
                            if (attProps == null) attProps = new Affinity();
                            if (appProps == null) appProps = new Affinity();
                        }
                        if (attProps.intersectsWith(appProps)  && 
                            groupConstraint == null && 
                            !attProps.equals(affGlobal) && 
                            !isSitAtt &&
                            firstAttribute) {
                            groupConstraint = new String((String) column.getProperty("-16002"));
                            setValidAttributes(groupConstraint, appProps);
                            firstAttribute = false;
                        }
                    }
                }
            }
        }
    }
    trace.exit();
}
    
// Filters pasted data, enforcing the predicate limit and the
// supported functions of a situation
protected Object filterPasteData(Object data, DataFlavor df) {
	final Function trace = unit.entry(entryOf.Public, "filterPasteData(Object,DataFlavor");
    
    Object obj = data;
    
    String errorTitle = null;
    String errorMsg = null;
    
    if (isSituation()) {
        // Find the number of predicates already present in the table
        PBasedTable oldTable = (PBasedTable) getModel();
        int predicates = 0;
        int oldRowCount = oldTable.getRowCount();
        int oldColCount = oldTable.getColumnCount();
        for (int r = 0; r < oldRowCount; r++) {
            // Check each cell for a value
            for (int c = 0; c < oldColCount; c++) {
                Object value = oldTable.getCell(r, c);
                if (value != null && value.toString().trim().length() != 0) {
                    predicates++;
                }
            }
        }

        Hashtable hash;
        FunctorMgr functorMgr;

        // A single pasted cell is refused when 50 or more non-blank cells already exist.
        if (df == TableAdapter.CELL_DATA) {
            if (predicates >= 50) {
                // The calculated number of pasted cells goes above 50 limit
                errorTitle = this.bundle.getString("SITPASTE_ERR_TITLE");
                String msg = this.msgBundle.getString("SITPASTE_ERR_MAXEDOUT");
                String lim = Integer.toString(50, 10);
                errorMsg = FixMessageFormat.format(msg, new String[]{lim});
                obj = null;
            }

            if (obj != null && obj instanceof ExpressionPredicate) {
                // checks if function is supported in a situation
                String funcName = ((ExpressionPredicate) obj).function();
                functorMgr = FunctorMgr.getManager();
                if (functorMgr != null) {
                    Functor func = functorMgr.getFunctor(funcName);
                    if (func != null) {
                        hash = new Hashtable();
                        hash.put("CONTEXT", this);
                        if (!func.isSupportedInContext(hash)) {
                            errorTitle = this.bundle.getString("SITPASTE_ERR_TITLE");
                            String[] parms = {funcName};
                            errorMsg = FixMessageFormat.format(this.msgBundle.getString("SITPASTE_ERR_FUNCTION"), parms);
                            obj = null;
                        }
                    }
                }
            }
        } else
        if (df == TableAdapter.ROW_DATA) {
            // Track how many cells we can still accept
            int cellsToInsert = 50 - predicates;

            // Calculate the number of real cells in the user data ...
            PBasedArray array = (PBasedArray)data;
            hash = new Hashtable();
            hash.put("CONTEXT", this);
            functorMgr = FunctorMgr.getManager();
            for (int i = 0, n = array.size(); i < n; i++) {
                Object realObj = array.at(i);
                if (realObj == null ) {
                    // This cell just gets ignored ...
                } else {
                    // checks if function is supported in a situation
                    if (realObj instanceof ExpressionPredicate) {
                        String funcName = ((ExpressionPredicate) realObj).function();
                        if (functorMgr != null) {
                            Functor func = functorMgr.getFunctor(funcName);
                            if (func != null) {
                                if (!func.isSupportedInContext(hash)) {
                                    errorTitle = this.bundle.getString("SITPASTE_ERR_TITLE");
                                    String[] parms = {funcName};
                                    errorMsg = FixMessageFormat.format(this.msgBundle.getString("SITPASTE_ERR_FUNCTION"), parms);
                                    obj = null;
                                    break;
                                }
                            }
                        }
                    }

                    String val = realObj.toString().trim();
                    if (val.length() == 0) {
                        // An empty cell does not count ...
                    } else {
                        cellsToInsert--;
                    }
                    if (cellsToInsert < 0) {
                        array.put(i, ""); // We will make this cell a non-data cell 
                    }
                }
            }
        }
    }// if isSituation
    
    if (obj == null && errorMsg != null) {
        JOptionPane.showMessageDialog(parentContainer, errorMsg, errorTitle, JOptionPane.ERROR_MESSAGE);
    }

    return trace.exitFunction(obj);
}

/**
 * Updates the editModel from the table.
 */
public void updateStateFromComponent() {
    
    final Function trace = unit.entry(entryOf.Public, "updateStateFromComponent()");

    if(editModel != null) {
        // Retrieve the name
        String name = NamedAttributeHelper.getNAME(editModel);
        
        // Default name ...
        if(name == null) {
            name = "*SITUATION";
        }
        
        // Retrieve the initial state of the editting model's formatter flag ...
        boolean formatRev = ((Boolean) editModel.getProperty("-17007c", Boolean.FALSE)).booleanValue();
        
        // Check various fault conditions ...
        boolean checkIfEmpty = false;
        boolean checkIfSingleSit = false;
        boolean checkIfTooLarge = false;
        
        if(formatRev) {
            try {
                AbstractFormula form;
                // The dirty flag "-17037" decides whether the formula graph is rebuilt from the
                // table; otherwise the stored formula graph is kept.
                boolean convertToSIT = ((Boolean) editModel.getProperty("-17037", Boolean.FALSE)).booleanValue();
                Array formLogic = null;
                if (convertToSIT) {
                    formLogic = convertTableToLogicArray(0, 0, -1, -1, false); 
                } else {
                    formLogic = convertTableToLogicArray(0, 0);
                }
                
                if(formLogic != null && formLogic.size() > 0) {
                    PBasedGraph graph = null;
                    form = (AbstractFormula) editModel.getProperty("-17007b", new SituationFormula()); 
                    if (formLogic.size() > 0 && convertToSIT) {
                        graph = form.formGraphFromLogicArray(formLogic); 
                    } else if (convertToSIT) {
                        graph = new PBasedGraph();
                    } // Otherwise keep the formula as it is
                    
                    String unt = (String) editModel.getProperty("-17020");
                    String until = (String) editModel.getProperty("-17021");
                    boolean isUNTIL = false;
                    
                    // Either a non-blank "-17020" or "-17021" value marks the formula as having
                    // UNTIL; the final setHasUNTIL call overrides the earlier true.
                    if( unt != null && unt.trim().length() > 0) {
                            form.setUntilSIT(unt.trim());
                            isUNTIL = true;
                    } else {
                            form.setUntilSIT("");
                    }
                    if(until != null && until.trim().length() > 0 ) {
                        form.setHasUNTIL(true);
                        form.setUntilTTL(until.trim());
                        isUNTIL = true;
                    } else {
                        form.setUntilTTL("");
                    }
                    form.setHasUNTIL(isUNTIL);
                    if( graph != null ) {
						form.setFormula(graph);
                    } 

                    // A formula whose only predicate is a situation is reported as an error after
                    // the model is updated.
                    if((form.uniquePredicateCount() == 1) && (form.hasSituation() == true)){ 
                        checkIfSingleSit = true;
                    }
                    
                    editModel.putProperty("-17007a", form.formula());
                    editModel.putProperty("-17007b", form);
                    if (form.getPctFull() > 100) {
                    	checkIfTooLarge = true;
                    }
                } else {
                    editModel.removeProperty("-17007a");
                    checkIfEmpty = true;
                }
            } catch (InvalidObjException e) {
            }
        } else {
            // Persist the expression artifacts here ...
            ExpressionDefinition expDef = new ExpressionDefinition(name);
            try {
                if (buildExpressionDefinition(expDef, 0, 0, false)) {
                    Sequence eDef = ExpressionHelper.createExpressionSet(expDef, isConvertToServerNames(), isConvertToEnumeration());
                    editModel.putProperty("-17007", eDef);
                } else {
                    editModel.removeProperty("-17007");
                    checkIfEmpty = true;
                
                }
            } catch (InvalidObjException e) {
                e.printStackTrace();
            }
        }
        
        // Prevent us from storing an invalid situation ...
        Boolean mr = (Boolean)editModel.getProperty("-1036", Boolean.TRUE);
        if(checkIfEmpty && mr.booleanValue()) {
            throw new IllegalStateException(this.msgBundle.getString("SITUATION_EMPTY_TEXT"));
        }
        if( checkIfSingleSit ) {
            throw new IllegalStateException(this.msgBundle.getString("SITUATION_SINGLESIT_TEXT"));
        }
        if(checkIfTooLarge ) {
        	throw new IllegalStateException(this.msgBundle.getString("SITUATION_FORMULA_TOO_LARGE"));
        }
    }
    trace.exit();
}

/**
 * Flag to mark whether data actually goes to server, 
 *  or if it should be converted from server to client
 *  or client to server before being written out.
 * @return true if data should go as seen to server, otherwise false
 */
public boolean isConvertToServerNames() {
    // Passed to ExpressionHelper.createExpressionSet when the expression set is written;
    // subclasses can override it.
    return false;
}
        
/**
 * @return Should data be converted to enumeration when writing 
 * out?
 */
public boolean isConvertToEnumeration() {
    // Passed to ExpressionHelper.createExpressionSet when the expression set is written;
    // subclasses can override it.
    return true;
}

/**
 * Cleans up this PredicateTableAdapter
 */
public void cleanup() {
	final Function trace = unit.entry(entryOf.Public, "cleanup()");

	// remove the listener on the model
	PBasedModel model = this.getModel();
	// The listener is removed before super.cleanup so the table cannot call back into this adapter
	// while it is being torn down.
	if(model!=null){
	  if(model instanceof PBasedTable){
	    ((PBasedTable)model).removePBasedTableListener(this);
	  }
	}
	super.cleanup();
    // tidy up ...
	editModel = null;
    sitState = null;
    app = null;
    groupConstraint = null;
    attributes = null;
	selector = null;
    parentContainer = null;
    trace.exit();
}


/**
 * Stores the flag in "-17037". Setting it to true also recomputes the situation percent full and
 * calls calculateFeatures, which rewrites the model's formula or expression set from the table.
 */
private void setEditModelDirty(boolean value) {
    editModel.putProperty("-17037",value);
    if(value == true){
        if (isSituation()){
            PredicateCellEditor.sendPredicatePctToModel(this, PredicateCellEditor.calculatePredicatePctFull(this));
            }
        calculateFeatures();
        }
}

private void initialize() {
    editModel = null;
    groupConstraint = null;
    firstAttribute = true;
    // Every reset restores threshold entry 1 as the default state.
    sitState = ThresholdMap.getThreshold(1);
    
}

/**
 * Adding a column does not mark the model dirty here; only removals, changed cells, clears and
 * moves do.
 */
public void columnAdded(PBasedEvent event) {
}

/**
 * After marking the model dirty, only a visible removed column can move the constraint. Emptying
 * the table resets the constraint to the model's group, or to null when that group is blank or
 * "*BADGRP". Removing the last column whose "-16000" equals the constraint moves it to column 0's
 * "-16002".
 */
public void columnRemoved(PBasedEvent event) {
    final Function trace = unit.entry(entryOf.Public, "columnRemoved(PBasedEvent)");

    setEditModelDirty(true);

    Object aRemovedCol = event.getProperty("-15000");
    if (aRemovedCol instanceof Attribute) {
        Attribute theRemoved = (Attribute)aRemovedCol;
        if (theRemoved.isVisible()) {
            // Only a visible column can affect the group we are restricted to
            PBasedTable component = (PBasedTable) getModel();
            boolean emptied = (component.getColumnCount() == 0);
            if (emptied) {
                // everything was removed from the work space - reset the groupConstraint
                String eGrp = (String) editModel.getProperty("-16002");
                if (eGrp != null && eGrp.length() > 0 && !eGrp.equals("*BADGRP"))  {
                    groupConstraint = new String(eGrp);
                }
                else groupConstraint = null;
            } else if (groupConstraint != null) {
                // If no other column of the restricted group remains then restrict
                // to the group of the first column in the table
                String rGroup = (String)theRemoved.getProperty("-16000");
                if (rGroup != null && rGroup.equals(groupConstraint)) {
                    boolean done = true;
                    Enumeration eIt = component.getColumns().elements();
                    while (eIt.hasMoreElements()) {
                        PBased accepted = (PBased)eIt.nextElement();
                        String acceptedGroup = (String)accepted.getProperty("-16000");
                        if (acceptedGroup != null) {
                            if (acceptedGroup.equals(groupConstraint)) {
                                done = false;
                                break;
                            }
                        }
                    }
                    if (done) {
                        // now move the constraint ...
                        groupConstraint = (String)(((PBased)component.getColumn(0)).getProperty("-16002"));
                    }
                }
            }
        } 
    }   
    trace.exit();
}

/**
 * Marks the model dirty unless the old and new cell texts are equal once normalized. A predicate
 * is compared as function, operator and value joined, or as just its value when that value is
 * blank. With an empty function, a predicate with "==" and value "5" equals the string "==5", so
 * no dirty mark is sent. A missing old or new element always marks dirty.
 */
public void cellReplaced(PBasedEvent event) {
    boolean sendDirtyEvent = true;
    PBased mutable = event.getProperties();
    PropertyElement ohh = mutable.getPropertyElement("-15000");
    PropertyElement hhh = mutable.getPropertyElement("-15010");
    if ((ohh != null) && (hhh != null)) {
        Object obj1old = ohh.getValue();
        Object obj2new = hhh.getValue();

        Object newData, oldData;
        // Make sure both start the same way with the text available rather than the actual object
        if (obj2new instanceof ExpressionPredicate) {
            ExpressionPredicate pred = (ExpressionPredicate) obj2new;
            String value = pred.value().trim();
            if (value.length() == 0) {
                newData = value;
            } else {
                newData = new StringBuffer(pred.function().trim()).append(pred.oper().trim()).append(value);
            }
        } else {
            newData = obj2new.toString().trim();
        }
        if (obj1old instanceof ExpressionPredicate) {
            ExpressionPredicate pred = (ExpressionPredicate) obj1old;
            String value = pred.value().trim();
            if (value.trim().length() == 0) {
                oldData = value;
            } else {
                oldData = new StringBuffer(pred.function().trim()).append(pred.oper().trim()).append(value);
            }
        } else {
            oldData = obj1old.toString().trim();
        }

        if (newData.toString().equals(oldData.toString())) {
            sendDirtyEvent = false;
        }
    }

    if (sendDirtyEvent) {
        setEditModelDirty(true);
    }
}

/**
 * Marks the edit model dirty when a cell is cleared.
 */
protected void cellCleared(TableModelAdapter mod, PBasedTable table, int row, int col) {
    // Any cleared cell marks the model dirty, with no comparison.
    setEditModelDirty(true);
}

    /**
     * cleanupAfterCommit, called after the conditions have been saved,
     * clears the 'new column' flag of the columns
     */
	public void cleanupAfterCommit() {
	    final Function trace = unit.entry(entryOf.Public, "cleanupAfterCommit()");

	    JTable table = (JTable) this.getComponent();
	    TableModel tm = table.getModel();
	    if (tm instanceof TableModelAdapter) {
			PBasedList columns = ((TableModelAdapter) tm).getColumns();
			int currentCols = columns.size();
			int counter = 0;
			Object obj = null;
			Attribute anAttribute = null;
			// See if the 'new' attribute is still sitting around with the
			// special flag used to indicate a 'new column'
			while (counter < currentCols) {
		        obj = columns.at(counter);
				if (obj instanceof Attribute) {
					anAttribute = (Attribute)obj;
		            if (anAttribute.containsProperty("newColumn")) {
		            	anAttribute.putProperty("newColumn", Boolean.FALSE);
		            }
		        }
		        counter++;
			}
	    }
	    trace.exit();
    }

    /**
     * Listeners notified every time the column order changes
     */
    private class PredicateColumnOrderListener extends ColumnOrderListener {

        public void columnMoved(TableColumnModelEvent e) {
            // invoke the base impl
            super.columnMoved(e);

            // The only time we want to propogate this event is if the column
            // is moved to a different position in the table
            if (e.getFromIndex() != e.getToIndex()) {
                setEditModelDirty(true);
            }

        } // columnMoved


    }  // class PredicateColumnOrderListener

   /**
    * Element events from the table need no handling here.
    */
   public void elementAdded(PBasedEvent event) {
   }

   public void elementsAdded(PBasedEvent event) {
    }

    public void elementRemoved(PBasedEvent event) {
    }

    public void elementsRemoved(PBasedEvent event) {
    }

    public void elementReplaced(PBasedEvent event) {
    }

	public void elementsReplaced(PBasedEvent event) {
    }
}
