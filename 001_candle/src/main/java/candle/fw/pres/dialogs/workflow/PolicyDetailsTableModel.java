/*
 * Presents a policy table whose column positions are found once, by looking up each localized
 * header text, and kept in static fields that every instance of the model shares. String cells are
 * returned after named-attribute resolution. Whether a cell is editable depends on its column: the
 * column needs an editor, and the name, correlation and undo columns are further gated by that
 * row's undo flags or version handler.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.table.DefaultTableModel;

class PolicyDetailsTableModel extends DefaultTableModel implements KfwIds {
   private static Unit unit = new Unit("PolicyDetailsTableModel", "candle.fw.pres.dialogs.workflow", "kcj/candle/fw/pres/dialogs/workflow/WorkflowEditorPanelHandler.java, teps, tms622fp9, initial.level 1.35 5/26/09 13:36:00 ");
   private static Bundle _bundle;
   private static ColumnDescription[] _PolicyDetailsColumns;
   private static WorkflowEditorPanelHandler _handler;
   /**
    * Each index stays -1 until a two-argument construction runs, and is set back to -1 whenever
    * that header text matches no column, because findColumn returns -1 on no match.
    */
   private static int _pcyNameIndex = -1;
   private static int _corrIndex    = -1;
   private static int _undoIndex    = -1;
   private static int _editIndex    = -1;
   private static int _distIndex    = -1;
   private static int _descIndex    = -1;
   private static int _dateIndex    = -1;
   private static int _autoIndex    = -1;
   private static int _saveIndex   = -1;
   private static int _limitIndex   = -1;
   private static int _restartIndex = -1;
   private static int _versionIndex = -1;

   public Object getValueAt(int row, int col) {
      final Object nullResult = null;
      final Function function = unit.entry(entryOf.Public, "getValueAt()");

      // Non-string cells, such as the undo flags and the version handler, pass through untouched,
      // so the casts in isCellEditable and isNewPolicy still work.
      Object result = super.getValueAt(row, col);
      if (result instanceof String) {
         // Resolve named attribute text; fall back to the raw value when nothing is resolved
         String expandedText = NamedAttributeHelper.resolveText((String) result);
         // A null or empty resolution keeps the raw stored string rather than blanking the cell.
         if (expandedText != null && expandedText.length() > 0) {
            function.exitFunction(expandedText);
            return expandedText;
         }
      }
      function.exitFunction(result);
      return result;
   } // getValueAt()

   public PolicyDetailsTableModel(WorkflowEditorPanelHandler panelHandler, ColumnDescription[] columns) {
      // The table starts with zero rows, and each column description becomes a header through its
      // toString.
      super(columns, 0);  // Initialize the columns and # of rows
      _bundle = KfwBundle.getBundle();
      // Stored statically, so a later construction replaces the columns and indices for every
      // existing instance as well.
      _PolicyDetailsColumns = columns;
      _handler = panelHandler;

      // Header lookup is an exact text match against the bundle string, so a header that differs
      // from its bundle text leaves that index at -1.
      _pcyNameIndex = this.findColumn(_bundle.getString("KFWwf010"));
      _corrIndex    = this.findColumn(_bundle.getString("KFWwf014"));
      _undoIndex    = this.findColumn(_bundle.getString("KFWwf020"));
      _editIndex    = this.findColumn(_bundle.getString("KFWwf021"));
      _distIndex    = this.findColumn(_bundle.getString("KFWwf011"));
      _descIndex    = this.findColumn(_bundle.getString("KFWwf017"));
      _versionIndex = this.findColumn(_bundle.getString("KFWwf022"));
      _dateIndex    = this.findColumn(_bundle.getString("KFWwf019"));
      _autoIndex    = this.findColumn(_bundle.getString("KFWwf012"));
      _saveIndex    = this.findColumn(_bundle.getString("KFWwf013"));
      _limitIndex   = this.findColumn(_bundle.getString("KFWwf015"));
      _restartIndex = this.findColumn(_bundle.getString("KFWwf016"));
   }

   public PolicyDetailsTableModel() {
      // Reuses the column descriptions saved by the most recent two-argument construction.
      super(_PolicyDetailsColumns, 0);
   }

   public Class getColumnClass(int column) {
      return _PolicyDetailsColumns[column].getColClass();
   }

   public boolean isCellEditable(int row, int col) {
      boolean result = false;
      if (_PolicyDetailsColumns[col].getCellEditor() != null) {
         // Any other column that has an editor is always editable; for example, the description
         // column with an editor returns true.
         if ((col != _pcyNameIndex) && (col != _corrIndex) && (col != _undoIndex)) {
            result = true;
         }
         else {
            // The undo column of each row holds that row's undo flags, and the checks below read
            // them.
            wfmBitSet undoFlags = (wfmBitSet) getValueAt(row, _undoIndex);
            if (col == _undoIndex) {
               // Editable when undo flags !empty
               if (undoFlags.length() > 0) {
                  result = true;
               }
            }
            else if (col == _pcyNameIndex) {
               // Editable when new policy
               if (undoFlags.isNewPolicy()) {
                  result = true;
               }
            }
            else if (col == _corrIndex) {
               // Editable when the version handler allows it
               VersionHandler versionHandler = (VersionHandler) getValueAt(row, _versionIndex);
               // Reads this row's version handler from the version column.
               if (versionHandler.canEdit())
                  result = true;
            }
         }
      }
      return result;
   }

   public int getNameIndex() {
      return _pcyNameIndex;
   }

   public int getCorrIndex() {
      return _corrIndex;
   }

   public int getUndoIndex() {
      return _undoIndex;
   }

   public int getEditIndex() {
      return _editIndex;
   }

   public int getDistIndex() {
      return _distIndex;
   }

   public int getDescIndex() {
      return _descIndex;
   }

   public int getVersionIndex() {
      return _versionIndex;
   }

   public int getDateIndex() {
      return _dateIndex;
   }

   public int getAutoIndex() {
      return _autoIndex;
   }

   public int getSaveIndex() {
      return _saveIndex;
   }

   public int getLimitIndex() {
      return _limitIndex;
   }

   public int getRestartIndex() {
      return _restartIndex;
   }

   public boolean isNewPolicy(int row) {
      // Needs a valid undo index and undo flags in that row; otherwise the cast or the call fails.
      wfmBitSet undoFlags = (wfmBitSet) getValueAt(row, _undoIndex);
      return undoFlags.isNewPolicy();
   }

} // class PolicyDetailsTableModel
