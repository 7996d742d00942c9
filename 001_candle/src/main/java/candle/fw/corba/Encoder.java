package candle.fw.corba;

import candle.fw.FW_Globals;
import candle.fw.FW_i18n;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.corba.CTPublisherTypes.GraphEdgeDef;
import candle.fw.corba.CTPublisherTypes.GraphEdgeSequenceHelper;
import candle.fw.corba.CTPublisherTypes.GraphNodeDef;
import candle.fw.corba.CTPublisherTypes.GraphNodeSequenceHelper;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.corba.CTUtility.JavaSerializedObjectHelper;
import candle.fw.corba.CTUtility.StringSequenceHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyElement;
import candle.fw.model.SerializablePropertySet;
import candle.fw.util.Null;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.OutputStream;

/**
 * Turns Java objects into the CORBA Anys the TEP server takes: the inverse
 * of Decoder, which reads back what Encoder makes as the same objects.
 */
public final class Encoder
{
	public static final String copyright	= FW_Globals.IBMCopyright;

	// property map key values for surrogate PBased objects (see Decoder)
	private static final String TYPE_MARKER = "TYPE_MARKER";
	private static final String DATA	= "$DATA$";
	private static final String COLUMNS	= "$COLUMNS$";
	private static final String NODES	= "$NODES$";
	private static final String EDGES	= "$EDGES$";

	// the PBased kinds that Decoder tells apart by their TYPE_MARKER; an
	// object without one is read back as a PropertySet
	private static final String[] KINDS = { "PBasedModel", "PBasedList",
		"PBasedArray", "PBasedTable", "PBasedGraph", "PBasedTree" };

	// tracing...
	static Unit unit = new Unit("Encoder","candle.fw.corba","1.1");


