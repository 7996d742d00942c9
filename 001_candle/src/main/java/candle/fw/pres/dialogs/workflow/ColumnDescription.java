package candle.fw.pres.dialogs.workflow;

/**
 * A column of the policy table: its title, the policy property it shows, the class of
 * its values (made from the property's string), the string for a policy lacking the
 * property and for a new policy, and the classes of its renderer and editor (null: none).
 */
class ColumnDescription {
   private final String _title;
   private final String _keyName;
   private final Class _colClass;
   private final String _defaultValue;
   private final String _defaultNewValue;
   private final Class _cellRenderer;
   private final Class _cellEditor;

   public ColumnDescription(String title, String keyName, Class colClass, String defaultValue,
                            String defaultNewValue, Class cellRenderer, Class cellEditor) {
      _title = title;
      _keyName = keyName;
      _colClass = colClass;
      _defaultValue = defaultValue;
      _defaultNewValue = defaultNewValue;
      _cellRenderer = cellRenderer;
      _cellEditor = cellEditor;
   }

   public String getKeyName() {
      return _keyName;
   }

   public Class getColClass() {
      return _colClass;
   }

   public String getDefaultValue() {
      return _defaultValue;
   }

   public String getDefaultNewValue() {
      return _defaultNewValue;
   }

   public Class getCellRenderer() {
      return _cellRenderer;
   }

   public Class getCellEditor() {
      return _cellEditor;
   }

   public String toString() {
      return _title;
   }
} // End: ColumnDescription
