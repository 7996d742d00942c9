package candle.fw.util;

import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.kjr.util.Affinity;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;

/**
 * A formula (of a situation, a filter ...) kept as a model: it has a name,
 * compiles its text into a graph of predicates and back, and tells what it
 * uses (attributes with their affinity, embedded situations, UNTIL clauses).
 * SituationFormula is the formula of situations.
 */
public abstract class AbstractFormula extends PBasedModel {

  private static final long serialVersionUID = 0x40000L;

  /** The name of the formula (the situation's name). */
  protected String formulaName = "";

  public String getFormulaName() {
    return formulaName;
  }

  public void setFormulaName(String name) {
    formulaName = name == null ? "" : name;
  }

  /** Compiles the formula's text; false when it is not valid (see lastParserError()). */
  public abstract boolean compileFormula();

  /** Compiles the formula if needed; whether it is valid. */
  public abstract boolean checkFormula();

  public abstract String lastParserError();

  /** The text of the formula. */
  public abstract String formula();

  public abstract void setFormula(PBasedGraph graph);

  /** How full the formula is, in percent of the longest text allowed. */
  public abstract int getPctFull();

  /** The affinity of the applications whose attributes the formula uses. */
  public abstract Affinity getAffinity();

  public abstract int uniquePredicateCount();

  public abstract Array formLogicArray();

  public abstract PBasedGraph formGraphFromLogicArray(Array logic);

  public abstract Array getEmbeddedSitNames();

  public abstract void updateEmbeddedSitNames(Array names);

  /** The names of the situations embedded in the named situation, itself included. */
  public abstract Array gatherEmbeds(String situationName);

  public abstract boolean hasSituation();

  public abstract boolean isCorrelated();

  public abstract String untilSIT();

  public abstract String untilTTL();

  public abstract void setUntilSIT(String situationName);

  public abstract void setUntilTTL(String interval);

  public abstract void setHasUNTIL(boolean enabled);

  public abstract void setEndNode(Threshold threshold);
}
