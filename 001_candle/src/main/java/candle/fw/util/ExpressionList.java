package candle.fw.util;

import com.objectspace.jgl.Array;

/**
 * The conditions of one expression, in order (ExpressionPredicates), and the
 * connector that joins the expression to the next. A quick list is one the
 * user set up with the quick (simple) editor.
 */
public class ExpressionList extends Array {

  private static final long serialVersionUID = 0x40000L;

  private String connector = "AND";
  private boolean quick;

  public void addPredicate(ExpressionPredicate predicate) {
    pushBack(predicate);
  }

  public String getConnector() {
    return connector;
  }

  public void setConnector(String connector) {
    this.connector = connector;
  }

  public boolean isQuick() {
    return quick;
  }

  public void setQuick(boolean quick) {
    this.quick = quick;
  }
}
