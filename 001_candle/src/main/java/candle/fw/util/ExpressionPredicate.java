package candle.fw.util;

import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;

import com.objectspace.jgl.Array;

import java.io.Serializable;

/**
 * One condition of an expression: function(attribute) operator value, and
 * the connector ("AND", "OR") that joins it to the next condition. The
 * attribute is named "table.column"; the value may have a converted (internal)
 * form beside the text shown.
 */
public class ExpressionPredicate implements Serializable {

  private static final long serialVersionUID = 0x40000L;

  private String function;
  private String attribute;
  private String oper;
  private String value;
  private String connector;
  private String tableName;
  private String captionName;
  private String convertedValue;
  private Object formatter;
  private String sql;
  private boolean correlated;
  private final Array complexPredicates = new Array();

  public ExpressionPredicate(String function, String attribute, String oper, String value, String connector) {
    this.function = function;
    this.attribute = attribute;
    this.oper = oper;
    this.value = value;
    this.connector = connector;
    int dot = attribute == null ? -1 : attribute.indexOf('.');
    tableName = dot < 0 ? attribute : attribute.substring(0, dot);
  }

  /**
   * The id of the predicate: the id ("-1020") of the attribute it is on, as
   * the formula table and the quick filters match it; the attribute's name
   * ("table.column") when no attribute has it.
   */
  public String id() {
    Attribute known = ExpressionHelper.getAttribute(attribute);
    return known != null && known.getProperty("-1020") != null ? (String) known.getProperty("-1020") : attribute;
  }
  public String function() { return function; }
  public String attribute() { return attribute; }
  public String oper() { return oper; }
  public String value() { return value; }
  public String rawValue() { return value; }
  public String connector() { return connector; }
  public String tableName() { return tableName; }
  public String captionName() { return captionName; }
  public boolean isCorrelated() { return correlated; }
  public Object formatter() { return formatter; }
  public String sql() { return sql; }

  /** The internal form of the value, else the value. */
  public String convertedValue() { return convertedValue != null ? convertedValue : value; }

  /** The predicates of a complex predicate after this one. */
  public Array complexPredList() { return complexPredicates; }

  /** How many predicates this one stands for (itself and those of its complex list). */
  public int predicateCount() { return 1 + complexPredicates.size(); }

  /** Adds a predicate to the complex list, joined to the one before by the connector. */
  public void addExpressionPredicate(ExpressionPredicate predicate, String joining) {
    (complexPredicates.isEmpty() ? this : (ExpressionPredicate) complexPredicates.back()).setConnector(joining);
    complexPredicates.pushBack(predicate);
  }

  /**
   * The text of the predicate: [function(]attribute[)] [operator] value, the
   * attribute by its caption when asked and known; with complex, followed
   * by the predicates of the complex list and their connectors.
   */
  public String formPredicate(boolean withFunction, boolean withOperator, boolean caption, boolean complex) {
    String name = caption && captionName != null ? captionName : attribute;
    StringBuffer text = new StringBuffer();
    text.append(withFunction && function != null ? function + "(" + name + ")" : name);
    if (withOperator) text.append(' ').append(visualOperator());
    text.append(' ').append(value);
    for (int i = 0; complex && i < complexPredicates.size(); i++) {
      ExpressionPredicate next = (ExpressionPredicate) complexPredicates.at(i);
      String joining = (i == 0 ? this : (ExpressionPredicate) complexPredicates.at(i - 1)).connector();
      text.append(' ').append(joining).append(' ').append(next.formPredicate(withFunction, withOperator, caption, false));
    }
    return text.toString();
  }

  /** The connector after the last predicate of the complex list (this one's when none). */
  public String finalConnector() {
    return complexPredicates.isEmpty() ? connector : ((ExpressionPredicate) complexPredicates.back()).connector();
  }

  /** The operator as the formula and the operator lists name it (EQ, NE, LT, LE, GT, GE, ...). */
  public String visualOperator() {
    return oper;
  }

  /** Whether the value names a situation (*SIT function). */
  public boolean hasEmbededSit() {
    return function != null && (function.equals("SIT") || function.equals("*SIT"));
  }

  public void setFunction(String function) { this.function = function; }
  public void setAttribute(String attribute) { this.attribute = attribute; }
  public void setOper(String oper) { this.oper = oper; }
  public void setValue(String value) { this.value = value; }
  public void setTableName(String tableName) { this.tableName = tableName; }
  public void setCaptionName(String captionName) { this.captionName = captionName; }
  public void setIsCorrelated(boolean correlated) { this.correlated = correlated; }
  public void setConvertedValue(String convertedValue) { this.convertedValue = convertedValue; }
  public void setConnector(String connector) { this.connector = connector; }
  public void setFormatter(Object formatter) { this.formatter = formatter; }
  public void setSQL(String sql) { this.sql = sql; }

  public String toString() {
    return function + "(" + attribute + ") " + oper + " " + value + " " + connector;
  }
}
