package candle.fw.corba;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.FW_i18n;
import candle.fw.corba.CTEvent.Event;
import candle.fw.corba.CTEvent.EventHelper;
import candle.fw.corba.CTEvent.EventSequenceHelper;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.corba.CTProperty.PropertySequenceListHelper;
import candle.fw.corba.CTPublisherTypes.GraphEdgeDef;
import candle.fw.corba.CTPublisherTypes.GraphEdgeSequenceHelper;
import candle.fw.corba.CTPublisherTypes.GraphNodeDef;
import candle.fw.corba.CTPublisherTypes.GraphNodeSequenceHelper;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.corba.CTUtility.AnySequenceListHelper;
import candle.fw.corba.CTUtility.IntegerSequenceHelper;
import candle.fw.corba.CTUtility.JavaSerializedObjectHelper;
import candle.fw.corba.CTUtility.OctetSequenceHelper;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.util.Null;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.LessCollator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.Enumeration;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.InputStream;

public final class Decoder
{
	public static final String copyright	= FW_Globals.IBMCopyright;

	// property map key values for surrogate PBased objects
	private static final String TYPE_MARKER = "TYPE_MARKER";
	private static final String DATA	= "$DATA$";
	private static final String COLUMNS	= "$COLUMNS$";
	private static final String NODES	= "$NODES$";
	private static final String EDGES	= "$EDGES$";

	// BinaryPredicate used for sorted graph edges
	static BinaryPredicate sorter	= new LessCollator();

	// the classes a java serialized object may hold: the client's own, JGL's
	// and the platform's; any other class is refused before it is created
	private static final ObjectInputFilter SERIALIZED_CLASSES =
		ObjectInputFilter.Config.createFilter("candle.**;com.objectspace.jgl.**;java.**;!*");

	// figure out whether we are a client or server
	static boolean isClient = false;
	
	// tracing...
	static Unit unit = new Unit("Decoder","candle.fw.corba","1.14.7.3");

	// one-time initialization
	static
	{
		// Client selection is based on presence or absence of the "KFW_DATA"
		// system property.
		if (System.getProperty("KFW_DATA" ) != null)
		{
			isClient = false;
		}
		else
		{
			isClient = true;
		}
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	Event CORBA Any Object mapping:
	//
	//////////////////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////////////////
	//
	//	anyToObject:
	//	
	//	Convert the given CORBA.Any object into the matching Java object.
	//
	//////////////////////////////////////////////////////////////////////////
	public static Object anyToObject(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "anyToObject(Any)";
		Function func = unit.entry(entryOf.NoTrace,
						   METHOD);
		Object obj = null;

		if (any == null)	// caller should not have passed NULL
		{
			throw new NullPointerException();
		}
	
	int typeCode = 0;

		try
		{
			TypeCode tc = any.type();
			typeCode = getKind(tc).value();
			
			if (func.isTracing(classOf.Detail) == true)
			{
				func.print("TCKind about to be mapped is: " + typeCode);
			}
		}
		catch (BadKind bk)
		{
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("Error getting TCKind object: " + bk);
			}

			throw new BAD_TYPECODE("Unable to convert CORBA.Any type to " +
						 "Java Object.");
		}

		switch (typeCode)
		{
		case TCKind._tk_null:				// 0:
			obj = new Null();
			break;
		case TCKind._tk_short:				// 2:
		{
			obj = new Short(any.extract_short());
			break;
		}
		case TCKind._tk_long:				// 3:
		{
			obj = new Integer(any.extract_long());
			break;
		}
		case TCKind._tk_ushort:				// 4:
		{
			obj = new Short(any.extract_ushort());
			break;
		}
		case TCKind._tk_ulong:				// 5:
		{
			String hexLong  =
				Integer.toHexString(any.extract_ulong());
			obj = Long.valueOf(hexLong, 16);
	
			break;
		}
		case TCKind._tk_float:				// 6:
		{
			obj = new Float(any.extract_float());
			break;
		}
		case TCKind._tk_double:				// 7:
		{
			obj = new Double(any.extract_double());
			break;
		}
		case TCKind._tk_boolean:			// 8:
		{
			obj = (Boolean) any.extract_boolean();
			break;
		}
		case TCKind._tk_char:				// 9:
		{
			obj = new Character(any.extract_char());
			break;
		}
		case TCKind._tk_octet:				// 10:
		{
			obj = new Byte(any.extract_octet());
			break;
		}
		case TCKind._tk_objref:				// 14:
		{
			obj = any.extract_Object();
			break;
		}
		case TCKind._tk_struct:				// 15:
		{
			obj = extract_struct(any);
			break;
		}
		case TCKind._tk_string:				// 18:
		{
			obj = extract_string(any);
			break;
		}
		case TCKind._tk_sequence:			// 19:
		{
			obj = extract_sequence(any);
			break;
		}
		case TCKind._tk_longlong:				// 23:
		{
			obj = new Long(any.extract_longlong());
			break;
		}
		case TCKind._tk_ulonglong:				// 24:
		{
			obj = new Long(any.extract_ulonglong());
			break;
		}
		case TCKind._tk_wchar:				// 26:
		{
			obj = new Character(any.extract_wchar());
			break;
		}
		case TCKind._tk_wstring:				// 27:
		{
			obj = any.extract_wstring();
			break;
		}
		default:
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("Error: Unrecognized CORBA type: " + typeCode);
			}

			throw new BAD_TYPECODE("Unable to convert CORBA.Any type to " +
						 "Java Object. Unrecognized type.");
		}

