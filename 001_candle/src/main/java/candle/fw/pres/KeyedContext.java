/*
 * Converts situation-status tables into a sixteen-column event console table and keeps the open
 * events for one presentation context. transformTable builds the column layout once through
 * createTransformTable. It then maps each input row into a PBasedArray whose cells follow the
 * ixCol indexes and whose properties carry the raw ISITSTSH values and the event info. setModel
 * transforms an untransformed input, creates an empty deltaModel with the same columns and passes
 * every row to updateModel. updateModel keys rows with composeKey, keeps open rows in
 * eventsNonClosed, pushes deleted rows to the front of deltaModel and added rows to the back. A
 * Swing timer started by setModel recomputes the AGE cell of open events each period, and getModel
 * rebuilds deltaModel from the open events.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.EventConsoleImpactTreeModel;
import candle.fw.pres.adapters.EventConsoleImpactTreeNode;
import candle.fw.pres.adapters.KeyedTableAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.Sequence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Its per-instance state (event map, delta table, transform table, column attributes and row UID
 * counter) is shared by the transform, merge and aging paths.
 */
public class KeyedContext extends Context
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	
	/**
	 * Trace unit behind the entry and exit calls of the outer class's methods.
	 */
	static Unit unit = null;
	static
	{
		// candle.fw.pres unit initialization
		unit = new Unit("KeyedContext", "candle.fw.pres", "1.25.1.2");
	}

	/**
	 * Separate trace unit used only by the anonymous aging ActionListener built in
	 * startAgingTimer.
	 */
	static Unit unit2 = null;
	static
	{
		// candle.fw.pres unit initialization
		unit2 = new Unit("KeyedContext.ActionListener", "candle.fw.pres",
				"1.25.1.2");
	}

	/**
	 * Separator placed between key parts by composeKey and between the parts of the search prefix
	 * in removeAtomized.
	 */
	private static final String PLUS = "+";
	
	/**
	 * Read from the global application context when the instance is built; a missing property
	 * gives null here.
	 */
	String strMultPureAck=CNPGlobalAppContext.getProperty("-1087");
	/**
	 * Boolean.valueOf(String) is true only for "true" in any letter case, so null or any other
	 * text gives false; getExpandRows removes "A" rows only while this is false.
	 */
	Boolean multPureAck=Boolean.valueOf(strMultPureAck).booleanValue();
