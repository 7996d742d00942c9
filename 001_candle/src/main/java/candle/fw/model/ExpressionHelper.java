package candle.fw.model;

import candle.fw.pres.dialogs.QueryValueScrubber;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * Turns expressions into the form requests carry and back. The expression
 * set of a request is a Sequence of PropertySets, one a condition:
 * "-17016" the function, "-17017" the attribute, "-17018" the operator,
 * "-17019" the value, "-17008" the connector to the next condition and
 * "-17024" the number of the expression (from 0) the condition belongs to.
 */
public final class ExpressionHelper {

  static Unit unit = new Unit("ExpressionHelper", "candle.fw.model", "1.1");

  private ExpressionHelper() {
  }

  /**
   * The expression set of the definition. With functions false the
   * conditions leave out their functions; with connectors false they leave
   * out their connectors.
   */
  public static Sequence createExpressionSet(ExpressionDefinition definition, boolean functions,
                                             boolean connectors) {
    Function function = unit.entry(entryOf.Public, "createExpressionSet(ExpressionDefinition,boolean,boolean)");
    Array set = new Array();
    int number = 0;
    for (Enumeration e = definition.elements(); e.hasMoreElements(); number++) {
      ExpressionList expression = (ExpressionList) e.nextElement();
      for (Enumeration p = expression.elements(); p.hasMoreElements();) {
        ExpressionPredicate predicate = (ExpressionPredicate) p.nextElement();
        PropertySet condition = new PropertySet(7);
        if (functions) condition.putProperty("-17016", predicate.function());
        condition.putProperty("-17017", predicate.attribute());
        condition.putProperty("-17018", predicate.oper());
        condition.putProperty("-17019", predicate.value());
        if (connectors) condition.putProperty("-17008", predicate.connector());
        condition.putProperty("-17024", new Integer(number));
        set.pushBack(condition);
      }
    }
    return (Sequence) function.exitFunction(set);
  }

  /**
   * The expressions (ExpressionLists of ExpressionPredicates) of an expression
   * set; convert sets the captions of the attributes too.
   */
  public static ExpressionDefinition decomposeFormula(Sequence set, boolean convert) {
    Function function = unit.entry(entryOf.Public, "decomposeFormula(Sequence,boolean)");
    ExpressionDefinition expressions = new ExpressionDefinition("ExpressionDefinition");
    int current = -1;
    ExpressionList list = null;
    for (Enumeration e = set.elements(); e.hasMoreElements();) {
      PBased condition = (PBased) e.nextElement();
      int number = ((Number) condition.getProperty("-17024", new Integer(0))).intValue();
      if (list == null || number != current) {
        list = new ExpressionList();
        expressions.addExpression(list, "AND");
        current = number;
      }
      ExpressionPredicate predicate = new ExpressionPredicate(
          (String) condition.getProperty("-17016", "VALUE"), (String) condition.getProperty("-17017"),
          (String) condition.getProperty("-17018"), (String) condition.getProperty("-17019"),
          (String) condition.getProperty("-17008", "AND"));
      if (convert) setCaptionNameFromTableName(predicate);
      list.addPredicate(predicate);
    }
    return (ExpressionDefinition) function.exitFunction(expressions);
  }

  /** The attribute named "table.column" (or by its caption), or null. */
  public static Attribute getAttribute(String name) {
    try {
      return name == null ? null : Attribute.getAttribute(name);
    } catch (Exception e) {
      return null;
    }
  }

  /** The table name ("table.column") of the attribute named (by its caption, too), else the name. */
  public static String convertToTableName(String name) {
    Attribute attribute = getAttribute(name);
    if (attribute == null || attribute.getProperty("-16000") == null) return name;
    return attribute.getProperty("-16000") + "." + attribute.getProperty("-1022");
  }

  public static void setCaptionNameFromTableName(ExpressionPredicate predicate) {
    predicate.setCaptionName(convertToCaptionName(predicate.attribute()));
  }

  /** The enumeration text of the attribute's internal value, else the value. */
  public static String tryToConvertValueToEnumeration(String name, String value) {
    Attribute attribute = getAttribute(name);
    String text = attribute == null || !attribute.isEnumerated() ? null : attribute.mapEnum(value, false);
    return text == null ? value : text;
  }

  /** As tryToConvertValueToEnumeration(name, value); the flags are those of the callers' forms. */
  public static String tryToConvertValueToEnumeration(String name, String value, boolean quoted, boolean external) {
    return tryToConvertValueToEnumeration(name, value);
  }

  /** The attribute's internal value of the enumeration text, else the text. */
  public static String tryToConvertEnumerationToValue(String name, String text) {
    Attribute attribute = getAttribute(name);
    String value = attribute == null || !attribute.isEnumerated() ? null : attribute.getTranslatedEnum(text);
    return value == null ? text : value;
  }

  public static String tryToConvertEnumerationToValue(String name, String text, boolean external) {
    return tryToConvertEnumerationToValue(name, text);
  }

  /** The caption ("-16009") of the attribute named, else the name. */
  public static String convertToCaptionName(String name) {
    Attribute attribute = getAttribute(name);
    Object caption = attribute == null ? null : attribute.getProperty("-16009");
    return caption == null ? name : caption.toString();
  }

  /**
   * Scrubs the values ("-17019") of the conditions of a formula, nested
   * formulas ("-17007") included, with the scrubber for each condition's
   * attribute ("-17017"); the formula is changed in place and returned.
   */
  public static Sequence scrubFormula(QueryValueScrubber scrubber, Sequence formula) {
    Function function = unit.entry(entryOf.Public, "scrubFormula(QueryValueScrubber,Sequence)");
    for (Enumeration e = formula.elements(); e.hasMoreElements();) {
      Object element = e.nextElement();
      if (!(element instanceof MutablePBased)) continue;
      MutablePBased condition = (MutablePBased) element;
      Object nested = condition.getProperty("-17007");
      if (nested instanceof Sequence) {
        scrubFormula(scrubber, (Sequence) nested);
      } else if (condition.getProperty("-17019") instanceof String) {
        String value = (String) condition.getProperty("-17019");
        condition.putProperty("-17019", scrubber.scrubValue(getAttribute((String) condition.getProperty("-17017")), value));
      }
    }
    return (Sequence) function.exitFunction(formula);
  }
}
