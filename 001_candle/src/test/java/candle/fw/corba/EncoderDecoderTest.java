package candle.fw.corba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.corba.CTUtility.JavaSerializedObjectHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SerializablePropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import javax.management.BadAttributeValueExpException;

import org.junit.BeforeClass;
import org.omg.CORBA.Any;
import org.junit.Test;

/** What Encoder makes of each kind of PBased, Decoder reads back as the same. */
public class EncoderDecoderTest {

  @BeforeClass
  public static void startORB() {
    ORBHolder.initORB(null);
  }

  private static Object roundTrip(Object obj) {
    return Decoder.anyToObject(Encoder.objectToAny(obj));
  }

  /** Same class, properties (Decoder keeps the TYPE_MARKER), elements, columns and rows, nodes and edges. */
  private static void assertSameObject(Object expected, Object actual) {
    if (expected instanceof PBased) {
      assertEquals(expected.getClass(), actual.getClass());
      PBased e = (PBased) expected, a = (PBased) actual;
      for (Enumeration en = e.propertyElements(); en.hasMoreElements();) {
        PropertyElement pe = (PropertyElement) en.nextElement();
        assertSameObject(pe.getValue(), a.getProperty(pe.getName()));
      }
      int marker = !e.containsProperty("TYPE_MARKER") && a.containsProperty("TYPE_MARKER") ? 1 : 0;
      assertEquals(a.toString(), e.propertyCount() + marker, a.propertyCount());
    }
    if (expected instanceof PBasedTable) {
      assertSameObject(((PBasedTable) expected).getColumns(), ((PBasedTable) actual).getColumns());
      Enumeration er = ((Sequence) expected).elements(), ar = ((Sequence) actual).elements();
      while (er.hasMoreElements()) assertSameElements(((Sequence) er.nextElement()).elements(), ((Sequence) ar.nextElement()).elements());
      assertFalse(ar.hasMoreElements());
    } else if (expected instanceof PBasedGraph) {
      PBasedGraph eg = (PBasedGraph) expected, ag = (PBasedGraph) actual;
      assertSameElements(eg.getNodes(), ag.getNodes());
      for (Enumeration en = eg.getNodes(), an = ag.getNodes(); en.hasMoreElements();)
        assertSameElements(eg.childNodes(en.nextElement()), ag.childNodes(an.nextElement()));
    } else if (expected instanceof Sequence) {
      assertSameElements(((Sequence) expected).elements(), ((Sequence) actual).elements());
    } else if (!(expected instanceof PBased)) {
      assertEquals(expected, actual);
    }
  }

  private static void assertSameElements(Enumeration expected, Enumeration actual) {
    while (expected.hasMoreElements()) {
      assertTrue(actual.hasMoreElements());
      assertSameObject(expected.nextElement(), actual.nextElement());
    }
    assertFalse(actual.hasMoreElements());
  }

  private static Array array(Object[] elements) {
    Array array = new Array();
    for (int i = 0; i < elements.length; i++) array.add(elements[i]);
    return array;
  }

  /** A model object as graph nodes and table columns are: id, type, name and the -3000 behavior. */
  private static PBasedModel node(String id) {
    PBasedModel node = new PBasedModel(id, "NODE", "Node " + id);
    node.putProperty("-3000", "NODE");
    node.putProperty("-1600", id);
    return node;
  }

  @Test
  public void propertySetWithEveryValueType() {
    PropertySet nested = new PropertySet();
    nested.putProperty("-1022", "inner");
    PropertySet set = new PropertySet();
    set.putProperty("-1022", "Caf\u00e9 \u20ac 10");
    set.putProperty("int", Integer.valueOf(-7));
    set.putProperty("long", Long.valueOf(1L << 40));
    set.putProperty("short", Short.valueOf((short) 3));
    set.putProperty("double", Double.valueOf(2.5));
    set.putProperty("float", Float.valueOf(1.5f));
    set.putProperty("bool", Boolean.TRUE);
    set.putProperty("char", Character.valueOf('\u00e4'));
    set.putProperty("byte", Byte.valueOf((byte) 9));
    set.putProperty("nested", nested);
    set.putProperty("list", array(new Object[] { "a", Integer.valueOf(1) }));
    assertSameObject(set, roundTrip(set));
  }

  @Test
  public void propertySetMarkedAsModelIsReadAsModel() {
    // as DataBus sends the user context
    PropertySet set = new PropertySet();
    set.putProperty("TYPE_MARKER", "PBasedModel");
    set.putProperty("-12002", "sysadmin");
    Object back = roundTrip(set);
    assertEquals(PBasedModel.class, back.getClass());
    assertEquals("sysadmin", ((PBased) back).getProperty("-12002"));
  }

  @Test
  public void model() {
    PBasedModel model = node("M1");
    model.putProperty("-1032", array(new Object[] { "AFF1", "AFF2" }));
    assertSameObject(model, roundTrip(model));
  }

  @Test
  public void listAndArray() {
    PBasedList list = new PBasedList("L1", "LIST");
    list.add("one");
    list.add(node("N1"));
    list.add(Integer.valueOf(3));
    assertSameObject(list, roundTrip(list));
    PBasedArray arr = new PBasedArray("A1", "ARRAY");
    arr.add(Long.valueOf(4));
    arr.add(list);
    assertSameObject(arr, roundTrip(arr));
  }

  @Test
  public void tableWithColumnsAndRows() {
    PBasedTable table = new PBasedTable();
    table.putProperty("-1020", "T1");
    table.addColumn(node("C1"));
    table.addColumn(node("C2"));
    table.addRow(array(new Object[] { "r1", Integer.valueOf(1) }));
    table.addRow(array(new Object[] { "r2", Integer.valueOf(2) }));
    assertSameObject(table, roundTrip(table));
    // a table among the values of a model
    PBasedModel model = node("M2");
    model.putProperty("table", table);
    assertSameObject(model, roundTrip(model));
  }

  @Test
  public void graphAndTree() {
    PBasedGraph graph = new PBasedGraph("G1", "GRAPH");
    PBasedModel a = node("A"), b = node("B"), c = node("C");
    graph.addEdge(a, b, null);
    graph.addEdge(a, c, null);
    graph.addEdge(b, c, null);
    assertSameObject(graph, roundTrip(graph));
    PBasedTree tree = new PBasedTree("T1", "TREE");
    PBasedModel root = node("R"), x = node("X"), y = node("Y");
    tree.addEdge(root, x, null);
    tree.addEdge(root, y, null);
    PBasedTree back = (PBasedTree) roundTrip(tree);
    assertSameObject(tree, back);
    assertEquals("R", ((PBased) back.getRootNode()).getProperty("-1020"));
  }

  @Test
  public void serializedObject() {
    SerializablePropertySet set = new SerializablePropertySet();
    set.putProperty("-2051", node("W1"));
    set.putProperty("-2064", "Workspace \u00e9");
    assertSameObject(set, roundTrip(set));
  }

  @Test
  public void uncompressedSerializedObjectIsReadAsItIs() throws Exception {
    SerializablePropertySet set = new SerializablePropertySet();
    set.putProperty("-2064", "Workspace");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(set);
    out.close();
    Any any = ORBHolder.orb.create_any();
    JavaSerializedObjectHelper.insert(any, bytes.toByteArray());
    assertSameObject(set, Decoder.anyToObject(any));
  }

  @Test
  public void serializedObjectOfAClassOutsideTheModelIsRefused() {
    SerializablePropertySet set = new SerializablePropertySet();
    set.putProperty("-2064", new BadAttributeValueExpException("not a model value"));
    assertNull(roundTrip(set));
  }
}
