package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.Operator;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.LinearCell;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.SeverityCell;
import candle.fw.pres.ThresholdMap;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.StateLabel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <p>Description: The PredicateCellRenderer renders the cells for a Private-Config based table model.</p>
 */

public class PredicateCellRenderer extends DefaultTableCellRenderer
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static  Unit  unit  =  null;    // INSTRUMENTED - Class traced with Fw Unit Object
    static  {                        // INSTRUMENTED - Initialize unit for this class
               unit  =  new Unit( "PredicateCellRenderer",  "candle.fw.pres.adapters",  "1.39.1.1" );
   }

    private static int predicateCellRendererCounter = 0;   
    public int rendererID;

    // model adapter

    private candle.fw.model.PBasedModel adapterModel = null;

    private int tableColumnMax = 0;

    /* Text font for button-type controls */
    public static final Font textFont = new Font("SansSerif",java.awt.Font.PLAIN,12);
    public static final Font textFontBold = new Font("SansSerif",java.awt.Font.BOLD,12);

    public static final Font operatorFont = new Font("SansSerif",java.awt.Font.PLAIN,10);


    /* Alternate table odd row background color */
    private static Color _table_odd_row_bgnd = null;

    /* Columns whose status values are shown with a status icon and text */
    private static final String isitstshDeltaColumn = "ISITSTSH.DELTASTAT";
    private static final String tsitstshDeltaColumn = "TSITSTSH.DELTASTAT";
    private static final String cevStatusColumn = "COMMONEVENT.STATUS";

    private static final Bundle imageBundle = KfwImageBundle.getBundle();
    private static final Bundle bundle = KfwBundle.getBundle();

    /* Private instance attributes */
    private Attribute _attr;
    private JTable _table;
    private boolean _isFilter;
    private boolean _isThreshold;
    private boolean _isThresholdAware;
    private boolean _detailTrace;
    private Color _cboxColor;
    private Color _buttonColor;
    private Array _persistedSizeArray;
    private boolean _resizing = false;
    private int[] columnWidthArray;

    private Color _table_fgnd;
    private Color _table_bgnd;
    private Color _table_select_fgnd;
    private Color _table_select_bgnd;

    private int alignment;

    // cell in error handling
    
    private class ErrorCellPair
    {
        int row;
        int col;
        ErrorCellPair(int r, int c)
        {
            row = r;
            col = c;
        }
        public boolean equals(Object obj)
        {
            boolean answer = false;
            if (obj == this)
            {
                answer = true;
            }
            else if (obj instanceof ErrorCellPair)
            {
                ErrorCellPair cp = (ErrorCellPair)obj;
                answer = (cp.row == row && cp.col == col);
            }
            return answer;
        }
    }
    
    /**
     * Equality is by row and column, so a new pair removes a matching earlier one. Marking a cell
     * that is already marked adds another entry.
     */
    public void setCellInError(boolean error, int row, int col)
    {
        ErrorCellPair cp = new ErrorCellPair(row, col);
        if (error)
        {
            _errorCells.add(cp);
        }
        else
        {
            _errorCells.remove(cp);
        }
    }
    
    public boolean areCellsInError()
    {
        return (_errorCells.size() > 0);
    }
    
    private Array _errorCells = new Array();


    /**
     * Default constructor
     */
    public PredicateCellRenderer()
    {

        Function fncx = unit.entry(entryOf.Public, "PredicateCellRenderer()");
        // Numbers renderers in creation order; used only in trace output.
        rendererID = ++predicateCellRendererCounter;
        if (fncx.isTracing(classOf.Detail))
            fncx.print("Constructing PredicateCellRenderer " + rendererID);

        _isFilter = false;
        _isThreshold = false;
        _isThresholdAware = true;
        _table = null;
        _persistedSizeArray = null;

        // By default, set foreground and background color items to the table
        // normal foreground/background items.

        _table_fgnd = Colors.tableText();
        _table_bgnd = Colors.tableBackground();
        _table_select_fgnd = Colors.tableSelectedText();
        _table_select_bgnd = Colors.tableSelectedBackground();
        fncx.exit();
    } // PredicateCellRenderer



    /**
     * Constructor.
     *
     * @param   table  JTable owning control
     */
    public PredicateCellRenderer(JTable table)
    {

        Function fncx = unit.entry(entryOf.Public, "PredicateCellRenderer(JTable)");
        rendererID = ++predicateCellRendererCounter;
        if (fncx.isTracing(classOf.Detail))
            fncx.print("Constructing PredicateCellRenderer " + rendererID);
        _isFilter = false;
        _isThreshold = false;
        _isThresholdAware = true;
        _persistedSizeArray = null;

        _table = table;

        // Initialize foreground and background color items to the table
        // normal foreground/background items.

        _table_fgnd = table.getForeground();
        _table_bgnd = table.getBackground();
        _table_select_fgnd = table.getSelectionForeground();
        _table_select_bgnd = table.getSelectionBackground();
        fncx.exit();
    } // PredicateCellRenderer



    /**
     * Constructor.
     *
     * @param   table   JTable owning control
     * @param   tableColumnMax Max number of characters in a table column
     */
    public PredicateCellRenderer(JTable table, int tableColumnMax)
    {

        Function fncx = unit.entry(entryOf.Public, "PredicateCellRenderer(JTable,int)");
        rendererID = ++predicateCellRendererCounter;
        if (fncx.isTracing(classOf.Detail))
            fncx.print("Constructing PredicateCellRenderer " + rendererID + " Max Column Width: " + tableColumnMax);
        _isFilter = false;
        _isThreshold = false;
        _isThresholdAware = true;
        _table = table;
        _persistedSizeArray = null;

        // Initialize foreground and background color items to the table
        // normal foreground/background items.

        _table_fgnd = table.getForeground();
        _table_bgnd = table.getBackground();
        _table_select_fgnd = table.getSelectionForeground();
        _table_select_bgnd = table.getSelectionBackground();


        // Zero or a negative value leaves the limit at 0.
        if (tableColumnMax > 0)
        {
            this.tableColumnMax = tableColumnMax;
        }
        fncx.exit();
    } // PredicateCellRenderer



    /**
     * Get table column max size
     *
     * @return the maximum size in characters for a table column
     */
    public final int getColumnMax()
    {
        return tableColumnMax;
    } // getColumnMax



    /**
     * Finalize The object is being retired, clean up for garbage collection.
     *
     * @throws  Throwable      If anything goes wrong.
     */
    public void  finalize()
        throws  Throwable
    {

        super.finalize();

        //  Explicitly release references for Garbage Collection.

        _attr = null;
        _cboxColor = null;
        _buttonColor = null;
        _table = null;
        _errorCells.clear();
        _errorCells = null;
    } // finalize

    public void setAdapterModel(PBasedModel model)
    {
    	adapterModel = model;
    }

    /**
     * RenderTableCell -- return the component to be used for a table cell
     * being rendered.
     *
     * @param table the JTable
     * @param value the value retrieved from the TableModel at this cell position
     * @param isSelected true if the cell is to be rendered with selection highlighting
     * @param hasFocus true if the cell has the focus
     * @param row the row index
     * @param columnIndex the column index
     *
     * @return Component which represents the view of the cell
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus, int row,
                                                   int columnIndex)
    {
        Function fncx = unit.entry(entryOf.Public, "getTableCellRendererComponent()");
                                                   
        // Cached for the whole call; handleLinearCell, setThresholdColor and dumpToLog read it
        // rather than asking the trace again.
        _detailTrace = fncx.isTracing(classOf.Detail);
        if (_detailTrace) {
            fncx.print("PredicateCellRenderer ... " + rendererID);
            fncx.print("Value ................... " + ((value != null) ? value.toString() : "null"));
            fncx.print("IsSelected .............. " + isSelected);
            fncx.print("HasFocus ................ " + hasFocus);
            fncx.print("Column Index ............ " + columnIndex);
            fncx.print("Row Index ............... " + row);
        }

        Component retVal = this;

        // Must be set before dispatch, because handleExpression and IconLabel painting read
        // _table.
        _table = table;
        // The model index is used for column-id lookups and the view index for widths, so the two
        // stay correct when columns are reordered.
        int columnModelIndex = table.convertColumnIndexToModel(columnIndex);

        TableColumn col = table.getColumnModel().getColumn(columnIndex);

        // Unwrapping happens before the type checks so that a held Threshold reaches
        // handleThreshold.
        if (value instanceof SeverityCell) {
            // reduce SeverityCell to the held object, which may be a Threshold.
            value = ((SeverityCell)value).getSeverityCell();
        }
        // A null value skips all handling and returns this renderer in whatever state the previous
        // call left it.
        if (value == null) {
        } else {
            if (_detailTrace)
                fncx.print("Value is a: " + value.getClass().getName());
            if (value instanceof Threshold) {
                retVal = handleThreshold(value);
            } else if (value instanceof Boolean) {
                retVal = handleBoolean(value);
            } else if (value instanceof FilterState) {
                /* Filter state cell for render filter table */

                retVal = handleBoolean(value);
            }
            else if (value instanceof JButton) {
                retVal = handleButton(value);

            }
            else if (value instanceof TableAdapter.TableRowHeader) {
                retVal = handleTableRowHeader(value);

            }
            else if (value instanceof ExpressionPredicate) {
                retVal = handleExpression((ExpressionPredicate) value, columnIndex);

            }
            else if (value instanceof LinearCell) {
                retVal = handleLinearCell(value);

            }
            else if (value instanceof EventConsoleImpactTreeModel) {
                retVal = handleEventConsoleImpactTreeModel(value);

            }
            else {
                retVal = handleDefault(value);
            }
            // Threshold and error colors are applied here, before the selection colors below, so a
            // selected row always shows the selection colors.
            retVal = setThresholdColor(table, value, retVal, row,
                                       columnIndex);


            boolean isCursorEntry = false;
            if  ( table instanceof TableAdapter.ToolTipTable ) {
            	PresentationAdapter adapter = ((TableAdapter.ToolTipTable)table).getAdapter();
            	if ( adapter != null ) {
            		Integer rowKey = new Integer(row);
            		isCursorEntry = adapter.isCursoredObject(rowKey);
            	}
            
            }
            
            // A cursored but unselected row leaves the component's own colors alone. Only the
            // children of a panel get the selection colors.
            if (isSelected  || isCursorEntry) {
                if ( isSelected ) {
                    retVal.setForeground(_table_select_fgnd);
                    retVal.setBackground(_table_select_bgnd);
                }

                if (retVal instanceof JPanel) {
                    Component[] allcomps = ((java.awt.Container)retVal).
                        getComponents();

                    int len = allcomps.length;
                    for (int nn = 0; nn < len; nn++) {
                        allcomps[nn].setForeground(_table_select_fgnd);
                        allcomps[nn].setBackground(_table_select_bgnd);
                    }
                }
            }
            else {

                // Labels keep the colors set by setThresholdColor, and LinearCell components keep
                // their own colors. Buttons and checkboxes go back to the background captured when
                // they were built.
                if (!(retVal instanceof JLabel)) {
                    if (retVal instanceof JButton) {
                        retVal.setForeground(_table_fgnd);
                        retVal.setBackground(_buttonColor);
                    }
                    else if (retVal instanceof JCheckBox) {
                        retVal.setForeground(_table_fgnd);
                        retVal.setBackground(_cboxColor);
                    }
                    else {
                        if (value instanceof LinearCell) {
                        }
                        else {
                            retVal.setForeground(_table_fgnd);
                            retVal.setBackground(_table_bgnd);
                        }
                    }
                }

            }

            if ((retVal instanceof JComponent)) {
            	JComponent jc = (JComponent)retVal;
            	if ((retVal instanceof JLabel) || (retVal instanceof PanelComposite)) {

            		JLabel jlab = null;
            		if  ( retVal instanceof JLabel ) {
            			jlab = (JLabel)retVal;
            		}

            		// Row 0 of a filter table always gets the fixed filter flyover.
            		if ((_isFilter) && (row == 0)) {
                        jlab.setToolTipText(ResString.getString("VIS_FILTER"));
                    }
                    else {
                        TableModelAdapter tableModelAdapter = null;
                        // Only a TableModelAdapter gets formatted text. Any other model shows
                        // value.toString().
                        if ( table.getModel() instanceof TableModelAdapter ) {
                            tableModelAdapter = (TableModelAdapter)table.getModel();
                            PBasedTable table_unfilt = tableModelAdapter.getUnfilteredTable();
                            if (table_unfilt == null) {
                                table_unfilt = tableModelAdapter.getTable();
                            }
                            int tr = -1;
                            int rowcount = table_unfilt.getRowCount();
                            if (row < rowcount) {
                            	Sequence row0seq = tableModelAdapter.getRow(row);
                            	if ( row0seq instanceof PBased ) {                            	
                            		PBased mrowValues = (PBased)row0seq;
                            		// a numeric row property maps the row back to the unfiltered table
                            		Object prop = mrowValues.getProperty("-1020");
                            		if (prop != null) {
                            			if (prop instanceof Number) {
                            				int trecno = ((Number)prop).intValue();
                            				// Worked example: rowcount 10 and trecno
                            				// Integer.MAX_VALUE - 2 give tr = 10 - 1 - 2 = 7, so
                            				// Integer.MAX_VALUE maps to the last row and each step
                            				// below it moves one row up. A small trecno makes tr
                            				// negative.
                            				tr = rowcount - 1 - (Integer.MAX_VALUE - trecno);
                            				// A negative position is turned back into -1, so the
                            				// view row is used instead (see the check below).
                            				if (tr < 0) { // can't be less than 0
                            					tr = -1;
                            				}
                            			}
                            		}
                            	}
                            	// Used when the row carries no usable position; the view row is
                            	// then taken as the unfiltered row.
                            	if (tr == -1) {
                            		tr = row;
                            	}

                            	// A position derived from the row property is re-checked against
                            	// the unfiltered row count before getRow is called.
                            	if (tr < table_unfilt.getRowCount()) {
                            		PBasedTable.Row rowValues = new PBasedTable.Row(table_unfilt, table_unfilt.getRow(tr));
                            		PropertySet properties = new PropertySet();
                            		properties.putProperty("-1021A", "-1027");
                            		properties.putProperty("-1000", table_unfilt);
                            		properties.putProperty("-1047", rowValues);
                            		properties.putProperty("-3009", retVal);
                            		String textStr = getFormattedString(value, properties);

                            		// For text of at least three characters that starts with a
                            		// single quote, the first and last characters are dropped. For
                            		// example "'abc'" (length 5, lth 4) becomes "abc". A
                            		// two-character "''" is left as it is.
                            		int lth = textStr.length() - 1;
                            		if (lth > 1 && textStr.charAt(0) == '\'') {
                            			if (textStr.charAt(lth) == '\'') {

                            			}
                            			textStr = textStr.substring(1, lth);
                            		}
                            		if (jlab != null) {
                            			jlab.setText(textStr);
                            		}

                            		// get the column id
                            		String columnId = (String)tableModelAdapter.getColumnId(columnModelIndex);

                            		if ((columnId != null) && ((columnId.equalsIgnoreCase(isitstshDeltaColumn)) ||
                            				(columnId.equalsIgnoreCase(tsitstshDeltaColumn)) ||
                            				(columnId.equalsIgnoreCase(cevStatusColumn)

                            				))

                            				) {
                            			// Icon and text are set on this renderer itself. The icon
                            			// key is "_" plus the raw status and the text key comes
                            			// from getStatusText.
                            			super.setIcon(new ImageIcon(imageBundle.getImage("_" + value.toString())));
                            			setText(bundle.getString(getStatusText(value.toString())));

                            		}
                            	}
                            }
                        }
                        else {
                            if (jlab != null) {
                            	jlab.setText(value.toString());
                            }
                        }
                        if (value instanceof LinearCell) {
                            jlab.setText(((LinearCell) value).decorateCellValue(jlab.
                                getText()));
                        }

                        // Get the table cell info for the given cell
                        boolean foundAlternateFlyover = false;

                        if ((tableModelAdapter != null) && (row < tableModelAdapter.getRowCount())) {
                            Sequence rowSeq = tableModelAdapter.getRow(row);
                            if ( rowSeq instanceof PBased ) {
                            	PBased pbRow = (PBased)rowSeq;
                            	// Each entry is a Pair of column identity and a nested Pair, whose
                            	// second element is a Pair holding the flyover text first.
                            	Array cellInfo = (Array) pbRow.getProperty("-1030");
                            	if (cellInfo != null) {
                            		Object identity = tableModelAdapter.getColumnId(table.getColumnModel().getColumn(columnIndex).getModelIndex());

                            		Enumeration enumx = cellInfo.elements();

                            		while (enumx.hasMoreElements()) {
                            			Pair pair = (Pair) enumx.nextElement();
                            			Pair nested = (Pair) pair.second;

                            			nested = (Pair) nested.second;
                            			String nameValue = (String) nested.first;
                            			nameValue = nameValue.trim();

                            			// Entries are tried in stored order and the first match
                            			// wins. Any entry whose text contains "SIT(" matches every
                            			// column, not only its own.
                            			if ((pair.first.equals(identity)) || (nameValue.indexOf("SIT(") >= 0)) {
                            				// A leading "#name rest" is rewritten as "<caption>
                            				// rest". The caption comes from the first property, or
                            				// the second when the first is null. The token is left
                            				// as is if it has no blank or names no known
                            				// attribute.
                            				if (nameValue.charAt(0) == '#') {

                            					int blank = nameValue.indexOf(' ');
                            					if (blank >= 0) {
                            						String attrName = nameValue.substring(0, blank);
                            					
                            						// Get Attribute for supplied name
                            						Attribute attr = null;
                            						try {
                            							attr = Attribute.getAttribute(attrName);
                            						}
                            						catch (Exception ex) {

                            							if (fncx.isTracing(classOf.Detail))
                            								fncx.print(ex,
                            										   true);
                            						}
                            						if (attr != null) {
                            							String lcName = (String) attr.getProperty("-16009");
                            							if (lcName == null) {
                            								lcName = (String)attr.getProperty("-1022");
                            							}
                            							StringBuffer sbx = new StringBuffer(lcName);
                            							// substring(blank) starts at the blank, so the space
                            							// between the caption and the rest is kept.
                            							sbx.append(nameValue.substring(blank));
                            							nameValue = sbx.toString();
                            						}
                            					}
                            				}

                            				// send the result through names resolver, and set it as the flyover
                            				jc.setToolTipText(NamedAttributeHelper.
                            								  resolveText(nameValue));

                            				foundAlternateFlyover = true;
                            				break;
                            			}
                            		}
                            	}
                            }
                        }

                        // Falls back to the attribute flyover and/or the clipped cell text. The
                        // tooltip is cleared when there is neither, so text from an earlier cell
                        // does not remain.
                        if (!foundAlternateFlyover) {
                            String toolTip = null;
                            if (_attr != null) {
                                toolTip = _attr.getCellFlyover(value);
                            }
                            String ttText = null;
                            // The cell text is added to the flyover only when the component is at
                            // least as wide as the column, i.e. when the text is likely clipped.
                            if ((jc.getPreferredSize().width >= col.getWidth())) {
                                if (jc instanceof JLabel) {
                                	ttText = jlab.getText();
                                } else if  ((jc instanceof PanelComposite)) {
                                	PanelComposite pc = (PanelComposite)jc;
                                	ttText = pc.toString();
                                }
                            }
                            if (ttText != null) {
                                if (toolTip != null) {
                                	jc.setToolTipText(FixMessageFormat.format(ResString.
                                		getString("COMBINED_CELL_TOOLIP_TEXT"),
                                		new String[] {ttText, toolTip}));
                                }
                                else {
                                    jc.setToolTipText(ttText);
                                }
                            }
                            else {

                                if (toolTip != null) {
                                	jc.setToolTipText(toolTip);
                                }
                                else {
                                	jc.setToolTipText( (String)null);
                                }
                            }
                        }
                    }

                    // escape angle brackets in the flyover text
                    String ttxt = jc.getToolTipText();
                    if ((ttxt != null) && (ttxt.length() > 0)) {
                        // Delimiters are returned as tokens, so only '<' and '>' are replaced. For
                        // example "a<b>" becomes "a&lt;b&gt;". Other characters, '&' included,
                        // pass through unchanged, so text that is already escaped is not escaped
                        // twice.
                        java.util.StringTokenizer st = new java.util.StringTokenizer(ttxt, "<>", true);
                        StringBuffer sbuf = new StringBuffer();
                        while (st.hasMoreTokens() == true) {
                            String nxt = st.nextToken();
                            if (nxt.equals("<")) {
                                sbuf.append("&lt;");
                                continue;
                            }
                            if (nxt.equals(">")) {
                                sbuf.append("&gt;");
                                continue;
                            }
                            sbuf.append(nxt);
                        }
                        jc.setToolTipText(sbuf.toString());


                    }


                }
            }

        }
        
        if (_detailTrace) {
            dumpToLog();
        }

        return (Component) fncx.exitFunction(retVal);

    } // getTableCellRendererComponent

    /**
     * Maps a one-letter status to a resource key, e.g. "Y" to "_Y_TEXT". null is treated as "P"
     * and gives "_P_TEXT". An unlisted status yields only "_TEXT".
     */
    private String getStatusText(String status)
    {

        Function fncx = unit.entry(entryOf.NoTrace,
                                   "getStatusText(String)");
        StringBuffer sbf = new StringBuffer();
        if (status == null) {
            sbf.append("_P");
            status = "P";

        }
        else if (status.equals("Y")) {
            sbf.append("_Y");
        }
        else if (status.equals("N")) {
            sbf.append("_N");
        }
        else if (status.equals("D")) {
            sbf.append("_D");
        }
        else if (status.equals("A")) {
            sbf.append("_A");
        }
        else if (status.equals("P")) {
            sbf.append("_P");
        }
        else if (status.equals("S")) {
            sbf.append("_S");
        }
        else if (status.equals("X")) {
            sbf.append("_X");
        }
        else if (status.equals("E")) {
            sbf.append("_E");
        }
        else if (status.equals("F")) {
            sbf.append("_F");
        }
        else if (status.equals("R")) {
            sbf.append("_R");
        }
        else if (status.equals("Z")) {
            sbf.append("_Z");
        }

        sbf.append("_TEXT");

        return (String) fncx.exitFunction(sbf.toString());
    }


    /**
     * Set the default cell font and colors. If the table row is odd-numbered, the background
     * is set to the alternate color, where the table gets drawn in alternate rows colors.
     * The foreground is always set to the table foreground.
     *
     * @param  table  Table
     * @param  value  Cell value
     * @param  jlabel JLabel
     * @param  row    Table row
     * @param  column Table column
     */
    protected void setDefaultCellFontAndColors(JTable table, Object value,
                                               JLabel jlabel, int row,
                                               int column)
    {
        Color backgroundColor = table.getBackground();
        Color foregroundColor = Colors.tableText();

        // Odd rows use the alternate background color
        if (row % 2 == 1) {
            // _table_odd_row_bgnd is static and is loaded only in updateUI. It is null if the look
            // and feel defines no "Table.alternateBackground".
            backgroundColor = _table_odd_row_bgnd;
        }
        jlabel.setBackground(backgroundColor);
        jlabel.setForeground(foregroundColor);
        jlabel.setFont(textFont);

    } // setDefaultCellFontAndColors



    /**
     * handleThreshold -- return component for Attributes
     * of type Threshold.
     *
     * @param value  the Threshold value
     *
     * @return the component which represents the cell view
     */
    private Component handleThreshold(Object value)
    {

        return new StateLabel((Threshold)value);
    } // handleThreshold



    /**
     * handleTableRowHeader -- return a button component for a table row header.
     *
     * @param value  the TableRowHeader value
     *
     * @return the component which represents the cell view
     */
    private Component handleTableRowHeader(Object value)
    {

        Icon icon = null;
        String text = ((TableAdapter.TableRowHeader)value).getText();
        icon = ((TableAdapter.TableRowHeader)value).getIcon();
        String toolTipText = ((TableAdapter.TableRowHeader)value).getToolTipText();
        Boolean enabled = ((TableAdapter.TableRowHeader)value).isEnabled();

        JButton btn = null;

        // The four cases cover every text and icon combination, so btn is never null below.
        if (text == null && icon == null) {
            btn = new JButton("");
        }
        if (text != null && icon == null) {

            btn = new JButton(text);

        }
        if (text == null && icon != null) {
            btn = new JButton(icon);

        }
        if (text != null && icon != null) {
            btn = new JButton(text, icon);

        }
        btn.setToolTipText(toolTipText);
        btn.setOpaque(true);
        btn.setBorderPainted(false);
        btn.setMargin(new Insets(1, 1, 1, 1));
        // Only an explicit FALSE disables the button. null leaves it enabled.
        if (enabled != null) {
            if (!enabled.booleanValue()) {
                btn.setEnabled(false);
            }
        }

        // Stored so the unselected branch of getTableCellRendererComponent can restore this
        // default background. It stays null until a button has been built.
        _buttonColor = btn.getBackground();

        return btn;
    } // handleTableRowHeader



    /**
     * handleButton -- return component for Attributes of type JButton.
     *
     * @param value  the JButton value
     *
     * @return the component which represents the cell view
     */
    private Component handleButton(Object value)
    {

        // A new button copies text, icon and tooltip, so the button held in the model is never
        // handed to the table for painting.
        JButton jbtn = new JButton(((JButton)value).getText(),
                                   ((JButton)value).getIcon());

        jbtn.setOpaque(true);
        jbtn.setMargin(new Insets(1, 1, 1, 1));
        jbtn.setToolTipText( ((JButton)value).getToolTipText());
        _buttonColor = jbtn.getBackground();

        return jbtn;
    } // handleButton



    /**
     * handleLinearCell -- return component for Attributes of type LinearCell.
     * A LinearCell is a cell with sequential options, such as Thermometer or animate.
     *
     * @param value  The LinearCell value
     *
     * @return the component which represents the cell view
     */
    private Component handleLinearCell(Object value)
    {

        Component ret = ((LinearCell)value).getCellComponent(this);
        if (_detailTrace)
            ((LinearCell)value).dumpCell();
        return ret;

    } // handleLinearCell



    /**
     * handleEventConsoleImpactTreeModel -- return component for object (from the tree) that
     * is to be rendered in the title bar of the event console panel.
     *
     * @param value  the EventConsoleImpactTreeModel value
     *
     * @return the component which represents the cell view
     */
    private Component handleEventConsoleImpactTreeModel(Object value)
    {

        Component ret = ((EventConsoleImpactTreeModel)value).getCellComponent(
            this, value.toString());

        return ret;

    } // handleEventConsoleImpactTreeModel


    /**
     * Set the cell threshold color (if any). If a threshold exists, set the background
     * and optionally the foreground based upon the threshold.
     *
     * @param  table Table control
     * @param  value Cell value
     * @param  ctrl  Component that represents the cell
     * @param  row   Table row
     * @param  col   Table column
     *
     * @return The passed component, if no threshold exists, otherwise the passed
     *         component down cast as a JLabel with any threshold color changes made.
     *         If the object is a PanelComposite (composed of more than one component),
     *         each component is checked and set if applicable.
     */
    private Component setThresholdColor(JTable table, Object value,
                                        Component ctrl, int row, int col)
    {
        
        Function fncx = unit.entry(entryOf.NoTrace, "setThresholdColor()");
        
        Color bkgnd = null;
        Color fgnd = null;

        /* If the value is a LinearCell, let the linear cell itself deal with the colors */
        if (value == null ||
            value instanceof LinearCell ||
            value instanceof Threshold) {
        }
        else {

            if (ctrl instanceof JPanel) {
                /* Do each subcomponent of JPanel to determine if any threshold exist */
                Component[] allcomps = ((java.awt.Container)ctrl).getComponents();

                int len = allcomps.length;
                for (int nn = 0; nn < len; nn++) {
                    Component chk = allcomps[nn];
                    if (chk instanceof JLabel) {
                        allcomps[nn] = setThresholdColor(table, value, chk, row,
                            col);
                    }
                }
                // Panels and non-label components return here, so the error-cell coloring at the
                // end of this method is never applied to them.
                return (Component) fncx.exitFunction(ctrl);
            }
            else if (!(ctrl instanceof JLabel)) {
                /* Not a label, no threshold coloring applies */
                return (Component) fncx.exitFunction(ctrl);
            }

            ctrl.setFont(textFont);

            /* Threshold may only exist on JTable, not on TableHeader. Check
             * here to see if we are processing a JTable.
             */
            if (table != null) {
                if (_isThresholdAware == true) {
                    boolean setColorDefault = true;

                    /* Create a component that represents the Threshold. In essence, this is a
                     * fancy JLabel.
                     */
                    boolean hasAlarm = false;

                    Pair th_ret = null;
                    // The range covers just this one cell. The Pair holds the most severe
                    // Threshold first and the alarm flag second.
                    th_ret = TableAdapter.getMostSevereState(table, col, col,
                        row, row);

                    Threshold threshold_o = (Threshold) th_ret.first;
                    hasAlarm = ( (Boolean) th_ret.second).booleanValue(); // do we put an alert icon in the row?

                    int sev = threshold_o.severityLevel().intValue();
                    if (sev > 0) {
                        // With an alarm, the label is replaced by an IconLabel showing the
                        // threshold image on normal table colors. Without one, the cell itself
                        // takes the threshold colors.
                        if (hasAlarm == true &&
                            ctrl instanceof JLabel) {
                            JLabel jlab = (JLabel) ctrl;
                            // A label that already has an icon is left as is, and setColorDefault
                            // stays true, so it falls through to the default colors.
                            if (jlab.getIcon() == null) {
                                // handleLabel sets the alignment before setIcon is called.
                                // IconLabel.setIcon reads that alignment, so this order must be
                                // kept.
                                IconLabel lab = (IconLabel) handleLabel(jlab.getText());
                                Image icon = threshold_o.image();
                                if (icon != null) {
                                    lab.setIcon(new ImageIcon(icon));
                                    lab.setColumnWidth(table.getColumnModel().getColumn(col).getWidth());

                                }

                                lab.setBackground(_table_bgnd);
                                lab.setForeground(Colors.tableText());
                                setColorDefault = false;
                                ctrl = lab;
                            }
                        }
                        else {

                            bkgnd = threshold_o.backgroundColor();

                            ctrl.setBackground(bkgnd);
                            if (ctrl instanceof JLabel) {
                                JLabel jlab = (JLabel) ctrl;
                                if (jlab.getText() != null) {
                                    fgnd = threshold_o.foregroundColor();
                                    if (fgnd != null) {
                                        jlab.setForeground(fgnd);
                                        jlab.setFont(textFontBold);
                                    }
                                    else {
                                        jlab.setForeground(Colors.tableText());
                                    }
                                }
                            }
                            setColorDefault = false;
                        }
                    }

                    if (setColorDefault == true) { // no threshold is found for the current cell
                        if (value != null) {
                            if (ctrl instanceof JLabel) {
                                setDefaultCellFontAndColors(table, value,
                                    (JLabel) ctrl, row, col);
                            }
                            else {
                                ( (JCheckBox) ctrl).setBackground(_cboxColor);
                            }
                        }
                    }
                }
            }
        }

        if (_detailTrace) {
            if (ctrl == null) {
                fncx.print("Ctrl is null");
            }
            else {
                bkgnd = ctrl.getBackground();
                fgnd = ctrl.getForeground();
                if (bkgnd == null) {
                    fncx.print("Ctrl Threshold background color is null");
                }
                else {

                    fncx.print("Ctrl Threshold background color: " +bkgnd.getRed() + "," +
                                       bkgnd.getGreen() + "," + bkgnd.getBlue());
                }

                if (fgnd == null) {
                    fncx.print("Ctrl Threshold foreground color is null");
                }
                else {

                    fncx.print("Ctrl Threshold foreground color: " + fgnd.getRed() + "," +
                                       fgnd.getGreen() + "," + fgnd.getBlue());
                }

            }
        }
        // set the cell background/foreground colors if it is in error (invalid data)
        Enumeration enumx = _errorCells.elements();
        // Error cells override every other color with white on red. They are matched by the row
        // and column passed in.
        while (enumx.hasMoreElements())
        {
            ErrorCellPair cp = (ErrorCellPair)enumx.nextElement();
            if (row == cp.row &&
                col == cp.col)
            {
                ctrl.setForeground(java.awt.Color.WHITE);
                ctrl.setBackground(java.awt.Color.RED);
                break;
            }
        }

        return (Component) fncx.exitFunction(ctrl);

    } // setThresholdColor



    /**
     * handleBoolean -- return component for Attributes of type Boolean.
     *
     * @param value  the boolean value
     *
     * @return the component which represents the cell view
     */
    private Component handleBoolean(Object value)
    {

        JCheckBox jcbox = new JCheckBox();

        jcbox.setOpaque(true);
        jcbox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Stored for the same restore as _buttonColor, and used by setThresholdColor's default
        // path.
        _cboxColor = jcbox.getBackground();
        if (value instanceof FilterState) {
            jcbox.setSelected(((FilterState) value).isSelected());

            /* Be sure checkbox enabled or disabled as appropriate */
            jcbox.setEnabled(((FilterState) value).isEnabled());
        }
        else if (value instanceof Boolean) {
            jcbox.setSelected( ( (Boolean) value).booleanValue());
        }
        else if (value instanceof String) {
            jcbox.setSelected(value.toString().toUpperCase().startsWith("Y"));
        }

        return jcbox;
    } // handleBoolean



    /**
     * handleExpression -- return component for Attributes of type Expression Predicate.
     *
     * @param value  The ExpressionPredicate value
     * @param column The view column index
     *
     * @return the component which represents the cell view
     */
    private Component handleExpression(ExpressionPredicate value, int column)
    {

        // An empty predicate renders as this plain renderer.
        if (value.value().length() == 0) {
            super.setOpaque(true);
            return this;
        }

        JComponent ret;

        // Reads _table, which getTableCellRendererComponent sets before dispatching here.
        TableColumn col = _table.getColumnModel().getColumn(column);

        GridBagConstraints gbc = new java.awt.GridBagConstraints();
        JLabel blanks = new JLabel(" ");

        ret = new PanelComposite(col.getWidth());

        gbc.anchor = java.awt.GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weighty = 1;

        PanelComposite pc = (PanelComposite)ret;
        pc.setLayout(new GridBagLayout());
        formComplexComponent((ExpressionPredicate) value, (JPanel)ret,gbc,false);
        // The last filler label takes all spare width, so the predicate items stay packed at the
        // left.
        gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        blanks.setOpaque(true);
        ((JPanel)ret).add(blanks, gbc);

        return ret;

    } // handleExpression

    private void formComplexComponent(ExpressionPredicate value, JPanel thePanel, GridBagConstraints gbc, boolean nested) {
        boolean convertInputOutput = false;
        // Conversion requires ',' as the decimal separator and both properties to hold the
        // expected numbers. Any exception, such as a missing or non-numeric property, leaves
        // conversion off.
        if (_attr != null && Attribute.decimalSep == ',') {
            try {
                long val = ((Number)_attr.getProperty("-16005")).longValue();
                if (val == 2) {
                    Number num = (Number)_attr.getProperty("-16016");
                    if (num != null) {
                        if (num.longValue() != 0) { // swap decimal and grouping separators for display
                            convertInputOutput = true;
                        }
                    }
                }
            }
            catch (Exception ex) {
                // ignored, no conversion is done
            }
        }
        if (_attr != null) {
        	// This condition is false only when both flags are set. setFunction changes the
        	// predicate object itself, so "DATE" stays in place after this render.
        	if (!_isThreshold || !_isFilter) {
        		Number num = (Number)_attr.getProperty("-16005");
        		if (num != null) {
        			if (num.intValue() == 8) {
        				if (value.function().equals("VALUE")) {
        					value.setFunction("DATE");
        				}
        			}
        		}
        	}
        	// The caption is also written into the predicate, not only into the display.
        	if (_isThreshold || _isFilter) {
        		String capName = (String)_attr.getProperty("-16009");
        		if (capName != null) {
        			value.setCaptionName(capName);
        		}
        	}
        }
        PanelCompositeItem pci = new PanelCompositeItem();
        pci.setHorizontalAlignment(SwingConstants.LEFT);
        pci.setHorizontalTextPosition(SwingConstants.RIGHT);
        pci.setOpaque(true);
        pci.setExpression(value);
        StringBuffer sbuf = new StringBuffer();
        // Nested predicates are prefixed with their caption, so each part of a compound expression
        // names its attribute.
        if (nested) {
        	sbuf.append(value.captionName());
        }
        AbstractFunctor fncr = (AbstractFunctor)candle.fw.functions.FunctorMgr.getManager().getFunctor(value.function());

        Array ops = fncr.getSupportedOperators();

        if (!value.function().equals("VALUE")) {
            pci.setIcon(fncr.getSmallIcon());
        }
        if (sbuf.length() > 0) {
            pci.setFont(textFont);
            pci.setOpaque(true);
            sbuf.append(" ");
            pci.setText(sbuf.toString());
            thePanel.add(pci, gbc);
            pci = new PanelCompositeItem();
            sbuf.setLength(0);
        }
        // The operator is looked up by its trimmed symbol text among the functor's supported
        // operators. The stored operator string is used when none matches.
        Operator oper = getOperator(ops, value.visualOperator().trim());
        String operSymbol = null;
        if (oper != null) {
            operSymbol = oper.symbol();
        }
        else {
            operSymbol = value.oper().trim(); // fall back to the stored operator
        }
        sbuf.append(operSymbol);
        sbuf.append(" ");
        pci.setText(sbuf.toString());
        pci.setForeground(Color.blue);
        pci.setFont(operatorFont);
        pci.setOpaque(true);
        thePanel.add(pci, gbc);
        pci = new PanelCompositeItem();
        if (convertInputOutput) {
        	pci.useConversion();
        }
        sbuf.setLength(0);
        String s = value.rawValue();
        // Only the first character is examined: "Y..." shows as True and "N..." as False. Any
        // other value is shown raw.
        if (value.function().equals("SIT")) {
            switch (s.charAt(0)) {
                case 'Y':
                    s = "True";
                    break;
                case 'N':
                    s = "False";
                    break;
                default:
                    break;
            }
        }
        else if (value.function().equals("VALUE")) {
            if (_attr != null) {
            	PropertySet prop = (PropertySet)_attr.getProperty("-16016A");
            	if (prop != null) {
            		String type =(String)prop.getProperty("TYPE");
            		if (type != null) {
            			// Only unsigned integer types are run through the attribute formatter.
            			// Other VALUE types keep the raw text.
            			if   ((type.length() > 0) && (type.endsWith("UnsignedInteger")) ) {
            				PropertySet properties = new PropertySet();
            				properties.putProperty("-1021A", "-1027");
            				s = _attr.format(s, false, properties);

            			}
            		}
            	}
            }
        }

        sbuf.append(s);
        if (_attr != null) {
            // Runs after formatting, so the enumeration lookup sees the formatted text plus
            // nothing else.
            s = ExpressionHelper.tryToConvertValueToEnumeration((String)_attr.getProperty("-1020"), sbuf.toString());

            sbuf.setLength(0);
            sbuf.append(s);
        }
        sbuf.append(" ");
        pci.setText(sbuf.toString());

        pci.setOpaque(true);
        pci.setFont(textFont);
        pci.setHorizontalAlignment(alignment);
        thePanel.add(pci, gbc);

        if (value.predicateCount() > 1) { // threshold's complex stuff

            java.util.Enumeration e = value.complexPredList().elements();
            // The first separator is this predicate's connector. Each later one is the previous
            // predicate's finalConnector, padded with spaces on both sides, e.g. "AND" becomes "
            // AND ".
            StringBuffer sbuf2 = new StringBuffer(value.connector());

            boolean writeParens = false;
            while (e.hasMoreElements()) {
                pci = new PanelCompositeItem(
                	sbuf2.insert(0, " ").append(" ").toString());

                pci.setOpaque(true);
                pci.setForeground(Color.blue);
                pci.setFont(operatorFont);
                thePanel.add(pci, gbc);

                ExpressionPredicate next = (ExpressionPredicate) e.nextElement();
                if (next.predicateCount() > 1) {
                    pci = new PanelCompositeItem("(", SwingConstants.RIGHT);
                    pci.setOpaque(true);
                    pci.setFont(textFont);
                    thePanel.add(pci, gbc);
                    writeParens = false;
                }
                this.formComplexComponent(next, thePanel, gbc, true);
                if (writeParens) {
                    pci = new PanelCompositeItem(")", SwingConstants.LEFT);
                    pci.setOpaque(true);
                    pci.setFont(textFont);
                    thePanel.add(pci, gbc);
                }

                sbuf2.setLength(0);
                sbuf2.append(next.finalConnector());
            }

        }

    }

    /**
     * Get the operator for the given symbol text.
     *
     * @param   ops        Array of Operators
     * @param   symbolText Symbol to look for
     *
     * @return  Operator for requested symbol
     */
    private Operator getOperator(Array ops, String symbolText)
    {
        Operator op = null;

        if (ops != null) {
            Enumeration enumx = ops.elements();
            while (enumx.hasMoreElements()) {
                Operator testop = (Operator) enumx.nextElement();
                if (testop.symbolText().trim().equals(symbolText)) {
                    op = testop;
                    break;
                }
            }
        }

        return op;

    } // getOperator



    /**
     * handleDefault -- return component for Attributes of type
     * not specially handled.
     *
     * @param obj  represents the cell value
     *
     * @return the component which represents the cell view
     */
    private Component handleDefault(Object obj)
    {

        super.setOpaque(true);
        super.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 0, 4));

        super.setHorizontalAlignment(alignment);

        // A Color value paints the background. Otherwise text is set here only for filter and
        // threshold tables; the other cases get their text later in getTableCellRendererComponent.
        if (obj instanceof Color) {
            super.setBackground((Color) obj);
        }
        else {
            if ( _isFilter || _isThreshold ) {
                super.setText((String) obj);
            }
        }

        return this;

    } // handleDefault


    /**
     * handleLabel -- return component for Attribute of type not
     * specially handled, but which are to be displayed as a label
     *
     * @param obj  represents the cell value
     *
     * @return the component which represents the cell view
     */
    private Component handleLabel(Object obj) {
        IconLabel jlab = new IconLabel();
        jlab.setOpaque(true);
        jlab.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 0, 4));

        jlab.setHorizontalAlignment(alignment);
        jlab.setHorizontalTextPosition(SwingConstants.LEADING);
        jlab.setFont(textFont);
        jlab.setText( (String) obj);

        return jlab;

    } // handleLabel


    /**
     * Set the horizontal alignment of the object displayed in column.
     *
     * @param alignment LEFT, RIGHT, CENTER, LEADING or TRAILING.
     */
    public final void setHorizontalAlignment(int alignment)
    {

        this.alignment = alignment;

    } // setHorizontalAlignment



    /**
     * Set attribute value used to format a string.
     *
     * @param attr  attribute
     */
    public final void setFormatter(Attribute attr)
    {

        _attr = attr;

    } // setFormatter



    /**
     * Get formatted string if an attributes formatter is set, otherwise the
     * string form of the value.
     *
     * @param obj Value to be formatted.
     * @param properties Formatting properties describing how the object is rendered.
     *
     * @return Formatted string.
     */
    public String getFormattedString(Object obj, MutablePBased properties)
    {
        // A null value or an empty string form gives "" without consulting the attribute.
        if (obj == null) {
            return "";
        }
        else {
            String tmp = obj.toString();
            if (tmp.length() == 0) {
                return "";
            }
        }

        // This stays "" if formatting throws, so a failed format renders as empty text rather than
        // toString().
        String backFromFormat = "";

        // The model's context property is copied into the formatting properties so the attribute
        // formatter can see it.
        if (properties != null && adapterModel != null) {
        	String ctx = (String)adapterModel.getProperty("-1655");
        	if (ctx != null) {
        		properties.putProperty("-1655", ctx);
        	}
        }
        if (_attr != null)
            try {
				JLabel lb = null;
				if(properties!=null){
					// apply the attribute font to the control being rendered
					Component obj2 = (Component)properties.getProperty("-3009");
					if(obj2 instanceof JLabel)
						lb = (JLabel)obj2;
				}
				if ( lb != null ){
					Font f = _attr.getFont();
					if (f != null){
						lb.setFont(f);
					}
				}

				// Filter and threshold tables show the raw value, which must then be a String.
				if (_isFilter || _isThreshold) {
                    backFromFormat = (String) obj;
                }
                else {

                    backFromFormat = _attr.format(obj, false, properties);
                }

            }
            catch (Exception e) {
            }
        else {
            backFromFormat = obj.toString();
        }

        return backFromFormat;
    } // getFormattedString




    /**
     * Set the column filter identifier. If true, it indicates that the table is a filter table.
     *
     * @param isFilter if true, it indicates that the table is a filter table.
     */
    public final void setIsFilter(boolean isFilter)
    {

        _isFilter = isFilter;

    } // setIsFilter



    /**
     * Get the column filter identifier.
     *
     * @return true if the table is a filter table, otherwise false.
     */
    public final boolean getIsFilter()
    {

        return _isFilter;

    } // getIsFilter



	/**
	 * Determine if the table column sizing is in progress.
	 *
	 * @return an indication if column being sized.
	 */
	public final boolean isSizing() {
		return _resizing;
	}

	/**
	 * Set the column sizing in progress indicator.
	 *
	 * @param resizing true if column sizing is in progress
	 */
	private final void setIsSizing(boolean resizing) {
		_resizing = resizing;
	}


    /**
     * Get the persisted sizes.
     *
     * @return array of table column sizes or null if none are set.
     */
    public final Array getPersistedSizes() {

        return _persistedSizeArray;

    } // getPersistedSizes



    /**
     * Set the persisted sizes, used to size the column according to the attributes.
     *
     * @param sizeArray array of column sizes
     */
    public final void setPersistedSizes(Array sizeArray) {

        _persistedSizeArray = sizeArray;

    } // setPersistedSizes



    /**
     * Set the column threshold identifier.
     *
     * @param isThreshold if true, it indicates that the table is a threshold table.
     */
    public final void setIsThreshold(boolean isThreshold)
    {

        _isThreshold = isThreshold;

    } // setIsThreshold



    /**
     * Get the column threshold identifier.
     *
     * @return true if the table is a threshold table, otherwise false.
     */
    public final boolean getIsThreshold()
    {

        return _isThreshold;

    } // getIsThreshold



    /**
     * Set the table cell threshold aware identifier. If true, it indicates that the table cell is
     * colored according to its threshold state.
     *
     * @param isThresholdAware if true, it indicates that the table cell is threshold aware
     */
    public final void setIsThresholdAware(boolean isThresholdAware)
    {

        _isThresholdAware = isThresholdAware;

    } // setIsThresholdAware



    /**
     * Return if the table cell is threshold aware.
     *
     * @return true if the table cell is threshold aware
     */
    public final boolean getIsThresholdAware()
    {

        return _isThresholdAware;

    } // getIsThresholdAware



    /**
     * Never returns null: an unmapped state gives the null threshold.
     */
    Threshold stateToThreshold(String state)
    {

        Threshold retVal = null;
        retVal = ThresholdMap.getThreshold(state);
        if (retVal == null) {
            retVal = ThresholdMap.getNullThreshold();
        }
        return retVal;

    } // stateToThreshold


    private class PanelCompositeItem extends JLabel {

    	private ExpressionPredicate expression = null;

    	private boolean doInputOutputConversion = false;

    	public PanelCompositeItem() {
    		super();
    	}

    	public PanelCompositeItem(String text) {
    		super(text);
    	}

    	public PanelCompositeItem(String text, int horizontalAlignment) {
    		super(text,horizontalAlignment);
    	}

    	public void useConversion() {
    		doInputOutputConversion = true;
    	}

    	public void setExpression(ExpressionPredicate value) {
    		expression = value;
    	}

    	public ExpressionPredicate getExpression() {
    		return expression;
    	}

    	public void setText(String value) {
    		if (doInputOutputConversion) {
    			// '@' serves as a placeholder so the two separators can be swapped: "1,234.5"
    			// becomes "1.234,5". A literal '@' in the text ends up as '.'.
    			value = value.replace(',','@').replace('.',',').replace('@','.');
    		}
    		super.setText(value);
    	}

    	public String getText() {
    		// Applying the same swap again turns the displayed form back, so getText returns the
    		// text as it was passed to setText.
    		String value = super.getText();
    		if (doInputOutputConversion) {
    			value = value.replace(',','@').replace('.',',').replace('@','.');
    		}
    		return value;
    	}
    }

    private class PanelComposite extends JPanel {

        private int colWidth;

        public PanelComposite(int colWidth_i) {
            super();
            colWidth = colWidth_i;
        }

		public String getCellText() {
			return formString(true);
		}

		public String toString() {
			return formString(false);
		}

        /**
         * The first item that carries a predicate decides the whole result, and any other labels
         * are ignored. Label texts are joined with single spaces only when no item carries a
         * predicate.
         */
        private String formString(boolean forCell) {
            Component[] comps = this.getComponents();
            StringBuffer sbuf = new StringBuffer();
            for (Component comp : comps) {
            	if ( comp instanceof PanelCompositeItem ) {
            		PanelCompositeItem pi = (PanelCompositeItem)comp;
            		ExpressionPredicate expression = pi.getExpression();
            		if ( expression != null ) {
            			String value = expression.formPredicate((!forCell), true, forCell, true).trim();
                		return value;
            		}
            	} else if  ( comp instanceof JLabel ) {
            		JLabel label = (JLabel)comp;
            		String value = label.getText();
            		sbuf.append(value).append(" ");
            	}
            }

        	return sbuf.toString().trim();
        }

        public String getText() {
        	return toString();
        }

        private String toolTipText = null;

        public void setToolTipText(String text) {
        	toolTipText = text;
        }

		/**
		 * Panel text comes only from its items, so text set by the renderer has no effect here.
		 */
		public void setText(String text) {
			// ignored
		}

        public String getToolTipText() {
        	String ttText = null;

        	if ( toolTipText != null ) {
        		ttText = toolTipText;
        	} else {

        		ttText = toString();
        		JLabel tempLabel = new JLabel(ttText);
          	  	Dimension psDim = tempLabel.getPreferredSize();
          	  	// Without an explicit flyover, the full text is offered only when it would not fit
          	  	// in the column width captured at construction.
          	  	if ( psDim.width <= colWidth ) {
          	  		ttText = null;
          	  	}
        	}

          	return ttText;
        }

        public Dimension getPreferredSize() {
        	String txt = getCellText();
        	JLabel jlab = null;
    		// The measured text is cut to tableColumnMax characters. With tableColumnMax at its
    		// default of 0, any text is measured as an empty label.
    		if (txt.length() > tableColumnMax) {
    			jlab = new JLabel(txt.substring(0,tableColumnMax));
    		} else {
    			jlab = new JLabel(txt);
    		}

        	return  (jlab.getPreferredSize());
        }
    }

    /**
     * Class for aligning text to the left when there is an icon
     *
     */
    private class IconLabel extends JLabel {

    	Icon icon = null;
    	int colWidth = 0;

    	public void setColumnWidth(int colWidth_i) {
    		colWidth = colWidth_i;
    	}
    	
        /**
         * Left-aligned labels keep the icon out of the JLabel layout, so the text stays at the
         * left edge and paintComponent draws the icon.
         */
        public void setIcon(Icon icon_i) {
            if (this.getHorizontalAlignment() == SwingConstants.LEFT) {
                icon = icon_i;
            } else {
                super.setIcon(icon_i);
            }
        }

    	protected void paintComponent(Graphics graphics) {
    		super.paintComponent(graphics);
    		if (icon != null && colWidth > 0) {
    			// for left-aligned labels, draw the icon at the right edge of the column,
    			// vertically centered in the row
    			int xCoord=0, yCoord=0;
    			// Example: row height 18 and icon height 16 give y = 1; column width 100, icon
    			// width 16 and gap 4 give x = 80. With colWidth 0 the icon is not drawn.
    			yCoord = (_table.getRowHeight() - icon.getIconHeight() )/2;
    			xCoord = colWidth - icon.getIconWidth() - getIconTextGap();
    			icon.paintIcon(this, graphics, xCoord, yCoord);
    		}
    	}
    }

    /**
     * Set the table column maximum. This value is the maximum size of a table
     * column measured in number of characters.
     *
     *
     * @param column Maximum number of characters per table column
     */
    public void setTableColumnMax(int column)
    {
        Function fncx = unit.entry(entryOf.Public, "setTableColumnMax()");
        if (fncx.isTracing(classOf.Detail)) {
            fncx.print("New table column size maximum: " + column);
        }

        tableColumnMax = column;

        fncx.exit();

    } // setTableColumnMax


    /**
     * Reset the UI and reload the alternate row background color.
     */
    public void updateUI()
    {
        super.updateUI();

        // JLabel's constructor calls updateUI, so every new renderer refreshes this shared color,
        // as does every look-and-feel change.
        _table_odd_row_bgnd = (Color)UIManager.getColor("Table.alternateBackground");

    } // updateUI

    public int getTableColumnMax()
    {
        Function fncx = unit.entry(entryOf.Public, "setTableColumnMax()");
        if (fncx.isTracing(classOf.Detail)) {
            fncx.print("PredicateCellRenderer " + rendererID +
                               " maximum column characters: " + tableColumnMax);
        }
        return (int)fncx.exitFunction(tableColumnMax);
    }

    /**
     * dumpToLog -- Dump this predicate cell render to the log, for debug/diagnostics.
     */
    public void dumpToLog()
    {

        Function fncx = unit.entry(entryOf.NoTrace, "dumpToLog()");
        if (_detailTrace) {
            fncx.print("Cell is Filter Cell.............: " + _isFilter);
            fncx.print("Cell is Threshold Cell..........: " + _isThreshold);
            fncx.print("Cell is Threshold Aware.........: " + _isThresholdAware);
            fncx.print("Cell Horizontal Alignment.......: " + alignment);
            fncx.print("Cell Column Maximum Size (Chars): " + tableColumnMax);

            if (_cboxColor == null) {
                fncx.print("Checkbox Background Color ......... null");
            }
            else {

                fncx.print("Checkbox Background Color ......... " + _cboxColor.getRed() + "," +
                                   _cboxColor.getGreen() + "," + _cboxColor.getBlue());
            }

            if (_buttonColor == null) {
                fncx.print("Button Background Color ........... null");
            }
            else {

                fncx.print("Button Background Color ........... " + _buttonColor.getRed() + "," +
                                   _buttonColor.getGreen() + "," + _buttonColor.getBlue());
            }

            if (columnWidthArray == null) {
                fncx.print("ColumnWidthArray .................. null ");
            }
            else {

                int arrlen = 0;
                if (_table != null) {
                    arrlen = _table.getColumnCount();
                }

                fncx.print("ColumnWidthArray Size ............. " + arrlen);

                for (int dd = 0; dd < arrlen; dd++) {
                    fncx.print("ColumnWidthArray[" + dd + "] ............... " +
                                       columnWidthArray[dd]);
                }

            }

            if (_attr == null) {
                fncx.print("Formatter Attribute ............... null");
            }
            else {

                fncx.print("Formatter Attribute ............... " + _attr.toString());
            }

            if (_table == null) {
                fncx.print("JTable ............................ null");
            }
            else {

                fncx.print("JTable ............................. " + _table.toString());
            }

        } // Detail Tracing
        fncx.exit();
    }

} // class PredicateCellRenderer