		return (Object) func.exitFunction(obj);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	extract_struct:
	//	
	//	Get the object out of the any.
	//	We currently only support Events.
	//
	//////////////////////////////////////////////////////////////////////////
	public static Object extract_struct(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "extract_struct(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		Object obj = null;
		
		try 
		{
			Event event = EventHelper.extract(any);
		
			if (event != null)
			{
				obj = mapEvent(event);
			}
		} 
		catch (BAD_TYPECODE e) 
		{
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("Extraction of Event failed; " +
						   "unrecognized struct type");
			}

			throw e;
		}
		
		return (Object) func.exitFunction(obj);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	getKind:
	//	
	//	Extract the true TCKind out of the given Any object (getting around
	//	the alias types. The TCkind can then be used to perform a switch
	//	statement and we avoid having to perform a bunch of equality
	//	comparisons.
	//
	//////////////////////////////////////////////////////////////////////////
	static TCKind getKind(TypeCode tc)
	throws BadKind
	{
		final String METHOD = "getKind(TypeCode)";
		Function func = unit.entry(entryOf.Restricted,
						   METHOD);
		TCKind kind = tc.kind();
		
		if (kind == TCKind.tk_alias)
		{
			kind = getKind(tc.content_type());
		}

		return (TCKind) func.exitFunction(kind);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	extract_sequence:
	//	
	//	Get the object out of the IDL sequence.
	//
	//////////////////////////////////////////////////////////////////////////
	public static Object extract_sequence(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "extract_sequence(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		Object obj = null;
		String type = "";
		
		try
		{
			type = any.type().name();

			if (func.isTracing(classOf.Detail) == true)
			{
				func.print("Sequence type about to be mapped is: " +
							   type);
			}
		}
		catch (BadKind ex)
		{
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("Error extracting type name: " + ex);
			}
		}

		// check for a PropertySequence:
		if (type.equals("PropertySequence"))
		{
			try
			{
				obj = extractPropertySequence(any);

				if (obj != null)
				{
					return func.exitFunction(obj);
				}
			}
			catch (SystemException ex)
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("EXCEPTION: " +
							   "Extraction of PropertySequence failed...");
					func.print("EXCEPTION: " + ex);
				}

				throw ex;
			}
		}
		// check for sequence of anys
		else if (type.equals("AnySequence"))
		{
			try
			{
				obj = extractAnySequence(any);

				if (obj != null)
				{
					return func.exitFunction(obj);
				}
			}
			catch (SystemException ex)
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("EXCEPTION: " +
							   "Extraction of AnySequence failed...");
					func.print("EXCEPTION: " + ex);
				}

				throw ex;
			}
		}
		// check for sequence of java serialized objects
		else if (type.equals("JavaSerializedObject"))
		{
			try
			{
				obj = extractSerializedPBasedObject(any);

				if (obj != null)
				{
					return func.exitFunction(obj);
				}
			}
			catch (SystemException ex)
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("EXCEPTION: " +
							   "Extraction of Java serialized object failed...");
					func.print("EXCEPTION: " + ex);
				}

				throw ex;
			}
		}
		// check for a sequence of 'Event' structures:
		else if (type.equals("EventSequence"))
		{
			try
			{
				obj = extractEventSequence(any);

				if (obj != null)
				{
					return func.exitFunction(obj);
				}
			}
			catch (SystemException ex)
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("EXCEPTION: " +
							   "Extraction of EventSequence failed...");
					func.print("EXCEPTION: " + ex);
				}

				throw ex;
			}
		}
		// check for octet array
		else if (type.equals("OctetSequence"))
		{
			try
			{
				obj = extractOctetSequence(any);

				if (obj != null)
				{
					return func.exitFunction(obj);
				}
			}
			catch (SystemException ex)
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("EXCEPTION: " +
							   "Extraction of OctetSequence failed...");
					func.print("EXCEPTION: " + ex);
				}

				throw ex;
			}
		}
		// check for a list of lists:
		else if (type.equals("AnySequenceList"))
		{
			try
			{
				obj = extractAnySequenceList(any);

				if (obj != null)
				{
					return func.exitFunction(obj);
				}
			}
			catch (SystemException ex)
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("EXCEPTION: " +
							   "Extraction of AnySequenceList failed...");
					func.print("EXCEPTION: " + ex);
				}

				throw ex;
			}
		}
		// check for a list of lists:
		else if (type.equals("PropertySequenceList"))
		{
			try
			{
				obj = extractPropertySequenceList(any);

				if (obj != null)
				{
					return func.exitFunction(obj);
				}
			}
			catch (SystemException ex)
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("EXCEPTION: " +
							   "Extraction of PropertySequenceList failed...");
					func.print("EXCEPTION: " + ex);
				}

				throw ex;
			}
		}
		// check for an array of strings:
		else if (type.equals("StringSequence"))
		{
			try
			{
				obj = extractStringSequence(any);

				if (obj != null)
				{
					return func.exitFunction(obj);
				}
			}
			catch (SystemException ex)
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("EXCEPTION: " +
							   "Extraction of StringSequence failed...");
					func.print("EXCEPTION: " + ex);
				}

				throw ex;
			}
		}
		// check for an array of integers:
		else if (type.equals("IntegerSequence"))
		{
			try
			{
				obj = extractIntegerSequence(any);

				if (obj != null)
				{
					return func.exitFunction(obj);
				}
			}
			catch (SystemException ex)
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("EXCEPTION: " +
							   "Extraction of IntegerSequence failed...");
					func.print("EXCEPTION: " + ex);
				}

				throw ex;
			}
		}
		else
		{
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("Error: Unknown sequence type --> " + type);
				func.print("Error: null result being returned...");
			}
		}

		return func.exitFunction(obj);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	sequenceToPBased:
	//	
	//	Take a CT property sequence and map it to a PBased object. The 
	//	sequence from CT can be a sequence of objects matching the PBased
	//	interface or simply a surrogate sequence that needs to have its
	//	elements processed to create the requested BPased object.
	//	The TYPE_MARKER property decides which object is being sent.
	//
	//////////////////////////////////////////////////////////////////////////
	public static PBased sequenceToPBased(Property[] seq)
	throws BAD_TYPECODE
	{
		final String METHOD = "sequenceToPBased(Property[])";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		PBased pb = null;

		String typeMarker = null;
	
		
		// look for the TYPE_MARKER property:
		for (int i = 0; i < seq.length; i++)
		{
			if (seq[i].key.equals(TYPE_MARKER))
			{
				typeMarker = (String) anyToObject(seq[i].value);
				break;
			}
		}

		if (typeMarker == null || typeMarker.equals("PropertySet"))
		{
			pb = makePropertySet(seq);
		}
		else if (typeMarker.equals("PBasedModel"))
		{
			pb = makePBasedModel(seq);
		}
		else if (typeMarker.equals("PBasedList"))
		{
			pb = makePBasedList(seq);
		}
		else if (typeMarker.equals("PBasedArray"))
		{
			pb = makePBasedArray(seq);
		}
		else if (typeMarker.equals("PBasedTable"))
		{
			pb = makePBasedTable(seq);
		}
		else if (typeMarker.equals("PBasedGraph"))
		{
			pb = makePBasedGraph(seq);
		}
		else if (typeMarker.equals("PBasedTree"))
		{
			pb = makePBasedTree(seq);
		}
		else
		{
			// odd, not a known PBased type
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("TYPE_MARKER property value not recognized: " +
						   typeMarker);
			}

			throw new BAD_TYPECODE();
		}

		return (PBased) func.exitFunction(pb);
	}

	public static void addElementsToPBased(PBased pb,
										   Any[] any,
										   int index)
	throws BAD_TYPECODE
	{
		final String METHOD = "addElementsToPBased(PBased, Any[], int)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);

		if (pb instanceof PropertySet)
		{
			// an empty PropertySet
		}
		else if (pb instanceof PBasedTable)
		{
			addElementsToPBased((PBasedTable) pb, any, index);
		}
		else if (pb instanceof PBasedSequence)
		{
			addElementsToPBased((PBasedSequence) pb, any, index);
		}
		else if (pb instanceof PBased)
		{
			// any other PBased: nothing to add
		}
		else
		{
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("Not a known PBased object");
			}
		}

		func.exit();
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	makePropertySet:
	//	
	//	Take a Property sequence and turn it into a PropertySet based
	//	PBased object.
	//
	//////////////////////////////////////////////////////////////////////////
	public static PBased makePropertySet(Property[] seq)
	throws BAD_TYPECODE
	{
		final String METHOD = "makePropertySet(Property[])";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		PBased newObject = null;

		if (seq.length > 0)
		{
			PropertySet wrk = new PropertySet(seq.length);
			newObject = addPropertiesToPBased(wrk, seq);
		}
		else
		{
			PropertySet wrk = new PropertySet();
			newObject = addPropertiesToPBased(wrk, seq);
		}

		return (PBased) func.exitFunction(newObject);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	makePBasedModel:
	//	
	//	Take a Property sequence and turn it into a PBasedModel based
	//	PBased object.
	//
	//////////////////////////////////////////////////////////////////////////

	public static PBased makePBasedModel(Property[] seq)
	throws BAD_TYPECODE
	{
		final String METHOD = "makePBasedModel(Property[])";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		PBasedModel wrk = new PBasedModel();

		return (PBased) func.exitFunction(addPropertiesToPBased(wrk, seq));
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	addPropertiesToPBased:
	//	
	//	Add the properties to the given object; if its "-1021" type names
	//	a specialized model class, an instance of that class is made from it.
	//
	//////////////////////////////////////////////////////////////////////////
	public static PBased addPropertiesToPBased(MutablePBased wrk, Property[] seq)
	throws BAD_TYPECODE
	{
		final String METHOD = "addPropertiesToPBased(MutablePBased,Property[])";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		PBased newObject = wrk;

		for (int i = 0; i < seq.length; i++)
		{
			wrk.putProperty(seq[i].key, anyToObject(seq[i].value));
		}

		String typeStr = (String) wrk.getProperty("-1021");

		if (typeStr != null)
		{
			if (typeStr.indexOf("candle.fw.model", 0) > -1)
			{
				int inx = typeStr.lastIndexOf('.');
			
				typeStr = typeStr.substring(inx+1);
			}
		
			// skip the standard PBased types
			if (!(typeStr.equals("PropertySet")) &&
				!(typeStr.equals("PBasedModel")) &&
				!(typeStr.equals("PBasedList")) &&
				!(typeStr.equals("PBasedTable")) &&
				!(typeStr.equals("PBasedGraph")) &&
				!(typeStr.equals("PBasedTree")))
			{
				char[] typetest = typeStr.toCharArray();
				boolean inuppert = true;
		
				if (typetest[0] != '-') 
				{			
					for (int i=0; i< typetest.length;i++)
					{
						if (typetest[i] < 'A' || typetest[i] > 'Z') 
						{
							inuppert = false;
							break;
						}
					}
				}
			
				if (!inuppert)
				{
					try 
					{
						String className = "candle.fw.model." + typeStr;
						Object holdObject = null;
			      
						holdObject =
							ObjectFactory.make(className, wrk);
				
						if (holdObject instanceof PBased)
						{
							newObject = (PBased)holdObject;
						}
					}
					catch (Exception ex)
					{
						if (func.isTracing(classOf.Detail) == true)
						{
							func.print("EXCEPTION: Unable to create model " +
									   "object: " +
									   ex.toString());
							func.print("EXCEPTION: Model object type: " +
									   typeStr);
						}
					}
				}
			}
		}

		return (PBased) func.exitFunction(newObject);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	makePBasedList:
	//	
	//	Take a Property sequence and turn it into a PBasedList.
	//
	//////////////////////////////////////////////////////////////////////////
	public static PBasedList makePBasedList(Property[] seq)
	throws BAD_TYPECODE
	{
		final String METHOD = "makePBasedList(Property[])";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		PBasedList pl = new PBasedList();

		populatePBasedSequence(pl,seq);

		return (PBasedList) func.exitFunction(pl);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	makePBasedArray:
	//	
	//	Take a Property sequence and turn it into a PBasedArray.
	//
	//////////////////////////////////////////////////////////////////////////
	public static PBasedArray makePBasedArray(Property[] seq)
	throws BAD_TYPECODE
	{
		final String METHOD = "makePBasedArray(Property[])";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		PBasedArray pa = new PBasedArray();

		populatePBasedSequence(pa,seq);

		return (PBasedArray) func.exitFunction(pa);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	populatePBasedSequence:
	//	
	//	Add the properties of a Property sequence to the given
	//	PBasedSequence and add the elements of its DATA property.
	//
	//////////////////////////////////////////////////////////////////////////
	public static void populatePBasedSequence(PBasedSequence pb,Property[] seq)
	throws BAD_TYPECODE
	{
		final String METHOD =
			"populatePBasedSequence(PBasedSequence,Property[])";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		Any dataAny = null;

		// add the properties, extract the DATA property Any
		for (int i = 0; i < seq.length; i++)
		{
			if (seq[i].key.equals(DATA))
			{
				dataAny = seq[i].value;
			}
			else
			{
				// - add remaining properties to returned PBased
				pb.putProperty(seq[i].key, anyToObject(seq[i].value));
			}
		}

		if (dataAny != null)
		{
			Any[] any = null;

			try
			{
				any = AnySequenceHelper.extract(dataAny);

				if (any != null)
					addElementsToPBased(pb, any, 0);

				func.exit();
				return;
			}
			catch (BAD_TYPECODE e)
			{
				if (func.isTracing(classOf.Detail) == true)
				{
					func.print("Extraction of Any sequence failed; " +
							   "trying all other sequence types...");
				}

				Sequence seq2 = null;

				try
				{
					seq2 = (Sequence) extract_sequence(dataAny);
				}
				catch (BAD_TYPECODE f)
				{
					if (func.isTracing(classOf.Error) == true)
					{
						func.print("PBasedSequence DATA element not " +
								   "a recognized sequence type");
					}

					throw f;
				}

				addElementsToPBased(pb, seq2, 0);
			}
		}

		func.exit();
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	addElementsToPBased:
	//	
	//	Take an Any array and add the objects to a PBasedSequence.
	//
	//////////////////////////////////////////////////////////////////////////
	public static void addElementsToPBased(PBasedSequence pb,
										   Any[] any,
										   int index)
	throws BAD_TYPECODE
	{
		final String METHOD = 
			"addElementsToPBased(PBasedSequence,Any[],int)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);

		// add the sequence elements
		for (int i = index; i < any.length; i++)
		{
			pb.add(anyToObject(any[i]));
		}

		func.exit();
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	addElementsToPBased:
	//	
	//	Take a Sequence and add the objects to a PBasedSequence.
	//
	//////////////////////////////////////////////////////////////////////////
	public static void addElementsToPBased(PBasedSequence pb,
										   Sequence seq,
										   int index)
	{
		final String METHOD = 
			"addElementsToPBased(PBasedSequence,Sequence,int)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);

		// add the sequence elements
		for (Enumeration e = seq.elements(); e.hasMoreElements();)
		{
			pb.add(e.nextElement());
		}

		func.exit();
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	makePBasedTable:
	//	
	//	Take a Property sequence and turn it into a PBasedTable, using
	//	the COLUMNS property as the table columns.
	//
	//////////////////////////////////////////////////////////////////////////
	public static PBasedTable makePBasedTable(Property[] seq)
	throws BAD_TYPECODE
	{
		final String METHOD = "makePBasedTable(Property[])";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		PBasedTable pt = new PBasedTable();
		Any colAny = null;

		// add the properties, extract the COLUMN property Any
		for (int i = 0; i < seq.length; i++)
		{
			
			if (seq[i].key.equals(COLUMNS))
			{
				colAny = seq[i].value;
			}
			else
			{
				// - add remaining properties to returned PBased
				pt.putProperty(seq[i].key, anyToObject(seq[i].value));
			}
		}

		// extract the COLUMNS property as a Sequence
		if (colAny != null)
		{
			Object obj = anyToObject(colAny);

			if (obj instanceof Sequence)
			{
				pt.setColumns((Sequence) obj);
			}
			else
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("COLUMNS property not mappable to type " +
							   "Sequence");
				}
	
				throw new BAD_TYPECODE();
			}
		}
		else
		{
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("No Column data found in property sequence");
			}
		}

		return (PBasedTable) func.exitFunction(pt);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	addElementsToPBased:
	//	
	//	Take an Any array and add its elements as rows of a PBasedTable.
	//
	//////////////////////////////////////////////////////////////////////////
	public static void addElementsToPBased(PBasedTable pb,
										   Any[] any,
										   int index)
	throws BAD_TYPECODE
	{
		final String METHOD = 
			"addElementsToPBased(PBasedTable,Any[],int)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);

		pb.ensureRowCapacity(any.length - index);

		Object rowObj = null;
		String className = "candle.fw.model.PBasedArray";

		// add the table rows:
		for (int i = index; i < any.length; i++)
		{
			rowObj = anyToObject(any[i]);
			if (rowObj != null) {
			    if (rowObj instanceof PBased && ((PBased)rowObj).containsProperty(DATA)) {
				rowObj = ((PBased)rowObj).getProperty(DATA);
		            }
			    if (rowObj != null) {
				if (rowObj instanceof Array) {
				    PBasedArray row = new PBasedArray(new Integer(Integer.MAX_VALUE - (any.length - 1) + i), className, (Array)rowObj);
				    pb.add(row);
				}
				else if (rowObj instanceof PBasedArray) {
				    ((MutablePBased)rowObj).putProperty("-1020",new Integer(Integer.MAX_VALUE - (any.length - 1) + i));
				    pb.add(rowObj);
				}
				else if (func.isTracing(classOf.Error) == true) {
				    func.print("Error: extracted row data is not an Array as expected; skipping row: Row Element<" + i + ">");
				    func.print("Error: class of extracted row data: " + rowObj.getClass().getName());
				    func.print("Error: extracted row: " + rowObj.toString());
				}
			    }
			    else {
				if (func.isTracing(classOf.Error) == true) {
				    func.print("Error: extracted DATA property value from PBased row is null; skipping row: Row Element<" + i + ">");
				}
                            }
			}
			else 
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("Error: " +
							   "extracted row data is null; skipping row: " +
							   "Row Element<" + i + ">");
				}
			}
		}

		func.exit();
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	makePBasedGraph:
	//	
	//	Cracks the Node and Edge structures, creating PBased model objects
	//	for the nodes and adding the edges between them.
	//
	//////////////////////////////////////////////////////////////////////////
	public static PBasedGraph makePBasedGraph(Property[] seq)
	throws BAD_TYPECODE
	{
		final String METHOD = "makePBasedGraph(Property[])";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		PBasedGraph pg = new PBasedGraph();

		initPBasedGraph(pg,seq);

		return (PBasedGraph) func.exitFunction(pg);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	makePBasedTree:
	//	
	//////////////////////////////////////////////////////////////////////////
	public static PBasedTree makePBasedTree(Property[] seq)
	throws BAD_TYPECODE
	{
		final String METHOD = "makePBasedTree(Property[])";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		PBasedTree pt = new PBasedTree();

		initPBasedGraph(pt,seq);

		return (PBasedTree) func.exitFunction(pt);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	initPBasedGraph:
	//	
	//	Crack the sequence and load the given PBasedGraph.
	//	Graph edges are sorted by the "-1600" property of the node they
	//	connect to.
	//
	//////////////////////////////////////////////////////////////////////////
	public static void initPBasedGraph(PBasedGraph pb,
									   Property[] seq)
	throws BAD_TYPECODE
	{
		final String METHOD =
			"initPBasedGraph(PBasedGraph,Property[])";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		Any nodeAny = null;
		Any edgeAny = null;
		Object obj = null;

		// look for surrogate property objects to help us build our
		// properties:
		for (int i = 0; i < seq.length; i++)
		{
			if (seq[i].key.equals(NODES))
			{
				nodeAny = seq[i].value;
			}
			else if (seq[i].key.equals(EDGES))
			{
				edgeAny = seq[i].value;
			}
			else
			{
				// Add all other properties to the PBased:
				try 
				{
					if (seq[i].key.equals(DATA))
					{
						pb.putProperty("-1029",
								   		anyToObject(seq[i].value));
						
					}
					else
					{
						pb.putProperty(seq[i].key,
								   		anyToObject(seq[i].value));
					}
				}
				catch (Exception ex)
				{
					if (func.isTracing(classOf.Error) == true)
					{
						func.print("EXCEPTION: " +
								   "Extraction of Graph property failed: " +
								   "Key=" + seq[i].key.toString() +
								   ", Value=" + seq[i].value.toString());
						func.print("EXCEPTION: " + ex.toString());
					}
				}
			}
		}

		// if we have nodes, stuff them into our graph
		Array nodes = null;

		if (nodeAny != null)
		{
			GraphNodeDef[] ns = GraphNodeSequenceHelper.extract(nodeAny);

			nodes = new Array(ns.length);

			for (int i = 0; i < ns.length; i++)
			{
				Object nodeID = anyToObject(ns[i].id);
				if (nodeID instanceof String) {
					nodeID = ((String)nodeID).trim();
				}
					
				PBasedModel node = new PBasedModel(nodeID, ns[i].type);

				// set properties on node's PBased
				obj = anyToObject(ns[i].data);

				if (obj instanceof PBased)
				{
					PBased props = (PBased) obj;

					Enumeration e = props.propertyElements();
					
					while (e.hasMoreElements()) {
						PropertyElement pe = (PropertyElement)e.nextElement();
						if (pe.getValue() instanceof String) {
							pe.setValue(((String)pe.getValue()).trim());
						}
					    node.putPropertyElement(pe);
					}
				}
				
				// default the -3000 behavior identifier from the -1021 type
				if(!node.containsProperty("-3000")) { 
                    node.putProperty( "-3000", 
                    				  node.getProperty( "-1021", "AGENT"));
				}

				if(!node.containsProperty("-1022")) { 
                    node.putProperty( "-1022", 
                    				  node.getProperty( "-1020"));	
				}

				pb.addNode(node);

				if (func.isTracing(classOf.Detail) == true)
				{
					func.print("Node added to PBasedGraph; hash value = " + 
							   node.hashCode());

					func.print(node.toString());
				}

				nodes.put(i, node);
			}
		}

		// if we have edges, store them into our graph
		if (edgeAny != null)
		{
			GraphEdgeDef[] es = GraphEdgeSequenceHelper.extract(edgeAny);

			for (int i = 0; i < es.length; i++)
			{
				// edges are sorted by the 'to' node's "-1600" property
				pb.addEdge(nodes.at(es[i].fromNode), 
						   nodes.at(es[i].toNode), 
						   anyToObject(es[i].data), sorter,null,
						   ((PBased)nodes.at(es[i].toNode)).getProperty("-1600")
						   );

				if (func.isTracing(classOf.Detail) == true)
				{
					func.print("Edge added to PBasedGraph: \n" +
							   "fromNode : " + nodes.at(es[i].fromNode) + "\n" +
							   "toNode   : " + nodes.at(es[i].toNode));
				}
			}
		}

		obj = null;

		func.exit();
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	mapEvent:
	//	
	//	Map an Event structure to a MappedEvent.
	//	Some fields are re-decoded to accommodate the encoding.
	//
	//////////////////////////////////////////////////////////////////////////
	public static MappedEvent mapEvent(Event e)
	throws BAD_TYPECODE
	{
		final String METHOD = "mapEvent(Event)";
		Function func = unit.entry(entryOf.NoTrace,
						   METHOD);
		MappedEvent event = new MappedEvent();

		// map fields:
		event.id = e.id;
		event.CTtimeStamp = e.timeStamp;
		event.type = e.type;
		event.supplierId = e.supplierId;
		event.sourceId = reDecoder(e.sourceId);
		event.text = reDecoder(e.text);
		event.stateName = e.stateName;
		event.severity = e.severity;
		event.extraType = e.extraType;

		try
		{
			event.timeStamp = 
				FW_Utility.calendarFromCTTimeStamp(e.timeStamp.trim(),true).getTime();
		}
		catch(Exception ex)
		{
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("EXCEPTION: Unable to map event timestamp: " +
						   ex.toString());
				func.print("EXCEPTION: CT time stamp value delivered: " + 
						   e.timeStamp);
			}

			throw new BAD_TYPECODE("Unable to map CT time stamp to Java " +
					 			   "Date object");
		}

		// cracked aggregation CORBA.Any structure:
		Any any = ORB.init().create_any();

		// - extra:
		if (e.extraType != null &&
			e.extraType.length() > 0 &&
			e.extra.length > 0)
		{
			AnySequenceHelper.insert(any, e.extra);
			event.extra = (Sequence) anyToObject(any);
		}

		// - extra map:
		if (e.extraMap != null &&
			e.extraMap.length > 0)
		{
			AnySequenceHelper.insert(any, e.extraMap);
			event.extraMap = (Sequence) anyToObject(any);
		}

		// - data:
		AnySequenceListHelper.insert(any, e.data);

		event.data = (Sequence) anyToObject(any);

		return (MappedEvent) func.exitFunction(event);
	}

	
	//////////////////////////////////////////////////////////////////////////
	//
	//	extractPropertySequence:
	//	
	//	Take an "any" from CT and turn it into a PBased object.
	//
	//////////////////////////////////////////////////////////////////////////
	private static PBased extractPropertySequence(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "extractPropertySequence(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		PBased pb = null;

		// retrieve the aggregation Property sequence from the any
		Property[] list = PropertySequenceHelper.extract(any);

		if (list != null)
		{
			if (list.length > 0)
			{
				pb = sequenceToPBased(list);
			}
			else
                        {
                                if (func.isTracing(classOf.Detail) == true)
                                {
                                        func.print("Empty PropertySequence being processed; " +
                                                           "returning empty PropertySet as placeholder");
                                }

                                pb = new PropertySet();
			}
		}

		return (PBased) func.exitFunction(pb);
	}
	

	//////////////////////////////////////////////////////////////////////////
	//
	//	extractSerializedPBasedObject:
	//	
	//	Take a java serialized object represented by Any and attempt to recreate
	//	the java object. The JavaSerializedObject IDL data type represents a set of 
	//	octets that can be read as a single byte[]. If this data is actually 
	//	compressed, the octets will be uncompressed before reading the java serialized 
	//	object. Errors are ignored and a null result is returned.
	//
	//////////////////////////////////////////////////////////////////////////
	private static PBased extractSerializedPBasedObject(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "extractSerializedPBasedObject(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		PBased pb = null;
		
		try {
			// Get byte[] object from IDL data type
			byte[] oarray = JavaSerializedObjectHelper.extract(any);
		
			// Create and hook-up new input stream elements to obtain and convert
			// blob into a java object
			ObjectInputStream in = null;
			try {
				// first use the Java Inflate facility to uncompress the data, 
				// and read back the serialized object: if data is not 
				// compressed, it fails...
				ByteArrayInputStream bis = new ByteArrayInputStream(oarray); // bottom-most stream
				InflaterInputStream iis = new InflaterInputStream(bis, new Inflater(true), 20 * oarray.length);
				in = new ObjectInputStream(iis);
				in.setObjectInputFilter(SERIALIZED_CLASSES);
				// Do the Java binary deserialization...
				pb = (PBased) in.readObject();
			} catch (IOException sce) { // Defacto evidence (a zip or stream error) that data is not compressed...
				try {
					// If not compressed...simply read back the serialized object...
					ByteArrayInputStream bis = new ByteArrayInputStream(oarray); // bottom-most stream
					in = new ObjectInputStream(bis);
					in.setObjectInputFilter(SERIALIZED_CLASSES);
					// Do the Java binary deserialization...
					pb = (PBased) in.readObject();
				} catch (Exception ext1)
				{
					if (func.isTracing(classOf.Error) == true)
					{
						func.print("Error decoding java Serialized Object: " + ext1.toString());
						func.print (ext1,true);
						func.print ("Not a java Serialized object type");
					}
				}
			} catch (Exception ex2)
			{
				if (func.isTracing(classOf.Error) == true)
				{
					func.print("Error decoding java Serialized Object from compressed BLOB: " + ex2.toString());
					func.print (ex2,true);
				}
			} finally {
				if (in != null) {
					// Always make sure to close ObjectInputStream
					try {
					in.close();
					} catch (IOException ex3) {}
					in = null;
				}
			}
    	} catch (Exception e)
		{
			// extraction errors are ignored
		}
		
		return (PBased) func.exitFunction(pb);
	}
	

	//////////////////////////////////////////////////////////////////////////
	//
	//	extractPropertySequenceList:
	//	
	//	Take an "any" from CT and returns an Array of PBased Objects
	//
	//////////////////////////////////////////////////////////////////////////
	private static Array extractPropertySequenceList(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "extractPropertySequenceList(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		Array objs = null;

		// retrieve the Property sequence from the any!
		Property[][] list = PropertySequenceListHelper.extract(any);

		if (list != null)
		{
			if (list.length > 0)
			{
				objs = new Array();

				for (int i = 0; i < list.length; i++)
				{
					objs.add(sequenceToPBased(list[i]));
				}
			}
			else
			{
				if (func.isTracing(classOf.Detail) == true)
				{
					func.print("Empty PropertySequenceList being processed; " +
							   "returning empty Array as placeholder");
				}

				objs = new Array();
			}
		}

		return (Array) func.exitFunction(objs);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	extractStringSequence:
	//	
	//////////////////////////////////////////////////////////////////////////
	private static Array extractStringSequence(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "extractStringSequence(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		Array seq = null;
						   
		try
		{
			String[] strs = null;
            InputStream in = any.create_input_stream();
			int len = in.read_long();
			
			if (len != 0)
			{
				strs = new String[len];
				
				for (int i = 0; i < len; i++)
				{
					// need to translate the result to a Java string...
					// find out the size:
					int size = in.read_long() - 1;
					byte[] arr = new byte[size];
					in.read_octet_array(arr,0,size);
	
					// terminate the string:
					byte term = in.read_octet();
	
					if (term != 0)
					{
						throw new BAD_TYPECODE("String not terminated by NUL " +
											   "char");
					}
	
					strs[i] = new String(arr, FW_i18n.DEFAULT_ENCODING);
				}
			}
			else 
			{
				strs = new String[0];
			}
	
			if (strs != null)
			{
				if (strs.length > 0)
				{
					seq = new Array();

					for (int i = 0; i < strs.length; i++)
					{
						seq.add(strs[i]);
					}
				}
				else
				{
					if (func.isTracing(classOf.Detail) == true)
					{
						func.print("Empty StringSequence being processed; " +
								   "returning empty Array as placeholder");
					}

					seq = new Array();
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("Error decoding string sequence: " + e);
				func.print(e,true);
			}

			throw new BAD_TYPECODE("string sequence failed to extract");
		}

		return (Array) func.exitFunction(seq);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	extractIntegerSequence:
	//	
	//////////////////////////////////////////////////////////////////////////
	private static Array extractIntegerSequence(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "extractIntegerSequence(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		Array seq = null;

		int[] list = IntegerSequenceHelper.extract(any);

		if (list != null)
		{
			if (list.length > 0)
			{
				seq = new Array();

				for (int i = 0; i < list.length; i++)
				{
					seq.add(new Integer(list[i]));
				}
			}
			else
			{
				if (func.isTracing(classOf.Detail) == true)
				{
					func.print("Empty IntegerSequence being processed; " +
							   "returning empty Array as placeholder");
				}

				seq = new Array();
			}
		}

		return (Array) func.exitFunction(seq);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	extractOctetSequence:
	//	
	//////////////////////////////////////////////////////////////////////////
	private static Object extractOctetSequence(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "extractOctetSequence(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);

		String obj = null;
						   
		try
		{
			byte[] arr = OctetSequenceHelper.extract(any);
			
			obj = new String( arr, FW_i18n.DEFAULT_ENCODING );
		}
		catch (UnsupportedEncodingException e)
		{
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("Error decoding octet sequence: " + e);
			}
		}

		return func.exitFunction(obj);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	extractAnySequence:
	//	
	//////////////////////////////////////////////////////////////////////////
	private static Object extractAnySequence(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "extractAnySequence(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		Object obj = null;

		Any[] list = AnySequenceHelper.extract(any);

		if (list != null)
		{
			if (list.length > 0)
			{
				// TABLE SUPPORT:
				// see if we happen to be a table row...
				Object rowObj = anyToObject(list[0]);

				if (rowObj instanceof PBasedTable)
				{
					addElementsToPBased((PBased) rowObj, list, 1);
					obj = rowObj;
				}
				else
				{
					Array arrObj = new Array();

					for (int i = 0; i < list.length; i++)
					{
						arrObj.add(anyToObject(list[i]));
					}

					obj = arrObj;
				}
			}
			else
			{
				if (func.isTracing(classOf.Detail) == true)
				{
					func.print("Empty AnySequence being processed; " +
							   "returning empty Array as placeholder");
				}

				obj = new Array();
			}
		}

		return func.exitFunction(obj);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	extractEventSequence:
	//	
	//////////////////////////////////////////////////////////////////////////
	private static Object extractEventSequence(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "extractEventSequence(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		Array seq = null;
						   
        Event[] seqAny = EventSequenceHelper.extract(any);
		
		if (seqAny != null)
		{
			if (seqAny.length > 0)
			{
				seq = new Array();

				// Map the events from the event sequence into an array
				for (int i = 0; i < seqAny.length; i++)
				{
					seq.add(mapEvent(seqAny[i]));
				}
			}
			else
			{
				if (func.isTracing(classOf.Detail) == true)
				{
					func.print("Empty EventSequence being processed; " +
							   "returning empty Array as placeholder");
				}

				seq = new Array();
			}
		}

		return func.exitFunction(seq);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	extractAnySequenceList:
	//	
	//////////////////////////////////////////////////////////////////////////
	private static Array extractAnySequenceList(Any any)
	throws BAD_TYPECODE
	{
		final String METHOD = "extractAnySequenceList(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		Array objs = null;

		// retrieve the Any sequence from the any!
		Any[][] list = AnySequenceListHelper.extract(any);

		if (list != null)
		{
			if (list.length > 0)
			{
				objs = new Array();
				
				Any sub = ORB.init().create_any();

				for (int i = 0; i < list.length; i++)
				{
					AnySequenceHelper.insert(sub, list[i]);
					objs.add(extract_sequence(sub));
				}
			}
			else
			{
				if (func.isTracing(classOf.Detail) == true)
				{
					func.print("Empty AnySequenceList being processed; " +
							   "returning empty Array as placeholder");
				}

				objs = new Array();
			}
		}

		return (Array) func.exitFunction(objs);
	}

	// Re-decode a string. ORBacus implicitly decodes incoming strings from
	// ISO-8859-1 (this only shows up when multi-byte-encoded strings come
	// in, such as UTF-8 encoded). Here, we pick up the
	// ISO-8859-1 Java "decoded" character array and decode it again using
	// FW_i18n.DEFAULT_ENCODING.
	static String reDecoder(String in) {
		final String METHOD = "reDecoder(String)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		String s = in;


		try {
			s = new String(in.getBytes("ISO-8859-1"), FW_i18n.DEFAULT_ENCODING);
		}
		catch (UnsupportedEncodingException ex) {
			if (func.isTracing(classOf.Detail) == true)
			{
				func.print("String could not be re-encoded");
			}
		}

		return (String) func.exitFunction(s);
	}

	// return the string value from the ANY. 
	// The code decodes the byte[] object in the input stream using the
	// Java library decoders, so multi-byte strings can be properly decoded.
	// On a malformed or unmappable input it falls back to
	// FW_i18n.DEFAULT_FAILOVER_ENCODING; if that encoding is not supported,
	// the string is extracted from the any directly.
	static String extract_string(Any any) {
		final String METHOD = "extract_string(Any)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		String in = null;
		boolean decoderError = false;
		InputStream inStream = any.create_input_stream();

		if (func.isTracing(classOf.Input) == true)
		{
			func.print("Input Stream =" +  inStream.toString());
		}

    int nBytes = inStream.read_long();
    nBytes--;

		if (func.isTracing(classOf.Detail) == true)
		{
			func.print("Input Stream length=" +  nBytes);
		}

		// Read the bytes from the input stream
		byte[] buf = new byte[nBytes];
		inStream.read_octet_array(buf, 0, nBytes);
	
		// Attempt to decode the bytes as a UTF-8 string
		try {
			in = FW_Utility.getDecoder(FW_i18n.DEFAULT_ENCODING).decode(ByteBuffer.wrap(buf)).toString();
			if (func.isTracing(classOf.Output) == true) {
				func.print ("Input Stream byte array successfully decoded:");
				func.print ("Input Stream byte array string value after decoding=" +  in);
			}
		}
		// Record if there is a decoding problem.
		catch (MalformedInputException ex) { 
			decoderError = true;
			func.print("UTF8 Decoding exception:" + ex);
		}
		catch (UnmappableCharacterException ex2) {
			decoderError = true;
			func.print("UTF8 Decoding exception:" + ex2);
		}
		catch (Exception ex3) {
			func.print("UTF8 Decoding exception:" + ex3);
		}
			
		// If some kind of decoding problem occured let's give it a shot using ISO-8859-1
		if (decoderError) {
			try {
				in = new String (buf, FW_i18n.DEFAULT_FAILOVER_ENCODING);
				if (func.isTracing(classOf.Output) == true) {
					func.print("Input Stream byte array successfully re-encoded using ISO-8859-1: "+in);
				}
			}
			catch (UnsupportedEncodingException ex5) {
				// If we have a problem, just get the string directly from the any:
				in = any.extract_string();

				if (func.isTracing(classOf.Error) == true) {
					func.print("String could not be re-encoded using "+FW_i18n.DEFAULT_FAILOVER_ENCODING+": "+ex5);
				}
			}
		}

		return (String) func.exitFunction(in);
	}

}