// Default Constructor
	/**
	 * Constructor for KeyedContext.
	 */
	public KeyedContext()
	{
		super();
		Function function = unit.entry(entryOf.Public, "KeyedContext()");

		// Runs after the superclass constructor and after this class's field initializers, so
		// bundle, the column indexes and the null attribute fields are already in place.
		constructorCommon();

		function.exit();
	}

	// Constructor taking specific ContextGroup
	/**
	 * Constructor for KeyedContext.
	 * 
	 * @param group
	 *            ContextGroup
	 */
	public KeyedContext(ContextGroup group)
	{
		super(group);
		Function function = unit.entry(entryOf.Public, "KeyedContext(ContextGroup)");

		// Same shared setup as the no-argument constructor, after the ContextGroup has been passed
		// to the superclass.
		constructorCommon();

		function.exit();
	}

	// Constructor taking specific ContextGroup and Adapter
	/**
	 * Constructor for KeyedContext.
	 * 
	 * @param group
	 *            ContextGroup
	 * @param adapter
	 *            Adapter
	 */
	public KeyedContext(ContextGroup group, Adapter adapter)
	{
		super(group, adapter);
		Function function = unit.entry(entryOf.Public, "KeyedContext(ContextGroup,Adapter)");

		// Same shared setup, after both group and adapter have been handed to the superclass.
		constructorCommon();

		function.exit();
	}

	@Override
	public boolean supportsHistoricalNavigation()
	{
		// Fixed answer for every KeyedContext, whatever its model holds.
		return false;
	}
	private void constructorCommon()
	{
		Function function = unit.entry(entryOf.Public, "constructorCommon()");

		// Stores the fully qualified class name under property "-1021" of the context itself.
		putProperty("-1021", "candle.fw.pres.KeyedContext");

		// Leaves keyDefinition null, so composeKey returns null until some other code assigns a
		// key definition.
		setDefaultKeyDefinition();

		function.exit();
	}
	/**
	 * Builds the column layout of the transform table from the input table.
	 */
	private void createTransformTable(PBasedTable transTableModel)
	{
		Function function = unit.entry(entryOf.Public, "createTransformTable()");

		// Called only while transformTable is null; later transformTable calls clear and reuse
		// this same table object.
		transformTable = new PBasedTable();
		transformTable.putProperty("-1021", "ISITSTSH");

		// Input columns 1 to 7 supply the display name, item, origin node, global time, local
		// time, hub and note columns; input column 0 is read later only for its enumeration set.
		Attribute attrSitDisplayName = (Attribute) ObjectCloneHelper.cloneDeep(transTableModel.getColumn(1));
		Attribute attrDispItem = (Attribute) ObjectCloneHelper.cloneDeep(transTableModel.getColumn(2));
		Attribute attrOrigin2 = (Attribute) ObjectCloneHelper.cloneDeep(transTableModel.getColumn(3));
		Attribute attrGlobalTime = (Attribute) ObjectCloneHelper.cloneDeep(transTableModel.getColumn(4));
		Attribute attrLocalTime = (Attribute) ObjectCloneHelper.cloneDeep(transTableModel.getColumn(5));
		Attribute attrOriginHub = (Attribute) ObjectCloneHelper.cloneDeep(transTableModel.getColumn(6));
		Attribute attrNote = (Attribute) ObjectCloneHelper.cloneDeep(transTableModel.getColumn(7));
		Attribute attrSitName = null;
		// Column 8 is taken only when long situation names are on and the input has more than
		// eight columns; otherwise attrSitName stays null and no situation name column is added.
		if (SituationHelper.isSituationLongNameEnabled && transTableModel.getColumnCount() > 8)
		{
			attrSitName = (Attribute) ObjectCloneHelper.cloneDeep(transTableModel.getColumn(8));
		}

		// Class name, context definition and affinity shared by every attribute built in this
		// method.
		String sClassName = "candle.fw.model.Attribute";
		String sContextDefinition = "EVENTCONSOLE";
		String sAffinityName = AffinityHelper.getCMSAffinity().toString();
		// Each generated column is built only while its field is still null, so an attribute
		// already held in the field is inserted as is and built at most once per instance.
		if (attrStateName == null)
		{
			// Column does not exist. Need to create
			String sShortColumnName = "STATENAME";
			String sColumnName = sContextDefinition + "." + sShortColumnName;

			// Column name here becomes "EVENTCONSOLE.STATENAME"; the same pattern gives
			// "EVENTCONSOLE.STATUS", "EVENTCONSOLE.OWNER" and so on below.
			PBasedModel model = new PBasedModel(sColumnName, sClassName, "StateName");
			model.putProperty("-16002", sContextDefinition);
			model.putProperty("-16000", sContextDefinition);
			model.putProperty("-16003", sShortColumnName);
			model.putProperty("-16004", sAffinityName);
			model.putProperty("-16005", new Long(2L));
			model.putProperty("-16006", new Integer(4));
			// Column label comes from the resource bundle key rather than the model name given
			// above.
			model.putProperty("-16009", bundle.getString("KFWz001525"));
			model.putProperty("-16026", Boolean.FALSE);
			model.putProperty("-16041", Boolean.FALSE);
			model.putProperty("-16042", Boolean.TRUE);

			try
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("KeyedContext " + instanceID + " Creating " + sColumnName + " Attribute");
				}

				attrStateName = (Attribute) Attribute.make(model);

				// The severity enumeration set is built once per instance and kept until cleanup
				// sets it back to null.
				if (severityEnums == null)
				{
					severityEnums = new PropertySet();
					// Each threshold becomes an id and name pair stored under the string form of
					// its severity level.
					Enumeration e = ThresholdMap.thresholdElements(Threshold.THRESHOLDS_SET);
					while (e.hasMoreElements())
					{
						Threshold t = (Threshold) e.nextElement();
						Attribute.EnumPair pair = new Attribute.EnumPair(t.id(), t.name());
						severityEnums.putProperty(t.severityLevel().toString(), pair);
					}
				}

				// Attached after Attribute.make succeeds, so if make throws, attrStateName stays
				// null and the column is skipped below.
				attrStateName.putProperty("-16015", severityEnums);

				PropertySet s = new PropertySet();
				s.putProperty("SORTBYINTERNAL", "TRUE");
				attrStateName.putProperty("-16016A", s);
			}
			catch (InvalidObjException ioe)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: InvalidObjException Creating StateName Attribute: " + ioe.toString());
				}
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: Creating StateName Attribute: " + e.toString());
				}
			}
		}

		// ------------------------------------------------------------------
		if (attrStateName == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("StateName column not inserted");
			}
		}
		else
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting StateName column: " + attrStateName.toString());
			}

			transformTable.insertColumn(ixColStateName, attrStateName);
		}
		// ------------------------------------------------------------------

		if (attrStatus == null)
		{
			// Column does not exist. Need to create
			String sShortColumnName = "STATUS";
			String sColumnName = sContextDefinition + "." + sShortColumnName;

			PBasedModel model = new PBasedModel(sColumnName, sClassName, "Status");
			model.putProperty("-16002", sContextDefinition);
			model.putProperty("-16000", sContextDefinition);
			model.putProperty("-16004", sAffinityName);
			model.putProperty("-16003", sShortColumnName);
			model.putProperty("-16005", new Long(4L));
			model.putProperty("-16006", new Integer(28));
			model.putProperty("-16009", bundle.getString("KFWz001508"));
			model.putProperty("-16026", Boolean.FALSE);

			try
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("KeyedContext " + instanceID + " Creating " + sColumnName + " Attribute");
				}

				attrStatus = (Attribute) Attribute.make(model);

				// Status values come from the enumeration set on column 0 of the input table,
				// placed in a new PropertySet on the new attribute.
				Attribute attrOrigStatus = (Attribute)transTableModel.getColumn(0);

				PropertySet psCurrentEvents = new PropertySet((PropertySet)attrOrigStatus.getProperty("-16015"));

				attrStatus.putProperty( "-16015", psCurrentEvents );
			}
			catch (InvalidObjException ioe)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: InvalidObjException Creating Status Attribute: " + ioe.toString());
				}
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: Creating Status Attribute: " + e.toString());
				}
			}
		}

		// ------------------------------------------------------------------
		if (attrStatus == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Status column not inserted");
			}
		}
		else
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting Status column: " + attrStatus.toString());
			}

			// Status goes to index 1, just after StateName at index 0.
			transformTable.insertColumn(ixColStatus, attrStatus);
		}
		// ------------------------------------------------------------------

		if (attrOwner == null)
		{
			// Column does not exist. Need to create
			String sShortColumnName = "OWNER";
			String sColumnName = sContextDefinition + "." + sShortColumnName;

			PBasedModel model = new PBasedModel(sColumnName, sClassName, "Owner");
			model.putProperty("-16002", sContextDefinition);
			model.putProperty("-16000", sContextDefinition);
			model.putProperty("-16003", sShortColumnName);
			model.putProperty("-16004", sAffinityName);
			model.putProperty("-16005", new Long(4L));
			model.putProperty("-16009", bundle.getString("KFWz001526"));
			model.putProperty("-16006", new Integer(32));
			model.putProperty("-16026", Boolean.FALSE);

			try
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("KeyedContext " + instanceID + " Creating " + sColumnName + " Attribute");
				}

				attrOwner = (Attribute) Attribute.make(model);
			}
			catch (InvalidObjException ioe)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: InvalidObjException Creating Owner Attribute: " + ioe.toString());
				}
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: Creating Owner Attribute: " + e.toString());
				}
			}
		}

		// ------------------------------------------------------------------
		if (attrOwner == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Owner column not inserted");
			}
		}
		else
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting Owner column: " + attrOwner.toString());
			}

			// Owner column sits at index 2; transformTable writes input column 10 into this cell
			// when that column exists.
			transformTable.insertColumn(ixColOwner, attrOwner);
		}
		// ------------------------------------------------------------------

		if (attrSitDisplayName == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Situation Display Name column not inserted");
			}
		}
		else
		{
			// Already exists. Need to change its display label
			attrSitDisplayName.putProperty("-16009", bundle.getString("KFWz001509"));
			// With long names on, the full name fills this column, so its width from the input is
			// kept; otherwise it is set to 32.
			if (!SituationHelper.isSituationLongNameEnabled)
			{
				attrSitDisplayName.putProperty("-16006", new Integer(32));
			}

			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting Situation Display Name column: " + attrSitDisplayName.toString());
			}

			// Reused input column 1 becomes event console index 3.
			transformTable.insertColumn(ixColSitDisplayName, attrSitDisplayName);
		}

		if (attrDispItem == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Item column not inserted");
			}
		}
		else
		{
			// Already exists. Need to change its display label
			attrDispItem.putProperty("-16009", bundle.getString("KFWz001515"));
			// Item label and width are set on the attribute taken from input column 2 before it is
			// placed at index 4.
			attrDispItem.putProperty("-16006", new Integer(32));

			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting Item column: " + attrDispItem.toString());
			}

			transformTable.insertColumn(ixColDispItem, attrDispItem);
		}

		// Source is always built here while attrSource is null; its cell is filled from input
		// column 3 in transformTable.
		if (attrSource == null)
		{
			// Column does not exist. Need to create
			String sShortColumnName = "SOURCE";
			String sColumnName = sContextDefinition + "." + sShortColumnName;

			PBasedModel model = new PBasedModel(sColumnName, sClassName, "Source");
			model.putProperty("-16002", sContextDefinition);
			model.putProperty("-16000", sContextDefinition);
			model.putProperty("-16003", sShortColumnName);
			model.putProperty("-16004", sAffinityName);
			model.putProperty("-16005", new Long(4L));
			model.putProperty("-16009", bundle.getString("KFWz001510"));
			model.putProperty("-16006", new Integer(32));
			model.putProperty("-16026", Boolean.FALSE);

			try
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("KeyedContext " + instanceID + " Creating " + sColumnName + " Attribute");
				}

				attrSource = (Attribute) Attribute.make(model);
			}
			catch (InvalidObjException ioe)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: InvalidObjException Creating Source Attribute: " + ioe.toString());
				}
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: Creating Source Attribute: " + e.toString());
				}
			}
		}

		// ------------------------------------------------------------------
		if (attrSource == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Source column not inserted");
			}
		}
		else
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting Source column: " + attrSource.toString());
			}

			// Source takes index ixColOrigin1 (5), the slot that later receives the input origin
			// value of each row.
			transformTable.insertColumn(ixColOrigin1, attrSource);
		}
		// ------------------------------------------------------------------

		if (attrImpact == null)
		{
			// Column does not exist. Need to create
			String sShortColumnName = "IMPACT";
			String sColumnName = sContextDefinition + "." + sShortColumnName;

			PBasedModel model = new PBasedModel(sColumnName, sClassName, "Impact");
			model.putProperty("-16002", sContextDefinition);
			model.putProperty("-16000", sContextDefinition);
			model.putProperty("-16003", sShortColumnName);
			model.putProperty("-16004", sAffinityName);
			model.putProperty("-16005", new Long(4L));
			model.putProperty("-16009", bundle.getString("KFWz001511"));
			model.putProperty("-16006", new Integer(32));
			model.putProperty("-16026", Boolean.FALSE);

			try
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("KeyedContext " + instanceID + " Creating " + sColumnName + " Attribute");
				}

				attrImpact = (Attribute) Attribute.make(model);
			}
			catch (InvalidObjException ioe)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: InvalidObjException Creating Impact Attribute: " + ioe.toString());
				}
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: Creating Impact Attribute: " + e.toString());
				}
			}
		}

		// ------------------------------------------------------------------
		if (attrImpact == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Impact column not inserted");
			}
		}
		else
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting Impact column: " + attrImpact.toString());
			}

			transformTable.insertColumn(ixColImpact, attrImpact);
		}
		// ------------------------------------------------------------------

		if (attrGlobalTime == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Global Timestamp column not inserted");
			}
		}
		else
		{
			// Already exists. Need to change its display label
			attrGlobalTime.putProperty("-16009", bundle.getString("KFWz001512"));
			attrGlobalTime.putProperty("-16006", new Integer(28));

			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting (Opened) Global Timestamp column: " + attrGlobalTime.toString());
			}

			// Opened time keeps its input values; updateAge reads this column to compute each
			// row's age.
			transformTable.insertColumn(ixColGlobalTime, attrGlobalTime);
		}

		if (attrAge == null)
		{
			// Column does not exist. Need to create
			String sShortColumnName = "AGE";
			String sColumnName = sContextDefinition + "." + sShortColumnName;

			PBasedModel model = new PBasedModel(sColumnName, sClassName, "Age");
			model.putProperty("-16002", sContextDefinition);
			model.putProperty("-16000", sContextDefinition);
			model.putProperty("-16003", sShortColumnName);
			model.putProperty("-16004", sAffinityName);
			model.putProperty("-16005", new Long(2L));
			model.putProperty("-16009", bundle.getString("KFWz001513"));
			model.putProperty("-16006", new Integer(28));
			model.putProperty("-16026", Boolean.FALSE);
			// The AGE column carries a custom property set whose TYPE entry is "kfw.Age", stored
			// under "-16016A".
			PropertySet cps = new PropertySet();
			cps.putProperty("TYPE", "kfw.Age");
			model.putProperty("-16016A", cps);

			try
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("KeyedContext " + instanceID + " Creating " + sColumnName + " Attribute");
				}

				attrAge = (Attribute) Attribute.make(model);
			}
			catch (InvalidObjException ioe)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: InvalidObjException Creating Age Attribute: " + ioe.toString());
				}
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: Creating Age Attribute: " + e.toString());
				}
			}
		}

		// ------------------------------------------------------------------
		if (attrAge == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Age column not inserted");
			}
		}
		else
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting Age column: " + attrAge.toString());
			}

			// Age values are minutes since the global time, written by updateAge at index 8.
			transformTable.insertColumn(ixColAge, attrAge);
		}
		// ------------------------------------------------------------------

		if (attrMessage == null)
		{
			// Column does not exist. Need to create
			String sShortColumnName = "MESSAGE";
			String sColumnName = sContextDefinition + "." + sShortColumnName;

			PBasedModel model = new PBasedModel(sColumnName, sClassName, "Message");
			model.putProperty("-16002", sContextDefinition);
			model.putProperty("-16000", sContextDefinition);
			model.putProperty("-16003", sShortColumnName);
			model.putProperty("-16004", sAffinityName);
			model.putProperty("-16005", new Long(4L));
			model.putProperty("-16009", bundle.getString("KFWz001514"));
			model.putProperty("-16006", new Integer(64));
			// Message is the only generated column given an extra "-16016D" value of 48 besides
			// its width of 64.
			model.putProperty("-16016D", new Integer(48));
			model.putProperty("-16026", Boolean.TRUE);

			try
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("KeyedContext " + instanceID + " Creating " + sColumnName + " Attribute");
				}

				attrMessage = (Attribute) Attribute.make(model);
			}
			catch (InvalidObjException ioe)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: InvalidObjException Creating Message Attribute: " + ioe.toString());
				}
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: Creating Message Attribute: " + e.toString());
				}
			}
		}

		// ------------------------------------------------------------------
		if (attrMessage == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Message column not inserted");
			}
		}
		else
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting Message column: " + attrMessage.toString());
			}

			transformTable.insertColumn(ixColMessage, attrMessage);
		}
		// ------------------------------------------------------------------

		if (attrEventID == null)
		{
			// Column does not exist. Need to create
			String sShortColumnName = "EVENTID";
			String sColumnName = sContextDefinition + "." + sShortColumnName;

			PBasedModel model = new PBasedModel(sColumnName, sClassName, "EventID");
			model.putProperty("-16002", sContextDefinition);
			model.putProperty("-16000", sContextDefinition);
			model.putProperty("-16003", sShortColumnName);
			model.putProperty("-16004", sAffinityName);
			model.putProperty("-16005", new Long(2L));
			model.putProperty("-16009", bundle.getString("KFWz001516"));
			model.putProperty("-16006", new Integer(12));
			// EventID is the only generated column that also sets "-16011"; assignNewRowUID and
			// assignRowUID write row UIDs into this column's cell.
			model.putProperty("-16011", new Long(2L));
			model.putProperty("-16026", Boolean.TRUE);

			try
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("KeyedContext " + instanceID + " Creating " + sColumnName + " Attribute");
				}

				attrEventID = (Attribute) Attribute.make(model);
			}
			catch (InvalidObjException ioe)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: InvalidObjException Creating EventID Attribute: " + ioe.toString());
				}
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: Creating EventID Attribute: " + e.toString());
				}
			}
		}

		// ------------------------------------------------------------------
		if (attrEventID == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("EventID column not inserted");
			}
		}
		else
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting EventID column: " + attrEventID.toString());
			}

			transformTable.insertColumn(ixColEventID, attrEventID);
		}
		// ------------------------------------------------------------------

		// Insert additional columns
		if (attrOrigin2 == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Origin Node column not inserted");
			}
		}
		else
		{
			attrOrigin2.putProperty("-16009", bundle.getString("KFWz001519"));
			attrOrigin2.putProperty("-16006", new Integer(32));
			attrOrigin2.putProperty("-16026", Boolean.TRUE);

			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting Origin Node column: " + attrOrigin2.toString());
			}

			transformTable.insertColumn(ixColOrigin2, attrOrigin2);
		}

		if (attrLocalTime == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Opened column not inserted");
			}
		}
		else
		{
			attrLocalTime.putProperty("-16009", bundle.getString("KFWz001521"));
			attrLocalTime.putProperty("-16006", new Integer(28));

			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting localTime column: " + attrLocalTime.toString());
			}

			transformTable.insertColumn(ixColLocalTime, attrLocalTime);
		}

		if (attrOriginHub == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Event Hub column not inserted");
			}
		}
		else
		{
			attrOriginHub.putProperty("-16009", bundle.getString("KFWz001522"));
			attrOriginHub.putProperty("-16026", Boolean.TRUE);

			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting Event Hub column: " + attrOriginHub.toString());
			}

			transformTable.insertColumn(ixColOriginHub, attrOriginHub);
		}

		// insert Note column...
		if (attrNote == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Note column not inserted");
			}
		}
		else
		{
			attrNote.putProperty("-16009", bundle.getString("KFWz001524"));

			if (function.isTracing(classOf.Detail))
			{
				function.print("Inserting Note column: " + attrNote.toString());
			}

			transformTable.insertColumn(ixColNote, attrNote);
		}
		// Index 15 exists only in long-name mode, matching the optional cell 15 in transformTable.
		if (SituationHelper.isSituationLongNameEnabled)
		{
			if (attrSitName == null)
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("Situation Name not inserted");
				}
			}
			else
			{
				attrSitName.putProperty("-16009", bundle.getString("KFWz001527"));
				attrSitName.putProperty("-16006", 32);

				if (function.isTracing(classOf.Detail))
				{
					function.print("Inserting Situation Name column: " + attrSitName.toString());
				}

				transformTable.insertColumn(ixColSitName, attrSitName);
			}
		}

		function.exit();
	}
	/**
	 * Public so the key definition can be reset later; it always leaves keyDefinition null.
	 */
	public void setDefaultKeyDefinition()
	{
		Function function = unit.entry(entryOf.Public, "setDefaultKeyDefinition()");

		// Force unknown key definition
		if (function.isTracing(classOf.Detail))
		{
			function.print("Not implemented for KeyedContext. Setting KeyDefinition to null");
		}

		keyDefinition = null;

		function.exit();

	}
	@Override
	public void setModel(PBasedModel baseModel)
	{
		Function function = unit.entry(entryOf.Public, "setModel()");

		// A null model leaves the current delta model, events and timer untouched.
		if (baseModel == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Input model is null. Model not set");
			}
			function.exit();
			return;
		}

		// Transform, delta rebuild and merge run under the context lock, so the aging timer and
		// other updates never see a half-built delta model.
		synchronized (getContextLock())
		{
			// Transform the table only if it has not been transformed already
			PBasedTable outTable;
			// An input already tagged "-20003" = "Y" is used directly, because transforming it
			// again would read event console columns as situation columns.
			if (isModelTransformed(baseModel))
			{
				outTable = (PBasedTable) baseModel;
			}
			else
			{
				// The result is the shared transformTable object, which the next transformTable
				// call clears, so it is consumed fully before setModel returns.
				outTable = transformTable((PBasedTable) baseModel, null, null, true);
			}

			// Initialize delta model by copying description from input description. Then add records
			initializeDeltaModel(outTable);

			// Create Events HashTable
			if (eventsNonClosed == null)
			{
				eventsNonClosed = new Hashtable(250);
			}

			// Purpose is read from the untransformed input, not from outTable.
			String sTablePurpose = (String) baseModel.getProperty("-1021");

			// REPORT tables only define columns here; their rows are not merged into the open
			// events.
			if (sTablePurpose.equals("REPORT"))
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("Table type is REPORT. Skipping addition of rows");
				}
			}
			else
			{
				int iRowCount = outTable.getRowCount();
				if (iRowCount > 0)
				{
					// Each row is merged by key and then checked for atomized events to remove,
					// filling deltaModel in the process.
					updateModel(outTable, iRowCount);
				}
			}

			// The superclass receives deltaModel, not the transformed table, so adapters see the
			// changes from this merge.
			super.setModel(deltaModel);

			// Start aging timer if applicable
			if (agingTimer == null)
			{
				startAgingTimer();
			}
		}

    function.exit();
	}
	private void clearDeltaModel()
	{
		Function function = unit.entry(entryOf.Private, "clearDeltaModel()");

		// Empties the rows only; the column description and table object stay so getAllRows can
		// refill it.
		if (deltaModel != null)
		{
			deltaModel.clear();
		}

		function.exit();

	}
	protected void clearHashtable()
	{
		Function function = unit.entry(entryOf.Restricted, "clearHashtable()");

		// The map object is kept, so later updates can continue to add to it.
		if (eventsNonClosed != null)
		{
			eventsNonClosed.clear();
		}

		function.exit();

	}
	private void initializeDeltaModel(PBasedTable outTable)
	{
		Function function = unit.entry(entryOf.Private, "initializeDeltaModel()");

		if (function.isTracing(classOf.Detail))
		{
			function.print("Input TableModel columns is: " + outTable.getColumns().getClass().getName());
			if (outTable.getColumns() instanceof PBasedList)
			{
				Enumeration e = ((PBasedList) outTable.getColumns()).elements();
				String sColumnID = null;
				while (e.hasMoreElements())
				{
					PBased pbColumn = (PBased) e.nextElement();
					sColumnID = (String) pbColumn.getProperty("-1020");
					function.print("Column ID: " + sColumnID);
				}
				sColumnID = null;
			}
			else
			{
				function.print("Input TableModel Columns are not PBasedList. Skipping dump.");
			}
		}

		// The delta table takes the ID, purpose and columns of outTable with an empty DList as its
		// row store.
		deltaModel = new PBasedTable(outTable.getProperty("-1020"), (String) outTable.getProperty("-1021"), outTable.getColumns(), new DList());

		function.exit();

	}
	public void startAgingTimer()
	{
		Function function = unit.entry(entryOf.Public, "startAgingTimer()");

		// Restarting goes through stopAgingTimer, which also drops the listener, so a fresh
		// listener is built below.
		if (agingTimer != null)
		{
			// Stop existing timer
			stopAgingTimer();
			agingTimer = null;
		}

		if (agingActionListener == null)
		{
			// Built once and reused until stopAgingTimer releases it; it forwards each tick to
			// agingTimerFired.
			agingActionListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent actionEvent)
				{
					Function function = unit2.entry(entryOf.Public, "actionPerformed()");
					if (function.isTracing(classOf.Detail))
					{
						function.print("KeyedContext " + instanceID + " Aging timer fired");
					}

					agingTimerFired();

					function.exit();
				}
			};
		}

		// Period is given in milliseconds: 60 seconds times 1000 gives 60000, one tick per minute;
		// a Swing Timer repeats by default and fires on the event dispatch thread.
		agingTimer = new Timer(agingTimePeriod * 1000, agingActionListener);
		
		// Start is posted to the event dispatch thread, and the Runnable holds its own reference
		// so it starts the timer made here even if agingTimer changes first.
		SwingUtilities.invokeLater( new Runnable()
		{
			Timer ageTimer = agingTimer;
			public void run()
			{
				ageTimer.start();
			}
		});
		
		function.exit();
	}
	public void stopAgingTimer()
	{
		Function function = unit.entry(entryOf.Public, "stopAgingTimer()");

		// agingTimer must not be null here; cleanup and startAgingTimer check it before calling.
		agingTimer.stop();
		if (agingActionListener != null)
		{
			agingTimer.removeActionListener(agingActionListener);
			// Dropping the listener forces startAgingTimer to build a new one on its next call.
			agingActionListener = null;
		}
		agingTimer = null;

		function.exit();
	}
	public void agingTimerFired()
	{
		Function function = unit.entry(entryOf.Public, "agingTimerFired()");

		// Holds the context lock while updating ages, so ticks never overlap a merge that is
		// adding or removing open events.
		synchronized (getContextLock())
		{
			Enumeration adapters = getAdapters();

			if (adapters != null)
			{
				while (adapters.hasMoreElements())
				{
					Adapter adapter = (Adapter) adapters.nextElement();

					// Only EventConsoleAdapter instances are told about the tick; other adapters
					// are skipped.
					if (adapter instanceof EventConsoleAdapter)
					{
						/** 
						 * Call agingTimerFired( ) operation of the EventConsoleAdapter
						 */
						((EventConsoleAdapter) adapter).agingTimerFired();
					}
				}
			}

			if (eventsNonClosed != null)
			{
				PBasedArray row = null;
				Enumeration e = eventsNonClosed.elements();
				while (e.hasMoreElements())
				{
					row = (PBasedArray) e.nextElement();
					// Ignore null rows.
					if (row != null)
					{
						// Rows whose deltastat is missing, empty or "N" keep their current AGE
						// value.
						String sDeltaStat = (String) row.getProperty(KeyedContext.ISITSTSH_DELTASTAT);
						// Ignore rows without deltastat.
						if (sDeltaStat != null && sDeltaStat.length() != 0)
						{
							// Ignore closed events.
							if (!sDeltaStat.equals("N"))
							{
								updateAge(row);
							}
						}
					}
				}
			}
		}

		function.exit();
	}
	public void requestAdapterComponentUpdateFromModel()
	{
		Function function = unit.entry(entryOf.Public, "requestAdapterComponentUpdateFromModel()");

		// Posted to the event dispatch thread and run without the context lock; function.exit runs
		// before the update does.
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				Adapter adapter;

				Enumeration adapters = getAdapters();

				if (adapters != null)
				{
					while (adapters.hasMoreElements())
					{
						// Every registered adapter is cast to PresentationAdapter, so the context
						// expects only that kind here.
						adapter = (Adapter) adapters.nextElement();
						((PresentationAdapter) adapter).updateComponentFromModel();
					}
				}
			}
		});

		function.exit();
	}
	/**
	 * Assigns a new row UID to the input row and returns it, or null if it can't be assigned
	 * 
	 * @param rowToSet com.objectspace.jgl.Sequence
	 * @return java.lang.Integer
	 */
	public Integer assignNewRowUID (Sequence rowToSet)
	{
		Function function = unit.entry(entryOf.Public, "assignNewRowUID()");

		Integer id = null;

		if (rowToSet == null)
		{
			if (function.isTracing(classOf.Error))
			{
				function.print("Input row is null");
			}
		}
		else if (rowToSet instanceof PBasedSequence)
		{
			PBasedSequence row = (PBasedSequence) rowToSet;

			// Assume not already assigned
			rowUID = rowUID + 1;
			id = new Integer(rowUID);

			// Assumption: Array implementation will place item at specified position or
			// overwrite if there already
			row.put(ixColEventID, id);

			// Also, stash in properties
			row.putProperty( "-13026", id );
			row.putProperty( "-1020", id );
		}
		else if (function.isTracing(classOf.Error))
		{
			// Only PBasedSequence rows get an id; any other type returns null and leaves the
			// counter unchanged.
			function.print("Input row is invalid type: " + rowToSet.getClass().getName());
		}

		return (Integer) function.exitFunction( id );

	}
	/**
	 * Sets row UID for input row to specified value. Returns previous value
	 * 
	 * @param rowToSet com.objectspace.jgl.Sequence
	 * @param iRowUID java.lang.Integer
	 * @return java.lang.Integer
	 */
	public Integer assignRowUID( Sequence rowToSet,
															 Integer iRowUID )
	{
		Function function = unit.entry( entryOf.Public,
																		"assignRowUID()" );

		Integer id = null;

		if( rowToSet == null )
		{
			if( function.isTracing( classOf.Error ) )
			{
				function.print( "Input row is null" );
			}
		}
		else if( (iRowUID == null) || (iRowUID.intValue() < -1 ) )
		{
			if( function.isTracing( classOf.Error ) )
			{
				function.print( "Input RowUID is null or empty" );
			}
		}
		else if (rowToSet instanceof PBasedSequence)
		{
			PBasedSequence row = (PBasedSequence) rowToSet;

			// Verify already assigned
			id = (Integer) row.getProperty("-13026");

			// If already assigned, display appropriate message
			if (function.isTracing(classOf.Detail))
			{
				if (id == null)
				{
					function.print("Assigning RowUID " + iRowUID + " to input row");
				}
				else
				{
					function.print("Replacing RowUID " + id + " with RowUID " +
												 iRowUID );
				}
			}

			// Assumption: Array implementation will place item at specified position or
			// overwrite if there already
			row.put(ixColEventID, iRowUID);

			// Also, stash in properties
			row.putProperty( "-13026", iRowUID );
			row.putProperty( "-1020", iRowUID );
		}
		else if (function.isTracing(classOf.Error))
		{
			function.print("Input row is invalid type: " + rowToSet.getClass().getName());
		}

		return (Integer) function.exitFunction(id);
	}
	/**
	 * Transforms the situation status rows of the input table into the
	 * event console table layout.
	 * @return PBasedTable The transformed table
	 */
	public PBasedTable transformTable(PBasedTable table, MappedEvent event,
      String sObjectID, boolean updateEventList)
	{
		Function function = unit.entry(entryOf.Public, "transformTable()");

		if (table == null)
		{
			if (function.isTracing(classOf.Error))
			{
				function.print("Input PBasedTable is null. Skipping");
			}
		}
		else
		{
			synchronized (getContextLock())
			{
				// Verify that the model has been initialized
				if (transformTable == null)
				{
					// The first call builds the column layout from this table's columns; later
					// calls keep that layout and only clear its rows.
					createTransformTable(table);
				}
				else
				{
					// Already created. Clear table
					transformTable.clear();
				}

			  // An explicit event takes priority; otherwise the table's own "-1025" property is
			  // used, and both may be null.
			  MappedEvent mappedEvent = event;
				if (mappedEvent == null)
				{
					// Fall back to the event info of the input table
					mappedEvent = (MappedEvent) table.getProperty("-1025");

					if (mappedEvent == null)
					{
						if (function.isTracing(classOf.Detail))
						{
							function.print("EventInfo not available");
						}
					}
				}

				if( sObjectID == null )
				{
					if( function.isTracing( classOf.Detail ) )
					{
						function.print( "Input ObjectID is null" );
					}
				}

				int iRowCount = table.getRowCount();
				int iRow = 0;

				// Positions of the situation status columns in the input; input columns 8 and 9
				// are not read.
				int ixState = 0;
				int ixSitName = 1;
				int ixAtomize = 2;
				int ixOrigin1 = 3;
				int ixGlobalTime = 4;
				int ixLocalTime = 5;
				int ixOrigin2 = 6;
				int ixType = 7;
				int ixOwner = 10;
				int ixSitFullName = 11;

				if (function.isTracing(classOf.Detail))
				{
					function.print("Rows to be transformed: " + iRowCount);
				}

				PBasedArray row;
				for (iRow = 0; iRow < iRowCount; iRow++)
				{
					// Cells 0 to 10 are filled in order, empty strings marking cells that are
					// replaced once the row is accepted.
					row = new PBasedArray();

					row.insert(0, "");

					String sState = "";
					Object objState = table.getCell(iRow, ixState);
					if (objState != null)
					{
						sState = (String) objState;
					}
					// Cell 1 (Status column) holds the raw situation state code, while the mapped
					// status goes only into the EVENTCONSOLE.STATUS property.
					row.insert(1, sState);

					row.insert(2, "");

					String sSitName = (String) table.getCell(iRow, ixSitName);
					String sSitFullName = sSitName;
					// With long names on and input column 11 present, cell 3 shows the full name
					// and the short name goes to cell 15 further down.
					if( SituationHelper.isSituationLongNameEnabled )
					{
						if( ixSitFullName < table.getColumnCount() )
						{
							sSitFullName = (String) table.getCell(iRow, ixSitFullName);
						}
					}
					if( sSitFullName != null )
					{
						row.insert(3, sSitFullName);
					}
					else
					{
						row.insert(3, "");
					}

					Object objAtomize = table.getCell(iRow, ixAtomize);
					if (objAtomize != null)
					{
						row.insert(4, objAtomize);
					}
					else
					{
						row.insert(4, "");
					}

					row.insert(5, "");
					row.insert(6, "");

					Object objGlobalTime = table.getCell(iRow, ixGlobalTime);
					if (objGlobalTime != null)
					{
						row.insert(7, objGlobalTime);
					}
					else
					{
						row.insert(7, "");
					}

					row.insert(8, "");
					row.insert(9, "");
					row.insert(10, "");

					Object objOrigin1 = table.getCell(iRow, ixOrigin1);
					if (objOrigin1 != null)
					{
						row.insert(11, objOrigin1);
					}

					Object objLocalTime = table.getCell(iRow, ixLocalTime);
					if (objLocalTime != null)
					{
						row.insert(12, objLocalTime);
					}

					Object objOrigin2 = table.getCell(iRow, ixOrigin2);
					if (objOrigin2 != null)
					{
						row.insert(13, objOrigin2);
					}

					Object objType = table.getCell(iRow, ixType);
					if (objType != null)
					{
						row.insert(14, objType);

						// Input type 1 marks the row expandable; any other type value marks it not
						// expandable, and every row starts collapsed.
						row.putProperty("EVENTCONSOLE_EXPANDABLE",
						((Integer) objType).intValue() == 1 ? Boolean.TRUE : Boolean.FALSE);
						row.putProperty("EVENTCONSOLE_ISEXPANDED", Boolean.FALSE);
					}

					// Situation name column
					if( SituationHelper.isSituationLongNameEnabled )
					{
						if( sSitName != null )
						{
							row.insert(15, sSitName);
						}
					}

					// A null mapping skips the row entirely; the base mapSituationStatus returns
					// the state as given and sState is never null, so here every row is kept.
					String sStatus = mapSituationStatus(sState);
					boolean bDelStatusNs = false;
					boolean bClosed = false;
					boolean bDelete = false;
					boolean bPending = false;
					if (sStatus == null)
					{
						if (function.isTracing(classOf.Detail))
						{
							function.print("Situation state " + sState + " not mappable. Skipping");
						}
					}
					else
					{
						SeverityCell sCell = new SeverityCell();

						// Without event info the SeverityCell keeps its defaults and the delete,
						// pending and closed flags stay false.
						if (mappedEvent == null)
						{
							if (function.isTracing(classOf.Detail))
							{
								function.print("EventInfo not available");
							}
						}
						else
						{
							if (function.isTracing(classOf.Detail))
							{
								function.print("EventInfo available. StateName: " + mappedEvent.stateName + ", Severity: " + mappedEvent.severity);
							}

							bDelStatusNs = sState.equals("N");
							bDelete = sState.equals("D");
							bPending = sState.equals("P");
							bClosed = sState.equals("X");

							// States "N", "D" and "P" count as closed and lose expandability; "X"
							// counts as closed but keeps the expandable flag set above.
							if (bDelStatusNs || bDelete || bPending)
							{
								row.putProperty("EVENTCONSOLE_EXPANDABLE", false);
								bClosed = true;
							}

							sCell.setSeverity(transformTable, mappedEvent.severity, bClosed, mappedEvent.stateName, attrStateName);
						}

						row.put(0, sCell);

						String strOwner = "";
						// Input tables with fewer than eleven columns throw
						// IndexOutOfBoundsException here, which is swallowed so the owner cell
						// keeps its empty placeholder.
						try
						{
							strOwner = (String) table.getCell(iRow, ixOwner);
							if (strOwner != null)
							{
								row.put(2, strOwner);
							}
						}
						catch (IndexOutOfBoundsException ioob)
						{}

						// Overwrites the empty cell 5 with the input origin, so the Source column
						// shows the origin value.
						String strOrigin1 = (String) table.getCell(iRow, ixOrigin1);
						row.put(5, strOrigin1);

						// Impact data comes only from event info; without it cell 6 holds null and
						// the IMPACTRESID property is "".
						Array impactTree = mappedEvent == null ? null : (Array) mappedEvent.data;
						EventConsoleImpactTreeModel impactModel = getImpactTree(impactTree, bDelStatusNs);

						row.put(6, impactModel);

						String sAtomize = (String) table.getCell(iRow, ixAtomize);
						String sOrigin2 = (String) table.getCell(iRow, ixOrigin2);
						String sGlobalTime = (String) table.getCell(iRow, ixGlobalTime);
						String sLocalTime = (String) table.getCell(iRow, ixLocalTime);
						Integer iType = (Integer) table.getCell(iRow, ixType);

						if (sAtomize == null)
						{
							sAtomize = "";
						}

						if (sOrigin2 == null)
						{
							sOrigin2 = "";
						}

						// Add row to transformTable
						transformTable.addRow(row);

						// Calculate Age for added row
						if (bDelStatusNs == false)
						{
							updateAge(row);
						}
						else
						{
							transformTable.setCell(iRow, ixColAge, new Integer(Integer.MIN_VALUE));
						}

						// Add additional Row properties
						row.putProperty("-2003", sSitName);
						row.putProperty(KeyedContext.ISITSTSH_SITNAME, sSitName);
						row.putProperty(KeyedContext.ISITSTSH_FULLNAME, sSitFullName);
						row.putProperty(KeyedContext.ISITSTSH_ORIGINNODE, strOrigin1);
						row.putProperty(KeyedContext.ISITSTSH_ATOMIZE, sAtomize);
						row.putProperty(KeyedContext.ISITSTSH_DELTASTAT, sState);
						row.putProperty(KeyedContext.ISITSTSH_NODE, sOrigin2);
						row.putProperty(KeyedContext.ISITSTSH_GBLTMSTMP, sGlobalTime);
						row.putProperty(KeyedContext.ISITSTSH_LCLTMSTMP, sLocalTime);
						row.putProperty(KeyedContext.ISITSTSH_TYPE, iType);

						// Row type is kept in a property separate from the table purpose
						row.putProperty("-1021A", "EventConsoleRow");
						// The EVENTCONSOLE properties copy the mapped status and the values now
						// held in the display cells.
						row.putProperty(  "EVENTCONSOLE.STATUS",
															  sStatus );
						row.putProperty(  "EVENTCONSOLE.SOURCE",
															  transformTable.getCell( iRow, ixColOrigin1 ) );
						row.putProperty(  "EVENTCONSOLE.IMPACT",
															  transformTable.getCell( iRow, ixColImpact ) );
						row.putProperty(  "EVENTCONSOLE.AGE",
															  transformTable.getCell( iRow, ixColAge ) );
						row.putProperty(  "EVENTCONSOLE.MESSAGE",
															  transformTable.getCell( iRow, ixColMessage ) );
						row.putProperty(  "EVENTCONSOLE.EVENTID",
															  transformTable.getCell( iRow, ixColEventID ) );
						row.putProperty(  "EVENTCONSOLE.STATENAME",
															  mappedEvent == null ? null : mappedEvent.stateName );
						row.putProperty(  "EVENTCONSOLE.IMPACTRESID",
															  getImpactRootName( impactTree ) );

						// Severity property is -1 when no event info exists; otherwise severity,
						// its string form, state name and the event itself are stored.
						if (mappedEvent == null)
						{
							row.putProperty("-4275", new Integer(-1));
						}
						else
						{
							row.putProperty("-4275", new Integer(mappedEvent.severity));
							row.putProperty ("-16505",
								                 Integer.toString (mappedEvent.severity));
							row.putProperty ("-16504",
								                 mappedEvent.stateName);
							row.putProperty("-1025", mappedEvent);
						}

						// Add object id to row
						if( sObjectID != null )
						{
							row.putProperty( "-13027",
															 sObjectID );
						}

						// Set the owner of the row
						row.putProperty( "-16554", strOwner );

					}

				}

				// Mark the model as transformed
				setModelTransformed(transformTable, true);
			}
		}

		return (PBasedTable) function.exitFunction(transformTable);

	}
	/**
	 * Returns type and situation name as an impact tree model
	 *
	 * @param impactTree Array
	 * @param bDelStatusNs boolean
	 * @return candle.fw.pres.adapters.EventConsoleImpactTreeModel
	 */
	public EventConsoleImpactTreeModel getImpactTree( Array impactTree,
		                                                boolean bDelStatusNs )
	{
		Function function = unit.entry(entryOf.Public, "getImpactTree(Array,boolean)");

		EventConsoleImpactTreeModel impactModel = null;

		if( impactTree != null )
		{
			Array impactNode = (Array) impactTree.at( 0 );
			String sImpactType = (String) impactNode.at( 3 );
			String sImpactResID = (String) impactNode.at( 4 );
			String sImpactNodeID = (String) impactNode.at( 2 );

			EventConsoleImpactTreeNode impactRoot;

				// The whole tree array is handed to the root node, so the model is built from the
				// same array as the row data.
				impactRoot = new EventConsoleImpactTreeNode( sImpactResID,
				                                             sImpactType,
				                                             sImpactNodeID,
																										 impactTree );

			impactModel = new EventConsoleImpactTreeModel( impactRoot );
		}

		return (EventConsoleImpactTreeModel) function.exitFunction( impactModel );
	}
	/**
	 * Reads index 4 of the first node, returning "" when the tree is null or that entry is null.
	 */
	public String getImpactRootName( Array impactTree )
	{
		Function function = unit.entry(entryOf.Public, "getImpactRootName(Array)");
		
		String rootImpactName = "";

		if( impactTree != null )
		{
			Array impactNode = (Array) impactTree.at( 0 );
			rootImpactName = (String) impactNode.at( 4 );

			if( rootImpactName == null )
			{
				rootImpactName = "";
			}
		}
			
		return (String) function.exitFunction( rootImpactName );
	}
	/**
	 * Returns the current hub delta in milliseconds
	 * @return int
	 */
	public int getHubDelta()
	{
		int iDelta = 0;
		int iDeltaInSecs = 0;

		try
		{
			// Delta is given in seconds and converted to milliseconds: 5 seconds gives 5000.
			iDeltaInSecs = CNPGlobalAppContext.getHUBDelta();
			iDelta = iDeltaInSecs * 1000;
		}
		catch (IllegalStateException e)
		{
			// Hub delta not set yet, use REALLY big value
			iDelta = Integer.MAX_VALUE;
		}

		return iDelta;
	}
	/**
	 * Returns the age in minutes of the given timestamp, adjusted by the hub delta.
	 */
	public int getAge(String globalTime, int hubDelta )
	{
		int age = -1;

		// First convert string to a Calendar object
		Calendar resultTime = FW_Utility.calendarFromCTTimeStamp(
			globalTime, false );
		Date resultDate = Calendar.getInstance().getTime();
		Date igTime = resultTime.getTime();

		long systemTime = resultDate.getTime();
		long eventTime = igTime.getTime();

		// Apply hub delta
		eventTime = eventTime + hubDelta;

		// convert to minutes
		age = (int) Math.max(-1, (systemTime - eventTime) / 60000);

		// set minimum age to 0
		if (age < 0 )
		{
			age = 0;
		}

		return age;
	}
	/**
	 * Recomputes the value of the AGE column of the input row.
	 *
	 * @param row candle.fw.model.PBasedArray
	 */
	public void updateAge(PBasedArray row )
	{
		Function function = unit.entry(entryOf.Public, "updateAge(PBasedArray)");

		if (row == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Input row is null. Skipping");
			}
		}
		else
		{
			int hubDelta = getHubDelta();

			// Convert event time to age in mins from now
			int age = getAge((String) row.at(ixColGlobalTime), hubDelta);

			// set age in the row
			row.put(ixColAge, new Integer(age));
		}

		function.exit();

	}
	/**
	 * Returns the state unchanged, so the status property equals the raw code; transformTable
	 * treats a null return as a row to skip.
	 */
	public String mapSituationStatus(String state)
	{
		Function function = unit.entry(entryOf.Public, "mapSituationStatus()");

		if (function.isTracing(classOf.Detail))
		{
			function.print("Not implemented. Must be overridden");
		}

		return (String) function.exitFunction( state );

	}
	/**
	 * Returns the node unchanged.
	 */
	public String transformOriginNode(String node)
	{
		Function function = unit.entry(entryOf.Public, "transformOriginNode()");

		return (String) function.exitFunction( node );
	}
	/**
	 * Returns the node unchanged.
	 */
	public String transformImpactNode(String node)
	{
		Function function = unit.entry(entryOf.Public, "transformImpactNode()");

		return (String) function.exitFunction( node );

	}
	/**
	 * Returns the situation name unchanged.
	 */
	public String transformSituationName(String sitName)
	{
		Function function = unit.entry(entryOf.Public, "transformSituationName()");

		return (String) function.exitFunction( sitName );

	}
	/**
	 * Returns only the situation name; dispItem does not affect the result.
	 */
	public String transformSituationNameAndDisplayItem(String sitName, String dispItem)
	{
		Function function = unit.entry(entryOf.Public, "transformSituationNameAndDisplayItem()");

		return (String) function.exitFunction( sitName );

	}
	/**
	 * Joins the row properties named by keyDefinition with "+": for SITNAME "CPU_High" and
	 * ORIGINNODE "nodeA" the key is "CPU_High+nodeA"; a missing property adds the text "null", and
	 * an empty definition gives "".
	 */
	public String composeKey (Sequence row)
	{
		Function function = unit.entry(entryOf.Public, "composeKey()");

		String sReturnKey = null;

		if (row == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Input row is null. Update not done");
			}
		}
		else
		{
			StringBuffer sbTemp = new StringBuffer();

			// With keyDefinition null, as the constructors leave it, the result is null.
			if (keyDefinition == null)
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("KeyDefinition is null");
				}
			}
			else
			{
				Enumeration e = keyDefinition.elements();
				String sKeyColumnPropertyName = "";
				while (e.hasMoreElements())
				{
					sKeyColumnPropertyName = (String) e.nextElement();
					// The row is cast to PBasedArray, so the key is read from row properties, not
					// from cells.
					String sKeyPart = String.valueOf(((PBasedArray) row).getProperty(sKeyColumnPropertyName));
					if (sbTemp.length() > 0)
					{
						sbTemp.append(KeyedContext.PLUS);
					}
					sbTemp.append(sKeyPart);
				}

				sReturnKey = sbTemp.toString();
			}
		}

		if (function.isTracing(classOf.Detail))
		{
			function.print("Composed key: " + sReturnKey);
		}

		return (String) function.exitFunction( sReturnKey );

	}
	/**
	 * Restores the model, synchronously or on a separate thread depending on mode.
	 *
	 * @param request candle.fw.model.PBasedRequest
	 * @param mode int
	 */
	@Override
	public void restoreModel( PBasedRequest request,
		                        int mode )
	{
		Function function = unit.entry(entryOf.Public, "restoreModel(PBasedRequest,int)");

		// A request that already has a result or a context that has already restored is left
		// alone.
		if (request.getResult() != null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Request already has non-null result. Skipping ModelRestore for KeyedContext " + instanceID);
			}
		}
		else if (started)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Request already started. Skipping ModelRestore for KeyedContext " + instanceID);
			}
		}
		else
		{
			// Mode 1 restores on a new thread and returns at once; any other mode restores on the
			// caller's thread.
			if (mode == 1)
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("Performing ModelRestore as ASYNC request");
				}

				new Thread()
				{
					@Override
					public void run()
					{
						restoreModel(request);
					}
				}
				.start();
			}
			else
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("Performing ModelRestore as SYNC request");
				}

				restoreModel(request);
			}
		}

		function.exit(); 

	}
	/**
	 * Restores the model synchronously and marks the context as started.
	 *
	 * @param request candle.fw.model.PBasedRequest
	 */
	protected void restoreModel( PBasedRequest request )
	{
		// Calls the superclass restore directly with mode 0, bypassing the two-argument override
		// above, and only then sets started.
		Function function = unit.entry(entryOf.Public, "restoreModel(PBasedRequest)");

		if (function.isTracing(classOf.Detail))
		{
			function.print("Restoring Model for KeyedContext " + instanceID);

			ContextGroup contextGroup = getContextGroup();

			if (contextGroup == null)
			{
				function.print("Warning: Context " + instanceID + " ContextGroup is null");
			}
		}

		super.restoreModel(request, 0);

		started = true;

		function.exit();

	}
	@Override
	public Object cloneDeep() throws CloneNotSupportedException
	{
		Function function = unit.entry(entryOf.Public, "cloneDeep()");

		// The clone starts with no group, adapter, transform table, delta model or UID count; only
		// properties and events are copied.
		KeyedContext contextClone = new KeyedContext();

		// Only copy properties and events.
		try
		{
         contextClone.initialize((MutablePBased) getProperties());
         // Hashtable.clone gives a new map that holds the same key and row objects as this
         // context's map.
         contextClone.setEvents(getEvents() == null ? null : (Hashtable) getEvents().clone());

		}
		catch (Exception e)
		{
			if (function.isTracing(classOf.Error))
			{
				function.print("EXCEPTION: KeyedContext clone initialization failed: " + e.toString());
				function.print("ContextDefinition: " + getProperties().toString());
			}
			// On any failure the half-built clone is cleaned up and null is returned.
			if (contextClone != null)
			{
				contextClone.cleanup();
				contextClone = null;
			}
		}

		return function.exitFunction( contextClone );

	}  // End cloneDeep()
	/**
	 * True only when property "-20003" is exactly "Y"; a null model or any other value gives
	 * false.
	 */
	public boolean isModelTransformed(PBasedModel model)
	{
		Function function = unit.entry(entryOf.Public, "isModelTransformed()");

		boolean bTransformed = false;

		if (model == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Input model is null");
			}
		}
		else
		{
			String sTransformed = (String) model.getProperty("-20003");
			if ((sTransformed != null) && (sTransformed.equals("Y")))
			{
				bTransformed = true;
			}
		}

		if (function.isTracing(classOf.Detail))
		{
			if (bTransformed == true)
			{
				function.print("Input model has been transformed");
			}
			else
			{
				function.print("Input model has not been transformed");
			}
		}

		return function.exitFunction( bTransformed );

	}
	/**
	 * Writes "Y" or "N" to property "-20003"; a null model is left alone.
	 */
	public void setModelTransformed(PBasedModel model, boolean bTransformed)
	{
		Function function = unit.entry(entryOf.Public, "setModelTransformed()");

		if (model == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Input model is null");
			}
		}
		else
		{
			// Mark table as transformed
			if (bTransformed == true)
			{
				model.putProperty("-20003", "Y");
				if (function.isTracing(classOf.Detail))
				{
					function.print("Input model set to transformed");
				}
			}
			else
			{
				model.putProperty("-20003", "N");
				if (function.isTracing(classOf.Detail))
				{
					function.print("Input model set to not transformed");
				}
			}
		}

		function.exit();

	}
	@Override
	public void cleanup()
	{
		Function function = unit.entry(entryOf.Public, "cleanup()");

		// The timer is stopped before the event map goes away, so no tick reaches a null map.
		if (agingTimer != null)
		{
			stopAgingTimer();
		}

		if (eventsNonClosed != null)
		{
			eventsNonClosed.clear();
			// After this, updateModel skips its work until setModel creates a new event map.
			eventsNonClosed = null;
		}

		severityEnums = null;

		super.cleanup();

		function.exit();

	}
	@Override
	protected boolean canModelBeRestored()
	{
		Function function = unit.entry(entryOf.Private, "canModelBeRestored()");

		// Restore is allowed only while no event map exists, so a context that has already built
		// or received events is not restored.
		boolean rbCanRestore = false;
		if (getEvents() == null)
		{
			rbCanRestore = true;
		}

		return function.exitFunction( rbCanRestore );

	}
	@Override
	public boolean isAdapterOkForDrop(Adapter adapter)
	{
		Function function = unit.entry(entryOf.Public, "isAdapterOkForDrop()");

		boolean rbOkForDrop = false;

		if (adapter == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Input Adapter is null");
			}
		}
		else
		{
			// Only KeyedTableAdapter instances are accepted; any other adapter or null gives
			// false.
			if (adapter instanceof KeyedTableAdapter)
			{
				rbOkForDrop = true;
			}

			if (function.isTracing(classOf.Detail))
			{
				if (rbOkForDrop == true)
				{
					function.print(adapter.getClass().getName() + " " + adapter.adapterID + " OK for Drop using this Context");
				}
				else
				{
					function.print(adapter.getClass().getName() + " " + adapter.adapterID + " not OK for Drop using this Context");
				}
			}
		}

		return function.exitFunction( rbOkForDrop );

	}
	@Override
	protected PBasedRequest createModelRequest() throws InvalidObjException
	{
		// Any exception from the superclass, not only InvalidObjException, is traced and turned
		// into a null result.
		Function function = unit.entry(entryOf.Public, "createModelRequest()");

		PBasedRequest req = null;
		try
		{
			req = super.createModelRequest();

		}
		catch (Exception e)
		{
			if (function.isTracing(classOf.Error))
			{
				function.print("EXCEPTION: Unable to create event request object: " + e.toString());
				function.print("EXCEPTION: Request Definition: " + req.toString());
			}
		}

		return (PBasedRequest) function.exitFunction( req );

	}

	/**
	 * Only traces entry and exit; the superclass handler is not called.
	 */
	@Override
	public void adapterActivated(Adapter adapter)
	{
		Function unit = KeyedContext.unit.entry(entryOf.Public, "adapterActivated()");
		unit.exit();
	}

	/**
	 * Only traces entry and exit, like adapterActivated.
	 */
	@Override
	public void adapterDeactivated(Adapter adapter)
	{
		Function unit = KeyedContext.unit.entry(entryOf.Public, "adapterDeactivated()");

		unit.exit();
	}

	/**
	 * Returns property "-13026" of the row, or null when no UID has been assigned; the row is cast
	 * to PBasedArray.
	 */
	public Integer getRowUID (Sequence row)
	{
		Function function = unit.entry(entryOf.Public, "getRowUID()");

		// Get rowUID from row properties
		Integer uid = (Integer) ((PBasedArray) row).getProperty("-13026");

		if (function.isTracing(classOf.Detail))
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Event ID Property not found");
			}
		}
		else if (function.isTracing(classOf.Detail))
		{
			function.print("Event ID Property found: " + uid);
		}

		return (Integer) function.exitFunction( uid );

	}
	/**
	 * Counts entries in the open-event map, 0 when it does not exist.
	 */
	public int getTotalEventCount()
	{
		Function function = unit.entry(entryOf.Public, "getTotalEventCount()");

		int iCount = 0;
		if (eventsNonClosed != null)
		{
			iCount = eventsNonClosed.size();
		}

		return function.exitFunction( iCount );

	}
	/**
	 * Returns the duplicates count of the input row, or 0 if it can't be obtained
	 * 
	 * @param row candle.fw.model.PBased
	 * @return int
	 */
	public static int getDuplicatesCount (PBased row)
	{
		Function function = unit.entry(entryOf.Public, "getDuplicatesCount()");

		int count = 0;

		if (row == null)
		{
			if (function.isTracing(classOf.Error))
			{
				function.print("Input row is null");
			}
		}
		else
		{
			Integer duplicatesCount = (Integer) row.getProperty("-13025");

			if (duplicatesCount == null)
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("Row does not have ROW_DUPLICATES_COUNT property");
				}
			}
			else
			{
				count = duplicatesCount.intValue();
				if (function.isTracing(classOf.Detail))
				{
					function.print("Row has duplicates count of " + count);
				}
			}
		}

		return function.exitFunction( count );

	}
	/**
	 * Expands the parent row held in model property "-1029"; with no such row, or after any
	 * exception, the result is null.
	 */
	public PBasedTable getExpandRows(PBasedModel model)
	 {
		Function function = unit.entry(entryOf.Public, "getExpandRows()");

		 PBasedArray expandRow = null;
		 PBasedTable expandTable = null;
		 expandRow = (PBasedArray) model.getProperty("-1029");
		 if (expandRow != null)
		 {
			Integer uid = (Integer) expandRow.getProperty("-13026");
			String sitName = (String) expandRow.getProperty(ISITSTSH_SITNAME);
			String atomize = (String) expandRow.getProperty(ISITSTSH_ATOMIZE);
			String originNode = (String) expandRow.getProperty(ISITSTSH_ORIGINNODE);
			String globTime = (String) expandRow.getProperty(ISITSTSH_GBLTMSTMP);
			Object objEventInfo = expandRow.getProperty("-1025");

			 PBasedTable returnedModel = null;
			 Object requestResult = null;

			 try
			 {
				 // This will be used to retrieve more information on the rows
				PBasedRequest request = RequestFactory.makeRequest(
					"REPORT",
					0,
					"REPORT",
					SituationHelper.isSituationLongNameEnabled ?
						"zkfw.ISITSTSH_PURE:621" :
						"zkfw.ISITSTSH_PURE");
				
			 // add constraints for exact row
			 PropertySet criteria = new PropertySet();
			 criteria.putProperty("SITNAME", sitName);
			 criteria.putProperty("ATOMIZE", atomize);
			 criteria.putProperty("ORIGINNODE", originNode);
			 request.addConstraints(criteria);

			 // retrieve table from server
			 request.execute();

			requestResult = request.getResult();

			 if (requestResult instanceof PBasedTable)
			 {
				 returnedModel = (PBasedTable) requestResult;

				 // Transform model
				 returnedModel = transformTable(returnedModel, (MappedEvent) objEventInfo, null, true);
				 int count = returnedModel.getRowCount();  // Get the row count here

				 if (function.isTracing(classOf.Detail))
				 {
					 function.print("Returned " + count + " rows for expand (before criteria met)");
				 }

				 // Remove unneeded rows
				 
				 PBasedArray rowToRemove = null;
				
				 // Walks from the last row backward so removing index i never shifts the rows
				 // still to be checked.
				 for (int i = count - 1; i >= 0; i--)
				 {
					
					rowToRemove = (PBasedArray) returnedModel.getRow(i);
					
					String deltaStat = ( String ) rowToRemove.getProperty( ISITSTSH_DELTASTAT );
					
					// The last "P", "S" or "N" row found ends the scan: that row and every row
					// before it are removed.
					if( deltaStat.equals( "P") ||
						  deltaStat.equals( "S") ||
						  deltaStat.equals( "N" ) )
					{
						 // Remove this row and all rows before it
						 for( int k = i; k >= 0; k-- )
						 {
							 rowToRemove = (PBasedArray) returnedModel.getRow( k );
							 returnedModel.remove( k, k, rowToRemove );
						 }
						 // Exit loop. Nothing more needs to be done.
						 break;
					}	
					else
					if( ( (multPureAck == false) &&
					     deltaStat.equals( "A") ) ||
					     deltaStat.equals( "E" ) ||
					     deltaStat.equals( "F" ) )
					{
							 returnedModel.remove( i, i, rowToRemove );
					}
					else
					{
						// Remove rows not older than the parent
						String rowGblTime = (String) returnedModel.getCell( i, ixColGlobalTime );
						// Both timestamps are parsed with the flag true here, while getAge passes
						// false.
						Calendar parentTimeCal = FW_Utility.calendarFromCTTimeStamp(
							globTime, true );
						Calendar rowTimeCal =  FW_Utility.calendarFromCTTimeStamp(
							rowGblTime, true );
						
						// Rows with the same time as the parent are removed too; only strictly
						// older rows stay.
						if( !rowTimeCal.before( parentTimeCal ) )
						{
							returnedModel.remove( i, i, rowToRemove );					
						}
					} // End else block for non-P deltastats
					
					} //  Remove unneeded rows
				 if( returnedModel != null )
				 {
					 // The child table takes the ID, purpose and columns of the returned table
					 // with a new DList, so its rows survive the next transformTable call.
					 expandTable = new PBasedTable( returnedModel.getProperty( "-1020" ),
																						(String) returnedModel.getProperty( "-1021" ),
																						returnedModel.getColumns(),
																						new DList() );
					 int iRowCount = returnedModel.getRowCount();
					 for( int iRow = 0; iRow < iRowCount; iRow++ )
					 {
						PBasedArray pbRow = (PBasedArray) returnedModel.getRow( iRow );
						
						// Each child keeps its parent's UID, gets a table key, is marked not
						// expandable and drops any expansion state.
						pbRow.putProperty( "EVENTCONSOLE_EXPANDPARENT",
															 uid );
						
						// Tag row with a table key value
						pbRow.putProperty( "-13022",
															 composeKey( pbRow ) );
						
						// Expanded child rows are not expandable
						pbRow.putProperty( "EVENTCONSOLE_EXPANDABLE",
															 Boolean.FALSE );
						
						pbRow.removeProperty( "EVENTCONSOLE_ISEXPANDED" );
						pbRow.removeProperty( "EVENTCONSOLE_EXPANDEDCOUNT" );
						
						// Children draw fresh UIDs from the same counter as open events; they are
						// not added to the event map.
						assignNewRowUID( pbRow );

						expandTable.addRow( pbRow );
					 }
				 }
			 }  // end if object exists

		}
		 catch (Exception e)
		 {
			if( function.isTracing( classOf.Error ) )
			{
			   function.print( "EXCEPTION: " + e.toString() );
			}
		 }

		 }  // end expandRow != null

		return (PBasedTable) function.exitFunction( expandTable );
	} // End of getExpandRows method
	/**
	 * Only writes trace output; the table is not changed.
	 */
	public void dumpTable(String message, PBasedTable dumpModel)
	{
		Function function = unit.entry(entryOf.Public, "dumpTable()");

		if( (message != null) && (message.length() > 0) )
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Table Dump -- " + message);
			}
		}

		if (dumpModel == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Input table is null. Dump not done");
			}

			function.exit();
			return;
		}

		int iRowCount = dumpModel.getRowCount();
		int iColCount = dumpModel.getColumnCount();

		int iRow = 0;
		int iCol = 0;

		PBasedArray pbRow = null;
		String sKeyValue = null;
		Object objCellValue = null;

		for( iRow = 0; iRow < iRowCount; iRow++ )
		{
			pbRow = (PBasedArray) dumpModel.getRow( iRow );
			sKeyValue = (String) pbRow.getProperty( "-13022" );
			if( sKeyValue == null )
			{
				if( function.isTracing( classOf.Detail ) )
				{
					function.print( "Row index " + iRow + " Key not defined" );
				}
			}
			else
			{
				if( function.isTracing( classOf.Detail ) )
				{
					function.print( "Row index " + iRow + " Key: " + sKeyValue );
				}
			}

			for( iCol = 0; iCol < iColCount; iCol++ )
			{
				objCellValue = dumpModel.getCell( iRow, iCol );

				if (function.isTracing(classOf.Detail))
				{
					function.print("     Column " + iCol + ": " + objCellValue.toString());
				}
			}
		}

		function.exit();

	} // End of dumpTable method

	private class ConsoleRow
	{
	}  // End of ConsoleRow class
	/**
	 * Each call rebuilds deltaModel from the open events, replacing any delta rows built up since
	 * the last rebuild.
	 */
	@Override
	public PBasedModel getModel()
	{
		// Return deltaModel. 
		return getAllRows();
	}
	/**
	 * Every row from 0 to iRowCount - 1 is merged and then checked for atomized events; a count of
	 * zero or below does nothing.
	 */
	public void updateModel(PBasedTable outTable, int iRowCount)
	{
		Function function = unit.entry(entryOf.Public, "updateModel(PBasedTable,int)");

		if (iRowCount <= 0)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Number of rows: " + iRowCount + ". Updates not done");
			}
		}
		else
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Number of updating rows: " + iRowCount);
			}

			// Iterate through input table, adding rows using internal add row implementation
			PBasedArray row = null;

			for( int iRow = 0; iRow < iRowCount; iRow++ )
			{
				row = (PBasedArray) outTable.getRow( iRow );

				// Merge runs before removeAtomized so a "P" or "D" row is handled by key before
				// related open events are dropped.
				updateModel( row );

				removeAtomized( row );

			} // End for( int iRow = 0; iRow < iRowCount; iRow++ )
		} // End else block for int iRowCount > 0

		function.exit();

	} // End of updateModel method

	/**
	 * Merges the row into the open events and the delta model, depending on
	 * whether its key is already known and on its deltastat.
	 * @param row Sequence
	 */
	public void updateModel( Sequence row )
	{
		Function function = unit.entry(entryOf.Public, "updateModel(Sequence)");

		// Without an event map, as after cleanup or before the first setModel, the row is ignored.
		if (eventsNonClosed == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Warning: events not initialized. Update not done");
			}
		}
		else if (row == null)
		{
			if (function.isTracing(classOf.Detail))
			{
				function.print("Warning: Input row is null. Update not done");
			}
		}
		else
		{
			synchronized (getContextLock())
			{
				String key = "";
				PBasedArray foundRow = null;
				Object deltaStat = ((PBasedArray) row).getProperty(KeyedContext.ISITSTSH_DELTASTAT);

				key = composeKey(row);

				// Known key with deltastat "N" or "D": the stored row is removed from the open
				// events and pushed as a deleted row.
				if (eventsNonClosed.containsKey(key))
				{
					if (function.isTracing(classOf.Detail))
					{
						function.print("Key exists in events - get value and update/merge.");
					}

					foundRow = (PBasedArray) eventsNonClosed.get(key);
					if (deltaStat.equals("N") || deltaStat.equals("D"))
					{
						if (function.isTracing(classOf.Detail))
						{
							function.print("Deltastat is RESET.");
						}

						updateDeltaModel(foundRow, true);
					}
					else
					{
						if (function.isTracing(classOf.Detail))
						{
							function.print("Deltastat is NOT RESET.");
						}

						// Otherwise the new row takes the stored row's UID and "-1021" type, so an
						// update keeps its event id.
						updateNewRow((PBasedArray) row, foundRow);

						// Always update existing
						updateDeltaModel(foundRow, true);
						updateDeltaModel((PBasedArray) row, false);

					}  // End Else block for non-reset deltastats
				}  // End if key exists
				else 
				{
					if (function.isTracing(classOf.Detail))
					{
						function.print("Key didnt exist in events, put in events.");
					}

					// Unknown keys with deltastat "N" or "D" are ignored; other rows get a new UID
					// and become open events.
					if (deltaStat.equals("N") || deltaStat.equals("D"))
					{
					}
					else
					{
						// Assign UID to new row
						assignNewRowUID(row);

						updateDeltaModel((PBasedArray) row, false);
					}
				}
			}
		}

		function.exit();

	} // End of updateModel( Sequence row) method

	/**
	 * Removes the open events of the same source and event id as the input row.
	 * @param row Sequence
	 */
	public void removeAtomized( Sequence row )
	{
		Function function = unit.entry(entryOf.Public, "removeAtomized(Sequence)");

		// Both variables read the same property.
		String deltaStat = (String) ((PBasedArray) row).getProperty(KeyedContext.ISITSTSH_DELTASTAT);
		String deltaStatAgain = (String) ((PBasedArray) row).getProperty(KeyedContext.ISITSTSH_DELTASTAT);

		// Since && binds tighter than ||, the condition reads: "P", or "D", or "N" with an empty
		// value.
		if (deltaStat.equals("P") || deltaStat.equals("D") || deltaStat.equals("N") && deltaStatAgain.length() <= 0)
		{
			// Without event info there is no source and id to match, so nothing is removed.
			MappedEvent mappedEventInfo =  (MappedEvent) ((PBasedArray) row).getProperty("-1025");
			if (mappedEventInfo == null)
			{
				function.exit();
				return;
			}

			// Find all entries keyed by sourceId + id
			StringBuffer searchKey = new StringBuffer();

			// Prefix is sourceId, "+", id, "+": source "S1" and id 7 give "S1+7+", matched against
			// the start of each open-event key.
			searchKey.append( mappedEventInfo.sourceId );
			if (searchKey.length() > 0)
			{
				searchKey.append(KeyedContext.PLUS);
			}
			searchKey.append( mappedEventInfo.id );
			if (searchKey.length() > 0)
			{
				searchKey.append(KeyedContext.PLUS);
			}

			Enumeration eventsEnum = eventsNonClosed.keys();
			Object nextKey;
			PBasedArray pbToUpdate;

			while (eventsEnum.hasMoreElements())
			{
				nextKey = eventsEnum.nextElement();
				if (((String) nextKey).startsWith(searchKey.toString()))
				{
					pbToUpdate = (PBasedArray) eventsNonClosed.get(nextKey);

					// Skip pending rows
					if (pbToUpdate != null && !((String) pbToUpdate.getProperty(KeyedContext.ISITSTSH_DELTASTAT)).equals("P"))
					{
						// Treat this row as deleted
						updateDeltaModel(pbToUpdate, true);
						eventsNonClosed.remove(nextKey);
					}
				}
			}
		}

		function.exit();

	} // End of removeAtomized method

	/**
	 * Adds the row to the delta model, removing it from or storing it in the open events.
	 * @param row PBasedArray
	 * @param isDeletedRow boolean
	 */
	public void updateDeltaModel(PBasedArray row, boolean isDeletedRow)
	{
		Function function = unit.entry(entryOf.Public, "updateDeltaModel(PBasedArray,PBasedArray)");

		synchronized (getContextLock())
		{
			// A null row is ignored; eventsNonClosed and deltaModel must already exist.
			if(row != null)
			{
				String key = composeKey(row);

				if (isDeletedRow)
				{
				   // Deleted rows are marked "-1017" = TRUE and pushed to the front, so in
				   // deltaModel deletions come before additions.
				   eventsNonClosed.remove(key);

				   row.putProperty( "-1017",
																		Boolean.TRUE );
				   deltaModel.pushFront(row);
				}
				else
				{
				   // Hashtable.put replaces any row already stored under the same key, so one key
				   // always maps to its latest row.
				   eventsNonClosed.put(key, row);
				   deltaModel.pushBack(row);
				}
			}
		}

		function.exit();

	} // End of updateDeltaModel( PBasedArray row, boolean isDeletedRow) method

	/**
	 * Copies the found row's "-1021" type when present, then reuses its UID or assigns a new one
	 * when it has none.
	 */
	public void updateNewRow(PBasedArray newRow, PBasedArray foundRow)
		{   
		Function function = unit.entry(entryOf.Public, "updateNewRow(PBasedArray,PBasedArray)");
		
	   Integer rowUID = getRowUID( foundRow );

	 String type = (String)foundRow.getProperty( "-1021" );

	 if( type != null )
	 {
		 newRow.putProperty( "-1021", type  );
	 }

	if (rowUID == null)
		{
			Integer newUID = assignNewRowUID( newRow );
			if (function.isTracing(classOf.Detail))
			{
				function.print("--->Updating new Row with foundRow--new Row ID: " + newUID + ", Type: " + type);
			}
		}
		else
		{
			assignRowUID( newRow, rowUID );
			if (function.isTracing(classOf.Detail))
			{
				function.print("--->Updating new Row with foundRow--Row ID: " + rowUID + ", Type: " + type);
			}
		}

		function.exit();
		
	} // End of updateNewRow method

	/**
	 * @param eventsFromKeyedCxt java.util.Hashtable
	 */
	public void setEvents(Hashtable eventsFromKeyedCxt)
	{
		Function function = unit.entry(entryOf.Public, "setEvents()");

		// Stores the given map itself, not a copy, so the caller and this context share it.
		eventsNonClosed = eventsFromKeyedCxt;
		function.exit();
	}

	/**
	 * @return java.util.Hashtable
	 */
	public Hashtable getEvents()
	{
		// Returns the live map, so changes made by callers affect this context.
		return eventsNonClosed;
	}

	/**
	 * Clears deltaModel and adds every open event in Hashtable order, which is unspecified; a null
	 * deltaModel is returned as null.
	 */
	public PBasedTable getAllRows()
	{
		Function function = unit.entry(entryOf.Public, "getAllRows()");

		synchronized (getContextLock())
		{
			if (deltaModel != null)
			{
				clearDeltaModel();
				if (eventsNonClosed != null)
				{
					Enumeration elements = eventsNonClosed.elements();
					while (elements.hasMoreElements())
					{
						PBasedArray row = (PBasedArray) elements.nextElement();

						deltaModel.addRow(row);
					}
				}
			}
		}

		return (PBasedTable) function.exitFunction( deltaModel );

	} // End of getAllRows method

	/**
	 * Resource bundle for the column labels set in createTransformTable.
	 */
	private transient Bundle bundle = KfwBundle.getBundle();

	/**
	 * Row property names that carry the raw situation status values set in transformTable.
	 */
	public static final String ISITSTSH_SITNAME = "ISITSTSH.SITNAME";
	public static final String ISITSTSH_FULLNAME = "ISITSTSH.FULLNAME";
	public static final String ISITSTSH_ORIGINNODE = "ISITSTSH.ORIGINNODE";
	public static final String ISITSTSH_ATOMIZE = "ISITSTSH.ATOMIZE";
	public static final String ISITSTSH_NODE = "ISITSTSH.NODE";
	public static final String ISITSTSH_DELTASTAT = "ISITSTSH.DELTASTAT";
	public static final String ISITSTSH_GBLTMSTMP = "ISITSTSH.GBLTMSTMP";
	public static final String ISITSTSH_LCLTMSTMP = "ISITSTSH.LCLTMSTMP";
	public static final String ISITSTSH_TYPE = "ISITSTSH.TYPE";

	// Index values for table columns
	public transient int ixColStateName = 0;
	public transient int ixColStatus = 1;
	public transient int ixColOwner = 2;
	public transient int ixColSitDisplayName = 3;
	public transient int ixColDispItem = 4;
	public transient int ixColOrigin1 = 5;
	public transient int ixColImpact = 6;
	public transient int ixColGlobalTime = 7;
	public transient int ixColAge = 8;
	public transient int ixColMessage = 9;
	public transient int ixColEventID = 10;
	public transient int ixColOrigin2 = 11;
	public transient int ixColLocalTime = 12;
	public transient int ixColOriginHub = 13;
	public transient int ixColNote = 14;
	public transient int ixColSitName = 15;

	// Attributes for table columns
	public transient Attribute attrStatus = null;
	public transient Attribute attrMessage = null;
	public transient Attribute attrSource = null;
	public transient Attribute attrImpact = null;
	public transient Attribute attrAge = null;
	public transient Attribute attrEventID = null;
	public transient Attribute attrStateName = null;
	public transient Attribute attrOwner = null;
	
	/**
	 * Set by the one-argument restoreModel after the superclass restore returns; checked by the
	 * two-argument overload.
	 */
	private transient boolean started = false;

	/**
	 * Ordered list of row property names that composeKey joins into an event key.
	 */
	protected PBasedList keyDefinition;

	private Timer agingTimer = null;
	private transient ActionListener agingActionListener = null;
	/**
	 * Aging period in seconds; startAgingTimer multiplies it by 1000.
	 */
	private transient int agingTimePeriod = 60;

	// Assigned row UID
	private transient int rowUID = 0;

	// Transform table
	private PBasedTable transformTable = null;

	// Delta model
	private PBasedTable deltaModel = null;

	// Store events in a map
	protected Hashtable eventsNonClosed = null;

	/**
	 * Severity enumeration set for the StateName column, built on first need.
	 */
	private transient PropertySet severityEnums = null;
}
