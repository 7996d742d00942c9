package candle.fw.model;

import candle.fw.util.ExpressionPredicate;

import java.awt.Color;

/**
 * A node of the graph of a formula (see SituationFormula): the IF root (type
 * 0), a condition holding its ExpressionPredicate (1), the TRUE end (2), an
 * opening (3) or closing (4) parenthesis. The IF and TRUE nodes made as
 * unique are equal to each other; other nodes have an id of their own
 * ("-1020"). The name and colours are those the node is shown with.
 */
public class ExpressionGraphNode extends PBasedModel {

  private static final long serialVersionUID = 0x40000L;

  public static final int IF_NODE = 0, CONDITION_NODE = 1, TRUE_NODE = 2, OPEN_NODE = 3, CLOSE_NODE = 4;

  private static int lastId = 0;

  private final int type;
  private final ExpressionPredicate predicate;
  private transient Color foreground, background;

  public ExpressionGraphNode(int type) {
    this(type, false, null);
  }

  /** A node of the type; unique nodes (IF, TRUE) take the type as id. */
  public ExpressionGraphNode(int type, boolean unique) {
    this(type, unique, null);
  }

  /** A condition node. */
  public ExpressionGraphNode(int type, ExpressionPredicate predicate) {
    this(type, false, predicate);
  }

  private ExpressionGraphNode(int type, boolean unique, ExpressionPredicate predicate) {
    super(unique ? "T" + type : newId(), "EXPRESSION_NODE_" + type);
    this.type = type;
    this.predicate = predicate;
    setNames(predicate != null ? predicate.toString() : (String) getProperty("-1020"));
  }

  private static synchronized String newId() {
    return "N" + ++lastId;
  }

  /** The data of an edge between two nodes. */
  public static Object createLink() {
    return new PBasedModel("EXPRESSION_LINK");
  }

  public String id() { return (String) getProperty("-1020"); }
  public int type() { return type; }
  public Object target() { return predicate; }
  public String name() { return (String) getProperty("-1022"); }
  public void setNames(String name) { putProperty("-1022", name); }

  public boolean isOpenConnector() { return type == OPEN_NODE; }
  public boolean isCloseConnector() { return type == CLOSE_NODE; }
  public boolean isTrueNode() { return type == TRUE_NODE; }

  public Color getForeground() { return foreground; }
  public void setForeground(Color color) { foreground = color; }
  public Color getBackground() { return background; }
  public void setBackground(Color color) { background = color; }

  // The condition's parts (null, "" or false for other nodes)
  public String attribute() { return predicate == null ? null : predicate.attribute(); }
  public String function() { return predicate == null ? null : predicate.function(); }
  public String oper() { return predicate == null ? null : predicate.oper(); }
  public String value() { return predicate == null ? null : predicate.value(); }
  public String rawValue() { return predicate == null ? null : predicate.rawValue(); }
  public String convertedValue() { return predicate == null ? null : predicate.convertedValue(); }
  public String visualOperator() { return predicate == null ? null : predicate.visualOperator(); }
  public String tableName() { return predicate == null ? null : predicate.tableName(); }
  public String connector() { return predicate == null ? "" : predicate.connector(); }
  public boolean hasEmbededSit() { return predicate != null && predicate.hasEmbededSit(); }
  public boolean isCorrelated() { return predicate != null && predicate.isCorrelated(); }

  public void setIsCorrelated(boolean correlated) {
    if (predicate != null) predicate.setIsCorrelated(correlated);
  }

  public void setFunction(String function) {
    if (predicate != null) predicate.setFunction(function);
  }

  public String toString() {
    return name();
  }
}
