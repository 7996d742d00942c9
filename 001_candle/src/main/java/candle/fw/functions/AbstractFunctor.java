package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.Functor;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.util.Hashtable;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A function of situation predicates (*VALUE, *SCAN, *MISSING ...): its name ("-1020"),
 * icon ("-3000"), parameter types and operators, and how a predicate on it reads in SQL.
 */
public abstract class AbstractFunctor extends PropertySet implements Functor, FunctorEditor, FunctorEditor.PredicateMapper
{
  public final static String copyright = FW_Globals.IBMCopyright;

  private final String[] parameterTypes;
  private final Array operators = new Array();
  private final boolean lineOneRestricted;

  /**
   * @param name              the function name, without '*'
   * @param parameterTypes    class names of the values the function compares with
   * @param operators         numbers of the operators it supports (see Operator)
   * @param lineOneRestricted the predicate stands alone, written last in the formula
   */
  protected AbstractFunctor(String name, String[] parameterTypes, int[] operators, boolean lineOneRestricted)
  {
    putProperty("-1020", name);
    putProperty("-1021", getClass().getName());
    putProperty("-3000", "KFW_FUNC_" + name);
    this.parameterTypes = parameterTypes;
    for (int i = 0; i < operators.length; i++)
      this.operators.add(Operator.getOperator(operators[i]));
    this.lineOneRestricted = lineOneRestricted;
  }

  /** The SQL of the function applied to the column, null if it has none. */
  protected abstract String columnSQL(String column);

  public String name()
  {
    return (String) getProperty("-1020");
  }

  /** The features the function needs of an agent: none beyond its attribute's. */
  public Affinity affinity()
  {
    return new Affinity();
  }

  public String[] getParameterTypes()
  {
    return parameterTypes;
  }

  /** The Operators the function may be compared with. */
  public Array getSupportedOperators()
  {
    return operators;
  }

  public boolean isLineOneRestricted()
  {
    return lineOneRestricted;
  }

  public Icon getSmallIcon()
  {
    return new ImageIcon(KfwImageBundle.getBundle().getImage((String) getProperty("-3000")));
  }

  /** A predicate written alone at the end of the formula cannot be pasted among the cells of a formula editor. */
  public boolean isSupportedInContext(Hashtable context)
  {
    return !lineOneRestricted || context == null || !context.containsKey("CONTEXT");
  }

  public FunctorEditor.PredicateMapper getPredicateMapper()
  {
    return columnSQL("") == null ? null : this;
  }

  public String mapPredicateToSQL(AbstractFunctor functor, String column, String operator, String value)
  {
    Operator op = Operator.getOperator(operator);
    return functor.columnSQL(column) + " " + (op == null ? operator : op.sql()) + " " + value;
  }

  public String toString()
  {
    return name();
  }
}
