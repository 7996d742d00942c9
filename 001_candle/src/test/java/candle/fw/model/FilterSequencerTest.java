package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;

import com.objectspace.jgl.Array;

import org.junit.Test;

/** The event console's filter: rows kept by the expression set, in their order. */
public class FilterSequencerTest {

  private static PBasedTable events() {
    PBasedTable table = new PBasedTable(new Array(new Object[] {
        new PBasedModel("SEVERITY", "ATTRIBUTE", "Severity"), new PBasedModel("STATUS", "ATTRIBUTE", "Status"),
        new PBasedModel("VALUE", "ATTRIBUTE", "Value")}));
    table.addRow(new Array(new Object[] {"Critical", "Open", new Integer(5)}));
    table.addRow(new Array(new Object[] {"Warning", "Acknowledged", "12"}));
    table.addRow(new Array(new Object[] {"Critical", "Acknowledged", new Integer(30)}));
    return table;
  }

  private static ExpressionList list(ExpressionPredicate[] predicates) {
    ExpressionList list = new ExpressionList();
    for (int i = 0; i < predicates.length; i++) list.addPredicate(predicates[i]);
    return list;
  }

  private static PBasedTable filter(PBasedTable table, ExpressionDefinition definition) {
    PropertySet env = new PropertySet();
    env.putProperty("-4051", definition);
    return (PBasedTable) FilterSequencer.filter(table, env);
  }

  private static String firstCells(PBasedTable table) {
    StringBuffer cells = new StringBuffer();
    for (int i = 0; i < table.getRowCount(); i++) cells.append(table.getCell(i, 2)).append(' ');
    return cells.toString().trim();
  }

  @Test
  public void quickFiltersOrWithinAListAndAcrossLists() {
    // as EventConsoleAdapter.sortExpressions groups them: severity buttons OR-ed, AND-ed with the status buttons
    ExpressionDefinition definition = new ExpressionDefinition("FilterExpression");
    definition.addExpression(list(new ExpressionPredicate[] {
        new ExpressionPredicate("VALUE", "#STATUS", "EQ", "'ACKNOWLEDGED'", "OR")}), "AND");
    definition.addExpression(list(new ExpressionPredicate[] {
        new ExpressionPredicate("VALUE", "#SEVERITY", "EQ", "Critical", "OR"),
        new ExpressionPredicate("VALUE", "#SEVERITY", "EQ", "Fatal", "OR")}), "AND");
    PBasedTable table = events();
    PBasedTable result = filter(table, definition);
    assertEquals("30", firstCells(result));
    assertEquals(3, table.getRowCount());

    definition.removeExpression((ExpressionList) definition.at(0));
    assertEquals("5 30", firstCells(filter(table, definition)));
  }

  @Test
  public void numbersCompareAsNumbersAndEmptyListsDoNotCount() {
    ExpressionDefinition definition = new ExpressionDefinition("FilterExpression");
    definition.addExpression(new ExpressionList(), "AND");
    definition.addExpression(list(new ExpressionPredicate[] {
        new ExpressionPredicate("VALUE", "VALUE", "GT", "10", "AND")}), "AND");
    assertEquals("12 30", firstCells(filter(events(), definition)));
  }

  @Test
  public void unknownColumnKeepsNoRowAndNoFilterKeepsTheModel() {
    ExpressionDefinition definition = new ExpressionDefinition("FilterExpression");
    definition.addExpression(list(new ExpressionPredicate[] {
        new ExpressionPredicate("VALUE", "#OWNER", "EQ", "me", "AND")}), "AND");
    assertEquals(0, filter(events(), definition).getRowCount());
    PBasedTable table = events();
    assertSame(table, FilterSequencer.filter(table, new PropertySet()));
  }
}
