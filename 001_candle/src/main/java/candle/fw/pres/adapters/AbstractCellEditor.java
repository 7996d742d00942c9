package candle.fw.pres.adapters;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor that remembers the cell (row and column) it edits and
 * the value it holds, so that its listeners can find both once editing stops.
 */
public abstract class AbstractCellEditor extends javax.swing.AbstractCellEditor implements TableCellEditor
{
   private int row = -1;
   private int col = -1;
   private Object value;

   public int getRow()
   {
      return row;
   }

   public int getCol()
   {
      return col;
   }

   public void setRowCol( int row, int col )
   {
      this.row = row;
      this.col = col;
   }

   public Object getCellEditorValue()
   {
      return value;
   }

   public void setCellEditorValue( Object value )
   {
      this.value = value;
   }

   public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
   {
      setRowCol( row, column );
      setCellEditorValue( value );
      return getEditorComponent( table, value );
   }

   /** The component that edits value, set up to show it. */
   protected abstract Component getEditorComponent( JTable table, Object value );
}
