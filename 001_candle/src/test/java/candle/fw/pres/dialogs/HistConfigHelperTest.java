package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import candle.fw.util.HistConfigParseException;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class HistConfigHelperTest {

  @Test
  public void compactsAnExpandedFilter() throws Exception {
    assertEquals("((( CPU > 50 AND SUBSTR(NODE,0,3) = 'Pri' ) OR ( SCAN(USER,'adm') = 1 ) OR ( ( N = 'a' OR N = 'b' ) )))",
        HistConfigHelper.getCompactSyntax("S", "*IF ( *VALUE G.CPU *GT 50 *AND *STR G.NODE *EQ 1,'Pri' ) *OR"
            + " ( *SCAN G.USER *EQ 'adm' ) *OR ( *VALUE G.N *IN ('a','b') )"));
    assertEquals("", HistConfigHelper.getCompactSyntax("S", " "));
  }

  @Test
  public void refusesAnUnknownOperator() {
    try {
      HistConfigHelper.getCompactSyntax("S", "*IF *VALUE G.CPU *XX 50");
      fail();
    } catch (HistConfigParseException e) {
      assertEquals("*XX", e.getTokenValue());
    }
  }

  @Test
  public void sortingKeepsBothTablesInStep() {
    DefaultTableModel names = new DefaultTableModel(new Object[][] { { "b" }, { "a" }, { "c" } }, new Object[] { "Name" });
    DefaultTableModel data = new DefaultTableModel(new Object[][] { { "2" }, { "1" }, { "3" } }, new Object[] { "Value" });
    HistConfigTableSorter sorter = new HistConfigTableSorter(names, data, true);
    sorter.sort(0, 2);
    assertEquals("c", sorter.getValueAt(0, 0));
    assertEquals("3", data.getValueAt(0, 0));
    assertEquals("1", data.getValueAt(2, 0));
  }
}
