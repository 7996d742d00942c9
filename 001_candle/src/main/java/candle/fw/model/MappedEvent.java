package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class MappedEvent implements Serializable {

	public static final String copyright = FW_Globals.IBMCopyright;

	private static final Bundle bundle = KfwBundle.getBundle();

	static Unit unit = null;

	static final long serialVersionUID = 1 << 18;

	/**
	 * Shared by all events. It holds one entry per attribute group name, each with that group's
	 * column description.
	 */
	private static Vector typeMap = null;

	static {

		unit = new Unit("MappedEvent", "candle.fw.model", "1.12.2.3");

		// Initialize the "attribute group cache"

		typeMap = new Vector(10);
	}


	/**  Unique event identifier */
	public String id;

	/**  Time stamp of the event as a string */
	public String CTtimeStamp;

	/**  Datetime version of the above timestamp */
	public Date timeStamp;

	/**  Event type */
	public String type;

	/**  ID of agent that posted event */
	public String supplierId;

	/**  ID of resource that originated event */
	public String sourceId;

	/**  Text attribute of the event */
	public String text;

	/**  State name */
	public String stateName;

	/**  Event severity */
	public int severity;

	/**  Type description for extra data  */
	public String extraType;

	/**  Extra event data described by "extraType" */
	public Sequence extra;

	/** map for extraTable */
	public Sequence extraMap;

	/**  Extra event data mapped into PBasedAttribute-based Table  */
	public PBasedTable extraTable;

	/**  Event body described by "event type" */
	public Sequence data;

	/**  event body mapped into PBasedAttribute-based Table  */
	public PBasedTable dataTable;

	/**  Space for user storage of specialized event data */
	public Object userArea;


	/**
	 *  Returns a table representation of the Event's data.  The
	 *  table format offers access to the data values by column name.
	 *
	 *  @exception NullPointerException  Thrown if this event's data is undefined.
	 *
	 *  @return  Event data in a table-type format
	 *
	 */
	public final PBasedTable mapDataToTable()
	{
		PBasedTable table = null;

		final Function function = unit.entry(entryOf.Restricted, "mapDataToTable()");

		// The table is built once and reused. Later changes to data are not reflected until
		// dataTable is set back to null.
		if (this.dataTable == null) {

			table = new PBasedTable();

			this.mapDataToTable(table);

			this.dataTable = table;
		}

		return (PBasedTable)function.exitFunction(this.dataTable);
	}


	// Populates the given table with one row per element of the event data.
	// Each element is expected to be a Sequence; Arrays are wrapped in a
	// PBasedArray before being added.

	public final void mapDataToTable(PBasedTable table) {

		final Function function = unit.entry(entryOf.Restricted, "mapDataToTable(PBasedTable)");

		// Only rows are cleared. Columns already set on a reused table are kept, even if they were
		// built for another type.
		table.clear();

		// Put the "type description" into the table if it isn't already there

		if (table.getColumns() == null) {

			// Columns stay null when the type description could not be fetched.
			table.setColumns(this.getTypeDescription(this.type));
		}

		// Keep a reference to this event in the table as a property

		table.putProperty("-1025", this);

		// Set the PBasedTable capacity to the number of element sets

		table.ensureRowCapacity(this.data.size());

		// Arrays are wrapped in a PBasedArray, other Sequences are added
		// directly, anything else is ignored.

		final Enumeration enumer = this.data.elements();
		Object next = null;

		while (enumer.hasMoreElements()) {

			next = enumer.nextElement();

			if (next instanceof Array) {

				final PBasedArray pa = new PBasedArray((Array)next);

				// For state events, the first column holds the state name;
				// replace it with its resolved resource text if available

				if ("STATEEVENT".equals(this.type)) {

					// Any exception here, such as at(0) on an empty array or a failing bundle
					// lookup, leaves the element as it was. The element is still added below.
					try {

						final Object obj = pa.at(0);

						if (function.isTracing(classOf.Detail)) {

							function.print("stateName = "+this.stateName);
						}

						if (obj instanceof String) {

							// Each state element overwrites stateName, so after the loop it holds
							// the name from the last such element. The trace above prints the
							// previous value.
							this.stateName = (String)obj;

							// Try to retrieve resource value for parsed state name

							final String tempResid = this.stateName+"_TEXT";

							if (tempResid != null) {

								if (function.isTracing(classOf.Detail)) {

									function.print("tempResid = "+tempResid);
								}

								final String resolvedName = MappedEvent.bundle.getString(tempResid);

								if (function.isTracing(classOf.Detail)) {

									function.print("resolvedName = "+resolvedName);
								}

								// A null or empty resolved text keeps the raw state name in the
								// first column.
								if (null != resolvedName && resolvedName.length() > 0) {

									pa.put(0, resolvedName);
								}
							}
						}

					} catch (Exception ex) {
						// do nothing -- array is empty
					}
				}

				table.add(pa);

			} else if (next instanceof Sequence) {

				table.add((Sequence)next);

			} else {

				// Dropped elements make the row count smaller than data.size().
				if (function.isTracing(classOf.Error)) {

					function.print("Error: event element is not an expected type; being ignored");
				}
			}
		}

		function.exit();
	}


	/**
	 *  Returns a table representation of the Event's "extra" data.  The
	 *  table format offers access to the data values by column name.
	 *  Be AWARE that this method will return a table if possible.  It
	 *  does not do any verification that the data represented in the
	 *  initial construction of this object was of an extra-data type.
	 *
	 *  @return  Event extra data in a table-type format.  Note that the
	 *          contents of the table will only have 1 record; however,
	 *          it is represented by a table for convenience.
	 *
	 */
	public final PBasedTable mapExtraToTable()
	{
		PBasedTable table = null;

		final Function function = unit.entry(entryOf.Restricted, "mapExtraToTable()");

		if (this.extraTable == null) {

			table = new PBasedTable();
			this.mapExtraToTable(table);
			this.extraTable = table;
			// Set only when this method creates the table. Calling mapExtraToTable(PBasedTable)
			// directly does not add this property.
			this.extraTable.putProperty("-1021", this.extraType);
		}

		return (PBasedTable)function.exitFunction(this.extraTable);
	}


	/**
	 *  If there is "extra" data present, this method populates the
	 *  given table with that data.
	 *
	 *  @param  table   This table will be populated with the
	 *                  event's "extra data".
	 */
	public final void mapExtraToTable(PBasedTable table)
	{
		final Function function = unit.entry(entryOf.Restricted, "mapExtraToTable(PBasedTable)");

		table.clear();

		// Add the extra data column names to the table

		if (table.getColumns() == null && null != this.extraType && this.extraType.length() > 0) {

			table.setColumns(this.getTypeDescription(this.extraType));
		}

		// A null or empty extra leaves the table with no rows.
		if ((this.extra != null) && (this.extra.size() > 0)) {

			// Put the extra data into the table.  We add the WHOLE extra
			// data list into the table as a row.

			if (this.extra instanceof Array) {

				// The whole extra sequence becomes a single row, not one row per element.
				table.add(new PBasedArray((Array)this.extra));

			} else {

				table.add(this.extra);
			}
		}

		function.exit();
	}


	/**
	 *  Returns a textual representation of this object
	 *
	 */
	public final String toString() {

		final Function function = unit.entry(entryOf.Public, "toString()");

		final StringBuffer result = new StringBuffer();

		result.append("\n");
		result.append("        --> Id          = "+this.id+"\n");
		result.append("        --> CTtimeStamp = "+this.CTtimeStamp+"\n");
		result.append("        --> timeStamp   = "+this.timeStamp+"\n");
		result.append("        --> type        = "+this.type+"\n");
		result.append("        --> supplier Id = "+this.supplierId+"\n");
		result.append("        --> source Id   = "+this.sourceId+"\n");
		result.append("        --> text        = "+this.text+"\n");
		result.append("        --> state name  = "+this.stateName+"\n");
		result.append("        --> severity    = "+this.severity+"\n");
		result.append("        --> extra type  = "+this.extraType+"\n");
		result.append("        --> extra data  = "+this.extra+"\n");
		result.append("        --> extra map   = "+this.extraMap+"\n");
		result.append("        --> event data  = "+"Array( \n");

		// data must be non-null here, or this throws NullPointerException.
		for (int i=0; i<this.data.size(); i++) {

			result.append("                     "+i+": "+this.data.at(i).toString()+"\n");
		}

		return (String)function.exitFunction(result.toString());
	}


	/**
	 *  Retrieves the type description for a particular attribute
	 *  group name, and stores its result in a cache to be
	 *  used if the same attribute group name is used subsequently.
	 *
	 *  @param  attrGroupName  Name of the attribute group type from
	 *                         which to retrieve the description
	 *
	 *  @return  If the attribute group name exists, returns
	 *           a <code>com.objectspace.jgl.Array</code>, null if
	 *           not.
	 *
	 */
	private final Array getTypeDescription(String attrGroupName)
	{
		Array desc = null;

		// The probe pair carries only the name, because TypePair equality compares first elements
		// only. indexOf scans every group cached so far, one by one.
		final int index = MappedEvent.typeMap.indexOf(new TypePair(attrGroupName, null));

		// If the retrieval information is not in the cache, we go and
		// get it ourselves.

		if (index == -1) {

			try {

				// If this throws FailedOperationException, nothing is cached and null is returned,
				// so the lookup is tried again on the next call. A null returned without an
				// exception is cached like any other result.
				desc = Attribute.getAttributesInGroup(null, null, attrGroupName, null);

				MappedEvent.typeMap.addElement(new TypePair(attrGroupName, desc));

			} catch (FailedOperationException ex) {
				// do nothing -- info isn't available
			}

		} else { // typeInfo exist in the cache, so use it...

			desc = (Array)((TypePair)MappedEvent.typeMap.elementAt(index)).second;
		}

		return desc;
	}


	/**
	 * Equality looks only at the first element, the group name. The second element is ignored.
	 */
	private class TypePair extends Pair {

		public TypePair(Object first, Object second)
		{
			super(first, second);
		}


		/**
		 *  Compares the keys of <code>this</code> object and the
		 *  specified object.
		 *
		 *  @return  <code>true</code> if the keys are equal
		 *           <code>false</code> if they are not.
		 *
		 */
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (getClass() != obj.getClass()) return false;

			if ((((TypePair)obj).first.equals(this.first))) {

				return true;
			}

			return false;
		}
	}


	/**  Used as an EqualsComparator for searches */
	public static class EqualsComparator implements UnaryPredicate {

		private MappedEvent compareEvent;
		private boolean compareTimeStamp;


		public void setCompareEvent(MappedEvent event, boolean timeStamp)
		{
			this.compareEvent = event;
			this.compareTimeStamp = timeStamp;
		}


		public boolean execute(Object obj)
		{
			final Function function = unit.entry(entryOf.Public, "Execute(Object)");

			boolean result = false;

			if (obj instanceof MappedEvent) {

				final MappedEvent event = (MappedEvent)obj;

				result = this.compareEvent.id.equals(event.id) && this.compareEvent.sourceId.equals(event.sourceId);

				if (result) {

					// A null or empty text on the compare event matches any text.
					if (this.compareEvent.text != null && this.compareEvent.text.length() > 0) {

						result = this.compareEvent.text.equals(event.text);
					}

					if (result && this.compareTimeStamp) {

						// Timestamps are compared in their string form, not as Dates.
						result = this.compareEvent.CTtimeStamp.equals(event.CTtimeStamp);
					}

					if (function.isTracing(classOf.Detail)) {

						function.print("MappedEvent execute result="+result);
					}
				}
			}

			return function.exitFunction(result);
		}
	}


	/**
	 * Returns true when obj1 is later than obj2, so sorting with it puts the newest events first.
	 * Both timeStamps must be non-null, and any argument that is not a MappedEvent gives false.
	 */
	public static class TimestampSorter implements BinaryPredicate {

		public boolean execute(Object obj1, Object obj2) {

			boolean result = false;

			if (obj1 instanceof MappedEvent && obj2 instanceof MappedEvent) {

				final MappedEvent e1 = (MappedEvent)obj1;
				final MappedEvent e2 = (MappedEvent)obj2;

				result = e1.timeStamp.after(e2.timeStamp);
			}

			return result;
		}
	}
}
