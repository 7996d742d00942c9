package candle.fw.util;

import com.objectspace.jgl.Array;

/**
 * A named expression set: its expressions (ExpressionLists) in order, each
 * with the connector that joins it to the next. An expression set the user
 * may not change is not editable.
 */
public class ExpressionDefinition extends Array {

  private static final long serialVersionUID = 0x40000L;

  private final String name;
  private boolean editable = true;

  public ExpressionDefinition(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addExpression(ExpressionList expression, String connector) {
    expression.setConnector(connector);
    pushBack(expression);
  }

  public void removeExpression(ExpressionList expression) {
    remove(expression);
  }

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }
}
