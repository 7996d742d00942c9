package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.pres.adapters.PredicateCellEditor;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionPredicate;

import com.objectspace.jgl.Array;

import org.junit.Test;

/**
 * The condition table of the situation and query editors: what a typed cell
 * means, how the table reads as a formula (cells of a row AND, rows OR), and
 * how an edit adapter refuses Apply on a cell that is no condition.
 */
public class ConditionEditingTest
{
   @Test
   public void typedTextBecomesACondition()
   {
      ExpressionPredicate count = PredicateCellEditor.parse( "COUNT >= 3", "PROCESS.NAME" );
      assertEquals( "COUNT", count.function() );
      assertEquals( "GE", count.oper() );
      assertEquals( "3", count.value() );
      assertEquals( "PROCESS.NAME", count.attribute() );

      ExpressionPredicate plain = PredicateCellEditor.parse( "'abc'", "SYSTEM.OS" );
      assertEquals( "VALUE", plain.function() );
      assertEquals( "EQ", plain.oper() );
      assertEquals( "'abc'", plain.value() );

      assertEquals( "NE", PredicateCellEditor.parse( "!=5", "MEMORY.FREE_MB" ).oper() );
      assertEquals( "> 80", PredicateCellEditor.textOf( PredicateCellEditor.parse( ">80", "MEMORY.USED_PCT" ) ) );
   }

   @Test
   public void rowsAreOredCellsAndedEmptyRowsLeftOut() throws Exception
   {
      BasicEditTableAdapter adapter = adapterWith( new Object[][] {
         { PredicateCellEditor.parse( "> 80", null ), "" },
         { "", "" },
         { PredicateCellEditor.parse( "< 10", null ), PredicateCellEditor.parse( "'LINUX'", null ) } } );

      Array logic = adapter.convertTableToLogicArray( 0, 0, -1, -1, false );
      assertEquals( 2, logic.size() );
      assertEquals( 1, ((Array)logic.at( 0 )).size() );
      ExpressionGraphNode second = (ExpressionGraphNode)((Array)logic.at( 1 )).at( 1 );
      assertEquals( "SYSTEM.OS", second.attribute() );   // the column names the attribute
      assertEquals( "'LINUX'", second.value() );

      ExpressionDefinition definition = new ExpressionDefinition( "TEST" );
      assertTrue( adapter.buildExpressionDefinition( definition, 1, 0, false ) );
      assertEquals( 1, definition.size() );              // from the second row on: one row of conditions
      assertFalse( adapterWith( new Object[][] { { "", "" } } ).buildExpressionDefinition( new ExpressionDefinition( "E" ), 0, 0, false ) );
   }

   @Test
   public void applyRefusesATextThatIsNoCondition()
   {
      final BasicEditTableAdapter table = adapterWith( new Object[][] { { "oops", "" } } );
      EditAdapter editor = new EditAdapter()
      {
         public void updateFromEditState()
         {
         }

         public void validate() throws InvalidObjException
         {
            table.validate();
         }
      };
      try
      {
         editor.editApply( null );
         fail( "Apply took an invalid cell" );
      }
      catch( IllegalStateException e )
      {
         assertTrue( e.getMessage(), e.getMessage().indexOf( "oops" ) >= 0 );
      }
   }

   private static BasicEditTableAdapter adapterWith( Object[][] cells )
   {
      PBasedTable table = new PBasedTable();
      table.addColumn( attribute( "MEMORY.USED_PCT" ) );
      table.addColumn( attribute( "SYSTEM.OS" ) );
      for( int r = 0; r < cells.length; r++ ) table.addRow( new Array( cells[r] ) );

      BasicEditTableAdapter adapter = new BasicEditTableAdapter();
      adapter.setModel( table );
      return adapter;
   }

   private static PropertySet attribute( String id )
   {
      PropertySet attribute = new PropertySet();
      attribute.putProperty( "-1020", id );
      attribute.putProperty( "-1022", id );
      return attribute;
   }
}