	//////////////////////////////////////////////////////////////////////////
	//
	//	objectToAny:
	//	
	//	Convert the given Java object into the matching CORBA.Any object.
	//	A PBasedTable travels as a sequence of its header (a property
	//	sequence) and its rows; a SerializablePropertySet as a compressed
	//	Java serialized object; a String[] as a StringSequence.
	//
	//////////////////////////////////////////////////////////////////////////
	public static Any objectToAny(Object obj)
	throws BAD_TYPECODE
	{
		final String METHOD = "objectToAny(Object)";
		Function func = unit.entry(entryOf.NoTrace,
						   METHOD);
		Any any = orb().create_any();

		if (obj == null || obj instanceof Null)
		{
			// a new Any holds the null type
		}
		else if (obj instanceof String)
		{
			insert_string(any, (String) obj);
		}
		else if (obj instanceof Integer)
		{
			any.insert_long(((Integer) obj).intValue());
		}
		else if (obj instanceof Short)
		{
			any.insert_short(((Short) obj).shortValue());
		}
		else if (obj instanceof Long)
		{
			any.insert_longlong(((Long) obj).longValue());
		}
		else if (obj instanceof Float)
		{
			any.insert_float(((Float) obj).floatValue());
		}
		else if (obj instanceof Double)
		{
			any.insert_double(((Double) obj).doubleValue());
		}
		else if (obj instanceof Boolean)
		{
			any.insert_boolean(((Boolean) obj).booleanValue());
		}
		else if (obj instanceof Character)
		{
			any.insert_wchar(((Character) obj).charValue());
		}
		else if (obj instanceof Byte)
		{
			any.insert_octet(((Byte) obj).byteValue());
		}
		else if (obj instanceof org.omg.CORBA.Object)
		{
			any.insert_Object((org.omg.CORBA.Object) obj);
		}
		else if (obj instanceof SerializablePropertySet)
		{
			JavaSerializedObjectHelper.insert(any, serialize(obj));
		}
		else if (obj instanceof PBasedTable)
		{
			// the header, then the rows
			ArrayList list = new ArrayList();
			Any header = orb().create_any();

			PropertySequenceHelper.insert(header,
				mapPBasedToPropertySequence((PBased) obj));
			list.add(header);

			for (Enumeration e = ((PBasedTable) obj).elements();
				 e.hasMoreElements();)
			{
				list.add(sequenceToAny(((Sequence) e.nextElement()).elements()));
			}

			AnySequenceHelper.insert(any,
				(Any[]) list.toArray(new Any[list.size()]));
		}
		else if (obj instanceof PBased)
		{
			PropertySequenceHelper.insert(any,
				mapPBasedToPropertySequence((PBased) obj));
		}
		else if (obj instanceof Sequence)
		{
			any = sequenceToAny(((Sequence) obj).elements());
		}
		else if (obj instanceof String[])
		{
			StringSequenceHelper.insert(any, (String[]) obj);
		}
		else
		{
			if (func.isTracing(classOf.Error) == true)
			{
				func.print("Error: Unmappable Java class: " +
						   obj.getClass().getName());
			}

			throw new BAD_TYPECODE("Unable to convert Java Object to " +
								   "CORBA.Any type. Unrecognized class.");
		}

		return (Any) func.exitFunction(any);
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	mapPBasedToPropertySequence:
	//	
	//	Map a PBased object to a CT property sequence: its properties, the
	//	TYPE_MARKER of its kind (unless it holds one) and the surrogate
	//	properties of its kind: the elements of a PBasedList or PBasedArray
	//	(DATA), the columns of a PBasedTable (COLUMNS, its rows go beside
	//	the sequence), the nodes and edges of a PBasedGraph or PBasedTree.
	//
	//////////////////////////////////////////////////////////////////////////
	public static Property[] mapPBasedToPropertySequence(PBased pb)
	throws BAD_TYPECODE
	{
		final String METHOD = "mapPBasedToPropertySequence(PBased)";
		Function func = unit.entry(entryOf.Public,
						   METHOD);
		ArrayList list = new ArrayList();
		String kind = kindOf(pb);

		if (kind != null && !pb.containsProperty(TYPE_MARKER))
		{
			list.add(new Property(TYPE_MARKER, objectToAny(kind)));
		}

		addProperties(list, pb);

		if (pb instanceof PBasedTable)
		{
			Sequence columns = ((PBasedTable) pb).getColumns();

			if (columns != null)
			{
				list.add(new Property(COLUMNS, objectToAny(columns)));
			}
		}
		else if (pb instanceof PBasedSequence)
		{
			list.add(new Property(DATA,
				sequenceToAny(((PBasedSequence) pb).elements())));
		}
		else if (pb instanceof PBasedGraph)
		{
			addNodesAndEdges(list, (PBasedGraph) pb);
		}

		return (Property[]) func.exitFunction(
			list.toArray(new Property[list.size()]));
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	kindOf:
	//	
	//	The PBased kind (see KINDS) nearest to the class of the object, or
	//	null when it is of none.
	//
	//////////////////////////////////////////////////////////////////////////
	static String kindOf(PBased pb)
	{
		for (Class c = pb.getClass(); c != null; c = c.getSuperclass())
		{
			for (int i = 0; i < KINDS.length; i++)
			{
				if (c.getName().equals("candle.fw.model." + KINDS[i]))
				{
					return KINDS[i];
				}
			}
		}

		return null;
	}


	// add a Property for each property of the PBased object
	private static void addProperties(ArrayList list, PBased pb)
	throws BAD_TYPECODE
	{
		for (Enumeration e = pb.propertyElements(); e.hasMoreElements();)
		{
			PropertyElement pe = (PropertyElement) e.nextElement();

			list.add(new Property(pe.getName(), objectToAny(pe.getValue())));
		}
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	addNodesAndEdges:
	//	
	//	Add the NODES and EDGES properties of a graph: each node with its
	//	id, type and properties; each edge from a node to one of its
	//	children, by their index among the nodes (the edges of the
	//	client's graphs carry no data of their own).
	//
	//////////////////////////////////////////////////////////////////////////
	private static void addNodesAndEdges(ArrayList list, PBasedGraph pg)
	throws BAD_TYPECODE
	{
		final String METHOD = "addNodesAndEdges(ArrayList,PBasedGraph)";
		Function func = unit.entry(entryOf.Private,
						   METHOD);
		ArrayList nodes = new ArrayList();
		IdentityHashMap index = new IdentityHashMap();

		for (Enumeration e = pg.getNodes(); e.hasMoreElements();)
		{
			Object node = e.nextElement();
			index.put(node, Integer.valueOf(nodes.size()));
			nodes.add(node);
		}

		GraphNodeDef[] ns = new GraphNodeDef[nodes.size()];
		ArrayList es = new ArrayList();

		for (int i = 0; i < ns.length; i++)
		{
			PBased node = (PBased) nodes.get(i);
			ArrayList props = new ArrayList();
			Any data = orb().create_any();

			addProperties(props, node);
			PropertySequenceHelper.insert(data,
				(Property[]) props.toArray(new Property[props.size()]));

			ns[i] = new GraphNodeDef(objectToAny(node.getProperty("-1020")),
									 (String) node.getProperty("-1021", ""),
									 data);

			for (Enumeration c = pg.childNodes(node); c != null &&
				 c.hasMoreElements();)
			{
				Object child = c.nextElement();

				es.add(new GraphEdgeDef(i,
					((Integer) index.get(child)).intValue(),
					objectToAny(null)));
			}
		}

		Any nodeAny = orb().create_any();
		Any edgeAny = orb().create_any();

		GraphNodeSequenceHelper.insert(nodeAny, ns);
		GraphEdgeSequenceHelper.insert(edgeAny,
			(GraphEdgeDef[]) es.toArray(new GraphEdgeDef[es.size()]));

		list.add(new Property(NODES, nodeAny));
		list.add(new Property(EDGES, edgeAny));

		func.exit();
	}


	// an AnySequence of the given elements
	private static Any sequenceToAny(Enumeration e)
	throws BAD_TYPECODE
	{
		ArrayList list = new ArrayList();
		Any any = orb().create_any();

		while (e.hasMoreElements())
		{
			list.add(objectToAny(e.nextElement()));
		}

		AnySequenceHelper.insert(any, (Any[]) list.toArray(new Any[list.size()]));

		return any;
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	insert_string:
	//	
	//	Put the string into the Any as the bytes of its
	//	FW_i18n.DEFAULT_ENCODING encoding, which Decoder.extract_string
	//	reads back, whatever the ORB's own char code set.
	//
	//////////////////////////////////////////////////////////////////////////
	static void insert_string(Any any, String s)
	{
		byte[] bytes = null;

		try
		{
			bytes = s.getBytes(FW_i18n.DEFAULT_ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			any.insert_string(s);
			return;
		}

		OutputStream out = orb().create_any().create_output_stream();

		out.write_long(bytes.length + 1);
		out.write_octet_array(bytes, 0, bytes.length);
		out.write_octet((byte) 0);

		any.read_value(out.create_input_stream(),
					   orb().get_primitive_tc(TCKind.tk_string));
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	serialize:
	//	
	//	The Java serialized form of the object, compressed the way
	//	Decoder's extractSerializedPBasedObject uncompresses it.
	//
	//////////////////////////////////////////////////////////////////////////
	private static byte[] serialize(Object obj)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try
		{
			ObjectOutputStream out = new ObjectOutputStream(
				new DeflaterOutputStream(bos,
					new Deflater(Deflater.DEFAULT_COMPRESSION, true)));

			out.writeObject(obj);
			out.close();
		}
		catch (IOException e)
		{
			throw new MARSHAL("Unable to serialize Java Object: " + e);
		}

		return bos.toByteArray();
	}


	// the client's ORB once started, else the singleton ORB
	private static ORB orb()
	{
		return (ORBHolder.orb != null) ? ORBHolder.orb : ORB.init();
	}
}
