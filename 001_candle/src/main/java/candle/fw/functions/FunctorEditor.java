package candle.fw.functions;

/**
 * A functor that the situation and filter editors can turn into SQL.
 */
public interface FunctorEditor
{
  /** Maps a predicate on the functor to the SQL the server evaluates. */
  public interface PredicateMapper
  {
    /**
     * @param functor   the function of the predicate
     * @param column    the column (Table.Attribute) it applies to
     * @param operator  the operator name (EQ) or symbol
     * @param value     the value compared with
     * @return the SQL text of the predicate
     */
    String mapPredicateToSQL(AbstractFunctor functor, String column, String operator, String value);
  }

  /** The mapper of the functor's predicates, null if they cannot be mapped. */
  PredicateMapper getPredicateMapper();
}
