/*
 * Shows the properties of one selected event row in a modal, resizable dialog as a two-column
 * name/value table. The constructor builds the table and a "please wait" placeholder, centers the
 * window and starts a background thread. That thread runs updateClientFromModel, which either
 * looks up a mapped event locally or sends a details request to the server. It stores the
 * resulting table in a data pool. Back on the Swing event thread, the placeholder is swapped for
 * the loaded panel, or an error box is shown and the dialog closes. The dialogClosing_ flag, set
 * by cleanup, is shared with the loader so a closed dialog is not filled.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WorkspaceLinkHelper;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.fw.resources.KfwBundle;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CommonEventViewerPropertiesDialog extends DialogAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("CommonEventViewerPropertiesDialog", "candle.fw.pres.dialogs", "1.10.1.3");

	public static final String PROPERTIES_TABLE_ADAPTER = "CommonEventViewerPropertiesDialog.TableAdapter";

	public static final String PROPERTIES_TABLE_MODEL = "CommonEventViewerPropertiesDialog.Table.Model";

	/**
	 * Set to null in cleanup, so createPropsColumns must not run after the dialog has closed.
	 */
	private Bundle bundle_ = KfwBundle.getBundle();

	private CPanel panel_ = null;

	private Frame parentFrame_ = null;

	private TableAdapter tblAdapter_ = null;

	private JPanel plsWaitPanel_ = null;

	private PBasedTable.Row eventRow_;

	private String dialogTitle_ = null;

	private PBasedPanelDataPool thePool_ = null;

	/**
	 * Written by cleanup on the event thread and read by the loader thread and its follow-up
	 * Runnable, so a late result is dropped after close.
	 */
	private boolean dialogClosing_ = false;

	/**
	 * Result of the background load; null means the table loaded, otherwise it holds the localized
	 * message that is shown before closing.
	 */
	private String errorMsg_ = null;

	private JScrollPane scrollPane_;

	private static ResourceBundle msgBundle_ = ResourceBundle
			.getBundle("candle.fw.resources.KfwMessageBundle");

	public CommonEventViewerPropertiesDialog(Container parentContainer,
			PBasedTable.Row selectedRow) {
		super(parentContainer, true, 136, false);

		Function f = unit
				.entry(entryOf.Public,
						"CommonEventViewerPropertiesDialog(Container,PBasedTable.Row)");

		// Kept so the error message box can be parented to the frame that owns the container.
		parentFrame_ = getFrame(parentContainer);
		eventRow_ = selectedRow;

		String eventName = (String) selectedRow.getProperty(
				"COMMONEVENT_FULLNAME", "");

		dialogTitle_ = FixMessageFormat.format(ResString
				.getString("COMMONEVENT_PROPS_DIALOG_TITLE_TEXT"),
				new String[] { eventName });

		// finishDialogBuild looks up a named child of this panel, so the panel must be loaded
		// before that call.
		panel_ = bundle_.getPanel(
				"panels/CommonEventViewerPropertiesPanel.ser", false);

		finishDialogBuild();

		setTitle(dialogTitle_);
		setResizable(true);
		// The placeholder fills the client pane until layoutClientPane removes it and puts panel_
		// in its place.
		setPleaseWaitPanel();
		JR_Utility.setEnabled(dialog, true);

		// hide this button until the data is loaded
		getButtonPanel().getButton(8).setVisible(false);

		// Packed and centered now around the placeholder; the window is packed and centered again
		// once the data arrives, because its size changes.
		Window window = getWindow();
		window.pack();
		Toolkit tk = dialog.getToolkit();
		Dimension d = tk.getScreenSize();
		dialog.setLocation((d.width - window.getSize().width) / 2, (d.height - window
				.getSize().height) / 2);

		// Returns at once; the data arrives later on another thread.
		getDataThenDisplayResults();

		f.exit();
	}

	/**
	 * Only runs on the event thread after a successful load. If either pane is missing, the
	 * placeholder stays.
	 */
	private void layoutClientPane() {
		Function f = unit.entry(entryOf.Public, "layoutClientPane()");

		JPanel contentPane = getClientPane();

		if (panel_ != null && contentPane != null) {
			contentPane.remove(plsWaitPanel_);
			contentPane.add(panel_, BorderLayout.CENTER);
		} // END IF

		f.exit();
	}

	@Override
	public void editClose(EditEvent e) {
		Function f = unit.entry(entryOf.Public, "editClose(EditEvent)");

		// end() ends the dialog, which leads to cleanup and so raises dialogClosing_ for any
		// loader still running.
		end();

		f.exit();
	}

	@Override
	public void editHelp(EditEvent e) {
		Function f = unit.entry(entryOf.Public, "editHelp(EditEvent)");

		HelpManager.loadTopic("kfw.dialog.eventproperties", null); // $NON-NLS-1$
		// Pass on to the Edit Adapter.
		EditAdapter edc = (EditAdapter) getEditAdapter(appContext);
		if (edc != null) {
			edc.editHelp(e);
		}

		f.exit();
	}

	/**
	 * Runs off the event thread; the model argument is not used. Returns null on success and
	 * leaves thePool_ filled, or returns a message and leaves thePool_ unchanged. A row that is
	 * not a common event row takes neither branch, so it gets no error and a pool holding a null
	 * table.
	 */
	public String updateClientFromModel(PBasedModel modl) {
		Function f = unit.entry(entryOf.Public, "updateClientFromModel(PBasedModel)");

		String error_message = null;
		PBasedTable tabl = null;

		if (CommonEventUtil.isCommonEventRow(eventRow_)
				&& CommonEventUtil.isITMEvent(eventRow_)) {
			tabl = getITMEventProperties(eventRow_);
			if (tabl == null) {
				error_message = msgBundle_.getString("NO_EVENT_FOR_PROPERTIES");
			}
		} else if (CommonEventUtil.isCommonEventRow(eventRow_)) {
			PBasedRequest request = null;
			try {
				// Builds a details request carrying a single event; the event's key, connector and
				// repository come from the selected row.
				request = RequestFactory.makeRequest("CEV", 3, "CEV", "");
				request.putConstraint("methodname", "details");

				PropertySet event = new PropertySet();

				String eventID = (String) eventRow_
						.getProperty("CONNECTORKEY");
				String connectorID = (String) eventRow_
						.getProperty("CONNECTORID");
				String repository = (String) eventRow_
						.getProperty("EVENTREPOSITORY");
				if (f.isTracing(classOf.Detail))
					f
							.print("eventID=" + eventID + " ,connectorkey="
									+ connectorID + " ,repository=" + repository);
				event.putProperty("EVENT_ID", eventID);
				event.putProperty("CONNECTOR_ID",
						connectorID);
				event.putProperty("CONNECTOR_TYPE",
						repository);

				request.putConstraint("EVENT_0", event);
				request.putConstraint("EVENT_COUNT", "1");

				if (f.isTracing(classOf.Detail))
					f.print("BEFORE request.execute()");
				request.execute();
				if (f.isTracing(classOf.Detail))
					f.print("AFTER request.execute()");

			} catch (Exception e) {
				if (f.isTracing(classOf.Error)) {
					f.print("EXCEPTION resulted from PBasedRequest="
							+ request.toString());
					f.print(e, true);
				}
				error_message = msgBundle_.getString("ERROR_RETRIEVING_DATA");
			}

			if (error_message == null) {
				// Three outcomes are told apart. An Array of alternating keys and values is a
				// result. The string "EVENTERROR" means the server has no such event. Anything
				// else, including null, is a retrieval failure.
				Object resultArray = request.getResult();
				classOf lvl = classOf.Error;

				if (resultArray != null
						&& resultArray instanceof com.objectspace.jgl.Array) {
					// If the dialog closed during execute(), the result is ignored and no table is
					// built.
					if (!dialogClosing_){
						// server returned valid result array
						tabl = getCommonEventProperties((Array) resultArray);
						if (tabl == null) {
							error_message = msgBundle_
									.getString("NO_EVENT_FOR_PROPERTIES");
						} // error server returned no props for event			
					}
				} else if ("EVENTERROR".equals(resultArray)) {
					if (f.isTracing(classOf.Detail))
						f.print("for details request  server returned error="
									+ resultArray);
					error_message = msgBundle_.getString("NO_EVENT_FOR_PROPERTIES");
					// A missing event is routine, so its request exception is traced at Detail
					// level; other failures keep Error level.
					lvl = classOf.Detail;
				} else {
					if (f.isTracing(classOf.Error))
						f.print("for details request server returned error="
									+ resultArray);
					error_message = msgBundle_.getString("ERROR_RETRIEVING_DATA");
				}

				if (error_message != null) {
					// if error was because of a request error then trace
					// exception that preceded request error
					if (null != request.getRequestException()) {
						if (f.isTracing(lvl))
							f.print("Exception from server, request.getRequestException="
										+ request.getRequestException());
					}
				}

			} // end if error message is null request didn't fail

		} // end if it's a common event row

		// Checked again because the user may have closed the dialog while the request ran.
		if (error_message == null  && !dialogClosing_) {
			thePool_ = new PBasedPanelDataPool();
			thePool_.setInitialValue(PROPERTIES_TABLE_ADAPTER, tblAdapter_);
			thePool_.setInitialValue(PROPERTIES_TABLE_MODEL, tabl);

			if (f.isTracing(classOf.Detail))
				f.print("Date loaded into PanelDataPool from server request");
		}

		f.exitFunction(error_message);

		return error_message;
	}

	@Override
	public void cleanup() {
		Function f = unit.entry(entryOf.Public, "cleanup()");

		// Raised first so the loader and its pending Runnable skip the panel, which is cleaned up
		// and set to null just below.
		dialogClosing_ = true; // causes exit of operations trying to get data
		setVisible(false);
		close();
		panel_.cleanup();
		panel_ = null;
		thePool_ = null;
		bundle_ = null;
		super.cleanup();

		f.exit();
	}

	/**
	 * Builds the scrolling table that will show the properties and puts it in the panel's custom
	 * component area. tblAdapter_ is later placed in the data pool with the table model, and the
	 * panel pairs them when setData is called.
	 */
	public void finishDialogBuild() {

		Function f = unit.entry(entryOf.Public, "finishDialogBuild()");

		JPanel contentPane = (JPanel) panel_.getComponent("JPanelForCustomComponent");
		
		tblAdapter_ = new TableAdapter();
		JTable table = tblAdapter_.getTableComponent();
		TableHelper.prepStdTable(table, false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		scrollPane_ = new JScrollPane(table);
		scrollPane_.setName("EventPropertiesTableScrollPane");

		scrollPane_.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane_.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Column widths are evened out again on every viewport change, such as a resize or a
		// scroll.
		scrollPane_.getViewport().addChangeListener(
				new ViewPortChangeListener(table, scrollPane_));
		Box box = Box.createVerticalBox();
		box.add(scrollPane_);

		contentPane.add(box, BorderLayout.CENTER);

		f.exit();
	}

	/**
	 * Causes needed server requests to be launched and then the received data
	 * is loaded into propertiesPanel and then displayed center of screen
	 */
	private void getDataThenDisplayResults() {
		Thread t1 = new Thread() {
			@Override
			public void run() {
				// The result is passed through a field because the inner Runnable reads it later
				// on the event thread.
				errorMsg_ = updateClientFromModel(null);
			
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
	                	Window window = getWindow();
						if (null == getErrorMsg() && !dialogClosing_) {
							// tell the panel about the new data
							panel_.setData(thePool_);
							// a properties panel exists
							layoutClientPane();
							// The button hidden by the constructor is shown only once data is in
							// place.
							getButtonPanel().getButton(8).setVisible(true);
							
							window.pack();
							
							// now that new contents is in the table set all column widths same
							// set prefered width of each column the same as any other 
							CommonEventUtil.setPrefColWidthsSame(tblAdapter_.getTableComponent(),scrollPane_);
							
							// now center in usual way
							Toolkit tk = dialog.getToolkit();
							Dimension d = tk.getScreenSize();
							dialog.setLocation((d.width - window.getSize().width) / 2, 
											   (d.height - window.getSize().height) / 2);
						
						}

						else if (!dialogClosing_) {
							// The dialog is hidden before the modal message, so only the error box
							// is seen, and then closed.
							window.setVisible(false);
							JOptionPane.showMessageDialog(parentFrame_, getErrorMsg(),dialogTitle_,JOptionPane.ERROR_MESSAGE);
							editClose(null);
						}
						
						// Runs on both paths, and also when the dialog is already closing, so the
						// busy cursor is never left on.
						UIFeedbackMgr.setForegroundBusy(window, false, true, false);
					}
				});

			}
		};

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				UIFeedbackMgr.setForegroundBusy(getWindow(), true, true, false);
			}
		});

		t1.start();

	}

	/**
	 * Places the "please wait" label centered between horizontal glue. It makes the placeholder
	 * five times its natural height so the first window is not too small; for example, a preferred
	 * height of 16 becomes 80.
	 */
	private void setPleaseWaitPanel() {
		JLabel label = new JLabel(msgBundle_.getString("PLEASE_WAIT"));
		JPanel contentPane = getClientPane();
		plsWaitPanel_ = new JPanel();
		plsWaitPanel_.setLayout(new BoxLayout(plsWaitPanel_,
				BoxLayout.X_AXIS));
		plsWaitPanel_.add(Box.createHorizontalGlue());
		plsWaitPanel_.add(label);
		plsWaitPanel_.add(Box.createHorizontalGlue());
		contentPane.add(plsWaitPanel_, BorderLayout.CENTER);
		Dimension d = plsWaitPanel_.getPreferredSize();
		d.height *= 5;
		plsWaitPanel_.setPreferredSize(d);
	}

	private String getErrorMsg() {
		return errorMsg_;
	}

	// convert a row selected for a properties call into a pbasedtable instance to show in the properties panel
	private PBasedTable getITMEventProperties(PBasedTable.Row eventRow_)
			 {
		Function f = unit.entry(entryOf.Public, "getITMEventProperties(PBasedTable.Row)");

		 
		PBasedTable compoundTable = new PBasedTable();
		
		compoundTable.setColumns(createPropsColumns());
		

		String assocKey = (String) eventRow_.getProperty("CONNECTORKEY");
		// StringTokenizer treats "/", "!" and "/" as single delimiter characters and skips empty
		// tokens. For example, "n1/!/o2/!/c3" yields n1, o2 and c3. A value that holds either
		// character is split there too, and missing parts become null.
		StringTokenizer tok = new StringTokenizer(assocKey,
				"/!/");
		String node = (tok.hasMoreTokens()) ? (String) tok.nextToken() : null;
		String origin = (tok.hasMoreTokens()) ? (String) tok.nextToken() : null;
		String event_class = (tok.hasMoreTokens()) ? (String) tok.nextToken()
				: null;
		
		MappedEvent itmEvent = WorkspaceLinkHelper.LookupEventFor(node, origin,	event_class);

		if (itmEvent != null) {
			PBasedTable itmEventPropsTable = itmEvent.mapExtraToTable();

			if (itmEventPropsTable != null) {
				int colCount = itmEventPropsTable.getColumnCount();
				Attribute col;
				String valStr;
				for (int i = 0; i < colCount; i++) {
					col = (Attribute) itmEventPropsTable.getColumn(i);
					valStr = Attribute.localizeValue(col, null);

					addPropsRow(compoundTable, valStr, itmEventPropsTable.getCell(0, i));
				}
			}

		} else {
			compoundTable = null;
		}
		
		f.exitFunction(compoundTable);
		return compoundTable;

	}

	// convert a details request result array of alternating keys and values
	// into a pbasedtable instance to show in the properties panel
	private PBasedTable getCommonEventProperties(Array resultArray)
			 {
		Function f = unit.entry(entryOf.Public, "getCommonEventProperties(com.objectspace.jgl.Array)");

		 
		PBasedTable compoundTable = new PBasedTable();
		
		compoundTable.setColumns(createPropsColumns());
	    
		if (resultArray != null) {
			if (f.isTracing(classOf.Detail))
				f.print("resultArray.size=" + resultArray.size());
			Object i = null;
			Object j = null;
			String key = "";
			String value = "";
		
			for (Enumeration e = resultArray.elements(); e.hasMoreElements();)
			{
				key = "";		
				j = e.nextElement();
				if ( null != j )
					key = (String)j;
				
				value = "";
				i = e.nextElement();
				if ( null != i )
					value = (String)i;			
								
				addPropsRow( compoundTable, key, value);		
			}
			
		} else {
			compoundTable = null;
		}
		
		f.exitFunction(compoundTable);
		return compoundTable;

	}
	
	/**
	 * Both columns use the same settings and differ only in their key, id and label. If
	 * Attribute.make throws, the stack trace is printed and that column is left out, so the
	 * sequence can hold fewer than two columns.
	 */
	private Sequence createPropsColumns(){
		Function f = unit.entry(entryOf.Public, "createPropsColumns()");
			
		Array propsCols = new Array();

		String nameLabel = bundle_.getString("COMMONEVENT_PROPS_COLUMN_NAME");
		PBasedModel nameModel = new PBasedModel("Federated_Event_Sources_Properties.PROPSKEY",
				"candle.fw.model.Attribute",
				nameLabel);
		nameModel.putProperty("-16000", "Federated_Event_Sources_Properties");
		nameModel.putProperty("-16002", "COMMONEVENTPROPS");
		nameModel.putProperty("-16003", "PROPSKEY");
		nameModel.putProperty("-16005", 4L);
		nameModel.putProperty("-16006", 256);
		nameModel.putProperty("-16009", nameLabel);
		nameModel.putProperty("-16011", 0L);
		nameModel.putProperty("-16026", false);
		nameModel.putProperty("-16028", false);
		try {
			propsCols.add((Attribute) Attribute.make(nameModel));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String valLabel = bundle_.getString("COMMONEVENT_PROPS_COLUMN_VALUE");
		PBasedModel valModel = new PBasedModel("Federated_Event_Sources_Properties.PROPSVALUE",
				"candle.fw.model.Attribute",
				valLabel);
		valModel.putProperty("-16000", "Federated_Event_Sources_Properties");
		valModel.putProperty("-16002", "COMMONEVENTPROPS");
		valModel.putProperty("-16003", "PROPSVALUE");
		valModel.putProperty("-16005", 4L);
		valModel.putProperty("-16006", 256);
		valModel.putProperty("-16009", valLabel);
		valModel.putProperty("-16011", 0L);
		valModel.putProperty("-16026", false);
		valModel.putProperty("-16028", false);
		try {
			propsCols.add((Attribute) Attribute.make(valModel));
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		f.exitFunction(propsCols);
		return propsCols;
	}

	/**
	 * Each row holds the field name in the first cell and the text of the contents in the second,
	 * matching the order of the columns from createPropsColumns; null contents become "".
	 */
	private PBasedArray addPropsRow(PBasedTable tbl, String field, Object contents){
		Function f = unit.entry(entryOf.Public, "addPropsRow(PBasedTable,String,Object)");
			
		PBasedArray rowData = new PBasedArray();
		String conts = ( contents != null) ? contents.toString() : "";
		rowData.add(field);
		rowData.add(conts);
		
		tbl.addRow(rowData);
		
		f.exitFunction(rowData);
		return rowData;
	}
	
	// keeps the table's preferred column widths equal whenever the viewport changes
	private class ViewPortChangeListener implements ChangeListener {
		
		private JTable table;
		private JScrollPane scrollPane;
		
		ViewPortChangeListener(JTable table, JScrollPane sp ){
			Function f = unit.entry(entryOf.Public, "ViewPortChangeListener()");

			this.table = table;
			scrollPane = sp;
			
			f.exit();
		}
		
		public void stateChanged(ChangeEvent event) {
			Function f = unit
					.entry(entryOf.Public,
							"ViewPortChangeListener.stateChanged(ChangeEvent)");
			// Recomputes widths on every viewport event, so it runs often while the user scrolls
			// or resizes.
			CommonEventUtil.setPrefColWidthsSame(table,scrollPane);
			f.exit();
		}

	} // ViewPortChangeListener

} // class CommonEventViewerPropertiesDialog
