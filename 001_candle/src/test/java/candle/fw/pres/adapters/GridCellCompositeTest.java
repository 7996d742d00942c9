package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.util.ExpressionPredicate;

import com.objectspace.jgl.Array;

import org.junit.Test;

/** The filter text of a query's grid (Query tab, change detection on save). */
public class GridCellCompositeTest {

  private static PropertySet column(String id, String caption) {
    PropertySet column = new PropertySet();
    column.putProperty("-1020", id);
    column.putProperty("-16009", caption);
    return column;
  }

  private static Array row(Object a, Object b) {
    Array row = new Array();
    row.add(a);
    row.add(b);
    return row;
  }

  @Test
  public void rowsAreOredConditionsAndedChoiceRowSkipped() {
    Array columns = new Array();
    columns.add(column("DISK.FREE_PCT", "Free Percent"));
    columns.add(column("DISK.MOUNT", "Mount Point"));
    PBasedTable table = new PBasedTable(columns);
    table.addRow(row(new FilterState(true), new FilterState(false)));
    table.addRow(row(new ExpressionPredicate("VALUE", null, "LT", "10", "AND"),
                     new ExpressionPredicate("VALUE", null, "EQ", "'/home'", "AND")));
    table.addRow(row("", new ExpressionPredicate("SCAN", null, "EQ", "'tmp'", "AND")));
    table.addRow(row("", ""));

    assertEquals("(DISK.FREE_PCT LT 10 AND DISK.MOUNT EQ '/home') OR SCAN(DISK.MOUNT) EQ 'tmp'",
                 GridCellComposite.formulaText(table, true, 0, 0));
    assertEquals("(Free Percent LT 10 AND Mount Point EQ '/home') OR SCAN(Mount Point) EQ 'tmp'",
                 GridCellComposite.formulaText(table, false, 0, 0));
    // from the second column on only
    assertEquals("DISK.MOUNT EQ '/home' OR SCAN(DISK.MOUNT) EQ 'tmp'",
                 GridCellComposite.formulaText(table, true, 0, 1));
  }
}
